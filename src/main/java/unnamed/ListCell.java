/*
 * Draws a framed box holding either a highlight bar or an icon at the row of the owning GridMenu's
 * current selection. draw uses only the row index stored by the last updateIndex call, so
 * updateIndex has to run after the selection changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListCell
{
    private int x;
    private int y;
    private int width;
    private int height;
    private int cellHeight;
    private GridMenu owner;
    /**
     * Defaults are red border, green fill and blue highlight, as 0xRRGGBB values.
     */
    private int borderColor = 16711680;

    private Image icon;
    private int fillColor = 65280;
    private int highlightColor = 255;

    private int index;

    public ListCell(int x, int y, int width, int height, GridMenu owner)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        this.owner = owner;

        // Integer division leaves height % rowCount spare pixels, which draw gives to the last
        // row; e.g. height 100 and 3 rows give rows of 33 with 1 pixel over.
        cellHeight = (height / owner.rowCount);
    }

    public void setBorderColor(int color)
    {
        borderColor = color;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public void draw(Graphics g) {
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);

        g.setColor(borderColor);
        g.drawRect(x, y, width - 1, height - 1);

        if (icon == null) {
            g.setColor(highlightColor);
            g.fillRect(x + 1, y + 1 + index * cellHeight, width - 1, cellHeight - 1 + (isLastRow() ? height % owner.rowCount : 0));
        }
        else if (isLastRow()) {
            // On the last row the icon is pushed down by the leftover pixels so it sits at the
            // bottom.
            g.drawImage(icon, x + (width >> 1), y + index * cellHeight + (cellHeight - icon.getHeight()) + height % owner.rowCount, Graphics.HCENTER | Graphics.TOP);
        }
        else {
            g.drawImage(icon, x + (width >> 1), y + 1 + index * cellHeight, Graphics.HCENTER | Graphics.TOP);
        }
    }

    public void updateIndex() {
        // The row is selection / columns, e.g. selection 5 with 2 columns gives row 2. For
        // selection -1 the +1 is not taken back, so -1 / 2 = 0 plus 1 gives row 1.
        index = owner.getSelectedIndex() / owner.columns + 1;

        if (owner.getSelectedIndex() >= 0) {
            index -= 1;
        }
    }

    public boolean isLastRow() {
        return index == owner.rowCount - 1;
    }
}
