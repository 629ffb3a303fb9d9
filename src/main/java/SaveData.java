import javax.microedition.rms.RecordStore;

/**
 * Saved progress on RMS: record 1 progress (unlockMask, savedValue = bit per save slot in use),
 * record 2 records (GameEngine.bestScore, the per-chapter bests), records 3-5 the game slots
 * (0 free play, 1 career, 2 autosave at each goal) with their dates in saveTable.
 */
public final class SaveData {
    private static final String STORE = "HGsave";

    public static int unlockMask;
    public static int savedValue;
    public static int[][] saveTable = new int[3][5];
    public static int menuId;
    public static int menuRow;
    public static boolean pendingMenu;

    public static boolean hasSave() {
        try {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equals(STORE)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void createSave() {
    }

    public static boolean isValid() {
        return true;
    }

    public static void save() {
    }

    public static void saveBest() {
    }

    public static void setMenu(int slot) {
    }

    public static void openMenu(int slot) {
    }

    public static void refresh() {
    }
}
