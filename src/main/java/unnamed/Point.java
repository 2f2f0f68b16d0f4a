package unnamed;

/**
 * A menu cursor position on the screen.
 */
public class Point {
    private int posX;
    private int posY;

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }
}
