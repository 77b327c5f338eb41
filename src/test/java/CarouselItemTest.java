/*
 * Builds a five-slot menu, feeds it key events and checks what update(40) reports: an {index,
 * value} pair for a choice, {-1, -1} for back, null otherwise. The popup test lays the menu out
 * through the running GameScreen, so Phone.start must have run first.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The menu widget: choice and back actions, hidden options, multi options and the popup box
 * that GameScreen.layoutScreen sizes.
 */
public class CarouselItemTest
{
    @BeforeClass
    public static void boot()
    {
        Phone.start();
    }

    /** 0 Play, 1 never set, 2 a text line, 3 a multi option, 4 Quit. */
    private static CarouselItem menu()
    {
        CarouselItem item = new CarouselItem();
        item.setup(4, 5, 4);
        item.setOption(0, 0, "Play", null, 7);
        item.setOption(2, 1, "A text line", null, 0);
        item.setMultiOption(3, "Sound", null, new String[] { "Off", "On" }, null, 18);
        item.setOption(4, 0, "Quit", null, 21);
        return item;
    }

    @Test
    public void choosesGoesBackAndSkipsHiddenOptions()
    {
        CarouselItem item = menu();
        // From Play, DOWN passes index 1, which was never set, and the text line at 2, landing on
        // the multi option at 3.
        item.keyEvent(Phone.DOWN, 0);
        assertEquals(3, item.selectedIndex);
        item.keyEvent(Phone.DOWN, 0);
        item.keyEvent(Phone.FIRE, 0);
        // Choosing Quit reports its index and the value given to setOption; the next update
        // returns null, so a choice is reported once.
        assertArrayEquals(new int[] { 4, 21 }, item.update(40));
        assertNull(item.update(40));
        item.keyEvent(Phone.SOFT_RIGHT, 3);
        // The right soft key released (event 3) is back, reported as {-1, -1}.
        assertArrayEquals(new int[] { -1, -1 }, item.update(40));
        item.keyEvent(Phone.DOWN, 0);
        item.keyEvent(Phone.SOFT_LEFT, 3);
        // DOWN from Quit wrapped round to Play, and the left soft key chose it like fire.
        assertArrayEquals(new int[] { 0, 7 }, item.update(40));
        item.keyEvent(Phone.UP, 0);
        assertEquals(4, item.selectedIndex);
    }

    @Test
    public void leftAndRightChangeOnlyAMultiOption()
    {
        CarouselItem item = menu();
        item.keyEvent(Phone.RIGHT, 0);
        assertNull(item.update(40));
        item.select(3);
        item.keyEvent(Phone.RIGHT, 0);
        assertEquals(1, item.optionStates[3]);
        assertArrayEquals(new int[] { 3, 18 }, item.update(40));
        assertNull(item.update(40));
        item.keyEvent(Phone.LEFT, 0);
        item.keyEvent(Phone.LEFT, 0);
        // With two values, two LEFT presses go round and back to state 1.
        assertEquals(1, item.optionStates[3]);
    }

    @Test
    public void popupBoxFitsItsWidestPartAndIsCentred()
    {
        GameScreen screen = AppController.instance.screen;
        CarouselItem item = menu();
        item.setTitle("Menu", null, 1);
        item.setMode(4);
        screen.layoutScreen(item);
        int used = 0;

        for (int i = 0; i < 5; i++)
            used = Math.max(used, item.layoutData[4 * i + 2]);

        // Widest option + padding, + 8 for the border.
        assertTrue(item.titleWidth + item.titlePadding < used + 8);
        // The title plus padding stays below used + 8, so the options set the width, used + 16.
        assertBox(item, used + 8 + 8);

        item.setTitle("A title wider than options", null, 1);
        screen.layoutScreen(item);
        // A wider title takes over: its width plus padding plus the 8-pixel border.
        assertBox(item, item.titleWidth + item.titlePadding + 8);
    }

    private static void assertBox(CarouselItem item, int width)
    {
        assertEquals(width, item.width);
        int w = Screen.getWidth();
        Image image = Image.createImage(w, Screen.getHeight());
        item.paint(image.getGraphics());
        int[] rgb = new int[2 * w];
        // With a 240-pixel screen and a 100-pixel box, x = (240 - 100) >> 1 = 70; the subtraction
        // binds before the shift.
        int x = w - width >> 1;
        // Two rows starting one above the box's top: rgb[0..w-1] is the row above and rgb[w..2w-1]
        // is the top border.
        image.getRGB(rgb, 0, w, 0, (Screen.getHeight() - item.height >> 1) - 1, w, 2);
        // Row above the box white; its top border black from x to x + width - 1.
        assertEquals(0xffffff, rgb[x + 1] & 0xffffff);
        assertEquals(0, rgb[w + x] & 0xffffff);
        assertEquals(0, rgb[w + x + width - 1] & 0xffffff);
        assertEquals(0xffffff, rgb[w + x - 1] & 0xffffff);
        assertEquals(0xffffff, rgb[w + x + width] & 0xffffff);
    }
}
