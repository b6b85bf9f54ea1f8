/*
 * ImageView that clips its drawing to a rounded rectangle the size of the view before the normal
 * image drawing runs.
 */
package video.birthday.movie.maker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView
{
    /**
     * Static, so one radius in pixels applies to every instance; a change takes effect on each
     * view's next draw.
     */
    public static float cornerRadius = 100.0f;

    public CustomImageView (Context context)
    {
        super(context);
    }

    public CustomImageView (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomImageView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    protected void onDraw (Canvas canvas)
    {
        Path p = new Path();
        p.addRoundRect(new RectF(0.0f, 0.0f, (float) getWidth(), (float) getHeight()), cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must come before super.onDraw so the image is drawn only inside the rounded
        // path.
        canvas.clipPath(p);
        super.onDraw(canvas);
    }
}
