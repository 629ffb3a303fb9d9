/*
 * Maps numeric text ids to strings, read from text resources or made at run time, and shapes them
 * for drawing. read fills a hashtable from "index=text" lines with escapes resolved; intern and
 * store add run-time texts to a list under group 255. get looks in the list or the table depending
 * on the id's group. format and wrapText turn the escape \- into a minus and lay text out in one
 * line or in lines that fit a width.
 */
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Texts by id: id = group << 16 | index. Groups 0, 1 and 2 are read from the plain text
 * resources /t0.txt, /t1.txt and /t2.txt (one "index=text" a line; \n is a new line, \- a minus).
 * Texts made at run time (intern/store) get ids of group 255.
 */
public final class StringTable {
    private static Hashtable texts = new Hashtable();
    private static Vector stored = new Vector();

    public static void init() {
        // Only group 1 is read here; ids of groups 0 and 2 come back as "#id" until loadTexts
        // runs.
        read(1);
    }

    public static void loadTexts() {
        read(0);
        read(2);
    }

    private static void read(int group) {
        try {
            InputStream in = StringTable.class.getResourceAsStream("/t" + group + ".txt");
            // A missing resource is skipped without a message.
            if (in == null) {
                return;
            }
            byte[] buf = new byte[4096];
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The added newline makes the loop below also handle a last line that has no line
            // break.
            String raw = new String(bytes.toByteArray(), "UTF-8") + "\n";
            int start = 0;
            for (int i = 0; i < raw.length(); i++) {
                if (raw.charAt(i) == '\n') {
                    String line = raw.substring(start, i).trim();
                    start = i + 1;
                    int eq = line.indexOf('=');
                    // Lines with no '=' or with '=' first are skipped, and so are lines starting
                    // with '#'. An index that fails to parse ends the read of this file, and the
                    // lines read before it stay.
                    if (eq > 0 && line.charAt(0) != '#') {
                        int index = Integer.parseInt(line.substring(0, eq).trim());
                        // For example, line "12=Hi" in group 2 gets id 2 << 16 | 12 = 131084.
                        texts.put(new Integer(group << 16 | index), unescape(line.substring(eq + 1)));
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("texts " + group + ": " + e);
        }
    }

    private static String unescape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char e = s.charAt(++i);
                // Backslash n becomes a line break; any other escaped character stands as itself,
                // without the backslash.
                out.append(e == 'n' ? '\n' : e);
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    public static String get(int id) {
        // Group 255 gives the stored list, and an index past its end gives "".
        if (id >>> 16 == 255) {
            int n = id & 0xFFFF;
            return n < stored.size() ? (String) stored.elementAt(n) : "";
        }
        String s = (String) texts.get(new Integer(id));
        // A missing text comes back as "#" and its id, so a gap shows on screen.
        return s == null ? "#" + id : s;
    }

    /** The id of a text made at run time; the same text keeps its id. */
    public static int intern(String s) {
        return store(s, true);
    }

    public static int store(String s, boolean keep) {
        if (s == null) {
            s = "";
        }
        // indexOf compares with equals, so the same text gets the id it already has; the fourth
        // new text gets 255 << 16 | 3 = 16711683.
        int n = stored.indexOf(s);
        if (n < 0) {
            n = stored.size();
            stored.addElement(s);
        }
        return 255 << 16 | n;
    }

    /** One line for drawing: line breaks become spaces and the escape \\- a minus sign. */
    public static String format(String s) {
        return minus(s).replace('\n', ' ');
    }

    private static String minus(String s) {
        int i;
        // Drops the backslash of each backslash-minus pair, leaving the minus.
        while ((i = s.indexOf("\\-")) >= 0) {
            s = s.substring(0, i) + s.substring(i + 1);
        }
        return s;
    }

    public static String[] wrapText(String text, Font font, int width) {
        Vector lines = new Vector();
        if (text != null) {
            text = minus(text);
            int start = 0;
            // Using <= means text ending in a line break gives a last empty line, and empty text
            // gives one empty line; null gives an empty array.
            while (start <= text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                String para = text.substring(start, end);
                while (font.stringWidth(para) > width) {
                    int cut = para.length();
                    // Steps back over spaces until the text before one fits; lastIndexOf gives -1
                    // when no space is left.
                    while (cut > 0 && font.stringWidth(para.substring(0, cut)) > width) {
                        cut = para.lastIndexOf(' ', cut - 1);
                    }
                    // No space fits, as with one long word, so the cut keeps as many characters as
                    // fit, but at least one so the loop always moves on.
                    if (cut <= 0) {
                        cut = 1;
                        while (cut < para.length() && font.stringWidth(para.substring(0, cut + 1)) <= width) {
                            cut++;
                        }
                    }
                    lines.addElement(para.substring(0, cut));
                    // The cut space stays at the front of the rest, so trim removes it.
                    para = para.substring(cut).trim();
                }
                lines.addElement(para);
                start = end + 1;
            }
        }
        String[] out = new String[lines.size()];
        lines.copyInto(out);
        return out;
    }
}
