/*
 * Plays one game in name order with debug on, so the monsters' paths stay in markedTiles. A slime
 * walks round the wall of column 8 to strike the hero, then gives up once the hero is far off. The
 * mind's three choices are checked by calling think directly while paused. On map 1 the boss is
 * steered to a single move at a time by zeroing only that move's cooldown: it summons four units
 * of type 111, heals, teleports to a portal, and on its fifth hit runs a script. The static
 * player, slime and boss carry from test to test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 9 and 10: monsters and the boss; and the choice the monsters' mind makes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MonsterTest {
    static Object player;
    static Object slime;

    @BeforeClass
    public static void start() throws Exception {
        player = Phone.newGame();
        slime = units().get(2);
        // With debug on, the monsters keep their paths in markedTiles.
        Phone.set("Engine", "debug", true);
    }

    static Vector<?> units() throws Exception {
        return (Vector<?>) Phone.get("Engine", "units");
    }

    /**
     * Writes position and resets state to 0, so a unit caught mid-action starts over from where it
     * is put.
     */
    static void put(Object unit, int x, int y) throws Exception {
        Phone.set(unit, "posX", x);
        Phone.set(unit, "posY", y);
        Phone.set(unit, "state", (byte) 0);
    }

    /** The hero left of the wall of column 8; every monster but the slime far away in a corner. */
    static void scene() throws Exception {
        // The hero at 100,70 with 300 hp and no evasion, skill 18 set to -1, and every unit from
        // index 3 parked at 290,240 before followView runs.
        put(player, 100, 70);
        Phone.set(player, "hp", 300);
        Phone.set(player, "evasion", (short) 0);
        ((byte[]) Phone.get(player, "skillLevels"))[18] = -1;
        for (int i = 3; i < units().size(); i++) {
            put(units().get(i), 290, 240);
        }
        Phone.call(Phone.game, "followView");
    }

    static void think(Object unit) throws Exception {
        // aiCounter is set to aiInterval so this call to think makes its choice now, unlike the
        // -100000 that holdMonsters sets.
        Phone.set(unit, "aiCounter", Phone.getInt(unit, "aiInterval"));
        Phone.call(Phone.game, "think", unit);
    }

    @Test
    public void a_aMonsterWalksRoundAWallToTheHeroAndHitsIt() throws Exception {
        Phone.whilePaused(() -> {
            scene();
            // The slime starts at 150,70, across the wall from the hero at 100; it must lay a
            // path, hurt the hero and end up left of 150.
            put(slime, 150, 70);
            return null;
        });
        Phone.waitFor(() -> !((Vector<?>) Phone.get(slime, "markedTiles")).isEmpty(), 3000);
        Phone.waitFor(() -> Phone.getInt(player, "hp") < 300, 15000);
        assertTrue(Phone.getInt(slime, "posX") < 150);
    }

    @Test
    public void b_aMonsterGivesUpBeyondItsChaseRange() throws Exception {
        Phone.whilePaused(() -> {
            // With the hero moved to 20,230, the slime falls back to aiState 0 and drops its path.
            put(player, 20, 230);
            return null;
        });
        Phone.waitFor(() -> Phone.getInt(slime, "aiState") == 0, 3000);
        assertTrue(((Vector<?>) Phone.get(slime, "markedTiles")).isEmpty());
    }

    @Test
    public void c_theMindWandersFarChasesInSightAndStrikesInReach() throws Exception {
        Phone.whilePaused(() -> {
            scene();
            Phone.set(slime, "canAct", true);
            Phone.set(slime, "aiState", (byte) 0);
            // At 280,200 the slime wanders (aiState 0); at 150,70 it chases with a path (1); at
            // 120,70, 20 pixels away, it strikes (state 2) facing 3.
            put(slime, 280, 200);
            think(slime);
            assertEquals(0, Phone.getInt(slime, "aiState"));
            put(slime, 150, 70);
            think(slime);
            assertEquals(1, Phone.getInt(slime, "aiState"));
            assertFalse(((Vector<?>) Phone.get(slime, "markedTiles")).isEmpty());
            put(slime, 120, 70);
            // The hero's body is its shown frame's, late in the whirl's ten places as well.
            Phone.set(player, "frameIndex", (byte) 9);
            think(slime);
            assertEquals(2, Phone.getInt(slime, "state"));
            assertEquals(3, Phone.getInt(slime, "dir"));
            // The hero's own strike box reports its hit.
            Phone.set(player, "dir", (byte) 4);
            // mapX and mapY are the position plus the view offset, the same relation the walking
            // test checks for the hero.
            Phone.set(slime, "mapX", 120 + Phone.getInt("Engine", "offsetX"));
            Phone.set(slime, "mapY", 70 + Phone.getInt("Engine", "offsetY"));
            // Facing the slime (dir 4), the hero's canHit reports a hit on it.
            assertTrue((Boolean) Phone.call(player, "canHit", slime, 0, 12));
            return null;
        });
    }

    static Object boss;

    /**
     * Zeroes the cooldown of one skill and sets every other to 9999, so that skill is the only one
     * the boss can use.
     */
    static void only(int skill) throws Exception {
        short[] timers = (short[]) Phone.get(boss, "cooldownTimers");
        for (int i = 0; i < timers.length; i++) {
            timers[i] = (short) (i == skill ? 0 : 9999);
        }
    }

    @Test
    public void d_theBossSummonsAndHealsThenTeleports() throws Exception {
        Phone.whilePaused(() -> {
            Phone.call(Phone.game, "loadMap", 1);
            Phone.set("Engine", "state", 39);
            boss = units().get(1);
            // On map 1, unit 1 is the boss, of type 146.
            assertEquals(146, Phone.getInt(boss, "type"));
            put(player, 168, 180);
            // Enough to outlive the summons' blows while the boss works through its moves.
            Phone.set(player, "hp", 30000);
            Phone.set(boss, "hp", 1000);
            only(0);
            return null;
        });
        // With skill 0 only, the boss reaches state 51, four type-111 units appear, and its hp
        // climbs above 1000.
        Phone.waitFor(() -> Phone.getInt(boss, "state") == 51, 5000);
        Phone.waitFor(() -> (Boolean) Phone.get(Phone.game, "summonsAlive"), 5000);
        long summons = units().stream().filter(u -> {
            try {
                return Phone.getInt(u, "type") == 111;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }).count();
        assertEquals(4, summons);
        Phone.waitFor(() -> Phone.getInt(boss, "hp") > 1000, 2000);
        // The summons are set to 0 hp and only skill 10 is left, after which the boss reaches
        // state 56 and moves to PORTALS[portalIndex].
        Phone.whilePaused(() -> {
            for (Object unit : units()) {
                if (Phone.getInt(unit, "type") == 111) {
                    Phone.set(unit, "hp", 0);
                }
            }
            only(10);
            return null;
        });
        Phone.waitFor(() -> Phone.getInt(boss, "state") == 56, 5000);
        Phone.waitFor(() -> Phone.getInt(boss, "posX") != 168, 2000);
        int[] portal = ((int[][]) Phone.get("Unit", "PORTALS"))[Phone.getInt("Unit", "portalIndex")];
        assertEquals(portal[0], Phone.getInt(boss, "posX"));
        assertEquals(portal[1], Phone.getInt(boss, "posY"));
    }

    @Test
    public void e_theBosssFifthHitRunsItsScript() throws Exception {
        Phone.whilePaused(() -> {
            int before = units().size();
            int hp = Phone.getInt(boss, "hp");
            // The boss is hit five times with 26; attackCount runs 1 to 4 and is back at 0 on the
            // fifth hit, which speaks, adds two units (the first of type 111) and lowers its hp.
            Phone.set(boss, "state", (byte) 0);
            for (int i = 1; i <= 5; i++) {
                Phone.call(boss, "hitUnit", boss, (byte) 26);
                assertEquals(i == 5 ? 0 : i, Phone.call(Phone.game, "getCounter", "attackCount"));
            }
            assertEquals("你竟敢伤我！", Phone.get(boss, "speech"));
            assertEquals(before + 2, units().size());
            assertEquals(111, Phone.getInt(units().get(before), "type"));
            assertTrue(Phone.getInt(boss, "hp") < hp);
            return null;
        });
    }
}
