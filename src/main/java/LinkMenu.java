/**
 * The link menu of screens 15, 16, 17, 19 and 20: slots 2..5, each with a link from the JAD.
 * JAD properties: Property-20 .. Property-23 are the links of slots 2 .. 5 (slot 2 is offered
 * at start-up, slot 4 from the main menu, slots 3 and 5 are conditions 43 and 44), Property-24
 * is the main-menu label.
 */
public final class LinkMenu
{
    private static final int OPEN = 1;

    public boolean visible;
    public boolean busy;
    public CarouselItem list;
    private String link;

    /** Selects a slot; true when it has a link. */
    public boolean check(int slot)
    {
        return (link = Screen.getProperty(18 + slot)) != null;
    }

    /** Shows the selected slot's list (its link to open, and back) when it has a link. */
    public void open()
    {
        list = new CarouselItem();
        list.setup(2, 2, 3);
        list.setTitle(Screen.getText(350), null, 3);
        list.setOption(0, 0, Screen.getText(351), null, OPEN);
        list.setOption(1, 0, Screen.getText(352), null, 2);
        list.setBounds(0, 0, Screen.getWidth(), Screen.getHeight());
        visible = link != null;
    }

    /** 0 while open, 4 after a link was opened, 2 when closed or empty. */
    public int update(int delta)
    {
        if (!visible)
            return 2;

        int[] action = list.update(delta);

        if (action == null)
            return 0;

        visible = false;

        if (action[1] != OPEN)
            return 2;

        busy = true;
        boolean opened = AppController.openUrl(link);
        busy = false;
        return opened ? 4 : 2;
    }

    /** The main-menu label, or null. */
    public String getLabel()
    {
        return Screen.getProperty(24);
    }
}
