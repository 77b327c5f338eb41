/**
 * Two gradient colours (top, bottom) a level, for each of the game's nine levels; its length is
 * the number of levels.
 */
public final class Theme
{
    public static int[][] colors =
    {
        { 0x203060, 0x6080c0 },
        { 0x204020, 0x60a060 },
        { 0x502010, 0xc07040 },
        { 0x302050, 0x8060b0 },
        { 0x104040, 0x40a0a0 },
        { 0x503000, 0xc09020 },
        { 0x401020, 0xa04060 },
        { 0x202020, 0x707070 },
        { 0x000040, 0x4040c0 }
    };
}
