/*
 * Builds the character-creation menu: a full-window background, two faction buttons and a
 * name-entry widget, then waits for the server's reply. Clicking a faction animates the two
 * buttons so that one moves to the front. The first click also fades the name widget in, and every
 * click passes the front faction's id to that widget. Through the shared model the screen receives
 * error and avatar messages: an avatar message or the escape/back key returns to the main menu,
 * and one error code opens a warning window.
 */
package com.garririx.game.screens;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garririx.Teleports;
import com.garririx.domain.Model;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.menu.AvatarInputName;
import com.garririx.game.windows.menu.FractionButton;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;

import com.badlogic.gdx.math.Interpolation;

import packet.Base;
import packet.Static;
import packet.Transport;

import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Input;
import com.garririx.game.utils.Constants;

public class CreateCharacterScreen implements Screen, MessageListener {

    private Stage stage;
    private Image background;
    private Viewport viewport;

    private final Model model;
    private final Storage storage;
    private Teleports app;

    private TextureAtlas atlas;
    /**
     * Stays null until the first faction click; the click listener uses that null to detect the
     * first click.
     */
    private FractionButton backButton;

    private FractionButton frontButton;
    /**
     * Drawn first under a FillViewport, so the background covers the whole window even when the
     * aspect ratio differs, possibly cropping its edges.
     */
    private Stage backStage;
    private Stage uiStage;
    private FillViewport uiViewport;
    private WindowManager windowManager;
    private AvatarInputName avatarInputName;
    /**
     * Filled in show in the order left, then right, so index 0 is the left faction and index 1 the
     * right one; the click listener depends on that order.
     */
    private Array<FractionButton> fractionButtons;

    public CreateCharacterScreen(Teleports app){
        this.model = Model.getInstance();
        this.storage = Storage.getInstance();
        this.windowManager = WindowManager.getInstance();
        this.fractionButtons = new Array<>(2);
        this.app = app;
    }

    @Override
    public void show() {
        atlas = new TextureAtlas(Gdx.files.internal("menu/main_menu.atlas"));

        backStage = new Stage(new FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        background = new Image(atlas.findRegion("back"));
        backStage.addActor(background);

        // A FitViewport keeps the buttons and the name widget fully visible, letterboxing the
        // window if needed.
        viewport = new FitViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
        stage = new Stage(viewport);
        uiViewport = new FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT);
        uiStage = new Stage(uiViewport);
        // Windows opened through the window manager, such as the warning in handleMessage, are
        // added to this stage.
        windowManager.setStage( uiStage);

        avatarInputName = new AvatarInputName(atlas);
        avatarInputName.setPosition(640, 300);
        // Starts fully transparent; the first faction click fades it to alpha 1 over 0.4 s.
        avatarInputName.getColor().a = 0;
        stage.addActor(avatarInputName);

        {
            // One listener instance is shared by both buttons, so its flag is shared state between
            // them.
            SelectFractionClickListener listener = new SelectFractionClickListener();
            Static.StaticFaction f;
            //-------------------------------------
            // Osion - left
            f = storage.faction.getFactionByCode("osion");
            createAndAddFractionBtn(f, 180, 145, listener);
            //-------------------------------------
            // Weyland - right
            f = storage.faction.getFactionByCode("weyland");
            createAndAddFractionBtn(f, 590, 145, listener);
        }

        // Processors are asked in order: the key handler first, then the UI stage so open windows
        // get touches before the buttons under them, then the main stage.
        InputMultiplexer multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(new InputAdapter(){
            @Override
            public boolean keyDown(int keycode) {
                // 111 = escape, 4 = back
                if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                    app.setScreen(new MainMenuScreen(app));
                    // Returning true consumes the key so the stages never see it.
                    return true;
                }
                return false;
            }
        });multiplexer.addProcessor(uiStage);
        multiplexer.addProcessor(stage);
        Gdx.input.setInputProcessor(multiplexer);

        // Registered after uiStage exists because the error handler opens windows on it; dispose
        // removes the registration.
        model.addListeners(this, Cmd.Error.getCode());
        model.addListeners(this, Cmd.AvatarDto.getCode());
    }

    /**
     * Places a button for faction f at (x, y) in stage coordinates and appends it to
     * fractionButtons, so its index follows call order.
     */
    private FractionButton createAndAddFractionBtn(Static.StaticFaction f, float x, float y, ClickListener listener){
        FractionButton btn = new FractionButton(atlas, f);
        btn.setPosition(x, y);
        btn.addListener(listener);
        stage.addActor(btn);
        fractionButtons.add(btn);
        return btn;
    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // 16384 = color buffer bit
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Each stage has its own viewport, so apply must run before each draw; otherwise a stage
        // would draw with the previous stage's screen area and projection.
        backStage.getViewport().apply();
        backStage.act(delta);
        backStage.draw();

        stage.getViewport().apply();
        stage.act(delta);
        stage.draw();

        uiViewport.apply();
        uiStage.act();
        uiStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
        backStage.getViewport().update(width, height);
        // Passing true recenters the UI camera so world (0,0) sits at the bottom-left of the
        // filled area.
        uiViewport.update(width, height, true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Resources are released as soon as the screen is hidden; show creates them all again if
        // it runs later.
        this.dispose();
    }

    @Override
    public void dispose() {
        atlas.dispose();
        model.removeListeners(this);
        windowManager.closeAll();
        Gdx.input.setInputProcessor(null);
        backStage.dispose();
        stage.dispose();
        uiStage.dispose();
    }

    /**
     * The flag chooses which index goes to the back: true sends button 0 back and button 1 front,
     * false the reverse, and it flips after every click.
     */
    private class SelectFractionClickListener extends ClickListener {
        boolean flag = true;
        @Override
        public void clicked(InputEvent event, float x, float y) {
            Interpolation.SwingOut interpolation = Interpolation.swingOut;
            // Moves to (140, 155) with a swing-out ease while shrinking to 92% over 0.3 s, then
            // sets the back button's z-index to 1, below the other button, which was added later.
            // The runnable reads backButton when it runs, so it reflects any later click.
            SequenceAction backAction = sequence(parallel(moveTo(140, 155, 0.3f, interpolation), scaleTo(0.92f, 0.92f, 0.30f)), run(new Runnable() {
                @Override
                public void run () {
                    CreateCharacterScreen.this.backButton.setZIndex(1);
                }
            }));

            // Returns to (200, 145) at full scale; its run step also targets the current back
            // button, not this one.
            SequenceAction frontAction = sequence(parallel(moveTo(200, 145, 0.3f, interpolation), scaleTo(1f, 1f, 0.30f)), run(new Runnable() {
                @Override
                public void run () {
                    CreateCharacterScreen.this.backButton.setZIndex(1);
                }
            }));

            FractionButton btn = (FractionButton) event.getTarget();
            //-------------------------------------------------------------
            // Animation
            //--------------------------------------------------------------
            if (backButton == null){
                if (btn == fractionButtons.get(0)) {
                    flag = false;
                }
                avatarInputName.addAction(alpha(1, 0.4f, Interpolation.exp5In));

            }

            // Later clicks skip the check above and simply swap the two buttons, whichever one was
            // clicked. Trace: right clicked first gives left back, right front and flag false; the
            // next click gives right back and left front.
            if (flag){
                backButton = fractionButtons.get(0);
                frontButton = fractionButtons.get(1);
                backButton.addAction(backAction);
                frontButton.addAction(frontAction);
            } else {
                backButton = fractionButtons.get(1);
                frontButton = fractionButtons.get(0);
                backButton.addAction(backAction);
                frontButton.addAction(frontAction);
            }

            avatarInputName.setFractionId(frontButton.getFraction().getId());

            flag = !flag;
        }
    }


    @Override
    public void handleMessage(int cmd, Object message, Transport.Packet orig) {
        Cmd command = Cmd.Enums.byInt(cmd);
        switch (command){
            case Error:
                Base.ErrorMsg err;
                try {
                    // The error body is parsed from the raw packet bytes rather than from message;
                    // a malformed body is rethrown as an unchecked exception.
                    err = Base.ErrorMsg.parseFrom(orig.getData());
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e);
                }
                // character creation failed
                if (err.getCode() == 121){
                    WarningWindow window = WarningWindow.create(WarningWindow.Type.WARNING, "window.error", "window.error.create_fail.message", "window.error.create_fail.answer");
                    windowManager.open(window, true);
                }
                // Any other error code is ignored, leaving the screen as it is.
                break;

            case AvatarDto:
                // An avatar message is taken as success and leads back to the main menu.
                app.setScreen(new MainMenuScreen(app));
                break;
        }
    }
}
