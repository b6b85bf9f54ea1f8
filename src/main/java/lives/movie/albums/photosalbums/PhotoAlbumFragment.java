/*
 * Lists the device's photo albums, one row each with its first photo as thumbnail, the folder name
 * and the photo count in brackets. The gallery is loaded into the shared PhotoSelection.albumList
 * only while that list is empty, so later views reuse what was loaded. A row tap passes the row's
 * position to LiveAlbumListActivity.openAlbum, so the hosting context must be that activity.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import albums.photos.model.Album;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.R;

/**
 * Picker page 1: one row per album; a tap opens that album's photos.
 */
public class PhotoAlbumFragment extends Fragment {
    Context context;
    ImageLoader imageLoader;

    public PhotoAlbumFragment(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_list, container, false);
        // Loads only when albumList is empty; once it is filled, each later view shows the same
        // albums.
        if (PhotoSelection.albumList.isEmpty()) {
            PhotoSelection.loadGallery(context);
        }
        RecyclerView albumsView = (RecyclerView) view.findViewById(R.id.rvAlbums);
        albumsView.setLayoutManager(new LinearLayoutManager(context));
        albumsView.setAdapter(new AlbumAdapter());
        return view;
    }

    /**
     * An inner class so it can use the fragment's context and imageLoader; it reads albumList
     * directly on every bind and count.
     */
    class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {
        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.row_album, parent, false));
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, int position) {
            Album album = PhotoSelection.albumList.get(position);
            // The album's first photo is its thumbnail, so every album in albumList must hold at
            // least one image.
            imageLoader.displayImage(album.images.get(0).imageUri.toString(), holder.thumbView);
            holder.nameView.setText(album.folderName);
            holder.countView.setText("(" + album.images.size() + ")");
            // The listener reads getAdapterPosition when tapped rather than the bound position, so
            // it still opens the right album if rows move.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((LiveAlbumListActivity) context).openAlbum(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return PhotoSelection.albumList.size();
        }
    }

    static class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView countView;

        AlbumViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.ivAlbumThumb);
            nameView = (TextView) itemView.findViewById(R.id.tvAlbumName);
            countView = (TextView) itemView.findViewById(R.id.tvAlbumCount);
        }
    }
}
