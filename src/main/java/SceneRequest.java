/** A menu screen asked for over the current view (HG.pushScreen). */
public final class SceneRequest {
    /**
     * The screen id, fixed when the request is made.
     */
    public final int id;

    public SceneRequest(int id) {
        this.id = id;
    }
}
