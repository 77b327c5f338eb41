import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the shipped resources, each file named by its numeric id: images "/<id>.png", data
 * "/<id>.bin". A missing file gives null.
 */
public final class Resources
{
    private static Hashtable images = new Hashtable();

    private Resources()
    {
    }

    public static Image load(int id)
    {
        try
        {
            return Image.createImage("/" + id + ".png");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Like load, keeping the image in a cache when cached is set. */
    public static Image loadImage(int id, boolean cached)
    {
        Integer key = new Integer(id);
        Image image = (Image) images.get(key);

        if (image == null)
        {
            image = load(id);

            if (cached && image != null)
                images.put(key, image);
        }

        return image;
    }

    public static byte[] loadBytes(int id)
    {
        return read("/" + id + ".bin");
    }

    /** All bytes of the resource file path, or null when there is none. */
    static byte[] read(String path)
    {
        try
        {
            InputStream in = Resources.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;

            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);

            in.close();
            return out.toByteArray();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
