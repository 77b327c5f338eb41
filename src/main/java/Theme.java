/**
 * Two gradient colours a level.
 */
public final class Theme
{
    // TODO(game)
    public static int[][] colors = { { 0x203060, 0x6080c0 } };
}
