/**
 * The player's progress: level, last level reached, stage, mode and the pending result.
 */
public final class Progress
{
    // TODO(game)
    public static boolean resultPending;
    public static boolean levelCleared;

    public static int getLevel() { return 0; }
    public static int getLastLevel() { return 0; }
    public static int getStage() { return 0; }
    public static int getMode() { return 0; }
    public static void commit() { }
    public static void save() { }
    public static boolean isSaved() { return false; }
    public static void reset() { }
    public static void resetScores() { }
    public static void resetLevels() { }
}
