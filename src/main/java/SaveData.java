/*
 * Saves and loads the game's progress and its game slots in one MIDP record store. createStore
 * gives a fresh store with four empty records, then writes default progress. saveProgress and
 * loadProgress keep record 1 as a fixed list of ints ending in a byte-sum checksum, and
 * loadProgress changes no static unless every check passes. saveGame and loadGame both run
 * exchange, which writes when out is set and reads when in is set, so one list of fields serves
 * both directions. loadGame fills the rooms buffer that restoreBuildings later uses to reopen the
 * rooms that were bought.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

import javax.microedition.rms.RecordStore;

/**
 * Saved progress on RMS, store "HGsave": record 1 holds the progress (unlockMask, savedSlots = a bit per save
 * slot in use, the slots' dates in saveDates) and the records (GameEngine.bestCareerDays, bestStatTotals), with a
 * checksum; records 2-4 hold the game slots 0 (free play), 1 (career) and 2 (autosave at each goal).
 */
public final class SaveData {
    /**
     * Name of the one record store used for both the progress record and the game slots.
     */
    private static final String STORE = "HGsave";
    /**
     * Written first into record 1; loadProgress rejects any record whose first int differs from
     * it.
     */
    private static final int VERSION = 1;

    public static int unlockMask;
    /**
     * Bit n set means game slot n holds a save, so slot 2 gives 4; saveGame sets the bits.
     */
    public static int savedSlots;
    /**
     * One row per game slot: year, month counted from 1, day, hour and minute, filled in by
     * saveGame.
     */
    public static int[][] saveDates = new int[3][5];
    public static int loadSlot;
    public static int menuRow;
    public static boolean loadPending;

    /**
     * Only one of in and out is non-null while exchange runs, and that choice makes io read or
     * write; both are set back to null in finally blocks.
     */
    private static DataInputStream in;
    private static DataOutputStream out;
    /**
     * Room flags saved with a game; on loading they stay here until restoreBuildings reads bit 2
     * from them.
     */
    private static byte[] rooms = new byte[14];

    public static boolean hasStore() {
        try {
            String[] names = RecordStore.listRecordStores();
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].equals(STORE)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        // Reached when no store has this name or when listing the stores throws.
        return false;
    }

    /** A fresh store: no progress, no records, no saved games. */
    public static void createStore() {
        // Any old store is deleted so that the new one's record ids start again at 1, and records
        // 1 to 4 are created empty.
        try {
            if (hasStore()) {
                RecordStore.deleteRecordStore(STORE);
            }
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            try {
                for (int r = 0; r < 4; r++) {
                    store.addRecord(new byte[0], 0, 0);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            // A failure is only printed; the statics below are still reset and saveProgress still
            // runs.
            System.out.println("save: " + e);
        }
        unlockMask = 0;
        savedSlots = 0;
        saveDates = new int[3][5];
        GameEngine.bestCareerDays = -1;
        for (int i = 0; i < GameEngine.bestStatTotals.length; i++) {
            GameEngine.bestStatTotals[i] = 0;
        }
        // Writes the reset values at once, so record 1 is never left empty after a fresh start.
        saveProgress();
    }

    /** Reads the progress record; false when it is missing or damaged. */
    public static boolean loadProgress() {
        // Any failure while reading, such as a short or missing record, ends up in the catch and
        // gives false.
        try {
            byte[] data = read(1);
            int sum = 0;
            // The last four bytes hold the stored checksum, so they are left out of the sum; bytes
            // 0, 0, 0, 1 would sum to 1.
            for (int i = 0; i < data.length - 4; i++) {
                sum += data[i] & 0xFF;
            }
            in = new DataInputStream(new ByteArrayInputStream(data));
            if (in.readInt() != VERSION) {
                return false;
            }
            int mask = in.readInt();
            int slots = in.readInt();
            // Values are first read into locals, so a bad version or checksum leaves the current
            // progress untouched.
            int[][] dates = new int[3][5];
            for (int s = 0; s < 3; s++) {
                for (int i = 0; i < 5; i++) {
                    dates[s][i] = in.readInt();
                }
            }
            int best = in.readInt();
            // The number of records read comes from the size of GameEngine.bestStatTotals, so a
            // size change breaks the checksum of older saves.
            int[] bests = new int[GameEngine.bestStatTotals.length];
            for (int i = 0; i < bests.length; i++) {
                bests[i] = in.readInt();
            }
            if (in.readInt() != sum) {
                return false;
            }
            unlockMask = mask;
            savedSlots = slots;
            saveDates = dates;
            GameEngine.bestCareerDays = best;
            System.arraycopy(bests, 0, GameEngine.bestStatTotals, 0, bests.length);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            in = null;
        }
    }

    public static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            // The field order here must match loadProgress exactly.
            out.writeInt(VERSION);
            out.writeInt(unlockMask);
            out.writeInt(savedSlots);
            for (int s = 0; s < 3; s++) {
                for (int i = 0; i < 5; i++) {
                    out.writeInt(saveDates[s][i]);
                }
            }
            out.writeInt(GameEngine.bestCareerDays);
            for (int i = 0; i < GameEngine.bestStatTotals.length; i++) {
                out.writeInt(GameEngine.bestStatTotals[i]);
            }
            // The sum is taken before the checksum is written, which matches the loader's skipping
            // of the last four bytes; the second toByteArray then includes the checksum.
            byte[] data = bytes.toByteArray();
            int sum = 0;
            for (int i = 0; i < data.length; i++) {
                sum += data[i] & 0xFF;
            }
            out.writeInt(sum);
            write(1, bytes.toByteArray());
        } catch (Exception e) {
            // A failed save is only printed; callers get no sign of it.
            System.out.println("save: " + e);
        } finally {
            out = null;
        }
    }

    /** The records are kept in the progress record. */
    public static void saveRecords() {
        saveProgress();
    }

    /** Saves the game to slot, with the date. */
    public static void saveGame(int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            // Because out is set, exchange writes every field in its fixed order.
            exchange();
            write(2 + slot, bytes.toByteArray());
        } catch (Exception e) {
            System.out.println("save: " + e);
            // On failure the slot keeps its old date and savedSlots bit.
            return;
        } finally {
            out = null;
        }
        Calendar now = Calendar.getInstance();
        saveDates[slot][0] = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so one is added to store January as 1.
        saveDates[slot][1] = now.get(Calendar.MONTH) + 1;
        saveDates[slot][2] = now.get(Calendar.DAY_OF_MONTH);
        saveDates[slot][3] = now.get(Calendar.HOUR_OF_DAY);
        saveDates[slot][4] = now.get(Calendar.MINUTE);
        savedSlots |= 1 << slot;
        // The new date and slot bit live in record 1, so progress is saved again.
        saveProgress();
    }

    /** Loads the game of slot into the level being set up by GameEngine.loadState. */
    public static void loadGame(int slot) {
        try {
            in = new DataInputStream(new ByteArrayInputStream(read(2 + slot)));
            // io(int[]) reads as many ints as the array has elements, so the array must exist with
            // its saved length of 5 before exchange runs.
            if (GameEngine.lookChoices == null) {
                GameEngine.lookChoices = new int[5];
            }
            // With in set, exchange reads each field in the order saveGame wrote it; values read
            // before any failure keep their new values.
            exchange();
            GameEngine.goalsShown = true;
        } catch (Exception e) {
            System.out.println("load: " + e);
        } finally {
            in = null;
        }
    }

    /** After the map is laid out empty: the saved buildings stand again and the rooms bought are open. */
    public static void restoreBuildings() {
        // layoutBuilding reads GameEngine.rotation, so it is set per building from row 5 and the
        // player's rotation is put back afterwards.
        int keep = GameEngine.rotation;
        for (int slot = 0; slot < 100; slot++) {
            // Row 0 of FlagTable holds the building type per slot, 0 or less when empty; rows 1
            // and 2 hold its position.
            int type = FlagTable.data[0][slot];
            if (type > 0) {
                GameEngine.rotation = FlagTable.data[5][slot];
                TileMap.layoutBuilding(type, false);
                TileMap.tryPlaceBuilding(FlagTable.data[1][slot], FlagTable.data[2][slot], type, true, false);
                // Marks left by placing one building are cleared before the next.
                TileMap.clearAllMarks();
            }
        }
        GameEngine.rotation = keep;
        for (int n = 0; n < TileMap.roomCount; n++) {
            // Bit 2 of a saved room flag means the room was bought; rooms whose flag is already
            // set are skipped.
            if ((rooms[n] & 2) != 0 && !TileMap.hasRoomFlag(n, 2)) {
                TileMap.openRoom(n);
            }
        }
        // Once every building stands and every room is open, the derived tables are rebuilt and
        // the cell effects applied again.
        FlagTable.rebuild();
        TileMap.applyCellEffects();
    }

    private static byte[] read(int record) throws Exception {
        // Opening with true creates the store if it is missing; the store is closed again even
        // when getRecord throws.
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            return store.getRecord(record);
        } finally {
            store.closeRecordStore();
        }
    }

    private static void write(int record, byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore(STORE, true);
        try {
            // Empty records are added until the id exists; with ids 1 and 2 in the store, writing
            // record 4 adds records 3 and 4 first.
            while (store.getNextRecordID() <= record) {
                store.addRecord(new byte[0], 0, 0);
            }
            store.setRecord(record, data, 0, data.length);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Writes a value, or reads it back: the same list serves saving and loading. */
    private static int io(int v) throws IOException {
        // When saving, v is returned unchanged, so a line such as x = io(x) leaves x as it was.
        if (out != null) {
            out.writeInt(v);
            return v;
        }
        return in.readInt();
    }

    private static boolean io(boolean v) throws IOException {
        return io(v ? 1 : 0) != 0;
    }

    /**
     * Arrays are handled element by element, and their current lengths set the count, so their
     * sizes must be the same when loading as when saving.
     */
    private static void io(int[] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            a[i] = io(a[i]);
        }
    }

    private static void io(short[][] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[i].length; j++) {
                // Values are written as full ints and cut back to short on reading.
                a[i][j] = (short) io(a[i][j]);
            }
        }
    }

    private static void io(byte[] a) throws IOException {
        for (int i = 0; i < a.length; i++) {
            a[i] = (byte) io(a[i]);
        }
    }

    /** The whole state of a game, in a fixed order. */
    private static void exchange() throws IOException {
        // Any change to the order, count or array sizes here makes existing saved games
        // unreadable.
        GameEngine.chapter = io(GameEngine.chapter);
        GameEngine.level = io(GameEngine.level);
        GameEngine.day = io(GameEngine.day);
        GameEngine.totalDays = io(GameEngine.totalDays);
        GameEngine.dayTicks = io(GameEngine.dayTicks);
        GameEngine.failStreak = io(GameEngine.failStreak);
        GameEngine.statTotal = io(GameEngine.statTotal);
        // When saving, coins not yet added are folded into the saved money; when loading, the
        // value read replaces money. In both cases pendingCoins becomes 0.
        GameEngine.money = io(GameEngine.money + GameEngine.pendingCoins);
        GameEngine.pendingCoins = 0;
        GameEngine.careerMode = io(GameEngine.careerMode);
        GameEngine.freePlay = io(GameEngine.freePlay);
        GameEngine.shownTipFlags = io(GameEngine.shownTipFlags);
        GameEngine.guestCountdown = io(GameEngine.guestCountdown);
        GameEngine.applicantCountdown = io(GameEngine.applicantCountdown);
        GameEngine.deadlineDay = io(GameEngine.deadlineDay);
        GameEngine.startDay = io(GameEngine.startDay);
        GameEngine.centerX = io(GameEngine.centerX);
        GameEngine.centerY = io(GameEngine.centerY);
        GameEngine.cameraX = io(GameEngine.cameraX);
        GameEngine.cameraY = io(GameEngine.cameraY);
        GameEngine.cameraTargetX = io(GameEngine.cameraTargetX);
        GameEngine.cameraTargetY = io(GameEngine.cameraTargetY);
        GameEngine.viewX = io(GameEngine.viewX);
        GameEngine.viewY = io(GameEngine.viewY);
        GameEngine.playerLook = io(GameEngine.playerLook);
        io(GameEngine.lookChoices);
        io(GameEngine.statValues);
        GameEngine.guestCount = io(GameEngine.guestCount);
        GameEngine.visitCount = io(GameEngine.visitCount);
        GameEngine.eventCount = io(GameEngine.eventCount);
        GameEngine.totalRevenue = io(GameEngine.totalRevenue);
        GameEngine.roomRevenue = io(GameEngine.roomRevenue);
        GameEngine.foodRevenue = io(GameEngine.foodRevenue);
        GameEngine.drinkRevenue = io(GameEngine.drinkRevenue);
        GameEngine.shopRevenue = io(GameEngine.shopRevenue);
        GameEngine.serviceRevenue = io(GameEngine.serviceRevenue);
        GameEngine.ticketRevenue = io(GameEngine.ticketRevenue);
        GameEngine.rentRevenue = io(GameEngine.rentRevenue);
        GameEngine.bonusRevenue = io(GameEngine.bonusRevenue);
        GameEngine.eventRevenue = io(GameEngine.eventRevenue);
        GameEngine.extraRevenue = io(GameEngine.extraRevenue);
        GameEngine.contestCount = io(GameEngine.contestCount);
        GameEngine.purchaseCount = io(GameEngine.purchaseCount);
        GameEngine.starCount = io(GameEngine.starCount);
        GameEngine.savedMoney = io(GameEngine.savedMoney);
        GameEngine.positiveReviews = io(GameEngine.positiveReviews);
        GameEngine.negativeReviews = io(GameEngine.negativeReviews);
        GameEngine.positiveVotes = io(GameEngine.positiveVotes);
        GameEngine.negativeVotes = io(GameEngine.negativeVotes);
        GameEngine.moneyGoal = io(GameEngine.moneyGoal);
        GameEngine.statGoal = io(GameEngine.statGoal);
        GameEngine.revenueGoal = io(GameEngine.revenueGoal);
        GameEngine.guestGoal = io(GameEngine.guestGoal);
        GameEngine.visitGoal = io(GameEngine.visitGoal);
        GameEngine.roomRevenueGoal = io(GameEngine.roomRevenueGoal);
        GameEngine.foodRevenueGoal = io(GameEngine.foodRevenueGoal);
        GameEngine.drinkRevenueGoal = io(GameEngine.drinkRevenueGoal);
        GameEngine.shopRevenueGoal = io(GameEngine.shopRevenueGoal);
        GameEngine.serviceRevenueGoal = io(GameEngine.serviceRevenueGoal);
        GameEngine.ticketRevenueGoal = io(GameEngine.ticketRevenueGoal);
        GameEngine.rentRevenueGoal = io(GameEngine.rentRevenueGoal);
        GameEngine.bonusRevenueGoal = io(GameEngine.bonusRevenueGoal);
        GameEngine.eventRevenueGoal = io(GameEngine.eventRevenueGoal);
        GameEngine.extraRevenueGoal = io(GameEngine.extraRevenueGoal);
        GameEngine.eventGoal = io(GameEngine.eventGoal);
        GameEngine.contestGoal = io(GameEngine.contestGoal);
        GameEngine.savedMoneyGoal = io(GameEngine.savedMoneyGoal);
        GameEngine.requirementSet = io(GameEngine.requirementSet);
        GameEngine.partyGoal = io(GameEngine.partyGoal);
        GameEngine.lastStatGoal = io(GameEngine.lastStatGoal);
        GameEngine.purchaseGoal = io(GameEngine.purchaseGoal);
        GameEngine.starGoal = io(GameEngine.starGoal);
        // Eleven arrays of daily figures, saved one after another in this order.
        int[][] rings = { GameEngine.dailyRent, GameEngine.dailyWages, GameEngine.dailyStatTotals, GameEngine.dailyAwards,
            GameEngine.dailyEarnings, GameEngine.dailyExtras, GameEngine.dailyIncome, GameEngine.dailyMaintenance,
            GameEngine.dailyPurchases, GameEngine.dailySales, GameEngine.dailyTrade };
        for (int r = 0; r < rings.length; r++) {
            io(rings[r]);
        }
        PartyStats.guestsInside = io(PartyStats.guestsInside);
        PartyStats.staffInside = io(PartyStats.staffInside);
        io(PartyStats.guests);
        io(PartyStats.staff);
        io(MapObjects.objects);
        for (int row = 0; row < 9; row++) {
            io(FlagTable.data[row]);
        }
        for (int item = 0; item < MenuData.researchLeft.length; item++) {
            MenuData.researchLeft[item] = io(MenuData.researchLeft[item]);
            // On loading, an item read as researched is marked; one read as not researched is
            // never unmarked. On saving, the item's current flag is written.
            if (io(MenuData.isResearched(item))) {
                MenuData.markResearched(item);
            }
        }
        io(GameEngine.staffTypeStates);
        // On saving, the current room flags are copied here first so they get written; on loading,
        // the values read overwrite the copy.
        System.arraycopy(TileMap.roomFlags, 0, rooms, 0, rooms.length);
        io(rooms);
    }
}
