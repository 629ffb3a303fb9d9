/** Marks of the bottom message bar (MapRenderer.drawMessageBar, which nothing calls). */
public final class MessageBox {
    public static int startLine;
    public static int endLine;
}
