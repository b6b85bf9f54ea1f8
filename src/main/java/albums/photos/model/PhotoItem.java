package albums.photos.model;

/**
 * One photo chosen for the movie, as built by the picker's Next and kept in
 * PhotoSelection.items. id is its database row id; key is the path that identifies it in
 * PhotoSelection.selectedPaths.
 */
public class PhotoItem {
    public int id;
    public int imageId;
    public String imageUri;
    public String folderName;
    public String key;
    public int position;
    public int originalPosition;
    /**
     * Below 0 while the photo was never edited; an edit gives it a group in groupedUris.
     */
    public int groupId = -1;
}
