/** A ScrollableList row: an icon (image iconId, frame variant) and wrapped lines beside it. */
public final class TextListItem {
    public short iconId;
    public short variant;
    public String[] lines;

    public TextListItem(short iconId, short variant, String[] lines) {
        this.iconId = iconId;
        this.variant = variant;
        // The lines are kept as given, not copied or wrapped here.
        this.lines = lines;
    }
}
