import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget: windows, more-games pages, the link-menu list, the cheat message and the
 * level cards of the carousel.
 */
public final class CarouselItem
{
    // TODO(carousel-item): everything.
    public int selectedIndex;
    public int optionCount;
    public int[] optionStates;
    public int[] values;
    public int[][] optionExtras;
    public int[] optionWidths;
    public Sprite[] optionSprites;
    public Sprite[] valueSprites;
    public boolean hasTitleSprite;
    public Sprite titleSprite;
    public boolean noTitle;
    public int titleWidth;
    public int titlePadding;
    public boolean hasBorder;
    public int contentWidth;
    public int columnWidth;
    public int[] layoutData;
    public int mode;
    public int width;
    public int height;

    public void setup(int rows, int count, int alignment) { }

    public void setOption(int index, int type, String label, Image[] icons, int command) { }

    public void setSpriteOption(int index, int type, String label, Sprite sprite, int command) { }

    public void setMultiOption(int index, String label, Image[] icons, String[] values, Image[] valueIcons, int command) { }

    public void setTitle(String title, Image icon, int alignment) { }

    public void setMode(int mode) { }

    public void setBounds(int x, int y, int w, int h) { }

    public void measure(int maxWidth, int maxHeight, boolean popup) { }

    public int measureHeight(int width, int maxHeight) { return 0; }

    public void setFonts(TextRenderer title, TextRenderer option, TextRenderer selected) { }

    public void select(int index) { }

    public void paint(Graphics g) { }

    public void paintAt(Graphics g, int x, int y) { }

    public void draw(Graphics g, int x, int y) { }

    public int[] update(int delta) { return null; }

    public void activate() { }

    public void keyEvent(int key, int event) { }

    public void pointerEvent(int x, int y, int event) { }

    public void dispose() { }

    public void release() { }

    public static String[] prepareText(String text, TextRenderer font, int width) { return null; }

    public static void fillGradient(Graphics g, int x, int y, int w, int h, int top, int bottom, int direction) { }
}
