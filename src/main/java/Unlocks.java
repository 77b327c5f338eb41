/**
 * The state of each unlockable: 0 locked, 1 new, 2 seen.
 */
public final class Unlocks
{
    // TODO(game)
    public static int[] states = new int[4];
}
