/*
 * Plays short scenes of the game through the static engine state and checks the results: a guest
 * paying, the costs at a day's end, goals opening the next level, the restart and skip commands, a
 * chapter's end, a missed deadline and a tip surviving a save and load. Each test starts a level,
 * then advances single frames with Game.frames and reads GameEngine fields. Most tests call quiet
 * first, so no open message or tip box stops the frames. Loading a chapter or a save runs on a
 * "loader" thread that must be joined before the view refreshes.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The world: guests, days, goals and tips. */
public class WorldTest {
    /**
     * Closes any message box and marks the low 28 tip bits as shown, so no tip opens during the
     * test.
     */
    private static void quiet() {
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        GameEngine.shownTipFlags = 0x0FFFFFFF;
    }

    @Test
    public void aGuestVisitsABuildingAndPays() throws Exception {
        Game.startLevel(0, false);
        quiet();
        // Money is counted together with pending coins, as earnings may not yet have reached the
        // balance.
        int money = GameEngine.money + GameEngine.pendingCoins;
        PartyStats.spawnGuest();
        assertEquals(1, PartyStats.guestsInside);
        for (int i = 0; i < 3000 && GameEngine.totalRevenue == 0; i++) {
            Game.frames(1);
            // Holding the day clock at zero keeps a day end from charging costs during the wait
            // for revenue.
            GameEngine.dayTicks = 0;
        }
        assertTrue("a building was used and paid for", GameEngine.totalRevenue > 0);
        // With no day end, money changes only by the revenue earned.
        assertEquals(money + GameEngine.totalRevenue, GameEngine.money + GameEngine.pendingCoins);
        assertTrue(GameEngine.visitCount > 0);
    }

    @Test
    public void aDayEndChargesRentAndWagesAndShowsTheReport() throws Exception {
        Game.startLevel(1, true);
        quiet();
        int money = GameEngine.money + GameEngine.pendingCoins;
        int type = PartyStats.staff[0][14];
        PartyStats.hire(type);
        int day = GameEngine.day;
        // One tick short of the day's length, so the next frame ends the day.
        GameEngine.dayTicks = GameEngine.dayLength - 1;
        Game.frames(1);
        assertEquals(day + 1, GameEngine.day);
        // The expected change sums three costs: one from the level's row and two from the hired
        // type's row, the second scaled by 100.
        int change = -GameData.levelData[1][4] - GameData.characterData[type][6] - 100 * GameData.characterData[type][5];
        assertEquals(money + change, GameEngine.money + GameEngine.pendingCoins);
        // The report box appears a frame after the day ends.
        Game.frames(1);
        assertEquals("the daily report", 11, GameEngine.messageType);
        assertEquals("its balance is the day's change in money, the hiring fee too", StringTable.get(65743) + ": $" + change,
            Game.boxLine(StringTable.get(65743)));
    }

    @Test
    public void goalsMetOpenTheNextLevel() throws Exception {
        Game.startLevel(0, true);
        quiet();
        // Raising the first goal's stat and setting the guest count to the required value meets
        // level 0's goals.
        TileMap.adjustStat(GameData.levelGoals[0][0][1], 1);
        GameEngine.guestCount = GameData.levelGoals[0][0][3];
        Game.frames(1);
        assertEquals(1, GameEngine.level);
        assertEquals("the next level's intro", 1, GameEngine.messageType);
        assertEquals(GameData.levelGoals[0][1][0], GameEngine.moneyGoal);
    }

    @Test
    public void restartAndTheLastLevelCheatDoWhatTheirLabelsSay() throws Exception {
        Game.startLevel(1, true);
        quiet();
        HG.sendCommand(12, 0);
        Game.frames(1);
        // The chapter's last level is its level count minus one.
        assertEquals(GameData.levelData[1][2] - 1, GameEngine.level);
        assertEquals("Go to the chapter's last level", StringTable.get(65766));
        // Restart takes effect at once, without a frame.
        HG.sendCommand(13, 0);
        assertEquals(0, GameEngine.level);
        assertEquals("Restart the chapter", StringTable.get(65754));
    }

    @Test
    public void aChaptersEndUnlocksItAndOpensTheNextChapter() throws Exception {
        Game.startLevel(0, true);
        quiet();
        // Cleared so that bit 0 can be seen to be set by the chapter's end.
        SaveData.unlockMask = 0;
        GameEngine.level = GameData.levelData[0][2] - 1;
        GameEngine.forceGoalsMet = true;
        Game.frames(1);
        assertEquals("the chapter's end", 3, GameEngine.messageType);
        // Each dismissal needs messageState reset first; the first opens box 31, the second starts
        // the chapter change.
        GameEngine.messageState = 0;
        TileMap.handleAction();
        assertEquals(31, GameEngine.messageType);
        GameEngine.messageState = 0;
        TileMap.handleAction();
        for (int i = 0; i < 10 && GameEngine.chapter == 0; i++) {
            Game.frames(1);
        }
        Thread loader = (Thread) Game.get("loader");
        assertEquals(1, SaveData.unlockMask);
        assertEquals(1, GameEngine.chapter);
        loader.join();
        Game.view.update();
        assertEquals(GameData.levelData[1][0], TileMap.width);
        assertTrue(GameEngine.careerMode);
    }

    @Test
    public void missingTheDeadlineEndsTheGame() throws Exception {
        Game.startLevel(0, true);
        quiet();
        // Two frames: one ends the deadline day, the next shows the game over box.
        GameEngine.day = GameEngine.deadlineDay - 1;
        GameEngine.dayTicks = GameEngine.dayLength - 1;
        Game.frames(2);
        assertEquals(15, GameEngine.messageType);
    }

    @Test
    public void aTipIsShownOnceAndRemembered() throws Exception {
        Game.startLevel(0, true);
        // No quiet here: the tips must stay live so that low money brings up tip 102.
        GameEngine.messageOpen = false;
        GameEngine.shownTipFlags = 0;
        GameEngine.money = 10;
        Game.frames(1);
        assertEquals(102, GameEngine.messageType);
        GameEngine.messageState = 0;
        TileMap.handleAction();
        // The save holds the tip as seen; the flags are then cleared in memory, so only the load
        // can restore them.
        SaveData.saveGame(1);
        GameEngine.shownTipFlags = 0;
        // Event 8 loads slot 1 on the loader thread, which is joined before the view refreshes.
        GameEngine.handleEvent(8, 1);
        ((Thread) Game.get("loader")).join();
        Game.view.update();
        GameEngine.messageOpen = false;
        GameEngine.money = 10;
        Game.frames(1);
        assertFalse("the tip seen before the save stays seen", GameEngine.messageOpen && GameEngine.messageType == 102);
    }
}
