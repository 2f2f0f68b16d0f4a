/*
 * Builds one line of a text list and draws it with BitmapFont at size 12; the static factories
 * choose the kind and colours, and draw switches on that kind. Kind 0 is a label followed by a
 * value, 1 a horizontal rule, 2 a label alone and 3 a label and value with an arrow at the right
 * edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

//文本行，带右箭头的区
public class TextItem
{
    private String text;
    private String value;
    private int textColor;
    private int valueColor;
    private int textWidth;
    private int type;
    private byte arrowType;

    private TextItem()
    {
    }

    private TextItem(String label, String value) {
        this.text = label;
        this.textWidth = measureWidth(label);
        this.value = value;
    }

    /**
     * Each character counts as 12 pixels, matching the size passed to BitmapFont, so the value
     * starts right after the label; "HP: " is 48 wide.
     */
    private int measureWidth(String label) {
        int w = 0;
        for (int i = 0; i < label.length(); i++) {
            w += 12;
        }
        return w;
    }

    public void draw(Graphics g, int x, int y, int width) {
        switch (this.type) { case 0:
            BitmapFont.drawString(this.text, g, x, y, this.textColor, 12, 0);
            BitmapFont.drawString(this.value, g, x + this.textWidth, y, this.valueColor, 12, 0);
            break;
        case 1:
            g.setColor(this.valueColor);
            g.drawLine(x - 3, y - 2, x + this.textWidth + 6, y - 2); break;
        case 2:
            BitmapFont.drawString(this.text, g, x, y, this.textColor, 12, 0);
            break;
        case 3:
            BitmapFont.drawString(this.text, g, x, y, this.textColor, 12, 0);

            switch (this.arrowType) { case 1:
                BitmapFont.drawString(this.value, g, x + this.textWidth, y, this.valueColor, 12, 0);

                // Arrows sit 20 pixels from the right edge; the right-arrow case draws a literal
                // "0" instead of the value.
                BitmapFont.drawString("↑", g, x + width - 20, y, 16711680, 12, 0); break;
            case 2:
                BitmapFont.drawString(this.value, g, x + this.textWidth, y, this.valueColor, 12, 0);

                BitmapFont.drawString("↓", g, x + width - 20, y, 780602, 12, 0); break;
            case 3:
                BitmapFont.drawString("0", g, x + this.textWidth, y, this.valueColor, 12, 0);
                BitmapFont.drawString("→", g, x + width - 20, y, 16777215, 12, 0); break;
            }
        }
    }

    public static TextItem createLabel(String label, int color)
    {
        // The bare constructor leaves textWidth at 0.
        TextItem ti = new TextItem();

        ti.text = label;
        ti.textColor = color;

        ti.type = 2;

        return ti;
    }

    public static TextItem createRow(String label, String value) {
        TextItem ti = new TextItem(label, value);

        ti.textColor = 16777215;
        ti.valueColor = 16777215;

        ti.type = 0;

        return ti;
    }

    public static TextItem createNumber(String label, int value) {
        TextItem ti = new TextItem(label, String.valueOf(value));

        // A value above the session's best score is drawn red, anything else white.
        if (value > Game.session.bestScore) {
            ti.textColor = 16711680;
            ti.valueColor = 16711680;
        } else {
            ti.textColor = 16777215;
            ti.valueColor = 16777215;
        }

        ti.type = 0;

        return ti;
    }

    public static TextItem createArrowItem(String label, String value) {
        TextItem ti = new TextItem(label, value);

        ti.textColor = 16777215;

        // "-5" is shown as "5" with a down arrow, a value isZeroPadded accepts such as "0" gets
        // the right arrow, and anything else, e.g. "7", gets a red up arrow.
        if (value.charAt(0) == '-') {
            ti.value = value.substring(1, value.length());

            ti.arrowType = 2;
            ti.valueColor = 780602;
        } else if (isZeroPadded(value)) {
            ti.arrowType = 3;
            ti.valueColor = 16777215;
        } else {
            ti.arrowType = 1;
            ti.valueColor = 16711680;
        }

        ti.type = 3;

        return ti;
    }

    private static boolean isZeroPadded(String value) {
        // With a trailing '%', the first character and the one before '%' must both be '0', so
        // "0%" and "0.0%" pass but "10%" fails; without '%' only a leading '0' counts.
        if (value.charAt(value.length() - 1) == '%') {
            if ((value.charAt(0) == '0') && (value.charAt(value.length() - 2) == '0')) {
                return true;
            }
        }
        else if (value.charAt(0) == '0') {
            return true;
        }

        return false;
    }
}
