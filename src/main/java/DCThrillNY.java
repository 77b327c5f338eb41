import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the phone starts the program here. It keeps the text font and the chosen
 * language, and creates the AppController once.
 */
public class DCThrillNY extends MIDlet
{
    public static TextRenderer font;

    private AppController controller;

    public DCThrillNY()
    {
    }

    protected void startApp()
    {
        if (controller == null)
        {
            try
            {
                font = new TextRenderer(null, null, null, -1, -1);
            }
            catch (java.io.IOException e)
            {
            }

            Screen.init(this);
            setLanguage(Screen.getLanguage());
            controller = new AppController(this);
            controller.start();
            Display.getDisplay(this).setCurrent(controller);
        }
        else
        {
            // A resume: the canvas is still current, so it is shown again directly.
            controller.showNotify();
        }
    }

    protected void pauseApp()
    {
        controller.hideNotify();
    }

    protected void destroyApp(boolean unconditional)
    {
        if (controller != null)
            controller.quitRequested = true;

        Screen.stopSound();
    }

    /**
     * Sets the language by its index in Screen.getLanguages(); a negative index keeps the default.
     */
    public void setLanguage(int index)
    {
        String[][] languages = Screen.getLanguages();

        if (index < 0 || index >= languages.length)
            index = Screen.getLanguage();

        Screen.setLocale(languages[index][1]);
    }
}
