import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The window/screen framework: walks the window graph of /graph.txt (its format is described at
 * its top), loads asset groups, builds windows and calls GameScreen's callbacks. show() and back()
 * only request a switch, made at the next update; the last request wins.
 */
public final class Navigator
{
    /** Id of the node shown now (-1 before the first). */
    static int current = -1;

    /** The window shown now, or null on a screen. */
    static CarouselItem item;

    /** Own art: backdrop, soft-key bar and scroll marker, then the pages of the extra art. */
    private static final int ART = 262300;
    private static final int PAGES = 262310;
    private static final int STEPS_PER_FRAME = 8;
    private static final int SELECT_TEXT = 140;
    private static final int BACK_TEXT = 141;

    /** A node of the graph: its N or C record, its W record and its option records. */
    private static final class Node
    {
        int[] head;
        int[] window;
        final Vector options = new Vector();
    }

    private static GameScreen screen;
    private static final Hashtable nodes = new Hashtable();
    private static Node node;

    private static int request = -1;
    private static boolean requestBack;
    private static final int[] history = new int[32];
    private static int depth;

    /** The load group loaded, and the switch being loaded: its steps (-1 when none). */
    private static int group = -1;
    private static int from;
    private static int target;
    private static Node next;
    private static int groupSteps;
    private static int loadIndex = -1;
    private static int loadTotal;

    private static boolean highRes;
    private static final Image[] art = new Image[3];
    private static Image[] pages;

    public static void init(GameScreen gameScreen)
    {
        screen = gameScreen;

        try
        {
            InputStream in = Navigator.class.getResourceAsStream("/graph.txt");
            StringBuffer line = new StringBuffer();
            Node n = null;
            int c;

            do
            {
                c = in.read();

                if (c == '\n' || c < 0)
                {
                    String s = line.toString();
                    int comment = s.indexOf('#');

                    n = parse((comment < 0 ? s : s.substring(0, comment)).trim(), n);
                    line.setLength(0);
                }
                else
                {
                    line.append((char) c);
                }
            }
            while (c >= 0);

            in.close();
        }
        catch (IOException e)
        {
        }
    }

    /** Reads one record; returns the node the records that follow belong to. */
    private static Node parse(String s, Node n)
    {
        if (s.length() == 0)
            return n;

        int[] v = new int[s.length()];
        int count = 1;
        v[0] = s.charAt(0);

        for (int i = 1, j; i < s.length(); i = j)
        {
            while (s.charAt(i) == ' ')
                i++;

            j = s.indexOf(' ', i);

            if (j < 0)
                j = s.length();

            v[count++] = Integer.parseInt(s.substring(i, j));
        }

        int[] r = new int[count];
        System.arraycopy(v, 0, r, 0, count);

        if (r[0] == 'N' || r[0] == 'C')
        {
            // The first record is where the program starts.
            if (nodes.isEmpty())
                show(r[1]);

            n = new Node();
            n.head = r;
            nodes.put(new Integer(r[1]), n);
        }
        else if (r[0] == 'W')
        {
            n.window = r;
        }
        else
        {
            n.options.addElement(r);
        }

        return n;
    }

    public static void show(int id)
    {
        request = id;
        requestBack = false;
    }

    /** Pops the history at once and requests its top; with an empty history nothing happens. */
    public static void back()
    {
        if (depth > 0)
        {
            request = history[--depth];
            requestBack = true;
        }
    }

    public static void clear()
    {
        depth = 0;
    }

    /** Requests a node; -1 requests nothing, -2 goes back through the history. */
    private static void go(int id, boolean asBack)
    {
        if (id == -2)
        {
            back();
        }
        else if (id >= 0)
        {
            show(id);
            requestBack = asBack;
        }
    }

    /** Loads step `step` of the own art when it is at or past `first`. */
    public static void loadStep(int first, int step)
    {
        if (step >= first)
            art[step - first] = Resources.loadImage(ART + step - first, false);
    }

    /** Loads image n of the extra art of the node being entered. */
    public static void loadPage(int n)
    {
        if (n == 0)
            pages = new Image[GameScreen.getWindowSteps(target)];

        pages[n] = Resources.loadImage(PAGES + n, false);
    }

    public static void releaseAssets()
    {
        art[0] = art[1] = art[2] = null;
    }

    public static void releaseExtras()
    {
        pages = null;
    }

    public static void setHighRes(boolean on)
    {
        if (on != highRes && item != null)
            build();

        highRes = on;
    }

    public static void update(int delta)
    {
        if (loadIndex < 0 && request >= 0)
            begin();

        if (loadIndex >= 0)
        {
            load();
            return;
        }

        int r = screen.update(current, delta);

        if (r == -2 || r == -3)
            go(node.head[r == -2 ? 3 : 4], false);
        else if (r != 0 && r != -1)
            show(r);

        if (item != null && request < 0)
        {
            int[] a = item.update(delta);

            if (a != null)
            {
                int to = -2;

                if (a[0] < 0)
                {
                    screen.onCommand(node.window[4]);
                }
                else
                {
                    if (a[1] != 0)
                        screen.onCommand(a[1]);

                    to = optionTarget(a[0], a[1]);
                }

                // Back (the back key or an option's -2) leads to exit B, as a back.
                if (request < 0)
                    go(to == -2 ? node.head[4] : to, to == -2);
            }
        }
    }

    /** The target of the option at index with command, else of the first option with command. */
    private static int optionTarget(int index, int command)
    {
        int[] found = null;

        for (int i = 0; i < node.options.size(); i++)
        {
            int[] o = (int[]) node.options.elementAt(i);

            if (o[2] == command && (found == null || i == index))
                found = o;
        }

        return found == null ? -1 : found[3];
    }

    /** Resolves the requested node through conditions and skipped nodes, then starts entering it. */
    private static void begin()
    {
        while (request >= 0)
        {
            int id = request;
            boolean asBack = requestBack;
            Node n = (Node) nodes.get(new Integer(id));
            request = -1;

            if (n.head[0] == 'C')
            {
                boolean yes = screen.checkCondition(id);

                // A request made by the condition wins.
                if (request < 0)
                    go(n.head[yes ? 2 : 3], false);
            }
            else if (!screen.canNavigate(id))
            {
                go(n.head[3], false);
            }
            else
            {
                enter(id, n, asBack);
            }
        }
    }

    private static void enter(int id, Node n, boolean asBack)
    {
        from = current;

        if (current >= 0)
        {
            GameScreen.unloadScreen(current);

            if (item != null)
            {
                if (!asBack && GameScreen.isSelectable(current))
                    history[depth++] = current;

                item.release();
                item = null;
            }
        }

        groupSteps = 0;

        if (n.head[2] != group)
        {
            if (group >= 0)
                screen.unloadAssets(group);

            group = n.head[2];
            groupSteps = screen.getLoadSteps(group);

            // Groups 0 and 1 show their first node here: that redirects the switch.
            if (request >= 0)
            {
                id = request;
                n = (Node) nodes.get(new Integer(id));
                request = -1;
            }
        }

        // The node entered leaves the history; what was pushed after it stays, so a stale entry
        // (65538 left for the link menu) takes no later window (32) with it.
        for (int i = 0; i < depth; i++)
        {
            if (history[i] == id)
                System.arraycopy(history, i + 1, history, i, --depth - i);
        }

        target = id;
        next = n;
        loadIndex = 0;
        loadTotal = groupSteps + GameScreen.getWindowSteps(id);
    }

    /** Runs a few load steps; after the last, shows the node. */
    private static void load()
    {
        for (int i = 0; i < STEPS_PER_FRAME && loadIndex < loadTotal; i++, loadIndex++)
        {
            if (loadIndex < groupSteps)
                screen.loadAssets(group, loadIndex);
            else
                screen.onLoad(target, loadIndex - groupSteps);
        }

        if (loadIndex == loadTotal)
        {
            loadIndex = -1;
            current = target;
            node = next;

            if (node.window != null)
            {
                item = new CarouselItem();
                build();
            }

            screen.enterScreen(from, current, item);
            screen.armSkipUpdate();
        }
    }

    /** Builds the window of the current node into item. */
    private static void build()
    {
        int[] w = node.window;
        int count = node.options.size();

        screen.setItem(current, item, w[5], count, w[6]);

        String title = Screen.getText(w[1]);

        if (w[2] != 0)
            screen.setText(item, title, new Sprite(w[2]), w[6]);
        else
            GameScreen.setLabel(item, title, null, w[6]);

        screen.updateSelection(current, item, 1);

        for (int i = 0; i < count; i++)
        {
            int[] o = (int[]) node.options.elementAt(i);

            if (o[1] != 0)
            {
                String label = screen.getLabel(current, o[1], i);
                Sprite icon = o[5] == 0 ? null : new Sprite(o[5]);

                if (o[0] == 'M')
                {
                    String[] values = new String[o.length - 6];

                    for (int j = 0; j < values.length; j++)
                        values[j] = Screen.getText(o[6 + j]);

                    screen.setMultiOption(current, item, i, label, icon, null, values, null, null, o[2]);
                }
                else
                {
                    screen.setOption(current, item, i, o[0] == 'T' ? 1 : 0, label, icon, null, o[2]);
                }
            }

            // Options made by setItem may be fewer than the records.
            if (i < item.optionCount)
                screen.setValue(current, item, o[4], i);
        }

        screen.updateSelection(current, item, 2);
        GameScreen.setMode(item, w[3]);
        screen.layoutScreen(item);
    }

    public static void paint(Graphics g)
    {
        if (loadIndex >= 0)
        {
            screen.paintProgress(g, loadIndex * 100 / loadTotal);
            return;
        }

        if (current < 0)
            return;

        int w = Screen.getWidth();
        int h = Screen.getHeight();
        int anchor = Graphics.TOP | Graphics.LEFT;

        g.setColor(0xffffff);
        g.fillRect(0, 0, w, h);

        if (item != null && art[0] != null)
            g.drawImage(art[0], 0, 0, anchor);

        for (int i = 0, y = 0; pages != null && i < pages.length && pages[i] != null; y += pages[i++].getHeight())
            g.drawImage(pages[i], 0, y, anchor);

        screen.paintScreen(current, g);

        if (item != null)
        {
            screen.paintOverlay(current, g, item);

            if (art[2] != null && item.optionCount > 1)
            {
                g.drawImage(art[2], w, (h - art[2].getHeight()) * item.selectedIndex / (item.optionCount - 1),
                    Graphics.TOP | Graphics.RIGHT);
            }

            if (art[1] != null)
                g.drawImage(art[1], 0, h, Graphics.BOTTOM | Graphics.LEFT);

            int keys = item.values[item.selectedIndex];
            g.setColor(0);

            if (GameScreen.isSoftKeyMapping(0, keys))
            {
                DCThrillNY.font.drawString(g, Screen.getText(SELECT_TEXT), 2, h - 2,
                    Graphics.BOTTOM | Graphics.LEFT);
            }

            if (GameScreen.isSoftKeyMapping(2, keys))
            {
                DCThrillNY.font.drawString(g, Screen.getText(BACK_TEXT), w - 2, h - 2,
                    Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    public static void keyEvent(int key, int event)
    {
        if (loadIndex >= 0 || current < 0)
            return;

        // A soft key reaches the window only where the selected option's soft-key set allows it.
        if (item != null && (event != 3
            || GameScreen.isSoftKeyMapping(Screen.classifyKey(key), item.values[item.selectedIndex])))
        {
            item.keyEvent(key, event);
        }

        screen.keyEvent(current, key, event);
    }

    public static void pointerEvent(int x, int y, int event)
    {
        if (loadIndex >= 0 || current < 0)
            return;

        if (item != null)
            item.pointerEvent(x, y, event);

        screen.pointerEvent(current, x, y, event);
    }
}
