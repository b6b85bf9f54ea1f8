package photo.picker.data.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.InputStream;

/**
 * Bitmap helpers for the arrange screen, the photo editor and the movie editor.
 */
public class BitmapUtils {

    /**
     * The rotation the photo's EXIF orientation asks for, or null when it needs none.
     */
    public static Matrix getOrientationMatrix(Context context, Uri uri) {
        int degrees;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            in.close();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return matrix;
    }

    /**
     * Scales the bitmap to cover width x height and cuts out the centre.
     */
    public static Bitmap centerCrop(Bitmap src, int width, int height) {
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int cropWidth = Math.min(src.getWidth(), Math.round(width / scale));
        int cropHeight = Math.min(src.getHeight(), Math.round(height / scale));
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - cropWidth) / 2, (src.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /**
     * A screen-width square cut from the centre, the size of one movie slide.
     */
    public static Bitmap centerCrop(Bitmap src) {
        return centerCrop(src, PhotoSelection.screenWidth(), PhotoSelection.screenWidth());
    }
}
