import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu widget: windows, more-games pages, the link-menu list, the cheat message and the
 * level cards of the carousel. Options are set by index: an index never set is hidden, type 0 is
 * selectable and type 1 a text line. Modes 4 and 5 paint a box sized by measure and
 * measureHeight; other modes fill their bounds with a list that scrolls to keep the selection
 * visible. Alignments are Graphics anchors: LEFT, RIGHT, anything else centres.
 */
public final class CarouselItem
{
    private static final int PAD = 4;
    private static final int BORDER = 4;
    private static final int GAP = 2;
    private static final int ANCHOR = Graphics.TOP | Graphics.LEFT;

    public int selectedIndex;
    public int optionCount;
    public int[] optionStates;
    /** The soft-key set of each option (see GameScreen.isSoftKeyMapping). */
    public int[] values;
    public int[][] optionExtras;
    /** The least width of each option. */
    public int[] optionWidths;
    public Sprite[] optionSprites;
    /** Background of a multi option; its frame is the option's state. */
    public Sprite[] valueSprites;
    public boolean hasTitleSprite;
    public Sprite titleSprite;
    public boolean noTitle;
    public int titleWidth;
    public int titlePadding;
    public boolean hasBorder;
    public int contentWidth;
    public int columnWidth;
    /** Four ints an option, from the bounds' top-left corner: x, y, used width, height. */
    public int[] layoutData;
    public int mode;
    public int width;
    public int height;

    private int x;
    private int y;
    private int align;
    private int[] types;
    private int[] commands;
    private String[] labels;
    private String[][] lines;
    private String[][] valueTexts;
    private Image[][] icons;
    private Image[][] valueIcons;
    private String title;
    private Image titleIcon;
    private int titleAlign;
    private final TextRenderer[] fonts = new TextRenderer[3];
    private int[] action;
    private int scroll;
    private int listTop;
    private int fullHeight;
    private int offsetX;
    private int offsetY;
    private boolean dirty;

    private static String cachedText;
    private static TextRenderer cachedFont;
    private static int cachedWidth;
    private static String[] cachedLines;

    /** Makes room for count options, all hidden; rows is not needed. */
    public void setup(int rows, int count, int alignment)
    {
        optionCount = count;
        align = alignment;
        types = new int[count];
        commands = new int[count];
        labels = new String[count];
        lines = new String[count][];
        valueTexts = new String[count][];
        icons = new Image[count][];
        valueIcons = new Image[count][];
        optionStates = new int[count];
        values = new int[count];
        optionWidths = new int[count];
        optionSprites = new Sprite[count];
        valueSprites = new Sprite[count];
        layoutData = new int[count << 2];
        optionExtras = null;

        for (int i = 0; i < count; i++)
            types[i] = -1;

        selectedIndex = 0;
        scroll = 0;
        action = null;
        dirty = true;
    }

    /** Icons: the first is drawn before the label, the second instead of it when selected. */
    public void setOption(int index, int type, String label, Image[] icons, int command)
    {
        set(index, type, label, command);
        this.icons[index] = icons;
    }

    public void setSpriteOption(int index, int type, String label, Sprite sprite, int command)
    {
        set(index, type, label, command);
        optionSprites[index] = sprite;
    }

    /** A selectable option showing valueTexts[optionStates[index]]; valueIcons are backgrounds. */
    public void setMultiOption(int index, String label, Image[] icons, String[] valueTexts, Image[] valueIcons, int command)
    {
        setOption(index, 0, label, icons, command);
        this.valueTexts[index] = valueTexts;
        this.valueIcons[index] = valueIcons;
    }

    private void set(int index, int type, String label, int command)
    {
        // The selection starts on the first selectable option.
        if (type == 0 && (types[selectedIndex] != 0 || index < selectedIndex))
            selectedIndex = index;

        types[index] = type;
        labels[index] = label;
        commands[index] = command;
        dirty = true;
    }

    public void setTitle(String title, Image icon, int alignment)
    {
        this.title = title;
        titleIcon = icon;
        titleAlign = alignment;
        dirty = true;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
        dirty = true;
    }

    public void setBounds(int x, int y, int w, int h)
    {
        this.x = x;
        this.y = y;
        width = w;
        height = h;
        dirty = true;
    }

    /**
     * Lays the options out in maxWidth: a popup has a border; options wrap to columnWidth, which
     * is contentWidth less the padding either side.
     */
    public void measure(int maxWidth, int maxHeight, boolean popup)
    {
        int b = popup ? BORDER : 0;
        hasBorder = popup;
        contentWidth = maxWidth - 2 * b;
        columnWidth = contentWidth - 2 * PAD;
        titlePadding = 2 * PAD;
        titleWidth = 0;
        int titleHeight = 0;

        if (hasTitleSprite && titleSprite != null)
        {
            titleWidth = titleSprite.getWidth();
            titleHeight = titleSprite.getHeight();
        }
        else if (titleIcon != null)
        {
            titleWidth = titleIcon.getWidth();
            titleHeight = titleIcon.getHeight();
        }
        else if (title != null && title.length() > 0)
        {
            titleWidth = Math.min(textWidth(font(0), title), columnWidth);
            titleHeight = lineHeight(font(0));
        }

        noTitle = titleHeight == 0;
        listTop = b + PAD + (noTitle ? 0 : titleHeight + PAD);
        TextRenderer f = font(1);
        int lineHeight = lineHeight(f);
        int top = listTop;

        for (int i = 0; i < optionCount; i++)
        {
            int w = 0;
            int h = 0;

            if (types[i] >= 0)
            {
                int lead = lead(i);

                if (valueTexts[i] != null)
                {
                    for (int s = 0; s < valueTexts[i].length; s++)
                        w = Math.max(w, textWidth(f, text(i, s)));

                    h = lineHeight;
                }
                else
                {
                    lines[i] = prepareText(text(i, 0), f, columnWidth - lead);

                    for (int k = 0; k < lines[i].length; k++)
                        w = Math.max(w, textWidth(f, lines[i][k]));

                    h = lines[i].length * lineHeight;
                }

                w = Math.min(Math.max(Math.max(w + lead, optionWidths[i]),
                    size(valueIcons[i], valueSprites[i], false)), columnWidth);
                h = Math.max(h, Math.max(size(icons[i], optionSprites[i], true),
                    size(valueIcons[i], valueSprites[i], true)));
            }

            int o = i << 2;
            layoutData[o] = b + PAD + offset(align, columnWidth, w);
            layoutData[o + 1] = top;
            layoutData[o + 2] = w;
            layoutData[o + 3] = h;

            if (h > 0)
                top += h + GAP;
        }

        fullHeight = top - GAP + PAD + b;
    }

    /** The height the options need at this width, at most maxHeight. */
    public int measureHeight(int width, int maxHeight)
    {
        measure(width, maxHeight, hasBorder);
        return Math.min(fullHeight, maxHeight);
    }

    /** A null argument keeps the default font, DCThrillNY.font. */
    public void setFonts(TextRenderer title, TextRenderer option, TextRenderer selected)
    {
        TextRenderer[] given = { title, option, selected };

        for (int k = 0; k < 3; k++)
        {
            if (given[k] != null)
                fonts[k] = given[k];
        }

        dirty = true;
    }

    public void select(int index)
    {
        selectedIndex = index;
    }

    public void paint(Graphics g)
    {
        paintAt(g, 0, 0);
    }

    public void draw(Graphics g, int x, int y)
    {
        paintAt(g, x, y);
    }

    /** Paints in the bounds moved by dx, dy. */
    public void paintAt(Graphics g, int dx, int dy)
    {
        layout();
        offsetX = dx;
        offsetY = dy;
        int left = x + dx;
        int top = y + dy;
        int b = hasBorder ? BORDER : 0;

        if (hasBorder)
        {
            g.setColor(0xffffff);
            g.fillRect(left, top, width, height);
            g.setColor(0);
            g.drawRect(left, top, width - 1, height - 1);
        }

        if (!noTitle)
        {
            int tx = left + b + PAD + offset(titleAlign, columnWidth, titleWidth);
            int ty = top + b + PAD;

            if (hasTitleSprite && titleSprite != null)
                titleSprite.draw(g, tx, ty);
            else if (titleIcon != null)
                g.drawImage(titleIcon, tx, ty, ANCHOR);
            else
                text(g, font(0), title, tx, ty);
        }

        // Scrolls the list to keep the selection in the part below the title.
        int bottom = height - b - PAD;

        if (selectedIndex < optionCount)
        {
            int o = selectedIndex << 2;

            if (layoutData[o + 1] + layoutData[o + 3] - scroll > bottom)
                scroll = layoutData[o + 1] + layoutData[o + 3] - bottom;

            if (layoutData[o + 1] - scroll < listTop)
                scroll = layoutData[o + 1] - listTop;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(left, top + listTop, width, bottom - listTop);

        for (int i = 0; i < optionCount; i++)
        {
            if (types[i] < 0)
                continue;

            int o = i << 2;
            int ox = left + layoutData[o];
            int oy = top + layoutData[o + 1] - scroll;
            int state = optionStates[i];
            boolean selected = i == selectedIndex && types[i] == 0;

            if (selected)
            {
                g.setColor(0xffcc00);
                g.fillRect(left + b + 2, oy - 1, contentWidth - 4, layoutData[o + 3] + 2);
            }

            if (valueIcons[i] != null)
                g.drawImage(valueIcons[i][state % valueIcons[i].length], ox, oy, ANCHOR);
            else if (valueSprites[i] != null)
            {
                valueSprites[i].setFrame(state);
                valueSprites[i].draw(g, ox, oy);
            }

            if (icons[i] != null)
                g.drawImage(icons[i][selected && icons[i].length > 1 ? 1 : 0], ox, oy, ANCHOR);
            else if (optionSprites[i] != null)
                optionSprites[i].draw(g, ox, oy);

            TextRenderer f = font(selected ? 2 : 1);
            String[] shown = valueTexts[i] != null ? new String[] { text(i, state) } : lines[i];

            for (int k = 0; k < shown.length; k++)
                text(g, f, shown[k], ox + lead(i), oy + k * lineHeight(f));
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** {index, command} once after a choice, {-1, -1} once after back, else null. */
    public int[] update(int delta)
    {
        int[] result = action;
        action = null;
        return result;
    }

    /** Clears a pending action and selects the first selectable option. */
    public void activate()
    {
        action = null;
        scroll = 0;
        selectedIndex = 0;

        if (optionCount > 0 && types[0] != 0)
            move(1);
    }

    /**
     * Up/down move over selectable options, fire or the left soft key choose, the right soft key
     * goes back, left/right change a multi option.
     */
    public void keyEvent(int key, int event)
    {
        if (event == 3)
        {
            int soft = Screen.classifyKey(key);

            if (soft == 0)
                choose(0);
            else if (soft == 2)
                action = new int[] { -1, -1 };

            return;
        }

        if (event == 1 || optionCount == 0)
            return;

        int code = Screen.mapKey(key);

        if (code == 50 || code == 56)
            move(code == 50 ? -1 : 1);
        else if (code == 52 || code == 54)
            choose(code == 52 ? -1 : 1);
        else if (code == 53 && event == 0)
            choose(0);
    }

    /** A press on a selectable option selects and chooses it. */
    public void pointerEvent(int x, int y, int event)
    {
        if (event != 0)
            return;

        layout();
        x -= this.x + offsetX;
        y -= this.y + offsetY;

        for (int i = 0; i < optionCount; i++)
        {
            int top = layoutData[(i << 2) + 1] - scroll;

            if (types[i] == 0 && x >= 0 && x < width && y >= listTop && y >= top
                && y < top + layoutData[(i << 2) + 3])
            {
                selectedIndex = i;
                choose(0);
            }
        }
    }

    public void dispose()
    {
        release();
    }

    /** Drops the options; the sprites and images belong to the caller. */
    public void release()
    {
        optionCount = 0;
        action = null;
        labels = null;
        lines = null;
        icons = null;
        optionSprites = null;
        valueSprites = null;
        titleSprite = null;
        titleIcon = null;
    }

    /**
     * Wraps text at spaces and line breaks into lines no wider than width (a longer word stands
     * alone). The last result is cached.
     */
    public static String[] prepareText(String text, TextRenderer font, int width)
    {
        if (text.equals(cachedText) && font == cachedFont && width == cachedWidth)
            return cachedLines;

        Vector found = new Vector();
        String line = null;
        int n = text.length();

        for (int i = 0; i <= n; )
        {
            int j = i;

            while (j < n && text.charAt(j) != ' ' && text.charAt(j) != '\n')
                j++;

            String word = text.substring(i, j);
            String longer = (line == null ? word : line + " " + word);

            if (line != null && textWidth(font, longer) > width)
            {
                found.addElement(line);
                longer = word;
            }

            line = longer;

            if (j == n || text.charAt(j) == '\n')
            {
                found.addElement(line);
                line = null;
            }

            i = j + 1;
        }

        cachedLines = new String[found.size()];
        found.copyInto(cachedLines);
        cachedText = text;
        cachedFont = font;
        cachedWidth = width;
        return cachedLines;
    }

    /** A vertical gradient from top to bottom colour, whatever the direction. */
    public static void fillGradient(Graphics g, int x, int y, int w, int h, int top, int bottom, int direction)
    {
        for (int i = 0; i < h; i++)
        {
            int colour = 0;

            for (int shift = 0; shift <= 16; shift += 8)
            {
                int from = top >> shift & 0xff;
                int to = bottom >> shift & 0xff;
                colour |= from + (to - from) * i / Math.max(h - 1, 1) << shift;
            }

            g.setColor(colour);
            g.fillRect(x, y + i, w, 1);
        }
    }

    private void layout()
    {
        if (dirty)
        {
            dirty = false;
            measure(width, height, mode == 4 || mode == 5);
        }
    }

    private void move(int step)
    {
        for (int k = 1; k <= optionCount; k++)
        {
            int j = ((selectedIndex + step * k) % optionCount + optionCount) % optionCount;

            if (types[j] == 0)
            {
                selectedIndex = j;
                return;
            }
        }
    }

    /**
     * step 0 chooses the selection (a multi option steps to its next value); -1 or 1 steps a
     * multi option's value. A change is reported as the option's action.
     */
    private void choose(int step)
    {
        int i = selectedIndex;

        if (i < optionCount && types[i] == 0)
        {
            String[] texts = valueTexts[i];

            if (texts != null)
                optionStates[i] = (optionStates[i] + (step == 0 ? 1 : step) + texts.length) % texts.length;
            else if (step != 0)
                return;

            action = new int[] { i, commands[i] };
        }
    }

    /** The label, "label: value" or "< value >" for a multi option, then the extras. */
    private String text(int i, int state)
    {
        String t = (labels[i] == null ? "" : labels[i]);

        if (valueTexts[i] != null)
        {
            String value = valueTexts[i][state];
            t = (t.length() == 0 ? "< " + value + " >" : t + ": " + value);
        }

        int[] extras = (optionExtras != null ? optionExtras[i] : null);

        for (int k = 0; extras != null && k < extras.length; k++)
            t += " " + extras[k];

        return t;
    }

    /** Room taken by the icon or sprite before option i's label. */
    private int lead(int i)
    {
        int w = size(icons[i], optionSprites[i], false);
        return (w > 0 ? w + PAD : 0);
    }

    private TextRenderer font(int k)
    {
        return (fonts[k] != null ? fonts[k] : DCThrillNY.font);
    }

    private static int size(Image[] images, Sprite sprite, boolean high)
    {
        if (images != null && images[0] != null)
            return (high ? images[0].getHeight() : images[0].getWidth());

        if (sprite != null)
            return (high ? sprite.getHeight() : sprite.getWidth());

        return 0;
    }

    private static int offset(int alignment, int space, int w)
    {
        if ((alignment & Graphics.LEFT) != 0)
            return 0;

        return ((alignment & Graphics.RIGHT) != 0 ? space - w : (space - w) / 2);
    }

    // The sizes fall back on the system font while a renderer reports none.
    private static int textWidth(TextRenderer font, String s)
    {
        int w = (font != null ? font.stringWidth(s) : 0);
        return (w > 0 || s.length() == 0 ? w : Font.getDefaultFont().stringWidth(s));
    }

    private static int lineHeight(TextRenderer font)
    {
        int h = (font != null ? font.getHeight() : 0);
        return (h > 0 ? h : Font.getDefaultFont().getHeight());
    }

    private static void text(Graphics g, TextRenderer font, String s, int x, int y)
    {
        g.setColor(0);

        if (font != null)
        {
            font.drawString(g, s, x, y, ANCHOR);
        }
        else
        {
            g.setFont(Font.getDefaultFont());
            g.drawString(s, x, y, ANCHOR);
        }
    }
}
