/*
 * Holds the state of the in-game menus as public static fields that GameEngine, TileMap and the
 * screen layout read and write. buildPages groups building types unlocked by the current chapter
 * into up to five category pages, and showItemDetails fills the shared title and text lists for
 * the focused type. buildActionList picks the actions a building offers from its kind;
 * handleAction either previews an action's text or carries it out, opening a target list, a casino
 * game or the research list. confirmSelection then gives the chosen research item to the desk and
 * its staff and builds the effort panel.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The in-game menus' data: the build menu (categories of building types, price and text of the one shown),
 * the action bar of a building or person, the hire and target lists, the slider and the research items.
 */
public final class MenuData {
    public static int[] firstTileIds = new int[0];
    public static int pageCount;
    public static int[] pageCategories = new int[0];
    public static int[] pageSizes = new int[0];
    public static byte[][] pageBuildings = new byte[0][];
    public static int pageIndex;
    public static int pageShift;
    public static int selectedColumn;
    public static int columnShift;
    public static int iconsFocused;
    public static int price;
    public static int ratingBonus;
    public static boolean pageScrollBarShown;
    public static int priceBlink;
    public static int[] actionTypes = new int[8];
    public static int actionCount;
    public static int selectedAction;
    public static byte[] candidateIndices = new byte[0];
    public static int candidateCount;
    public static int selectedCandidate;
    public static int windowStart;
    public static boolean listScrolls;
    public static byte[] targetTypes = new byte[0];
    public static int targetCount;
    public static int selectedTarget;
    public static int researchCount;
    public static int sliderValue;
    public static int sliderMax = 10;
    public static int[] researchLeft = new int[0];
    private static boolean[] researched = new boolean[0];
    public static boolean hasValidCandidate;
    public static int rank;

    /** The first tile id of each building type, in TileMap.initMap's order. */
    public static void computeFirstTileIds() {
        firstTileIds = new int[GameData.buildingTypes.length];
        int tileId = 1;
        for (int type = 0; type < firstTileIds.length; type++) {
            firstTileIds[type] = tileId;
            // Each type takes width × height ids from 1 on. Example: a 2 × 2 type 0 takes 1 to 4,
            // so type 1 starts at 5.
            tileId += GameData.buildingTypes[type][0] * GameData.buildingTypes[type][1];
        }
    }

    public static void initResearch() {
        researchLeft = new int[GameData.itemData.length];
        researched = new boolean[GameData.itemData.length];
        for (int i = 0; i < researchLeft.length; i++) {
            // Each item needs its column 0 times 100 points of research.
            researchLeft[i] = GameData.itemData[i][0] * 100;
        }
    }

    public static void markResearched(int item) {
        researched[item] = true;
        researchLeft[item] = 0;
    }

    public static boolean isResearched(int item) {
        return researched[item];
    }

    /** The build menu: a page for each category (buildingTypes[18]) that has buildings of this chapter or before. */
    public static void buildPages() {
        // Each of the five category rows is sized for every type; type 0 is never listed.
        byte[][] pages = new byte[5][GameData.buildingTypes.length];
        int[] counts = new int[5];
        for (int type = 1; type < GameData.buildingTypes.length; type++) {
            int page = GameData.buildingTypes[type][18];
            // Column 18 is the category, negative meaning never listed; column 7 is the chapter
            // that unlocks the type.
            if (page >= 0 && GameData.buildingTypes[type][7] <= GameEngine.chapter) {
                pages[page][counts[page]++] = (byte) type;
            }
        }
        pageCount = 0;
        pageCategories = new int[5];
        pageSizes = new int[5];
        pageBuildings = new byte[5][];
        // Empty categories are dropped. Example: types only in categories 1 and 3 give pageCount 2
        // and pageCategories {1, 3}.
        for (int page = 0; page < 5; page++) {
            if (counts[page] > 0) {
                pageCategories[pageCount] = page;
                pageSizes[pageCount] = counts[page];
                pageBuildings[pageCount] = new byte[counts[page]];
                System.arraycopy(pages[page], 0, pageBuildings[pageCount], 0, counts[page]);
                pageCount++;
            }
        }
        // The current selection is kept only while its page and column still exist; otherwise it
        // returns to the first item of the first page.
        if (pageIndex + pageShift >= pageCount || selectedColumn + columnShift >= pageSizes[pageIndex + pageShift]) {
            pageIndex = 0;
            pageShift = 0;
            selectedColumn = 0;
            columnShift = 0;
        }
    }

    private static int[] style(int align, int font, int color) {
        // Slots used: [0] alignment, [3] font, [5] colour; confirmSelection also sets [2] as a row
        // height.
        return new int[] { align, 0, 0, font, 0, color, 0, 0, 0 };
    }

    public static void showItemDetails(int type) {
        price = GameData.buildingTypes[type][5];
        ratingBonus = TileMap.getBuildingCost(type, true);
        // The scroll bar shows when the page has more types than InventoryScreenLayout.maxColumns.
        pageScrollBarShown = pageSizes[pageIndex + pageShift] > InventoryScreenLayout.maxColumns;
        ScrollableList title = GameEngine.titleList;
        title.reset(title.width, title.height, title.alignment);
        title.appendText(StringTable.get(GameData.buildingTypes[type][15]), style(Graphics.TOP | Graphics.LEFT, 2, 0x3C2814));
        ScrollableList text = GameEngine.textList;
        text.reset(text.width, text.height, text.alignment);
        text.appendText(StringTable.get(GameData.buildingTypes[type][16]), style(Graphics.TOP | Graphics.LEFT, 1, 0x3C2814));
        text.appendText(StringTable.get(65728) + ": $" + price + "   " + StringTable.get(65730) + ": +" + ratingBonus, style(Graphics.TOP | Graphics.LEFT, 1, 0x604020));
    }

    /**
     * The actions of a building (fromBuilding) or of the guest seated at it: 0 move, 1 sell, 2 staff (post a member
     * of staff there), 3 hire (at the reception), 4 play (at a casino table), 5 research (at an office desk).
     */
    public static void buildActionList(int type, int kind, boolean fromBuilding) {
        actionCount = 0;
        // Example: kind 10 from the building gives play, staff, move, sell; kind 8 gives hire,
        // move, sell, as the reception gets no staff action.
        if (kind == 10 || kind == 11) {
            actionTypes[actionCount++] = 4;
        }
        if (kind == 8) {
            actionTypes[actionCount++] = 3;
        }
        if (kind == 12) {
            actionTypes[actionCount++] = 5;
        }
        if (kind >= 3 && kind <= 12 && kind != 8) {
            actionTypes[actionCount++] = 2;
        }
        if (fromBuilding) {
            actionTypes[actionCount++] = 0;
            actionTypes[actionCount++] = 1;
        }
        selectedAction = 0;
    }

    public static void showActionTitle(int type, int action) {
        ScrollableList title = GameEngine.titleList;
        title.reset(title.width, title.height, title.alignment);
        // The action's name is text 65782 plus its code.
        title.appendText(StringTable.get(GameData.buildingTypes[type][15]) + ": " + StringTable.get(65782 + actionTypes[action]), style(Graphics.TOP | Graphics.LEFT, 2, 0x3C2814));
    }

    /** Runs an action of the bar (execute), or shows what it would do when it cannot be done now. */
    public static void handleAction(int action, boolean execute, boolean close) {
        int type = GameEngine.targetType;
        // Move, sell and research are always possible; staff needs someone in staff status 4, hire
        // someone in status 1, play a seated guest.
        boolean possible = action < 2 || action == 2 && PartyStats.countStaff(4) > 0 || action == 3 && PartyStats.countStaff(1) > 0
            || action == 4 && GameState.seated(GameEngine.targetSlot) > 0 || action == 5;
        if (!execute) {
            ScrollableList text = GameEngine.textList;
            text.reset(text.width, text.height, text.alignment);
            text.appendText(StringTable.get(65788 + action), style(Graphics.TOP | Graphics.LEFT, 1, 0x3C2814));
            // When impossible a red line is added and the text panel is set to open to its content
            // height, capped at textPanelMaxHeight.
            if (!possible) {
                text.appendText(StringTable.get(157), style(Graphics.TOP | Graphics.LEFT, 1, 0xC00000));
                InventoryScreenLayout.textPanelTarget = Math.min(text.getContentHeight(), InventoryScreenLayout.textPanelMaxHeight);
                InventoryScreenLayout.textPanelMotion = 1;
            }
            return;
        }
        if (!possible) {
            Sound.playSfx(7);
            Feedback.signal();
            return;
        }
        if (close) {
            GameEngine.actionBarOpen = false;
        }
        switch (action) {
            case 0:
                TileMap.pickUpBuilding(type);
                break;
            case 1:
                // Selling sets the deal price from column 6 and opens menu 5.
                GameEngine.dealPrice = GameData.buildingTypes[type][6];
                TileMap.showMenu(5);
                break;
            case 2:
            case 3:
                // Staff lists employed staff (mode 0), hire the applicants (mode 2); with nobody,
                // menu 26 opens instead.
                buildTargetList(action == 2 ? 0 : 2, -1);
                if (targetCount == 0) {
                    hasValidCandidate = false;
                    TileMap.showMenu(26);
                    break;
                }
                // The camera and view are saved so they can be put back after choosing on the map.
                GameEngine.savedCameraTargetX = GameEngine.cameraTargetX;
                GameEngine.savedCameraTargetY = GameEngine.cameraTargetY;
                GameEngine.savedViewX = GameEngine.viewX;
                GameEngine.savedViewY = GameEngine.viewY;
                GameEngine.listMode = action == 2 ? 0 : 1;
                GameEngine.isSelectingTarget = true;
                GameEngine.isPreviewing = true;
                break;
            case 4:
                // Kind 10 starts game 2; any other table starts game 1.
                GameState.start(GameData.buildingTypes[type][17] == 10 ? 2 : 1, GameEngine.targetSlot);
                break;
            case 5:
                candidateCount = 0;
                // At least one byte so the array is never empty; only items below both
                // researchCount and itemData's length are offered.
                candidateIndices = new byte[Math.max(researchCount, 1)];
                for (int item = 0; item < researchCount && item < GameData.itemData.length; item++) {
                    if (!isResearched(item)) {
                        candidateIndices[candidateCount++] = (byte) item;
                    }
                }
                // With everything researched, menu 27 opens instead of the list.
                if (candidateCount == 0) {
                    TileMap.showMenu(27);
                    break;
                }
                selectedCandidate = 0;
                windowStart = 0;
                GameEngine.listMode = 2;
                InventoryScreenLayout.initCandidateList(FontUtil.screenHeight - 2 * FontUtil.imageHeight(310));
                GameEngine.researchListOpen = true;
                break;
        }
    }

    /** The people to choose from: mode 0 the staff employed, 1 the one of object, 2 the applicants. */
    public static void buildTargetList(int mode, int object) {
        targetTypes = new byte[PartyStats.staff.length];
        targetCount = 0;
        for (int m = 0; m < PartyStats.staff.length; m++) {
            short[] member = PartyStats.staff[m];
            // Entries are the members' column 14, not their rows; findStaffRow maps an entry back
            // to a row.
            if (mode == 1 ? member[0] == object && member[1] == 4 : member[1] == (mode == 0 ? 4 : 1)) {
                targetTypes[targetCount++] = (byte) member[14];
            }
        }
        selectedTarget = 0;
        hasValidCandidate = targetCount > 0;
    }

    /** The research item chosen from the list: the staff at this desk work on it, and the player may join at the effort set. */
    public static void confirmSelection() {
        // The list shows a window, so the item is at windowStart plus the selection.
        int item = candidateIndices[windowStart + selectedCandidate];
        GameEngine.researchListOpen = false;
        GameEngine.playerTask = item;
        // The desk's column 3 holds item + 1, leaving 0 for no research.
        FlagTable.data[3][GameEngine.targetSlot] = (byte) (item + 1);
        for (int m = 0; m < PartyStats.staff.length; m++) {
            // Staff posted at this desk (column 9 = slot + 1) switch to the new item.
            if (PartyStats.staff[m][1] == 4 && PartyStats.staff[m][9] == GameEngine.targetSlot + 1) {
                PartyStats.staff[m][10] = (short) item;
            }
        }
        // The effort slider starts at 5 of 10.
        sliderValue = 5;
        sliderMax = 10;
        InventoryScreenLayout.sideMargin = 16;
        InventoryScreenLayout.slotSize = FontUtil.screenWidth - 32;
        InventoryScreenLayout.topEdge = FontUtil.screenHeight / 3;
        ScrollableList text = GameEngine.textList = new ScrollableList(InventoryScreenLayout.slotSize, FontUtil.screenHeight / 3, 0);
        text.setDelay(0);
        text.appendText(StringTable.get(GameData.itemData[item][1]) + ": " + StringTable.get(65794), style(Graphics.TOP | Graphics.LEFT, 1, 0x3C2814));
        int[] bar = style(Graphics.TOP | Graphics.LEFT, 1, 0);
        bar[2] = 32;
        text.items.addElement(new ProgressBar(InventoryScreenLayout.slotSize));
        text.itemSizes.addElement(bar);
        // The bar is added directly to the item vectors, so its 32-pixel row is added to the
        // content height by hand.
        text.contentHeight += 32;
        InventoryScreenLayout.reserveHeight = Math.min(text.getContentHeight(), text.height);
        GameEngine.isConfirming = true;
    }
    /** The staff row of target list entry i, or -1. */
    public static int findStaffRow(int i) {
        if (i < 0 || i >= targetCount) {
            return -1;
        }
        for (int m = 0; m < PartyStats.staff.length; m++) {
            // Two employed members with the same column 14 both map to the first one's row.
            if (PartyStats.staff[m][0] > 0 && PartyStats.staff[m][1] == 4 && PartyStats.staff[m][14] == targetTypes[i]) {
                return m;
            }
        }
        return -1;
    }

    /** The look editor moves to the next part that has a choice; false past the last. */
    public static boolean nextLookPart() {
        for (int p = GameEngine.lookPart + 1; p < 5; p++) {
            // Only parts with two or more choices are stopped at; parts run from 0 to 4.
            if (GameEngine.lookOptionCounts[0][p] >= 2) {
                GameEngine.lookPart = p;
                return true;
            }
        }
        return false;
    }

    public static void previousLookPart() {
        for (int p = GameEngine.lookPart - 1; p >= 0; p--) {
            if (GameEngine.lookOptionCounts[0][p] >= 2) {
                GameEngine.lookPart = p;
                return;
            }
        }
    }
}
