/*
 * Drives one started phone through the title screen's menu by key taps and checks the game's state
 * after each step. The tests run in name order because each starts where the previous one left the
 * menu, and the last one ends the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 1-4 and 18: start, the title menu, sound, more games and exit, pause. In name order, since
 * they share one phone and exit ends it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest {
    /**
     * The title menu object, read once in start; its selected field is the highlighted entry.
     */
    static Object menu;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        menu = Phone.get(Phone.game, "mainMenu");
    }

    /**
     * Presses DOWN until the wanted entry is highlighted, relying on the menu wrapping from its
     * last entry back to 0, then selects it.
     */
    static void choose(int entry) throws Exception {
        while (Phone.getInt(menu, "selected") != entry) {
            Phone.tap("DOWN");
        }
        Phone.tap("SELECT");
    }

    @Test
    public void a_startShowsATipLoadsAndPlaysTheTitleMusic() throws Exception {
        assertTrue(Arrays.asList((String[]) Phone.get("TipStrings", "tips")).contains(Phone.get(Phone.game, "tip")));
        assertTrue((Boolean) Phone.get(Phone.get("Engine", "mainArchive"), "loaded"));
        assertTrue((Boolean) Phone.get(Phone.get("Engine", "extraArchive"), "loaded"));
        assertNotNull(Phone.call("BitmapFont", "getGlyph", "攻"));
        assertEquals("/title.mid", Phone.get(Phone.game, "music"));
        assertEquals(100, Phone.getInt(Phone.get("GameCanvas", "audio"), "volume"));
        // Waits until the phone has drawn a frame, giving up after the limit of 2000.
        Phone.waitFor(() -> Phone.frame != null, 2000);
    }

    @Test
    public void b_keysMoveTheTitleSelection() throws Exception {
        assertEquals(0, Phone.getInt(menu, "selected"));
        Phone.tap("DOWN");
        assertEquals(1, Phone.getInt(menu, "selected"));
        Phone.tap("UP");
        // UP from entry 0 wraps to the last entry, so these two taps go 1, 0, 4, and the DOWN
        // after them wraps from 4 back to 0.
        Phone.tap("UP");
        assertEquals(4, Phone.getInt(menu, "selected"));
        Phone.tap("DOWN");
        assertEquals(0, Phone.getInt(menu, "selected"));
    }

    @Test
    public void c_soundTogglesTheMusic() throws Exception {
        Object audio = Phone.get("GameCanvas", "audio");
        choose(2);
        assertEquals(0, Phone.getInt(audio, "volume"));
        assertNull(Phone.get(audio, "player"));
        // Selecting the sound entry a second time turns the volume back to 100, and the title
        // music is still the one set.
        Phone.tap("SELECT");
        assertEquals(100, Phone.getInt(audio, "volume"));
        assertEquals("/title.mid", Phone.get(Phone.game, "music"));
    }

    @Test
    public void d_pauseStopsTheGameAndAKeyResumesIt() throws Exception {
        Phone.call(Phone.get("com.mellerio.midlet.Tradition", "INSTANCE"), "pauseApp");
        Phone.waitFor(() -> Phone.state() == 39, 1000);
        // The state from before the pause, 1, is kept in lastState, and the key tap returns the
        // game to it.
        assertEquals(1, Phone.getInt("Game", "lastState"));
        assertNull(Phone.get(Phone.get("GameCanvas", "audio"), "player"));
        Phone.tap("5");
        assertEquals(1, Phone.state());
    }

    @Test
    public void e_moreGamesOpensTheInfoUrl() throws Exception {
        choose(3);
        assertEquals(Arrays.asList("http://localhost/"), Phone.requests);
    }

    @Test
    public void f_exitEndsTheMidlet() throws Exception {
        choose(4);
        assertTrue(Phone.destroyed);
        // Exit clears the MIDlet's INSTANCE, so this test must stay last by name.
        assertNull(Phone.get("com.mellerio.midlet.Tradition", "INSTANCE"));
    }
}
