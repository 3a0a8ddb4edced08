/*
 * Loads three assets and waits for them: a 16-pixel bold Arial generated with FreeType, the
 * preloader background, and the i18n bundle for the chosen language. load must run first, because
 * it sets preloaderPath, the key getPreloader reads back with.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.TextureLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.I18NBundle;

import java.util.Locale;

public class StartingAssets extends AssetManager {
    private String preloaderPath;

    public StartingAssets() {
        super();
    }

    public StartingAssets(FileHandleResolver resolver, boolean synchronous) {
        super(resolver, synchronous);
    }

    public StartingAssets(FileHandleResolver resolver) {
        super(resolver);
    }


    public Texture getPreloader() {
        return get(preloaderPath, Texture.class);
    }

    public void load() {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();

        // The .ttf suffix routes BitmapFont requests such as ARIAL_BOLD_16 to the FreeType loader.
        // The generator loader is needed because that loader obtains its FreeTypeFontGenerator as
        // a dependent asset. Both use a new internal resolver, not the resolver given to a
        // constructor.
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));

        FreetypeFontLoader.FreeTypeFontLoaderParameter parms = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parms.fontFileName = Constants.ARIAL_BOLD_FONT_PATH;

        // Linear filtering keeps glyphs smooth when scaled, and incremental generation renders
        // each glyph when it is first needed instead of all up front.
        parms.fontParameters.size = 16;
        parms.fontParameters.magFilter = Texture.TextureFilter.Linear;
        parms.fontParameters.minFilter = Texture.TextureFilter.Linear;
        parms.fontParameters.incremental = true;

        load(Constants.ARIAL_BOLD_16, BitmapFont.class, parms);

        TextureLoader.TextureParameter textureParams = new TextureLoader.TextureParameter();
        textureParams.minFilter = Texture.TextureFilter.Linear;
        textureParams.magFilter = Texture.TextureFilter.Linear;
        // The date is checked only here, so a session that runs past midnight keeps the texture
        // chosen at load time.
        if (HolidayUtils.isItHallowenDay()) {
            preloaderPath = Constants.PRELOADER_HALLOWEN_BACKGROUND_PATH;
        } else {
            preloaderPath = Constants.PRELOADER_BACKGROUND_PATH;
        }
        load(preloaderPath, Texture.class, textureParams);

        // Reads LocalSettings, which needs Gdx.app to be set already.
        String lang = LocalSettings.getInstance().getLang();
        Locale locale = new Locale(lang);
        Gdx.app.log(this.getClass().getSimpleName(), "Lang " + locale.getLanguage());

        // The locale picks the matching locale-specific properties file for this base path,
        // falling back to the base file.
        load(Constants.DEFAULT_BUNDLE_PATH, I18NBundle.class, new I18NBundleLoader.I18NBundleParameter(locale));

        // Blocks until all three queued assets are loaded, so getPreloader and bundle lookups work
        // as soon as load returns; a missing file surfaces here as an exception.
        finishLoading();
    }
}
