/*
 * Drives one enemy actor through a numbered state machine that reacts to the player. setAction
 * enters a state: it clears per-state flags, sets a movement goal relative to the player or to
 * itself, reads per-axis step sizes from the state-keyed cost tables through getMoveX and
 * getMoveY, and starts an animation that queueAction picks by type. updateLogic runs once per
 * frame and hands states 5 to 22 to handleState. For the other states it advances the current one
 * and compares a single random roll with getThreatRange percentages to choose the next state, then
 * always finishes with updatePhysics and redraw. render runs the hit check, and its success sets
 * canAttack, which states 34 to 36 read once their animation ends; clampToView lets movement
 * states steer away from nearby actors of kind 4 and sets retreating, which only states 27, 28, 31
 * and 32 keep.
 */
package main;

import java.util.Enumeration;

public final class AiUnit extends Actor {

    private static boolean debugFlag = false;

    /**
     * Indexed by variant when type is 0 and by 2 + type otherwise, so type 0 reads entries 0 to 2,
     * while type 1 reads entry 3 (5000), type 2 entry 4 (7500) and type 3 entry 5 (2500).
     */
    private static final int[] baseHealth = new int[]{2500, 5000, 5000, 5000, 7500, 2500};

    /**
     * Horizontal step per frame, indexed by variant, used as maxDx in states 24 to 26 and 29 to 31
     * and then scaled by Game.speedScale in getMoveX.
     */
    private static final int[] normalMoveCosts = new int[]{8192, 10240, 12288, 8192, 8192, 8192};

    /**
     * Vertical step counterpart of normalMoveCosts, read by getMoveY for the same states.
     */
    private static final int[] normalFireCosts = new int[]{8192, 10240, 12288, 8192, 8192, 8192};

    /**
     * Horizontal step for states 27 and 28, indexed by variant.
     */
    private static final int[] ambushMoveCosts = new int[]{16384, 20480, 24576, 8192, 8192, 8192};

    /**
     * Vertical step for states 27 and 28, indexed by variant.
     */
    private static final int[] ambushFireCosts = new int[]{12288, 15155, 18432, 8192, 8192, 8192};

    /**
     * Horizontal step for state 32, indexed by variant.
     */
    private static final int[] attackCosts = new int[]{11468, 11468, 8192, 8192, 8192, 11468};

    /**
     * Vertical step for state 32, indexed by variant.
     */
    private static final int[] bombardCosts = new int[]{9011, 9011, 8192, 8192, 8192, 9011};

    /**
     * Horizontal step for the state 38 charge, indexed by variant; setAction(38) also divides by
     * it to work out the vertical slope.
     */
    private static final int[] specialCosts = new int[]{23756, 23756, 23756, 23756, 23756, 23756};

    /**
     * Vertical step cap for the state 38 charge, indexed by variant.
     */
    private static final int[] specialFireCosts = new int[]{11468, 11468, 11468, 11468, 11468, 11468};

    /**
     * Percent chances indexed [difficulty row][variant][type][phase]; the difficulty row is 1 only
     * when Game.difficulty is 2. Only type 0 has three phase entries, and types 1 and 2 have one
     * each. getThreatRange compares these values with the frame's roll, so a larger value makes
     * the check more likely to pass.
     */
    private static final int[][][][] hitChances = new int[][][][]{
        new int[][][]{
            new int[][]{
                {60, 40, 20},
                {70},
                {70}
            },
            new int[][]{
                {75, 60, 50},
                {70},
                {70}
            },
            new int[][]{
                {65, 70, 90},
                {70},
                {70}
            }
        },
        new int[][][]{
            new int[][]{
                {60, 40, 20},
                {70},
                {70}
            },
            new int[][]{
                {75, 60, 50},
                {70},
                {70}
            },
            new int[][]{
                {65, 70, 90},
                {70},
                {70}
            }
        }
    };

    /**
     * Indexed [difficulty row][variant][type]; getThreatRange(1) adds this to the hit chance, so
     * check 1 passes at least as often as check 0. For example, row 0, variant 0, type 0, phase 0
     * gives 60 + 33 = 93.
     */
    private static final int[][][] cooldowns = new int[][][]{
        new int[][]{
            {33, 33, 33},
            {33, 33, 33},
            {33, 33, 33}
        },
        new int[][]{
            {15, 15, 15},
            {15, 15, 15},
            {15, 15, 15}
        }
    };

    /**
     * Percent used by getThreatRange for states 27 and 28, whichever check is asked for, indexed
     * [difficulty row][variant][type].
     */
    private static final int[][][] suppressChances = new int[][][]{
        new int[][]{
            {50, 50, 50},
            {33, 33, 33},
            {33, 33, 33}
        },
        new int[][]{
            {50, 50, 50},
            {33, 33, 33},
            {33, 33, 33}
        }
    };

    /**
     * Frame interval, indexed by variant, between goal refreshes in states 25, 26 and 30: variant
     * 0 re-aims every 10 frames, variant 1 every 3 and variant 2 every frame.
     */
    private static final int[] checkIntervals = new int[]{10, 3, 1};

    /**
     * Horizontal stand-off from the player, indexed by type. States 25 and 30 aim for it, state 23
     * engages only within it, and state 30 attacks within it plus 4096.
     */
    private static final int[] engageRanges = new int[]{208896, 348160, 450560};

    /**
     * Row selector for the type-keyed tables; states 15 and 20 can reset it to 0 after a weapon
     * drop, and every later lookup then uses type 0 rows.
     */
    private int type;

    /**
     * Set only by render when its hit check lands; entering states 34, 35 or 36 clears it, so each
     * attack animation has to land its own hit.
     */
    private boolean canAttack;

    /**
     * When true, clampToView returns at once. setAction clears it on entry to any state other than
     * 27, 28, 31 and 32, so it lasts only while the unit is moving away.
     */
    private boolean retreating;

    /**
     * Decided afresh on each entry to states 27 or 28 by a 1-in-2 roll; it only changes how the
     * vertical goal is chosen there.
     */
    private boolean fleeing;

    /**
     * Step in the type 0 attack combo and the last index into hitChances and actionTimings; reset
     * in setAction(34) and incremented only in state 34's type 0 branch, before entering 35.
     */
    private int phase;

    /**
     * Remaining presses during a state 37 hold; set to 5 on entry and decremented by each press of
     * one of the four checked keys.
     */
    private int ammo;

    /**
     * Hit-check windows indexed [difficulty row][variant][type][phase], read by render; only type
     * 0 has a row per phase.
     */
    private static final int[][][][] actionTimings = new int[][][][]{
        new int[][][]{
            new int[][]{
                {500, 500, 500},
                {700},
                {2000},
                {800}
            },
            new int[][]{
                {500, 500, 500},
                {700},
                {2000},
                {800}
            },
            new int[][]{
                {500, 500, 500},
                {700},
                {2000},
                {800}
            }
        },
        new int[][][]{
            new int[][]{
                {500, 500, 500},
                {700},
                {2000},
                {800}
            },
            new int[][]{
                {500, 500, 500},
                {700},
                {2000},
                {800}
            },
            new int[][]{
                {500, 500, 500},
                {700},
                {2000},
                {800}
            }
        }
    };

    public AiUnit(Animation anim, int variant, int x, int y, int z, int facing, int layer, int type) {
        super(4, variant, x, y, z, facing, layer);
        // ORs the listed bits into whatever flags the Actor constructor already set, so those bits
        // are not cleared.
        this.flags |= 0x8201;
        this.sprite = new Frame(0, anim);
        this.bindings = new ImageMath(this.position, new Vec3(131072, 131072, 131072));
        this.delayTimer = 0;
        this.age = 0;
        this.attacking = false;
        this.canAttack = false;
        this.target = null;
        this.type = type;

        // Type 3 starts with attackTimer 2, the same value setAction gives it on every state
        // entry.
        switch (this.type) {
            case 3:
                this.attackTimer = 2;
                break;
        }

        // Maps type to held weapon: type 0 to 0, 1 to 1, 2 to 2 and 3 to 1.
        this.heldWeapon = new int[]{0, 1, 2, 1}[this.type];

        // A separate Vec3 is built so that later moves of position do not change lastPos.
        this.lastPos = new Vec3(this.position.posX, this.position.posY, this.position.posZ);
        this.idleTicks = 0;

        // Set starting health based on enemy type and apply difficulty multiplier
        this.health = baseHealth[this.type == 0 ? variant : 2 + this.type];
        // The starting health is kept as the cap, which stays fixed while health later drops.
        this.lifeCap = this.health;
        // Height offset is derived from the starting health through Game.heightFor.
        this.heightOffset = Game.heightFor(this.health);
    }

    /**
     * Start the animation for an action, picking a type-specific one for some actions.
     */
    private void queueAction(int action) {
        // Only actions 0, 4 and 9 are remapped by type; for example action 4 plays animation 8 for
        // type 2 and animation 0 for type 3, and every other action number is used as the
        // animation unchanged.
        switch (action) {
            case 0:
                startAnim(new int[]{0, 1, 3, 2}[this.type]);
                return;
            case 4:
                startAnim(new int[]{4, 6, 8, 0}[this.type]);
                return;
            case 9:
                startAnim(new int[]{9, 10, 12, 11}[this.type]);
                return;
            default:
                startAnim(action);
                return;
        }
    }

    /**
     * Stop moving and route to the enemy-specific action for the given state.
     */
    private void resetAndQueue(int action) {
        // Only horizontal and depth velocity are zeroed; posZ velocity is kept, so a fall or jump
        // in progress carries on.
        this.velocity.posX = 0;
        this.velocity.posY = 0;
        queueAction(action);
    }

    /**
     * Switch to the given action state and set up its movement goal and animation.
     */
    public final void setAction(int action) {
        // The player is the reference for every goal below; cases 25, 27, 28, 32, 35, 36 and 38
        // dereference it.
        Actor target = Game.getPlayer();
        this.state = action;
        reset();
        // Type 3 gets attackTimer re-armed to 2 on every state entry, and later cases may override
        // it.
        if (this.type == 3) {
            this.attackTimer = 2;
        }
        // Odd types, 1 and 3, get hitSound 4 again on each entry.
        if ((this.type & 1) != 0) {
            this.hitSound = 4;
        }
        this.fleeing = false;
        // retreating survives only the four move-away states, so clampToView stays off while the
        // unit moves away and turns back on for any other state.
        if (action != 27
                && action != 28
                && action != 31
                && action != 32) {
            this.retreating = false;
        }

        switch (action) {
            case 3:
                this.queueAction(9);
                break;
            case 4:
                this.queueAction(0);
                break;
            case 5:
                this.resetAndQueue(19);
                break;
            case 7:
                Actor.setupRun(this);
                this.queueAction(0);
                break;
            case 8:
                Actor.setupChase(this);
                this.queueAction(0);
                break;
            case 9:
                Actor.knockBackUp(this);
                this.queueAction(0);
                break;
            case 10:
                Actor.knockBackRight(this);
                this.queueAction(0);
                break;
            case 11:
                Actor.knockBackLeft(this);
                this.queueAction(0);
                break;
            case 12:
            case 13:
                this.resetAndQueue(15);
                break;
            case 14:
                this.blinkTimer = 32;
                this.resetAndQueue(17);
                break;
            case 15:
                // Type 3 drops its weapon on a 75 percent check unless Game.difficulty is 2; all
                // other cases use 50.
                int dropChance = this.type == 3 && 2 != Game.difficulty ? 75 : 50;
                if (dropChance > Game.random(100)) {
                    // The weapon object is spawned only when posZ is not negative, but the type
                    // still falls back to 0 either way.
                    if (this.position.posZ >= 0) {
                        this.dropWeapon();
                    }
                    this.type = 0;
                }
                // actionState 2 is what onDefeat sets, so a defeat recoils and plays animation 18;
                // any other hit restores the start facing and plays animation 14.
                switch (this.actionState) {
                    case 2:
                        this.startRecoil();
                        this.queueAction(18);
                        break;
                    default:
                        this.facing = this.startDir;
                        this.resetAndQueue(14);
                        break;
                }
                redraw();
                return;
            case 16:
                this.resetAndQueue(23);
                break;
            case 17:
                this.actionState = 9;
                this.resetAndQueue(20);
                break;
            case 18:
                this.flyBack();
                this.queueAction(22);
                break;
            case 19:
                this.resetAndQueue(21);
                break;
            case 20:
                // The weapon drop here depends on 50 < Game.random(100) and takes no account of
                // type or difficulty.
                if (50 < Game.random(100)) {
                    this.type = 0;
                    if (this.position.posZ >= 0) {
                        this.dropWeapon();
                    }
                }
                this.resetAndQueue(16);
                break;
            case 22:
                this.freeze(25);
                break;
            case 23:
                // Unless flag 0x1000000 is set, a random delay is drawn here; state 23 then waits
                // until frameCount passes it before it engages.
                if ((this.flags & 0x1000000) == 0) {
                    this.delayTimer = Game.random(29);
                }
                this.queueAction(9);
                break;
            case 24:
                // Step sizes are read after state is set to 24, so getMoveX and getMoveY use the
                // normal cost rows; delayTimer is given at least 8.
                this.maxDx = this.getMoveX();
                this.maxDy = this.getMoveY();
                this.delayTimer = Game.random(40) + 8;
                this.queueAction(0);
                break;
            case 25:
                this.maxDx = this.getMoveX();
                this.maxDy = this.getMoveY();
                // Goal is 196608 to one side of the player along x, with the sign chosen by
                // sideOf, at the player's y.
                this.goal.x = target.position.posX + (this.sideOf(target) == 0 ? -196608 : 196608);
                this.goal.y = target.position.posY;
                this.queueAction(0);
                break;
            case 26:
            case 29:
            case 30:
                this.maxDx = this.getMoveX();
                this.maxDy = this.getMoveY();
                this.queueAction(0);
                // With flag 0x800000, 29 and 30 are recorded as 26; the step sizes were read under
                // the requested state, but all three share the normal cost rows, so speed does not
                // change.
                if ((this.flags & 0x800000) != 0) {
                    this.state = 26;
                }
                break;
            case 27:
            case 28:
                this.maxDx = this.getMoveX();
                this.maxDy = this.getMoveY();
                if (Game.random(2) == 0) {
                    this.fleeing = true;
                }
                // Goal is 245760 from the player along x, with the sign the opposite of case 25's
                // convention for the same sideOf result.
                this.goal.x = target.position.posX + 245760 * (this.sideOf(target) == 0 ? 1 : -1);
                // A fleeing unit that is within 40960 of the player in y aims 122880 toward
                // smaller y. Otherwise it moves 122880 further away on the side it is already on;
                // for example, if its y is below the player's, the offset is -122880.
                if (this.fleeing && 40960 > this.distanceY(target)) {
                    this.goal.y = target.position.posY - 122880;
                } else {
                    this.goal.y = target.position.posY + 122880 * (this.position.posY < target.position.posY ? -1 : 1);
                }
                clampGoalY();
                // With flag 0x800000, 28 is recorded as 27; both use the ambush cost rows.
                if ((this.flags & 0x800000) != 0) {
                    this.state = 27;
                }
                this.queueAction(0);
                break;
            case 31:
                this.maxDx = this.getMoveX();
                this.maxDy = this.getMoveY();
                // Unlike the other goals, this one is relative to the unit's own position: one
                // 196608 step along x, with the sign chosen by sideOf.
                this.goal.x = this.position.posX + 196608 * (this.sideOf(target) == 0 ? -1 : 1);
                this.goal.y = this.position.posY;
                this.queueAction(0);
                break;
            case 32:
                this.maxDx = this.getMoveX();
                this.maxDy = this.getMoveY();
                // lrAlternate is 1 when the player's x is smaller than the unit's and -1
                // otherwise.
                int lrAlternate = target.position.posX < this.position.posX ? 1 : -1;
                // With lrAlternate 1, goal.x = Game.cameraX + Game.halfWidth - r * 4096, where r
                // is Game.random(50); with -1 both signs flip, so the goal lies near one edge of
                // the view, pulled in by up to r steps of 4096.
                this.goal.x = Game.cameraX + Game.halfWidth * (lrAlternate > 0 ? 1 : -1) + (Game.random(50) << 12) * (lrAlternate > 0 ? -1 : 1);
                this.goal.y = this.position.posY;
                this.queueAction(0);
                break;
            case 33:
                int roll;
                // Roll above 90 goes to 27, above 33 to 31, and anything else to 23; the nested
                // setAction does the full entry, and this call's redraw runs after it.
                if ((roll = Game.random(100)) > 90) {
                    setAction(27);
                } else if (roll > 33) {
                    setAction(31);
                } else {
                    setAction(23);
                }
                break;
            // Has no break, so after resetting the combo it falls through into the shared attack
            // start in case 36.
            case 34:
                this.phase = 0;
                this.canAttack = false;
                if ((this.type & 1) != 0) {
                    this.hitSound = 4;
                }
            case 36:
                playSound(0);
                // If the player is in state 5, the attack is dropped and the unit repositions
                // through state 33.
                if (target.state == 5) {
                    setAction(33);
                } else if (action == 36) {
                    this.attackTimer = 2;
                    this.canAttack = false;
                    this.queueAction(5);
                    this.canAttack = false;
                } else {
                    if (this.type == 2) {
                        this.attackTimer = 2;
                    } else {
                        this.attackTimer = 1;
                    }
                    this.queueAction(4);
                }
                break;
            case 35:
                // As in 34 and 36, a player in state 5 sends the unit to state 33 instead.
                if (target.state == 5) {
                    setAction(33);
                } else {
                    this.attackTimer = 1;
                    this.canAttack = false;
                    this.queueAction(9);
                }
                break;
            case 37:
                if (this.target == null) {
                    setAction(3);
                }
                // ammo counts key presses in updateLogic case 37; reaching 0 ends the hold.
                this.ammo = 5;
                this.delayTimer = 0;
                // The target is told about the hold through interact with hit type 11 and this
                // unit's facing.
                this.target.interact(this, 0, 11, this.facing, 0);
                this.throwTarget(false, 147456);
                this.queueAction(13);
                break;
            case 38:
                // The charge aims at the player's x, and maxDx takes the sign that points toward
                // the player.
                this.goal.x = target.position.posX;
                if (target.position.posX < this.position.posX) {
                    this.maxDx = -this.getMoveX();
                } else {
                    this.maxDx = this.getMoveX();
                }
                // Division binds tighter than the shift, so this is ((dx / step) / 3) * 2.
                // Example: dx 614400 with step 23756 gives 25, then 8, then 16.
                int halfSeparation = Math.abs((this.goal.x - this.position.posX) / this.getMoveX() / 3 << 1);
                int verticalStep = 0;
                if (halfSeparation > 0) {
                    // Spreads the y gap over halfSeparation frames; for example a gap of 81920
                    // over 16 gives 5120 per frame, and when halfSeparation is 0 the charge stays
                    // flat.
                    verticalStep = (target.position.posY - this.position.posY) / halfSeparation;
                }
                this.maxDy = verticalStep;
                // Caps the vertical step at the state's getMoveY size while keeping its sign; 5120
                // is below 11468, so the example stays at 5120.
                if (this.getMoveY() < Math.abs(this.maxDy)) {
                    this.maxDy = this.getMoveY() * (this.maxDy > 0 ? 1 : -1);
                }
                this.facing = this.sideOf(target);
                this.attackTimer = 2;
                this.queueAction(0);
                break;
            default:
                break;
        }
        redraw();
    }

    /**
     * Per-frame AI: decide how to react to the player based on state, distance and random rolls.
     */
    public final void updateLogic() {
        // One roll per frame is shared by every threat check below, so two checks in the same
        // frame compare against the same number.
        int nearbyTryAttack = Game.random(100);
        Actor closest = Game.getPlayer();
        int distanceY = 0;
        int distanceX = 0;
        // With no player, both distances stay 0, and an inactive unit is held in state 3 through
        // hurtTimer.
        if (closest == null) {
            if (!isActive()) {
                this.hurtTimer = 10;
            }
        } else {
            distanceX = distanceX(closest);
            distanceY = distanceY(closest);
        }
        this.attacking = false;
        // Any positive hurtTimer pulls the unit back into state 3. The idle tail counts hurtTimer
        // down there, so setting it elsewhere ends the current state on the next frame.
        if (this.state != 3 && this.hurtTimer > 0) {
            setAction(3);
        }
        Actor.checkStatusEffects(this);
        update:
        {
            // States 5 to 22 (hit, knockback and defeat) are driven entirely by handleState, so none of
            // the AI below runs for them.
            if (5 <= this.state && this.state <= 22) {
                handleState(this.state, ACTION_ARGS);
                break update;
            }
            // Flag 0x1000000 switches to the reduced machine in the else branch, which handles
            // only states 0, 3 and 25.
            if ((this.flags & 0x1000000) == 0) {
                switch (this.state) {
                    // The plain break leaves only the switch, so states 0 and 3 go on to the idle
                    // tail after it; every other case leaves through break update and skips that
                    // tail.
                    case 0:
                        setAction(3);
                        break;
                    case 3:
                        break;
                    case 4:
                    case 31:
                    case 32:
                        this.attackTag = 0;
                        this.ownerTag = 0;
                        // On reaching the goal the unit goes idle; otherwise nextState is 7 unless
                        // Game.lane is 7.
                        Actor.moveTowardGoal(this);
                        if (clampToView()) {
                            break update;
                        } else if (fitsInGoal(0, 0)) {
                            setAction(3);
                            break update;
                        } else if (Game.lane != 7) {
                            this.nextState = 7;
                            break update;
                        } else {
                            this.nextState = 3;
                            break update;
                        }
                    case 23:
                        // Waits until frameCount passes the delay drawn on entry. Within range,
                        // check 0 leads to 30 and check 1 to 24, and the rest go to 27. Example:
                        // type 0, variant 0, phase 0, difficulty row 0 and isLeftOf true give 60
                        // and 93, so a roll of 65 leads to 24.
                        if (!clampToView() && this.delayTimer < this.frameCount) {
                            if (distanceX <= engageRanges[this.type] && distanceY < 81920) {
                                if (getThreatRange(0) > nearbyTryAttack) {
                                    setAction(30);
                                    break update;
                                } else if (getThreatRange(1) > nearbyTryAttack) {
                                    setAction(24);
                                    break update;
                                } else {
                                    setAction(27);
                                    break update;
                                }
                            } else {
                                setAction(3);
                                break update;
                            }
                        }
                        break update;
                    case 24:
                        // The stand-off is re-aimed every frame at 348160 from the player, and the
                        // state drops to idle once delayTimer is no longer positive.
                        this.goal.x = closest.position.posX + 348160 * (this.sideOf(closest) == 0 ? -1 : 1);
                        this.goal.y = closest.position.posY;
                        Actor.moveTowardGoal(this);
                        if (!clampToView()) {
                            if (this.delayTimer <= 0) {
                                setAction(3);
                            }
                            if ((this.flags & 0x2000000) == 0) {
                                this.nextState = 7;
                            } else {
                                this.nextState = 3;
                            }
                        }
                        break update;
                    case 25:
                        // Example: variant 1 re-aims every 3 frames, and between refreshes the
                        // unit keeps moving to the old goal; on arrival it waits in state 23.
                        if (this.frameCount % checkIntervals[this.variant] == 0) {
                            this.goal.x = closest.position.posX + engageRanges[this.type] * (this.sideOf(closest) == 0 ? -1 : 1);
                            this.goal.y = closest.position.posY;
                        }
                        if (!clampToView()) {
                            Actor.moveTowardGoal(this);
                            if (fitsInGoal(0, 0)) {
                                setAction(23);
                            } else if ((this.flags & 0x2000000) == 0) {
                                this.nextState = 7;
                            } else {
                                this.nextState = 3;
                            }
                        }
                        break update;
                    case 26:
                        Actor.moveTowardGoal(this);
                        // The goal is 196608 on the unit's own side of the player, and the engage
                        // test uses fresh distances, but only on refresh frames.
                        if (this.frameCount % checkIntervals[this.variant] == 0) {
                            if (closest.position.posX < this.position.posX) {
                                this.goal.x = closest.position.posX + 196608;
                            } else {
                                this.goal.x = closest.position.posX - 196608;
                            }
                            this.goal.y = closest.position.posY;
                            if (clampToView()) {
                                break update;
                            }
                            // Uses the same three-way roll as state 23, with tighter limits:
                            // 204800 in x and 20480 in y.
                            if (distanceX(closest) < 204800 && distanceY(closest) < 20480) {
                                if (getThreatRange(0) > nearbyTryAttack) {
                                    setAction(30);
                                } else if (getThreatRange(1) > nearbyTryAttack) {
                                    setAction(24);
                                } else {
                                    setAction(27);
                                }
                                break update;
                            }
                        }
                        if ((this.flags & 0x2000000) == 0) {
                            this.nextState = 7;
                        } else {
                            this.nextState = 3;
                        }
                        break update;
                    case 27:
                    case 28:
                        Actor.moveTowardGoal(this);
                        // On arrival the check uses suppressChances, because the state is 27 or
                        // 28. A pass against a player who can act and who is not, by isLeftOf, to
                        // the left of the unit leads to the grab approach in 29; any other pass
                        // idles for 30 frames, and a failed roll attacks through 30.
                        if (fitsInGoal(0, 0)) {
                            if (getThreatRange(0) > nearbyTryAttack) {
                                if (closest.canAct() && !isLeftOf(closest)) {
                                    setAction(29);
                                    break update;
                                } else {
                                    setAction(3);
                                    this.hurtTimer = 30;
                                    break update;
                                }
                            } else {
                                setAction(30);
                                break update;
                            }
                        } else {
                            if (!clampToView()) {
                                if ((this.flags & 0x2000000) == 0) {
                                    this.nextState = 7;
                                } else {
                                    this.nextState = 3;
                                }
                            }
                            break update;
                        }
                    case 29:
                        // Closes to 40960 from the player. It gives up through state 31 if
                        // isLeftOf holds or the player cannot act, and grabs only within 40960 in
                        // x and 20480 in y; these distances were measured at the start of the
                        // frame, before this move.
                        if (this.sideOf(closest) == 0) {
                            this.goal.x = closest.position.posX - 40960;
                        } else {
                            this.goal.x = closest.position.posX + 40960;
                        }
                        this.goal.y = closest.position.posY;
                        Actor.moveTowardGoal(this);
                        if (clampToView()) {
                            break update;
                        } else if (isLeftOf(closest)) {
                            setAction(31);
                            break update;
                        } else if (!closest.canAct()) {
                            setAction(31);
                            break update;
                        } else if (40960 >= distanceX && 20480 >= distanceY) {
                            Actor grabbed;
                            // A grab needs findTarget to return an actor; otherwise the unit goes
                            // idle.
                            if ((grabbed = findTarget(131072, 20480)) != null) {
                                this.target = grabbed;
                                setAction(37);
                                break update;
                            } else {
                                setAction(3);
                                break update;
                            }
                        } else {
                            if ((this.flags & 0x2000000) == 0) {
                                this.nextState = 7;
                            } else {
                                this.nextState = 3;
                            }
                            break update;
                        }
                    case 30:
                        if (this.frameCount % checkIntervals[this.variant] == 0) {
                            this.goal.x = closest.position.posX + engageRanges[this.type] * (this.sideOf(closest) == 0 ? -1 : 1);
                            this.goal.y = closest.position.posY;
                        }
                        Actor.moveTowardGoal(this);
                        if (!clampToView()) {
                            // Example: a type 0 unit starts its attack once it is within 208896 +
                            // 4096 = 212992 in x and 20480 in y.
                            if (distanceX < engageRanges[this.type] + 4096 && distanceY < 20480) {
                                setAction(34);
                            } else if ((this.flags & 0x2000000) == 0) {
                                this.nextState = 7;
                            } else {
                                this.nextState = 3;
                            }
                        }
                        break update;
                    case 34:
                        // Acts only once the swing animation ends. A landed hit lets type 0 try
                        // check 0 with >=, and on a pass it waits 8 frames, advances phase and
                        // goes to 35. Other types step away through 31, and a miss idles for 10
                        // frames.
                        if (this.animDone) {
                            if (this.canAttack) {
                                if (this.type == 0) {
                                    if (getThreatRange(0) >= nearbyTryAttack) {
                                        this.delayTimer = 8;
                                        this.phase++;
                                        setAction(35);
                                    } else {
                                        setAction(31);
                                    }
                                } else {
                                    setAction(31);
                                }
                            } else {
                                setAction(3);
                                this.hurtTimer = 10;
                            }
                        }
                        break update;
                    case 35:
                        // Runs the 8-frame pause from state 34. When it reaches 0, startAnim(4) is
                        // called directly, which for type 0 matches what queueAction(4) would
                        // play.
                        if (this.delayTimer > 0) {
                            this.delayTimer--;
                            if (this.delayTimer == 0) {
                                playSound(0);
                                startAnim(4);
                            }
                            break update;
                        }
                        if (this.animDone) {
                            if (this.canAttack) {
                                // phase was advanced in state 34, so this check reads the next
                                // combo entry; for type 0, difficulty row 0 and variant 0 that is
                                // 40, plus 10 when isLeftOf is false.
                                if (getThreatRange(0) >= nearbyTryAttack) {
                                    setAction(36);
                                } else {
                                    setAction(31);
                                }
                            } else {
                                setAction(3);
                                this.hurtTimer = 10;
                            }
                        }
                        break update;
                    case 36:
                        if (this.animDone) {
                            if (this.canAttack) {
                                // After the last hit, a player in state 5 leads to state 32 on a
                                // 40 > Game.random(100) roll; a miss sets hurtTimer 16, which
                                // sends the unit to idle on the next frame.
                                if (closest.state == 5) {
                                    if (40 > Game.random(100)) {
                                        setAction(32);
                                    }
                                } else {
                                    setAction(31);
                                }
                            } else {
                                this.hurtTimer = 16;
                            }
                        }
                        break update;
                    case 37:
                        // Checks four key bit masks; each fresh press starts a 10-frame shake and
                        // uses up one of ammo, and at 0 the target is sent a hit of type 2 facing
                        // the opposite way.
                        if (KeyInput.isJustPressed(8192) || KeyInput.isJustPressed(32768) || KeyInput.isJustPressed(4096) || KeyInput.isJustPressed(16384)) {
                            this.delayTimer = 10;
                            this.ammo--;
                            if (this.ammo <= 0) {
                                this.interact(this.target, 0, 2, this.facing == 0 ? 1 : 0, 0);
                                break update;
                            }
                        }
                        if (this.delayTimer > 0) {
                            this.delayTimer--;
                            // While the shake runs, the unit and its target move together by 4096
                            // in alternate directions on even and odd frames, so they end each
                            // pair of frames where they started.
                            if (this.frameCount % 2 == 0) {
                                this.position.posX += 4096;
                                this.target.position.posX += 4096;
                            } else {
                                this.position.posX -= 4096;
                                this.target.position.posX -= 4096;
                            }
                        }
                        // The hold is released once frameCount passes 48, or earlier when the
                        // target no longer reports grabbing.
                        if (48 < this.frameCount) {
                            clearTarget();
                            setAction(3);
                            break update;
                        } else if (!this.target.grabbing) {
                            this.target = null;
                            setAction(3);
                            break update;
                        } else {
                            break update;
                        }
                    case 38:
                        // The charge moves position directly by the step set in setAction(38) and
                        // does not use moveTowardGoal.
                        this.position.posX += this.maxDx;
                        this.position.posY += this.maxDy;
                        if (this.facing == 0) {
                            // Once the unit is more than 614400 past the player on its facing
                            // side, it turns toward the player and hurtTimer ends the charge next
                            // frame.
                            if (this.position.posX - closest.position.posX > 614400) {
                                this.facing = this.sideOf(closest);
                                this.hurtTimer = 10;
                            }
                        } else if (closest.position.posX - this.position.posX > 614400) {
                            this.facing = this.sideOf(closest);
                            this.hurtTimer = 10;
                        }
                        this.nextState = 2;
                        break update;
                    default:
                        break update;
                }
                // The idle tail is reached only from states 0 and 3: it stops x/y motion, lets
                // type 3 build cooldown, and when hurtTimer has run out it approaches, with a
                // charge for type 3 and a move to the stand-off otherwise.
                this.attackTag = 0;
                this.ownerTag = 0;
                this.velocity.set(0, 0, this.velocity.posZ);
                if (this.type == 3) {
                    this.cooldown++;
                }
                if (this.hurtTimer > 0) {
                    this.hurtTimer--;
                } else if (closest != null) {
                    if (this.type == 3) {
                        setAction(38);
                    } else {
                        setAction(25);
                    }
                } else {
                    // With no player, hurtTimer is re-armed so the idle check repeats every 10
                    // frames.
                    this.hurtTimer = 10;
                }
            } else {
                switch (this.state) {
                    case 0:
                        setAction(3);
                        break;
                    case 3:
                        break;
                    case 25:
                        // The reduced machine only walks to the goal and waits in state 23 when it
                        // arrives.
                        Actor.moveTowardGoal(this);
                        if (fitsInGoal(0, 0)) {
                            setAction(23);
                        }
                        break update;
                    default:
                        break update;
                }
                this.attackTag = 0;
                this.ownerTag = 0;
                this.velocity.set(0, 0, this.velocity.posZ);
                if (this.hurtTimer > 0) {
                    this.hurtTimer--;
                } else if (closest != null) {
                    setAction(25);
                } else {
                    this.hurtTimer = 10;
                }
            }
        }
        // Physics and redraw run on every path, including the frames handled by handleState.
        super.updatePhysics();
        redraw();
    }

    /**
     * Run the attack hit check and remember whether it landed.
     */
    public final void render() {
        // Row 1 of actionTimings is used only when Game.difficulty is 2.
        int index = 2 == Game.difficulty ? 1 : 0;
        // Example: type 1 on difficulty 2 passes 700 + 100 = 800; type 0 at phase 2 on another
        // difficulty passes 500.
        if (tryAttackNearby(actionTimings[index][this.variant][this.type][this.phase] + (2 == Game.difficulty ? 100 : 0), 0)) {
            // canAttack is only ever set to true here; the setAction paths for 34, 35 and 36 reset
            // it before each hit.
            this.canAttack = true;
        }
    }

    /**
     * Handle a grab/hit interaction from another actor; may force a state change.
     */
    public final void interact(Actor attacker, int tag, int hitType, int direction, int damage) {
        int action;
        // beginAction decides the outcome; only a positive result is taken as a state to enter,
        // and zero or less leaves the current state alone.
        if ((action = beginAction(attacker, tag, hitType, direction, damage)) > 0) {
            setAction(action);
        }
    }

    /**
     * Switch to the defeated state if the current action can be cancelled.
     */
    public final void onDefeat() {
        if (cancelAction()) {
            // actionState 2 makes the state 15 entry take its recoil branch.
            this.actionState = 2;
            setAction(15);
        }
    }

    /**
     * Add this unit's sprite to the active sprites.
     */
    public final void onReset() {
        Sprite.addToActive(this.sprite);
    }

    /**
     * Release this unit's resources.
     */
    public final void onAnimEnd() {
        releaseResources();
    }

    /**
     * Determine if this actor is currently in a state that allows it to act.
     */
    public final boolean canAct() {
        // A stunned or grabbing actor can never act, whatever its state.
        if (this.stunTimer > 0 || this.grabbing) {
            return false;
        }

        switch (this.state) {
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 22:
            case 23:
            case 25:
            case 26:
            case 27:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                return true;
            case 15:
                // The hit state 15 counts as able to act only when actionState is 1.
                return this.actionState == 1;
            default:
                return false;
        }
    }

    /**
     * Switch actions when another enemy unit is crowding this one; returns true if the action changed.
     */
    private boolean clampToView() {
        // Returns false at once while retreating, so one retreat is not cut short by a second
        // check on the next frame.
        if (this.retreating) {
            return false;
        }
        boolean z = false;
        Enumeration actors = Game.actors.elements();
        while (actors.hasMoreElements()) {
            Actor otherActor = (Actor) actors.nextElement();
            if (this != otherActor) {
                if (otherActor.kind == 4) {
                    // Crowding means another actor of kind 4 within 204800 in x and 122880 in y;
                    // such an actor is treated as an AiUnit.
                    if (204800 > distanceX(otherActor) && 122880 > distanceY(otherActor)) {
                        AiUnit aiOther = (AiUnit) otherActor;
                        // If the neighbour is not retreating, this unit moves away: state 27, or
                        // state 32 when the neighbour is already in 27 or 28. retreating is set
                        // after setAction, which does not clear it for these states.
                        if (!aiOther.retreating) {
                            if (aiOther.state != 27 && aiOther.state != 28) {
                                setAction(27);
                            } else {
                                setAction(32);
                            }
                            this.retreating = true;
                            return true;
                        }
                        // If the neighbour is already retreating, the unit steps in only when both
                        // are in the same pair of moves, switching to the other pair so they split
                        // up.
                        if ((this.state == 31 || this.state == 32) && (otherActor.state == 31 || otherActor.state == 32)) {
                            setAction(27);
                            return true;
                        } else if ((this.state == 27 || this.state == 28) && (otherActor.state == 27 || otherActor.state == 28)) {
                            setAction(32);
                            return true;
                        }
                    }
                }
            }
        }
        // z is never changed, so the result is true only when one of the branches above changed
        // the state.
        return z;
    }

    /**
     * Look up the horizontal step cost for the current state and apply speed scaling.
     */
    private int getMoveX() {
        int base = 0;
        // Flag 0x1000000 always uses variant 0's normal step, whatever the state.
        if ((this.flags & 0x1000000) != 0) {
            return normalMoveCosts[0];
        }
        // States not listed keep a base of 0, so moveTowardGoal gets no horizontal step for them.
        switch (this.state) {
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
                base = normalMoveCosts[this.variant];
                break;
            case 27:
            case 28:
                base = ambushMoveCosts[this.variant];
                break;
            case 32:
                base = attackCosts[this.variant];
                break;
            case 38:
                base = specialCosts[this.variant];
                break;
        }
        // speedScale is fixed-point with 4096 as 1.0, and the long product avoids int overflow.
        // Example: 8192 at a speedScale of 6144 gives 8192 * 6144 >> 12 = 12288.
        if (4096 != Game.speedScale) {
            base = (int) ((long) base * Game.speedScale >> 12);
        }
        return base;
    }

    /**
     * Look up the vertical step cost for the current state and apply speed scaling.
     */
    private int getMoveY() {
        int base = 0;
        // Mirrors getMoveX, using the vertical cost table that goes with each state.
        if ((this.flags & 0x1000000) != 0) {
            return normalFireCosts[0];
        }
        switch (this.state) {
            case 24:
            case 25:
            case 26:
            case 29:
            case 30:
            case 31:
                base = normalFireCosts[this.variant];
                break;
            case 27:
            case 28:
                base = ambushFireCosts[this.variant];
                break;
            case 32:
                base = bombardCosts[this.variant];
                break;
            case 38:
                base = specialFireCosts[this.variant];
                break;
        }
        if (4096 != Game.speedScale) {
            base = (int) ((long) base * Game.speedScale >> 12);
        }
        return base;
    }

    /**
     * Compute threat percentages for counterattack decisions. Accepts which check to make.
     */
    private int getThreatRange(int which) {
        int base = 0;
        // Difficulty row 1 is used only when Game.difficulty is 2, the same test render uses.
        int difficultyRow = 2 == Game.difficulty ? 1 : 0;
        switch (this.state) {
            case 23:
            case 26:
                // The which argument matters only in states 23 and 26: check 1 adds the cooldown
                // term to the hit chance.
                switch (which) {
                    case 1:
                        base = hitChances[difficultyRow][this.variant][this.type][this.phase] + cooldowns[difficultyRow][this.variant][this.type];
                        break;
                    case 0:
                        base = hitChances[difficultyRow][this.variant][this.type][this.phase];
                        break;
                }
                break;
            case 28:
            case 27:
                // In states 27 and 28 both checks return the same value.
                base = suppressChances[difficultyRow][this.variant][this.type];
                break;
            case 34:
            case 35:
                base = hitChances[difficultyRow][this.variant][this.type][this.phase];
                break;
        }
        // Adds 10 when the unit is not to the left of the player by isLeftOf, but never to a 0
        // base, so states with no entry here always fail their check.
        base += isLeftOf(Game.getPlayer()) ? 0 : (base == 0 ? 0 : 10);
        return base;
    }
}
