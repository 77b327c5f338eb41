import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and its frame loop. Each frame updates the Navigator and paints it;
 * keys and taps go to the Navigator, and showNotify/hideNotify to GameScreen.setActive.
 */
public final class AppController extends Canvas implements Runnable
{
    public static AppController instance;

    /** Set by the game while the player is active; the loop keeps the backlight on, then clears it. */
    public static boolean userActive;

    /** Ends the loop, and the MIDlet is destroyed. */
    public boolean quitRequested;

    private static final int FRAME_TIME = 40;

    final DCThrillNY midlet;
    final GameScreen screen;
    private boolean hidden;
    private boolean shownOnce;

    public AppController(DCThrillNY midlet)
    {
        instance = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        Screen.setSize(getWidth(), getHeight());
        screen = new GameScreen(midlet, DCThrillNY.font);
        Navigator.init(screen);
    }

    final void start()
    {
        new Thread(this).start();
    }

    public void run()
    {
        long last = System.currentTimeMillis();

        while (!quitRequested)
        {
            long now = System.currentTimeMillis();
            int delta = (int) (now - last);
            last = now;

            if (!hidden)
            {
                synchronized (this)
                {
                    Navigator.update(delta);
                }

                if (userActive)
                {
                    Display.getDisplay(midlet).flashBacklight(FRAME_TIME * 2);
                    userActive = false;
                }

                repaint();
                serviceRepaints();
            }

            try
            {
                Thread.sleep(FRAME_TIME);
            }
            catch (InterruptedException e)
            {
            }
        }

        Screen.stopSound();
        midlet.notifyDestroyed();
    }

    /**
     * Opens a link through the phone. True when the request was made, false when it failed.
     */
    public static boolean openUrl(String url)
    {
        try
        {
            instance.midlet.platformRequest(url);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    /** The loop stops updating until the canvas is shown again; sound stops. */
    public final void onHide()
    {
        hidden = true;
        Screen.stopSound();
    }

    protected void paint(Graphics g)
    {
        synchronized (this)
        {
            Navigator.paint(g);
        }
    }

    protected void sizeChanged(int w, int h)
    {
        Screen.setSize(w, h);
    }

    protected void showNotify()
    {
        if (hidden)
        {
            hidden = false;

            synchronized (this)
            {
                screen.requestReset();
                screen.setActive(true);
            }
        }
        else if (!shownOnce)
        {
            screen.setActive(true);
        }

        shownOnce = true;
    }

    protected void hideNotify()
    {
        synchronized (this)
        {
            screen.setActive(false);
        }
    }

    protected synchronized void keyPressed(int keyCode)
    {
        Navigator.keyEvent(keyCode, Screen.classifyKey(keyCode) == 1 ? 0 : 3);
    }

    protected synchronized void keyReleased(int keyCode)
    {
        Navigator.keyEvent(keyCode, 1);
    }

    protected synchronized void keyRepeated(int keyCode)
    {
        Navigator.keyEvent(keyCode, 2);
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        Navigator.pointerEvent(x, y, 0);
    }

    protected synchronized void pointerReleased(int x, int y)
    {
        Navigator.pointerEvent(x, y, 1);
    }

    protected synchronized void pointerDragged(int x, int y)
    {
        Navigator.pointerEvent(x, y, 2);
    }
}
