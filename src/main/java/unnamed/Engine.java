package unnamed;

import com.mellerio.midlet.Tradition;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//世界状态与公用绘制
public abstract class Engine extends GameCanvas {
    public static Unit player;
    /**
     * Index 0 is the hero; a unit's slot is its own number, not its index here.
     */
    public static Vector units = new Vector();
    public static UnitConfig[] unitDefs;
    public static ItemConfig[] items;
    public static SkillConfig[] skills;
    public static MapConfig[] maps;
    public static ResourceArchive mainArchive;
    public static ResourceArchive extraArchive;
    /**
     * A map pixel (x, y) is drawn at (x + offsetX, y + offsetY) on the screen.
     */
    public static int offsetX;
    public static int offsetY;
    public static int tick;
    /**
     * Milliseconds of one frame.
     */
    public static int frameTime = 50;
    public static int state = 38;
    public static int subState;
    public static boolean paused;
    public static boolean riding;
    public static boolean debug;
    public static boolean keyUp;
    public static boolean keyDown;
    public static boolean keyLeft;
    public static boolean keyRight;
    public static boolean keyFire;
    public static int shakeTime;
    public static int shakePower;
    /**
     * Milliseconds the view still flashes red.
     */
    public static int hitFlash;
    public static int hitStop;
    public static int hudMode;
    public static int selectedUnit = -1;
    public static int idStride;
    public static Image[] statusIcons;
    /**
     * Digits 0-9, each the same width, in four rows: plain, hit, critical, poison.
     */
    public static Image countFont;
    public static Vector decorations = new Vector();
    public static Vector groundEffects = new Vector();
    public static Vector removedUnits = new Vector();
    public static Vector defeatedUnits = new Vector();
    /**
     * Live SkillCasters; the game updates them every frame and drops the spent ones.
     */
    public static Vector casters = new Vector();
    /**
     * Rising numbers, each {x, y, amount, kind, age} in map pixels.
     */
    public static Vector damageNumbers = new Vector();
    public static int equippedItem = -1;
    /**
     * The unit whose update is running; the effects and units it spawns appear around it.
     */
    static Unit actor;
    static Hashtable levelCache = new Hashtable();

    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    public static boolean isOnScreen(Unit unit) {
        int x = unit.posX + offsetX;
        int y = unit.posY + offsetY;
        return x > -unit.bodyW && x < screenWidth && y > 0 && y < screenHeight + unit.bodyH;
    }

    public static void shake(int power, int ticks) {
        shakePower = power;
        shakeTime = ticks;
    }

    /**
     * Kind 1 is a normal hit, 2 a critical one and 3 poison; each has its row in countFont.
     */
    public static void showDamage(Unit unit, int amount, int kind) {
        damageNumbers.addElement(new int[] {unit.posX + unit.bodyX + unit.bodyW / 2, unit.posY + unit.bodyY, amount, kind, 0});
    }

    /**
     * Casts skill at the acting unit, tileX and tileY tiles away, plus offsetX and offsetY pixels.
     * type names the unit the effect heralds, which spawnUnits then places on the same spot.
     */
    public static void spawnEffect(int type, int skill, int tileX, int tileY, int dir, int level, int offsetX, int offsetY) {
        skills[skill].castAt(actor, actor.posX + tileX * 16 + offsetX, actor.posY + tileY * 16 + offsetY, dir, skill);
    }

    /**
     * Casts skill for the acting unit on tile (tileX, tileY) and on every open tile within radius
     * of it.
     */
    public static void spawnTileEffect(int radius, int skill, int tileX, int tileY, int dir, int level, int offsetX, int offsetY) {
        for (int y = tileY - radius; y <= tileY + radius; y++) {
            for (int x = tileX - radius; x <= tileX + radius; x++) {
                if (Tradition.INSTANCE.game.cellAt(x * 16, y * 16) >= 0) {
                    skills[skill].castAt(actor, x * 16 + offsetX, y * 16 + offsetY, dir, skill);
                }
            }
        }
    }

    /**
     * The hero's death animation has ended: the results are shown, and a new best score is kept.
     */
    public static void gameOver() {
        SaveData session = Game.session;
        Tradition.INSTANCE.game.infoPanel = new TextItem[] {
            TextItem.createNumber("分数 ", player.score),
            TextItem.createRow("杀敌 ", String.valueOf(session.kills)),
            TextItem.createRow("金钱 ", String.valueOf(Unit.money))
        };
        if (player.score > session.bestScore) {
            session.bestScore = player.score;
        }
        audio.close();
        state = 3;
    }

    /**
     * A skill below 0 is a plain blow, dealt at the rate of skill 0.
     */
    public static int calcDamage(Unit attacker, Unit target, byte skill) {
        return skills[skill < 0 ? 0 : skill].damage(attacker, target);
    }

    public static void drawText(Graphics g, String s, int x, int y, int outlineColor, int textColor) {
        if (s == null) {
            return;
        }
        g.setColor(outlineColor);
        g.drawString(s, x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y + 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(s, x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(textColor);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawCount(Graphics g, Image digits, String s, int x, int y, int width, int row) {
        int height = digits.getHeight() / 4;
        for (int i = 0; i < s.length(); i++) {
            g.drawRegion(digits, (s.charAt(i) - '0') * width, row * height, width, height, 0, x + i * width, y, 0);
        }
    }

    public static void drawMarker(Graphics g, int x, int y) {
        g.setColor(16776960);
        g.fillTriangle(x, y, x + 8, y, x + 4, y + 6);
    }

    /**
     * A palette entry is a whole PLTE chunk (type, colours, CRC) of the image's own size, and
     * replaces the image's chunk before it is decoded.
     */
    public static Image loadImage(ResourceArchive archive, String name, String palette) {
        if (palette == null) {
            return archive.createImage(name);
        }
        byte[] png = archive.readEntry(name);
        byte[] plte = archive.readEntry(palette);
        for (int i = 8; i < png.length - plte.length; i++) {
            if (png[i] == plte[0] && png[i + 1] == plte[1] && png[i + 2] == plte[2] && png[i + 3] == plte[3]) {
                System.arraycopy(plte, 0, png, i, plte.length);
                break;
            }
        }
        return Image.createImage(png, 0, png.length);
    }

    /**
     * With cache set, the data is kept by name and shared by every sprite that loads it again.
     */
    public static LevelData loadLevelData(ResourceArchive archive, String name, boolean cache) {
        LevelData data = (LevelData) levelCache.get(name);
        if (data == null) {
            data = new LevelData(archive.readEntry(name));
            if (cache) {
                levelCache.put(name, data);
            }
        }
        return data;
    }
}
