/*
 * Holds one unit definition, filled in two passes through the inherited StreamReader methods.
 * postLoad reads the numeric figures from a binary record. parseFields takes text fields by
 * position: name, cooldowns, skill ids, description, resource paths and the loot table.
 * MonsterActor reads rollTables and dropChance to roll drops, and builds a sprite from
 * imageNames[0] and dataName.
 */
package unnamed;

public class UnitConfig extends StreamReader {

    public byte tier;
    public String label;
    public short cooldowns[];
    public short reward;
    public byte level;
    public byte kind;
    public byte speed;
    public byte attribute;
    public byte frameDelay;
    public byte skills[];
    public short sightRange;
    public short chaseRange;
    public short attackRange;
    public short hp;
    public short mp;
    public short exp;
    public short attack;
    public short defense;
    public short hitRate;
    public short evasion;
    public byte attackType;
    public byte attackSkill;
    public byte armorType;
    /**
     * Per mille chance of a drop, compared with a roll of 0..999.
     */
    public short dropChance;
    public String description;
    public String imageNames[];
    public String dataName;
    public String paletteName;
    /**
     * Loot buckets: 0 holds gold, 1 to 5 item ids; a null bucket never pays.
     */
    public short rollTables[][];

    public UnitConfig() {
    }

    /**
     * Reads tier, then reward, then the unit's figures; this order must match the binary record.
     */
    public void postLoad() {
        tier = readByte();
        reward = readShort();
        level = readByte();
        kind = readByte();
        speed = readByte();
        attribute = readByte();
        frameDelay = readByte();
        sightRange = readShort();
        chaseRange = readShort();
        attackRange = readShort();
        hp = readShort();
        mp = readShort();
        exp = readShort();
        attack = readShort();
        defense = readShort();
        hitRate = readShort();
        evasion = readShort();
        attackType = readByte();
        attackSkill = readByte();
        armorType = readByte();
        dropChance = readShort();
    }

    public void parseFields(String fields[]) {
        // Fields are read only up to the array's length, so a short line leaves later fields at
        // their defaults; positions past 7 are ignored.
        for (int i = 0; i < fields.length; i++) {
            switch (i) {
                case 0:
                    label = fields[i];
                    break;

                case 1:
                    // Field 1 is a comma-separated list of numbers; text that is not a number
                    // throws NumberFormatException.
                    cooldowns = GameUtils.parseShorts(GameUtils.splitByString(fields[i], ","));
                    break;

                case 2:
                    // A field equal to the inherited defaultText marker leaves skills,
                    // description, paletteName or rollTables null.
                    if (!fields[i].equals(defaultText)) {
                        skills = GameUtils.parseBytes(GameUtils.splitByChar(fields[i], separator));
                    }
                    break;

                case 3:
                    if (!fields[i].equals(defaultText)) {
                        description = fields[i];
                    }
                    break;

                case 4:
                    // Names are given bare, as in MapConfig: "a/b" gives "/a.png" and "/b.png".
                    imageNames = GameUtils.splitByChar(fields[i], separator);
                    for (int j = 0; j < imageNames.length; j++) {
                        imageNames[j] = "/" + imageNames[j] + ".png";
                    }
                    break;

                case 5:
                    // The data path is built from the name as given, so "unit" becomes
                    // "/unit.crd"; a palette name likewise gets ".plt".
                    dataName = "/" + fields[i] + ".crd";
                    break;

                case 6:
                    if (!fields[i].equals(defaultText)) {
                        paletteName = "/" + fields[i] + ".plt";
                    }
                    break;

                case 7:
                    // Buckets are separated by '/', the entries of a bucket by ','.
                    if (!fields[i].equals(defaultText)) {
                        // The table has one row per bucket piece. Example: pieces "500",
                        // defaultText and "12,13" give rollTables {{500}, null, {12, 13}}, meaning
                        // a gold base of 500, no bucket-1 items, and item 12 or 13 from bucket 2.
                        String buckets[] = GameUtils.splitByChar(fields[i], separator);
                        rollTables = new short[buckets.length][];
                        for (int j = 0; j < buckets.length; j++) {
                            if (!buckets[j].equals(defaultText)) {
                                rollTables[j] = GameUtils.parseShorts(GameUtils.splitByChar(buckets[j], ','));
                            }
                        }
                    }
                    break;
            }
        }

    }
}
