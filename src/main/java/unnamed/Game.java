package unnamed;

import com.mellerio.midlet.Tradition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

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
    Image itemIcons;
    GridMenu gameMenu;
    GridMenu itemMenu;
    GridMenu actionMenu;
    ListCell itemCell;
    MapConfig map;
    /**
     * The walk grid, cells[row][column]; a negative cell is blocked.
     */
    int[][] cells;
    Sprite background;
    String tip;
    String music;
    String notice;
    int noticeTime;
    /**
     * Mapped key codes in arrival order, handled by the game thread; releases are negative.
     */
    Vector keys = new Vector();
    Hashtable counters = new Hashtable();
    /**
     * The items held, each {id, count}.
     */
    Vector held = new Vector();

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
            // A key that changes the state leaves the keys behind it to the next frame, so that the
            // new state has run a frame first: the hero of a new game has its frame before a move.
            int keyState = state;
            while (!keys.isEmpty() && state == keyState) {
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
        if (state == 2) {
            playKey(key < 0 ? -key : key, key > 0);
            return;
        }
        if (key < 0) {
            return;
        }
        switch (state) {
            case 1:
                GridMenu.focused.handleKey(key);
                break;
            case 3:
                infoPanel = null;
                toTitle();
                break;
            case 101:
                if (key == 7) {
                    state = 2;
                } else {
                    GridMenu.focused.handleKey(key);
                }
                break;
            case 105:
                if (key == 7 && actionMenu != null) {
                    closeActions();
                } else if (key == 7) {
                    openGameMenu();
                } else {
                    GridMenu.focused.handleKey(key);
                    if (actionMenu == null) {
                        showItem();
                    }
                }
                break;
            case 106:
                openGameMenu();
                break;
            case 39:
                state = lastState;
                playMusic(music);
                break;
        }
    }

    /**
     * Arrows and 2 4 6 8 walk while held, and turn the hero; fire strikes or talks.
     */
    void playKey(int key, boolean down) {
        switch (key) {
            case 1:
            case KEY_NUM2:
                keyUp = down;
                break;
            case 2:
            case KEY_NUM8:
                keyDown = down;
                break;
            case 3:
            case KEY_NUM4:
                keyLeft = down;
                break;
            case 4:
            case KEY_NUM6:
                keyRight = down;
                break;
            case 5:
            case KEY_NUM5:
                keyFire = down;
                if (down) {
                    fire();
                }
                return;
            case 6:
                if (down) {
                    openGameMenu();
                }
                return;
            default:
                // The six moves' keys count as fire keys while held.
                for (int i = 0; i < keyCodes.length; i++) {
                    if (key == keyCodes[i]) {
                        keyFire = down;
                        if (down) {
                            startMove(i);
                        }
                    }
                }
                return;
        }
        if (down) {
            player.face(key == KEY_NUM2 ? 1 : key == KEY_NUM8 ? 2 : key == KEY_NUM4 ? 3 : key == KEY_NUM6 ? 4 : key);
        }
    }

    void fire() {
        Unit npc = findUnit(selectedUnit);
        if (hudMode == 5 && npc != null) {
            npc.say(npc.description, 3000);
        } else if (player.state == 0 || player.state == 1) {
            player.state = 2;
            player.frameIndex = 0;
        }
    }

    /**
     * A move of the hero's skill list, from idle or walking, if its cooldown is over and the mp
     * pays for it; its record gives the state and the move's figures.
     */
    void startMove(int index) {
        short[] figures = skills[player.skillIds[index]].amounts;
        if ((player.state == 0 || player.state == 1) && Unit.skillTimers[index] <= 0 && player.mp >= Unit.skillCosts[index]) {
            player.mp -= Unit.skillCosts[index];
            Unit.skillTimers[index] = Unit.skillDurations[index];
            player.state = skills[player.skillIds[index]].grade;
            player.frameIndex = 0;
            player.weaponType = (byte) figures[2];
            player.dashSpeed = (byte) figures[3];
            player.repeatCount = player.recoilCount = player.spinCount = (byte) figures[4];
            player.jumpVelocity = (byte) figures[5];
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
            case 2:
                updatePlay();
                break;
        }
    }

    void updatePlay() {
        session.playTime += frameTime;
        if (hitFlash > 0) {
            hitFlash -= frameTime;
        }
        if (shakeTime > 0) {
            shakeTime--;
        }
        if (hitStop > 0) {
            hitStop--;
            return;
        }
        if (player.state == 1 && (keyUp || keyDown || keyLeft || keyRight) && canMove(player)) {
            movePlayer(player.backDir(), player.speed);
        }
        // Backwards, so a unit that removes itself does not make the next one skipped.
        for (int i = units.size() - 1; i >= 0; i--) {
            actor = (Unit) units.elementAt(i);
            actor.update();
            knockBack(actor);
            if (actor.control == 0 && actor.kind == 1 && actor.hp > 0) {
                think(actor);
            }
        }
        actor = player;
        summonsAlive = false;
        for (int i = 0; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            summonsAlive |= unit.type == 111 && unit.hp > 0;
        }
        for (int i = casters.size() - 1; i >= 0; i--) {
            SkillCaster caster = (SkillCaster) casters.elementAt(i);
            caster.update();
            if (caster.getLifeTime() <= 0) {
                casters.removeElementAt(i);
            }
        }
        // A removed unit stays drawn until its effects have played out.
        for (int i = removedUnits.size() - 1; i >= 0; i--) {
            Unit unit = (Unit) removedUnits.elementAt(i);
            if (unit.frontEffects.isEmpty() && unit.backEffects.isEmpty()) {
                removedUnits.removeElementAt(i);
            }
        }
        for (int i = groundEffects.size() - 1; i >= 0; i--) {
            MonsterActor pickup = (MonsterActor) groundEffects.elementAt(i);
            pickup.moveToward(player.posX, player.posY);
            if (pickup.reachedTarget()) {
                pickup.applyReward();
                groundEffects.removeElementAt(i);
            }
        }
        for (int i = damageNumbers.size() - 1; i >= 0; i--) {
            int[] number = (int[]) damageNumbers.elementAt(i);
            if (++number[4] > 20) {
                damageNumbers.removeElementAt(i);
            }
        }
        followView();
        selectedUnit = -1;
        hudMode = 0;
        for (int i = 1; i < units.size(); i++) {
            Unit unit = (Unit) units.elementAt(i);
            if (unit.kind == 0 && unit.description != null && GameUtils.inCircle(unit.posX, unit.posY, 32, player.posX, player.posY)) {
                selectedUnit = unit.slot;
                hudMode = 5;
            }
        }
        if (footX(player) >> 4 == map.goalX >> 4 && footY(player) >> 4 == map.goalY >> 4 && session.stageIndex + 1 < maps.length) {
            loadMap(session.stageIndex + 1);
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
                unitDefs = (UnitConfig[]) loadTable("/unit", 0);
                items = (ItemConfig[]) loadTable("/item", 1);
                skills = (SkillConfig[]) loadTable("/skill", 2);
                maps = (MapConfig[]) loadTable("/map", 3);
                decorations.addElement(new EffectPool());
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
                itemIcons = mainArchive.createImage("/items.png");
                statusIcons = new Image[11];
                for (int i = 2; i < 11; i++) {
                    statusIcons[i] = mainArchive.createImage("/st" + i + ".png");
                }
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
                audio.setVolume(100);
                toTitle();
                break;
        }
    }

    /**
     * The one loader of the four tables: name.bin holds the record count in bytes 0-1 and then
     * each record's numbers, read by its postLoad; line i of name.txt holds record i's texts,
     * split by '|'. kind: 0 units, 1 items, 2 skills, 3 maps.
     */
    static StreamReader[] loadTable(String name, int kind) {
        StreamReader.data = mainArchive.readEntry(name + ".bin");
        int count = StreamReader.readUnsignedShort();
        StreamReader[] records = kind == 0 ? (StreamReader[]) new UnitConfig[count] : kind == 1 ? (StreamReader[]) new ItemConfig[count]
                : kind == 2 ? (StreamReader[]) new SkillConfig[count] : new MapConfig[count];
        String[] lines = GameUtils.splitByChar(mainArchive.readText(name + ".txt"), '\n');
        for (int i = 0; i < count; i++) {
            records[i] = kind == 0 ? (StreamReader) new UnitConfig() : kind == 1 ? (StreamReader) new ItemConfig()
                    : kind == 2 ? (StreamReader) new SkillConfig() : new MapConfig();
            records[i].postLoad();
            records[i].parseFields(GameUtils.splitByChar(lines[i], '|'));
        }
        StreamReader.resetData();
        return records;
    }

    void newGame() {
        SaveData fresh = new SaveData();
        fresh.bestScore = session.bestScore;
        startGame(fresh);
    }

    /**
     * Starts the game of the session: its stage, gold and kills.
     */
    void startGame(SaveData saved) {
        session = saved;
        counters.clear();
        held.removeAllElements();
        equippedItem = -1;
        player = new Unit(0, 0, 1);
        // The constructor loads no sprite for slot 0.
        player.loadData(player.dataName, player.res);
        player.tiles = new Image[player.imageNames.length];
        for (int i = 0; i < player.tiles.length; i++) {
            player.tiles[i] = loadImage(player.res, player.imageNames[i], player.paletteName);
        }
        player.control = 1;
        Unit.skillCosts = new short[player.skillIds.length];
        for (int i = 0; i < player.skillIds.length; i++) {
            Unit.skillCosts[i] = skills[player.skillIds[i]].amounts[0];
            Unit.skillDurations[i] = skills[player.skillIds[i]].amounts[1];
            Unit.skillTimers[i] = 0;
        }
        Unit.money = session.coins;
        loadMap(session.stageIndex);
    }

    void loadMap(int index) {
        session.stageIndex = index;
        map = maps[index];
        cells = new int[map.rows][map.cols];
        for (int i = 0; i < map.tileIds.length; i++) {
            cells[i / map.cols][i % map.cols] = map.tileIds[i];
        }
        background = new Sprite(map.imagePaths, map.dataPath);
        units.removeAllElements();
        removedUnits.removeAllElements();
        defeatedUnits.removeAllElements();
        groundEffects.removeAllElements();
        damageNumbers.removeAllElements();
        casters.removeAllElements();
        EffectPool.bullets.removeAllElements();
        player.frontEffects.removeAllElements();
        player.backEffects.removeAllElements();
        player.posX = map.startX;
        player.posY = map.startY;
        player.state = 0;
        units.addElement(player);
        actor = player;
        // Each units group is a type and the places of its units.
        for (int i = 0; map.unitGroups != null && i < map.unitGroups.length; i++) {
            short[] group = map.unitGroups[i];
            if (group != null) {
                short[] places = new short[group.length - 1];
                System.arraycopy(group, 1, places, 0, places.length);
                spawnUnits(places.length / 2, group[0], places, -1, unitDefs[group[0]].kind == 1 ? 1 : 0);
            }
        }
        state = 2;
        say(map.title);
        playMusic(map.music);
        followView();
    }

    /**
     * Keeps the hero in the middle of the view, but the view inside the map; mapX and mapY are
     * the hero's place on the screen.
     */
    void followView() {
        offsetX = viewOffset(screenWidth, map.cols * 16, player.posX);
        offsetY = viewOffset(screenHeight, map.rows * 16, player.posY - 10);
        player.mapX = player.posX + offsetX;
        player.mapY = player.posY + offsetY;
    }

    static int viewOffset(int screen, int size, int position) {
        if (size <= screen) {
            return (screen - size) / 2;
        }
        return Math.max(screen - size, Math.min(0, screen / 2 - position));
    }

    /**
     * A monster's mind. Every aiInterval ticks it chooses: within attackRange it faces the hero and
     * uses a ready skill, or strikes when aligned and in reach; within sightRange, and then until
     * the hero is beyond chaseRange, it chases the hero round blocked cells; else it wanders while
     * its wanderTimer runs. Between choices it goes on along its way. A charge (state 46) runs
     * along its facing.
     */
    void think(Unit unit) {
        if (unit.state == 46) {
            walk(unit);
            return;
        }
        if (unit.state > 1 || !unit.canAct || player.hp <= 0) {
            return;
        }
        unit.state = 0;
        if (++unit.aiCounter >= unit.aiInterval) {
            unit.aiCounter = 0;
            if (GameUtils.inCircle(unit.posX, unit.posY, unit.attackRange, player.posX, player.posY)) {
                unit.face(towards(unit, footX(player), footY(player)));
                if (useSkill(unit)) {
                    return;
                }
                if (unit.isAligned(player) && unit.canHit(player, 0, 12)) {
                    unit.state = 2;
                    unit.frameIndex = 0;
                    return;
                }
            }
            if (GameUtils.inCircle(unit.posX, unit.posY, unit.aiState == 1 ? unit.chaseRange : unit.sightRange, player.posX, player.posY)) {
                unit.aiState = 1;
                findWay(unit);
            } else {
                unit.aiState = 0;
                unit.markedTiles.removeAllElements();
                unit.wanderDir = GameUtils.randomRange(1, 5);
                unit.moveCount = unit.wanderTimer > 0 ? unit.randomStep(unit.wanderDir) * 16 : 0;
            }
        }
        if (unit.aiState == 1) {
            int x = unit.pathX * 16 + 8;
            int y = unit.pathY * 16 + 8;
            if (Math.abs(x - footX(unit)) <= unit.speed && Math.abs(y - footY(unit)) <= unit.speed) {
                // The next tile is reached: choose again on the next tick.
                unit.aiCounter = unit.aiInterval;
            } else {
                unit.face(towards(unit, x, y));
                walk(unit);
            }
        } else if (unit.moveCount > 0) {
            unit.face(unit.wanderDir);
            unit.moveCount -= unit.speed;
            walk(unit);
        }
    }

    /**
     * The path runs from the hero's tile back to the unit's; the unit heads for the tile after its
     * own, or for the hero's when the two are next to each other. With Engine.debug the path is
     * kept in markedTiles, which Unit draws.
     */
    void findWay(Unit unit) {
        Vector path = PathFinder.findPath(cells, footX(unit) >> 4, footY(unit) >> 4, footX(player) >> 4, footY(player) >> 4);
        unit.markedTiles.removeAllElements();
        for (int i = 0; debug && i < path.size(); i++) {
            int[] tile = (int[]) path.elementAt(i);
            unit.markedTiles.addElement(new int[] {tile[1], tile[0]});
        }
        int[] next = path.size() > 1 ? (int[]) path.elementAt(path.size() - 2) : new int[] {footX(player) >> 4, footY(player) >> 4};
        unit.pathX = (short) next[0];
        unit.pathY = (short) next[1];
    }

    /**
     * The first ready skill of the unit's list: its record's grade is the state that runs it, or
     * 58 for a plain cast. A teleport first picks its portal.
     */
    boolean useSkill(Unit unit) {
        for (int i = 0; unit.skillIds != null && i < unit.skillIds.length; i++) {
            if (unit.isSkillReady(unit.skillIds[i])) {
                unit.startCooldown(unit.skillIds[i]);
                byte grade = skills[unit.skillIds[i]].grade;
                unit.state = grade == 0 ? 58 : grade;
                unit.phase = 1;
                unit.stateTimer = 0;
                unit.frameIndex = 0;
                unit.markedTiles.removeAllElements();
                if (unit.state == 56) {
                    Unit.portalIndex = (byte) GameUtils.randomRange(0, Unit.PORTALS.length);
                    unit.shadowVisible = false;
                    unit.showHpBar = false;
                }
                return true;
            }
        }
        return false;
    }

    void walk(Unit unit) {
        if (canMove(unit)) {
            unit.move(unit.backDir(), Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
            if (unit.state == 0) {
                unit.state = 1;
            }
        } else {
            unit.moveCount = 0;
        }
    }

    /**
     * The facing from the unit's feet towards (x, y), along the longer way.
     */
    static int towards(Unit unit, int x, int y) {
        int dx = x - footX(unit);
        int dy = y - footY(unit);
        if (Math.abs(dx) > Math.abs(dy)) {
            return dx > 0 ? 4 : 3;
        }
        return dy > 0 ? 2 : 1;
    }

    /**
     * A hit unit faces its attacker; for four ticks it is pushed back, 3 pixels a tick, while the
     * cell behind it is open.
     */
    void knockBack(Unit unit) {
        if (unit.knockedBack) {
            int x = footX(unit) + (unit.dir == 3 ? 3 : unit.dir == 4 ? -3 : 0);
            int y = footY(unit) + (unit.dir == 1 ? 3 : unit.dir == 2 ? -3 : 0);
            if (unit.knockTimer++ < 4 && cellAt(x, y) >= 0) {
                unit.shift(unit.dir, 3);
            } else {
                unit.knockedBack = false;
                unit.knockTimer = 0;
            }
        }
    }

    /**
     * The point of a unit that stands on the walk grid: the middle of its feet.
     */
    static int footX(Unit unit) {
        return unit.posX + unit.bodyX + unit.bodyW / 2;
    }

    static int footY(Unit unit) {
        return unit.posY - 1;
    }

    Unit findUnit(int slot) {
        for (int i = 0; i < units.size(); i++) {
            if (((Unit) units.elementAt(i)).slot == slot) {
                return (Unit) units.elementAt(i);
            }
        }
        return null;
    }

    void openGameMenu() {
        keyUp = keyDown = keyLeft = keyRight = keyFire = false;
        infoPanel = null;
        // Built in state 101, which gives GridMenu's bar look its row height.
        state = 101;
        gameMenu = new GridMenu(null, new String[] {"物品", "状态", "存档", "返回游戏", "返回标题"}, 0, 50, 5, 1, 0, 0, 2);
    }

    void openItems() {
        if (held.isEmpty()) {
            say("没有物品");
            return;
        }
        int rows = (held.size() + 3) / 4;
        Image[] icons = new Image[held.size()];
        byte[] counts = new byte[held.size()];
        // The selection can go to the empty cells of the last row, whose captions are null.
        String[] captions = new String[rows * 4];
        for (int i = 0; i < held.size(); i++) {
            int[] item = (int[]) held.elementAt(i);
            byte[] icon = items[item[0]].iconData;
            icons[i] = Image.createImage(itemIcons, (icon == null ? 0 : icon[0]) * 16, 0, 16, 16, 0);
            counts[i] = (byte) item[1];
            captions[i] = items[item[0]].label;
        }
        state = 105;
        // No more rows shown than the grid has.
        itemMenu = new GridMenu(icons, 0, 30, Math.min(3, rows), 4, true, 0, 2);
        itemMenu.cellHeight = 20;
        itemMenu.counts = counts;
        itemMenu.captions = captions;
        itemMenu.setSelected(0);
        itemMenu.show(false);
        itemCell = new ListCell(itemMenu.originX + itemMenu.getPixelWidth() + 4, itemMenu.originY + 8, 5,
                itemMenu.visibleRows * (itemMenu.cellHeight + itemMenu.spacingY), itemMenu);
        itemMenu.setListener(itemCell);
        showItem();
    }

    /**
     * The selected item's lines: its name in its rarity's colour, its count, each figure against
     * the worn item's, and its description.
     */
    void showItem() {
        int index = itemMenu.getSelectedIndex();
        if (index < 0 || index >= held.size()) {
            infoPanel = null;
            return;
        }
        int[] item = (int[]) held.elementAt(index);
        ItemConfig config = items[item[0]];
        ItemConfig worn = equippedItem >= 0 ? items[equippedItem] : new ItemConfig();
        String[] text = config.description == null ? new String[0] : wrapText(config.description, screenWidth - 20);
        infoPanel = new TextItem[6 + text.length];
        infoPanel[0] = TextItem.createLabel(config.label + (item[0] == equippedItem ? " (已装备)" : ""), ItemConfig.COLORS[config.rarity]);
        infoPanel[1] = TextItem.createRow("数量 ", String.valueOf(item[1]));
        infoPanel[2] = TextItem.createArrowItem("攻击 ", String.valueOf(config.attack - worn.attack));
        infoPanel[3] = TextItem.createArrowItem("防御 ", String.valueOf(config.defense - worn.defense));
        infoPanel[4] = TextItem.createArrowItem("生命 ", String.valueOf(config.hp - worn.hp));
        infoPanel[5] = TextItem.createArrowItem("真气 ", String.valueOf(config.mp - worn.mp));
        for (int i = 0; i < text.length; i++) {
            infoPanel[6 + i] = TextItem.createLabel(text[i], 16777215);
        }
    }

    void closeActions() {
        actionMenu = null;
        hoverMenu = null;
        if (held.isEmpty()) {
            openGameMenu();
            return;
        }
        int selected = itemMenu.getSelectedIndex();
        openItems();
        itemMenu.setSelected(Math.min(selected, held.size() - 1));
        showItem();
    }

    /**
     * A potion restores hp and mp and is used up.
     */
    void useItem(int[] item) {
        ItemConfig config = items[item[0]];
        if (config.flag != 0) {
            say("不能使用");
            return;
        }
        player.hp = Math.min(player.maxHp, player.hp + config.hp);
        player.mp = Math.min(player.maxMp, player.mp + config.mp);
        if (--item[1] <= 0) {
            held.removeElement(item);
        }
    }

    /**
     * Gear puts its figures onto the hero's base figures, in place of the gear worn before.
     */
    void equip(int id) {
        if (items[id].flag != 1) {
            say("不能装备");
            return;
        }
        if (equippedItem >= 0) {
            wear(items[equippedItem], -1);
        }
        equippedItem = id;
        wear(items[id], 1);
    }

    void wear(ItemConfig item, int sign) {
        player.baseAttack += sign * item.attack;
        player.attack = player.baseAttack;
        player.baseDefense += sign * item.defense;
        player.defense = player.baseDefense;
        player.maxHp += sign * item.hp;
        player.maxMp += sign * item.mp;
    }

    void openStatus() {
        state = 106;
        infoPanel = new TextItem[] {
            TextItem.createLabel(player.name, 16776960),
            TextItem.createRow("等级 ", String.valueOf(player.level)),
            TextItem.createRow("生命 ", player.hp + "/" + player.maxHp),
            TextItem.createRow("真气 ", player.mp + "/" + player.maxMp),
            TextItem.createRow("攻击 ", String.valueOf(player.attack)),
            TextItem.createRow("防御 ", String.valueOf(player.defense)),
            TextItem.createRow("金钱 ", String.valueOf(Unit.money)),
            TextItem.createRow("杀敌 ", String.valueOf(session.kills)),
            TextItem.createNumber("分数 ", player.score)
        };
    }

    void saveGame() {
        session.playerName = player.name;
        session.coins = Unit.money;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            session.writeState(new DataOutputStream(bytes));
            RecordStore store = RecordStore.openRecordStore("save", true);
            if (store.getNumRecords() == 0) {
                store.addRecord(bytes.toByteArray(), 0, bytes.size());
            } else {
                store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
            }
            store.closeRecordStore();
            say("已存档");
        } catch (Exception e) {
            say("存档失败");
        }
    }

    void continueGame() {
        SaveData saved = new SaveData();
        try {
            RecordStore store = RecordStore.openRecordStore("save", false);
            saved.readState(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            store.closeRecordStore();
        } catch (Exception e) {
            say("没有存档");
            return;
        }
        startGame(saved);
    }

    void toTitle() {
        state = 1;
        mainMenu.setSelected(0);
        mainMenu.show(false);
        playMusic("/title.mid");
    }

    void playMusic(String name) {
        music = name;
        audio.play(name, "audio/midi");
        audio.applyVolume();
        audio.playLoop();
    }

    void say(String text) {
        notice = text;
        noticeTime = 2000;
    }

    public void pause() {
        audio.close();
        keyUp = keyDown = keyLeft = keyRight = keyFire = false;
    }

    public void onGridSelect(GridMenu gridMenu, int index, int actionId) {
        if (gridMenu == mainMenu) {
            switch (actionId) {
                case 0:
                    newGame();
                    break;
                case 1:
                    continueGame();
                    break;
                case 2:
                    audio.setVolume(audio.volume > 0 ? 0 : 100);
                    playMusic(music);
                    break;
                case 3:
                    Tradition.INSTANCE.gotoURL(Tradition.INSTANCE.getAppProperty("MIDlet-Info-URL"));
                    break;
                case 4:
                    Tradition.exit();
                    break;
            }
        } else if (gridMenu == gameMenu) {
            switch (actionId) {
                case 0:
                    openItems();
                    break;
                case 1:
                    openStatus();
                    break;
                case 2:
                    saveGame();
                    break;
                case 3:
                    state = 2;
                    break;
                case 4:
                    toTitle();
                    break;
            }
        } else if (gridMenu == itemMenu && actionId >= 0 && actionId < held.size()) {
            hoverMenu = itemMenu;
            actionMenu = new GridMenu(items[((int[]) held.elementAt(actionId))[0]].label, new String[] {"使用", "装备", "取消"}, 0, 130, 3, 1, 0, 0, 2);
        } else if (gridMenu == actionMenu) {
            int[] item = (int[]) held.elementAt(itemMenu.getSelectedIndex());
            if (actionId == 0) {
                useItem(item);
            } else if (actionId == 1) {
                equip(item[0]);
            }
            closeActions();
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
            case 2:
                drawWorld(g);
                break;
            case 101:
                drawText(g, "菜单", (screenWidth - font.stringWidth("菜单")) / 2, 20, 0, 16776960);
                gameMenu.paint(g);
                break;
            case 105:
                itemMenu.paint(g);
                itemCell.draw(g);
                drawLines(g, 10, 110);
                if (actionMenu != null) {
                    actionMenu.paint(g);
                }
                break;
            case 106:
                drawText(g, "状态", (screenWidth - font.stringWidth("状态")) / 2, 10, 0, 16776960);
                drawLines(g, 30, 36);
                break;
            case 3:
                drawText(g, "游戏结束", (screenWidth - font.stringWidth("游戏结束")) / 2, 40, 0, 16776960);
                drawLines(g, 30, 80);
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

    void drawWorld(Graphics g) {
        int shakeX = shakeTime > 0 ? (tick % 2 == 0 ? shakePower : -shakePower) : 0;
        g.translate(shakeX, 0);
        background.update();
        background.paint(g, offsetX, offsetY);
        if (map.goalX >= 0) {
            drawMarker(g, (map.goalX & ~15) + 4 + offsetX, (map.goalY & ~15) + 5 + offsetY);
        }
        for (int i = 0; i < units.size(); i++) {
            drawUnit(g, (Unit) units.elementAt(i));
        }
        for (int i = 0; i < removedUnits.size(); i++) {
            drawUnit(g, (Unit) removedUnits.elementAt(i));
        }
        for (int i = 0; i < groundEffects.size(); i++) {
            ((MonsterActor) groundEffects.elementAt(i)).render(g, offsetX, offsetY);
        }
        for (int i = 0; i < units.size(); i++) {
            ((Unit) units.elementAt(i)).drawSpeech(g);
        }
        for (int i = 0; i < damageNumbers.size(); i++) {
            int[] number = (int[]) damageNumbers.elementAt(i);
            String digits = String.valueOf(number[2]);
            drawCount(g, countFont, digits, number[0] + offsetX - digits.length() * 3, number[1] + offsetY - number[4], 6, number[3]);
        }
        g.translate(-shakeX, 0);
        if (hitFlash > 0) {
            g.setColor(16711680);
            g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
            g.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
        }
        drawText(g, "生命 " + player.hp + "/" + player.maxHp + " 真气 " + player.mp + "/" + player.maxMp, 2, 2, 0, 16777215);
        drawText(g, "金钱 " + Unit.money + " 等级 " + player.level, 2, 2 + lineHeight, 0, 16777215);
    }

    /**
     * The unit between the casters of its two layers.
     */
    void drawUnit(Graphics g, Unit unit) {
        for (int i = 0; i < casters.size(); i++) {
            ((SkillCaster) casters.elementAt(i)).draw(g, 1, unit);
        }
        unit.draw(g, offsetX, offsetY, true);
        for (int i = 0; i < casters.size(); i++) {
            ((SkillCaster) casters.elementAt(i)).draw(g, 2, unit);
        }
    }

    void drawLines(Graphics g, int x, int y) {
        for (int i = 0; infoPanel != null && i < infoPanel.length; i++) {
            infoPanel[i].draw(g, x, y + i * 16, screenWidth - x * 2);
        }
    }

    public static boolean isTargetable(Unit unit) {
        return unit.shown && !unit.isInvincible();
    }

    /**
     * Whether the mapped key confirms a choice: fire or 5.
     */
    public static boolean isFireKey(int key) {
        return key == 5 || key == KEY_NUM5;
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

    // The world: its grid, its units and their fight.

    /**
     * The walk grid's cell under map pixel (x, y); -1 outside the map.
     */
    int cellAt(int x, int y) {
        if (x < 0 || y < 0 || x >= map.cols * 16 || y >= map.rows * 16) {
            return -1;
        }
        return cells[y / 16][x / 16];
    }

    /**
     * Whether the unit's next step, speed pixels towards its facing, stays on open cells.
     */
    public boolean canMove(Unit unit) {
        int x = footX(unit);
        int y = footY(unit);
        switch (unit.dir) {
            case 1:
                y -= unit.speed;
                break;
            case 2:
                y += unit.speed;
                break;
            case 3:
                x -= unit.speed;
                break;
            case 4:
                x += unit.speed;
                break;
        }
        return cellAt(x, y) >= 0;
    }

    /**
     * dir is numbered as Unit.shift numbers it (1 down, 2 up, 3 right, 4 left).
     */
    public void movePlayer(byte dir, int speed) {
        player.shift(dir, speed);
        followView();
    }

    /**
     * Takes the unit with that slot out of Engine.units; its effects still play out.
     */
    public void removeUnit(int slot, int effect, int delay) {
        Unit unit = findUnit(slot);
        if (unit != null) {
            units.removeElement(unit);
            unit.shown = false;
        }
    }

    /**
     * Adds count of the item to its stack, up to the item's maxCount, or holds it anew. Every
     * caller passes 0 and -1 for the last two.
     */
    public void addItem(int id, int count, int equip, int slot) {
        for (int i = 0; i < held.size(); i++) {
            int[] item = (int[]) held.elementAt(i);
            if (item[0] == id) {
                item[1] = Math.min(item[1] + count, items[id].maxCount);
                return;
            }
        }
        held.addElement(new int[] {id, Math.min(count, items[id].maxCount)});
    }

    /**
     * Places count units of type at positions (x, y pairs), or around the acting unit on the
     * four diagonals two tiles away, each in a free slot; no more than MapConfig.maxEnemies units
     * stand at once.
     */
    public void spawnUnits(int count, int type, Object positions, int slot, int flag) {
        short[] places = (short[]) positions;
        for (int i = 0; i < count && units.size() < MapConfig.maxEnemies; i++) {
            Unit unit = new Unit(type, slot < 0 ? freeSlot() : slot, flag);
            unit.dropChance = unitDefs[type].dropChance;
            if (places != null) {
                unit.posX = places[i * 2];
                unit.posY = places[i * 2 + 1];
            } else {
                unit.posX = actor.posX + (i % 4 == 0 || i % 4 == 3 ? 32 : -32);
                unit.posY = actor.posY + (i % 4 < 2 ? -32 : 32);
                if (cellAt(footX(unit), footY(unit)) < 0) {
                    unit.posX = actor.posX;
                    unit.posY = actor.posY;
                }
            }
            units.addElement(unit);
        }
    }

    int freeSlot() {
        int slot = 1;
        while (findUnit(slot) != null) {
            slot++;
        }
        return slot;
    }

    public int getCounter(String name) {
        Integer value = (Integer) counters.get(name);
        return value == null ? 0 : value.intValue();
    }

    public void setCounter(String name, int value) {
        counters.put(name, new Integer(value));
    }

    /**
     * Runs a script of the main archive, a command a line: "say TYPE TEXT" (the first unit of that
     * type says it, and acts for the lines after), "spawn COUNT TYPE" (units around the acting
     * unit) and "set COUNTER VALUE".
     */
    public void runScript(String name) {
        String[] lines = GameUtils.splitByChar(mainArchive.readText(name), '\n');
        for (int i = 0; i < lines.length; i++) {
            String[] words = GameUtils.splitByChar(lines[i].trim(), ' ');
            if (words[0].equals("say")) {
                for (int j = units.size() - 1; j >= 0; j--) {
                    if (((Unit) units.elementAt(j)).type == Integer.parseInt(words[1])) {
                        actor = (Unit) units.elementAt(j);
                    }
                }
                actor.say(lines[i].trim().substring(words[0].length() + words[1].length() + 2), 2000);
            } else if (words[0].equals("spawn")) {
                spawnUnits(Integer.parseInt(words[1]), Integer.parseInt(words[2]), null, -1, 1);
            } else if (words[0].equals("set")) {
                setCounter(words[1], Integer.parseInt(words[2]));
            }
        }
    }

    /**
     * The hero takes the unit's exp and gold; the unit dies, and by its dropChance it throws out
     * loot: skill 5, a type-9 caster whose coins or item the burst effect releases.
     */
    public void onUnitKilled(Unit unit, int slot) {
        player.exp += unit.exp;
        player.score += unit.exp;
        Unit.money += unit.reward;
        session.kills++;
        unit.state = 30;
        unit.frameIndex = 0;
        unit.showHpBar = false;
        byte subtype = new MonsterActor(unit).rollLoot();
        if (subtype != -1) {
            SkillCaster loot = skills[5].cast(unit, 0, 5, 0, 0);
            loot.setMode(subtype);
            Sprite burst = new Sprite("/ef.png", "/ef.crd", true);
            burst.setStartSequence(19);
            loot.setEffects(new Sprite[] {burst}, (byte) 2, false);
        }
    }

    /**
     * At 0 hp the hero dies; its death animation ends the game.
     */
    public void onPlayerHit(Unit player) {
        if (player.hp <= 0 && player.state != 30) {
            player.hp = 0;
            player.state = 30;
            player.frameIndex = 0;
        }
    }
}
