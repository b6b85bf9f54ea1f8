/*
 * Shows the device's photos in a grid and lets the user toggle each one in or out of a selection
 * held in static state on PhotoSelection. Every row is bound by bindPhoto, which loads the image
 * through the shared ImageLoader and paints the selection overlay from the photo's selectionOrder
 * or, failing that, from the selectedIds map. Each overlay carries its holder as a tag and sends
 * taps to onClick. onClick updates photos, selectedIds, selectedPaths and selectedCount together
 * and then pushes the new total to LiveAlbumListActivity. New selection orders come from the
 * counter that DeviceManager persists.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.DeviceManager;
import video.birthday.movie.maker.R;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener
{
    static
    {
        new DecelerateInterpolator();
    }

    /**
     * Static, so every adapter instance shares this count; onClick raises and lowers it, and
     * nothing here resets it.
     */
    public static int selectedCount = 0;
    private Context context;
    /**
     * Highest position bound so far; bindPhoto only ever raises it.
     */
    private int maxBoundPosition = 0;
    ImageLoader imageLoader;

    public PhotoListAdapter(Context context, ImageLoader imageLoader)
    {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getItemViewType (int position)
    {
        // Every position reports type 1, so onCreateViewHolder always builds a photo cell and
        // onBindViewHolder always calls bindPhoto.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        PhotoViewHolder vh = null;
        if (viewType == 1)
        {
            View v = LayoutInflater.from(this.context).inflate(R.layout.row_photo_list, parent, false);
            vh = new PhotoViewHolder(v);
            vh.cellLayout = (FrameLayout) v.findViewById(R.id.flGridCell);
            vh.photoView = (ImageView) v.findViewById(R.id.ivPhoto);
            // One LayoutParams, shared by the photo and its overlay, makes both a third of the
            // screen width tall; a 1080-pixel-wide screen gives 360-pixel cells.
            FrameLayout.LayoutParams vllp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, PhotoSelection.screenWidth() / 3);
            vh.photoView.setLayoutParams(vllp);
            vh.selectionView = (ImageView) v.findViewById(R.id.ivSelection);
            // This adapter handles every overlay tap; bindPhoto tags the overlay with its holder
            // so onClick can find the row.
            vh.selectionView.setOnClickListener(this);
            vh.selectionView.setLayoutParams(vllp);
            vh.selectionIcon = (ImageView) v.findViewById(R.id.ivSelectionIcon);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position)
    {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        if (getItemViewType(position) == 1)
        {
            bindPhoto(position, vh);
        }
        else if (getItemViewType(position) == 2)
        {
            bindPlaceholder(vh);
        }
    }

    @Override
    public int getItemCount ()
    {
        // The row count follows the static PhotoSelection.photos list, so the adapter must be
        // notified whenever that list changes.
        return PhotoSelection.photos.size();
    }

    private void bindPhoto (int position, PhotoViewHolder vh)
    {
        // RGB_565 uses half the bitmap memory of ARGB_8888 but drops alpha. The transparent
        // loading image keeps a recycled cell from showing its old photo while the new one loads,
        // and EXIF orientation is applied.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.displayImage(PhotoSelection.photos.get(position).imageUri.toString(), vh.photoView, options);

        vh.selectionView.setTag(vh);
        if (this.maxBoundPosition < position)
            this.maxBoundPosition = position;
        // A negative selectionOrder means the photo object itself is not marked. A selection
        // recorded only in selectedIds is then restored by copying its stored order back onto the
        // photo.
        if (PhotoSelection.photos.get(position).selectionOrder < 0)
        {
            int id = PhotoSelection.photos.get(position).id;
            if (!PhotoSelection.selectedIds.containsKey(id))
            {
                // Both states set the icon and overlay explicitly, so a recycled holder never
                // keeps the previous row's mark.
                vh.selectionIcon.setImageBitmap(null);
                vh.selectionView.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                PhotoSelection.photos.get(position).selectionOrder = PhotoSelection.selectedIds.get(id);
                vh.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                // Black at alpha 0x66 (102 of 255, about 40 percent) dims selected photos.
                vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
            }
        }
        else
        {
            vh.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
            vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
        }
    }

    private void bindPlaceholder (PhotoViewHolder vh)
    {

    }

    @Override
    public void onClick (View v)
    {
        // Only overlay taps arrive here, since onCreateViewHolder registers this listener on
        // ivSelection alone.
        if (v.getId() == R.id.ivSelection)
        {
            int order;
            PhotoViewHolder vh = (PhotoViewHolder) v.getTag();
            // A selectionOrder of zero or more means the photo is selected, so this branch
            // unselects it.
            if (PhotoSelection.photos.get(vh.getAdapterPosition()).selectionOrder >= 0)
            {
                PhotoSelection.selectedIds.remove(PhotoSelection.photos.get(vh.getAdapterPosition()).id);
                PhotoSelection.photos.get(vh.getAdapterPosition()).selectionOrder = -1;
                // Both branches keep selectedCount and selectedPaths.size() in step, but the
                // counter text is taken from selectedPaths.
                selectedCount--;
                PhotoSelection.selectedPaths.remove(PhotoSelection.photos.get(vh.getAdapterPosition()).path);
                LiveAlbumListActivity.setCounterText(PhotoSelection.selectedPaths.size());
                vh.selectionIcon.setImageBitmap(null);
                vh.selectionView.setBackgroundColor(Color.TRANSPARENT);
            }
            else
            {
                // Orders come from a persisted counter that is advanced after use. With the
                // counter at 5, this photo gets order 5 and the counter is saved as 6, so each
                // later pick gets a higher order, even across runs.
                order = DeviceManager.getCounter();
                PhotoSelection.photos.get(vh.getAdapterPosition()).selectionOrder = order;
                PhotoSelection.selectedIds.put(PhotoSelection.photos.get(vh.getAdapterPosition()).id,PhotoSelection.photos.get(vh.getAdapterPosition()).selectionOrder);
                PhotoSelection.selectedPaths.add(PhotoSelection.photos.get(vh.getAdapterPosition()).path);
                LiveAlbumListActivity.setCounterText(PhotoSelection.selectedPaths.size());
                DeviceManager.setCounter(order + 1);
                selectedCount++;
                vh.selectionIcon.setImageResource(R.mipmap.ic_select_photo);
                vh.selectionView.setBackgroundColor(Color.parseColor("#66000000"));
            }
        }
    }

    /**
     * Holds a cell's views; onCreateViewHolder fills these fields, not the constructor.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder
    {
        FrameLayout cellLayout;
        ImageView photoView;
        ImageView selectionView;
        ImageView selectionIcon;

        public PhotoViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
