/*
 * Wraps one MMAPI Player for MIDI resources: loadMidi creates it, play and stop control it,
 * adjustVolume keeps a level from 0 to 100, and close releases it.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {

    Player player = null;
    int volume = 100;

    public void loadMidi(String path, int loop) {
        InputStream is = getClass().getResourceAsStream(path);
        try {
            player = Manager.createPlayer(is, "audio/midi");
            // A loop count of -1 repeats playback indefinitely. If creation fails, the error is
            // printed and player keeps its previous value.
            player.setLoopCount(loop);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void adjustVolume(int add) {
        volume += add;
        // Clamps before applying, e.g. 95 plus 10 stays 100. A loaded player is needed, since the
        // control is fetched from it.
        if (volume > 100) {
            volume = 100;
        } else if (volume < 0) {
            volume = 0;
        }
        VolumeControl vc = (VolumeControl) this.player.getControl("VolumeControl");
        vc.setLevel(volume);
    }

    public void close() {
        if (player != null) {
            player.close();
            // Nulling the reference makes stop a no-op afterwards, while play needs a new loadMidi
            // first.
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public void play() {
        try {
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }
}
