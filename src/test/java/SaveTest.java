/*
 * Tests the record store. A career game in chapter 1 is saved with event 7, a free-play level is
 * started over it, and event 8 loads the save back. The test then compares day, guests, money,
 * rating, every FlagTable row and one guest object with copies taken before saving. Other tests
 * give up a career through a menu command, and write, reload and corrupt the progress record in
 * the "HGsave" store.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Saving and loading games, progress and records. */
public class SaveTest {
    @Test
    public void aSavedGameLoadsBackAsItWas() throws Exception {
        Game.startLevel(1, true);
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        BuildTest.openBuildMenuOn(20);
        assertTrue(BuildTest.aimAtFreeSpot(20));
        TileMap.confirmPlacement();
        GameEngine.day = 5;
        PartyStats.spawnGuest();
        GameEngine.guestCount = 3;
        int money = GameEngine.money + GameEngine.pendingCoins;
        int rating = GameEngine.statTotal;
        // The nine FlagTable rows and the guest's object array are cloned, so later changes to the
        // live arrays leave these copies as they were.
        byte[][] buildings = new byte[9][];
        for (int r = 0; r < 9; r++) {
            buildings[r] = (byte[]) FlagTable.data[r].clone();
        }
        short[] guest = (short[]) MapObjects.objects[PartyStats.guests[0][0]].clone();
        // The date is packed as year * 10000 + month * 100 + day on both sides; Calendar months
        // start at 0, hence the + 1.
        java.util.Calendar now = java.util.Calendar.getInstance();
        GameEngine.handleEvent(7, 99);
        // Bit 2 of savedSlots matches the saveDates[1] row read next.
        assertTrue((SaveData.savedSlots & 2) != 0);
        assertEquals("the slot shows the day it was saved", now.get(java.util.Calendar.YEAR) * 10000 + (now.get(java.util.Calendar.MONTH) + 1) * 100
            + now.get(java.util.Calendar.DAY_OF_MONTH), SaveData.saveDates[1][0] * 10000 + SaveData.saveDates[1][1] * 100 + SaveData.saveDates[1][2]);

        // Another level is started first, so the load has to replace its state.
        Game.startLevel(3, false);
        GameEngine.goalsShown = false;
        GameEngine.handleEvent(8, 1);
        ((Thread) Game.get("loader")).join();
        Game.view.update();
        assertEquals(1, GameEngine.chapter);
        assertTrue(GameEngine.careerMode);
        assertEquals(5, GameEngine.day);
        assertEquals(3, GameEngine.guestCount);
        assertEquals(money, GameEngine.money);
        assertEquals(rating, GameEngine.statTotal);
        for (int r = 0; r < 9; r++) {
            assertArrayEquals(buildings[r], FlagTable.data[r]);
        }
        assertArrayEquals(guest, MapObjects.objects[PartyStats.guests[0][0]]);
        assertEquals(20, TileMap.tileTypeOf[TileMap.findNearestBuilding(GameEngine.tileX, GameEngine.tileY, false)]);
        assertTrue("* shows the goals of the level loaded", GameEngine.goalsShown);
    }

    @Test
    public void givingUpTheCareerDropsItsSavedGames() throws Exception {
        Game.startLevel(1, true);
        SaveData.saveGame(0);
        SaveData.saveGame(1);
        SaveData.saveGame(2);
        HG.sendCommand(0x501C, 1);
        HG.select();
        assertEquals(1, HG.getCurrentPage().id);
        assertEquals("no Continue: the first item starts a new career", 0x4004, HG.getCurrentPage().item(0)[4]);
        assertTrue(SaveData.loadProgress());
        // The slots saved in career are dropped, which leaves savedSlots at 1.
        assertEquals("free play's game stays", 1, SaveData.savedSlots);
    }

    @Test
    public void progressAndRecordsAreKeptAndADamagedRecordIsRefused() throws Exception {
        Game.boot();
        SaveData.unlockMask = 5;
        GameEngine.bestCareerDays = 12;
        GameEngine.bestStatTotals[2] = 140;
        SaveData.saveProgress();
        SaveData.unlockMask = 0;
        GameEngine.bestCareerDays = 0;
        assertTrue(SaveData.loadProgress());
        assertEquals(5, SaveData.unlockMask);
        assertEquals(12, GameEngine.bestCareerDays);
        assertEquals(140, GameEngine.bestStatTotals[2]);
        RecordStore store = RecordStore.openRecordStore("HGsave", false);
        byte[] data = store.getRecord(1);
        // Flipping one bit of byte 7 damages the record, and loadProgress must refuse it.
        data[7] ^= 1;
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
        assertFalse(SaveData.loadProgress());
        // A freshly created store loads as the defaults: unlockMask 0 and bestCareerDays -1.
        SaveData.createStore();
        assertTrue(SaveData.loadProgress());
        assertEquals(0, SaveData.unlockMask);
        assertEquals(-1, GameEngine.bestCareerDays);
    }
}
