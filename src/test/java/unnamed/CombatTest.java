/*
 * Drives a running game through Phone: it taps, presses and holds keys, then waits for units'
 * fields to change, and it calls combat methods directly where a rule needs exact numbers. The
 * tests share the static player and slime and run in name order. Test b restarts the game through
 * the title and fetches both units again, and test z, which kills the hero, must come last. Setup
 * that moves units or sets stats runs inside Phone.whilePaused, and most tests set the tables and
 * flags they change back to fixed values for the tests that follow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs 7, 8, 11 and 19: the hero's strike, its moves, statuses and the game's end; and the rules
 * of damage, blocks, the shield, casters and bullets that they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {
    /**
     * Read from Engine.units at index 2, and read again after b starts a new game.
     */
    static Object player;
    static Object slime;

    @BeforeClass
    public static void start() throws Exception {
        player = Phone.newGame();
        slime = ((Vector<?>) Phone.get("Engine", "units")).get(2);
        Phone.holdMonsters();
    }

    /**
     * The hero at (180, 150), away from the villager, facing the slime 30 pixels to its right; the
     * other monsters far away.
     */
    static void faceTheSlime() throws Exception {
        // Every unit from index 2 on is moved. The slime goes beside the hero and all the others
        // are stacked at (300, 240); evasion 0 and hp 60 give each test the same starting point.
        Vector<?> units = (Vector<?>) Phone.get("Engine", "units");
        for (int i = 2; i < units.size(); i++) {
            Phone.set(units.get(i), "posX", i == 2 ? 210 : 300);
            Phone.set(units.get(i), "posY", i == 2 ? 150 : 240);
        }
        Phone.set(player, "posX", 180);
        Phone.set(player, "posY", 150);
        Phone.set(player, "dir", (byte) 4);
        Phone.set(player, "state", (byte) 0);
        Phone.set(slime, "posX", 210);
        Phone.set(slime, "posY", 150);
        Phone.set(slime, "evasion", (short) 0);
        Phone.set(slime, "hp", 60);
    }

    @Test
    public void a_theStrikeHurtsStunsAndPushesAMonster() throws Exception {
        Phone.whilePaused(() -> {
            faceTheSlime();
            return null;
        });
        // SELECT makes the strike. The slime, at 210, must end up pushed further right, away from
        // the hero at 180.
        Phone.tap("SELECT");
        Phone.waitFor(() -> Phone.getInt(slime, "hp") < 60, 2000);
        assertFalse(((Vector<?>) Phone.get("Engine", "damageNumbers")).isEmpty());
        assertTrue((Boolean) Phone.get(slime, "showHpBar"));
        Phone.waitFor(() -> Phone.getInt(slime, "posX") > 210, 1000);
        assertEquals(3, Phone.getInt(slime, "dir"));
    }

    @Test
    public void b_eachMovePaysItsMpAndWaitsForItsCooldown() throws Exception {
        // Parallel tables by move: the key, the state it must enter and its weapon type. Index i
        // also picks skillCosts[i] and skillTimers[i], so the key order must match those tables.
        String[] keys = {"1", "3", "7", "9", "ASTERISK", "POUND"};
        int[] states = {6, 7, 7, 12, 31, 7};
        int[] weapons = {0, 0, 1, 0, 0, 3};
        for (int i = 0; i < keys.length; i++) {
            int move = i;
            Phone.whilePaused(() -> {
                faceTheSlime();
                Phone.set(player, "mp", 100);
                return null;
            });
            Phone.press(keys[i]);
            Phone.waitFor(() -> Phone.getInt(player, "state") == states[move], 1000);
            assertEquals(weapons[i], Phone.getInt(player, "weaponType"));
            Phone.release(keys[i]);
            int cost = ((short[]) Phone.get("Unit", "skillCosts"))[i];
            // The key is the assertion message, so a failure names the move.
            assertEquals(keys[i], 100 - cost, Phone.getInt(player, "mp"));
            assertTrue(((short[]) Phone.get("Unit", "skillTimers"))[i] > 0);
            Phone.waitFor(() -> Phone.getInt(player, "state") == 0, 3000);
            // Tapping the key again once the move has ended must not charge mp, because its timer
            // is still above zero.
            Phone.tap(keys[i]);
            assertEquals(keys[i], 100 - cost, Phone.getInt(player, "mp"));
        }
        // 新游戏 picked, and 7 pressed before the game thread has run a frame of play.
        Phone.whilePaused(() -> Phone.call(Phone.game, "toTitle"));
        // Both key pairs go in while the keys object's lock is held. Three frames later the game
        // thread must still be alive.
        synchronized (Phone.get(Phone.game, "keys")) {
            for (int code : new int[] {-5, Canvas.KEY_NUM7}) {
                Phone.call(Phone.game, "keyPressed", code);
                Phone.call(Phone.game, "keyReleased", code);
            }
        }
        Phone.frames(3);
        assertTrue(((Thread) Phone.get(Phone.game, "thread")).isAlive());
        // Both shared fields are read again from the engine after the new game starts.
        player = Phone.get("Engine", "player");
        slime = ((Vector<?>) Phone.get("Engine", "units")).get(2);
        Phone.holdMonsters();
    }

    @Test
    public void c_stealTakesGoldOrFailsWithItsMessage() throws Exception {
        // The steal skill's first code byte acts as the rate here: 100 must succeed, giving gold
        // and the stolen flag, and 0 must fail with the speech line and no gold.
        byte[] rates = (byte[]) Phone.get(((Object[]) Phone.get("Engine", "skills"))[2], "codes");
        for (int rate : new int[] {100, 0}) {
            Phone.whilePaused(() -> {
                faceTheSlime();
                rates[0] = (byte) rate;
                Phone.set(slime, "stolen", false);
                Phone.set(player, "mp", 100);
                ((short[]) Phone.get("Unit", "skillTimers"))[2] = 0;
                Phone.set("Unit", "money", 0);
                return null;
            });
            Phone.press("7");
            if (rate == 100) {
                Phone.waitFor(() -> Phone.getInt("Unit", "money") > 0, 1000);
                assertTrue((Boolean) Phone.get(slime, "stolen"));
            } else {
                Phone.waitFor(() -> "偷取失败".equals(Phone.get(player, "speech")), 1000);
                assertEquals(0, Phone.getInt("Unit", "money"));
            }
            Phone.release("7");
        }
        // Leaves the shared rate at 50 for the rest of the run.
        rates[0] = 50;
    }

    @Test
    public void d_theSlamStunsAMonsterWithItsIconUntilItWearsOff() throws Exception {
        Phone.whilePaused(() -> {
            faceTheSlime();
            // Moved to 192, 12 pixels from the hero.
            Phone.set(slime, "posX", 192);
            // Sturdy enough to live through the slam.
            Phone.set(slime, "hp", 500);
            Phone.set(player, "mp", 100);
            ((short[]) Phone.get("Unit", "skillTimers"))[4] = 0;
            return null;
        });
        // ASTERISK is move 4, matching the cleared timer slot. Status 3 must show an icon in
        // statusIcons[4], then drop back to 0 with the slime able to act again.
        Phone.hold("ASTERISK", 6);
        Phone.waitFor(() -> Phone.getInt(slime, "status") == 3, 1000);
        assertNotNull(((Object[]) Phone.get("Engine", "statusIcons"))[4]);
        Phone.waitFor(() -> Phone.getInt(slime, "status") == 0, 5000);
        assertTrue((Boolean) Phone.get(slime, "canAct"));
    }

    @Test
    public void e_calcDamageDoublesACriticalAndABlockTakesOnlyOne() throws Exception {
        Phone.whilePaused(() -> {
            Phone.set(player, "hitRate", (short) 1000);
            // A hitRate of 1000 makes this call critical, and a hitRate of 0 makes the next call
            // plain. Both calls use skill type 26.
            int critical = (Integer) Phone.call("Engine", "calcDamage", player, slime, (byte) 26);
            assertTrue((Boolean) Phone.get(player, "critical"));
            Phone.set(player, "critical", false);
            Phone.set(player, "hitRate", (short) 0);
            int plain = (Integer) Phone.call("Engine", "calcDamage", player, slime, (byte) 26);
            // Traced: plain is 30 - 1 = 29, and the critical hit must be exactly 58.
            assertEquals(30 - 2 / 2, plain);
            assertEquals(plain * 2, critical);
            assertFalse((Boolean) Phone.get(player, "critical"));

            byte[] levels = (byte[]) Phone.get(player, "skillLevels");
            // Block skill level 19 in slot 18: the hit costs the hero only 1 hp, 300 to 299, and
            // sets the slime's blocked flag.
            levels[18] = 19;
            Phone.set(player, "hp", 300);
            Phone.call(slime, "hitPlayer", slime, (byte) -1);
            assertEquals(299, Phone.getInt(player, "hp"));
            assertTrue((Boolean) Phone.get(slime, "blocked"));
            levels[18] = 0;
            return null;
        });
    }

    @Test
    public void f_theShieldTakesAHitBeforeHp() throws Exception {
        Phone.whilePaused(() -> {
            ((byte[]) Phone.get(player, "skillLevels"))[18] = -1;
            Phone.set(slime, "hitRate", (short) 0);
            Phone.set(slime, "attack", 40);
            Phone.set(player, "defense", 10);
            Phone.set(player, "hp", 300);
            Phone.set("Unit", "shield", 10);
            Phone.call(slime, "hitPlayer", slime, (byte) -1);
            // Traced: with shield 10 the shield empties and hp drops by 40 - 5 - 10 = 25, to 275.
            // With shield 100 the hit comes off the shield, 100 to 65, and hp stays at 275.
            assertEquals(0, Phone.getInt("Unit", "shield"));
            assertEquals(300 - (40 - 5 - 10), Phone.getInt(player, "hp"));
            Phone.set("Unit", "shield", 100);
            Phone.call(slime, "hitPlayer", slime, (byte) -1);
            assertEquals(65, Phone.getInt("Unit", "shield"));
            assertEquals(275, Phone.getInt(player, "hp"));
            ((byte[]) Phone.get(player, "skillLevels"))[18] = 0;
            Phone.set("Unit", "shield", 0);
            // State set back to 0 for the later tests.
            Phone.set(player, "state", (byte) 0);
            return null;
        });
    }

    @Test
    public void g_aCasterStopsAtItsSpawnCap() throws Exception {
        // The owner unit and the caster are built directly, outside the running game's units.
        Object owner = Phone.make("Unit", 2, 40, 1);
        Object caster = Phone.make("SkillCaster", 0, 0, 2, 3, 1, 1, 2, 10, (byte) 2, (byte) 0, owner, 3, 0, -1,
            (byte) 0, (byte) 0, false, 0, (byte) 0, (short) 5);
        for (int i = 0; i < 5; i++) {
            Phone.call(caster, "update");
        }
        // Five updates leave four effects on the owner's front list, and lifeTime reads 5.
        assertEquals(4, ((Vector<?>) Phone.get(owner, "frontEffects")).size());
        assertEquals(5L, Phone.get(caster, "lifeTime"));
    }

    @Test
    public void h_aVolleyOfKindEightHitsATargetOnce() throws Exception {
        Phone.whilePaused(() -> {
            faceTheSlime();
            // Camera offsets are set to 0 before the bullets are made at (205, 130), near the
            // slime at (210, 150).
            Phone.set("Engine", "offsetX", 0);
            Phone.set("Engine", "offsetY", 0);
            Object[] volley = new Object[3];
            for (int i = 0; i < 2; i++) {
                volley[i] = Phone.make("Bullet", 205, 130, 5L, 8, 0, 0, 0, 1, 1, (byte) 3, false, (byte) 2, player, (byte) 26);
            }
            Phone.call(volley[0], "update");
            int afterOne = Phone.getInt(slime, "hp");
            assertTrue(afterOne < 60);
            // The second bullet of the same pair must leave hp unchanged, while a bullet made
            // afterwards must hurt the slime again.
            Phone.call(volley[1], "update");
            assertEquals(afterOne, Phone.getInt(slime, "hp"));
            volley[2] = Phone.make("Bullet", 205, 130, 5L, 8, 0, 0, 0, 1, 1, (byte) 3, false, (byte) 2, player, (byte) 26);
            Phone.call(volley[2], "update");
            assertTrue(Phone.getInt(slime, "hp") < afterOne);
            Phone.set(slime, "hp", 60);
            return null;
        });
    }

    @Test
    public void i_aPoolDrawsEachOwnersBulletsWhateverComesFirst() throws Exception {
        Phone.whilePaused(() -> {
            // The pool holds the slime's bullet before the hero's. Painting for the hero must
            // remove the hero's bullet and leave the slime's.
            Vector<Object> pool = (Vector<Object>) Phone.get("EffectPool", "bullets");
            Object mine = Phone.make("Bullet", 0, 0, 1L, 4, 0, 0, 0, 1, 1, (byte) 0, false, (byte) 1, player, (byte) 0);
            pool.add(Phone.make("Bullet", 0, 0, 9L, 4, 0, 0, 0, 1, 1, (byte) 0, false, (byte) 1, slime, (byte) 0));
            pool.add(mine);
            // A 10-by-10 microemulator image gives paint a Graphics to draw into off screen.
            Object graphics = new org.microemu.device.j2se.J2SEMutableImage(10, 10).getGraphics();
            Phone.call(Phone.make("EffectPool"), "paint", graphics, 1, player);
            assertFalse(pool.contains(mine));
            assertEquals(1, pool.size());
            // Emptied so that no test bullet outlives this test.
            pool.clear();
            return null;
        });
    }

    @Test
    public void z_theHerosDeathShowsTheResultsThenTheTitle() throws Exception {
        Phone.whilePaused(() -> {
            // With one hp and no block, a single hit must put the hero in state 30.
            Phone.set(player, "score", 120);
            Phone.set(player, "hp", 1);
            Phone.set(player, "state", (byte) 0);
            ((byte[]) Phone.get(player, "skillLevels"))[18] = -1;
            Phone.call(slime, "hitPlayer", slime, (byte) -1);
            assertEquals(30, Phone.getInt(player, "state"));
            return null;
        });
        // State 3 must show three info lines and record 120 as the best score. Key 5 then leads to
        // state 1 with the main menu focused.
        Phone.waitFor(() -> Phone.state() == 3, 3000);
        Object[] lines = (Object[]) Phone.get(Phone.game, "infoPanel");
        assertEquals(3, lines.length);
        assertEquals(16711680, Phone.getInt(lines[0], "textColor"));
        assertEquals(120, Phone.getInt(Phone.get("Game", "session"), "bestScore"));
        Phone.tap("5");
        assertEquals(1, Phone.state());
        assertSame(Phone.get(Phone.game, "mainMenu"), Phone.get("GridMenu", "focused"));
    }
}
