/** The text of a menu item of type 104: the text textId followed by the value. */
public final class Labels {
    /**
     * The result is the text, a space, then the value in decimal.
     */
    public static String compose(int value, int textId) {
        return StringTable.get(textId) + " " + value;
    }
}
