package unnamed;

public class UnitConfig extends StreamReader {

    public byte tier;
    public String label;
    public short values[];
    public short cost;

    public UnitConfig() {
    }

    /**
     * Reads tier, then cost; this order must match the binary record.
     */
    public void postLoad() {
        tier = readByte();
        cost = readShort();
    }

    public void parseFields(String fields[]) {
        for (int i = 0; i < fields.length; i++) {
            switch (i) {
                case 0: // '\0'
                    label = fields[i];
                    break;

                case 1: // '\001'
                    // Field 1 is a comma-separated list of numbers. Any field past index 1 is
                    // ignored, and text that is not a number throws NumberFormatException.
                    values = GameUtils.parseShorts(GameUtils.splitByString(fields[i], ","));
                    break;
            }
        }

    }
}
