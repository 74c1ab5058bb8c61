/*
 * Holds one typed rectangle of a sprite segment, packed into two ints, and tests it against
 * another box, mirroring either side horizontally when bit 16 of its transform is set.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

public final class CollisionBox {

	// x in the low 16 bits, y in the high 16 bits
	private int position;

	// width in bits 0-7, height in bits 8-15, type in bits 16-23
	private int meta;

	/**
	 * Static scratch buffers are shared by all boxes, so intersects calls must not overlap.
	 */
	private static short[] scratchA = new short[4];
	private static short[] scratchB = new short[4];

	public final void load(final DataInputStream data) throws IOException {
		final byte type = data.readByte();
		position &= -65536;
		position |= data.readShort();
		position &= 65535;
		position |= data.readShort() << 16;
		meta &= -256;
		meta |= data.readByte();
		meta &= -65281;
		meta |= data.readByte() << 8;
		meta &= -16711681;
		meta |= type << 16;
	}

	private void fillShorts(short[] out) {
		out[0] = (short) position;
		out[1] = (short) (position >> 16);
		// Width and height are masked to 0 to 255, so they are never negative.
		out[2] = (short) (meta & 0xFF);
		out[3] = (short) ((meta >> 8) & 0xFF);
	}

	public final byte getType() {
		return (byte) (meta >> 16 & 255);
	}

	public final boolean intersects(int rx1, int ry1, int rx2, int ry2, int transA, CollisionBox other, int transB) {
		fillShorts(scratchA);
		if ((transA & 65536) != 0) {
			// Mirroring maps the span x..x+w to -x-w..-x; x = 4, w = 10 gives -14..-4.
			scratchA[0] = (short) (-scratchA[0] - scratchA[2]);
		}
		other.fillShorts(scratchB);
		if ((transB & 65536) != 0) {
			scratchB[0] = (short) (-scratchB[0] - scratchB[2]);
		}
		int ax = rx1 + scratchA[0];
		int ay = ry1 + scratchA[1];
		int aw = ax + scratchA[2];
		int ah = ay + scratchA[3];
		int bx = rx2 + scratchB[0];
		int by = ry2 + scratchB[1];
		int bw = bx + scratchB[2];
		int bh = by + scratchB[3];
		// Edges that only touch do not count: A over 0..10 and B over 10..20 fail bx < aw.
		if (bx < aw && bw > ax && by < ah && bh > ay) {
			return true;
		}
		return false;
	}
}
