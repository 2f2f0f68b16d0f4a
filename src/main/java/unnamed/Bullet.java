/*
 * Runs projectiles and attack effects: each one is positioned, drawn, hit-tested against the units
 * in Game.units, and timed out through its lifetime. update() checks collisions when tier is above
 * 1, then steps the position along the angle once per period ticks. On a hit it calls hitUnit or
 * hitPlayer and then applyEffect, which applies statuses and casts skills by kind. Kind-8 bullets
 * share the static volley id so one volley damages each target once. Expiry is shared state:
 * lifetime at or below 0 makes draw and update do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most fields are set once by the long constructor; turning, sprite and zOrder are set afterwards
 * through setters.
 */
public class Bullet {
    // Id shared by kind-8 bullets, so a target is hit only once per volley
    protected static byte volley;
    public byte kind;
    public short posX;
    public short posY;
    public long lifetime;
    private long tick;
    private byte speed;
    private byte spread;
    private byte size = 2;
    private int hitLimit = 10;
    private int angle;
    private byte turnMode;
    private int period;
    private byte tier;
    private Sprite sprite;
    private Image image;
    protected boolean turning;
    protected int turnStep;
    protected boolean canHit = true;
    protected boolean canMove = true;
    protected boolean paused;
    protected boolean explodes;
    protected byte layer;
    public Unit owner;
    protected byte damageSkill;
    public byte zOrder;

    public Bullet() {
    }

    public void setZOrder(byte zOrder) {
        this.zOrder = zOrder;
    }

    /**
     * Each kind-8 bullet starts a new volley; volley goes 1 through 126 and wraps, e.g. 126
     * becomes 127, which resets to 0.
     */
    public Bullet(int x, int y, long lifetime, int kind, int speed, int spread, int angle, int period, int reserved, byte tier, boolean explodes, byte layer, Unit owner, byte damageSkill) {
        if (kind == 8) {
            ++volley;
            if (volley >= 127) {
                volley = 0;
            }
        }

        this.posX = (short)x;
        this.posY = (short)y;
        this.lifetime = lifetime;
        this.layer = layer;
        this.kind = (byte)kind;
        this.speed = (byte)speed;
        this.spread = (byte)spread;
        this.angle = angle;
        this.period = period;
        this.tier = tier;
        this.explodes = explodes;
        this.owner = owner;
        this.damageSkill = damageSkill;
    }

    /**
     * turnMode 1 adds turnStep to the angle on each move and mode 2 subtracts it; any other mode
     * leaves the angle fixed.
     */
    public void setTurning(boolean turning, byte turnMode, int turnStep) {
        this.turning = turning;
        this.turnMode = turnMode;
        this.turnStep = turnStep;
    }

    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
        // sprite must be non-null here, or this call throws NullPointerException.
        this.sprite.setSequence(1);
    }

    public void draw(Graphics g) {
        if (this.lifetime > 0L) {
            // An image takes priority over a sprite; with neither, only debug mode draws a red
            // 20×20 box.
            if (this.image != null) {
                g.drawImage(this.image, this.posX + Game.offsetX, this.posY + Game.offsetY, 0);
            } else if (this.sprite != null) {
                this.sprite.update();
                switch(this.kind) {
                    // Kinds 1, 11, 19 and 20 ignore posX/posY and follow the player; 19 and 20 are
                    // raised by 8 and 5 pixels.
                    case 1:
                        this.sprite.paint(g, Game.player.posX + Game.offsetX, Game.player.posY + Game.offsetY);
                        break;
                    case 11:
                        this.sprite.paint(g, Game.player.posX + Game.offsetX, Game.player.posY + Game.offsetY);
                        break;
                    case 14:
                        if (this.owner != null) {
                            // Kind 14 keeps the animation inside a frame range chosen by owner:
                            // 1–8 (reset to 2) for non-player owners, and above 10 (reset to 13)
                            // for the player. Reaching the last frame ends the bullet.
                            if (this.owner.type != 0) {
                                if (this.sprite.sequenceIndex < 1 || this.sprite.sequenceIndex > 8) {
                                    this.sprite.sequenceIndex = 2;
                                }
                            } else if (this.sprite.sequenceIndex <= 10) {
                                this.sprite.sequenceIndex = 13;
                            }

                            if (this.sprite.sequenceIndex >= this.sprite.sequence.frameIndices.length - 1) {
                                this.lifetime = 0L;
                            }

                            this.sprite.paint(g, this.posX + Game.offsetX, this.posY + Game.offsetY);
                        }
                        break;
                    case 19:
                        this.sprite.paint(g, Game.player.posX + Game.offsetX, Game.player.posY + Game.offsetY - 8);
                        break;
                    case 20:
                        this.sprite.paint(g, Game.player.posX + Game.offsetX, Game.player.posY + Game.offsetY - 5);
                        break;
                    case 21:
                        this.sprite.paint(g, this.owner.posX + Game.offsetX + 1, this.owner.posY + Game.offsetY - 8);
                        break;
                    default:
                        this.sprite.paint(g, this.posX + Game.offsetX, this.posY + Game.offsetY);
                }
            } else if (Game.debug) {
                g.setColor(16711680);
                g.fillRect(this.posX + Game.offsetX, this.posY + Game.offsetY, 20, 20);
            }

        }
    }

    public void update() {
        if (this.lifetime > 0L) {
            // Only tier 2 and above deal damage; lower tiers just move and expire.
            if (this.tier > 1) {
                Rect box = new Rect(0, 0, 0, 0);
                if (this.sprite != null) {
                    // With a sprite, the hitbox is live only on frames marked active. Otherwise
                    // the box stays 0×0 and the area check below skips the whole hit pass.
                    if (this.sprite.frame.active) {
                        box = this.sprite.frame.hitbox;
                        if (this.kind == 3) {
                            // Kind 3 shakes the screen on every update while its frame is active,
                            // not just on a hit.
                            Game.shake(2, 4);
                            box = this.sprite.frame.hitbox;
                            if (this.owner.type == 5) {
                                Game.comboState = 2;
                            }
                        }
                    }
                } else {
                    box = new Rect(0, 0, 20, 20);
                }

                if (box.width * box.height != 0) {
                    for(int index = 0; index < Game.units.size(); ++index) {
                        Unit target = (Unit)Game.units.elementAt(index);
                        // Player-owned bullets hit spawned non-player units, and other bullets hit
                        // only the player. A kind-8 bullet skips targets already stamped with the
                        // current volley. Both boxes are shifted by the same camera offset before
                        // the overlap test.
                        if ((this.owner.type == 0 ? (target.spawnFlag == 1) && target.type != 0 : target.type == 0) && (target.hitBy != volley || this.kind != 8) && Game.intersects(Game.offsetX + target.posX + target.bodyBox.x, Game.offsetY + target.posY + target.bodyBox.y, target.bodyBox.width, target.bodyBox.height, this.posX + Game.offsetX + box.x, this.posY + Game.offsetY + box.y, box.width, box.height) && Game.isTargetable(target) && target.spawnFlag == 1 && target.hp > 0) {
                            if (this.owner.type == 0) {
                                // With damageSkill 26 a dodge skips this target entirely, so no
                                // damage, no effect and no explode for it.
                                if (this.damageSkill == 26 && target.dodges()) {
                                    target.say("我闪", 500);
                                    continue;
                                }

                                if (target.type != 0) {
                                    target.hitUnit(target, this.damageSkill);
                                    this.applyEffect(target);
                                }
                            } else if (target.type == 0 && !Game.player.isPlayerLocked()) {
                                target.hitPlayer(this.owner, this.damageSkill);
                                this.applyEffect(target);
                            }

                            // An exploding bullet ends after hitting; setting lifetime to 0 stops
                            // draw and later updates.
                            if (this.explodes) {
                                this.deactivate();
                            }
                        }
                    }
                }
            }

            // Moves once every `period` ticks
            if (this.tick++ % this.period == this.period - 1) {
                this.lifetime -= this.period;
                // Integer division truncates toward zero before the byte cast; e.g. a cos value of
                // 7071 with speed 20 gives 141420/10000 = 14.
                byte dx = (byte)(GameUtils.cos(this.angle) * this.speed / 10000);
                byte dy = (byte)(GameUtils.sin(this.angle) * this.speed / 10000);
                // The turn comes after dx/dy, so a new angle only affects the next step.
                if (this.turning) {
                    switch(this.turnMode) {
                        case 1:
                            this.angle += this.turnStep;
                            break;
                        case 2:
                            this.angle -= this.turnStep;
                    }
                }

                if (this.paused) {
                }

                if (this.canHit) {
                }

                this.posX += dx;
                this.posY += dy;
            }

        }
    }

    /**
     * Kinds not listed here add no effect beyond the damage already dealt.
     */
    public void applyEffect(Unit target) {
        switch(this.kind) {
            case 2:
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 3:
                target.setStatus(3, 50);
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 4:
                // Kind 4 casts from skills[22] while passing id 24 and the player's level for
                // skill 24.
                Game.skills[22].cast(target, 0, 24, Game.player.skillLevels[24], 0);
                break;
            case 8:
                // In game mode 2 every kind-8 hit applies status 4, and hitting a type-141 unit
                // ends the game; in other modes status 4 has about a 5% chance.
                if (Game.gameMode == 2) {
                    target.setStatus(4, 50);
                    if (target.type == 141) {
                        Game.gameOver = true;
                    }
                } else if (GameUtils.randomRange(0, 100) < 5) {
                    target.setStatus(4, 50);
                }

                // Stamping the target with the volley id makes the hit test skip it for the rest
                // of this volley.
                target.hitBy = volley;
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 10:
                if (GameUtils.randomRange(0, 100) > 50) {
                    target.setStatus(2, 100);
                }

                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 12:
                target.setStatus(1, 50);
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 13:
            case 22:
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 14:
                target.setStatus(12, 20);
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 15:
                Game.skills[23].cast(target, 0, 23, Game.player.skillLevels[23], 0);
                break;
            case 18:
                target.setStatus(1, 20);
                // Kind 18 casts skill 39 at level 0 instead of a player skill level.
                Game.skills[39].cast(target, 0, 39, 0, 0);
        }

    }

    /**
     * Only clears lifetime; the bullet stays wherever it is held until removed by other code.
     */
    public void deactivate() {
        this.lifetime = 0L;
    }
}
