/*
 * Runs a boss enemy as a numbered state machine that updateLogic advances once per tick. States 23
 * to 26 form an intro that waits and then places pairs of type-41 actors beyond both arena edges.
 * States 27 to 36 move toward goal points and add TrafficCar objects that carry attackDamage, and
 * states 5 to 22 are hit reactions passed to handleState. setAction is the single way into a
 * state: it stores the number, calls reset, then sets the speed caps, goal and animation that
 * updateLogic reads. A second Frame, animation, is an overlay that advanceTimers steps and redraw
 * draws after the body sprite.
 */
package main;

public final class Hero extends Actor {
    /**
     * Counts spawnPair calls; state 24 moves on to the closing intro state 26 once this reaches 2.
     */
    private int placedCount;
    /**
     * Both are rolled in setAction(28): leftReady lets state 28 break off into a chase (31), and
     * rightReady into an attack (36).
     */
    private boolean leftReady;
    private boolean rightReady;
    /**
     * Frame position and delay of the overlay, kept apart from the body sprite's animation
     * counters.
     */
    private int frameIndex2;
    private int frameDelay;
    private Frame animation;
    /**
     * Static, so every Hero shares the sheet of the most recently constructed one, and TrafficCars
     * spawned by any Hero use it.
     */
    private static Animation world;
    /**
     * Indexed by variant, or by [row][column] where row 1 is used on difficulty 2; speeds are
     * 12-bit fixed point, so 20480 is 5.0.
     */
    private static final int[] startLife = {30000};
    private static final int[] attackVelocityX = {20480, 8192, 8192};
    private static final int[] attackVelocityY = {20480, 8192, 8192};
    private static final int[] jumpVelocityX = {28672, 6553, 6553};
    private static final int[] jumpVelocityY = {28672, 6553, 6553};
    private static final int[] reloadTimes = {90, 90};
    /**
     * Percent chances read by getDamage: healthThresholds by health band, reloadTimes as a flat
     * chance, and baseDamage and bonusDamage by whether health is above 35 percent.
     */
    private static final int[][] healthThresholds = {{0, 30, 80}, {0, 30, 80}};
    private static final int[][] baseDamage = {{75, 50}, {75, 50}};
    private static final int[][] bonusDamage = {{35, 60}, {50, 60}};
    /**
     * Damage for the state 36 and state 35 objects, picked in attackDamage.
     */
    private static final int[][] fireCosts = {
        {2000, 2000, 2000}, {2600, 2600, 2600}};
    private static final int[][] altFireCosts = {
        {1600, 1600, 1600}, {2000, 2000, 2000}};

    public Hero(Animation sprite, int facing, int x, int y, int hp, int power, int limitJuggles) {
        super(17, 0, x, y, 0, 0, 99);
        this.flags |= 0x88401;
        this.sprite = new Frame(0, sprite);
        // The overlay must exist before resetAnimation below, which writes to it.
        this.animation = new Frame(0, sprite);
        resetAnimation(10);
        world = sprite;
        this.bindings = new ImageMath(position, new Vec3(131072, 131072, 131072));
        // Starts in intro state 23, during which interact ignores hits.
        this.state = 23;
        this.delayTimer = 0;
        this.age = 0;
        this.attacking = false;
        this.placedCount = 0;
        // Health comes from startLife, so hp and power are not applied to health.
        this.health = startLife[variant];
        this.lifeCap = this.health;
        this.heightOffset = Game.heightFor(this.health);
        this.depthOverride = 5;
    }

    public final void updateLogic() {
        Actor player = Game.getPlayer();
        // With no player present and while inactive, any state outside the intro other than 1
        // falls back to idle state 3.
        if (this.state != 1 && player == null && !(23 <= this.state && this.state <= 26) && !this.isActive()) {
            setAction(3);
        }
        this.attacking = false;
        // A running hurtTimer forces idle, where it is counted down; state 3 is excluded so that
        // the countdown is not restarted.
        if (!(23 <= this.state && this.state <= 26) && this.state != 3 && this.hurtTimer > 0) {
            setAction(3);
        }
        // When the player's health reaches zero during combat, switch to 34, which plays sound 54
        // at frame 4 and returns to 27 after 60 frames.
        if (player != null && player.health <= 0 && (27 <= this.state && this.state <= 36) && this.state != 34) {
            setAction(34);
        }
        // In states 27 to 36, another pair is placed whenever Game.spawnCooldown is zero, which
        // also raises placedCount.
        if (26 < this.state && this.state <= 36 && Game.spawnCooldown == 0) {
            spawnPair();
        }
        stateLogic:
        if (!(5 <= this.state && this.state <= 22)) {
            // percent feeds the random choices below; dx and dy stay 0 when there is no player.
            int percent = Game.random(100);
            int dx = 0, dy = 0;
            if (player != null) {
                dx = this.distanceX(player);
                dy = this.distanceY(player);
            }
            // Cases that leave with a plain break reach the flag check after the switch; all the
            // others leave the labelled block with break stateLogic.
            switch(this.state) {
                case 0:
                    this.setAction(3);
                    break;
                // Idle stops dead and waits out hurtTimer, then engages (28) if a player exists,
                // or rearms hurtTimer with 10 ticks and checks again.
                case 3:
                    this.maxDx = 0;
                    this.maxDy = 0;
                    this.velocity.set(0, 0, 0);
                    if (this.hurtTimer > 0) {
                        this.hurtTimer--;
                        break stateLogic;
                    }
                    if (player != null) {
                        this.setAction(28);
                        break stateLogic;
                    }
                    this.hurtTimer = 10;
                    break stateLogic;
                case 4:
                    this.maxDx = 0;
                    this.maxDy = 0;
                    break stateLogic;
                case 23:
                    break;
                // Waits until no TrafficCars remain, then after more than 30 ticks places another
                // pair (25), or closes the intro (26) once two pairs are placed.
                case 24:
                    if (Game.trafficCars.size() == 0) {
                        this.delayTimer++;
                        if (30 < this.delayTimer) {
                            if (2 > this.placedCount) {
                                this.setAction(25);
                            } else {
                                this.setAction(26);
                            }
                        }
                    }
                    break stateLogic;
                // Both spawnPair and the return to 24, which clears delayTimer, wait for the
                // animation to finish.
                case 25:
                    if (this.animDone) {
                        this.spawnPair();
                        this.setAction(24);
                    }
                    break stateLogic;
                // Pins the last frame and holds it for more than 30 further ticks, then goes idle.
                case 26:
                    if (this.animDone) {
                        this.freezeTimer++;
                        this.animFrame = this.sprite.getFrameCount() - 1;
                        this.delayTimer++;
                        if (30 < this.delayTimer) {
                            this.setAction(3);
                        }
                    }
                    break stateLogic;
                // Moves vertically to the top point set by setAction(27) and starts the volley
                // (35) on arrival.
                case 27:
                    Actor.moveTowardGoal(this);
                    if (this.fitsInGoal(0, 0)) {
                        this.setAction(35);
                    }
                    this.nextState = 7;
                    break stateLogic;
                // Crossing to the far side: if leftReady, a chase opens within 170 px horizontally
                // and 10 px vertically; if rightReady, an attack opens within 70 px. On arrival, a
                // player still nearer than 100 px triggers another crossing; otherwise a coin flip
                // picks 27 or 30.
                case 28:
                    Actor.moveTowardGoal(this);
                    if (this.leftReady && 696320 > dx && 40960 > dy) {
                        this.setAction(31);
                        break stateLogic;
                    } else if (this.rightReady && 286720 >= dx && 40960 > dy) {
                        this.setAction(36);
                        break stateLogic;
                    } else if (this.fitsInGoal(0, 0)) {
                        if (dx < 409600) {
                            this.setAction(28);
                            break stateLogic;
                        } else {
                            if (50 <= percent) {
                                this.setAction(27);
                            } else {
                                this.setAction(30);
                            }
                            break stateLogic;
                        }
                    } else {
                        this.nextState = 7;
                        break stateLogic;
                    }
                // A pause of more than 10 frames before lining up vertically (30).
                case 29:
                    if (10 < this.frameCount) {
                        this.setAction(30);
                    }
                    break stateLogic;
                // Keeps its own x and tracks the player's y, and starts the chase (31) once within
                // 20 px vertically.
                case 30:
                    this.goal.x = this.position.posX;
                    // player is dereferenced without a check, so this state must only be entered
                    // while a player exists.
                    this.goal.y = player.position.posY;
                    Actor.moveTowardGoal(this);
                    if (81920 > this.distanceY(player)) {
                        this.setAction(31);
                    }
                    this.nextState = 7;
                    break stateLogic;
                case 31:
                    // Aims 50 pixels to the player's side facing the boss; delayTimer is the
                    // random 16 to 40 tick budget set when 31 was entered.
                    this.goal.x = player.position.posX + 204800 * (this.sideOf(player) == 0 ? -1 : 1);
                    this.goal.y = player.position.posY;
                    Actor.moveTowardGoal(this);
                    // Being within 70 px by 10 px means attack; when delayTimer reaches zero,
                    // Game.random(11) below 7 still attacks, and otherwise the boss goes idle.
                    if (286720 >= dx && 40960 > dy) {
                        this.setAction(36);
                        break stateLogic;
                    }
                    if (this.delayTimer == 0) {
                        if (7 > Game.random(11)) {
                            this.setAction(36);
                            break stateLogic;
                        }
                        this.setAction(3);
                        break stateLogic;
                    }
                    this.nextState = 7;
                    break stateLogic;
                // Runs to the arena edge it faces. On arrival, getDamage(0) in this state returns
                // bonusDamage, for example 35 on normal difficulty above 35 percent health, as the
                // percent chance of chasing (31) rather than going to 27.
                case 32:
                    Actor.moveTowardGoal(this);
                    if (this.fitsInGoal(0, 0)) {
                        if (this.getDamage(0) > percent) {
                            this.setAction(31);
                        } else {
                            this.setAction(27);
                        }
                    }
                    this.nextState = 7;
                    break stateLogic;
                // A 50 px sidestep that ends on arrival or after 60 frames, followed by a chase.
                case 33:
                    Actor.moveTowardGoal(this);
                    if (!this.fitsInGoal(0, 0) && 60 >= this.frameCount) {
                        break stateLogic;
                    }
                    this.setAction(31);
                    break stateLogic;
                case 34:
                    if (4 == this.frameCount) {
                        playSound(54);
                    }
                    if (this.frameCount - 60 > 0) {
                        this.setAction(27);
                    }
                    break stateLogic;
                // Every 10 frames frameIndex steps down, and at 6 the volley ends with 28. Every 3
                // frames a TrafficCar is added whose kind follows frameIndex: 8, 7 and 6 give
                // types 2, 1 and 0, with damage from attackDamage for state 35.
                case 35:
                    if (this.frameCount % 10 == 0) {
                        if (this.frameIndex - 6 == 0) {
                            this.setAction(28);
                            break stateLogic;
                        } else {
                            this.startAnim(--this.frameIndex);
                        }
                    }
                    if (this.frameCount % 3 == 0) {
                        int j = 0, type = 0;
                        switch(this.frameIndex) {
                            case 6:
                                j = 26;
                                type = 0;
                                break;
                            case 7:
                                j = 24;
                                type = 1;
                                break;
                            case 8:
                                j = 25;
                                type = 2;
                                break;
                        }
                        Game.trafficCars.addElement(new TrafficCar(world, this, j, 28, type, this.attackDamage()));
                    }
                    break stateLogic;
                // After the attack animation, a coin flip sends the boss to the edge (32) or up to
                // volley (27).
                case 36:
                    if (this.animDone) {
                        if (50 > percent) {
                            this.setAction(32);
                        } else {
                            this.setAction(27);
                        }
                    }
                    break stateLogic;
                default:
                    break stateLogic;
            }
            // Only cases 0 and 23 get here: they hold while flag 0x8000000 is set, and once it is
            // clear they move on to 24.
            if ((this.flags & 0x8000000) == 0) {
                this.setAction(24);
            }
        } else {
            // Hit reactions: when this hit is or will be lethal, set frames of states 16, 18 and
            // 19 turn into a knockdown (15 with actionState 2) with the horizontal velocity
            // reversed.
            handleState(this.state, ACTION_ARGS);
            if (this.health <= 0 || this.health - pendingDamage <= 0) {
                if (this.state == 16 && this.frameCount == 12) {
                    this.actionState = 2;
                    setAction(15);
                    // Shifts 70 px (0x46000) toward +x for facing 0 and toward -x otherwise.
                    this.position.posX += 0x46000 * (this.facing == 0 ? 1 : -1);
                    this.velocity.posX = -this.velocity.posX;
                }
                if (this.state == 18 && this.frameCount == 10) {
                    // State 18 applies the pending damage itself, with a hard shake and sound 5.
                    takeDamage(this.pendingDamage);
                    Game.shakeHard();
                    playSound(5);
                    this.actionState = 2;
                    setAction(15);
                    this.velocity.posX = -this.velocity.posX;
                }
                if (this.state == 19 && this.frameCount == 13) {
                    this.actionState = 2;
                    setAction(15);
                    // Turns around, then moves 45 px (0x2D000), toward -x when the new facing is
                    // 0.
                    this.facing ^= 1;
                    this.velocity.posX = -this.velocity.posX;
                    this.position.posX += 0x2D000 * (this.facing == 0 ? -1 : 1);
                }
            }
        }
        // Defeated: keep dropping debris while in the knocked-down state
        if (this.health <= 0 && this.state == 15) {
            // delayTimer counts 2, 1, 0 and then resets to 2, adding two debris cars each cycle.
            this.delayTimer--;
            if (this.delayTimer < 0) {
                this.delayTimer = 2;
                for (int i2 = 0; i2 < 2; i2++) {
                    Game.trafficCars.addElement(new TrafficCar(world, this, 17, 28, 3, 0));
                }
            }
        }
        // Physics and redraw run every tick after the state logic, whichever branch was taken.
        super.updatePhysics();
        redraw();
    }

    /**
     * Uses fireCosts for 36, altFireCosts for 35 and a flat 1000 otherwise. Difficulty 2 uses row
     * 1 and adds 100, so state 36 with variant 0 gives 2600 + 100 = 2700; the flat 1000 gets no
     * bonus.
     */
    private int attackDamage() {
        int hits = 0;
        int i = 2 == Game.difficulty ? 1 : 0;
        switch(this.state) {
            case 35:
                hits = altFireCosts[i][this.variant];
                break;
            case 36:
                hits = fireCosts[i][this.variant];
                break;
            default:
                return 1000;
        }
        return hits + (2 == Game.difficulty ? 100 : 0);
    }

    /**
     * Each render call tries a contact attack with the current state's damage.
     */
    public final void render() {
        tryAttackNearby(attackDamage(), 0);
    }

    /**
     * Intro states 23 to 26 are immune; otherwise beginAction picks a reaction state, and a result
     * of 0 or less means no change.
     */
    public final void interact(Actor attacker, int tag, int hitType, int direction, int damage) {
        if (23 <= this.state && this.state <= 26) {
            return;
        }
        int action = beginAction(attacker, tag, hitType, direction, damage);
        if (action > 0) {
            setAction(action);
        }
    }


    /**
     * Knockdown with actionState 2 happens only when cancelAction returns true.
     */
    public final void onDefeat() {
        if (cancelAction()) {
            this.actionState = 2;
            setAction(15);
        }
    }

    /**
     * The overlay is re-registered only during the volley state 35.
     */
    public final void onReset() {
        Sprite.addToActive(this.sprite);
        if (this.state == 35) {
            Sprite.addToActive(this.animation);
        }
    }

    /**
     * After release the overlay is dropped, and advanceTimers then skips blinking and stepping it.
     */
    public final void onAnimEnd() {
        releaseResources();
        if (this.animation != null) {
            this.animation = null;
        }
    }

    /**
     * Stunned or grabbing Heroes never act; in state 15 only actionState 1 allows acting; 3, 4, 27
     * to 31, 33 and 34 always allow it, while 32, 35 and 36 do not.
     */
    public final boolean canAct() {
        if (this.stunTimer > 0 || grabbing) {
            return false;
        }
        switch(this.state) {
            case 15:
                if (this.actionState == 1) {
                    return true;
                }
                return false;
            case 3:
            case 4:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 33:
            case 34:
                return true;
            default:
                return false;
        }
    }

    public final void advanceTimers() {
        super.advanceTimers();
        if (this.animation != null) {
            // Makes the overlay blink while blinkTimer is positive; -9 clears bit 8 only.
            if (this.blinkTimer > 0) {
                this.animation.flags |= 8;
            } else {
                this.animation.flags &= -9;
            }
            // The overlay steps one frame per call and wraps at its frame count.
            this.frameIndex2++;
            if (this.frameIndex2 >= this.animation.getFrameCount()) {
                this.frameIndex2 = 0;
            }
        }
    }

    protected final void redraw() {
        super.redraw();
        // The overlay is drawn after the body, using the delay and frame index kept in this class.
        super.drawFrame(this.animation, this.frameDelay, this.frameIndex2);
    }

    public final void setAction(int i) {
        // Arena bounds from originX: splitX is 120 pixels in and arenaRight 320 pixels in, so
        // state 28 moves to the far side, 50 pixels from the edge.
        int splitX = Game.originX + 491520;
        int arenaLeft = Game.originX;
        int arenaRight = Game.originX + 1310720;
        Actor target = Game.getPlayer();
        int percent = Game.random(100);
        this.state = i;
        // state is assigned before reset, and the speed getters below read state, so this order
        // must be kept.
        reset();
        // Each case sets the speed caps, goal and starting animation for the new state; states
        // with no case keep only what reset leaves.
        switch (i) {
            case 3:
            case 4:
                this.depthOverride = 0;
                startAnim(4);
                return;
            case 5:
                freeze(19);
                return;
            case 12:
            case 13:
                freeze(14);
                return;
            case 14:
                // blinkTimer 32 makes the overlay blink in advanceTimers until the timer runs out.
                this.blinkTimer = 32;
                freeze(16);
                return;
            case 15:
                // actionState 2 gives a flung knockdown with recoil and a rewound overlay; any
                // other value turns the boss to startDir and freezes it.
                this.delayTimer = 12;
                switch (this.actionState) {
                    case 2:
                        startRecoil();
                        resetAnimation(10);
                        startAnim(17);
                        return;
                    default:
                        this.facing = this.startDir;
                        freeze(12);
                        return;
                }
            case 16:
                freeze(23);
                return;
            case 17:
                this.actionState = 9;
                freeze(20);
                return;
            case 18:
                flyBack();
                startAnim(18);
                return;
            case 19:
                freeze(21);
                return;
            case 20:
                freeze(12);
                return;
            case 23:
                startAnim(0);
                return;
            case 24:
                this.delayTimer = 0;
                startAnim(0);
                return;
            case 25:
                startAnim(1);
                return;
            case 26:
                this.delayTimer = 0;
                startAnim(2);
                return;
            case 27:
                this.maxDx = getSpeedX();
                this.maxDy = getSpeedY();
                this.goal.x = this.position.posX;
                this.goal.y = getTop();
                startAnim(4);
                return;
            case 28:
                this.maxDx = getSpeedX();
                this.maxDy = getSpeedY();
                this.leftReady = getDamage(2) > percent;
                this.rightReady = getDamage(3) > percent;
                // With originX 0, a Hero at 100 px heads to 270 px and one at 200 px heads to 50
                // px; y becomes the top when its mid y is less than the player's y, and the bottom
                // otherwise.
                this.goal.x = this.position.posX < splitX ? arenaRight - 0x32000 : arenaLeft + 0x32000;
                this.goal.y = getMidY() < target.position.posY ? getTop() : getBottom();
                startAnim(4);
                return;
            case 30:
                this.maxDx = getSpeedX();
                this.maxDy = getSpeedY();
                this.goal.y = target.position.posY;
                startAnim(4);
                return;
            case 31:
                // The chase runs at double the normal caps toward a point 25 px (102400) beside
                // the player.
                this.maxDx = getSpeedX() << 1;
                this.maxDy = getSpeedY() << 1;
                this.goal.x = target.position.posX + 102400 * (sideOf(target) == 0 ? -1 : 1);
                this.goal.y = target.position.posY;
                this.delayTimer = 16 + Game.random(25);
                startAnim(4);
                return;
            case 32:
                this.maxDx = getSpeedX();
                this.maxDy = getSpeedY();
                // The edge follows facing: 0 goes to arenaLeft, anything else to arenaRight.
                this.goal.x = this.facing == 0 ? arenaLeft : arenaRight;
                this.goal.y = this.position.posY;
                startAnim(4);
                return;
            case 33:
                this.maxDx = getSpeedX();
                this.maxDy = getSpeedY();
                this.goal.x = this.position.posX + 204800 * (sideOf(target) == 0 ? -1 : 1);
                this.goal.y = this.position.posY;
                startAnim(4);
                break;
            case 34:
                startAnim(3);
                return;
            // The volley plays sound 16 and rewinds the overlay, which onReset shows only in this
            // state.
            case 35:
                playSound(16);
                this.attackTimer = 1;
                resetAnimation(10);
                startAnim(8);
                return;
            case 36:
                this.attackTimer = 2;
                startAnim(9);
                return;
            default:
                break;
        }
    }

    /**
     * Rewinds the overlay to frame 0 with a 10-tick delay, and sets its flip to 65536 (0x10000)
     * unless facing is 0.
     */
    private void resetAnimation(int i) {
        this.frameIndex2 = 0;
        this.frameDelay = 10;
        this.animation.setFrameIndex(this.frameIndex2);
        this.animation.setFlip(this.facing == 0 ? 0 : 65536);
        this.animation.setAnimation(this.frameDelay);
    }

    /**
     * Places two type-41 actors at the boss's mid height, one 370 px right of originX with
     * argument 1 and one 50 px left of it with argument 0.
     */
    private void spawnPair() {
        int rightX = Game.originX + 1515520;
        int leftX = Game.originX - 204800;
        Game.spawnActor(41, rightX, getMidY(), 0, 1, 0, 0);
        Game.spawnActor(41, leftX, getMidY(), 0, 0, 0, 0);
        this.placedCount++;
    }

    /**
     * States 27, 28, 31, 32 and 33 use attackVelocityX, 30 uses jumpVelocityX and others get 0.
     * The long product avoids int overflow: 20480 at speedScale 2048 gives 10240.
     */
    private int getSpeedX() {
        int i = 0;
        switch (this.state) {
            case 27:
            case 28:
            case 31:
            case 32:
            case 33:
                i = attackVelocityX[this.variant];
                break;
            case 30:
                i = jumpVelocityX[this.variant];
                break;
        }
        // Scale by the game speed when it is not 1.0 (4096 in 12-bit fixed point)
        if (4096 != Game.speedScale) {
            i = (int) ((long) i * Game.speedScale >> 12);
        }
        return i;
    }

    /**
     * Selects and scales the vertical cap in the same way as getSpeedX.
     */
    private int getSpeedY() {
        int i = 0;
        switch (this.state) {
            case 27:
            case 28:
            case 31:
            case 32:
            case 33:
                i = attackVelocityY[this.variant];
                break;
            case 30:
                i = jumpVelocityY[this.variant];
                break;
        }
        if (4096 != Game.speedScale) {
            i = (int) ((long) i * Game.speedScale >> 12);
        }
        return i;
    }

    /**
     * With startLife 30000, i3 is 0 above 10500 health and 1 otherwise, and i4 is 0 above 16500, 1
     * above 10500 and 2 below that. In state 28, i picks base, base plus bonus, healthThresholds
     * (0, 30, 80) or reloadTimes (90); state 32 returns bonusDamage whatever i is, and other
     * states return 0.
     */
    private int getDamage(int i) {
        int hits = 0;
        int i2 = 2 == Game.difficulty ? 1 : 0;
        int i3 = startLife[this.variant] / 100 * 35 < this.health ? 0 : 1;
        int i4 = startLife[this.variant] / 100 * 55 < this.health ?
                0 :
                (startLife[this.variant] / 100 * 35 < this.health ? 1 : 2);
        switch (this.state) {
            case 28:
                switch (i) {
                    case 0:
                        hits = baseDamage[i2][i3];
                        break;
                    case 1:
                        hits = baseDamage[i2][i3] + bonusDamage[i2][i3];
                        break;
                    case 2:
                        hits = healthThresholds[i2][i4];
                        break;
                    case 3:
                        hits = reloadTimes[i2];
                        break;
                }
                break;
            case 32:
                hits = bonusDamage[i2][i3];
                break;
        }
        return hits;
    }

}
