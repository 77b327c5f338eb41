import javax.microedition.lcdui.Graphics;

/**
 * The window/screen framework: walks the window graph, loads asset groups, builds windows and
 * calls GameScreen's callbacks.
 */
public final class Navigator
{
    // TODO(navigator): everything.

    /** Id of the node shown now (-1 before the first). */
    static int current = -1;

    /** The window shown now, or null on a screen. */
    static CarouselItem item;

    public static void init(GameScreen screen) { }

    public static void show(int id) { }

    public static void back() { }

    public static void clear() { }

    public static void loadStep(int first, int step) { }

    public static void loadPage(int n) { }

    public static void releaseAssets() { }

    public static void releaseExtras() { }

    public static void setHighRes(boolean highRes) { }

    public static void update(int delta) { }

    public static void paint(Graphics g) { }

    public static void keyEvent(int key, int event) { }

    public static void pointerEvent(int x, int y, int event) { }
}
