/*
 * Exercises HG's shell the way a player meets it. The @Before method loads the game once, creates
 * the shared view and clears the page stack. The tests then press keys through the view, select
 * items or send commands, and check page ids, options and painted output. Screens are drawn into
 * 240 by 320 images and read back with getRGB, as one pixel or as a hash of all of them, so two
 * paints can be compared. Platform requests made by the game are caught in Emulator.asked rather
 * than reaching a device.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** Start-up, keys, menus and commands: HG as the player meets it. */
public class ShellTest {
    @Before
    public void boot() throws Exception {
        Game.boot();
        if (Game.view == null) {
            Game.view = new HG.View();
        }
        // The stack is cleared so that each test starts with no pages left over from the previous
        // one.
        HG.clearStack();
    }

    private static int rgb(Image screen, int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops the alpha byte, so colours compare as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    /** The page painted after a press of key (0: none). */
    private static int screen(MenuScreen page, int key) {
        // A key of 0 paints without a press; otherwise both the press and the release go to the
        // view.
        if (key != 0) {
            Game.view.onKeyPressed(key);
            Game.view.onKeyReleased(key);
        }
        Image screen = Image.createImage(240, 320);
        page.paint(screen.getGraphics(), 0);
        int[] pixels = new int[240 * 320];
        screen.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        // The hash of every pixel stands for the screen, so equal hashes are taken as equal
        // paints.
        return java.util.Arrays.hashCode(pixels);
    }

    @Test
    public void startShowsTheLoadingBarThenTheMainMenu() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        GameEngine.drawTransition(g, 0, 50);
        // The bar sits 10 pixels below the vertically centred splash. With a 100-pixel splash,
        // (320 + 100) / 2 + 10 = 220.
        int barY = (320 + HG.getSplash().getHeight()) / 2 + 10;
        // At 50, x 45 lies in the filled part of the bar and x 150 beyond it.
        assertTrue("the bar is filled to half its width", rgb(screen, 45, barY + 2) != 0xFFFFFF);
        assertEquals(0xFFFFFF, rgb(screen, 150, barY + 2));
        HG.setScreen(0);
        assertEquals(HG.MENU, HG.getState());
        HG.sendCommand(0x4001, 0);
        MenuScreen main = HG.getCurrentPage();
        assertEquals(1, main.id);
        assertEquals("Career", StringTable.get(main.item(main.focus)[3]));
        MenuPainter.paintScreen(g, main);
        MenuPainter.paintItem(g, main);
        boolean highlighted = false;
        // Searches the whole of column 2 for the highlight colour, since the focused item's row is
        // not known in advance.
        for (int y = 0; y < 320; y++) {
            highlighted |= rgb(screen, 2, y) == FontUtil.color(22);
        }
        assertTrue("the focused item is highlighted", highlighted);
    }

    @Test
    public void aDeviceKeyReachesTheGameAndRepeatsWhileHeld() throws Exception {
        Game.startLevel(0, false);
        GameEngine.messageOpen = false;
        GameEngine.choosingLook = false;
        int y = GameEngine.viewY + GameEngine.cameraY;
        // A press moves the view straight away; two updates while the key is held move it further,
        // and two after the release leave it still.
        Game.view.onKeyPressed(-1);
        assertTrue("up scrolls the map", GameEngine.viewY + GameEngine.cameraY < y);
        y = GameEngine.viewY + GameEngine.cameraY;
        Game.view.update();
        Game.view.update();
        assertTrue("held, it scrolls on", GameEngine.viewY + GameEngine.cameraY < y);
        Game.view.onKeyReleased(-1);
        y = GameEngine.viewY + GameEngine.cameraY;
        Game.view.update();
        Game.view.update();
        assertEquals("released, it stops", y, GameEngine.viewY + GameEngine.cameraY);
    }

    @Test
    public void screensOpenAndBackReturns() {
        HG.setScreen(1);
        HG.sendCommand(0x400A, 0);
        assertEquals(10, HG.getCurrentPage().id);
        // The -7 press and release go back one page.
        Game.view.onKeyPressed(-7);
        Game.view.onKeyReleased(-7);
        assertEquals(1, HG.getCurrentPage().id);
        HG.sendCommand(0x401A, 0);
        String version = "";
        for (int i = 0; i < HG.getCurrentPage().size(); i++) {
            version += StringTable.get(HG.getCurrentPage().item(i)[3]) + "|";
        }
        assertTrue(version, version.indexOf("2010") >= 0);
        assertTrue(version, version.indexOf("|1.0.0|") >= 0);
        // With savedSlots at 2, the career page is opened; the value is reset to 0 at the end.
        SaveData.savedSlots = 2;
        HG.setScreen(2);
        HG.sendCommand(0x4004, 0);
        Game.view.onKeyPressed(-7);
        Game.view.onKeyReleased(-7);
        assertEquals("back from a new career goes to the career page", 2, HG.getCurrentPage().id);
        SaveData.savedSlots = 0;
    }

    @Test
    public void aPageWithNothingToSelectScrollsAsFarAsItsText() {
        for (int i = 0; i < 3; i++) {
            GameEngine.bestStatTotals[i] = 10 + i;
        }
        HG.setScreen(13);
        MenuScreen records = HG.getCurrentPage();
        assertEquals(-1, records.focus);
        assertEquals("up at the top leaves it there", screen(records, 0), screen(records, -1));
        // Scrolls down at most 20 times until hasNext clears; i == 0 forces at least one press.
        for (int i = 0; i < 20 && (i == 0 || records.hasNext); i++) {
            screen(records, -2);
        }
        assertTrue(records.hasPrevious);
        assertFalse("it stops at the end of its text", records.hasNext);
        // Equal hashes before and after the extra press show that the page did not move.
        assertEquals("one more press leaves it there", screen(records, 0), screen(records, -2));
        for (int i = 0; i < 20; i++) {
            screen(records, -1);
        }
        assertFalse(records.hasPrevious);
        for (int i = 0; i < 3; i++) {
            GameEngine.bestStatTotals[i] = 0;
        }
    }

    @Test
    public void soundRadioAndVolumeSliderChangeTheOptions() {
        HG.setScreen(10);
        MenuScreen options = HG.getCurrentPage();
        // Selecting item 1 sets option 0 to 1 and option 1 to 0; selecting item 0 swaps them back.
        options.focus = 1;
        HG.select();
        assertEquals(1, HG.getOption(0));
        assertEquals(0, HG.getOption(1));
        options = HG.getCurrentPage();
        options.focus = 0;
        HG.select();
        assertEquals(0, HG.getOption(0));
        assertEquals(1, HG.getOption(1));
        HG.getCurrentPage().focus = 0;
        HG.select();
        assertEquals("firing the checked choice keeps it", 1, HG.getOption(1));
        assertEquals(1, HG.getCurrentPage().item(0)[7]);
        int[] slider = HG.getCurrentPage().item(4);
        assertEquals(206, slider[0]);
        // Starting from 1, three adjustments give 2, then 3, then 3 again.
        HG.setOption(6, 1);
        MenuPainter.adjustSlider(206, slider, 4, false);
        assertEquals(2, HG.getOption(6));
        MenuPainter.adjustSlider(206, slider, 4, false);
        MenuPainter.adjustSlider(206, slider, 4, false);
        assertEquals("the slider stops at its end", 3, HG.getOption(6));
    }

    @Test
    public void aConfirmedCommandRunsItsEventAndNoDoesNot() {
        HG.setScreen(26);
        int before = GameEngine.bestCareerDays;
        int money = GameEngine.money + GameEngine.pendingCoins;
        HG.sendCommand(0x5009, 0);
        // cancel answers no, and select then acts on the page that is left, which must not change
        // the money either.
        HG.cancel();
        assertEquals("no leaves the money as it was", money, GameEngine.money + GameEngine.pendingCoins);
        HG.select();
        assertEquals("and closes the question", money, GameEngine.money + GameEngine.pendingCoins);
        HG.setScreen(8);
        assertEquals(8, HG.getCurrentPage().id);
        GameEngine.bestCareerDays = 7;
        HG.sendCommand(0x500E, 0);
        HG.select();
        assertEquals("yes resets the records", -1, GameEngine.bestCareerDays);
        assertEquals(13, HG.getCurrentPage().id);
        HG.sendCommand(0x1005, 0);
        assertEquals("back from the records goes to the main menu", 1, HG.getCurrentPage().id);
        GameEngine.bestCareerDays = before;
    }

    @Test
    public void cheatCodeOpensTheCheatMenu() throws Exception {
        Game.startLevel(1, true);
        // One press and release, then the seven further key codes, all sent through the view as a
        // player would type them.
        Game.view.onKeyPressed(49);
        Game.view.onKeyReleased(49);
        int[] digits = { 52, 52, 55, 57, 48, 49, 51 };
        for (int i = 0; i < digits.length; i++) {
            Game.view.onKeyPressed(digits[i]);
            Game.view.onKeyReleased(digits[i]);
        }
        assertEquals(8, HG.getCurrentPage().id);
        int money = GameEngine.money + GameEngine.pendingCoins;
        HG.sendCommand(9, 0);
        assertEquals(money + 5000, GameEngine.money + GameEngine.pendingCoins);
    }

    @Test
    public void theWebsiteEntryAsksThePlatformToOpenTheInfoUrl() throws Exception {
        HG.setScreen(1);
        MenuScreen main = HG.getCurrentPage();
        for (int i = 0; i < main.size(); i++) {
            if (StringTable.get(main.item(i)[3]).equals("Website")) {
                main.focus = i;
            }
        }
        HG.select();
        // The array is sized above activeCount because threads may start between the count and
        // enumerate. Every UrlOpener thread is joined, so its request is recorded before the
        // assertion.
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
            if (threads[i] instanceof UrlOpener) {
                threads[i].join();
            }
        }
        assertTrue(Emulator.asked.toString(), Emulator.asked.contains("platformRequest http://localhost/hotel-casino/"));
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        java.lang.reflect.Field field = org.microemu.MIDletBridge.class.getDeclaredField("midletContexts");
        field.setAccessible(true);
        java.util.Map contexts = (java.util.Map) field.get(null);
        // MIDletBridge's private map of contexts is copied before select and restored in finally,
        // so later tests find the same contexts whatever the exit does to it.
        java.util.Map keep = new java.util.HashMap(contexts);
        HG.setScreen(1);
        MenuScreen main = HG.getCurrentPage();
        // Focuses the main menu's last item.
        main.focus = main.size() - 1;
        try {
            HG.select();
        } finally {
            contexts.putAll(keep);
        }
        assertTrue(Emulator.asked.contains("notifyDestroyed"));
    }

    @Test
    public void interruptionPausesAndResumes() throws Exception {
        Game.startLevel(0, false);
        // Stopping the view shows page 11 and sets the game to paused.
        Game.view.stop();
        assertEquals(11, HG.getCurrentPage().id);
        assertTrue(HG.isPaused());
        Game.view.start();
        // The press on the pause message opens the options, page 10, and command 0x1005 then
        // returns to the game.
        Game.view.onKeyPressed(48);
        Game.view.onKeyReleased(48);
        assertEquals("the pause message leads to the options", 10, HG.getCurrentPage().id);
        HG.sendCommand(0x1005, 0);
        assertEquals(HG.GAME, HG.getState());
    }
}
