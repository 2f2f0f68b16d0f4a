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

    public void postLoad() {
        // grade is the only value this record reads from the binary stream.
        grade = readByte();
    }

    public void parseFields(String fields[]) {
        for (int i = 0; i < fields.length; i++) {
            switch (i) {
                case 0: // '\0'
                    label = fields[i];
                    break;

                case 1: // '\001'
                    // A field equal to defaultText leaves amounts null, and likewise codes below,
                    // so readers must allow for null.
                    if (!fields[i].equals(defaultText)) {
                        amounts = GameUtils.parseShorts(GameUtils.splitByString(fields[i], separator));
                    }
                    break;

                case 2: // '\002'
                    if (!fields[i].equals(defaultText)) {
                        codes = GameUtils.parseBytes(GameUtils.splitByString(fields[i], separator));
                    }
                    break;
            }
        }

    }
}
