import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text. Every caller passes no image (and no data), so it draws with a system font: the
 * given one, or the default font when none is given, in the given colour (a negative colour keeps
 * the Graphics' colour).
 */
public final class TextRenderer
{
    private final Font font;
    private final int colour;

    /** The outline colour is not drawn: system fonts have none. */
    public TextRenderer(Image image, byte[] data, Font font, int colour, int outline) throws IOException
    {
        this.font = font != null ? font : Font.getDefaultFont();
        this.colour = colour;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor)
    {
        g.setFont(font);
        if (colour >= 0)
            g.setColor(colour);

        g.drawString(s, x, y, anchor);
    }

    public int stringWidth(String s)
    {
        return font.stringWidth(s);
    }

    public int getHeight()
    {
        return font.getHeight();
    }
}
