/*
 * Starts a new game with the monsters held, then kills the third unit in one blow and follows it
 * from death through experience, a kill, money and loot to leaving the unit list. The other tests
 * wrap a fresh Unit in a MonsterActor to check rollLoot, rollAmount, and a pickup's steps and
 * reward. They write Engine statics and the gold table of unit definition 2, which the game itself
 * reads, so each puts back what it changed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 12: a killed monster dies, pays and throws out loot that flies to the hero; and the rules
 * of the loot.
 */
public class LootTest {
    static Object player;
    static Object slime;

    @BeforeClass
    public static void start() throws Exception {
        player = Phone.newGame();
        // Index 2 of Engine.units is the monster every test here works on.
        slime = ((Vector<?>) Phone.get("Engine", "units")).get(2);
        // Every unit's aiCounter is pushed far negative so no monster chooses anything while the
        // tests run.
        Phone.holdMonsters();
    }

    static Object actor(Object unit) throws Exception {
        return Phone.make("MonsterActor", unit);
    }

    @Test
    public void aKilledMonsterDiesPaysAndItsLootFliesToTheHero() throws Exception {
        // Paused so no frame runs between these writes: the hero at 180,150 facing 4, the slime 30
        // pixels to its right with no evasion, 1 hp and a dropChance of 1000.
        Phone.whilePaused(() -> {
            Phone.set(player, "posX", 180);
            Phone.set(player, "posY", 150);
            Phone.set(player, "dir", (byte) 4);
            Phone.set(slime, "posX", 210);
            Phone.set(slime, "posY", 150);
            Phone.set(slime, "evasion", (short) 0);
            Phone.set(slime, "hp", 1);
            Phone.set(slime, "dropChance", 1000);
            return null;
        });
        // whilePaused has already resumed the game with a tap of 0; SELECT then strikes, and the
        // wait is for the slime's state to reach 30.
        Phone.tap("SELECT");
        Phone.waitFor(() -> Phone.getInt(slime, "state") == 30, 2000);
        // The kill pays 10 experience, one kill on the session and at least 5 money at once.
        assertEquals(10, Phone.getInt(player, "exp"));
        assertEquals(1, Phone.getInt(Phone.get("Game", "session"), "kills"));
        assertTrue(Phone.getInt("Unit", "money") >= 5);
        // The coins or the item pay on reaching the hero.
        Phone.waitFor(() -> Phone.getInt("Unit", "money") > 5 || !((Vector<?>) Phone.get(Phone.game, "held")).isEmpty(), 3000);
        // The dead slime leaves Engine.units and is kept in defeatedUnits instead.
        Phone.waitFor(() -> !((Vector<?>) Phone.get("Engine", "units")).contains(slime), 3000);
        assertTrue(((Vector<?>) Phone.get("Engine", "defeatedUnits")).contains(slime));
    }

    @Test
    public void aBoostItemDoublesTheDropChance() throws Exception {
        // rollLoot returns -1 on a miss; at a dropChance of 500, a hundred rolls are expected to
        // miss at least once, while with item 25 equipped every roll must give a positive subtype.
        Object monster = Phone.make("Unit", 2, 40, 1);
        Phone.set(monster, "dropChance", 500);
        boolean missed = false;
        for (int i = 0; i < 100; i++) {
            // A new actor for each roll, so nothing carries from one roll to the next.
            missed |= (Byte) Phone.call(actor(monster), "rollLoot") == -1;
        }
        assertTrue(missed);
        Phone.set("Engine", "equippedItem", 25);
        for (int i = 0; i < 100; i++) {
            assertTrue((Byte) Phone.call(actor(monster), "rollLoot") > 0);
        }
        // equippedItem goes back to -1 so the later tests roll without the boost.
        Phone.set("Engine", "equippedItem", -1);
    }

    @Test
    public void aMonsterWithoutGoldInItsLootNeverDropsGold() throws Exception {
        Object monster = Phone.make("Unit", 2, 40, 1);
        Phone.set(monster, "dropChance", 1000);
        // These rollTables are the game's own arrays, so nulling entry 0 removes gold for every
        // monster of this definition until the finally block puts it back.
        short[][] loot = (short[][]) Phone.get(((Object[]) Phone.get("Engine", "unitDefs"))[2], "rollTables");
        // Paused, so that no loot of the game's own lands while the gold bucket is empty.
        Phone.whilePaused(() -> {
            short[] gold = loot[0];
            loot[0] = null;
            try {
                for (int i = 0; i < 100; i++) {
                    byte subtype = (Byte) Phone.call(actor(monster), "rollLoot");
                    // With no gold bucket, a roll can only miss (-1) or give subtype 2.
                    assertTrue(subtype == -1 || subtype == 2);
                }
            } finally {
                loot[0] = gold;
            }
            return null;
        });
    }

    @Test
    public void goldIsAFifthOfTheBucketAndAtLeastTwo() throws Exception {
        Object monster = Phone.make("Unit", 2, 40, 1);
        short[] gold = ((short[][]) Phone.get(((Object[]) Phone.get("Engine", "unitDefs"))[2], "rollTables"))[0];
        // rollAmount(1) gives gold as a negated fifth of the bucket's first entry, at least two: 7
        // gives 7 / 5 = 1, raised to 2, so -2; the last line puts back 50, which yields -10.
        assertEquals(-10, Phone.call(actor(monster), "rollAmount", 1));
        gold[0] = 7;
        assertEquals(-2, Phone.call(actor(monster), "rollAmount", 1));
        gold[0] = 50;
    }

    @Test
    public void aPickupStepsTenPixelsAndPaysGoldOrAnItemOnArrival() throws Exception {
        // Each moveToward call steps ten pixels toward 25, -4, so two steps (20) fall short and
        // the third (30) reaches it.
        Object pickup = Phone.make("MonsterActor");
        Phone.call(pickup, "moveToward", 25, -4);
        assertFalse((Boolean) Phone.call(pickup, "reachedTarget"));
        Phone.call(pickup, "moveToward", 25, -4);
        Phone.call(pickup, "moveToward", 25, -4);
        assertTrue((Boolean) Phone.call(pickup, "reachedTarget"));
        Phone.whilePaused(() -> {
            Phone.set("Unit", "money", 0);
            // A gold reward of -12 pays 12 money and speaks it; an item reward of 3 adds held
            // entry {3, 1} and speaks the item's name.
            Phone.call(pickup, "setReward", 0, -12);
            Phone.call(pickup, "applyReward");
            assertEquals(12, Phone.getInt("Unit", "money"));
            assertEquals("获得12 金钱", Phone.get(player, "speech"));
            Phone.call(pickup, "setReward", 1, 3);
            Phone.call(pickup, "applyReward");
            assertEquals("铁剑", Phone.get(player, "speech"));
            int[] item = (int[]) ((Vector<?>) Phone.get(Phone.game, "held")).lastElement();
            assertEquals(3, item[0]);
            assertEquals(1, item[1]);
            return null;
        });
    }
}
