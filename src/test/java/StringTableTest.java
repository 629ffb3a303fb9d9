/*
 * Checks the loaded string table: numeric ids pick a group and an index, strings added at run time
 * get ids and can be looked up, and text wraps to a pixel width and unescapes on formatting.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class StringTableTest {
    @BeforeClass
    public static void device() throws Exception {
        // The tests read texts loaded here once for the class, so the emulator is started before
        // the table is set up and filled.
        Emulator.start();
        StringTable.init();
        StringTable.loadTexts();
    }

    @Test
    public void idsNameGroupAndIndex() {
        // An id adds an index to a multiple of 65536 that picks the group, so 131072 + 72 is index
        // 72 of group 2.
        assertEquals("Loading...", StringTable.get(65536 + 145));
        assertEquals("Career", StringTable.get(131072 + 72));
        int id = StringTable.intern("made at run time");
        assertEquals("made at run time", StringTable.get(id));
        // Interning an equal string again returns the id it already has.
        assertEquals(id, StringTable.intern("made at run time"));
    }

    @Test
    public void wrapsAtBreaksAndWidth() {
        Font font = FontUtil.getFont(1);
        // The limit is the pixel width of "one two three", so those three words fill the first
        // line exactly; the newline forces "next" onto a line of its own.
        String[] lines = StringTable.wrapText("one two three four five six seven\nnext", font, font.stringWidth("one two three"));
        assertEquals("next", lines[lines.length - 1]);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= font.stringWidth("one two three"));
        }
        assertEquals("one two three", lines[0]);
        // The backslash escaping '-' is dropped from the output.
        assertEquals("cost $-5", StringTable.format("cost $\\-5"));
    }
}
