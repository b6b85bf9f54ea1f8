package albums.photos.model;

import java.util.ArrayList;

/**
 * The gallery photos of one folder.
 */
public class Album {
    public String folderName;
    public ArrayList<GalleryPhoto> images = new ArrayList<>();
}
