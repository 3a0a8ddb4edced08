/*
 * A pulsing tutorial marker image in a container that ignores touches. play schedules a repeating
 * task that restarts a fade-in, bounce and fade-out animation on the image every 2.5 seconds, and
 * stop cancels further runs.
 */
package com.garririx.game.maps;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Timer;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.ScaleScreen;

import com.badlogic.gdx.math.Interpolation;

import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.badlogic.gdx.utils.Align;

public class TutorialPoint extends Container<Image> {

    private Assets assets = Assets.getInstance();
    private Image tutorialPoint;
    private Timer.Task repeatTimer;

    public TutorialPoint() {
        TextureAtlas atlas = assets.get("ui/common.atlas", TextureAtlas.class);
        tutorialPoint = new Image(assets.getDrawable(atlas, "tutorial_point"));
        tutorialPoint.setTouchable(Touchable.disabled);
        tutorialPoint.setOrigin(Align.center);
        setActor(tutorialPoint);
        pack();
        repeatTimer = new Timer.Task() {
            @Override
            public void run() {
                // The scale follows ScaleScreen only when the stage's viewport is a ScreenViewport. With no
                // stage or any other viewport it is 1.
                float scale = tutorialPoint.getStage() != null && tutorialPoint.getStage().getViewport() instanceof ScreenViewport ? ScaleScreen.getScale() : 1;
                tutorialPoint.setScale(scale * 0.92f);
                tutorialPoint.getColor().a = 0;
                // The steps take 0.25 + 0.25 + 0.25 + 1 = 1.75 seconds: grow while fading in,
                // shrink, grow back, then fade out. The image then stays hidden for 0.75 s until
                // the next run.
                tutorialPoint.addAction(Actions.sequence(
                        Actions.parallel(Actions.scaleTo(scale, scale, 0.25f, Interpolation.linear), Actions.alpha(1, 0.25f, Interpolation.linear)),
                        Actions.scaleTo(0.92f * scale, 0.92f * scale, 0.25f, Interpolation.linear),
                        Actions.scaleTo(scale, scale, 0.25f, Interpolation.linear),
                        Actions.alpha(0, 1f, Interpolation.linear))
                );
            }
        };
    }

    public void play() {
        if (!repeatTimer.isScheduled()) {
            // The first run is immediate and the task then repeats indefinitely. The isScheduled
            // check keeps repeated play calls from stacking schedules.
            Timer.schedule(repeatTimer, 0, 2.5f);
        }
    }

    public void stop() {
        // Only future runs are cancelled. An animation already added to the image plays to its
        // end.
        repeatTimer.cancel();
    }
}
