/*
 * A static map tile that also keeps its atlas registration point as original offsets, separate
 * from the render offsets it inherits. Tpmap copies one tile per placed cell and derives the
 * render offsets from these values.
 */
package com.garririx.game.maps;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import com.badlogic.gdx.maps.tiled.tiles.StaticTiledMapTile;

/**
 * Tile of the game map
 */
public class TpmapTile extends StaticTiledMapTile {

    private float originalOffsetX,
            originalOffsetY;
    private boolean fogOfWar;

    public TpmapTile(TextureRegion region) {
        super(region);
    }

    /**
     * Copies the original offsets as well, so each placement can compute its own render offsets.
     */
    public TpmapTile(TpmapTile tile) {
        super(tile);
        setOriginalOffsetX(tile.originalOffsetX);
        setOriginalOffsetY(tile.originalOffsetY);
    }

    public float getOriginalOffsetX() {
        return originalOffsetX;
    }

    public float getOriginalOffsetY() {
        return originalOffsetY;
    }

    public boolean isFogOfWar() {
        return fogOfWar;
    }

    public void setFogOfWar(boolean fogOfWar) {
        this.fogOfWar = fogOfWar;
    }

    public void setOriginalOffsetX(float originalOffsetX) {
        this.originalOffsetX = originalOffsetX;
    }

    public void setOriginalOffsetY(float originalOffsetY) {
        this.originalOffsetY = originalOffsetY;
    }
}
