/*
 * Positions a tile part relative to a point and queues it in the Animation pool. It is later
 * painted with packedAux split into its low and high 16 bits.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class TileLayer2 extends Part {

  public TileLayer2(Animation animation) {
    super(animation);
  }

  public final void load(DataInputStream stream) throws IOException {
    super.load(stream);
  }

  public final void placeTile(int x, int y, int flags) {
    // With bit 0x10000 set and an offsets entry, the offset is subtracted, along with the tile's
    // width, or its height when getFlag is 4 or more.
    if (this.anim.offsets[tileIndex()] != null && (flags & 0x10000) != 0) {
      if (this.anim.getFlag(tileIndex()) < 4) {
        setOffsetX(x - getOffsetX() - this.anim.getWidth(tileIndex()));
      } else {
        setOffsetX(x - getOffsetX() - this.anim.getHeight(tileIndex()));
      }
    } else {
      setOffsetX(x + getOffsetX());
    }
    setOffsetY(y + getOffsetY());
    Animation.addToPool(this);
  }

  public final void commitTile(int mode) {
    this.anim.paintPart(tileIndex(), (short) packedAux, (short) (packedAux >> 16), mode);
  }

}
