import javax.microedition.lcdui.Image;

/**
 * The more-games pages: one page a game with a link, the opened-page and no-link-page messages
 * and the paging arrows.
 */
public final class MoreGames
{
    // TODO(more-games)
    public static String[] links;
    public static CarouselItem[] pages;
    public static int pageCount;
    public static int current;
    public static int activeIndex;
    public static CarouselItem activePage;
    public static int previousIndex;
    public static CarouselItem openedPage;
    public static CarouselItem noLinkPage;
    public static String selectedLink;
    public static int time;
    public static int[][] gameData;
    public static int selectAction;
    public static Image leftArrow;
    public static Image rightArrow;

    public static void init(int[] a, int[] b, int[] c, int[] d, String[] links, int firstText, int x) { }
}
