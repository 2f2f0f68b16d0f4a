package unnamed;

public class SkillConfig extends StreamReader {

    public byte grade;
    public String label;
    public byte codes[];
    public short amounts[];
    /**
     * EFFECT_NAMES and effectCounts share indices. effectCounts is sized from the names, so adding
     * a name also grows it.
     */
    public static String EFFECT_NAMES[] = {
        "破防+40点 ", "暴击+5%", "闪避+5%", "生命+200",
        "真气+200", "攻击+50", "防御+50", "生命+1000",
        "真气+500", "攻击+200", "防御+200", "满状态无限复活",
        "生命+100", "真气+100"
    };
    public static int effectCounts[] = new int[EFFECT_NAMES.length];

    /**
     * Builds this skill's SkillCaster at the caster, x pixels to its right, and hands it to the
     * game. amounts holds, in order: type, maxSpawn, interval, lifeStep, spawnCount, lifeTime,
     * bullet layer (1 behind the unit, 2 in front), variant, effectId, bullet speed, spread,
     * explodes (1 ends a bullet at its first hit), damage skill (the skill whose damage the bullets
     * deal), delay and bullet lifetime (in ticks). The level is not needed: damage takes the rate
     * for the attacker's level.
     */
    public SkillCaster cast(Unit caster, int dir, int id, int level, int x) {
        return castAt(caster, caster.posX + x, caster.posY, dir, id);
    }

    public SkillCaster castAt(Unit caster, int x, int y, int dir, int id) {
        SkillCaster skillCaster = new SkillCaster(x, y, amounts[0], amounts[1], amounts[2], amounts[3], amounts[4],
                amounts[5], (byte) amounts[6], (byte) id, caster, dir, amounts[7], amounts[8], (byte) amounts[9],
                (byte) amounts[10], amounts[11] == 1, amounts[12], (byte) amounts[13], amounts[14]);
        Engine.casters.addElement(skillCaster);
        return skillCaster;
    }

    /**
     * The attacker's attack at this skill's rate for the attacker's level (codes, in percent; 100
     * without codes), less half the target's defense, and at least 1. A roll under the attacker's
     * hitRate (per mille) is a critical hit: it doubles the damage and sets attacker.critical.
     */
    public int damage(Unit attacker, Unit target) {
        int rate = 100;
        if (codes != null) {
            rate = codes[Math.max(0, Math.min(attacker.level, codes.length) - 1)];
        }
        int damage = attacker.attack * rate / 100 - target.defense / 2;
        if (damage < 1) {
            damage = 1;
        }
        if (GameUtils.randomRange(0, 1000) < attacker.hitRate) {
            attacker.critical = true;
            damage *= 2;
        }
        return damage;
    }

    public void postLoad() {
        // grade is the only value this record reads from the binary stream.
        grade = readByte();
    }

    public void parseFields(String fields[]) {
        for (int i = 0; i < fields.length; i++) {
            switch (i) {
                case 0:
                    label = fields[i];
                    break;

                case 1:
                    // A field equal to defaultText leaves amounts null, and likewise codes below,
                    // so readers must allow for null.
                    if (!fields[i].equals(defaultText)) {
                        amounts = GameUtils.parseShorts(GameUtils.splitByChar(fields[i], separator));
                    }
                    break;

                case 2:
                    if (!fields[i].equals(defaultText)) {
                        codes = GameUtils.parseBytes(GameUtils.splitByChar(fields[i], separator));
                    }
                    break;
            }
        }

    }
}
