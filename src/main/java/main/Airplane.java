/*
 * Runs an enemy aircraft as a per-frame state machine. updateLogic reads the player's position,
 * hands hit-reaction states 5 to 22 to the shared handler, and otherwise steps through approach,
 * hover, retreat, dodge and attack states, each choosing its successor through setAction.
 * setAction resets the actor and sets speeds, timers and the animation for the new state, while
 * avoidCrowding scans the actor list and switches to action 27 or 29 when another aircraft is
 * close. render turns the current attack state into a timer value for tryAttackNearby. Positions
 * are fixed point with 12 fractional bits.
 */
package main;

import java.util.Enumeration;

public final class Airplane extends Actor {
	/**
	 * Kind 6 is what avoidCrowding matches to find other aircraft; health comes from startLife, so
	 * variant must be 0 to 2, and lifeCap and heightOffset are derived from that same starting
	 * value.
	 */
	public Airplane(Animation anim, int variant, int x, int y, int z, int facing, int layer) {
		super(6, variant, x, y, z, facing, layer);
		flags |= 0x8201;
		sprite = new Frame(0, anim);
		bindings = new ImageMath(position, new Vec3(65536, 32768, 131072));
		delayTimer = 0;
		age = 0;
		offsetX = 0;
		offsetY = 0;
		attacking = false;
		lastPos = new Vec3(position.posX, position.posY, position.posZ);
		idleTicks = 0;
		health = startLife[this.variant];
		lifeCap = health;
		heightOffset = Game.heightFor(health);
	}
	/**
	 * One dice roll serves every percentage test this frame, so thresholds that rise in a chain
	 * form one distribution: in state 25 with variant 0 off difficulty 2, rangeFor gives 15, 40
	 * and 75, so rolls 0-14 pick 32, 15-39 pick 27, 40-74 pick 28 and 75-99 pick 26.
	 */
	@Override public final void updateLogic() {
		Actor p = Game.getPlayer();
		int dice = Game.random(100);
		int dx = 0;
		int dy = 0;
		// With no player, dx and dy stay 0.
		if (null == p) {
			if (false == isActive()) {
				setAction(3);
			}
		} else {
			dx = distanceX(p);
			dy = distanceY(p);
		}
		attacking = false;
		// A pending hurtTimer forces state 3, whose idle tail counts it down; state 23 relies on
		// this, since it only sets hurtTimer once on screen and the next frame moves to 3.
		if (3 != state && hurtTimer > 0) {
			setAction(3);
		}
		
		Actor.checkStatusEffects(this);
		
		// Only states 0 and 3 use a plain break and so reach the idle tail after the switch; every
		// other case leaves with break idle.
		idle: {
			if ((5 <= state) && (state <= 22)) {
				handleState(state, ACTION_ARGS);
			} else {
				switch (state) {
				case 24: // approach
					// Goal is 40 units to the player's side, shifted by the random offsets that
					// setAction(24) picks in the range -10 to 9 units.
					goal.x = p.position.posX + 163840 * (sideOf(p) == 0 ? -1 : 1) + offsetX;
					goal.y = p.position.posY + offsetY;
					Actor.moveTowardGoal(this);
					if (!avoidCrowding()) {
						// Within 50 units across and 10 units vertically, the plane switches to
						// hovering in state 25.
						if (204800 > distanceX(p) && 40960 > distanceY(p)) {
							setAction(25);
						} else {
							// Both rolls can pass in the same frame; the later setAction(31) then
							// overrides 34.
							if (frameCount % 24 == 0) {
								// dx is already fixed point, so only the ranges are shifted by 12. dx
								// must be under pivotDistance plus turnRadius, i.e. below 110, and the
								// rangeFor check is a percent roll against dice (0 to 99).
								if ((turnRadius << 12) > (dx - (pivotDistance << 12)) && 40960 > distanceY(p) && rangeFor(0) > dice) {
									setAction(34);
								}
								// With closeRange 60 and farRange 10 this needs dx under 70 units
								// (286720), rolled against approachRanges.
								if ((farRange << 12) > (dx - (closeRange << 12)) && 40960 > distanceY(p) && rangeFor(1) > dice) {
									setAction(31);
								}
							}
							nextState = 7;
						}
					}
					break idle;
				case 32:
					if (animDone) {
						// In state 32 rangeFor(0) returns zoneRanges[..][1], which is 33, so a
						// further burst follows on rolls 0 to 32.
						setAction(rangeFor(0) > dice ? 33 : 26);
					}
					break idle;
				case 33:
					if (animDone) {
						setAction(26);
					}
					break idle;
				case 25:
					// The hover point sits 50 units to the player's side; dx and dy were measured
					// before this frame's move.
					goal.x = p.position.posX + 204800 * (sideOf(p) == 0 ? -1 : 1);
					goal.y = p.position.posY;
					Actor.moveTowardGoal(this);
					if (!avoidCrowding()) {
						if (0 == delayTimer) {
							// Inside 60 by 10 units the plane attacks, otherwise it resumes the
							// approach.
							if (245760 > dx && 40960 > dy) {
								setAction(rangeFor(0) > dice ? 32 : rangeFor(1) > dice ? 27 : rangeFor(2) > dice ? 28 : 26);
							} else {
								setAction(24);
							}
						}
						nextState = 4;
					}
					break idle;
				case 26:
					// Retreat holds 85 units from the player until delayTimer reaches 0.
					goal.x = p.position.posX + 348160 * (sideOf(p) == 0 ? -1 : 1);
					goal.y = p.position.posY;
					Actor.moveTowardGoal(this);
					if (!avoidCrowding()) {
						if (0 == delayTimer) {
							setAction(25);
						}
						nextState = 4;
					}
					break idle;
				case 27:
					if (12 == frameCount) {
						impactTimer = 4;
					}
					if (13 == frameCount) {
						// results are discarded; only the random sequence advances
						Game.random(5);
						Game.random(5);
					}
					if (animDone) {
						playSound(weaponType);
						velocity.set(0, 0, 0);
						facing = sideOf(p);
						// In state 27 rangeFor(0) is fireRanges, 80, so with pivotDistance 90 and
						// turnRadius 20 a horizontal gap between 70 and 110 units turns into
						// action 34 four times in five.
						if ((turnRadius << 12) > Math.abs(Math.abs(p.position.posX - position.posX) - (pivotDistance << 12)) && rangeFor(0) > dice) {
							setAction(34);
						} else {
							setAction(3);
						}
					}
					break idle;
				case 28:
					if (12 == frameCount) {
						impactTimer = 4;
					}
					if (13 == frameCount) {
						Game.random(5);
						Game.random(5);
					}
					// Unlike the other moves, this one writes position directly each frame with
					// the maxDx and maxDy that setAction(28) chose.
					position.posX += maxDx;
					position.posY += maxDy;
					if (animDone) {
						playSound(weaponType);
						setAction(31);
					}
					break idle;
				case 29:
					Actor.moveTowardGoal(this);
					// Only an exact arrival at the goal returns to the approach.
					if (goal.x == position.posX &&
					    goal.y == position.posY) {
						setAction(24);
						break idle;
					}
					nextState = 6;
					break idle;
				case 30:
					{
						if (12 == frameCount) {
							impactTimer = 4;
						}
						if (13 == frameCount) {
							Game.random(5);
							Game.random(5);
						}
						if (animDone) {
							velocity.set(0, 0, 0);
							setAction(24);
						}
					}
					break idle;
				case 34:
					if (animDone) {
						// The plane jumps 50 units along its facing before the coin flip between
						// 29 and 30.
						position.posX += 204800 * ((0 == this.facing) ? 1 : -1);
						setAction(Game.random(2) == 0 ? 29 : 30);
					}
					break idle;
				case 31:
					if (animDone) {
						velocity.set(0, 0, 0);
						setAction(24);
					}
					break idle;
				case 23:
					// Only while within half a view width of cameraX does it get a hurtTimer of 1
					// to 15, which sends it to state 3 next frame.
					if (position.posX < Game.cameraX + ((Game.viewWidth / 2) << 12) &&
					    position.posX > Game.cameraX - ((Game.viewWidth / 2) << 12)) {
						hurtTimer = Game.random(15) + 1;
					}
					break idle;
				case 4:
					attackTag = 0;
					ownerTag = 0;
					break idle;
				case 0:
					setAction(3);
					break;
				case 3:
					break;
				default:
					break idle;
				}
				// idle
				attackTag = 0;
				ownerTag = 0;
				velocity.set(0, 0, velocity.posZ);
				if (hurtTimer > 0) {
					hurtTimer--;
				} else if (p != null) {
					setAction(24);
				} else {
					hurtTimer = 10;
				}
			}
		}
		// Physics and redraw run for every state, including the hit states.
		super.updatePhysics();
		redraw();
	}
	/**
	 * Attack states 31 to 34 take their timer from burstTable or burstDelay, with difficulty 2
	 * using the second row and adding 100; for example state 33 on difficulty 2 gives 1000 + 100 =
	 * 1100, and every other state passes 1000.
	 */
	@Override public final void render() {
		int aiTimer = 1000;
		int e = (2 == Game.difficulty) ? 1 : 0;
		switch (state) {
		case 32:
		case 33:
		case 34:
			aiTimer = burstTable[e][variant][state == 34 ? 0 : state - 32];
			aiTimer += (2 == Game.difficulty) ? 100 : 0;
			break;
		case 31:
			aiTimer = burstDelay[e][variant];
			aiTimer += (2 == Game.difficulty) ? 100 : 0;
			break;
		}
		boolean result1 = tryAttackNearby(aiTimer, 0);
		if (result1 && 32 == state) {
			++burstCount;
		}
		return;
	}
	/**
	 * A result of 0 or below leaves the current state in place.
	 */
	@Override public final void interact(Actor attacker, int tag, int hitType, int direction, int damage) {
		int newAction = beginAction(attacker, tag, hitType, direction, damage);
		if (newAction > 0) {
			setAction(newAction);
		}
		return;
	}
	/**
	 * actionState 2 must be set before setAction(15) so that case 15 takes the recoil branch
	 * instead of freezing.
	 */
	@Override public final void onDefeat() {
		boolean flag = false;
		flag = cancelAction();
		if (flag) {
			actionState = 2;
			setAction(15);
		}
		return;
	}
	@Override public final void onReset() {
		Sprite.addToActive(sprite);
		return;
	}
	@Override public final void onAnimEnd() {
		releaseResources();
		return;
	}
	/**
	 * State 15 falls out of the switch and returns false unless actionState is 1.
	 */
	@Override public final boolean canAct() {
		if (stunTimer <= 0 && !grabbing) {
			switch (state) {
			case 3:
			case 4:
			case 7:
			case 8:
			case 9:
			case 10:
			case 11:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 29:
				return true;
			case 15:
				if (actionState == 1) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * state is assigned before the switch because dashSpeedX, dashSpeedY and the rest read it;
	 * reset runs first so the per-action setup below overrides it.
	 */
	@Override public final void setAction(int newState) {
		Actor p = Game.getPlayer();
		int side = (null != p) ? sideOf(p) : 0;
		int dodgeX = Game.viewLeft + 655360;
		state = newState;
		reset();
		// Only actions 27 and 29 keep the engaged flag that avoidCrowding set; every other action
		// clears it.
		if (27 != newState && 29 != newState) {
			engaged = false;
		}
		switch (newState) {
		case 5:
			freeze(8);
			return;
		case 12:
		case 13:
			freeze(12);
			return;
		case 14:
			stunTimer = 32;
			freeze(6);
			return;
		case 16:
			freeze(16);
			return;
		case 17:
			actionState = 9;
			freeze(9);
			return;
		case 7:
			Actor.setupRun(this);
			startAnim(0);
			return;
		case 9:
			Actor.knockBackUp(this);
			startAnim(0);
			return;
		case 11:
			Actor.knockBackLeft(this);
			startAnim(0);
			return;
		case 10:
			Actor.knockBackRight(this);
			startAnim(0);
			return;
		case 8:
			Actor.setupChase(this);
			startAnim(0);
			return;
		case 18:
			flyBack();
			startAnim(11);
			return;
		case 22:
			freeze(18);
			return;
		case 20:
			freeze(14);
			return;
		case 19:
			freeze(15);
			return;
		case 15:
			switch (actionState) {
			case 2:
				startRecoil();
				startAnim(10);
				return;
			default:
				facing = startDir;
				freeze(5);
				return;
			}
		case 31:
			// Pushes the plane 5 units a frame horizontally, the sign set by sideOf.
			velocity.posX = 20480 * (sideOf(p) == 0 ? 1 : -1);
			attackTimer = 2;
			facing = sideOf(p);
			playSound(0);
			startAnim(3);
			return;
		case 32:
			// The burst counter restarts only for action 32, then shares action 33's setup.
			burstCount = 0;
			// fall-through
		case 33:
			playSound(0);
			playSound(0);
			attackTimer = 1;
			startAnim(4);
			return;
		case 34:
			attackTimer = 2;
			startAnim(17);
			return;
		case 24: // approach
			maxDx = dashSpeedX();
			maxDy = dashSpeedY();
			offsetX = (Game.random(20) - 10) << 12;
			offsetY = (Game.random(20) - 10) << 12;
			startAnim(0);
			return;
		case 25:
			maxDx = dashSpeedX();
			maxDy = dashSpeedY();
			delayTimer = Game.random(31) + 1;
			startAnim(0);
			return;
		case 26:
			maxDx = dashSpeedX();
			maxDy = dashSpeedY();
			delayTimer = Game.random(16) + 16;
			startAnim(0);
			return;
		case 27:
			playSound(0);
			// A fixed speed of about 9.09 units per frame toward the player's side.
			if (p.position.posX < position.posX) {
				velocity.posX = -37236;
			} else {
				velocity.posX = 37236;
			}
			velocity.posY = 0;
			startAnim(2);
			return;
		case 28:
			playSound(0);
			// Three units per frame horizontally and -2 to 2 units vertically, applied to position
			// by state 28.
			maxDx = 12288 * (side == 0 ? -1 : 1);
			maxDy = (2 - Game.random(5)) << 12;
			startAnim(2);
			return;
		case 29:
			maxDx = dashSpeedX();
			maxDy = dashSpeedY();
			// The dodge goal lies 160 units right of the view's left edge, plus up to 49 random
			// units.
			goal.x = dodgeX + (Game.random(50) << 12) * (sideOf(p) == 0 ? 1 : -1);
			goal.y = position.posY;
			startAnim(0);
			return;
		case 30:
			if (p.position.posX < position.posX) {
				// Dividing by 11 makes the plane cover the gap to a point just inside the far view
				// edge, up to 49 units in, in about 11 frames.
				velocity.posX = (Game.cameraX + ((Game.viewWidth / 2) << 12) - (Game.random(50) << 12) - position.posX) / 11;
				startAnim(2);
				return;
			}
			velocity.posX = (Game.cameraX - ((Game.viewWidth / 2) << 12) + (Game.random(50) << 12) - position.posX) / 11;
			startAnim(2);
			return;
		case 3:
			// Actions 3, 4 and 23 break to the shared startAnim(0) below; unknown actions return
			// without changing the animation.
			velocity.set(0, 0, velocity.posZ);
			hurtTimer = 2;
			break;
		case 4:
		case 23:
			break;
		default:
			return;
		}
		startAnim(0);
		return;
	}
	// reacts to another plane close by; returns true if a new action was chosen
	private boolean avoidCrowding() {
		// Once engaged, no further check runs until setAction clears the flag by entering an
		// action other than 27 or 29.
		if (engaged) {
			return false;
		}
		boolean flag = false;
		Enumeration e = Game.actors.elements();
		while (e.hasMoreElements()) {
			Actor p = (Actor) e.nextElement();
			// Other aircraft count only within 50 units across and 30 units vertically; only the
			// first match is handled.
			if (this == p ||
			    6 != p.kind ||
			    204800 <= distanceX(p) ||
			    122880 <= distanceY(p)) {
				continue;
			}
			// The cast relies on kind 6 always being an Airplane.
			Airplane other = (Airplane) p;
			if (!other.engaged) {
				if (27 == other.state) {
					setAction(29);
				} else {
					setAction(27);
				}
				// engaged is set after setAction, which keeps it for 27 and 29.
				engaged = true;
				flag = true;
			} else if (29 == state) {
				setAction(24);
				flag = true;
			} else {
				setAction(29);
				flag = true;
			}
			break;
		}
		return flag;
	}
	/**
	 * States 24 to 26 use speedA and 29 uses dodgeSpeedX; other states give 0. With variant 1 and
	 * speedScale 2048, 13926 scales to 6963.
	 */
	private int dashSpeedX() {
		int n = 0;
		switch (state) {
		case 24:
		case 25:
		case 26:
			n = speedA[variant];
			break;
		case 29:
			n = dodgeSpeedX[variant];
			break;
		}
		if (4096 != Game.speedScale) {
			// Speeds are scaled by speedScale, where 4096 means 1.0. The long multiply keeps the
			// product from overflowing before the shift.
			n = (int) ((Game.speedScale * (long) n) >> 12);
		}
		return n;
	}
	private int dashSpeedY() {
		int n = 0;
		switch (state) {
		case 24:
		case 25:
		case 26:
			n = speedB[variant];
			break;
		case 29:
			n = dodgeSpeedY[variant];
			break;
		}
		if (4096 != Game.speedScale) {
			n = (int) ((Game.speedScale * (long) n) >> 12);
		}
		return n;
	}
	/**
	 * Returns a percentage for the current state; outside states 24, 25, 27 and 32 it is 0, so any
	 * roll against it fails.
	 */
	private int rangeFor(int type) {
		int n = 0;
		int e = (2 == Game.difficulty) ? 1 : 0;
		switch (state) {
		case 24: // approach
			n = 0 == type ?
				attackRanges[e][variant] :
				approachRanges[e][variant];
			break;
		case 25:
			n = 0 == type ?
				zoneRanges[e][variant][0] :
				1 == type ?
					zoneRanges[e][variant][0] + rangeStepA[e][variant] :
					zoneRanges[e][variant][0] + rangeStepA[e][variant] + rangeStepB[e][variant];
			break;
		case 27:
			n = fireRanges[e][variant];
			break;
		case 32:
			n = zoneRanges[e][variant][1];
			break;
		}
		return n;
	}
	private static final int[] startLife = { 5000, 5000, 7500 };
	private static final int[] speedA = { 11468, 13926, 15564 };
	private static final int[] speedB = { 11468, 13926, 15564 };
	private static final int[] dodgeSpeedX = { 13107, 15564, 17203 };
	private static final int[] dodgeSpeedY = { 9011, 10649, 12288 };
	private static final int[][] approachRanges = { { 20, 35, 45 }, { 30, 30, 30 } };
	private static final int[][] rangeStepA = { { 25, 30, 40 }, { 25, 30, 40 } };
	private static final int[][] rangeStepB = { { 35, 30, 20 }, { 35, 30, 20 } };
	private static final int[][] attackRanges = { { 25, 40, 55 }, { 30, 30, 30 } };
	private static final int[][] fireRanges = { { 80, 80, 80 }, { 80, 80, 80 } };
	private static final int[][][] zoneRanges = {
		{
			{ 15, 33 },
			{ 25, 33 },
			{ 30, 33 }
		},
		{
			{ 40, 33 },
			{ 40, 33 },
			{ 40, 33 }
		}
	};
	private int closeRange 									= 60;
	private int farRange 										= 10;
	private int pivotDistance								= 90;
	private int turnRadius 									= 20;
	private int weaponType 									= 2;
	private int offsetX;
	private int offsetY;
	private boolean engaged;
	private int burstCount;
	private static final int[][][] burstTable = {
		{ { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 } },
		{ { 1000, 1000 }, { 1000, 1000 }, { 1000, 1000 } }
	};
	private static final int[][] burstDelay = { { 800, 800, 800 }, { 800, 800, 800 } };
}
