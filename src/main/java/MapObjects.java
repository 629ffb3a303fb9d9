/**
 * The characters on the map: objects[i][col] for 35 objects (0 is the player). Columns: 0 id (1 player,
 * 100+g guest, 200+m staff, 0 free), 1-2 tile, 3-4 offset in the tile, 7 timer, 12-13 motion, 14 activity,
 * 16 walk timer, 21 facing, 22 look (computeTotal), 25 building slot in use (-1 none), 26 flags (1 hidden).
 */
public final class MapObjects {
    public static short[][] objects = new short[35][27];
    public static int[][] bubbleFrames = new int[17][1];

    static {
        for (int i = 0; i < 16; i++) {
            bubbleFrames[i][0] = i;
        }
        bubbleFrames[16][0] = -1;
    }

    public static void init() {
        objects = new short[35][27];
    }

    /** Packs a look: variant 0-1, hat 0-12, head 0-6, body 0-6. */
    public static int computeTotal(int variant, int hat, int head, int body) {
        return ((body * 8 + head) * 16 + hat) * 2 + variant;
    }

    public static int getLookVariant(int look) {
        return look % 2;
    }

    public static int getHatFrame(int look) {
        return look / 2 % 16;
    }

    public static int getHeadFrame(int look) {
        return look / 32 % 8;
    }

    public static int getBodyStyle(int look) {
        return look / 256;
    }

    /** The player appears at the tile with the look chosen. */
    public static void spawn(int tileX, int tileY, int look) {
        objects[0][0] = 1;
        objects[0][1] = (short) tileX;
        objects[0][2] = (short) tileY;
        objects[0][3] = 16;
        objects[0][4] = 16;
        objects[0][22] = (short) look;
        objects[0][25] = -1;
        RankedList.insert(1);
    }

    /** The player takes the look being edited. */
    public static void rebuild() {
        int[] c = GameEngine.choiceIndices;
        objects[0][22] = (short) computeTotal(c[0], c[1], c[2], c[3]);
    }

    public static void refresh() {
    }

    public static void moveObject(int obj, int tileX, int tileY, boolean flag) {
    }

    public static void setTarget(int obj, int slot, int duration) {
    }

    public static void tickUnit(int obj) {
    }
}
