import javax.microedition.lcdui.Graphics;

/**
 * Holds the current Graphics for painting that has none at hand (Sprite.draw(x, y)).
 */
public final class Renderer
{
    // TODO(platform)
    public Graphics graphics;

    public void setGraphics(Graphics g) { graphics = g; }

    public void resetColor() { }

    public void fillRect(int x, int y, int w, int h) { }
}
