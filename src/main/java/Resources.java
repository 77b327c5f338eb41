import javax.microedition.lcdui.Image;

/**
 * Loads the shipped resources, each file named by its numeric id.
 */
public final class Resources
{
    // TODO(platform)
    public static Image load(int id) { return null; }

    public static Image loadImage(int id, boolean cached) { return null; }

    public static byte[] loadBytes(int id) { return null; }
}
