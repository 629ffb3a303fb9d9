import java.lang.reflect.Field;

/** Test support: the game loaded as HG loads it (LoadTask 0), then a level started as a menu command starts it. */
final class Game {
    private static boolean booted;

    static synchronized void boot() throws Exception {
        Emulator.start();
        // Emulator.start runs on every call and returns at once after the first.
        if (!booted) {
            new HG();
            // loadOptions is private, so it is called by reflection.
            java.lang.reflect.Method options = HG.class.getDeclaredMethod("loadOptions", new Class[0]);
            options.setAccessible(true);
            options.invoke(null, new Object[0]);
            // The load task runs on this thread, so boot returns with the game data in place.
            new LoadTask(0, 0).run();
            HG.setScreen(0);
            booted = true;
        }
    }

    static HG.View view;

    /** Starts chapter the way the menus do (event 2; +100 career): HG loads the level in a LoadTask, then enters the game. */
    static void startLevel(int chapter, boolean career) throws Exception {
        boot();
        // One view is shared by every test and created on first use.
        if (view == null) {
            view = new HG.View();
        }
        GameEngine.careerMode = career;
        GameEngine.freePlay = !career;
        GameEngine.chooseLookFirst = false;
        // Example: chapter 1 in career mode sends 101, and in free play it sends 1.
        GameEngine.handleEvent(2, chapter + (career ? 100 : 0));
        ((Thread) get("loader")).join();
        // This runs only after the loader thread has ended, so the level is fully loaded when the
        // game is entered.
        view.update();
    }

    static Object get(String field) throws Exception {
        Field f = HG.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    static void set(String field, Object value) throws Exception {
        Field f = HG.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The line of the game's open box (GameEngine.messageList) that starts with start, or null. */
    static String boxLine(String start) {
        for (int i = 0; i < GameEngine.messageList.items.size(); i++) {
            Object row = GameEngine.messageList.items.elementAt(i);
            // Rows that are not TextListItem count as a single line, their string value.
            String[] lines = row instanceof TextListItem ? ((TextListItem) row).lines : new String[] { String.valueOf(row) };
            for (int l = 0; l < lines.length; l++) {
                if (lines[l].startsWith(start)) {
                    return lines[l];
                }
            }
        }
        return null;
    }

    /** A key of the map's handler pressed and released, then the frames its boxes take to move. */
    static void press(int key) {
        GameEngine.handleKey(key);
        // The key is released at once, so it does not repeat during the frames.
        GameEngine.resetKeyState();
        frames(8);
    }

    /** Runs frames of the game as HG's loop does. */
    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            view.update();
        }
    }
}
