import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * MIDI music through MMAPI. load makes one Player per file (a file loaded again gets its first id); play starts one
 * of them, channel 0 looping. Ids of files that could not be loaded are -1, which play ignores. One player sounds
 * at a time.
 */
public final class SoundPlayer {
    final Player[] players;
    private final String[] paths;
    private int count;
    private Player current;
    private boolean muted;

    public SoundPlayer(int slots) {
        players = new Player[slots];
        paths = new String[slots];
    }

    public int load(String path) {
        for (int i = 0; i < count; i++) {
            if (paths[i].equals(path)) return i;
        }
        if (count == players.length) return -1;
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) return -1;
            Player player = Manager.createPlayer(in, "audio/midi");
            player.realize();
            player.prefetch();
            players[count] = player;
            paths[count] = path;
            return count++;
        } catch (Exception e) {
            return -1;
        }
    }

    public void play(int id, int channel) {
        if (muted || id < 0 || id >= count) return;
        stop();
        Player player = players[id];
        try {
            player.setMediaTime(0);
            player.setLoopCount(channel == 0 ? -1 : 1);
            player.start();
            current = player;
        } catch (Exception e) {
            current = null;
        }
    }

    public void stop() {
        Player player = current;
        current = null;
        if (player == null) return;
        try {
            player.stop();
        } catch (Exception e) {
            // A player that cannot be stopped has already ended.
        }
    }

    public void setMuted(boolean mute) {
        muted = mute;
        if (mute) stop();
    }
}
