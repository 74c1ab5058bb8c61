/*
 * Draws a scrolling tile map as a Sprite: update marks it visible and registers it in the active
 * list, and paint turns the 12-bit fixed-point scroll offset into the range of map cells that
 * covers the view, then blits each non-empty cell from one or two tile sheets. The map's scaleX
 * and scaleY scale only the part of the offset beyond half the view, so the layer can scroll at
 * its own rate.
 */
package main;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileLayer extends Sprite {
    private int cellWidth, cellHeight, mapColumns, mapRows, tilesPerRow, offsetX, offsetY;
    private boolean visible;
    private Image[] tileImages = new Image[2];
    private FrameRecord map;

    public TileLayer(int priority, FrameRecord map, Image tileImage, int cellW, int cellH, int mapCols, int mapRows) {
        this.priority = priority;
        this.map = map;
        if (tileImage != null) {
            this.tileImages[0] = tileImage;
            this.cellWidth = cellW;
            this.cellHeight = cellH;
            // The tile sheet is read as rows of tilesPerRow cells, numbered left to right.
            this.tilesPerRow = tileImages[0].getWidth() / cellWidth;
        }
        this.mapColumns = mapCols;
        this.mapRows = mapRows;
        // The start offset is 480 units on both axes, in 12-bit fixed point.
        setOffset(480 << 12, 480 << 12);
        this.visible = false;
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final int getOffsetX() { return offsetX; }
    public final int getOffsetY() { return offsetY; }

    public final void update() {
        visible = true;
        Sprite.addToActive(this);
    }

    public final void paint(Graphics g) {
        FrameRecord map = this.map;
        short[][] tileData = map.tiles;

        // Nothing is drawn without tile data.
        if (tileImages == null || this.map == null || tileData == null) {
            return;
        }

        int startOffsetX = offsetX;
        int startOffsetY = offsetY;

        int minOffsetX = (mapColumns / 2) << 12;
        int minOffsetY = (mapRows / 2) << 12;

        // Below half the view the offset is clamped, so the map's edge stays at the view's edge.
        int adjustedOffsetX = startOffsetX < minOffsetX ? 0 : startOffsetX - minOffsetX;
        int adjustedOffsetY = startOffsetY < minOffsetY ? 0 : startOffsetY - minOffsetY;

        int scaleX = this.map.scaleX;
        int scaleY = this.map.scaleY;

        if (scaleX != 4096) {
            // A scale of 4096 means one to one, so the multiplication is skipped.
            adjustedOffsetX = ImageMath.multiplyByShifts(adjustedOffsetX, scaleX);
        }
        if (scaleY != 4096) {
            adjustedOffsetY = ImageMath.multiplyByShifts(adjustedOffsetY, scaleY);
        }

        Vec2 adjustedPos = new Vec2(adjustedOffsetX + minOffsetX, adjustedOffsetY + minOffsetY);
        int centerTileX = adjustedPos.x >> 12;
        int centerTileY = adjustedPos.y >> 12;

        int halfCols = mapColumns / 2;
        int halfRows = mapRows / 2;

        // One cell more than the span divides into covers a partly shown cell at the edges;
        // mapColumns 240 with 16-pixel cells gives 16 columns.
        int tilesX = mapColumns / cellWidth + 1;
        int tilesY = mapRows / cellHeight + 1;

        tilesX = tilesX > this.map.columns ? this.map.columns : tilesX;
        tilesY = tilesY > this.map.rows ? this.map.rows : tilesY;

        // Worked through with mapColumns 240, cellWidth 16, offset 480 << 12 and scale 4096:
        // centerTileX is 480, startTileX is (480 - 120) / 16 = 22, and drawOffsetX is the anchor x
        // minus 360 % 16 = 8, so the first column begins 8 pixels to the left of the anchor.
        int startTileX = (centerTileX - halfCols) / cellWidth;
        int startTileY = (centerTileY - halfRows) / cellHeight;

        startTileX = startTileX < 0 ? 0 : startTileX;
        startTileY = startTileY < 0 ? 0 : startTileY;

        int endTileX = startTileX + tilesX;
        // Near the right or bottom edge the count is cut so the reads stay inside map.columns and
        // map.rows.
        if (endTileX >= this.map.columns) {
            tilesX = this.map.columns - startTileX;
        }

        int endTileY = startTileY + tilesY;
        if (endTileY >= this.map.rows) {
            tilesY = this.map.rows - startTileY;
        }

        Vec2 thisPos = getAnchoredPosition();
        int drawOffsetX = (thisPos.x >> 12) - ((centerTileX - halfCols) % cellWidth);
        int drawOffsetY = (thisPos.y >> 12) - ((centerTileY - halfRows) % cellHeight);

        Image tileImage = tileImages[0];

        for (int row = 0; row < tilesY; row++) {
            for (int col = 0; col < tilesX; col++) {
                int tileValue = tileData[startTileY + row][startTileX + col];
                // Tile value 0 marks an empty cell and is skipped.
                if (tileValue != 0) {
                    // with a second sheet, every 192 tiles continue on the next image
                    if (tileImages[1] != null) {
                        tileImage = tileImages[tileValue / 192];
                        tileValue = tileValue % 192;
                    }
                    // With 12 tiles per row and 16-pixel cells, value 30 is taken from column 6,
                    // row 2, that is from source x 96 and y 32.
                    int srcX = (tileValue % tilesPerRow) * cellWidth;
                    int srcY = (tileValue / tilesPerRow) * cellHeight;
                    BareKnuckleGame.drawSprite(g, tileImage, col * cellWidth + drawOffsetX, row * cellHeight + drawOffsetY, srcX, srcY, cellWidth, cellHeight);
                }
            }
        }
    }
}
