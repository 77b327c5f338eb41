import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Static platform helpers: canvas size, application properties, texts and languages, records,
 * sound, keys and resources.
 */
public final class Screen
{
    private static MIDlet midlet;
    private static LinkMenu linkMenu;
    private static int width = 176;
    private static int height = 220;

    /** The volume GameScreen uses for sound on; volumes run 0..MAX_VOLUME. */
    static final int MAX_VOLUME = 3;

    private static Hashtable texts = new Hashtable();
    private static Hashtable bankTexts = new Hashtable();
    private static String[][] languages;
    private static String locale;
    private static int language = -1;
    private static int volume = -1;
    private static Player player;
    private static Renderer renderer = new Renderer();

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

    /** The JAD property named "Property-n", or null. */
    public static String getProperty(int n)
    {
        return getAppProperty("Property-" + n);
    }

    public static String getAppProperty(String name)
    {
        return midlet.getAppProperty(name);
    }

    /** Loads the base texts of a language, by its locale (column 1 of getLanguages()). */
    public static void setLocale(String name)
    {
        locale = name;
        language = find(name);
        texts = new Hashtable();
        readTexts("/lang/" + name + ".txt", texts, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    /** Loads texts first..last of bank bank of the current language. */
    public static void loadTexts(int first, int last, int bank)
    {
        readTexts("/lang/" + locale + "-" + bank + ".txt", bankTexts, first, last);
    }

    /** Drops the texts loaded by loadTexts. */
    public static void clearCache()
    {
        bankTexts = new Hashtable();
    }

    /** The text id of the current language, bank texts first; "" when there is none. */
    public static String getText(int id)
    {
        Integer key = new Integer(id);
        Object s = bankTexts.get(key);

        if (s == null)
            s = texts.get(key);

        return s == null ? "" : (String) s;
    }

    /** Fills %0, %1 ... of s with args. */
    public static String format(String s, String[] args)
    {
        StringBuffer b = new StringBuffer();

        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            int n = i + 1 < s.length() ? s.charAt(i + 1) - '0' : -1;

            if (c == '%' && n >= 0 && n < args.length)
            {
                b.append(args[n]);
                i++;
            }
            else
            {
                b.append(c);
            }
        }

        return b.toString();
    }

    /** {name, locale} a language, from lang/languages.txt ("Name=locale" a line). */
    public static String[][] getLanguages()
    {
        if (languages == null)
        {
            Vector rows = readLines("/lang/languages.txt");
            languages = new String[rows.size()][];
            rows.copyInto(languages);
        }

        return languages;
    }

    /**
     * Index of the current language. Before any setLocale: property 7 (a locale such as "fr"),
     * else the device locale (microedition.locale, e.g. "fr-FR"), else 0.
     */
    public static int getLanguage()
    {
        if (language < 0)
            language = find(getProperty(7));

        if (language < 0)
            language = find(System.getProperty("microedition.locale"));

        if (language < 0)
            language = 0;

        return language;
    }

    /** Index of the language whose locale starts name, or -1. */
    private static int find(String name)
    {
        for (int i = 0; name != null && i < getLanguages().length; i++)
        {
            if (name.startsWith(languages[i][1]))
                return i;
        }

        return -1;
    }

    /** Puts the texts first..last of a file ("id=text" lines) into into. */
    private static void readTexts(String file, Hashtable into, int first, int last)
    {
        Vector rows = readLines(file);

        for (int i = 0; i < rows.size(); i++)
        {
            String[] row = (String[]) rows.elementAt(i);
            int id = Integer.parseInt(row[0]);

            if (id >= first && id <= last)
                into.put(new Integer(id), row[1]);
        }
    }

    /** The {key, value} rows of a file of "key=value" lines (UTF-8, "#" comment lines). */
    private static Vector readLines(String file)
    {
        Vector rows = new Vector();

        try
        {
            String data = new String(Resources.read(file), "UTF-8");
            int start = 0;

            while (start < data.length())
            {
                int end = data.indexOf('\n', start);

                if (end < 0)
                    end = data.length();

                String line = data.substring(start, end).trim();
                int eq = line.indexOf('=');
                start = end + 1;

                if (eq > 0 && !line.startsWith("#"))
                    rows.addElement(new String[] { line.substring(0, eq), line.substring(eq + 1) });
            }
        }
        catch (Exception e)
        {
            // No such file: no rows.
        }

        return rows;
    }

    /** Record 1 of the record store name, or null. */
    public static byte[] loadRecord(String name)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return data;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Writes record id of the record store name, adding records until it exists. */
    public static void saveRecord(String name, byte[] data, int id)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(name, true);

            while (store.getNextRecordID() <= id)
                store.addRecord(data, 0, data.length);

            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /** Plays sound id (a MIDI file) loops times, -1 for ever; nothing at volume 0. */
    public static void playSound(int id, int loops)
    {
        stopSound();

        if (getVolume() == 0)
            return;

        try
        {
            player = Manager.createPlayer(Screen.class.getResourceAsStream("/" + id + ".mid"),
                "audio/midi");
            player.realize();
            player.setLoopCount(loops);
            setVolume(volume);
            player.start();
        }
        catch (Exception e)
        {
            stopSound();
        }
    }

    public static void stopSound()
    {
        try
        {
            if (player != null)
                player.close();
        }
        catch (Exception e)
        {
        }

        player = null;
    }

    /** Sets the volume (0 off .. MAX_VOLUME) and applies it to the sound playing. */
    public static void setVolume(int v)
    {
        volume = v;

        try
        {
            if (player != null)
                ((VolumeControl) player.getControl("VolumeControl")).setLevel(v * 100 / MAX_VOLUME);
        }
        catch (Exception e)
        {
        }
    }

    /** The volume; after a start, the one saveVolume stored (0 when none was). */
    public static int getVolume()
    {
        if (volume < 0)
        {
            byte[] saved = loadRecord("volume");
            volume = saved == null ? 0 : saved[0];
        }

        return volume;
    }

    public static void saveVolume(int v)
    {
        saveRecord("volume", new byte[] { (byte) v }, 1);
    }

    /** Game actions to keypad codes (UP 50, LEFT 52, FIRE 53, RIGHT 54, DOWN 56); others unchanged. */
    public static int mapKey(int code)
    {
        if (code >= '0' && code <= '9' || code == '*' || code == '#' || classifyKey(code) != 1)
            return code;

        switch (AppController.instance.getGameAction(code))
        {
            case Canvas.UP:
                return 50;
            case Canvas.LEFT:
                return 52;
            case Canvas.FIRE:
                return 53;
            case Canvas.RIGHT:
                return 54;
            case Canvas.DOWN:
                return 56;
        }

        return code;
    }

    /** 0 left soft key, 2 right soft key, 1 any other key. */
    public static int classifyKey(int code)
    {
        return code == -6 ? 0 : code == -7 ? 2 : 1;
    }

    /** Screen keeps no key state: nothing to clear. */
    public static void resetInput()
    {
    }

    public static Renderer getRenderer()
    {
        return renderer;
    }

    public static byte[] getResource(int id)
    {
        return Resources.loadBytes(id);
    }

    /** The one link menu. */
    public static LinkMenu getLinkMenu()
    {
        if (linkMenu == null)
            linkMenu = new LinkMenu();

        return linkMenu;
    }
}
