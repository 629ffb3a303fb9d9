/*
 * Keeps one menu page as three index-aligned Vectors: item records, their wrapped text and their
 * enabled flags. build runs MenuPainter.applyState and then layout, which sizes the content area
 * from the margins and header, wraps every item through createItem and picks a focus. paint
 * scrolls so the focused item stays in view and hands each visible item to
 * MenuPainter.paintItemContent. Before each such call it sets the static cursor fields, which the
 * draw helpers read. rebuild swaps in a fresh build's contents and keeps the old focus if it can
 * still be selected.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One menu page: its items (int[] records, see MenuPainter.createItem), title, soft keys and focus.
 * Built by HG.setScreen: MenuPainter.applyState (which first reads the static part through
 * MenuLayout.prepare), then MenuPainter.layoutItem and createItem for every item.
 */
public final class MenuScreen {
    /**
     * Shared by every MenuScreen; paint sets them for each visible item just before
     * paintItemContent, so anchorX, drawLines, drawLineRange and drawLabel only place text
     * correctly during that call.
     */
    public static int cursorX;
    public static int cursorY;
    public static int cursorWidth;
    public static int cursorHeight;
    public static int cursorMidY;

    public int id;
    public int type;
    public int width;
    public int height;
    public int left;
    public int top;
    public int marginLeft;
    public int marginRight;
    public int marginTop;
    public int marginBottom;
    public boolean showHeader = true;
    public boolean hasNext;
    public boolean hasPrevious;
    public int leftCommand = -1;
    public int rightCommand = -1;
    public int leftIcon;
    public int rightIcon;
    public int leftArg;
    public int rightArg;
    public int messageId = -1;
    public int focus = -1;

    private String title;
    /**
     * Pixel offset of the content, kept in 0..overflow() by scrollBy and moved by paint to follow
     * the focus.
     */
    private int scroll;
    /**
     * items[i], lines[i] and enabled[i] describe the same item; element 1 of each record is the
     * item's height in pixels, summed by contentHeight and paint.
     */
    private Vector items = new Vector();
    private Vector lines = new Vector();
    private Vector enabled = new Vector();

    public MenuScreen(int id) {
        this.id = id;
    }

    public static MenuScreen build(int id) {
        MenuScreen menu = new MenuScreen(id);
        MenuPainter.applyState(menu, id);
        menu.layout();
        return menu;
    }

    private void layout() {
        // Must run first: it sets the margins that left, top, width and height are derived from
        // below.
        MenuPainter.layoutItem(this);
        left = marginLeft;
        top = marginTop;
        if (title != null && showHeader) {
            top += FontUtil.fontHeight(0) + 4;
        }
        width = FontUtil.screenWidth - marginLeft - marginRight;
        height = FontUtil.screenHeight - top - marginBottom;
        lines.removeAllElements();
        for (int i = 0; i < items.size(); i++) {
            // A placeholder is needed because setElementAt only replaces an existing index.
            lines.addElement(null);
            int[] item = item(i);
            lines.setElementAt(MenuPainter.createItem(this, i, item[0], item), i);
        }
        // An invalid focus is dropped, and moveFocus(1) then picks the first selectable item from
        // the top; with none, focus stays -1.
        if (focus < 0 || focus >= items.size() || !selectable(focus)) {
            focus = -1;
            moveFocus(1);
        }
        if (focus >= 0) {
            MenuPainter.measureItem(this, focus, item(focus)[0], item(focus), true);
        }
        // The margins and header can exceed the screen, which would make the height negative.
        height = Math.max(height, 0);
    }

    public int[] item(int i) {
        return (int[]) items.elementAt(i);
    }

    public int size() {
        return items.size();
    }

    public boolean selectable(int i) {
        int type = item(i)[0];
        // Only types above 200 can take focus, so a 201 button can but a 109 or 102 item cannot.
        return type > 200 && ((Boolean) enabled.elementAt(i)).booleanValue();
    }

    /** Moves the focus to the next selectable item in direction dir (1 down, -1 up), wrapping. */
    public void moveFocus(int dir) {
        int n = items.size();
        int old = focus;
        for (int step = 1; step <= n; step++) {
            // With no focus the search starts from the first item going down (base -1) or the last
            // going up (base 0, giving n-1). Example: old 2, n 5, dir 1 tries 3, 4, 0, 1, 2.
            // Adding 2n keeps the sum non-negative, and n = 0 skips the loop and so the modulo.
            int i = ((old < 0 ? (dir > 0 ? -1 : 0) : old) + dir * step + n * 2) % n;
            if (selectable(i)) {
                if (old >= 0 && old != i) {
                    MenuPainter.measureItem(this, old, item(old)[0], item(old), false);
                }
                focus = i;
                MenuPainter.measureItem(this, i, item(i)[0], item(i), true);
                return;
            }
        }
    }

    /** A page with nothing to select moves by a line of text, as far as its text goes. */
    public void scrollBy(int dir) {
        // One step is a line of font 1. With overflow 30 and a 12-pixel line, repeated downward
        // steps give 12, 24, 30.
        scroll = Math.max(0, Math.min(overflow(), scroll + dir * FontUtil.fontHeight(1)));
    }

    public void reset() {
        HG.clearHistory();
    }

    /** Removes the item at index. */
    public void removeItem(int index) {
        if (index < items.size()) {
            items.removeElementAt(index);
            enabled.removeElementAt(index);
        }
    }

    public void addItem(int[] item) {
        insertItem(item, items.size());
    }

    public void insertItem(int[] item, int index) {
        // The copy is padded to at least nine ints so painters can read fields 0..8; an index past
        // the end appends, and every new item starts enabled.
        int[] copy = new int[Math.max(item.length, 9)];
        System.arraycopy(item, 0, copy, 0, item.length);
        items.insertElementAt(copy, Math.min(index, items.size()));
        enabled.insertElementAt(Boolean.TRUE, Math.min(index, enabled.size()));
    }

    public void setEnabled(int index, boolean on) {
        if (index < enabled.size()) {
            enabled.setElementAt(on ? Boolean.TRUE : Boolean.FALSE, index);
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Object wrapText(int itemIndex, String text, int fontId) {
        if (text == null) {
            return null;
        }
        // Leaves 8 pixels of the content width unused.
        return StringTable.wrapText(text, FontUtil.getFont(fontId), width - 8);
    }

    /** Wraps text with its first besideLines lines indent pixels narrower. */
    public Object wrapTextBeside(int itemIndex, String text, int fontId, int width, int besideLines, int indent) {
        String[] narrow = StringTable.wrapText(text, FontUtil.getFont(fontId), width - indent);
        if (besideLines >= narrow.length) {
            return narrow;
        }
        StringBuffer rest = new StringBuffer();
        for (int i = besideLines; i < narrow.length; i++) {
            rest.append(i > besideLines ? " " : "").append(narrow[i]);
        }
        String[] wide = StringTable.wrapText(rest.toString(), FontUtil.getFont(fontId), width);
        String[] all = new String[besideLines + wide.length];
        System.arraycopy(narrow, 0, all, 0, besideLines);
        System.arraycopy(wide, 0, all, besideLines, wide.length);
        return all;
    }

    public String[] getLines(int itemIndex) {
        // An index past the list gives null, while a stored null gives an empty array.
        return itemIndex < lines.size() ? lines(lines.elementAt(itemIndex)) : null;
    }

    public static String[] lines(Object wrapped) {
        return wrapped == null ? new String[0] : (String[]) wrapped;
    }

    private static int anchorX(int anchor) {
        if ((anchor & Graphics.HCENTER) != 0) {
            return cursorX + cursorWidth / 2;
        }
        return (anchor & Graphics.RIGHT) != 0 ? cursorX + cursorWidth : cursorX;
    }

    public void drawLines(Graphics g, String[] text, int fontId, int anchor, int style, int color, int outline) {
        int y = cursorY;
        for (int i = 0; text != null && i < text.length; i++) {
            // Each line is drawn from its top, so a vertical centring flag is swapped for TOP;
            // cursorY is not moved.
            FontUtil.drawText(g, anchorX(anchor), y, text[i], fontId, anchor & ~Graphics.VCENTER | Graphics.TOP, style == 1 ? 2 : 0, color, outline);
            y += FontUtil.fontHeight(fontId);
        }
    }

    public void drawLineRange(Graphics g, String[] text, int from, int to, int fontId, int anchor, int style, int color, int outline) {
        for (int i = from; text != null && i < to && i < text.length; i++) {
            FontUtil.drawText(g, anchorX(anchor), cursorY, text[i], fontId, anchor | Graphics.TOP, style == 1 ? 2 : 0, color, outline);
            // Unlike drawLines, this advances cursorY, so a later call continues below the last
            // line drawn.
            cursorY += FontUtil.fontHeight(fontId);
        }
    }

    /** A button label: style 1 draws it in a box of bgColor with text in color, else text bgColor outlined in color. */
    public void drawLabel(Graphics g, String text, int anchor, int style, int bgColor, int color, boolean focused) {
        int x = anchorX(anchor);
        if (style == 1) {
            int w = FontUtil.getFont(2).stringWidth(text) + 8;
            g.setColor(bgColor);
            // The box is 8 pixels wider than the text and 2 taller than font 2, centred on x and
            // cursorMidY.
            g.fillRect(x - w / 2, cursorMidY - FontUtil.fontHeight(2) / 2 - 1, w, FontUtil.fontHeight(2) + 2);
            FontUtil.drawText(g, x, cursorMidY, text, 2, anchor, 0, color, 0);
        } else {
            // A zero color draws plain text; any other color outlines the text in it.
            FontUtil.drawText(g, x, cursorMidY, text, 2, anchor, color != 0 ? 2 : 0, bgColor, color);
        }
    }

    public void paintTitle(Graphics g, int width, int fontH, int color, int outline) {
        if (showHeader) {
            // The title sits fontH + 2 pixels above top, centred across the given width.
            FontUtil.drawText(g, width / 2, top - fontH - 2, title, 0, Graphics.TOP | Graphics.HCENTER, 2, color, outline);
        }
    }

    private int contentHeight() {
        int h = 0;
        for (int i = 0; i < items.size(); i++) {
            h += item(i)[1];
        }
        return h;
    }

    public int overflow() {
        return Math.max(0, contentHeight() - height);
    }

    /** Lays the items out from the top (scrolled to keep the focus in view) and paints them. */
    public void paint(Graphics g, int offsetY) {
        // Example: a focused item at y 80 with height 20, page height 90 and scroll 0 ends at 100
        // > 90, so scroll becomes 10.
        int y = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i == focus) {
                if (y < scroll) {
                    scroll = y;
                }
                if (y + item(i)[1] > scroll + height) {
                    scroll = y + item(i)[1] - height;
                }
            }
            y += item(i)[1];
        }
        hasPrevious = scroll > 0;
        hasNext = y - scroll > height;
        y = top + offsetY - scroll;
        for (int i = 0; i < items.size(); i++) {
            int[] item = item(i);
            // Items that lie wholly above or below the area from top to top + height are skipped,
            // though their height still advances y.
            if (y + item[1] > top && y < top + height) {
                cursorX = left;
                cursorY = y;
                cursorWidth = width;
                cursorHeight = item[1];
                cursorMidY = y + item[1] / 2;
                MenuPainter.paintItemContent(g, this, y, i, item[0], ((Boolean) enabled.elementAt(i)).booleanValue(), i == focus, item);
            }
            y += item[1];
        }
        FontUtil.resetClip(g);
    }

    /** Rebuilds the items from the game's state (radio marks re-read the options); returns their count. */
    public int rebuild(int unused) {
        int keep = focus;
        MenuScreen fresh = build(id);
        // Only the three Vectors and focus are taken from the fresh page; this page's other fields
        // stay as they were.
        items = fresh.items;
        lines = fresh.lines;
        enabled = fresh.enabled;
        focus = fresh.focus;
        if (keep >= 0 && keep < items.size() && selectable(keep) && keep != focus) {
            // The fresh build already focused and measured its own choice, which has to be
            // unmeasured before the old focus is restored.
            if (focus >= 0) {
                MenuPainter.measureItem(this, focus, item(focus)[0], item(focus), false);
            }
            focus = keep;
            MenuPainter.measureItem(this, keep, item(keep)[0], item(keep), true);
        }
        return items.size();
    }
}
