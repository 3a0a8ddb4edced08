/*
 * Loads the pf_test move map through the real asset pipeline and checks TiledPathFinder on it:
 * shortest paths over open cells, empty paths to cut-off or blocked cells, and the border nodes in
 * the graph's outer columns that lead to the left and right zones. Each test gets a fresh Tpmap
 * and finder from loadMap.
 */
package com.garririx.game.maps.pathfinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.utils.HeadlessAssets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import packet.Static;

/**
 * maps/pf_test.tpmap opens, in the top-left corner, row 0 cols 0-4, row 1 cols 0 and 4, row 2 cols
 * 0-2 and 4, and the lone cell row 0 col 7; every other cell is blocked.
 */
public class TiledPathFinderTest {

    private static final Static.StaticZone ZONE = zone(100);
    private Tpmap map;
    private TiledPathFinder pathFinder;

    /**
     * All three zones share planet 1 and the pf_test map file; only the ids differ, and those ids
     * become the border nodes' zone ids.
     */
    private static Static.StaticZone zone(long id) {
        return Static.StaticZone.newBuilder().setId(id).setPlanetId(1).setMapFileName("pf_test").build();
    }

    /**
     * Assets are loaded before the map needs them, and updateMoveMap is called only after load, so
     * the finder's graph is built from the loaded move map.
     */
    @Before
    public void loadMap() {
        HeadlessAssets.load();
        map = new Tpmap();
        pathFinder = new TiledPathFinder(map);
        map.load(ZONE, zone(101), zone(102));
        pathFinder.updateMoveMap();
    }

    /** Graph node of the move-map cell at data row and column (row 0 is the top row). */
    private TiledNode cell(int row, int col) {
        // The graph has one extra column on each side and counts rows from the bottom, so data
        // column c is graph column c + 1 and data row r is graph row ROWS - r. For example,
        // cell(2, 0) is node (1, ROWS - 2).
        return pathFinder.getGraph().getNode(col + 1, Tpmap.ROWS - row);
    }

    private static List<Integer> positions(DefaultGraphPath<TiledNode> path) {
        List<Integer> list = new ArrayList<>();
        // Positions number the cells row by row across 20 columns, so row 2 col 0 is 40.
        for (TiledNode node : path) list.add(node.position);
        return list;
    }

    @Test
    public void findsTheShortestWalkablePathOrNone() {
        assertEquals(Arrays.asList(40, 41, 42), positions(pathFinder.find(cell(2, 0), cell(2, 2))));
        // Row 2 col 3 is blocked, so the path from col 2 to col 4 goes back to col 0, up through
        // row 1 to row 0, along row 0 and down column 4: 11 nodes.
        assertEquals(Arrays.asList(42, 41, 40, 20, 0, 1, 2, 3, 4, 24, 44),
                positions(pathFinder.find(cell(2, 2), cell(2, 4))));

        // Row 0 col 7 is open but has no open neighbour, and row 1 col 2 is blocked; both give an
        // empty path.
        assertEquals(0, pathFinder.find(cell(2, 0), cell(0, 7)).getCount());
        assertEquals(0, pathFinder.find(cell(2, 0), cell(1, 2)).getCount());
    }

    @Test
    public void sideBorderNodesLeadToTheNeighbourZonesOnlyWhenZonesCanChange() {
        TiledGraph graph = pathFinder.getGraph();
        assertTrue(map.canChangeZone());
        // Graph columns 0 and TOTAL_COLUMNS - 1 are the border columns; zone(101) was passed as
        // the left neighbour and zone(102) as the right.
        assertEquals(101, graph.getNode(0, 8).leftZoneId);
        assertEquals(102, graph.getNode(Tpmap.TOTAL_COLUMNS - 1, 8).rightZoneId);
        assertTrue(graph.getNode(0, Tpmap.ROWS).hasZone());
        assertFalse(graph.getNode(0, 0).hasZone());
        // Column 1 is the first data column and carries no zone.
        assertFalse(graph.getNode(1, 8).hasZone());
        // Map column -1 is the left border, which is walkable while a zone change is possible.
        assertTrue(map.walkable(-1, 8));

        // With its own zone on both sides no change is possible; the same graph object now reports
        // no zones, and the border is blocked.
        map.load(ZONE, ZONE, ZONE);
        assertFalse(map.canChangeZone());
        assertFalse(graph.getNode(0, 8).hasZone());
        assertFalse(graph.getNode(Tpmap.TOTAL_COLUMNS - 1, 8).hasZone());
        assertFalse(map.walkable(-1, 8));
    }
}
