/*
 * Builds the battle overlay from five parts: a bottom control panel, two avatar profiles in the
 * top-left and top-right corners, a countdown timer centred at the top, and an optional
 * observation-mode banner under the timer. resize gives each panel and profile two positions from
 * the current screen scale: an on-screen origin and an off-screen hide position. showAll and
 * hideAll animate between those positions, so resize must have run first. act drives the countdown
 * by comparing the stored end time with the model's server time roughly once a second. setAvatars
 * repacks the profiles and re-runs resize, because their size can change with the avatar shown.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.display.Resizeble;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.sound.SoundSystem;
import com.badlogic.gdx.utils.Align;

public class BattleHud extends Group implements Resizeble {
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();

    private BattleAvatarProfile profile1;
    private BattleAvatarProfile profile2;
    /**
     * Server-time moment at which the countdown reaches zero, in the same units as
     * Model.getServerTime; updateTimer divides the difference by 1000, which treats it as
     * milliseconds.
     */
    private long timeEnd;
    /**
     * Seconds of frame time gathered since the last timer refresh.
     */
    private float timerDelta = 0;

    private TextTimer timer;
    /**
     * Stays null until showObservationMode runs, and every use checks for null. It is placed on
     * screen only by resize.
     */
    private Table observationMode;

    public BattleControlPanel bottomPanel;

    public BattleHud() {
        bottomPanel = new BattleControlPanel();
        bottomPanel.setTransform(true);
        bottomPanel.pack();
        addActor(bottomPanel);

        profile1 = new BattleAvatarProfile(Align.left);
        profile1.pack();
        addActor(profile1);

        profile2 = new BattleAvatarProfile(Align.right);
        profile2.pack();
        addActor(profile2);

        timer = new TextTimer(assets.getFont().centryGothicBold25, Color.WHITE);
        addActor(timer);
    }

    /**
     * The shown value is clamped at zero. For example, if the end time passed 4000 ms ago, delta
     * is -4000 and the timer shows 0. The warning uses integer division, so any delta from 10000
     * to 10999 ms counts as 10 seconds; a negative delta can never match.
     */
    private void updateTimer() {
        long time = model.getServerTime();
        long delta = timeEnd - time;
        timer.update(delta >= 0 ? delta : 0);

        long time_sec = delta / 1000;
        // A tick that lands in the ten-second window pauses the music and plays the warning sound,
        // but only while the battle has no result yet.
        if (time_sec == 10 && !model.battle.hasResult()) {
            SoundSystem soundSystem = SoundSystem.getInstance();
            soundSystem.music.pause();
            soundSystem.fx.play("sound/fx/30. Timer_10 sec.mp3");
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // the timer is refreshed once per second
        timerDelta += delta;
        // The leftover over one second is kept rather than zeroed, so ticks do not drift. For
        // example, frames adding up to 1.02 s leave 0.02 toward the next tick. The first refresh
        // comes only after more than one second has gathered.
        if (timerDelta > 1) {
            timerDelta -= 1;
            updateTimer();
        }
    }

    public void hideAll() {
        // Fades last 0.5 s and slides 0.3 s. The actions are added alongside any running ones
        // rather than replacing them.
        if(observationMode != null)
            observationMode.addAction(Actions.fadeOut(0.5f, Interpolation.sineOut));

        timer.addAction(Actions.fadeOut(0.5f, Interpolation.sineOut));
        profile1.addAction(Actions.moveTo(
                profile1.hidePosition.x,
                profile1.hidePosition.y,
                0.3f, Interpolation.sineOut
        ));
        profile2.addAction(Actions.moveTo(
                profile2.hidePosition.x,
                profile2.hidePosition.y,
                0.3f, Interpolation.sineOut
        ));
        bottomPanel.addAction(Actions.moveTo(
                bottomPanel.hidePosition.x,
                bottomPanel.hidePosition.y,
                0.3f, Interpolation.sineOut
        ));
    }

    @Override
    public void resize(int width, int height) {
        // Worked example at width 1280 and scale 1 with a 600-wide panel: origin x = (1280 - 600)
        // / 2 = 340, and the hide y is minus the panel height, just below the screen. The 10 px
        // edge margins are not scaled, but the timer gaps of 20 * scale are.
        float scale = ScaleScreen.getScale();
        bottomPanel.setScale(scale);
        bottomPanel.originPosition.x = (width - bottomPanel.getWidth() * scale) / 2;
        bottomPanel.originPosition.y = 10;
        bottomPanel.hidePosition.x = bottomPanel.originPosition.x;
        bottomPanel.hidePosition.y = -(bottomPanel.getHeight()) * scale;
        bottomPanel.setPosition(
                bottomPanel.originPosition.x,
                bottomPanel.originPosition.y
        );

        profile1.setScale(scale);
        profile1.originPosition.x = 10;
        profile1.originPosition.y = height - profile1.getHeight() * scale - 10;
        // The hide position copies the origin's y and only swaps x, so each profile slides out
        // sideways: the left one to minus its scaled width, the right one to exactly the screen
        // width.
        profile1.hidePosition.set(profile1.originPosition);
        profile1.hidePosition.x = -profile1.getWidth() * scale;

        profile2.setScale(scale);
        profile2.originPosition.x = width - profile2.getWidth() * scale - 10;
        profile2.originPosition.y = height - profile2.getHeight() * scale - 10;
        profile2.hidePosition.set(profile2.originPosition);
        profile2.hidePosition.x = width;

        profile1.setPosition(
                profile1.originPosition.x,
                profile1.originPosition.y
        );
        profile2.setPosition(
                profile2.originPosition.x,
                profile2.originPosition.y
        );

        timer.setScale(scale);
        timer.setX((width - timer.getWidth() * scale) / 2);
        // The timer's y is set before the banner block, because the banner is placed 20 * scale
        // below the timer's bottom edge.
        timer.setY(height - timer.getHeight() * scale - 20 * scale);

        if(observationMode != null) {
            observationMode.setScale(scale);
            observationMode.setX((width - observationMode.getWidth() * scale) / 2);
            observationMode.setY(timer.getY() - observationMode.getHeight() * scale - 20 * scale);
        }
    }

    public void setAvatars(AvatarData avatar1, AvatarData avatar2) {
        profile1.setAvatar(avatar1);
        profile2.setAvatar(avatar2);

        profile1.pack();
        profile2.pack();

        // The profile sizes change after setAvatar and pack, so origin and hide positions are
        // recomputed for the current window size.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void setReady(boolean ready1, boolean ready2) {
        profile1.setReady(ready1);
        profile2.setReady(ready2);
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public void showAll() {
        if(observationMode != null)
            observationMode.addAction(Actions.fadeIn(0.5f, Interpolation.sineOut));

        // Fade and slide in mirror hideAll, but use sineIn easing instead of sineOut.
        timer.addAction(Actions.fadeIn(0.5f, Interpolation.sineIn));
        profile1.addAction(Actions.moveTo(
                profile1.originPosition.x,
                profile1.originPosition.y,
                0.3f, Interpolation.sineIn
        ));
        profile2.addAction(Actions.moveTo(
                profile2.originPosition.x,
                profile2.originPosition.y,
                0.3f, Interpolation.sineIn
        ));
        bottomPanel.addAction(Actions.moveTo(
                bottomPanel.originPosition.x,
                bottomPanel.originPosition.y,
                0.3f, Interpolation.sineIn
        ));
    }

    public void showObservationMode() {
        // A new table is built on each call. It is added without a position; resize places it
        // centred under the timer.
        observationMode = new Table();
        observationMode.setTransform(true);
        observationMode.setBackground(
            assets.getNinePatchDrawable(
                    assets.getCommonAtlas(),
                    "blurred_background", 52, 52, 2, 4
            )
        );
        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE);
        Label label = new Label("Режим наблюдения", style);
        observationMode.add(label).expand();
        observationMode.pack();

        addActor(observationMode);
    }
}
