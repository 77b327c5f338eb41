/**
 * The player's progress: the level of the round (levels count from 0), the last level reached,
 * the stage (11 once a level is over), the mode (2 while a game session is on) and the pending
 * result. The two levels are kept in the record store and read back at first use.
 */
public final class Progress
{
    private static final String RECORD = "progress";

    static int level;
    static int lastLevel;
    static int stage;
    static int mode;
    static boolean loaded;
    private static boolean saved;
    public static boolean resultPending;
    public static boolean levelCleared;

    private static void load()
    {
        if (!loaded)
        {
            loaded = true;
            byte[] data = Screen.loadRecord(RECORD);

            if (data != null)
            {
                level = data[0];
                lastLevel = data[1];
                saved = true;
            }
        }
    }

    public static int getLevel()
    {
        load();
        return level;
    }

    public static int getLastLevel()
    {
        load();
        return lastLevel;
    }

    public static int getStage()
    {
        return stage;
    }

    public static int getMode()
    {
        return mode;
    }

    /**
     * Applies the round's result: a cleared level moves on to the next (after the last, the
     * first) and raises the last level reached; reaching a bonus level (3, 6, 9) first unlocks it.
     */
    public static void commit()
    {
        load();

        if (levelCleared)
        {
            level = (level + 1) % Theme.colors.length;

            if (level > lastLevel)
            {
                lastLevel = level;

                if (level % 3 == 2)
                    Unlocks.states[level / 3] = 1;
            }
        }

        saved = false;
    }

    public static void save()
    {
        Screen.saveRecord(RECORD, new byte[] { (byte) level, (byte) lastLevel }, 1);
        saved = true;
    }

    public static boolean isSaved()
    {
        return saved;
    }

    /** Forgets all progress, in the record store too. */
    public static void reset()
    {
        loaded = true;
        level = 0;
        lastLevel = 0;
        mode = 0;
        Unlocks.states = new int[Unlocks.states.length];
        resetScores();
        save();
    }

    /** Drops the round's result. */
    public static void resetScores()
    {
        stage = 0;
        levelCleared = false;
        resultPending = false;
    }

    /** A new session starts from the last level reached. */
    public static void resetLevels()
    {
        level = getLastLevel();
    }
}
