/*
 * Computes screen layout metrics for several menu screens and stores them in shared static fields,
 * then draws with them. The three init methods each derive geometry from the screen size and font
 * and image heights. Each one also rebuilds GameEngine.titleList and GameEngine.textList to fit
 * that geometry, replacing the lists set up by the previous screen. drawCandidateList reads the
 * private fields filled by initCandidateList, so initCandidateList must run first. paintStatBars
 * and drawValueBadge draw a character's stat bars and a numeric badge, and need no prior init.
 */
import javax.microedition.lcdui.Graphics;

public final class InventoryScreenLayout {
    /**
     * Screen width and height minus fixed borders and the header image height, used only inside
     * initSlotLayout.
     */
    private static int contentWidth;
    private static int contentHeight;
    public static int leftX;
    public static int marginX;
    public static int innerWidth;
    public static int innerHeight;
    public static int innerPad;
    public static int listTopY;
    public static int cellHeight;
    public static int slotSize;
    private static int rightPad;
    public static int maxColumns;
    private static int rowCount;
    public static int topOffset;
    public static int pageRows;
    public static int columnCount;
    public static int leftEdge;
    public static int topEdge;
    public static int rowWidth;
    public static int titleHeight;
    public static int innerTop;
    public static int listY;
    private static int slotSpan;
    public static int columnSpan;
    public static int cellInner;
    private static int itemMinSpan;
    public static int labelX;
    public static int footerY;
    public static int rightX;
    public static int footerBaseY;
    public static int textPanelMaxHeight;
    public static int textPanelHeight;
    public static int textPanelTarget;
    public static int textPanelMotion;
    public static int sideMargin;
    public static int offsetY;
    public static int reserveHeight;
    private static int panelX;
    private static int panelY;
    private static int listWidth;
    private static int panelHeight;
    private static int rowInset;
    private static int columnWidth;
    private static int rowHeight;
    private static int headerHeight;
    private static int iconX;
    private static int rowPadTop;
    private static int minRowHeight;
    private static int iconSize;
    private static int barX;
    private static int barTopPad;
    private static int barWidth;
    private static int barHeight;
    private static int levelX;
    private static int levelY;
    private static int minContentHeight;
    public static int visibleRows;
    private static int maxBarHeight;
    public static int footerHeight;
    public static int contentBottom;
    public static int gap;
    /**
     * Seven-element style arrays passed to ScrollableList.appendText, filled in initCandidateList;
     * index 0 is an anchor, 2 a font height, 5 and 6 colours, and index 1 stays zero.
     */
    private static int[] titleStyle;
    static int[] labelStyle;
    static int[] extraValues;

    /**
     * Lays out the slot grid: a slot column on the left, a block of rows whose count fits the
     * height, columns of at least itemMinSpan pixels, and a text area below them; it then shows
     * details for the currently selected building.
     */
    public static void initSlotLayout() {
        topOffset = 4 + FontUtil.imageHeight(310);
        gap = 4;
        // footerHeight is the height of image 2 and contentBottom sits 16 pixels above it.
        contentBottom = (footerHeight = FontUtil.imageHeight(2)) - 16;
        slotSize = 32;
        cellHeight = 32;
        innerPad = 8;
        rightPad = 8;
        leftX = innerPad + slotSize;
        itemMinSpan = 56;
        contentWidth = FontUtil.screenWidth - 8;
        contentHeight = FontUtil.screenHeight - 24 - FontUtil.imageHeight(310);
        marginX = 4;
        // Subtracts innerPad + slotSize + rightPad (8 + 32 + 8 = 48) so the inner area starts
        // right of the slot column.
        innerWidth = contentWidth - innerPad - slotSize - rightPad;
        // Whole rows only: innerHeight 200 gives (200 - 8) / 32 = 6 rows.
        rowCount = ((innerHeight = contentHeight - marginX - 8) - 8) / cellHeight;
        int neededHeight;
        // Minimum height for the detail content is 128 plus two and a half medium-font lines; with
        // a 12-pixel font that is 128 + 60 / 2 = 158.
        if ((neededHeight = 128 + 5 * FontUtil.fontHeight(1) / 2) > innerHeight) {
            rowCount = MenuData.pageCount;
            // If the enlarged panel no longer fits below the header, the header overlap changes
            // and marginX is recomputed to centre the panel in the remaining height.
            if ((innerHeight = neededHeight + 8) > FontUtil.screenHeight - topOffset - marginX - 16) {
                topOffset = FontUtil.imageHeight(310) - 16;
                marginX = (FontUtil.screenHeight - topOffset - marginX - 8 - innerHeight) / 2;
                // shrink the content until the margin is at least 2 pixels
                while (marginX < 2) {
                    marginX = (FontUtil.screenHeight - topOffset - marginX - 8 - innerHeight) / 2;
                    innerHeight--;
                }
            }
        }
        leftEdge = leftX;
        topEdge = marginX + 4;
        rowWidth = innerWidth;
        titleHeight = FontUtil.fontHeight(1);
        innerTop = leftX + gap;
        // maxColumns is how many 56-pixel spans fit; it must be at least 1 because the next line
        // divides by it. innerWidth 184 gives slotSpan 180, 3 columns of 60, and cellInner 56.
        maxColumns = (slotSpan = innerWidth - gap) / itemMinSpan;
        slotSpan = (columnSpan = slotSpan / maxColumns) * maxColumns;
        cellInner = columnSpan - 4;
        // Centres the rowCount rows vertically inside innerHeight, offset by the top margin.
        listTopY = marginX + (innerHeight - rowCount * cellHeight) / 2;
        listY = topEdge + titleHeight + 4;
        labelX = leftX + 1 * gap;
        footerY = listY + cellInner + 2 * gap;
        rightX = innerWidth - 2 * gap;
        // Height left for the text area after one cell, a title line and three gaps are taken from
        // innerHeight.
        footerBaseY = innerHeight - cellInner - titleHeight - 3 * gap;
        // Caps the visible page rows at the rows that fit.
        if ((pageRows = MenuData.pageCount) > rowCount) {
            pageRows = rowCount;
        }
        MenuData.iconsFocused = 1;
        GameEngine.titleListHeight = FontUtil.fontHeight(1);
        (GameEngine.titleList = new ScrollableList(rowWidth - 12, GameEngine.titleListHeight, 5)).setDelay(20);
        GameEngine.textListHeight = footerBaseY - 16;
        (GameEngine.textList = new ScrollableList(rightX - 16, GameEngine.textListHeight, 0)).setDelay(0);
        GameEngine.textList.scrollBarOffset = rightX - 16 + FontUtil.imageWidth(298) / 2 - 3;
        // Requires pageIndex + pageShift and selectedColumn + columnShift to already index a valid
        // entry of pageBuildings.
        MenuData.showItemDetails(MenuData.pageBuildings[MenuData.pageIndex + MenuData.pageShift][MenuData.selectedColumn + MenuData.columnShift]);
    }

    /**
     * Lays out a single horizontal row of 36-pixel action cells, centred vertically with a title
     * strip below, and a text panel under that which starts at zero height.
     */
    public static void initActionLayout() {
        topOffset = 0;
        gap = 4;
        sideMargin = 16;
        offsetY = 0;
        slotSize = 32;
        cellHeight = 36;
        // Narrows the side margin from 16 to 4 when 32-pixel actions plus both margins overflow;
        // at width 240, seven actions need 224 + 32 = 256 > 232.
        if (MenuData.actionCount * slotSize + 2 * sideMargin > FontUtil.screenWidth - 8) {
            sideMargin = 4;
        }
        leftEdge = sideMargin - 4;
        titleHeight = FontUtil.fontHeight(2) + 8;
        rowWidth = FontUtil.screenWidth - (leftEdge << 1);
        // offsetY centres the cell row plus title strip on screen; topEdge is the bottom of the
        // cell row.
        topEdge = (offsetY = (FontUtil.screenHeight - cellHeight - titleHeight) / 2) + cellHeight;
        GameEngine.textListHeight = FontUtil.fontHeight(1);
        (GameEngine.textList = new ScrollableList(rowWidth - 16, GameEngine.textListHeight, 0)).setDelay(0);
        GameEngine.textList.scrollBarOffset = rowWidth - 16 + 3;
        // The text panel may grow into whatever remains between the title strip and the image-2
        // footer, less five gaps.
        textPanelMaxHeight = FontUtil.screenHeight - FontUtil.imageHeight(2) - topEdge - titleHeight - 5 * gap;
        textPanelHeight = 0;
        textPanelTarget = 0;
        textPanelMotion = 0;
        GameEngine.titleListHeight = FontUtil.fontHeight(2);
        (GameEngine.titleList = new ScrollableList(rowWidth - 3 * gap, GameEngine.titleListHeight, 5)).setDelay(20);
    }

    /**
     * Draws image 76, or 77 when selected, centred at (x, y), then the number centred 11 pixels to
     * the right, with frame 1 of image 65 placed just left of the number.
     */
    public static void drawValueBadge(Graphics graphics, int x, int y, int value, boolean selected) {
        int iconId = 76;
        if (selected) {
            iconId = 77;
        }
        FontUtil.drawImage(graphics, x, y, iconId, 0, Graphics.VCENTER | Graphics.HCENTER);
        // The number is centred, so its left edge is half its width (digit count times the width
        // of image 62) left of x + 11; the frame is right-aligned one pixel before that.
        FontUtil.drawImage(graphics, x + 11 - 1 - FontUtil.imageWidth(62) * MapRenderer.digitCount(value) / 2, y - 1, 65, 1, Graphics.VCENTER | Graphics.RIGHT);
        FontUtil.drawNumber(graphics, x + 11, y - 1, value, Graphics.VCENTER | Graphics.HCENTER, 62);
    }

    /**
     * Sizes a framed list of candidate items to availableHeight: a header line, then as many
     * fixed-height rows as fit, each with an icon, a labelled progress bar and one stat value.
     */
    public static void initCandidateList(int availableHeight) {
        topOffset = 0;
        gap = 4;
        MenuData.listScrolls = false;
        headerHeight = gap * 3 + FontUtil.fontHeight(2);
        rowInset = gap * 3;
        // Height left for rows after the header and one gap.
        int listSpace = availableHeight - (headerHeight + gap);
        panelX = 2 * gap;
        listWidth = FontUtil.screenWidth - 4 * gap;
        minRowHeight = 48;
        rowPadTop = gap;
        barTopPad = gap;
        barHeight = FontUtil.fontHeight(1) + gap;
        levelY = gap + barHeight + gap;
        minContentHeight = 16 + gap;
        // A row is at least 48 pixels, or a bar plus content if that is taller, plus three gaps;
        // with a 12-pixel font the bar is 16, 16 + 20 < 48, so rowHeight is 60.
        if ((rowHeight = minRowHeight) < barHeight + minContentHeight) {
            rowHeight = barHeight + minContentHeight;
        }
        rowHeight += 3 * gap;
        // Inner row width is listWidth less six gaps.
        columnWidth = (columnWidth = listWidth - 5 * gap) - (0 + gap);
        // A single fitting row is raised to two; zero stays zero. The result is then capped at the
        // candidate count, and scrolling is enabled only when some candidates stay hidden.
        if ((visibleRows = listSpace / rowHeight) == 1) {
            visibleRows = 2;
        }
        if (visibleRows > MenuData.candidateCount) {
            visibleRows = MenuData.candidateCount;
        }
        if (visibleRows < MenuData.candidateCount) {
            MenuData.listScrolls = true;
        }
        iconSize = 48;
        barX = (iconX = gap) + iconSize + gap;
        barWidth = columnWidth - iconSize - iconX - 2 * gap;
        levelX = iconX + iconSize + gap;
        // Centres the rows within the list space and pushes the panel below the header image 310.
        panelY = (listSpace - visibleRows * rowHeight) / 2 + FontUtil.imageHeight(310);
        panelHeight = visibleRows * rowHeight + headerHeight + (gap << 1);
        GameEngine.titleListHeight = FontUtil.fontHeight(2);
        (GameEngine.titleList = new ScrollableList(listWidth - 20, GameEngine.titleListHeight, 5)).setDelay(20);
        GameEngine.textListHeight = FontUtil.fontHeight(1);
        (GameEngine.textList = new ScrollableList(barWidth - 4, GameEngine.textListHeight, 5)).setDelay(0);
        String emptyLabel = "";
        // Only list modes 0 and 1 give the title a string from the string table.
        if (GameEngine.listMode == 1 || GameEngine.listMode == 0) {
            emptyLabel = StringTable.get(142);
        }
        titleStyle = new int[7];
        labelStyle = new int[7];
        titleStyle[0] = Graphics.TOP | Graphics.LEFT;
        titleStyle[2] = FontUtil.fontHeight(2);
        titleStyle[3] = 2;
        titleStyle[4] = 2;
        titleStyle[5] = FontUtil.color(27);
        titleStyle[6] = FontUtil.color(28);
        labelStyle[0] = Graphics.VCENTER | Graphics.LEFT;
        labelStyle[2] = FontUtil.fontHeight(1);
        labelStyle[3] = 1;
        labelStyle[4] = 0;
        labelStyle[5] = FontUtil.color(27);
        labelStyle[6] = 0;
        GameEngine.titleList.resetScroll();
        GameEngine.titleList.scrollStep = 8;
        GameEngine.titleList.setDelay(10);
        GameEngine.titleList.height = FontUtil.fontHeight(1);
        GameEngine.titleList.appendText(emptyLabel, titleStyle);
        GameEngine.textList.resetScroll();
        GameEngine.textList.scrollStep = 8;
        GameEngine.textList.setDelay(10);
        GameEngine.textList.height = FontUtil.fontHeight(1) + 2;
        // Pulls the window back so it never runs past the last candidate, moving the
        // window-relative selection by the same amount so the same item stays selected. With 10
        // candidates, 4 visible, windowStart 8 and selection 1 (item 9), windowStart becomes 6 and
        // selection 3, still item 9.
        if (MenuData.windowStart + visibleRows > MenuData.candidateCount) {
            MenuData.selectedCandidate += MenuData.windowStart - (MenuData.candidateCount - visibleRows);
            MenuData.windowStart = MenuData.candidateCount - visibleRows;
        }
    }

    /**
     * Draws the panel set up by initCandidateList, the title, a scroll bar when the list scrolls,
     * and then each visible row from windowStart.
     */
    public static void drawCandidateList(Graphics graphics) {
        graphics.setColor(127, 0, 0);
        FontUtil.drawPanel(graphics, panelX, panelY + topOffset, listWidth, panelHeight, 298, 16316141, true);
        if (GameEngine.titleList != null) {
            GameEngine.titleList.paint(graphics, panelX + gap * 3, panelY + (gap << 1) + topOffset, Graphics.TOP | Graphics.LEFT);
        }
        // rowY excludes topOffset; each draw call below adds it where needed.
        int rowY = panelY + headerHeight;
        if (MenuData.listScrolls) {
            // scroll arrows and thumb
            FontUtil.drawImage(graphics, panelX + listWidth - 3, panelY + headerHeight + 2 + topOffset, 2, 5, Graphics.TOP | Graphics.HCENTER);
            FontUtil.drawImage(graphics, panelX + listWidth - 3, panelY + panelHeight - 2 * gap - 2 + topOffset, 2, 6, Graphics.BOTTOM | Graphics.HCENTER);
            int maxIndex = MenuData.candidateCount - 1;
            int trackSpace = panelHeight - headerHeight - 2 * gap - 8 - 2 * FontUtil.imageHeight(2);
            int thumbHeight;
            // The thumb shrinks as the list grows: track 100, 10 candidates of 60 pixels gives
            // 10000 / 600 = 16, with a minimum of 8.
            if ((thumbHeight = trackSpace * trackSpace / (MenuData.candidateCount * rowHeight)) < 8) {
                thumbHeight = 8;
            }
            // The thumb position is proportional to the absolute selected index: with track 100,
            // thumb 16 and 10 candidates, item 9 gives 9 * 84 / 9 = 84, the bottom of the track.
            int thumbOffset = (MenuData.windowStart + MenuData.selectedCandidate) * (trackSpace - thumbHeight) / maxIndex;
            graphics.setColor(FontUtil.color(29));
            // Three stacked rectangles, 9, 7 and 3 pixels wide, give the thumb a border, a body
            // and a highlight.
            graphics.fillRect(panelX + listWidth - 4 - 3, panelY + headerHeight + 4 + thumbOffset + FontUtil.imageHeight(2) + topOffset, 9, thumbHeight);
            graphics.setColor(FontUtil.color(30));
            graphics.fillRect(panelX + listWidth - 4 - 3 + 1, panelY + headerHeight + 4 + thumbOffset + FontUtil.imageHeight(2) + 1 + topOffset, 7, thumbHeight - 2);
            graphics.setColor(FontUtil.color(31));
            graphics.fillRect(panelX + listWidth - 4 - 3 + 1, panelY + headerHeight + 4 + thumbOffset + FontUtil.imageHeight(2) + 2 + topOffset, 3, thumbHeight - 3);
        }
        for (int row = 0; row < visibleRows; row++) {
            byte itemId = MenuData.candidateIndices[MenuData.windowStart + row];
            graphics.setColor(14272655);
            // The selected row first gets a larger, darker rectangle half a gap beyond the row on
            // each side, then a different fill colour.
            if (MenuData.selectedCandidate == row) {
                graphics.setColor(6320963);
                graphics.fillRect(panelX + rowInset - gap / 2, rowY - gap / 2 + topOffset, columnWidth + gap, rowHeight);
                graphics.setColor(14080922);
            }
            graphics.fillRect(panelX + rowInset, rowY + topOffset, columnWidth, rowHeight - gap);
            int iconImage = GameData.itemData[itemId][2];
            int iconFrame = GameData.itemData[itemId][3];
            FontUtil.drawImage(graphics, panelX + rowInset + iconX + iconSize / 2, rowY + rowPadTop + iconSize / 2, 75, 0, Graphics.VCENTER | Graphics.HCENTER);
            graphics.setColor(11783307);
            graphics.fillRect(panelX + rowInset + barX, rowY + barTopPad + topOffset, barWidth, barHeight);
            graphics.setColor(6508079);
            graphics.drawRect(panelX + rowInset + barX, rowY + barTopPad + topOffset, barWidth - 1, barHeight - 1);
            int nameWidth = barWidth - 4;
            int percent = 0;
            int fillWidth = nameWidth;
            if (!MenuData.isResearched(itemId)) {
                // An unresearched item's bar shrinks by the share still left. With itemData[0] 50,
                // researchLeft 2500 and nameWidth 100, fillWidth is 100 - 250000 / 5000 = 50 and
                // percent is 2500 / 50 = 50.
                fillWidth = nameWidth - MenuData.researchLeft[itemId] * nameWidth / (GameData.itemData[itemId][0] * 100);
                percent = MenuData.researchLeft[itemId] / GameData.itemData[itemId][0];
            }
            if (fillWidth > 0) {
                graphics.setColor(16777215);
                graphics.fillRect(panelX + rowInset + barX + 2, rowY + barTopPad + 2 + topOffset, fillWidth, barHeight - 4);
            }
            String label = "";
            // Clips the label to the bar's inside; the clip is reset to the full screen after the
            // label is drawn.
            graphics.setClip(panelX + rowInset + barX + 2, rowY + barTopPad + topOffset, barWidth - 4, barHeight);
            // Researched items, and items at exactly 0 or 100, show their name; anything in
            // between shows 100 minus percent followed by "%".
            if (percent == 0 || percent == 100) {
                label = StringTable.get(GameData.itemData[itemId][1]);
            }
            if (percent > 0 && percent < 100) {
                label = (100 - percent) + "%";
            }
            int align = Graphics.VCENTER | Graphics.HCENTER;
            int labelOffset = barWidth / 2;
            int useScroller = 0;
            // labels wider than the bar scroll on the selected row
            if (FontUtil.textWidth(label, FontUtil.getFont(1)) > barWidth - 4) {
                align = Graphics.VCENTER | Graphics.LEFT;
                labelOffset = 2;
                if (MenuData.selectedCandidate == row) {
                    useScroller = 1;
                }
            }
            if (useScroller != 0) {
                // The scroller is rebuilt only after the cursor moves, then the flag is cleared so
                // the scroll position carries over between frames.
                if (GameEngine.cursorMoved) {
                    GameEngine.textList.reset(barWidth - 4, GameEngine.textListHeight, 5);
                    GameEngine.textList.appendText(label, labelStyle);
                    GameEngine.textList.resetScroll();
                    GameEngine.textList.scrollStep = 8;
                    GameEngine.cursorMoved = false;
                }
                if (GameEngine.textList != null) {
                    GameEngine.textList.paint(graphics, panelX + rowInset + barX + labelOffset, rowY + barTopPad + barHeight / 2 + topOffset, align);
                }
            } else {
                String text = StringTable.format(label);
                FontUtil.drawText(graphics, panelX + rowInset + barX + labelOffset, rowY + barTopPad + barHeight / 2 + topOffset, text, 1, align, 0, 11365164, 0);
            }
            graphics.setClip(0, 0, FontUtil.screenWidth, FontUtil.screenHeight);
            int cursorX = panelX + rowInset + levelX + gap / 2;
            // Shows only the first of item fields 5 to 7 that is positive: its icon frame, frame 6
            // of image 65 and the value. Setting slot to 3 ends the loop.
            for (int slot = 0; slot < 3; slot++) {
                if (GameData.itemData[itemId][slot + 5] > 0) {
                    FontUtil.drawFrame(graphics, cursorX, rowY + levelY + gap / 2 + topOffset, 74, slot);
                    int valueX = cursorX + (FontUtil.imageWidth(74) + gap / 2);
                    FontUtil.drawFrame(graphics, valueX, rowY + levelY + topOffset, 65, 6);
                    cursorX = valueX + FontUtil.imageWidth(65);
                    FontUtil.drawNumber(graphics, cursorX, rowY + levelY + gap / 2 + topOffset, GameData.itemData[itemId][slot + 5], Graphics.TOP | Graphics.LEFT, 62);
                    slot = 3;
                }
            }
            // While percent is above zero, researchLeft / 1000 is drawn right-aligned at the bar's
            // right end, with frame 2 of image 65 just left of its digits.
            int levelValue = MenuData.researchLeft[itemId] / 1000;
            if (percent > 0) {
                FontUtil.drawNumber(graphics, panelX + rowInset + barWidth + barX - gap / 2, rowY + levelY + gap / 2 + topOffset, levelValue, Graphics.TOP | Graphics.RIGHT, 62);
                FontUtil.drawImage(graphics, panelX + rowInset + barWidth + barX - gap / 2 - FontUtil.imageWidth(62) * MapRenderer.digitCount(levelValue), rowY + levelY + gap / 2 + topOffset, 65, 2, Graphics.TOP | Graphics.RIGHT);
            }
            // The item icon is drawn last, so it sits on top of the image 75 drawn earlier at the
            // same centre.
            FontUtil.drawImage(graphics, panelX + rowInset + iconX + iconSize / 2, rowY + rowPadTop + iconSize / 2, iconImage, iconFrame, Graphics.VCENTER | Graphics.HCENTER);
            rowY += rowHeight;
        }
    }

    /**
     * Draws one 40-pixel vertical bar for each of the first four character stats that is positive,
     * then, unless compact, the name with optional arrows and a value badge.
     */
    public static void paintStatBars(Graphics graphics, int listIndex, int x, int y, boolean compact, boolean showValue) {
        gap = 4;
        maxBarHeight = 40;
        int slotIndex = MenuData.findStaffRow(listIndex);
        int statCount = 0;
        for (int i = 0; i < 4; i++) {
            if (GameData.characterData[MenuData.targetTypes[listIndex]][i] > 0) {
                statCount++;
            }
        }
        // In full mode, y is fixed near the bottom of the screen, raised by the badge height when
        // showValue is set, and x centres the bars. At width 240 with three stats, (240 - 140) / 2
        // + 36 / 2 = 68.
        if (!compact) {
            y = FontUtil.screenHeight - 4 - FontUtil.imageHeight(2) - 32 - FontUtil.fontHeight(1);
            if (showValue) {
                y -= FontUtil.imageHeight(76);
            }
            x = (FontUtil.screenWidth - 128 - 3 * gap) / 2 + (4 - statCount) * (32 + gap) / 2;
        } else {
            y += 48;
        }
        for (int statIndex = 0; statIndex < 4; statIndex++) {
            if (GameData.characterData[MenuData.targetTypes[listIndex]][statIndex] > 0) {
                short statValue;
                // A character with a staff row uses its stored stat from PartyStats.staff;
                // otherwise the base value from characterData is used.
                if (slotIndex >= 0) {
                    statValue = PartyStats.staff[slotIndex][statIndex + 4];
                } else {
                    statValue = GameData.characterData[MenuData.targetTypes[listIndex]][statIndex];
                }
                int extraBonus = 0;
                // Stats 0 and 1 gain 5 for each positive field 5 or 7 of every researched item
                // whose field 4 matches the stat index.
                if (statIndex == 0 || statIndex == 1) {
                    for (int itemIndex = 0; itemIndex < MenuData.researchCount; itemIndex++) {
                        if (MenuData.isResearched(itemIndex) && GameData.itemData[itemIndex][4] == statIndex) {
                            if (GameData.itemData[itemIndex][5] > 0) {
                                extraBonus += 5;
                            }
                            if (GameData.itemData[itemIndex][7] > 0) {
                                extraBonus += 5;
                            }
                        }
                    }
                }
                // Values are percentages of the 40-pixel bar: stat 75 fills 30 pixels and bonus 10
                // fills 4. The bonus is trimmed so the total does not pass 40.
                int barFill = statValue * maxBarHeight / 100;
                int extraFill = extraBonus * maxBarHeight / 100;
                if (barFill + extraFill > 40) {
                    extraFill = 40 - barFill;
                }
                // Drawing order: base fill from the bottom, bonus above it, image 303, black over
                // the unfilled top, then frame 301 and the stat icon below the bar.
                graphics.setColor(16777215);
                graphics.fillRect(x + 8, y - barFill, 16, barFill);
                graphics.setColor(11992832);
                graphics.fillRect(x + 8, y - barFill - extraFill, 16, extraFill);
                FontUtil.drawImage(graphics, x + 16, y, 303, 0, Graphics.BOTTOM | Graphics.HCENTER);
                graphics.setColor(0);
                graphics.fillRect(x + 8, y - maxBarHeight, 16, maxBarHeight - barFill - extraFill);
                FontUtil.drawImage(graphics, x, y, 301);
                FontUtil.drawImage(graphics, x + 16, y + 16, 25, statIndex, Graphics.VCENTER | Graphics.HCENTER);
                // Each shown bar moves x by 32 plus one gap, so the bars pack left with no holes
                // for zero stats.
                x += 32 + gap;
            }
        }
        if (!compact) {
            // The name is centred below the bars; when more than one target exists, arrow frames 7
            // and 8 of image 2 are placed 2 pixels outside the name on each side.
            int nameY = y + 32 + 4;
            String nameText;
            int nameWidth = FontUtil.textWidth(nameText = StringTable.format(StringTable.get(GameData.characterData[MenuData.targetTypes[listIndex]][7])), FontUtil.getFont(1));
            FontUtil.drawText(graphics, FontUtil.screenWidth / 2, nameY, nameText, 1, Graphics.TOP | Graphics.HCENTER, 1, 16777215, 0);
            if (MenuData.targetCount > 1) {
                FontUtil.drawImage(graphics, FontUtil.screenWidth / 2 - nameWidth / 2 - 2, nameY + FontUtil.fontHeight(1) / 2, 2, 7, Graphics.VCENTER | Graphics.RIGHT);
                FontUtil.drawImage(graphics, FontUtil.screenWidth / 2 + nameWidth / 2 + 2, nameY + FontUtil.fontHeight(1) / 2, 2, 8, Graphics.VCENTER | Graphics.LEFT);
            }
            // The badge shows characterData field 5, one line plus half a badge below the name
            // top.
            if (showValue) {
                short bonus = GameData.characterData[MenuData.targetTypes[listIndex]][5];
                int valueY = nameY + (FontUtil.fontHeight(1) + FontUtil.imageHeight(76) / 2 + 2);
                drawValueBadge(graphics, FontUtil.screenWidth / 2, valueY, bonus, false);
                return;
            }
            FontUtil.fontHeight(1);
        }
    }
}
