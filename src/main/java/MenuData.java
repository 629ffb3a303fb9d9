/**
 * The in-game menus' data: the build menu (categories of building types, price and text of the one shown),
 * the action bar of a building or person, the hire and target lists, the slider and the research items.
 */
public final class MenuData {
    public static int[] slotBaseIds = new int[0];
    public static int slotCount;
    public static int[] slotTypes = new int[0];
    public static int[] slotCounts = new int[0];
    public static byte[][] slotMembers = new byte[0][];
    public static int pageIndex;
    public static int pageShift;
    public static int selectedSlot;
    public static int selectedRow;
    public static int scrollOffset;
    public static int requiredLevel;
    public static int bonusValue;
    public static boolean isConfirmingShown;
    public static int cursorRow;
    public static int[] actionTypes = new int[8];
    public static int actionCount;
    public static int flagCount;
    public static byte[] candidateIndices = new byte[0];
    public static int candidateCount;
    public static int selectedCandidate;
    public static int windowStart;
    public static boolean refreshNeeded;
    public static byte[] sortedIndices = new byte[0];
    public static int sortedCount;
    public static int targetIndex;
    public static int listSize;
    public static int listOffset;
    public static int maxListOffset = 10;
    public static int[] itemScores = new int[0];
    private static boolean[] removed = new boolean[0];
    public static boolean hasValidCandidate;
    public static int rank;

    /** The first tile id of each building type, in TileMap.initMap's order. */
    public static void computeSlotBases() {
        slotBaseIds = new int[GameData.buildingTypes.length];
        int tileId = 1;
        for (int type = 0; type < slotBaseIds.length; type++) {
            slotBaseIds[type] = tileId;
            tileId += GameData.buildingTypes[type][0] * GameData.buildingTypes[type][1];
        }
    }

    public static void initItemScores() {
        itemScores = new int[GameData.itemData.length];
        removed = new boolean[GameData.itemData.length];
        for (int i = 0; i < itemScores.length; i++) {
            itemScores[i] = GameData.itemData[i][0] * 100;
        }
    }

    public static void markRemoved(int item) {
        removed[item] = true;
        itemScores[item] = 0;
    }

    public static boolean isRemoved(int item) {
        return removed[item];
    }

    public static void buildSlotLists() {
    }

    public static void showItemDetails(int type) {
    }

    public static void buildActionList(int type, int kind, boolean fromBuilding) {
    }

    public static void showSlotDescription(int type, int action) {
    }

    public static void handleAction(int action, boolean execute, boolean close) {
    }

    public static void buildTargetList(int mode, int object) {
    }

    public static void confirmSelection() {
    }

    /** The staff row of target list entry i, or -1. */
    public static int findSlotIndex(int i) {
        if (i < 0 || i >= sortedCount) {
            return -1;
        }
        for (int m = 0; m < PartyStats.members.length; m++) {
            if (PartyStats.members[m][0] > 0 && PartyStats.members[m][1] == 4 && PartyStats.members[m][14] == sortedIndices[i]) {
                return m;
            }
        }
        return -1;
    }

    /** The look editor moves to the next part that has a choice; false past the last. */
    public static boolean advanceToNextFlag() {
        for (int p = GameEngine.choiceIndex + 1; p < 5; p++) {
            if (GameEngine.choiceTable[0][p] >= 2) {
                GameEngine.choiceIndex = p;
                return true;
            }
        }
        return false;
    }

    public static void rewindToPrevFlag() {
        for (int p = GameEngine.choiceIndex - 1; p >= 0; p--) {
            if (GameEngine.choiceTable[0][p] >= 2) {
                GameEngine.choiceIndex = p;
                return;
            }
        }
    }
}
