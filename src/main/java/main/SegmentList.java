/*
 * Holds the layers read from a stream. It maps an offset along their summed kind values to one
 * layer, for drawing, painting or collision lookup. read must run before the other methods, and
 * release drops the array.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

final class SegmentList {
  private Layer[] layers;

  public final void read(DataInputStream stream, Animation animation) throws IOException {
    int count = stream.readByte();
    this.layers = new Layer[count];
    for (int i = 0; i < count; i++) {
      this.layers[i] = new Layer();
      this.layers[i].read(stream, animation);
    }
  }

  public final int totalLength() {
    int total = 0;
    for (int i = 0; i < this.layers.length; i++) {
      total += this.layers[i].kind;
    }
    return total;
  }

  public final void drawSegments(int x, int y, int remaining, int extra) {
		int index;
		// Subtracts each layer's kind until the rest goes negative; e.g. kinds 3 and 5 with
		// remaining 4 pick layer 1. remaining must lie in 0 to totalLength() - 1, or the loop runs
		// past the end.
		for (index = 0; ((remaining -= this.layers[index].kind) >= 0); index++) ;
		this.layers[index].update(x, y, extra);
 }
  
  public final void release() {
    for (int i = 0; i < this.layers.length; i++) {
      this.layers[i].clear();
    }
    this.layers = null;
  }

  public final void paintSegments(int x, int remaining, Size size) {
    int index;
    for (index = 0; ((remaining -= this.layers[index].kind) >= 0); index++) ;
    this.layers[index].render(x, size);
  }
  
  public final CollisionBox[] findSegment(int offset) {
    int index;
    for (index = 0; ((offset -= this.layers[index].kind) >= 0); index++) ;
    return this.layers[index].getAnims();
  }

}
