/*
 * Draws a scene2d actor that shows either one fixed texture region or the current frame of a
 * libGDX Animation. Playback keeps its own clock: each draw while playing adds the frame delta to
 * time and picks the key frame for it, while pause, play and stop only flip the flag or reset the
 * clock.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class AnimatedObject extends Actor {

    private TextureRegion region;

    private float time = 0;
    private Animation<? extends TextureRegion> animation;
    private boolean playing = false;

    /**
     * Starts on key frame 0 and already playing, so the first draw advances the clock.
     */
    public AnimatedObject(Animation<TextureRegion> animation) {
        this(animation.getKeyFrame(0));
        this.animation = animation;
        playing = true;
    }

    public AnimatedObject(TextureRegion region) {
        this.region = region;
    }

    public Animation<? extends TextureRegion> getAnimation() {
        return animation;
    }

    public float getTime() {
        return time;
    }

    /**
     * Needs an animation to be set; an object built from a single region has none.
     */
    public boolean isAnimationFinished() {
        return animation.isAnimationFinished(time);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void play() {
        playing = true;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (playing) {
            // Time advances in draw rather than act, so an actor that is not drawn keeps its
            // frame.
            time += Gdx.graphics.getDeltaTime();
            region = animation.getKeyFrame(time);
        }

        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        // Size comes from the region itself, so the actor's width, height and scale are not
        // applied.
        batch.draw(region, getX(), getY(), region.getRegionWidth(), region.getRegionHeight());
    }

    public void setAnimation(Animation<? extends TextureRegion> animation) {
        this.animation = animation;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setRegion(TextureRegion region) {
        this.region = region;
    }

    public void setTime(float time) {
        this.time = time;
    }

    /**
     * The region keeps the last frame shown; only the clock returns to 0.
     */
    public void stop() {
        playing = false;
        time = 0;
    }
}
