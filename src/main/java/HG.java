/*
 * Runs the application as one full-screen canvas driven by a background thread that, about every
 * 50 ms, adds elapsed time, updates unless hidden, and repaints. A state value decides who gets
 * frames and keys: the game engine in states 0 and 1, the menu painter in state 3, while a pending
 * LoadTask shows only its transition. Keys become command codes through KeyMap.keyGroups rows and
 * go either to GameEngine.handleKey or to menu handling, whose commands sendCommand routes by
 * number range to the engine, to screen changes, to back or to a dialog. Options are a byte array
 * kept in a record store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: its full-screen canvas, the frame loop, the states (0 game, 1 SubScreen, 2 loading, 3 menu),
 * the menu screens and their history, the command words and the options record.
 */
public class HG extends MIDlet implements Runnable {
    public static final int GAME = 0;
    public static final int LOADING = 2;
    public static final int MENU = 3;

    public static HG instance;
    public static boolean resourcesLoaded;
    /**
     * -1 marks that no frame has run yet, so the first frame adds nothing to time.
     */
    public static long lastFrameTime = -1L;
    /**
     * Milliseconds summed over frames since the loop started.
     */
    public static int time;

    public long startTime;

    /**
     * Starts as LOADING because startApp starts load task 0 before the first frame.
     */
    private static int state = LOADING;
    /**
     * Non-null while a runTask load is pending; update and paint then only count frames and draw
     * the transition.
     */
    private static LoadTask loader;
    private static boolean loaderDone;
    /**
     * Frames since the current task started; paint turns it into the shown percentage.
     */
    private static int loadFrames;
    private static boolean levelLoaded;
    private static boolean gameActive;
    private static boolean hidden;
    private static boolean muted;
    /**
     * page is the current menu screen; dialog is drawn over it and takes keys before it.
     */
    private static MenuScreen page;
    private static MenuScreen dialog;
    /**
     * Raised by each setScreen, so a setScreen made while MenuScreen.build runs wins over the
     * outer one.
     */
    private static int pageSerial;
    /**
     * Stack of Integer screen ids; back pops the last one.
     */
    private static final Vector history = new Vector();
    private static byte[] options;
    private static Image splash;
    /**
     * The digits typed in a row, read as a decimal number of at most seven digits.
     */
    private static long typed;

    private static View view;
    private static Thread loop;
    private static boolean running;

    /** The canvas: device keys go through KeyMap.keyGroups to the game or the menus. */
    static final class View extends Canvas implements EventHandler {
        /**
         * Codes of keys being held, 0 meaning a free slot; at most eight are tracked.
         */
        private final int[] held = new int[8];
        /**
         * Frame of each press. update increments frame before checking heldSince < frame - 1, so a
         * key pressed at frame 5 first repeats at frame 7, two updates later.
         */
        private final int[] heldSince = new int[8];
        private int frame;

        View() {
            setFullScreenMode(true);
        }

        protected void paint(Graphics g) {
            HG.paint(g);
        }

        protected void keyPressed(int keyCode) {
            onKeyPressed(keyCode);
        }

        protected void keyReleased(int keyCode) {
            onKeyReleased(keyCode);
        }

        protected void showNotify() {
            start();
        }

        protected void hideNotify() {
            stop();
        }

        public void onKeyPressed(int keyCode) {
            int before = state;
            HG.keyPressed(keyCode);
            // A key whose press changed the state is not recorded, so it does not go on repeating
            // into the new state.
            for (int i = 0; i < held.length && before == state; i++) {
                if (held[i] == 0) {
                    held[i] = keyCode;
                    heldSince[i] = frame;
                    break;
                }
            }
        }

        /** Any release ends the repeats: a release can come with another code than its press (shifted keys). */
        public void onKeyReleased(int keyCode) {
            for (int i = 0; i < held.length; i++) {
                held[i] = 0;
            }
            reset();
        }

        /** Every frame while a key is down: the rows that repeat. */
        public void onKeyRepeated(int keyCode) {
            fire(keyCode, 2);
        }

        public void start() {
            hidden = false;
        }

        public void stop() {
            // Hiding the canvas during play opens the pause menu; while hidden, frames are still
            // painted but not updated.
            hidden = true;
            if (state == GAME) {
                GameEngine.openPauseMenu();
            }
        }

        public void reset() {
            GameEngine.resetKeyState();
        }

        /** One frame: held keys repeat, then the game moves on. */
        public void update() {
            frame++;
            for (int i = 0; i < held.length; i++) {
                if (held[i] != 0 && heldSince[i] < frame - 1) {
                    onKeyRepeated(held[i]);
                }
            }
            HG.update();
        }
    }

    public HG() {
        instance = this;
    }

    protected void startApp() {
        // Later calls after pauseApp only clear hidden; the view and the loop thread are made
        // once.
        hidden = false;
        if (view != null) {
            return;
        }
        view = new View();
        Display.getDisplay(this).setCurrent(view);
        // The screen size is recorded for FontUtil before any screen is laid out.
        FontUtil.screenWidth = view.getWidth();
        FontUtil.screenHeight = view.getHeight();
        loadOptions();
        startTime = System.currentTimeMillis();
        // Task 0 ends, in update, by opening screen 0.
        runTask(0);
        running = true;
        loop = new Thread(this);
        loop.start();
    }

    protected void pauseApp() {
        view.stop();
    }

    protected void destroyApp(boolean unconditional) {
        // The loop thread ends after finishing its current frame.
        running = false;
    }

    public void run() {
        while (running) {
            long now = System.currentTimeMillis();
            if (lastFrameTime != -1L) {
                // Example: last frame at 950 ms and now 1000 ms adds 50 to time.
                time += (int) (now - lastFrameTime);
            }
            lastFrameTime = now;
            // An exception in a frame is printed and the loop keeps going.
            try {
                if (!hidden) {
                    view.update();
                }
                view.repaint();
                view.serviceRepaints();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            long spent = System.currentTimeMillis() - now;
            try {
                // Aims at 50 ms per frame: a frame taking 12 ms sleeps 38 ms; one taking 45 ms or
                // more sleeps the minimum 10 ms.
                Thread.sleep(Math.max(10, 50 - spent));
            } catch (InterruptedException e) {
            }
        }
    }

    private static void runTask(int type) {
        // Cleared before the new task so a stale done flag or frame count from the last task is
        // not seen.
        loaderDone = false;
        loadFrames = 0;
        loader = new LoadTask(type, 0);
        loader.start();
    }

    public static void loadingDone() {
        loaderDone = true;
    }

    private static void update() {
        if (loader != null) {
            loadFrames++;
            if (!loaderDone) {
                return;
            }
            // Task 0 opens the main menu, task 2 marks the level loaded and enters play; any other
            // type just clears loader.
            int type = loader.taskType;
            loader = null;
            if (type == 0) {
                setScreen(0);
            } else if (type == 2) {
                levelLoaded = true;
                enterGame();
            }
            return;
        }
        // State 1 also runs the engine, as play does.
        if (state == GAME || state == 1) {
            GameEngine.update();
        } else if (state == MENU) {
            MenuPainter.advanceScroll(page);
        }
    }

    private static void enterGame() {
        // Menu history, page and dialog are dropped so back from a later menu returns to this
        // game.
        history.removeAllElements();
        page = null;
        dialog = null;
        GameEngine.loadState(0);
        gameActive = true;
        state = GAME;
    }

    private static void paint(Graphics g) {
        FontUtil.resetClip(g);
        if (loader != null) {
            // Other task types draw nothing while pending.
            if (loader.taskType == 0 || loader.taskType == 2) {
                // Fake progress: 5% a frame, capped at 95 until the task reports done. Example: 10
                // frames give 50; from 19 frames on it stays at 95, then shows 100.
                int pct = loaderDone ? 100 : Math.min(95, loadFrames * 5);
                GameEngine.drawTransition(g, loader.taskType, pct);
            }
            return;
        }
        if (state == GAME || state == 1) {
            GameEngine.draw(g);
        } else if (state == MENU && page != null) {
            // A screen with a message id is drawn by the engine instead of as items.
            if (page.messageId != -1) {
                GameEngine.drawMessage(g);
            } else {
                MenuPainter.paintScreen(g, page);
                MenuPainter.paintItem(g, page);
                // The clip is reset after the items so the scroll arrows are not cut off.
                FontUtil.resetClip(g);
                MenuPainter.paintScrollArrows(g, page);
            }
            if (dialog != null) {
                MenuPainter.paintItem(g, dialog);
                FontUtil.resetClip(g);
            }
        }
    }

    private static void keyPressed(int keyCode) {
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            // Example: typed 123 and key 4 gives 1234; the modulo keeps only the last seven
            // digits. Any other key starts over from 0.
            typed = (typed * 10 + keyCode - Canvas.KEY_NUM0) % 10000000;
            if (state == GAME) {
                GameEngine.checkCheatCode(typed);
            }
        } else {
            typed = 0;
        }
        fire(keyCode, 1);
    }

    /** Runs the codes of the KeyMap rows that hold keyCode and have flag (1 on press, 2 while held). */
    private static void fire(int keyCode, int flag) {
        // Kept to stop the loop when a menu key changes the page or leaves the menus, so later
        // rows do not act on the new screen.
        MenuScreen shown = page;
        int[][] groups = KeyMap.keyGroups;
        for (int r = 0; r < groups.length; r++) {
            // Row layout: [0] command code, [1] flag bits (1 press, 2 held), key codes from [3]
            // on.
            int code = groups[r][0];
            if ((groups[r][1] & flag) == 0 || !hasKey(groups[r], keyCode)) {
                continue;
            }
            if (state == GAME || state == 1) {
                GameEngine.handleKey(code);
            } else if (state == MENU && (flag == 1 || code == 3 || code == 4)) {
                menuKey(code, flag == 2);
                if (page != shown || state != MENU) {
                    return;
                }
            }
        }
    }

    private static boolean hasKey(int[] group, int keyCode) {
        for (int i = 3; i < group.length; i++) {
            if (group[i] == keyCode) {
                return true;
            }
        }
        return false;
    }

    private static void menuKey(int code, boolean repeated) {
        // The dialog, when shown, gets the keys instead of the page.
        MenuScreen menu = dialog != null ? dialog : page;
        if (menu == null) {
            return;
        }
        // On a message screen only code 0 acts, sending the message id as a command with argument
        // 0.
        if (menu.messageId != -1) {
            if (code == 0) {
                sendCommand(menu.messageId, 0);
            }
            return;
        }
        int[] item = menu.focus >= 0 ? menu.item(menu.focus) : null;
        switch (code) {
            case 2:
            case 5:
                // A focus below 0 means no item takes focus, so up and down scroll the screen
                // instead.
                if (menu.focus < 0) {
                    menu.scrollBy(code == 2 ? -1 : 1);
                } else {
                    menu.moveFocus(code == 2 ? -1 : 1);
                }
                break;
            case 3:
            case 4:
                if (item != null) {
                    // repeated tells adjustSlider whether the step comes from a held key.
                    MenuPainter.adjustSlider(item[0], item, code, repeated);
                }
                break;
            case 6:
                select();
                break;
            case 7:
                if (menu.leftCommand != -1) {
                    sendCommand(menu.leftCommand, menu.leftArg);
                }
                break;
            case 9:
                if (menu.rightCommand != -1) {
                    sendCommand(menu.rightCommand, menu.rightArg);
                } else if (dialog != null) {
                    closeDialog();
                }
                break;
        }
    }

    public static void select() {
        MenuScreen menu = dialog != null ? dialog : page;
        if (menu == null || menu.focus < 0) {
            return;
        }
        int[] item = menu.item(menu.focus);
        // Item columns used here: [0] item type, [4] command (0 none), [5] argument. Type 205 gets
        // [7] set to 1 before its action runs.
        if (item[0] == 205) {
            item[7] = 1;
        }
        // Sends the item's command only when performAction did not handle the item and the type is
        // not 206.
        if (!MenuPainter.performAction(item[0], item) && item[0] != 206 && item[4] != 0) {
            MenuScreen before = dialog;
            sendCommand(item[4], item[5]);
            // The dialog is closed only when the command left that same dialog in place; a
            // replaced or cleared dialog is left alone.
            if (before != null && dialog == before) {
                closeDialog();
            }
        }
    }

    public static void cancel() {
        if (dialog != null) {
            closeDialog();
        } else {
            back();
        }
    }

    public static void sendCommand(int command, int arg) {
        if (command == 3) {
            gameActive = false;
            // Leaving the game: the level art is released by a task of type 3, started only while
            // levelLoaded is set.
            if (levelLoaded) {
                levelLoaded = false;
                new LoadTask(3, arg).start();
            }
        } else if (command == 15 || command == 16) {
            MenuPainter.dispatchAction(command);
        } else if (command < 0x1000) {
            GameEngine.handleEvent(command, arg);
        } else if (command == 0x1005) {
            back();
        } else if (command == 0x1006) {
            openLink();
        } else if ((command & 0xF000) == 0x4000) {
            setScreen(command & 0xFFF);
        } else if ((command & 0xF000) == 0x5000) {
            // 0x5nnn opens dialog screen 14 and gives its type-201 items that have no command the
            // command nnn, e.g. 0x5007 gives them 7.
            dialog = MenuScreen.build(14);
            for (int i = 0; i < dialog.size(); i++) {
                if (dialog.item(i)[4] == 0 && dialog.item(i)[0] == 201) {
                    dialog.item(i)[4] = command & 0xFFF;
                }
            }
        }
    }

    private static void openLink() {
        // getAppProperty returns null when the descriptor has no such attribute, and then nothing
        // opens.
        String url = instance.getAppProperty("MIDlet-Info-URL");
        if (url != null) {
            new UrlOpener(url).start();
        }
    }

    /** Back: the screen asked for last, else the game under the menus, else the main menu. */
    private static void back() {
        dialog = null;
        if (!history.isEmpty()) {
            int id = ((Integer) history.lastElement()).intValue();
            history.removeElementAt(history.size() - 1);
            setScreen(id);
        } else if (gameActive) {
            page = null;
            state = GAME;
        } else {
            setScreen(0);
        }
    }

    public static void setScreen(int id) {
        // Example: serial becomes 4; if building the screen calls setScreen, pageSerial becomes 5
        // and this outer call leaves that screen in place.
        int serial = ++pageSerial;
        dialog = null;
        MenuScreen menu = MenuScreen.build(id);
        if (serial == pageSerial) {
            page = menu;
            state = MENU;
        }
    }

    /** Over the game the screen shows at once; over a menu it is where back goes. */
    public static void pushScreen(SceneRequest request) {
        // During play a request opens its screen at once; in a menu it only queues the id for
        // back.
        if (state == GAME) {
            setScreen(request.id);
        } else {
            history.addElement(new Integer(request.id));
        }
    }

    public static void clearStack() {
        history.removeAllElements();
        gameActive = false;
    }

    static void clearHistory() {
        history.removeAllElements();
    }

    public static void closeDialog() {
        dialog = null;
    }

    public static MenuScreen getCurrentPage() {
        return page;
    }

    public static int getState() {
        // Reports LOADING while a task other than type 3 is pending, whatever state holds.
        return loader != null && loader.taskType != 3 ? LOADING : state;
    }

    public static boolean isPaused() {
        // State 1 also counts as paused.
        return hidden || state != GAME;
    }

    /** Starts the game that GameEngine.handleEvent set up: with the loading screen, or at once when its art is loaded. */
    public static void startGame(boolean reload) {
        dialog = null;
        page = null;
        // A reload, or a level not yet loaded, goes through load task 2, whose end enters the game
        // from update.
        if (reload || !levelLoaded) {
            state = LOADING;
            runTask(2);
        } else {
            enterGame();
        }
    }

    public static void setMuted(boolean mute) {
        muted = mute;
    }

    public static boolean isMuted() {
        return muted;
    }

    public static Image getSplash() {
        if (splash == null) {
            // Drawn once on first use and kept.
            splash = Image.createImage(176, 48);
            Graphics g = splash.getGraphics();
            g.setColor(0x2D5D3D);
            g.fillRect(0, 0, 176, 48);
            g.setColor(0xFFE080);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
            g.drawString("HOTEL CASINO", 88, 12, Graphics.TOP | Graphics.HCENTER);
        }
        return splash;
    }

    public static HG getLink() {
        return instance;
    }

    public boolean isOpen() {
        return true;
    }

    public static void quit() {
        running = false;
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static int getOption(int index) {
        // Before loadOptions runs, the defaults are read.
        return options == null ? MenuPainter.defaultOptions()[index] : options[index];
    }

    public static void setOption(int index, int value) {
        // The value is stored in memory first; the first save adds record 1, later saves overwrite
        // record 1.
        options[index] = (byte) value;
        try {
            RecordStore store = RecordStore.openRecordStore("HGoptions", true);
            try {
                if (store.getNumRecords() == 0) {
                    store.addRecord(options, 0, options.length);
                } else {
                    store.setRecord(1, options, 0, options.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            System.out.println("options: " + e);
        }
    }

    private static void loadOptions() {
        // Stored bytes are copied over the defaults: a shorter record leaves the remaining
        // defaults, a longer one is cut to the defaults' length.
        options = MenuPainter.defaultOptions();
        try {
            RecordStore store = RecordStore.openRecordStore("HGoptions", true);
            if (store.getNumRecords() > 0) {
                byte[] saved = store.getRecord(1);
                System.arraycopy(saved, 0, options, 0, Math.min(saved.length, options.length));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("options: " + e);
        }
    }
}
