/*
 * Draws text from a table of 1-bit glyph bitmaps keyed by one-character strings. loadGlyphs must
 * run first, since only it fills glyphs. Each draw method looks up every character through
 * getGlyph and passes the bitmap to drawGlyph, which plots the set bits one pixel at a time.
 * setGradient sets static state that every later drawGlyph call reads: while it is enabled, each
 * row gets an interpolated color in place of the color argument.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class BitmapFont {

    public static Hashtable glyphs;
    public static int glyphSize = 12;
    private static boolean gradientEnabled;
    private static int startColor;
    private static int endColor;

    public BitmapFont() {
    }

    /**
     * Expects a byte giving the bitmap length per glyph, an int count, then count records of a UTF
     * key and that many bytes. A short stream throws EOFException after glyphs has already been
     * replaced and partly filled.
     */
    public static void loadGlyphs(String s) throws IOException {
        InputStream in = s.getClass().getResourceAsStream(s);
        DataInputStream stream = new DataInputStream(in);
        byte glyphBytes = stream.readByte();
        int count = stream.readInt();
        byte bitmaps[][] = new byte[count][glyphBytes];
        glyphs = new Hashtable(count);
        for (int i = 0; i < count; i++) {
            String key = stream.readUTF();
            for (int j = 0; j < bitmaps[i].length; j++) {
                bitmaps[i][j] = stream.readByte();
            }

            glyphs.put(key, bitmaps[i]);
        }

        stream.close();
        stream = null;
        in = null;
    }

    /**
     * Counts a flat 12 pixels per character, whatever spacing is later used to draw: "abc" gives
     * 36.
     */
    public static int measureWidth(String s) {
        int width = 0;
        for (int j = 0; j < s.length(); j++) {
            width += 12;
        }

        return width;
    }

    public static void setGradient(boolean enabled, int from, int to) {
        gradientEnabled = enabled;
        startColor = from;
        endColor = to;
    }

    /**
     * Interpolates each channel with integer division. Step 0 gives startColor, and with 12 rows
     * the last row stops 11/12 of the way. Example: black to 0xFF0000 at step 6 of 12 gives red
     * 255*6/12 = 127.
     */
    private static int gradientColor(int step, int steps) {
        int from[] = unpackRgb(startColor);
        int to[] = unpackRgb(endColor);
        int dr = to[0] - from[0];
        int dg = to[1] - from[1];
        int db = to[2] - from[2];
        return packRgb(from[0] + (dr * step) / steps, from[1] + (dg * step) / steps, from[2] + (db * step) / steps);
    }

    private static int packRgb(int r, int g, int b) {
        return (r & 0xff) << 16 | (g & 0xff) << 8 | b & 0xff;
    }

    private static int[] unpackRgb(int color) {
        int rgb[] = new int[3];
        rgb[0] = (color & 0xff0000) >> 16;
        rgb[1] = (color & 0xff00) >> 8;
        rgb[2] = color & 0xff;
        return rgb;
    }

    public static byte[] getGlyph(Object key) {
        if (glyphs.containsKey(key)) {
            return (byte[]) glyphs.get(key);
        } else {
            return null;
        }
    }

    public static void drawString(String s, Graphics g, int x, int y, int color, int spacing, int direction) {
        int curX = x;
        int curY = y;
        // Direction 0 lays characters left to right and 1 top to bottom; any other value draws
        // nothing.
        switch (direction) {
            case 0:
                for (int n = 0; n < s.length(); n++) {
                    // Characters from '!' to '~' advance by half the spacing plus 3, and all
                    // others, space included, by the full spacing: 9 and 12 pixels for a spacing
                    // of 12.
                    if (s.charAt(n) >= '!' && s.charAt(n) <= '~') {
                        drawGlyph(getGlyph(s.substring(n, n + 1)), g, 12, curX, curY, color);
                        curX += (spacing >> 1) + 3;
                    } else {
                        drawGlyph(getGlyph(s.substring(n, n + 1)), g, 12, curX, curY, color);
                        curX += spacing;
                    }
                }

                return;

            case 1:
                for (int n = 0; n < s.length(); n++) {
                    drawGlyph(getGlyph(s.substring(n, n + 1)), g, 12, curX, curY, color);
                    curY += spacing;
                }

                break;
        }
    }

    public static void drawText(Graphics g, String s, int x, int y, int outlineColor, int textColor) {
        if (s == null) {
            return;
        } else {
            // Uses a fixed 12-pixel stride; the two color arguments trade places to fit
            // drawOutlinedString's parameter order.
            drawOutlinedString(s, g, x - 1, y, textColor, outlineColor, 12);
            return;
        }
    }

    public static void drawOutlinedString(String s, Graphics g, int x, int y, int textColor, int outlineColor, int spacing) {
        for (int n = 0; n < s.length(); n++) {
            byte glyph[];
            // Stamps the outline color one pixel right, left, below and above, then the text color
            // last so it covers the centre. Characters sit spacing pixels apart.
            drawGlyph(glyph = getGlyph(s.substring(n, n + 1)), g, 12, (x + n * spacing) + 1, y, outlineColor);
            drawGlyph(glyph, g, 12, (x + n * spacing) - 1, y, outlineColor);
            drawGlyph(glyph, g, 12, x + n * spacing, y + 1, outlineColor);
            drawGlyph(glyph, g, 12, x + n * spacing, y - 1, outlineColor);
            drawGlyph(glyph, g, 12, x + n * spacing, y, textColor);
        }

    }

    // Each glyph row is stored as whole bytes, most significant bit leftmost;
    // a missing glyph is drawn as a filled box.
    public static void drawGlyph(byte bitmap[], Graphics g, int size, int x, int y, int color) {
        if (bitmap != null) {
            g.setColor(color);
            // Rows are padded to whole bytes: size 12 gives 11/8 + 1 = 2 bytes per row, so 24
            // bytes per glyph.
            int bytesPerRow = (size - 1) / 8 + 1;
            for (int row = 0; row < size; row++) {
                if (gradientEnabled) {
                    g.setColor(gradientColor(row, size));
                }
                for (int col = 0; col < bytesPerRow; col++) {
                    for (int bit = 0; bit < 8; bit++) {
                        if ((bitmap[row * bytesPerRow + col] & 128 >> bit) != 0) {
                            g.drawLine((x + col * 8) + bit, y + row, (x + col * 8) + bit, y + row);
                        }
                    }

                }

            }

        } else {
            // Nothing sets the color on this branch, so the box uses whatever color the Graphics
            // already holds.
            g.fillRect(x, y, 14, 14);
        }
    }
}
