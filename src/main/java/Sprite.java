import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of square frames side by side (frame size = image height), with a reference point
 * (bottom centre, or the centre when made with true). With no image it is 0 x 0 and paints
 * nothing.
 */
public final class Sprite
{
    /** Time a frame shows while animating, in ms. */
    private static final int FRAME_TIME = 100;

    private Image image;
    private final boolean centred;
    private final int size;
    private final int frames;
    private int frame;
    private int animation;
    private int time;

    public Sprite(Image image)
    {
        this(image, false);
    }

    public Sprite(Image image, boolean centred)
    {
        this.image = image;
        this.centred = centred;
        size = image == null ? 0 : image.getHeight();
        frames = size == 0 ? 1 : image.getWidth() / size;
    }

    public Sprite(int id)
    {
        this(Resources.load(id));
    }

    /** Paints the current frame with its reference point at x, y. */
    public void paint(Graphics g, int x, int y)
    {
        draw(g, x - (size >> 1), y - (centred ? size >> 1 : size));
    }

    /** Paints with the Renderer's graphics, reference point at x, y. */
    public void draw(int x, int y)
    {
        paint(Screen.getRenderer().graphics, x, y);
    }

    /** Paints the current frame with its top-left corner at x, y. */
    public void draw(Graphics g, int x, int y)
    {
        if (image == null)
            return;

        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        g.clipRect(x, y, size, size);
        g.drawImage(image, x - frame * size, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(cx, cy, cw, ch);
    }

    public void setFrame(int frame)
    {
        this.frame = frame;
    }

    /** 0 (the default) cycles through all frames; any other value stops on the current frame. */
    public void setAnimation(int animation)
    {
        this.animation = animation;
        time = 0;
    }

    /** Advances the animation by delta ms. */
    public void update(int delta)
    {
        if (animation != 0)
            return;

        time += delta;
        frame = (frame + time / FRAME_TIME) % frames;
        time %= FRAME_TIME;
    }

    public Sprite copy()
    {
        Sprite s = new Sprite(image, centred);
        s.frame = frame;
        s.animation = animation;
        return s;
    }

    /** Frame i's rectangle in the image. */
    public Rect getRect(int i)
    {
        return new Rect(i * size, 0, size, size);
    }

    public int getWidth()
    {
        return size;
    }

    public int getHeight()
    {
        return size;
    }

    public void release()
    {
        image = null;
    }
}
