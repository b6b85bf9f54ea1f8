package albums.photos.model;

import android.net.Uri;

/**
 * One photo of the device's gallery. selectionOrder is -1 while it is not selected.
 */
public class GalleryPhoto {
    public int id;
    public int selectionOrder = -1;
    public Uri imageUri;
    public String path;
}
