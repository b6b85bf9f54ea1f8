package photo.picker.data.common;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import albums.photos.model.Album;
import albums.photos.model.GalleryPhoto;
import albums.photos.model.PhotoItem;

/**
 * The selection state shared by the picker, the arrange screen and the movie editor.
 */
public class PhotoSelection {
    /**
     * Every gallery photo; the same objects are grouped by folder in albumList.
     */
    public static ArrayList<GalleryPhoto> photos = new ArrayList<>();
    public static ArrayList<Album> albumList = new ArrayList<>();
    /**
     * The photos of the movie, in order, as built by the picker's Next.
     */
    public static ArrayList<PhotoItem> items = new ArrayList<>();
    /**
     * The items saved by "add photo", put back when the picker is cancelled.
     */
    public static ArrayList<PhotoItem> previousSelection = new ArrayList<>();
    /**
     * Gallery photo id to its selection order.
     */
    public static HashMap<Integer, Integer> selectedIds = new HashMap<>();
    public static ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Group id to the URIs of the edited copies of that item, the newest first.
     */
    public static HashMap<Integer, Set<String>> groupedUris = new HashMap<>();
    public static int pendingPosition = -1;

    public static int selectedFrame = -1;
    public static int thumbSize = screenWidth();
    public static int thumbHeight = screenWidth();
    public static Bitmap currentBitmap;
    public static boolean refreshPending = false;

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int screenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dp(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Fills photos and albumList from the media store's images, grouped by their folder.
     */
    public static void loadGallery(Context context) {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media._ID);
        if (cursor == null) {
            return;
        }
        HashMap<String, Album> albums = new HashMap<>();
        while (cursor.moveToNext()) {
            GalleryPhoto photo = new GalleryPhoto();
            photo.id = cursor.getInt(0);
            photo.path = cursor.getString(1);
            photo.imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo.id);
            photos.add(photo);
            String folderName = new File(photo.path).getParentFile().getName();
            Album album = albums.get(folderName);
            if (album == null) {
                album = new Album();
                album.folderName = folderName;
                albums.put(album.folderName, album);
                albumList.add(album);
            }
            album.images.add(photo);
        }
        cursor.close();
    }
}
