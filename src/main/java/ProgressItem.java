/** A ScrollableList row: an icon and a bar (image statId) filled to percent. */
public final class ProgressItem {
    public short iconId;
    public short frame;
    public int statId;
    public int percent;

    public ProgressItem(short iconId, short frame, int percent) {
        this.iconId = iconId;
        this.frame = frame;
        // Every row starts with bar image 322; the constructor takes no other.
        this.statId = 322;
        this.percent = percent;
    }
}
