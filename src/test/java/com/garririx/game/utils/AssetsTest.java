/*
 * Loads the assets once through HeadlessAssets and checks that each project loader (Adobe atlas,
 * tpmap, Spine skeleton) yields data with the expected sizes and values. It then checks that the
 * Assets helpers return drawables, nine-patches and region lists from the common atlas, including
 * what they do for an unknown region name.
 */
package com.garririx.game.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.SkeletonData;
import com.garririx.game.maps.data.AdobeAtlas;
import com.garririx.game.maps.data.TpmapData;

import org.junit.Test;

public class AssetsTest {

    @Test
    public void projectLoadersReadTheirFormats() {
        Assets assets = HeadlessAssets.load();

        AdobeAtlas grass = assets.get(Constants.GRASS_IMAGE_PATH, AdobeAtlas.class);
        TextureAtlas.AtlasRegion tile = grass.atlas.findRegion("grass0001");
        // The atlas regions are cut from the png loaded under its own path; assertSame proves both
        // share one Texture instance.
        assertSame(assets.get("maps/grass.png", Texture.class), tile.getTexture());
        assertEquals(4, grass.atlas.getRegions().size);
        // grass0001 starts 64 pixels into that texture and has no offset.
        assertEquals(64, tile.getRegionX());
        assertEquals(0f, tile.offsetX, 0f);

        AdobeAtlas trees = assets.get(Constants.TREE_IMAGE_PATH, AdobeAtlas.class);
        assertEquals(96, trees.atlas.findRegion("trees0000").getRegionHeight());
        // The registration point comes from frames, keyed by the same region name as the atlas.
        assertEquals(32f, trees.frames.get("trees0000").regPoint.y, 0f);

        TpmapData map = assets.get("maps/pf_test.tpmap", TpmapData.class);
        // The move map has 15 rows of 20 cells, so position 19 is the last cell of row 0.
        assertEquals(15, map.moveMap.length);
        assertEquals(20, map.moveMap[0].length);
        assertEquals("SubstrateTiles", map.layers.get(0).className);
        assertEquals(1, map.layers.get(0).getTileByPos(19).frame);

        SkeletonData cursors = assets.get("units/cursors.json", SkeletonData.class);
        assertNotNull(cursors.findAnimation("5"));
        assertEquals(24f, cursors.getWidth(), 0f);
        // The default skin must hold an arrow attachment in slot 0.
        assertNotNull(cursors.findSkin("default").getAttachment(0, "arrow"));
    }

    @Test
    public void helpersReturnTheRegionsAskedFor() {
        Assets assets = HeadlessAssets.load();
        TextureAtlas atlas = assets.getCommonAtlas();

        assertEquals(110, assets.getDrawable(atlas, "blurred_background").getRegion().getRegionWidth());
        // Index 2 selects one frame of the numbered rating_cup regions: the one at x 0.
        assertEquals(0, assets.getDrawable(atlas, "rating_cup", 2).getRegion().getRegionX());
        // The nine-patch spans the whole 110-pixel region whatever the insets.
        assertEquals(110f, assets.getNinePatchDrawable(atlas, "blurred_background", 10, 10, 5, 5).getPatch().getTotalWidth(), 0f);

        // Regions whose names start with the prefix come back in order, warning_icon0001 first; a
        // prefix with no regions gives an empty array rather than null.
        Array<TextureRegion> warnings = assets.extractRegions(atlas, "warning_icon");
        assertEquals(3, warnings.size);
        assertEquals("warning_icon0001", ((TextureAtlas.AtlasRegion) warnings.get(0)).name);
        assertEquals(0, assets.extractRegions(atlas, "none").size);

        // A solid-colour drawable 3 pixels wide and 2 high.
        assertEquals(3, assets.getColoredDrawable(3, 2, Color.RED).getRegion().getRegionWidth());

        // An unknown name gives a drawable with a null region, while a nine-patch of it throws
        // IllegalArgumentException.
        assertNull(assets.getDrawable(atlas, "missing").getRegion());
        try {
            assets.getNinePatchDrawable(atlas, "missing", 1, 1, 1, 1);
            fail("a nine-patch of a missing region");
        } catch (IllegalArgumentException expected) {
        }
    }
}
