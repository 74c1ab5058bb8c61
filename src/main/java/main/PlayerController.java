/*
 * Runs the player actor as a state machine. setAction enters a state and sets its timers, damage
 * and animation. updateLogic runs once per tick: it reads input and moves the current state
 * forward. render scans the actor list for hits. When render lands a hit it sets engaged, which
 * opens a window in updateLogic where input buffers the next combo step in pendingState; that step
 * starts when the current animation ends. States 39 to 48 hold a grabbed target, and at the start
 * of each tick any other state drops it. interact passes incoming attacks through beginAction and
 * back into setAction.
 */
package main;

public final class PlayerController extends Actor {

	/**
	 * Combo step whose follow-ups are being buffered; it is cleared when stateTimer runs out.
	 */
	private int prevState;
	/**
	 * Buffered next action, or 0 for none; states 3, 4 and the combo states start it once they are
	 * free to.
	 */
	private int pendingState;
	/**
	 * Ticks left in the buffering window, counted down only while engaged; for example 17 after
	 * action 23.
	 */
	private int stateTimer;

	/**
	 * Set when render lands a hit or while actions 43/44 hold a target; setAction clears it, so
	 * each new action must land again before input is buffered.
	 */
	private boolean engaged;

	private int variant2; // picks which of actions 43-45 follows a grab
	/**
	 * The key fields are relative to facing, because updateLogic swaps the two key masks when
	 * facing is 1.
	 */
	private boolean holdLeft;
	private boolean holdRight;
	private boolean tapLeft;
	/**
	 * Amount passed to addScore when this action scores; each attack sets its own value.
	 */
	private int speedLimit;

	public PlayerController(Animation anim, int variant, int x, int y, int z, int facing, int layer) {
		super(1, 0, x, y, z, facing, 0);
		this.flags |= 0x8101;
		// lifeCap starts equal to health, and heightOffset is derived from it.
		this.health = 0x2710;
		this.lifeCap = this.health;
		this.heightOffset = Game.heightFor(this.health);
		this.sprite = new Frame(0, anim);
		this.bindings = new ImageMath(this.position, new Vec3(0x10000, 0x8000, 0x20000));
		this.animFrame = 0;
		this.frameIndex = 0;
		this.prevState = 0;
		this.pendingState = 0;
		this.stateTimer = 0;
		this.engaged = false;
		this.variant2 = 0;
		this.speedLimit = 0;
	}

	/**
	 * States 1, 2 and 6 ignore requests; to leave them, callers first set state to -1. Every
	 * accepted call resets the combo buffer, engaged, offset and per-attack values before the
	 * state-specific setup runs.
	 */
	public final void setAction(int newState) {
		if (this.state == 1 || this.state == 2 || this.state == 6)
			return;
		this.state = newState;
		this.prevState = this.state;
		this.pendingState = 0;
		this.engaged = false;
		this.offset.set(0, 0);
		this.speedLimit = 0;
		this.lifeLimit = 500;
		this.reset();
		this.attacking = false;

		switch (newState) {
			case 1:
				this.launch();
				this.startAnim(0);
				break;
			case 2:
				this.velocity.set(0, 0, 0);
				this.startAnim(0);
				break;
			case 3:
				this.velocity.set(0, 0, this.velocity.posZ);
				this.attackTimer = 0;
				this.actionState = 0;
				this.attackTag = 0;
				this.grabbing = false;
				this.variant2 = 0;
				this.clearTarget();
				this.startAnim(1);
				break;
			case 4:
				this.clearTarget();
				this.attackTimer = 0;
				this.actionState = 0;
				this.variant2 = 0;
				break;
			case 5:
				this.freeze(24);
				break;
			case 6:
				this.freeze(27);
				break;
			case 12:
				this.freeze(15);
				break;
			case 13:
				this.freeze(16);
				break;
			// Starts a 0x20-tick blink along with a sound and freeze 26.
			case 0xe:
				this.blinkTimer = 0x20;
				this.playSound(47);
				this.freeze(26);
				break;
			// Each branch returns, so it repeats setAttackTag and redraw, which the return would
			// otherwise skip.
			case 0xf:
				switch (this.actionState) {
					case 2:
						this.startRecoil();
						this.startAnim(22);
						this.setAttackTag(0);
						this.redraw();
						return;
					case 6:
						this.freeze(18);
						this.setAttackTag(0);
						this.redraw();
						return;
					default:
						this.freeze(20);
						this.setAttackTag(0);
						this.redraw();
						return;
				}
			case 17:
				this.freeze(17);
				break;
			case 18:
				this.flyBack();
				this.startAnim(23);
				break;
			case 19:
				this.freeze(19);
				break;
			case 23:
				this.speedLimit = 20;
				this.lifeLimit = 300;
				this.attackTimer = 1;
				this.stateTimer = 17;
				this.startAnim(2);
				this.playSound(0);
				break;
			case 24:
				this.speedLimit = 20;
				this.lifeLimit = 600;
				this.attackTimer = 1;
				this.stateTimer = 17;
				this.startAnim(2);
				break;
			case 25:
				this.speedLimit = 30;
				this.lifeLimit = 700;
				this.hitSound = 59;
				this.attackTimer = 1;
				this.stateTimer = 17;
				this.startAnim(3);
				break;
			case 26:
			case 27:
				this.speedLimit = 30;
				// state already holds newState here, so 26 gets 800 and 27 gets 500.
				this.lifeLimit = this.state == 26 ? 800 : 500;
				this.hitSound = 59;
				this.attackTimer = 1;
				this.stateTimer = 16;
				this.startAnim(4);
				break;
			case 28:
				this.speedLimit = 40;
				this.lifeLimit = Game.difficulty == 0 ? 1600 : 1100;
				this.hitSound = 60;
				this.attackTimer = 2;
				this.stateTimer = 16;
				this.startAnim(5);
				break;
			case 29:
				this.flags |= 0x30000;
				this.speedLimit = 50;
				this.lifeLimit = 800;
				this.hitSound = 60;
				this.attackTimer = 2;
				this.stateTimer = 0;
				this.startAnim(6);
				break;
			case 32:
				this.stunTimer = 8;
				this.speedLimit = 50;
				this.lifeLimit = 800;
				this.hitSound = 59;
				this.attackTimer = 1;
				this.stateTimer = 16;
				this.startAnim(9);
				break;
			// Chooses by range: with no enemy in reach it falls back to 35; within 0x28000 on X it
			// picks 48, and farther away 46. The nested call does the full setup.
			case 33:
				Actor candidate;
				if ((candidate = findNearbyEnemy(this, 0x600, 0x40000, 0x14000)) == null) {
					this.setAction(35);
					break;
				}

				this.target = candidate;
				if (this.distanceX(candidate) < 0x28000) {
					this.setAction(48);
					break;
				}
				this.setAction(46);
				break;
			case 35:
				this.flags |= 0x10;
				this.velocity.posX = this.facing == 0 ? 4096 : -4096;
				this.startAnim(14);
				break;
			case 39:
				if (this.target == null) {
					this.setAction(3);
					break;
				}
				this.throwTarget(true, 0x14000);
				this.startAnim(7);
				break;
			case 40:
				if (this.target == null) {
					this.setAction(3);
					break;
				}
				this.throwTarget(false, 0x10000);
				this.startAnim(7);
				break;
			case 41:
			case 42:
				if (this.target != null) {
					this.clearGrab();
					this.startAnim(13);
					this.playSound(41);
				} else
					this.setAction(3);
				break;
			case 43:
			case 44:
				this.speedLimit = 30;
				this.lifeLimit = 600;
				this.hitSound = 59;
				// Records which grab hit comes next. From state 39, variant2 0 leads to 43, which
				// sets 1; 1 leads to 44, which sets 2; 2 leads to 45, which resets to 0. Repeated
				// grabs therefore cycle 43, 44, 45.
				this.variant2 = newState == 43 ? 1 : 2;
				this.attackTimer = 4;
				this.stateTimer = 10;
				this.flags |= 0x10;
				this.startAnim(8);
				break;
			case 45:
				if (this.target != null)
					this.target.stunTimer = 16;
				this.speedLimit = 50;
				this.lifeLimit = 1800;
				this.hitSound = 59;
				this.attackTimer = 2;
				this.stateTimer = 0;
				this.variant2 = 0;
				this.flags |= 0x10000;
				this.startAnim(9);
				break;
			case 46:
				this.flags |= 0x10000;
				if (this.target != null) {
					this.speedLimit = 100;
					this.lifeLimit = Game.difficulty == 0 ? 3500 : 2500;
					// Puts the target on the player's position with opposite facing before sending
					// it hit type 8.
					this.target.position.set(
					        this.position.posX,
					        this.position.posY,
					        this.position.posZ);
					this.target.facing = this.facing ^ 1;
					this.clearGrab();
					this.target.interact(this, 0, 8, this.facing, this.lifeLimit);
					this.startAnim(12);
					this.playSound(41);
				} else
					this.setAction(3);
				break;
			case 47:
				this.attackTimer = 9;
				this.target.interact(this, 0, 9, this.facing, 0);
				this.position.set(this.target.position.posX, this.target.position.posY, this.position.posZ);
				this.target.facing = this.facing ^ 1;
				this.clearGrab();
				this.startAnim(7);
				this.playSound(41);
				break;
			case 48:
				if (this.target != null) {
					this.speedLimit = 100;
					this.lifeLimit = Game.difficulty == 0 ? 3500 : 2500;
					this.target.facing = this.facing;
					this.clearGrab();
					this.target.interact(this, 0, 7, this.facing, this.lifeLimit);
					this.startAnim(11);
					this.playSound(41);
				} else
					this.setAction(3);
				break;
			default:
				break;
		}
		this.setAttackTag(0);
		this.redraw();
	}

	/**
	 * Per-tick order: drop any target outside the grab states, force hurt states back to 3, sample
	 * keys, buffer combo input, run the state handler, try a grab, then update physics.
	 */
	public final void updateLogic() {
		if (39 > this.state || this.state > 48)
			this.clearTarget();

		// While hurtTimer runs, any state except 1, 2, 3 and 6 is forced back to 3, where the
		// timer counts down and blocks input.
		if (hurtTimer > 0 && this.state != 3 && this.state != 0x2 && this.state != 0x1 && this.state != 0x6)
			setAction(3);

		// isJustPressed and isHeld read the same mask, and facing decides which mask feeds the
		// "left" fields.
		if (this.facing == 0) {
			holdLeft = KeyInput.isJustPressed(16384);
			tapLeft = KeyInput.isHeld(16384);
			holdRight = KeyInput.isJustPressed(4096);
		} else {
			holdLeft = KeyInput.isJustPressed(4096);
			tapLeft = KeyInput.isHeld(4096);
			holdRight = KeyInput.isJustPressed(16384);
		}
		// buffer the next combo step while the current hit has landed
		if (this.engaged) {

			// holdRight cancels the buffer outright and closes the window.
			if (this.holdRight) {
				this.prevState = 0;
				this.pendingState = 0;
				this.stateTimer = 0;
			} else if (this.stateTimer > 0) {
				// When the window reaches 0 only prevState clears, so a step already buffered
				// still runs.
				if (--this.stateTimer == 0) {
					this.prevState = 0;
				} else
					switch (this.prevState) {
						// Combo graph: 23 leads to 24; 24 to 27, 33 or 25; 25 to 26; 26 to 32 or
						// 28; 27 to 32. Earlier tests win, so for example in 24 the 8192 input
						// beats 32768.
						case 23:
							if (KeyInput.isActionLatched(2138112) || KeyInput.isActionActive(40960) || this.tapLeft)
								this.pendingState = 24;
							break;
						case 24:
							if (KeyInput.isActionActive(8192) || KeyInput.isActionLatched(8192)) {
								this.pendingState = 27;
								break;
							}
							if (KeyInput.isActionActive(32768) || KeyInput.isActionLatched(32768)) {
								this.pendingState = 33;
								break;
							}
							if (KeyInput.isActionLatched(2097152) || this.tapLeft) {
								this.pendingState = 25;
								break;
							}
							break;
						case 25:
							if (KeyInput.isActionLatched(2097152) || this.tapLeft) {
								this.pendingState = 26;
								break;
							}
							break;
						case 26:
							if (KeyInput.isActionActive(8192) || KeyInput.isActionLatched(8192))
								this.pendingState = 32;
							else if (KeyInput.isActionLatched(2097152) || this.tapLeft)

								this.pendingState = 28;
							break;
						case 27:
							if (KeyInput.isActionActive(8192) || KeyInput.isActionLatched(8192))
								this.pendingState = 32;
							break;
						default:
							break;
					}
			}
		}
		switch (this.state) {
			// A set 0x8000000 flag is consumed and starts state 1. Otherwise the actor enters 3
			// and falls through, so state 3 logic runs in the same tick.
			case 0x0:
				if ((this.flags & 0x8000000) != 0) {
					this.flags &= 0xf7ffffff;
					this.setAction(1);
					break;
				}
				this.setAction(3);
			case 3:
				this.attackTag = 0;
				this.ownerTag = 0;

				if (hurtTimer > 0) {
					hurtTimer--;
					break;
				}
				if (Game.pauseTimer > 0)
					break;

				// A buffered combo step comes before weapon drop, new attacks and movement.
				if (pendingState != 0) {
					setAction(pendingState);
					break;
				}
				if (heldWeapon != 0 && KeyInput.isRepeating(32768)) {
					this.dropWeapon();
					break;
				}
				if (KeyInput.isActionLatched(2097152)) {
					if (heldWeapon == 0)
						this.setAction(23);
					break;
				}
				if (KeyInput.isActionLatched(1) && !engaged) {
					this.setAction(29);
					break;
				}
				// Sets state 4 directly instead of through setAction, which keeps the buffer, and
				// falls through to move in this same tick.
				if (KeyInput.isActionActive(61440)) {
					this.state = 4;
					this.startAnim(0);
				}
				if (this.state != 4)
					break;
			case 4:
				if (Game.pauseTimer > 0) {
					this.setAction(3);
				} else if (this.position.posZ == 0) {
					if (pendingState != 0)
						this.setAction(pendingState);
					else {
						if (KeyInput.isHeld(16384))
							this.facing = 0;
						else if (KeyInput.isHeld(4096))
							this.facing = 1;

						if (KeyInput.isActionLatched(2097152)) {
							if (heldWeapon == 0)
								this.setAction(23);
						} else if (KeyInput.isActionLatched(1))
							this.setAction(29);
						else if (!KeyInput.isActionActive(61440)) {
							this.setAction(3);
						} else {
							// Each tick moves 0x5333 on X and 0x2ccc on Y; the horizontal key also
							// sets facing.
							if (KeyInput.isActionActive(16384)) {
								this.position.posX += 0x5333;
								this.facing = 0;
							} else if (KeyInput.isActionActive(4096)) {
								this.position.posX -= 0x5333;
								this.facing = 1;
							}

							if (KeyInput.isActionActive(32768)) {
								this.position.posY += 0x2ccc;
							} else if (KeyInput.isActionActive(8192)) {
								this.position.posY -= 0x2ccc;
							}
						}
					}
				}
				break;
			case 0x1:
			case 0x2:
				KeyInput.clearAll();

				if (stepToGoal()) {
					// State -1 gets past the guard that makes setAction ignore states 1, 2 and 6.
					this.state = -1;
					this.setAction(3);
				}
				break;
			case 0x5:
				this.stunTimer = 0xa;
				if (this.animDone) {
					this.blinkTimer = 0;
					this.setAction(3);
				}
				break;
			case 0x6:
				if (this.frameCount > 3) {
					this.state = -1;
					this.setAction(3);
				}
				break;
			case 0xc:
			case 0xd:
			case 0x11:
				this.applyDefaultAction();

				break;
			case 0xe:
				this.applyDefaultAction();
				break;
			case 0xf:
				// actionState 2 on the ground: velocity is zeroed after frame 16, and frame 13
				// clears state and plays a sound.
				if (this.actionState == 0x2 && this.position.posZ == 0) {
					if (this.frameCount > 16)
						this.velocity.posX = 0;
					if (this.frameCount == 13) {
						this.clearState();
						this.playSound(5);
					}
				} else if (this.actionState == 0x6) {
					// For actionState 6, a press on frame 13 or 14 escapes: offset is applied, the
					// actor returns to 3 and hurtTimer is set to 4.
					if (this.frameCount != 13 && this.frameCount != 14) {
						if (this.animFrame == 16) {
							this.takeDamage(this.pendingDamage);
							this.clearState();
							this.playSound(5);
							Math.abs(this.offset.x);
						}
					} else if (KeyInput.isJustPressed(8192)) {
						this.position.posX += this.offset.x;
						this.setAction(3);
						this.hurtTimer = 4;
						break;
					}
				}
				// At animation end: health at or below 0 leads to 14, actionState other than 1
				// leads to 5, and 1 returns to 3.
				if (this.animDone) {
					if (this.actionState == 6)
						this.position.posX += this.offset.x;

					if (this.health <= 0) {
						this.setAction(14);
						break;
					}
					if (this.actionState != 1) {
						this.setAction(5);
						break;
					}
					this.setAction(3);
				}
				break;
			case 0x12:
				// Only frames 7 and 8 accept the 8192 press that leaves this state early.
				if ((this.frameCount == 7 || this.frameCount == 8) && KeyInput.isJustPressed(8192)) {
					this.setAction(3);
				} else
					this.applyDefaultAction();
				break;
			case 0x13:
				this.applyDefaultAction();
				break;
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 28:
				this.setAttackTag(0);

				boolean grab = false;
				// 26 with any buffered step, or 27 with 32 buffered, may chain at frame 4 without
				// waiting for the animation to end.
				if (this.state == 26 && pendingState != 0 && this.frameCount == 4) {
					grab = true;
				} else if (this.state == 27 && pendingState == 32 && this.frameCount == 4) {
					grab = true;
				}
				if (!this.animDone && grab == false)
					break;

				if (pendingState != 0) {
					this.setAction(pendingState);
				} else {
					// Ending a combo without a follow-up leaves recovery: 6 ticks after 27 and 4
					// after 28.
					if (this.state == 27)
						this.hurtTimer = 6;
					if (this.state == 28)
						this.hurtTimer = 4;

					this.setAction(3);
					break;
				}
				break;
			case 29:
				// Advances only while freezeTimer is not positive.
				if (freezeTimer <= 0) {
					this.setAttackTag(0);

					if (this.animFrame == 6)
						this.playSound(41);

					if (this.frameCount == 13) {
						this.stunTimer = 6;
						// Clears flag 0x10000 at frame 13, which ends the hit-type override in
						// interact.
						this.flags &= -65537;
					}
					if (this.animFrame == 3) {
						// A lunge of 24576 starts at animFrame 3, and movement stops after
						// animFrame 15.
						this.velocity.posX = this.facing == 0 ? 24576 : -24576;
					} else if (this.animFrame > 15) {
						this.velocity.posX = 0;
					}
					if (this.animDone) {
						this.setAction(3);
						this.velocity.posX = 0;
					}
				}
				break;
			case 32:
				this.setAttackTag(0);

				// Velocity decays to 76% each tick: 61440 set at frame 3 becomes 46694 on the next
				// tick.
				this.velocity.posX = this.velocity.posX * 76 / 100;
				if (this.frameCount == 3)
					this.velocity.posX = this.facing == 0 ? 61440 : -61440;
				else if (this.frameCount == 4)
					this.playSound(41);
				// Attack tag 1 is used on frames 3 to 6 with fixed damage 1000, and tag 2 after
				// frame 6.
				if (this.frameCount > 6) {
					this.setAttackTag(2);
				} else if (this.frameCount > 2) {
					this.attackTimer = 2;
					this.lifeLimit = 1000;
					this.setAttackTag(1);
				}
				if (this.animDone) {
					this.velocity.posX = 0;
					this.setAction(3);
					this.hurtTimer = 10;
				}
				break;
			case 35:
				if (this.animDone) {
					this.setAction(3);
					this.hurtTimer = 6;
				}
				break;
			case 0x27:
				// releaseTarget returning true ends the hold. Otherwise cooldown 2 keeps render
				// from scanning and stunTimer 2 keeps the target still on every tick of the hold.
				if (this.releaseTarget()) {
					this.setAction(3);
				} else {
					this.cooldown = 2;
					this.target.stunTimer = 2;
					this.passTarget(true);
					if (KeyInput.isActionLatched(2097152) || this.holdLeft || this.frameCount > 3 && this.tapLeft) {

						// variant2 picks the next hit in the 43, 44, 45 cycle.
						if (variant2 == 0)
							this.setAction(43);
						else if (variant2 == 1)
							this.setAction(44);
						else
							this.setAction(45);
						break;
					} else if (KeyInput.isActionLatched(8192)) {
						this.setAction(41);
						break;
					} else if (this.holdRight) {
						this.setAction(0x2e);
						break;
					} else if (KeyInput.isRepeating(32768)) {
						this.clearTarget();
						this.setAction(3);
						this.hurtTimer = 9;
						break;
					} else {
						break;
					}
				}
				break;
			case 0x28:
				if (this.releaseTarget()) {
					this.setAction(3);
				} else {
					this.cooldown = 2;
					this.target.stunTimer = 2;
					this.passTarget(false);
					if (this.holdRight) {
						this.setAction(48);
					} else if (KeyInput.isActionLatched(8192)) {
						this.setAction(42);
					} else if (KeyInput.isRepeating(32768)) {
						this.clearTarget();
						this.setAction(3);
						this.hurtTimer = 6;
					}
				}
				break;
			case 0x29:
				if (this.releaseTarget()) {
					this.setAction(3);
				} else {
					this.passTarget(true);
					if (this.animDone) {
						// The facing flip swaps holds: 41 ends in 40 and 42 ends in 39, so the
						// pair switches the player between the two hold sides.
						this.facing ^= 1;
						this.setAction(40);
					}
				}
				break;
			case 0x2a:
				if (this.releaseTarget()) {
					this.setAction(3);
				} else {
					this.passTarget(false);
					if (this.animDone) {
						this.facing ^= 1;
						// Steps 0x14000 behind the new facing and matches the target's Y before
						// the hold resumes.
						this.position.posX += this.facing == 0 ? -0x14000 : 0x14000;
						this.position.posY = this.target.position.posY;
						this.setAction(39);
					}
				}
				break;
			case 0x2b:
			case 0x2c:
				if (this.releaseTarget()) {
					this.setAction(3);
				} else {
					this.engaged = true;
					this.cooldown = 2;
					this.target.stunTimer = 2;

					// The hit lands at frame 2 as type 4; the target's stun is cleared first so
					// the hit applies.
					if (this.frameCount == 2) {
						this.target.stunTimer = 0;
						this.target.interact(this, this.attackTag, 4, this.facing, this.lifeLimit);
						this.addScore(this.speedLimit);
						this.playSound(57);
						this.clearState();
						this.target.spawnEffect(0, 0, 36);
					}

					if (this.animDone) {
						if (this.pendingState != 0) {
							this.setAction(this.pendingState);
						} else {
							// With no buffered step, the actor returns to hold 39 so the grab
							// cycle can continue.
							this.setAction(39);
						}
					}
					break;
				}
				break;
			case 0x2d:
				if (this.releaseTarget()) {
					this.setAction(3);
					this.hurtTimer = 4;
				} else {
					// Type 2 hit at frame 4, marking the target as attacking; afterwards the actor
					// returns to 3 with 8 ticks of recovery.
					if (this.frameCount == 4) {
						this.target.interact(this, this.attackTag, 2, this.facing, this.lifeLimit);
						this.addScore(this.speedLimit);
						this.target.attacking = true;
						this.playSound(59);
						this.target.spawnEffect(0, 0, 36);
						this.clearState();
					}
					if (this.animDone) {
						this.setAction(3);
						this.hurtTimer = 8;
						break;
					} else {
						break;
					}
				}
				break;
			case 0x2e:
				// The target is kept on the player's position for the first 10 frames.
				if (this.frameCount < 10) {
					if (this.target != null)
						this.target.position.copyFrom(this.position);
				}

				if (Game.phase == 6)
					this.pushTarget();

				if (this.frameCount == 11) {
					Game.shakeHard();
					this.addScore(this.speedLimit);
				}
				if (this.animDone) {
					this.clearTarget();
					this.setAction(3);
				}
				break;
			case 0x2f:
				if (this.frameCount > 5) {
					this.setAction(3);
					this.hurtTimer = 4;
				}
				break;
			case 0x30:
				if (Game.phase == 6)
					this.pushTarget();

				if (this.frameCount == 6) {
					Game.shakeHard();
					this.addScore(this.speedLimit);
				}
				// The target follows the player only while its health is positive.
				if (this.target != null && this.target.health > 0)
					this.target.position.copyFrom(this.position);

				if (this.animDone)
					this.setAction(3);
				break;
			default:
				break;
		}
		// Only states 3, 4 and 23 can start a grab. tryGrab result 1 opens hold 39 and 2 opens
		// hold 40, each resetting the cycle to start at 43.
		if (this.state == 4 || this.state == 3 || this.state == 23) {
			int grabResult;
			if ((grabResult = this.tryGrab(0x14000, 0x14000, 0)) == 1) {
				variant2 = 0;
				this.setAction(39);
			} else if (grabResult == 2) {
				variant2 = 0;
				this.setAction(40);
			}
		}

		super.updatePhysics();
		this.redraw();
	}

	/**
	 * Skipped while cooldown is nonzero, which the hold states keep at 2. Otherwise it hits each
	 * actor with a 0xe00 flag bit that tryHit accepts within 0x14000.
	 */
	public final void render() {
		int range = 0x14000;

		if (this.cooldown != 0)
			return;

		this.redraw();
		for (int idx = 0; idx < Game.actors.size(); idx++) {
			Actor other;

			if (((other = (Actor) Game.actors.elementAt(idx)).flags & 0xe00) != 0) {
				if (this.tryHit(other, range)) {
					this.addScore(this.speedLimit);

					other.interact(this, this.attackTag, this.attackTimer, this.facing, this.lifeLimit);
					this.playSound(this.hitSound);
					other.spawnEffect(0, 0, 48);
					this.clearState();
					// Opens the combo buffer window in updateLogic.
					this.engaged = true;

					// Starts a 2-tick freeze only when none is running, so several hits in one
					// scan do not extend it.
					if (this.freezeTimer == 0) {
						this.freezeTimer = 2;
					}
				}
			}
		}
	}

	public final void interact(Actor attacker, int tag, int hitType, int direction, int damage) {
		int result;

		// Any damaging hit drops the held weapon.
		if (damage != 0)
			this.dropWeapon();

		// With flag 0x10000 set (actions 29, 45, 46), hits on frames 3 to 13 are replaced with hit
		// type 2.
		if ((this.flags & 0x10000) != 0 && this.frameCount > 0x2 && this.frameCount < 0xe)
			hitType = 2;
		// beginAction returns the reaction state; 0 or less means no state change.
		if ((result = this.beginAction(attacker, tag, hitType, direction, damage)) > 0)
			this.setAction(result);
	}

	public final void onDefeat() {
		// Returns early when cancelAction fails or state 15 is already running, so defeat starts
		// state 15 only once.
		if (!this.cancelAction() || this.state == 15)
			return;

		if (this.actionState == 6)
			this.position.posX += this.offset.x;

		this.setAction(15);
	}

	public final void onReset() {
		Sprite.addToActive(this.sprite);

		// Frames 11, 13 and 18 take their offset from the sprite, mirrored on X when the sprite's
		// 0x10000 bit is set.
		switch (this.frameIndex) {
			case 11:
			case 13:
			case 18:
				this.sprite.toWorldPosition(2020793310, this.animFrame, this.offset);
				if ((this.sprite.frame & 0x10000) != 0)
					this.offset.x = -this.offset.x;
				break;
			default:
				break;
		}
	}

	public final void onAnimEnd() {
		this.releaseResources();
		this.offset = null;
	}

	/**
	 * True only in states 3, 4 and 23, and only when the actor is neither stunned nor grabbing.
	 */
	public final boolean canAct() {
		if (this.stunTimer > 0 || this.grabbing)
			return false;
		switch (this.state) {
			case 4:
			case 0x3:
			case 23:
				return true;
			default:
				return false;
		}
	}
}
