package main;

/**
 * A tile map: tiles[row][column], 0 is empty; scaleX and scaleY are 20.12 parallax factors.
 */
public final class FrameRecord {
    public short[][] tiles;
    public int columns;
    public int rows;
    public int scaleX;
    public int scaleY;

    public FrameRecord(short[][] tiles, int scaleX, int scaleY) {
        this.tiles = tiles;
        this.rows = tiles.length;
        // An empty map has no rows, so columns is 0 instead of reading tiles[0].
        this.columns = tiles.length == 0 ? 0 : tiles[0].length;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
