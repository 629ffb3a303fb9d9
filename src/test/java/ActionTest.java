/*
 * JUnit tests that drive the game's static state directly, through the same key presses, actions
 * and frame steps the game uses. Each test starts a level with Game.startLevel, finds buildings by
 * type with slotOf, and runs frames until something happens or a frame limit runs out. act shows
 * how an action is reached from a building's action bar.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Acting on buildings and people: hiring, posting, firing, research, buying a room. */
public class ActionTest {
    /**
     * Returns the first building slot holding type, or -1 when the level has none.
     */
    static int slotOf(int type) {
        for (int slot = 0; slot < 100; slot++) {
            if (FlagTable.data[0][slot] == type) {
                return slot;
            }
        }
        return -1;
    }

    /** Opens the action bar of the building in slot as the fire key does, and picks action. */
    private static void act(int slot, int action) {
        // Closes any open message and look choice before acting.
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        GameEngine.targetSlot = slot;
        GameEngine.targetType = FlagTable.data[0][slot];
        // Builds the bar from the building type's column 17 and selects the wanted action's entry
        // before calling handleAction.
        MenuData.buildActionList(GameEngine.targetType, GameData.buildingTypes[GameEngine.targetType][17], true);
        InventoryScreenLayout.initActionLayout();
        for (int i = 0; i < MenuData.actionCount; i++) {
            if (MenuData.actionTypes[i] == action) {
                MenuData.selectedAction = i;
            }
        }
        MenuData.handleAction(action, true, true);
    }

    @Test
    public void hiringAddsAMemberOfStaffWithTheApplicantsStats() throws Exception {
        Game.startLevel(1, true);
        // Kind 1 in countStaff is counted as an applicant here; kind 4 below is counted once the
        // hire is done.
        assertEquals("an applicant arrives with the level", 1, PartyStats.countStaff(1));
        act(slotOf(4), 3);
        // Action 3 on the type-4 building starts a choice of target, and key 6 confirms it.
        assertTrue(GameEngine.isSelectingTarget);
        int type = MenuData.targetTypes[0];
        GameEngine.handleKey(6);
        assertFalse(GameEngine.isSelectingTarget);
        // Frames run, with messages closed each time, until the new member appears, at most 2000
        // frames.
        for (int i = 0; i < 2000 && PartyStats.countStaff(4) == 0; i++) {
            Game.frames(1);
            GameEngine.messageOpen = false;
        }
        assertEquals(1, PartyStats.countStaff(4));
        short[] member = PartyStats.staff[MenuData.findStaffRow(0)];
        for (int s = 0; s < 4; s++) {
            // The member's columns 4 to 7 must equal the first four stat columns of the chosen
            // character type.
            assertEquals(GameData.characterData[type][s], member[4 + s]);
        }
    }

    @Test
    public void firingReleasesThePostAndTheStaffLeaves() throws Exception {
        Game.startLevel(1, true);
        PartyStats.hire(PartyStats.staff[0][14]);
        int obj = PartyStats.staff[0][0];
        GameEngine.targetSlot = slotOf(17);
        PartyStats.assignStaff(0, -1);
        // Column 25 of the person's map object holds the slot of the building they are posted to.
        assertEquals(GameEngine.targetSlot, MapObjects.objects[obj][25]);
        GameEngine.selectedObject = obj;
        MenuData.buildTargetList(1, obj);
        TileMap.showMenu(7);
        GameEngine.messageState = 0;
        TileMap.handleAction();
        // After firing, the staff row's state is 2, the object's column 14 is 111 and its post is
        // cleared to -1.
        assertEquals(2, PartyStats.staff[0][1]);
        assertEquals(111, MapObjects.objects[obj][14]);
        assertEquals(-1, MapObjects.objects[obj][25]);
    }

    @Test
    public void staffAtADeskDoTheResearchChosenThereOrTheFirstItShowsAndItTakesDays() throws Exception {
        Game.startLevel(4, true);
        int desk = slotOf(12);
        PartyStats.hire(PartyStats.staff[0][14]);
        GameEngine.targetSlot = desk;
        PartyStats.assignStaff(0, -1);
        act(desk, 5);
        assertTrue(GameEngine.researchListOpen);
        // With nothing chosen, column 10 of the staff row holds the list's first candidate.
        assertEquals("none chosen yet: the first item of the list", MenuData.candidateIndices[0], PartyStats.staff[0][10]);
        short[] o = MapObjects.objects[PartyStats.staff[0][0]];
        // Frames run until the object's column 14 reaches 11, at most 2000.
        for (int i = 0; i < 2000 && o[14] != 11; i++) {
            Game.frames(1);
            GameEngine.messageOpen = false;
        }
        GameEngine.draw(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
        MenuData.selectedCandidate = 1;
        int item = MenuData.candidateIndices[1];
        MenuData.confirmSelection();
        assertTrue("the effort slider", GameEngine.isConfirming);
        assertEquals(item, PartyStats.staff[0][10]);
        PartyStats.addApplicant(4, 0);
        // The applicant may land in row 0 or row 1, so the row whose column 1 is 1 is used.
        int applicant = PartyStats.staff[1][1] == 1 ? 1 : 0;
        PartyStats.hire(PartyStats.staff[applicant][14]);
        PartyStats.assignStaff(applicant, -1);
        assertEquals("a newcomer works on the research chosen there", item, PartyStats.staff[applicant][10]);
        int frames = 0;
        // Up to 12000 frames, closing messages and the effort slider each time, until the chosen
        // item is researched.
        for (; frames < 12000 && !MenuData.isResearched(item); frames++) {
            Game.frames(1);
            GameEngine.messageOpen = false;
            GameEngine.isConfirming = false;
            GameEngine.dayTicks = 0;
        }
        assertTrue(MenuData.isResearched(item));
        assertTrue("research takes days: " + frames, frames > GameEngine.dayLength);
    }

    @Test
    public void theLeftSoftKeyOnAListShowsThatListsHelp() throws Exception {
        Game.startLevel(4, true);
        act(slotOf(12), 5);
        assertTrue(GameEngine.researchListOpen);
        // Key 7 is the left soft key and opens help page 24, whose first item should show text
        // 65772, that is group 1, index 236.
        GameEngine.handleKey(7);
        MenuScreen help = HG.getCurrentPage();
        assertEquals(24, help.id);
        assertEquals(StringTable.get(65772), StringTable.get(help.item(0)[3]));
        HG.sendCommand(help.rightCommand, 0);
        assertEquals("back to the list", HG.GAME, HG.getState());
        assertTrue(GameEngine.researchListOpen);
    }

    @Test
    public void buyingAClosedRoomOpensIt() throws Exception {
        Game.startLevel(2, true);
        assertFalse(TileMap.hasRoomFlag(0, 2));
        int room = -1;
        for (int x = 0; x < TileMap.width && room < 0; x++) {
            for (int y = 0; y < TileMap.height && room < 0; y++) {
                // Looks for a cell of room 0 with no building nearby, packed as x + 128 * y, which
                // assumes x stays below 128.
                room = TileMap.getRoomAt(x, y) == 0 && TileMap.findNearestBuilding(x, y, false) <= 0 ? x + 128 * y : -1;
            }
        }
        BuildTest.moveCursorTo(room % 128, room / 128);
        int money = GameEngine.money;
        Game.press(6);
        // The first fire press opens the price box, message type 4; the second buys the room.
        assertEquals("the room's price box", 4, GameEngine.messageType);
        // Finds the box line starting with text 65728 and ": "; the price is the number after it,
        // and the money must drop by exactly that.
        String price = Game.boxLine(StringTable.get(65728) + ": ");
        Game.press(6);
        assertTrue(TileMap.hasRoomFlag(0, 2));
        assertEquals(money - Integer.parseInt(price.substring(price.indexOf(": ") + 2)), GameEngine.money);
        assertEquals(1, GameEngine.purchaseCount);
    }
}
