package photo.editor.frame.util;

/**
 * One entry of the movie editor's frame strip: "assets://frames/..." or "file://.../frame.png".
 */
public class FrameItem {
    public String path;
    public String name;
    public boolean selectable;

    public FrameItem(String path, String name, boolean selectable) {
        this.path = path;
        this.name = name;
        this.selectable = selectable;
    }
}
