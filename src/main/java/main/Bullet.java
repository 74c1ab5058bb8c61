package main;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads one byte beyond the base record and discards it; placing a tile mirrors the x offset when
 * bit 0x10000 of side is set.
 */
final class Bullet extends Part {
	public Bullet(Animation a) {
		super(a);
	}
	@Override public final void load(DataInputStream is) throws IOException {
		super.load(is);
		is.readByte();
	}
	@Override public final boolean fillPosition(Size posOut) {
		posOut.width = getOffsetX();
		posOut.height = getOffsetY();
		return false;
	}
	@Override public final void placeTile(int offX, int offY, int side) {
		if (0 != (side & 0x10000)) {
			setOffsetX(-getOffsetX() + offX);
		} else {
			setOffsetX(getOffsetX() + offX);
		}
		setOffsetY(getOffsetY() + offY);
		Animation.addToPool(this);
	}
	@Override public final void commitTile(int unused) {
		return;
	}
}
