package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/*
 * SoundPlayer: the game's music, played through MMAPI.
 *
 * The tracks come from one resource file (Sound.bin), laid out as
 *   short count
 *   count times: UTF content type, int length, length bytes of media data
 * Track 0 is the game's music.  Only one track plays at a time.
 *
 * A machine without a sound device must not stop the game: every MMAPI
 * call is guarded, the first failure is printed and the game goes on.
 */
public final class SoundPlayer {

    /* true while music has been asked to play (play() with music on, until
       stop()); it says nothing about whether a sound device really plays it */
    public static boolean isPlaying = false;

    /* whether music was playing when the game last went to the background;
       DoudizhuCanvas writes it on resume.  play() does not read it: musicOn
       alone decides whether music starts */
    public static boolean enabled = false;

    /* the player's choices; both off until the audio question is answered */
    public static boolean musicOn = false;
    public static boolean soundOn = false;

    private static byte[][] tracks;
    private static String[] types;
    private static Player player;
    private static int current = 0;
    private static boolean warned = false;

    public SoundPlayer() {
    }

    /*
     * Reads the tracks from the resource at path.  kind is the bank the
     * caller asks for (1 = music); Sound.bin holds that one bank only.
     * Once the tracks are loaded, later calls do nothing.
     */
    public static final synchronized void load(String path, byte kind) {
        if (tracks != null) {
            return;
        }
        DataInputStream in = null;
        try {
            InputStream is = SoundPlayer.class.getResourceAsStream(path);
            if (is == null) {
                System.out.println("SoundPlayer: no resource " + path);
                return;
            }
            in = new DataInputStream(is);
            int count = in.readShort();
            byte[][] data = new byte[count][];
            String[] kinds = new String[count];
            for (int i = 0; i < count; i++) {
                kinds[i] = in.readUTF();
                data[i] = new byte[in.readInt()];
                in.readFully(data[i]);
            }
            types = kinds;
            tracks = data;
        } catch (Exception e) {
            System.out.println("SoundPlayer: cannot read " + path + ": " + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /*
     * Plays track id, loops times (-1 = for ever), only while music is on.
     * Whatever else is playing is stopped first; the track already playing
     * is left alone.
     */
    public static final synchronized void play(int id, int loops) {
        if (!musicOn) {
            return;
        }
        if (isPlaying && id == current) {
            return;
        }
        closePlayer();
        current = id;
        isPlaying = true;
        if (tracks == null || id < 0 || id >= tracks.length) {
            return;
        }
        Player p = null;
        try {
            p = Manager.createPlayer(new ByteArrayInputStream(tracks[id]), types[id]);
            if (p == null) {
                report("no player for " + types[id]);
                return;
            }
            p.realize();
            p.prefetch();
            p.setLoopCount(loops == 0 ? 1 : loops);
            p.start();
            player = p;
        } catch (Throwable t) {
            report(t.toString());
            if (p != null) {
                try {
                    p.close();
                } catch (Throwable t2) {
                }
            }
        }
    }

    /* Stops track id if it is the one playing. */
    public static final synchronized void stop(int id) {
        if (id != current) {
            return;
        }
        closePlayer();
        isPlaying = false;
    }

    /* The id of the track last started (0 if none). */
    public static final int currentTrack() {
        return current;
    }

    private static void closePlayer() {
        if (player == null) {
            return;
        }
        Player p = player;
        player = null;
        try {
            p.stop();
        } catch (Throwable t) {
            report(t.toString());
        }
        try {
            p.close();
        } catch (Throwable t) {
            report(t.toString());
        }
    }

    private static void report(String message) {
        if (!warned) {
            warned = true;
            System.out.println("SoundPlayer: " + message + " (later sound errors are not printed)");
        }
    }
}
