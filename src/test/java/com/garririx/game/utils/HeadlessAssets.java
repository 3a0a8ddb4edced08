/*
 * Gives tests a ready Assets singleton without a window. It starts a headless libGDX application
 * if none is running and replaces GL with a Mockito mock, whose methods do nothing. On the first
 * call only, it registers the project loaders and loads the assets; later calls return the same
 * instance at once.
 */
package com.garririx.game.utils;

import static org.mockito.Mockito.mock;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.SkeletonData;
import com.garririx.game.maps.data.AdobeAtlas;
import com.garririx.game.maps.data.TpmapData;
import com.garririx.game.utils.loaders.AdobeAtlasLoader;
import com.garririx.game.utils.loaders.SkeletonDataLoader;
import com.garririx.game.utils.loaders.TpmapLoader;

/**
 * Starts libGDX headless with a mocked GL once, and loads some of the game's assets (plus the test map
 * maps/pf_test.tpmap of src/test/resources) into Assets with the project's loaders registered as
 * Assets.load registers them.
 */
public final class HeadlessAssets {

    private HeadlessAssets() {
    }

    /**
     * Synchronized so that concurrent callers cannot both start an application or queue the assets
     * twice.
     */
    public static synchronized Assets load() {
        // Gdx.app is static, so once a headless application exists every later call reuses it.
        if (!(Gdx.app instanceof HeadlessApplication)) {
            new HeadlessApplication(new ApplicationAdapter() {
            });
        }
        // The mock is installed on every call, before any texture is created, whatever GL was set
        // before.
        Gdx.gl = Gdx.gl20 = mock(GL20.class);

        Assets assets = Assets.getInstance();
        // The test map is queued last, so its presence shows that this singleton has already
        // finished a load.
        if (!assets.isLoaded("maps/pf_test.tpmap")) {
            InternalFileHandleResolver resolver = new InternalFileHandleResolver();
            // Loaders must be set before load so that queued assets of these types use them.
            assets.setLoader(AdobeAtlas.class, new AdobeAtlasLoader(resolver));
            assets.setLoader(TpmapData.class, new TpmapLoader(resolver));
            assets.setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));

            assets.load(Constants.COMMON_ATLAS_PATH, TextureAtlas.class);
            assets.load(Constants.GRASS_IMAGE_PATH, AdobeAtlas.class);
            assets.load(Constants.AQUA_IMAGE_PATH, AdobeAtlas.class);
            assets.load(Constants.STONES_IMAGE_PATH, AdobeAtlas.class);
            assets.load(Constants.TREE_IMAGE_PATH, AdobeAtlas.class);
            assets.load("units/cursors.json", SkeletonData.class);
            assets.load("maps/pf_test.tpmap", TpmapData.class);
            // Blocks until every queued asset and its dependencies are loaded.
            assets.finishLoading();
        }
        return assets;
    }
}
