/*
 * Scene2d actor that shows an Animation: act adds elapsed time while playing and picks the key
 * frame for that time, and draw stretches the current frame to the actor's bounds.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AnimatedActor extends Actor {
    private float time = 0f;
    private boolean playing = true;
    private Animation<TextureRegion> animation;
    private TextureRegion textureRegion;

    public AnimatedActor(net.dermetfan.gdx.graphics.g2d.AnimatedSprite data) {
        this(data.getAnimation());
    }

    public AnimatedActor(Animation<TextureRegion> animation) {
        this.animation = animation;
        this.textureRegion = animation.getKeyFrame(0f);
        // Size comes from the frame at time 0; later frames of other sizes are scaled to it when
        // drawn.
        setSize(textureRegion.getRegionWidth(), textureRegion.getRegionHeight());
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (playing) {
            time += delta;
            textureRegion = animation.getKeyFrame(time);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        batch.draw(textureRegion, getX(), getY(), getWidth(), getHeight());
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * The shown frame only changes on the next act while playing, so setting time on a paused
     * actor keeps the old frame; stop likewise leaves the last frame on screen.
     */
    public void setTime(float time) {
        this.time = time;
    }

    public void stop() {
        this.playing = false;
        this.time = 0f;
    }
}
