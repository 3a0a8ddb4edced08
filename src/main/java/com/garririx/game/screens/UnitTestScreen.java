package com.garririx.game.screens;

import T0.i_2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.utils.Assets;

import l1.n_2;

import packet.Static;

import s1.g_2;
import s1.m_2;
import s1.p_2;

/**
 * Plays one skeleton's animation sequence over map oseon_1 and listens to its entries, shifting
 * the skeleton during "attack".
 */
public class UnitTestScreen implements Screen, s1.b_2.c_2 {

    protected m_2 skeleton;

    protected com.badlogic.gdx.graphics.g2d.b_2 batch;

    protected s1.c_2 stateData;
    protected s1.b_2 state;

    private Tpmap map;
    private com.badlogic.gdx.maps.tiled.renderers.b_2 renderer;

    /**
     * Static, but filled in the constructor. Each new screen appends five more entries, and
     * lookups only read the first five.
     */
    private static final Array<n_2> attackAnimationOffset = new Array<n_2>(5);

    private n_2 originalPosition;

    private Assets assets;

    private i_2 camera;
    private r1.b_2 viewport;


    /**
     * Picks the fly animation suffix and the offset entry index - 1. For example, index 2 gives
     * "fly_f_2" and (-288, 0).
     */
    private int index;

    public UnitTestScreen() {
        attackAnimationOffset.add(new n_2(-576, 0));
        attackAnimationOffset.add(new n_2(-288, 0));
        attackAnimationOffset.add(new n_2(0, 0));
        attackAnimationOffset.add(new n_2(288, 0));
        attackAnimationOffset.add(new n_2(576, 0));

        originalPosition = new n_2();

        assets = Assets.getInstance();

        index = 2;

        skeletonRenderer = new p_2();
        skeletonRenderer.d(true);

        camera = new i_2();
        camera.setToOrtho(true);
        viewport = new r1.b_2(1024, 576, camera);

        batch = new com.badlogic.gdx.graphics.g2d.n_2();

        s1.n_2 skeletonData = assets.get("units/unit_CLOSE_ALL_f.json", s1.n_2.class);

        skeleton = new m_2(skeletonData);
        skeleton.h(400, 400);
        stateData = new s1.c_2(skeletonData);
        state = new s1.b_2(stateData);

        // Animation names go in the order up, fly forward, attack, fly back, down, stand. The
        // callbacks match the exact name "attack".
        state.k(0, "up", false);

        state.a(0, "fly_f_" + index, false, 0);
        state.a(0, "attack", false, 0);
        state.a(0, "fly_b_" + index, false, 0);

        state.a(0, "down", false, 0);

        state.a(0, "stand", true, 0);

        map = new Tpmap();
        // Only one zone is given. The other two arguments are null.
        map.load(Static.StaticZone.newBuilder().
                setId(1).setMapFileName("oseon_1").setPlanetId(
                1).setPosition(1).build(), null, null);
        renderer = new com.badlogic.gdx.maps.tiled.renderers.b_2(map, batch);

        state.c(this);
    }

    /**
     * Has no initializer, so the value set in the constructor is kept.
     */
    private p_2 skeletonRenderer;

    @Override
    public void show() {
    }

    @Override
    public void render(float delta) {
        Gdx.gl.b(0, 0, 0, 1);
        Gdx.gl.D(GL20.GL_COLOR_BUFFER_BIT);

        state.p(delta);
        if (state.e(skeleton)) skeleton.s();


        camera.update();
        batch.n().l(camera.combined);

        viewport.a();

        renderer.render();

        batch.Q();

        skeletonRenderer.a(batch, skeleton);

        batch.k();
    }

    @Override
    public void resize(int width, int height) {
        // Ignores width and height, and passes false where the constructor passed true.
        camera.setToOrtho(false);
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
    }


    @Override
    public void start(s1.b_2.f_2 entry) {
        if (entry.a().d().equals("attack")) {

            // Saves the position before shifting, so end() can restore it.
            originalPosition.h(skeleton.f(), skeleton.g());

            Gdx.app.log("start", entry.toString());

            // Adds the offset for index - 1. With index 2 this moves x by -288 and leaves y
            // unchanged.
            skeleton.i(skeleton.f() + attackAnimationOffset.get(index - 1).a);
            skeleton.j(skeleton.g() + attackAnimationOffset.get(index - 1).b);
        }
    }

    @Override
    public void interrupt(s1.b_2.f_2 entry) {

    }

    @Override
    public void end(s1.b_2.f_2 entry) {
        if (entry.a().d().equals("attack")) {

            // Undoes the shift made in start() for the same "attack" entry.
            skeleton.i(originalPosition.a);
            skeleton.j(originalPosition.b);
        }
    }

    @Override
    public void dispose(s1.b_2.f_2 entry) {

    }

    @Override
    public void complete(s1.b_2.f_2 entry) {

    }

    @Override
    public void event(s1.b_2.f_2 entry, g_2 event) {

    }
}
