/*
 * Runs in name order on one game started on map 0 with the monsters held, so each test begins
 * where the last one left the hero. It checks the map's units and grid, the villager's selection
 * and speech, walking with the view following, a wall, canMove at walls and edges, and the goal
 * that loads map 1. Positions are written while paused; keys are then held for a count of frames.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 5, 6 and 13: a new game on map 0, walking, the goal, and the villager; and canMove.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapTest {
    static Object player;

    @BeforeClass
    public static void start() throws Exception {
        player = Phone.newGame();
        Phone.holdMonsters();
    }

    /**
     * Writes position and facing straight into the hero; callers do it inside whilePaused so no
     * frame moves it between the writes.
     */
    static void place(int x, int y, int dir) throws Exception {
        Phone.set(player, "posX", x);
        Phone.set(player, "posY", y);
        Phone.set(player, "dir", (byte) dir);
    }

    static boolean canMove() throws Exception {
        return (Boolean) Phone.call(Phone.game, "canMove", player);
    }

    @Test
    public void a_newGameShowsMapZeroWithTheHeroAndItsUnits() throws Exception {
        Object map = Phone.get(Phone.game, "map");
        assertEquals(((Object[]) Phone.get("Engine", "maps"))[0], map);
        assertEquals("青石村", Phone.get(Phone.game, "notice"));
        assertEquals("/field.mid", Phone.get(Phone.game, "music"));
        Vector<?> units = (Vector<?>) Phone.get("Engine", "units");
        assertEquals(player, units.get(0));
        assertEquals(0, Phone.getInt(player, "slot"));
        assertEquals(1, Phone.getInt(player, "control"));
        assertNotNull(((Object[]) Phone.get(player, "tiles"))[0]);
        // Seven units on map 0: the hero first, in slot 0 with control 1, and at index 2 a type-2
        // unit with control 0; the walk grid holds 16 × 20 = 320 cells.
        assertEquals(7, units.size());
        assertEquals(0, Phone.getInt(units.get(2), "control"));
        assertEquals(2, Phone.getInt(units.get(2), "type"));
        assertEquals(16 * 20, ((int[][]) Phone.get(Phone.game, "cells")).length * ((int[][]) Phone.get(Phone.game, "cells"))[0].length);
    }

    @Test
    public void b_theVillagerIsSelectedAndSpeaks() throws Exception {
        Object villager = ((Vector<?>) Phone.get("Engine", "units")).get(1);
        // Each frame clears the selection, then selects the villager by the hero again.
        Phone.waitFor(() -> Phone.getInt("Engine", "selectedUnit") == Phone.getInt(villager, "slot") && Phone.getInt("Engine", "hudMode") == 5, 2000);
        // SELECT then makes the selected villager speak its description.
        Phone.tap("SELECT");
        assertTrue((Boolean) Phone.get(villager, "speaking"));
        assertEquals(Phone.get(villager, "description"), Phone.get(villager, "speech"));
    }

    @Test
    public void c_arrowsWalkTheHeroAndTheViewFollows() throws Exception {
        int x = Phone.getInt(player, "posX");
        int offset = Phone.getInt("Engine", "offsetX");
        // Sixteen frames of RIGHT carry the hero over 30 pixels, face it 4, and lower offsetX,
        // with mapX still equal to posX plus offsetX.
        Phone.hold("RIGHT", 16);
        assertTrue(Phone.getInt(player, "posX") > x + 30);
        assertEquals(4, Phone.getInt(player, "dir"));
        assertTrue(Phone.getInt("Engine", "offsetX") < offset);
        assertEquals(Phone.getInt(player, "posX") + Phone.getInt("Engine", "offsetX"), Phone.getInt(player, "mapX"));
    }

    @Test
    public void d_aWallStopsTheHero() throws Exception {
        // The wall of column 8 runs down rows 2 to 7.
        Phone.whilePaused(() -> {
            // 8 × 16 − 8 − 6 = 114, which is also 8 × 16 − 14, so the hero starts against the wall
            // and ten frames of RIGHT must leave posX at 114.
            place(8 * 16 - 8 - 6, 70, 4);
            return null;
        });
        Phone.hold("RIGHT", 10);
        assertEquals(8 * 16 - 14, Phone.getInt(player, "posX"));
    }

    @Test
    public void e_canMoveStopsAtBlockedCellsAndTheMapsEdge() throws Exception {
        Phone.whilePaused(() -> {
            // Against the wall, facing 4 is blocked and 3 is free; at y 4, facing 1 is blocked and
            // 2 is free; at x 308, within 12 pixels of 20 × 16 = 320, facing 4 is blocked.
            place(8 * 16 - 14, 70, 4);
            assertFalse(canMove());
            place(8 * 16 - 14, 70, 3);
            assertTrue(canMove());
            place(100, 4, 1);
            assertFalse(canMove());
            place(100, 4, 2);
            assertTrue(canMove());
            place(20 * 16 - 8 - 4, 100, 4);
            assertFalse(canMove());
            return null;
        });
    }

    @Test
    public void f_theGoalLeadsToTheNextMap() throws Exception {
        Phone.whilePaused(() -> {
            // 296 − 8 − 16 = 272 at y 232; eight frames of RIGHT reach the goal, stageIndex
            // becomes 1 and the second map's notice shows.
            place(296 - 8 - 16, 232, 4);
            return null;
        });
        Phone.hold("RIGHT", 8);
        assertEquals(1, Phone.getInt(Phone.get("Game", "session"), "stageIndex"));
        assertEquals("魔王殿", Phone.get(Phone.game, "notice"));
    }
}
