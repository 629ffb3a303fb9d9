/** The game's tables: buildings, chapters and their levels, goals, arrivals, staff, research items, tips, walls. */
public final class GameData {
    public static int[][] buildingTypes;
    public static int[][] levelData;
    public static int[][][] levelGoals;
    public static int[][][] waveData;
    public static int[][][] rangeData;
    public static short[][] characterData;
    public static int[][] itemData;
    public static byte[][] requirementSets;
    public static int[][] tips;
    public static int[][][] wallStyles;

    public static void init() {
        if (buildingTypes == null) {
            load();
        }
    }

    public static void load() {
        buildingTypes = new int[32][26];
        levelData = new int[5][13];
        levelGoals = new int[5][1][27];
        waveData = new int[5][1][7];
        rangeData = new int[5][1][6];
        characterData = new short[10][9];
        itemData = new int[1][8];
        requirementSets = new byte[][] { {} };
        tips = new int[1][10];
        wallStyles = new int[5][2][3];
    }
}
