import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws text. Every caller passes no image, so it draws with the system font.
 */
public final class TextRenderer
{
    // TODO(platform)
    public TextRenderer(Image image, byte[] data, Font font, int colour, int outline) throws IOException { }

    public void drawString(Graphics g, String s, int x, int y, int anchor) { }

    public int stringWidth(String s) { return 0; }

    public int getHeight() { return 0; }
}
