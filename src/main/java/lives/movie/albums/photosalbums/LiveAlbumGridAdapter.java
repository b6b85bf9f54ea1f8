/*
 * Shows the photos of one album, chosen by index into PhotoSelection.albumList, in cells as tall
 * as a third of the screen width. A tap on a cell's overlay adds the photo to, or removes it from,
 * the shared PhotoSelection.selectedIds and selectedPaths, numbering new picks with
 * DeviceManager's counter. After each tap it refreshes the activity's count label. Selection state
 * is kept on each GalleryPhoto and in those shared collections, so it outlives any single binding.
 */
package lives.movie.albums.photosalbums;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import albums.photos.model.GalleryPhoto;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.DeviceManager;
import video.birthday.movie.maker.R;

/**
 * One album's photos in the three-column grid. A tap toggles a photo's selection the way
 * PhotoListAdapter does, so the picker's Next keeps it.
 */
public class LiveAlbumGridAdapter extends RecyclerView.Adapter<PhotoListAdapter.PhotoViewHolder> implements View.OnClickListener {
    Activity activity;
    ImageLoader imageLoader;
    /**
     * Used as the index into PhotoSelection.albumList; every lookup re-reads that list at this
     * index.
     */
    int bucketId;

    public LiveAlbumGridAdapter(Activity activity, ImageLoader imageLoader, int bucketId) {
        this.activity = activity;
        this.imageLoader = imageLoader;
        this.bucketId = bucketId;
    }

    GalleryPhoto photoAt(int position) {
        return PhotoSelection.albumList.get(bucketId).images.get(position);
    }

    @Override
    public PhotoListAdapter.PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.row_photo_list, parent, false);
        PhotoListAdapter.PhotoViewHolder vh = new PhotoListAdapter.PhotoViewHolder(v);
        // A single LayoutParams object sets both the photo and its overlay to full width and a
        // height of a third of the screen width, e.g. 360 px on a 1080 px screen.
        FrameLayout.LayoutParams cellParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PhotoSelection.screenWidth() / 3);
        vh.photoView = (ImageView) v.findViewById(R.id.ivPhoto);
        vh.photoView.setLayoutParams(cellParams);
        vh.selectionView = (ImageView) v.findViewById(R.id.ivSelection);
        vh.selectionView.setLayoutParams(cellParams);
        // The overlay takes the tap; its tag, set on each bind, holds the view holder so onClick
        // can find the position.
        vh.selectionView.setOnClickListener(this);
        vh.selectionIcon = (ImageView) v.findViewById(R.id.ivSelectionIcon);
        return vh;
    }

    @Override
    public void onBindViewHolder(PhotoListAdapter.PhotoViewHolder vh, int position) {
        GalleryPhoto photo = photoAt(position);
        imageLoader.displayImage(photo.imageUri.toString(), vh.photoView);
        vh.selectionView.setTag(vh);
        // A photo with no order whose id is still in selectedIds takes back its stored order, so
        // picks recorded in the shared map show as selected here.
        if (photo.selectionOrder < 0 && PhotoSelection.selectedIds.containsKey(photo.id)) {
            photo.selectionOrder = PhotoSelection.selectedIds.get(photo.id);
        }
        showSelection(vh, photo.selectionOrder >= 0);
    }

    @Override
    public int getItemCount() {
        return PhotoSelection.albumList.get(bucketId).images.size();
    }

    void showSelection(PhotoListAdapter.PhotoViewHolder vh, boolean selected) {
        if (selected) {
            vh.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
        } else {
            vh.selectionIcon.setImageBitmap(null);
            vh.selectionView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        PhotoListAdapter.PhotoViewHolder vh = (PhotoListAdapter.PhotoViewHolder) v.getTag();
        // getAdapterPosition is read at tap time, so the photo matches the cell's current position
        // rather than the one it was bound at.
        GalleryPhoto photo = photoAt(vh.getAdapterPosition());
        if (photo.selectionOrder >= 0) {
            PhotoSelection.selectedIds.remove(photo.id);
            PhotoSelection.selectedPaths.remove(photo.path);
            photo.selectionOrder = -1;
        } else {
            // A new pick gets the current counter value and the counter moves up by one, so picks
            // are numbered in tap order; deselecting does not give the number back.
            photo.selectionOrder = DeviceManager.getCounter();
            DeviceManager.setCounter(photo.selectionOrder + 1);
            PhotoSelection.selectedIds.put(photo.id, photo.selectionOrder);
            PhotoSelection.selectedPaths.add(photo.path);
        }
        // The label shows the number of entries in selectedPaths after this change.
        LiveAlbumListActivity.setCounterText(PhotoSelection.selectedPaths.size());
        showSelection(vh, photo.selectionOrder >= 0);
    }
}
