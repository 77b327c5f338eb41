import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MoreGamesTest
{
    /** Walks from the start to the main menu, closing the start-up link menu (15) with back. */
    private static void toMainMenu()
    {
        Phone.start();
        long end = System.currentTimeMillis() + 20000;

        while (Navigator.current != 0 && System.currentTimeMillis() < end)
            Phone.press(Navigator.current == 15 ? Phone.SOFT_RIGHT : Phone.FIRE);

        Phone.waitFor(0);
    }

    /** Waits until the page shown (activated on screen 14's next update) is index. */
    private static void expect(int index)
    {
        for (int i = 0; i < 100 && MoreGames.activeIndex != index; i++)
            Phone.sleep(20);

        assertEquals(index, MoreGames.activeIndex);
        assertEquals(index, MoreGames.current);
    }

    private static void page(int key, int expected)
    {
        Phone.press(key);
        expect(expected);
    }

    private static void tap(int x, int expected)
    {
        Phone.tap(x, Screen.getHeight() / 2);
        expect(expected);
    }

    @Test
    public void moreGamesFromTheMainMenu()
    {
        toMainMenu();
        Phone.choose(1);
        Phone.waitFor(14);

        // Property 5: a link with parameters appended, an empty segment, a link with all four
        // parameters, "none" (no page) and a link replaced by DCHOC-GMG-4.
        String lng = Screen.getText(139);
        assertArrayEquals(new String[] {
            "http://localhost:8080/game1?x=1&aid=APP_ID&clk=0&car=localcarrier&lng=" + lng,
            "nolink",
            "http://localhost:8080/game3?aid=7&clk=1&car=c3&lng=de",
            "http://localhost:8080/override5?x=5" }, MoreGames.links);
        assertEquals(4, MoreGames.pageCount);

        // Paging wraps both ways, by keys and by the arrows.
        page(Phone.LEFT, 3);
        page(Phone.RIGHT, 0);
        int right = Screen.getWidth() - 3;
        tap(3, 3);
        tap(right, 0);

        // Choosing the no-link game shows the no-link page; its option returns to the game.
        page(Phone.RIGHT, 1);
        Phone.press(Phone.FIRE);
        expect(-2);
        assertEquals(1, MoreGames.previousIndex);
        tap(right, -2);
        Phone.press(Phone.FIRE);
        expect(1);

        // Choosing a game opens its link and leaves the screen.
        page(Phone.RIGHT, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor(0);
        assertEquals("http://localhost:8080/game3?aid=7&clk=1&car=c3&lng=de", MoreGames.selectedLink);
    }

    @Test
    public void gamesWithoutLinksGetNoPage()
    {
        Phone.start();

        synchronized (AppController.instance)
        {
            int[] ids = { 38, 41, 44 };
            MoreGames.init(ids, ids, new int[] { 327901, 327902, 327903 }, ids,
                new String[] { null, "none", "http://localhost:8080/x" }, 34, 5);
            assertEquals(1, MoreGames.pageCount);
            assertArrayEquals(new String[] { "http://localhost:8080/x" }, MoreGames.links);

            // GameScreen's list without property 5 is {"none"}: no page, and 13 leaves at once.
            MoreGames.init(ids, ids, ids, ids, new String[] { "none" }, 34, 5);
            assertEquals(0, MoreGames.links.length);
        }
    }

    @Test
    public void linkMenuResults()
    {
        toMainMenu();
        LinkMenu menu = Screen.getLinkMenu();
        assertEquals("Our website", menu.getLabel());

        synchronized (AppController.instance)
        {
            // Opened: 0 while the list shows, 4 once its link was opened.
            assertTrue(menu.check(4));
            menu.open();
            assertTrue(menu.visible);
            assertEquals(0, menu.update(40));
            menu.list.keyEvent(Phone.FIRE, 0);
            menu.list.keyEvent(Phone.FIRE, 1);
            assertEquals(4, menu.update(40));
            assertFalse(menu.visible);

            // Closed by back: 2, and 2 again with nothing to show.
            assertTrue(menu.check(3));
            menu.open();
            menu.list.keyEvent(Phone.SOFT_RIGHT, 3);
            assertEquals(2, menu.update(40));
            assertEquals(2, menu.update(40));
        }

        // The main menu's link item opens slot 4's list on screen 17; choosing opens the link.
        Phone.choose(0);
        Phone.waitFor(17);
        assertTrue(menu.visible);
        Phone.press(Phone.FIRE);
        Phone.waitFor(0);
        assertFalse(menu.visible);
    }
}
