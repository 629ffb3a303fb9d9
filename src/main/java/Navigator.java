/** Moves between menu screens for MenuPainter. */
public final class Navigator {
    public static void show(int screen) {
        // HG.setScreen builds the page of that screen.
        HG.setScreen(screen);
    }

    /** Rebuilds the page on show after an option changed. */
    public static void refresh() {
        // Does nothing when no page is shown; rebuild keeps the focus where it can.
        if (HG.getCurrentPage() != null) {
            HG.getCurrentPage().rebuild(0);
        }
    }
}
