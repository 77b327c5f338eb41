import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window graph from the program's start: an option's command then its target, back through
 * the history, a window that cannot be shown, and a condition that navigates as a side effect.
 * Each test starts on the main menu (0).
 */
public class NavigatorTest
{
    /**
     * From the first window: sound (44, then 40), the language once (4), the title (11), then
     * 57 and 41: the start-up link menu (15) when the JAD has its link, closed with back, and 0.
     */
    @BeforeClass
    public static void toMainMenu()
    {
        Phone.start();
        Phone.waitFor(1);
        Phone.press(Phone.FIRE);
        waitForEither(4, 11);

        if (Navigator.current == 4)
            Phone.press(Phone.FIRE);

        Phone.waitFor(11);
        Phone.press(Phone.FIRE);
        pastTheTitle();
    }

    /** After the title screen: 57, 41, the start-up link menu (15) closed with back, then 0. */
    private static void pastTheTitle()
    {
        waitForEither(15, 0);

        if (Navigator.current == 15)
            Phone.press(Phone.SOFT_RIGHT);

        Phone.waitFor(0);
    }

    /** Each test starts on the main menu with an empty history, whatever the last one left. */
    @Before
    public void onTheMainMenu()
    {
        synchronized (AppController.instance)
        {
            Navigator.clear();

            if (Navigator.current != 0)
                Navigator.show(0);
        }

        Phone.waitFor(0);
    }

    private static void waitForEither(int a, int b)
    {
        for (int i = 0; i < 500 && Navigator.current != a && Navigator.current != b; i++)
            Phone.sleep(20);

        Phone.sleep(100);
    }

    @Test
    public void anOptionRunsItsCommandThenGoesToItsTarget()
    {
        Phone.choose(3);                    // options: command 40 shows 2
        Phone.waitFor(2);
        Phone.choose(3);                    // languages: command 43 shows 5
        Phone.waitFor(5);
        Phone.choose(1);                    // command 39 sets French, then the target: back to 2
        Phone.waitFor(2);
        assertEquals("fr", Screen.getText(139));
        Phone.choose(3);
        Phone.waitFor(5);
        Phone.choose(0);
        Phone.waitFor(2);
        assertEquals("en", Screen.getText(139));
        Phone.press(Phone.SOFT_RIGHT);      // back command -256, then back through the history
        Phone.waitFor(0);
    }

    @Test
    public void backReturnsThroughTheHistory()
    {
        Phone.choose(8);                    // extras: 0 is pushed
        Phone.waitFor(65547);
        Phone.choose(1);                    // condition 46: tutorial 7 while it is on, else 53: help 8
        waitForEither(7, 8);
        assertEquals(Game.showTutorial ? 7 : 8, Navigator.current);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(65547);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(0);
    }

    @Test
    public void aWindowThatCannotBeShownIsSkippedToItsExitA()
    {
        Phone.choose(8);
        Phone.waitFor(65547);
        // Command 42 shows the first-run language window 4; a language is chosen, so canNavigate
        // is false and its exit A leads to the title screen and on. Shown, 4 would load group 1,
        // whose start redirects to window 1.
        Phone.choose(4);
        pastTheTitle();
    }

    @Test
    public void aConditionThatCallsBackReturnsToThePlayersTurn()
    {
        Phone.choose(4);                    // play: command 4 shows the tutorial while it is on
        waitForEither(7, 9);

        if (Navigator.current == 7)
        {
            Phone.choose(1);
            Phone.waitFor(9);
        }

        Phone.choose(1);                    // 2 players (command 29), the level carousel
        Phone.waitFor(21);
        Phone.press(Phone.FIRE);            // a level: 54 and 47 lead to the player's turn
        Phone.waitFor(32);
        Phone.choose(1);                    // game options: 32 is pushed
        Phone.waitFor(65541);
        Phone.choose(7);                    // skip turn: command 32, then 49 calls back()
        Phone.waitFor(32);
        assertEquals(2, Game.currentPlayer);
        Phone.choose(1);
        Phone.waitFor(65541);
        Phone.choose(7);                    // every player has played: 49, 58, 65559, 50, 56, 0
        Phone.waitFor(0);
        assertEquals(3, Game.currentPlayer);
    }
}
