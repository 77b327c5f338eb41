/**
 * The cheat sequences: keys typed on the main menu, taps on the play screen.
 */
public final class CheatCode
{
    // TODO(game)
    public static boolean messageVisible;
    public boolean enabled;
    public CarouselItem message;
    public int messageTimer;
    public int[] keySequence = { 50, 56, 50, 56 };
    public int[] keyHistory;
    public int keyCount;
    public int[] tapSequence = { 1, 2, 1, 2 };
    public int tapIndex;
    public String[] labels = { "1", "2", "3", "4", "5", "X", "#" };

    public void enable() { enabled = true; }
}
