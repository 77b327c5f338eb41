import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of square frames side by side, with a reference point (bottom centre, or the centre
 * when made with true).
 */
public final class Sprite
{
    // TODO(platform)
    public Sprite(Image image) { }

    public Sprite(Image image, boolean centred) { }

    public Sprite(int id) { }

    /** Paints the current frame with its reference point at x, y. */
    public void paint(Graphics g, int x, int y) { }

    /** Paints with the Renderer's graphics, reference point at x, y. */
    public void draw(int x, int y) { }

    /** Paints the current frame with its top-left corner at x, y. */
    public void draw(Graphics g, int x, int y) { }

    public void setFrame(int frame) { }

    public void setAnimation(int animation) { }

    public void update(int delta) { }

    public Sprite copy() { return this; }

    public Rect getRect(int i) { return null; }

    public int getWidth() { return 0; }

    public int getHeight() { return 0; }

    public void release() { }
}
