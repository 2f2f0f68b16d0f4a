/*
 * Drives the menus with key taps in name order on one shared phone, so each test relies on the
 * screen and cursor the one before left behind. It covers continuing without a save, opening and
 * closing the game menu, drinking and equipping items, the status panel, and saving then
 * continuing. Phone.state reads Engine.state, which each step checks to see which screen is up.
 * The last two tests call TextItem.createArrowItem and addItem directly.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Jobs 14-17: the game menu, the items, the status and saving; and the rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    static Object player;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Taps DOWN entry times from wherever the cursor is, then SELECT, so the cursor must start on
     * entry 0 for the count to name the entry.
     */
    static void choose(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            Phone.tap("DOWN");
        }
        Phone.tap("SELECT");
    }

    static Object menu(String name) throws Exception {
        return Phone.get(Phone.game, name);
    }

    /**
     * Builds an arrow item for the value and reads its arrowType through Number, as the field is a
     * byte.
     */
    static int arrow(String value) throws Exception {
        return ((Number) Phone.get(Phone.call("TextItem", "createArrowItem", "攻击 ", value), "arrowType")).intValue();
    }

    /**
     * Paints the whole game onto an off-screen 176 by 220 image, only so a bad draw throws.
     */
    static void paint() throws Exception {
        Phone.call(Phone.game, "paint", new J2SEMutableImage(176, 220).getGraphics());
    }

    @Test
    public void a_continueWithoutASaveSaysSo() throws Exception {
        // On the title, entry 1 with no save only shows a notice and stays in state 1.
        choose(1);
        assertEquals("没有存档", Phone.get(Phone.game, "notice"));
        assertEquals(1, Phone.state());
    }

    @Test
    public void b_theLeftSoftKeyOpensTheMenuAndTheRightOneCloses() throws Exception {
        // UP puts the title cursor back on entry 0, so newGame's SELECT starts a game.
        Phone.tap("UP");
        player = Phone.newGame();
        Phone.holdMonsters();
        // SOFT1 opens the five-entry game menu in state 101; SOFT2 returns to play in state 2.
        Phone.tap("SOFT1");
        assertEquals(101, Phone.state());
        assertArrayEquals(new String[] {"物品", "状态", "存档", "返回游戏", "返回标题"}, (String[]) Phone.get(menu("gameMenu"), "items"));
        Phone.tap("SOFT2");
        assertEquals(2, Phone.state());
    }

    @Test
    public void c_aPotionIsListedWithItsCountLeftWrapsAndDrinkingItHeals() throws Exception {
        Phone.whilePaused(() -> {
            // Three of item 0, one of item 1, and 100 hp, so the potion's heal and count can be
            // traced.
            Phone.call(Phone.game, "addItem", 0, 3, 0, -1);
            Phone.call(Phone.game, "addItem", 1, 1, 0, -1);
            Phone.set(player, "hp", 100);
            return null;
        });
        Phone.tap("SOFT1");
        // Entry 0 opens the item menu in state 105, the potion first with its count of 3.
        choose(0);
        assertEquals(105, Phone.state());
        assertEquals("红药", ((String[]) Phone.get(menu("itemMenu"), "captions"))[0]);
        assertEquals(3, ((byte[]) Phone.get(menu("itemMenu"), "counts"))[0]);
        // LEFT on the first item goes to the last one, RIGHT on to the empty cell beside it, and
        // the grid is still drawn.
        Phone.tap("LEFT");
        assertEquals(1, Phone.getInt(menu("itemMenu"), "selected"));
        paint();
        Phone.tap("RIGHT");
        paint();
        // From the empty cell (2), two LEFTs step back through 1 to the potion at 0.
        Phone.tap("LEFT");
        Phone.tap("LEFT");
        // SELECT keeps the item menu as hoverMenu under an action menu whose entry 0 drinks: hp
        // 100 to 200, count 3 to 2, and the action menu is gone.
        Phone.tap("SELECT");
        assertSame(menu("itemMenu"), menu("hoverMenu"));
        choose(0);
        assertEquals(200, Phone.getInt(player, "hp"));
        assertEquals(2, ((byte[]) Phone.get(menu("itemMenu"), "counts"))[0]);
        assertNull(menu("actionMenu"));
    }

    @Test
    public void d_upWrapsWornGearRaisesAttackAndTheNextItemComparesWithIt() throws Exception {
        Phone.whilePaused(() -> {
            // Four more items make six held; after the taps below, entry 1 of item 3's action menu
            // wears it, setting equippedItem to 3 and attack to 40.
            for (int id : new int[] {3, 5, 4, 2}) {
                Phone.call(Phone.game, "addItem", id, 1, 0, -1);
            }
            return null;
        });
        // SOFT2 backs out of the item menu to the game menu, where entry 0 reopens the items.
        Phone.tap("SOFT2");
        choose(0);
        // UP on the top row of six goes to the last item, and the grid is still drawn.
        Phone.tap("UP");
        assertEquals(5, Phone.getInt(menu("itemMenu"), "selected"));
        paint();
        Phone.tap("DOWN");
        Phone.tap("RIGHT");
        Phone.tap("RIGHT");
        Phone.tap("SELECT");
        choose(1);
        assertEquals(3, Phone.getInt("Engine", "equippedItem"));
        assertEquals(40, Phone.getInt(player, "attack"));
        Phone.tap("RIGHT");
        Object[] lines = (Object[]) Phone.get(Phone.game, "infoPanel");
        assertEquals("玉佩", Phone.get(lines[0], "text"));
        assertEquals(((int[]) Phone.get("ItemConfig", "COLORS"))[2], Phone.getInt(lines[0], "textColor"));
        assertEquals((byte) 2, Phone.get(lines[2], "arrowType"));
        assertEquals((byte) 1, Phone.get(lines[4], "arrowType"));
    }

    @Test
    public void e_theStatusShowsTheHerosFigures() throws Exception {
        // SOFT2 backs out to the game menu, and entry 1 opens the status in state 106: class name
        // in row 0, attack 40 in row 4, money in row 6.
        Phone.tap("SOFT2");
        choose(1);
        assertEquals(106, Phone.state());
        Object[] rows = (Object[]) Phone.get(Phone.game, "infoPanel");
        assertEquals("游侠", Phone.get(rows[0], "text"));
        assertEquals("40", Phone.get(rows[4], "value"));
        assertEquals(String.valueOf(Phone.getInt("Unit", "money")), Phone.get(rows[6], "value"));
        // Drawn from a Chinese font, not one missing-glyph box for both.
        assertFalse(Arrays.equals((byte[]) Phone.call("BitmapFont", "getGlyph", "等"), (byte[]) Phone.call("BitmapFont", "getGlyph", "级")));
        // SOFT2 leaves the status for the game menu, state 101.
        Phone.tap("SOFT2");
        assertEquals(101, Phone.state());
    }

    @Test
    public void f_saveThenContinueBringsBackTheStageGoldAndKills() throws Exception {
        Phone.whilePaused(() -> {
            // loadMap runs first, then state is set back to 39, so the pause holds until
            // whilePaused's closing tap.
            Phone.call(Phone.game, "loadMap", 1);
            Phone.set("Engine", "state", 39);
            Phone.set("Unit", "money", 77);
            Phone.set(Phone.get("Game", "session"), "kills", 3);
            return null;
        });
        Phone.tap("SOFT1");
        // After saving, the cursor stays on entry 2, so two more DOWNs reach entry 4 and leave to
        // the title, state 1.
        choose(2);
        assertEquals("已存档", Phone.get(Phone.game, "notice"));
        choose(2);
        assertEquals(1, Phone.state());
        // Money and kills are zeroed so that continuing must bring back the saved 77 and 3 along
        // with stage 1.
        Phone.set("Unit", "money", 0);
        Phone.set(Phone.get("Game", "session"), "kills", 0);
        choose(1);
        assertEquals(2, Phone.state());
        assertEquals(1, Phone.getInt(Phone.get("Game", "session"), "stageIndex"));
        assertEquals("魔王殿", Phone.get(Phone.game, "notice"));
        assertEquals(77, Phone.getInt("Unit", "money"));
        assertEquals(3, Phone.getInt(Phone.get("Game", "session"), "kills"));
    }

    @Test
    public void h_anArrowShowsWhetherAFigureRisesFallsOrStays() throws Exception {
        // Positive values and percentages give 1, negative ones 2 with the minus sign dropped from
        // the shown value, and zero in either form 3.
        assertEquals(1, arrow("5"));
        assertEquals(1, arrow("50%"));
        assertEquals(2, arrow("-3"));
        assertEquals("3", Phone.get(Phone.call("TextItem", "createArrowItem", "攻击 ", "-3"), "value"));
        assertEquals(3, arrow("0"));
        assertEquals(3, arrow("0.0%"));
    }

    @Test
    public void i_anItemAlreadyHeldStacksUpToItsLimit() throws Exception {
        // From an empty list, 2 then 3 of item 1 stack into one entry of 5, and 200 more stop the
        // count at 99.
        Phone.whilePaused(() -> {
            Vector<?> held = (Vector<?>) Phone.get(Phone.game, "held");
            held.clear();
            Phone.call(Phone.game, "addItem", 1, 2, 0, -1);
            Phone.call(Phone.game, "addItem", 1, 3, 0, -1);
            assertEquals(1, held.size());
            assertEquals(5, ((int[]) held.get(0))[1]);
            Phone.call(Phone.game, "addItem", 1, 200, 0, -1);
            assertEquals(99, ((int[]) held.get(0))[1]);
            return null;
        });
    }
}
