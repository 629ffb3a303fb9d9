/*
 * Starts levels through Game.startLevel and through the menus, then checks what each one sets up.
 * That covers map width and starting money from GameData.levelData, each FlagTable building
 * matched on the tile map, free play ignoring goals and the day limit, camera scrolling and
 * recentring, and the look chosen when a new career begins. All tests share the game's static
 * state, so each one starts a level, or resets what it changed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** A level starts: the map of each chapter, the camera and the player's look. */
public class LevelTest {
    /**
     * The count of starting buildings for chapters 0 to 4, indexed like the loop below.
     */
    private static final int[] STARTING_BUILDINGS = { 4, 8, 7, 8, 9 };

    @Test
    public void everyChapterBuildsItsMapWithItsStartingBuildings() throws Exception {
        for (int chapter = 0; chapter < 5; chapter++) {
            Game.startLevel(chapter, true);
            assertEquals(GameData.levelData[chapter][0], TileMap.width);
            int placed = 0;
            for (int slot = 0; slot < 100; slot++) {
                int type = FlagTable.data[0][slot];
                // Type 0 marks an empty slot.
                if (type > 0) {
                    placed++;
                    assertEquals("chapter " + chapter + " type " + type, type,
                        TileMap.tileTypeOf[TileMap.findNearestBuilding(FlagTable.data[1][slot], FlagTable.data[2][slot], false)]);
                }
            }
            assertEquals(STARTING_BUILDINGS[chapter], placed);
            assertEquals(GameData.levelData[chapter][3], GameEngine.money);
            assertTrue(GameEngine.statTotal > 0);
            // Each chapter's map is drawn once into a 240 by 320 image.
            GameEngine.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        }
    }

    @Test
    public void freePlayOffersTheUnlockedChaptersWithoutGoalsOrDeadline() throws Exception {
        Game.boot();
        if (Game.view == null) {
            Game.view = new HG.View();
        }
        // Mask 5 is binary 101, so index 1 is locked while index 2 is open, as the two asserts
        // check.
        SaveData.unlockMask = 5;
        HG.setScreen(6);
        MenuScreen chapters = HG.getCurrentPage();
        assertFalse("chapter 2 is locked", chapters.selectable(1));
        assertTrue(chapters.selectable(2));
        chapters.focus = 2;
        HG.select();
        ((Thread) Game.get("loader")).join();
        Game.view.update();
        assertEquals(2, GameEngine.chapter);
        assertTrue(GameEngine.freePlay);
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        // Raises the stat and the guest count to the values in chapter 2's first goal row, so
        // checkRequirements would pass in a career.
        TileMap.adjustStat(GameData.levelGoals[2][0][1], 1);
        GameEngine.guestCount = GameData.levelGoals[2][0][3];
        assertTrue("a career level's goals are met", TileMap.checkRequirements());
        Game.frames(1);
        assertEquals("goals do not end free play", 0, GameEngine.level);
        GameEngine.bestStatTotals[2] = 0;
        // Day 500, one tick short of dayLength, puts the game at the end of a day, so the next two
        // frames roll the day over.
        GameEngine.day = 500;
        GameEngine.dayTicks = GameEngine.dayLength - 1;
        Game.frames(2);
        assertEquals("no deadline ends it", 2, GameEngine.chapter);
        assertEquals("the day's report", 11, GameEngine.messageType);
        assertEquals("it keeps the record", GameEngine.statTotal, GameEngine.bestStatTotals[2]);
        assertNotNull(Game.boxLine(StringTable.get(65694)));
        // The record is cleared again so that later tests start without it.
        GameEngine.bestStatTotals[2] = 0;
    }

    @Test
    public void scrollingMovesTheCameraAndRecenterBringsItBack() throws Exception {
        Game.startLevel(4, true);
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        Game.frames(20);
        int home = GameEngine.cameraTargetX;
        // Ten presses, each followed by one update, then 20 frames so the camera can follow before
        // it is compared.
        for (int i = 0; i < 10; i++) {
            GameEngine.handleKey(4);
            GameEngine.update();
        }
        Game.frames(20);
        assertTrue("the camera followed the cursor right", GameEngine.cameraX > home);
        GameEngine.handleKey(21);
        Game.frames(40);
        assertEquals(home, GameEngine.cameraTargetX);
    }

    @Test
    public void aNewCareerStartsWithTheLookTheKeysChose() throws Exception {
        Game.startLevel(0, true);
        HG.setScreen(4);
        HG.select();
        ((Thread) Game.get("loader")).join();
        Game.view.update();
        // Presses up to five times until the look chooser opens, since other boxes may come first.
        for (int i = 0; i < 5 && !GameEngine.choosingLook; i++) {
            Game.press(6);
        }
        assertTrue("the look is chosen first", GameEngine.choosingLook);
        Game.press(4);
        Game.press(5);
        assertEquals("right, then down: the next hat", 5, GameEngine.lookChoices[1]);
        for (int i = 0; i < 5 && GameEngine.choosingLook; i++) {
            Game.press(6);
        }
        assertFalse(GameEngine.choosingLook);
        assertEquals("the player wears it", 5, MapObjects.getHatFrame(MapObjects.objects[0][22]));
        assertEquals(1, GameEngine.messageType);
    }
}
