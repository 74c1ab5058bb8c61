package main;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * One keyframe: kind is its length in ticks, then the parts it draws and its collision boxes.
 */
final class Layer {
  public int kind;
  private Part[] parts;
  private CollisionBox[] boxes;

  /**
   * Record order: length byte, part count, then per part a type byte and its record, then box
   * count and boxes.
   */
  public final void read(DataInputStream stream, Animation animation) throws IOException {
    this.kind = stream.readByte();
    int count = stream.readByte();
    this.parts = new Part[count];
    for (int i = 0; i < count; i++) {
      // Type byte 1 is an image part; any other value is a marker, whose record is one byte longer.
      Part part;
      if (stream.readByte() == 1) {
        part = new TileLayer2(animation);
      } else {
        part = new Bullet(animation);
      }
      part.load(stream);
      this.parts[i] = part;
    }
    count = stream.readByte();
    this.boxes = new CollisionBox[count];
    for (int i = 0; i < count; i++) {
      this.boxes[i] = new CollisionBox();
      this.boxes[i].load(stream);
    }
  }

  /**
   * Every part gets the same x, y and extra, in file order.
   */
  public final void update(int x, int y, int extra) {
    for (int i = 0; i < this.parts.length; i++) {
      this.parts[i].placeTile(x, y, extra);
    }
  }

  public final void render(int unused, Size size) {
    for (int i = 0; i < this.parts.length; i++) {
      // Drawing stops at the first part that returns true, so later parts are skipped that frame.
      if (this.parts[i].fillPosition(size)) {
        return;
      }
    }
  }

  public final CollisionBox[] getAnims() {
    return this.boxes;
  }

  /**
   * read must run again before update or render, since both walk parts.
   */
  public final void clear() {
    this.parts = null;
    this.boxes = null;
  }

}
