/**
 * The state of each unlockable, the bonus levels 3, 6 and 9: 0 locked, 1 new (condition 65559
 * announces it), 2 seen. Progress.commit unlocks them; Game marks them seen on the next carousel.
 */
public final class Unlocks
{
    public static int[] states = new int[3];
}
