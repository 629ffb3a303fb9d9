/**
 * The characters on the map: objects[i][col] for 35 objects (0 is the player). Columns: 0 id (1 player,
 * 100+g guest, 200+m staff, 0 free), 1-2 tile, 3-4 offset in the tile (16 = centre), 5-6 destination tile,
 * 7 timer, 12-13 motion, 14 activity (1 walking, 11 using or working, 20 waiting at a table, 30 leaving,
 * 111 dismissed), 16 walk timer, 21 facing, 22 look (packLook), 25 building slot in use (-1 none), 26 flags (1 hidden).
 */
public final class MapObjects {
    public static short[][] objects = new short[35][27];
    /**
     * Rows 0 to 15 hold frames 0 to 15 and row 16 holds -1.
     */
    public static int[][] bubbleFrames = new int[17][1];

    static {
        for (int i = 0; i < 16; i++) {
            bubbleFrames[i][0] = i;
        }
        bubbleFrames[16][0] = -1;
    }

    public static void init() {
        objects = new short[35][27];
        PartyStats.guests = new short[25][26];
        PartyStats.staff = new short[10][16];
    }

    /** Packs a look: variant 0-1, hat 0-12, head 0-6, body 0-6. */
    public static int packLook(int variant, int hat, int head, int body) {
        // Example: variant 1, hat 3, head 2, body 4 gives ((4 * 8 + 2) * 16 + 3) * 2 + 1 = 1095;
        // the getters below read 1, 3, 2 and 4 back.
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

    public static void spawn(int tileX, int tileY, int look) {
        // The player always takes object 0 with id 1.
        place(0, 1, tileX, tileY, look);
    }

    /** A free object index, or -1 when the map is full. */
    static int freeObject() {
        // Index 0 is skipped because it belongs to the player.
        for (int i = 1; i < objects.length; i++) {
            if (objects[i][0] == 0) {
                return i;
            }
        }
        return -1;
    }

    static void place(int index, int id, int tileX, int tileY, int look) {
        // A new row so no column keeps an old value; the destination equals the tile, so the
        // character stands still at the tile centre.
        short[] o = objects[index] = new short[27];
        o[0] = (short) id;
        o[1] = o[5] = (short) tileX;
        o[2] = o[6] = (short) tileY;
        o[3] = o[4] = 16;
        o[14] = 1;
        o[16] = 10000;
        o[22] = (short) look;
        o[25] = -1;
        RankedList.insert(id);
    }

    static void remove(int index) {
        int id = objects[index][0];
        // Every entry with this id is taken out of RankedList by shifting the entries after it
        // left by one.
        for (int i = 0; i < RankedList.count; i++) {
            if (RankedList.ids[i] == id) {
                System.arraycopy(RankedList.ids, i + 1, RankedList.ids, i, RankedList.count - i - 1);
                RankedList.count--;
            }
        }
        objects[index] = new short[27];
    }

    /** The player takes the look being edited. */
    public static void applyLook() {
        int[] c = GameEngine.lookChoices;
        objects[0][22] = (short) packLook(c[0], c[1], c[2], c[3]);
    }

    /**
     * After a building changed: whoever used a building that is gone goes on (staff lose their post there unless it is
     * being moved), whoever stands in a building steps out, whoever is bound to a building that moved goes to its new
     * place.
     */
    public static void refresh() {
        for (int i = 0; i < objects.length; i++) {
            short[] o = objects[i];
            if (o[0] == 0) {
                continue;
            }
            // Column 0 of FlagTable.data is the building type; 0 means the slot no longer holds a
            // building.
            if (o[25] >= 0 && FlagTable.data[0][o[25]] == 0) {
                if (o[0] >= 200 && !GameEngine.movingBuilding) {
                    // Staff column 9 holds the post as slot + 1, 0 meaning none.
                    PartyStats.staff[o[0] - 200][9] = 0;
                }
                o[25] = -1;
                if (o[14] == 11 || o[14] == 20) {
                    o[14] = 1;
                }
                o[7] = 0;
            }
            // Someone on a tile that is no longer walkable, such as one now under a building, is
            // put on the nearest walkable tile beside it, centred and stopped.
            if (!walkable(o[1], o[2])) {
                int free = nearWalkable(o[1], o[2], o[1], o[2]);
                if (free >= 0) {
                    o[1] = o[5] = (short) (free % 128);
                    o[2] = o[6] = (short) (free / 128);
                    o[3] = o[4] = 16;
                    o[12] = o[13] = 0;
                }
            }
            // The slot is still there but its access tile is not the destination, so the building
            // moved and the character is re-sent with its remaining timer.
            if (o[25] >= 0 && accessTile(o[25], o[5], o[6]) != o[5] + 128 * o[6]) {
                setTarget(i, o[25], o[7]);
            }
        }
    }

    public static void moveObject(int obj, int tileX, int tileY, boolean flag) {
        objects[obj][5] = (short) tileX;
        objects[obj][6] = (short) tileY;
        // A dismissed character stays dismissed; any other goes back to walking.
        objects[obj][14] = objects[obj][14] == 111 ? (short) 111 : 1;
        objects[obj][25] = -1;
    }

    /** Sends a character to a building slot, to use it for duration ticks once there. */
    public static void setTarget(int obj, int slot, int duration) {
        // The nearest access tile to where the character stands; with none free around the
        // building nothing changes.
        int spot = accessTile(slot, objects[obj][1], objects[obj][2]);
        if (spot < 0) {
            return;
        }
        objects[obj][5] = (short) (spot % 128);
        objects[obj][6] = (short) (spot / 128);
        objects[obj][25] = (short) slot;
        objects[obj][7] = (short) duration;
        objects[obj][14] = 1;
        if (obj == 0) {
            GameEngine.playerActivity = 2;
            GameEngine.playerSlot = slot;
        }
    }

    static boolean walkable(int x, int y) {
        // Walkable means on the map, in a room, an open cell and not under a building.
        return x >= 0 && y >= 0 && x < TileMap.width && y < TileMap.height && TileMap.getRoomAt(x, y) >= 0
            && TileMap.isCellOpen(x, y) && TileMap.findNearestBuilding(x, y, false) == 0;
    }

    /** The walkable tile next to the area x0..x1, y0..y1 nearest to (fromX, fromY), packed x + 128 y, or -1. */
    private static int nearWalkable(int x0, int y0, int x1, int y1) {
        // Distance is measured from the area's centre, rounded down.
        return nearest(x0, y0, x1, y1, (x0 + x1) / 2, (y0 + y1) / 2);
    }

    private static int nearest(int x0, int y0, int x1, int y1, int fromX, int fromY) {
        int best = -1;
        int bestDistance = 9999;
        for (int x = x0 - 1; x <= x1 + 1; x++) {
            for (int y = y0 - 1; y <= y1 + 1; y++) {
                boolean edge = x < x0 || x > x1 || y < y0 || y > y1;
                // Only the ring one tile outside the area counts, in the same room as (x0, y0);
                // the inequality of the two outside tests drops the four diagonal corners.
                // Example: area x 5..6, y 3 tries (4,3), (7,3), (5,2), (6,2), (5,4), (6,4).
                if (edge && (x < x0 || x > x1) != (y < y0 || y > y1) && walkable(x, y)
                    && TileMap.getRoomAt(x, y) == TileMap.getRoomAt(x0, y0)) {
                    int d = TileMap.manhattanDistance(x, y, fromX, fromY);
                    // A strict comparison keeps the first tile found on ties, scanning by x, then
                    // by y.
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = x + 128 * y;
                    }
                }
            }
        }
        return best;
    }

    /** A free tile beside the building in slot, nearest to (fromX, fromY), packed x + 128 y, or -1. */
    static int accessTile(int slot, int fromX, int fromY) {
        int type = FlagTable.data[0][slot];
        int x = FlagTable.data[1][slot];
        int y = FlagTable.data[2][slot];
        // Bit 0 of column 5 swaps the two size columns, so a type 2 wide and 3 tall placed turned
        // covers 3 wide and 2 tall.
        int sizeX = GameData.buildingTypes[type][(FlagTable.data[5][slot] & 1) == 0 ? 0 : 1];
        int sizeY = GameData.buildingTypes[type][(FlagTable.data[5][slot] & 1) == 0 ? 1 : 0];
        return nearest(x, y, x + sizeX - 1, y + sizeY - 1, fromX, fromY);
    }

    /** The next tile on the way from (x, y) to (toX, toY): through the doors between rooms, then straight on. */
    private static int nextTile(int x, int y, int toX, int toY) {
        int from = TileMap.getRoomAt(x, y);
        int to = TileMap.getRoomAt(toX, toY);
        if (from >= 0 && to >= 0 && from != to) {
            // Between rooms, bestTarget is the next room; the connection's low 7 bits index
            // pathParts and bit 128 picks which end pair lies in this room.
            TileMap.computeDistances(from, to, true);
            if (TileMap.bestTarget >= 0) {
                int c = TileMap.findConnection(from, TileMap.bestTarget);
                int n = c & 127;
                int here = (c & 128) == 0 ? 0 : 2;
                int doorX = TileMap.pathParts[n][here];
                int doorY = TileMap.pathParts[n][here + 1];
                // On this room's door tile the step goes to the door's other end; elsewhere the
                // walk aims at the door.
                if (x == doorX && y == doorY) {
                    return TileMap.pathParts[n][2 - here] + 128 * TileMap.pathParts[n][3 - here];
                }
                toX = doorX;
                toY = doorY;
            }
        }
        int dx = toX > x ? 1 : toX < x ? -1 : 0;
        int dy = toY > y ? 1 : toY < y ? -1 : 0;
        boolean xFirst = Math.abs(toX - x) >= Math.abs(toY - y);
        // The longer axis is tried first. Example: from (2,2) to (5,3), dx = dy = 1, so (3,2) is
        // tried, then (2,3).
        int[] tries = xFirst ? new int[] { dx, 0, 0, dy } : new int[] { 0, dy, dx, 0 };
        for (int t = 0; t < 4; t += 2) {
            int nx = x + tries[t];
            int ny = y + tries[t + 1];
            if ((nx != x || ny != y) && (walkable(nx, ny) || nx == toX && ny == toY)
                && TileMap.getRoomAt(nx, ny) == from) {
                return nx + 128 * ny;
            }
        }
        // When neither try is allowed the step goes along the longer axis anyway.
        return xFirst ? x + dx + 128 * y : x + 128 * (y + dy);
    }

    /** One step of walking; true once the object stands on its destination. */
    private static boolean walk(int i) {
        short[] o = objects[i];
        if (o[12] != 0 || o[13] != 0) {
            // 4 units a frame over 32 units a tile: from the centre (16) a step crosses into the
            // next tile at 32, wraps to 0, and stops back at 16 after 8 frames.
            o[3] += 4 * o[12];
            o[4] += 4 * o[13];
            if (o[3] >= 32) {
                o[1]++;
                o[3] -= 32;
            } else if (o[3] < 0) {
                o[1]--;
                o[3] += 32;
            }
            if (o[4] >= 32) {
                o[2]++;
                o[4] -= 32;
            } else if (o[4] < 0) {
                o[2]--;
                o[4] += 32;
            }
            // The walk timer counts down per frame and wraps from below 0 back to 10000.
            if (--o[16] < 0) {
                o[16] = 10000;
            }
            RankedList.move(o[0], o[12] < 0 || o[13] < 0);
            if (o[3] == 16 && o[4] == 16) {
                o[12] = 0;
                o[13] = 0;
            }
            return false;
        }
        if (o[1] == o[5] && o[2] == o[6]) {
            return true;
        }
        int next = nextTile(o[1], o[2], o[5], o[6]);
        o[12] = (short) (next % 128 - o[1]);
        o[13] = (short) (next / 128 - o[2]);
        // Any next tile that is not exactly one step away puts the character on its destination at
        // once.
        if (Math.abs(o[12]) + Math.abs(o[13]) != 1) {
            o[1] = o[5];
            o[2] = o[6];
            o[12] = o[13] = 0;
        }
        return false;
    }

    public static void tickUnit(int obj) {
        short[] o = objects[obj];
        if (o[0] == 0) {
            return;
        }
        if (o[1] == GameEngine.tileX && o[2] == GameEngine.tileY && obj > 0) {
            boolean seated = o[0] < 200 && o[14] == 20;
            // A seated guest, or staff whose column 1 is 4, standing on the engine's tileX and
            // tileY becomes its selected target; the player never does.
            if (seated || o[0] >= 200 && PartyStats.staff[o[0] - 200][1] == 4) {
                GameEngine.hasTarget = true;
                GameEngine.selectedObject = obj;
                GameEngine.targetSeated = seated;
            }
        }
        boolean arrived = walk(obj);
        // A seated guest's timer counts down; at 0 it leaves the table unless a session
        // (sessionState 1) is running at that very table.
        if (o[14] == 20 && --o[7] <= 0 && (GameState.sessionState != 1 || GameState.tableObject != o[25])) {
            PartyStats.leaveBlackjackTable(obj, o[25], -101, 0, 1);
        }
        // A seated guest stays seated until the timer above ends it.
        if (!arrived || o[14] == 20) {
            return;
        }
        if (o[14] == 30 || o[14] == 111) {
            PartyStats.leave(obj);
            return;
        }
        if (o[25] >= 0 && o[14] == 1) {
            int kind = GameData.buildingTypes[FlagTable.data[0][o[25]]][17];
            // Arrival at the slot: guests at kinds 10 and 11 sit for 1200 ticks, everyone else
            // starts using it; staff and the player mark the building in column 4.
            o[14] = (short) (o[0] < 200 && (kind == 10 || kind == 11) ? 20 : 11);
            if (o[14] == 20) {
                o[7] = 1200;
            }
            if (o[0] >= 200 || obj == 0) {
                FlagTable.data[4][o[25]] = 1;
            }
            if (obj == 0) {
                GameEngine.playerActivity = 11;
                GameEngine.playerBuildingKind = kind;
                // Arriving at kind 8 carries out the hire chosen for the player's task.
                if (kind == 8 && GameEngine.playerTask >= 0) {
                    PartyStats.hire(GameEngine.playerTask);
                    GameEngine.playerTask = -1;
                }
            }
            return;
        }
        // A use timer between 1 and 9998 counts down; 0, or 9999 and above, lets the use end this
        // tick.
        if (o[14] == 11 && o[7] > 0 && o[7] < 9999) {
            o[7]--;
            return;
        }
        if (obj == 0) {
            // At kind 12 the player researches the chosen item each tick at the slider's effort.
            if (o[14] == 11 && GameEngine.playerBuildingKind == 12 && GameEngine.playerTask >= 0) {
                PartyStats.research(GameEngine.playerTask, MenuData.sliderValue);
            }
            return;
        }
        if (o[0] < 200) {
            PartyStats.guestDone(obj);
        } else {
            PartyStats.staffDone(obj);
        }
    }
}
