/*
 * Keeps a static list of sprites to draw each frame and paints them in ascending z order. Here z
 * is priority, plus one when flag bit 0x2 is set, capped at 127. initialize must run before
 * addToActive or paintAll, because it creates both lists and the ten-entry pool of anchor offsets
 * that getAnchoredPosition reads.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite {

  private static Vec2[] POOL = new Vec2[10];
  private static Vector ACTIVE;
  private static Vector SORTED;

  protected int flags = 0;
  protected int frame;
  protected int priority = 0;
  protected int layer;
  protected int angle;
  private int anchor;
  private int posX;
  private int posY;

  static {
    new Vec2(0, 0);
  }

  public abstract void paint(Graphics g);

  public Sprite() {
    this.frame = 0;
    this.layer = 255;
    this.anchor = 0;
  }

  public static void reset() {
  }

  public static void initialize() {
    POOL = new Vec2[10];
    for (int i = 0; i < POOL.length; i++) {
      POOL[i] = new Vec2(0, 0);
    }
    ACTIVE = new Vector(128, 128);
    SORTED = new Vector(128, 128);
  }

  public final void setPosition(int x, int y) {
    this.posX = x;
    this.posY = y;
  }

  public final void setScreenPosition(int x, int x1, int x2) {
    // Converts world coordinates to screen coordinates centred on the camera, with x2 raising the
    // sprite. For example, x 300 with cameraX 200 and halfWidth 120 gives 220.
    this.posX = x - Game.cameraX + Game.halfWidth;
    this.posY = x1 - x2 - Game.cameraY + Game.halfHeight;
  }

  public final Vec2 getPosition() {
    return new Vec2(this.posX, this.posY);
  }

  public final void setFlip(int frame) {
    this.frame = frame;
  }

  public final void setPriority(int priority) {
    this.priority = priority;
  }

  public final void setAnchor(int action) {
    this.anchor = action;
  }

  public static void pooledRelease(int i, Vec2 point) {
    POOL[0].set(point.x, point.y);
  }

  public final Vec2 getAnchoredPosition() {
    Vec2 point = new Vec2(this.posX, this.posY);
    // anchor indexes the ten-entry pool, so it must be 0 to 9.
    Vec2 offset = POOL[this.anchor];
    point.x += offset.x;
    point.y += offset.y;
    return point;
  }

  public static void paintAll(Graphics graphics) {
    SORTED.removeAllElements();
    for (int i = 0; i < ACTIVE.size(); i++) {
      Sprite sprite = (Sprite) ACTIVE.elementAt(i);
      int zOrder = sprite.priority;
      if ((sprite.flags & 0x2) != 0) {
        zOrder++;
      }
      if (zOrder >= 128) {
        zOrder = 127;
      }
      boolean flag = true;
      // Inserts before the first sorted sprite with a strictly higher z. Sprites with equal z
      // therefore keep their ACTIVE order, and higher z paints later, on top.
      for (int i2 = 0; i2 < SORTED.size(); i2++) {
        Sprite other = (Sprite) SORTED.elementAt(i2);
        int otherZ = other.priority;
        if ((other.flags & 0x2) != 0) {
          otherZ++;
        }
        if (otherZ >= 128) {
          otherZ = 127;
        }
        if (otherZ > zOrder) {
          SORTED.insertElementAt(sprite, i2);
          flag = false;
          break;
        }
      }

      if (flag) {
        SORTED.addElement(sprite);
      }
    }

    for (int i = 0; i < SORTED.size(); i++) {
      Sprite sprite = (Sprite) SORTED.elementAt(i);
      // Bit 0x1 hides a sprite. An exception in one paint is printed, and the remaining sprites
      // still draw.
      if ((sprite.flags & 0x1) == 0) {
        try {
          sprite.paint(graphics);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

  }

  public static void clearAll() {
    ACTIVE.removeAllElements();
  }

  public static void addToActive(Object o) {
    ACTIVE.addElement(o);
  }

}
