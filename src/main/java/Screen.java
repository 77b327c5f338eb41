import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Static platform helpers: canvas size, application properties, texts and languages, records,
 * sound, keys and resources.
 */
public final class Screen
{
    private static MIDlet midlet;
    private static int width = 176;
    private static int height = 220;

    private Screen()
    {
    }

    /** Called once by the MIDlet before anything else. */
    public static void init(MIDlet owner)
    {
        midlet = owner;
    }

    /** Called by AppController with the canvas size. */
    public static void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public static int getWidth()
    {
        return width;
    }

    public static int getHeight()
    {
        return height;
    }

    // TODO(platform): everything below.

    /** The JAD property named "Property-n", or null. */
    public static String getProperty(int n) { return null; }

    public static String getAppProperty(String name) { return null; }

    /** Loads the base texts of a language, by its locale (column 1 of getLanguages()). */
    public static void setLocale(String locale) { }

    /** Loads texts first..last of bank bank of the current language. */
    public static void loadTexts(int first, int last, int bank) { }

    /** Drops the texts loaded by loadTexts. */
    public static void clearCache() { }

    public static String getText(int id) { return ""; }

    /** Fills %0, %1 ... of s with args. */
    public static String format(String s, String[] args) { return s; }

    /** {name, locale} a language. */
    public static String[][] getLanguages() { return new String[][] { { "English", "en" } }; }

    /** Index of the current language. */
    public static int getLanguage() { return 0; }

    public static byte[] loadRecord(String name) { return null; }

    public static void saveRecord(String name, byte[] data, int id) { }

    public static void playSound(int id, int loops) { }

    public static void stopSound() { }

    public static void setVolume(int volume) { }

    public static int getVolume() { return 0; }

    public static void saveVolume(int volume) { }

    public static int mapKey(int code) { return code; }

    /** 0 left soft key, 2 right soft key, 1 any other key. */
    public static int classifyKey(int code) { return 1; }

    public static void resetInput() { }

    public static Renderer getRenderer() { return null; }

    public static byte[] getResource(int id) { return null; }

    public static LinkMenu getLinkMenu() { if (linkMenu == null) linkMenu = new LinkMenu(); return linkMenu; }

    private static LinkMenu linkMenu;
}
