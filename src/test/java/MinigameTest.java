import static org.junit.Assert.*;

import org.junit.Test;

/** Blackjack and roulette sessions at a table. */
public class MinigameTest {
    /** A table of type in chapter 2 with guests waiting at it, as they wait when they come to play. */
    private static int tableWithGuests(int type, int guests) throws Exception {
        Game.startLevel(2, false);
        GameEngine.isTransitioning = false;
        GameEngine.isShopOpen = false;
        BuildTest.openBuildMenuOn(type);
        assertTrue(BuildTest.aimAtFreeSpot(type));
        TileMap.updateTurn();
        int slot = 0;
        while (FlagTable.data[0][slot] != type) {
            slot++;
        }
        for (int g = 0; g < guests; g++) {
            PartyStats.flushCost();
            int obj = PartyStats.primaryUnits[g][0];
            MapObjects.setTarget(obj, slot, 50);
            for (int i = 0; i < 400 && MapObjects.objects[obj][14] != 20; i++) {
                MapObjects.tickUnit(obj);
            }
        }
        assertEquals(guests, GameState.seated(slot));
        return slot;
    }

    /** Plays a session to its end, picking the middle card or number each time. */
    private static int play(int slot, int gameType, boolean[] totals) {
        int money = GameEngine.money + GameEngine.damageValue;
        GameEngine.targetIndex = slot;
        GameEngine.targetType = FlagTable.data[0][slot];
        MenuData.handleAction(4, true, true);
        assertEquals(gameType, GameState.gameType);
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        for (int i = 0; i < 20000 && !GameState.done; i++) {
            GameState.tick();
            if (i % 25 == 0) {
                GameEngine.draw(g);
            }
            GameState.messageShown = false;
            if (GameState.resultShown && !GameState.active) {
                GameState.move(1);
            }
            for (int s = 0; s < GameState.seatTotals.length; s++) {
                int t = GameState.seatTotals[s];
                totals[0] |= t > 21 && t != 42;
                totals[1] |= t == 42;
                assertTrue("a hand total " + t, t >= 0 && t <= 31 || t == 42);
            }
        }
        assertTrue(GameState.done);
        assertEquals(GameState.totalRounds, GameState.round);
        int balance = GameState.balance;
        GameState.finish();
        assertEquals(money + balance, GameEngine.money + GameEngine.damageValue);
        assertEquals(0, GameState.seated(slot));
        return balance;
    }

    @Test
    public void aBlackjackSessionRunsItsRoundsAndPaysTheBalance() throws Exception {
        boolean[] seen = new boolean[2];
        for (int n = 0; n < 3; n++) {
            play(tableWithGuests(14, 2), 2, seen);
            assertFalse(GameEngine.isDialogOpen);
        }
    }

    @Test
    public void aRouletteSessionRunsItsRoundsAndPaysTheBalance() throws Exception {
        play(tableWithGuests(16, 3), 1, new boolean[2]);
        assertFalse(GameEngine.isInfoOpen);
    }

    @Test
    public void quittingASessionEarlyPaysNothing() throws Exception {
        int slot = tableWithGuests(14, 1);
        int money = GameEngine.money + GameEngine.damageValue;
        GameEngine.targetIndex = slot;
        GameEngine.targetType = 14;
        MenuData.handleAction(4, true, true);
        for (int i = 0; i < 100; i++) {
            GameState.tick();
        }
        GameEngine.handleKey(9);
        assertEquals("asks first", 13, GameEngine.transitionType);
        GameEngine.progressDirection = 0;
        TileMap.handleAction();
        assertFalse(GameEngine.isDialogOpen);
        assertEquals(money, GameEngine.money + GameEngine.damageValue);
        assertEquals(0, GameState.seated(slot));
    }
}
