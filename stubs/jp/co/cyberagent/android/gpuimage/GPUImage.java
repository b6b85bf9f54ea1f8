// Stand-in for GPUImage for Android (jp.co.cyberagent.android.gpuimage), an OpenGL image renderer
// that is not rebuilt here: it cannot run shaders, so images come back unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Holds one image and one filter; applying the filter hands back the image unchanged.
 */
public class GPUImage {

    private GPUImageFilter filter;
    private Bitmap image;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }

    /**
     * Answers the listener once per filter, in list order, with the (unfiltered) bitmap.
     */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
                                                   ResponseListener<Bitmap> listener) {
        for (int i = 0; i < filters.size(); i++) {
            listener.response(bitmap);
        }
    }

    /**
     * Receives one result of getBitmapForMultipleFilters.
     */
    public interface ResponseListener<T> {
        void response(T item);
    }
}
