package unnamed;

/**
 * One frame of a sprite: its parts in parallel arrays all of length size (image, rectangle of that
 * image, transform, x, y), its body box and, when active, its hit box.
 */
public class EntityBuffer {

    public int size;
    public byte partImages[];
    public short partRects[];
    public byte partTransforms[];
    public short partX[];
    public short partY[];
    public Rect hitbox;
    public Rect bodyBox;
    public boolean active;

    public EntityBuffer(int size) {
        this.size = size;
        partImages = new byte[size];
        partRects = new short[size];
        partTransforms = new byte[size];
        partX = new short[size];
        partY = new short[size];
        hitbox = new Rect(0, -20, 15, 15);
        bodyBox = new Rect(-3, -25, 20, 20);
        // A new frame always starts inactive.
        active = false;
    }

}
