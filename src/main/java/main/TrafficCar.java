/*
 * Runs moving hazards and thrown objects of three kinds. Kinds 18 and 19 travel along x and are
 * removed once far from the camera. Kind 17 is launched from another actor by the second
 * constructor, falls and bounces, and is removed when it settles or is no longer near the player.
 * render hits other actors during game state 14, choosing targets and damage by kind, and interact
 * makes only kind 19 react. In kinds 18 and 19, state 3 keeps the sprite hidden until the player
 * is left of it.
 */
package main;

public final class TrafficCar extends Actor {

  private static final int[] SPEEDS = {32768, 32768, 32768};
  private static final int[] TURN_RATES = {20480, 32768, 32768};

  private int hitDamage;
  private boolean turnedAround;
  private boolean crashed;

  /**
   * Starts in state 4. Kind 18 also gets its hit sound, attack timer and x speed from SPEEDS,
   * while kind 19 starts in state 3 instead.
   */
  public TrafficCar(Animation animation, int type, int variant, int x, int y, int z, int facing, int layer) {
    super(19, 0, x, y, z, 0, layer);
    this.flags |= 2049;
    this.sprite = new Frame(0, animation);
    this.maxDx = 32768;
    this.maxDy = 8192;
    this.health = 1;
    startAnim(0);
    this.sprite.setPriority(computeFrame());
    this.lifeCap = this.health;
    this.heightOffset = Game.heightFor(this.health);
    this.state = 4;
    switch (this.kind) {
      case 17: // '\021'
      default:
        break;

      case 18: // '\022'
        this.hitSound = 60;
        this.attackTimer = 2;
        this.velocity.posX = SPEEDS[this.variant];
        break;

      case 19: // '\023'
        this.state = 3;
        break;
    }
  }

  /**
   * Spawns an object from actor, copying its kind, variant and position. Facing is copied only for
   * kind 17 and is 1 otherwise. hitDamage is what render passes on when a kind 17 object hits.
   */
  public TrafficCar(Animation animation, Actor actor, int anim, int option, int pattern, int hitDamage) {
    super(actor.kind, actor.variant, actor.position.posX, actor.position.posY, actor.position.posZ, actor.kind == 17 ? actor.facing : 1, 0);
    this.flags |= 2049;
    this.sprite = new Frame(0, animation);
    this.maxDx = 32768;
    this.maxDy = 8192;
    this.attacking = false;
    startAnim(anim);
    this.health = 1;
    this.lifeCap = this.health;
    this.heightOffset = Game.heightFor(this.health);
    this.hitDamage = hitDamage;
    this.state = 4;
    Actor player;
    if ((player = Game.getPlayer()) != null) {
      distanceX(player);
    }
    switch (this.kind) {
      case 17: // '\021'
        this.hitSound = 60;
        this.turnedAround = false;
        this.attackTimer = 2;
        this.position.posY = actor.position.posY;
        this.position.posZ = actor.position.posZ + 163840;
        // The shift applies after the subtraction, so y speed is (1 - draw) << 12; a draw of 2
        // gives -4096.
        this.velocity.posY = 1 - Game.random(3) << 12;
        // Patterns 0 to 2 start the object 204800, 163840 or 32768 from the actor on the side
        // given by its facing; patterns 0 and 1 also move it toward that side. Pattern 3 anchors
        // it to a point on the actor's current frame and gives it random x and z speeds.
        switch (pattern) {
          case 0: // '\0'
            this.position.posX = actor.position.posX + (actor.facing == 0 ? 204800 : -204800);
            this.position.posZ = actor.position.posZ + 253952;
            this.velocity.posX = actor.facing != 0 ? -40960 : 40960;
            break;

          case 1: // '\001'
            this.position.posX = actor.position.posX + (actor.facing == 0 ? 163840 : -163840);
            this.velocity.posX = actor.facing != 0 ? -28672 : 28672;
            this.velocity.posY = 28672;
            break;

          case 2: // '\002'
            this.position.posX = actor.position.posX + (actor.facing == 0 ? 32768 : -32768);
            this.velocity.posY = 40960;
            break;

          case 3: // '\003'
            Vec2 offset = new Vec2();
            this.facing = 1;
						advanceTimers();
            redraw();
            this.sprite.toWorldPosition(2020793310, actor.animFrame, offset);
            startAnim(27);
            this.position.posX = actor.position.posX + offset.x;
            this.position.posY = actor.position.posY;
            this.position.posZ = -offset.y;
            this.velocity.posX = 10 - Game.random(21) << 12;
            this.velocity.posZ = 10 + Game.random(11) << 12;
            // turnedAround turns on gravity in updatePhysics. Patterns 0 to 2 leave it false, so
            // no gravity applies to them.
            this.turnedAround = true;
            break;
        }
        break;

      case 18: // '\022'
      case 19: // '\023'
      default:
        break;
    }
  }

  /**
   * Advances one frame by kind and state, then moves through updatePhysics and redraws.
   */
  public final void updateLogic() {
    Actor actor;
    actor = Game.getPlayer();
    this.attacking = false;
    switch (this.kind) {
      case 18: // '\022'
      case 19: // '\023'
        switch (this.state) {
          case 3: // '\003'
            // State 3 keeps the sprite hidden (bit 0x1, which Sprite.paintAll skips) and counts
            // stunTimer and cooldown up. Once the player's x is below the car's, it enters 4.
            this.stunTimer++;
            this.cooldown++;
            this.sprite.flags |= 1;
            if (actor != null && actor.position.posX < this.position.posX) {
              setAction(4);
            }
            break;

          case 4: // '\004'
            // State 4 adds 24576 per frame on top of the velocity applied in updatePhysics. The
            // car is removed once more than 819200 past the camera: ahead of it when facing 0,
            // behind it otherwise.
            this.position.posX += 24576;
            if (this.facing == 0 && Game.cameraX + 819200 < this.position.posX
                || this.facing != 0 && this.position.posX < Game.cameraX - 819200) {
              die();
            }
            break;

          case 14: // '\016'
            if (this.animDone) {
              die();
            }
            break;

          case 5: // '\005'
          case 6: // '\006'
          case 7: // '\007'
          case 8: // '\b'
          case 9: // '\t'
          case 10: // '\n'
          case 11: // '\013'
          case 12: // '\f'
          case 13: // '\r'
          default:
            break;
        }
        break;

      case 17: // '\021'
        if (!isNearPlayer(50, 50)) {
          die();
        }
        break;
    }
    updatePhysics();
    redraw();
  }

  /**
   * Checks each other actor in Game.actors with tryHit at range 81920. This happens only in game
   * state 14 and only while cooldown is not positive.
   */
  public final void render() {
    int range;
    if (this.cooldown > 0) {
      return;
    }
    if (BareKnuckleGame.state != 14) {
      return;
    }
    range = 81920;
    for (int i = 0; i < Game.actors.size(); i++) {
      Actor other = (Actor) Game.actors.elementAt(i);
      if (this != other) {
        boolean flag = false;
        // Targets by kind: 19 hits actors with any flag bit in 0x700, 17 hits any actor not of
        // kind 17, and 18 and all other kinds hit none.
        switch (this.kind) {
          case 19: // '\023'
            flag = (other.flags & 0x700) != 0;
            break;

          case 20: // '\024'
          default:
            break;

          case 18: // '\022'
            flag = false;
            break;

          case 17: // '\021'
            flag = other.kind != 17;
            break;
        }
        if (this.cooldown > 0) {
          flag = false;
        }
        if (flag && tryHit(other, range)) {
          if (this.kind == 19) {
            spawnEffect(36, 0, 36);
          } else {
            spawnEffect(0, 0, 8);
          }
          playSound(this.hitSound);
          Game.shakeBriefly();
          int damage = 0;
          switch (this.kind) {
            default:
              break;

            case 18: // '\022'
              damage = 0;
              break;

            case 17: // '\021'
              // For kind 17 the damage passed on is hitDamage, not a fixed amount.
              damage = this.hitDamage;
              break;

            case 19: // '\023'
              damage = 1000;
              break;
          }
          // The hit is sent with a null attacker, and then the target's stunTimer is set to 10.
          other.interact(null, this.attackTag, this.attackTimer, this.facing, damage);
          other.stunTimer = 10;
        }
      }
    }

  }

  /**
   * Ignored once health is 0 or less. Otherwise it records the hit, sets startDir opposite to
   * direction (0 gives 1, any other value 0) and clears hurtTimer. Only kind 19 reacts, by
   * entering 14, which plays animation 1 and removes the car when it ends.
   */
  public final void interact(Actor attacker, int ownerTag, int actionState, int direction, int damage) {
    if (this.health <= 0) {
      return;
    } else {
      this.ownerTag = ownerTag;
      this.actionState = actionState;
      this.startDir = direction != 0 ? 0 : 1;
      this.hurtTimer = 0;
      switch (this.kind) {
        case 19: // '\023'
          setAction(14);
          break;
      }
      return;
    }
  }

  /**
   * Sets health to 0 and sends the car to state 15 with actionState 2. This is skipped when it is
   * already in 14, 17, 18 or 19, or in 15 with actionState 2. This class's setAction has no case
   * for 15, so only the state changes.
   */
  public final void onDefeat() {
    this.health = 0;
    switch (this.state) {
      case 14: // '\016'
      case 17: // '\021'
      case 18: // '\022'
      case 19: // '\023'
        break;

      case 15: // '\017'
        if (this.actionState == 2) {
          break;
        }
        // fall through

      default:
        this.actionState = 2;
        setAction(15);
        break;
    }
  }

  public final void onReset() {
    // The sign bit of flags keeps the sprite out of the paint list. A crashed object is removed
    // here, at its next reset.
    if ((this.flags & 0x80000000) == 0) {
      Sprite.addToActive(this.sprite);
    }
    if (this.crashed) {
      die();
    }
  }

  public final void onAnimEnd() {
    releaseResources();
  }

  public final boolean canAct() {
    return false;
  }

  protected final void updatePhysics() {
    switch (this.kind) {
      case 17: // '\021'
        // Kind 17 stays still on its first frame. Below ground it is clamped to 0 and bounces back
        // at half speed, and a bounce slower than 8192 marks it crashed. When turnedAround is set,
        // gravity of 16384 then applies in the same frame, capped at -131072. For example, a z
        // speed of -20000 becomes 10000 and then -6384.
        if (this.frameCount != 0) {
          this.position.posX += this.velocity.posX;
          this.position.posY += this.velocity.posY;
          this.position.posZ += this.velocity.posZ;
          if (this.position.posZ < 0) {
            this.position.posZ = 0;
            this.velocity.posZ = -(this.velocity.posZ / 2);
            if (Math.abs(this.velocity.posZ) < 8192) {
              this.crashed = true;
            }
          }
          if (this.turnedAround && this.turnedAround && (this.velocity.posZ -= 0x4000) < -131072) {
            this.velocity.posZ = -131072;
          }
        }
        break;

      case 18: // '\022'
      case 19: // '\023'
        this.position.posX += this.velocity.posX;
        break;

      case 20: // '\024'
      default:
        break;
    }
    int target = Game.heightFor(this.health);
    // The height offset moves one step per frame toward the target.
    if (this.heightOffset > target) {
      this.heightOffset--;
    } else if (target > this.heightOffset) {
      this.heightOffset++;
    }
  }

  /**
   * Only kind 19 changes more than the state. Entering 4 shows the sprite and moves the car 819200
   * toward lower x when facing 0, higher otherwise. It also snaps y to the player's and sets maxDx
   * from TURN_RATES with the facing's sign. The player must exist; updateLogic checks for it
   * before calling.
   */
  public final void setAction(int action) {
    Actor actor = null;
    actor = Game.getPlayer();
    this.state = action;
    switch (this.kind) {
      case 19: // '\023'
        switch (action) {
          case 4: // '\004'
            this.sprite.flags &= 0xfffffffe;
            this.attackTimer = 2;
            this.position.posX = this.facing == 0 ? this.position.posX - 819200
                : this.position.posX + 819200;
            this.position.posY = actor.position.posY;
            if (this.facing == 0) {
              this.maxDx = TURN_RATES[this.variant];
            } else {
              this.maxDx = -TURN_RATES[this.variant];
            }
            break;

          case 14: // '\016'
            startAnim(1);
            break;
        }
        break;

      case 0: // '\0'
      default:
        break;
    }
  }
}
