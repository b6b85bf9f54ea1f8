/*
 * Shows the gallery's photos in a three-column grid on the picker. When the view is built, the
 * shared PhotoSelection.photos list is filled from the media store only if it is still empty. The
 * grid itself is drawn by a PhotoListAdapter that gets the same context and image loader this
 * fragment was given.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.R;

/**
 * Picker page 0: every gallery photo in a three-column grid.
 */
public class PhotoGridFragment extends Fragment {
    /**
     * Used both to load the gallery and to build the grid's layout manager and adapter.
     */
    Context context;
    ImageLoader imageLoader;

    public PhotoGridFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_grid, container, false);
        // loadGallery appends to the static lists, so this check stops a second pass from adding
        // every photo twice.
        if (PhotoSelection.photos.isEmpty()) {
            PhotoSelection.loadGallery(context);
        }
        RecyclerView photosView = (RecyclerView) view.findViewById(R.id.rvPhotos);
        // The 3 is the column count.
        photosView.setLayoutManager(new GridLayoutManager(context, 3));
        photosView.setAdapter(new PhotoListAdapter(context, imageLoader));
        return view;
    }
}
