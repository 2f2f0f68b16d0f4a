/*
 * Builds one resource archive holding four small tables, writes it where the class loader can find
 * it, and has the game load all four before any test runs. Each table is a numbers entry and a
 * text entry. The loaded rows are kept in static arrays that the tests read. theRowCountIsUnsigned
 * also sets and then resets the shared stream reader. In the text entries, "x" leaves a field
 * empty and "-" appears inside lists, so the tests check both cases alongside the plain numbers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The one table loader on a small table of each class, with "x" and "-" fields.
 */
public class TablesTest {
    /**
     * Filled once by load and indexed by row; each holds the array loadTable returned for one
     * table.
     */
    static Object[] units;
    static Object[] items;
    static Object[] skills;
    static Object[] maps;

    /**
     * Lets each numbers entry write its rows after the row count that bin puts in front.
     */
    interface Numbers {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Returns a numbers entry: the row count as a two-byte big-endian short, followed by whatever
     * numbers writes.
     */
    static byte[] bin(int count, Numbers numbers) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(count);
        numbers.write(out);
        return bytes.toByteArray();
    }

    @BeforeClass
    public static void load() throws Exception {
        // Names and entries are paired by position, so names[i] must describe entries[i]. Each
        // table has a .bin and a .txt under one base name, and that base name is what loadTable is
        // given.
        String[] names = {"u.bin", "u.txt", "i.bin", "i.txt", "s.bin", "s.txt", "m.bin", "m.txt"};
        byte[][] entries = {
            bin(1, out -> {
                out.write(new byte[] {2, 0, 7, 3, 1, 2, 0, 2});
                for (int v : new int[] {80, 150, 24, 60, 0, 10, 14, 2, 50, 40}) {
                    out.writeShort(v);
                }
                out.write(new byte[] {0, 0, 1});
                out.writeShort(300);
            }),
            "\uFEFF怪|5,6|x|x|a/b|d|x|10/x/1,2/x/x/x\n".getBytes("UTF-8"),
            bin(1, out -> {
                out.writeShort(0);
                out.write(new byte[] {2, 0, 0, 0, 20});
                for (int v : new int[] {100, 0, 0, 0, 0, 0}) {
                    out.writeShort(v);
                }
                out.writeByte(0);
                out.writeShort(99);
                out.write(new byte[] {0, 1});
            }),
            "\uFEFF药|x|说明\n".getBytes("UTF-8"),
            bin(1, out -> out.writeByte(47)),
            "\uFEFF斩|2/1/1|x\n".getBytes("UTF-8"),
            bin(2, out -> {
                for (int row = 0; row < 2; row++) {
                    out.writeShort(row);
                    out.write(new byte[] {0, 0, 0, 0, 0});
                    out.writeShort(88);
                    out.write(new byte[6]);
                    out.writeInt(1234);
                    for (int v : new int[] {24, 296, -1, 0, 0}) {
                        out.writeShort(v);
                    }
                    out.write(new byte[] {0, 2, 2, 0, 0, 0});
                }
            }),
            ("\uFEFF0,-1,0,0|-|标题|a,b,c|-|/m.mid|1,16,16/-/2,-,5|名\n" + "0|1/2|二|a|p|-|-|x\n").getBytes("UTF-8"),
        };
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (int i = 0; i < names.length; i++) {
            // Each index record is the entry's size as an int, then its name, then byte 13. The
            // data stream holds the entries back to back in the same order.
            new DataOutputStream(index).writeInt(entries[i].length);
            index.write(names[i].getBytes("UTF-8"));
            index.write(13);
            data.write(entries[i]);
        }
        // The file goes into target/test-classes, the folder added to the MIDlet's class loader
        // below, so "/tables.dat" resolves to it.
        DataOutputStream archive = new DataOutputStream(new FileOutputStream("target/test-classes/tables.dat"));
        // The 12 counts the three header ints themselves, so the first int is the length of the
        // whole file.
        archive.writeInt(12 + index.size() + data.size());
        archive.writeInt(index.size());
        archive.writeInt(names.length);
        index.writeTo(archive);
        data.writeTo(archive);
        archive.close();

        Phone.start();
        // The MIDlet's class loader serves only the MIDlet's own folder unless told of another.
        Phone.call(Phone.game.getClass().getClassLoader(), "addURL", new File("target/test-classes/").toURI().toURL());
        Phone.whilePaused(() -> {
            // The game's own archive is saved, swapped for the test archive so loadTable reads
            // from it, and put back after the four loads.
            Object main = Phone.get("Engine", "mainArchive");
            Phone.set("Engine", "mainArchive", Phone.make("ResourceArchive", "/tables.dat", true));
            // The number chooses which of the four row kinds is read; the path is the shared base
            // name without its extension.
            units = (Object[]) Phone.call("Game", "loadTable", "/u", 0);
            items = (Object[]) Phone.call("Game", "loadTable", "/i", 1);
            skills = (Object[]) Phone.call("Game", "loadTable", "/s", 2);
            maps = (Object[]) Phone.call("Game", "loadTable", "/m", 3);
            Phone.set("Engine", "mainArchive", main);
            return null;
        });
    }

    @Test
    public void aUnitTakesItsNumbersInOrderAndItsListsAndNames() throws Exception {
        Object unit = units[0];
        assertEquals((byte) 2, Phone.get(unit, "tier"));
        assertEquals((short) 7, Phone.get(unit, "reward"));
        assertEquals((short) 60, Phone.get(unit, "hp"));
        assertEquals((short) 300, Phone.get(unit, "dropChance"));
        assertArrayEquals(new short[] {5, 6}, (short[]) Phone.get(unit, "cooldowns"));
        assertNull(Phone.get(unit, "skills"));
        assertNull(Phone.get(unit, "description"));
        assertNull(Phone.get(unit, "paletteName"));
        // File names gain a leading slash and an extension: the text field "a/b" becomes
        // {"/a.png", "/b.png"} and "d" becomes "/d.crd".
        assertArrayEquals(new String[] {"/a.png", "/b.png"}, (String[]) Phone.get(unit, "imageNames"));
        assertEquals("/d.crd", Phone.get(unit, "dataName"));
        // The field "10/x/1,2/x/x/x" is a list of lists split on "/": "10" gives {10}, "x" gives
        // null and "1,2" gives {1, 2}.
        short[][] loot = (short[][]) Phone.get(unit, "rollTables");
        assertArrayEquals(new short[] {10}, loot[0]);
        assertNull(loot[1]);
        assertArrayEquals(new short[] {1, 2}, loot[2]);
        // Loading must leave the shared stream reader with no data and its position at 1.
        assertNull(Phone.get("StreamReader", "data"));
        assertEquals(1, Phone.getInt("StreamReader", "readPos"));
    }

    @Test
    public void theRowCountIsUnsigned() throws Exception {
        // Bytes 0x80 0x01 read unsigned give 0x8001 = 32769, where a signed read would give
        // -32767, so a count above 32767 rows stays positive.
        Phone.set("StreamReader", "data", new byte[] {(byte) 0x80, 1});
        assertEquals(32769, Phone.call("StreamReader", "readUnsignedShort"));
        // The reader's buffer lives in shared static state, so it is cleared again rather than
        // left holding these two bytes.
        Phone.call("StreamReader", "resetData");
    }

    @Test
    public void itemsAndSkillsLeaveAnXFieldEmpty() throws Exception {
        assertEquals("药", Phone.get(items[0], "label"));
        // The second text field was "x", so iconData stays null, while the third field becomes the
        // description.
        assertNull(Phone.get(items[0], "iconData"));
        assertEquals("说明", Phone.get(items[0], "description"));
        assertEquals(99, Phone.getInt(items[0], "maxCount"));
        assertEquals((byte) 1, Phone.get(items[0], "flag"));
        assertEquals((byte) 47, Phone.get(skills[0], "grade"));
        assertArrayEquals(new short[] {2, 1, 1}, (short[]) Phone.get(skills[0], "amounts"));
        assertNull(Phone.get(skills[0], "codes"));
    }

    @Test
    public void mapsTakeTheirCellsPathsImagesAndUnits() throws Exception {
        Object map = maps[0];
        assertEquals(88, Phone.getInt(map, "startY"));
        assertEquals(1234, Phone.getInt(map, "seed"));
        assertEquals(-1, Phone.getInt(map, "goalY"));
        assertEquals(2, Phone.getInt(map, "cols"));
        // "0,-1,0,0" gives the tile ids as bytes, -1 included, and the lone "-" field after it
        // leaves tileHeights null.
        assertArrayEquals(new byte[] {0, -1, 0, 0}, (byte[]) Phone.get(map, "tileIds"));
        assertNull(Phone.get(map, "tileHeights"));
        assertEquals("/a.crd", Phone.get(map, "dataPath"));
        assertArrayEquals(new String[] {"/b.png", "/c.png"}, (String[]) Phone.get(map, "imagePaths"));
        assertNull(Phone.get(map, "palettePath"));
        // "1,16,16/-/2,-,5" gives {1,16,16}, null, {2,0,5}: a lone "-" makes the whole group null,
        // while "-" inside a group reads as 0.
        short[][] groups = (short[][]) Phone.get(map, "unitGroups");
        assertArrayEquals(new short[] {1, 16, 16}, groups[0]);
        assertNull(groups[1]);
        assertArrayEquals(new short[] {2, 0, 5}, groups[2]);
        assertEquals("名", Phone.get(map, "label"));
        Object other = maps[1];
        // With the single name "a" the field gives both the data path "/a.crd" and the only image
        // "/a.png"; with "a,b,c" the first name is the data and the rest are the images.
        assertEquals("/a.crd", Phone.get(other, "dataPath"));
        assertArrayEquals(new String[] {"/a.png"}, (String[]) Phone.get(other, "imagePaths"));
        assertEquals("/p.plt", Phone.get(other, "palettePath"));
        assertArrayEquals(new short[] {1, 2}, (short[]) Phone.get(other, "tileHeights"));
        assertNull(Phone.get(other, "unitGroups"));
    }
}
