package unnamed;

//按顺序读取字节数据
public abstract class StreamReader
{
    public static byte[] data;
    public static char separator = '/';
    public static String defaultText = "x";
    /**
     * readPos starts at 1 and every read pre-increments it, so field reads begin at index 2. The
     * data and position are static, so all readers share one stream.
     */
    public static int readPos = 1;

    /**
     * Always reads bytes 0 and 1, high byte first, whatever readPos is.
     */
    public static int readUnsignedShort() {
        return (data[0] & 0xFF) << 8 | data[1] & 0xFF;
    }

    public byte readByte() {
        return data[(++readPos)];
    }

    public short readShort()
    {
       
        return GameUtils.toShort(data[(++readPos)], 
            data[(++readPos)]);
    }

    public int readInt()
    {
        return GameUtils.toInt(data[(++readPos)], data[(++readPos)], data[(++readPos)], data[(++readPos)]);
    }

    public boolean readBoolean() {
        return data[(++readPos)] == 1;
    }

    /**
     * Reads this record's numbers from data, in the table's column order.
     */
    public abstract void postLoad();

    /**
     * Takes this record's line of the table's text entry, split into fields.
     */
    public abstract void parseFields(String fields[]);

    public static void resetData()
    {
        data = null;
        readPos = 1;
        System.gc();
    }
}
