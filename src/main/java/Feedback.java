import javax.microedition.lcdui.Display;

/** The vibration that goes with the error sound. */
public final class Feedback {
    public static void signal() {
        // Exceptions from getting the display or vibrating (100 ms) are swallowed, so signal does
        // not throw them.
        try {
            Display.getDisplay(HG.instance).vibrate(100);
        } catch (Exception e) {
        }
    }
}
