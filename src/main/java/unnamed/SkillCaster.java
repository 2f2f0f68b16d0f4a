/*
 * The constructor fixes every parameter of one cast. Before updates start, the caller may set mode
 * and effect sprites. update runs on each tick and fires on every interval-th call while lifeTime
 * is positive, subtracting lifeStep each time; a firing builds Bullet objects, gives most of them
 * a Sprite from a sheet chosen by skill type, and passes them to owner.addBullet,
 * EffectPool.bullets or both. spawnedCount carries across firings and caps the total, against
 * maxSpawn for most types, fixed caps for types 12 and 15, and no cap for type 8. draw paints at
 * posX/posY shifted by Game.offsetX/offsetY and stops once lifeTime is no longer positive.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Timed spawner tied to one owner: on its firing ticks it uses up life time and emits bullets at
 * its own position, in a pattern picked by skillType.
 */
public class SkillCaster
{

  /**
   * Cap on spawnedCount, tested only before a firing, so a firing can overshoot it: with maxSpawn
   * 5 and spawnCount 3, firings start at 0 and 3 and end at 6.
   */
  public byte maxSpawn;
  
  private Image image;

  /**
   * Reduced by lifeStep on each firing tick; update and draw do nothing once it is zero or below.
   */
  private long lifeTime;

  private byte skillType;

  private Unit owner;

  /**
   * Counts update calls only while lifeTime is positive, because the check short-circuits before
   * the increment.
   */
  private long frameCounter;

  /**
   * Grows per bullet for most types, but once per firing for types 8 and 12, whose value also
   * picks offsets and angles.
   */
  private int spawnedCount;

  private byte bulletLayer;

  private short posX;

  private short posY;

  private byte skillId;

  /**
   * Values 0 to 3 select angles 270, 90, 180 and 0; any other value leaves angle and offsets at 0.
   */
  private byte facing;

  /**
   * Start sequence for type 3 and step-angle selector for type 4.
   */
  private int variant;

  private int interval;

  private byte spawnCount;

  private int lifeStep;

  /**
   * Base sprite sequence; types 2 and 10 attach no sprite when it is negative.
   */
  private byte effectId;

  /**
   * Read only by type 9: -1 suppresses spawning, 2 forces single bullets with the dz sheet, and
   * any value is passed as z order.
   */
  private byte mode;

  /**
   * Read only by type 12; when false, that type fires at angle 0 with no facing offset.
   */
  private boolean enabled;

  private byte speed;

  private byte spread;

  private boolean explodes;

  private byte damageSkill;

  private byte delay;

  private boolean hideWhenDone;

  /**
   * Compared with the draw layer; it stays 0 until setEffects runs.
   */
  private byte layer;

  private Sprite effects[];

  private short bulletLifetime;

  /**
   * Type 12 picks one entry at random to bend its first two firings.
   */
  public static short[] ANGLE_OFFSETS = {
    30, 60, 90, 120, 150
  };
  
  public SkillCaster(int x, int y, int type, int maxSpawn, int interval, int lifeStep, int spawnCount, 
                     int lifeTime, byte bulletLayer, byte skillId, Unit owner, int facing, int variant,
                     int effectId, byte speed, byte spread, boolean explodes, int damageSkill, byte delay, short bulletLifetime)
  {
    this.posX = (short)x;
    this.posY = (short)y;
    this.skillType = (byte)type;
    // -1 means a default of five bullets in one firing, so maxSpawn and spawnCount both become 5.
    if (maxSpawn == -1)
    {
      maxSpawn = 5;
      spawnCount = 5;
    }
    this.bulletLayer = bulletLayer;
    this.bulletLifetime = bulletLifetime;
    this.variant = variant;
    this.maxSpawn = (byte)maxSpawn;
    this.interval = interval;
    this.lifeStep = lifeStep;
    this.spawnCount = (byte)spawnCount;
    this.lifeTime = lifeTime;
    this.skillId = skillId;
    this.facing = (byte)facing;
    this.effectId = (byte)effectId;
    this.speed = speed;
    this.spread = spread;
    this.explodes = explodes;
    this.damageSkill = (byte)damageSkill;
    this.delay = delay;
    this.owner = owner;
    this.enabled = true;
    this.spawnedCount = 0;
    this.frameCounter = 0L;
    // Tests the int after defaulting; the byte cast above would wrap a value such as 200 to -56,
    // so such values make construction throw.
    if (maxSpawn > 127)
    {
      throw new RuntimeException("OVERMAX EXCEPTION");
    }
  }

  /**
   * Type 9 reads this on each firing, so it must be set before the first one; the default 0 gives
   * yb sprites with z order 0.
   */
  public void setMode(byte mode)
  {
    this.mode = mode;
  }

  /**
   * effects is also read by inAttackFrame through its first entry, which then must be non-null.
   */
  public void setEffects(Sprite[] effects, byte layer, boolean hideWhenDone)
  {
    this.effects = effects;
    this.layer = layer;
    this.hideWhenDone = hideWhenDone;
  }

  /**
   * Draws only for the matching owner and layer, and only while life time remains. A still image
   * takes priority over the effect sprites, and the debug square appears only when neither is set.
   */
  public void draw(Graphics g, int drawLayer, Unit owner)
  {
    // Identity comparison, so a draw pass for a different unit paints nothing.
    if (this.owner != owner)
    {
      return;
    }
    if (this.layer == drawLayer && this.lifeTime > 0L)
    {
      if (this.image != null)
      {
        // In MIDP an anchor of 0 is treated as TOP|LEFT.
        g.drawImage(this.image, this.posX + Game.offsetX, this.posY + Game.offsetY, 
                    0);
      }
      else if (this.effects != null)
      {
        for (int i = 0; i < this.effects.length; i++)
        {
          if (this.effects[i] != null)
          {
            // Each draw that reaches here advances the sprite once, so animation speed follows how
            // often draw runs with the matching owner and layer.
            this.effects[i].update();
            // Reaching frameCount means the sequence ran past its last frame; returning also skips
            // later effects in this pass.
            if (this.hideWhenDone && this.effects[i].sequenceIndex == this.effects[i].sequence.frameCount)
            {
              return;
            }
            this.effects[i].paint(g, this.posX + Game.offsetX, this.posY + Game.offsetY);
          }
        }

      }
      else if (Game.debug)
      {
        g.setColor(0xff0000);
        // A 20x20 square starting 2 pixels up and left of the position.
        g.fillRect(this.posX + Game.offsetX - 2, this.posY + 
                   Game.offsetY - 2, 20, 20);
      }
    }
  }

  // Every interval ticks, consumes life time and spawns the bullets of this skill type
  public void update()
  {
    // Fires when the pre-increment counter is interval - 1 modulo interval: with interval 4, calls
    // 0 to 2 skip and calls 3, 7 and 11 fire. Interval 0 throws ArithmeticException.
    if (this.lifeTime <= 0L || this.frameCounter++ % this.interval != this.interval - 1)
    {
      return;
    }
    // Life time is spent even when the gate below or the spawn cap then stops the firing: lifeTime
    // 100 with lifeStep 25 allows four firings.
    this.lifeTime -= this.lifeStep;
    // Listed types fire regardless of blocking. All other types (4, 8, 9, 12) fire only while
    // inAttackFrame() is true.
    if (!this.inAttackFrame() && this.skillType != 2 && this.skillType != 10 && this.skillType != 11 && this.skillType != 13 && this.skillType != 14 && this.skillType != 15 && this.skillType != 16 && this.skillType != 17 && this.skillType != 18 && this.skillType != 19 && this.skillType != 20 && this.skillType != 21 && this.skillType != 22 && this.skillType != 3)
    {
      return;
    }
    // Types that never set these (14, 16, 17) fire at angle 0 from the unshifted base.
    int angle = 0;
    int offsetX = 0;
    int offsetY = 0;
    switch (this.skillType)
    {
    case 3: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        // The type is passed as the literal 3, and the sprite sequence comes from variant rather
        // than effectId.
        Bullet bullet = new Bullet(this.posX, this.posY, this.bulletLifetime, 3, this.speed, this.spread, 0, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        // A fresh Sprite is loaded for every bullet.
        Sprite effect = new Sprite("/ef.png", "/ef.crd", true);
        effect.setStartSequence(this.variant);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 2: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      // Facing chooses the direction and a muzzle offset: 35 pixels above or below, or 45 to the
      // side and 8 up.
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        offsetX = 0;
        offsetY = -35;
        break;
      case 1: 
        angle = 90;
        offsetX = 0;
        offsetY = 35;
        break;
      case 2: 
        angle = 180;
        offsetX = -45;
        offsetY = -8;
        break;
      case 3: 
        angle = 0;
        offsetX = 45;
        offsetY = -8;
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + offsetX, this.posY + offsetY, this.bulletLifetime, this.skillType, this.speed, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        if (this.effectId >= 0)
        {
          Sprite effect = new Sprite("/ef.png", "/ef.crd", true);
          // Each facing takes the next sequence: effectId 12 with facing 2 gives 14.
          effect.setStartSequence(this.effectId + this.facing);
          bullet.setSprite(effect);
        }
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 4: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        break;
      case 1: 
        angle = 90;
        break;
      case 2: 
        angle = 180;
        break;
      case 3: 
        angle = 0;
      }
      // Variants 3 to 5 add 90 degrees to every group of three bullets; other variants add
      // nothing.
      int stepAngle = 0;
      switch (this.variant)
      {
      case 0: 
      case 1: 
      case 2: 
        stepAngle = 0;
        break;
      case 3: 
      case 4: 
      case 5: 
        stepAngle = 90;
        break;
      case 6: 
      case 7: 
      case 8: 
      case 9: 
        stepAngle = 0;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        // Fan from angle - 30 in 30-degree steps: facing 3, variant 4 and spawnCount 6 give -30,
        // 0, 30, 150, 180, 210.
        Bullet bullet = new Bullet(this.posX + 6, this.posY + 3, this.bulletLifetime, 4, this.speed, this.spread, angle + (j - 1) * 30 + j / 3 * stepAngle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        // Type 4 bullets go to the shared effect pool only, without a sprite and without
        // owner.addBullet.
        EffectPool.bullets.addElement(bullet);
      }
      break;
    case 8: 
      // Type 8 has no cap, so it fires on every firing tick until lifeTime runs out.
      this.spawnedCount++;
      // Alternate the spawn offset between shots
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        // The first firing makes spawnedCount 1, which is odd, so an upward shot starts 10 left;
        // the next one starts 10 right.
        if (this.spawnedCount % 2 == 0)
        {
          offsetX = 10;
        }
        else
        {
          offsetX = -10;
        }
        offsetY = -100;
        break;
      case 1: 
        angle = 90;
        if (this.spawnedCount % 2 == 0)
        {
          offsetX = -10;
        }
        else
        {
          offsetX = 10;
        }
        offsetY = 50;
        break;
      case 2: 
        angle = 180;
        if (this.spawnedCount % 2 == 0)
        {
          offsetY = -10;
        }
        else
        {
          offsetY = -30;
        }
        offsetX = -70;
        break;
      case 3: 
        angle = 0;
        if (this.spawnedCount % 2 == 0)
        {
          offsetY = -10;
        }
        else
        {
          offsetY = -30;
        }
        offsetX = 70;
        break;
      }
      // All bullets of one firing share the same position and angle, and each goes to both the
      // owner and EffectPool.
      for (int j = 0; j < this.spawnCount; j++)
      {
        Bullet bullet = new Bullet(this.posX + 6 + offsetX, this.posY + 3 + offsetY, this.bulletLifetime, 8, this.speed, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        Sprite effect = new Sprite("/ef.png", "/ef.crd", true);
        effect.setStartSequence(this.facing + 9);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
        EffectPool.bullets.addElement(bullet);
      }
      break;
    case 9: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      if (this.mode == 2)
      {
        // Permanent change: every later type 9 firing also spawns one bullet.
        this.spawnCount = 1;
      }
      if (this.mode != -1)
      {
        for (int j = 0; j < this.spawnCount; j++)
        {
          this.spawnedCount++;
          // Random speed from speed to speed + 5, random direction and spread 1; one call per
          // bullet, so bullets within a burst differ.
          Bullet bullet = new Bullet(this.posX, this.posY, this.bulletLifetime, 9, GameUtils.randomRange(this.speed, this.speed + 6), 1, GameUtils.randomRange(0, 360), 1, 1, (byte)0, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
          bullet.setZOrder(this.mode);
          if (this.mode == 2)
          {
            bullet.setSprite(new Sprite("/dz.png", "/dz.crd", true));
          }
          else
          {
            bullet.setSprite(new Sprite("/yb.png", "/yb.crd", true));
          }
          this.owner.addBullet(bullet, this.bulletLayer);
        }
      }
      break;
    case 10: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        offsetX = 0;
        offsetY = -35;
        break;
      case 1: 
        angle = 90;
        offsetX = 0;
        offsetY = 35;
        break;
      case 2: 
        angle = 180;
        offsetX = -45;
        offsetY = -8;
        break;
      case 3: 
        angle = 0;
        offsetX = 45;
        offsetY = -8;
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + offsetX, this.posY + offsetY, this.bulletLifetime, this.skillType, this.speed, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        if (this.effectId >= 0)
        {
          // Same pattern as type 2 but with the dy sheet.
          Sprite effect = new Sprite("/dy.png", "/dy.crd", true);
          effect.setStartSequence(this.effectId + this.facing);
          bullet.setSprite(effect);
        }
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 11: 
    case 19: 
    case 21: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        // Fixed angle 0 from the unshifted position, with effectId as the sequence.
        Bullet bullet = new Bullet(this.posX, this.posY, this.bulletLifetime, this.skillType, this.speed, this.spread, 0, 1, 1, (byte)0, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        Sprite effect = new Sprite("/ef.png", "/ef.crd", true);
        effect.setStartSequence(this.effectId);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 12: 
      // Capped at three firings whatever maxSpawn is; spawnedCount counts firings here.
      if (this.spawnedCount >= 3)
      {
        break;
      }

      this.spawnedCount++;
      if (this.enabled)
      {
        switch (this.facing)
        {
        case 0: 
          angle = 270;
          offsetY = -100;
          break;
        case 1: 
          angle = 90;
          offsetY = 50;
          break;
        case 2: 
          angle = 180;
          offsetX = -70;
          break;
        case 3: 
          angle = 0;
          offsetX = 70;
          break;
        }
        int rand = GameUtils.randomRange(0, SkillCaster.ANGLE_OFFSETS.length - 1);
        // The first firing bends left by the random offset, the second bends right, and the third
        // keeps the facing angle: facing 3 with rand 2 gives -90, then 90, then 0.
        switch (this.spawnedCount)
        {
        case 1: 
          angle -= SkillCaster.ANGLE_OFFSETS[rand];
          break;
        case 2: 
          angle += SkillCaster.ANGLE_OFFSETS[rand];
        }
      }

      // One random speed boost per firing, shared by every bullet in the burst.
      int boost = GameUtils.randomRange(10, 15);
      for (int j = 0; j < this.spawnCount; j++)
      {
        Bullet bullet = new Bullet(this.posX + 6 + offsetX, this.posY + 3 + offsetY, this.bulletLifetime, 12, this.speed + boost, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);

        // The first two firings also make their bullets turn, with different byte arguments, and
        // the third does not.
        switch (this.spawnedCount)
        {
        case 1: 
          bullet.setTurning(true, (byte)2, 10);
          break;
        case 2: 
          bullet.setTurning(true, (byte)1, 10);
        }

        Sprite effect = new Sprite("/ef.png", "/ef.crd", true);
        effect.setStartSequence(this.effectId);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 16: 
    case 17: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + 6 + offsetX, this.posY + 3 + offsetY, this.bulletLifetime, this.skillType, this.speed, this.spread, angle, 1, 1,(byte)0, this.explodes, this.bulletLayer, this.owner, this.damageSkill);

        Sprite effect = new Sprite("/hhsjn.png", "/hhsjn.crd", true);
        // This sheet advances every 2 ticks.
        effect.ticksPerFrame = 2;
        effect.setStartSequence(this.effectId);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 13: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      // Indexed by j, so a spawnCount above 3 throws ArrayIndexOutOfBoundsException.
      byte[] effectIds = new byte[3];
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        offsetY = -70;
        effectIds[0] = 6;
        effectIds[1] = 0;
        effectIds[2] = 4;
        break;
      case 1: 
        angle = 90;
        offsetY = 10;
        effectIds[0] = 7;
        effectIds[1] = 1;
        effectIds[2] = 5;
        break;
      case 2: 
        offsetX = -30;
        offsetY = -35;
        angle = 180;
        effectIds[0] = 5;
        effectIds[1] = 2;
        effectIds[2] = 6;
        break;
      case 3: 
        offsetX = 30;
        offsetY = -35;
        angle = 0;
        effectIds[0] = 4;
        effectIds[1] = 3;
        effectIds[2] = 7;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        // Facing 0 gives angles 240, 270 and 300 with sequences 6, 0 and 4.
        Bullet bullet = new Bullet(this.posX + 6 + offsetX, this.posY + 3 + offsetY, this.bulletLifetime, 13, this.speed, this.spread, angle + (j - 1) * 30, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        Sprite effect = new Sprite("/zhjn.png", "/zhjn.crd", true);
        effect.setStartSequence(effectIds[j]);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 14: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + 6 + offsetX, this.posY + 3 + offsetY, this.bulletLifetime, 14, this.speed, this.spread, 0, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);

        Sprite effect = new Sprite("/zhjn.png", "/zhjn.crd", true);
        // Sequence 8 is fixed, whatever the facing or effectId.
        effect.setStartSequence(8);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 15: 

      // Fires only once, because the first firing already raises spawnedCount to at least 1.
      if (this.spawnedCount >= 1)
      {
        break;
      }
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        offsetY = -100;
        break;
      case 1: 
        angle = 90;
        offsetY = 50;
        break;
      case 2: 
        angle = 180;
        offsetX = -70;
        break;
      case 3: 
        angle = 0;
        offsetX = 70;
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + 6 + offsetX, this.posY + 3 + offsetY, this.bulletLifetime, 15, this.speed, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);

        Sprite effect = new Sprite("/hhsjn.png", "/hhsjn.crd", true);
        effect.setStartSequence(this.facing + this.effectId);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 18: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        offsetX = 0;
        offsetY = -35;
        break;
      case 1: 
        angle = 90;
        offsetX = 0;
        offsetY = 35;
        break;
      case 2: 
        angle = 180;
        offsetX = -45;
        offsetY = -8;
        break;
      case 3: 
        angle = 0;
        offsetX = 45;
        offsetY = -8;
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + offsetX, this.posY + offsetY, this.bulletLifetime, this.skillType, this.speed, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        // Same layout as type 2 with the zw sheet.
        Sprite effect = new Sprite("/zw.png", "/zw.crd", true);
        effect.setStartSequence(this.effectId + this.facing);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 22: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      switch (this.facing)
      {
      case 0: 
        angle = 270;
        offsetX = 0;
        offsetY = -35;
        break;
      case 1: 
        angle = 90;
        offsetX = 0;
        offsetY = 35;
        break;
      case 2: 
        angle = 180;
        offsetX = -45;
        offsetY = -8;
        break;
      case 3: 
        angle = 0;
        offsetX = 45;
        offsetY = -8;
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX + offsetX, this.posY + offsetY, this.bulletLifetime, this.skillType, this.speed, this.spread, angle, 1, 1, (byte)3, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        // Same layout as type 2 with the jian sheet.
        Sprite effect = new Sprite("/jian.png", "/jian.crd", true);
        effect.setStartSequence(this.effectId + this.facing);
        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }
      break;
    case 20: 
      if (this.spawnedCount >= this.maxSpawn)
      {
        break;
      }
      for (int j = 0; j < this.spawnCount; j++)
      {
        this.spawnedCount++;
        Bullet bullet = new Bullet(this.posX, this.posY, this.bulletLifetime, this.skillType, this.speed, this.spread, 0, 1, 1, (byte)0, this.explodes, this.bulletLayer, this.owner, this.damageSkill);
        Sprite effect = new Sprite("/ef.png", "/ef.crd", true);
        // Only the first two bullets get a chosen sequence; any further bullet keeps the sprite's
        // default start.
        switch (j)
        {
        case 0: 
          effect.setStartSequence(this.effectId);
          break;
        case 1: 
          effect.setStartSequence(31);
        }

        bullet.setSprite(effect);
        this.owner.addBullet(bullet, this.bulletLayer);
      }

    }

  }

  /**
   * Zero or below means update and draw no longer act.
   */
  public long getLifeTime()
  {
    return this.lifeTime;
  }

  // True when the owner's or the first effect's frame is active (an attack frame)
  private boolean inAttackFrame()
  {
    // The owner's attack frame does not count for type 9. When effects is set, its first entry
    // must be non-null, or the frame check throws NullPointerException.
    if (this.owner != null && this.skillType != 9 && this.owner.frame != null && this.owner.frame.active)
    {
      return true;
    }
    // Only the first effect entry is checked, even when several are set.
    if (this.effects != null && this.effects[0].frame != null && this.effects[0].frame.active)
    {
      return true;
    }
    return false;
  }
}
