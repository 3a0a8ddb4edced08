/*
 * Draws orthogonal Tiled maps through libGDX's OrthogonalTiledMapRenderer, but skips map objects
 * and replaces how tile layers are drawn. For each tile layer it works out which cells can fall
 * inside the view bounds. It then walks the rows from top to bottom and the columns from left to
 * right, building one textured quad per tile in the inherited vertex array and handing it to the
 * inherited batch. Flip flags and rotation are applied only by swapping texture coordinates
 * between the quad's corners, so corner positions never change.
 */
package com.garririx.game.renders;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

import com.badlogic.gdx.maps.MapLayer;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTile;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;

import com.badlogic.gdx.math.Rectangle;

public class OrthogonalMapRenderer extends OrthogonalTiledMapRenderer {
    public OrthogonalMapRenderer(TiledMap map) {
        super(map);
    }

    public OrthogonalMapRenderer(TiledMap map, float unitScale) {
        super(map, unitScale);
    }

    public OrthogonalMapRenderer(TiledMap map, Batch batch) {
        super(map, batch);
    }

    public OrthogonalMapRenderer(TiledMap map, float unitScale, Batch batch) {
        super(map, unitScale, batch);
    }

    @Override
    public void renderObjects(MapLayer layer) {
        // map objects are not drawn
    }

    @Override
    public void renderTileLayer(TiledMapTileLayer layer) {

        // Packed once per layer because every vertex of every tile uses the same colour; only the
        // alpha is scaled, by layer.getOpacity().
        final Color batchColor = batch.getColor();
        final float color = Color
            .toFloatBits(batchColor.r, batchColor.g, batchColor.b, batchColor.a * layer.getOpacity());

        final int layerWidth = layer.getWidth();
        final int layerHeight = layer.getHeight();

        final float layerTileWidth = layer.getTileWidth() * unitScale;
        final float layerTileHeight = layer.getTileHeight() * unitScale;

        final float layerOffsetX = layer.getRenderOffsetX() * unitScale;
        // offset in tiled is y down, so we flip it
        final float layerOffsetY = -layer.getRenderOffsetY() * unitScale;

        final Rectangle viewBounds = this.viewBounds;

        // Exclusive upper column index: the view's right edge plus one tile width, measured in
        // tiles and capped at the layer width. Example: view x 0, width 1280, tile width 32 and no
        // offset give (0 + 1280 + 32) / 32 = 41 columns, or fewer if the layer is narrower.
        // Columns left of the view are not skipped, because every row starts at column 0.
        final int col2 = Math.min(layerWidth,
            (int) ((viewBounds.x + viewBounds.width + layerTileWidth - layerOffsetX) / layerTileWidth));

        // Lowest row that can reach the view; rows below it are never visited. Example: view y 100
        // with tile height 32 gives 100 / 32 = 3, so rows 0 to 2 are skipped. A negative result is
        // clamped to 0.
        final int row1 = Math.max(0, (int) ((viewBounds.y - layerOffsetY) / layerTileHeight));

        // y is the bottom edge of the current row. It starts at layerHeight * tileHeight and drops
        // one tile height per row, so it stays aligned with row in the loop below.
        float y = layerHeight * layerTileHeight + layerOffsetY;

        // Shared 20-float scratch array holding four vertices of x, y, packed colour, u and v. It
        // is rewritten for every tile, so all swaps below must finish before that tile's draw
        // call.
        final float[] lvertices = this.vertices;

        // render tiles
        for (int row = layerHeight; row >= row1; row--) { // loop row by row

            // x restarts at the layer's horizontal offset on every row.
            float x = 0 * layerTileWidth + layerOffsetX;

            for (int col = 0; col < col2; col++) { // loop column by column on the row

                final TiledMapTileLayer.Cell cell = layer.getCell(col, row);

                // Empty cells still advance x, so later columns stay at col * tileWidth.
                if (cell == null) {
                    x += layerTileWidth;
                    continue;
                }

                final TiledMapTile tile = cell.getTile();

                // A cell without a tile draws nothing, but x is still advanced at the end of the
                // column.
                if (tile != null) {

                    final boolean flipX = cell.getFlipHorizontally();
                    final boolean flipY = cell.getFlipVertically();
                    final int rotations = cell.getRotation();

                    final TextureRegion region = tile.getTextureRegion();

                    // Corners are shifted 1 unit right and up, and the far corner is pushed 2 more
                    // units out, so each quad is larger than its region and overlaps its
                    // neighbours. Example: a 32-pixel region at x 0 with unitScale 1 spans 1 to
                    // 35, while the next tile starts at 33.
                    final float x1 = x + (tile.getOffsetX() * unitScale) + 1;
                    final float y1 = (y + (tile.getOffsetY() * unitScale)) + 1;

                    final float x2 = x1 + (region.getRegionWidth() * unitScale) + 2;
                    final float y2 = y1 + (region.getRegionHeight() * unitScale) + 2;

                    // v1 takes getV2 and v2 takes getV because y1 is the bottom edge and y2 the
                    // top.
                    final float u1 = region.getU();
                    final float v1 = region.getV2();
                    final float u2 = region.getU2();
                    final float v2 = region.getV();

                    // Corner order is bottom-left, top-left, top-right, bottom-right, and the
                    // index swaps below depend on it.
                    lvertices[0] = x1;
                    lvertices[1] = y1;
                    lvertices[2] = color;
                    lvertices[3] = u1;
                    lvertices[4] = v1;

                    lvertices[5] = x1;
                    lvertices[6] = y2;
                    lvertices[7] = color;
                    lvertices[8] = u1;
                    lvertices[9] = v2;

                    lvertices[10] = x2;
                    lvertices[11] = y2;
                    lvertices[12] = color;
                    lvertices[13] = u2;
                    lvertices[14] = v2;

                    lvertices[15] = x2;
                    lvertices[16] = y1;
                    lvertices[17] = color;
                    lvertices[18] = u2;
                    lvertices[19] = v1;

                    // A horizontal flip swaps u between the left corners (indices 3 and 8) and the
                    // right corners (13 and 18).
                    if (flipX) {
                        float temp = lvertices[3];
                        lvertices[3] = lvertices[13];
                        lvertices[13] = temp;
                        temp = lvertices[8];
                        lvertices[8] = lvertices[18];
                        lvertices[18] = temp;
                    }
                    // A vertical flip swaps v between bottom-left and top-left (4 and 9) and
                    // between top-right and bottom-right (14 and 19).
                    if (flipY) {
                        float temp = lvertices[4];
                        lvertices[4] = lvertices[9];
                        lvertices[9] = temp;
                        temp = lvertices[14];
                        lvertices[14] = lvertices[19];
                        lvertices[19] = temp;
                    }
                    // Rotation runs after flipping, so it acts on the already flipped coordinates.
                    // Case 1 gives each corner the texture coordinates of the next corner in the
                    // order above, case 3 gives it those of the previous corner, and case 2 swaps
                    // diagonal corners. Any other value leaves the quad unrotated.
                    if (rotations != 0) {
                        switch (rotations) {
                            case 1:
                                float tempV = lvertices[4];
                                lvertices[4] = lvertices[9];
                                lvertices[9] = lvertices[14];
                                lvertices[14] = lvertices[19];
                                lvertices[19] = tempV;

                                float tempU = lvertices[3];
                                lvertices[3] = lvertices[8];
                                lvertices[8] = lvertices[13];
                                lvertices[13] = lvertices[18];
                                lvertices[18] = tempU;
                                break;
                            case 2:
                                tempU = lvertices[3];
                                lvertices[3] = lvertices[13];
                                lvertices[13] = tempU;
                                tempU = lvertices[8];
                                lvertices[8] = lvertices[18];
                                lvertices[18] = tempU;
                                tempV = lvertices[4];
                                lvertices[4] = lvertices[14];
                                lvertices[14] = tempV;
                                tempV = lvertices[9];
                                lvertices[9] = lvertices[19];
                                lvertices[19] = tempV;
                                break;
                            case 3:
                                tempV = lvertices[4];
                                lvertices[4] = lvertices[19];
                                lvertices[19] = lvertices[14];
                                lvertices[14] = lvertices[9];
                                lvertices[9] = tempV;

                                tempU = lvertices[3];
                                lvertices[3] = lvertices[18];
                                lvertices[18] = lvertices[13];
                                lvertices[13] = lvertices[8];
                                lvertices[8] = tempU;
                                break;
                        }
                    }
                    // Offset 0 and count 20 draw exactly the one quad just filled.
                    batch.draw(region.getTexture(), lvertices, 0, 20);
                }
                x += layerTileWidth;
            }
            y -= layerTileHeight;
        }
    }

}
