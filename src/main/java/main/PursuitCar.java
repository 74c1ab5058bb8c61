/*
 * Runs an enemy car that hunts the player through a state machine. setAction enters a state and
 * sets up its goal, timer or animation, updateLogic runs one frame of the current state and picks
 * the next one, and render tries a hit during the attack. The car idles in state 3, approaches to
 * a far or near band beside the player (24, 26), heads for a goal set through the player's
 * offsetPos (25), attacks (29) and pauses (23, 28) before choosing again, with different odds on
 * difficulty 2. The shared static offsets and the lastState/lastParam pair both feed these
 * choices, and each unpaused setAction ends by recording the state and facing it leaves.
 */
package main;

public final class PursuitCar extends Actor {

    private static final int[] startLife = { 2500, 5000, 7500 };

    /**
     * Set true by render once a hit lands during state 29. It blocks further hit tries and makes
     * the end of state 29 go to 28 instead of 23; it is cleared when state 29 starts.
     */
    private boolean wasTurning;
    /**
     * State and facing recorded at the end of each unpaused setAction. Entering 24, 26 or 25 again
     * with the same facing diverts to the other approach.
     */
    private int lastState;
    private int lastParam;
    /**
     * Static, so every PursuitCar shares one pair of goal offsets, and each pickOffsets call moves
     * the goals of all of them.
     */
    private static int offsetX;
    private static int offsetY;
    /**
     * Random value added to Game.frameCounter so that cars retarget on different frames of the
     * 14-frame cycle.
     */
    private int phase;

    private static void pickOffsets() {
        // Subtraction binds tighter than the shift, so a draw of 30 gives (24 - 30) << 12 =
        // -24576. offsetY works the same way with 40 and 80.
        offsetX = 24 - Game.random(48) << 12;
        offsetY = 40 - Game.random(80) << 12;
    }

    public PursuitCar(Animation animation, int variant, int x, int y, int z, int facing, int layer) {
        super(7, variant, x, y, z, facing, layer);
        this.flags |= 33281;
        this.sprite = new Frame(0, animation);
        this.bindings = new ImageMath(this.position, new Vec3(131072, 131072, 131072));
        this.maxDx = computeRateA();
        this.maxDy = computeRateB();
        this.wasTurning = false;
        // Variant indexes startLife directly and must be 0..2; the chosen value also sets
        // lifeCap and the health-bar height below.
        this.health = startLife[this.variant];
        pickOffsets();
        phase = Game.random(14);
        this.lifeCap = this.health;
        this.heightOffset = Game.heightFor(this.health);
    }

    /**
     * Ignored while paused. Otherwise it resets cooldown and per-state data through reset(), then
     * sets up the chosen state; some states redirect through a recursive call. The outer call
     * still records this.state afterward, which by then holds the state the inner call chose.
     */
    public final void setAction(int action) {
        Actor actor = null;
        if (Game.isPaused()) {
            return;
        }
        actor = Game.getPlayer();
        this.state = action;
        this.cooldown = 0;
        reset();
        Game.random(100);
        switch (action) {
        case 3: // '\003'
            // Zeroes x and y velocity and keeps z.
            this.velocity.set(0, 0, this.velocity.posZ);
            startAnim(2);
            break;

        case 4: // '\004'
        case 24: // '\030'
        case 26: // '\032'
        default:
            // this.state already equals action here, so this switch and the one below test the
            // same value; 24, 25, 26 and 27 are handled first.
            switch (this.state) {
            case 24:
            case 26:
                pickOffsets();
                // Entering an approach twice with unchanged facing switches to 25. The inner call
                // sees lastState still 24 (or 26), not 25, so it does not bounce back: 24 followed
                // by 24 gives 25, which then sets its goal normally.
                if (this.state == lastState && this.facing == lastParam) {
                    setAction(25);
                } else {
                    startAnim(0);
                }
                break;

            case 25: // '\031'
                pickOffsets();
                // Mirrors the check above: 25 twice with unchanged facing gives 24, and the inner
                // 24 call finds lastState 25, so it starts its animation instead of recursing
                // again.
                if (this.state == lastState && this.facing == lastParam) {
                    setAction(24);
                } else if (actor == null) {
                    setAction(3);
                } else {
                    // The goal comes from the player's offsetPos, shifted by the shared offsets.
                    // While delayTimer stays nonzero and the goal is not reached, updateLogic
                    // keeps moving instead of rolling a new state.
                    Vec3 vec3 = actor.offsetPos(-204800 + offsetX, offsetY, 0);
                    this.goal.x = vec3.posX;
                    this.goal.y = vec3.posY;
                    this.delayTimer = 60;
                    startAnim(0);
                }
                break;

            case 27: // '\033'
                this.attackTimer = 2;
                freeze(12);
                break;

            default:
                switch (action) {
                case 4: // '\004'
                    startAnim(0);
                    break;

                case 5: // '\005'
                    freeze(8);
                    break;

                case 7: // '\007'
                    Actor.setupRun(this);
                    startAnim(0);
                    break;

                case 8: // '\b'
                    Actor.setupChase(this);
                    startAnim(0);
                    break;

                case 9: // '\t'
                    Actor.knockBackUp(this);
                    startAnim(0);
                    break;

                case 10: // '\n'
                    Actor.knockBackRight(this);
                    startAnim(0);
                    break;

                case 11: // '\013'
                    Actor.knockBackLeft(this);
                    startAnim(0);
                    break;

                case 12: // '\f'
                case 13: // '\r'
                    freeze(3);
                    break;

                case 14: // '\016'
                    this.blinkTimer = 32;
                    freeze(7);
                    break;

                case 15: // '\017'
                    // Recovery depends on actionState. A value of 2 (set by onDefeat) starts the
                    // recoil animation; any other value turns the car to startDir and freezes it.
                    switch (this.actionState) {
                    case 2: // '\002'
                        startRecoil();
                        startAnim(6);
                        lastState = this.state;
                        lastParam = this.facing;
                        redraw();
                        // Returns directly, so it repeats the bookkeeping that follows the outer
                        // switch.
                        return;

                    default:
                        this.facing = this.startDir;
                        freeze(4);
                        lastState = this.state;
                        lastParam = this.facing;
                        redraw();
                        return;
                    }

                case 16: // '\020'
                    freeze(14);
                    break;

                case 17: // '\021'
                    this.actionState = 9;
                    freeze(9);
                    break;

                case 18: // '\022'
                    clearTarget();
                    startAnim(10);
                    break;

                case 19: // '\023'
                    freeze(11);
                    break;

                case 20: // '\024'
                    freeze(5);
                    break;

                case 22: // '\026'
                    freeze(15);
                    break;

                case 23: // '\027'
                    this.velocity.set(0, 0, this.velocity.posZ);
                    startAnim(2);
                    break;

                case 28: // '\034'
                    startAnim(2);
                    break;

                case 29: // '\035'
                    // Attacks only when the player exists, is not in state 15 or 5, and the car is
                    // within 409600 of the camera in x; otherwise the car waits in 28, and with no
                    // player it idles in 3.
                    if (actor == null) {
                        setAction(3);
                    } else if (actor.state == 15 || actor.state == 5
                            || Math.abs(Game.cameraX - this.position.posX) > 409600) {
                        setAction(28);
                    } else {
                        this.attackTimer = 1;
                        // A new attack clears the hit flag so that render may try one hit.
                        this.wasTurning = false;
                        startAnim(1);
                    }
                    break;
                }
                break;
            }

            lastState = this.state;
            lastParam = this.facing;
            redraw();
            return;
        }

        lastState = this.state;
        lastParam = this.facing;
        redraw();
    }

    /**
     * Runs one frame. It forces state 3 while hurtTimer is running, runs the current state's
     * movement or choice, then applies physics and redraws. States 5 to 22 go to the shared
     * handleState.
     */
    public final void updateLogic() {
        Actor actor = Game.getPlayer();
        this.attacking = false;
        // Any hurtTimer above zero sends the car back to idle state 3, where the timer counts
        // down.
        if (this.state != 3 && this.hurtTimer > 0) {
            setAction(3);
        }
        if (actor == null && !isActive()) {
            setAction(3);
        }
        Actor.checkStatusEffects(this);
        switch (this.state) {
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
            handleState(this.state, Actor.ACTION_ARGS);
            break;

        // State 0 enters 3 and falls through, so the idle logic below also runs this frame.
        case 0: // '\0'
            setAction(3);
            // fall through

        case 3: // '\003'
            this.attackTag = 0;
            this.ownerTag = 0;
            // Idle counts hurtTimer down to zero, then starts an approach (24) if the player
            // exists. Without a player it sets 10 more frames before checking again.
            if (this.hurtTimer > 0) {
                this.hurtTimer--;
            } else if (actor != null) {
                setAction(24);
            } else {
                this.hurtTimer = 10;
            }
            break;

        case 4: // '\004'
            this.attackTag = 0;
            this.ownerTag = 0;
            break;

        case 23: // '\027'
            // After 8 frames of pause, difficulty 2 picks 25 for draws below 50 and otherwise 26.
            // Other difficulties pick 25 only below 30.
            if (this.frameCount > 8) {
                int randomInt = Game.random(100);
                if (2 == Game.difficulty) {
                    if (randomInt < 50) {
                        setAction(25);
                    } else {
                        setAction(26);
                    }
                } else if (randomInt < 30) {
                    setAction(25);
                } else {
                    setAction(26);
                }
            }
            break;

        case 24: // '\030'
            this.maxDx = computeRateA();
            this.maxDy = computeRateB();
            // Goal x is retargeted once per 14-frame cycle, to 212992 plus the shared offsetX
            // beside the player, on the side the car is on now. Goal y follows the player every
            // frame.
            if ((Game.frameCounter + phase) % 14 == 0) {
                if (actor.position.posX < this.position.posX) {
                    this.goal.x = actor.position.posX + (212992 + offsetX);
                } else {
                    this.goal.x = actor.position.posX - (212992 + offsetX);
                }
            }
            this.goal.y = actor.position.posY + offsetY;
            Actor.moveTowardGoal(this);
            // Close enough means under 204800 in x and under 20480 in y; after 48 frames the roll
            // happens anyway. On difficulty 2, draws above 66 pause (23), above 33 pick 25, and
            // the rest pick 26. Elsewhere the cut-offs are 85 and 60, so pauses are rarer.
            boolean inRange = distanceX(actor) < 204800 && distanceY(actor) < 20480;
            if (inRange || this.frameCount > 48) {
                int randomInt2 = Game.random(100);
                if (2 == Game.difficulty) {
                    if (randomInt2 > 66) {
                        setAction(23);
                        break;
                    } else if (randomInt2 > 33) {
                        setAction(25);
                    } else {
                        setAction(26);
                    }
                    break;
                } else {
                    if (randomInt2 > 85) {
                        setAction(23);
                        break;
                    } else if (randomInt2 > 60) {
                        setAction(25);
                    } else {
                        setAction(26);
                    }
                    break;
                }
            } else {
                this.nextState = 7;
                break;
            }

        case 25: // '\031'
            this.maxDx = computeRateA();
            this.maxDy = computeRateB();
            // Within a squared distance of 1600 of the player, the car is pushed away from it in y
            // by maxDy + 4915, e.g. 8192 + 4915 = 13107 at the unit speed scale.
            if (ImageMath.squaredDistance(this.position.posX, this.position.posY, actor.position.posX,
                    actor.position.posY) < 1600) {
                if (this.position.posY < actor.position.posY) {
                    this.position.posY -= this.maxDy + 4915;
                } else {
                    this.position.posY += this.maxDy + 4915;
                }
            }
            Actor.moveTowardGoal(this);
            // Keeps moving while the goal is unreached and delayTimer is nonzero. Once either
            // ends, the car rolls: above 66 it idles, above 33 it enters 25 again, and otherwise
            // it attacks. Because lastState is 25 here, setAction(25) with unchanged facing
            // becomes 24.
            if ((this.position.posX != this.goal.x || this.position.posY != this.goal.y) && this.delayTimer != 0) {
                this.nextState = 7;
                break;
            }
            int randomInt3 = Game.random(100);
            if (randomInt3 > 66) {
                setAction(3);
                break;
            }
            if (randomInt3 > 33) {
                setAction(25);
                break;
            } else {
                setAction(29);
                break;
            }

        case 26: // '\032'
            this.maxDx = computeRateA();
            this.maxDy = computeRateB();
            // Same retargeting as state 24 but closer, at 147456 plus offsetX. The car attacks
            // once it is under 172032 in x or after 64 frames.
            if ((Game.frameCounter + phase) % 14 == 0) {
                if (actor.position.posX < this.position.posX) {
                    this.goal.x = actor.position.posX + (147456 + offsetX);
                } else {
                    this.goal.x = actor.position.posX - (147456 + offsetX);
                }
            }
            this.goal.y = actor.position.posY + offsetY;
            Actor.moveTowardGoal(this);
            if (distanceX(actor) < 172032 || this.frameCount > 64) {
                setAction(29);
                break;
            }
            break;

        case 28: // '\034'
            // Waits while the player is in state 15 or 5, and until frameCount passes 16, before
            // pausing in 23.
            if (actor.state == 15 || actor.state == 5 || this.frameCount <= 16)
                break;
            setAction(23);
            break;

        case 29: // '\035'
            if (6 == this.frameCount) {
                playSound(8);
            }
            // At the end of the attack animation, a miss pauses in 23. A landed hit goes to 28,
            // which holds while the player is in state 15 or 5.
            if (this.animDone) {
                if (!this.wasTurning) {
                    setAction(23);
                } else {
                    setAction(28);
                }
            }
            break;

        case 1: // '\001'
        case 2: // '\002'
        default:
            break;

        case 27: // '\033'
            // Leaves for 23 once more than 204800 away in x or after 64 frames.
            if (distanceX(actor) > 204800 || this.frameCount > 64) {
                setAction(23);
            }
            break;
        }
        super.updatePhysics();
        redraw();
    }

    public final void onReset() {
        Sprite.addToActive(this.sprite);
    }

    /**
     * Tries one hit per attack with a first argument of 800, or 900 on difficulty 2. A hit during
     * state 29 sets wasTurning, which blocks further tries until state 29 starts again.
     */
    public final void render() {
        boolean flag = false;
        if (!this.wasTurning) {
            flag = tryAttackNearby(800 + (2 == Game.difficulty ? 100 : 0), 0);
        }
        if (flag && this.state == 29) {
            this.wasTurning = true;
        }
    }

    /**
     * Ignored while paused. beginAction turns the hit into an action number, and only positive
     * results change the state.
     */
    public final void interact(Actor attacker, int tag, int hitType, int direction, int damage) {
        if (Game.isPaused()) {
            return;
        }
        int action = beginAction(attacker, tag, hitType, direction, damage);
        if (action > 0) {
            setAction(action);
        }
    }

    /**
     * Returns false while stunned or grabbing and true for the listed states. State 15 counts only
     * when actionState is 1.
     */
    public final boolean canAct() {
        if (this.stunTimer > 0 || this.grabbing) {
            return false;
        }
        switch (this.state) {
        case 3: // '\003'
        case 4: // '\004'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 28: // '\034'
        case 29: // '\035'
            return true;

        case 15: // '\017'
            if (this.actionState == 1) {
                return true;
            }
            // fall through

        default:
            return false;
        }
    }

    /**
     * When cancelAction succeeds, actionState 2 makes setAction(15) take the recoil branch.
     */
    public final void onDefeat() {
        if (cancelAction()) {
            this.actionState = 2;
            setAction(15);
        }
    }

    public final void onAnimEnd() {
        releaseResources();
    }

    private static int computeRateA() {
        // A speedScale of 4096 is the unit, so 8192 is returned unchanged.
        int scale = 8192;
        if (4096 != Game.speedScale) {
            // Scales the base rate 8192 by speedScale/4096 through a long, so that a speedScale of
            // 2048 gives 4096.
            scale = (int) (8192L * Game.speedScale >> 12);
        }
        return scale;
    }

    /**
     * Same formula as computeRateA. The constructor and states 24 to 26 store the result in maxDy.
     */
    private static int computeRateB() {
        int scale = 8192;
        if (4096 != Game.speedScale) {
            scale = (int) (8192L * Game.speedScale >> 12);
        }
        return scale;
    }
}
