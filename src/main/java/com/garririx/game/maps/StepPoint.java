/*
 * Plays a one-shot step-marker animation with a click sound at a map position. create() builds the
 * marker from the map atlas, and show() restarts it at a new spot.
 */
package com.garririx.game.maps;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.garririx.game.maps.entity.AnimatedObject;
import com.garririx.game.maps.entity.Entity;
import com.garririx.game.utils.Assets;
import com.garririx.sound.SoundSystem;

public class StepPoint extends AnimatedObject implements Entity {
    /**
     * Drawing priority required by Entity; it starts at 0 from the constructor.
     */
    private int priority;

    public StepPoint(Animation<TextureRegion> animation) {
        super(animation);
        setPriority(0);
    }

    public static StepPoint create() {
        Assets assets = Assets.getInstance();
        TextureAtlas atlas = assets.get("maps/map_artefacts.atlas", TextureAtlas.class);
        Animation<TextureRegion> keyframes = new Animation<TextureRegion>(0.030f, assets.extractRegions(atlas, "step_point"));
        // NORMAL mode plays the frames once, at 0.030 s each, instead of looping.
        keyframes.setPlayMode(Animation.PlayMode.NORMAL);
        return new StepPoint(keyframes);
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void show(int x, int y) {
        // Shifts the marker by fixed offsets from the given point, then rewinds to the first frame
        // so each call replays the animation from the start.
        super.setPosition(x + 50, y - 18);
        setTime(0f);
        play();

        SoundSystem soundSystem = SoundSystem.getInstance();
        soundSystem.fx.play("sound/fx/7. Click_Usual.mp3", false);
    }

}
