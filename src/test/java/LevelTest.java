import static org.junit.Assert.*;

import org.junit.Test;

/** A level starts: the map of each chapter, the camera and the player's look. */
public class LevelTest {
    private static final int[] STARTING_BUILDINGS = { 4, 8, 7, 8, 9 };

    @Test
    public void everyChapterBuildsItsMapWithItsStartingBuildings() throws Exception {
        for (int chapter = 0; chapter < 5; chapter++) {
            Game.startLevel(chapter, true);
            assertEquals(GameData.levelData[chapter][0], TileMap.width);
            int placed = 0;
            for (int slot = 0; slot < 100; slot++) {
                int type = FlagTable.data[0][slot];
                if (type > 0) {
                    placed++;
                    assertEquals("chapter " + chapter + " type " + type, type,
                        TileMap.tileTypeOf[TileMap.findNearestBuilding(FlagTable.data[1][slot], FlagTable.data[2][slot], false)]);
                }
            }
            assertEquals(STARTING_BUILDINGS[chapter], placed);
            assertEquals(GameData.levelData[chapter][3], GameEngine.money);
            assertTrue(GameEngine.currentTurn > 0);
            GameEngine.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        }
    }

    @Test
    public void freePlayOffersTheUnlockedChaptersWithoutGoalsOrDeadline() throws Exception {
        Game.boot();
        if (Game.view == null) {
            Game.view = new HG.View();
        }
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
        assertTrue(GameEngine.isAutoPlay);
        assertFalse(TileMap.checkRequirements());
        GameEngine.day = 500;
        GameEngine.tickCounter = GameEngine.eventInterval - 1;
        GameEngine.isTransitioning = false;
        GameEngine.isShopOpen = false;
        Game.frames(2);
        assertEquals("no deadline ends it", 2, GameEngine.chapter);
        assertTrue(GameEngine.transitionType != 15);
    }

    @Test
    public void scrollingMovesTheCameraAndRecenterBringsItBack() throws Exception {
        Game.startLevel(4, true);
        GameEngine.isTransitioning = false;
        GameEngine.isShopOpen = false;
        Game.frames(20);
        int home = GameEngine.offsetX;
        for (int i = 0; i < 10; i++) {
            GameEngine.handleKey(4);
            GameEngine.update();
        }
        Game.frames(20);
        assertTrue("the camera followed the cursor right", GameEngine.cameraX > home);
        GameEngine.handleKey(21);
        Game.frames(40);
        assertEquals(home, GameEngine.offsetX);
    }

    @Test
    public void aLookPacksAndUnpacks() throws Exception {
        for (int hat = 0; hat < 13; hat++) {
            for (int body = 0; body < 7; body++) {
                int look = MapObjects.computeTotal(1, hat, 3, body);
                assertEquals(1, MapObjects.getLookVariant(look));
                assertEquals(hat, MapObjects.getHatFrame(look));
                assertEquals(3, MapObjects.getHeadFrame(look));
                assertEquals(body, MapObjects.getBodyStyle(look));
                assertTrue(look < Short.MAX_VALUE);
            }
        }
        Game.startLevel(0, true);
        GameEngine.choiceIndices[1] = 7;
        MapObjects.rebuild();
        assertEquals(7, MapObjects.getHatFrame(MapObjects.objects[0][22]));
    }
}
