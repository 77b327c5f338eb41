import javax.microedition.lcdui.Graphics;

/**
 * Holds the current Graphics for painting that has none at hand (Sprite.draw(x, y)).
 */
public final class Renderer
{
    public Graphics graphics;

    public void setGraphics(Graphics g)
    {
        graphics = g;
    }

    /** Sets the colour to black. */
    public void resetColor()
    {
        graphics.setColor(0);
    }

    public void fillRect(int x, int y, int w, int h)
    {
        graphics.fillRect(x, y, w, h);
    }
}
