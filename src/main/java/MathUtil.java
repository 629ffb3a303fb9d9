import java.util.Random;

public final class MathUtil {
    private static final Random random = new Random();

    /** A value in [0, n). */
    public static int random(int n) {
        // Any n of 0 or less gives 0, where nextInt would throw.
        return n > 0 ? random.nextInt(n) : 0;
    }

    /** v limited to [0, max]; 0 wins when max is below 0. */
    public static int clamp(int v, int max) {
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }
}
