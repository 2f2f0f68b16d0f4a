package unnamed;

/**
 * A rectangle in pixels: a sprite region, a hit box or a body box.
 */
public class Rect {
    public short x;
    public short y;
    public short width;
    public short height;

    public Rect() {
    }

    public Rect(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }
}
