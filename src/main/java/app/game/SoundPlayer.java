/*
 * Plays short MIDI sound effects packaged as resources, chosen by an index into a 20-slot path
 * table in which slots 0 to 4 are filled. Each playTrack closes the previous stream and player
 * before it starts a new one, so only one sound plays at a time. playIfEnabled adds the
 * GameState.musicOn check.
 */
package app.game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class SoundPlayer {
    private String[] trackPaths = null;
    InputStream trackStream = null;
    Player player;
    private GameState game;

    public SoundPlayer(GameState game) {
        trackPaths = new String[20];

        this.game = game;

        trackPaths[2] = "/menuselect.mid";
        trackPaths[3] = "/menumove.mid";
        trackPaths[0] = "/whistle.mid";
        trackPaths[1] = "/kick.mid";
        trackPaths[4] = "/crowd.mid";
    }

    public final void playTrack(int trackId) {
        try {
            if (trackStream != null) {
                trackStream.close();
            }
            trackStream = null;

            System.gc();

            trackStream = getClass()
                    .getResourceAsStream(trackPaths[trackId]);


            if (player != null) {
                player.close();

                player = null;
            }

            // MediaException and IOException are only printed; if creation fails, player stays
            // null after the old one was closed.
            player = Manager.createPlayer(trackStream, "audio/midi");

            player.start();
        } catch (MediaException me) {
            System.out.println("trying to play " + me);
        } catch (IOException ioe) {
            System.out.println("trying to play " + ioe);
        }
    }

    public final void stopTrack() {
        try {
            // Stops without closing, so the player is kept until the next playTrack closes it.
            if (player != null) {
                player.stop();
            }
        }
        catch (MediaException me) {
        }
    }

    public final void playIfEnabled(int trackId) {
        if (GameState.musicOn == 1) {
            playTrack(trackId);
        }
    }
}
