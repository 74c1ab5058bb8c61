/*
 * Runs one placed scene object whose behaviour is picked by its type id, each tick. update() sends
 * types 1 and 2 to a short timed effect (enterPhase), types 6, 7, 11, 12 and 13 to a
 * drop-then-wait-for-pickup sequence (updatePhase), and type 29 to a per-tick pass that shoves
 * nearby actors sideways. After that pass it counts the shared timer down, moves the sprite to the
 * position and may flag the object as off screen. The top bit of flags is the removal mark: the
 * phases set it when done, and render() then stops drawing the sprite.
 */
package main;

public final class EntityController {
    private int typeId;
    /**
     * The top bit (Integer.MIN_VALUE) marks the object as finished; 0x100 is set by updatePhase
     * when its sprite is built.
     */
    public int flags;
    /**
     * Step counter for whichever phase routine the type uses; phase 0 always builds the sprite and
     * advances.
     */
    private int phase;
    public Vec3 position;
    /**
     * Set by the phase routines; update() counts it down once per tick after the phase step runs.
     */
    private int timer;
    /**
     * Passed unchanged to the player's performAction when the object is picked up.
     */
    private int param;
    private AnimatedSprite sprite;
    /**
     * Frame data handed to AnimatedSprite for types 1 and 2; the entries are not interpreted here.
     */
    private static final short[][] animTableA = new short[][]{
        new short[]{146, 139, 13, 11, 0, 0, 2},
        new short[]{147, 150, 23, 24, 1, 1, 3},
        new short[]{-1, -1, 0, 0, 0, 0, -1}
    };
    /**
     * Frame data for the pickup types; the kind values 1, 2, 6, 7 and 8 passed to setFrame2 match
     * the non-null rows.
     */
    private static final short[][] animTableB = new short[][]{
        new short[]{-1, -1},
        new short[]{163, 200, 16, 16, 0, 0, 0},
        new short[]{148, 216, 30, 17, 0, 0, 0},
        null,
        null,
        null,
        new short[]{147, 200, 16, 16, 0, 0, 0},
        new short[]{148, 233, 26, 23, 0, 0, 0},
        new short[]{151, 177, 25, 23, 0, 0, 0},
        null,
        null
    };
    private static final short[][] animTableU0 = new short[][]{
        new short[]{102, 44, 13, 11, 0, 0, 2},
        new short[]{220, 41, 23, 24, 1, 1, 3},
        new short[]{-1, -1, 0, 0, 0, 0, -1}
    };
    private static final short[][] animTableU1 = new short[][]{
        new short[]{-1, -1},
        new short[]{235, 199, 16, 16, 0, 0, 0},
        new short[]{219, 215, 30, 17, 0, 0, 0},
        null,
        null,
        null,
        new short[]{219, 199, 16, 16, 0, 0, 0},
        new short[]{219, 232, 26, 23, 0, 0, 0},
        new short[]{219, 176, 28, 23, 0, 0, 0},
        null,
        null
    };
    
    /**
     * Runs one update() straight away so phase 0 builds the sprite before the first render; any
     * exception from that call is printed, not thrown.
     */
    public EntityController(final int typeId, final int x, final int y, final int z, final int param) {
        this.typeId = typeId;
        this.flags = 0;
        this.phase = 0;
        this.timer = 0;
        this.param = param;
        this.position = new Vec3(x, y, z);
        try {
            this.update();
        } catch (Exception x2) {
            x2.printStackTrace();
        }
    }
    
    /**
     * Phase 0 builds the sprite and sets a lifetime of 4, 5 or 6 ticks for variant 0, 1 or 2.
     * Variants 1 and 2 also jump to frame 3 or 2. Phase 1 then waits for update() to run the timer
     * down to 0 and marks the object for removal.
     */
    private void enterPhase(final int variant) {
        switch (this.phase) {
            case 0: {
                this.sprite = new AnimatedSprite(127, BareKnuckleGame.spriteSheet, EntityController.animTableA);
                this.timer = 4;
                if (variant == 1) {
                    this.timer = 5;
                    this.sprite.setFrame2(3);
                }
                else if (variant == 2) {
                    this.timer = 6;
                    this.sprite.setFrame2(2);
                }
                ++this.phase;
                return;
            }
            case 1: {
                if (this.timer == 0) {
                    this.flags |= Integer.MIN_VALUE;
                    return;
                }
                return;
            }
        }
    }
    
    /**
     * Phase 0 builds the sprite at the frame given by kind and starts a 12-tick timer. During that
     * time phase 1 cannot be picked up and only drops the object toward the ground. Phase 2 marks
     * the object for removal on the tick after a successful pickup.
     */
    private void updatePhase(final int kind) {
        switch (this.phase) {
            case 0: {
                // The draw order comes from the object's Y and Z, so it is fixed when the sprite
                // is made.
                this.sprite = new AnimatedSprite(Actor.frameFor(this.position.posY, this.position.posZ), BareKnuckleGame.spriteSheet, EntityController.animTableB);
                this.sprite.setFrame2(kind);
                this.flags |= 0x100;
                this.timer = 12;
                ++this.phase;
                return;
            }
            case 1: {
                // Drops 40960 per tick and clamps at 0. From posZ 100000 the steps are 59040, then
                // 18080, then 0, not -22880.
                if (this.position.posZ > 0 && (this.position.posZ -= 40960) < 0) {
                    this.position.posZ = 0;
                }
                if (this.timer > 0) {
                    break;
                }
                // A pickup needs the latched action, the player within 98304 in X and 81920 in Y,
                // and the player in state 3 or 4.
                if (KeyInput.isActionLatched(65792)) {
                    final Actor player = Game.getPlayer();
                    if (player != null && Math.abs(player.position.posX - this.position.posX) < 98304 && Math.abs(player.position.posY - this.position.posY) < 81920 && (player.state == 3 || player.state == 4)) {
                        player.performAction(kind, this.param);
                        player.setAction(6);
                        // The object leaves through phase 2 on the next tick rather than at once.
                        ++this.phase;
                        return;
                    }
                    break;
                }
                break;
            }
            case 2: {
                this.flags |= Integer.MIN_VALUE;
                return;
            }
            // Falls the same way as phase 1, but once on the ground it sets flag 0x8 on the
            // sprite, then counts its own timer down before marking removal.
            case 3: {
                if (this.position.posZ == 0) {
                    final AnimatedSprite sprite = this.sprite;
                    sprite.flags |= 0x8;
                }
                else if (this.position.posZ > 0 && (this.position.posZ -= 40960) < 0) {
                    this.position.posZ = 0;
                }
                if (this.timer > 0) {
                    --this.timer;
                    return;
                }
                this.flags |= Integer.MIN_VALUE;
            }
        }
    }
    
    /**
     * Once per tick: runs the type's behaviour, counts the timer down, then puts the sprite at the
     * position. Pickup objects wait 12 ticks after they are built before they can be taken.
     */
    public final void update() {
        switch (this.typeId) {
            case 1: {
                this.enterPhase(0);
                break;
            }
            case 2: {
                this.enterPhase(1);
                break;
            }
            case 7: {
                this.updatePhase(2);
                break;
            }
            case 6: {
                this.updatePhase(1);
                break;
            }
            case 11: {
                this.updatePhase(6);
                break;
            }
            case 12: {
                this.updatePhase(7);
                break;
            }
            case 13: {
                this.updatePhase(8);
                break;
            }
            case 29: {
                // Phase 0 only waits one tick; from phase 1 on, every tick checks every actor in
                // Game.actors.
                switch (this.phase) {
                    case 0: {
                        this.phase++;
                        break;
                    }
                    case 1: {
                        // push living actors out of the blocked areas
                        for (int i = 0; i < Game.actors.size(); ++i) {
                            final Actor actor;
                            if ((actor = (Actor) Game.actors.elementAt(i)).health > 0 && (actor.flags & Integer.MIN_VALUE) == 0 && (actor.flags & 0x700) != 0 && actor.position.posZ >= 0) {
                                // Only living, unremoved actors with a 0x700 flag bit that are not
                                // below the ground line are moved. Each slideAlongEdge result is
                                // an X offset added straight to posX.
                                final int pushA = ImageMath.slideAlongEdge(65536, 614400, 286720, 491520, actor.position.posX, actor.position.posY, true);
                                actor.position.posX += pushA;
                                // Tested with the X already moved by the first push, so the two
                                // edges act one after the other.
                                final int pushB = ImageMath.slideAlongEdge(573440, 835584, 1122304, 450560, actor.position.posX, actor.position.posY, false);
                                actor.position.posX += pushB;
                                // A third edge check with a slightly wider box gives no push. If
                                // it reports contact with an actor early in state 15 (frameCount
                                // under 3, startDir 1, actionState not 1), that actor gets X
                                // velocity 8192, a hit sound and posZ -1.
                                if (ImageMath.slideAlongEdge(507904, 835584, 1056768, 450560, actor.position.posX, actor.position.posY, false) != 0 && actor.state == 15 && actor.frameCount < 3 && actor.actionState != 1 && actor.startDir == 1) {
                                    actor.velocity.posX = 8192;
                                    if (actor.position.posZ >= 0) {
                                        actor.playHitSound();
                                        actor.position.posZ = -1;
                                    }
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Runs after the phase step, so a timer of 4 set in phase 0 already reads 3 before the
        // next tick's phase check.
        if (this.timer > 0) {
            --this.timer;
        }
        if (this.sprite != null) {
            this.sprite.setScreenPosition(this.position.posX, this.position.posY, this.position.posZ);
        }
        // Only in game state 14. Lane 7 removes the object once it is more than 262144 right of
        // viewRight; every other lane removes it once it is more than 262144 left of viewLeft.
        if (BareKnuckleGame.state == 14) {
            // remove once the view has scrolled past it
            boolean offScreen;
            if ((this.flags & Integer.MIN_VALUE) == 0) {
                if (Game.lane == 7) {
                    offScreen = Game.viewRight + 262144 < this.position.posX;
                }
                else {
                    offScreen = this.position.posX < Game.viewLeft - 262144;
                }
            }
            else {
                offScreen = false;
            }
            if (offScreen) {
                this.flags |= Integer.MIN_VALUE;
            }
        }
    }
    
    /**
     * Removed objects are skipped even while the sprite reference is still held.
     */
    public final void render() {
        if (this.sprite != null && (this.flags & Integer.MIN_VALUE) == 0) {
            Sprite.addToActive(this.sprite);
        }
    }
    
    /**
     * Drops the sprite and position references; update() reads position, so this comes after the
     * object's last tick.
     */
    public final void release() {
        if (this.sprite != null) {
            this.sprite = null;
        }
        if (this.position != null) {
            this.position = null;
        }
    }
}
