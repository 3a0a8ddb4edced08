/*
 * Extends libgdx's AssetManager as one shared instance, so every asset is fetched by path or key
 * from the same cache. load() registers loaders for FreeType fonts, Adobe atlases, map data and
 * skeletons, then queues atlases, fonts, maps, skeletons, sounds and the text bundle; only the
 * tint shader is ready right away. generateSkin() can only run after the queue is finished,
 * because Fonts calls get() for each font as it is built, Ui reads Fonts, and the skin needs the
 * window atlas. Until then getFont(), getUi() and getDefaultSkin() return null.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.I18NBundleLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.esotericsoftware.spine.SkeletonData;
import com.garririx.game.maps.data.AdobeAtlas;
import com.garririx.game.maps.data.TpmapData;
import com.garririx.game.utils.loaders.AdobeAtlasLoader;
import com.garririx.game.utils.loaders.SkeletonDataLoader;
import com.garririx.game.utils.loaders.TpmapLoader;

import java.util.Locale;

/**
 * The main asset set of the game. LoadingScreen calls load() and polls update() until it is done,
 * then generateSkin() builds the fonts, the button styles and the window skin from what was loaded.
 */
public class Assets extends AssetManager {

    /**
     * Built when the class loads; getInstance() hands out this one object, so every caller shares
     * one queue and one cache.
     */
    private static final Assets instance = new Assets();

    /**
     * SpriteBatch vertex shader; the fragment multiplies the batch colour by the u_color uniform.
     */
    private static final String TINT_VERTEX_SHADER = "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_projTrans;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "void main() {\n"
            + "    v_color = a_color;\n"
            + "    v_color.a = v_color.a * (255.0 / 254.0);\n"
            + "    v_texCoords = a_texCoord0;\n"
            + "    gl_Position = u_projTrans * a_position;\n"
            + "}\n";
    /**
     * Linked with the vertex shader above through v_color and v_texCoords, whose names and types
     * must match for the program to link.
     */
    private static final String TINT_FRAGMENT_SHADER = "#ifdef GL_ES\n"
            + "precision mediump float;\n"
            + "#endif\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_texCoords;\n"
            + "uniform sampler2D u_texture;\n"
            + "uniform vec4 u_color;\n"
            + "void main() {\n"
            + "    gl_FragColor = v_color * texture2D(u_texture, v_texCoords) * u_color;\n"
            + "}\n";

    /**
     * Effects played through SoundSystem.fx; music tracks are streamed by the music players and
     * are not loaded here.
     */
    private static final String[] SOUNDS = {
            Constants.OPEN_WINDOW_PATH, Constants.CLOSE_WINDOW_PATH, Constants.BUY_SOUND_PATH,
            Constants.SELL_SOUND_PATH, Constants.TELEPORT_PATH, Constants.MAIL_INCOMING_PATH,
            Constants.CLICK_USUAL_PATH, Constants.STRIKER_HIT_PATH, Constants.BLASER_SHOT_PATH,
            Constants.HAMMER_BEAM_PATH, Constants.HIT_INTO_SHIELD_PATH, Constants.UNIT_DEATH_PATH,
            Constants.SELECT_UNIT_PATH, Constants.DYNAMIC_SHIELD_PATH, Constants.DOUBLE_STRENGTH_PATH,
            Constants.HEALING_PATH, Constants.BEAM_OF_DEATH_PATH, Constants.CAPTURE_GATE_PATH,
            Constants.CAPTURE_MINE_PATH, Constants.LEAVE_BUILDING_PATH, Constants.START_TREASURE_DIG_PATH,
            Constants.REWARD_MINE_COOKIE_PATH, Constants.JOIN_GUILD_PATH, Constants.BUY_TIME_BUSTER_PATH,
            Constants.BUY_TIME_SLOWER_PATH, Constants.SET_POINT_PATH, Constants.BUY_CRYSTAL_PATH,
            Constants.CRYSTAL_TO_ENERGY_PATH, Constants.TIMER_10_PATH,
            Constants.ALERT_PATH, Constants.BATTLE_END_PATH, Constants.NEW_LEVEL_PATH, Constants.NEW_ROUND_PATH
    };

    /**
     * Spine skeletons for FARN, HAVY and HAMER units, each in front and back views and in an OSEON
     * variant, twelve in all, plus the cursors skeleton.
     */
    private static final String[] SKELETONS = {
            Constants.UNIT_FARN_FRONT_IMAGE_PATH, Constants.UNIT_FARN_FRONT_OSEON_IMAGE_PATH,
            Constants.UNIT_FARN_BACK_IMAGE_PATH, Constants.UNIT_FARN_BACK_OSEON_IMAGE_PATH,
            Constants.UNIT_HAVY_FRONT_IMAGE_PATH, Constants.UNIT_HAVY_FRONT_OSEON_IMAGE_PATH,
            Constants.UNIT_HAVY_BACK_IMAGE_PATH, Constants.UNIT_HAVY_BACK_OSEON_IMAGE_PATH,
            Constants.UNIT_HAMER_FRONT_IMAGE_PATH, Constants.UNIT_HAMER_FRONT_OSEON_IMAGE_PATH,
            Constants.UNIT_HAMER_BACK_IMAGE_PATH, Constants.UNIT_HAMER_BACK_OSEON_IMAGE_PATH,
            "units/cursors.json"
    };

    /**
     * These three are set by generateSkin() and stay null before it runs.
     */
    private Fonts font;
    private Ui ui;
    private Skin defaultSkin;

    public static Assets getInstance() {
        return instance;
    }

    /**
     * Only queues the assets; the tint shader is the one asset built at once, from the sources
     * above.
     */
    public void load() {
        // One resolver for every custom loader, so all of them read from the internal files packed
        // with the game.
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();

        // Loaders must be registered before the load calls below, because AssetManager looks a
        // loader up when an asset is queued and throws if none fits. This one is bound to the .ttf
        // suffix only, so other BitmapFont paths keep the default bitmap font loader.
        setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        // FreetypeFontLoader gets its .ttf file through a FreeTypeFontGenerator asset, so the
        // generator type needs a loader as well.
        setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        setLoader(AdobeAtlas.class, new AdobeAtlasLoader(resolver));
        setLoader(TpmapData.class, new TpmapLoader(resolver));
        setLoader(SkeletonData.class, new SkeletonDataLoader(resolver));

        // Only queued: get() on any of these throws until the manager has finished loading it.
        load(Constants.WINDOW_ATLAS_PATH, TextureAtlas.class);
        load(Constants.HUD_ATLAS_PATH, TextureAtlas.class);
        load(Constants.PROFILE_ATLAS_PATH, TextureAtlas.class);
        load(Constants.WORKSHOP_ATLAS_PATH, TextureAtlas.class);
        load(Constants.COMMON_ATLAS_PATH, TextureAtlas.class);
        load(Constants.BARRACK_ATLAS_PATH, TextureAtlas.class);
        load(Constants.BUILDINGS_ATLAS_PATH, TextureAtlas.class);
        load(Constants.BATTLE_ATLAS_PATH, TextureAtlas.class);
        load(Constants.MAP_ARTEFACTS_ATLAS_PATH, TextureAtlas.class);
        load(Constants.ENTITY_ELEMENTS_IMAGE_PATH, TextureAtlas.class);

        // Avatar skins, read by "entity/" + tag + ".atlas"
        load(Constants.WRESTLER_IMAGE_PATH, TextureAtlas.class);
        load(Constants.MARINE_IMAGE_PATH, TextureAtlas.class);
        load(Constants.STD_WAYLAND_IMAGE_PATH, TextureAtlas.class);
        load(Constants.STD_OSEON_IMAGE_PATH, TextureAtlas.class);

        // Prebuilt bitmap fonts read by the default font loader; Fonts fetches them again by the
        // same constants.
        load(Constants.ARIAL_12_FONT_PATH, BitmapFont.class);
        load(Constants.ARIAL_14_FONT_PATH, BitmapFont.class);
        load(Constants.ARIAL_16_FONT_PATH, BitmapFont.class);
        load(Constants.ARIAL_14_BOLD_FONT_PATH, BitmapFont.class);
        load(Constants.ARIAL_25_BOLD_NUMBERS_FONT_PATH, BitmapFont.class);
        load(Constants.CENTRY_GOTHIC_15_FONT_PATH, BitmapFont.class);
        load(Constants.CENTRY_GOTHIC_20_FONT_PATH, BitmapFont.class);
        load(Constants.CENTRY_GOTHIC_BOLD_20_FONT_PATH, BitmapFont.class);
        load(Constants.CENTRY_GOTHIC_BOLD_25_FONT_PATH, BitmapFont.class);

        // Generated fonts: the key names the result while file and pixel size go in the
        // parameters, so one .ttf gives several sizes, as CENTRY_GOTHIC_BOLD_FONT_PATH does at 14
        // and 40.
        loadFont(Constants.ARIAL_BOLD_16, Constants.ARIAL_BOLD_FONT_PATH, 16);
        loadFont(Constants.CENTRY_GOTHIC_BOLD_14, Constants.CENTRY_GOTHIC_BOLD_FONT_PATH, 14);
        loadFont(Constants.CENTRY_GOTHIC_BOLD_40, Constants.CENTRY_GOTHIC_BOLD_FONT_PATH, 40);
        loadFont(Constants.VERDANA_BOLD_12, Constants.VERDANA_BOLD_FONT_PATH, 12);
        loadFont(Constants.VERDANA_BOLD_16, Constants.VERDANA_BOLD_FONT_PATH, 14);

        // Read through AdobeAtlasLoader, registered above for the AdobeAtlas type.
        load(Constants.AQUA_IMAGE_PATH, AdobeAtlas.class);
        load(Constants.GRASS_IMAGE_PATH, AdobeAtlas.class);
        load(Constants.STONES_IMAGE_PATH, AdobeAtlas.class);
        load(Constants.TREE_IMAGE_PATH, AdobeAtlas.class);

        // Each path in Constants.MAPS becomes TpmapData through TpmapLoader.
        for (String map : Constants.MAPS) {
            load(map, TpmapData.class);
        }

        // Every entry of SKELETONS goes through SkeletonDataLoader.
        for (String skeleton : SKELETONS) {
            load(skeleton, SkeletonData.class);
        }

        // Each effect is held in memory as a Sound, unlike the streamed music tracks.
        for (String sound : SOUNDS) {
            load(sound, Sound.class);
        }

        // Same locale as the preloader bundle in StartingAssets.
        Locale locale = new Locale(LocalSettings.getInstance().getLang());
        // The parameter fixes the bundle's locale; a language code such as "ru" gives new
        // Locale("ru"), and I18NBundle then picks the file for that locale.
        load(Constants.DEFAULT_BUNDLE_PATH, I18NBundle.class, new I18NBundleLoader.I18NBundleParameter(locale));

        // load() runs again when LoadingScreen is shown again; the shader is then kept.
        if (!isLoaded(Constants.TINT_SHADER)) {
            // addAsset stores an object already built under the key, so get(Constants.TINT_SHADER,
            // ShaderProgram.class) works at once, before update() has finished anything.
            addAsset(Constants.TINT_SHADER, ShaderProgram.class, new ShaderProgram(TINT_VERTEX_SHADER, TINT_FRAGMENT_SHADER));
        }
    }

    /**
     * The key is only a name; the glyphs of the .ttf file are generated on demand, as in
     * StartingAssets.
     */
    private void loadFont(String key, String fontFile, int size) {
        // Linear filtering both ways keeps text smooth when it is drawn scaled.
        FreetypeFontLoader.FreeTypeFontLoaderParameter parms = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        parms.fontFileName = fontFile;
        parms.fontParameters.size = size;
        parms.fontParameters.magFilter = Texture.TextureFilter.Linear;
        parms.fontParameters.minFilter = Texture.TextureFilter.Linear;
        parms.fontParameters.incremental = true;

        // The FreeType loader is chosen only if the key ends in .ttf; a key without that suffix
        // would go to the default bitmap font loader.
        load(key, BitmapFont.class, parms);
    }

    /**
     * April-fools avatar sheets entity/1.png ... entity/25.png. Blocks until they are loaded,
     * because the caller gets one right after.
     */
    public void loadExtraSkin() {
        // Twenty-five textures, named by number alone.
        for (int i = 1; i <= 25; i++) {
            load("entity/" + i + ".png", Texture.class);
        }

        // finishLoading completes everything still queued, so called while the main set loads it
        // also blocks until that whole set is done.
        finishLoading();
    }

    /**
     * Called once loading has finished. The skin is set last, so getDefaultSkin() stays null until
     * the fonts and styles exist.
     */
    public void generateSkin() {
        // Fonts must exist before Ui, whose button styles read font.arialBold16; each Fonts field
        // calls get(), which throws if its font is not loaded yet.
        font = new Fonts();

        Skin skin = new Skin();
        // The window atlas regions become named drawables of the skin, which the getDrawable calls
        // here and in Ui look up by region name.
        skin.addRegions(getWindowAtlas());

        // Built before the skin entries below because "yellow-btn" takes its style from it.
        ui = new Ui(skin);

        // The default window style has no background drawable; "tutorial" uses the atlas region
        // window_background.
        skin.add("default", new Window.WindowStyle(font.arialBold16, Color.WHITE, null));
        skin.add("tutorial", new Window.WindowStyle(font.arialBold16, Color.WHITE, skin.getDrawable("window_background")));
        // The skin holds the same style object as ui.yellowButtonStyle, so a change to one shows
        // in both.
        skin.add("yellow-btn", ui.yellowButtonStyle);

        // Close button drawn only with images, up and down, from the window atlas.
        ImageButton.ImageButtonStyle closeStyle = new ImageButton.ImageButtonStyle();
        closeStyle.imageUp = skin.getDrawable("close_btn_up");
        closeStyle.imageDown = skin.getDrawable("close_btn_down");
        skin.add("close-btn", closeStyle);

        defaultSkin = skin;
    }

    public Skin getDefaultSkin() {
        return defaultSkin;
    }

    public Fonts getFont() {
        return font;
    }

    public Ui getUi() {
        return ui;
    }

    public TextureAtlas getCommonAtlas() {
        return get(Constants.COMMON_ATLAS_PATH, TextureAtlas.class);
    }

    public TextureAtlas getWindowAtlas() {
        return get(Constants.WINDOW_ATLAS_PATH, TextureAtlas.class);
    }

    /**
     * Each call builds a new drawable over the named region.
     */
    public TextureRegionDrawable getDrawable(TextureAtlas atlas, String region) {
        return new TextureRegionDrawable(atlas.findRegion(region));
    }

    /**
     * The index picks one frame of a numbered region, as the texture packer stores file btn_2 as
     * region "btn" with index 2.
     */
    public TextureRegionDrawable getDrawable(TextureAtlas atlas, String region, int index) {
        return new TextureRegionDrawable(atlas.findRegion(region, index));
    }

    public NinePatchDrawable getNinePatchDrawable(TextureAtlas atlas, String region, int left, int right, int top, int bottom) {
        return Component.getNinePatchDrawable(atlas, region, left, right, top, bottom);
    }

    public Array<TextureRegion> extractRegions(TextureAtlas atlas, String prefix) {
        return new Array<TextureRegion>(Component.extractRegions(atlas, prefix));
    }

    /**
     * Builds a solid texture of the given size, e.g. getColoredDrawable(1, 1, Color.BLACK) gives
     * one black pixel that the drawable stretches to whatever size it is drawn at.
     */
    public TextureRegionDrawable getColoredDrawable(int width, int height, Color color) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(color);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        // The pixels are already uploaded to the texture, so the pixmap can go; the texture itself
        // is not registered with the manager and lives as long as whoever holds the drawable keeps
        // it.
        pixmap.dispose();

        return new TextureRegionDrawable(texture);
    }

    /**
     * Bitmap fonts by name and size. The .ttf keys are generated fonts.
     */
    public class Fonts {
        /**
         * Each field is read once, when generateSkin() builds this object.
         */
        public final BitmapFont arial12 = get(Constants.ARIAL_12_FONT_PATH, BitmapFont.class);
        public final BitmapFont arial14 = get(Constants.ARIAL_14_FONT_PATH, BitmapFont.class);
        public final BitmapFont arial16 = get(Constants.ARIAL_16_FONT_PATH, BitmapFont.class);
        public final BitmapFont arialBold14 = get(Constants.ARIAL_14_BOLD_FONT_PATH, BitmapFont.class);
        /**
         * Fields whose constants lack _FONT_PATH, like this one, come from the generated .ttf keys
         * queued by loadFont().
         */
        public final BitmapFont arialBold16 = get(Constants.ARIAL_BOLD_16, BitmapFont.class);
        public final BitmapFont arialBold25Numbers = get(Constants.ARIAL_25_BOLD_NUMBERS_FONT_PATH, BitmapFont.class);
        public final BitmapFont centryGothic15 = get(Constants.CENTRY_GOTHIC_15_FONT_PATH, BitmapFont.class);
        public final BitmapFont centryGothic20 = get(Constants.CENTRY_GOTHIC_20_FONT_PATH, BitmapFont.class);
        public final BitmapFont centryGothicBold14 = get(Constants.CENTRY_GOTHIC_BOLD_14, BitmapFont.class);
        public final BitmapFont centryGothicBold20 = get(Constants.CENTRY_GOTHIC_BOLD_20_FONT_PATH, BitmapFont.class);
        public final BitmapFont centryGothicBold25 = get(Constants.CENTRY_GOTHIC_BOLD_25_FONT_PATH, BitmapFont.class);
        public final BitmapFont centryGothicBold40 = get(Constants.CENTRY_GOTHIC_BOLD_40, BitmapFont.class);
    }

    /**
     * Text button styles drawn from the window atlas regions [name]_up and [name]_down; the
     * disabled state is the up region greyed.
     */
    public class Ui {
        public final TextButton.TextButtonStyle buyButtonStyle;
        public final TextButton.TextButtonStyle yellowButtonStyle;
        public final TextButton.TextButtonStyle redButtonStyle;

        /**
         * Private: only generateSkin() builds it, after font is set and the window regions are in
         * the skin.
         */
        private Ui(Skin skin) {
            buyButtonStyle = getButtonStyle(skin, "buy_btn");
            yellowButtonStyle = getButtonStyle(skin, "yellow_btn");
            redButtonStyle = getButtonStyle(skin, "red_btn");
        }

        /**
         * For "red_btn" it takes red_btn_up and red_btn_down from the skin, which throws if a
         * region is missing; the checked state stays null.
         */
        private TextButton.TextButtonStyle getButtonStyle(Skin skin, String name) {
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle(
                    skin.getDrawable(name + "_up"), skin.getDrawable(name + "_down"), null, font.arialBold16);
            // newDrawable gives a grey-tinted copy, so the up state keeps its own colours.
            style.disabled = skin.newDrawable(name + "_up", Color.GRAY);
            return style;
        }
    }
}
