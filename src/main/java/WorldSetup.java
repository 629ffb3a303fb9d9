/** The last step of the start-up load; nothing in the game gives it work. */
public final class WorldSetup {
    /**
     * Kept as a step of the load; it reads and sets nothing.
     */
    public static void init() {
    }
}
