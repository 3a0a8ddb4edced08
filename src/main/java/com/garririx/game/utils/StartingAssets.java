package com.garririx.game.utils;

import N0.f_2;
import N0.p_2;

import T0.l_2;

import com.badlogic.gdx.assets.e_2;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.b_2;
import com.badlogic.gdx.i_2;
import com.badlogic.gdx.utils.u_2;

import java.util.Locale;

/**
 * Loads what the preloader needs before the main assets: one generated font, the background image
 * and the text bundle.
 */
public class StartingAssets extends e_2 {
    private String preloaderPath;

    public StartingAssets() {
        super();
    }

    public StartingAssets(N0.e_2 resolver, boolean synchronous) {
        super(resolver, synchronous);
    }

    public StartingAssets(N0.e_2 resolver) {
        super(resolver);
    }


    /**
     * preloaderPath is set only in load(), so this must be called after it.
     */
    public l_2 getPreloader() {
        return get(preloaderPath, l_2.class);
    }

    public void load() {
        O0.a_2 resolver = new O0.a_2();

        // Both loaders are registered before the first load call that relies on the .ttf suffix.
        setLoader(BitmapFont.class, ".ttf", new b_2(resolver));
        setLoader(com.badlogic.gdx.graphics.g2d.freetype.a_2.class, new U0.a_2(resolver));

        b_2.a_2 parms = new b_2.a_2();
        parms.a = Constants.ARIAL_BOLD_FONT_PATH;

        parms.b.a = 16;
        parms.b.z = l_2.b_2.Linear;
        parms.b.y = l_2.b_2.Linear;
        parms.b.A = true;

        load(Constants.ARIAL_BOLD_16, BitmapFont.class, parms);

        p_2.b_2 textureParams = new p_2.b_2();
        textureParams.e = l_2.b_2.Linear;
        textureParams.f = l_2.b_2.Linear;
        if (HolidayUtils.isItHallowenDay()) {
            preloaderPath = Constants.PRELOADER_HALLOWEN_BACKGROUND_PATH;
        } else {
            preloaderPath = Constants.PRELOADER_BACKGROUND_PATH;
        }
        load(preloaderPath, l_2.class, textureParams);

        // The bundle locale comes from LocalSettings, so a stored language overrides the device
        // locale.
        String lang = LocalSettings.getInstance().getLang();
        Locale locale = new Locale(lang);
        i_2.a.log(this.getClass().getSimpleName(), "Lang " + locale.getLanguage());

        load(Constants.DEFAULT_BUNDLE_PATH, u_2.class, new f_2.a_2(locale));

        // Blocks until every queued asset is loaded.
        finishLoading();
    }
}
