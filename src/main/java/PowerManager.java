import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The music: track n is the MIDI file /music<n>.mid. A player that throws is dropped and the game
 * goes on silently.
 */
public class PowerManager {
    Player[] players;
    private int soundLevel;

    public PowerManager(int trackCount) {
        players = new Player[trackCount];
    }

    public void play(int track) {
        try {
            if (players[track] == null) {
                players[track] = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/music").append(track).append(".mid").toString()), "audio/midi");
                players[track].realize();
            }
            applyLevel(players[track]);
            players[track].start();
        } catch (Exception e) {
            players[track] = null;
        }
    }

    /**
     * The loop count can't be set on a started player, so a playing track is stopped for it and
     * started again.
     */
    public void setLooping(boolean looping) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    boolean started = players[i].getState() == Player.STARTED;
                    players[i].stop();
                    players[i].setLoopCount(looping ? -1 : 1);
                    if (started) {
                        players[i].start();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * level is 0..10; the players' volume is level * 10.
     */
    public void setSoundLevel(int level) {
        soundLevel = level;
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                applyLevel(players[i]);
            }
        }
    }

    /**
     * Stops and frees every track.
     */
    public void flush() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    players[i].close();
                } catch (Exception e) {
                }
                players[i] = null;
            }
        }
    }

    private void applyLevel(Player player) {
        VolumeControl volume = (VolumeControl) player.getControl("VolumeControl");
        if (volume != null) {
            volume.setLevel(soundLevel * 10);
        }
    }
}
