/*
 * Holds a scrollable list of rows (wrapped or single-line text, blank gaps, progress bars and a
 * stat panel) in two parallel Vectors, items and itemSizes, and paints the visible part inside a
 * clip. Append methods measure each row, write its width and height into the caller's attrs array
 * and grow contentWidth and contentHeight. paint first advances the scroll state, either by
 * automatic horizontal motion or by easing toward the target set by scrollBy, and keeps it in
 * range. It then draws either a vertical column with an optional scroll bar (scrollStep 0) or a
 * horizontal strip, and finally restores the caller's clip.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollableList {
    /**
     * Bit flags: bit 1 keeps text unwrapped as single measured lines, bits 1 and 4 together lay
     * those lines side by side, and bit 2 makes scrolling wrap around modulo the content size.
     */
    int alignment;
    int width;
    int height;
    int contentWidth;
    int contentHeight;
    private int scrollX;
    private int scrollY;
    /**
     * Pixels added to scrollX per unpaused frame in automatic mode; zero selects the vertical
     * layout in paint, and any other value selects the horizontal strip.
     */
    int scrollStep;
    /**
     * 0 is automatic motion and 1 is easing toward targetScrollY; scrollBy sets 1 and resetScroll
     * sets 0.
     */
    private int scrollMode;
    private int targetScrollY;
    /**
     * Despite the name, it is used as an image id: its width sets the wrap margin and the text
     * offset, and its frames 5 and 6 are the scroll bar arrows. 0 disables the scroll bar.
     */
    int fontId;
    /**
     * Frames to wait before automatic horizontal scrolling starts, set by setDelay.
     */
    private int pauseTicks;
    private int delayTicks;
    /**
     * Horizontal offset of the scroll bar from the clip's left edge.
     */
    int scrollBarOffset;

    /**
     * items.elementAt(i) is described by itemSizes.elementAt(i), so both Vectors must always be
     * appended together. Each size entry is the caller's attrs array stored by reference: [0]
     * anchor flags, [1] width, [2] height, [3] font id, [4..6] text drawing parameters and [8] the
     * text gap after an icon.
     */
    Vector items;
    Vector itemSizes;

    public ScrollableList(int width, int height, int alignment) {
        this.alignment = alignment;
        this.width = width;
        this.height = height;
        this.fontId = 2;
        this.items = new Vector(10, 10);
        this.itemSizes = new Vector(10, 10);
        this.scrollMode = 0;
        this.targetScrollY = 0;
    }

    private ScrollableList() {}

    /**
     * Clears the rows and content size but keeps scrollX, scrollY and scrollMode; resetScroll
     * clears those.
     */
    public final void reset(int width, int height, int alignment) {
        this.alignment = alignment;
        this.width = width;
        this.height = height;
        this.items.removeAllElements();
        this.itemSizes.removeAllElements();
        this.contentWidth = 0;
        this.contentHeight = 0;
        this.targetScrollY = 0;
    }

    /**
     * attrs[3] must hold a font id, and the method overwrites attrs[1] and attrs[2]. In
     * single-line mode the text is first passed through StringTable.format and measured as one
     * row. Otherwise it is wrapped into lines and every line shares the same attrs array, so the
     * caller must not reuse that array for a later row.
     */
    public final void appendText(String text, int[] attrs) {
        boolean marquee = (this.alignment & 1) == 1;
        if (marquee) {
            int lineH = FontUtil.fontHeight(attrs[3]);
            String translated = StringTable.format(text);
            int textW = FontUtil.getFont(attrs[3]).stringWidth(translated);
            attrs[1] = textW;
            attrs[2] = lineH;
            this.items.addElement(translated);
            this.itemSizes.addElement(attrs);
            // Side-by-side layout: widths add up and the height is the tallest item; otherwise
            // rows stack, so the width is the widest item and the heights add up.
            if ((this.alignment & 5) == 5) {
                this.contentWidth += textW;
                this.contentHeight = Math.max(this.contentHeight, lineH);
            } else {
                this.contentWidth = Math.max(this.contentWidth, textW);
                this.contentHeight += lineH;
            }
        } else {
            int lineH = FontUtil.fontHeight(attrs[3]);
            int margin = FontUtil.imageWidth(this.fontId);
            // Wraps to the list width minus the image width of fontId, leaving room for the scroll
            // bar. For example, width 200 with a 10-pixel image wraps at 190.
            String[] lines = StringTable.wrapText(text, FontUtil.getFont(attrs[3]), this.width - margin);
            int lineW = this.width;
            attrs[1] = lineW;
            attrs[2] = lineH;
            for (int i = 0; i < lines.length; i++) {
                this.items.addElement(lines[i]);
                this.itemSizes.addElement(attrs);
                this.contentHeight += lineH;
            }
            this.contentWidth = Math.max(this.contentWidth, lineW);
        }
    }

    /**
     * Adds an empty row whose height is the Byte value; a value of 8 adds 8 pixels. Byte rows
     * match no branch in paint, so they only take up space.
     */
    public final void appendGap(Byte value, int[] attrs) {
        int v = value;
        attrs[1] = 1;
        attrs[2] = v;
        this.items.addElement(value);
        this.itemSizes.addElement(attrs);
        this.contentWidth = Math.max(this.contentWidth, 1);
        this.contentHeight += v;
    }

    /**
     * The row is as tall as the larger of the icon and image 322 (the bar frame). A negative icon
     * contributes no height, and the width of 0 leaves contentWidth unchanged.
     */
    public final void appendBar(short icon, short style, int statIndex, int[] attrs) {
        int iconH = 0;
        if (icon >= 0) {
            iconH = FontUtil.imageHeight(icon);
        }
        int iconW = Math.max(iconH, FontUtil.imageHeight(322));
        attrs[1] = 0;
        attrs[2] = iconW;
        ProgressItem item = new ProgressItem(icon, style, statIndex);
        this.items.addElement(item);
        this.itemSizes.addElement(attrs);
        this.contentHeight += iconW;
    }

    /**
     * Reserves a fixed 84-pixel row; paint draws a Short item as the stat-bar panel.
     */
    public final void appendIcons(int[] attrs) {
        Short sep = new Short((short) 0);
        attrs[1] = 0;
        attrs[2] = 84;
        this.items.addElement(sep);
        this.itemSizes.addElement(attrs);
        this.contentHeight += 84;
    }

    /**
     * Anchor bits move (x, y) from the given reference point to the top-left corner. The same call
     * also advances scrolling, so it should run once per frame.
     */
    public final void paint(Graphics g, int x, int y, int anchor) {
        // Nothing has been appended, or every row has zero size, so nothing is drawn or scrolled.
        if (this.contentWidth == 0 || this.contentHeight == 0) return;

        if (anchor != 0) {
            if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
                x -= this.width / 2;
            } else if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
                x -= this.width;
            }
            if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
                y -= this.height / 2;
            } else if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
                y -= this.height;
            }
        }

        // Scroll state only moves while the game is not paused, so a paused frame draws the same
        // offsets again.
        if (!HG.isPaused()) {
            if (this.scrollMode == 0) {
                if (this.contentWidth > this.width) {
                    // Horizontal motion runs only when the content is wider than the list, and it
                    // waits out pauseTicks first.
                    if (this.pauseTicks > 0) {
                        this.pauseTicks--;
                    } else {
                        this.scrollX += this.scrollStep;
                    }
                }
                if (this.delayTicks > 0) {
                    this.delayTicks--;
                } else {
                    this.scrollY = this.scrollY;
                }
            }

            if (this.scrollMode == 1) {
                // Eases toward the target by a fraction of the remaining gap
                // (stepTable[2]/stepTable[3]), with at least one pixel per frame. When the gap is
                // small enough for the fraction to round to 0, the step becomes 1, so scrollY
                // always reaches the target.
                if (this.targetScrollY < this.scrollY) {
                    int delta = (this.scrollY - this.targetScrollY) * MapRenderer.stepTable[2] / MapRenderer.stepTable[3];
                    if (delta == 0) delta = 1;
                    this.scrollY -= delta;
                }
                if (this.targetScrollY > this.scrollY) {
                    int delta = (this.targetScrollY - this.scrollY) * MapRenderer.stepTable[2] / MapRenderer.stepTable[3];
                    if (delta == 0) delta = 1;
                    this.scrollY += delta;
                }
            }

            // Wrap mode: the modulo keeps offsets inside the content, and the negative fix-up
            // makes, for example, scrollX -30 with width 100 into 70.
            if ((this.alignment & 2) == 2) {
                this.scrollX %= this.contentWidth;
                this.scrollY %= this.contentHeight;
                if (this.scrollX < 0) this.scrollX += this.contentWidth;
                if (this.scrollY < 0) this.scrollY += this.contentHeight;
            } else if ((this.alignment & 1) == 1) {
                if (this.scrollX > this.contentWidth) {
                    this.scrollX = -this.contentWidth;
                }
            } else {
                this.scrollX = MathUtil.clamp(this.scrollX, this.contentWidth - this.width);
                this.scrollY = MathUtil.clamp(this.scrollY, this.contentHeight - this.height);
                // scrollBy can set a target up to one step beyond either end. When scrollY has
                // been clamped at the top or at the last page, the target is pulled back to that
                // end so easing stops pushing.
                if (this.scrollMode == 1) {
                    if (this.scrollY <= 0) this.targetScrollY = 0;
                    if (this.scrollY >= this.contentHeight - this.height) {
                        this.targetScrollY = this.contentHeight - this.height;
                    }
                }
            }
        }

        int savedClipX = g.getClipX();
        int savedClipY = g.getClipY();
        // Keeps the caller's clip top, because savedClipY may be replaced below and the original
        // must be restored at the end.
        int callerClipY = savedClipY;
        int savedClipW = g.getClipWidth();
        int savedClipH = g.getClipHeight();

        // Rows are drawn relative to clipY, not y. Starting the clip at a negative y keeps rows
        // that are partly above the screen at their true positions instead of shifting the list
        // down to the caller's clip top.
        if (y < 0) savedClipY = y;

        int clipX = Math.max(savedClipX, x);
        int clipY = Math.max(savedClipY, y);
        // Intersects the caller's clip with the list area. For example, a clip spanning 0 to 240
        // with x 20 and width 300 gives 220.
        int clipW = Math.min(savedClipW - x + savedClipX, this.width);
        int clipH = Math.min(savedClipH - y + savedClipY, this.height);
        // The list lies fully outside the clip; the clip has not been changed yet, so returning
        // here needs no restore.
        if (clipW <= 0 || clipH <= 0) return;

        g.setClip(clipX, clipY, clipW, clipH);

        if (this.scrollStep == 0) {
            int visibleTop = this.scrollY;
            int visibleBottom = this.scrollY + this.height;
            // cumY is each row's top relative to the viewport, starting at -scrollY. Rows whose
            // bottom is still above 0 are skipped without drawing.
            int cumY = -visibleTop;
            int iconHalfW = FontUtil.imageWidth(this.fontId) / 2;
            int iconH = FontUtil.imageHeight(this.fontId);

            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.elementAt(i);
                int[] attrs = (int[]) this.itemSizes.elementAt(i);
                if (cumY + attrs[2] < 0) {
                    cumY += attrs[2];
                    continue;
                }
                int drawY = cumY + clipY;
                int drawX;
                int textAnchor;

                if (item instanceof String) {
                    switch (attrs[0] & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
                        case Graphics.HCENTER:
                            // When more content lies above or below, centered and right-aligned
                            // text moves left so it does not run under the scroll bar.
                            if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                drawX = clipX + clipW / 2 - iconHalfW / 2 + 1;
                            } else {
                                drawX = clipX + clipW / 2;
                            }
                            textAnchor = Graphics.TOP | Graphics.HCENTER;
                            break;
                        case Graphics.LEFT:
                        default:
                            drawX = clipX;
                            textAnchor = Graphics.TOP | Graphics.LEFT;
                            break;
                        case Graphics.RIGHT:
                            if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                drawX = clipX + clipW - iconHalfW;
                            } else {
                                drawX = clipX + clipW;
                            }
                            textAnchor = Graphics.TOP | Graphics.RIGHT;
                            break;
                    }
                    FontUtil.drawText(g, drawX, drawY, (String) item, attrs[3],
                            textAnchor, attrs[4], attrs[5], attrs[6]);
                }

                if (item instanceof Integer) {
                    switch (attrs[0] & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
                        case Graphics.HCENTER:
                            if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                drawX = clipX + clipW / 2 - iconHalfW / 2 + 1;
                            } else {
                                drawX = clipX + clipW / 2;
                            }
                            textAnchor = Graphics.TOP | Graphics.HCENTER;
                            break;
                        case Graphics.LEFT:
                        default:
                            drawX = clipX;
                            textAnchor = Graphics.TOP | Graphics.LEFT;
                            break;
                        case Graphics.RIGHT:
                            if (this.scrollY > 0 || this.height < this.contentHeight - this.scrollY) {
                                drawX = clipX + clipW - iconHalfW;
                            } else {
                                drawX = clipX + clipW;
                            }
                            textAnchor = Graphics.TOP | Graphics.RIGHT;
                            break;
                    }
                    // high 16 bits and low 16 bits are passed separately
                    int packed = ((Integer) item).intValue();
                    // The packed value carries the image id and the frame. For example, 0x00410003
                    // draws image 65, frame 3.
                    FontUtil.drawImage(g, drawX, drawY, packed / 65536, packed & 0xFFFF, textAnchor);
                }

                if (item instanceof TextListItem) {
                    TextListItem tli = (TextListItem) item;
                    short icon = tli.iconId;
                    short cols = tli.variant;
                    String[] lines = tli.lines;

                    // The icon and the block of text lines are each placed vertically within the
                    // row height attrs[2]. With none of these flags set, drawY keeps the row top
                    // from above.
                    switch (attrs[0] & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM)) {
                        case Graphics.VCENTER: drawY = clipY + cumY + attrs[2] / 2 - FontUtil.imageHeight(icon) / 2; break;
                        case Graphics.TOP: drawY = clipY + cumY; break;
                        case Graphics.BOTTOM: drawY = clipY + cumY + attrs[2] - FontUtil.imageHeight(icon); break;
                    }

                    FontUtil.drawImage(g, clipX, drawY, icon, cols, Graphics.TOP | Graphics.LEFT);

                    switch (attrs[0] & (Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM)) {
                        case Graphics.VCENTER: drawY = clipY + cumY + attrs[2] / 2 - lines.length * FontUtil.fontHeight(attrs[3]) / 2; break;
                        case Graphics.TOP: drawY = clipY + cumY; break;
                        case Graphics.BOTTOM: drawY = clipY + cumY + attrs[2] - lines.length * FontUtil.fontHeight(attrs[3]); break;
                    }

                    // The text starts after the icon's width plus the gap in attrs[8].
                    drawX = clipX + FontUtil.imageWidth(icon) + attrs[8];

                    for (int li = 0; li < lines.length; li++) {
                        FontUtil.drawText(g, drawX, drawY, lines[li], attrs[3],
                                Graphics.TOP | Graphics.LEFT, attrs[4], attrs[5], attrs[6]);
                        drawY += FontUtil.fontHeight(attrs[3]);
                    }
                }

                if (item instanceof DualIconItem) {
                    DualIconItem dii = (DualIconItem) item;
                    short iconA = dii.iconA;
                    short countA = dii.countA;
                    short iconB = dii.iconB;
                    short countB = dii.countB;
                    drawX = clipX;
                    drawY = clipY + cumY;
                    // Each half is drawn only when its count is positive. If countA is 0, iconB
                    // takes the left edge instead of the right half.
                    if (countA > 0) {
                        FontUtil.drawImage(g, drawX, drawY, iconA, 0, Graphics.TOP | Graphics.LEFT);
                        FontUtil.drawNumber(g, drawX + FontUtil.imageWidth(iconA) + 2,
                                drawY + attrs[2] / 2, countA, Graphics.VCENTER | Graphics.LEFT, 62);
                        drawX += clipW / 2;
                    }
                    if (countB > 0) {
                        FontUtil.drawImage(g, drawX, drawY, iconB, 0, Graphics.TOP | Graphics.LEFT);
                        FontUtil.drawNumber(g, drawX + FontUtil.imageWidth(iconB) + 2,
                                drawY + attrs[2] / 2, countB, Graphics.VCENTER | Graphics.LEFT, 62);
                    }
                }

                if (item instanceof ProgressItem) {
                    ProgressItem pi = (ProgressItem) item;
                    short pIcon = pi.iconId;
                    short style = pi.frame;
                    int statId = pi.statId;
                    int pct = pi.percent;

                    int barX = clipX;
                    int barY = clipY + cumY;
                    int barW = clipW;
                    int fillX = 0;
                    int fillY = 0;
                    int fillW = 0;
                    int fillH = 0;

                    // A positive icon is drawn at the left, and the bar is narrowed by the icon's
                    // width.
                    if (pIcon > 0) {
                        FontUtil.drawImage(g, barX, barY + attrs[2] / 2, pIcon, style, Graphics.VCENTER | Graphics.LEFT);
                        barX += FontUtil.imageWidth(pIcon);
                        barW -= FontUtil.imageWidth(pIcon);
                    }

                    FontUtil.drawBar(g, barX, barY + attrs[2] / 2 - FontUtil.imageHeight(statId) / 2, barW, statId);

                    // Only the frame image 322 defines an inner fill area, inset 4 pixels on each
                    // side. Any other id leaves the fill size 0, so only the frame and the number
                    // show.
                    switch (statId) {
                        case 322:
                            fillX = 4;
                            fillY = 4;
                            fillW = barW - 8;
                            fillH = FontUtil.imageHeight(statId) - 8;
                            break;
                    }

                    g.setColor(2865664);
                    // The fill is proportional to percent: a bar 200 wide gives fillW 192, and 50
                    // percent fills 96 pixels, with a light top line and a dark bottom line.
                    g.fillRect(barX + fillX,
                            barY + attrs[2] / 2 - FontUtil.imageHeight(statId) / 2 + fillY,
                            fillW * pct / 100, fillH);
                    g.setColor(6999628);
                    g.drawLine(barX + fillX,
                            barY + attrs[2] / 2 - FontUtil.imageHeight(statId) / 2 + fillY,
                            barX + fillX - 1 + fillW * pct / 100,
                            barY + attrs[2] / 2 - FontUtil.imageHeight(statId) / 2 + fillY);
                    g.setColor(1999360);
                    g.drawLine(barX + fillX,
                            barY + attrs[2] / 2 - FontUtil.imageHeight(statId) / 2 + fillY + fillH - 1,
                            barX + fillX - 1 + fillW * pct / 100,
                            barY + attrs[2] / 2 - FontUtil.imageHeight(statId) / 2 + fillY + fillH - 1);
                    FontUtil.drawNumber(g, barX + fillX + fillW / 2 - FontUtil.imageWidth(65),
                            barY + attrs[2] / 2, pct, Graphics.VCENTER | Graphics.HCENTER, 62);
                    // Image 65 is placed after the centered digits: half the digits' width to the
                    // right of the bar center, less half the image width.
                    FontUtil.drawImage(g,
                            barX + fillX + fillW / 2 + MapRenderer.digitCount(pct) * FontUtil.imageWidth(62) / 2 - FontUtil.imageWidth(65) / 2,
                            barY + attrs[2] / 2, 65, 4, Graphics.VCENTER | Graphics.LEFT);
                }

                if (item instanceof Short) {
                    InventoryScreenLayout.paintStatBars(g, 0, clipX, cumY + clipY, true, false);
                }

                if (item instanceof ProgressBar) {
                    ((ProgressBar) item).paint(g, clipX, cumY + clipY);
                }

                cumY += attrs[2];
                if (cumY > visibleBottom) break;
            }

            // scroll bar with arrows and thumb
            if (this.fontId != 0) {
                // The clip is widened to the screen width so the scroll bar can sit at
                // scrollBarOffset, beyond the list's own width.
                g.setClip(clipX, clipY, FontUtil.screenWidth, clipH);
                if (this.height < this.contentHeight) {
                    FontUtil.drawImage(g, clipX + this.scrollBarOffset, clipY + iconH,
                            this.fontId, 5, Graphics.BOTTOM | Graphics.HCENTER);
                    FontUtil.drawImage(g, clipX + this.scrollBarOffset,
                            clipY + clipH - iconH + iconH, this.fontId, 6, Graphics.BOTTOM | Graphics.HCENTER);
                    if (this.contentHeight > 0) {
                        // The thumb length is the track scaled by the visible fraction, and its
                        // position is scaled over the scroll range. For example, height 100,
                        // arrows 10 high and contentHeight 400 give a track of 80, a thumb of 20
                        // and a travel of 60; scrollY 150 out of 300 puts the thumb at 30.
                        int barLen = (this.height - (iconH << 1)) * this.height / this.contentHeight;
                        int maxScroll = this.height - (iconH << 1) - barLen;
                        int scrollPos = this.scrollY * maxScroll / (this.contentHeight - this.height);
                        // Three stacked rectangles, each smaller than the one before, shade the
                        // thumb using palette colors 29, 30 and 31.
                        g.setColor(FontUtil.color(29));
                        g.fillRect(clipX + this.scrollBarOffset - 4, clipY + iconH + scrollPos, 9, barLen);
                        g.setColor(FontUtil.color(30));
                        g.fillRect(clipX + this.scrollBarOffset - 4 + 1, clipY + iconH + scrollPos + 1, 7, barLen - 2);
                        g.setColor(FontUtil.color(31));
                        g.fillRect(clipX + this.scrollBarOffset - 4 + 1, clipY + iconH + scrollPos + 2, 3, barLen - 3);
                    }
                }
            }
        } else {
            int visibleLeft = this.scrollX;
            int visibleRight = this.scrollX + this.width;
            // Horizontal strip: cumX is each item's left edge relative to the viewport, and items
            // ending left of it are skipped. Only String items are drawn here.
            int cumX = -visibleLeft;

            for (int i = 0; i < this.items.size(); i++) {
                Object item = this.items.elementAt(i);
                int[] attrs = (int[]) this.itemSizes.elementAt(i);
                if (cumX + attrs[1] < 0) {
                    cumX += attrs[1];
                    continue;
                }
                int drawY = clipY;
                int drawX;
                int textAnchor;

                if (item instanceof String) {
                    switch (attrs[0] & (Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT)) {
                        case Graphics.HCENTER:
                            drawX = clipX + clipW / 2;
                            textAnchor = Graphics.TOP | Graphics.HCENTER;
                            break;
                        case Graphics.LEFT:
                        default:
                            drawX = clipX;
                            textAnchor = Graphics.TOP | Graphics.LEFT;
                            break;
                        case Graphics.RIGHT:
                            drawX = clipX + clipW;
                            textAnchor = Graphics.TOP | Graphics.RIGHT;
                            break;
                    }
                    // Content wider than the list ignores the alignment and is placed at its
                    // running x offset, so it moves with scrollX.
                    if (this.width < this.contentWidth) {
                        drawX = cumX + clipX;
                        textAnchor = Graphics.TOP | Graphics.LEFT;
                    }
                    FontUtil.drawText(g, drawX, drawY, (String) item, attrs[3],
                            textAnchor, attrs[4], attrs[5], attrs[6]);
                }

                cumX += attrs[1];
                if (cumX > visibleRight) break;
            }
        }

        // Restores the caller's clip using the original top, since savedClipY may have been
        // replaced by a negative y.
        g.setClip(savedClipX, callerClipY, savedClipW, savedClipH);
    }

    /**
     * Sets how many unpaused frames pass before automatic horizontal scrolling starts.
     */
    public final void setDelay(int ticks) {
        this.pauseTicks = ticks;
        this.delayTicks = 0;
    }

    /**
     * Switches to eased scrolling and moves the target by delta, letting it pass either end by one
     * step. paint clamps scrollY and then snaps the target back. For example, contentHeight 300,
     * height 100 and delta 20 allow a target of 220, which paint pulls back to 200.
     */
    public final void scrollBy(int delta) {
        this.scrollMode = 1;
        this.targetScrollY += delta;
        if (this.targetScrollY > this.contentHeight - this.height + delta) {
            this.targetScrollY = this.contentHeight - this.height + delta;
        }
        if (this.targetScrollY < -Math.abs(delta)) {
            this.targetScrollY = -Math.abs(delta);
        }
    }

    /**
     * Returns to automatic mode at the origin. targetScrollY is left as it was, so a later
     * scrollBy adds to the old target.
     */
    public final void resetScroll() {
        this.scrollX = 0;
        this.scrollY = 0;
        this.scrollMode = 0;
    }

    /**
     * Only the viewport changes; the next paint clamps the scroll range against the new height.
     */
    public final void setHeight(int h) {
        this.height = h;
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }
}
