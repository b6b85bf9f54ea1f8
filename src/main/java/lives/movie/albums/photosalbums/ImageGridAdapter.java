/*
 * Supplies grid cells for a list of PhotoItem objects, holding the list by reference, so changes
 * the activity makes to it show on the next refresh. Each cell loads its image through the shared
 * ImageLoader. Edit and delete taps go back to the hosting AllLiveSelectImageActivity by position,
 * so the context given to the constructor must be that activity.
 */
package lives.movie.albums.photosalbums;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import albums.photos.model.PhotoItem;
import photo.picker.data.common.PhotoSelection;
import video.birthday.movie.maker.R;

/**
 * The arrange screen's grid: each cell shows the photo (its first edited copy once it has a
 * group) with an edit and a delete button.
 */
public class ImageGridAdapter extends BaseAdapter {
    Context context;
    List<PhotoItem> items;
    int columns;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

    public ImageGridAdapter(Context context, List<PhotoItem> items, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
    }

    /**
     * notifyDataSetChanged makes the grid rebind its visible cells, so the new scale type reaches
     * every cell at once.
     */
    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        notifyDataSetChanged();
    }

    public ImageView.ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so an item's id changes when earlier items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycled cells are reused as they are; the image and both listeners are reset on each
        // bind, so a reused cell acts on its new position.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_select_image, parent, false);
        }
        PhotoItem item = items.get(position);
        // An item with a positive groupId shows the first URI its group yields from
        // PhotoSelection.groupedUris; a groupId of 0 or below shows the item's own imageUri.
        String uri = item.groupId > 0 ? PhotoSelection.groupedUris.get(item.groupId).iterator().next() : item.imageUri;
        ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
        imageView.setScaleType(scaleType);
        ImageLoader.getInstance().displayImage(uri, imageView);
        ((ImageButton) view.findViewById(R.id.ivEdit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllLiveSelectImageActivity) context).openEditor(position);
            }
        });
        ((ImageButton) view.findViewById(R.id.ivDelete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AllLiveSelectImageActivity) context).confirmDelete(position);
            }
        });
        return view;
    }
}
