/*
 * Drives one enemy type through a state machine: setAction enters a state and sets up goals,
 * timers and the animation, and updateLogic runs once per tick, first applying the checks shared
 * by all states, then either delegating hit-reaction states 5 to 22 to handleState or running the
 * enemy's own approach, attack and grab states, which pick their successor with Game.random and,
 * in some cases, Game.difficulty. Movement goes through clampToView, which steers toward goal and
 * every 20 ticks may start a charge or change speed. Damage comes from damageForState, applied
 * each render through tryAttackNearby and at the end of a grab.
 */
package main;

public final class Enemy extends Actor {

	private static final int[] HEALTH_TABLE = { 2500, 5000, 7500 };

	// arrivals left before a new approach is chosen in state 24
	private int waitCount;

	static {
		int[][] table = { { 50, 70, 90 }, { 50, 70, 90 } };
	}

	public Enemy(final Animation anim, int variant, int x, int y, int z, int facing, int layer) {
		super(5, variant, x, y, z, facing, layer);
		// variant indexes HEALTH_TABLE, so it must be 0, 1 or 2.
		flags |= 0x8201;
		sprite = new Frame(0, anim);
		bindings = new ImageMath(position, new Vec3(65536, 32768, 131072));
		waitCount = 0;
		maxDx = computeOffsetX(0);
		maxDy = computeOffsetY(0);
		health = HEALTH_TABLE[variant];
		lifeCap = health;
		heightOffset = Game.heightFor(health);
	}

	private void clampToView() {
		Actor player;
		if ((player = Game.getPlayer()) == null) {
			return;
		}
		moveTowardGoal(this);
		// Every 20 ticks, an enemy 30 to 120 units away horizontally and within 5 units vertically
		// of the player may start a charge (state 29); otherwise, when it is not left of the
		// player, it may switch to the faster mode 1 speed.
		if (age % 20 == 0) {
			int dx = distanceX(player);
			int dy = distanceY(player);
			if (dx >= 122880 && dx <= 491520 && dy < 20480 && Game.random(100) < 10) {
				setAction(29);
				return;
			}
			if (!isLeftOf(player) && Game.random(100) < 80) {
				maxDx = computeOffsetX(1);
				maxDy = computeOffsetY(1);
				return;
			}
			maxDx = computeOffsetX(0);
			maxDy = computeOffsetY(0);
		}
	}

	/**
	 * The player is fetched once here; states 24, 25, 27 and 28 dereference it, so they need a
	 * player to exist.
	 */
	public final void setAction(final int action) {
		Actor player = Game.getPlayer();
		state = action;

		reset();

		switch (action) {
		case 3:
			velocity.set(0, 0, velocity.posZ);
			maxDx = computeOffsetX(0);
			maxDy = computeOffsetY(0);
			startAnim(0);
			break;

		case 5:
			freeze(10);
			break;

		case 8:
			setupChase(this);
			startAnim(0);
			break;

		case 7:
			setupRun(this);
			startAnim(0);
			break;

		case 9:
			knockBackUp(this);
			startAnim(0);
			break;

		case 10:
			knockBackRight(this);
			startAnim(0);
			break;

		case 11:
			knockBackLeft(this);
			startAnim(0);
			break;

		case 12:
		case 13:
			freeze(5);
			break;

		case 14:
			blinkTimer = 32;
			freeze(9);
			break;

		// Both branches return, so the redraw at the end of the method runs only once here;
		// actionState 2 is the value onDefeat sets.
		case 15:
			switch (actionState) {
			case 2:
				startRecoil();
				startAnim(8);
				redraw();
				return;
			default:
				facing = startDir;
				freeze(6);
				redraw();
				return;
			}

		case 16:
			freeze(15);
			break;

		case 17:
			freeze(11);
			break;

		case 18:
			flyBack();
			startAnim(12);
			break;

		case 20:
			freeze(7);
			break;

		case 19:
			freeze(13);
			break;

		case 22:
			freeze(16);
			break;

		case 24:
		{
			velocity.set(0, 0, velocity.posZ);
			attackTimer = 1;
			Vec3[] vec3s = new Vec3[4];
			// Four diagonal points, 40 units out on each axis around the player; the nearest one,
			// jittered, becomes the goal.
			vec3s[0] = player.offsetPos(163840, 163840, 0);
			vec3s[1] = player.offsetPos(-163840, 163840, 0);
			vec3s[2] = player.offsetPos(163840, -163840, 0);
			vec3s[3] = player.offsetPos(-163840, -163840, 0);
			Vec3 vec3 = nearestPoint(vec3s);
			// Subtraction binds tighter than the shift, so this is (8 - r) << 12, a whole-unit
			// jitter.
			goal.x = vec3.posX + (8 - Game.random(16) << 12);
			goal.y = vec3.posY + (8 - Game.random(16) << 12);
			delayTimer = 32;
			waitCount = 16;
			startAnim(0);
			break;
		}

		case 25:
		{
			attackTimer = 1;
			Vec3 vec3 = player.offsetPos(Game.random(16) - 50 << 12, 24 - Game.random(48) << 12, 0);
			goal.x = vec3.posX;
			goal.y = vec3.posY;
			delayTimer = 60;
			startAnim(0);
			break;
		}

		case 27:
			attackTimer = 1;
			goal.x = player.position.posX;
			if (position.posY < player.position.posY) {
				goal.y = player.position.posY + (10 - Game.random(20) << 12);
			} else {
				goal.y = player.position.posY - (10 - Game.random(20) << 12);
			}
			delayTimer = 32;
			startAnim(0);
			break;

		case 28:
			attackTimer = 2;
			goal.x = player.position.posX;
			goal.y = player.position.posY;
			delayTimer = 32;
			startAnim(0);
			break;

		case 29:
		case 30:
			hitSound = 1;
			attackTimer = 2;
			facing = sideOf(Game.getPlayer());
			startAnim(1);
			break;

		case 31:
			// Without a grabbed actor the grab falls back to the idle state.
			if (target == null) {
				setAction(3);
				break;
			}
			target.interact(this, 0, 10, facing, 0);
			// The enemy stands 36 units to the side it faces away from, and the target is turned
			// to face it.
			position.set(target.position.posX + (facing == 0 ? -147456 : 147456), target.position.posY,
					position.posZ);
			flags |= 0x10;
			velocity.posX = 0;
			velocity.posY = 0;
			target.facing = facing == 0 ? 1 : 0;
			target.velocity.posX = 0;
			target.velocity.posY = 0;
			startAnim(3);
			break;

		case 32:
			attackTimer = 6;
			startAnim(2);
			break;
		}
		redraw();
	}

	public final void updateLogic() {
		Actor player = Game.getPlayer();
		attacking = false;
		// With no player and the actor inactive, hurtTimer is held at 10 so that state 3 keeps
		// idling.
		if (player == null && !isActive()) {
			hurtTimer = 10;
		}
		// Only the grab states 31 and 32 keep a target; losing it forces idle with a short 4-tick
		// hold.
		if (31 <= state && state <= 32) {
			if (target == null) {
				setAction(3);
				hurtTimer = 4;
			}
		} else {
			clearTarget();
		}
		checkStatusEffects(this);
		// Any pending hurtTimer forces the enemy back to idle before the per-state logic runs.
		if (state != 3 && hurtTimer > 0) {
			setAction(3);
		}
		if (5 <= state && state <= 22) {
			handleState(state, ACTION_ARGS);

		} else {
			switch (state) {
			case 0:
				setAction(3);
				// fall through
			case 3:
				attackTag = 0;
				ownerTag = 0;
				if (hurtTimer > 0) {
					hurtTimer--;
				} else if (frameCount > 10 && player != null) {
					int roll;
					if ((roll = Game.random(100)) > 66) {
						setAction(27);
					} else if (roll > 33) {
						setAction(25);
					} else {
						setAction(3);
					}
				}
				break;

			case 24:
				clampToView();
				if (position.posX == goal.x
						&& position.posY == goal.y
						|| delayTimer == 0) {
					// waitCount drops by one on each tick at the goal or after delayTimer reaches
					// zero, so with the 16 set by setAction(24) a new approach is chosen after
					// that many such ticks.
					if (waitCount > 0) {
						waitCount--;
					}
					if (waitCount == 0) {
						int roll;
						if ((roll = Game.random(100)) > 66) {
							setAction(27);
						} else if (roll > 33) {
							setAction(25);
						} else {
							setAction(3);
						}
					}
				}
				break;

			case 25:
				clampToView();
				// Too close to the player, the enemy is pushed 13107 vertically away from the
				// player's row.
				if (ImageMath.squaredDistance(position.posX, position.posY,
						player.position.posX, player.position.posY) < 2500) {
					if (position.posY < player.position.posY) {
						position.posY -= 13107;
					} else {
						position.posY += 13107;
					}
				}
				if (position.posX == goal.x
						&& position.posY == goal.y
						|| delayTimer == 0) {
					int roll = Game.random(100);
					// On difficulty 2 a roll above 90 idles, 81 to 90 repeats 25, 71 to 80 picks
					// 27 and the rest go for the grab approach 28; otherwise above 75 idles, 51 to
					// 75 picks 25, 26 to 50 picks 27, and 25 or less picks 28.
					if (2 == Game.difficulty) {
						if (roll <= 90) {
							if (roll > 80) {
								setAction(25);
								break;
							}
							if (roll > 70) {
								setAction(27);
								break;
							}
							setAction(28);
						} else {
							setAction(3);
						}
						break;
					}
					if (roll > 75) {
						setAction(3);
						break;
					}
					if (roll > 50) {
						setAction(25);
					} else if (roll > 25) {
						setAction(27);
					} else {
						setAction(28);
					}
				}
				break;

			case 27:
				clampToView();
				if (position.posX == goal.x
						&& position.posY == goal.y
						|| delayTimer == 0) {
					int roll = Game.random(100);
					// Same scheme as state 25 with different difficulty 2 thresholds: above 90
					// idles, 71 to 90 picks 25, 61 to 70 picks 27, the rest 28.
					if (2 == Game.difficulty) {
						if (roll <= 90) {
							if (roll > 70) {
								setAction(25);
								break;
							}
							if (roll > 60) {
								setAction(27);
								break;
							}
							setAction(28);
						} else {
							setAction(3);
						}
						break;
					}
					if (roll > 75) {
						setAction(3);
						break;
					}
					if (roll > 50) {
						setAction(25);
					} else if (roll > 25) {
						setAction(27);
					} else {
						setAction(28);
					}
				}
				break;

			case 28:
				// The goal follows the player every tick, so the enemy chases the moving position.
				goal.x = player.position.posX;
				goal.y = player.position.posY;
				clampToView();
				if (ImageMath.squaredDistance(position.posX, position.posY,
						player.position.posX, player.position.posY) < 25) {
					if (Game.random(100) < 70) {
						Actor grabbed = findTarget(131072, 20480);
						if (grabbed != null) {
							target = grabbed;
							setAction(31);
							break;
						}
						setAction(3);
						break;
					}
					if (Game.random(100) < 50) {
						setAction(27);
						break;
					}
					setAction(24);
					break;
				}
				if (delayTimer == 0) {
					if (Game.random(100) < 50) {
						setAction(27);
					} else {
						setAction(24);
					}
				}
				break;

			case 29:
			case 30:
				// From the fourth animation frame on the enemy lunges forward: positive x when
				// facing is 0, negative otherwise.
				if (animFrame > 3) {
					velocity.posX = facing == 0 ? 28672 : -28672;
				}
				if (animDone) {
					if (state == 29) {
						// After a charge, age is set to 1 before the repositioning state 24.
						age = 1;
						setAction(24);
						break;
					}
					setAction(3);
				}
				break;

			case 31:
				// Each tick the target is pinned to the enemy's position, facing it and stunned;
				// after 8 frames it takes the grab damage with hit type 6 and a 16-tick stun.
				target.stunTimer = 2;
				target.position.copyFrom(position);
				target.facing = facing == 0 ? 1 : 0;
				flags |= 0x0010;
				if (frameCount > 8) {
					target.interact(this, attackTag, 6, facing, damageForState());
					target.stunTimer = 16;
					setAction(32);
				}
				break;

			case 32:
				if (animDone) {
					setAction(3);
				}
				break;
			}
		}
		super.updatePhysics();
		redraw();
	}

	public final void onReset() {
		Sprite.addToActive(sprite);
	}

	private int damageForState() {
		int damage = 0;
		switch (state) {
		case 29:
			damage = 1100;
			break;

		case 31:
			damage = 1500;
			break;
		}
		// The difficulty 2 bonus is added in every state, so there even states with no base damage
		// return 100; a grab then deals 1600.
		return damage + (2 == Game.difficulty ? 100 : 0);
	}

	public final void render() {
		// Called every render, so an attack is attempted each frame with the current state's
		// damage.
		tryAttackNearby(damageForState(), 0);
	}

	/**
	 * Mode 0 gives 8192, mode 1 gives 12288, scaled by speedScale as 12-bit fixed point:
	 * speedScale 6144 turns 8192 into 12288; the long product keeps the multiplication from
	 * overflowing int. While paused, the horizontal speed is 0.
	 */
	private int computeOffsetX(int mode) {
		if (Game.isPaused()) {
			return 0;
		}
		int speed = mode == 0 ? 8192 : 12288;
		if (4096 != Game.speedScale) {
			speed = (int) ((long) speed * Game.speedScale >> 12);
		}
		return speed + speedBonus();
	}

	private int computeOffsetY(int mode) {
		int j = 0;
		if (mode == 0) {
			j += 8192;
		} else {
			j += 12288;
		}
		if (4096 != Game.speedScale) {
			j = (int) ((long) j * Game.speedScale >> 12);
		}
		return j + speedBonus();
	}

	public final void interact(final Actor attacker, final int tag, int hitType, final int direction, final int damage) {
		if (Game.isPaused()) {
			return;
		}
		int action;
		// beginAction returns the reaction state to enter, or 0 or less when no state change is
		// needed.
		if ((action = beginAction(attacker, tag, hitType, direction, damage)) > 0) {
			setAction(action);
		}
	}

	public final boolean canAct() {
		if (stunTimer > 0 || grabbing) {
			return false;
		}
		// Listed states return true; state 15 does only with actionState 1, and every other state
		// returns false.
		switch (state) {
		default:
			return false;

		case 3:
		case 4:
		case 9:
		case 10:
		case 11:
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
			break;

		case 15:
			if (actionState == 1) {
				break;
			}
			return false;
		}
		return true;
	}

	public final void onDefeat() {
		// The defeat reaction plays state 15 with actionState 2, which is the recoil branch of
		// setAction.
		if (cancelAction()) {
			actionState = 2;
			setAction(15);
		}
	}

	public final void onAnimEnd() {
		releaseResources();
	}
}
