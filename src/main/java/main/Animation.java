/*
 * Loads and draws a frame-based sprite animation from a stream: load first reads a table of image
 * parts (orientation, image index and an optional source rectangle), then a list of frames, each a
 * SegmentList that reads itself with a reference back to this Animation. draw resets the static
 * part pool, hands the position to the current frame's segments, then commits each Part that was
 * added through addToPool in the meantime, all with the same transform. paintPart blits a single
 * part from its image sheet, and checkCollision compares typed CollisionBoxes from a segment of
 * two frames. The Graphics target and the pool are static, so every instance shares them.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

	private SegmentList[] frames;

	private Image[] images;

	private short frameIndex;

	// low byte: orientation, high byte: image index
	private short[] flags;

	// [0]: source x (low 16 bits) and y (high 16 bits), [1]: width and height
	public int[][] offsets;

	private static Graphics graphics;

	/**
	 * Shared by all animations and holds 100 entries, so the parts added between one draw's reset
	 * and its commit loop must stay within that.
	 */
	private static Part[] pool = new Part[100];

	private static byte poolCount = 0;

	public static void setGraphics(final Graphics g) {
		graphics = g;
	}

	public final void setImages(final Image[] imgs) {
		images = imgs;
	}

	public final void setFrameIndex(final int i) {
		frameIndex = (short) i;
	}

	/**
	 * Expects an unsigned part count, then per part a type byte (1 means a source rectangle
	 * follows), an orientation byte, an image index byte and, for type 1, four shorts: x, y,
	 * width, height.
	 */
	public final void load(final DataInputStream data) throws IOException {
		int i = data.readByte() & 255;
		flags = new short[i];
		offsets = new int[flags.length][];
		for (i = 0; i < flags.length; i++) {
			switch (data.readByte()) {
			case 1:
				offsets[i] = new int[2];
				break;
			default:
				break;
			}
			// The high byte is first forced to all ones, then the low byte takes the orientation
			// and the high byte the image index; a negative orientation byte sign-extends into the
			// high byte, and the clear that follows removes it.
			flags[i] &= ~(255 << 8);
			flags[i] |= -256;
			flags[i] &= ~255;
			flags[i] |= data.readByte();
			flags[i] &= ~(255 << 8);
			flags[i] |= data.readByte() << 8;
			if (offsets[i] != null) {
				// readShort sign-extends, so the mask on the next line drops the upper bits before
				// y is ORed in; x = -2 becomes 0xFFFFFFFE and is trimmed to 0x0000FFFE.
				offsets[i][0] &= ~65535;
				offsets[i][0] |= data.readShort();
				offsets[i][0] &= 65535;
				offsets[i][0] |= data.readShort() << 16;
				offsets[i][1] &= ~65535;
				offsets[i][1] |= data.readShort();
				offsets[i][1] &= 65535;
				offsets[i][1] |= data.readShort() << 16;
			}
		}
		// The frame count is read as a signed byte, unlike the part count.
		i = data.readByte();
		frames = new SegmentList[i];
		for (int j = 0; j < i; j++) {
			SegmentList segmentlist;
			(segmentlist = new SegmentList()).read(data, this);
			frames[j] = segmentlist;
		}

	}

	public final int getFrameId() {
		return frames[frameIndex].totalLength();
	}

	public final void draw(final int x, final int y, final int layer, final int transform) {
		BareKnuckleGame.setTransform(0);
		// Parts from a previous draw are discarded here, before the segments add this frame's
		// parts.
		poolCount = 0;
		frames[frameIndex].drawSegments(x, y, layer, transform);
		for (int i = 0; i < poolCount; i++) {
			pool[i].commitTile(transform);
		}

		BareKnuckleGame.setTransform(0);
	}

	public final void release() {
		flags = null;
		offsets = null;
		if (frames != null) {
			for (int i = 0; i < frames.length; i++) {
				if (frames[i] != null) {
					frames[i].release();
					frames[i] = null;
				}
			}

			frames = null;
		}
	}

	public final void getFrameBounds(final int x, final int y, final Size size) {
		size.width = 0;
		size.height = 0;
		frames[frameIndex].paintSegments(x, y, size);
	}

	/**
	 * Returns true as soon as one own box of type boxType overlaps one other box of type
	 * otherBoxType; both types are narrowed to bytes to match getType.
	 */
	public final boolean checkCollision(final int x, final int y, final int frame, final int segment,
			final int boxType, final int transform, final Animation other, final int otherX, final int otherY,
			final int otherFrame, final int otherSegment, final int otherBoxType, final int otherTransform) {
		final SegmentList segmentlist = frames[frame];
		final CollisionBox[] otherBoxes = other.frames[otherFrame].findSegment(otherSegment);
		final byte otherType = (byte) otherBoxType;
		final byte ownType = (byte) boxType;
		// No boxes in the other segment means no hit; the own segment is expected to exist.
		if (otherBoxes == null) {
			return false;
		}
		final CollisionBox[] ownBoxes = segmentlist.findSegment(segment);
		for (int ownIndex = 0; ownIndex < ownBoxes.length; ownIndex++) {
			if (ownBoxes[ownIndex].getType() == ownType) {
				for (int otherIndex = 0; otherIndex < otherBoxes.length; otherIndex++) {
					if (otherBoxes[otherIndex].getType() == otherType
							&& ownBoxes[ownIndex].intersects(x, y, otherX, otherY, transform,
									otherBoxes[otherIndex], otherTransform)) {
						return true;
					}
				}

			}
		}

		return false;
	}

	public static void addToPool(final Part part) {
		pool[poolCount] = part;
		poolCount++;
	}

	public final byte getFlag(final int i) {
		return (byte) flags[i];
	}

	/**
	 * Only parts loaded with type 1 have an area, so these getters and paintPart need such a part.
	 */
	public final int getWidth(final int i) {
		return offsets[i][1] & 65535;
	}

	public final int getHeight(final int i) {
		return offsets[i][1] >> 16;
	}

	public final void paintPart(final int part, final int x, final int y, final int transform) {
		byte orientation = getFlag(part);
		// mirrored drawing swaps each orientation for its horizontal counterpart
		if ((transform & 65536) != 0) {
			switch (orientation) {
			case 0:
				orientation = 1;
				break;

			case 1:
				orientation = 0;
				break;

			case 2:
				orientation = 3;
				break;

			case 3:
				orientation = 2;
				break;

			case 4:
				orientation = 6;
				break;

			case 5:
				orientation = 7;
				break;

			case 6:
				orientation = 4;
				break;

			case 7:
				orientation = 5;
				break;
			}
		}
		Graphics g = graphics;
		// The mask keeps the image index unsigned, so indexes 128 to 255 are not read as negative.
		byte imageIndex = (byte) (flags[part] >> 8 & 255);
		ensureImagesLoaded(imageIndex);
		int[] area = offsets[part];
		BareKnuckleGame.drawSpriteTransformed(g, images[imageIndex], x, y, area[0] & 65535, area[0] >> 16,
				area[1] & 65535, area[1] >> 16, orientation);
	}

	// reloads the whole image set if the requested image was released
	private final void ensureImagesLoaded(byte imageIndex) {
		// The matching set is found by array identity, and every image of that set is reloaded
		// into the shared array in place, so all holders see the reload; an array not found in
		// Game.imageSets is left as it is.
		if (images[imageIndex] == null)
			for (int set = 0; set < Game.imageSets.length; set++) {
				if (Game.imageSets[set] == images) {
					System.gc();
					for (int i = 0; i < images.length; i++) {
						images[i] = ImageMath.loadImage(Game.imageNames[set][i]);
					}
					break;
				}
			}

	}
}
