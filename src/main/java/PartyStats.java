/**
 * The people on the map besides the player. guests[row] (row = object id - 100): 0 object,
 * 1 buildings used, 2 wants to check in, 19 bubble, 20-21 bubble time, 25 wealth. staff[row]
 * (row = object id - 200): 0 object, 1 state (1 applying, 4 employed, 2 leaving), 4-7 stats, 8 daily wage,
 * 10 research item, 11 bubble, 12-13 bubble time, 14 staff type, 15 message (-1 none).
 */
public final class PartyStats {
    /**
     * Row g is the guest with object id 100 + g, and row m is the staff member with id 200 + m. A
     * row of zeros is free.
     */
    public static short[][] guests = new short[25][26];
    public static short[][] staff = new short[10][16];
    public static int guestsInside;
    public static int staffInside;

    /** The kinds of building a guest visits, and what each brings. */
    private static final int[] VISITED = { 1, 3, 4, 5, 6, 7, 9, 10, 11 };

    public static void setupLevel(int chapter, int level) {
    }

    /** The tile where people come in: a door cell of the garden that leads into the hotel, packed x + 128 y. */
    static int entrance() {
        // Looks for a room with flag 2 but not flag 1 that connects to a room with both.
        for (int out = 0; out < TileMap.roomCount; out++) {
            if (!TileMap.hasRoomFlag(out, 1) && TileMap.hasRoomFlag(out, 2)) {
                for (int in = 0; in < TileMap.roomCount; in++) {
                    int c = TileMap.hasRoomFlag(in, 1) && TileMap.hasRoomFlag(in, 2) ? TileMap.findConnection(out, in) : -1;
                    if (c >= 0) {
                        // Bit 7 of the connection picks which end of pathParts[c & 127] is used:
                        // fields 0 and 1, or 2 and 3.
                        int here = (c & 128) == 0 ? 0 : 2;
                        // Packed as x + 128 y, so x must stay below 128: x 5, y 3 gives 389, read
                        // back with % 128 and / 128.
                        return TileMap.pathParts[c & 127][here] + 128 * TileMap.pathParts[c & 127][here + 1];
                    }
                }
            }
        }
        // Without such a connection, people come in at the tile of object 0.
        return MapObjects.objects[0][1] + 128 * MapObjects.objects[0][2];
    }

    /** A guest arrives. */
    public static void spawnGuest() {
        for (int g = 0; g < guests.length; g++) {
            if (guests[g][0] == 0 && guests[g][1] == 0) {
                int door = entrance();
                int obj = MapObjects.freeObject();
                // With no free map object, no guest arrives and the row stays free.
                if (obj < 0) {
                    return;
                }
                // A fresh row, so nothing of an earlier guest remains.
                guests[g] = new short[26];
                guests[g][0] = (short) obj;
                MapObjects.place(obj, 100 + g, door % 128, door / 128,
                    MapObjects.packLook(MathUtil.random(2), MathUtil.random(13), 0, MathUtil.random(3)));
                guests[g][2] = 1;
                guests[g][19] = -1;
                guests[g][25] = (short) (20 + MathUtil.random(80));
                guestsInside++;
                GameEngine.guestCount++;
                // Chooses the first building at once.
                guestDone(obj);
                return;
            }
        }
    }

    /** The next building a guest goes to, or the way out after enough visits. */
    static void guestDone(int obj) {
        short[] o = MapObjects.objects[obj];
        short[] guest = guests[o[0] - 100];
        // A guest that was at a building (state 11, o[25] its slot) pays for it; o[25] is then
        // cleared so it is paid only once.
        if (o[14] == 11 && o[25] >= 0) {
            pay(obj, o[25]);
        }
        o[25] = -1;
        // The wish to check in is dropped when FlagTable.amounts[8] is 0.
        if (guest[2] == 1 && FlagTable.amounts[8] == 0) {
            guest[2] = 0;
        }
        if (guest[1] < 4) {
            // A guest wishing to check in looks only at kind 8 and leaves if none is found; the
            // wish ends once a building is chosen.
            int slot = findBuilding(guest[2] == 1 ? 8 : -1, o[1], o[2]);
            if (slot >= 0) {
                guest[2] = 0;
                MapObjects.setTarget(obj, slot, 40 + MathUtil.random(60));
                return;
            }
        }
        // After four uses, or with no building found, the guest walks to the entrance. Two or more
        // uses count as a positive review.
        int door = entrance();
        MapObjects.moveObject(obj, door % 128, door / 128, false);
        o[14] = 30;
        if (guest[1] >= 2) {
            GameEngine.positiveReviews++;
        } else {
            GameEngine.negativeReviews++;
        }
    }

    /** A random building of the kind (-1: of any kind guests use), with a free tile beside it, or -1. */
    private static int findBuilding(int kind, int fromX, int fromY) {
        int found = -1;
        int seen = 0;
        // Slots whose FlagTable.data[0] is 0 are empty. The k-th match replaces the choice when
        // MathUtil.random(k) is 0, so one pass picks among all matches.
        for (int slot = 0; slot < 100; slot++) {
            int type = FlagTable.data[0][slot];
            if (type > 0 && (kind < 0 ? used(GameData.buildingTypes[type][17]) : GameData.buildingTypes[type][17] == kind)
                && MapObjects.accessTile(slot, fromX, fromY) >= 0 && MathUtil.random(++seen) == 0) {
                found = slot;
            }
        }
        return found;
    }

    private static boolean used(int kind) {
        for (int i = 0; i < VISITED.length; i++) {
            if (VISITED[i] == kind) {
                return true;
            }
        }
        return false;
    }

    /** A guest pays for what it used: money, the revenue of that kind, the day's earnings and a money bubble. */
    private static void pay(int obj, int slot) {
        int type = FlagTable.data[0][slot];
        int kind = GameData.buildingTypes[type][17];
        short[] guest = guests[MapObjects.objects[obj][0] - 100];
        guest[1]++;
        // Kinds 8, 10 and 11 count as a use but bring no money.
        if (kind == 8 || kind == 10 || kind == 11) {
            return;
        }
        // Field 5 of 400, wealth 50 and kind 1 give 20 + 5 + 20 = 45.
        int amount = GameData.buildingTypes[type][5] / 20 + guest[25] / 10 + (kind == 1 ? 20 : 0);
        for (int m = 0; m < staff.length; m++) {
            if (staff[m][1] == 4 && MapObjects.objects[staff[m][0]][25] == slot) {
                // Each employed member posted at this slot adds half: 45 becomes 67, then 100.
                amount += amount / 2;
            }
        }
        GameEngine.visitCount++;
        GameEngine.totalRevenue += amount;
        if (kind == 1) {
            GameEngine.roomRevenue += amount;
        } else if (kind == 3) {
            GameEngine.foodRevenue += amount;
        } else if (kind == 4) {
            GameEngine.drinkRevenue += amount;
        } else if (kind == 5) {
            GameEngine.shopRevenue += amount;
        } else if (kind == 6) {
            GameEngine.serviceRevenue += amount;
        } else if (kind == 7) {
            GameEngine.ticketRevenue += amount;
        } else {
            GameEngine.bonusRevenue += amount;
        }
        // Earnings are kept for seven days, one slot per day of the week.
        GameEngine.dailyEarnings[GameEngine.day % 7] += amount;
        TileMap.addCoins(amount);
        guest[19] = (short) (1500 + amount);
        // The clock is split over two shorts: 1234567 is stored as 4567 and 123.
        guest[20] = (short) (GameEngine.clock % 10000);
        guest[21] = (short) (GameEngine.clock / 10000);
        TileMap.chimePending = true;
    }

    static void leave(int obj) {
        int id = MapObjects.objects[obj][0];
        if (id >= 200) {
            // A zeroed row is free for spawnGuest and addApplicant again.
            staff[id - 200] = new short[16];
            staffInside--;
        } else if (id >= 100) {
            guests[id - 100] = new short[26];
            guestsInside--;
        }
        MapObjects.remove(obj);
    }

    /** Staff between jobs: applicants wait at the reception, the employed go back to their post. */
    static void staffDone(int obj) {
        short[] o = MapObjects.objects[obj];
        short[] member = staff[o[0] - 200];
        // Field 9 holds the post slot + 1, so 0 means none. Applicants and staff without a post
        // head for a kind 8 building.
        int slot = member[1] == 4 && member[9] > 0 ? member[9] - 1 : findBuilding(8, o[1], o[2]);
        if (slot >= 0 && FlagTable.data[0][slot] > 0 && o[25] != slot) {
            MapObjects.setTarget(obj, slot, 9999);
        } else if (o[25] < 0) {
            o[7] = (short) (100 + MathUtil.random(100));
            MapObjects.moveObject(obj, o[1] + MathUtil.random(3) - 1, o[2] + MathUtil.random(3) - 1, false);
            if (!MapObjects.walkable(o[5], o[6])) {
                o[5] = o[1];
                o[6] = o[2];
            }
        }
    }

    /** The work of research item by amount; the item is done (and its bonus given) when none is left. */
    static void research(int item, int amount) {
        // Item -1 (none) and finished items are ignored, so a bonus is given only once.
        if (item < 0 || MenuData.isResearched(item)) {
            return;
        }
        MenuData.researchLeft[item] -= amount;
        if (MenuData.researchLeft[item] <= 0) {
            MenuData.markResearched(item);
            TileMap.adjustStat(GameData.itemData[item][5], GameData.itemData[item][4] & 3);
            TileMap.chimePending = true;
        }
    }

    /** The applicant of staff type is hired: the fee (the badge, in hundreds) is paid and the staff rating rises. */
    static void hire(int type) {
        for (int m = 0; m < staff.length; m++) {
            if (staff[m][1] == 1 && staff[m][14] == type) {
                staff[m][1] = 4;
                // Badge 3 costs 300 coins, also counted in the day's maintenance.
                TileMap.addCoins(-100 * GameData.characterData[type][5]);
                GameEngine.dailyMaintenance[GameEngine.day % 7] += 100 * GameData.characterData[type][5];
                // The staff rating rises by a tenth of the four stats. dismissStaff takes the same
                // amount off.
                GameEngine.pendingStaffRating += (staff[m][4] + staff[m][5] + staff[m][6] + staff[m][7]) / 10;
                GameEngine.staffRatingDelay = 10;
                Sound.playSfx(12);
                return;
            }
        }
    }

    /** A new applicant from the staff rows that this level offers. */
    public static void addApplicant(int chapter, int level) {
        int first = GameData.rangeData[chapter][level][0];
        // last is capped at the last character row.
        int last = Math.min(GameData.rangeData[chapter][level][1], GameData.characterData.length - 1);
        for (int tries = 0; tries < 10; tries++) {
            int type = first + MathUtil.random(last - first + 1);
            // A type is skipped unless its state is 1, and when any occupied row already has it.
            // After ten failed tries no applicant comes.
            boolean taken = GameEngine.staffTypeStates[type] != 1;
            for (int m = 0; m < staff.length; m++) {
                taken |= staff[m][1] != 0 && staff[m][14] == type;
            }
            for (int m = 0; !taken && m < staff.length; m++) {
                if (staff[m][1] == 0) {
                    int door = entrance();
                    int obj = MapObjects.freeObject();
                    if (obj < 0) {
                        return;
                    }
                    short[] member = staff[m] = new short[16];
                    member[0] = (short) obj;
                    MapObjects.place(obj, 200 + m, door % 128, door / 128, GameData.characterData[type][4] * 2);
                    member[1] = 1;
                    for (int s = 0; s < 4; s++) {
                        member[4 + s] = GameData.characterData[type][s];
                    }
                    member[8] = GameData.characterData[type][6];
                    // -1: no research item and no bubble.
                    member[10] = -1;
                    member[11] = -1;
                    member[14] = (short) type;
                    member[15] = GameData.characterData[type][8];
                    staffInside++;
                    staffDone(obj);
                    return;
                }
            }
        }
    }

    /** Waits before the next applicant. */
    public static void delayNextApplicant() {
        // The next applicant waits half a day.
        GameEngine.applicantCountdown = GameEngine.dayLength / 2;
    }

    /** Research at the desks where staff work. */
    public static void advanceResearch() {
        for (int m = 0; m < staff.length; m++) {
            short[] o = MapObjects.objects[staff[m][0]];
            // Only employed staff working (state 11) at a kind 12 building do research. The amount
            // is 1 plus a fortieth of the stats: stats 30, 20, 25 and 15 give 1 + 2 = 3.
            if (staff[m][1] == 4 && o[14] == 11 && o[25] >= 0
                && GameData.buildingTypes[FlagTable.data[0][o[25]]][17] == 12) {
                research(staff[m][10], 1 + (staff[m][4] + staff[m][5] + staff[m][6] + staff[m][7]) / 40);
            }
        }
    }

    /** The number shown on the reception: people waiting there. */
    public static void updateApplicantCount() {
        GameEngine.applicantCount = countStaff(1);
    }

    /**
     * A member of staff takes the job at the building in GameEngine.targetSlot (item: the research item, -1 none).
     * At an office desk that is the research chosen there, else the first one its research list shows.
     */
    public static void assignStaff(int member, int item) {
        if (member < 0) {
            return;
        }
        int desk = GameEngine.targetSlot;
        // Stored as slot + 1 so 0 means no post.
        staff[member][9] = (short) (desk + 1);
        if (item < 0 && GameData.buildingTypes[FlagTable.data[0][desk]][17] == 12) {
            // FlagTable.data[3] holds the chosen item + 1. With none chosen, the first unfinished
            // item is taken, and item 0 if all are done.
            item = FlagTable.data[3][desk] - 1;
            for (int i = 0; item < 0 && i < MenuData.researchCount; i++) {
                if (!MenuData.isResearched(i)) {
                    item = i;
                }
            }
            item = Math.max(item, 0);
        }
        // At other buildings with no item given, the member's research is left as it was.
        if (item >= 0) {
            staff[member][10] = (short) item;
        }
        MapObjects.setTarget(staff[member][0], desk, 9999);
    }

    public static int countStaff(int state) {
        int n = 0;
        for (int m = 0; m < staff.length; m++) {
            if (staff[m][1] == state) {
                n++;
            }
        }
        return n;
    }

    /** A member of staff is dismissed: the post and the research are left. */
    public static void dismissStaff(int object) {
        short[] member = staff[MapObjects.objects[object][0] - 200];
        // Clears FlagTable.data[4] at the slot the member is at; the staff state in field 1 is not
        // changed.
        if (MapObjects.objects[object][25] >= 0) {
            FlagTable.data[4][MapObjects.objects[object][25]] = 0;
        }
        member[9] = 0;
        member[10] = -1;
        GameEngine.pendingStaffRating -= (member[4] + member[5] + member[6] + member[7]) / 10;
    }

    /** A guest leaves the blackjack table; amount is what it takes with it. */
    public static void leaveBlackjackTable(int object, int table, int code, int amount, int count) {
        leaveTable(object, table);
    }

    /** A guest leaves the roulette table. */
    public static void leaveRouletteTable(int object, int table, int code, int amount, int count) {
        leaveTable(object, table);
    }

    /** Guests leaving the table of the session (a game quit early) end it, as a finished game does. */
    private static void leaveTable(int object, int table) {
        // Ends the running session only when this is its table.
        if (table == GameState.tableObject) {
            GameState.sessionState = 0;
        }
        short[] o = MapObjects.objects[object];
        // Only guests count a use and pick their next building. Because o[25] is cleared first,
        // guestDone charges nothing for the table.
        if (o[0] >= 100 && o[0] < 200) {
            guests[o[0] - 100][1]++;
            o[14] = 1;
            o[25] = -1;
            guestDone(object);
        }
    }
}
