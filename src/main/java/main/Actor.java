/*
 * Actor is the shared base for every fighter and enemy. It holds position, velocity and a set of
 * tick counters, and it reads camera, lane and hit-stop values from the static fields of Game.
 * Subclasses supply drawing, hit reactions and setAction. The base class adds walking toward a
 * goal, gravity and lane limits, sprite collision, grabbing and throwing, damage with score, and a
 * switch in handleState that advances the common states and calls setAction when one ends. The
 * flags word is a bit set read throughout. Clearing bit 0 and setting the sign bit in die removes
 * the actor from hit tests and enemy searches.
 */
package main;

public abstract class Actor {
    // Points awarded on defeat, indexed by kind - 4.
    private static final int[] SCORE_VALUES = {100, 150, 200, 150, 200, 300, 1000, 1500, 2000, 2500, 2500, 3000, 10000, 5000};
    /**
     * Kinds 4 to 17 index SCORE_VALUES in the constructor. Kinds 1 and 7 select their own sound in
     * playHitSound.
     */
    protected int kind;
    protected int variant;
    /**
     * Bit set, starting at 1. The constructor sets bit 0 and die clears it. The sign bit marks a
     * dead actor. Other bits gate screen-space drawing (4), frozen animation (2), lane escape
     * (524288) and ignored push (65536).
     */
    protected int flags;
    /**
     * Points added by takeDamage when a killing blow carries score. The constructor fixes the
     * value and it never changes afterwards.
     */
    private int scoreValue;
    /**
     * isActive counts states 1 to 22 as active. handleState drives states 5 and 7 to 22, and
     * setAction chooses the next state.
     */
    protected int state;
    /**
     * Counts unfrozen ticks since reset. handleState times sounds, impacts and state ends by it.
     */
    protected int frameCount;
    /**
     * posZ above 0 means airborne. Below 0 means sinking under the floor, and updatePhysics calls
     * die once posZ reaches -983040.
     */
    public Vec3 position;
    protected Vec3 velocity;
    protected Vec3 push;
    protected int facing;
    protected int layer;
    protected int lifeCap;
    protected int health;
    protected int heightOffset;
    protected int blinkTimer;
    protected int cooldown;
    protected int stunTimer;
    /**
     * While positive, tryGrab refuses to grab. release sets it to 10, and handleState sets it to 6
     * when a grab ends.
     */
    protected int hurtTimer;
    protected Frame sprite;
    /**
     * A nonzero value replaces the depth from computeFrame. updatePhysics sets it while the actor
     * sinks below the floor.
     */
    protected int depthOverride;
    protected int frameIndex;
    protected int animFrame;
    protected boolean animDone;
    protected int freezeTimer;
    protected int attackTimer;
    protected int actionState;
    /**
     * Damage stored by beginAction for throw states 16, 18 and 19, which apply it on their impact
     * frame.
     */
    protected int pendingDamage;
    /**
     * The tag of the current attack, built by setAttackTag. tryHit skips a target whose ownerTag
     * already equals it.
     */
    protected int attackTag;
    /**
     * The tag of the attack that last hit this actor, stored by beginAction.
     */
    protected int ownerTag;
    /**
     * 1 when the hit came with direction 0, otherwise 0. startRecoil faces this way, and state 19
     * shifts along it.
     */
    protected int startDir;
    protected boolean attacking;
    protected ImageMath bindings;
    /**
     * The actor currently held. Most grab and throw methods assume it is non-null, and tryGrab and
     * findTarget refuse while it is set.
     */
    protected Actor target;
    /**
     * True while this actor is held, set by hit types 10 and 11. States 12 and 13 wait for it to
     * turn false.
     */
    protected boolean grabbing;
    /**
     * 0 means no weapon. Values 1 to 3 come from performAction and are dropped as items 3 to 5.
     */
    protected int heldWeapon;
    protected Vec2 offset;
    /**
     * Walk target for stepToGoal and moveTowardGoal. It starts at the spawn point.
     */
    protected Vec2 goal;
    /**
     * Position at the end of the previous advanceTimers call, used to count idle ticks.
     */
    protected Vec3 lastPos;
    /**
     * Per-tick step caps for moveTowardGoal. Drift states 9 to 11 also add them directly to the
     * position.
     */
    protected int maxDx;
    protected int maxDy;
    /**
     * While positive, an actor released through the floor starts sinking at -16384 per tick.
     */
    protected int impactTimer;
    /**
     * Consecutive checked ticks without moving. More than 20 triggers an escape.
     */
    protected int idleTicks;
    /**
     * Escape direction for setupChase: 0 is -Y, 1 is +Y, 2 is -X and 3 is +X.
     */
    private int escapeDir;
    protected int delayTimer;
    protected int age;
    /**
     * One-tick requests from handleState read by advanceTimers. Bit 2 turns on stuck detection,
     * bit 1 arms the 120-frame timeout, and bit 4 applies the exit check.
     */
    protected int nextState;
    protected int lifeLimit;
    /**
     * Sound played when this actor lands a hit in tryAttackNearby. reset restores the value 57.
     */
    protected int hitSound;
    // Horizontal offsets applied after the throw states finish.
    public static final int[] ACTION_ARGS = {352256, 32768, 319488};

    /**
     * Plays the numbered sound with the same second argument of 1 used for the extra-life sound in
     * performAction.
     */
    protected static void playSound(int i) {
        MusicPlayer.play(i, 1);
    }

    /**
     * Returns false while paused. Otherwise only states 1 to 22 count as active, so state 0 and
     * states from 23 up are inactive.
     */
    public final boolean isActive() {
        return Game.isPaused() ? false : !(this.state <= 0 || this.state >= 23);
    }

    public abstract void updateLogic();

    public abstract void render();

    public abstract void interact(Actor attacker, int tag, int hitType, int direction, int damage);

    public abstract boolean canAct();

    public abstract void onDefeat();

    public abstract void onAnimEnd();

    public abstract void onReset();

    public abstract void setAction(int i);

    /**
     * Health and lifeCap both start at 10, and every timer, link and tag starts cleared. The goal
     * and lastPos start at the spawn point, so an actor does not walk off or count as stuck on its
     * first tick.
     */
    public Actor(int kind, int variant, int x, int y, int z, int facing, int layer) {
        this.kind = kind;
        this.variant = variant;
        this.flags = 1;
        this.state = 0;
        this.position = new Vec3(x, y, z);
        this.velocity = new Vec3(0, 0, 0);
        this.push = new Vec3(0, 0, 0);
        this.facing = facing;
        this.layer = layer;
        this.health = 10;
        this.lifeCap = 10;
        this.blinkTimer = 0;
        this.cooldown = 0;
        this.stunTimer = 0;
        this.hurtTimer = 0;
        this.sprite = null;
        this.depthOverride = 0;
        this.animFrame = 0;
        this.animDone = false;
        this.frameIndex = 0;
        this.freezeTimer = 0;
        this.attackTimer = 0;
        this.actionState = 0;
        this.pendingDamage = 0;
        this.attackTag = 0;
        this.startDir = 0;
        this.ownerTag = 0;
        this.attacking = false;
        this.bindings = null;
        this.target = null;
        this.grabbing = false;
        this.heldWeapon = 0;
        this.offset = new Vec2();
        this.goal = new Vec2(x, y);
        this.lastPos = new Vec3(x, y, z);
        this.impactTimer = 0;
        this.idleTicks = 0;
        this.escapeDir = 0;
        this.delayTimer = 0;
        this.age = 0;
        this.lifeLimit = 1000;
        this.hitSound = 57;
        // Only kinds 4 to 17 earn points, and any other kind keeps a score of 0. Kinds 4 to 11 add
        // 100 for variant 1 or 200 for variant 2, plus 300 on difficulty 2. For example, kind 5,
        // variant 2 on difficulty 2 gives 150 + 200 + 300 = 650. Kinds 12 to 17 keep their table
        // value.
        if (this.kind >= 4 && this.kind <= 17) {
            this.scoreValue = SCORE_VALUES[this.kind - 4];
            if (this.kind <= 11) {
                if (this.variant == 1) {
                    this.scoreValue += 100;
                } else if (this.variant == 2) {
                    this.scoreValue += 200;
                }
                if (Game.difficulty == 2) {
                    this.scoreValue += 300;
                }
            }
        }
    }

    public static void clearState() {
        Game.shakeBriefly();
    }

    /**
     * Places the actor 196608 past the left edge of the view, facing 0, at posY 819200. In lane 7
     * it starts past the right edge, facing 1. The goal is set 409600 inward, so repeated
     * stepToGoal calls walk it on screen. hitStop and stunTimer are also set.
     */
    public final void launch() {
        Game.hitStop = 2;
        this.stunTimer = 16;
        if (Game.lane != 7) {
            this.position.posX = (Game.cameraX - Game.halfWidth) - 196608;
            this.position.posY = 819200;
            this.facing = 0;
            this.goal.set(this.position.posX + 409600, this.position.posY);
        } else {
            this.position.posX = Game.cameraX + Game.halfWidth + 196608;
            this.position.posY = 819200;
            this.facing = 1;
            this.goal.set(this.position.posX - 409600, this.position.posY);
        }
        this.position.posZ = 0;
    }

    /**
     * Does nothing while paused. Otherwise it stores the goal and hands the move to the subclass's
     * action 2.
     */
    public final void moveTo(int targetX, int targetY) {
        if (Game.isPaused()) {
            return;
        }
        this.goal.set(targetX, targetY);
        setAction(2);
    }

    /**
     * Moves at most 10240 in X and 7372 in Y per call, snapping onto the goal once within that
     * step. If the goal is 15000 to the right, one call moves 10240 and the next snaps across the
     * remaining 4760. Facing changes only on a full X step. The call returns true once both axes
     * match, and each call sets hitStop to 2 and stunTimer to 16.
     */
    public final boolean stepToGoal() {
        Game.hitStop = 2;
        this.stunTimer = 16;
        int moveX = 10240;
        int moveY = 7372;
        int dx = this.goal.x - this.position.posX;
        if (Math.abs(dx) <= moveX) {
            this.position.posX = this.goal.x;
        } else if (this.goal.x > this.position.posX) {
            this.position.posX += moveX;
            this.facing = 0;
        } else {
            this.position.posX -= moveX;
            this.facing = 1;
        }
        int dy = this.goal.y - this.position.posY;
        if (Math.abs(dy) <= moveY) {
            this.position.posY = this.goal.y;
        } else if (this.goal.y > this.position.posY) {
            this.position.posY += moveY;
        } else {
            this.position.posY -= moveY;
        }
        return this.position.posX == this.goal.x && this.position.posY == this.goal.y;
    }

    /**
     * With flag bit 4 the position is already in screen terms. Otherwise it is shifted by the
     * camera and centred using the half view size. Depth comes from computeFrame, and facing 1
     * passes 65536 as the flip value.
     */
    protected final void drawFrame(Frame f, int anim, int frame) {
        int sx;
        int sy;
        if ((this.flags & 4) != 0) {
            sx = this.position.posX;
            sy = this.position.posY - this.position.posZ;
        } else {
            sx = (this.position.posX - Game.cameraX) + Game.halfWidth;
            sy = ((this.position.posY - this.position.posZ) - Game.cameraY) + Game.halfHeight;
        }
        f.update(computeFrame(), sx, sy, anim, frame, this.facing == 0 ? 0 : 65536);
    }

    protected void redraw() {
        drawFrame(this.sprite, this.frameIndex, this.animFrame);
    }

    /**
     * Acts only on an actor standing on the floor. Setting posZ to -1 sends updatePhysics into the
     * below-floor branch. States 15, 14 and 5 keep their hurtTimer unchanged.
     */
    public final void release() {
        if (this.position.posZ == 0) {
            playHitSound();
            if (this.state != 15 && this.state != 14 && this.state != 5) {
                this.hurtTimer = 10;
            }
            this.position.posZ = -1;
            if (this.impactTimer > 0) {
                this.velocity.posZ = -16384;
            }
        }
    }

    /**
     * heightOffset chases Game.heightFor(health), falling by 1 per tick but rising by up to 8, so
     * it drops slowly and recovers quickly.
     */
    protected void updatePhysics() {
        int target = Game.heightFor(this.health);
        if (this.heightOffset > target) {
            this.heightOffset--;
        } else if (this.heightOffset < target) {
            int grab = target - this.heightOffset;
            if (grab > 8) {
                grab = 8;
            }
            this.heightOffset += grab;
        }
        // With no hit stop, velocity applies unless frozen. In lane 6, rightward speed decays to
        // 92 percent per tick, for example 20000 becomes 18400. push then applies unless flag bit
        // 65536 is set.
        if (Game.hitStop == 0) {
            if (this.freezeTimer == 0) {
                this.position.posX += this.velocity.posX;
                this.position.posY += this.velocity.posY;
                if (Game.lane == 6 && this.velocity.posX > 0) {
                    this.velocity.posX = (this.velocity.posX * 92) / 100;
                }
            }
            if ((this.flags & 65536) == 0) {
                this.position.posX += this.push.posX;
                this.position.posY += this.push.posY;
            }
        } else if (Game.hitStop > 0 && BareKnuckleGame.state == 15) {
            if (Game.lane != 6) {
                this.position.posX += this.velocity.posX;
                if ((this.flags & 256) != 0) {
                    clampToView();
                }
            }
            this.velocity.posX = (this.velocity.posX * 85) / 100;
        }
        // push is zeroed after every tick, so anything pushing the actor must add to it again on
        // each tick.
        this.push.set(0, 0, 0);
        if (this.freezeTimer == 0) {
            // Gravity of -16384 per tick acts only off the floor, with the fall speed capped at
            // -131072.
            if (this.position.posZ != 0) {
                this.velocity.posZ -= 16384;
                if (this.velocity.posZ < -131072) {
                    this.velocity.posZ = -131072;
                }
            }
            if (this.position.posZ > 0) {
                this.position.posZ += this.velocity.posZ;
                // Landing snaps to the floor and stops all motion, including horizontal drift.
                if (this.position.posZ <= 0) {
                    this.position.posZ = 0;
                    this.velocity.posX = 0;
                    this.velocity.posY = 0;
                    this.velocity.posZ = 0;
                }
            } else if (this.position.posZ < 0) {
                if (this.sprite != null) {
                    if (Game.lane == 6) {
                        this.position.posX += 24576;
                        this.depthOverride = 127;
                        if (this.state == 15) {
                            if (this.actionState == 2) {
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
                // In lane 6 the actor sinks only once animFrame reaches 8. Elsewhere it sinks
                // every tick, and removal comes at -983040.
                if (Game.lane != 6 || this.animFrame >= 8) {
                    this.position.posZ += this.velocity.posZ;
                }
                if (this.position.posZ <= -983040) {
                    die();
                }
            }
        }
        // Out-of-lane Y is clamped unless bit 524288 is set. That bit lets the actor stay outside
        // until it is back inside both limits, and then it is cleared.
        int top = Game.laneTops[Game.lane];
        int bottom = Game.laneBottoms[Game.lane];
        if (this.position.posY < top) {
            if ((this.flags & 524288) == 0) {
                this.position.posY = top;
                return;
            }
            return;
        }
        if (this.position.posY > bottom) {
            if ((this.flags & 524288) == 0) {
                this.position.posY = bottom;
                return;
            }
            return;
        }
        this.flags &= ~524288;
    }

    /**
     * Keeps position plus offset at least 65536 inside the left and right view edges and below the
     * top edge. The bottom edge is not limited. Only the shift needed is applied to the position.
     */
    private void clampToView() {
        Vec2 oldPos = new Vec2(this.position.posX + this.offset.x, this.position.posY + this.offset.y);
        Vec2 prevPos = new Vec2(oldPos.x, oldPos.y);
        int right = (Game.cameraX + Game.halfWidth) - 65536;
        int left = (Game.cameraX - Game.halfWidth) + 65536;
        int top = (Game.cameraY - Game.halfHeight) + 65536;
        if (oldPos.x > right) {
            oldPos.x = right;
        } else if (oldPos.x < left) {
            oldPos.x = left;
        }
        if (oldPos.y < top) {
            oldPos.y = top;
        }
        // Only the clamping shift is applied, so the offset itself is not added to position.
        this.position.posX += oldPos.x - prevPos.x;
        this.position.posY += oldPos.y - prevPos.y;
    }

    /**
     * Skipped during hit stop. While effectLevel is above 0, a held weapon is dropped each tick
     * before the view clamp.
     */
    public final void finishTick() {
        if (Game.hitStop <= 0) {
            if (Game.effectLevel > 0) {
                dropWeapon();
            }
            clampToView();
        }
    }

    public void advanceTimers() {
        // Clears bits 28 and 29, the ones checkStatusEffects reads, so a status request lasts only
        // until the next call.
        this.flags &= 0xcfffffff;
        // A freeze pauses the blink, cooldown, stun and impact timers, frameCount and animation
        // until it runs out.
        if (this.freezeTimer > 0) {
            this.freezeTimer--;
        } else {
            if (this.blinkTimer > 0) {
                this.blinkTimer--;
            }
            if (this.cooldown > 0) {
                this.cooldown--;
            }
            if (this.stunTimer > 0) {
                this.stunTimer--;
            }
            if (this.impactTimer > 0) {
                this.impactTimer--;
            }
            this.frameCount++;
            if (this.sprite != null) {
                if (this.blinkTimer > 0) {
                    this.sprite.flags |= 8;
                } else {
                    this.sprite.flags &= ~8;
                }
                // Flag bit 2 holds the frame still. animDone is true only on the tick the frame
                // index wraps to 0.
                if ((this.flags & 2) == 0) {
                    this.animFrame++;
                    if (this.animFrame >= this.sprite.getFrameCount()) {
                        this.animFrame = 0;
                        this.animDone = true;
                    } else {
                        this.animDone = false;
                    }
                }
            }
        }
        if (Game.hitStop > 0) {
            return;
        }
        // Actors with flag 512 or 1024, and none of the bits in 0x48000004, are kept within 901120
        // of cameraX.
        if ((this.flags & 0x600) != 0 && (this.flags & 0x48000004) == 0) {
            if (this.position.posX > Game.cameraX + 901120) {
                this.position.posX = Game.cameraX + 901120;
            } else if (this.position.posX < Game.cameraX - 901120) {
                this.position.posX = Game.cameraX - 901120;
            }
        }
        boolean acted = false;
        // nextState is set by the states of handleState and read here one tick later, then cleared
        // below, so each request lasts a single tick.
        if ((this.nextState & 2) != 0) {
            // An actor that stays at lastPos for 21 or more ticks picks an escape. If the goal X
            // differs, it moves vertically: escapeDir 0 (toward -Y) when below mid-lane, else 1.
            // Otherwise it picks a random horizontal escapeDir.
            boolean stuck = false;
            if (this.position.posX == this.lastPos.posX && this.position.posY == this.lastPos.posY) {
                this.idleTicks++;
            } else {
                this.idleTicks = 0;
            }
            // After standing still too long, pick a direction to break free.
            if (this.idleTicks - 20 > 0) {
                if (this.goal.x - this.position.posX != 0) {
                    if (this.position.posY - (Game.cameraY + getMidY()) > 0) {
                        this.escapeDir = 0;
                    } else {
                        this.escapeDir = 1;
                    }
                } else if (Game.random(2) > 0) {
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
            // A chase request older than 120 frames, or an exit request while not near the exit,
            // switches to action 7. Only the first matching request acts.
            if ((this.nextState & 1) != 0 && this.frameCount - 120 > 0) {
                setAction(7);
                acted = true;
            }
            if (!acted && (this.nextState & 4) != 0 && !isNearExit()) {
                setAction(7);
                acted = true;
            }
        }
        // lastPos is copied after the idle check, and the one-tick requests are cleared.
        this.lastPos.copyFrom(this.position);
        this.nextState = 0;
        // onDefeat runs on every call made while health is zero or below, not just once.
        if (this.health <= 0) {
            onDefeat();
        }
    }

    /**
     * Rejects a target with bit 31 or bit 27 set, or this actor when dead. The target must also be
     * unstunned, within range in Y, a different actor, and not already hit by this attackTag. The
     * target's frame is redrawn before the sprite collision test, and any exception counts as a
     * miss.
     */
    public final boolean tryHit(Actor other, int range) {
        if ((other.flags & 0x88000000) != 0) {
            return false;
        }
        if ((this.flags & Integer.MIN_VALUE) != 0) {
            return false;
        }
        if (other.stunTimer <= 0 && distanceY(other) <= range && this != other) {
            if (this.attackTag == 0 || this.attackTag != other.ownerTag) {
                Frame own = this.sprite;
                Frame frame = other.sprite;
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
     * Returns null while a target is held. Otherwise it returns the first player in array order
     * with flag 32768 that is unstunned, closer than range in X and than 20480 in Y, and able to
     * act. This actor's cooldown must also be 0.
     */
    public final Actor findTarget(int range, int minHeight) {
        if (this.target != null) {
            return null;
        }
        for (int i = 0; i < Game.players.length; i++) {
            Actor actor = Game.players[i];
            if (actor != null && (actor.flags & 32768) != 0 && actor.stunTimer <= 0 && this.cooldown <= 0 && distanceX(actor) < range && distanceY(actor) < 20480 && actor.canAct()) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Returns 1 when the enemy faces this actor, 2 when it faces away, and 0 otherwise. The
     * direction input matching this actor's facing must be held. attackTimer becomes 10 or 11,
     * which tryAttackNearby passes on as the hit type.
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
        if (this.hurtTimer > 0) {
            return 0;
        }
        // Mask 1792 is flags 256, 512 and 1024.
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
                this.attackTimer = 10;
                this.target = enemy;
                return 1;
            }
            if (result == 2) {
                this.attackTimer = 11;
                this.target = enemy;
                return 2;
            }
        }
        return 0;
    }

    /**
     * Keeps the hold and returns false while the target is alive and not in state 15, 3 or 4.
     * Otherwise it frees the target and returns true, which is also the result when nothing is
     * held.
     */
    public final boolean releaseTarget() {
        if (this.target == null) {
            return true;
        }
        int state = this.target.state;
        if (this.target.health > 0 && state != 15 && state != 3 && state != 4) {
            return false;
        }
        this.target.grabbing = false;
        this.target = null;
        return true;
    }

    /**
     * Requires sprite to be non-null. The animation restarts at frame 0 with flipping matched to
     * facing.
     */
    public final void startAnim(int animIndex) {
        this.animFrame = 0;
        this.frameIndex = animIndex;
        this.sprite.setFrameIndex(this.animFrame);
        this.sprite.setFlip(this.facing == 0 ? 0 : 65536);
        this.sprite.setAnimation(this.frameIndex);
        this.animDone = false;
    }

    public final void freeze(int animIndex) {
        this.velocity.posX = 0;
        this.velocity.posY = 0;
        startAnim(animIndex);
    }

    /**
     * Depth rises by one step per 4096 of Y below the lane top, from 8, plus 1 with flag 16,
     * clamped to 8 to 120. For example, posY of top + 40960 gives 18. An override wins, and an
     * actor below the floor uses 126 in lane 6 or 6 elsewhere.
     */
    public final int computeFrame() {
        int layerY;
        if (this.depthOverride > 0) {
            return this.depthOverride;
        }
        if (this.position.posZ < 0) {
            if (Game.lane == 6) {
                return 126;
            }
            return 6;
        }
        layerY = ((this.position.posY - Game.laneTops[Game.lane]) >> 12) + 8;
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
     * Same formula for any Y and Z, without the override or the flag 16 step. Below the floor lane
     * 6 gives 127 here, not 126.
     */
    public static int frameFor(int layerY, int z) {
        if (z < 0) {
            if (Game.lane == 6) {
                return 127;
            }
            return 6;
        }
        int frame = ((layerY - Game.laneTops[Game.lane]) >> 12) + 8;
        if (frame > 120) {
            frame = 120;
        } else if (frame < 8) {
            frame = 8;
        }
        return frame;
    }

    public final int distanceX(Actor other) {
        return Math.abs(this.position.posX - other.position.posX);
    }

    /**
     * Returns 0 while paused, so every Y range test passes then.
     */
    public final int distanceY(Actor other) {
        return Game.isPaused() ? 0 : Math.abs(this.position.posY - other.position.posY);
    }

    public final int distanceToPlayer() {
        return Math.abs(Game.cameraX - this.position.posX);
    }

    /**
     * Returns 1 when this actor is right of the other. moveTowardGoal uses the result as facing to
     * turn toward the player, and facing 1 steps in -X in stepToGoal.
     */
    public final int sideOf(Actor other) {
        if (Game.isPaused()) {
            return 0;
        }
        if (this.position.posX > other.position.posX) {
            return 1;
        }
        return 0;
    }

    /**
     * True when the other actor faces this one. That is, this actor is left of it while it faces
     * 1, or is level or right of it while it faces 0.
     */
    public final boolean isLeftOf(Actor other) {
        if (this.position.posX < other.position.posX) {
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
        return (this.state == 15 && this.actionState == 2) || this.state == 5 || this.state == 14;
    }

    /**
     * dx counts forward along facing, so it is negated for facing 1. The result is a new Vec3.
     */
    public final Vec3 offsetPos(int dx, int dy, int dz) {
        int i;
        Vec3 pos = new Vec3(this.position.posX, this.position.posY, this.position.posZ);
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
     * Expects at least one point, and ties keep the earlier one. Only X and Y count.
     */
    public final Vec3 nearestPoint(Vec3[] points) {
        Vec3 result = points[0];
        int dist = ImageMath.squaredDistance(this.position.posX, this.position.posY, points[0].posX, points[0].posY);
        for (int i2 = 1; i2 < points.length; i2++) {
            int dist2 = ImageMath.squaredDistance(this.position.posX, this.position.posY, points[i2].posX, points[i2].posY);
            if (dist2 < dist) {
                result = points[i2];
                dist = dist2;
            }
        }
        return result;
    }

    // Packs kind, state and attack index into one tag so a hit lands only once.
    public final void setAttackTag(int id) {
        // For example, kind 5 in state 16 with id 0 gives 327680 + 4096 + 1 = 331777. Adding 1 to
        // id keeps the low byte nonzero.
        this.attackTag = (((this.kind & 4095) << 16) + ((this.state & 255) << 8)) + ((id + 1) & 255);
    }

    /**
     * Kind 1 uses sound 47, kind 7 uses 51, flag 1024 uses 56, and anything else uses 48. Nothing
     * plays while paused.
     */
    public final void playHitSound() {
        if (!Game.isPaused()) {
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
     * Negative damage is applied as positive but earns no score. A blow that takes health to 0 or
     * below marks actionState 2 unless it is 6. Any nonzero damage clears pendingDamage, while
     * takeDamage(0) leaves it in place.
     */
    public final void takeDamage(int damage) {
        boolean killer = true;
        if (damage < 0) {
            damage = -damage;
            killer = false;
        }
        if (this.health > 0) {
            this.health -= damage;
            if (this.health <= 0) {
                if (killer) {
                    BareKnuckleGame.addScore(this.scoreValue);
                }
                // Flag 512 with 1024 opens the next gate in lane 7. Flag 512 alone plays the hit
                // sound.
                if ((this.flags & 512) != 0) {
                    if ((this.flags & 1024) != 0) {
                        if (Game.lane == 7) {
                            Game.openNextGate();
                            Game.endBarrierHint();
                        }
                    } else {
                        playHitSound();
                    }
                }
                if (this.actionState != 6) {
                    this.actionState = 2;
                }
            }
        }
        if (damage != 0) {
            this.pendingDamage = 0;
        }
        // Any actor with flag 512 or 1024 reports every call, even one with zero damage.
        if ((this.flags & 1536) != 0) {
            Game.notifyDamaged(this);
        }
    }

    /**
     * Adds an effect at the actor, moved by dx along facing and by rise upward, plus the shifted
     * value of random(20) - 10 in X and Y. Nothing spawns while paused.
     */
    public final void spawnEffect(int dx, int dy, int rise) {
        int i;
        if (Game.isPaused()) {
            return;
        }
        if (this.facing == 0) {
            i = dx;
        } else {
            i = -dx;
        }
        Game.effects.addElement(new EntityController(1, this.position.posX + ((Game.random(20) - 10) + i << 12), this.position.posY + ((Game.random(20) - 10) << 12), this.position.posZ + (rise << 12), 0));
    }

    /**
     * Searches only when origin stands on the floor. The result is the closest live actor on the
     * floor with flag 32768 and a mask bit, ahead along origin's facing by more than 16384 and at
     * most rangeX, within maxY in Y and able to act.
     */
    public static Actor findNearbyEnemy(Actor origin, int mask, int rangeX, int maxY) {
        int bestX = 4091904;
        Actor closest = null;
        if (origin.position.posZ != 0) {
            return null;
        }
        for (int i = 0; i < Game.actors.size(); i++) {
            Actor candidate = (Actor) Game.actors.elementAt(i);
            if ((candidate.flags & Integer.MIN_VALUE) == 0 && candidate.position.posZ == 0 && (candidate.flags & 32768) != 0 && (candidate.flags & mask) != 0) {
                int dx;
                if (origin.facing == 0) {
                    dx = candidate.position.posX - origin.position.posX;
                } else {
                    dx = origin.position.posX - candidate.position.posX;
                }
                if (dx < bestX && 16384 < dx && dx <= rangeX && origin.distanceY(candidate) < maxY && candidate.canAct()) {
                    closest = candidate;
                    bestX = dx;
                }
            }
        }
        return closest;
    }

    /**
     * Clears flag bits 16, 65536, 131072, 262144 and 1048576 and restores the default hit sound.
     * frameCount and animFrame restart at 0.
     */
    public final void reset() {
        this.frameCount = 0;
        this.animFrame = 0;
        this.attackTimer = 0;
        this.flags &= ~0x170010;
        this.hitSound = 57;
    }

    public final boolean isNearPlayer(int rangeX, int rangeY) {
        // The limits are 655360 + 204800 = 860160 in X and 491520 + 204800 = 696320 in Y from the
        // camera.
        return Math.abs(Game.cameraX - this.position.posX) < 655360 + (50 << 12) && Math.abs(Game.cameraY - this.position.posY) < 491520 + (50 << 12);
    }

    /**
     * True when X is within 655360 of a point 655360 inside the view edge. In lane 7 that is the
     * right edge, elsewhere the left, so the span covers the edge through 1310720 inward.
     */
    public final boolean isNearExit() {
        int dist = 655360;
        if (Game.lane == 7) {
            return Math.abs((Game.viewRight - dist) - this.position.posX) < dist;
        }
        return Math.abs((Game.viewLeft + dist) - this.position.posX) < dist;
    }

    /**
     * False for any flag in 0xc0080004. Otherwise it is true only when more than 262144 past the
     * right view edge in lane 7, or past the left edge elsewhere.
     */
    public final boolean isAtPlayerLevel() {
        if ((this.flags & 0xc0080004) != 0) {
            return false;
        }
        if (Game.lane == 7) {
            if (Game.viewRight + 262144 < this.position.posX) {
                return true;
            }
            return false;
        } else if (this.position.posX < Game.viewLeft - 262144) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Both tolerances are inclusive, so fitsInGoal(0, 0) means exactly on the goal.
     */
    public final boolean fitsInGoal(int tolX, int tolY) {
        if (tolX >= Math.abs(this.goal.x - this.position.posX) && tolY >= Math.abs(this.goal.y - this.position.posY)) {
            return true;
        }
        return false;
    }

    public static int getTop() {
        return Game.laneTops[Game.lane];
    }

    public static int getBottom() {
        return Game.laneBottoms[Game.lane];
    }

    public static int getMidY() {
        return Game.laneTops[Game.lane] + ((Game.laneBottoms[Game.lane] - Game.laneTops[Game.lane]) / 2);
    }

    /**
     * Returns true when the goal Y was at or beyond a lane limit and has been set to that limit.
     */
    public final boolean clampGoalY() {
        if (this.goal.y <= Game.laneTops[Game.lane]) {
            this.goal.y = Game.laneTops[Game.lane];
            return true;
        } else if (this.goal.y >= Game.laneBottoms[Game.lane]) {
            this.goal.y = Game.laneBottoms[Game.lane];
            return true;
        } else {
            return false;
        }
    }

    /**
     * Horizontal motion stops and vertical is kept. The negative cap is then added to the position
     * each tick by the drift states in handleState.
     */
    public static void knockBackLeft(Actor actor) {
        actor.velocity.set(0, 0, actor.velocity.posZ);
        actor.maxDy = -20480;
    }

    public static void knockBackRight(Actor actor) {
        actor.velocity.set(0, 0, actor.velocity.posZ);
        actor.maxDx = -20480;
    }

    public static void knockBackUp(Actor actor) {
        actor.velocity.set(0, 0, actor.velocity.posZ);
        actor.maxDy = -20480;
    }

    /**
     * Sets a goal 204800 away in escapeDir and keeps the other axis at the current position. For
     * example, escapeDir 1 at posY 600000 aims at 804800 before the lane clamp.
     */
    public static void setupChase(Actor actor) {
        actor.maxDx = 20480;
        actor.maxDy = 20480;
        if (actor.escapeDir < 2) {
            actor.goal.x = actor.position.posX;
        } else {
            actor.goal.y = actor.position.posY;
        }
        if (actor.escapeDir == 0) {
            actor.goal.y = actor.position.posY - 204800;
        } else if (actor.escapeDir - 1 == 0) {
            actor.goal.y = actor.position.posY + 204800;
        } else if (actor.escapeDir - 2 == 0) {
            actor.goal.x = actor.position.posX - 204800;
        } else {
            actor.goal.x = actor.position.posX + 204800;
        }
        actor.clampGoalY();
    }

    /**
     * Aims at the camera X on the current row, with both step caps at 20480.
     */
    public static void setupRun(Actor actor) {
        actor.maxDx = 20480;
        actor.maxDy = 20480;
        actor.goal.set(Game.cameraX, actor.position.posY);
    }

    /**
     * Jumps 81920 opposite its facing and gains 32768 of speed that way. Bit 65536 stops push, and
     * actionState 9 is set.
     */
    public final void flyBack() {
        this.position.posX += this.facing == 0 ? -81920 : 81920;
        this.velocity.posX += this.facing == 0 ? -32768 : 32768;
        this.velocity.posY = 0;
        this.actionState = 9;
        this.flags |= 65536;
    }

    /**
     * Turns to startDir and drifts opposite that facing at 16384 per tick. Cooldown and stun both
     * become 12.
     */
    public final void startRecoil() {
        this.flags |= 65536;
        this.cooldown = 12;
        this.stunTimer = 12;
        this.facing = this.startDir;
        this.velocity.posX = this.facing == 0 ? -16384 : 16384;
    }

    /**
     * States 9 to 11 are left alone so an active effect is not restarted. Bit 28 requests action 9
     * and bit 29 action 10, and with both set action 10 comes last.
     */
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

    /**
     * Requires a held target. Flag 16 makes computeFrame draw this actor one depth step in front.
     */
    public final void clearGrab() {
        this.flags |= 16;
        this.velocity.posX = 0;
        this.velocity.posY = 0;
        this.target.velocity.posX = 0;
        this.target.velocity.posY = 0;
    }

    /**
     * Stands dist behind the target along this actor's facing, stops both actors, and sets the
     * target's facing, flipped when right is true. It then sends hit type 10 or 11 with no damage,
     * which beginAction maps to held states 12 and 13.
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
        this.position.set(this.target.position.posX + i, this.target.position.posY, this.position.posZ);
        clearGrab();
        this.target.facing = dir;
        this.target.interact(this, 0, state, this.facing, 0);
    }

    /**
     * Places the held target 81920 ahead along facing, at the same height and depth. With flip
     * set, the target faces the other way.
     */
    public final void passTarget(boolean flip) {
        if (this.target != null) {
            this.target.position.copyFrom(this.position);
            this.target.position.posX += this.facing == 0 ? 81920 : -81920;
            this.target.facing = this.facing;
            if (flip) {
                this.target.facing ^= 1;
            }
        }
    }

    /**
     * Only while facing 1, right of 450560 and in the first 5 frames. Both actors shift 32768 left
     * together so the hold stays intact.
     */
    public final void pushTarget() {
        if (this.target != null && this.facing == 1 && this.position.posX > 450560 && this.frameCount < 5) {
            this.position.posX -= 32768;
            this.target.position.posX -= 32768;
        }
    }

    /**
     * The shifted value of random(4) - 2. The shift by 11 scales each random step to 2048.
     */
    public static int speedBonus() {
        return (Game.random(4) - 2) << 11;
    }

    /**
     * Frees any held target, clears bit 0 and sets the sign bit that tryHit and findNearbyEnemy
     * reject.
     */
    public final void die() {
        clearTarget();
        this.flags &= -2;
        this.flags |= Integer.MIN_VALUE;
    }

    public final void dropWeapon() {
        // Weapon 1 drops item 3, 2 drops item 4 and 3 drops item 5, each at the actor's X and Y
        // with height value 131072.
        if (this.heldWeapon != 0) {
            switch (this.heldWeapon) {
                case 1:
                    Game.dropItem(3, this.position.posX, this.position.posY, 131072, 0);
                    break;
                case 2:
                    Game.dropItem(4, this.position.posX, this.position.posY, 131072, 0);
                    break;
                case 3:
                    Game.dropItem(5, this.position.posX, this.position.posY, 131072, 0);
                    break;
            }
            this.heldWeapon = 0;
        }
    }

    public static void addScore(int points) {
        BareKnuckleGame.addScore(points);
    }

    /**
     * Applies a pickup. Items 1 and 2 are score, 3 to 5 are weapons, 6 and 7 restore health, 8 is
     * an extra life and 9 is a special.
     */
    public final void performAction(int action, int value) {
        switch (action) {
            case 1:
                BareKnuckleGame.addScore(500);
                return;
            case 2:
                BareKnuckleGame.addScore(2000);
                return;
            case 3:
            case 4:
            case 5:
                dropWeapon();
                // Items 3 to 5 are weapons: a held one is dropped first, then the new one (1 to 3)
                // is held.
                this.heldWeapon = action - 2;
                return;
            case 6:
                // Full health turns the pickup into 500 points. Otherwise 3000 is added up to
                // 10000, for example 8500 becomes 10000.
                if (this.health >= 10000) {
                    BareKnuckleGame.addScore(500);
                }
                this.health += 3000;
                if (this.health > 10000) {
                    this.health = 10000;
                    return;
                }
                return;
            case 7:
                if (this.health >= 10000) {
                    BareKnuckleGame.addScore(10000);
                }
                this.health = 10000;
                return;
            case 8:
                MusicPlayer.play(6, 1);
                // Lives and specials of the first player stop at 9. The sound plays even when the
                // count is already full.
                if (++BareKnuckleGame.lives[0] > 9) {
                    BareKnuckleGame.lives[0] = 9;
                    return;
                }
                return;
            case 9:
                if (++BareKnuckleGame.specials[0] > 9) {
                    BareKnuckleGame.specials[0] = 9;
                }
                return;
            default:
                return;
        }
    }

    public final void applyDefaultAction() {
        // ACTION_ARGS gives the throw end shifts for states 16 and 19.
        handleState(this.state, ACTION_ARGS);
    }

    public final void handleState(int state, int[] record) {
        // attacking is cleared on every call and set again only by states 16 to 19, which
        // tryAttackNearby reads to hit other actors.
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
                // Walks toward the camera X and stops within 409600. Until then it asks
                // advanceTimers to watch for getting stuck.
                this.goal.set(Game.cameraX, this.position.posY);
                moveTowardGoal(this);
                if (Math.abs(Game.cameraX - this.position.posX) < 409600) {
                    setAction(3);
                    return;
                }
                this.nextState = 2;
                return;
            case 8:
                // Walks to the exact goal. Until it arrives, the 120-frame timeout stays armed.
                moveTowardGoal(this);
                if (fitsInGoal(0, 0)) {
                    setAction(3);
                    return;
                }
                this.nextState = 1;
                return;
            case 9:
            case 11:
                // Drift states move by the cap each tick for 30 ticks. State 10 moves in X and
                // chains into state 11, which moves in Y.
                this.position.posY += this.maxDy;
                if (30 < this.frameCount) {
                    setAction(3);
                    return;
                }
                return;
            case 10:
                this.position.posX += this.maxDx;
                if (30 < this.frameCount) {
                    setAction(11);
                    return;
                }
                return;
            case 12:
            case 13:
                // Held states wait until grabbing is cleared, then return to action 3 with a short
                // hurtTimer.
                if (!this.grabbing) {
                    setAction(3);
                    this.hurtTimer = 6;
                    return;
                }
                return;
            case 14:
                // Dying holds still, stays stunned and is removed after 22 ticks.
                this.velocity.set(0, 0, this.velocity.posZ);
                this.stunTimer = 3;
                if (this.frameCount > 21) {
                    die();
                    return;
                }
                return;
            case 15:
                // A knockdown landing on the floor sets a timed flash and sound for flag 1024, or
                // a shake with an impact for flag 512. When the animation ends, the actor dies if
                // out of health, stands up if actionState is 1, and otherwise goes to state 5.
                if (this.actionState == 2 && this.position.posZ == 0) {
                    if ((this.flags & 1024) != 0) {
                        if (this.frameCount == 11) {
                            Game.flashScreen();
                            this.stunTimer = 32;
                            if (this.health <= 0) {
                                if ((this.flags & 512) != 0 || Game.enemies.size() > 1 || Game.lane == 7) {
                                    playSound(5);
                                }
                            } else {
                                playSound(5);
                            }
                        }
                    } else if ((this.flags & 512) != 0) {
                        if (this.frameCount == 12) {
                            this.impactTimer = 8;
                            this.flags &= ~65536;
                        }
                        if (this.frameCount == 13) {
                            Game.shakeBriefly();
                            playSound(5);
                        }
                    }
                }
                if (this.animDone) {
                    if (this.health <= 0) {
                        setAction(14);
                        return;
                    } else if (this.actionState == 1) {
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
                // Damage lands on frame 11, after the sound on frame 9.
                if (this.frameCount == 9) {
                    playSound(30);
                }
                if (this.frameCount == 11) {
                    this.impactTimer = 20;
                    takeDamage(this.pendingDamage);
                    Game.flashScreen();
                }
                if (this.animDone) {
                    // record[0] and record[2] shift the actor after throw states 16 and 19 end,
                    // along facing or startDir.
                    this.position.posX += this.facing == 0 ? record[0] : -record[0];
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
                // Damage, shake and sound land on frame 12, and the actor turns around when the
                // animation ends.
                if (this.frameCount == 12) {
                    this.flags &= ~65536;
                    this.impactTimer = 20;
                    takeDamage(this.pendingDamage);
                    Game.shakeHard();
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
                // Damage, flash and sound land on frame 7. At the end the actor is shifted along
                // startDir.
                if (this.frameCount == 7) {
                    this.impactTimer = 20;
                    takeDamage(this.pendingDamage);
                    Game.flashScreen();
                    playSound(5);
                }
                if (this.animDone) {
                    this.position.posX += this.startDir == 0 ? record[2] : -record[2];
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
                // State 22 returns to action 3 after 240 frames.
                if (240 <= this.frameCount) {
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
            this.target.grabbing = false;
            this.target = null;
        }
    }

    /**
     * Moves toward the goal by at most maxDx and maxDy per tick, and faces the player every
     * third tick.
     */
    public static void moveTowardGoal(Actor self) {
        // The step toward the goal is clamped to the caps on each axis. With maxDx 20480 and a
        // goal 50000 away, the actor moves 20480, 20480 and then 9040. Facing follows the player
        // on frames divisible by 3, and delayTimer counts down to 0.
        if (self.delayTimer > 0) {
            self.delayTimer--;
        }
        self.age++;
        Actor player = Game.getPlayer();
        if (player != null && self.frameCount % 3 == 0) {
            self.facing = self.sideOf(player);
        }
        int dx = self.goal.x - self.position.posX;
        if (dx > self.maxDx) {
            dx = self.maxDx;
        } else if (dx < (-self.maxDx)) {
            dx = -self.maxDx;
        }
        int dy = self.goal.y - self.position.posY;
        if (dy > self.maxDy) {
            dy = self.maxDy;
        } else if (dy < (-self.maxDy)) {
            dy = -self.maxDy;
        }
        self.position.posX += dx;
        self.position.posY += dy;
    }

    public final boolean tryAttackNearby(int damage, int range) {
        boolean hit = false;
        // Attacks count only while BareKnuckleGame is in state 14.
        if (BareKnuckleGame.state != 14) {
            return false;
        }
        if (this.cooldown == 0 && !this.attacking && (this.flags & 256) == 0) {
            for (int i = 0; i < Game.players.length; i++) {
                Actor other = Game.players[i];
                if (other != null && tryHit(other, 65536)) {
                    if ((this.flags & 1048576) == 0) {
                        setAttackTag(0);
                        other.interact(this, this.attackTag, this.attackTimer, this.facing, damage);
                        other.spawnEffect(0, 0, 40);
                        other.stunTimer = 5;
                        playSound(this.hitSound);
                        Game.shakeBriefly();
                    }
                    hit = true;
                }
            }
        }
        // Only actors in a throw state with flag 512 or 1024 go on to hit other actors. Those
        // targets need a flag in 3584 and take hit type 2 with 2000 damage. The direction flips
        // unless in state 16, and each such hit freezes the attacker for 3 ticks.
        if (!this.attacking || (this.flags & 1536) == 0) {
            return hit;
        }
        for (int i = 0; i < Game.actors.size(); i++) {
            Actor candidate = (Actor) Game.actors.elementAt(i);
            if (candidate != null && candidate != this && (candidate.flags & 3584) != 0 && tryHit(candidate, 131072)) {
                setAttackTag(0);
                int dir = this.state == 16 ? this.facing : this.facing ^ 1;
                candidate.interact(this, this.attackTag, 2, dir, 2000);
                candidate.spawnEffect(0, 0, 32);
                this.freezeTimer = 3;
                playSound(5);
                Game.shakeBriefly();
            }
        }
        return hit;
    }

    /**
     * Returns the state to enter after the hit, or 0 for no reaction: dead, bit 27 set, hit type
     * 0 or unknown. A null attacker makes the damage carry no score.
     */
    public final int beginAction(Actor attacker, int tag, int hitType, int direction, int damage) {
        // Any hit that passes these checks drops this actor's held target and records the tag,
        // type and direction before the type is examined.
        if (this.health <= 0) {
            return 0;
        }
        if ((this.flags & 134217728) != 0) {
            return 0;
        }
        clearTarget();
        this.ownerTag = tag;
        this.actionState = hitType;
        // startDir is 1 when the attacker faces right (direction 0), and 0 otherwise.
        this.startDir = direction == 0 ? 1 : 0;
        this.hurtTimer = 0;
        if (attacker == null) {
            damage = -damage;
        }
        // Types 1 to 3 damage now and enter state 15, and 4 and 5 damage now and enter 20. Types 6
        // to 9 and 12 store the damage for a later frame. Types 10 and 11 mark the actor as held.
        switch (hitType) {
            case 0:
                return 0;
            case 1:
            case 2:
            case 3:
                this.grabbing = false;
                takeDamage(damage);
                return 15;
            case 4:
            case 5:
                takeDamage(damage);
                return 20;
            case 6:
                this.grabbing = false;
                this.pendingDamage = damage;
                return 15;
            case 7:
                this.pendingDamage = damage;
                takeDamage(0);
                return 19;
            case 8:
                this.pendingDamage = damage;
                takeDamage(0);
                return 16;
            case 9:
                this.pendingDamage = damage;
                takeDamage(0);
                return 17;
            case 10:
                this.grabbing = true;
                takeDamage(0);
                return 12;
            case 11:
                this.grabbing = true;
                takeDamage(0);
                return 13;
            case 12:
                this.pendingDamage = damage;
                takeDamage(0);
                return 22;
            default:
                return 0;
        }
    }

    /**
     * Drops the target and zeroes health. It returns false in dying and throw states, and in state
     * 15 during a knockdown, and true otherwise.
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
                return this.actionState != 2;
            default:
                return true;
        }
    }

    /**
     * Clears the sprite and the three references inside bindings. Frame.reset runs only when a
     * sprite was set.
     */
    public final void releaseResources() {
        if (this.sprite != null) {
            Frame.reset();
            this.sprite = null;
        }
        if (this.bindings != null) {
            this.bindings.anchor = null;
            this.bindings.extent = null;
            this.bindings.delta = null;
            this.bindings = null;
        }
    }
}
