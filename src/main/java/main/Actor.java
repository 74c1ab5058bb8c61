package main;

/**
 * Base for every game actor. Positions, velocities and distances are fixed point with 16
 * fractional bits, so 65536 is one unit; the per-tick loop calls advanceTimers, the state logic
 * and updatePhysics, then finishTick.
 */
public abstract class Actor {
    // Points awarded on defeat, indexed by kind - 4.
    private static final int[] SCORE_VALUES = {100, 150, 200, 150, 200, 300, 1000, 1500, 2000, 2500, 2500, 3000, 10000, 5000};
    protected int kind;
    protected int variant;
    protected int flags;
    private int scoreValue;
    protected int state;
    protected int stateTime;
    public Vec3 pos;
    protected Vec3 velocity;
    protected Vec3 push;
    protected int facing;
    protected int layer;
    protected int maxHealth;
    protected int health;
    protected int shownHealth;
    protected int blinkTimer;
    protected int attackCooldown;
    protected int invulnTimer;
    protected int grabDelay;
    protected Frame sprite;
    protected int depthOverride;
    protected int animIndex;
    protected int animFrame;
    protected boolean animDone;
    protected int freezeTimer;
    protected int attackType;
    protected int hitType;
    protected int pendingDamage;
    protected int attackTag;
    protected int lastHitTag;
    protected int hitFacing;
    protected boolean attacking;
    protected ImageMath bounds;
    protected Actor target;
    protected boolean held;
    protected int pendingEffect;
    protected Vec2 offset;
    protected Vec2 goal;
    protected Vec3 lastPos;
    protected int speedX;
    protected int speedY;
    protected int impactTimer;
    protected int idleTicks;
    private int escapeDir;
    protected int moveCooldown;
    protected int moveTicks;
    protected int aiFlags;
    protected int threshold;
    protected int hitSound;
    // Horizontal offsets applied after the throw states finish.
    public static final int[] RECOVER_OFFSETS = {352256, 32768, 319488};

    protected static void playSound(int i) {
        music.play(i, 1);
    }

    public final boolean isActive() {
        // Active means a state strictly between 0 and 22; state 0 is the constructor's value and
        // anything 23 or above counts as inactive.
        return game.isBlocked() ? false : !(this.state <= 0 || this.state >= 23);
    }

    public abstract void updateLogic();

    public abstract void render();

    public abstract void interact(Actor actor, int i, int i2, int i3, int i4);

    public abstract boolean canAct();

    public abstract void onDefeat();

    public abstract void onAnimEnd();

    public abstract void onReset();

    public abstract void setAction(int i);

    public Actor(int kind, int variant, int x, int y, int z, int facing, int layer) {
        this.kind = kind;
        this.variant = variant;
        this.flags = 1;
        this.state = 0;
        this.pos = new Vec3(x, y, z);
        this.velocity = new Vec3(0, 0, 0);
        this.push = new Vec3(0, 0, 0);
        this.facing = facing;
        this.layer = layer;
        this.health = 10;
        this.maxHealth = 10;
        this.blinkTimer = 0;
        this.attackCooldown = 0;
        this.invulnTimer = 0;
        this.grabDelay = 0;
        this.sprite = null;
        this.depthOverride = 0;
        this.animFrame = 0;
        this.animDone = false;
        this.animIndex = 0;
        this.freezeTimer = 0;
        this.attackType = 0;
        this.hitType = 0;
        this.pendingDamage = 0;
        this.attackTag = 0;
        this.hitFacing = 0;
        this.lastHitTag = 0;
        this.attacking = false;
        this.bounds = null;
        this.target = null;
        this.held = false;
        this.pendingEffect = 0;
        this.offset = new Vec2();
        this.goal = new Vec2(x, y);
        this.lastPos = new Vec3(x, y, z);
        this.impactTimer = 0;
        this.idleTicks = 0;
        this.escapeDir = 0;
        this.moveCooldown = 0;
        this.moveTicks = 0;
        this.threshold = 1000;
        this.hitSound = 57;
        // Only kinds 4 to 17 earn points, which matches the 14 entries of SCORE_VALUES; any other
        // kind keeps a score of zero.
        if (this.kind >= 4 && this.kind <= 17) {
            this.scoreValue = SCORE_VALUES[this.kind - 4];
            // Kinds 4 to 11 get a bonus per variant and for two players, so variant 2 of kind 4 in
            // a two player game is worth 100 + 200 + 300 = 600.
            if (this.kind <= 11) {
                if (this.variant == 1) {
                    this.scoreValue += 100;
                } else if (this.variant == 2) {
                    this.scoreValue += 200;
                }
                if (game.playerCount == 2) {
                    this.scoreValue += 300;
                }
            }
        }
    }

    public static void clearState() {
        game.nextRound();
    }

    /**
     * Places the actor just off the screen edge with a 16 tick hit-stop and invulnerability, and
     * sets its goal 6.25 units inward so stepToGoal walks it onto the screen.
     */
    public final void launch() {
        game.hitStop = 2;
        this.invulnTimer = 16;
        // Lane 7 enters from the right edge facing left; every other lane enters from the left
        // facing right.
        if (game.lane != 7) {
            this.pos.posX = (game.cameraX - game.halfWidth) - 196608;
            this.pos.posY = 819200;
            this.facing = 0;
            this.goal.set(this.pos.posX + 409600, this.pos.posY);
        } else {
            this.pos.posX = game.cameraX + game.halfWidth + 196608;
            this.pos.posY = 819200;
            this.facing = 1;
            this.goal.set(this.pos.posX - 409600, this.pos.posY);
        }
        this.pos.posZ = 0;
    }

    /**
     * Ignored while the game is locked, so neither the goal nor the action changes then.
     */
    public final void moveTo(int targetX, int targetY) {
        if (game.isLocked()) {
            return;
        }
        this.goal.set(targetX, targetY);
        setAction(2);
    }

    /**
     * Steps at most 0.15625 units in x and about 0.1125 in y per call, snapping once within one
     * step. It returns true only when both axes are exactly on the goal.
     */
    public final boolean stepToGoal() {
        game.hitStop = 2;
        this.invulnTimer = 16;
        int moveX = 10240;
        int moveY = 7372;
        int dx = this.goal.x - this.pos.posX;
        // Snapping within one step keeps the position from overshooting and oscillating around the
        // goal.
        if (Math.abs(dx) <= moveX) {
            this.pos.posX = this.goal.x;
        } else if (this.goal.x > this.pos.posX) {
            this.pos.posX += moveX;
            this.facing = 0;
        } else {
            this.pos.posX -= moveX;
            this.facing = 1;
        }
        int dy = this.goal.y - this.pos.posY;
        if (Math.abs(dy) <= moveY) {
            this.pos.posY = this.goal.y;
        } else if (this.goal.y > this.pos.posY) {
            this.pos.posY += moveY;
        } else {
            this.pos.posY -= moveY;
        }
        return this.pos.posX == this.goal.x && this.pos.posY == this.goal.y;
    }

    protected final void drawFrame(Frame f, int anim, int frame) {
        int sx;
        int sy;
        // Flag 4 means the position is already in screen space, so the camera offset is skipped.
        if ((this.flags & 4) != 0) {
            sx = this.pos.posX;
            sy = this.pos.posY - this.pos.posZ;
        } else {
            sx = (this.pos.posX - game.cameraX) + game.halfWidth;
            sy = ((this.pos.posY - this.pos.posZ) - game.cameraY) + game.halfHeight;
        }
        // The depth from computeFrame goes first; a flip value of 65536 mirrors the frame when
        // facing left.
        f.draw(computeFrame(), sx, sy, anim, frame, this.facing == 0 ? 0 : 65536);
    }

    protected void redraw() {
        drawFrame(this.sprite, this.animIndex, this.animFrame);
    }

    /**
     * Only acts on the ground. Setting posZ to -1 starts the fall branch of updatePhysics, which
     * keeps sinking the actor until die.
     */
    public final void release() {
        if (this.pos.posZ == 0) {
            playHitSound();
            // States 5, 14 and 15 get no grab delay, since the actor is already down or
            // recovering.
            if (this.state != 15 && this.state != 14 && this.state != 5) {
                this.grabDelay = 10;
            }
            this.pos.posZ = -1;
            if (this.impactTimer > 0) {
                this.velocity.posZ = -16384;
            }
        }
    }

    /**
     * The displayed health bar falls one step per tick but rises up to 8 per tick, so losses drain
     * slowly while refills catch up fast.
     */
    protected void updatePhysics() {
        int target = game.targetHeight(this.health);
        if (this.shownHealth > target) {
            this.shownHealth--;
        } else if (this.shownHealth < target) {
            int grab = target - this.shownHealth;
            if (grab > 8) {
                grab = 8;
            }
            this.shownHealth += grab;
        }
        // Velocity and push move the actor only without hit-stop. During hit-stop in game state 15
        // only horizontal velocity applies and decays to 85% per tick.
        if (game.hitStop == 0) {
            if (this.freezeTimer == 0) {
                this.pos.posX += this.velocity.posX;
                this.pos.posY += this.velocity.posY;
                // On lane 6 rightward motion decays to 92% per tick, for example 65536 becomes
                // 60293.
                if (game.lane == 6 && this.velocity.posX > 0) {
                    this.velocity.posX = (this.velocity.posX * 92) / 100;
                }
            }
            // Flag 65536 blocks external push, for example during recoil or being thrown.
            if ((this.flags & 65536) == 0) {
                this.pos.posX += this.push.posX;
                this.pos.posY += this.push.posY;
            }
        } else if (game.hitStop > 0 && bkGame.state == 15) {
            if (game.lane != 6) {
                this.pos.posX += this.velocity.posX;
                if ((this.flags & 256) != 0) {
                    clampToView();
                }
            }
            this.velocity.posX = (this.velocity.posX * 85) / 100;
        }
        // Push lasts one tick; it is cleared even when it was not applied.
        this.push.set(0, 0, 0);
        if (this.freezeTimer == 0) {
            // Gravity is 0.25 units per tick per tick, capped at a fall speed of 2 units per tick.
            if (this.pos.posZ != 0) {
                this.velocity.posZ -= 16384;
                if (this.velocity.posZ < -131072) {
                    this.velocity.posZ = -131072;
                }
            }
            // Positive z is an airborne arc that ends on landing, which also zeroes all velocity.
            if (this.pos.posZ > 0) {
                this.pos.posZ += this.velocity.posZ;
                if (this.pos.posZ <= 0) {
                    this.pos.posZ = 0;
                    this.velocity.posX = 0;
                    this.velocity.posY = 0;
                    this.velocity.posZ = 0;
                }
            } else if (this.pos.posZ < 0) {
                if (this.sprite != null) {
                    if (game.lane == 6) {
                        this.pos.posX += 24576;
                        this.depthOverride = 127;
                        if (this.state == 15) {
                            if (this.hitType == 2) {
                                if (this.animFrame > 8) {
                                    this.animFrame = 8;
                                }
                            } else {
                                this.animFrame = 0;
                            }
                        }
                    } else {
                        this.velocity.posX = 0;
                        this.depthOverride = 6;
                    }
                }
                // On lane 6 the sink waits until the animation reaches frame 8.
                if (game.lane != 6 || this.animFrame >= 8) {
                    this.pos.posZ += this.velocity.posZ;
                }
                if (this.pos.posZ <= -983040) {
                    die();
                }
            }
        }
        // Y is clamped to the lane band unless flag 524288 allows leaving it. That flag is cleared
        // only once the actor is back inside the band.
        int position = game.laneTops[game.lane];
        int bottom = game.laneBottoms[game.lane];
        if (this.pos.posY < position) {
            if ((this.flags & 524288) == 0) {
                this.pos.posY = position;
                return;
            }
            return;
        }
        if (this.pos.posY > bottom) {
            if ((this.flags & 524288) == 0) {
                this.pos.posY = bottom;
                return;
            }
            return;
        }
        this.flags &= ~524288;
    }

    /**
     * Clamps the offset-adjusted position to the camera view with a one unit margin on the sides
     * and top. The bottom is not clamped.
     */
    private void clampToView() {
        Vec2 oldPos = new Vec2(this.pos.posX + this.offset.x, this.pos.posY + this.offset.y);
        Vec2 prevPos = new Vec2(oldPos.x, oldPos.y);
        int right = (game.cameraX + game.halfWidth) - 65536;
        int left = (game.cameraX - game.halfWidth) + 65536;
        int top = (game.cameraY - game.halfHeight) + 65536;
        if (oldPos.x > right) {
            oldPos.x = right;
        } else if (oldPos.x < left) {
            oldPos.x = left;
        }
        if (oldPos.y < top) {
            oldPos.y = top;
        }
        // Only the clamping shift is applied, so the offset itself is not added to pos.
        this.pos.posX += oldPos.x - prevPos.x;
        this.pos.posY += oldPos.y - prevPos.y;
    }

    public final void finishTick() {
        if (game.hitStop <= 0) {
            if (game.effectLevel > 0) {
                fireShot();
            }
            clampToView();
        }
    }

    public void advanceTimers() {
        // Clears flags bit 28 and bit 29 every tick, which are the status bits checkStatusEffects
        // reads; they have to be set again each tick to keep effect.
        this.flags &= 0xcfffffff;
        // A frozen actor skips every timer and the animation, not only movement.
        if (this.freezeTimer > 0) {
            this.freezeTimer--;
        } else {
            if (this.blinkTimer > 0) {
                this.blinkTimer--;
            }
            if (this.attackCooldown > 0) {
                this.attackCooldown--;
            }
            if (this.invulnTimer > 0) {
                this.invulnTimer--;
            }
            if (this.impactTimer > 0) {
                this.impactTimer--;
            }
            this.stateTime++;
            if (this.sprite != null) {
                if (this.blinkTimer > 0) {
                    this.sprite.flags |= 8;
                } else {
                    this.sprite.flags &= ~8;
                }
                // Flag 2 holds the current animation frame. animDone is true only on the tick the
                // frame wraps back to 0.
                if ((this.flags & 2) == 0) {
                    this.animFrame++;
                    if (this.animFrame >= this.sprite.animLength()) {
                        this.animFrame = 0;
                        this.animDone = true;
                    } else {
                        this.animDone = false;
                    }
                }
            }
        }
        if (game.hitStop > 0) {
            return;
        }
        // Actors flagged 0x200 or 0x400 that are not off-screen, dead or bit 30 flagged are kept
        // within 13.75 units of the camera.
        if ((this.flags & 0x600) != 0 && (this.flags & 0x48000004) == 0) {
            if (this.pos.posX > game.cameraX + 901120) {
                this.pos.posX = game.cameraX + 901120;
            } else if (this.pos.posX < game.cameraX - 901120) {
                this.pos.posX = game.cameraX - 901120;
            }
        }
        boolean acted = false;
        // aiFlags is set by the states of runState and read here one tick later, then cleared
        // below, so each request lasts a single tick.
        if ((this.aiFlags & 2) != 0) {
            boolean stuck = false;
            if (this.pos.posX == this.lastPos.posX && this.pos.posY == this.lastPos.posY) {
                this.idleTicks++;
            } else {
                this.idleTicks = 0;
            }
            // After standing still too long, pick a direction to break free.
            if (this.idleTicks - 20 > 0) {
                // Still short of the goal in x means stepping vertically toward the lane middle;
                // otherwise pick left or right at random.
                if (this.goal.x - this.pos.posX != 0) {
                    if (this.pos.posY - (game.cameraY + getMidY()) > 0) {
                        this.escapeDir = 0;
                    } else {
                        this.escapeDir = 1;
                    }
                } else if (game.randomInt(2) > 0) {
                    this.escapeDir = 2;
                } else {
                    this.escapeDir = 3;
                }
                stuck = true;
            }
            if (stuck) {
                setAction(8);
                acted = true;
            }
        }
        if (!acted) {
            // State 7 is requested after 120 ticks in state 8, or while the state 7 run still
            // needs it and the actor is not near the exit.
            if ((this.aiFlags & 1) != 0 && this.stateTime - 120 > 0) {
                setAction(7);
                acted = true;
            }
            if (!acted && (this.aiFlags & 4) != 0 && !isNearExit()) {
                setAction(7);
                acted = true;
            }
        }
        // Saved after the checks above so next tick's stuck test compares against this tick's
        // position.
        this.lastPos.copyFrom(this.pos);
        this.aiFlags = 0;
        if (this.health <= 0) {
            onDefeat();
        }
    }

    /**
     * Blocked when either side is dead or the target has bit 27, or when the target is
     * invulnerable, out of y range or is this actor itself. A matching non-zero attack tag stops
     * one attack from hitting twice.
     */
    public final boolean tryHit(Actor other, int range) {
        if ((other.flags & 0x88000000) != 0) {
            return false;
        }
        if ((this.flags & Integer.MIN_VALUE) != 0) {
            return false;
        }
        if (other.invulnTimer <= 0 && distanceY(other) <= range && this != other) {
            if (this.attackTag == 0 || this.attackTag != other.lastHitTag) {
                Frame own = this.sprite;
                Frame frame = other.sprite;
                // Redraws the target first so its frame holds current collision data.
                other.redraw();
                try {
                    return own.collidesWith(frame, 1, 0);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns null at once while holding a target; otherwise returns the first vulnerable actor
     * flagged 32768 that is within range and can act.
     */
    public final Actor findTarget(int range, int minHeight) {
        if (this.target != null) {
            return null;
        }
        for (int i = 0; i < game.actors.length; i++) {
            Actor actor = game.actors[i];
            if (actor != null && (actor.flags & 32768) != 0 && actor.invulnTimer <= 0 && this.attackCooldown <= 0 && distanceX(actor) < range && distanceY(actor) < 20480 && actor.canAct()) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Returns 1 for a grab from the front and 2 for a grab from behind, storing attack type 10 or
     * 11 and the target. Only works while pressing toward the enemy.
     */
    public final int tryGrab(int rangeX, int rangeY, int damage) {
        int result = 0;
        int dir = 0;
        int side = 0;
        if (this.target != null) {
            return 0;
        }
        if ((this.flags & 2097152) != 0) {
            return 0;
        }
        if (this.grabDelay > 0) {
            return 0;
        }
        Actor enemy = findNearbyEnemy(this, 1792, rangeX, rangeY);
        if (enemy != null) {
            if (this.facing == 0 && KeyInput.isActionActive(57344)) {
                if (enemy.facing == 1) {
                    dir = 1;
                } else if (enemy.facing == 0) {
                    side = 1;
                }
            } else if (this.facing == 1 && KeyInput.isActionActive(45056)) {
                if (enemy.facing == 0) {
                    dir = 1;
                } else if (enemy.facing == 1) {
                    side = 1;
                }
            }
            if (dir != 0) {
                result = 1;
            } else if (side != 0) {
                result = 2;
            }
            if (result == 1) {
                this.attackType = 10;
                this.target = enemy;
                return 1;
            }
            if (result == 2) {
                this.attackType = 11;
                this.target = enemy;
                return 2;
            }
        }
        return 0;
    }

    /**
     * A held target is let go only once it is out of health or in state 3, 4 or 15; otherwise it
     * returns false and the grab stays.
     */
    public final boolean releaseTarget() {
        if (this.target == null) {
            return true;
        }
        int state = this.target.state;
        if (this.target.health > 0 && state != 15 && state != 3 && state != 4) {
            return false;
        }
        this.target.held = false;
        this.target = null;
        return true;
    }

    public final void startAnim(int animIndex) {
        this.animFrame = 0;
        this.animIndex = animIndex;
        // The sprite is reset here, so startAnim requires a non-null sprite.
        this.sprite.setFrame(this.animFrame);
        this.sprite.setFlip(this.facing == 0 ? 0 : 65536);
        this.sprite.setAnimIndex(this.animIndex);
        this.animDone = false;
    }

    public final void freeze(int animIndex) {
        this.velocity.posX = 0;
        this.velocity.posY = 0;
        startAnim(animIndex);
    }

    /**
     * Draw depth: an override wins, then fallen actors, then one step per 4096 y below the lane
     * top plus 8, clamped to 8 to 120. For example 40960 below the top gives depth 18.
     */
    public final int computeFrame() {
        int layerY;
        if (this.depthOverride > 0) {
            return this.depthOverride;
        }
        if (this.pos.posZ < 0) {
            if (game.lane == 6) {
                return 126;
            }
            return 6;
        }
        layerY = ((this.pos.posY - game.laneTops[game.lane]) >> 12) + 8;
        if ((this.flags & 16) != 0) {
            layerY++;
        }
        if (layerY > 120) {
            layerY = 120;
        } else if (layerY < 8) {
            layerY = 8;
        }
        return layerY;
    }

    /**
     * Same as computeFrame for an arbitrary y, except that a fallen actor on lane 6 returns 127
     * here rather than 126.
     */
    public static int frameFor(int layerY, int z) {
        if (z < 0) {
            if (game.lane == 6) {
                return 127;
            }
            return 6;
        }
        int frame = ((layerY - game.laneTops[game.lane]) >> 12) + 8;
        if (frame > 120) {
            frame = 120;
        } else if (frame < 8) {
            frame = 8;
        }
        return frame;
    }

    public final int distanceX(Actor other) {
        return Math.abs(this.pos.posX - other.pos.posX);
    }

    /**
     * Reports 0 while blocked, so every y range test passes then.
     */
    public final int distanceY(Actor other) {
        return game.isBlocked() ? 0 : Math.abs(this.pos.posY - other.pos.posY);
    }

    public final int distanceToPlayer() {
        return Math.abs(game.cameraX - this.pos.posX);
    }

    public final int sideOf(Actor other) {
        if (game.isLocked()) {
            return 0;
        }
        if (this.pos.posX > other.pos.posX) {
            return 1;
        }
        return 0;
    }

    /**
     * True when the other actor is facing toward this one.
     */
    public final boolean isLeftOf(Actor other) {
        if (this.pos.posX < other.pos.posX) {
            if (other.facing == 1) {
                return true;
            }
            return false;
        } else if (other.facing == 0) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isDangerous() {
        return (this.state == 15 && this.hitType == 2) || this.state == 5 || this.state == 14;
    }

    public final Vec3 offsetPos(int dx, int dy, int dz) {
        int i;
        Vec3 pos = new Vec3(this.pos.posX, this.pos.posY, this.pos.posZ);
        if (this.facing == 0) {
            i = dx;
        } else {
            i = -dx;
        }
        pos.posX += i;
        pos.posY += dy;
        pos.posZ += dz;
        return pos;
    }

    /**
     * Needs at least one point. Ties keep the earlier point; the distance is squared using this
     * actor's x and y only.
     */
    public final Vec3 nearestPoint(Vec3[] points) {
        Vec3 result = points[0];
        int dist = ImageMath.squaredDistance(this.pos.posX, this.pos.posY, points[0].posX, points[0].posY);
        for (int i2 = 1; i2 < points.length; i2++) {
            int dist2 = ImageMath.squaredDistance(this.pos.posX, this.pos.posY, points[i2].posX, points[i2].posY);
            if (dist2 < dist) {
                result = points[i2];
                dist = dist2;
            }
        }
        return result;
    }

    // Packs kind, state and attack index into one tag so a hit lands only once.
    public final void setAttackTag(int id) {
        // Layout: kind in bits 16 to 27, state in bits 8 to 15, id + 1 in the low byte. For
        // example kind 5, state 16, id 0 gives 0x51001, and the + 1 keeps the tag non-zero.
        this.attackTag = (((this.kind & 4095) << 16) + ((this.state & 255) << 8)) + ((id + 1) & 255);
    }

    public final void playHitSound() {
        if (!game.isBlocked()) {
            int s = 48;
            if (this.kind == 1) {
                s = 47;
            } else if (this.kind == 7) {
                s = 51;
            } else if ((this.flags & 1024) != 0) {
                s = 56;
            }
            playSound(s);
        }
    }

    /**
     * A negative amount is damage without a score award; its absolute value is applied.
     */
    public final void takeDamage(int damage) {
        boolean killer = true;
        if (damage < 0) {
            damage = -damage;
            killer = false;
        }
        // Score and kill effects fire only on the hit that crosses from positive to zero or below,
        // so already dead actors award nothing.
        if (this.health > 0) {
            this.health -= damage;
            if (this.health <= 0) {
                if (killer) {
                    bkGame.addScore(this.scoreValue);
                }
                if ((this.flags & 512) != 0) {
                    if ((this.flags & 1024) != 0) {
                        if (game.lane == 7) {
                            game.advanceLane();
                            game.resetLane();
                        }
                    } else {
                        playHitSound();
                    }
                }
                // Hit type 6 is kept; every other killing blow becomes hit type 2.
                if (this.hitType != 6) {
                    this.hitType = 2;
                }
            }
        }
        if (damage != 0) {
            this.pendingDamage = 0;
        }
        if ((this.flags & 1536) != 0) {
            game.notifyDamaged(this);
        }
    }

    public final void spawnEffect(int dx, int dy, int rise) {
        int i;
        if (game.isLocked()) {
            return;
        }
        if (this.facing == 0) {
            i = dx;
        } else {
            i = -dx;
        }
        // Scatters the spark by up to 10 pixels on each axis; pixel amounts are shifted left by 12
        // into position units.
        game.effects.addElement(new EntityController(1, this.pos.posX + ((game.randomInt(20) - 10) + i << 12), this.pos.posY + ((game.randomInt(20) - 10) << 12), this.pos.posZ + (rise << 12), 0));
    }

    /**
     * Finds the nearest live grounded candidate flagged 32768 and matching the mask that stands
     * ahead of the origin, more than 0.25 units away and within rangeX. Airborne origins find
     * nothing.
     */
    public static Actor findNearbyEnemy(Actor origin, int mask, int rangeX, int maxY) {
        int bestX = 4091904;
        Actor closest = null;
        if (origin.pos.posZ != 0) {
            return null;
        }
        for (int i = 0; i < game.actorList.size(); i++) {
            Actor candidate = (Actor) game.actorList.elementAt(i);
            if ((candidate.flags & Integer.MIN_VALUE) == 0 && candidate.pos.posZ == 0 && (candidate.flags & 32768) != 0 && (candidate.flags & mask) != 0) {
                int dx;
                if (origin.facing == 0) {
                    dx = candidate.pos.posX - origin.pos.posX;
                } else {
                    dx = origin.pos.posX - candidate.pos.posX;
                }
                if (dx < bestX && 16384 < dx && dx <= rangeX && origin.distanceY(candidate) < maxY && candidate.canAct()) {
                    closest = candidate;
                    bestX = dx;
                }
            }
        }
        return closest;
    }

    public final void reset() {
        this.stateTime = 0;
        this.animFrame = 0;
        this.attackType = 0;
        this.flags &= ~0x170010;
        this.hitSound = 57;
    }

    public final boolean isNearPlayer(int rangeX, int rangeY) {
        // The arguments are unused; the ranges are fixed at camera half-size plus 50 pixels.
        return Math.abs(game.cameraX - this.pos.posX) < 655360 + (50 << 12) && Math.abs(game.cameraY - this.pos.posY) < 491520 + (50 << 12);
    }

    /**
     * Tests whether the actor is within 10 units of a point 10 units beyond the exit bound, the
     * left bound on lane 7 and the right bound otherwise.
     */
    public final boolean isNearExit() {
        int dist = 655360;
        if (game.lane == 7) {
            return Math.abs((game.leftBound - dist) - this.pos.posX) < dist;
        }
        return Math.abs((game.rightBound + dist) - this.pos.posX) < dist;
    }

    public final boolean isBehindPlayer() {
        if ((this.flags & 0xc0080004) != 0) {
            return false;
        }
        if (game.lane == 7) {
            if (game.leftBound + 262144 < this.pos.posX) {
                return true;
            }
            return false;
        } else if (this.pos.posX < game.rightBound - 262144) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean fitsInGoal(int tolX, int tolY) {
        if (tolX >= Math.abs(this.goal.x - this.pos.posX) && tolY >= Math.abs(this.goal.y - this.pos.posY)) {
            return true;
        }
        return false;
    }

    public static int getTop() {
        return game.laneTops[game.lane];
    }

    public static int getBottom() {
        return game.laneBottoms[game.lane];
    }

    public static int getMidY() {
        return game.laneTops[game.lane] + ((game.laneBottoms[game.lane] - game.laneTops[game.lane]) / 2);
    }

    public final boolean clampGoalY() {
        if (this.goal.y <= game.laneTops[game.lane]) {
            this.goal.y = game.laneTops[game.lane];
            return true;
        } else if (this.goal.y >= game.laneBottoms[game.lane]) {
            this.goal.y = game.laneBottoms[game.lane];
            return true;
        } else {
            return false;
        }
    }

    public static void knockBackLeft(Actor actor) {
        actor.velocity.set(0, 0, actor.velocity.posZ);
        actor.speedY = -20480;
    }

    public static void knockBackRight(Actor actor) {
        actor.velocity.set(0, 0, actor.velocity.posZ);
        actor.speedX = -20480;
    }

    public static void knockBackUp(Actor actor) {
        actor.velocity.set(0, 0, actor.velocity.posZ);
        actor.speedY = -20480;
    }

    /**
     * escapeDir 0 and 1 move 3.125 units up or down; 2 and 3 move 3.125 units left or right. The
     * goal is then clamped into the lane.
     */
    public static void setupChase(Actor actor) {
        actor.speedX = 20480;
        actor.speedY = 20480;
        if (actor.escapeDir < 2) {
            actor.goal.x = actor.pos.posX;
        } else {
            actor.goal.y = actor.pos.posY;
        }
        if (actor.escapeDir == 0) {
            actor.goal.y = actor.pos.posY - 204800;
        } else if (actor.escapeDir - 1 == 0) {
            actor.goal.y = actor.pos.posY + 204800;
        } else if (actor.escapeDir - 2 == 0) {
            actor.goal.x = actor.pos.posX - 204800;
        } else {
            actor.goal.x = actor.pos.posX + 204800;
        }
        actor.clampGoalY();
    }

    public static void setupRun(Actor actor) {
        actor.speedX = 20480;
        actor.speedY = 20480;
        actor.goal.set(game.cameraX, actor.pos.posY);
    }

    public final void flyBack() {
        this.pos.posX += this.facing == 0 ? -81920 : 81920;
        this.velocity.posX += this.facing == 0 ? -32768 : 32768;
        this.velocity.posY = 0;
        this.hitType = 9;
        this.flags |= 65536;
    }

    public final void startRecoil() {
        this.flags |= 65536;
        this.attackCooldown = 12;
        this.invulnTimer = 12;
        this.facing = this.hitFacing;
        this.velocity.posX = this.facing == 0 ? -16384 : 16384;
    }

    public static void checkStatusEffects(Actor actor) {
        if (9 <= actor.state && actor.state <= 11) {
            return;
        }
        if ((actor.flags & 268435456) != 0) {
            actor.setAction(9);
        }
        if ((actor.flags & 536870912) != 0) {
            actor.setAction(10);
        }
    }

    public final void clearGrab() {
        this.flags |= 16;
        this.velocity.posX = 0;
        this.velocity.posY = 0;
        this.target.velocity.posX = 0;
        this.target.velocity.posY = 0;
    }

    /**
     * Puts this actor beside the target at dist behind it, stops both and has the target take
     * state 10 or 11.
     */
    public final void throwTarget(boolean right, int dist) {
        int state = right ? 10 : 11;
        int dir = this.facing;
        if (right) {
            dir ^= 1;
        }
        int i;
        if (this.facing == 0) {
            i = -dist;
        } else {
            i = dist;
        }
        this.pos.set(this.target.pos.posX + i, this.target.pos.posY, this.pos.posZ);
        clearGrab();
        this.target.facing = dir;
        this.target.interact(this, 0, state, this.facing, 0);
    }

    public final void passTarget(boolean flip) {
        if (this.target != null) {
            this.target.pos.copyFrom(this.pos);
            this.target.pos.posX += this.facing == 0 ? 81920 : -81920;
            this.target.facing = this.facing;
            if (flip) {
                this.target.facing ^= 1;
            }
        }
    }

    public final void pushTarget() {
        // Only in the first 5 ticks of the state, while facing left beyond x 450560, both actors
        // shift 0.5 units left together.
        if (this.target != null && this.facing == 1 && this.pos.posX > 450560 && this.stateTime < 5) {
            this.pos.posX -= 32768;
            this.target.pos.posX -= 32768;
        }
    }

    public static int randomOffset() {
        return (game.randomInt(4) - 2) << 11;
    }

    /**
     * Clearing bit 0 and setting the sign bit marks the actor dead; hit and grab checks skip
     * actors with the sign bit.
     */
    public final void die() {
        clearTarget();
        this.flags &= -2;
        this.flags |= Integer.MIN_VALUE;
    }

    public final void fireShot() {
        if (this.pendingEffect != 0) {
            switch (this.pendingEffect) {
                case 1:
                    game.spawnParticle(3, this.pos.posX, this.pos.posY, 131072, 0);
                    break;
                case 2:
                    game.spawnParticle(4, this.pos.posX, this.pos.posY, 131072, 0);
                    break;
                case 3:
                    game.spawnParticle(5, this.pos.posX, this.pos.posY, 131072, 0);
                    break;
            }
            this.pendingEffect = 0;
        }
    }

    public static void addScore(int points) {
        bkGame.addScore(points);
    }

    public final void performAction(int action, int value) {
        switch (action) {
            case 1:
                bkGame.addScore(500);
                return;
            case 2:
                bkGame.addScore(2000);
                return;
            case 3:
            case 4:
            case 5:
                fireShot();
                // Actions 3 to 5 first fire any queued effect, then queue effect 1 to 3 for the
                // next finishTick.
                this.pendingEffect = action - 2;
                return;
            case 6:
                // Healing at full health turns into points, and health is capped at 10000.
                if (this.health >= 10000) {
                    bkGame.addScore(500);
                }
                this.health += 3000;
                if (this.health > 10000) {
                    this.health = 10000;
                    return;
                }
                return;
            case 7:
                if (this.health >= 10000) {
                    bkGame.addScore(10000);
                }
                this.health = 10000;
                return;
            case 8:
                music.play(6, 1);
                if (++bkGame.bonusLevels[0] > 9) {
                    bkGame.bonusLevels[0] = 9;
                    return;
                }
                return;
            case 9:
                if (++bkGame.playerStates[0] > 9) {
                    bkGame.playerStates[0] = 9;
                }
                return;
            default:
                return;
        }
    }

    public final void updateState() {
        runState(this.state, RECOVER_OFFSETS);
    }

    /**
     * One state machine tick. attacking is cleared first and set again only by states 16 to 19.
     */
    public final void runState(int state, int[] record) {
        this.attacking = false;
        switch (state) {
            case 5:
                this.velocity.set(0, 0, this.velocity.posZ);
                if (this.animDone) {
                    setAction(3);
                    return;
                }
                return;
            case 7:
                this.goal.set(game.cameraX, this.pos.posY);
                moveTowardGoal(this);
                if (Math.abs(game.cameraX - this.pos.posX) < 409600) {
                    setAction(3);
                    return;
                }
                this.aiFlags = 2;
                return;
            case 8:
                moveTowardGoal(this);
                if (fitsInGoal(0, 0)) {
                    setAction(3);
                    return;
                }
                this.aiFlags = 1;
                return;
            case 9:
            case 11:
                this.pos.posY += this.speedY;
                if (30 < this.stateTime) {
                    setAction(3);
                    return;
                }
                return;
            case 10:
                this.pos.posX += this.speedX;
                if (30 < this.stateTime) {
                    setAction(11);
                    return;
                }
                return;
            case 12:
            case 13:
                if (!this.held) {
                    setAction(3);
                    this.grabDelay = 6;
                    return;
                }
                return;
            case 14:
                this.velocity.set(0, 0, this.velocity.posZ);
                this.invulnTimer = 3;
                if (this.stateTime > 21) {
                    die();
                    return;
                }
                return;
            case 15:
                // Knockdowns of the boss (flag 1024) or of flag 512 actors trigger their screen
                // events only on exact tick counts.
                if (this.hitType == 2 && this.pos.posZ == 0) {
                    if ((this.flags & 1024) != 0) {
                        if (this.stateTime == 11) {
                            game.flashScreen();
                            this.invulnTimer = 32;
                            if (this.health <= 0) {
                                if ((this.flags & 512) != 0 || game.enemies.size() > 1 || game.lane == 7) {
                                    playSound(5);
                                }
                            } else {
                                playSound(5);
                            }
                        }
                    } else if ((this.flags & 512) != 0) {
                        if (this.stateTime == 12) {
                            this.impactTimer = 8;
                            this.flags &= ~65536;
                        }
                        if (this.stateTime == 13) {
                            game.nextRound();
                            playSound(5);
                        }
                    }
                }
                if (this.animDone) {
                    if (this.health <= 0) {
                        setAction(14);
                        return;
                    } else if (this.hitType == 1) {
                        setAction(3);
                        return;
                    } else {
                        setAction(5);
                        return;
                    }
                }
                return;
            case 16:
                this.attacking = true;
                if (this.stateTime == 9) {
                    playSound(30);
                }
                if (this.stateTime == 11) {
                    this.impactTimer = 20;
                    takeDamage(this.pendingDamage);
                    game.flashScreen();
                }
                if (this.animDone) {
                    // record[0] and record[2] shift the actor after throw states 16 and 19 end,
                    // along facing or hitFacing.
                    this.pos.posX += this.facing == 0 ? record[0] : -record[0];
                    if (this.health <= 0) {
                        setAction(14);
                        return;
                    } else {
                        setAction(5);
                        return;
                    }
                }
                return;
            case 17:
                this.attacking = true;
                if (this.animDone) {
                    setAction(18);
                    return;
                }
                return;
            case 18:
                this.attacking = true;
                if (this.stateTime == 12) {
                    this.flags &= ~65536;
                    this.impactTimer = 20;
                    takeDamage(this.pendingDamage);
                    game.refreshLane();
                    playSound(5);
                }
                if (this.animDone) {
                    this.facing ^= 1;
                    if (this.health <= 0) {
                        setAction(14);
                        return;
                    } else {
                        setAction(5);
                        return;
                    }
                }
                return;
            case 19:
                this.attacking = true;
                if (this.stateTime == 7) {
                    this.impactTimer = 20;
                    takeDamage(this.pendingDamage);
                    game.flashScreen();
                    playSound(5);
                }
                if (this.animDone) {
                    this.pos.posX += this.hitFacing == 0 ? record[2] : -record[2];
                    if (this.health <= 0) {
                        setAction(14);
                        return;
                    } else {
                        setAction(5);
                        return;
                    }
                }
                return;
            case 20:
                if (this.animDone) {
                    setAction(12);
                    return;
                }
                return;
            case 22:
                if (240 <= this.stateTime) {
                    setAction(3);
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void clearTarget() {
        if (this.target != null) {
            this.target.held = false;
            this.target = null;
        }
    }

    /**
     * Moves toward the goal by at most speedX and speedY per tick, and faces the player every
     * third tick.
     */
    public static void moveTowardGoal(Actor self) {
        if (self.moveCooldown > 0) {
            self.moveCooldown--;
        }
        self.moveTicks++;
        Actor player = game.findPlayer();
        if (player != null && self.stateTime % 3 == 0) {
            self.facing = self.sideOf(player);
        }
        int dx = self.goal.x - self.pos.posX;
        if (dx > self.speedX) {
            dx = self.speedX;
        } else if (dx < (-self.speedX)) {
            dx = -self.speedX;
        }
        int dy = self.goal.y - self.pos.posY;
        if (dy > self.speedY) {
            dy = self.speedY;
        } else if (dy < (-self.speedY)) {
            dy = -self.speedY;
        }
        self.pos.posX += dx;
        self.pos.posY += dy;
    }

    public final boolean tryAttackNearby(int damage, int range) {
        boolean hit = false;
        // Attacks count only while bkGame is in state 14.
        if (bkGame.state != 14) {
            return false;
        }
        if (this.attackCooldown == 0 && !this.attacking && (this.flags & 256) == 0) {
            for (int i = 0; i < game.actors.length; i++) {
                Actor other = game.actors[i];
                if (other != null && tryHit(other, 65536)) {
                    if ((this.flags & 1048576) == 0) {
                        setAttackTag(0);
                        other.interact(this, this.attackTag, this.attackType, this.facing, damage);
                        other.spawnEffect(0, 0, 40);
                        other.invulnTimer = 5;
                        playSound(this.hitSound);
                        game.onHit();
                    }
                    hit = true;
                }
            }
        }
        // While attacking, an actor flagged 0x200 or 0x400 also hits others with those flags, or
        // with 0x800, at double y range.
        if (!this.attacking || (this.flags & 1536) == 0) {
            return hit;
        }
        for (int i = 0; i < game.actorList.size(); i++) {
            Actor candidate = (Actor) game.actorList.elementAt(i);
            if (candidate != null && candidate != this && (candidate.flags & 3584) != 0 && tryHit(candidate, 131072)) {
                setAttackTag(0);
                int dir = this.state == 16 ? this.facing : this.facing ^ 1;
                candidate.interact(this, this.attackTag, 2, dir, 2000);
                candidate.spawnEffect(0, 0, 32);
                this.freezeTimer = 3;
                playSound(5);
                game.nextRound();
            }
        }
        return hit;
    }

    /**
     * Returns the state to enter after the hit, or 0 for no reaction: dead, bit 27 set, direction
     * 0 or unknown. A null attacker makes the damage carry no score.
     */
    public final int beginAction(Actor attacker, int tag, int direction, int power, int salt) {
        if (this.health <= 0) {
            return 0;
        }
        if ((this.flags & 134217728) != 0) {
            return 0;
        }
        clearTarget();
        this.lastHitTag = tag;
        this.hitType = direction;
        // hitFacing is 1 when the incoming direction is 0, and 0 otherwise.
        this.hitFacing = power == 0 ? 1 : 0;
        this.grabDelay = 0;
        if (attacker == null) {
            salt = -salt;
        }
        switch (direction) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
                this.held = false;
                takeDamage(salt);
                return 15;
            case 4:
            case 5:
                takeDamage(salt);
                return 20;
            case 6:
                this.held = false;
                this.pendingDamage = salt;
                return 15;
            case 7:
                this.pendingDamage = salt;
                takeDamage(0);
                return 19;
            case 8:
                this.pendingDamage = salt;
                takeDamage(0);
                return 16;
            case 9:
                this.pendingDamage = salt;
                takeDamage(0);
                return 17;
            case 10:
                this.held = true;
                takeDamage(0);
                return 12;
            case 11:
                this.held = true;
                takeDamage(0);
                return 13;
            case 12:
                this.pendingDamage = salt;
                takeDamage(0);
                return 22;
            default:
                return 0;
        }
    }

    /**
     * Zeroes health. It returns false in throw or dying states and for a heavy hit, meaning the
     * current animation should play out.
     */
    public final boolean cancelAction() {
        clearTarget();
        this.health = 0;
        switch (this.state) {
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
                return false;
            case 15:
                return this.hitType != 2;
            default:
                return true;
        }
    }

    public final void releaseResources() {
        if (this.sprite != null) {
            Frame.release();
            this.sprite = null;
        }
        if (this.bounds != null) {
            this.bounds.anchor = null;
            this.bounds.extent = null;
            this.bounds.delta = null;
            this.bounds = null;
        }
    }
}
