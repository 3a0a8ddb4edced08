/*
 * A faction-selection menu screen builds all of its state in show and tears it down in hide
 * through dispose, so each show starts again from scratch. The world stage holds a background, a
 * name input that starts invisible, and two faction buttons that share one click listener. Clicks
 * swap which button slides to the centre at reduced scale and which slides to the side, and the
 * first click also fades the name input in. A second stage is handed to the window manager, and
 * input reaches the world stage first and then that UI stage.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.Teleports;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.menu.AvatarInputName;
import com.garririx.game.windows.menu.FractionButton;

import com.badlogic.gdx.math.Interpolation;

import packet.Static;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.garririx.game.utils.Constants;

public class RegistrationScreenTest implements Screen {

    /**
     * Shared window manager; show points it at the UI stage each time the screen is shown.
     */
    private WindowManager windowManager = WindowManager.getInstance();

    private Stage stage;
    private Stage uiStage;
    private Image background;
    private AvatarInputName avatarInputName;

    private Viewport viewport;
    private Viewport uiViewport;

    private TextureAtlas atlas;

    /**
     * Index 0 holds the Oseon button and index 1 the Wayland button, because that is the order in
     * which show creates them.
     */
    private Array<FractionButton> fractionButtons = new Array<FractionButton>(2);

    /**
     * Both stay null until the first click after show, and a null backButton is how the listener
     * detects that first click.
     */
    private FractionButton backButton;
    private FractionButton frontButton;

    /**
     * The argument is ignored; all setup happens in show.
     */
    public RegistrationScreenTest(Teleports teleports) {}

    private class SelectFractionClickListener extends ClickListener {

        /**
         * The field belongs to the single listener shared by both buttons, so it alternates across
         * clicks on either button. When it is true at click time, button 0 goes to the centre;
         * when it is false, button 1 does.
         */
        boolean flag = true;

        @Override
        public void clicked(InputEvent event, float x, float y) {
            // The centre target is (140, 155) at scale 0.92 and the side target is (200, 145) at
            // scale 1, each reached in 0.3 s. Both runnables read the backButton field only when
            // they run, after the move has finished.
            SequenceAction sequenceMoveToCenter = Actions.sequence(
                    Actions.parallel(
                            Actions.moveTo(140, 155, .3f, Interpolation.swingIn),
                            Actions.scaleTo(.92f, .92f, .3f)
                    ),
                    Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    backButton.setZIndex(1);
                                }
                            }
                    )
            );

            SequenceAction sequenceMoveSide = Actions.sequence(
                    Actions.parallel(
                            Actions.moveTo(200, 145, .3f, Interpolation.swingIn),
                            Actions.scaleTo(1f, 1f, .3f)
                    ),
                    Actions.run(
                            new Runnable() {
                                @Override
                                public void run() {
                                    backButton.setZIndex(1);
                                }
                            }
                    )
            );

            // The target is compared only on the first click. Every later click swaps the roles no
            // matter which button was hit.
            FractionButton fractionButton = (FractionButton) event.getTarget();

            if (backButton == null) {
                // First-click trace: clicking Oseon (index 0) sets flag to false, so Wayland goes
                // to the centre and Oseon to the side. The flag then becomes true, so the next
                // click on either button sends Oseon to the centre.
                if (fractionButton == fractionButtons.get(0)) flag = false;

                // Fades the name input from the alpha of 0 set in show up to 1 over 0.4 s. This
                // happens only once per show, because backButton is non-null from the first click
                // until show resets it.
                avatarInputName.addAction(Actions.alpha(1f, .4f, Interpolation.exp5In));
            }

            if (flag) {
                backButton = fractionButtons.get(0);
                frontButton = fractionButtons.get(1);

                backButton.addAction(sequenceMoveToCenter);
                frontButton.addAction(sequenceMoveSide);
            }
            else {
                backButton = fractionButtons.get(1);
                frontButton = fractionButtons.get(0);

                backButton.addAction(sequenceMoveToCenter);
                frontButton.addAction(sequenceMoveSide);
            }

            flag = !flag;
        }
    }

    /**
     * Attaches the shared listener and appends the button to fractionButtons, so the order of
     * calls fixes each button's index.
     */
    private FractionButton createAndAddFractionBtn(Static.StaticFaction fraction, float x, float y, ClickListener listener) {
        FractionButton fractionButton = new FractionButton(atlas, fraction);
        fractionButton.setPosition(x, y);
        fractionButton.addListener(listener);
        stage.addActor(fractionButton);
        fractionButtons.add(fractionButton);

        return fractionButton;
    }

    @Override
    public void show() {
        atlas = new TextureAtlas(Gdx.files.internal("menu/main_menu.atlas"));

        // Resets state left over from a previous show, because hide has already disposed the old
        // stages and atlas.
        fractionButtons.clear();
        backButton = null;
        frontButton = null;

        background = new Image(atlas.findRegion("back"));

        {
            // The world stage uses a FitViewport and the UI stage a FillViewport, both sized from
            // the same constants.
            viewport = new com.badlogic.gdx.utils.viewport.FitViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
            stage = new Stage(viewport);
            stage.addActor(background);

            uiViewport = new com.badlogic.gdx.utils.viewport.FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
            uiStage = new Stage(uiViewport);

            windowManager.setStage(uiStage);

            avatarInputName = new AvatarInputName(atlas);
            avatarInputName.setPosition(640, 300);
            // The name input starts fully transparent and becomes visible only after the first
            // faction click.
            avatarInputName.getColor().a = 0;

            stage.addActor(avatarInputName);

            SelectFractionClickListener listener = new SelectFractionClickListener();

            Static.StaticFaction.Builder fraction = Static.StaticFaction.newBuilder();

            fraction.setCode("osion");
            fraction.setHomePlanetId(1);
            fraction.setId(1);
            fraction.setName("Oseon");

            createAndAddFractionBtn(fraction.build(), 180, 145, listener);

            fraction = Static.StaticFaction.newBuilder();

            fraction.setCode("weyland");
            fraction.setHomePlanetId(2);
            fraction.setId(2);
            fraction.setName("Wayland");

            // Placed at x 590 against 180 for Oseon; the listener then moves both buttons to the
            // fixed targets.
            createAndAddFractionBtn(fraction.build(), 590, 145, listener);
        }

        // The world stage sees each event before the UI stage.
        Gdx.input.setInputProcessor(new InputMultiplexer(stage, uiStage));
    }

    @Override
    public void dispose() {
        // The input processor is cleared before the stages are disposed, so no event reaches a
        // disposed stage.
        atlas.dispose();

        Gdx.input.setInputProcessor(null);

        stage.dispose();
        uiStage.dispose();
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        {
            // Stage.act() with no argument reads the frame's delta time itself, capped at 1/30 s,
            // rather than using the delta passed to render.
            stage.act();
            viewport.apply();
            stage.draw();

            uiStage.act();
            uiViewport.apply();
            uiStage.draw();
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        uiViewport.update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Disposing on hide means every later show rebuilds the atlas, stages and buttons.
     */
    @Override
    public void hide() {
        dispose();
    }

}
