import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * A Player over a resource. play() is called every frame on some screens, so it starts the
 * player only when it is not already playing. A track that can't be played stays silent.
 */
public final class SoundTrack {
    private Player player;

    public SoundTrack(String resource, String mime, boolean loop) {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), mime);
            player.realize();
            if (loop) {
                player.setLoopCount(-1);
            }
        } catch (Exception e) {
            player = null;
        }
    }

    public void play() {
        if (player != null && player.getState() != Player.STARTED) {
            try {
                player.start();
            } catch (MediaException e) {
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
            }
        }
    }
}
