import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The platform layer as the running program uses it: saved settings and volume, texts and
 * languages, format and the key mapping.
 */
public class PlatformTest
{
    private static Object field(Class<?> type, Object of, String name) throws Exception
    {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    @Test
    public void settingsAndVolumeSurviveARestart() throws Exception
    {
        Phone.start();
        AppController c = AppController.instance;

        synchronized (c)
        {
            // The language window (4) chooses French, more games is visited (command 3), sound on
            // (command 44): each saved as the program saves it.
            GameScreen before = new GameScreen(c.midlet, DCThrillNY.font);
            CarouselItem languages = new CarouselItem();
            languages.selectedIndex = 1;
            before.enterScreen(40, 4, languages);
            before.onCommand(46);
            before.onCommand(3);
            before.onCommand(44);

            // A restart: the statics start over (English, the volume not read yet), the records
            // stay (Headless keeps them for the JVM).
            Screen.setLocale("en");
            Field volume = Screen.class.getDeclaredField("volume");
            volume.setAccessible(true);
            volume.setInt(null, -1);

            GameScreen after = new GameScreen(c.midlet, DCThrillNY.font);
            assertEquals(1, Screen.getLanguage());
            assertEquals("Jouer", Screen.getText(6));
            assertEquals(1, field(GameScreen.class, after, "selectedLanguage"));
            assertEquals(true, field(GameScreen.class, after, "soundOn"));
            assertEquals(3, Screen.getVolume());
        }
    }

    @Test
    public void formatFillsNumberedArguments()
    {
        Phone.start();
        assertEquals("Player 2 of 4, 100% %7",
            Screen.format("Player %0 of %1, 100% %7", new String[] { "2", "4" }));
    }

    @Test
    public void keysMapToTheKeypadCodesTheGameReads()
    {
        Phone.start();
        int[] codes = { Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT, Phone.FIRE, '2', '8', '*', '#',
            Phone.SOFT_LEFT, Phone.SOFT_RIGHT };
        int[] mapped = new int[codes.length];

        for (int i = 0; i < codes.length; i++)
            mapped[i] = Screen.mapKey(codes[i]);

        assertArrayEquals(new int[] { 50, 56, 52, 54, 53, '2', '8', '*', '#', -6, -7 }, mapped);
        assertEquals(0, Screen.classifyKey(Phone.SOFT_LEFT));
        assertEquals(2, Screen.classifyKey(Phone.SOFT_RIGHT));
        assertEquals(1, Screen.classifyKey(Phone.FIRE));
        assertEquals(1, Screen.classifyKey('5'));
    }

    @Test
    public void textsFollowTheLanguage()
    {
        Phone.start();

        synchronized (AppController.instance)
        {
            assertEquals("Français", Screen.getLanguages()[1][0]);
            Screen.setLocale("fr");
            assertEquals("Jouer", Screen.getText(6));
            assertEquals(1, Screen.getLanguage());

            // Bank texts (test data lang/fr-9.txt: 400, 401) load by range until cleared.
            Screen.loadTexts(401, 401, 9);
            assertEquals("", Screen.getText(400));
            assertEquals("b", Screen.getText(401));
            Screen.clearCache();
            assertEquals("", Screen.getText(401));

            Screen.setLocale("en");
            assertEquals("Play", Screen.getText(6));
            assertEquals(0, Screen.getLanguage());
            assertEquals("", Screen.getText(12345));
        }
    }
}
