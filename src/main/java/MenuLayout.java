/**
 * The static part of each menu screen, read by MenuLayout.prepare at the start of MenuPainter.applyState.
 * A screen is a list of records: the first holds the screen type (3 dialog, 4 title with the logo in the
 * middle, 5 text page, else a list under the logo), then {1,0,0,text} title, {2,0,0,icon,command,arg} left
 * soft key, {3,0,0,icon,command,arg} right soft key, or an item {type,0,0,...} (see MenuPainter.createItem).
 * Commands: below 0x1000 a game event, 0x1005 back, 0x1006 the web link, 0x4000|n screen n,
 * 0x5000|n event n after a confirmation.
 */
public final class MenuLayout {
    /**
     * Right soft key record (command 0x1005, back) shared by several screens. prepare copies each
     * record before use, so no screen holds this array.
     */
    private static final int[] BACK = { 3, 0, 0, 2, 0x1005, 0 };

    /**
     * Slots left unset (9 and 15 to 20) stay null, and prepare leaves a screen with such an id
     * untouched.
     */
    public static final int[][][] SCREENS = new int[27][][];

    static {
        SCREENS[0] = new int[][] { { 4 }, { 201, 0, 0, 65746, 0x4001, 0 } };
        SCREENS[1] = new int[][] { { 0 }, { 201, 0, 0, 131144, 0x4002, 0 }, { 201, 0, 0, 65660, 0x4005, 0 },
            { 201, 0, 0, 65747, 0x400D, 0 }, { 201, 0, 0, 65748, 0x400A, 0 }, { 201, 0, 0, 65749, 0x401A, 0 },
            { 201, 0, 0, 65750, 0x1006, 0 }, { 201, 0, 0, 65751, 0x400C, 0 } };
        SCREENS[2] = new int[][] { { 0 }, { 1, 0, 0, 131144 }, { 201, 0, 0, 131147, 0x4003, 0 },
            { 201, 0, 0, 65778, 0x4004, 0 }, BACK };
        // The right key opens screen 2 by its command instead of going back.
        SCREENS[3] = new int[][] { { 0 }, { 1, 0, 0, 131147 }, { 204, 0, 0, 65776, 8, 1 }, { 204, 0, 0, 65777, 8, 2 },
            { 3, 0, 0, 2, 0x4002, 0 } };
        SCREENS[4] = new int[][] { { 0 }, { 1, 0, 0, 131144 }, { 102, 0, 0, 65781, 17 }, { 109, 0, 0, 10 },
            { 201, 0, 0, 65686, 2, 1100 },
            { 3, 0, 0, 2, 0x4002, 0 } };
        SCREENS[5] = new int[][] { { 0 }, { 1, 0, 0, 65660 }, { 204, 0, 0, 131147, 8, 0 }, { 201, 0, 0, 65686, 0x4006, 0 },
            BACK };
        SCREENS[6] = new int[][] { { 0 }, { 1, 0, 0, 65779 }, { 201, 0, 0, 65537, 2, 0 }, { 201, 0, 0, 65538, 2, 1 },
            { 201, 0, 0, 65539, 2, 2 }, { 201, 0, 0, 65540, 2, 3 }, { 201, 0, 0, 65541, 2, 4 }, BACK };
        SCREENS[7] = new int[][] { { 0 }, { 201, 0, 0, 65752, 0x1005, 0 }, { 201, 0, 0, 65667, 0x4003, 0 },
            { 201, 0, 0, 65753, 7, 99 }, { 201, 0, 0, 65754, 13, 0 }, { 201, 0, 0, 65755, 5, 99 },
            { 201, 0, 0, 65756, 4, 0 }, BACK };
        SCREENS[8] = new int[][] { { 0 }, { 1, 0, 0, 65767 }, { 201, 0, 0, 65763, 9, 0 }, { 201, 0, 0, 65764, 10, 0 },
            { 201, 0, 0, 65765, 11, 0 }, { 201, 0, 0, 65766, 12, 0 }, BACK };
        SCREENS[10] = new int[][] { { 0 }, { 1, 0, 0, 65748 }, { 205, 0, 0, 65757, 17, 1, 1, 0 },
            { 205, 0, 0, 65758, 18, 0, 1, 0 }, { 109, 0, 0, 8 }, { 102, 0, 0, 65759, 17 },
            { 206, 0, 0, 0, 3, 0, 6, 1, 0 }, BACK };
        SCREENS[11] = new int[][] { { 5 } };
        SCREENS[12] = new int[][] { { 0 } };
        SCREENS[13] = new int[][] { { 0 }, { 1, 0, 0, 65747 }, BACK };
        SCREENS[14] = new int[][] { { 3 }, { 109, 0, 0, 12 }, { 103, 0, 0, 65760, 17 }, { 109, 0, 0, 8 }, { 201, 0, 0, 65761, 0, 0 },
            { 201, 0, 0, 65762, 16, 0 } };
        // Screens 21 to 25 are text pages whose item text id steps by one with the screen: screen
        // 23 gets 65769 + 2 = 65771.
        for (int n = 21; n <= 25; n++) {
            SCREENS[n] = new int[][] { { 5 }, { 1, 0, 0, 65768 }, { 102, 0, 0, 65769 + n - 21, 20 } };
        }
        SCREENS[26] = new int[][] { { 0 }, { 1, 0, 0, 65749 }, { 102, 0, 0, 65774, 20 }, { 102, 0, 0, 65775, 20 },
            BACK };
    }

    public static void prepare(MenuScreen menu) {
        // Ids from 27 up give null like unset slots; a negative id is not checked and must not be
        // passed.
        int[][] screen = menu.id < SCREENS.length ? SCREENS[menu.id] : null;
        if (screen == null) {
            return;
        }
        // Record 0 only sets the type, so items start at record 1.
        menu.type = screen[0][0];
        for (int i = 1; i < screen.length; i++) {
            // Every record is padded to nine ints, the length of the longest (the 206 record), so
            // fields a record leaves out read as 0.
            int[] record = new int[9];
            System.arraycopy(screen[i], 0, record, 0, screen[i].length);
            // Only records for which applyItemData returns true become items.
            if (MenuPainter.applyItemData(menu, record[0], record)) {
                menu.addItem(record);
            }
        }
    }
}
