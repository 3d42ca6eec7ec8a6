/*
 * Wraps a MIDP Player for the MIDI resource "/<name>.mid". The player is realized and prefetched
 * at construction, so play starts it only from PREFETCHED and stop acts only on a STARTED player;
 * after release, both do nothing. forTrack maps a track number to a resource that loops forever,
 * and the public constructor takes an explicit loop count.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer
{

    /**
     * Track 1 gives "/0.mid"; every other value gives "/2.mid".
     */
    public static MusicPlayer forTrack(int track)
    {
        MusicPlayer musicplayer = null;
        switch(track)
        {
        case 1:
            musicplayer = new MusicPlayer("0");
            break;

        case 2:
        case 5:
        case 6:
            musicplayer = new MusicPlayer("2");
            break;

        default:
            musicplayer = new MusicPlayer("2");
            break;
        }
        return musicplayer;
    }

    private MusicPlayer(String track)
    {
        String name = "/" + track + ".mid";
        InputStream inputStream = getClass().getResourceAsStream(name);
        try
        {
            player = Manager.createPlayer(inputStream, "audio/midi");
            player.realize();
            player.prefetch();
            // With a loop count of -1, the Player repeats until stopped.
            player.setLoopCount(-1);
        }
        catch (Exception exception)
        {
            // If createPlayer fails, player stays null; if a later step fails, player stays in an
            // earlier state, and play ignores it because it is not PREFETCHED.
            return;
        }
    }

    public MusicPlayer(String track, int loopCount)
    {
        player = null;
        String name = "/" + track + ".mid";
        InputStream stream = getClass().getResourceAsStream(name);
        try
        {
            player = Manager.createPlayer(stream, "audio/midi");
            player.realize();
            player.prefetch();
            // A positive count plays that many times and -1 loops forever; 0 makes Player throw,
            // and that is swallowed below.
            player.setLoopCount(loopCount);
        }
        catch (Exception exception)
        {
            return;
        }
    }

    public final void stop()
    {
        if(player == null)
        {
            return;
        }
        // Stopping a STARTED player returns it to PREFETCHED, so a later play resumes it.
        if(player.getState() == Player.STARTED)
        {
            try
            {
                player.stop();
            }
            catch (MediaException mediaexception)
            {
                return;
            }
        }
    }

    public final void play()
    {
        if(player == null)
        {
            return;
        }
        if(player.getState() == Player.PREFETCHED)
        {
            try
            {
                player.start();
            }
            catch (MediaException mediaexception)
            {
                return;
            }
        }
    }

    public final void release()
    {
        if(player == null)
        {
            return;
        } else
        {
            // Nulling player after close turns every later play, stop and release into a no-op.
            player.close();
            player = null;
            return;
        }
    }

    private Player player;

    static
    {
        // The entries alternate between a map file name and a one-digit string.
        String musicMap[] = {
            "Map00.map", "4", "Map01.map", "2", "Map02.map", "2", "Map03.map", "3", "Map04.map", 
            "3", "Map05.map", "1", "Map06.map", "3", "Map07.map", "4", "Map08.map", "4", 
            "Map09.map", "1", "Map10.map", "1", "Map11.map", "3", "Map12.map", "2", "Map13.map", 
            "1", "Map14.map", "1", "Map15.map", "1", "Map16.map", "1", "Map17.map", "1", "Map18.map", 
            "1", "Map19.map", "1", "Map20.map", "1", "Map21.map", "1", "Map22.map", "1", "Map23.map", 
            "1", "Map24.map", "2", "Map25.map", "1", "Map26.map", "1", "Map27.map", "1", "Map28.map", 
            "1", "Map29.map", "1", "Map30.map", "3", "Map31.map", "4", "Map32.map", "2", "Map33.map", 
            "1", "Map34.map", "1", "Map35.map", "1", "Map36.map", "1", "Map37.map", "1", "Map38.map", 
            "1", "Map39.map", "1", "Map40.map", "1"
        };
    }
}
