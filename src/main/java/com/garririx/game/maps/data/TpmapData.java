/*
 * Holds map layers, each with a class name, depth and tiles, plus a two-dimensional movement grid.
 * getTileByPos scans every tile of a layer for a matching pos, ignoring the map keys, and returns
 * null when none matches.
 */
package com.garririx.game.maps.data;

import java.util.HashMap;
import java.util.List;

public class TpmapData {

    public List<LayerData> layers;
    public int[][] moveMap;

    public static class LayerData {
        public String className;
        public int depth;
        public HashMap<Integer, TileData> tiles;

        public TileData getTileByPos(int pos) {
            for (TileData t: tiles.values()) {
                if (t.pos == pos) return t;
            }
            return null;
        }
    }

    public static class TileData {
        public int frame;
        public int pos;
        public int oX;
        public int oY;

    }
}
