/**
 * The people on the map besides the player: primaryUnits are the guests (row = object id - 100),
 * members the staff (row = object id - 200).
 */
public final class PartyStats {
    public static short[][] primaryUnits = new short[25][26];
    public static short[][] members = new short[10][16];
    public static int gold;
    public static int stock;

    public static void setupLevel(int chapter, int level) {
    }

    public static void addUnit(int chapter, int level) {
    }

    public static void reserve() {
    }

    public static void flushCost() {
    }

    public static void advance() {
    }

    public static void refill() {
    }

    public static void setSlot(int member, int value) {
    }

    public static int countMembers(int state) {
        int n = 0;
        for (int m = 0; m < members.length; m++) {
            if (members[m][1] == state) {
                n++;
            }
        }
        return n;
    }

    public static void releaseMember(int object) {
    }

    public static void addToGroup(int object, int table, int code, int amount, int count) {
    }

    public static void removeFromGroup(int object, int table, int code, int amount, int count) {
    }
}
