/*
 * Loads a clip from the main archive into a Player and prepares it up to the prefetched state, so
 * that playLoop can start it at once. A stored volume is applied by applyVolume, and setVolume
 * only records it. The class holds at most one Player: play closes the old one first, and close
 * drops the reference, which is how the other methods tell there is nothing to act on.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class AudioPlayer{

    VolumeControl vControl;
    Player player;
    int volume;

    public AudioPlayer() {
            vControl = null;
            // Until setVolume runs, applyVolume sets a level of 1.
            volume = 1;

    }

    public void play(String file, String type){
        
        // The previous player is closed before the field is replaced, so its resources are
        // released.
        close();
        // Failures are swallowed. If creation fails, player stays null from close; if realize or
        // prefetch fails, the player is not PREFETCHED, so playLoop does nothing.
        try {
            player = Manager.createPlayer(Engine.mainArchive.openStream(file), type);
            if (player != null && player.getState() != Player.CLOSED) {
                player.realize();
                player.prefetch();
            }
        } catch (Exception e) { }
    }
    
    public void applyVolume()
    {
        // A volume of zero or less closes the player rather than setting level 0; player is then
        // null, so the next block is skipped.
        if (volume <= 0)
        {
            close();
        }
        if (player != null)
        {
            vControl = (VolumeControl)player.getControl("VolumeControl");
            vControl.setLevel(volume);
        }
    }

    public void playLoop()
    {
        // Only a player prepared by play starts; a loop count of -1 repeats indefinitely.
        if (player != null && player.getState() == Player.PREFETCHED)
        {
            try
            {
                player.setLoopCount(-1);
                player.start();
            }
            catch (Exception e) { }
        }
    }

    public void close(){
        if (player != null)
        {
            player.close();
            player = null;
        }
    }

    public void setVolume(int volume){
        this.volume = volume;
    }
}
