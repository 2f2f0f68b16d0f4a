/*
 * Holds one item definition, filled in two passes through the inherited StreamReader methods.
 * postLoad reads the numeric stats from the binary record in a fixed order that must match the
 * data. parseFields then takes the text fields by their position.
 */
package unnamed;

public class ItemConfig extends StreamReader {

    public static int COLORS[] = {
        10855845, 981802, 16711680, 10619130, 16702722, 16777215
    };
    public short range;
    public String label;
    public byte rarity;
    public byte cooldown;
    public byte speed;
    public byte duration;
    public int price;
    public int hp;
    public int attack;
    public int defense;
    public int exp;
    public int gold;
    public int mp;
    public int luck;
    public int maxCount;
    public byte iconData[];
    public byte element;
    public String description;
    public byte flag;
    public static String SKILL_NAMES[] = {
        "原地复活", "吸血", "破防", "增加移动速度", "定身5秒", "中毒、减速12秒", "沉默掉血6秒",
        "无敌20秒"
    };

    public ItemConfig() {
    }

    public void postLoad() {
        range = readShort();
        rarity = readByte();
        cooldown = readByte();
        speed = readByte();
        duration = readByte();
        // price is stored in the record as a single byte, even though the field is an int.
        price = readByte();
        hp = readShort();
        attack = readShort();
        defense = readShort();
        exp = readShort();
        gold = readShort();
        mp = readShort();
        luck = readByte();
        maxCount = readShort();
        element = readByte();
        flag = readByte();
    }

    public void parseFields(String fields[]) {
        for (int i = 0; i < fields.length; i++) {
            switch (i) {
                case 0:
                    label = fields[i];
                    break;

                case 1:
                    // A field equal to the inherited defaultText marker leaves iconData or
                    // description unset. Fields past index 2 are ignored.
                    if (!fields[i].equals(defaultText)) {
                        iconData = GameUtils.parseBytes(GameUtils.splitByChar(fields[i], separator));
                    }
                    break;

                case 2:
                    if (!fields[i].equals(defaultText)) {
                        description = fields[i];
                    }
                    break;
            }
        }

    }

}
