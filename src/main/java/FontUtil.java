/*
 * Builds every image the game draws, on first use, and keeps the fonts, palette and screen size.
 * spec looks up an id's frame size and grid in SIZES or by id range. makePlaceholder paints a
 * sheet with one cell per frame and makes the key colour transparent, and image caches the sheet
 * in images by id. drawImage cuts one frame out of a sheet using a packed frame number, and
 * drawNumber, drawBar and drawPanel build rows of digits, stretched bars and nine-part frames from
 * those frames. keepImage and finishLoading drop sheets from the cache, and the next draw builds
 * them again.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size, fonts, palette and images by id.
 * The original art packs are lost: every image is a plain placeholder made at run time
 * (a framed box per frame; the digit strips show their digits; the images drawn over numbers and text,
 * the roulette wheel and bet table and the message box's corners, are frames without a fill).
 */
public final class FontUtil {
    /**
     * fillScreen and resetClip cover the area from 0,0 to this width and height.
     */
    public static int screenWidth = 240;
    public static int screenHeight = 320;

    /** id, frame width, frame height, columns, rows (frame f = column f&15, row f>>4). */
    private static final int[] SIZES = {
        0, 176, 48, 1, 1, 1, 16, 16, 1, 1, 2, 16, 16, 11, 1, 3, 16, 16, 2, 1, 4, 8, 12, 3, 1, 5, 12, 16, 1, 1,
        20, 32, 16, 1, 1, 21, 32, 32, 1, 1, 23, 16, 16, 3, 1, 24, 8, 12, 1, 1, 25, 16, 16, 4, 1, 26, 24, 24, 6, 1,
        28, 16, 24, 3, 1, 30, 16, 16, 2, 1, 31, 8, 16, 3, 1, 32, 8, 20, 1, 1, 33, 12, 12, 3, 1,
        34, 48, 40, 1, 1, 35, 48, 40, 1, 1, 36, 48, 40, 1, 1, 37, 20, 20, 1, 1, 38, 20, 20, 1, 1, 39, 20, 20, 1, 1,
        40, 144, 96, 1, 1, 41, 48, 48, 1, 1, 44, 40, 52, 1, 1, 45, 8, 8, 1, 1, 46, 8, 8, 1, 1, 47, 40, 56, 1, 1,
        48, 40, 56, 1, 1, 49, 16, 16, 1, 1, 50, 16, 16, 1, 1, 51, 16, 16, 1, 1, 52, 16, 16, 1, 1, 53, 48, 16, 1, 1,
        55, 48, 16, 1, 1, 57, 32, 32, 1, 1, 58, 32, 24, 1, 1, 59, 48, 24, 1, 1, 60, 24, 24, 8, 1, 61, 32, 28, 10, 1,
        62, 8, 11, 10, 1, 63, 6, 8, 14, 1, 64, 12, 18, 10, 1, 65, 8, 11, 9, 1, 66, 16, 16, 16, 1, 74, 12, 12, 3, 1,
        75, 48, 48, 1, 1, 76, 32, 20, 1, 1, 77, 32, 20, 1, 1, 80, 32, 32, 2, 1,
        191, 64, 32, 1, 1, 206, 32, 16, 1, 1, 207, 32, 16, 5, 4, 208, 32, 16, 4, 4, 209, 32, 16, 1, 1, 210, 32, 16, 1, 1,
        213, 32, 16, 1, 1, 214, 16, 16, 1, 1, 215, 16, 16, 1, 1, 252, 16, 24, 2, 1, 253, 16, 24, 2, 1,
        298, 8, 8, 9, 1, 299, 8, 8, 9, 1, 300, 8, 8, 9, 1, 301, 32, 32, 1, 1, 303, 24, 48, 1, 1, 304, 8, 8, 9, 1,
        305, 8, 8, 9, 1, 306, 36, 36, 1, 1, 307, 32, 32, 1, 1, 308, 40, 32, 1, 1, 309, 32, 32, 1, 1, 310, 200, 24, 1, 1,
        311, 16, 24, 1, 1, 312, 16, 14, 1, 1, 313, 72, 32, 1, 1, 314, 80, 32, 1, 1, 315, 6, 8, 10, 1, 316, 8, 8, 9, 1,
        317, 12, 8, 1, 1, 318, 48, 64, 1, 1, 322, 8, 24, 3, 1, 323, 8, 16, 2, 1, 324, 16, 16, 6, 1, 325, 16, 16, 1, 1,
        326, 32, 24, 3, 1
    };

    /** What the digit and symbol strips show, frame by frame. */
    private static final String DIGITS = "0123456789JQKA";
    /**
     * Column c of image 65 shows character c, so a strip may not have more columns than its string
     * has characters. The 9 characters here match image 65's 9 columns, and the 11 of SOFT_KEYS
     * match image 2's 11 columns.
     */
    private static final String SYMBOLS = "?$#?%-+./";
    /** The soft-key icons (image 2) and the check box (image 3) show a sign too. */
    private static final String SOFT_KEYS = "OMXRB^v<>@i";

    /**
     * 32 entries, read through color(index & 31), so every index lands in range.
     */
    private static final int[] PALETTE = {
        0x000000, 0xFFFFFF, 0x808080, 0xC0C0C0, 0x404040, 0xE3DAAA, 0x3C2814, 0xFFFFFF, 0x604020, 0x2D5D3D,
        0xFFFFFF, 0x330000, 0xF8F5ED, 0x3C2814, 0xF8F5ED, 0x808080, 0xFFFFFF, 0x604020, 0x000000, 0x000000,
        0x000000, 0x7A8C7A, 0x58AF5C, 0x2C5C3D, 0xF8F5ED, 0x3C2814, 0x3C6E4C, 0x000000, 0xFFFFFF, 0x634E2F,
        0xB3CC8B, 0xFFFFFF
    };

    /**
     * Integer id to Image. image fills it lazily, and keepImage and finishLoading remove entries.
     */
    private static final Hashtable images = new Hashtable();
    private static Font[] fonts;
    /**
     * The bit mask kept by enableArtGroups. finishLoading reads only its bits 4 and 8.
     */
    private static int enabledGroups;

    /**
     * SPEC_INDEX[id] is one past the id's record start in SIZES, and 0 means the id is not listed.
     * 400 entries hold every listed id, the largest being 326.
     */
    private static final int[] SPEC_INDEX = new int[400];

    static {
        // The loop steps over 5-value records. Storing i + 1 keeps 0 free to mean absent: id 0 at
        // SIZES[0] gets 1, so spec(0, 1) reads SIZES[1], which is 176.
        for (int i = 0; i < SIZES.length; i += 5) {
            SPEC_INDEX[SIZES[i]] = i + 1;
        }
    }

    /**
     * Field 1 is frame width, 2 frame height, 3 columns and 4 rows. Listed ids are checked before
     * the ranges below.
     */
    private static int spec(int id, int field) {
        if (id >= 0 && id < SPEC_INDEX.length && SPEC_INDEX[id] > 0) {
            return SIZES[SPEC_INDEX[id] - 1 + field];
        }
        // Ids 81 to 96 are 16 by 84 with 6 columns, so spec(85, 3) is 6.
        if (id >= 81 && id <= 96) {
            return field == 1 ? 16 : field == 2 ? 84 : field == 3 ? 6 : 1;
        }
        if (id > 96 && id < 191) {
            return field == 1 ? 16 : field == 2 ? 48 : field == 3 ? 6 : 1;
        }
        if (id > 191 && id < 206) {
            return field == 1 ? 64 : field == 2 ? 32 : 1;
        }
        if (id >= 216 && id <= 223) {
            return field == 1 ? 16 : field == 2 ? 16 : field == 3 ? 14 : 1;
        }
        if (id >= 224 && id <= 251) {
            return field == 1 ? 16 : field == 2 ? 24 : field == 3 ? 6 : 1;
        }
        // Any id not covered above is a single 16 by 16 frame.
        return field == 3 || field == 4 ? 1 : 16;
    }

    /**
     * Integer keys compare by value, so a fresh Integer still finds the cached sheet.
     */
    private static Image image(int id) {
        Integer key = new Integer(id);
        Image img = (Image) images.get(key);
        if (img == null) {
            img = makePlaceholder(id, spec(id, 1), spec(id, 2), spec(id, 3), spec(id, 4));
            images.put(key, img);
        }
        return img;
    }

    private static Image makePlaceholder(int id, int w, int h, int cols, int rows) {
        // The sheet is a grid of equal cells. For image 207, 32 by 16 frames in 5 columns and 4
        // rows give 160 by 64.
        Image sheet = Image.createImage(w * cols, h * rows);
        Graphics g = sheet.getGraphics();
        // The whole sheet starts in the key colour, and pixels still in that colour at the end
        // become transparent.
        int key = 0xFF00FF;
        // Each channel is masked to 0..0x7F and then raised by 0x30, so it stays within 0x30..0xAF
        // and a cell colour can never equal the key colour.
        int rgb = (((id * 0x9E3779B1) >>> 8) & 0x7F7F7F) + 0x303030;
        if (id == 209 || id == 210) {
            rgb = 0x40C040;
        } else if (id == 213 || id == 215) {
            rgb = 0xD04040;
        }
        g.setColor(key);
        g.fillRect(0, 0, w * cols, h * rows);
        Font small = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                int x = c * w;
                int y = r * h;
                String glyph = null;
                // Strips take the character at their column index, so image 63's 14 columns use
                // all of DIGITS.
                if (id == 62 || id == 63 || id == 64 || id == 315) {
                    glyph = DIGITS.substring(c, c + 1);
                } else if (id == 65) {
                    glyph = SYMBOLS.substring(c, c + 1);
                } else if (id == 2) {
                    glyph = SOFT_KEYS.substring(c, c + 1);
                } else if (id == 3 && c == 0) {
                    glyph = "X";
                }
                // Ids 191 to 213, including the listed 206 to 213, become a diamond of two
                // triangles meeting on the cell's vertical centre line, with the two upper edges
                // drawn darker.
                if (id >= 191 && id <= 213) {
                    g.setColor(rgb);
                    g.fillTriangle(x, y + h / 2, x + w / 2, y, x + w / 2, y + h);
                    g.fillTriangle(x + w, y + h / 2, x + w / 2, y, x + w / 2, y + h);
                    g.setColor((rgb >> 1) & 0x7F7F7F);
                    g.drawLine(x, y + h / 2, x + w / 2, y);
                    g.drawLine(x + w / 2, y, x + w - 1, y + h / 2);
                } else if (id >= 81 && id <= 96) {
                    g.setColor(rgb);
                    g.fillTriangle(x, y + w / 2, x + w, y, x + w, y + h - w / 2);
                    g.fillTriangle(x, y + w / 2, x + w, y + h - w / 2, x, y + h);
                } else if (id < 62 || id > 65 && id != 315) {
                    g.setColor(rgb);
                    // Ids 34 to 36, 40, 44, 317 and 318 get only the outline, so their insides
                    // stay transparent for what is drawn over them.
                    if ((id < 34 || id > 36) && id != 40 && id != 44 && id != 317 && id != 318) {
                        g.fillRect(x + 1, y + 1, w - 2, h - 2);
                    }
                    // Shifting right halves each channel, and the mask clears the bit that would
                    // otherwise move from one channel into the next.
                    g.setColor((rgb >> 1) & 0x7F7F7F);
                    g.drawRect(x, y, w - 1, h - 1);
                    // Frames without a glyph carry a white bar as long as their index plus one,
                    // capped at w - 4. Frame 3 of image 26 gets a 4-pixel bar.
                    if (glyph == null && cols * rows > 1 && w >= 8 && h >= 8) {
                        g.setColor(0xFFFFFF);
                        g.fillRect(x + 2, y + 2, 1 + r * cols + c > w - 4 ? w - 4 : 1 + r * cols + c, 2);
                    }
                }
                // The glyph is drawn black one pixel down and right, then white on top of it, and
                // is centred vertically by the font height.
                if (glyph != null) {
                    g.setFont(small);
                    g.setColor(0x000000);
                    g.drawString(glyph, x + w / 2 + 1, y + (h - small.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString(glyph, x + w / 2, y + (h - small.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        // Key pixels become 0, which is fully transparent, and createRGBImage with true keeps the
        // alpha.
        int[] argb = new int[w * cols * h * rows];
        sheet.getRGB(argb, 0, w * cols, 0, 0, w * cols, h * rows);
        for (int i = 0; i < argb.length; i++) {
            if ((argb[i] & 0xFFFFFF) == key) {
                argb[i] = 0;
            }
        }
        return Image.createRGBImage(argb, w * cols, h * rows, true);
    }

    public static int imageWidth(int id) {
        return spec(id, 1);
    }

    public static int imageHeight(int id) {
        return spec(id, 2);
    }

    /**
     * Every frame of a sheet has the same size, so the frame number plays no part.
     */
    public static int frameWidth(int id, int frame) {
        return spec(id, 1);
    }

    public static int frameHeight(int id, int frame) {
        return spec(id, 2);
    }

    /**
     * This returns field 3, the column count of the sheet.
     */
    public static int spriteRows(int id) {
        return spec(id, 3);
    }

    /**
     * Every non-negative id gets a generated sheet from spec's defaults.
     */
    public static boolean hasImage(int id) {
        return id >= 0;
    }

    /** The frame drawn mirrored. */
    public static short transformFor(int frame) {
        // drawImage passes bits 8 to 10 to drawRegion as the transform, so frame 3 becomes 515 and
        // carries transform 2.
        return (short) (frame | 512);
    }

    public static Font getFont(int fontId) {
        if (fonts == null) {
            // The fonts are created once, on the first call: 0 is large bold, 1 small plain, 2
            // small bold.
            fonts = new Font[] {
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL)
            };
        }
        // Any other font id falls back to font 1.
        return fonts[fontId < 0 || fontId > 2 ? 1 : fontId];
    }

    public static int fontHeight(int fontId) {
        return getFont(fontId).getHeight();
    }

    public static int textWidth(String s, Font font) {
        return font.stringWidth(s);
    }

    /**
     * Wraps the index, so color(33) is PALETTE[1].
     */
    public static int color(int index) {
        return PALETTE[index & 31];
    }

    /**
     * Only the green byte grows, by percent * 0x60 / 100. For 0 to 100, 50 gives 0x30 and so
     * 0x209020, and 100 gives 0x20C020.
     */
    public static int getBarColor(int percent) {
        return 0x206020 + (percent * 0x60 / 100 << 8);
    }

    public static void drawImage(Graphics g, int x, int y, int id, int frame, int anchor) {
        // A negative id draws nothing.
        if (id < 0) {
            return;
        }
        Image img = image(id);
        int w = spec(id, 1);
        int h = spec(id, 2);
        // The column is in the low 4 bits and the row in the next 4, so frame 0x23 is column 3,
        // row 2.
        int col = frame & 15;
        int row = (frame & 0xFF) >> 4;
        // A frame outside the grid draws frame 0 instead of reading past the sheet.
        if (col >= spec(id, 3) || row >= spec(id, 4)) {
            col = 0;
            row = 0;
        }
        // Anchor 0 is taken as top left.
        g.drawRegion(img, col * w, row * h, w, h, (frame >> 8) & 7, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /** Image 0 (the logo) is placed by its top centre, image 2 (soft keys) by its bottom left. */
    public static void drawFrame(Graphics g, int x, int y, int id, int frame) {
        drawImage(g, x, y, id, frame, id == 0 ? Graphics.TOP | Graphics.HCENTER : id == 2 ? Graphics.BOTTOM | Graphics.LEFT : Graphics.TOP | Graphics.LEFT);
    }

    public static void drawImage(Graphics g, int x, int y, int id) {
        drawFrame(g, x, y, id, 0);
    }

    public static void drawNumber(Graphics g, int x, int y, int value, int anchor, int digitsId) {
        // The sign is dropped, and each character becomes one frame of the digit strip.
        String digits = String.valueOf(Math.abs(value));
        int w = imageWidth(digitsId);
        int total = digits.length() * w;
        // The anchor is turned into a top-left start from the total width. For 125 on image 62,
        // with 8-wide frames, the total is 24 and HCENTER moves x left by 12.
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= total / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= total;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= imageHeight(digitsId) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= imageHeight(digitsId);
        }
        for (int i = 0; i < digits.length(); i++) {
            // charAt minus '0' gives 0 to 9, the column of that digit in the strip.
            drawImage(g, x + i * w, y, digitsId, digits.charAt(i) - '0', Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawBar(Graphics g, int x, int y, int width, int id) {
        int w = imageWidth(id);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // Frame 1 is tiled between the caps and clipped to the bar. With 16-wide frames and width
        // 100, tiles go at x + 16 up to x + 80, and the last one is cut by the clip.
        g.clipRect(x, y, width, imageHeight(id));
        for (int px = x + w; px < x + width - w; px += w) {
            drawImage(g, px, y, id, 1, Graphics.TOP | Graphics.LEFT);
        }
        // The caller's clip comes back first, so the caps, frames 0 and 2, are drawn unclipped
        // over the tile ends.
        g.setClip(cx, cy, cw, ch);
        drawImage(g, x, y, id, 0, Graphics.TOP | Graphics.LEFT);
        drawImage(g, x + width - w, y, id, 2, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawPanel(Graphics g, int x, int y, int w, int h, int id, int fill, boolean inner) {
        int cw = imageWidth(id);
        int ch = imageHeight(id);
        // Without inner, the given rectangle is the inside and grows by one corner size. With 8 by
        // 8 corners and w 100, x moves left 4 and w becomes 108.
        if (!inner) {
            x -= cw / 2;
            y -= ch / 2;
            w += cw;
            h += ch;
        }
        // A negative fill skips the fill, which starts half a corner inside the edges.
        if (fill >= 0) {
            g.setColor(fill);
            g.fillRect(x + cw / 2, y + ch / 2, w - cw, h - ch);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The edges are clipped to the span between the corners so they never draw over them:
        // frames 1 and 7 run along the top and bottom, 3 and 5 down the sides.
        g.clipRect(x + cw, y, w - 2 * cw, h);
        for (int px = x + cw; px < x + w - cw; px += cw) {
            drawImage(g, px, y, id, 1, Graphics.TOP | Graphics.LEFT);
            drawImage(g, px, y + h - ch, id, 7, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        g.clipRect(x, y + ch, w, h - 2 * ch);
        for (int py = y + ch; py < y + h - ch; py += ch) {
            drawImage(g, x, py, id, 3, Graphics.TOP | Graphics.LEFT);
            drawImage(g, x + w - cw, py, id, 5, Graphics.TOP | Graphics.LEFT);
        }
        // The clip is restored after each pass. Corners 0, 2, 6 and 8 come last, on top of the
        // edges.
        g.setClip(clipX, clipY, clipW, clipH);
        drawImage(g, x, y, id, 0, Graphics.TOP | Graphics.LEFT);
        drawImage(g, x + w - cw, y, id, 2, Graphics.TOP | Graphics.LEFT);
        drawImage(g, x, y + h - ch, id, 6, Graphics.TOP | Graphics.LEFT);
        drawImage(g, x + w - cw, y + h - ch, id, 8, Graphics.TOP | Graphics.LEFT);
    }

    /** effect 0 plain, 1 drop shadow, 2 outline in effectRgb. */
    public static void drawText(Graphics g, int x, int y, String s, int fontId, int anchor, int effect, int rgb, int effectRgb) {
        // A null string draws nothing.
        if (s == null) {
            return;
        }
        Font font = getFont(fontId);
        g.setFont(font);
        // MIDP drawString does not accept VCENTER, so it is swapped for TOP with y raised by half
        // the font height.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
        }
        // A legal drawString anchor needs both a vertical and a horizontal part, so any missing
        // part is filled with TOP or LEFT.
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        // The effect colour is set even for effect 0, and is then replaced by rgb before the text
        // itself is drawn.
        g.setColor(effectRgb);
        if (effect == 1) {
            g.drawString(s, x + 1, y + 1, anchor);
        } else if (effect == 2) {
            // The outline is four copies, each moved one pixel.
            g.drawString(s, x - 1, y, anchor);
            g.drawString(s, x + 1, y, anchor);
            g.drawString(s, x, y - 1, anchor);
            g.drawString(s, x, y + 1, anchor);
        }
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    public static void fillScreen(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void resetClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void drawCommandBar(Graphics g) {
    }

    /** Menu type 6 shows the scene behind it; the scene is not kept, so the plain background stands for it. */
    public static void drawScreen(Graphics g, int n) {
        MenuPainter.paintPlainBackground(g);
    }

    /** The packs /gt, /c and /f are lost: the tables above stand for them. */
    public static void loadPack(String name) {
    }

    public static void enableArtGroups(int groupMask, boolean on) {
        // Sets or clears the given bits of enabledGroups without touching the others.
        if (on) {
            enabledGroups |= groupMask;
        } else {
            enabledGroups &= ~groupMask;
        }
    }

    public static void keepImage(int imageId, boolean keep) {
        // Removing the entry makes image build the sheet again on its next use.
        if (!keep) {
            images.remove(new Integer(imageId));
        }
    }

    /** Drops the placeholders of the map and character art when a level is left. */
    public static void finishLoading() {
        // When bits 4 and 8 are both clear, the cached sheets for ids 81 to 253 are dropped.
        if ((enabledGroups & 12) == 0) {
            for (int id = 81; id <= 253; id++) {
                images.remove(new Integer(id));
            }
        }
        System.gc();
    }
}
