/*
 * Base for map screens: holds the shared singletons. In show it builds a sprite batch, the map and
 * its renderer, a camera with its viewport, and three stages for map objects, the HUD and UI
 * windows. Subclasses supply render, resize, pause and hide, and can call fixBounds to keep the
 * camera over the map. On desktop the map and UI use screen-sized viewports; elsewhere they fill a
 * fixed virtual resolution. dispose releases what show created and clears the input processor.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.garririx.Teleports;
import com.garririx.domain.Model;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.renders.OrthogonalMapRenderer;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;

import com.badlogic.gdx.math.MathUtils;

import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.game.utils.Constants;

public abstract class GameScreen implements Screen {

    protected OrthographicCamera camera;
    protected Viewport viewport;

    protected Viewport hudViewport;
    protected Stage hudStage;

    protected Viewport uiViewport;
    protected Stage uiStage;

    protected Stage mapStage;

    protected com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer renderer;
    protected com.badlogic.gdx.graphics.g2d.Batch batch;

    protected Tpmap map;

    protected final Assets assets;
    protected final Model model;
    protected final Teleports app;
    protected final Storage storage;
    protected final Commander commander;
    protected final LocalSettings localSettings;
    protected final WindowManager windowManager;
    protected final SoundSystem soundSystem;

    /**
     * Read once at construction and used by fixBounds, while show asks ScaleScreen.isDesktop()
     * again.
     */
    protected boolean isDesktop;

    public GameScreen(Teleports app){
        this.app = app;
        assets = Assets.getInstance();
        model = Model.getInstance();
        commander = Commander.getInstance();
        localSettings = LocalSettings.getInstance();
        windowManager = WindowManager.getInstance();
        storage = Storage.getInstance();
        soundSystem = SoundSystem.getInstance();
        isDesktop = ScaleScreen.isDesktop();
    }

    @Override
    public void show() {
        batch = new SpriteBatch();
        map = new Tpmap();
        renderer = new OrthogonalMapRenderer(map, batch);
        camera = new OrthographicCamera();
        // On desktop a ScreenViewport maps one world unit to one pixel; other platforms get
        // mapViewport(), which subclasses may override.
        viewport = ScaleScreen.isDesktop() ? new ScreenViewport(camera) : mapViewport();

        mapStage = new Stage(viewport);
        // The map's objects layer lives on the map stage so it shares the map camera.
        mapStage.addActor(map.getObjectsLayer());

        hudViewport = new ScreenViewport();
        hudStage = new Stage(hudViewport);
        uiViewport = ScaleScreen.isDesktop() ? new ScreenViewport() : new FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
        uiStage = new Stage(uiViewport);
        windowManager.setStage( uiStage);

    }

    @Override
    public void dispose(){
        // Every field released here is created in show, so dispose assumes show has run.
        map.dispose();
        renderer.dispose();
        Gdx.input.setInputProcessor(null);
        hudStage.dispose();
        uiStage.dispose();
        mapStage.dispose();
        batch.dispose();
    }

    @Override
    public void resume() {

    }

    @Override
    public abstract void render(float delta);

    @Override
    public abstract void resize(int width, int height);

    @Override
    public abstract void pause();

    @Override
    public abstract void hide();


    protected Viewport mapViewport(){
        // Fills the window at a fixed virtual size, cropping the edges that don't fit, and is
        // bound to the same camera the map stage uses.
        return new FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT, camera);
    }

    public Viewport getViewport(){
        return viewport;
    }

    /**
     * Clamps the camera centre so the view stays over the map; the visible size is the viewport's
     * world size times zoom. Desktop example: world width 1280, zoom 1, map 2000 wide limits x to
     * [640, 1360]; a map 1000 wide is narrower than the view, so x is centred at 500.
     */
    protected void fixBounds(){
        float cameraWidth = viewport.getWorldWidth() * camera.zoom;
        float cameraHeight = viewport.getWorldHeight() * camera.zoom;
        float left = cameraWidth/2;
        float bottom = cameraHeight/2;
        float right = map.getWidth() - left;
        float top = map.getHeight() - bottom;
        float ps = 0;
        float pb = 0;
        if (!isDesktop) {
            // ps and pb turn the viewport's screen offset into world units. A FillViewport that
            // crops has a negative offset, which widens the limits so a map edge can reach the
            // visible window edge. Example: screenX -120, screenWidth 1440, world width 960 gives
            // ps = -80.
            ps = (float)viewport.getScreenX() / (float)viewport.getScreenWidth() * viewport.getWorldWidth();
            pb = (float)viewport.getScreenY() / (float)viewport.getScreenHeight() * viewport.getWorldHeight();
        }

        if (isDesktop){
            if (cameraWidth >= map.getWidth()){
                camera.position.x = map.getWidth() / 2;
            } else {
                camera.position.x = MathUtils.clamp(camera.position.x, left, right);
            }

            if (cameraHeight >= map.getHeight()){
                camera.position.y = map.getHeight() / 2;
            } else {
                camera.position.y = MathUtils.clamp(camera.position.y, bottom, top);
            }
        } else {
            left = cameraWidth/2 + ps;
            bottom = cameraHeight/2 + pb;
            right = map.getWidth() - cameraWidth / 2 - ps;
            top = map.getHeight() - cameraHeight / 2 - pb;

            if (cameraWidth >= map.getWidth()){
                // When the view is wider than the map, the limits become map minus half the view
                // and half the view: a map 800 wide with a view 1000 wide allows x in [300, 500],
                // so the map stays inside the view. ps is not applied here.
                left = map.getWidth() / 2 - (cameraWidth / 2 - map.getWidth() / 2);
                right = map.getWidth() / 2 + (cameraWidth / 2 - map.getWidth() / 2);

                camera.position.x = MathUtils.clamp(camera.position.x, left, right);
            } else {
                camera.position.x = MathUtils.clamp(camera.position.x, left, right);
            }

            if (cameraHeight >= map.getHeight()){
                bottom = map.getHeight() / 2 - (cameraHeight / 2 - map.getHeight() / 2);
                top = map.getHeight() / 2 + (cameraHeight / 2 - map.getHeight() / 2);

                camera.position.y = MathUtils.clamp(camera.position.y, bottom, top);
            } else {
                camera.position.y = MathUtils.clamp(camera.position.y, bottom, top);
            }

        }

    }

    /**
     * Returns the HUD stage, not the map or UI stage.
     */
    public Stage getStage(){return hudStage;}
}
