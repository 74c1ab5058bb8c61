/*
 * Runs a boss-style fighter that circles, backs off, charges and dashes at the player. It also
 * draws four trailing afterimages during its dash. updateLogic handles the move states 0–5 and 23
 * up to 32 itself, hands states 6–22 to the shared Actor handler, then applies physics, records
 * the trail, spawns waves at health thresholds and redraws. setAction is the single entry to each
 * state: it resets the actor, stores the new state first (so dashSpeedX/dashSpeedY read the new
 * state's tables) and sets timers, goals and step sizes. The four trail frames are static, so all
 * instances share them; the most recently constructed fighter sets their images, and onAnimEnd
 * clears them.
 */
package main;

public final class FighterEnemy extends Actor {
    /**
     * Starting health; only two entries exist. variant must be 0 or 1
     * here, while the dash tables have 3 entries.
     */
    private static final int[] startLife = new int[]{20000, 20000};
    /**
     * The speed tables are indexed by variant and chosen by state in dashSpeedX/dashSpeedY; the
     * values are per-tick position steps before speedScale is applied.
     */
    private static final int[] dashStepTable = new int[]{10240, 8192, 8192};
    private static final int[] slideTable = new int[]{18432, 8192, 8192};
    private static final int[] dashSpeedTableA = new int[]{24576, 23756, 23756};
    private static final int[] dashSpeedTableB = new int[]{22118, 21299, 21299};
    private static final int[] dashSpeedTableC = new int[]{24576, 23756, 23756};
    private static final int[] dashSpeedTableD = new int[]{22118, 21299, 21299};
    private static final int[] dashSpeedTableE = new int[]{35225, 23756, 23756};
    private static final int[] dashSpeedTableF = new int[]{13107, 21299, 21299};
    /**
     * Toggled every 31 ticks in state 27 to flip the zig-zag direction.
     */
    private int wobble;
    /**
     * Counts the reinforcement waves already triggered on lane 1, from 0 to 3; each stage fires
     * once.
     */
    private int spawnStage;
    /**
     * Shared by every instance; each constructor rebuilds all four frames from its own animation.
     */
    private static Frame[] trailSprites;
    /**
     * Positions of the four afterimages, newest at index 0; filled from the current position when
     * a dash starts.
     */
    private Vec3[] trailPoints;
    /**
     * Rows are difficulty (row 1 only when difficulty is 2), and columns are variant.
     */
    private static final int[][] attackDamage = new int[][]{
        new int[]{1400, 1400, 1400},
        new int[]{1400, 1400, 1400}
    };
    private static final int[][] dashDamage = new int[][]{
        new int[]{1800, 1800, 1800},
        new int[]{1800, 1800, 1800}
    };
    
    /**
     * Sets flags 0x8401, builds the body frame and the four trail frames with priority 4, anchor 2
     * and layer 383, and flips them from the current facing. Health, its cap and the height offset
     * all come from startLife.
     */
    public FighterEnemy(final Animation sprite, final int variant, final int x, final int y, final int z, final int facing, final int layer) {
        super(11, 0, x, y, z, facing, layer);
        this.flags |= 0x8401;
        this.sprite = new Frame(0, sprite);
        // The static array is made once; later instances only replace the frames inside it.
        if (FighterEnemy.trailSprites == null) {
            FighterEnemy.trailSprites = new Frame[4];
        }
        this.trailPoints = new Vec3[4];
        for (int i = 0; i < 4; ++i) {
            FighterEnemy.trailSprites[i] = new Frame(0, sprite);
            this.trailPoints[i] = new Vec3(0, 0, 0);
            FighterEnemy.trailSprites[i].setPriority(4);
            FighterEnemy.trailSprites[i].setFlip((this.facing == 0) ? 0 : 65536);
            FighterEnemy.trailSprites[i].setAnchor(2);
            FighterEnemy.trailSprites[i].layer = 383;
        }
        this.bindings = new ImageMath(this.position, new Vec3(65536, 32768, 131072));
        this.delayTimer = 0;
        this.wobble = 0;
        this.age = 0;
        this.spawnStage = 0;
        this.attacking = false;
        // lifeCap keeps the starting health; the half-health test in state 27 uses startLife
        // directly.
        this.health = FighterEnemy.startLife[this.variant];
        this.lifeCap = this.health;
        this.heightOffset = Game.heightFor(this.health);
    }
    
    /**
     * Skipped entirely while paused. With no player, the fighter falls back to state 3, except in
     * state 23 or while isActive().
     */
    public final void updateLogic() {
        if (Game.isPaused()) {
            return;
        }
        final Actor player = Game.getPlayer();
        int dx = 0;
        int dy = 0;
        if (player == null) {
            if (this.state != 23 && !this.isActive()) {
                this.setAction(3);
            }
        }
        else {
            dx = this.distanceX(player);
            dy = this.distanceY(player);
        }
        this.attacking = false;
        // Any pending hurtTimer forces state 3 so the fighter idles it out, except in state 23.
        if (this.state != 3 && this.hurtTimer > 0 && this.state != 23) {
            this.setAction(3);
        }
        // States 6 to 22 are the shared hit and reaction states and go to handleState; the rest
        // are this fighter's own.
        if (5 >= this.state || this.state > 22) {
            switch (this.state) {
                case 0: {
                    if ((this.flags & 0x8000000) != 0) {
                        this.setAction(23);
                        break;
                    }
                    // There is no break here, so a fresh fighter runs the state 3 body on the same
                    // tick it enters it.
                    this.setAction(3);
                }
                // Idle: stops motion and clears the attack tags. Once hurtTimer reaches 0 it
                // starts circling (25) if a player exists, or waits another 10 ticks if not.
                case 3: {
                    this.attackTag = 0;
                    this.ownerTag = 0;
                    this.velocity.set(0, 0, 0);
                    if (this.hurtTimer > 0) {
                        --this.hurtTimer;
                        break;
                    }
                    if (player != null) {
                        this.setAction(25);
                        break;
                    }
                    this.hurtTimer = 10;
                    break;
                }
                case 4: {
                    this.attackTag = 0;
                    this.ownerTag = 0;
                    break;
                }
                // After state 5's animation, a player within 245760 in X and 40960 in Y draws a
                // dash (32); otherwise the fighter returns to idle.
                case 5: {
                    if (this.animDone) {
                        if (245760 > dx && 40960 > dy) {
                            this.setAction(32);
                            break;
                        }
                        this.setAction(3);
                        break;
                    }
                    break;
                }
                case 23: {
                    if ((this.flags & 0x8000000) == 0) {
                        this.setAction(3);
                        break;
                    }
                    break;
                }
                // Moves by dashSpeedY/dashSpeedX along whichever directional action bits are
                // active. The checks below then pick the next state in order: player flag 0x20000
                // gives an attack, a player too close gives a backing-off move (29), and being on
                // the far side gives a dash.
                case 25: {
                    if (KeyInput.isActionActive(8192)) {
                        this.position.posY += this.dashSpeedY();
                    }
                    else if (KeyInput.isActionActive(32768)) {
                        this.position.posY -= this.dashSpeedY();
                    }
                    if (KeyInput.isActionActive(4096)) {
                        this.position.posX -= this.dashSpeedX();
                    }
                    else if (KeyInput.isActionActive(16384)) {
                        this.position.posX += this.dashSpeedX();
                    }
                    // Reads player without a null check. This state is only entered when a player
                    // existed.
                    if ((player.flags & 0x20000) != 0x0) {
                        this.setAction(31);
                        break;
                    }
                    // 409600 is the minimum X distance this state keeps. Closer than that, it
                    // switches to state 29, which backs away.
                    if (409600 > dx) {
                        this.setAction(29);
                        break;
                    }
                    if (!this.isLeftOf(player)) {
                        this.setAction(32);
                        break;
                    }
                    if (!isDirectionHeld()) {
                        this.setAction(27);
                        break;
                    }
                    if (!this.isAtPlayerLevel()) {
                        this.setAction(30);
                        break;
                    }
                    break;
                }
                // Zig-zag hover: every 31 ticks wobble flips between drifting +X and −X by 5461
                // per tick. Y goes one way for the first half of each window and back for the
                // second.
                case 27: {
                    if (this.delayTimer > 0) {
                        --this.delayTimer;
                    }
                    else {
                        this.delayTimer = 30;
                        this.wobble ^= 1;
                    }
                    if ((this.frameCount & 0x3) == 0x0) {
                        this.facing = this.sideOf(player);
                    }
                    if (this.wobble == 0) {
                        this.position.posX += 5461;
                        if (15 >= this.delayTimer) {
                            this.position.posY -= 5461;
                        }
                        else {
                            this.position.posY += 5461;
                        }
                    }
                    else {
                        this.position.posX -= 5461;
                        if (15 < this.delayTimer) {
                            this.position.posY -= 5461;
                        }
                        else {
                            this.position.posY += 5461;
                        }
                    }
                    if (409600 > dx) {
                        this.setAction(29);
                        break;
                    }
                    if ((player.flags & 0x20000) != 0x0) {
                        this.setAction(31);
                        break;
                    }
                    if (204800 > dx && 40960 > dy) {
                        if (FighterEnemy.startLife[this.variant] / 2 < this.health) {
                            this.setAction(31);
                        }
                        else {
                            this.setAction(32);
                        }
                    }
                    // Every 120 frames of this state, the fighter breaks off into the flanking
                    // approach (28).
                    if (this.frameCount % 120 == 0) {
                        this.setAction(28);
                        break;
                    }
                    if (isDirectionHeld()) {
                        this.setAction(25);
                        break;
                    }
                    if (!this.isAtPlayerLevel()) {
                        this.setAction(30);
                        break;
                    }
                    break;
                }
                // Aims 204800 to the player's near side and 40960 lower in Y. It attacks when
                // within 20480 of that point on both axes, and gives up to idle after 60 frames.
                case 28: {
                    if (player.position.posX < this.position.posX) {
                        this.goal.x = player.position.posX + 204800;
                    }
                    else {
                        this.goal.x = player.position.posX - 204800;
                    }
                    this.goal.y = player.position.posY - 40960;
                    this.moveTowardTarget(0);
                    if (this.fitsInGoal(20480, 20480)) {
                        this.setAction(31);
                        break;
                    }
                    if (this.frameCount - 60 > 0) {
                        this.setAction(3);
                        break;
                    }
                    break;
                }
                // Backs off: each tick X moves one dashSpeedX step away from the player, and Y
                // moves away too when the player is within 81920 in Y.
                case 29: {
                    if ((this.age & 0x3) == 0x0) {
                        this.facing = this.sideOf(player);
                    }
                    if (this.position.posX < player.position.posX) {
                        this.position.posX -= this.dashSpeedX();
                    }
                    else {
                        this.position.posX += this.dashSpeedX();
                    }
                    if (81920 > dy) {
                        if (this.position.posY < player.position.posY) {
                            this.position.posY -= this.dashSpeedY();
                        }
                        else {
                            this.position.posY += this.dashSpeedY();
                        }
                    }
                    // Attacks when within 286720 by 40960 of a player who is not isDangerous();
                    // otherwise it repositions if off the player's level, or returns to idle after
                    // 30 frames.
                    if (286720 > dx && 40960 > dy && !player.isDangerous()) {
                        this.setAction(31);
                        break;
                    }
                    if (!this.isAtPlayerLevel()) {
                        this.setAction(30);
                        break;
                    }
                    if (30 < this.frameCount) {
                        this.setAction(3);
                        break;
                    }
                    break;
                }
                // Heads for the retreat goal that setAction(30) chose, and attacks if the player
                // comes within range on the way.
                case 30: {
                    this.moveTowardTarget(0);
                    if (286720 > dx && 40960 > dy && !player.isDangerous()) {
                        this.setAction(31);
                        break;
                    }
                    if (this.fitsInGoal(0, 0)) {
                        this.setAction(3);
                    }
                    this.nextState = 3;
                    break;
                }
                case 31: {
                    if (this.animDone) {
                        this.setAction(29);
                        break;
                    }
                    break;
                }
                // The dash starts after frame 5. delayTimer runs from 1, and the fighter moves by
                // maxDx/maxDy while it is under 27, that is for 26 ticks. It then holds until
                // delayTimer passes 35, about 10 ticks, before going idle.
                case 32: {
                    if (5 < this.frameCount) {
                        ++this.delayTimer;
                        ++this.freezeTimer;
                        if (this.delayTimer - 27 < 0) {
                            this.position.posX += this.maxDx;
                            this.position.posY += this.maxDy;
                        }
                        if (this.delayTimer - 35 > 0) {
                            this.setAction(3);
                            break;
                        }
                        break;
                    }
                    break;
                }
            }
        }
        else {
            // ACTION_ARGS is passed unchanged to the shared reaction handler.
            this.handleState(this.state, ACTION_ARGS);
        }
        super.updatePhysics();
        // On every even delayTimer the trail shifts back one slot and slot 0 takes the new
        // position, so the afterimages space out by two ticks.
        if (this.state == 32) {
            if (this.delayTimer % 2 == 0) {
                for (int i = 3; i > 0; --i) {
                    this.trailPoints[i].copyFrom(this.trailPoints[i - 1]);
                }
                this.trailPoints[0].copyFrom(this.position);
            }
        }
        // On lane 1 the first tick spawns wave 3, and reaching 13000 and then 3000 health spawns
        // waves 2 and 5. The else-if chain fires at most one stage per tick, so a hit from 14000
        // to 2000 spawns wave 2 on this tick and wave 5 on the next.
        if (Game.lane == 1) {
            if (this.spawnStage == 0) {
                Game.spawnWave(3);
                ++this.spawnStage;
            }
            else if (this.spawnStage == 1) {
                if (!(this.health > 13000)) {
                    Game.spawnWave(2);
                    ++this.spawnStage;
                }
            }
            else if (this.spawnStage == 2 && !(this.health > 3000)) {
                Game.spawnWave(5);
                ++this.spawnStage;
            }
        }
        this.redraw();
    }
    
    /**
     * Picks this tick's contact damage by state, then tries to hit nearby actors. On difficulty 2
     * a state 31 hit deals 1400 + 100 = 1500. Every state other than 31 and 32 deals 1000.
     */
    public final void render() {
        final int difficultyRow = (2 == Game.difficulty) ? 1 : 0;
        int damage;
        switch (this.state) {
            case 31: {
                damage = FighterEnemy.attackDamage[difficultyRow][this.variant] + ((2 == Game.difficulty) ? 100 : 0);
                break;
            }
            case 32: {
                damage = FighterEnemy.dashDamage[difficultyRow][this.variant] + ((2 == Game.difficulty) ? 100 : 0);
                break;
            }
            default: {
                damage = 1000;
                break;
            }
        }
        this.tryAttackNearby(damage, 0);
    }
    
    /**
     * beginAction decides the reaction to an incoming hit; a positive result is the state to
     * enter, and 0 or less leaves the state unchanged.
     */
    public final void interact(final Actor attacker, final int tag, final int hitType, final int direction, final int damage) {
        int action;
        if ((action = this.beginAction(attacker, tag, hitType, direction, damage)) > 0) {
            this.setAction(action);
        }
    }
    
    /**
     * Setting actionState to 2 before setAction(15) chooses the recoil branch there (startRecoil
     * and animation 6) instead of the freeze.
     */
    public final void onDefeat() {
        if (this.cancelAction()) {
            this.actionState = 2;
            this.setAction(15);
        }
    }
    
    /**
     * Queues the body sprite every unpaused tick, and the four trail frames only while dashing
     * past frame 5, when the dash is actually moving.
     */
    public final void onReset() {
        if (Game.isPaused()) {
            return;
        }
        Sprite.addToActive(this.sprite);
        if (this.state - 32 == 0 && this.frameCount - 5 > 0) {
            for (int i = 0; i < 4; ++i) {
                Sprite.addToActive(FighterEnemy.trailSprites[i]);
            }
        }
    }
    
    /**
     * Clears the shared static trail frames, which other instances also use.
     */
    public final void onAnimEnd() {
        this.releaseResources();
        for (int i = 0; i < 4; ++i) {
            if (FighterEnemy.trailSprites[i] != null) {
                FighterEnemy.trailSprites[i] = null;
            }
        }
    }
    
    /**
     * True in idle, walking, circling, attacking and the approach states. In state 15 it is true
     * only for actionState 1, and it is always false while stunned or grabbing.
     */
    public final boolean canAct() {
        if (this.stunTimer > 0 || this.grabbing) {
            return false;
        }
        switch (this.state) {
            case 3:
            case 4:
            case 7:
            case 25:
            case 27:
            case 28:
            case 29:
            case 31: {
                return true;
            }
            case 15: {
                if (this.actionState != 1) {
                    return false;
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }
    
    /**
     * Each afterimage is placed by its own stored point, turned into screen coordinates with the
     * camera offset and half-screen centring, and with Z taken off Y.
     */
    protected final void redraw() {
        super.redraw();
        for (int i = 0; i < 4; ++i) {
            final int screenX = this.trailPoints[i].posX - Game.cameraX + Game.halfWidth;
            final int screenY = this.trailPoints[i].posY - this.trailPoints[i].posZ - Game.cameraY + Game.halfHeight;
            int frameOffset;
            // Afterimages show frames behind the current one, by 1 to 4, when maxDy ≥ 0, and
            // frames ahead when it is negative.
            if (this.maxDy >= 0) {
                frameOffset = -i - 1;
            }
            else {
                frameOffset = i + 1;
            }
            FighterEnemy.trailSprites[i].update(this.computeFrame() + frameOffset, screenX, screenY, 2, 4, (this.facing == 0) ? 0 : 65536);
        }
    }
    
    /**
     * Steps toward goal, with each axis clamped to ±maxDx/±maxDy. From 50000 short of goal.x with
     * maxDx 24576 it moves 24576, then 24576, then the remaining 848. It also ages the fighter and
     * turns to face the player every fourth tick.
     */
    private void moveTowardTarget(final int mode) {
        final Actor player = Game.getPlayer();
        if (this.delayTimer > 0) {
            --this.delayTimer;
        }
        ++this.age;
        if ((this.age & 0x3) == 0x0) {
            this.facing = this.sideOf(player);
        }
        int maxDx;
        if ((maxDx = this.goal.x - this.position.posX) > this.maxDx) {
            maxDx = this.maxDx;
        }
        else if (maxDx < -this.maxDx) {
            maxDx = -this.maxDx;
        }
        int maxDy;
        if ((maxDy = this.goal.y - this.position.posY) > this.maxDy) {
            maxDy = this.maxDy;
        }
        else if (maxDy < -this.maxDy) {
            maxDy = -this.maxDy;
        }
        this.position.posX += maxDx;
        this.position.posY += maxDy;
    }
    
    /**
     * Enters state, keeping its stored values up to date. Cases that end in break share the
     * startAnim(0) at the end, while the others start their own animation or freeze and return.
     */
    public final void setAction(final int state) {
        // The retreat goal for state 30: a fixed distance right of the view's left edge.
        final int retreatX = Game.viewLeft + 655360;
        final Actor player = Game.getPlayer();
        int distanceY = 0;
        int sideOf = 0;
        if (player != null) {
            this.distanceX(player);
            distanceY = this.distanceY(player);
            sideOf = this.sideOf(player);
        }
        // state is stored before the switch, so the dashSpeedX/dashSpeedY calls below use the new
        // state's tables.
        this.reset();
        this.state = state;
        this.hitSound = 4;
        switch (state) {
            case 3:
            case 4: {
                this.startAnim(0);
                return;
            }
            case 5: {
                this.freeze(11);
                return;
            }
            case 7: {
                Actor.setupRun(this);
                break;
            }
            case 23: {
                this.startAnim(4);
                return;
            }
            case 12:
            case 13: {
                this.freeze(3);
                return;
            }
            case 14: {
                this.blinkTimer = 32;
                this.freeze(10);
                return;
            }
            // actionState 2 comes from onDefeat and gives the recoil; any other value freezes the
            // fighter facing its startDir.
            case 15: {
                switch (this.actionState) {
                    case 2: {
                        this.startRecoil();
                        this.startAnim(6);
                        return;
                    }
                    default: {
                        this.facing = this.startDir;
                        this.freeze(5);
                        return;
                    }
                }
            }
            case 16: {
                this.freeze(13);
                return;
            }
            case 18: {
                this.flyBack();
                this.startAnim(8);
                return;
            }
            case 19: {
                this.freeze(9);
                return;
            }
            case 17: {
                this.actionState = 9;
                this.freeze(7);
                return;
            }
            case 24: {
                this.maxDx = this.dashSpeedX();
                this.maxDy = this.dashSpeedY();
                this.goal.set(player.position.posX, player.position.posY);
                break;
            }
            // maxDx 1 is only a placeholder step; state 25 moves by input and dashSpeedX, not by
            // maxDx.
            case 25: {
                this.maxDx = 1;
                this.delayTimer = 15 + Game.random(15);
                break;
            }
            // delayTimer 30 starts the first wobble window.
            case 27: {
                this.delayTimer = 30;
                this.goal.x = this.position.posX - 163840;
                this.goal.y = this.position.posY;
                break;
            }
            case 28: {
                this.maxDx = this.dashSpeedX();
                this.maxDy = this.dashSpeedY();
                break;
            }
            case 29: {
                this.startAnim(0);
                return;
            }
            // Goes to the retreat X and to the top edge if above the player in Y, otherwise to the
            // bottom edge.
            case 30: {
                this.maxDx = this.dashSpeedX();
                this.maxDy = this.dashSpeedY();
                this.goal.x = retreatX;
                if (this.position.posY < player.position.posY) {
                    this.goal.y = this.getTop();
                    break;
                }
                this.goal.y = this.getBottom();
                break;
            }
            case 31: {
                this.facing = sideOf;
                this.attackTimer = 2;
                this.startAnim(2);
                return;
            }
            // Dashes horizontally at dashSpeedX toward the player's side, with facing 0 or 1 to
            // match. Any Y step is set only when the player is more than 40960 off in Y.
            case 32: {
                this.delayTimer = 0;
                this.goal.x = player.position.posX;
                this.maxDx = this.dashSpeedX();
                this.facing = 0;
                if (sideOf != 0) {
                    this.maxDx = -this.maxDx;
                    this.facing = 1;
                }
                this.maxDy = 0;
                if (40960 < distanceY) {
                    // vertical step so the dash reaches the player's line together with the horizontal one
                    final int steps = (int)(((long)Math.abs(player.position.posX - this.position.posX) << 12) / this.dashSpeedX());
                    // The Y step is dy × speedX / |dx|. For variant 0 at scale 4096, dx 409600 and
                    // dy 81920 give steps 47628 and maxDy 7045, under the cap of 13107.
                    this.maxDy = (int)(((long)(player.position.posY - this.position.posY) << 12) / steps);
                    if (this.dashSpeedY() < Math.abs(this.maxDy)) {
                        this.maxDy = this.dashSpeedY() * ((this.maxDy < 0) ? -1 : 1);
                    }
                }
                // Starting every afterimage at the current position keeps them stacked until the
                // dash moves.
                for (int i = 0; i < 4; ++i) {
                    this.trailPoints[i].copyFrom(this.position);
                }
                this.attackTimer = 2;
                this.startAnim(2);
                return;
            }
            default: {
                return;
            }
        }
        this.startAnim(0);
    }
    
    /**
     * True while any of the four directional action bits is
     * active.
     */
    private static boolean isDirectionHeld() {
        boolean b = false;
        if (KeyInput.isActionActive(8192) || KeyInput.isActionActive(32768) || KeyInput.isActionActive(4096) || KeyInput.isActionActive(16384)) {
            b = true;
        }
        return b;
    }
    
    /**
     * Returns the X step for the current state and variant, or 0 for states without a table,
     * scaled by speedScale as 4096ths. For example, 10240 at speedScale 2048 becomes 5120.
     */
    private int dashSpeedX() {
        int dashStepTable = 0;
        switch (this.state) {
            case 25:
            case 27:
            case 29: {
                dashStepTable = FighterEnemy.dashStepTable[this.variant];
                break;
            }
            case 28: {
                dashStepTable = FighterEnemy.dashSpeedTableA[this.variant];
                break;
            }
            case 30: {
                dashStepTable = FighterEnemy.dashSpeedTableC[this.variant];
                break;
            }
            case 32: {
                dashStepTable = FighterEnemy.dashSpeedTableE[this.variant];
                break;
            }
        }
        // fixed-point scaling, 4096 = 1.0
        if (4096 != Game.speedScale) {
            dashStepTable = (int)((long)dashStepTable * Game.speedScale >> 12);
        }
        return dashStepTable;
    }
    
    /**
     * Like dashSpeedX, but for Y. State 24 also has an entry here, from slideTable.
     */
    private int dashSpeedY() {
        int dashStepTable = 0;
        switch (this.state) {
            case 24:
            case 25:
            case 27:
            case 29: {
                dashStepTable = FighterEnemy.slideTable[this.variant];
                break;
            }
            case 28: {
                dashStepTable = FighterEnemy.dashSpeedTableB[this.variant];
                break;
            }
            case 30: {
                dashStepTable = FighterEnemy.dashSpeedTableD[this.variant];
                break;
            }
            case 32: {
                dashStepTable = FighterEnemy.dashSpeedTableF[this.variant];
                break;
            }
        }
        if (4096 != Game.speedScale) {
            dashStepTable = (int)((long)dashStepTable * Game.speedScale >> 12);
        }
        return dashStepTable;
    }
}
