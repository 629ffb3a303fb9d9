/*
 * Drives the building system through the game's own static entry points. Each test starts a level
 * with Game.startLevel, opens the build menu on a type, steers the map cursor with key presses,
 * and then confirms, sells or picks up. It then checks money, rating, building counts and the
 * FlagTable slot rows. The helpers act on shared global state in GameEngine, TileMap and
 * FlagTable, so the order matters: openBuildMenuOn sets placingType before aimAtFreeSpot probes,
 * and findBuildingBounds plus targetType come before a sell or pick-up runs. Tiles are packed as x
 * + 128 * y, which unpacks correctly only while x stays below 128.
 */
import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/** Building: placing, refusing, moving and selling. */
public class BuildTest {
    /** Walks the map cursor to tile (x, y) with the keys 9, 1 (x + 1, x - 1), 7, 3 (y + 1, y - 1), a frame a press. */
    static void moveCursorTo(int x, int y) {
        // Both flags are cleared before the first frame, the same way the tests clear them before
        // driving the map with keys.
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        Game.frames(1);
        // The loop stops after 3000 presses, so an unreachable tile ends it and the assertion
        // below reports the failure. The key chosen fixes x first, then y: from (2, 5) to (4, 3)
        // the cursor takes two x steps, then two y steps.
        for (int i = 0; i < 3000 && (GameEngine.tileX != x || GameEngine.tileY != y); i++) {
            GameEngine.handleKey(GameEngine.tileX < x ? 19 : GameEngine.tileX > x ? 11 : GameEngine.tileY < y ? 17 : 13);
            Game.frames(1);
            // Key state is reset after each frame so the next handleKey starts from a clear state.
            GameEngine.resetKeyState();
        }
        // Packed positions are compared, so a single assertion covers both coordinates.
        assertEquals(x + 128 * y, GameEngine.tileX + 128 * GameEngine.tileY);
    }

    /** Moves the cursor to the nearest spot where type fits; the game's own check there decides. */
    static boolean aimAtFreeSpot(int type) {
        // Holds the packed tile of the closest fitting spot found so far, or -1 while none has
        // fitted.
        int best = -1;
        for (int x = 0; x < TileMap.width; x++) {
            for (int y = 0; y < TileMap.height; y++) {
                // copyCellsIn runs before every probe, as it does in the move search of the staff
                // test.
                TileMap.copyCellsIn();
                // This is the Manhattan distance from the cursor. With the cursor at (10, 10), a
                // candidate at (12, 10) has d = 2 and beats a stored (10, 15) at 5.
                int d = Math.abs(x - GameEngine.tileX) + Math.abs(y - GameEngine.tileY);
                // The distance test comes first in the &&, so tryPlaceBuilding is only asked about
                // strictly closer tiles. A tie keeps the earlier tile, and since x is the outer
                // loop, ties go to the smaller x.
                if ((best < 0 || d < Math.abs(best % 128 - GameEngine.tileX) + Math.abs(best / 128 - GameEngine.tileY))
                    && TileMap.tryPlaceBuilding(x, y, type, false, true)) {
                    best = x + 128 * y;
                }
            }
        }
        // Nothing fits anywhere, so the cursor stays where it was.
        if (best < 0) {
            return false;
        }
        moveCursorTo(best % 128, best / 128);
        // The answer comes from the game's placementValid at the cursor, not from the probe, so a
        // disagreement between the two fails the calling test.
        return GameEngine.placementValid;
    }

    /** Sells the building at (x, y) of type through its action bar, and confirms. */
    private static void sell(int x, int y, int type) {
        // Selects the building under (x, y) and names its type, which the action then reads.
        TileMap.findBuildingBounds(x, y);
        GameEngine.targetType = type;
        MenuData.handleAction(1, true, true);
        // Sets messageState to 0 as the answer that handleAction then acts on; the early-quit test
        // in MinigameTest accepts a question the same way.
        GameEngine.messageState = 0;
        TileMap.handleAction();
    }

    /** Picks up the building in slot to move it, as its Move action does. */
    private static void pickUp(int slot) {
        // FlagTable rows 0, 1 and 2 of a slot hold its type, x and y, as every test here reads
        // them.
        TileMap.findBuildingBounds(FlagTable.data[1][slot], FlagTable.data[2][slot]);
        GameEngine.targetType = FlagTable.data[0][slot];
        TileMap.pickUpBuilding(GameEngine.targetType);
    }

    /**
     * Puts the game into placing mode for type: it builds the menu pages and the slot layout, then
     * shows the type's details, then selects the building.
     */
    static void openBuildMenuOn(int type) {
        MenuData.buildPages();
        InventoryScreenLayout.initSlotLayout();
        MenuData.showItemDetails(type);
        // The assignment inside the argument runs before the call, so selectBuilding already sees
        // the new placingType.
        TileMap.selectBuilding(GameEngine.placingType = type);
    }

    @Test
    public void placingTakesThePriceAndAddsTheRating() throws Exception {
        Game.startLevel(0, true);
        int money = GameEngine.money;
        int rating = GameEngine.statTotal;
        openBuildMenuOn(20);
        assertTrue(aimAtFreeSpot(20));
        TileMap.confirmPlacement();
        // Column 5 of the type's buildingTypes row is the price taken, and column 8 is the rating
        // added.
        assertEquals(money - GameData.buildingTypes[20][5], GameEngine.money);
        assertEquals(rating + GameData.buildingTypes[20][8], GameEngine.statTotal);
        assertFalse(GameEngine.placingBuilding);
        // Chapter 0 starts with no type-20 building, so a single placement makes the count 1.
        assertEquals(1, FlagTable.buildingCounts[20]);
    }

    @Test
    public void anInvalidSpotIsRefused() throws Exception {
        Game.startLevel(0, false);
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        int money = GameEngine.money;
        openBuildMenuOn(6);
        // Slot 0 holds a starting building, so its tile is occupied.
        moveCursorTo(FlagTable.data[1][0], FlagTable.data[2][0]);
        assertFalse("a building stands there", GameEngine.placementValid);
        final int[] vibrations = new int[1];
        final Device device = DeviceFactory.getDevice();
        // The real device is wrapped in a proxy that counts vibrate calls and forwards every call,
        // that one included, to the real device.
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] { Device.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    vibrations[0] += m.getName().equals("vibrate") ? 1 : 0;
                    return m.invoke(device, args);
                }
            }));
        try {
            GameEngine.handleKey(6);
        } finally {
            // The real device is put back even if the key throws, so later tests use it rather
            // than the proxy.
            DeviceFactory.setDevice(device);
        }
        assertEquals(money, GameEngine.money);
        assertTrue("still placing", GameEngine.placingBuilding);
        assertEquals("the error feedback vibrates", 1, vibrations[0]);
    }

    @Test
    public void aCancelledMovePutsTheBuildingBackWithItsTag() throws Exception {
        Game.startLevel(1, true);
        int slot = ActionTest.slotOf(4);
        int x = FlagTable.data[1][slot];
        int y = FlagTable.data[2][slot];
        // Sets the slot's row-7 tag to 55, so the check below can tell that the cancelled move
        // kept it.
        int tag = FlagTable.data[7][slot] = 55;
        pickUp(slot);
        assertTrue(GameEngine.movingBuilding);
        // While the building is carried it is not counted.
        assertEquals(0, FlagTable.buildingCounts[4]);
        GameEngine.messageOpen = false;
        GameEngine.handleKey(9);
        assertFalse(GameEngine.movingBuilding);
        boolean back = false;
        // All 100 slots are scanned, because the building may come back into any slot, not only
        // the one it left.
        for (int s = 0; s < 100; s++) {
            back |= FlagTable.data[0][s] == 4 && FlagTable.data[1][s] == x && FlagTable.data[2][s] == y && FlagTable.data[7][s] == tag;
        }
        assertTrue(back);
        assertEquals(4, TileMap.tileTypeOf[TileMap.findNearestBuilding(x, y, false)]);
    }

    @Test
    public void sellingPaysHalfThePriceAndRemovesTheBuilding() throws Exception {
        Game.startLevel(1, true);
        int slot = ActionTest.slotOf(17);
        int money = GameEngine.money;
        sell(FlagTable.data[1][slot], FlagTable.data[2][slot], 17);
        // Column 6 of the row is what selling pays back.
        assertEquals(money + GameData.buildingTypes[17][6], GameEngine.money);
        assertEquals(0, FlagTable.buildingCounts[17]);
        openBuildMenuOn(6);
        assertTrue(aimAtFreeSpot(6));
        TileMap.confirmPlacement();
        // The rating is read between the two placements, so selling the second copy must bring
        // statTotal back to this value.
        int rating = GameEngine.statTotal;
        openBuildMenuOn(6);
        assertTrue(aimAtFreeSpot(6));
        TileMap.confirmPlacement();
        sell(GameEngine.tileX, GameEngine.tileY, 6);
        assertEquals("selling a second copy takes off what it added", rating, GameEngine.statTotal);
    }

    @Test
    public void staffAtAMovedBuildingGoToItsNewPlaceAndLoseASoldOne() throws Exception {
        Game.startLevel(4, true);
        int desk = ActionTest.slotOf(12);
        int type = FlagTable.data[0][desk];
        int x = FlagTable.data[1][desk];
        int y = FlagTable.data[2][desk];
        PartyStats.hire(PartyStats.staff[0][14]);
        int bar = GameEngine.targetSlot = ActionTest.slotOf(8);
        // assignStaff reads targetSlot, which is why the bar's slot is stored there first.
        PartyStats.assignStaff(0, -1);
        sell(FlagTable.data[1][bar], FlagTable.data[2][bar], 8);
        openBuildMenuOn(12);
        assertTrue(aimAtFreeSpot(12));
        TileMap.confirmPlacement();
        // The bar's freed slot is reused by the next placement.
        assertEquals("a desk in the sold bar's slot", 12, FlagTable.data[0][bar]);
        assertEquals("the bar's worker is no longer posted", 0, PartyStats.staff[0][9]);
        Game.frames(50);
        GameEngine.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        int plant = ActionTest.slotOf(1);
        // Pins the slot order that the rest of the test relies on: the plant's slot comes before
        // the desk's.
        assertTrue(plant < desk);
        sell(FlagTable.data[1][plant], FlagTable.data[2][plant], 1);
        GameEngine.targetSlot = desk;
        PartyStats.assignStaff(0, -1);
        short[] o = MapObjects.objects[PartyStats.staff[0][0]];
        // Runs up to 2000 frames until field 14 of the worker's object reads 11, clearing
        // messageOpen every frame.
        for (int i = 0; i < 2000 && o[14] != 11; i++) {
            Game.frames(1);
            GameEngine.messageOpen = false;
        }
        pickUp(desk);
        int to = -1;
        // Searches a 13 by 13 window around the old desk tile. The first tile wins, and the to < 0
        // guards stop both loops.
        for (int tx = x - 6; tx <= x + 6 && to < 0; tx++) {
            for (int ty = y - 6; ty <= y + 6 && to < 0; ty++) {
                TileMap.copyCellsIn();
                // A tile qualifies when it is more than 4 steps from the worker's tile (fields 1
                // and 2), lies in the old desk's room, and fits the type.
                if (Math.abs(tx - o[1]) + Math.abs(ty - o[2]) > 4 && TileMap.getRoomAt(tx, ty) == TileMap.getRoomAt(x, y) && TileMap.tryPlaceBuilding(tx, ty, type, false, true)) {
                    to = tx + 128 * ty;
                }
            }
        }
        moveCursorTo(to % 128, to / 128);
        GameEngine.handleKey(6);
        assertFalse(GameEngine.movingBuilding);
        // Field 25 of the worker still names the desk's slot after the move.
        assertEquals(desk, o[25]);
        assertEquals("she walks to the desk's new place", o[5] + 128 * o[6], MapObjects.accessTile(desk, o[5], o[6]));
    }
}
