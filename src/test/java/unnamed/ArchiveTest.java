/*
 * Checks the packed resource archive that the engine loads at start, and the LZSS decoder behind
 * it, reaching the engine's fields and methods by name through Phone. The archive is read once in
 * start and shared by the tests. The sprite test also loads its image and frame data from it, and
 * the last test feeds GameUtils.lzssDecompress hand-made bytes.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The archives the build packs: ResourceArchive's index and its LZSS entries.
 */
public class ArchiveTest {
    /**
     * The engine's archive, read once by start before any test runs.
     */
    static Object archive;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        archive = Phone.get("Engine", "mainArchive");
    }

    @Test
    public void theIndexPlacesEntriesBackToBackAndFindsTheLastOne() throws Exception {
        int[] offsets = (int[]) Phone.get(archive, "entryOffsets");
        short[] sizes = (short[]) Phone.get(archive, "entrySizes");
        for (int i = 1; i < offsets.length; i++) {
            // Each entry begins exactly where the one before it ends, so one wrong size would
            // shift every later offset.
            assertEquals(offsets[i - 1] + sizes[i - 1], offsets[i]);
        }
        // Names are matched without their first char; the last entry ends the index.
        assertEquals(offsets.length - 1, Phone.call(archive, "findEntry", "/zw.png"));
        // The two names differ only in their first char, so both must find the same index.
        assertEquals(Phone.call(archive, "findEntry", "/zw.crd"), Phone.call(archive, "findEntry", "xzw.crd"));
        assertEquals(-1, Phone.call(archive, "findEntry", "/none.png"));
    }

    @Test
    public void packedEntriesUnpackAndPlainOnesStayAsTheyAre() throws Exception {
        byte[] crd = (byte[]) Phone.call(archive, "readEntry", "/ef.crd");
        // The .crd entry comes back as bytes LevelData can parse, with 32 animations in this
        // archive. The .png entry starts with the PNG signature, so it was returned as stored.
        Object data = Phone.make("LevelData", (Object) crd);
        assertEquals(32, ((Number) Phone.get(data, "animationCount")).intValue());
        byte[] png = (byte[]) Phone.call(archive, "readEntry", "/ef.png");
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
    }

    @Test
    public void aSpritesBoundsAreThoseOfTheFrameItShows() throws Exception {
        Object burst = Phone.make("Sprite", "/ef.png", "/ef.crd", true);
        Phone.call(burst, "setStartSequence", 19);
        for (int i = 0; i < 12; i++) {
            Phone.call(burst, "update");
            Object shown = ((Object[]) Phone.get(burst, "frames"))[Phone.getInt(burst, "currentFrame")];
            // assertSame needs getBounds to return the very body box object of the frame being
            // shown, not a copy, after each of twelve updates.
            assertSame(Phone.get(shown, "bodyBox"), Phone.call(burst, "getBounds"));
        }
    }

    @Test
    public void aReferenceCanCopyWhatItIsStillWriting() throws Exception {
        // Flags 0b0111: three literals, then a reference to ring position 4078 of length 3 + 6.
        byte[] packed = {7, 'a', 'b', 'c', (byte) 0xee, (byte) 0xf6};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Three literals plus nine copied bytes give twelve written. Each copied byte is read back
        // from the ring just after it is written, so "abc" repeats.
        int written = (Integer) Phone.call("GameUtils", "lzssDecompress", new ByteArrayInputStream(packed), out, 0, 1);
        assertArrayEquals("abcabcabcabc".getBytes(), out.toByteArray());
        assertEquals(12, written);
        // Empty input yields -1, not zero bytes written.
        assertTrue((Integer) Phone.call("GameUtils", "lzssDecompress", new ByteArrayInputStream(new byte[0]), new ByteArrayOutputStream(), 0, 1) == -1);
    }
}
