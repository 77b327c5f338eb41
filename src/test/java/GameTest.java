import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/**
 * The game through the program: a level picked in the carousel, played and committed, the
 * next-player loop, the cheat keys on the main menu; the carousel's rules on the carousel Game
 * builds, and progress read back from the record store.
 */
public class GameTest
{
    private static Object lock()
    {
        Phone.start();
        return AppController.instance;
    }

    /** From wherever the program is: a new session for players, on the level carousel. */
    private static void toCarousel(int players)
    {
        synchronized (lock())
        {
            Progress.reset();
            Game.nextLevel = 0;
            Game.playerCount = players;
            Game.carousel = null;
            Navigator.show(21);
        }

        Phone.waitFor(21);

        for (int i = 0; i < 100 && Game.carousel == null; i++)
            Phone.sleep(20);
    }

    private static void idle()
    {
        for (int i = 0; i < 100 && Game.carousel.moving; i++)
            Phone.sleep(20);
    }

    /** From the play screen: the goal of level 1 (3 points), the result, on to Game's menu. */
    private static void clearLevelOne()
    {
        Phone.waitFor(18);

        for (int i = 0; i < 3; i++)
            Phone.press(Phone.FIRE);

        Phone.waitFor(12);
        Phone.press(Phone.FIRE);
        Phone.waitFor(23);
        assertTrue(Progress.levelCleared);

        // The back key can't leave a cleared level uncommitted (exit -3).
        Phone.press(Phone.SOFT_RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitFor(65538);
    }

    @Test
    public void aLevelPickedInTheCarouselIsPlayedAndCommitted()
    {
        toCarousel(1);
        assertEquals(1, Game.carousel.selectedIndex);

        Phone.tap(Screen.getWidth() - 4 - ItemCarousel.rightArrowImage.getWidth() / 2, Screen.getHeight() / 2);
        idle();
        assertEquals(2, Game.carousel.selectedIndex);
        Phone.press(Phone.LEFT);
        idle();
        assertEquals(1, Game.carousel.selectedIndex);

        Phone.press(Phone.FIRE);
        clearLevelOne();
        assertEquals(1, Progress.getLevel());
        assertEquals(1, Progress.getLastLevel());
        assertTrue(Progress.isSaved());

        // Quit from Game's menu (option 2).
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(0);
        assertEquals(0, Progress.getMode());
    }

    @Test
    public void replayOpensOnTheLevelPlayedAndABonusLevelPickedLeavesNoResultBehind()
    {
        toCarousel(1);
        Phone.press(Phone.FIRE);
        clearLevelOne();

        synchronized (lock())
        {
            Progress.lastLevel = 8;
            Game.bonusHintShown = false;
        }

        // Continue, past the link menu, to the next-level window: Replay opens on level 1.
        Phone.choose(0);
        Phone.waitFor(15);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(10);
        Phone.choose(1);
        Phone.waitFor(21);
        assertEquals(1, Game.carousel.selectedIndex);

        synchronized (lock())
        {
            Game.carousel.select(2);
        }

        // Level 3: the bonus hint (12), then the pause window, not the old round's result (23).
        Phone.press(Phone.FIRE);
        Phone.waitFor(12);
        Phone.press(Phone.FIRE);
        Phone.waitFor(6);
    }

    @Test
    public void theNextPlayerPlaysUntilEveryPlayerHasPlayed()
    {
        toCarousel(2);
        Phone.press(Phone.FIRE);

        for (int player = 1; player <= 2; player++)
        {
            Phone.waitFor(32);
            assertEquals(player, Game.currentPlayer);
            Phone.press(Phone.FIRE);
            clearLevelOne();
            Phone.press(Phone.FIRE);
        }

        // Condition 49 lets the loop end: on to the next-level window.
        Phone.waitFor(10);
        assertEquals(3, Game.currentPlayer);
        assertEquals(1, Game.nextLevel);
    }

    @Test
    public void theBackKeyAndAnInterruptionPauseAndAFailedRoundBringsTheHint() throws Exception
    {
        toCarousel(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(18);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(12);
        Phone.press(Phone.FIRE);
        Phone.waitFor(6);
        Phone.press(Phone.FIRE);
        Phone.waitFor(18);

        // The phone pauses the program and resumes it: play returns through 12 to the pause.
        MIDletAccess host = MIDletBridge.getMIDletAccess(AppController.instance.midlet);
        host.pauseApp();
        host.startApp();
        Phone.waitFor(12);
        Phone.press(Phone.FIRE);
        Phone.waitFor(6);
        Phone.press(Phone.FIRE);
        Phone.waitFor(18);

        synchronized (lock())
        {
            Game.cheats = false;
            GameScreen.cheatsEnabled = true;
            Game.hintShown = false;
        }

        // In a cheat game (command 5) '#' fails the round; the next start shows the hint (11),
        // which waits for a key.
        Phone.press('#');
        assertTrue(Game.getState()[1] <= 0);
        Phone.waitFor(12);
        GameScreen.cheatsEnabled = false;
        Phone.press(Phone.FIRE);
        Phone.waitFor(23);
        assertFalse(Progress.levelCleared);
        Phone.press(Phone.SOFT_RIGHT);
        Phone.waitFor(15);
        toCarousel(1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        Phone.sleep(1000);
        assertEquals(11, Navigator.current);
        Phone.press(Phone.FIRE);
        Phone.waitFor(18);
    }

    @Test
    public void progressIsReadBackFromTheRecordStore()
    {
        synchronized (lock())
        {
            Progress.reset();
            Progress.level = 4;
            Progress.levelCleared = true;
            Progress.commit();
            assertFalse(Progress.isSaved());
            Progress.save();

            // A restart: nothing in memory, read again at first use.
            Progress.loaded = false;
            Progress.level = 0;
            Progress.lastLevel = 0;
            assertEquals(5, Progress.getLevel());
            assertEquals(5, Progress.getLastLevel());
            assertTrue(Progress.isSaved());
            assertEquals(1, Unlocks.states[1]);

            // The last level cleared leads back to the first; the last level reached stays.
            Progress.level = 8;
            Progress.commit();
            assertEquals(0, Progress.getLevel());
            assertEquals(5, Progress.getLastLevel());

            Progress.reset();
            Progress.loaded = false;
            assertEquals(0, Progress.getLastLevel());
        }
    }

    private static ItemCarousel carousel(int index)
    {
        Game.enterScreen(0, 21);
        Game.carousel.select(index);
        return Game.carousel;
    }

    private static void frames(ItemCarousel c, int n)
    {
        for (int i = 0; i < n; i++)
            c.update(40);
    }

    /** Three quick presses: the second lands mid-step, the third past the midpoint. */
    private static int quickPresses(ItemCarousel c, int key)
    {
        c.handleKey(key, 0);
        frames(c, 1);
        c.handleKey(key, 1);
        frames(c, 3);
        c.handleKey(key, 0);
        c.handleKey(key, 1);
        frames(c, 3);
        c.handleKey(key, 0);
        frames(c, 3);
        c.handleKey(key, 1);
        frames(c, 100);
        return c.selectedIndex;
    }

    @Test
    public void theCarouselWrapsScrollsFastAndJumps()
    {
        toCarousel(1);

        synchronized (lock())
        {
            // After a reset it opens no further than the last level reached.
            Game.nextLevel = 1;
            Game.enterScreen(0, 21);
            assertEquals(1, Game.carousel.selectedIndex);

            // At rest a single step stops at either end; quick presses wrap round.
            ItemCarousel c = carousel(8);
            c.handleKey(Phone.RIGHT, 0);
            c.handleKey(Phone.RIGHT, 1);
            frames(c, 50);
            assertEquals(9, c.selectedIndex);
            assertEquals(1, quickPresses(carousel(6), Phone.RIGHT));
            assertEquals(9, quickPresses(carousel(2), Phone.LEFT));

            // Held: fast once the hold delay has run, landing on the last level without a wrap.
            c = carousel(0);
            c.handleKey(Phone.RIGHT, 0);
            boolean fast = false;

            for (int i = 0; i < 60; i++)
            {
                c.update(40);
                fast |= c.state == 2;
            }

            assertTrue(fast);
            assertEquals(9, c.selectedIndex);
            c.handleKey(Phone.RIGHT, 1);

            // A jump back to level 3 from level 8 goes round the end, then settles on level 3.
            c = carousel(7);
            c.jumpTo(8, 3);
            boolean wrapped = false;

            for (int i = 0; i < 100 && c.moving; i++)
            {
                int before = c.selectedIndex;
                c.update(40);
                wrapped |= before == 9 && c.selectedIndex == 1;
            }

            assertTrue(wrapped);
            assertEquals(3, c.selectedIndex);
            assertEquals(-240, c.offset);
        }
    }

    @Test
    public void theKeySequenceTurnsCheatsOnAndTheMessageExpires()
    {
        synchronized (lock())
        {
            Navigator.show(0);
        }

        Phone.waitFor(0);
        int[] wrong = { 42, Phone.UP, Phone.DOWN, Phone.UP, 42 };
        int[] right = { Phone.UP, Phone.DOWN, Phone.UP, Phone.DOWN, 42 };

        for (int i = 0; i < wrong.length; i++)
            Phone.press(wrong[i]);

        assertFalse(Game.cheats);

        // The ring buffer has wrapped: only the last five keys count.
        for (int i = 0; i < right.length; i++)
            Phone.press(right[i]);

        assertTrue(Game.cheats);
        assertTrue(CheatCode.messageVisible);
        Phone.sleep(2300);
        assertFalse(CheatCode.messageVisible);
    }
}
