/*
 * Static helpers shared across the game: table-based integer sine and cosine, a bounded random
 * number, big-endian byte packing, an LZSS decoder that streams between byte array streams,
 * clipped drawing of image regions, and string splitting. The splitters hand their pieces to
 * toStringArray, and callers chain them into parseBytes, parseShorts or parseInts. Every
 * randomRange call draws from the one shared random generator.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUtils {

    public static Random random = new Random();
    // sin of 0..90 degrees, scaled by 10000
    public static int sineTable[] = {
        0, 174, 348, 523, 697, 871, 1045, 1218, 1391, 1564,
        1736, 1908, 2079, 2249, 2419, 2588, 2756, 2923, 3090, 3255,
        3420, 3583, 3746, 3907, 4067, 4226, 4383, 4539, 4694, 4848,
        5000, 5150, 5299, 5446, 5591, 5735, 5877, 6018, 6156, 6293,
        6427, 6560, 6691, 6819, 6946, 7071, 7193, 7313, 7431, 7547,
        7660, 7771, 7880, 7986, 8090, 8191, 8290, 8386, 8480, 8571,
        8660, 8746, 8829, 8910, 8987, 9063, 9135, 9205, 9271, 9335,
        9396, 9455, 9510, 9563, 9612, 9659, 9702, 9743, 9781, 9816,
        9848, 9876, 9902, 9925, 9945, 9961, 9975, 9986, 9993, 9998,
        10000
    };

    public GameUtils() {
    }

    /**
     * The remainder of nextInt lies strictly between -(max-min) and max-min, and its absolute
     * value lies in 0..max-min-1, so randomRange(0, 1000) gives 0 to 999. When max is 0 or equals
     * min, it returns 0 without drawing.
     */
    public static int randomRange(int min, int max) {
        if (max == 0 || max - min == 0) {
            return 0;
        } else {
            return Math.abs(random.nextInt() % (max - min)) + min;
        }
    }

    public static int sin(int angle) {
        if (angle < 0) {
            // Negative angles are brought into range: -30 gives 330. -360 gives 360, which the
            // next check folds to 0.
            angle = 360 + angle % 360;
        }
        if (angle >= 360) {
            angle %= 360;
        }
        boolean positive = true;
        int reduced = angle;
        // Folds the angle into 0..90 to index the table and takes the sign from the half-circle:
        // 210 folds to 30 and returns -5000, and 120 folds to 60 and returns 8660.
        if (reduced >= 180) {
            reduced %= 180;
        }
        if (reduced > 90) {
            reduced = 180 - reduced;
        }
        if (angle >= 180) {
            positive = false;
        }
        return sineTable[reduced] * (positive ? 1 : -1);
    }

    public static int cos(int angle) {
        if (angle < 0) {
            angle = 360 + angle % 360;
        }
        if (angle >= 360) {
            angle %= 360;
        }
        boolean positive = true;
        int reduced = angle;
        if (reduced >= 180) {
            reduced %= 180;
        }
        int index;
        // Uses cos(a) = sin(90 - a) within the half-circle, negated past 90, then negated again
        // for the lower half. Example: 120 gives index 30 and -5000; 300 gives reduced 120, then
        // -5000, then 5000.
        if (reduced > 90) {
            index = reduced - 90;
        } else {
            index = 90 - reduced;
        }
        int value = sineTable[index];
        if (reduced > 90) {
            value = -value;
        }
        if (angle >= 180) {
            positive = false;
        }
        return value * (positive ? 1 : -1);
    }

    public static short toShort(byte high, byte low) {
        // Masking low stops its sign bit from spreading over high: high 1 and low (byte) 0xFF give
        // 511.
        return (short) (high << 8 | low & 0xff);
    }

    public static int toInt(byte b0, byte b1, byte b2, byte b3) {
        return (b0 & 0xff) << 24 | (b1 & 0xff) << 16 | (b2 & 0xff) << 8 | b3 & 0xff;
    }

    // LZSS with a 4096-byte ring buffer; returns the number of bytes written, or -1 if none
    public static int lzssDecompress(ByteArrayInputStream in, ByteArrayOutputStream out, int position, int length) {
        // The ring starts zero-filled with the write position at 4096 - 18, and every ring index
        // is masked with 4095 so that it wraps.
        int ringSize = 4096;
        int maxMatch = 18;
        int threshold = 2;
        int state = 0;
        int flags = 0;
        int ringPos = 0;
        int copied = 0;
        int matchLength = 0;
        int matchOffset = 0;
        byte ring[] = new byte[ringSize + maxMatch - 1];
        int written = 0;
        if (state == 0) {
            ringPos = ringSize - maxMatch;
            flags = 0;
        }
        while (true) {
            // Copies a back-reference one byte at a time and also writes each byte into the ring,
            // so a match may overlap the bytes it is producing.
            if (state == 2 && copied <= matchLength) {
                byte value = ring[matchOffset + copied & ringSize - 1];
                ring[ringPos++] = value;
                out.write(value);
                position++;
                ringPos &= ringSize - 1;
                copied++;
                written++;
                continue;
            }
            // Each flag byte is stored with 0xff00 above it. Bit 8 stays set until eight shifts
            // have passed, and only then is the next flag byte read. The low bit is used first: 1
            // marks a literal byte and 0 a back-reference.
            if (((flags >>>= 1) & 0x100) == 0) {
                int read;
                if ((read = in.read()) == -1) {
                    break;
                }
                flags = read | 0xff00;
            }
            if ((flags & 1) == 1) {
                int read;
                if ((read = in.read()) != -1) {
                    ring[ringPos++] = (byte) read;
                    ringPos &= ringSize - 1;
                    out.write((byte) read);
                    position++;
                    written++;
                    state = 1;
                    continue;
                }
            } else {
                int low;
                int high;
                if ((low = in.read()) != -1 && (high = in.read()) != -1) {
                    // Packs a 12-bit ring offset, made of the low byte plus the high nibble of the
                    // second byte, with a 4-bit length. Bytes 0x45 and 0x23 give offset 0x245 and
                    // matchLength 5. Because the copy runs while copied <= matchLength, 6 bytes
                    // are copied.
                    matchOffset = low | (high & 0xf0) << 4;
                    matchLength = (high & 0xf) + threshold;
                    copied = 0;
                    state = 2;
                    continue;
                }
            }
            // Input that ends in the middle of a token also ends decoding; bytes already written
            // stay in out.
            break;
        }

        if (written == 0) {
            return -1;
        } else {
            return written;
        }
    }

    /**
     * Transforms 4 to 7 of drawRegion turn the region by 90 degrees, so the clip swaps width and
     * height. Afterwards the clip is reset to the full screen size from GameCanvas.
     */
    public static void drawRotatedRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y) {
        if (transform < 4) {
            g.setClip(x, y, width, height);
            g.clipRect(x, y, width, height);
        } else {
            g.setClip(x, y, height, width);
            g.clipRect(x, y, height, width);
        }
        drawImageRegion(g, image, srcX, srcY, width, height, transform, x, y, 0);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public static void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        if (width - srcX > image.getWidth()) {
            return;
        }
        if (height - srcY > image.getHeight()) {
            return;
        } else {
            g.drawRegion(image, srcX, srcY, width, height, transform, x, y, 0);
            return;
        }
    }

    /**
     * Keeps empty pieces: splitting "a//b" on '/' gives "a", "" and "b", and "a/" gives "a" and
     * "". Input with no separator comes back as a single element.
     */
    public static String[] splitByChar(String s, char separator) {
        char chars[] = s.toCharArray();
        int start = 0;
        Vector parts = null;
        for (int j = 0; j < chars.length; j++) {
            if (chars[j] != separator) {
                continue;
            }
            if (parts == null) {
                parts = new Vector();
            }
            parts.addElement(new String(chars, start, j - start));
            start = j + 1;
        }

        if (parts == null) {
            String single[] = new String[1];
            single[0] = s;
            return single;
        } else {
            parts.addElement(new String(chars, start, chars.length - start));
            return toStringArray(parts);
        }
    }

    public static String[] splitByString(String s, String separator) {
        int start = 0;
        Vector parts = null;
        int index = 0;
        for (; (index = s.indexOf(separator, start)) != -1; start = index + separator.length()) {
            if (parts == null) {
                parts = new Vector();
            }
            parts.addElement(s.substring(start, index));
        }

        if (parts == null) {
            String single[] = new String[1];
            single[0] = s;
            return single;
        } else {
            parts.addElement(s.substring(start));
            return toStringArray(parts);
        }
    }

    public static String[] toStringArray(Vector vector) {
        String result[] = new String[vector.size()];
        for (int i = 0; i < vector.size(); i++) {
            result[i] = (String) vector.elementAt(i);
        }

        // Empties the caller's vector after copying it, so the caller cannot read its contents
        // again.
        vector.removeAllElements();
        vector = null;
        return result;
    }

    /**
     * Throws NumberFormatException on any element that is not a decimal number within the target
     * type's range, such as "200" for a byte.
     */
    public static byte[] parseBytes(String values[]) {
        byte result[] = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Byte.parseByte(values[i]);
        }

        return result;
    }

    public static int[] parseInts(String values[]) {
        int result[] = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Integer.parseInt(values[i]);
        }

        return result;
    }

    public static short[] parseShorts(String values[]) {
        short result[] = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = Short.parseShort(values[i]);
        }

        return result;
    }

    public static int stringWidth(String s) {
        if (s == null) {
            return 0;
        } else {
            return GameCanvas.font.stringWidth(s);
        }
    }

    public static boolean inCircle(int cx, int cy, int radius, int px, int py) {
        // Compares squared distances to avoid a square root; points on the rim count as inside.
        return (py - cy) * (py - cy) + (px - cx) * (px - cx) <= radius * radius;
    }
}
