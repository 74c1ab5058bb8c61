#!/usr/bin/env python3
"""Writes the placeholder animation data into src/main/resources, anim<kind>.bin and
actor<kind>.png for each actor kind:

  1 the player (PlayerController)   4 AiUnit        5 Enemy           6 Airplane
  7 PursuitCar                      11 FighterEnemy (round-1 boss)    17 Hero (final boss)
  19 TrafficCar (road car)          100 Ship (props)

Each image is one flat colour. Each animation set's parts are rectangles cut from (0, 0) of that
image (pose silhouettes). Animation.load reads the .bin files. Run: python3 tools/anims.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
IMAGE_SIZE = 64

# The parts tables: pose -> (width, height), all cut from (0, 0) of image 0. Parts are drawn with
# their origin at the feet (dx = -w/2, dy = -h). A kind's parts are the entries of its table.
POSES = {"stand": (28, 60), "attack": (44, 60), "lying": (60, 20), "crouch": (32, 44)}
# Kind 17 also draws its overlay, its shots and the debris of its defeat (TrafficCar kind 17).
HERO_POSES = dict(POSES, shot=(16, 16), debris=(8, 8))
CAR_POSES = {"car": (64, 32), "wreck": (64, 20)}
PROP_POSES = {"prop": (64, 32), "low": (64, 12)}


def key(ticks, pose, at=(0, 0), hit=None):
    """Makes one keyframe. It lasts `ticks` and draws `pose` with its feet at `at` (px from the actor's
    origin, +x = forward, -y = up). The body box (type 0) is the drawn rectangle, inset by 2 px.
    `hit` is an optional hit box (type 1), given as (x, y, w, h) for an actor facing right."""
    return (ticks, pose, at, hit)


UNUSED = [key(1, "stand")]  # any index that no code starts
IDLE = [key(30, "stand")]
WALK = [key(8, "stand"), key(8, "stand", (0, -2))]

# The shared Actor states (Actor.handleState) look the same for every fighter kind. frameCount
# equals animFrame until the animation wraps, and animDone is set on the wrap tick (tick == total).
GET_UP = [key(6, "lying"), key(6, "crouch")]                # 5: ends on animDone
GRABBED = [key(12, "crouch")]                               # 12, 13
LIGHT_HIT = [key(6, "crouch"), key(4, "stand")]             # 15 (light hit)
KNEED = [key(6, "crouch")]                                  # 20, then 12
# 15 knockdown: events at frameCount 11 (flag 0x400) or 12/13 (flag 0x200); ends on animDone.
# On lane 6 a fall into the pit holds animFrame at 8.
KNOCKDOWN = [key(6, "crouch", (0, -10)), key(18, "lying")]
DIE = [key(24, "lying")]                                    # 14: dies at frameCount 22
LIFTED = [key(6, "crouch", (0, -8))]                        # 17, then 18
DIZZY = [key(8, "stand"), key(8, "crouch")]                 # 22: leaves at frameCount 240
# Thrown bodies (states 16, 18 and 19 set `attacking`) carry a hit box while airborne, so that
# they knock down other enemies.
FLY_BACK = [key(12, "lying", (0, -24), hit=(-30, -44, 60, 20)), key(4, "lying")]  # 18: hit at 12
# 19 (player's 48): damage at frameCount 7, then the position moves 78 px back
BACK_THROWN = [key(3, "crouch", (-10, -20)), key(4, "lying", (-40, -44), hit=(-70, -64, 60, 20)),
               key(9, "lying", (-78, 0))]
# 16 (player's 46): sound at 9, damage at 11, then the position moves 86 px forward
THROWN = [key(4, "crouch", (10, -20)), key(7, "lying", (44, -48), hit=(14, -68, 60, 20)),
          key(5, "lying", (86, 0))]

# Kind 1. The comments give each index's state and the code's frame tests.
PLAYER = {
    0: [key(8, "stand"), key(8, "stand", (0, -2))],                  # walk: states 1, 2, 4
    1: [key(30, "stand")],                                           # idle: state 3
    2: [key(3, "stand"), key(3, "attack", hit=(10, -54, 24, 26)), key(3, "stand")],   # jab 23, 24
    3: [key(3, "stand"), key(3, "attack", hit=(10, -56, 26, 28)), key(4, "stand")],   # 25
    # 26/27 may cut to the buffered step at frameCount 4, so the kick connects on ticks 2-4
    4: [key(2, "stand"), key(3, "attack", hit=(10, -46, 28, 22)), key(5, "stand")],
    5: [key(5, "crouch"), key(4, "attack", hit=(10, -58, 30, 32)), key(5, "stand")],  # 28
    # 29: moves from animFrame 3, sound at 6, stops after 15 (so >= 17 ticks)
    6: [key(3, "crouch"), key(3, "attack"), key(8, "attack", hit=(8, -50, 30, 26)),
        key(2, "attack"), key(4, "crouch")],
    7: [key(12, "attack")],                                          # grab hold: 39, 40, 47
    8: [key(2, "crouch"), key(3, "attack"), key(3, "stand")],        # knee 43/44; code hits at 2
    # 32: dash at frameCount 3, tag 1 on 3-6; 45: code hits at 4 (> 4 ticks)
    9: [key(3, "crouch"), key(6, "attack", hit=(10, -52, 26, 26)), key(5, "stand")],
    # 48 back throw: score at frameCount 6 (>= 7 ticks). It must end before the enemy's
    # anim 13 (16 ticks), because 48 pins the target to the player while it plays.
    11: [key(3, "stand"), key(3, "crouch", (-6, 0)), key(4, "lying", (-12, 0)),
         key(2, "crouch", (-4, 0))],
    12: [key(4, "crouch"), key(6, "attack"), key(6, "stand")],       # throw 46: acts at 11
    # 41/42 vault over the held target; afterwards the position jumps ~36-40 px forward
    13: [key(3, "crouch"), key(3, "crouch", (12, -16)), key(3, "crouch", (24, -16)),
         key(3, "stand", (36, 0))],
    14: [key(8, "crouch"), key(4, "stand")],                         # 35
    15: [key(12, "crouch")],                                         # 12: grabbed (front)
    16: [key(12, "crouch")],                                         # 13: grabbed (behind)
    17: [key(6, "crouch")],                                          # 17, then 18
    # 15 with actionState 6 (enemy slam): tech on frameCount 13/14, hit at animFrame 16
    # (>= 17 ticks); the marker's x is added to the position at the end
    18: [key(6, "crouch", (0, -8)), key(6, "lying", (20, -40)), key(4, "lying", (36, -16)),
         key(12, "lying", (40, 0))],
    # 19: damage at frameCount 7, then the position moves 78 px back
    19: [key(3, "crouch", (-10, -20)), key(4, "lying", (-40, -44)), key(9, "lying", (-78, 0))],
    20: [key(6, "crouch"), key(4, "stand")],                         # 15: light hit
    22: [key(6, "crouch", (0, -10)), key(18, "lying")],              # 15 knockdown: tests 13, > 16
    23: [key(12, "lying", (0, -24)), key(4, "lying")],               # 18 fly back: tech 7/8, hit 12
    24: [key(6, "lying"), key(6, "crouch")],                         # 5: get up
    26: [key(24, "lying")],                                          # 14: dies at frameCount 22
    27: [key(8, "stand")],                                           # 6: leaves at frameCount 4
}

# Kind 5. Only anim 1 hits the player.
ENEMY = {
    0: WALK,                                           # idle/walk: 3, 7-11, 24-28
    1: [key(5, "crouch"), key(6, "attack", hit=(10, -52, 26, 28)), key(5, "stand")],  # dash 29/30
    2: [key(6, "attack"), key(6, "stand")],            # 32 after the slam
    3: [key(10, "attack")],                            # 31 grab hold: slam after frameCount 8
    5: GRABBED, 6: LIGHT_HIT, 7: KNEED, 8: KNOCKDOWN, 9: DIE, 10: GET_UP, 11: LIFTED,
    12: FLY_BACK, 13: BACK_THROWN, 15: THROWN, 16: DIZZY,
}

# Kind 4. queueAction picks some animations by type (0..3): walk {0, 1, 3, 2}, attack (state 34)
# {4, 6, 8, 0} and idle {9, 10, 12, 11}; every other state plays its own number. A type attacks
# from engageRanges[type] away (51, 85, 110 px), so its hit box reaches past that distance plus
# half the player's body. Types 1-3 hold a weapon that no sprite draws.
AIUNIT = {
    0: WALK, 1: WALK, 3: WALK,                         # walk of types 0, 1, 2
    # type 3 has no attack animation: it runs at the player (state 38) and hits with its walk
    2: [key(8, "attack", hit=(4, -54, 30, 28)), key(8, "attack", (0, -2), hit=(4, -56, 30, 28))],
    4: [key(3, "stand"), key(4, "attack", hit=(10, -54, 42, 26)), key(4, "stand")],  # type 0; 35
    5: [key(4, "crouch"), key(5, "attack", hit=(10, -56, 44, 30)), key(5, "stand")],  # 36 finisher
    6: [key(4, "stand"), key(4, "attack", hit=(10, -54, 78, 24)), key(4, "stand")],   # type 1
    8: [key(5, "stand"), key(4, "attack", hit=(10, -50, 102, 20)), key(5, "stand")],  # type 2
    9: IDLE, 10: IDLE, 11: IDLE, 12: IDLE,             # idle: 3, 23; 35 waits 8 ticks, then 4
    13: [key(12, "attack")],                           # 37: holds the player up to 48 ticks
    14: LIGHT_HIT, 15: GRABBED, 16: KNEED, 17: DIE, 18: KNOCKDOWN, 19: GET_UP, 20: LIFTED,
    21: BACK_THROWN, 22: FLY_BACK, 23: THROWN, 25: DIZZY,
}

# Kind 6 (Airplane, a kicker).
AIRPLANE = {
    0: WALK,                                           # idle/walk: 3, 4, 7-11, 23-26, 29
    # 27, 28, 30: a roll that moves (27 at ~9 px a tick); frame tests 12 and 13, ends on animDone
    2: [key(2, "crouch"), key(10, "lying", (0, -8)), key(2, "crouch")],
    # 31: lunges 5 px a tick from 50-70 px away
    3: [key(3, "crouch"), key(6, "attack", hit=(10, -54, 34, 28)), key(3, "stand")],
    # 32, 33: a two-hit burst from under 60 px away
    4: [key(3, "stand"), key(4, "attack", hit=(10, -52, 52, 26)), key(3, "stand")],
    5: LIGHT_HIT, 6: DIE, 8: GET_UP, 9: LIFTED, 10: KNOCKDOWN, 11: FLY_BACK, 12: GRABBED,
    14: KNEED, 15: BACK_THROWN, 16: THROWN,
    # 34: a leaping kick from 70-110 px away; afterwards the position jumps 50 px forward
    17: [key(3, "crouch"), key(4, "attack", (16, -12), hit=(26, -66, 60, 28)),
         key(4, "attack", (36, -12), hit=(46, -66, 60, 28)), key(3, "stand", (50, 0))],
    18: DIZZY,
}

# Kind 7 (PursuitCar, a fighter).
PURSUITCAR = {
    0: WALK,                                           # walk: 4, 7-11, 24-26
    # 29: sound at frameCount 6; starts within 42 px (from 26) or 26-74 px (from 25)
    1: [key(4, "crouch"), key(5, "attack", hit=(10, -52, 62, 28)), key(5, "stand")],
    2: IDLE,                                           # idle: 3, 23 (leaves after 8), 28
    3: GRABBED, 4: LIGHT_HIT, 5: KNEED, 6: KNOCKDOWN, 7: DIE, 8: GET_UP, 9: LIFTED,
    10: FLY_BACK, 11: BACK_THROWN,
    12: [key(12, "attack")],                           # 27: like a hold; nothing enters it
    14: THROWN, 15: DIZZY,
}

# Kind 11 (FighterEnemy, the round-1 boss).
FIGHTER = {
    0: WALK,                                           # idle/walk: 3, 4, 7, 24-30
    # 31 (from within 70 px, ends on animDone) and the dash 32, which holds animFrame 6 while
    # it moves. Its four trail sprites draw this animation's frame 4.
    2: [key(3, "crouch"), key(6, "attack", hit=(10, -54, 64, 28)), key(4, "stand")],
    3: GRABBED, 4: IDLE,                               # 4: 23, waiting for its entrance
    5: LIGHT_HIT, 6: KNOCKDOWN, 7: LIFTED, 8: FLY_BACK, 9: BACK_THROWN, 10: DIE, 11: GET_UP,
    13: THROWN,
}

# Kind 17 (Hero, the final boss). One Animation serves the boss, its overlay Frame (always
# animation 10, shown in state 35) and the TrafficCar shots and debris it makes (Hero.world).
SHOT = [key(4, "shot", (0, 8), hit=(-12, -16, 24, 48))]  # flies at z 40-62 px: a tall box
HERO = {
    0: IDLE,                                           # intro 23, 24
    1: [key(8, "stand"), key(8, "attack")],            # 25: spawns a pair on animDone
    2: [key(10, "stand"), key(10, "attack")],          # 26: holds its last frame 30 ticks
    3: [key(8, "stand"), key(8, "crouch")],            # 34: sound at frameCount 4
    4: WALK,                                           # idle/walk: 3, 4, 27, 28, 30-33
    # 35 fires: 8, 7, 6 for 10 ticks each; a shot every 3 ticks (cars 25, 24, 26)
    6: [key(5, "attack"), key(5, "attack", (-2, 0))],
    7: [key(5, "attack"), key(5, "attack", (-2, 0))],
    8: [key(5, "attack"), key(5, "attack", (-2, 0))],
    9: [key(4, "crouch"), key(6, "attack", hit=(10, -56, 66, 30)), key(6, "stand")],  # 36
    10: [key(2, "shot", (36, -34)), key(2, "shot", (40, -36))],   # overlay: muzzle flash
    12: LIGHT_HIT, 14: GRABBED, 16: DIE,               # 12: 15 light hit, 20
    # 15 knockdown. TrafficCar reads its marker at the boss's animFrame for the debris (x, and
    # z = -y), so it must not be shorter than 12.
    17: KNOCKDOWN,
    18: FLY_BACK, 19: GET_UP, 20: LIFTED, 21: BACK_THROWN, 23: THROWN,   # tests 10, 13, 12
    24: SHOT, 25: SHOT, 26: SHOT,                      # shots (TrafficCar kind 17)
    27: [key(4, "debris", (0, 4))],                    # debris: no hit box, it is harmless
}

# Kind 19 (TrafficCar, the road car). 3 waits off screen, 4 drives; it hits actors with flags
# 0x700. A hit on it plays 1 and removes it on animDone.
CAR = {
    0: [key(4, "car", hit=(-30, -30, 60, 28)), key(4, "car", (0, -1), hit=(-30, -31, 60, 28))],
    1: [key(6, "wreck"), key(6, "wreck", (0, -2))],
}

# Kind 100 (Ship, the props). Every variant uses these four; its mode (Ship.cooldowns) picks:
# breakable 2 (variants 3, 14, 18), carrier 4 (5), trap 6 (12, 20), barrier 8 (21, 22); the
# other variants stay on 0. Nothing reads a hit box (the trap tests distances); the body box
# lets attacks and thrown bodies hit props.
PROP = {
    0: [key(30, "prop")],                              # resting
    # breakable: hit (back to 0 after animDone); carrier: drops its rider, then hides on
    # animDone; trap 20 springs on animDone; trap 12 and barrier: loop
    1: [key(3, "prop", (-2, 0)), key(3, "prop", (2, 0))],
    2: [key(6, "prop"), key(12, "low")],               # broken (ends on animDone) / open pit 12
    3: [key(8, "low")],                                # trap 12 opens, then 2 on animDone
}

# kind -> (animations, parts table, indices whose keyframes carry a marker at `at`, colour)
KINDS = {
    1: (PLAYER, POSES, {11, 13, 18}, (96, 112, 140)),
    4: (AIUNIT, POSES, set(), (110, 136, 100)),
    5: (ENEMY, POSES, set(), (150, 100, 100)),
    6: (AIRPLANE, POSES, set(), (146, 126, 92)),
    7: (PURSUITCAR, POSES, set(), (92, 132, 136)),
    11: (FIGHTER, POSES, set(), (128, 100, 140)),
    17: (HERO, HERO_POSES, {17}, (150, 140, 84)),
    19: (CAR, CAR_POSES, set(), (116, 116, 116)),
    100: (PROP, PROP_POSES, set(), (136, 106, 78)),
}


def keyframe_bytes(ticks, pose, at, hit, poses, marked):
    assert 1 <= ticks <= 127
    w, h = poses[pose]
    x, y = at
    parts = [struct.pack(">bhhBBB", 1, x - w // 2, y - h, 0, list(poses).index(pose), 0)]
    if marked:  # a marker (Bullet): type 0, dx, dy, 3 flag/pad bytes and one more pad byte
        parts.append(struct.pack(">bhhBBBB", 0, x, y, 0, 0, 0, 0))
    boxes = [(0, x - w // 2 + 2, y - h + 2, w - 4, h - 2)]
    if hit:
        boxes.append((1,) + hit)
    data = struct.pack(">bb", ticks, len(parts)) + b"".join(parts)
    data += struct.pack(">b", len(boxes))
    return data + b"".join(struct.pack(">bhhBB", *box) for box in boxes)


def animation_set(anims, poses, marked):
    data = struct.pack(">B", len(poses))
    for w, h in poses.values():  # kind 1 (has a source rect), orientation 0, image 0
        data += struct.pack(">bbbhhhh", 1, 0, 0, 0, 0, w, h)
    count = max(anims) + 1
    assert count <= 127
    data += struct.pack(">b", count)
    for index in range(count):
        frames = anims.get(index, UNUSED)
        data += struct.pack(">b", len(frames))
        for frame in frames:
            data += keyframe_bytes(*frame, poses=poses, marked=index in marked)
    return data


def flat_png(size, rgb):
    def chunk(tag, body):
        return struct.pack(">I", len(body)) + tag + body + struct.pack(">I", zlib.crc32(tag + body))
    rows = b"".join(b"\0" + bytes(rgb) * size for _ in range(size))
    header = struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)  # 8-bit RGB, no alpha
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows, 9))
            + chunk(b"IEND", b""))


def main():
    os.makedirs(OUT, exist_ok=True)
    for kind, (anims, poses, marked, colour) in KINDS.items():
        with open(os.path.join(OUT, "anim%d.bin" % kind), "wb") as f:
            f.write(animation_set(anims, poses, marked))
        with open(os.path.join(OUT, "actor%d.png" % kind), "wb") as f:
            f.write(flat_png(IMAGE_SIZE, colour))
        for index in sorted(anims):
            hits, start = [], 0
            for t, _, _, hit in anims[index]:
                if hit:
                    hits.append("%d-%d" % (start, start + t - 1))
                start += t
            print("kind %3d anim %2d: %3d ticks%s%s" % (kind, index, start,
                  "  hit " + ",".join(hits) if hits else "", "  marker" if index in marked else ""))


if __name__ == "__main__":
    main()
