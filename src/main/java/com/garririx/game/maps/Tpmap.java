/*
 * Builds a three-layer tile map for one zone: ROWS by COLUMNS cells inside a one-cell border, a
 * scene2d group holding objects and entities, and a parallel grid of movement nodes. The
 * constructor makes tile sets from four atlases, an empty cell for every layer position and
 * non-walkable nodes. load then fills the inner cells from the zone's data, the border columns
 * from the neighbours' edge columns, the walkability grid and the zone links on border nodes.
 * Cells are only overwritten, so tiles that a new zone lacks remain until clearObjects empties
 * every cell.
 */
package com.garririx.game.maps;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.maps.data.AdobeAtlas;
import com.garririx.game.maps.data.TpmapData;
import com.garririx.game.maps.entity.Entity;
import com.garririx.game.maps.entity.TpmapObject;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;

import com.badlogic.gdx.maps.MapLayer;

import com.badlogic.gdx.math.GridPoint2;

import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMapTileSet;

import java.util.Comparator;
import java.util.Map;

import packet.Static;

/**
 * Map of location
 */
public class Tpmap extends TiledMap {

    /**
     * Position p of a zone lies in column p % COLUMNS and in row p / COLUMNS, counted from the
     * top.
     */
    public static final int ROWS = 15;
    public static final int COLUMNS = 20;
    /**
     * The node loop in the constructor uses TOP_BORDER for both the top and the bottom end.
     */
    public static final int TOP_BORDER = 1;
    public static final int BOTTOM_BORDER = 1;
    /**
     * The tile layers and the node grid use these sizes, 22 by 17, and their index 0 is border.
     */
    public static final int TOTAL_COLUMNS = COLUMNS + 2;
    public static final int TOTAL_ROWS = ROWS + 2;
    public static final int TILE_WIDTH = 64;
    public static final int TILE_HEIGHT = 64;
    public static final int FOG_OF_WAR = 1;

    /**
     * Layer names double as tile set names and are matched against the layer class names in zone
     * data. Only the first three get tile layers, so a data layer named FOURTH_LAYER_NAME finds no
     * layer and is read as objects, using its tile set.
     */
    public static final String FIRST_LAYER_NAME = "SubstrateTiles";
    public static final String SECOND_LAYER_NAME = "SubstrateDecoration";
    public static final String THIRD_LAYER_NAME = "SubstrateObjects";
    public static final String FOURTH_LAYER_NAME = "MapObjects";
    private Assets assets = Assets.getInstance();
    private Storage storage = Storage.getInstance();
    /**
     * Pixel size including the border is 22 * 64 = 1408 by 17 * 64 = 1088. The setters change only
     * these fields, not the layers.
     */
    private int width = TOTAL_COLUMNS * TILE_WIDTH;
    private int height = TOTAL_ROWS * TILE_HEIGHT;
    /**
     * Holds map objects from loadObjects and entities from addEntity. Its child order is the draw
     * order, which SortObjects sets.
     */
    private Group objectsLayer;
    /**
     * Set by load. It also makes walkable report the columns just past the border as open.
     */
    private boolean canChangeZone = false;
    /**
     * Holds only the objects built by loadObjects, which getMapObject searches. Entities are not
     * included.
     */
    private Array<TpmapObject> mapObjects;
    /**
     * Matrix of movement nodes, TOTAL_ROWS * TOTAL_COLUMNS
     */
    private TiledNode[][] moveMap;
    /**
     * A single runnable, reused by every sortObjects call.
     */
    private SortObjects sortRunnable;

    public Tpmap() {
        AdobeAtlas atlas = assets.get("maps/grass.json", AdobeAtlas.class);
        getTileSets().addTileSet(createTileSet(FIRST_LAYER_NAME, atlas));
        atlas = assets.get("maps/aqua.json", AdobeAtlas.class);
        getTileSets().addTileSet(createTileSet(SECOND_LAYER_NAME, atlas));
        atlas = assets.get("maps/stones.json", AdobeAtlas.class);
        getTileSets().addTileSet(createTileSet(THIRD_LAYER_NAME, atlas));
        atlas = assets.get("maps/trees.json", AdobeAtlas.class);
        getTileSets().addTileSet(createTileSet(FOURTH_LAYER_NAME, atlas));

        // MapObjects has a tile set but no layer, which load relies on to tell object data apart.
        getLayers().add(createTileLayer(FIRST_LAYER_NAME));
        getLayers().add(createTileLayer(SECOND_LAYER_NAME));
        getLayers().add(createTileLayer(THIRD_LAYER_NAME));

        mapObjects = new Array<TpmapObject>();

        objectsLayer = new Group();
        moveMap = new TiledNode[TOTAL_ROWS][TOTAL_COLUMNS];
        // row runs from -1 to ROWS and col from -1 to COLUMNS, so index row + 1, col + 1 covers
        // the whole 17 by 22 grid with border at the edges.
        for (int row = -TOP_BORDER; row < ROWS + TOP_BORDER; row++) {
            // Row 0 is the bottom row and holds the last COLUMNS positions
            int position = (ROWS - 1) * COLUMNS - row * COLUMNS;
            // Inner columns take consecutive positions from (ROWS - 1 - row) * COLUMNS, so row 14
            // gets 0 to 19. Border nodes get -1.
            for (int col = -1; col < TOTAL_COLUMNS - 1; col++) {
                TiledNode node = new TiledNode(col, row, COLUMNS);
                if (col >= 0 && col < COLUMNS && row >= 0 && row < ROWS) {
                    node.position = position;
                    position++;
                } else {
                    node.position = -1;
                }
                // Every node starts blocked. load sets inner walkability from zone data, and
                // border nodes stay blocked.
                node.walkable = false;
                moveMap[row + 1][col + 1] = node;
            }
        }

        sortRunnable = new SortObjects(this);
    }

    /**
     * Every position gets an empty, unflipped cell, so getCell never returns null inside the grid.
     * load and clearObjects call setTile on cells without checking.
     */
    private TiledMapTileLayer createTileLayer(String name) {
        TiledMapTileLayer layer = new TiledMapTileLayer(TOTAL_COLUMNS, TOTAL_ROWS, TILE_WIDTH, TILE_HEIGHT);

        layer.setName(name);
        layer.setOpacity(1);
        layer.setVisible(true);
        layer.setOffsetX(0);
        layer.setOffsetY(0);

        for (int y = 0; y < layer.getHeight(); y++) {
            for (int x = 0; x < layer.getWidth(); x++) {
                TiledMapTileLayer.Cell cell = new TiledMapTileLayer.Cell();
                cell.setFlipHorizontally(false);
                cell.setFlipVertically(false);
                layer.setCell(x, y, cell);
            }
        }

        return layer;
    }

    /**
     * Each atlas frame becomes a tile whose registration point is kept as its original offsets.
     * The id is the name's last four characters as a number plus one, so a name ending in 0007
     * gets id 8, the id that tileData.frame looks up. A name without four trailing digits makes
     * parseInt throw.
     */
    private TiledMapTileSet createTileSet(String layerName, AdobeAtlas atlas) {
        TiledMapTileSet tileSet = new TiledMapTileSet();
        tileSet.setName(layerName);
        for (Map.Entry<String, AdobeAtlas.FrameData> entry : atlas.frames.entrySet()) {
            String name = entry.getKey();
            AdobeAtlas.FrameData frame = entry.getValue();
            TpmapTile tile = new TpmapTile(atlas.atlas.findRegion(name));
            tile.setOriginalOffsetX(frame.regPoint.x);
            tile.setOriginalOffsetY(frame.regPoint.y);
            int id = Integer.parseInt(name.substring(name.length() - 4)) + 1;
            tileSet.putTile(id, tile);
        }
        return tileSet;
    }

    /**
     * Converts a tile position index into map cell coordinates
     */
    public static GridPoint2 getPosition(int tilePos) {
        // Position 0 maps to (1, 15), the top-left inner cell, and 299 maps to (20, 1), the
        // bottom-right one. The + 1 skips the border column, and ROWS - row flips rows so that y
        // grows upward.
        int col = tilePos % Tpmap.COLUMNS;
        int row = tilePos / Tpmap.COLUMNS;
        return new GridPoint2(col + 1, ROWS - row);
    }

    /**
     * Loads objects too. The four-argument form with sort false skips objects.
     */
    public void load(Static.StaticZone zone, Static.StaticZone leftNeighbour, Static.StaticZone rightNeighbour) {
        load(zone, leftNeighbour, rightNeighbour, true);
    }

    /**
     * Zone data supplies the inner cells, the neighbours supply the border columns and the zone's
     * grid sets walkability. Despite its name, sort only decides whether objects are loaded.
     */
    public void load(Static.StaticZone zone, Static.StaticZone leftNeighbour, Static.StaticZone rightNeighbour, boolean sort) {
        TpmapData data = assets.get(storage.zone.getPath(zone), TpmapData.class);
        // True only when both neighbours exist and the left one differs from the zone. The right
        // neighbour's id is not compared.
        canChangeZone = leftNeighbour != null && rightNeighbour != null && leftNeighbour.getId() != zone.getId() ? true : false;
        /** If no zone changing then use only this zone info **/
        Static.StaticZone lefto = canChangeZone ? leftNeighbour : zone;
        // Without a zone change both borders are read from this zone, so the left border shows its
        // own rightmost column and the right border shows its leftmost.
        Static.StaticZone righto = canChangeZone ? rightNeighbour : zone;
        /** Iterating through layers to get only needed data **/
        for (TpmapData.LayerData layerData : data.layers) {
            MapLayer layer = getLayers().get(layerData.className);
            if (layer == null) {
                // Every data layer after the first one without a tile layer is ignored here.
                break;
            }
            boolean substrateTiles = FIRST_LAYER_NAME.equals(layer.getName());
            TiledMapTileSet tileSet = getTileSets().getTileSet(layerData.className);
            for (TpmapData.TileData tileData : layerData.tiles.values()) {
                GridPoint2 pos = getPosition(tileData.pos);
                TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                TiledMapTileLayer.Cell cell = tileLayer.getCell(pos.x, pos.y);

                // Each cell gets its own copy, so the offsets set below stay with this placement.
                // The tile set's entry, shared by every use of the frame, is left unchanged.
                TpmapTile tile = new TpmapTile((TpmapTile) tileSet.getTile(tileData.frame));
                tile.setOffsetX(-tile.getOriginalOffsetX() + tileData.oX);

                cell.setTile(tile);

                if (substrateTiles) {
                    /** Edge row tiles are also copied into the outer border row **/
                    if (pos.y == 1) {
                        tileLayer.getCell(pos.x, 0).setTile(tile);
                    } else if (pos.y == ROWS) {
                        tileLayer.getCell(pos.x, ROWS + 1).setTile(tile);
                    }
                    // This runs after the tile is copied into the border row, but that row holds
                    // the same tile object, so both cells get the offset. Ground tiles ignore the
                    // original Y offset, so a 96-pixel region with oY 0 sits at 64 - 96 = -32.
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() - tileData.oY);
                } else {
                    // Other layers add the registration point. A 128-pixel region with original Y
                    // offset 100 and oY 10 gets 64 - 128 + 100 - 10 = 26.
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() + tile.getOriginalOffsetY() - tileData.oY);
                }
            }
        }

        /** Load objects **/
        for (TpmapData.LayerData layerData : data.layers) {
            MapLayer layer = getLayers().get(layerData.className);
            // Objects come from the first data layer that has no tile layer.
            if (layer == null) {
                /** Objects are on last layer, no layers are left, so just load objects and go out **/
                if (sort) {
                    loadObjects(objectsLayer, layerData);
                }
                break;
            }
        }

        uodateFogOfWar();

        /** Left neighbour **/
        TpmapData leftData = assets.get(storage.zone.getPath(lefto), TpmapData.class);
        for (TpmapData.LayerData layerData : leftData.layers) {
            MapLayer layer = getLayers().get(layerData.className);
            if (layer == null) {
                break;
            }
            boolean substrateTiles = FIRST_LAYER_NAME.equals(layer.getName());
            TiledMapTileSet tileSet = getTileSets().getTileSet(layerData.className);
            // i = 19, 39, ..., 299 is column 19 of each row, the left neighbour's rightmost
            // column, drawn into border column 0 at the same height.
            for (int i = 19; i < ROWS * COLUMNS; i += COLUMNS) {
                TpmapData.TileData tileData = layerData.getTileByPos(i);
                // A row the neighbour has no tile for keeps whatever its border cell held before.
                if (tileData == null) {
                    continue;
                }
                GridPoint2 pos = getPosition(tileData.pos);
                TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                TiledMapTileLayer.Cell cell = tileLayer.getCell(0, pos.y);

                TpmapTile tile = new TpmapTile((TpmapTile) tileSet.getTile(tileData.frame));
                tile.setOffsetX(-tile.getOriginalOffsetX() + tileData.oX);

                cell.setTile(tile);

                if (substrateTiles) {
                    /** Edge row tiles are also copied into the outer border row **/
                    if (pos.y == 1) {
                        tileLayer.getCell(0, 0).setTile(tile);
                    } else if (pos.y == ROWS) {
                        tileLayer.getCell(0, ROWS + 1).setTile(tile);
                    }
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() - tileData.oY);
                } else {
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() + tile.getOriginalOffsetY() - tileData.oY);
                }
            }
        }

        /** Right neighbour **/
        TpmapData rightData = assets.get(storage.zone.getPath(righto), TpmapData.class);
        for (TpmapData.LayerData layerData : rightData.layers) {
            MapLayer layer = getLayers().get(layerData.className);
            if (layer == null) {
                break;
            }
            boolean substrateTiles = FIRST_LAYER_NAME.equals(layer.getName());
            TiledMapTileSet tileSet = getTileSets().getTileSet(layerData.className);
            // i = 0, 20, ..., 280 is column 0 of each row, the right neighbour's leftmost column,
            // drawn into border column COLUMNS + 1.
            for (int i = 0; i < ROWS * COLUMNS; i += COLUMNS) {
                TpmapData.TileData tileData = layerData.getTileByPos(i);
                if (tileData == null) {
                    continue;
                }
                GridPoint2 pos = getPosition(tileData.pos);
                TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                TiledMapTileLayer.Cell cell = tileLayer.getCell(COLUMNS + 1, pos.y);

                TpmapTile tile = new TpmapTile((TpmapTile) tileSet.getTile(tileData.frame));
                tile.setOffsetX(-tile.getOriginalOffsetX() + tileData.oX);

                cell.setTile(tile);

                if (substrateTiles) {
                    /** Edge row tiles are also copied into the outer border row **/
                    if (pos.y == 1) {
                        tileLayer.getCell(COLUMNS + 1, 0).setTile(tile);
                    } else if (pos.y == ROWS) {
                        tileLayer.getCell(COLUMNS + 1, ROWS + 1).setTile(tile);
                    }
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() - tileData.oY);
                } else {
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() + tile.getOriginalOffsetY() - tileData.oY);
                }
            }
        }

        // Data row 0 is the top row and lands in node row ROWS, while data row 14 lands in node
        // row 1. A value of 0 means walkable and any other value means blocked. Nodes the grid
        // does not cover keep their previous value.
        for (int row = 0; row < data.moveMap.length; row++) {
            for (int col = 0; col < data.moveMap[row].length; col++) {
                moveMap[ROWS - row][col + 1].walkable = data.moveMap[row][col] == 0;
            }
        }

        for (int i = 0; i < ROWS; i++) {
            // Border nodes on rows 1 to ROWS record the zone that a step off that edge leads to,
            // or 0 when the zone cannot change. Corner rows 0 and ROWS + 1 get no link.
            getNode(0, i + 1).leftZoneId = canChangeZone ? lefto.getId() : 0L;
            getNode(COLUMNS + 1, i + 1).rightZoneId = canChangeZone ? righto.getId() : 0L;
        }
    }

    /**
     * Entities share the group with map objects, so sortObjects orders them together. They are not
     * added to mapObjects.
     */
    public void addEntity(Actor entity) {
        objectsLayer.addActor(entity);
    }

    public boolean canChangeZone() {
        return canChangeZone;
    }

    /**
     * Empties every cell of every layer, border included, and drops all actors and map objects.
     * The node grid and canChangeZone are left as they are.
     */
    public void clearObjects() {
        for (MapLayer mapLayer : getLayers()) {
            TiledMapTileLayer layer = (TiledMapTileLayer) mapLayer;
            for (int y = 0; y < TOTAL_ROWS; y++) {
                for (int x = 0; x < TOTAL_COLUMNS; x++) {
                    layer.getCell(x, y).setTile(null);
                }
            }
        }
        objectsLayer.clear();
        mapObjects.clear();
    }

    /**
     * Writes the zone's tiles into the map's own cells, as load does, replacing the current tiles.
     * It then adds to group one actor per layer for the cell at tileCol, tileRow and its four
     * orthogonal neighbours. These are zone coordinates, with row 0 at the bottom.
     */
    public void display5Tiles(Static.StaticZone zone, int tileCol, int tileRow, final Group group) {
        TpmapData data = assets.get(storage.zone.getPath(zone), TpmapData.class);
        /** Iterating through layers to get only needed data **/
        for (TpmapData.LayerData layerData : data.layers) {
            MapLayer layer = getLayers().get(layerData.className);
            if (layer == null) {
                break;
            }
            boolean substrateTiles = FIRST_LAYER_NAME.equals(layer.getName());
            TiledMapTileSet tileSet = getTileSets().getTileSet(layerData.className);
            for (TpmapData.TileData tileData : layerData.tiles.values()) {
                GridPoint2 pos = getPosition(tileData.pos);
                TiledMapTileLayer tileLayer = (TiledMapTileLayer) layer;
                TiledMapTileLayer.Cell cell = tileLayer.getCell(pos.x, pos.y);

                TpmapTile tile = new TpmapTile((TpmapTile) tileSet.getTile(tileData.frame));
                tile.setOffsetX(-tile.getOriginalOffsetX() + tileData.oX);

                cell.setTile(tile);

                if (substrateTiles) {
                    /** Edge row tiles are also copied into the outer border row **/
                    if (pos.y == 1) {
                        tileLayer.getCell(pos.x, 0).setTile(tile);
                    } else if (pos.y == ROWS) {
                        tileLayer.getCell(pos.x, ROWS + 1).setTile(tile);
                    }
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() - tileData.oY);
                } else {
                    tile.setOffsetY(TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() + tile.getOriginalOffsetY() - tileData.oY);
                }
            }
        }

        int tilesToShow[][] = {
                {0, 0},
                {0, -1},
                {0, 1},
                {-1, 0},
                {1, 0}
        };

        // Neighbours outside the zone are logged and skipped, so a corner cell shows three tiles.
        for (int tIdx = 0; tIdx < 5; tIdx++) {
            int currentTileCol = tileCol + tilesToShow[tIdx][0];
            int currentTileRow = tileRow + tilesToShow[tIdx][1];
            
            // Check if we're within valid map bounds
            if (currentTileCol < 0 || currentTileCol >= COLUMNS || 
                currentTileRow < 0 || currentTileRow >= ROWS) {
                // This tile is at the zone border, skip it
                Gdx.app.log(this.getClass().getSimpleName(), 
                         "Tile (" + currentTileCol + ", " + currentTileRow + ") skipped: outside map bounds [0.." + 
                         (COLUMNS-1) + "] \u00d7 [0.." + (ROWS-1) + "]");
                continue;
            }
            
            // Convert to Tiled coordinates
            final int revTileCol = currentTileCol + 1;
            // Adding 1 skips the border, so zone cell (0, 0) becomes layer cell (1, 1), the
            // bottom-left inner cell.
            final int revTileRow = currentTileRow + 1;
            // The tiles sit in a 3 x 3 grid of 64-pixel slots with the centre at (64, 64). Column
            // -1 gives x 0 and column +1 gives x 128; row -1 gives y 0 and row +1 gives y 128.
            final float tileOffsetX = tilesToShow[tIdx][0] * TILE_WIDTH + TILE_WIDTH;
            final float tileOffsetY = tilesToShow[tIdx][1] * TILE_HEIGHT + TILE_HEIGHT;
            
            // Paint all 3 layers
            for (int layerIdx = 0; layerIdx < 3; layerIdx++) {
                // Layers 0 to 2 are added in order, so within each slot the ground is drawn first
                // and the stones last.
                MapLayer layer = getLayers().get(layerIdx);
                if (!(layer instanceof TiledMapTileLayer)) continue;
                
                TiledMapTileLayer.Cell cell = ((TiledMapTileLayer) layer).getCell(revTileCol, revTileRow);
                if (cell == null || cell.getTile() == null) continue;
                
                // The actor keeps this tile object. A later load puts new copies into the cells
                // and does not change what this actor draws.
                final TpmapTile tile = (TpmapTile) cell.getTile();
                Actor tileActor = new Actor() {
                    @Override
                    public void draw(Batch batch, float parentAlpha) {
                        // Draws at the slot plus the tile's offsets and ignores the actor's
                        // position, scale and parentAlpha.
                        float xx = tileOffsetX + tile.getOffsetX();
                        float yy = tileOffsetY + tile.getOffsetY();
                        batch.draw(tile.getTextureRegion(), xx, yy);
                    }
                };

                tileActor.setBounds(tileOffsetX, tileOffsetY, TILE_WIDTH, TILE_HEIGHT);
                group.addActor(tileActor);
            }
        }
    }

    public int getHeight() {
        return height;
    }

    /**
     * A linear search by position index. It returns null when nothing is there.
     */
    public TpmapObject getMapObject(int pos) {
        for (TpmapObject object : mapObjects) {
            if (object.getPosition() == pos) {
                return object;
            }
        }
        return null;
    }

    /**
     * Coordinates include the border, so col 0, col COLUMNS + 1, row 0 and row ROWS + 1 are border
     * nodes.
     */
    public TiledNode getNode(int col, int row) {
        if (col < 0 || row < 0 || col >= TOTAL_COLUMNS || row >= TOTAL_ROWS) {
            return null;
        }
        return moveMap[row][col];
    }

    public Group getObjectsLayer() {
        return objectsLayer;
    }

    public int getWidth() {
        return width;
    }

    /**
     * For position 0, cell (1, 15), the object gets x = 64 + oX and y = 960 + oY.
     */
    private void loadObjects(Group objectsLayer, TpmapData.LayerData layerData) {
        TiledMapTileSet tileSet = getTileSets().getTileSet(layerData.className);

        for (TpmapData.TileData tileData : layerData.tiles.values()) {
            GridPoint2 pos = getPosition(tileData.pos);

            TpmapTile tile = new TpmapTile((TpmapTile) tileSet.getTile(tileData.frame));

            TpmapObject object = new TpmapObject(tile.getTextureRegion());
            object.setPosition(tileData.pos);
            /**
             * Actor's X,Y in scene coordinates define its bounds box bottom-left corner,
             * not the corner of the texture.
             */
            float oX = -tile.getOriginalOffsetX() + tileData.oX;
            // Uses the same Y rule as non-ground tiles in load, so objects line up with the tile
            // layers.
            float oY = TILE_HEIGHT - tile.getTextureRegion().getRegionHeight() + tile.getOriginalOffsetY() - tileData.oY;

            object.setX(pos.x * TILE_WIDTH + oX);
            object.setY(pos.y * TILE_HEIGHT + oY);

            objectsLayer.addActor(object);
            mapObjects.add(object);
        }
    }

    /**
     * Removes the actor from whatever parent holds it.
     */
    public void removeEntity(Actor entity) {
        entity.remove();
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void sortObjects() {
        // Sorting is deferred to a later frame on the render thread. Repeated calls before then
        // each queue the same runnable.
        Gdx.app.postRunnable(sortRunnable);
    }

    /**
     * Orders the group so that higher Y comes first. A Group draws its children in order, so lower
     * actors are drawn over higher ones. Between two entities at equal Y the lower priority comes
     * first, and any other tie compares equal.
     */
    public static class SortObjects implements Runnable {

        private final Tpmap map;

        public SortObjects(Tpmap map) {
            this.map = map;
        }

        @Override
        public void run() {
            map.getObjectsLayer().getChildren().sort(new Comparator<Actor>() {
                @Override
                public int compare(Actor actor, Actor other) {
                    if (actor.getY() > other.getY()) {
                        return -1;
                    } else if (actor.getY() < other.getY()) {
                        return 1;
                    } else if (actor instanceof Entity && other instanceof Entity) {
                        Entity first = (Entity) actor;
                        Entity second = (Entity) other;
                        if (first.getPriority() < second.getPriority()) {
                            return -1;
                        } else if (first.getPriority() > second.getPriority()) {
                            return 1;
                        }
                    }
                    return 0;
                }
            });
        }
    }

    private void uodateFogOfWar() {
    }

    /**
     * Uses the same coordinates as getNode. When the zone can change, columns -1 and
     * TOTAL_COLUMNS, one step past either border, are open on every row.
     */
    public boolean walkable(int col, int row) {
        if (canChangeZone && (col == -1 || col == TOTAL_COLUMNS)) {
            return true;
        } else if (col < 0 || row < 0 || col >= TOTAL_COLUMNS || row >= TOTAL_ROWS) {
            return false;
        }
        return moveMap[row][col].walkable;
    }
}
