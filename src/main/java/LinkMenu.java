/**
 * The link menu: slots 2..5, each with a link from the JAD.
 */
public final class LinkMenu
{
    // TODO(more-games)
    public boolean visible;
    public boolean busy;
    public CarouselItem list;

    public boolean check(int slot) { return false; }

    public void open() { }

    /** 0 while open, 4 after a link was opened, 2 when closed or empty. */
    public int update(int delta) { return 2; }

    public String getLabel() { return null; }
}
