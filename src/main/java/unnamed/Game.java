package unnamed;

import com.mellerio.midlet.Tradition;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's canvas: its loop, screens and menus. States: 38 loading, 1 title, 2 play, 3 results,
 * 39 paused, 101 game menu, 105 items, 106 status.
 */
public class Game extends Engine implements Runnable {
    public static int lastState;
    public static SaveData session = new SaveData();
    public static int gameMode;
    public static int comboState;
    public static boolean gameOver;
    public static short[] cellPos;
    public static Image[] cellImages;
    public static Image[] badgeImages;
    public static Image arrowImage;
    public static int animTick;
    public static Image[] frameIcons;
    public static Image panelImage;
    public static Image cursorImage;
    public static Image checkIcon;

    public GridMenu mainMenu;
    public GridMenu hoverMenu;
    /**
     * The TextItem lines of the open screen: an item, the status or the results.
     */
    public TextItem[] infoPanel;
    public boolean summonsAlive;
    public boolean suppressIdle;

    Thread thread;
    Image titleImage;
    String tip;
    String music;
    String notice;
    int noticeTime;
    /**
     * Mapped key codes in arrival order, handled by the game thread; releases are negative.
     */
    Vector keys = new Vector();
    Hashtable counters = new Hashtable();

    public Game() {
        tip = TipStrings.tips[GameUtils.randomRange(0, TipStrings.tips.length)];
    }

    protected void showNotify() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    protected void hideNotify() {
        Tradition.INSTANCE.pauseApp();
    }

    public void run() {
        while (Tradition.INSTANCE != null) {
            long start = System.currentTimeMillis();
            while (!keys.isEmpty()) {
                int key = ((Integer) keys.elementAt(0)).intValue();
                keys.removeElementAt(0);
                handleKey(key);
            }
            update();
            repaint();
            serviceRepaints();
            tick++;
            animTick++;
            long wait = frameTime - (System.currentTimeMillis() - start);
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected void keyPressed(int keyCode) {
        int key = mapKey(keyCode);
        if (key != 0) {
            keys.addElement(new Integer(key));
        }
    }

    protected void keyReleased(int keyCode) {
        int key = mapKey(keyCode);
        if (key != 0) {
            keys.addElement(new Integer(-key));
        }
    }

    void handleKey(int key) {
        if (key < 0) {
            return;
        }
        switch (state) {
            case 1:
                GridMenu.focused.handleKey(key);
                break;
            case 39:
                state = lastState;
                playMusic(music);
                break;
        }
    }

    void update() {
        if (noticeTime > 0) {
            noticeTime -= frameTime;
        }
        switch (state) {
            case 38:
                load();
                break;
        }
    }

    /**
     * One step a frame, so the tip stays on screen while the data loads.
     */
    void load() {
        switch (subState++) {
            case 0:
                mainArchive = new ResourceArchive("/main.dat", true);
                extraArchive = new ResourceArchive("/extra.dat", true);
                break;
            case 1:
                try {
                    BitmapFont.loadGlyphs("/font.bin");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                titleImage = mainArchive.createImage("/title.png");
                Image cell = mainArchive.createImage("/cell.png");
                Image entry = mainArchive.createImage("/entry.png");
                cellImages = new Image[] {cell, cell, cell, cell, cell};
                badgeImages = new Image[] {mainArchive.createImage("/badge.png")};
                arrowImage = mainArchive.createImage("/arrow.png");
                panelImage = mainArchive.createImage("/panel.png");
                cursorImage = mainArchive.createImage("/cursor.png");
                checkIcon = mainArchive.createImage("/check.png");
                frameIcons = new Image[] {panelImage, cursorImage};
                countFont = mainArchive.createImage("/count.png");
                cellPos = new short[10];
                for (int i = 0; i < 5; i++) {
                    cellPos[i * 2] = (short) ((screenWidth - cell.getWidth()) / 2);
                    cellPos[i * 2 + 1] = (short) (screenHeight / 2 - 30 + i * (cell.getHeight() + 4));
                }
                // The selected entry's caption is drawn 16 pixels above its row of the grid, so the
                // rows are spaced like the cells and start 16 pixels below the first one.
                int rowHeight = cell.getHeight() + 4;
                mainMenu = new GridMenu(new Image[] {entry, entry, entry, entry, entry}, 0, cellPos[1] + 21, 5, 1, 0, rowHeight - fontHeight - 2);
                mainMenu.captions = new String[] {"新游戏", "继续游戏", "声音", "更多游戏", "退出"};
                mainMenu.showFrame = false;
                mainMenu.setBadges(new byte[] {-1, -1, -1, 0, -1}, true);
                menu.setVolume(100);
                toTitle();
                break;
        }
    }

    void toTitle() {
        state = 1;
        mainMenu.setSelected(0);
        mainMenu.show(false);
        playMusic("/title.mid");
    }

    void playMusic(String name) {
        music = name;
        menu.play(name, "audio/midi");
        menu.applyVolume();
        menu.playLoop();
    }

    void say(String text) {
        notice = text;
        noticeTime = 2000;
    }

    public void pause() {
        menu.close();
        keyUp = keyDown = keyLeft = keyRight = keyFire = false;
    }

    public void onGridSelect(GridMenu gridMenu, int index, int actionId) {
        if (gridMenu == mainMenu) {
            switch (actionId) {
                case 2:
                    menu.setVolume(menu.volume > 0 ? 0 : 100);
                    playMusic(music);
                    break;
                case 3:
                    Tradition.INSTANCE.gotoURL(Tradition.INSTANCE.getAppProperty("MIDlet-Info-URL"));
                    break;
                case 4:
                    Tradition.exit();
                    break;
            }
        }
    }

    public void paint(Graphics g) {
        g.setFont(font);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 38:
                String[] lines = wrapText(tip, screenWidth - 20);
                for (int i = 0; i < lines.length; i++) {
                    drawText(g, lines[i], 10, screenHeight / 2 + i * lineHeight, 0, 16777215);
                }
                g.setColor(16777215);
                g.drawRect(10, screenHeight - 20, screenWidth - 21, 6);
                g.fillRect(10, screenHeight - 20, (screenWidth - 20) * subState / 3, 6);
                break;
            case 1:
                g.drawImage(titleImage, 0, 0, 0);
                mainMenu.paint(g);
                break;
            case 39:
                drawText(g, "暂停", screenWidth / 2 - font.stringWidth("暂停") / 2, screenHeight / 2 - fontHeight, 0, 16776960);
                drawText(g, "按任意键继续", screenWidth / 2 - font.stringWidth("按任意键继续") / 2, screenHeight / 2 + 4, 0, 16777215);
                break;
        }
        if (noticeTime > 0) {
            drawText(g, notice, (screenWidth - font.stringWidth(notice)) / 2, screenHeight - lineHeight * 2, 0, 16776960);
        }
    }

    public static boolean isTargetable(Unit unit) {
        return unit.shown && !unit.isInvincible();
    }

    /**
     * Whether the mapped key confirms a choice: fire or 5.
     */
    public static boolean isKeyDown(int key) {
        return key == 5 || key == 53;
    }

    /**
     * Breaks text into lines no wider than width in the phone font.
     */
    public static String[] wrapText(String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        for (int i = 1; i <= text.length(); i++) {
            if (i == text.length() || font.substringWidth(text, start, i + 1 - start) > width) {
                lines.addElement(text.substring(start, i));
                start = i;
            }
        }
        return GameUtils.toStringArray(lines);
    }

    public static void drawImageAt(Graphics g, Image image, int x, int y) {
        g.drawImage(image, x, y, 0);
    }

    public static void drawFrame(Graphics g, Image image, int x, int y, int transform) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
    }

    /**
     * A panel with corner images: filled unless hollow, a border of borderWidth pixels, corners when
     * set, and a shadow line along the bottom when set.
     */
    public static void drawPanel(Graphics g, Image corner, int x, int y, int width, int height, boolean hollow, int fillColor, int borderWidth, int corners, int shadow) {
        if (!hollow) {
            g.setColor(fillColor);
            g.fillRect(x, y, width, height);
        }
        g.setColor(16777215);
        for (int i = 0; i < borderWidth; i++) {
            g.drawRect(x + i, y + i, width - 1 - i * 2, height - 1 - i * 2);
        }
        if (corners == 1) {
            int w = corner.getWidth();
            int h = corner.getHeight();
            g.drawImage(corner, x, y, 0);
            g.drawRegion(corner, 0, 0, w, h, 2, x + width - w, y, 0);
            g.drawRegion(corner, 0, 0, w, h, 1, x, y + height - h, 0);
            g.drawRegion(corner, 0, 0, w, h, 3, x + width - w, y + height - h, 0);
        }
        if (shadow == 1) {
            g.setColor(0);
            g.drawLine(x + 1, y + height, x + width, y + height);
        }
    }

    public static void drawProgressBar(Graphics g, int x, int y, int width, int height, int color, int inset) {
        g.setColor(color);
        g.drawRect(x, y, width, height);
        g.fillRect(x + inset, y + inset, width - inset * 2 + 1, height - inset * 2 + 1);
    }

    /**
     * Reads a .crd from the jar.
     */
    public LevelData readLevel(String name) throws IOException {
        InputStream in = getClass().getResourceAsStream(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            bytes.write(b);
        }
        in.close();
        return new LevelData(bytes.toByteArray());
    }

    // The world, filled in by the issues on maps, combat, monsters and loot.

    int cellAt(int x, int y) {
        return -1;
    }

    public boolean canMove(Unit unit) {
        return false;
    }

    public void movePlayer(byte dir, int speed) {
    }

    public void removeUnit(int slot, int effect, int delay) {
    }

    public void addItem(int id, int count, int equip, int slot) {
    }

    public void spawnUnits(int count, int type, Object positions, int slot, int flag) {
    }

    public int getCounter(String name) {
        Integer value = (Integer) counters.get(name);
        return value == null ? 0 : value.intValue();
    }

    public void setCounter(String name, int value) {
        counters.put(name, new Integer(value));
    }

    public void runScript(String name) {
    }

    public void onUnitKilled(Unit unit, int slot) {
    }

    public void onPlayerHit(Unit player) {
    }
}
