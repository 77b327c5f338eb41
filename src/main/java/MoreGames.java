import javax.microedition.lcdui.Image;

/**
 * The more-games pages of screens 13 and 14: one page a game with a link, the opened-page and
 * no-link-page messages and the paging arrows. GameScreen pages through them and opens links.
 */
public final class MoreGames
{
    /** Command of a page's open option. */
    public static final int selectAction = 1;

    /** The links of the pages, in the order of pages. */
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
    public static Image leftArrow;
    public static Image rightArrow;

    private MoreGames()
    {
    }

    /**
     * Builds the pages. Game g has the name names[g], the text texts[g], the image images[g] and
     * the open option labels[g] (text and image ids); gameLinks[g] is its link, and a null or
     * "none" link gives it no page. Texts firstText .. firstText + 3 are the message pages'
     * title, the opened-page message, the no-link message and their option. margin is the room
     * each side of an arrow.
     */
    public static void init(int[] names, int[] texts, int[] images, int[] labels, String[] gameLinks, int firstText, int margin)
    {
        leftArrow = Resources.load(327910);
        rightArrow = Resources.load(327911);

        int n = Math.min(names.length, gameLinks.length);
        CarouselItem[] built = new CarouselItem[n];
        String[] shown = new String[n];
        pageCount = 0;

        for (int g = 0; g < n; g++)
        {
            if (gameLinks[g] != null && !gameLinks[g].equals("none"))
            {
                shown[pageCount] = gameLinks[g];
                built[pageCount++] = page(names[g], new Image[] { Resources.load(images[g]) }, texts[g], labels[g], selectAction);
            }
        }

        // With more than one page, GameScreen paints the pages between the two arrows.
        int width = Screen.getWidth() - (pageCount > 1 ? 2 * (leftArrow.getWidth() + margin) : 0);
        pages = new CarouselItem[pageCount];
        links = new String[pageCount];

        for (int i = 0; i < pageCount; i++)
        {
            pages[i] = built[i];
            links[i] = shown[i];
            pages[i].setBounds(0, 0, width, Screen.getHeight());
        }

        openedPage = page(firstText, null, firstText + 1, firstText + 3, 0);
        noLinkPage = page(firstText, null, firstText + 2, firstText + 3, 0);
        openedPage.setBounds(0, 0, Screen.getWidth(), Screen.getHeight());
        noLinkPage.setBounds(0, 0, Screen.getWidth(), Screen.getHeight());
        current = 0;
        activeIndex = 0;
        activePage = null;
    }

    /** A page: a title, a text line (with the icons) and one option. */
    private static CarouselItem page(int title, Image[] icons, int text, int label, int command)
    {
        CarouselItem page = new CarouselItem();
        page.setup(2, 2, 3);
        page.setTitle(Screen.getText(title), null, 3);
        page.setOption(0, 1, Screen.getText(text), icons, 0);
        page.setOption(1, 0, Screen.getText(label), null, command);
        return page;
    }
}
