/**
 * The game's tables. Text ids here are of group 0 (/t0.txt): building names 200+type and descriptions 240+type,
 * staff names 300+row, research items 330+row, level intros 400+10*chapter+level, chapter ends 450+chapter, tips 500+row.
 */
public final class GameData {
    /**
     * buildingTypes[type]: 0-1 size x, y; 2 flat; 3 rotations; 4 map sprite; 5 price; 6 sale value; 7 first chapter;
     * 8 rating; 9 % less per copy owned; 10 area power; 11 % falloff a ring; 12 rings - 1; 13-14 icon image, frame;
     * 15 name; 16 description; 17 kind (1 bed, 2 decoration with aura, 3 food, 4 drink, 5 shop, 6 service, 7 show,
     * 8 reception, 9 gaming, 10 blackjack, 11 roulette, 12 staff desk, 13 on a wall, 14 outdoor, 15 outdoor fixed);
     * 18 build menu page; 19-23 access cells; 24 clickable height; 25 overlay shift.
     */
    public static int[][] buildingTypes;
    /** levelData[chapter]: 0-1 map size; 2 levels; 3 money; 4 daily rent; 5 rating x2; 6 -; 7 research done; 8-11 caps of stats 0, 2, 1, 3; 12 end text. */
    public static int[][] levelData;
    /** levelGoals[chapter][level]: the goals (-1 none), see TileMap.loadGoals; 23 days; 24 intro; 25 time; 26 research items. */
    public static int[][][] levelGoals;
    /** waveData[chapter][level]: guest interval at low / high rating, rating range, most guests at low / high, least rating. */
    public static int[][][] waveData;
    /** rangeData[chapter][level]: staff rows offered first, last; -; -; most candidates; least rating. */
    public static int[][][] rangeData;
    /** characterData[row]: stats 0-3, look, badge, daily wage, name, message. */
    public static short[][] characterData;
    /** itemData[row]: work / 100, name, icon image, frame, stat, bonus 1-3. */
    public static int[][] itemData;
    /** requirementSets[row]: triples of building type, count, kind 0. */
    public static byte[][] requirementSets;
    /** tips[row]: -, text, image, frame, -, -, -, -, -, second text. */
    public static int[][] tips;
    /** wallStyles[chapter][1]: wall sets of wall styles 1 and 2, and of the outdoor walls. */
    public static int[][][] wallStyles;

    public static void init() {
        // Loads once; later calls keep the tables already built.
        if (buildingTypes == null) {
            load();
        }
    }

    private static int[] building(int sizeX, int sizeY, int flat, int rotations, int price, int rating, int power, int kind, int page) {
        // Defaults: the sale value is half the price (75 becomes 37), 10% less per copy, 40%
        // falloff, one more ring when power > 0, icon image 75, and a clickable height of 24 + 8
        // per tile of size x (40 for size 2).
        return new int[] { sizeX, sizeY, flat, rotations, 0, price, price / 2, 0, rating, 10, power, 40, power > 0 ? 1 : 0,
                           75, 0, 0, 0, kind, page, 0, 0, 0, 0, 0, 24 + 8 * sizeX, 0 };
    }

    private static int[] goals(int money, int rating, int guests, int roomRevenue, int set, int staff, int days, int intro, int items) {
        // Goals 0..23 start at -1 (none); field 25 is always 999.
        int[] row = new int[27];
        for (int i = 0; i < 24; i++) {
            row[i] = -1;
        }
        row[0] = money;
        row[1] = rating;
        row[3] = guests;
        row[5] = roomRevenue;
        row[18] = set;
        row[19] = staff;
        row[23] = days;
        row[24] = intro;
        row[25] = 999;
        row[26] = items;
        return row;
    }

    public static void load() {
        // Row 0 is all zero so rows line up with type numbers; type 0 marks a free slot in
        // FlagTable.
        buildingTypes = new int[][] {
            new int[26],
            building(1, 1, 0, 1, 40, 2, 20, 2, 3),    // 1 potted plant
            building(1, 2, 0, 2, 120, 4, 0, 0, 3),    // 2 sofa
            building(1, 1, 0, 1, 60, 3, 0, 13, 3),    // 3 painting
            building(1, 3, 0, 2, 300, 2, 0, 8, 0),    // 4 reception desk
            building(1, 2, 0, 2, 150, 3, 0, 1, 0),    // 5 single bed
            building(2, 2, 0, 2, 300, 5, 0, 1, 0),    // 6 double bed
            building(1, 1, 0, 2, 80, 2, 0, 0, 0),     // 7 wardrobe
            building(1, 3, 0, 2, 350, 4, 0, 4, 1),    // 8 bar counter
            building(2, 2, 0, 1, 200, 3, 0, 3, 1),    // 9 dining table
            building(1, 2, 0, 2, 250, 2, 0, 3, 1),    // 10 stove
            building(1, 1, 0, 2, 400, 3, 0, 9, 2),    // 11 slot machine
            building(1, 2, 0, 2, 250, 1, 0, 12, 4),   // 12 office desk
            building(1, 3, 0, 2, 400, 4, 0, 3, 1),    // 13 buffet
            building(2, 3, 0, 2, 800, 6, 0, 10, 2),   // 14 blackjack table
            building(1, 2, 0, 2, 250, 2, 0, 5, 4),    // 15 gift stand
            building(2, 3, 0, 2, 900, 6, 0, 11, 2),   // 16 roulette table
            building(2, 2, 0, 1, 250, 4, 0, 3, 1),    // 17 large dining table
            building(2, 3, 0, 2, 700, 5, 0, 7, 4),    // 18 stage
            building(2, 2, 0, 2, 450, 7, 0, 1, 0),    // 19 deluxe bed
            building(1, 1, 0, 1, 50, 2, 20, 2, 3),    // 20 floor lamp
            building(1, 2, 0, 2, 200, 2, 0, 4, 1),    // 21 bar stools
            building(2, 2, 0, 1, 600, 5, 0, 6, 4),    // 22 spa bath
            building(1, 2, 0, 2, 250, 2, 0, 5, 4),    // 23 shop shelf
            building(2, 2, 0, 1, 500, 4, 0, 9, 2),    // 24 card table
            building(1, 1, 0, 1, 40, 1, 0, 13, 3),    // 25 wall clock
            building(1, 2, 0, 2, 100, 3, 0, 0, 3),    // 26 armchair
            building(1, 1, 0, 2, 150, 1, 0, 4, 1),    // 27 vending machine
            building(1, 1, 0, 2, 300, 3, 0, 7, 4),    // 28 jukebox
            building(1, 2, 0, 2, 500, 6, 40, 2, 3),   // 29 aquarium
            building(2, 2, 0, 1, 0, 3, 30, 14, -1),   // 30 fountain
            building(1, 1, 0, 1, 0, 1, 0, 15, -1)     // 31 tree
        };
        // Starts at 1 so row 0 stays all zero.
        for (int type = 1; type < buildingTypes.length; type++) {
            // Map sprites step by 3: type 1 gets 99 and type 31 gets 189.
            buildingTypes[type][4] = 96 + type * 3;
            buildingTypes[type][14] = type;
            buildingTypes[type][15] = 200 + type;
            buildingTypes[type][16] = 240 + type;
            // Types are spread over chapters 0..4 by position. With 32 rows, type 6 gives 30 / 32
            // = 0, type 7 gives 1 and type 31 gives 4. Adding rows moves these.
            buildingTypes[type][7] = type * 5 / buildingTypes.length;
        }
        // Set after the loop so these two values replace the stepped ones (138 and 144).
        buildingTypes[14][4] = 115;
        buildingTypes[16][4] = 132;
        levelData = new int[][] {
            { 16, 16, 3, 1500, 50, 20, 0, 0, 100, 50, 50, 30, 450 },
            { 20, 22, 3, 2500, 80, 30, 0, 3, 150, 80, 80, 40, 451 },
            { 20, 18, 3, 3500, 120, 40, 0, 6, 200, 100, 100, 60, 452 },
            { 24, 22, 3, 5000, 160, 50, 0, 9, 250, 120, 120, 80, 453 },
            { 26, 24, 3, 7000, 200, 60, 0, 12, 300, 150, 150, 100, 454 }
        };
        levelGoals = new int[5][][];
        waveData = new int[5][][];
        rangeData = new int[5][][];
        for (int ch = 0; ch < 5; ch++) {
            // Goals grow with the chapter. Example: chapter 0, level 0 asks a rating of 15 and 4
            // guests, with no staff goal, over 8 days.
            int scale = ch + 1;
            levelGoals[ch] = new int[][] {
                goals(-1, 15 * scale, 4 * scale, -1, -1, ch > 0 ? 1 : -1, 8, 400 + 10 * ch, 3 + 3 * ch),
                goals(1500 + 1000 * scale, 25 * scale, -1, 200 * scale, -1, -1, 10, 401 + 10 * ch, 3 + 3 * ch),
                goals(-1, 40 * scale, 8 * scale, -1, 1 + ch % 3, ch > 1 ? 2 : -1, 12, 402 + 10 * ch, 3 + 3 * ch),
                null
            };
            // Level 3 is the same array as level 2, so changing one changes both.
            levelGoals[ch][3] = levelGoals[ch][2];
            waveData[ch] = new int[4][];
            rangeData[ch] = new int[4][];
            for (int lv = 0; lv < 4; lv++) {
                waveData[ch][lv] = new int[] { 240 - 20 * lv, 60, 5 * ch, 40 * scale, 3 + lv, 8 + 2 * ch, 0 };
                // Staff rows run from 2 * ch to 2 * ch + 3. In chapter 4 that is 8..11, which ends
                // at the last row of characterData.
                rangeData[ch][lv] = new int[] { 2 * ch, 2 * ch + 3, 0, 0, 2 + lv, 0 };
            }
        }
        characterData = new short[][] {
            { 40, 0, 20, 0, 1, 1, 20, 300, -1 }, { 0, 40, 30, 0, 2, 1, 25, 301, -1 },
            { 20, 30, 0, 0, 3, 1, 25, 302, -1 }, { 0, 0, 40, 30, 4, 2, 30, 303, -1 },
            { 50, 20, 0, 0, 5, 2, 30, 304, -1 }, { 0, 50, 20, 10, 6, 2, 35, 305, -1 },
            { 30, 0, 50, 0, 7, 2, 35, 306, -1 }, { 0, 30, 0, 60, 8, 3, 40, 307, -1 },
            { 60, 30, 0, 0, 9, 3, 45, 308, -1 }, { 0, 60, 40, 0, 10, 3, 45, 309, -1 },
            { 40, 0, 70, 20, 11, 4, 50, 310, -1 }, { 30, 40, 30, 70, 12, 4, 60, 311, -1 }
        };
        itemData = new int[15][];
        for (int i = 0; i < itemData.length; i++) {
            // Example, item 7: 200, name 337, image 74 frame 1, stat 3, bonuses 7, 0, 0. Frames
            // stay within image 74's 3 columns.
            itemData[i] = new int[] { 100 + 50 * (i / 3), 330 + i, 74, i % 3, i % 4, 5 + i / 3, 0, i % 2 == 0 ? 5 : 0 };
        }
        // Set 0 is empty; the goals use sets 1..3.
        requirementSets = new byte[][] { {}, { 5, 2, 0 }, { 9, 1, 0, 8, 1, 0 }, { 14, 1, 0 } };
        tips = new int[][] { { 0, 500, -1, 0, 0, 0, 0, 0, 0, 501 } };
        wallStyles = new int[5][][];
        for (int ch = 0; ch < 5; ch++) {
            // Alternates by chapter: even chapters get 1, 2, 3 and odd chapters get 2, 1, 4.
            wallStyles[ch] = new int[][] { {}, { 1 + ch % 2, 2 - ch % 2, 3 + ch % 2 } };
        }
    }
}
