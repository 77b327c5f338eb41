import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the game's own play, which the first commit does not hold and which would
 * outgrow all its callers: it has the members GameScreen calls and plays a small real round.
 * 21: a level carousel (left/right or the arrows move, a hold scrolls fast, fire picks; a level
 * past the last one reached is locked). 18: a 10 s round, fire scores a point and reaching the
 * level's goal (3 + level) clears it; the right soft key pauses, '*' opens more games (code 2),
 * '0' the link menu (code 4). While cheats are on, the strip's keys act: 2 a point, 8 clears,
 * 3 unlocks every level, 7 adds 5 s, 9 toggles bonus mode, # fails. 23: the result, fire goes
 * on; after a failed round the right soft key takes the other exit, which commits nothing. 65538:
 * its menu. Other game screens are titled placeholders left by fire or a soft key.
 */
public final class Game
{
    private static final int ROUND_TIME = 10000;

    public static int playerCount = 1;
    public static int currentPlayer = 1;
    public static int nextLevel;
    public static int currentLevel;
    public static int loadSteps;
    public static boolean bonusMode;
    public static boolean showTutorial = true;
    public static boolean hintShown;
    public static boolean hintAvailable;
    public static boolean bonusHintShown;
    public static boolean unlocked;
    public static boolean confirmPending;

    /** Set by CheatCode.enable, cleared by disableCheats. */
    static boolean cheats;

    static ItemCarousel carousel;
    private static int screen;
    private static int result;
    private static boolean active;
    private static int score;
    private static int time;
    private static int played = -1;
    private static String message;

    /** The code of the current screen for GameScreen, once; 0 stays. */
    public static int update(int delta)
    {
        if (screen == 21 && carousel != null)
            carousel.update(delta);

        if (screen == 18 && active && (time -= delta) <= 0)
            endRound();

        int code = result;
        result = 0;

        if (code == 2 && screen == 21)
        {
            carousel.dispose();
            carousel = null;
        }

        return code;
    }

    public static void paint(Graphics g)
    {
        int w = Screen.getWidth();
        int h = Screen.getHeight();
        int level = carousel != null ? carousel.selectedIndex - 1 : currentLevel;

        CarouselItem.fillGradient(g, 0, 0, w, h, Theme.colors[level][0], Theme.colors[level][1], 2);

        if (screen == 21)
        {
            if (carousel != null)
            {
                carousel.paint(g);
                carousel.paintArrows(g, true);
            }

            line(g, Screen.getText(303), 8);
        }
        else if (screen == 18 || screen == 23)
        {
            int y = h / 5 + 4;
            line(g, Screen.format(Screen.getText(300), new String[] { "" + (currentLevel + 1) }), y);
            line(g, Screen.format(Screen.getText(304), new String[] { "" + score, "" + goal() }), y + 20);

            if (screen == 23)
            {
                line(g, Screen.getText(Progress.levelCleared ? 307 : 308), y + 40);
                line(g, Screen.getText(309), y + 60);
            }
            else
            {
                line(g, Screen.format(Screen.getText(305), new String[] { "" + (time + 999) / 1000 }), y + 40);
                line(g, Screen.getText(306), y + 60);

                if (message != null)
                {
                    g.setColor(0);
                    g.fillRect(8, h / 2 - 15, w - 16, 30);
                    line(g, message, h / 2 - 8);
                }
            }
        }
        else if (screen != 32)
        {
            line(g, Screen.format(Screen.getText(314), new String[] { "" + screen }), h / 2);
        }
    }

    private static void line(Graphics g, String s, int y)
    {
        g.setColor(0xffffff);
        g.drawString(s, Screen.getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
    }

    public static void keyEvent(int key, int event)
    {
        int k = Screen.mapKey(key);
        boolean fire = event == 0 && k == 53;
        boolean back = event == 3 && Screen.classifyKey(key) == 2;

        switch (screen)
        {
            case 21:
                if (carousel != null)
                {
                    carousel.handleKey(key, event);

                    if (fire)
                    {
                        currentLevel = carousel.selectedIndex - 1;
                        unlocked = currentLevel <= Progress.getLastLevel();
                        bonusMode = currentLevel % 3 == 2;
                        active = false;
                        Progress.stage = 0;
                        result = 2;
                    }
                }
                return;

            case 18:
                if (message != null && event != 1)
                    message = null;
                else if (back)
                    result = 1;
                else if (event == 0 && active)
                    play(k);
                return;

            case 23:
                if (fire)
                    result = 2;
                else if (back && !Progress.levelCleared)
                    result = 3;
                return;

            case 32:
                return;
        }

        if (fire || event == 3)
            result = -2;
    }

    private static void play(int k)
    {
        if (k == 53)
            score++;
        else if (k == 42)
            result = 2;
        else if (k == 48)
            result = 4;
        else if (cheats || GameScreen.cheatsEnabled)
        {
            if (k == 50)
                score++;
            else if (k == 56)
                score = goal();
            else if (k == 51)
                Progress.lastLevel = Theme.colors.length - 1;
            else if (k == 55)
                time += 5000;
            else if (k == 57)
                bonusMode = !bonusMode;
            else if (k == 35)
                time = 0;
        }

        if (score >= goal())
            endRound();
    }

    private static int goal()
    {
        return 3 + currentLevel;
    }

    private static void endRound()
    {
        active = false;
        played = currentLevel;
        Progress.stage = 11;
        Progress.levelCleared = score >= goal();
        hintAvailable = !Progress.levelCleared;
        hintShown = false;
        result = 1;
    }

    private static void newRound()
    {
        active = true;
        score = 0;
        time = ROUND_TIME;
        message = null;
        Progress.level = currentLevel;
        Progress.stage = 0;
        Progress.mode = 2;
        Progress.levelCleared = false;
    }

    /** The carousel's arrows. */
    public static void pointerEvent(int x, int y, int event)
    {
        if (screen == 21 && carousel != null)
            carousel.handleArrows(event, carousel.isOnLeftArrow(x, y), carousel.isOnRightArrow(x, y));
    }

    /** Called when screen is entered from the node from. */
    public static void enterScreen(int from, int screen)
    {
        Game.screen = screen;
        result = 0;

        if (screen == 18)
        {
            if (!active)
                newRound();

            if (hintAvailable && !bonusMode)
                hintShown = true;

            if (bonusMode)
                bonusHintShown = true;
        }
        else if (screen == 21)
        {
            currentPlayer = 1;

            for (int i = 0; i < Unlocks.states.length; i++)
            {
                if (Unlocks.states[i] == 1)
                    Unlocks.states[i] = 2;
            }

            buildCarousel();
        }
    }

    /**
     * One card a level. It opens on Game.nextLevel, no further than the last level reached, or,
     * after a cleared level, jumps from the level played to it. Bonus arrows when that level is a
     * bonus level (3, 6, 9).
     */
    private static void buildCarousel()
    {
        if (carousel != null)
            carousel.dispose();

        int n = Theme.colors.length;
        CarouselItem[] items = new CarouselItem[n];

        for (int i = 0; i < n; i++)
        {
            items[i] = new CarouselItem();
            items[i].setup(2, 2, 3);
            items[i].setOption(0, 1, Screen.format(Screen.getText(300), new String[] { "" + (i + 1) }), null, 0);
            items[i].setOption(1, 1, Screen.getText(i <= Progress.getLastLevel() ? 302 : 301), null, 0);
            items[i].setBounds(0, 0, 100, 60);
            items[i].setMode(4);
        }

        int level = Math.max(0, Math.min(nextLevel, Math.min(n - 1, Progress.getLastLevel())));
        boolean jump = Progress.levelCleared && played >= 0 && level != played;

        carousel = new ItemCarousel();
        carousel.init(items, true, true, level % 3 == 2, 0, 400, 800, 800);
        carousel.setStep(120);

        if (jump)
            carousel.jumpTo(played + 1, level + 1);
        else
            carousel.select(level);
    }

    /** The next level: a new round on it. */
    public static void startLevel()
    {
        currentLevel = nextLevel;
        newRound();
    }

    public static void restart()
    {
        newRound();
    }

    public static void resume()
    {
        message = null;
    }

    public static void quit()
    {
        active = false;
        Progress.mode = 0;
    }

    public static void nextPlayer()
    {
        currentPlayer++;
    }

    /** Shown over the play screen until a key. */
    public static void showMessage(String text, boolean confirm)
    {
        message = text;
        confirmPending = confirm;
    }

    /** Undo: {score, time left, level}. */
    public static int[] getState()
    {
        return new int[] { score, time, currentLevel };
    }

    public static void restoreState(int[] state, boolean full)
    {
        score = state[0];
        time = state[1];

        if (full)
            currentLevel = state[2];
    }

    public static void refresh()
    {
        message = null;
    }

    public static void loadLevel()
    {
        Progress.mode = 2;
    }

    public static void loadStep(int group, int step)
    {
    }

    public static int getLoadSteps(int group)
    {
        return 2;
    }

    public static void unload(int group)
    {
    }

    /** After the results: the round is over. */
    public static void resetSession()
    {
        active = false;
        message = null;
        confirmPending = false;
    }

    /** Window 65538: next player (or continue), restart, quit; both soft keys on each. */
    public static void setupMenu(CarouselItem item, int rows, int alignment)
    {
        item.setup(rows, 3, alignment);
        item.setOption(0, 0, Screen.getText(playerCount > 1 ? 310 : 313), null, 23);
        item.setOption(1, 0, Screen.getText(311), null, 37);
        item.setOption(2, 0, Screen.getText(312), null, 33);

        for (int i = 0; i < 3; i++)
            item.values[i] = 1;
    }

    public static void disableCheats()
    {
        cheats = false;
    }
}
