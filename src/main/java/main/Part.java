/*
 * Holds one record read from a stream: two signed 16-bit offsets packed into an int, two bytes
 * packed into a short, and an Animation reference. load reads two shorts, two bytes, then one
 * discarded byte, so each record takes seven bytes. The tile and position hooks do nothing here,
 * and fillPosition returns false.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;

class Part {

    public Part(Animation tileMap) {
        this.anim = tileMap;
        // OR-ing with 0xFFFFFF00 and narrowing back to short keeps the low byte and sets the high
        // byte to 0xFF. tileIndex therefore reads 255 until load replaces it.
        packedFlags &= ~0xFF00;
        packedFlags |= 0xFFFFFF00;
    }

    public void commitTile(int eventId) {
    }

    public void placeTile(int signalId, int x, int y) {
    }

    public Animation anim;
    private int packedCoords;
    public int packedAux;

    private short packedFlags;

    public final short getOffsetX() {
        return (short) packedCoords;
    }

    public final short getOffsetY() {
        // The arithmetic shift followed by the cast yields the upper half as a signed value.
        return (short) (packedCoords >> 16);
    }

    public final void setOffsetX(int value) {
        packedAux &= ~0xFFFF;
        packedAux |= value;
    }

    public final void setOffsetY(int value) {
        packedAux &= 0xFFFF;
        packedAux |= (value << 16);
    }

    public final short tileIndex() {
        return (short) ((packedFlags >> 8) & 0xFF);
    }

    public boolean fillPosition(Size bounds) {
        return false;
    }

    public void load(DataInputStream dis) throws IOException {
        packedCoords &= ~0xFFFF;
        packedCoords |= dis.readShort();
        packedCoords &= 0xFFFF;
        packedCoords |= dis.readShort() << 16;
        packedFlags &= ~0x00FF;
        packedFlags |= dis.readByte();
        packedFlags &= ~0xFF00;
        packedFlags |= dis.readByte() << 8;
        dis.readByte();
    }
}
