package unnamed;

/**
 * Parallel arrays all of length size, so index i across them describes one entry.
 */
public class EntityBuffer {

    public int size;
    public byte states[];
    public short timers[];
    public byte levels[];
    public short xs[];
    public short counts[];
    public Rect hitbox;
    public Rect sightBox;
    public boolean active;

    public EntityBuffer(int size) {
        this.size = size;
        states = new byte[size];
        timers = new short[size];
        levels = new byte[size];
        xs = new short[size];
        counts = new short[size];
        hitbox = new Rect(0, -20, 15, 15);
        sightBox = new Rect(-3, -25, 20, 20);
        // A new buffer always starts inactive.
        active = false;
    }

}
