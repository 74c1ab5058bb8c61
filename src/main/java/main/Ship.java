/*
 * Runs scripted scene objects whose variant selects a mode through cooldowns; variants 21 and 22
 * run mode 8, 12 and 20 run mode 6, 4 runs mode 4, and 3, 14 and 18 run mode 2, while other modes
 * only run the shared tail. updateLogic steps the mode's state machine, then resets facing,
 * redraws and expires hit tags. interact records hits and sets firing, onDefeat sets landed, and
 * mode 2 reacts to both. setAction only resets counters and state, so animations are started
 * separately.
 */
package main;

public final class Ship extends Actor {
	/**
	 * The facing argument is ignored; variants 0 to 23 index all three tables, and variants with a
	 * null shape get no collision box.
	 */
	public Ship(Animation anim, int variant, int x, int y, int z, int facing, int layer, int payload) {
		super(100, variant, x, y, z, 0, layer);
		flags |= 0x801;
		sprite = new Frame(0, anim);
		if (null != shapeSizes[variant]) {
			bindings = new ImageMath(position, new Vec3(shapeSizes[variant][0], shapeSizes[variant][1], shapeSizes[variant][2]));
		}
		mode = cooldowns[variant];
		this.facing = 0;
		firing = false;
		landed = false;
		health = maxLife[variant];
		this.payload = payload;
		timer = 0;
		child = null;
		depthOverride = 0;
		startAnim(0);
		sprite.setPosition(x, y - z);
		sprite.setPriority(computeFrame());
	}
	
	/**
	 * While paused the state does not change at all.
	 */
	@Override public final void setAction(int s) {
		Actor p = null;
		if (Game.isPaused()) {
			return;
		}
		reset();
		attackTimer = 2;
		actionState = 0;
		ownerTag = 0;
		timer = 0;
		state = s;
	}
	
	@Override public final void updateLogic() {
		switch (mode) {
		case 8:
			switch (state) {
			case 0:
				{
					actionState = 0;
					attackTag = 0;
					startAnim(0);
					setAction(1);
					delayTimer = 0;
					depthOverride = 7;
				}
				break;
			case 1:
				{
					Actor p1 = Game.getPlayer();
					if (null != p1) {
						// Triggers when the player is within 240 units and the layer is not open.
						if (distanceX(p1) <= 983040) {
							boolean flag2 = false;
							if (Game.isLayerOpen(layer)) {
								flag2 = true;
							}
							boolean flag3 = false;
							if (!flag2) {
								flag3 = true;
							}
							if (flag3) {
								startAnim(1);
								setAction(2);
								Game.bonusTimer = 24;
								delayTimer = 0;
							}
						}
					}
				}
				break;
			case 2:
				if (landed) {
					playSound(4);
					startAnim(2);
					setAction(3);
				}
				break;
			case 3:
				if (animDone) {
					flags |= 0x80000000;
				}
				break;
			}
			// push grounded actors along the ship's edge
			for (int i = 0; i < Game.actors.size(); ++i) {
				Actor p = (Actor) Game.actors.elementAt(i);
				if ((p.flags & 0x700) == 0 ||
					p.position.posZ > 0) {
					continue;
				}
				int x1 = position.posX - 196608;
				int y1 = position.posY + 196608;
				int x2 = position.posX + 589824;
				int y2 = position.posY - 196608;
				int dx = ImageMath.slideAlongEdge(x1, y1, x2, y2, p.position.posX, p.position.posY, true);
				if ((p.flags & 0x600) != 0) {
					if (dx > 32768) {
						dx = 32768;
					} else if (dx < -32768) {
						dx = -32768;
					}
				}
				p.position.posX += dx;
			}
			break;
		case 6:
			{
				Actor p = Game.getPlayer();
				boolean playerInBox = false;
				// Variant 20 uses a smaller, unshifted box; delayTimer counts frames with the
				// player inside it.
				int boxX = position.posX + (20 == variant ? 0 : 16384);
				int boxY = position.posY + (20 == variant ? 0 : 40960);
				int w = 20 == variant ? 131072 : 155648;
				int h = 20 == variant ? 24576 : 65536;
				if (null != p) {
					if (distanceX(p) <= w &&
					    distanceY(p) <= h &&
							0 == (p.flags & 0x10000)) {
						playerInBox = true;
						delayTimer++;
					}
					switch (state) {
					case 0:
						{
							actionState = 0;
							attackTag = 0;
							depthOverride = 5;
							startAnim(0);
							setAction(1);
							delayTimer = 0;
						}
						break;
					case 1:
						{
							if (20 == variant) {
								if (delayTimer > 5 &&
									playerInBox) {
									startAnim(1);
									playSound(31);
									Game.shakeHard();
									setAction(4);
									counter = 0;
								}
							} else {
								// This branch fires after 15 counted frames and the next stage
								// after 31, counting only while the player is in the box.
								if (delayTimer > 14) {
									startAnim(1);
									playSound(30);
									Game.flashScreen();
									setAction(2);
								}
							}
						}
						break;
					case 2:
						{
							if (delayTimer > 30) {
								startAnim(3);
								playSound(30);
								Game.flashScreen();
								setAction(3);
							}
						}
						break;
					case 3:
						{
							delayTimer++;
							if (3 == frameIndex &&
								animDone) {
								addScore(5000);
								startAnim(2);
							}
							if (2 == frameIndex) {
								damageNearby(boxX, boxY, w, h);
							}
						}
						break;
					case 4:
						{
							if (animDone) {
								setAction(5);
							}
						}
						break;
					case 5:
						{
							damageNearby(boxX, boxY, w, h);
							// Counter starts at 0 from the earlier stage, so the damage runs on
							// nine frames before re-arming.
							if (8 < ++counter) {
								playSound(31);
								startAnim(0);
								setAction(1);
							}
						}
						break;
					}
				}
			}
			break;
		case 4:
			{
				boolean finished = false;
				switch (state) {
				case 0:
					{
						actionState = 0;
						attackTag = 0;
						startAnim(0);
						setAction(1);
						depthOverride = 7;
						delayTimer = 0;
						counter = 0;
					}
					break;
				case 1:
					{
						// Waits until the camera is within 64 units of the ship, then spawns the
						// stunned child 6 units above it.
						if (Game.cameraX > position.posX - 262144) {
							startAnim(1);
							this.child = Game.spawnActor(10, position.posX, position.posY - 24576, 0, 1, 0, 0);
							this.child.flags |= 0x80000;
							this.child.stunTimer = 32;
							setAction(2);
						}
					}
					break;
				case 2:
					{
						if (animDone) {
							sprite.flags |= 1;
							if (++counter > 32) {
								finished = true;
							}
						}
					}
					break;
				}
				boolean carrying = (null != child &&
                         child.health > 0 &&
                        (child.flags & 0x80000000) == 0) ? true : false;
				if (carrying) {
					child.depthOverride = 6;
					child.frameIndex = 0;
					child.hurtTimer = 6;
					child.stunTimer = 6;
					// delayTimer rises by 10 per frame as the child's sprite angle; at the 256 cap
					// the angle returns to 0, e.g. 250 becomes 256 on the next frame.
					if ((delayTimer += 10) > 256) {
						delayTimer = 256;
					}
					if (delayTimer == 256) {
						child.sprite.angle = 0;
					} else {
						child.sprite.angle = delayTimer;
					}
					// The child sinks about 0.79 units per frame until it reaches cameraBounds[1].
					if (child.position.posY < Game.cameraBounds[1]) {
						child.position.posY += 3235;
					} else {
						finished = true;
					}
				}
				// Leaving 20 units past the left view edge also ends the carry.
				if (position.posX < Game.viewLeft - 81920) {
					finished = true;
				}
				if (finished) {
					if (null != child) {
						child.depthOverride = 0;
						child.sprite.angle = 0;
						child.flags &= ~0x80000;
						child = null;
					}
					flags |= 0x80000000;
				}
			}
			break;
		case 2:
			{
				switch (state) {
				case 0:
					actionState = 0;
					attackTag = 0;
					{
						// A hit sets firing and enters state 1; defeat sets landed and detonates.
						if (firing) {
							setAction(1);
							startAnim(1);
						} else if (landed) {
							detonate(2, 2);
							setAction(2);
						}
					}
					break;
				case 1:
					{
						if (landed) {
							detonate(2, 2);
							setAction(2);
						} else if (animDone || frameCount > 5) {
							setAction(0);
							startAnim(0);
							firing = false;
						}
					}
					break;
				case 2:
					{
						if (animDone) {
							die();
						}
					}
					break;
				}
			}
			break;
		}
		facing = 0;
		redraw();
		// After interact sets timer to 6, the tags turn -1 on the seventh update unless setAction
		// zeroes timer first.
		if (--timer < 0) {
			attackTag = -1;
			ownerTag = -1;
		}
		if (14 == BareKnuckleGame.state &&
			isAtPlayerLevel()) {
			die();
		}
	}
	@Override public final void render() {
		return;
	}
	@Override public final void interact(Actor attacker, int tag, int hitType, int direction, int damage) {
		// Mode 8 ignores hits that have no attacker.
		if (8 == mode && null == attacker) {
			return;
		}
		ownerTag = tag;
		actionState = hitType;
		hitDirection = direction;
		timer = 6;
		firing = true;
		// Health floors at 0: 100 health hit for 150 becomes 0.
		if (health < damage) {
			health = 0;
			return;
		}
		health -= damage;
	}
	@Override public final void onDefeat() {
		landed = true;
	}
	@Override public final void onReset() {
		Actor p = null;
		if (Game.isPaused()) {
			return;
		}
		// Objects flagged 0x80000000 are not re-added to the active sprites.
		if (0 == (flags & 0x80000000) &&
			null != sprite) {
			Sprite.addToActive(sprite);
		}
	}
	@Override public final void onAnimEnd() {
		releaseResources();
		if (null != child) {
			child = null;
		}
	}
	@Override public final boolean canAct() {
		return false;
	}
	private void detonate(int flag2, int eventId) {
		startAnim(2);
		switch (variant) {
		case 3:
			playSound(9);
			Game.spawnDust();
			break;
		case 18:
			playSound(35);
			break;
		default:
			playSound(29);
			Game.flashScreen();
			break;
		}
		// Payloads 1 to 10 drop an item 3 units below the ship.
		if (payload > 0 && payload < 11) {
			Game.dropItem(payload, position.posX, position.posY + 12288, 0x20000, 3);
		}
	}
	/**
	 * Releases ground-level actors with 0x700 bits and without 0x10000 inside a box of half-width
	 * w and half-height h around the given point.
	 */
	private static void damageNearby(int cx, int cy, int w, int h) {
		for (int i = 0; i < Game.actors.size(); ++i) {
			Actor p = (Actor) Game.actors.elementAt(i);
			if ((p.flags & 0x700) != 0 &&
				Math.abs(cx - p.position.posX) <= w &&
				Math.abs(cy - p.position.posY) <= h &&
				0 == p.position.posZ &&
				0 == (p.flags & 0x10000)) {
				p.release();
			}
		}
	}
	private boolean firing;
	private boolean landed;
	private int hitDirection;
	private int mode;
	private int payload;
	private Actor child;
	private int counter;
	private int timer;
	private static final int[] cooldowns = { 11, 10, 0, 2, 3, 4, 1, 5, 5, 1, 1, 1, 6, 1, 2, 7, 0, 0, 2, 0, 6, 8, 8, 0 };
	private static final int[] maxLife = { 999999, 999999, 999999, 100, 1200, 999999, 10, 999999, 999999, 100, 100, 100, 999999, 100, 500, 999999, 999999, 999999, 100, 999999, 999999, 1500, 1500, 999999 };
	private static final int[][] shapeSizes = {
		null,null,null,
		{ 221184, 65536, 131072 },
		{ 131072, 65536, 131072 },
		null,
		{ 131072, 65536, 131072 },
		null,null,
		{ 131072, 65536, 131072 },
		{ 131072, 65536, 131072 },
		{ 65536, 65536, 196608 },
		null,
		{ 131072, 65536, 131072 },
		{ 221184, 65536, 131072 },
		null,
		{ 131072, 65536, 131072 },
		{ 131072, 65536, 131072 },
		{ 131072, 32768, 131072 },
		null,null,null,null,null
	};
}
