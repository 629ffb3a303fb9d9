/** A ScrollableList row of two icons with a number each. Nothing in the game makes one. */
public final class DualIconItem {
    /**
     * Shorts, so icon ids and counts above 32767 do not fit.
     */
    public short iconA;
    public short countA;
    public short iconB;
    public short countB;
}
