/*
 * A standalone screen that plays a queued Spine animation chain for one skeleton over a tiled map.
 * The constructor loads the skeleton data and the map, and queues up, fly forward, attack, fly
 * back, down and a looping stand on track 0. It registers the screen as the animation listener so
 * that start can shift the skeleton while attack plays and end can move it back. Each frame,
 * render advances and applies the animation state and draws the map and then the skeleton with one
 * shared batch.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.graphics.OrthographicCamera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.utils.Assets;

import com.badlogic.gdx.math.Vector2;

import packet.Static;

import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.garririx.game.utils.Constants;

public class UnitTestScreen implements Screen, AnimationState.AnimationStateListener {

    protected Skeleton skeleton;

    protected com.badlogic.gdx.graphics.g2d.Batch batch;

    protected AnimationStateData stateData;
    protected AnimationState state;

    private Tpmap map;
    private com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer renderer;

    /**
     * Horizontal shifts in steps of 288, from -576 to 576. start reads the entry at index - 1.
     */
    private static final Array<Vector2> attackAnimationOffset = new Array<Vector2>(5);

    /**
     * Holds the skeleton position saved when attack starts; end restores it.
     */
    private Vector2 originalPosition;

    private Assets assets;

    private OrthographicCamera camera;
    private com.badlogic.gdx.utils.viewport.FillViewport viewport;


    /**
     * Selects both the fly_f_/fly_b_ animation names and the attack offset at index - 1.
     */
    private int index;

    public UnitTestScreen() {
        attackAnimationOffset.add(new Vector2(-576, 0));
        attackAnimationOffset.add(new Vector2(-288, 0));
        attackAnimationOffset.add(new Vector2(0, 0));
        attackAnimationOffset.add(new Vector2(288, 0));
        attackAnimationOffset.add(new Vector2(576, 0));

        originalPosition = new Vector2();

        assets = Assets.getInstance();

        // With index 2 the animations are fly_f_2 and fly_b_2, and the offset is entry 1, (-288,
        // 0). Attack therefore moves the skeleton from x 400 to 112, and end puts it back at 400.
        index = 2;

        skeletonRenderer = new SkeletonRenderer();
        skeletonRenderer.setPremultipliedAlpha(true);

        camera = new OrthographicCamera();
        // The camera starts with a y-down orientation (true).
        camera.setToOrtho(true);
        viewport = new com.badlogic.gdx.utils.viewport.FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT, camera);

        batch = new com.badlogic.gdx.graphics.g2d.SpriteBatch();

        SkeletonData skeletonData = assets.get("units/unit_CLOSE_ALL_f.json", SkeletonData.class);

        skeleton = new Skeleton(skeletonData);
        skeleton.setPosition(400, 400);
        stateData = new AnimationStateData(skeletonData);
        state = new AnimationState(stateData);

        // setAnimation replaces whatever is on track 0. Each addAnimation with delay 0 then starts
        // as the previous entry ends, and only stand loops.
        state.setAnimation(0, "up", false);

        state.addAnimation(0, "fly_f_" + index, false, 0);
        state.addAnimation(0, "attack", false, 0);
        state.addAnimation(0, "fly_b_" + index, false, 0);

        state.addAnimation(0, "down", false, 0);

        state.addAnimation(0, "stand", true, 0);

        map = new Tpmap();
        // Only the first zone is given; the other two arguments are null.
        map.load(Static.StaticZone.newBuilder().
                setId(1).setMapFileName("oseon_1").setPlanetId(
                1).setPosition(1).build(), null, null);
        // The map renderer draws with the same batch that the skeleton is drawn with.
        renderer = new com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer(map, batch);

        // The listener is added after the entries are queued, but start events fire during
        // state.update in render, so start and end still see every attack.
        state.addListener(this);
    }

    /**
     * Set up in the constructor with premultiplied alpha enabled.
     */
    private SkeletonRenderer skeletonRenderer;

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        state.update(delta);
        // World transforms are recomputed only when apply reports that it changed the skeleton.
        if (state.apply(skeleton)) skeleton.updateWorldTransform();


        camera.update();
        batch.getProjectionMatrix().set(camera.combined);

        viewport.apply();

        renderer.setView(camera);
        renderer.render();

        // The skeleton is drawn after the map, so it appears on top of the tiles.
        batch.begin();

        skeletonRenderer.draw(batch, skeleton);

        batch.end();
    }

    @Override
    public void resize(int width, int height) {
        // Passes false where the constructor passed true.
        camera.setToOrtho(false);
        // The viewport is updated without re-centring the camera.
        viewport.update(width, height);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {

    }

    @Override
    public void dispose() {
        renderer.dispose();
        map.dispose();
        batch.dispose();
    }


    @Override
    public void start(AnimationState.TrackEntry entry) {
        // Only the attack animation is matched, by name; all other entries are ignored.
        if (entry.getAnimation().getName().equals("attack")) {

            originalPosition.set(skeleton.getX(), skeleton.getY());

            Gdx.app.log("start", entry.toString());

            // Adds the selected offset to the position saved just above, so the skeleton plays the
            // attack away from its resting spot.
            skeleton.setX(skeleton.getX() + attackAnimationOffset.get(index - 1).x);
            skeleton.setY(skeleton.getY() + attackAnimationOffset.get(index - 1).y);
        }
    }

    @Override
    public void interrupt(AnimationState.TrackEntry entry) {

    }

    @Override
    public void end(AnimationState.TrackEntry entry) {
        // Fires when the attack entry ends and returns the skeleton to the position saved in
        // start.
        if (entry.getAnimation().getName().equals("attack")) {

            skeleton.setX(originalPosition.x);
            skeleton.setY(originalPosition.y);
        }
    }

    @Override
    public void dispose(AnimationState.TrackEntry entry) {

    }

    @Override
    public void complete(AnimationState.TrackEntry entry) {

    }

    /**
     * The remaining listener callbacks are left empty.
     */
    @Override
    public void event(AnimationState.TrackEntry entry, Event event) {

    }
}
