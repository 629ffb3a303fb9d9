import javax.microedition.lcdui.Graphics;

/** HG state 1. Nothing in the game enters that state, so it has no work. */
public final class SubScreen {
    public static void tick() {
    }

    public static void draw(Graphics g) {
    }

    public static boolean handleKey(int key) {
        // Always false: it claims no key.
        return false;
    }

    public static void reset() {
    }
}
