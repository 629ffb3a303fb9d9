/*
 * Runs table games from start to finish. tableWithGuests starts chapter 2 in free play, places a
 * table, spawns guests and ticks each one until it waits at the table; open starts the game
 * through the action bar. frame advances GameState by one tick, answers prompts and, in blackjack,
 * checks every seat total against handTotal. playToTheEnd loops frames until done and checks the
 * payout. Blackjack's private shoe, cards and chips are reached by reflection, so a test can stack
 * the deck.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Blackjack and roulette sessions at a table. */
public class MinigameTest {
    /** A table of type in chapter 2 with guests waiting at it, as they wait when they come to play. */
    private static int tableWithGuests(int type, int guests) throws Exception {
        Game.startLevel(2, false);
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        BuildTest.openBuildMenuOn(type);
        assertTrue(BuildTest.aimAtFreeSpot(type));
        TileMap.confirmPlacement();
        int slot = 0;
        // The first slot that holds the type is taken to be the new table.
        while (FlagTable.data[0][slot] != type) {
            slot++;
        }
        for (int g = 0; g < guests; g++) {
            PartyStats.spawnGuest();
            int obj = PartyStats.guests[g][0];
            MapObjects.setTarget(obj, slot, 50);
            // Each guest is ticked on its own, up to 400 times, until field 14 of its object reads
            // 20.
            for (int i = 0; i < 400 && MapObjects.objects[obj][14] != 20; i++) {
                MapObjects.tickUnit(obj);
            }
        }
        assertEquals(guests, GameState.seated(slot));
        return slot;
    }

    /** Opens a game at the table in slot, as the action bar's Play does. */
    private static void open(int slot, int gameType) {
        GameEngine.targetSlot = slot;
        GameEngine.targetType = FlagTable.data[0][slot];
        MenuData.handleAction(4, true, true);
        assertEquals(gameType, GameState.gameType);
    }

    /** One frame of the game as the player plays it: fire closes a message and picks the middle card or number. */
    private static void frame() {
        GameState.tick();
        // A shown message, or a result still shown after the round has ended, is answered with
        // pick(1).
        if (GameState.messageShown || GameState.resultShown && !GameState.active) {
            GameState.pick(1);
        }
        // Totals are compared only while gameType is 2, the value open expects for a blackjack
        // table.
        for (int s = 0; GameState.gameType == 2 && s < GameState.seatTotals.length; s++) {
            assertEquals("the hand total of seat " + s, handTotal(s), GameState.seatTotals[s]);
        }
    }

    /** Plays the open game to its end; the balance goes to the money and the guests leave the table. */
    private static void playToTheEnd(int slot) {
        javax.microedition.lcdui.Graphics g = javax.microedition.lcdui.Image.createImage(240, 320).getGraphics();
        // The loop stops after 20000 frames, so a session that never finishes fails the assertion
        // below instead of hanging. Every 25th frame is also drawn.
        for (int i = 0; i < 20000 && !GameState.done; i++) {
            frame();
            if (i % 25 == 0) {
                GameEngine.draw(g);
            }
        }
        assertTrue(GameState.done);
        assertEquals(GameState.totalRounds, GameState.round);
        int balance = GameState.balance;
        Game.frames(5);
        // Money is compared as money plus pendingCoins, so the check holds however the payout is
        // split between the two.
        int money = GameEngine.money + GameEngine.pendingCoins;
        GameEngine.handleKey(6);
        assertEquals(money + balance, GameEngine.money + GameEngine.pendingCoins);
        assertEquals(0, GameState.seated(slot));
    }

    private static Object field(String name) throws Exception {
        java.lang.reflect.Field f = Blackjack.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** The total of a seat's cards by the rules: 2-10, faces 10, aces 11 or 1, a two-card 21 is blackjack (42). */
    private static int handTotal(int seat) {
        try {
            int[] cards = ((int[][]) field("seatCards"))[seat];
            int count = ((int[]) field("cardCounts"))[seat];
            int total = 0;
            int aces = 0;
            for (int c = 0; c < count; c++) {
                // The low four bits give a rank from 0 to 12. Ranks 0 to 8 score 2 to 10, ranks 9
                // to 11 score 10, and rank 12 is the ace at 11.
                int rank = cards[c] & 15;
                total += rank < 9 ? rank + 2 : rank < 12 ? 10 : 11;
                aces += rank == 12 ? 1 : 0;
                // An ace drops from 11 to 1 only while the hand is over 21: ace, 5, 9 runs 11, 16,
                // 25, then becomes 15.
                if (total > 21 && aces > 0) {
                    total -= 10;
                    aces--;
                }
            }
            // With two cards, ace and rank 11 give 11 + 10 = 21, which is reported as 42.
            return count == 2 && total == 21 ? 42 : total;
        } catch (Exception e) {
            throw new RuntimeException(e.toString());
        }
    }

    @Test
    public void aBlackjackSessionRunsItsRoundsAndPaysTheBalance() throws Exception {
        int slot = tableWithGuests(14, 2);
        open(slot, 2);
        int[] shoe = (int[]) field("shoe");
        // Every card is set to rank 11, worth 10, except shoe[0], an ace, and shoe[4], rank 2,
        // worth 4. That stacks the hands the asserts expect.
        for (int i = 0; i < shoe.length; i++) {
            shoe[i] = 11;
        }
        shoe[0] = 12;
        shoe[4] = 2;
        GameState.strategyChance[1] = 100;
        for (int i = 0; i < 3000 && GameState.step != 12; i++) {
            frame();
        }
        int[] bets = (int[]) field("chipTotals");
        assertEquals("ace and king: blackjack", 42, GameState.seatTotals[0]);
        assertEquals("king, four, king: bust", 24, GameState.seatTotals[1]);
        assertEquals("the natural is paid 1:1, the bust's bet is the house's", bets[1] - bets[0], GameState.balance);
        // Plays on until round leaves 0, meaning the second round has begun.
        for (int i = 0; i < 3000 && GameState.round == 0; i++) {
            frame();
        }
        assertEquals("the next round deals from the top of its new shoe", 0, ((Integer) field("shoeIndex")).intValue());
        playToTheEnd(slot);
        assertFalse(GameEngine.playingBlackjack);
    }

    @Test
    public void aRouletteSessionRunsItsRoundsAndPaysTheBalance() throws Exception {
        int slot = tableWithGuests(16, 3);
        open(slot, 1);
        playToTheEnd(slot);
        assertFalse(GameEngine.playingRoulette);
    }

    @Test
    public void quittingASessionEarlyPaysNothing() throws Exception {
        int slot = tableWithGuests(14, 1);
        int money = GameEngine.money + GameEngine.pendingCoins;
        open(slot, 2);
        // 100 ticks let the session get under way before the quitting key is pressed.
        for (int i = 0; i < 100; i++) {
            GameState.tick();
        }
        GameEngine.handleKey(9);
        assertEquals("asks first", 13, GameEngine.messageType);
        // Sets messageState to 0 as the answer that handleAction then acts on.
        GameEngine.messageState = 0;
        TileMap.handleAction();
        assertFalse(GameEngine.playingBlackjack);
        assertEquals(money, GameEngine.money + GameEngine.pendingCoins);
        assertEquals(0, GameState.seated(slot));
        PartyStats.spawnGuest();
        MapObjects.setTarget(PartyStats.guests[1][0], slot, 50);
        // Waits up to 2000 ticks for the guest's second field to become 1.
        for (int i = 0; i < 2000 && PartyStats.guests[1][1] == 0; i++) {
            MapObjects.tickUnit(PartyStats.guests[1][0]);
        }
        assertEquals("a later guest leaves the table in its time", 1, PartyStats.guests[1][1]);
    }

    @Test
    public void eachTableEventShowsItsOwnTip() throws Exception {
        open(tableWithGuests(14, 1), 2);
        // Each event is paired by index with a phrase that its tip text must contain.
        int[] events = { 14, 15, 16, 17, 34, 35, 36, 37 };
        String[] says = { "lost", "won", "pick one", "different card", "wins the bet", "over 21", "dealer has blackjack", "dealer went bust" };
        for (int e = 0; e < events.length; e++) {
            GameState.showTip(events[e]);
            String shown = "";
            for (int i = 0; i < GameEngine.textList.items.size(); i++) {
                shown += GameEngine.textList.items.elementAt(i) + " ";
            }
            assertTrue(events[e] + ": " + shown, shown.indexOf(says[e]) >= 0);
        }
    }
}
