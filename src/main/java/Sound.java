import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Music and sound effects. The sound files are lost: each id plays as a short tone,
 * and the game runs on silently where the machine has no audio.
 * Sound is on while option 0 (sound off) is 0; option 6 is the volume, 0 to 3.
 */
public final class Sound {
    private static boolean available = true;

    /** Asks for an audio line once with a short silent clip; without one the game stays silent. */
    public static void init() {
        // 52 bytes: the 44-byte header and 8 bytes of data.
        byte[] wav = new byte[52];
        String header = "RIFF\0\0\0\0WAVEfmt \20\0\0\0\1\0\1\0\100\37\0\0\100\37\0\0\1\0\10\0data";
        for (int i = 0; i < header.length(); i++) {
            wav[i] = (byte) header.charAt(i);
        }
        // The RIFF size counts the bytes after its first 8: 52 - 8 = 44. Byte 40 is the data size,
        // 8.
        wav[4] = 44;
        wav[40] = 8;
        try {
            Player probe = Manager.createPlayer(new ByteArrayInputStream(wav), "audio/x-wav");
            if (probe != null) {
                probe.close();
            }
        } catch (Throwable e) {
            // Any failure here or in a later tone turns sound off for the rest of the run.
            available = false;
        }
    }

    public static void loadSounds() {
    }

    public static void loadSfx(int id) {
    }

    public static void release() {
    }

    public static void playSfx(int id) {
        // Ids wrap every 12, so effects with ids of 0 or more stay between notes 72 and 83.
        tone(72 + id % 12, 120);
    }

    public static void playMusic(int id) {
        tone(60 + id * 2, 300);
    }

    public static void startAmbient(int id) {
        playMusic(id);
    }

    public static void playEffect(int id) {
        tone(67 + id, 200);
    }

    public static void stopMusic() {
    }

    private static void tone(int note, int millis) {
        // A nonzero option 0 means sound off.
        if (!available || HG.getOption(0) != 0) {
            return;
        }
        try {
            // Volume option 0 to 3 becomes 0, 33, 66 or 99, within playTone's 0 to 100.
            Manager.playTone(note, millis, HG.getOption(6) * 33);
        } catch (Throwable e) {
            available = false;
        }
    }
}
