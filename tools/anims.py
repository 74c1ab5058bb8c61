#!/usr/bin/env python3
"""Writes the placeholder animation data into src/main/resources:

  anim1.bin, actor1.png   kind 1, the player (PlayerController)
  anim5.bin, actor5.png   kind 5, the enemy (Enemy)

Each image is one flat colour. Each animation set has four parts, which are rectangles cut from
that image (pose silhouettes). Animation.load reads the .bin files. Run: python3 tools/anims.py
"""
import os
import struct
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
IMAGE_SIZE = 64

# The parts table: pose -> (width, height), all cut from (0, 0) of image 0. Parts are drawn with
# their origin at the feet (dx = -w/2, dy = -h).
POSES = {"stand": (28, 60), "attack": (44, 60), "lying": (60, 20), "crouch": (32, 44)}
PART = {name: index for index, name in enumerate(POSES)}


def key(ticks, pose, at=(0, 0), hit=None):
    """Makes one keyframe. It lasts `ticks` and draws `pose` with its feet at `at` (px from the actor's
    origin, +x = forward, -y = up). The body box (type 0) is the drawn rectangle, inset by 2 px.
    `hit` is an optional hit box (type 1), given as (x, y, w, h) for an actor facing right."""
    return (ticks, pose, at, hit)


UNUSED = [key(1, "stand")]  # any index that no code starts

# Kind 1. The comments give each index's state and the code's frame tests. frameCount equals
# animFrame until the animation wraps, and animDone is set on the wrap tick (tick == total).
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

# Kind 5. Thrown bodies (states 16, 18 and 19 set `attacking`) carry a hit box while airborne,
# so that they knock down other enemies. Only anim 1 hits the player.
ENEMY = {
    0: [key(8, "stand"), key(8, "stand", (0, -2))],    # idle/walk: 3, 7-11, 24-28
    1: [key(5, "crouch"), key(6, "attack", hit=(10, -52, 26, 28)), key(5, "stand")],  # dash 29/30
    2: [key(6, "attack"), key(6, "stand")],            # 32 after the slam
    3: [key(10, "attack")],                            # 31 grab hold: slam after frameCount 8
    5: [key(12, "crouch")],                            # 12, 13: grabbed
    6: [key(6, "crouch"), key(4, "stand")],            # 15: light hit
    7: [key(6, "crouch")],                             # 20: kneed, then 12
    8: [key(6, "crouch", (0, -10)), key(18, "lying")],  # 15 knockdown: tests 12, 13
    9: [key(24, "lying")],                             # 14: dies at frameCount 22
    10: [key(6, "lying"), key(6, "crouch")],           # 5: get up
    11: [key(6, "crouch", (0, -8))],                   # 17, then 18
    12: [key(12, "lying", (0, -24), hit=(-30, -44, 60, 20)), key(4, "lying")],  # 18: hit at 12
    # 19 (player's 48): damage at frameCount 7, then the position moves 78 px back
    13: [key(3, "crouch", (-10, -20)), key(4, "lying", (-40, -44), hit=(-70, -64, 60, 20)),
         key(9, "lying", (-78, 0))],
    # 16 (player's 46): sound at 9, damage at 11, then the position moves 86 px forward
    15: [key(4, "crouch", (10, -20)), key(7, "lying", (44, -48), hit=(14, -68, 60, 20)),
         key(5, "lying", (86, 0))],
    16: [key(8, "stand"), key(8, "crouch")],           # 22: dizzy; leaves at frameCount 240
}

# kind -> (animations, indices whose keyframes carry a marker at `at`, image colour)
KINDS = {1: (PLAYER, {11, 13, 18}, (96, 112, 140)), 5: (ENEMY, set(), (150, 100, 100))}


def keyframe_bytes(ticks, pose, at, hit, marked):
    assert 1 <= ticks <= 127
    w, h = POSES[pose]
    x, y = at
    parts = [struct.pack(">bhhBBB", 1, x - w // 2, y - h, 0, PART[pose], 0)]
    if marked:  # a marker (Bullet): type 0, dx, dy, 3 flag/pad bytes and one more pad byte
        parts.append(struct.pack(">bhhBBBB", 0, x, y, 0, 0, 0, 0))
    boxes = [(0, x - w // 2 + 2, y - h + 2, w - 4, h - 2)]
    if hit:
        boxes.append((1,) + hit)
    data = struct.pack(">bb", ticks, len(parts)) + b"".join(parts)
    data += struct.pack(">b", len(boxes))
    return data + b"".join(struct.pack(">bhhBB", *box) for box in boxes)


def animation_set(anims, marked):
    data = struct.pack(">B", len(POSES))
    for w, h in POSES.values():  # kind 1 (has a source rect), orientation 0, image 0
        data += struct.pack(">bbbhhhh", 1, 0, 0, 0, 0, w, h)
    count = max(anims) + 1
    assert count <= 127
    data += struct.pack(">b", count)
    for index in range(count):
        frames = anims.get(index, UNUSED)
        data += struct.pack(">b", len(frames))
        for frame in frames:
            data += keyframe_bytes(*frame, marked=index in marked)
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
    for kind, (anims, marked, colour) in KINDS.items():
        with open(os.path.join(OUT, "anim%d.bin" % kind), "wb") as f:
            f.write(animation_set(anims, marked))
        with open(os.path.join(OUT, "actor%d.png" % kind), "wb") as f:
            f.write(flat_png(IMAGE_SIZE, colour))
        for index in sorted(anims):
            hits, start = [], 0
            for t, _, _, hit in anims[index]:
                if hit:
                    hits.append("%d-%d" % (start, start + t - 1))
                start += t
            print("kind %d anim %2d: %3d ticks%s" % (kind, index, start,
                  "  hit " + ",".join(hits) if hits else ""))


if __name__ == "__main__":
    main()
