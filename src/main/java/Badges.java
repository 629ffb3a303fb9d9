import javax.microedition.lcdui.Graphics;

/** A badge of a menu item of type 107: image 48 with its number, centred at x, y. */
public final class Badges {
    public static void draw(Graphics g, int x, int y, int id, boolean framed, boolean numbered) {
        if (framed) {
            // The frame is drawn first so the number from digit strip 62 lands on top of it.
            FontUtil.drawImage(g, x, y, 48, 0, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (numbered) {
            FontUtil.drawNumber(g, x, y, id, Graphics.VCENTER | Graphics.HCENTER, 62);
        }
    }
}
