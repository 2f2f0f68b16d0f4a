/*
 * Models one on-screen actor, either the unit in slot 0 or any other unit, as a Sprite that
 * carries combat stats, a numeric state machine, animation playback, hit and body boxes, timed
 * status effects and attached bullet effects. Each tick, update() advances shared and per-unit
 * timers and the status effect, then, unless a hit pause is running, updateState() picks a state
 * and animation sequence and steps its frames; paint() and draw() render the current frame with
 * shadow, hp bar, status icon and effect layers. Combat flows through attackPlayer(), which tests
 * this unit's active hitbox against slot-0 units and calls hitPlayer() to damage Engine.player,
 * and through hitUnit() or steal(), which apply skill damage to another unit. Static fields such
 * as shield, money, skillTimers, idleTicks and portalIndex are shared by all instances. A unit
 * needs its frame data applied through loadData() before its animation can run.
 */
package unnamed;

import com.mellerio.midlet.Tradition;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Unit extends Sprite {
    /**
     * Archive that frame data and images are read from; the table-driven constructor sets it to
     * whichever archive holds the definition's image and data names.
     */
    ResourceArchive res;
    /**
     * Copy of frame 0's body box, taken in applyData; later frames are not copied into it.
     */
    public Rect bodyBox = new Rect();
    /**
     * When true, updateState forces the walk state every tick for keyboard-controlled units,
     * regardless of input.
     */
    boolean forceWalk;
    int tickCount;
    /**
     * Each element is an int[] of {row, col}; paint outlines each one as a 15-pixel square on the
     * 16-pixel tile grid.
     */
    Vector markedTiles = new Vector<>();
    /**
     * Bullets drawn after the sprite (layer 2); drawEffects draws and updates them, and removes
     * each one once its lifetime runs out.
     */
    public Vector frontEffects = new Vector<>();
    /**
     * Bullets drawn before the sprite (layer 1), handled the same way as frontEffects.
     */
    public Vector backEffects = new Vector<>();
    public byte group;
    public boolean shadowVisible = true;
    // Positions a unit is moved to when it teleports (state 56)
    public static int[][] PORTALS = {{96, 96}, {272, 96}, {96, 256}, {272, 256}, {176, 184}};
    /**
     * Shared index into PORTALS; every unit in state 56 is pinned to the same entry, so the value
     * must stay within 0 to 4.
     */
    public static byte portalIndex;
    /**
     * Set while phase 2 of state 53 shows an active frame; nothing in this class clears it.
     */
    public boolean attackLanded;
    /**
     * Tick counter for the timed special states 45 to 59; each of them resets it to 0 when it
     * returns to idle.
     */
    public int stateTimer;
    /**
     * Sub-step of the multi-phase states 46, 47, 51, 53 and 57, which expect 1 on entry; 46, 47,
     * 50, 51 and 53 set it back to 1 on exit. hitUnit also reads it and ignores hits during phases
     * 1 and 2 of some states.
     */
    public byte phase;
    /**
     * States in which isPlayerLocked reports a type-0 unit as locked.
     */
    static byte[] LOCKED_STATES = {20, 30};
    /**
     * States in which isInvincible reports true; attackPlayer and steal skip targets in them.
     */
    static byte[] INVINCIBLE_STATES = {30, 31, 32, 33, 12, 4, 6};
    /**
     * Read only by isHitState.
     */
    static byte[] HIT_STATES = {4, 6};
    /**
     * For keyboard-controlled units, updateState uses a frame delay of 1 instead of 2 in these
     * states, which also keeps them from being reset to idle when no key is held.
     */
    static byte[] FAST_STATES = {2, 3, 4, 5, 6, 7, 8};
    Image[] tiles;
    String dataName;
    Sprite ani;
    public short reward;
    String spriteName;
    public String name;
    String speech;
    String[] imageNames;
    String description;
    String paletteName;
    int idleDelay;
    int alertRange;
    int frameId;
    int frameTotal;
    /**
     * Ticks left before update() removes the unit; -1 or 0 leaves it alive, because only positive
     * values count down.
     */
    int removeTimer = -1;
    /**
     * Ticks since the last frame step; it is reset to 0 whenever frameIndex advances.
     */
    byte frameTick = 0;
    /**
     * Ticks per animation frame. updateState takes frameTick modulo this value, so it must never
     * be 0; with 2, each frame shows for two updates.
     */
    byte frameDelay;
    /**
     * Delay restored by onAnimEnd and by playAnim when an override is cleared.
     */
    byte baseFrameDelay;
    byte hitPauseTimer;
    byte hitPauseFlag;
    byte hitDir;
    byte playerHitDir;
    byte stunLimit = 20;
    /**
     * frameIndex of the attacker's frame that last hit this unit. steal skips a target whose value
     * matches the current frameIndex, so one frame cannot hit it twice; onAnimEnd sets it back to
     * -1.
     */
    byte lastHitFrame = -1;
    /**
     * Extra loops of the weapon-3 spin in state 7; each loop rewinds frameIndex from past 8 back
     * to 6.
     */
    public byte spinCount;
    byte tmpState;
    byte aiState;
    public byte attackSkill;
    byte targetIndex = -1;
    short pathX = -1;
    short pathY = -1;
    byte deathTimer;
    byte statusIcon;
    byte eliteType;
    byte attribute;
    byte animDelay;
    byte comboStep;
    byte drawTick;
    byte baseAttribute;
    public byte kind;
    public byte[] skillIds;
    public short[] skillCooldowns;
    /**
     * One countdown for each entry of skillIds, parallel to skillCooldowns; it is null when the
     * unit has no cooldowns, and tickCooldowns then does nothing.
     */
    public short[] cooldownTimers;
    public byte team;
    byte lastDir = -1;
    public byte frameIndex;
    byte savedFrame;
    public byte dir;
    byte animIndex;
    byte hitTimer;
    byte moveStep;
    byte attackStep;
    byte castStep;
    byte hitFromDir = -1;
    public byte state;
    byte nextState;
    byte prevState;
    byte dodgeStep;
    byte evadeStep;
    byte guardStep;
    /**
     * Stun length. State 21 counts it down to 0 before returning to idle, and state 20 compares
     * hitTimer against it.
     */
    byte hitStunFrames = 0;
    /**
     * After hitPaused is set, update() freezes updateState for hitPauseFrames + 1 ticks; with the
     * default 0 that is a single tick.
     */
    byte hitPauseFrames = 0;
    byte shakeAmount = 1;
    byte chargeStep;
    byte chargeLevel;
    byte chargeTimer;
    byte shakeX;
    byte jumpHeight;
    byte flashCount;
    byte flashStep;
    public byte weaponType;
    byte hitWeapon;
    /**
     * Number of extra ticks that state 12 holds frame 1 while shaking.
     */
    byte recoilCount;
    byte flashTimer;
    /**
     * Counted down in each update(); while it is above 0, isInvincible returns true.
     */
    int invincibleTimer;
    byte comboTarget = -1;
    byte hitCount;
    byte[] buffs = {0, 0, 0, 0, 0, 0, 0};
    /**
     * Shared across all units; only the slot-0 unit counts these down, in updateStatus.
     */
    static short[] skillTimers = new short[25];
    static short[] skillDurations = new short[25];
    short[] rectCounts;
    /**
     * Shared money total; steal adds the absolute value of each negative loot roll to it.
     */
    static int money;
    int targetId;
    int imageCount;
    int frameCount;
    int animCount;
    public int level;
    public int exp;
    public int hp;
    public int maxHp;
    public int gold;
    public int bonus;
    public static int bonusPoints = 0;
    /**
     * Shared damage buffer that hitPlayer consumes before Engine.player's hp.
     */
    public static int shield = 0;
    public short sightRange;
    public short chaseRange;
    public short attackRange;
    public int mp;
    public int maxMp;
    public int attack;
    int baseAttack;
    int initialAttack;
    public int magic;
    public int baseMagic;
    int defense;
    int baseDefense;
    public short hitRate;
    public boolean critical;
    public short evasion;
    int aiRange = 5;
    int aiInterval = 15;
    int aiCounter;
    int slot;
    public int type;
    int statusTime;
    int statusDuration;
    int cooldown;
    int mapX;
    int mapY;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    int startX;
    int startY;
    int collisionWidth;
    int baseCollisionWidth;
    int speed;
    int baseSpeed;
    int moveCount;
    int slowLevel;
    int bodyX;
    int bodyY;
    int bodyW;
    int bodyH;
    int bobOffset;
    int walkCycle;
    int walkFrames;
    int spriteWidth;
    int spriteHeight;
    /**
     * Ticks since revealHpBar; update() hides the bar once this passes 40.
     */
    int hpBarTimer;
    int animBase;
    int maxAttackWidth;
    int maxAttackHeight;
    /**
     * Control mode. With 1, idle and walk states follow the Engine key flags, and steal ignores
     * the unit.
     */
    int control;
    int speechDuration;
    int speechTime;
    /**
     * Starts negative in init and counts up in each update(); once past 100 it jumps back to a
     * random negative value.
     */
    int wanderTimer;
    int wanderDir;
    byte moveMode;
    byte lookDir;
    byte spawnFlag = -1;
    byte pushDir;
    byte pushPower;
    byte guardTimer;
    byte maxCombo = 8;
    /**
     * Remaining extra passes of an override animation; -1 means loop forever, and once the count
     * runs out the clip parks on its last frame.
     */
    byte loopCount = -1;
    /**
     * Per-tick dash distance for states 2, 6 and 12. It drops by 1 each tick while above 1, so a
     * dash slows down and then stops.
     */
    public byte dashSpeed;
    byte jumpVelocity;
    /**
     * Number of times state 6 replays its active frame, turning around each time.
     */
    byte repeatCount;
    byte rollDir;
    byte rollTimer;
    public byte[] skillLevels;
    byte[] skillSlots;
    byte attackType;
    byte armorType;
    static short[] skillCosts;
    boolean moving;
    boolean attacking;
    boolean stuck;
    boolean active;
    boolean shown;
    boolean speaking;
    boolean showHpBar;
    /**
     * Set by hitPlayer and hitUnit on the unit they run on; while it is set, update() skips
     * updateState, so the animation freezes.
     */
    boolean hitPaused;
    boolean bobUp;
    boolean poisoned;
    boolean burning;
    boolean dashing;
    boolean jumping;
    boolean falling;
    boolean landed;
    boolean useDirAnim;
    /**
     * AI priority score that updateThreat sets from the share of hp lost; debug mode draws it.
     */
    public int threat;
    public byte rank;
    /**
     * Set once a unit has been stolen from; steal skips the unit while it is set.
     */
    public boolean stolen;
    public int score = 0;
    boolean superArmor;
    /**
     * Counts successful steals within one steal() call and is reset to 0 when the call ends.
     */
    static int stealHits;
    public boolean blocked;
    public boolean weakHits;
    /**
     * Working copy of the game counter "attackCount", read and written back on each hit against a
     * type-146 unit.
     */
    private static int attackCount;
    /**
     * Base gold per steal, indexed by the thief's skill 2 level.
     */
    public static int[] STEAL_GOLD = {10, 20, 30};
    /**
     * Animation index forced by playAnim; -1 means none, which lets the state machine choose.
     */
    byte forcedAnim = -1;
    byte animFlags;
    byte hitBy;
    byte dashFrames = 4;
    byte attackFrames = 6;
    Vector targets = new Vector<>();
    public int killCount = 0;
    boolean knockedBack = false;
    int knockTimer = 0;
    boolean selected;
    public int blinkTimer;
    public int hpBarWidth = 40;
    public byte status;
    public boolean canAct = true;
    /**
     * setStatus raises it by 25 for each status 15, up to 75; endStatus resets it to 0.
     */
    public byte freezeLevel = 0;
    public boolean invulnerable;
    public int dropChance;
    int iconOffset;
    Sprite statusAnim = null;
    /**
     * Shared idle counter; hitPlayer resets it to 0, and state 0 picks the idle variants 33 and 34
     * from it.
     */
    public static int idleTicks;

    /**
     * Builds a unit from explicit image names, a data file and a palette, with every stat zeroed,
     * type 999 and slot 0, then loads frame data and images and runs init(). Because
     * skillCooldowns is set to null, no cooldown array is made and tickCooldowns skips the unit.
     */
    public Unit(String[] names, String dataFile, String palette) {
        spawnFlag = 0;
        type = 999;
        slot = 0;
        animBase = 0;
        level = 0;
        kind = 0;
        speed = 0;
        attribute = 0;
        animDelay = 0;
        skillIds = null;
        skillCooldowns = null;
        if (skillCooldowns != null) {
            cooldownTimers = new short[skillCooldowns.length];
        }
        if (type == 146) {
            cooldownTimers[0] = (short) (skillCooldowns[0] >> 1);
        }
        skillLevels = new byte[30];
        sightRange = 0;
        chaseRange = 0;
        attackRange = 0;
        threat = 0;
        hp = 0;
        mp = 0;
        exp = 0;
        attack = 0;
        defense = 0;
        hitRate = 0;
        evasion = 0;
        attackType = 0;
        attackSkill = 0;
        armorType = 0;
        reward = 0;
        rank = 0;
        // armorType was set to 0 just above, so superArmor stays false for units built this way.
        switch (armorType) {
            case 1:
                superArmor = true;
                break;
            default:
                break;
        }
        maxHp = hp;
        maxMp = mp;
        baseSpeed = speed;
        initialAttack = baseAttack = attack;
        baseDefense = defense;
        baseAttribute = attribute;
        aiInterval = GameUtils.randomRange(10, 30);
        name = "";
        description = null;
        switch (kind) {
            case 0:
                frameDelay = animDelay;
                break;
            case 1:
                frameDelay = 2;
                break;
            case 2:
                frameDelay = animDelay;
                break;
            case 6:
                frameDelay = 1;
                break;
            default:
                break;
        }
        // This overrides whatever the kind switch chose, so every frame of a unit built this way
        // lasts two ticks; with animDelay 0, the switch alone would leave frameDelay at 0 for the
        // modulo in updateState.
        frameDelay = 2;
        baseFrameDelay = frameDelay;
        idleDelay = GameUtils.randomRange(20, 100);
        alertRange = 100 + level;
        stolen = false;
        walkFrames = 4;
        walkCycle = 0;
        loadData(dataFile, res);
        tiles = new Image[names.length];
        for (int index = 0; index < names.length; index++) {
            tiles[index] = Engine.loadImage(res, names[index], palette);
        }
        // init() runs last because it adjusts speed and exp for elites and pins slot 0 to speed 6,
        // and those changes need the stats above to be in place.
        init();
    }

    /**
     * Builds a unit from definition defIndex in Engine.unitDefs. It copies the definition's stats,
     * skills and ranges, chooses an archive, and loads frame data and images unless slotIndex is
     * 0, then runs init(). flag is kept as spawnFlag.
     */
    public Unit(int defIndex, int slotIndex, int flag) {
        spawnFlag = (byte) flag;
        type = defIndex;
        slot = slotIndex;
        // For example, defIndex 3 gives 2 + 3 * Engine.idStride.
        animBase = 2 + defIndex * Engine.idStride;
        level = Engine.unitDefs[defIndex].level;
        kind = Engine.unitDefs[defIndex].kind;
        speed = Engine.unitDefs[defIndex].speed;
        attribute = Engine.unitDefs[defIndex].attribute;
        animDelay = Engine.unitDefs[defIndex].frameDelay;
        skillIds = Engine.unitDefs[defIndex].skills;
        skillCooldowns = Engine.unitDefs[defIndex].cooldowns;
        if (skillCooldowns != null) {
            cooldownTimers = new short[skillCooldowns.length];
        }
        // Types 146 and 141 start with their first skill half cooled, so a cooldown of 200 starts
        // at 100. These definitions must have cooldowns, or the array access fails.
        if (type == 146 || type == 141) {
            cooldownTimers[0] = (short) (skillCooldowns[0] >> 1);
        }
        skillLevels = new byte[30];
        sightRange = Engine.unitDefs[defIndex].sightRange;
        chaseRange = Engine.unitDefs[defIndex].chaseRange;
        attackRange = Engine.unitDefs[defIndex].attackRange;
        threat = 0;
        hp = Engine.unitDefs[defIndex].hp;
        mp = Engine.unitDefs[defIndex].mp;
        exp = Engine.unitDefs[defIndex].exp;
        attack = Engine.unitDefs[defIndex].attack;
        defense = Engine.unitDefs[defIndex].defense;
        hitRate = Engine.unitDefs[defIndex].hitRate;
        evasion = Engine.unitDefs[defIndex].evasion;
        attackType = Engine.unitDefs[defIndex].attackType;
        attackSkill = Engine.unitDefs[defIndex].attackSkill;
        armorType = Engine.unitDefs[defIndex].armorType;
        reward = Engine.unitDefs[defIndex].reward;
        rank = Engine.unitDefs[defIndex].tier;
        switch (armorType) {
            case 1:
                superArmor = true;
                break;
            default:
                break;
        }
        // The max and base values snapshot the definition, so status effects can recompute from
        // them and endStatus can restore them.
        maxHp = hp;
        maxMp = mp;
        baseSpeed = speed;
        initialAttack = baseAttack = attack;
        baseDefense = defense;
        baseAttribute = attribute;
        aiInterval = GameUtils.randomRange(10, 30);
        name = Engine.unitDefs[defIndex].label;
        description = Engine.unitDefs[defIndex].description;
        // Both names are taken only when both are present. imageNames[0] is read a few lines
        // below, so a definition must supply both.
        if (Engine.unitDefs[defIndex].imageNames != null && Engine.unitDefs[defIndex].dataName != null) {
            imageNames = Engine.unitDefs[defIndex].imageNames;
            dataName = Engine.unitDefs[defIndex].dataName;
        }
        if (Engine.unitDefs[defIndex].paletteName != null) {
            paletteName = Engine.unitDefs[defIndex].paletteName;
        }
        // Default delay in case kind matches none of the branches below.
        frameDelay = 2;
        switch (kind) {
            case 0:
                frameDelay = animDelay;
                break;
            case 1:
                frameDelay = 2;
                break;
            case 2:
                frameDelay = animDelay;
                break;
            case 6:
                frameDelay = 1;
                break;
            default:
                break;
        }
        // A definition delay of 0 or less falls back to 2, because updateState takes frameTick
        // modulo frameDelay.
        if (frameDelay <= 0) {
            frameDelay = 2;
        }
        baseFrameDelay = frameDelay;
        walkFrames = 4;
        walkCycle = 0;
        idleDelay = GameUtils.randomRange(20, 100);
        alertRange = 100 + level;
        // The archive that holds the first image name wins. A data-name match at an index above 0
        // then overrides it, so an entry at index 0 keeps the image-based choice.
        if (Engine.mainArchive.findEntry(imageNames[0]) >= 0) {
            res = Engine.mainArchive;
        } else {
            res = Engine.extraArchive;
        }
        if (Engine.mainArchive.findEntry(dataName) > 0) {
            res = Engine.mainArchive;
        } else if (Engine.extraArchive.findEntry(dataName) > 0) {
            res = Engine.extraArchive;
        }
        // The slot-0 unit loads no frame data or images here and gets a single empty tile slot.
        if (slot != 0) {
            loadData(dataName, res);
            tiles = new Image[imageNames.length];
            for (int index = 0; index < imageNames.length; index++) {
                tiles[index] = Engine.loadImage(res, imageNames[index], paletteName);
            }
        } else {
            tiles = new Image[1];
        }
        // Types 0, 2, 27 and 28 also get a companion sprite in ani, started on sequence 0.
        switch (type) {
            case 0:
                ani = new Sprite("/afh.png", "/afh.crd", true);
                ani.setStartSequence(0);
                break;
            case 2:
                ani = new Sprite("/xxbq.png", "/xxbq.crd", true);
                ani.setStartSequence(0);
                break;
            case 27:
                ani = new Sprite("/qybq.png", "/qybq.crd", true);
                ani.setStartSequence(0);
                break;
            case 28:
                ani = new Sprite("/zhbq.png", "/zhbq.crd", true);
                ani.setStartSequence(0);
                break;
            default:
                break;
        }
        stolen = false;
        // init() runs last so that the elite roll sees the definition's level, kind, exp and
        // speed.
        init();
    }

    /**
     * Drops references to frame data, images and text; the unit cannot be drawn or animated
     * afterwards.
     */
    public void release() {
        data = null;
        frame = null;
        sequence = null;
        frameRects = null;
        frames = null;
        animations = null;
        tiles = null;
        spriteName = null;
        name = null;
        description = null;
    }

    /**
     * Only the first argument is used.
     */
    public void setSpeed(int speed, int reserved) {
        this.speed = speed;
    }

    /**
     * Copies the frame tables from loaded level data and seeds the body box, collision width and
     * attack box size from frame 0, then widens the attack size to the largest hitbox. A null
     * argument changes nothing; otherwise frames must hold at least one entry.
     */
    public void applyData(LevelData spriteData) {
        if (spriteData != null) {
            imageCount = spriteData.imageCount;
            rectCounts = spriteData.rectCounts;
            frameRects = spriteData.rects;
            frameCount = spriteData.frameCount;
            frames = spriteData.frames;
            animCount = spriteData.animationCount;
            animations = spriteData.animations;
            spriteWidth = spriteData.width;
            spriteHeight = spriteData.height;
            bodyBox.x = frames[0].bodyBox.x;
            bodyBox.y = frames[0].bodyBox.y;
            bodyBox.width = frames[0].bodyBox.width;
            bodyBox.height = frames[0].bodyBox.height;
            collisionWidth = frames[0].bodyBox.width;
            baseCollisionWidth = frames[0].bodyBox.width;
            maxAttackWidth = frames[0].hitbox.width;
            maxAttackHeight = frames[0].hitbox.height;
            bodyX = frames[0].bodyBox.x;
            bodyY = frames[0].bodyBox.y;
            bodyW = frames[0].bodyBox.width;
            bodyH = frames[0].bodyBox.height;
            // Largest attack box over all frames
            for (int index = 0; index < frames.length; index++) {
                if (maxAttackWidth < frames[index].hitbox.width) {
                    maxAttackWidth = frames[index].hitbox.width;
                }
                if (maxAttackHeight < frames[index].hitbox.height) {
                    maxAttackHeight = frames[index].hitbox.height;
                }
            }
        }
    }

    /**
     * Loads a data file from the archive and applies it. data is cleared first, so a failed load
     * leaves it null; the exception is printed and swallowed, and the fields that applyData sets
     * keep their old values.
     */
    public void loadData(String file, ResourceArchive archive) {
        try {
            data = null;
            data = Engine.loadLevelData(archive, file, true);
            applyData(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes both the map and the screen position.
     */
    public void resetPosition() {
        mapY = 0;
        mapX = 0;
        posY = 0;
        posX = 0;
    }

    /**
     * Puts the unit at the origin facing dir 2, shown and active. wanderTimer starts at -200 minus
     * a value from 0 to 199, so it lies between -399 and -200.
     */
    public void init() {
        resetPosition();
        dir = 2;
        shown = true;
        active = true;
        wanderTimer = -200 - Math.abs(GameUtils.random.nextInt() % 200);
        // Occasionally spawn a stronger variant of a regular monster
        if (level > 2 && GameUtils.randomRange(0, 10) == 0 && slot != 0 && kind == 1) {
            eliteType = (byte) GameUtils.randomRange(1, 8);
            exp *= 2;
            speed += 2;
        }
        // Whatever the definition or the elite roll gave, the slot-0 unit leaves init at speed 6.
        if (slot == 0) {
            speed = 6;
            baseSpeed = 6;
        }
    }

    /**
     * Shows the hp bar by restarting hpBarTimer; update() hides it once the timer passes 40. The
     * damage argument is not used.
     */
    public void revealHpBar(int damage) {
        hpBarTimer = 0;
        showHpBar = true;
    }

    /**
     * paint adds Engine.frameTime to speechTime on each draw and stops speaking once it passes
     * duration, so duration is in the same units as Engine.frameTime; drawSpeech shows the text
     * meanwhile.
     */
    public void say(String text, int duration) {
        this.speech = text;
        this.speechDuration = duration;
        speaking = true;
    }

    /**
     * Maps directions 1 to 4 to 0 to 3, and anything else to 0. updateState adds the result to a
     * base clip index, so each animation group holds four clips, one per direction.
     */
    public byte dirIndex(int direction) {
        int index = 0;
        switch (direction) {
            case 1:
                index = 0;
                break;
            case 2:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            default:
                break;
        }
        return (byte) index;
    }

    /**
     * Runs one tick of the state machine. It picks the state and clip for the unit's kind and
     * current state, applies that state's movement and attacks, then steps the frame counter and
     * handles the end of the clip. update() calls it only when no hit pause is running.
     */
    public void updateState() {
        // Cooldowns count down here rather than in update(), so they pause during a hit pause.
        tickCooldowns();
        drawTick++;
        byte facing = dirIndex(dir);
        // An override animation from playAnim replaces all state logic, but its active frames
        // still strike slot-0 units through attackPlayer.
        if (forcedAnim != -1) {
            selectAnim(forcedAnim);
            if (this.frame != null && this.frame.active) {
                attackPlayer();
            }
        } else {
            // Keyboard input drives only control-1 units outside kinds 2 and 7 and outside states
            // 5, 7 and 45 to 59; those states run on their own timers.
            if (kind != 2 && kind != 7 && state != 45 && state != 46 && state != 47 && state != 48 && state != 49
                    && state != 5 && state != 50 && state != 51 && state != 52 && state != 53 && state != 54
                    && state != 55 && state != 56 && state != 57 && state != 58 && state != 59 && state != 7
                    && control == 1) {
                // The delay is recomputed every tick: 2 by default, 1 in FAST_STATES.
                frameDelay = 2;
                for (int index = 0; index < FAST_STATES.length; index++) {
                    if (state == FAST_STATES[index]) {
                        frameDelay = 1;
                    }
                }
                // With no key held, an unlocked and unstunned unit in a non-fast state goes idle;
                // fast states such as attacks finish first because their delay is 1.
                if (!Engine.keyUp && !Engine.keyDown && !Engine.keyLeft && !Engine.keyRight && !Engine.keyFire
                        && frameDelay != 1 && !isPlayerLocked() && !isHitStunned()) {
                    state = 0;
                } else if ((Engine.keyUp || Engine.keyDown || Engine.keyLeft || Engine.keyRight) && state != 2
                        && !isPlayerLocked() && !isHitStunned() && !Engine.keyFire && state == 0) {
                    state = 1;
                }
                // Engine state 62 with sub-state 0, or forceWalk, keeps the walk state on even
                // with no input.
                if (Engine.state == 62 && Engine.subState == 0 || forceWalk) {
                    state = 1;
                }
                if (Engine.riding) {
                    frameDelay = 1;
                }
            }
            // Kind decides the animation scheme: kind 0 uses animIndex or direction clips, kind 1
            // runs the full state machine, and kinds 2 to 5 play animIndex.
            switch (kind) {
                case 0:
                    // An out-of-range animIndex is reset to 0 before use.
                    if (animIndex >= animations.length) {
                        animIndex = 0;
                    }
                    // With direction clips, state 0 uses clips 0 to 3 and state 1 uses clips 4 to
                    // 7; other states keep the current sequence.
                    if (useDirAnim) {
                        switch (state) {
                            case 0:
                                selectAnim(facing);
                                break;
                            case 1:
                                selectAnim(facing + 4);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    selectAnim(animIndex);
                    break;
                case 1:
                    // Kind-1 clips come in groups of four by facing: +0 idle, +4 walk, +8 riding
                    // walk, +12 attack, +16 hit and +20 death, with +24 and +28 used by casts and
                    // recovery.
                    switch (state) {
                        case 0:
                            selectAnim(facing + 0);
                            // Only facing index 1 (dir 2) plays idle variants. With idleTicks at
                            // 45, 45 % 60 is 45, which is above 40, so clip 33 plays at delay 3;
                            // from 150 on, clip 34 replaces it.
                            if (facing == 1 && !Tradition.INSTANCE.game.suppressIdle) {
                                if (idleTicks % 60 > 40) {
                                    frameDelay = 3;
                                    selectAnim(33);
                                }
                                if (idleTicks >= 150) {
                                    selectAnim(34);
                                }
                            }
                            break;
                        case 1:
                            if (slot == 0) {
                                if (Engine.riding) {
                                    selectAnim(facing + 8);
                                    break;
                                }
                                selectAnim(facing + 4);
                                break;
                            }
                            selectAnim(facing + 4);
                            break;
                        case 2:
                            frameDelay = 1;
                            if (slot == 0) {
                                // The slot-0 unit gets the attack clip only for weapon types 0 and
                                // 3; other weapons keep the current sequence in this state.
                                switch (weaponType) {
                                    case 0:
                                        selectAnim(facing + 12);
                                        break;
                                    case 3:
                                        selectAnim(facing + 12);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                selectAnim(facing + 12);
                            }
                            if (slot == 0) {
                                // Dash: speed takes dashSpeed, which then drops by 1, and the unit
                                // moves only while the lowered value is above 1. With dashSpeed 4
                                // it moves 4, then 3, then stops when the value reaches 1; speed
                                // then returns to baseSpeed.
                                if (dashing && this.frame != null) {
                                    speed = dashSpeed;
                                    if (dashSpeed > 1) {
                                        dashSpeed--;
                                    }
                                    if (dashSpeed > 1 && Tradition.INSTANCE.game.canMove(this)) {
                                        Tradition.INSTANCE.game.movePlayer(backDir(), speed);
                                    }
                                    speed = baseSpeed;
                                }
                            }
                            // On an active frame, a kind-1 unit of any type but 0 strikes through
                            // attackPlayer; type 0 casts skill 26 through castStrike.
                            if (this.frame != null && this.frame.active) {
                                if (type != 0 && kind == 1) {
                                    attackPlayer();
                                } else {
                                    castStrike();
                                }
                            }
                            break;
                        case 6:
                            frameDelay = 1;
                            selectAnim(facing + 12);
                            if (this.frame != null) {
                                // While repeats remain, each active frame turns the unit around
                                // and steps frameIndex back one, so the advance below lands on the
                                // same frame and the strike repeats.
                                if (this.frame.active && repeatCount > 0) {
                                    face(backDir());
                                    repeatCount--;
                                    frameIndex--;
                                    if (type != 0 && control == 0) {
                                        attackPlayer();
                                    } else {
                                        castStrike();
                                    }
                                } else {
                                    // Once the repeats are spent, the unit slides by the decaying
                                    // dashSpeed. A blocked move sets dashSpeed to 1, which ends
                                    // the slide, and updateJump arcs jumpHeight.
                                    speed = dashSpeed;
                                    if (dashSpeed > 1) {
                                        dashSpeed--;
                                    }
                                    if (Tradition.INSTANCE.game.canMove(this)) {
                                        shift(backDir(), speed);
                                    } else {
                                        dashSpeed = 1;
                                    }
                                    speed = baseSpeed;
                                    updateJump();
                                }
                            }
                            break;
                        case 7:
                            frameDelay = 1;
                            if (slot == 0) {
                                switch (weaponType) {
                                    case 0:
                                        selectAnim(facing + 47);
                                        break;
                                    case 1:
                                        selectAnim(facing + 43);
                                        // Weapon 1 takes four movement steps per tick, each of
                                        // skillLevels[2] * 2 + 3 pixels and each followed by a
                                        // steal attempt; at level 2 that is 7 per step, 28 per
                                        // tick. A step is taken only when canMove allows it.
                                        for (int step = 0; step < 4; step++) {
                                            speed = skillLevels[2] * 2 + 3;
                                            if (dashSpeed > 1) {
                                                dashSpeed--;
                                            }
                                            if (Tradition.INSTANCE.game.canMove(this)) {
                                                Tradition.INSTANCE.game.movePlayer(oppositeDir(dir), speed);
                                                steal();
                                            }
                                        }
                                        speed = baseSpeed;
                                        break;
                                    case 2:
                                        selectAnim(facing + 39);
                                        break;
                                    case 3:
                                        // Weapon 3 spin: frames 4 to 8 use delay 2, and past frame
                                        // 8 each remaining spinCount rewinds to frame 6 for
                                        // another turn. isInvincible reports true for this state
                                        // with this weapon.
                                        if (frameIndex > 3 && frameIndex <= 8) {
                                            frameDelay = 2;
                                        }
                                        if (frameIndex > 8 && spinCount > 0) {
                                            spinCount--;
                                            frameIndex = 6;
                                        }
                                        selectAnim(32);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            }
                            selectAnim(facing + 12);
                            break;
                        case 12:
                            frameDelay = 1;
                            selectAnim(facing + 12);
                            if (this.frame != null) {
                                // Recoil: frame 1 is held for recoilCount ticks while shakeX
                                // jitters by 2, following the parity of Engine.tick.
                                if (frameIndex == 1 && recoilCount > 0) {
                                    frameIndex--;
                                    recoilCount--;
                                    if (Engine.tick % 2 == 0) {
                                        shakeX -= 2;
                                    } else {
                                        shakeX += 2;
                                    }
                                } else if (this.frame.active) {
                                    if (type != 0 && control == 0 && !attackPlayer()) {}
                                    // After the recoil, each active frame slides the unit by the
                                    // decaying dashSpeed, through movePlayer for slot 0 and shift
                                    // otherwise.
                                    speed = dashSpeed;
                                    if (dashSpeed > 1) {
                                        dashSpeed--;
                                    }
                                    if (Tradition.INSTANCE.game.canMove(this)) {
                                        if (slot == 0) {
                                            Tradition.INSTANCE.game.movePlayer(backDir(), speed);
                                        } else {
                                            shift(backDir(), speed);
                                        }
                                    } else {
                                        dashSpeed = 1;
                                    }
                                    speed = baseSpeed;
                                }
                            }
                            break;
                        case 20:
                            {
                                // The hit shake moves shakeX by shakeAmount, alternating direction
                                // with each tick.
                                if (hitTimer % 2 == 0) {
                                    shakeX -= shakeAmount;
                                } else {
                                    shakeX += shakeAmount;
                                }
                                // enterHitState switches to state 21 and returns 0, so this case
                                // lasts one tick: hitTimer becomes 1, and the stun itself runs in
                                // state 21. Only when hitStunFrames is 0 does hitTimer exceed it
                                // here, which sends the unit straight to state 0.
                                int hitState = enterHitState();
                                playHitAnim(hitState, facing);
                                hitTimer++;
                                if (hitTimer > hitStunFrames) {
                                    hitCount++;
                                    state = (byte) hitState;
                                    onStateEnter(state);
                                }
                                break;
                            }
                        case 21:
                            // The stun counts hitStunFrames down with speed 0. hitUnit sets 4, so
                            // the unit stays here four ticks (3, 2, 1, 0) before going idle;
                            // hitPlayer sets 2.
                            selectAnim(facing + 16);
                            speed = 0;
                            hitStunFrames--;
                            if (hitStunFrames <= 0) {
                                state = 0;
                                speed = baseSpeed;
                                // A riding type-0 unit comes back at speed 9 instead of baseSpeed.
                                if (type == 0 && Engine.riding) {
                                    speed = 9;
                                }
                            }
                            break;
                        case 30:
                            selectAnim(facing + 20);
                            break;
                        case 31:
                            // Slot 0 uses clip facing + 19 here, and other units use facing + 12.
                            if (slot == 0) {
                                selectAnim(facing + 19);
                            } else {
                                selectAnim(facing + 12);
                            }
                            // Each active frame spawns a tile effect at the unit's tile; posX 100
                            // gives tile column 6.
                            if (this.frame != null && this.frame.active) {
                                Engine.spawnTileEffect(1, 4, posX / 16, posY / 16, 0, 0, 0, 0);
                            }
                            break;
                        case 44:
                            selectAnim(facing + 43);
                            break;
                        case 45:
                            // A timed pause on clip 26 for 27 ticks, then idle with canAct
                            // restored.
                            selectAnim(26);
                            stateTimer++;
                            if (stateTimer >= 27) {
                                stateTimer = 0;
                                state = 0;
                                prevState = 0;
                                canAct = true;
                            }
                            break;
                        case 46:
                            // Three phases: a wind-up on clip 24 until an active frame, then 61
                            // ticks on clip 25 that call attackPlayer every tick, then 41 ticks of
                            // recovery on clip 26 before idle.
                            switch (phase) {
                                case 1:
                                    speed = 0;
                                    if (this.frame != null && this.frame.active) {
                                        phase = 2;
                                    }
                                    selectAnim(24);
                                    break;
                                case 2:
                                    {
                                        speed = baseSpeed;
                                        stateTimer++;
                                        frameDelay = 1;
                                        if (stateTimer > 60) {
                                            stateTimer = 0;
                                            phase = 3;
                                        }
                                        attackPlayer();
                                        selectAnim(25);
                                        break;
                                    }
                                case 3:
                                    speed = 0;
                                    stateTimer++;
                                    frameDelay = 2;
                                    if (stateTimer > 40) {
                                        stateTimer = 0;
                                        speed = baseSpeed;
                                        state = 0;
                                        prevState = 0;
                                        phase = 1;
                                        comboStep = 0;
                                        canAct = true;
                                    }
                                    selectAnim(26);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 47:
                            // Wind-up on facing + 24 until an active frame casts skill 9 once;
                            // phase 2 plays facing + 12 to its last frame, and phase 3 recovers on
                            // facing + 28 for 31 ticks.
                            switch (phase) {
                                case 1:
                                    speed = 0;
                                    if (this.frame != null && this.frame.active) {
                                        phase = 2;
                                        selectAnim(facing + 12);
                                        Engine.skills[9].cast(this, facing, 9, 0, 0);
                                    }
                                    selectAnim(facing + 24);
                                    break;
                                case 2:
                                    stateTimer++;
                                    frameDelay = 1;
                                    if (frameIndex >= sequence.frameIndices.length - 1) {
                                        stateTimer = 0;
                                        phase = 3;
                                    }
                                    selectAnim(facing + 12);
                                    break;
                                case 3:
                                    speed = 0;
                                    stateTimer++;
                                    frameDelay = 2;
                                    if (stateTimer > 30) {
                                        stateTimer = 0;
                                        speed = baseSpeed;
                                        state = 0;
                                        prevState = 0;
                                        phase = 1;
                                        comboStep = 0;
                                        canAct = true;
                                    }
                                    selectAnim(facing + 28);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 48:
                            // Plays clip 28 in place. Its active frame ends the state and applies
                            // status 11 for 150 ticks, which berserk turns into +50% attack and
                            // -50% defense.
                            selectAnim(28);
                            speed = 0;
                            if (this.frame != null && this.frame.active) {
                                speed = baseSpeed;
                                state = 0;
                                prevState = 0;
                                setStatus(11, 150);
                                canAct = true;
                            }
                            break;
                        case 49:
                            // The active frame of clip 24 puts Engine.player into state 50, unless
                            // it is in the death state 30.
                            selectAnim(24);
                            speed = 0;
                            if (this.frame != null && this.frame.active) {
                                speed = baseSpeed;
                                state = 0;
                                prevState = 0;
                                if (Engine.player.state != 30) {
                                    Engine.player.state = 50;
                                }
                                canAct = true;
                            }
                            break;
                        case 50:
                            // Holds clip 56 for 101 ticks at delay 2. Unlike most other special
                            // states, it does not set canAct.
                            selectAnim(56);
                            stateTimer++;
                            frameDelay = 2;
                            if (stateTimer > 100) {
                                stateTimer = 0;
                                speed = baseSpeed;
                                state = 0;
                                prevState = 0;
                                phase = 1;
                            }
                            break;
                        case 51:
                            // Phase 1 counts active frames on clip 25: the first four each spawn
                            // effect 111 with a different pair of ±2 arguments, and the fifth
                            // calls spawnUnits with 4 and 111 and moves to phase 2.
                            switch (phase) {
                                case 1:
                                    selectAnim(25);
                                    frameDelay = 2;
                                    if (this.frame != null && this.frame.active) {
                                        stateTimer++;
                                        switch (stateTimer) {
                                            case 1:
                                                Engine.spawnEffect(111, 27, 2, -2, 0, 0, 0, 0);
                                                break;
                                            case 2:
                                                Engine.spawnEffect(111, 27, -2, -2, 0, 0, 0, 0);
                                                break;
                                            case 3:
                                                Engine.spawnEffect(111, 27, -2, 2, 0, 0, 0, 0);
                                                break;
                                            case 4:
                                                Engine.spawnEffect(111, 27, 2, 2, 0, 0, 0, 0);
                                                break;
                                            case 5:
                                                phase = 2;
                                                stateTimer = 0;
                                                Tradition.INSTANCE.game.spawnUnits(4, 111, null, -1, 1);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    break;
                                case 2:
                                    // Heals maxHp / 1000 per tick while below the maximum, so a
                                    // unit with maxHp under 1000 heals nothing and one with 5000
                                    // heals 5. Phase 2 ends after 1800 ticks or once the game
                                    // reports no summons alive. updateStatus skips this state
                                    // entirely.
                                    if (hp < maxHp) {
                                        hp += maxHp / 1000;
                                    }
                                    stateTimer++;
                                    if (stateTimer == 1800 || !Tradition.INSTANCE.game.summonsAlive) {
                                        stateTimer = 0;
                                        speed = baseSpeed;
                                        state = 0;
                                        prevState = 0;
                                        phase = 1;
                                        canAct = true;
                                    }
                                    selectAnim(26);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 52:
                            // Counts active frames: the first casts skill 13, and the third
                            // returns the unit to idle.
                            speed = 0;
                            if (this.frame != null && this.frame.active) {
                                stateTimer++;
                                switch (stateTimer) {
                                    case 1:
                                        Engine.skills[13].cast(this, facing, 13, 0, 0);
                                        break;
                                    case 3:
                                        stateTimer = 0;
                                        speed = baseSpeed;
                                        state = 0;
                                        prevState = 0;
                                        canAct = true;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            selectAnim(facing + 24);
                            break;
                        case 53:
                            switch (phase) {
                                case 1:
                                    // Phase 1 stands still and casts skill 14 at ticks 10, 20, 30,
                                    // 40 and 50, then restarts the clip for phase 2 after tick 51.
                                    // Phase 2 plays clip 29 to its last frame and sets
                                    // attackLanded on active frames; phase 3 recovers on clip 30
                                    // for 51 ticks.
                                    speed = 0;
                                    stateTimer++;
                                    switch (stateTimer) {
                                        case 10:
                                            Engine.skills[14].cast(this, 0, 14, 0, 0);
                                            break;
                                        case 20:
                                            Engine.skills[14].cast(this, 0, 14, 0, 0);
                                            break;
                                        case 30:
                                            Engine.skills[14].cast(this, 0, 14, 0, 0);
                                            break;
                                        case 40:
                                            Engine.skills[14].cast(this, 0, 14, 0, 0);
                                            break;
                                        case 50:
                                            Engine.skills[14].cast(this, 0, 14, 0, 0);
                                            break;
                                        default:
                                            break;
                                    }
                                    if (stateTimer > 50) {
                                        phase = 2;
                                        stateTimer = 0;
                                        frameIndex = 0;
                                    }
                                    selectAnim(28);
                                    break;
                                case 2:
                                    stateTimer++;
                                    frameDelay = 2;
                                    if (this.frame.active) {
                                        attackLanded = true;
                                    }
                                    if (frameIndex >= sequence.frameIndices.length - 1) {
                                        stateTimer = 0;
                                        phase = 3;
                                    }
                                    selectAnim(29);
                                    break;
                                case 3:
                                    speed = 0;
                                    stateTimer++;
                                    frameDelay = 2;
                                    if (stateTimer > 50) {
                                        stateTimer = 0;
                                        speed = baseSpeed;
                                        state = 0;
                                        prevState = 0;
                                        phase = 1;
                                        comboStep = 0;
                                        canAct = true;
                                    }
                                    selectAnim(30);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 54:
                            // The active frame of clip 25 ends the state and gives Engine.player
                            // status 16 for 80 ticks, which lowers its defense by 25%.
                            selectAnim(25);
                            speed = 0;
                            if (this.frame != null && this.frame.active) {
                                speed = baseSpeed;
                                state = 0;
                                prevState = 0;
                                Engine.player.setStatus(16, 80);
                                canAct = true;
                            }
                            break;
                        case 55:
                            // On the first active tick, casts skill 23 on Engine.player at that
                            // unit's own level and damages it through hitPlayer with skill 15; the
                            // state ends with the clip.
                            speed = 0;
                            selectAnim(24);
                            if (this.frame.active) {
                                stateTimer++;
                                if (stateTimer == 1) {
                                    Engine.skills[23].cast(Engine.player, 0, 23, Engine.player.skillLevels[23], 0);
                                    Engine.player.hitPlayer(this, (byte) 15);
                                }
                            }
                            if (frameIndex >= sequence.frameIndices.length - 1) {
                                stateTimer = 0;
                                state = 0;
                                prevState = 0;
                                canAct = true;
                            }
                            break;
                        case 56:
                            // Pins the unit to the shared portal position every tick for 31 ticks;
                            // on the exit tick the shadow and hp bar come back. Clip 27 is
                            // selected after the exit branch, so it stays selected on that tick
                            // too.
                            posX = PORTALS[portalIndex][0];
                            posY = PORTALS[portalIndex][1];
                            speed = 0;
                            stateTimer++;
                            if (stateTimer > 30) {
                                stateTimer = 0;
                                state = 0;
                                prevState = 0;
                                canAct = true;
                                this.shadowVisible = true;
                                showHpBar = true;
                                selectAnim(0);
                            }
                            selectAnim(27);
                            break;
                        case 57:
                            // Phase 1 loops frames 0 to 7 of facing + 24 for 21 ticks, then jumps
                            // to frame 8. Phase 2 casts skill 35 on the first and third active
                            // ticks and ends with the clip.
                            selectAnim(facing + 24);
                            frameDelay = 1;
                            switch (phase) {
                                case 1:
                                    speed = 0;
                                    stateTimer++;
                                    if (frameIndex > 7) {
                                        frameIndex = 0;
                                    }
                                    if (stateTimer > 20) {
                                        phase = 2;
                                        stateTimer = 0;
                                        frameIndex = 8;
                                    }
                                    break;
                                case 2:
                                    frameDelay = 2;
                                    if (this.frame.active) {
                                        stateTimer++;
                                        switch (stateTimer) {
                                            case 1:
                                                Engine.skills[35].cast(this, facing, 35, 0, 0);
                                                break;
                                            case 3:
                                                Engine.skills[35].cast(this, facing, 35, 0, 0);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                    if (frameIndex >= sequence.frameIndices.length - 1) {
                                        stateTimer = 0;
                                        state = 0;
                                        prevState = 0;
                                        canAct = true;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case 58:
                            // Casts the unit's first listed skill once, on the first active tick,
                            // and ends with the clip; skillIds must be non-null.
                            speed = 0;
                            selectAnim(facing + 12);
                            if (this.frame != null && this.frame.active) {
                                stateTimer++;
                                if (stateTimer == 1) {
                                    Engine.skills[skillIds[0]].cast(this, facing, skillIds[0], 0, 0);
                                }
                            }
                            if (frameIndex >= sequence.frameIndices.length - 1) {
                                stateTimer = 0;
                                state = 0;
                                prevState = 0;
                                canAct = true;
                            }
                            break;
                        case 59:
                            // Plays clip 55 to its last frame while standing still, then idles
                            // without touching canAct.
                            selectAnim(55);
                            speed = 0;
                            if (frameIndex >= sequence.frameIndices.length - 1) {
                                speed = baseSpeed;
                                state = 0;
                                prevState = 0;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                    // Kinds 2 to 5 play animIndex; an out-of-range value falls back to clip 0
                    // inside selectAnim.
                    selectAnim(animIndex);
                    break;
                default:
                    break;
            }
        }
        // Advance the current animation
        if (sequence != null) {
            // frameIndex can be negative after state 6 steps it back, so it is clamped before the
            // lookup; frame stays unchanged while frameIndex is past the end.
            if (frameIndex < sequence.frameIndices.length) {
                if (frameIndex < 0) {
                    frameIndex = 0;
                }
                frameId = sequence.frameIndices[frameIndex];
                this.frame = frames[frameId];
                frameTotal = sequence.frameCount;
            }
            // frameIndex advances once every frameDelay ticks; with delay 2, it moves one frame on
            // every second call.
            frameTick++;
            if (frameTick % frameDelay == 0) {
                frameIndex++;
                frameTick = 0;
            }
            // At the end of the clip, frameIndex is parked at sequence.frameCount, one past the last
            // index. The bounds check at the top of this block then skips the lookup, so the
            // previous frame stays on screen.
            if (frameIndex >= sequence.frameCount) {
                // On death the clip holds its last frame, and four ticks later a unit of any type
                // but 0 is queued in removedUnits, given the death effect and removed from the
                // game; type 0 ends the game instead. The listed types skip defeatedUnits.
                if (state == 30) {
                    frameIndex = (byte) sequence.frameCount;
                    deathTimer++;
                    if (deathTimer > 3) {
                        deathTimer = 0;
                        if (type != 0) {
                            switch (type) {
                                case 23:
                                case 24:
                                case 27:
                                case 28:
                                case 33:
                                case 36:
                                case 37:
                                case 56:
                                case 63:
                                case 64:
                                case 65:
                                case 66:
                                case 67:
                                case 68:
                                case 69:
                                case 70:
                                case 107:
                                case 129:
                                case 146:
                                    break;
                                default:
                                    Engine.defeatedUnits.addElement(this);
                                    break;
                            }
                            Engine.removedUnits.addElement(this);
                            playDeathEffect();
                            Tradition.INSTANCE.game.removeUnit(slot, 0, 0);
                        } else {
                            Engine.gameOver();
                        }
                    }
                    return;
                }
                // A unit in state 20 parks on the last frame instead of looping or going idle.
                if (state == 20) {
                    frameIndex = (byte) sequence.frameCount;
                    return;
                }
                // loopCount -1 loops forever. With loopCount 2, the clip wraps twice (the count
                // goes to 1, then 0), and at the third end the count drops below 0, is held at 0
                // and the clip parks; each later tick repeats this, so the clip stays parked.
                if (loopCount == -1) {
                    onAnimEnd();
                } else {
                    loopCount--;
                    if (loopCount < 0) {
                        loopCount = 0;
                        frameIndex = (byte) sequence.frameCount;
                    } else {
                        onAnimEnd();
                    }
                }
            }
        }
    }

    /**
     * Casts skill 22 on the unit at Engine.player's skill 22 level, except for types 146 and 11.
     */
    public void playDeathEffect() {
        if (type != 146 && type != 11) {
            Engine.skills[22].cast(this, 0, 22, Engine.player.skillLevels[22], 0);
        }
    }

    /**
     * Only hit state 20 selects a clip, facing + 16; updateState passes the 0 that enterHitState
     * returns, so that call selects nothing.
     */
    public void playHitAnim(int hitState, int facing) {
        switch (hitState) {
            case 20:
                if (slot == 0) {
                    selectAnim(facing + 16);
                    break;
                }
                selectAnim(facing + 16);
                break;
            default:
                break;
        }
    }

    /**
     * Switches to the stun state 21 and returns 0, which updateState later uses as the state to
     * enter when the hit ends.
     */
    public int enterHitState() {
        int next = 0;
        if (slot == 0) {
            state = 21;
        } else {
            state = 21;
        }
        return next;
    }

    /**
     * Frame count of a clip. getAnim measures clip 0 for an out-of-range index, and a null entry
     * gives 0.
     */
    public int getAnimLength(int index) {
        FrameSequence selected = getAnim(index);
        if (selected == null) {
            return 0;
        }
        return selected.frameIndices.length;
    }

    /**
     * An out-of-range index falls back to clip 0; animations must be non-null.
     */
    public FrameSequence getAnim(int index) {
        if (index < 0 || index >= animations.length) {
            index = 0;
        }
        return animations[index];
    }

    /**
     * Returns the hitbox of the first active frame in the clip's frame order, or null when the
     * clip is null or has no active frame.
     */
    public Rect findAttackBox(FrameSequence animation) {
        if (animation != null) {
            for (int index = 0; index < animation.frameIndices.length; index++) {
                short id = animation.frameIndices[index];
                EntityBuffer candidate = frames[id];
                if (candidate.active) {
                    return candidate.hitbox;
                }
            }
        }
        return null;
    }

    /**
     * Body box of the frame last chosen by updateState, or null before frame data is applied.
     */
    public Rect getBodyBox() {
        if (frames != null) {
            return frames[frameId].bodyBox;
        }
        return null;
    }

    /**
     * Tests whether attack clip dir - 1 + dirOffset can reach target's body; dir 3 with dirOffset
     * 12 checks clip 14. The clip's first active hitbox is placed at this unit's screen position
     * plus shake and jump, and the target's body box at its map position minus shake and jump.
     */
    public boolean canHit(Unit target, int margin, int dirOffset) {
        if (target != null && target.frame != null) {
            playerHitDir = 0;
            int animId = dir - 1 + dirOffset;
            if (animations == null) {
                return false;
            }
            FrameSequence attackAnim = getAnim(animId);
            if (attackAnim != null) {
                Rect targetBody = target.getBodyBox();
                if (targetBody == null) {
                    return false;
                }
                int targetLeft = targetBody.x + target.mapX - target.shakeX;
                int targetTop = targetBody.y + target.mapY - target.jumpHeight;
                short targetWidth = targetBody.width;
                short targetHeight = targetBody.height;
                Rect attackBox = findAttackBox(attackAnim);
                if (attackBox == null) {
                    return false;
                }
                short attackWidth = attackBox.width;
                short attackHeight = attackBox.height;
                int attackLeft = posX + Engine.offsetX + attackBox.x + shakeX;
                int attackTop = posY + Engine.offsetY + attackBox.y + jumpHeight;
                // A positive margin probes four boxes shifted left, right, up and down by margin
                // and returns true on any overlap, without setting hitDir.
                if (margin > 0) {
                    if (Engine.intersects(attackLeft + margin, attackTop, attackWidth, attackHeight, targetLeft,
                            targetTop, targetWidth, targetHeight)) {
                        return true;
                    }
                    if (Engine.intersects(attackLeft - margin, attackTop, attackWidth, attackHeight, targetLeft,
                            targetTop, targetWidth, targetHeight)) {
                        return true;
                    }
                    if (Engine.intersects(attackLeft, attackTop + margin, attackWidth, attackHeight, targetLeft,
                            targetTop, targetWidth, targetHeight)) {
                        return true;
                    }
                    if (Engine.intersects(attackLeft, attackTop - margin, attackWidth, attackHeight, targetLeft,
                            targetTop, targetWidth, targetHeight)) {
                        return true;
                    }
                } else if (Engine.intersects(attackLeft, attackTop, attackWidth, attackHeight, targetLeft, targetTop,
                        targetWidth, targetHeight)) {
                    // An exact overlap records the 0-based facing as hitDir, and also as
                    // playerHitDir when this is the slot-0 unit.
                    hitDir = (byte) (dir - 1);
                    if (slot != 0) {
                        return true;
                    }
                    playerHitDir = (byte) (dir - 1);
                    return true;
                }
            }
            // Any miss, including a miss with a margin, resets hitDir to -1; playerHitDir was
            // cleared to 0 on entry.
            hitDir = -1;
            return false;
        }
        return false;
    }

    /**
     * Reports whether target lies within 16 pixels of the line this unit faces along. Directions 1
     * and 2 move along y in shift, so they compare the x gap; 3 and 4 compare the y gap. Facing
     * dir 1 with positions 10 apart on x gives true.
     */
    public boolean isAligned(Unit target) {
        int posX = this.posX;
        int posY = this.posY;
        int otherX = target.posX;
        int otherY = target.posY;
        byte facing = dirIndex(dir);
        int dx = Math.abs(posX - otherX);
        int dy = Math.abs(posY - otherY);
        int limit = 16;
        switch (facing) {
            case 0:
            case 1:
                if (dx < limit) {
                    return true;
                }
                break;
            case 2:
            case 3:
                if (dy < limit) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Arcs jumpHeight over the current clip. Before frame length / 2 - 1 it rises by jumpVelocity
     * (growing more negative); after that it falls and is clamped at 0. With 10 frames it rises on
     * frames 0 to 3.
     */
    private void updateJump() {
        if (frameIndex < sequence.frameIndices.length / 2 - 1) {
            jumpHeight -= jumpVelocity;
        } else {
            jumpHeight += jumpVelocity;
        }
        if (jumpHeight >= 0) {
            jumpHeight = 0;
        }
    }

    /**
     * Random step length: randomRange(3, 5) for directions 1 and 2, randomRange(1, 3) for 3 and 4,
     * and 0 otherwise.
     */
    public int randomStep(int direction) {
        int step = 0;
        switch (direction) {
            case 1:
            case 2:
                step = GameUtils.randomRange(3, 5);
                break;
            case 3:
            case 4:
                step = GameUtils.randomRange(1, 3);
                break;
            default:
                break;
        }
        return step;
    }

    /**
     * Opposite of the current facing, through oppositeDir; 0 if dir is outside 1 to 4.
     */
    public byte backDir() {
        return oppositeDir(dir);
    }

    /**
     * Swaps 1 with 2 and 3 with 4 and returns 0 for any other value, the same mapping as
     * oppositeDir.
     */
    public byte invertDir(int direction) {
        int result = 0;
        switch (direction) {
            case 1:
                result = 2;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 4;
                break;
            case 4:
                result = 3;
                break;
            default:
                break;
        }
        return (byte) result;
    }

    public byte oppositeDir(int direction) {
        int result = 0;
        switch (direction) {
            case 1:
                result = 2;
                break;
            case 2:
                result = 1;
                break;
            case 3:
                result = 4;
                break;
            case 4:
                result = 3;
                break;
            default:
                break;
        }
        return (byte) result;
    }

    /**
     * Runs when state 20 hands over to the next state. Entering 20 restarts hitTimer, and any
     * state clears shakeX, except that a unit with hp 0 or less keeps its shake.
     */
    private void onStateEnter(int newState) {
        if (hp <= 0) {
            return;
        }
        switch (newState) {
            case 20:
                hitTimer = 0;
                break;
            default:
                break;
        }
        shakeX = 0;
    }

    /**
     * Zeroes the per-action step counters, the jump height and the shake offset.
     */
    public void resetCounters() {
        hitTimer = 0;
        dodgeStep = 0;
        attackStep = 0;
        guardStep = 0;
        moveStep = 0;
        flashStep = 0;
        flashCount = 0;
        evadeStep = 0;
        castStep = 0;
        chargeStep = 0;
        chargeLevel = 0;
        chargeTimer = 0;
        jumpHeight = 0;
        shakeX = 0;
    }

    /**
     * Called by updateState when a clip ends without parking. It clears the combo target after
     * states 2 and 7, rewinds the clip, and drops the unit to idle unless a lock, stun or special
     * state controls the exit.
     */
    public void onAnimEnd() {
        if (state == 2) {
            comboTarget = -1;
        }
        if (state == 7 && comboTarget != -1) {
            comboTarget = -1;
        }
        shakeX = 0;
        // Loop passes restart at restartIndex, which playAnim sets. playAnim resets it to 0 when the
        // override is cleared.
        frameIndex = restartIndex;
        // savedFrame records the restart point as well.
        savedFrame = restartIndex;
        if (!isPlayerLocked() && !isHitStunned() && !isSpecialState()) {
            state = 0;
            lastHitFrame = -1;
        }
        // Restores the unit's base delay; keyboard-driven units recompute it again on the next
        // tick.
        frameDelay = baseFrameDelay;
    }

    /**
     * Casts skill 26 in the 0-based direction of the current facing.
     */
    public void castStrike() {
        Engine.skills[26].cast(this, dir - 1, 26, 0, 0);
    }

    /**
     * Casts skill 23 on target at Engine.player's skill 23 level.
     */
    public void playHitEffect(Unit target) {
        Engine.skills[23].cast(target, 0, 23, Engine.player.skillLevels[23], 0);
    }

    /**
     * evasion is read per thousand: 150 makes roughly 15% of the randomRange(0, 1000) rolls a
     * dodge.
     */
    public boolean dodges() {
        return GameUtils.randomRange(0, 1000) < evasion;
    }

    /**
     * Applies a hit from attacker to Engine.player. It is ignored in state 59; otherwise it
     * flashes and shakes the screen, rolls damage with Engine.calcDamage, rolls a block, then
     * takes the damage from the shield before hp. hitPaused and savedFrame are set on the unit
     * this runs on, which attackPlayer makes the attacker.
     */
    public void hitPlayer(Unit attacker, byte skill) {
        if (Engine.player.state == 59) {
            return;
        }
        Engine.hitFlash = 100;
        // Starts a 2-tick shake only when none is running, so a longer shake is not cut short.
        if (Engine.shakeTime <= 0) {
            Engine.shakeTime = 2;
        }
        idleTicks = 0;
        int damage = Engine.calcDamage(attacker, Engine.player, skill);
        // A block, with a chance of blockChance() percent, cuts damage to 1 and casts skill 18.
        // Otherwise the player flinches unless it has super armor or is in state 7.
        if (GameUtils.randomRange(0, 100) < blockChance()) {
            blocked = true;
            damage = 1;
            Engine.skills[18].cast(Engine.player, 0, 18, 0, 0);
        } else if (!Engine.player.superArmor && Engine.player.state != 7) {
            Engine.player.hitFromDir = dir;
            // Flinch: state 20 with a 2-tick stun starting from frame 0, facing the attacker's
            // back direction.
            Engine.player.state = 20;
            Engine.player.hitStunFrames = 2;
            Engine.player.hitTimer = 0;
            Engine.player.frameIndex = 0;
            Engine.player.dir = attacker.backDir();
            savedFrame = frameIndex;
            Engine.player.knockedBack = true;
            Engine.player.lastHitFrame = frameIndex;
            hitPaused = true;
        }
        // The attacker's critical flag shows the damage in style 2 and is used up by this one hit.
        if (attacker.critical) {
            attacker.critical = false;
            Engine.showDamage(Engine.player, damage, 2);
        } else {
            Engine.showDamage(Engine.player, damage, 1);
        }
        // The shield absorbs damage first
        if (shield > 0) {
            // A shield of 10 against damage 15 leaves remaining -5, so the shield drops to 0 and
            // hp loses 5. A shield of 20 against 15 keeps 5, and hp is untouched.
            int remaining = shield - damage;
            if (remaining < 0) {
                shield = 0;
                Engine.player.hp += remaining;
            } else {
                shield -= damage;
            }
        } else {
            Engine.player.hp -= damage;
        }
        Tradition.INSTANCE.game.onPlayerHit(Engine.player);
    }

    /**
     * Block percent from Engine.player's skill 18 level: level 0 gives 5, level 3 gives 20.
     */
    public int blockChance() {
        return Engine.player.skillLevels[18] * 5 + 5;
    }

    /**
     * Percent from Engine.player's skill 19 level: level 0 gives 10, level 2 gives 30.
     */
    public int counterChance() {
        return Engine.player.skillLevels[19] * 10 + 10;
    }

    /**
     * Applies skill damage, computed from Engine.player's stats, to target. Nothing happens when
     * target is in state 49 or this unit is in 45, 51, 52, 54, 55, 56 or 57. Targets in states 46,
     * 47, 48 or 5, and any target while this unit is in 50 or 53, are immune during phases 1 and
     * 2.
     */
    public void hitUnit(Unit target, byte skill) {
        if (target.state != 49 && state != 51 && state != 52 && state != 54 && state != 45 && state != 55
                && state != 56 && state != 57) {
            if (target.state == 46 || target.state == 47 || target.state == 48 || target.state == 5 || state == 50
                    || state == 53) {
                switch (target.phase) {
                    case 1:
                    case 2:
                        return;
                    default:
                        break;
                }
            }
            target.lastHitFrame = frameIndex;
            // Damage always uses Engine.player as the source, whichever unit this runs on;
            // weakHits caps it at 1, and the floor further down keeps it at least 1.
            int damage = Engine.skills[skill].damage(Engine.player, target);
            if (weakHits) {
                damage = 1;
            }
            target.updateThreat();
            // Hits on type 146 are counted in the game counter "attackCount"; the fifth one runs a
            // script and returns before any damage, stun or knock-back, and later hits continue
            // normally.
            if (target.type == 146) {
                attackCount = Tradition.INSTANCE.game.getCounter("attackCount");
                attackCount++;
                Tradition.INSTANCE.game.setCounter("attackCount", attackCount);
                if (attackCount == 5) {
                    Tradition.INSTANCE.game.runScript("/gs-3.s");
                    return;
                }
            }
            hitPaused = true;
            target.knockedBack = true;
            target.revealHpBar(damage);
            target.prevState = target.state;
            // Without super armor, the target is stunned for 4 ticks from frame 0. A target in
            // phase 3 keeps its current state but still has its stun fields reset.
            if (!target.superArmor) {
                if (target.phase != 3) {
                    target.state = 20;
                }
                target.hitStunFrames = 4;
                target.hitTimer = 0;
                target.frameIndex = 0;
            }
            target.hitWeapon = weaponType;
            target.hitFromDir = dir;
            // The target turns to the inverse of Engine.player's facing.
            target.dir = invertDir(Engine.player.dir);
            if (damage <= 0) {
                damage = 1;
            }
            target.hp -= damage;
            // A critical from Engine.player is used up here and adds a 2-tick hit stop and a
            // screen shake.
            if (Engine.player.critical) {
                Engine.player.critical = false;
                Engine.hitStop = 2;
                Engine.shake(3, 5);
                Engine.showDamage(target, damage, 2);
            } else {
                Engine.showDamage(target, damage, 1);
            }
            if (target.hp <= 0) {
                Tradition.INSTANCE.game.onUnitKilled(target, target.slot);
            }
            // The hit lifts status-based speed and action limits until updateStatus applies them
            // again on the next update.
            target.canAct = true;
            target.speed = target.baseSpeed;
            return;
        }
    }

    /**
     * Uses the current frame's hitbox at the map position to pick off units, skipping element 0 of
     * Engine.units. It checks kind-1 units that are not keyboard-driven, are on screen, have not
     * been stolen from, are within 20 pixels vertically, are not above -50 jump height, are not
     * invincible and were not already hit on this frame. Each such unit whose body box overlaps
     * gets one steal roll.
     */
    public void steal() {
        int boxX = frame.hitbox.x + mapX;
        int boxY = frame.hitbox.y + mapY;
        short boxW = frame.hitbox.width;
        short boxH = frame.hitbox.height;
        int posY = this.posY;
        for (int index = 1; index < Engine.units.size(); index++) {
            Unit target = (Unit) Engine.units.elementAt(index);
            if (!target.stolen && target.control != 1 && target.kind == 1 && target.frame != null
                    && Engine.isOnScreen(target)) {
                int targetLeft = target.posX + Engine.offsetX + target.frame.bodyBox.x + target.shakeX;
                int targetTop = target.posY + Engine.offsetY + target.frame.bodyBox.y + target.jumpHeight;
                short targetWidth = target.frame.bodyBox.width;
                short targetHeight = target.frame.bodyBox.height;
                int targetPosY = target.posY;
                int range = 20;
                // The vertical check is strict: a thief at posY 100 reaches targets at posY 81 to
                // 119.
                if (target.lastHitFrame != frameIndex
                        && posY > targetPosY - range && posY < targetPosY + range
                        && target.jumpHeight > -50 && !target.isInvincible()
                        && Engine.intersects(boxX, boxY, boxW, boxH, targetLeft, targetTop, targetWidth,
                                targetHeight)) {
                    // A successful roll marks the target, shows status 5 for 12 ticks, casts skill
                    // 29, stuns it and deals skill 2 damage through hitUnit; the lines after
                    // hitUnit set the hit timer, frame, weapon and facing again.
                    int loot = trySteal(target);
                    if (loot != -1) {
                        target.lastHitFrame = frameIndex;
                        target.setStatus(5, 12);
                        Engine.skills[29].cast(target, target.dir - 1, 29, 0, 0);
                        target.stolen = true;
                        target.updateThreat();
                        stealHits++;
                        target.prevState = target.state;
                        if (!target.superArmor) {
                            target.state = 20;
                        }
                        hitUnit(target, (byte) 2);
                        target.hitTimer = 0;
                        target.frameIndex = 0;
                        target.hitWeapon = weaponType;
                        target.hitFromDir = dir;
                        target.dir = backDir();
                        // Negative loot values are amounts of money
                        if (loot < 0) {
                            // Money loot shows a fixed message with the amount for 500, and money
                            // rises by -loot, so -25 adds 25.
                            Engine.player.say(new StringBuffer().append("\u83b7\u5f97").append(-loot)
                                    .append(" \u91d1\u94b1").toString(), 500);
                            money -= loot;
                        } else {
                            // A non-negative loot value is passed to addItem as an item index, and
                            // its label from Engine.items is shown.
                            Tradition.INSTANCE.game.addItem((short) loot, 1, 0, -1);
                            Engine.player.say(Engine.items[loot].label, 500);
                        }
                    }
                }
            }
        }
        // stealHits counts only within this call.
        stealHits = 0;
    }

    /**
     * Returns -1 when the target's definition has no rollTables or the roll fails; a failed roll
     * shows a fixed message for 300. The success percent comes from skill 2's codes table at
     * Engine.player's skill 2 level, and a success returns rollGold's result, a negative gold
     * amount at the base values, which steal treats as money.
     */
    private int trySteal(Unit target) {
        if (Engine.unitDefs[target.type].rollTables == null) {
            return -1;
        }
        byte rate = Engine.skills[2].codes[Engine.player.skillLevels[2]];
        if (GameUtils.randomRange(0, 100) < rate) {
            return rollGold(target, 1);
        }
        Engine.player.say("\u5077\u53d6\u5931\u8d25", 300);
        return -1;
    }

    /**
     * STEAL_GOLD is indexed by the skill 2 level, which must be 0 to 2. Level 1 gives -20 +
     * GameUtils.randomRange(0, -2).
     */
    private int rollGold(Unit target, int count) {
        // target and count do not affect the amount. Level 0 starts at -10 and level 2 at -30;
        // amount / 10 sets the bound of the random adjustment, -1 or -3 respectively.
        int amount = -STEAL_GOLD[Engine.player.skillLevels[2]];
        return amount + GameUtils.randomRange(0, amount / 10);
    }

    /**
     * Tests this unit's current hitbox against each slot-0 unit with hp of at least 0 and a frame.
     * A dodge shows a fixed message. Attack type 2 casts attackSkill instead of hitting, type 3
     * hits and puts this unit under status 15 for 70 ticks, and other types hit and return true at
     * once; types 2 and 3 keep scanning and end with false. this.frame must be non-null.
     */
    public boolean attackPlayer() {
        for (int index = 0; index < Engine.units.size(); index++) {
            Unit target = (Unit) Engine.units.elementAt(index);
            if (target.slot == 0 && target.hp >= 0 && target.frame != null) {
                int attackLeft = posX + Engine.offsetX + frame.hitbox.x;
                int attackTop = posY + Engine.offsetY + frame.hitbox.y;
                short attackWidth = frame.hitbox.width;
                short attackHeight = frame.hitbox.height;
                int targetLeft;
                int targetTop;
                short targetWidth;
                short targetHeight;
                if (target.slot == 0) {
                    targetLeft = target.frame.bodyBox.x + target.mapX - target.shakeX;
                    targetTop = target.frame.bodyBox.y + target.mapY - target.jumpHeight;
                    targetWidth = target.frame.bodyBox.width;
                    targetHeight = target.frame.bodyBox.height;
                } else {
                    targetLeft = target.posX + Engine.offsetX + target.frame.bodyBox.x + target.shakeX;
                    targetTop = target.posY + Engine.offsetY + target.frame.bodyBox.y + target.jumpHeight;
                    targetWidth = target.frame.bodyBox.width;
                    targetHeight = target.frame.bodyBox.height;
                }
                // Invincible targets are skipped. The hitbox is placed in screen coordinates and
                // the slot-0 body box in map coordinates, less shake and jump.
                if (!target.isInvincible() && Engine.intersects(attackLeft, attackTop, attackWidth, attackHeight,
                        targetLeft, targetTop, targetWidth, targetHeight)) {
                    if (target.dodges()) {
                        target.say("\u95ea\u907f", 500);
                    } else {
                        switch (attackType) {
                            case 2:
                                if (attackSkill > 0) {
                                    Engine.skills[attackSkill].cast(this, dir - 1, attackSkill, 0, 0);
                                }
                                break;
                            case 3:
                                playHitEffect(target);
                                // While Engine.player.invulnerable is set (status 17), damage is
                                // suppressed but the hit effect still plays.
                                if (!Engine.player.invulnerable) {
                                    hitPlayer(this, (byte) -1);
                                }
                                setStatus(15, 70);
                                break;
                            default:
                                playHitEffect(target);
                                if (!Engine.player.invulnerable) {
                                    hitPlayer(this, (byte) -1);
                                }
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Forces clip animId to play from frame 0, overriding the state machine until playAnim is
     * called again with -1. loops sets loopCount (-1 loops forever), a positive delay replaces
     * frameDelay, and a start other than -1 sets the frame that later passes restart at. For
     * example, playAnim(14, 2, 0, 3, 0) plays clip 14 from frame 0, then twice more from frame 3,
     * then parks on the last frame.
     */
    public void playAnim(int animId, int loops, int delay, int start, int flags) {
        frameIndex = 0;
        forcedAnim = (byte) animId;
        loopCount = (byte) loops;
        if (delay > 0) {
            frameDelay = (byte) delay;
        }
        if (start != -1) {
            restartIndex = (byte) start;
        }
        animFlags = (byte) flags;
        // Clearing the override restores endless looping, the base delay and restart frame 0.
        if (forcedAnim == -1) {
            loopCount = -1;
            frameDelay = baseFrameDelay;
            restartIndex = 0;
        }
    }

    /**
     * Per-tick driver. It does nothing while Engine.paused; otherwise it runs the status, then the
     * timers, then the state machine or the hit pause, then the hp bar timeout. Status runs first
     * so its speed and stat changes are in place before updateState moves the unit.
     */
    public void update() {
        if (Engine.paused) {
            return;
        }
        updateStatus();
        wanderTimer++;
        if (wanderTimer > 100) {
            // Wraps to -100 minus Engine.tick % 300, which is between -399 and -100 for a
            // non-negative tick.
            wanderTimer = -100 - Engine.tick % 300;
        }
        if (guardTimer > 0) {
            guardTimer--;
        }
        if (invincibleTimer > 0) {
            invincibleTimer--;
        }
        if (flashTimer > 0) {
            flashTimer--;
        }
        if (cooldown > 0) {
            cooldown--;
        }
        // When the removal countdown reaches 0, the unit is removed and this tick ends without a
        // state update.
        if (removeTimer > 0) {
            removeTimer--;
            if (removeTimer == 0) {
                Tradition.INSTANCE.game.removeUnit(slot, 0, 0);
                return;
            }
        }
        // During a hit pause the animation freezes; with hitPauseFrames 0 the pause lasts one
        // tick, since the timer must exceed that value.
        if (!hitPaused) {
            updateState();
        } else {
            hitPauseTimer++;
            if (hitPauseTimer > hitPauseFrames) {
                hitPauseTimer = 0;
                hitPauseFlag = 0;
                hitPaused = false;
            }
        }
        // The hp bar hides once more than 40 ticks have passed since revealHpBar.
        hpBarTimer++;
        if (hpBarTimer > 40) {
            hpBarTimer++;
            showHpBar = false;
        }
    }

    /**
     * Draws the speech text above the unit, centered on posX plus 5 and raised by one font height
     * plus the body height plus 5, then clamped inside the screen edges.
     */
    public void drawSpeech(Graphics graphics) {
        if (!shown) {
            return;
        }
        if (speaking) {
            int textWidth = Engine.font.stringWidth(speech);
            int lift = Engine.fontHeight + bodyH + 5;
            int textX = posX + Engine.offsetX - textWidth / 2 + 5;
            int textY = posY + Engine.offsetY - lift;
            if (textX < 0) {
                textX = 0;
            }
            if (textX + GameUtils.stringWidth(speech) > Engine.screenWidth) {
                textX = Engine.screenWidth - GameUtils.stringWidth(speech);
            }
            if (textY < 0) {
                textY = 0;
            }
            if (textY + Engine.fontHeight > Engine.screenHeight) {
                textY = Engine.screenHeight - Engine.fontHeight;
            }
            graphics.setColor(16777215);
            Engine.drawText(graphics, speech, textX, textY, 0, 16776960);
        }
    }

    /**
     * Draws the current frame at (x, y) part by part. Each part cuts the rectangle
     * frameRects[image][clipId] out of tiles[image], is clipped to that rectangle and is drawn
     * with the part's transform. Debug mode adds the hitbox of active frames and an outline of the
     * body box. Any exception ends drawing for this frame silently.
     */
    public void drawFrame(Graphics graphics, int x, int y) {
        try {
            if (frame != null && tiles != null) {
                for (int part = 0; part < frame.size; part++) {
                    byte image = frame.partImages[part];
                    short clipId = frame.partRects[part];
                    Rect clip = frameRects[image][clipId];
                    graphics.setClip(x + frame.partX[part], y + frame.partY[part], clip.width, clip.height);
                    GameUtils.drawRotatedRegion(graphics, tiles[image], clip.x, clip.y, clip.width, clip.height,
                            frame.partTransforms[part], x + frame.partX[part], y + frame.partY[part]);
                }
                if (Engine.debug) {
                    if (frame.active) {
                        graphics.setColor(16711680);
                        graphics.fillRect(x + frame.hitbox.x, y + frame.hitbox.y, frame.hitbox.width,
                                frame.hitbox.height);
                    }
                    graphics.setColor(15790320);
                    graphics.drawRect(x + frame.bodyBox.x, y + frame.bodyBox.y, frame.bodyBox.width,
                            frame.bodyBox.height);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * When showHpBar is set, draws a 20-pixel bar inside a 1-pixel border with the level number
     * above it. The fill width is hp * 20 / maxHp, so hp 30 of 120 gives 5 pixels; maxHp must be
     * non-zero. The color follows attackType, and other values draw color 0.
     */
    public void drawHpBar(Graphics graphics, int x, int y) {
        if (showHpBar) {
            int barColor = 0;
            int borderColor = 0;
            switch (attackType) {
                case 0:
                    barColor = 2659071;
                    break;
                case 1:
                    barColor = 16747816;
                    break;
                case 2:
                    barColor = 16777215;
                    break;
                default:
                    break;
            }
            graphics.setColor(barColor);
            graphics.fillRect(x, y, hp * 20 / maxHp, 2);
            graphics.setColor(borderColor);
            graphics.drawRect(x - 1, y - 1, 21, 3);
            // Each digit after the first moves the level text 3 pixels left, so level 12 shifts by
            // 3.
            int shift = (new StringBuffer().append(level).append("").toString().length() - 1) * 3;
            Engine.drawCount(graphics, Engine.countFont, new StringBuffer().append(level).append("").toString(),
                    x + 15 - shift, y - 8, 6, 0);
        }
    }

    /**
     * With withLayers, draws decoration layer 1 and the back effects, then the sprite, then
     * decoration layer 2 and the front effects; without it, only the sprite is drawn.
     */
    public void draw(Graphics graphics, int x, int y, boolean withLayers) {
        if (withLayers) {
            for (int index = 0; index < Engine.decorations.size(); index++) {
                ((EffectPool) Engine.decorations.elementAt(index)).paint(graphics, 1, this);
            }
            drawEffects(graphics, 1);
        }
        paint(graphics, x, y);
        if (withLayers) {
            for (int index = 0; index < Engine.decorations.size(); index++) {
                ((EffectPool) Engine.decorations.elementAt(index)).paint(graphics, 2, this);
            }
            drawEffects(graphics, 2);
        }
    }

    /**
     * Draws and then updates each bullet in the chosen layer, so bullets advance only while their
     * owner is drawn with layers. Expired bullets are passed to onEffectUpdate and removed, and
     * index-- keeps the next element from being skipped.
     */
    private void drawEffects(Graphics graphics, int layer) {
        switch (layer) {
            case 1:
                for (int index = 0; index < backEffects.size(); index++) {
                    Bullet effect = (Bullet) backEffects.elementAt(index);
                    effect.draw(graphics);
                    effect.update();
                    onEffectUpdate(effect, index, layer);
                    if (effect.lifetime <= 0L) {
                        backEffects.removeElementAt(index--);
                    }
                }
                break;
            case 2:
                for (int index = 0; index < frontEffects.size(); index++) {
                    Bullet effect = (Bullet) frontEffects.elementAt(index);
                    effect.draw(graphics);
                    effect.update();
                    onEffectUpdate(effect, index, layer);
                    if (effect.lifetime <= 0L) {
                        frontEffects.removeElementAt(index--);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * On expiry, a kind-9 bullet leaves a MonsterActor in Engine.groundEffects at its position and
     * z order; each expired bullet is deactivated.
     */
    public void onEffectUpdate(Bullet effect, int index, int layer) {
        if (effect.lifetime <= 0L) {
            switch (effect.kind) {
                case 9:
                    {
                        MonsterActor ground = new MonsterActor(effect.owner, effect.posX, effect.posY, effect.zOrder);
                        Engine.groundEffects.addElement(ground);
                        break;
                    }
                default:
                    break;
            }
            effect.deactivate();
        }
    }

    /**
     * Layer 1 goes behind the sprite and layer 2 in front; other values are dropped.
     */
    public void addBullet(Bullet effect, int layer) {
        switch (layer) {
            case 1:
                backEffects.addElement(effect);
                break;
            case 2:
                frontEffects.addElement(effect);
                break;
            default:
                break;
        }
    }

    /**
     * Counts each positive cooldown down by one; a skill is ready when its entry reaches 0.
     */
    public void tickCooldowns() {
        if (cooldownTimers != null) {
            for (int index = 0; index < cooldownTimers.length; index++) {
                if (cooldownTimers[index] > 0) {
                    cooldownTimers[index]--;
                }
            }
        }
    }

    /**
     * Renders at posX + x, posY + y: shadow, frame with shake and jump offsets, hp bar, tile
     * marks, selection marker, status icon and debug overlays. Speech timing also advances here,
     * so speech expires only while the unit is painted.
     */
    public void paint(Graphics graphics, int x, int y) {
        if (!shown) {
            return;
        }
        if (speaking) {
            speechTime += Engine.frameTime;
            if (speechTime > speechDuration) {
                speaking = false;
                speech = null;
                speechTime = 0;
            }
        }
        int screenX = posX + x;
        int screenY = posY + y;
        // lift is a tenth of the jump height: jumpHeight -25 gives lift 2, so the shadow is 15 - 4
        // = 11 pixels wide and 3 high, 2 pixels further right and down than on the ground. The
        // height stops shrinking at lift 3.
        int lift = Math.abs(jumpHeight) / 10;
        int shadowW = bodyW - lift * 2;
        int shadowH = 5 - (lift > 3 ? 3 : lift);
        if ((kind == 0 || kind == 1) && type != 98 && type != 15 && type != 70 && type != 123) {
            graphics.setColor(0);
            // Type 2 turns its shadow off during override clips 14 and 15; only state 56 turns it
            // back on.
            if (type == 2 && (forcedAnim == 14 || forcedAnim == 15)) {
                shadowVisible = false;
            }
            if (shadowVisible && type != 5 && (control == 1 || control == 0)) {
                // While riding, the shadow's position and width depend on the direction.
                if (Engine.riding) {
                    switch (dir) {
                        case 1:
                            graphics.fillArc(screenX - 1 + lift, screenY + 3 + lift, 15 - lift * 2 - 2, shadowH, 0, 360);
                            break;
                        case 2:
                            graphics.fillArc(screenX - 1 + lift, screenY + 1 + lift, 15 - lift * 2 - 2, shadowH, 0, 360);
                            break;
                        case 3:
                            graphics.fillArc(screenX + lift, screenY + 2 + lift, 15 - lift * 2, shadowH, 0, 360);
                            break;
                        case 4:
                            graphics.fillArc(screenX - 4 + lift, screenY + 2 + lift, 15 - lift * 2, shadowH, 0, 360);
                            break;
                        default:
                            break;
                    }
                } else {
                    graphics.fillArc(screenX - 2 + lift, screenY + 2 + lift, 15 - lift * 2, shadowH, 0, 360);
                }
            }
        }
        // Centers the 20-pixel hp bar on the body box: bodyX -6 with bodyW 12 gives screenX - 10.
        int barX = screenX + (bodyX - (20 - bodyW) / 2);
        int barY = screenY + 10;
        // While blinking, the frame is drawn on two of every four ticks, when timer % 4 is 2 or 3.
        if (blinkTimer > 0) {
            blinkTimer--;
            if (blinkTimer % 4 > 1) {
                drawFrame(graphics, screenX + shakeX, screenY + jumpHeight);
            }
        } else {
            drawFrame(graphics, screenX + shakeX, screenY + jumpHeight);
        }
        drawHpBar(graphics, barX, barY);
        // Each marked tile is outlined at map position (col * 16, row * 16) plus the camera
        // offset.
        if (markedTiles.size() > 0) {
            for (int index = 0; index < markedTiles.size(); index++) {
                int[] tile = (int[]) markedTiles.elementAt(index);
                int row = tile[0];
                int col = tile[1];
                graphics.setColor(16711935);
                graphics.drawRect(Engine.offsetX + col * 16, Engine.offsetY + row * 16, 15, 15);
                graphics.setColor(16777215);
            }
        }
        // The selected kind-0 unit moves bobOffset back and forth between -2 and 2 and, in hud
        // mode 5 with a description, gets a marker above its body.
        if (kind == 0 && Engine.selectedUnit == slot) {
            if (bobUp) {
                bobOffset++;
                if (bobOffset > 1) {
                    bobUp = false;
                }
            } else {
                bobOffset--;
                if (bobOffset < -1) {
                    bobUp = true;
                }
            }
            if (description != null && Engine.hudMode == 5) {
                Engine.drawMarker(graphics, barX - 4, screenY + bodyY - 19);
            }
        }
        // The status icon sits above the body; drawStatus raises iconOffset during status 5, and
        // endStatus resets it.
        drawStatus(graphics, screenX, screenY - bodyH - 10 - iconOffset);
        // In debug mode, kind-1 units of any type but 0 show their threat and draw their sight,
        // chase and attack ranges as circles.
        if (type != 0 && kind == 1 && Engine.debug) {
            graphics.setColor(16776960);
            graphics.drawString(new StringBuffer().append("").append(threat).toString(), screenX, screenY - bodyH, Graphics.HCENTER | Graphics.BOTTOM);
            drawSightRange(graphics, screenX - sightRange + 6, screenY - sightRange + 3);
            drawChaseRange(graphics, screenX - chaseRange + 6, screenY - chaseRange + 3);
            drawAttackRange(graphics, screenX - attackRange + 6, screenY - attackRange + 3);
        }
    }

    /**
     * Sets threat from the share of hp lost: maxHp 200 with hp 150 is 25% and gives 200, and above
     * 80% it drops to Integer.MIN_VALUE. When hp is above maxHp the share is negative and threat
     * stays as it was; maxHp must be non-zero.
     */
    public void updateThreat() {
        int lostPercent = (maxHp - hp) * 100 / maxHp;
        if (lostPercent > 80) {
            threat = Integer.MIN_VALUE;
        } else if (lostPercent > 50) {
            threat = 300;
        } else if (lostPercent > 20) {
            threat = 200;
        } else if (lostPercent > 10) {
            threat = 100;
        } else if (lostPercent >= 0) {
            threat = 50;
        }
    }

    public void clearThreat() {
        threat = 0;
    }

    /**
     * Dotted circle of radius sightRange whose bounding box starts at (x, y); the stroke is set
     * back to solid afterwards, as in the chase and attack versions below.
     */
    private void drawSightRange(Graphics graphics, int x, int y) {
        graphics.setColor(16776960);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawArc(x, y, sightRange * 2, sightRange * 2, 0, 360);
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    private void drawChaseRange(Graphics graphics, int x, int y) {
        graphics.setColor(65280);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawArc(x, y, chaseRange * 2, chaseRange * 2, 0, 360);
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    private void drawAttackRange(Graphics graphics, int x, int y) {
        graphics.setColor(16711680);
        graphics.setStrokeStyle(Graphics.DOTTED);
        graphics.drawArc(x, y, attackRange * 2, attackRange * 2, 0, 360);
        graphics.setStrokeStyle(Graphics.SOLID);
    }

    /**
     * Switches the current clip without touching frameIndex, so the new clip continues from the
     * old position; the bounds check in updateState covers shorter clips. Null animations are
     * ignored, and out-of-range indices use clip 0.
     */
    public void selectAnim(int index) {
        if (animations == null) {
            return;
        }
        if (index < 0 || index >= animations.length) {
            index = 0;
        }
        sequence = animations[index];
    }

    /**
     * Moves on the map within bounds and mirrors the step on screen through shift. Direction 1
     * raises y, 2 lowers y, 3 raises x and 4 lowers x. The bound is tested before the step, so
     * mapY 95 with maxY 100 and speed 6 ends at 101.
     */
    public void move(int direction, int minX, int minY, int maxX, int maxY) {
        int speed = this.speed;
        // slowLevel above 4 halves only the vertical map step; posY and horizontal moves use the
        // full speed.
        if (slowLevel > 4) {
            speed /= 2;
        }
        switch (direction) {
            case 1:
                if (mapY < maxY) {
                    mapY += speed;
                    shift(direction, this.speed);
                }
                break;
            case 2:
                if (mapY > minY) {
                    mapY -= speed;
                    shift(direction, this.speed);
                }
                break;
            case 3:
                if (mapX < maxX) {
                    mapX += this.speed;
                    shift(direction, this.speed);
                }
                break;
            case 4:
                if (mapX > minX) {
                    mapX -= this.speed;
                    shift(direction, this.speed);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the screen position by amount, using the same direction codes as move.
     */
    public void shift(int direction, int amount) {
        switch (direction) {
            case 1:
                posY += amount;
                break;
            case 2:
                posY -= amount;
                break;
            case 3:
                posX += amount;
                break;
            case 4:
                posX -= amount;
                break;
            default:
                break;
        }
    }

    /**
     * States listed in INVINCIBLE_STATES, either timer, or the weapon-3 spin all block damage.
     */
    public boolean isInvincible() {
        for (int index = 0; index < INVINCIBLE_STATES.length; index++) {
            if (state == INVINCIBLE_STATES[index]) {
                return true;
            }
        }
        if (invincibleTimer > 0) {
            return true;
        }
        if (guardTimer > 0) {
            return true;
        }
        if (state == 7 && weaponType == 3) {
            return true;
        }
        return false;
    }

    /**
     * Only type 0 is locked, and only in the states of LOCKED_STATES. face() is ignored while
     * locked.
     */
    public boolean isPlayerLocked() {
        if (type == 0) {
            for (int index = 0; index < LOCKED_STATES.length; index++) {
                if (state == LOCKED_STATES[index]) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the stun state 21 counts; state 20 does not.
     */
    public boolean isHitStunned() {
        if (state == 21) {
            return true;
        }
        return false;
    }

    /**
     * True for state 5 and for states 45 to 59; onAnimEnd leaves these states to end themselves.
     */
    public boolean isSpecialState() {
        return state == 46 || state == 47 || state == 48 || state == 5 || state == 49 || state == 50 || state == 51
                || state == 52 || state == 53 || state == 54 || state == 45 || state == 55 || state == 56
                || state == 57 || state == 58 || state == 59;
    }

    /**
     * True in states 4 and 6.
     */
    public boolean isHitState() {
        for (int index = 0; index < HIT_STATES.length; index++) {
            if (state == HIT_STATES[index]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets dir to a value from 1 to 4; other values, and locked units, keep the current facing.
     */
    public void face(int direction) {
        if (isPlayerLocked()) {
            return;
        }
        switch (direction) {
            case 1:
                dir = 1;
                break;
            case 2:
                dir = 2;
                break;
            case 3:
                dir = 3;
                break;
            case 4:
                dir = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Faces the opposite way through face, so locks still apply.
     */
    public void faceAway(int direction) {
        switch (direction) {
            case 1:
                face(2);
                break;
            case 2:
                face(1);
                break;
            case 3:
                face(4);
                break;
            case 4:
                face(3);
                break;
            default:
                break;
        }
    }

    /**
     * Sets a timed status, except status 3 on type 0 or any status while the unit is in state 5,
     * 17, 45 to 57 or 59. Status 15 raises freezeLevel by 25 at a time, up to 75. statusTime is
     * not reset here, so a replacing status measures its duration from the earlier start.
     */
    public void setStatus(int newStatus, int duration) {
        if (type == 0 && newStatus == 3) {
            return;
        }
        if (state != 46 && state != 47 && state != 48 && state != 5 && state != 49 && state != 50 && state != 51
                && state != 52 && state != 53 && state != 54 && state != 45 && state != 55 && state != 56
                && state != 57 && state != 59 && state != 17) {
            if (newStatus == 15 && freezeLevel < 75) {
                freezeLevel += 25;
            }
            status = (byte) newStatus;
            statusDuration = duration;
            return;
        }
    }

    /**
     * Applies the current status effect each tick and ends it once its time is up; the slot-0 unit
     * also counts down the shared skill timers. Nothing runs in state 51.
     */
    private void updateStatus() {
        if (state == 51) {
            return;
        }
        if (slot == 0) {
            for (int index = 0; index < skillTimers.length; index++) {
                if (skillTimers[index] > 0) {
                    skillTimers[index]--;
                }
            }
        }
        if (status > 0) {
            // Effects recompute from base values each tick, so they do not stack from one tick to
            // the next.
            switch (status) {
                case 1:
                    speed = 0;
                    break;
                case 2:
                    applyPoison(1);
                    break;
                case 3:
                    addSpeed(3);
                    canAct = false;
                    statusIcon = 7;
                    break;
                case 4:
                    speed = 0;
                    canAct = false;
                    statusIcon = 0;
                    break;
                case 6:
                    applyPoison(1);
                    break;
                case 8:
                    addSpeed(2);
                    break;
                case 9:
                    regenerate(1);
                    break;
                case 10:
                    boostStats(30);
                    break;
                case 11:
                    berserk(50);
                    break;
                case 12:
                    speed = baseSpeed - 2;
                    break;
                case 13:
                    lowerAttack(30);
                    break;
                case 14:
                    weakenStats(30);
                    break;
                case 16:
                    lowerDefense(25);
                    break;
                case 17:
                    invulnerable = true;
                    break;
                case 18:
                    addSpeed(3);
                    canAct = false;
                    statusIcon = 5;
                    break;
                default:
                    break;
            }
            // statusTime grows once per tick. For a non-negative duration, endStatus runs every
            // tick and acts once statusTime passes it, so duration 12 ends on the 13th tick.
            statusTime++;
            // A negative duration lasts until the unit's hp drops below zero
            if (statusDuration < 0) {
                if (hp < 0) {
                    endStatus();
                }
            } else {
                endStatus();
            }
        }
    }

    /**
     * Once statusTime has passed statusDuration, clears the status and restores speed, stats and
     * flags; before that it does nothing. A riding type-0 unit gets speed 9 and frame delay 1
     * instead of baseSpeed.
     */
    public void endStatus() {
        if (statusTime > statusDuration) {
            freezeLevel = 0;
            speed = baseSpeed;
            if (type == 0 && Engine.riding) {
                speed = 9;
                frameDelay = 1;
            }
            freezeLevel = 0;
            canAct = true;
            invulnerable = false;
            attack = baseAttack;
            defense = baseDefense;
            magic = baseMagic;
            iconOffset = 0;
            poisoned = false;
            burning = false;
            statusIcon = 2;
            status = 0;
            statusTime = 0;
            statusDuration = 0;
        }
    }

    /**
     * Draws the icon for the current status. Status 5 instead plays sequence 23 of a lazily built
     * effect sprite that slides over 12 pixels with drawTick, and raises iconOffset by 2 on each
     * draw; the first draw of status 5 only builds the sprite.
     */
    public void drawStatus(Graphics graphics, int x, int y) {
        switch (status) {
            case 1:
                graphics.drawImage(Engine.statusIcons[6], x, y, 0);
                break;
            case 3:
                graphics.drawImage(Engine.statusIcons[4], x, y, 0);
                break;
            case 4:
                graphics.drawImage(Engine.statusIcons[10], x, y, 0);
                break;
            case 5:
                iconOffset += 2;
                if (statusAnim == null) {
                    statusAnim = createStatusAnim();
                    break;
                }
                statusAnim.setStartSequence(23);
                statusAnim.update();
                statusAnim.paint(graphics, x - 5 + drawTick % 12, y);
                break;
            case 11:
                graphics.drawImage(Engine.statusIcons[2], x, y, 0);
                break;
            case 12:
                graphics.drawImage(Engine.statusIcons[7], x, y, 0);
                break;
            default:
                break;
        }
    }

    public Sprite createStatusAnim() {
        return new Sprite("/ef.png", "/ef.crd", true);
    }

    /**
     * Takes 3% of maxHp per unit of strength every 20 status ticks, starting at tick 0, only while
     * hp is above the computed damage. maxHp 500 loses 15; below 34 the result is 0 and is raised
     * to 1.
     */
    private void applyPoison(int strength) {
        int damage = maxHp * 3 * strength / 100;
        if (hp > damage && statusTime % 20 == 0) {
            if (damage <= 0) {
                damage = 1;
            }
            hp -= damage;
            revealHpBar(damage);
            Engine.showDamage(this, damage, 3);
        }
    }

    /**
     * Computed from baseSpeed, so applying it every tick does not stack.
     */
    private void addSpeed(int amount) {
        speed = baseSpeed + amount;
    }

    /**
     * Heals a percent of current hp, not of max, at least 1 and capped at maxHp; hp 250 at 1%
     * heals 2.
     */
    private void regenerate(int percent) {
        if (hp < maxHp) {
            int heal = hp * percent / 100;
            if (heal <= 0) {
                heal = 1;
            }
            hp = (hp += heal) > maxHp ? maxHp : hp;
        }
    }

    /**
     * Adds percent of each base value: baseAttack 40 at 30 gives 52.
     */
    private void boostStats(int percent) {
        attack = baseAttack + baseAttack * percent / 100;
        defense = baseDefense + baseDefense * percent / 100;
        magic = baseMagic + baseMagic * percent / 100;
    }

    /**
     * baseDefense 20 and baseAttack 40 at 50 give defense 10 and attack 60.
     */
    private void berserk(int percent) {
        defense = baseDefense - baseDefense * percent / 100;
        attack = baseAttack + baseAttack * percent / 100;
    }

    private void lowerDefense(int percent) {
        defense = baseDefense - baseDefense * percent / 100;
    }

    private void lowerAttack(int percent) {
        attack = baseAttack - baseAttack * percent / 100;
    }

    /**
     * Lowers all three stats by percent of their base: baseAttack 40 at 30 gives 28.
     */
    private void weakenStats(int percent) {
        attack = baseAttack - baseAttack * percent / 100;
        defense = baseDefense - baseDefense * percent / 100;
        magic = baseMagic - baseMagic * percent / 100;
    }

    /**
     * Ready when the skill is in skillIds and its cooldown entry is 0; skills not in the list
     * report false. skillIds and cooldownTimers must be non-null.
     */
    public boolean isSkillReady(int skillId) {
        int slotIndex = skillSlot(skillId);
        if (slotIndex > -1) {
            return cooldownTimers[slotIndex] == 0;
        }
        return false;
    }

    /**
     * Reloads the skill's countdown from skillCooldowns at the same index; skills not in the list
     * are ignored.
     */
    public void startCooldown(int skillId) {
        int slotIndex = skillSlot(skillId);
        if (slotIndex > -1) {
            cooldownTimers[slotIndex] = skillCooldowns[slotIndex];
        }
    }

    /**
     * Index of the first matching entry, or -1 when none matches.
     */
    public int skillSlot(int skillId) {
        for (int index = 0; index < skillIds.length; index++) {
            if (skillIds[index] == skillId) {
                return index;
            }
        }
        return -1;
    }
}
