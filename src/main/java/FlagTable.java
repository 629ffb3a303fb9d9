/**
 * The placed buildings: data[row][slot] for 100 slots (row 0 type, 0 = free; 1, 2 anchor tile x, y;
 * 3 research chosen there + 1; 4 worker present; 5 rotation; 6 use mode; 7 tag; 8 parent slot or -1), and counts by type and kind.
 * cursor is the slot that add tries first: a building picked up to move keeps its own.
 */
public final class FlagTable {
    public static byte[][] data = new byte[9][100];
    public static byte[] buildingCounts = new byte[0];
    public static byte[] upgradeCounts = new byte[17];
    public static byte[] amounts = new byte[17];
    public static int cursor;

    public static void add(int type, int x, int y, int tag, int rotation, int parent) {
        for (int n = 0; n < 100; n++) {
            // Scans from cursor and wraps around: cursor 98 tries 98, 99, 0, 1 and so on. If all
            // 100 slots are taken, nothing is added.
            int slot = (cursor + n) % 100;
            if (data[0][slot] == 0) {
                // Stored as bytes: values above 127 wrap negative, while parent -1 fits.
                data[0][slot] = (byte) type;
                data[1][slot] = (byte) x;
                data[2][slot] = (byte) y;
                data[3][slot] = 0;
                data[4][slot] = 0;
                data[5][slot] = (byte) rotation;
                data[6][slot] = 0;
                data[7][slot] = (byte) tag;
                data[8][slot] = (byte) parent;
                buildingCounts[type]++;
                amounts[GameData.buildingTypes[type][17]]++;
                // Reset after every add, so only the next add after setting cursor starts there.
                cursor = 0;
                return;
            }
        }
    }

    /** Drops the entries whose building is no longer on the map (and the ones that hang on them), then counts again. */
    public static void rebuild() {
        for (int slot = 0; slot < 100; slot++) {
            int type = data[0][slot];
            // A slot stays only while the building nearest its anchor tile is still of its type.
            if (type > 0 && TileMap.tileTypeOf[TileMap.findNearestBuilding(data[1][slot], data[2][slot], false)] != type) {
                data[0][slot] = 0;
            }
        }
        // Runs after the first pass so entries whose parent slot was cleared there are dropped as
        // well.
        for (int slot = 0; slot < 100; slot++) {
            if (data[0][slot] > 0 && data[8][slot] >= 0 && data[0][data[8][slot]] == 0) {
                data[0][slot] = 0;
            }
        }
        // The counts are rebuilt from scratch from the slots that are left, not adjusted.
        for (int i = 0; i < buildingCounts.length; i++) {
            buildingCounts[i] = 0;
        }
        for (int i = 0; i < amounts.length; i++) {
            amounts[i] = 0;
        }
        for (int slot = 0; slot < 100; slot++) {
            if (data[0][slot] > 0) {
                buildingCounts[data[0][slot]]++;
                amounts[GameData.buildingTypes[data[0][slot]][17]]++;
            }
        }
    }
}
