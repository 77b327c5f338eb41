/**
 * The cheat sequences: mapped keys typed on the main menu (up, down, up, down, '*'), taps on the
 * play screen's top corners (cell 1 left, 2 right), the labels of the play screen's cheat strip,
 * and the message shown when the keys turn cheats on.
 */
public final class CheatCode
{
    public static boolean messageVisible;
    public boolean enabled;
    public CarouselItem message;
    public int messageTimer;
    public int[] keySequence = { 50, 56, 50, 56, 42 };
    public int[] keyHistory;
    public int keyCount;
    public int[] tapSequence = { 1, 2, 2, 1 };
    public int tapIndex;

    /** In the strip's order: keys 50, 56, 51, 55, 57, "X" turns cheats off, key 35. */
    public String[] labels = { "+1", "Win", "All", "+5s", "Bns", "X", "Fail" };

    /** Turns cheats on, for GameScreen's strip and for Game's keys. */
    public void enable()
    {
        enabled = true;
        Game.cheats = true;
    }
}
