import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the game's own play, which the first commit does not hold.
 */
public final class Game
{
    // TODO(game)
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

    public static int update(int delta) { return 0; }
    public static void paint(Graphics g) { }
    public static void keyEvent(int key, int event) { }
    public static void pointerEvent(int x, int y, int event) { }
    public static void handleCommand(int from, int screen) { }
    public static void startLevel() { }
    public static void restart() { }
    public static void resume() { }
    public static void quit() { }
    public static void nextPlayer() { }
    public static void showMessage(String text, boolean confirm) { }
    public static int[] getState() { return null; }
    public static void restoreState(int[] state, boolean full) { }
    public static void refresh() { }
    public static void loadLevel() { }
    public static void loadStep(int group, int step) { }
    public static int getLoadSteps(int group) { return 0; }
    public static void unload(int group) { }
    public static void resetSession() { }
    public static void setupMenu(CarouselItem item, int rows, int alignment) { }
    public static void disableCheats() { }
}
