package photo.editor.frame.util;

/**
 * The photo area inside a frame, in pixels.
 */
public class FrameRect {
    public int left;
    public int top;
    public int width;
    public int height;
}
