/**
 * Callback contract for key presses, releases and repeats, plus start, stop, reset and per-frame
 * update.
 */
public interface EventHandler
{
	void onKeyPressed(int keyCode);

	void onKeyReleased(int keyCode);

	void onKeyRepeated(int keyCode);

	void start();

	void stop();

	void reset();

	void update();
}
