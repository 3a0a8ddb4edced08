/*
 * A test screen that loads a fixed set of map zones into the inherited map and moves the inherited
 * camera 128 units per arrow key press, while Space clears the map's objects and loads the zones
 * again. show calls the parent's show first, then loads the zones and installs a multiplexer that
 * offers input to this screen before a gesture detector built on a camera controller over the map
 * stage. Each frame, render updates the camera, draws tile layers 0 and 1, and then draws the map
 * stage and the HUD stage, each under its own viewport.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.garririx.Teleports;
import com.garririx.game.screens.camera.CameraController;

import packet.Static;

public class MapTestScreen extends GameScreen implements InputProcessor {

    public MapTestScreen(Teleports game) {
        super(game);
    }

    /**
     * Builds zone messages with ids 1, 2 and 4, each with the matching position and planet 1, and
     * passes them to map.load in the order one, four, two.
     */
    private void updateZone() {
        Static.StaticZone zoneOne = Static.StaticZone.newBuilder().
                setId(1).setMapFileName("oseon_middle_gate_1").setPlanetId(1).setPosition(1).build();

        Static.StaticZone zoneTwo = Static.StaticZone.newBuilder().
                setId(2).setMapFileName("oseon_middle_gate_2").setPlanetId(1).setPosition(2).build();

        Static.StaticZone zoneFour = Static.StaticZone.newBuilder().
                setId(4).setMapFileName("oseon_middle_gate_4").setPlanetId(1).setPosition(4).build();

        map.load(zoneOne, zoneFour, zoneTwo);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Every path returns false, so InputMultiplexer also hands each key to the gesture
        // detector. For example, a LEFT press moves the camera x from 640 to 512 and the key still
        // reaches the detector.
        switch (keycode) {
            case Keys.LEFT:
                camera.position.x -= 128;
                break;
            case Keys.RIGHT:
                camera.position.x += 128;
                break;
            case Keys.DOWN:
                camera.position.y -= 128;
                break;
            case Keys.UP:
                camera.position.y += 128;
                break;
            case Keys.SPACE:

                // Objects are cleared before the same three zones are loaded again.
                map.clearObjects();
                updateZone();
                break;
        }
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char c) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchCancelled(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        {
            // fixBounds runs before camera.update, so any change it makes to the camera reaches
            // this frame's matrices.
            fixBounds();

            camera.update();

            renderer.setView(camera);
            viewport.apply();
            // Only tile layers with index 0 and 1 are drawn; any other layers are skipped.
            renderer.render(new int[]{0, 1});

            mapStage.act(delta);
            mapStage.draw();

            // The HUD viewport is applied only after the map stage has drawn, so the map stage
            // draws under the map viewport and the HUD under its own.
            hudStage.act(delta);
            hudViewport.apply();
            hudStage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        // Only the HUD camera is re-centred on resize (true); the map camera keeps its position.
        hudViewport.update(width, height, true);
    }

    @Override
    public void show() {
        super.show();

        updateZone();

        // The camera controller is built over the map stage and receives input only through the
        // gesture detector below.
        CameraController actor = new CameraController(mapStage);

        // The installed processor passes events to this screen first, then to the gesture
        // detector that wraps the camera controller.
        Gdx.input.setInputProcessor(new com.badlogic.gdx.InputMultiplexer(this,
                new com.badlogic.gdx.input.GestureDetector(actor)));
    }

    /**
     * hide and pause release nothing, and the input processor installed in show stays in place.
     */
    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

}
