/*
 * Checks, through reflection into the emulated phone, how GameCanvas.mapKey turns raw key codes
 * into the game's codes and how GridMenu.handleKey moves and wraps its selection, painting one
 * partly filled grid to see that it still draws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Array;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * The key rules the menus and the hero rest on: GameCanvas.mapKey and GridMenu.handleKey.
 */
public class KeysTest {
    /**
     * The phone is shared by the whole class; Phone.start returns the running game at once if one
     * is already up.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * mapKey is reached as a static method, so the class name stands in for the target and the
     * boxed result is unboxed.
     */
    static int map(int keyCode) throws Exception {
        return (Integer) Phone.call("GameCanvas", "mapKey", keyCode);
    }

    @Test
    public void phoneKeysMapToTheGamesCodes() throws Exception {
        // Each negative code shown comes out as its absolute value, 53 passes through unchanged,
        // and the codes 20 and 11 fold onto 5 and 7.
        assertEquals(1, map(-1));
        assertEquals(4, map(-4));
        assertEquals(5, map(-5));
        assertEquals(6, map(-6));
        assertEquals(7, map(-7));
        assertEquals(53, map(53));
        assertEquals(5, map(20));
        assertEquals(7, map(11));
    }

    @Test
    public void aGridMovesAcrossRowsAndWrapsAtTheEnd() throws Exception {
        // With four captions, code 4 moves one cell (0 to 1), code 2 moves two (1 to 3), and code
        // 4 on the last cell wraps back to 0.
        Object menu = Phone.make("GridMenu", null, new String[] {"a", "b", "c", "d"}, 0, 0, 2, 2, -1, 0, 0);
        Phone.call(menu, "handleKey", 4);
        assertEquals(1, Phone.getInt(menu, "selected"));
        Phone.call(menu, "handleKey", 2);
        assertEquals(3, Phone.getInt(menu, "selected"));
        Phone.call(menu, "handleKey", 4);
        assertEquals(0, Phone.getInt(menu, "selected"));
    }

    @Test
    public void aGridOfFewerRowsThanItShowsGoesRoundToItsLastItemAndPaints() throws Exception {
        // With three captions, code 1 from 0 and code 3 from 0 both land on 2, and scrollRow stays
        // 0 since nothing needs scrolling.
        Object menu = Phone.make("GridMenu", null, new String[] {"a", "b", "c"}, 0, 0, 3, 2, -1, 0, 0);
        Phone.call(menu, "handleKey", 1);
        assertEquals(2, Phone.getInt(menu, "selected"));
        assertEquals(0, Phone.getInt(menu, "scrollRow"));
        Phone.call(menu, "setSelected", 0);
        Phone.call(menu, "handleKey", 3);
        assertEquals(2, Phone.getInt(menu, "selected"));
        assertEquals(0, Phone.getInt(menu, "scrollRow"));
        // Centred text leaves the cells past the last item empty.
        Phone.set(menu, "textAlign", (byte) 1);
        Phone.set(menu, "active", true);
        Phone.call(menu, "paint", new J2SEMutableImage(176, 220).getGraphics());
        // The image array holds four nulls; Phone.make tries each constructor of this argument
        // count until one accepts them, and code 1 from 0 lands on 3, the last.
        Object icons = Phone.make("GridMenu", Array.newInstance(Phone.type("javax.microedition.lcdui.Image"), 4), 0, 0, 3, 2, false, 0, 0);
        Phone.call(icons, "handleKey", 1);
        assertEquals(3, Phone.getInt(icons, "selected"));
        assertEquals(0, Phone.getInt(icons, "scrollRow"));
    }
}
