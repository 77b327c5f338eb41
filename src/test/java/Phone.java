import static org.junit.Assert.fail;

import org.microemu.app.Headless;

/**
 * Starts the program in MicroEmulator (Headless, in this JVM) with the project's JAD, as the
 * phone does, and drives its canvas with keys and taps.
 */
final class Phone
{
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    private Phone()
    {
    }

    /** Starts the MIDlet once a JVM and waits for its first node. */
    static void start()
    {
        if (AppController.instance == null)
        {
            Headless.main(new String[] { "--propertiesjad", "src/main/resources/Program.jad",
                "--appclassloader", "system", "DCThrillNY" });
        }

        long end = System.currentTimeMillis() + 20000;

        while (AppController.instance == null || Navigator.current < 0)
        {
            if (System.currentTimeMillis() > end)
                fail("the program did not reach its first node");
            sleep(20);
        }
    }

    static void press(int keyCode)
    {
        AppController c = AppController.instance;
        c.keyPressed(keyCode);
        sleep(60);
        c.keyReleased(keyCode);
        sleep(60);
    }

    /** Selects option index of the window shown and chooses it with fire. */
    static void choose(int index)
    {
        synchronized (AppController.instance)
        {
            Navigator.item.select(index);
        }

        press(FIRE);
    }

    static void tap(int x, int y)
    {
        AppController c = AppController.instance;
        c.pointerPressed(x, y);
        sleep(60);
        c.pointerReleased(x, y);
        sleep(60);
    }

    /** Waits until the node shown is id. */
    static void waitFor(int id)
    {
        long end = System.currentTimeMillis() + 10000;

        while (Navigator.current != id)
        {
            if (System.currentTimeMillis() > end)
                fail("expected node " + id + ", still on " + Navigator.current);
            sleep(20);
        }

        sleep(100);
    }

    static void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
        }
    }
}
