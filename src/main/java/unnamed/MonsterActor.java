/*
 * Represents a reward dropped by a defeated unit. The constructor rolls gold or an item from that
 * unit's definition in Engine.unitDefs, loads the matching sprite and stores the result through
 * setReward. moveToward then steps the drop toward a target, reachedTarget reports arrival, and
 * applyReward pays the reward out. rollLoot decides whether anything drops and returns subtype 1
 * or 2, or -1. Having any id from boostItemIds equipped doubles both the drop chance and the gold
 * amount.
 */
package unnamed;

import com.mellerio.midlet.Tradition;

import javax.microedition.lcdui.Graphics;

public class MonsterActor {

    private Sprite sprite;
    private short x;
    private short y;
    private short amount;
    private byte type;
    private int deltaX;
    private int deltaY;
    private Unit monster;
    public static int boostItemIds[] = {
        25, 26, 27, 28, 29
    };

    public MonsterActor() {
    }

    public MonsterActor(Unit unit) {
        monster = unit;
    }

    public MonsterActor(Unit unit, int x, int y, int kind) {
        monster = unit;
        this.x = (short) x;
        this.y = (short) y;
        // Both deltas start at 100, so reachedTarget is false before the first moveToward.
        deltaY = 100;
        deltaX = 100;
        rollReward(kind);
    }

    // A negative roll is a gold reward, any other value an item id.
    public void rollReward(int kind) {
        int reward;
        // Retries until rollAmount returns something other than -1, its value for an empty roll. A
        // gold roll is never -1, because rollAmount caps it at -2.
        for (reward = -1; reward == -1; reward = rollAmount(kind)) {
        }
        if (reward < 0) {
            loadSprite(53);
            for (int n = 0; n < boostItemIds.length; n++) {
                if (Engine.equippedItem == boostItemIds[n]) {
                    // Doubles the amount while keeping it negative: -100 becomes -200.
                    reward *= 2;
                    break;
                }
            }

            setReward(0, reward);
            return;
        } else {
            loadSprite(54);
            setReward(1, reward);
            return;
        }
    }

    public byte rollLoot() {
        int chance = monster.dropChance;
        for (int n = 0; n < boostItemIds.length; n++) {
            if (Engine.equippedItem == boostItemIds[n]) {
                chance *= 2;
                break;
            }
        }

        // dropChance is per mille against a roll of 0..999: a value of 100 drops 10% of the time,
        // or 20% with a boost item equipped.
        if (GameUtils.randomRange(0, 1000) < chance) {
            return rollSubtype();
        } else {
            return -1;
        }
    }

    private int rollAmount(int kind) {
        int index = 0;
        int result = -1;
        int bucket = rollBucket(kind);
        if (bucket != -1) {
            if (Engine.unitDefs[monster.type].rollTables[bucket] == null) {
                return -1;
            }
            index = GameUtils.randomRange(0, Engine.unitDefs[monster.type].rollTables[bucket].length);
        }
        switch (bucket) {
            default:
                break;

            case 0:
                // Gold is a fifth of the bucket's first entry, negated: 500 gives -100. Anything
                // from -1 upward becomes -2, so a small table still pays 2 gold and the result is
                // never mistaken for -1.
                result = -(Engine.unitDefs[monster.type].rollTables[bucket][0] / 5);
                if (result >= -1) {
                    result = -2;
                }
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // An item bucket pays one of its entries, chosen with equal odds.
                result = Engine.unitDefs[monster.type].rollTables[bucket][index];
                break;
        }
        return result;
    }

    /**
     * Only the first weight matters: rolls 1 to 649 give 1, and every other roll, including 0,
     * gives 2; -1 when the unit has no loot of that subtype.
     */
    private byte rollSubtype() {
        if (Engine.unitDefs[monster.type].rollTables == null) {
            return -1;
        }
        byte subtype = 1;
        int roll = GameUtils.randomRange(0, 1000);
        int weights[] = {
            650, 150, 50, 125, 20, 5
        };
        if (roll > 0 && roll < weights[0]) {
            subtype = 1;
        } else {
            subtype = 2;
        }
        // Subtype 1 rolls bucket 0 and subtype 2 buckets 1 to 5: with all of them empty ("x"),
        // rollReward could never find a reward, so nothing drops.
        short tables[][] = Engine.unitDefs[monster.type].rollTables;
        for (int bucket = subtype - 1; bucket < (subtype == 1 ? 1 : tables.length); bucket++) {
            if (tables[bucket] != null) {
                return subtype;
            }
        }
        return -1;
    }

    private int rollBucket(int kind) {
        int bucket = -1;
        int weights[] = {
            650, 150, 50, 125, 20, 5
        };
        switch (kind) {
            case 1:
                bucket = 0;
                break;

            case 2:
                // The roll is 650..999, and only values strictly inside a band count: 651-799
                // gives 1, 801-849 gives 2, 851-974 gives 3, 976-994 gives 4 and 996-999 gives 5.
                // The boundary values 650, 800, 850, 975 and 995 give -1, which rollReward
                // retries.
                int roll = GameUtils.randomRange(weights[0], 1000);
                if (roll > weights[0] && roll < weights[0] + weights[1]) {
                    bucket = 1;
                } else if (roll > weights[0] + weights[1] && roll < (weights[0] + weights[1] + weights[2])) {
                    bucket = 2;
                } else if (roll > weights[0] + weights[1] + weights[2] && roll < (weights[0] + weights[1] + weights[2] + weights[3])) {
                    bucket = 3;
                } else if (roll > weights[0] + weights[1] + weights[2] + weights[3] && roll < (weights[0] + weights[1] + weights[2] + weights[3] + weights[4])) {
                    bucket = 4;
                } else if (roll > weights[0] + weights[1] + weights[2] + weights[3] + weights[4] && roll < (weights[0] + weights[1] + weights[2] + weights[3] + weights[4] + weights[5])) {
                    bucket = 5;
                }
                break;
        }
        return bucket;
    }

    public void loadSprite(int index) {
        sprite = new Sprite(Engine.unitDefs[index].imageNames[0], Engine.unitDefs[index].dataName, true);
    }

    public void setReward(int kind, int value) {
        type = (byte) kind;
        amount = (short) value;
    }

    public void render(Graphics g, int offsetX, int offsetY) {
        updateSprite();
        sprite.paint(g, x + offsetX, y + offsetY);
    }

    public void updateSprite() {
        sprite.update();
    }

    public boolean isWithin(int px, int py, int radius) {
        // Strictly inside: a point exactly radius away does not count.
        return (px - x) * (px - x) + (py - y) * (py - y) < radius * radius;
    }

    public void moveToward(int targetX, int targetY) {
        // The deltas are taken before the step, so reachedTarget judges the distance as it was.
        // Moving from x 0 toward 25, the calls reach 10, 20 and then 30, and after the third call
        // (delta 5) it reports arrival.
        deltaX = targetX - x;
        deltaY = targetY - y;
        // Each axis moves 10 pixels on its own, so the drop travels diagonally and can overshoot
        // by up to 9.
        if (deltaX != 0) {
            if (deltaX > 0) {
                x += 10;
            } else {
                x -= 10;
            }
        }
        if (deltaY != 0) {
            if (deltaY > 0) {
                y += 10;
            } else {
                y -= 10;
            }
        }
    }

    public boolean reachedTarget() {
        return Math.abs(deltaX) <= 10 && Math.abs(deltaY) <= 10;
    }

    public void applyReward() {
        switch (type) {
            case 0:
                // Gold amounts are stored negative, so the absolute value is added to the shared
                // Unit.money.
                int gold = Math.abs(amount);
                Engine.player.say((new StringBuffer()).append("获得").append(gold).append(" 金钱").toString(), 500);
                Unit.money += gold;
                break;

            case 1:
                // Here amount is an item id and also indexes Engine.items.
                Tradition.INSTANCE.game.addItem(amount, 1, 0, -1);
                Engine.player.say(Engine.items[amount].label, 500);
                break;
        }
    }
}
