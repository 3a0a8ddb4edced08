/*
 * Shows a loading screen while the main assets load and the client logs in, then hands over to the
 * main menu. show loads a few starting assets for the preloader image and fonts, starts the main
 * asset load, connects to the server and subscribes to login-related messages. render eases the
 * displayed progress. Once the assets are done and the connection is up, it sends the login a
 * single time. handleMessage then chains the steps: login or signup reply, static content request,
 * static content parse and billing setup, avatar list request, main menu. Error codes can lead to
 * the login screen or a signup, and a failed connection shows an error panel.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.I18NBundle;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garririx.Teleports;
import com.garririx.domain.Credentials;
import com.garririx.domain.Model;
import com.garririx.game.managers.AccountManager;
import com.garririx.game.screens.preloader.CircularLoader;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.StartingAssets;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.net.Connection;
import com.garririx.storage.Storage;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import com.badlogic.gdx.math.MathUtils;

import packet.Avatars;
import packet.Base;
import packet.Static;
import packet.Transport;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.graphics.GL20;
import com.garririx.game.utils.Constants;

public class LoadingScreen implements Screen, MessageListener, Observer {

    /**
     * Subscribed in show and removed in dispose; handleMessage reacts only to these commands.
     */
    private static final List<Integer> LISTEN_CMDS = Arrays.asList(
        Cmd.LoginResp.getCode(),
        Cmd.AvatarList.getCode(),
        Cmd.StaticContent.getCode(),
        Cmd.Error.getCode(),
        Cmd.SignupResp.getCode()
    );

    private CircularLoader loader;
    private Stage backStage, frontStage;
    private Label loadingLabel;

    /**
     * Displayed progress from 0 to 1, eased toward the asset manager's value each frame.
     */
    private float progress;
    private final Storage storage;
    private final Assets assets;
    private final Teleports app;
    private final Model model;
    private final Commander commander;
    private StartingAssets loadingAssets;
    /**
     * True from connect until the login is sent; it keeps the login in render from running twice.
     */
    private boolean waitForConnecting;

    public LoadingScreen(Teleports app){
        super();
        storage = Storage.getInstance();
        assets = Assets.getInstance();
        model = Model.getInstance();
        commander = Commander.getInstance();
        this.app = app;
    }

    @Override
    public void show() {
        backStage = new Stage(new com.badlogic.gdx.utils.viewport.FillViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));
        frontStage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT));

        loadingAssets = new StartingAssets();
        // The window atlas is used by the connection-error panel.
        loadingAssets.load("ui/window.atlas", TextureAtlas.class);

        FreetypeFontLoader.FreeTypeFontLoaderParameter params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        params.fontFileName = "fonts/GOTHICB.TTF";
        params.fontParameters.size = 16;
        params.fontParameters.borderColor = Color.valueOf("274a72");
        params.fontParameters.borderWidth = 0.8f;
        params.fontParameters.magFilter = Texture.TextureFilter.Linear;
        params.fontParameters.minFilter = Texture.TextureFilter.Linear;
        // The first argument is the asset key used by get; the font data comes from fontFileName.
        loadingAssets.load("GOTHICB16.ttf", BitmapFont.class, params);

        params = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        params.fontFileName = "fonts/GOTHICB.TTF";
        params.fontParameters.size = 12;
        params.fontParameters.borderColor = Color.valueOf("274a72");
        params.fontParameters.magFilter = Texture.TextureFilter.Linear;
        params.fontParameters.minFilter = Texture.TextureFilter.Linear;
        loadingAssets.load("GOTHICB14.ttf", BitmapFont.class, params);
        // The labels below read these fonts right after this call, so they must be available once
        // it returns.
        loadingAssets.load();

        loader = new CircularLoader();
        loader.setRadius(14);
        loader.setStrokeWidth(4);
        loader.setColor( new Color(0.9f, 0.92f, 0.95f, 1));
        // Indeterminate spinner; render still feeds it progress.
        loader.setIndeterminate(true);

        progress = 0;
        // Starts the main asset load, which render advances by calling update().
        assets.load();

        backStage.addActor(new Image(loadingAssets.getPreloader()));

        Table t = new Table();
        t.setFillParent(true);
        frontStage.addActor(t);

        //------------------------------------------
        // Loading Table and Version Label
        //------------------------------------------
        Table loadingT = new Table();
        loadingLabel = new Label("Loading...", new Label.LabelStyle(loadingAssets.get("GOTHICB16.ttf"), Color.WHITE));
        loadingLabel.setAlignment(Align.left);
        loadingT.add(loadingLabel).width(120).left().padLeft(45);
        loadingT.add(loader).left().row();

        t.add(loadingT).expand().bottom().left().padBottom(14).row();
        t.add(new Label("Version: 8.6.2 | Built: 2026-03-09 03:02",new Label.LabelStyle( loadingAssets.get("GOTHICB14.ttf"), new Color( 1, 1, 1, 0.50f)))).expandX().left().padLeft(45).padBottom(10);

        app.connection.addObserver( this);
        // Host and port come from the system properties teleports.server.host and
        // teleports.server.port, with port 8888 as the default.
        app.connection.connect(System.getProperty("teleports.server.host", "server.example"), Integer.getInteger("teleports.server.port", 8888));
        waitForConnecting = true;
        app.model.addListeners(this, LISTEN_CMDS);
    }

    @Override
    public void render(float delta) {
        // Moves a tenth of the way to the target each frame: from 0 toward 1 it reads 0.1, 0.19,
        // 0.271. The label truncates, so 0.271 shows 27%.
        progress = MathUtils.lerp(progress, assets.getProgress(), .1f);
        loader.setProgress(progress);
        loadingLabel.setText("Loading " + (int) (progress * 100) + "%");

        // Runs once, after all assets have finished and the connection is up. That frame returns
        // early without drawing.
        if (assets.update()) {
            if (assets.isFinished()) {
                // If the assets finish first, this check repeats every frame until the connection
                // is up. The i18n bundle and the skin are set before the login so that the
                // following screens can use them.
                if (waitForConnecting && app.connection.isConnected()){
                    model.lang = (I18NBundle) assets.get("i18n/bundle");
                    assets.generateSkin();

                    // The reply arrives in handleMessage as LoginResp or as Error.
                    AccountManager.login(app.context.getCredentials());

                    waitForConnecting = false;
                    return;
                }
            }
        }

        Gdx.gl.glClearColor(0, 0, 0, 0);
        // 16384 = color buffer bit
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        backStage.getViewport().apply();
        backStage.act();
        backStage.draw();

        frontStage.getViewport().apply();
        frontStage.act();
        frontStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        backStage.getViewport().update(width, height);
        frontStage.getViewport().update(width, height);
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Resources are released as soon as the screen is hidden.
        this.dispose();
    }

    @Override
    public void dispose() {
        // Unsubscribing first stops connection events and messages from reaching a screen whose
        // stages are being disposed.
        app.connection.deleteObserver(this);
        app.model.removeListeners(this);
        backStage.dispose();
        frontStage.dispose();
        loadingAssets.dispose();
    }

    @Override
    public void handleMessage(int cmdId, Object object, Transport.Packet packet) {
        Cmd cmd = Cmd.Enums.byInt(cmdId);
        switch (cmd){
            case LoginResp:
            // A signup reply takes the same path as a login reply.
            case SignupResp:
                /* Success login */
                sendLoadStaticMessage();
                break;
            case Error:
                Base.ErrorMsg err;
                try {
                    // The error body is parsed from the raw packet bytes; a malformed body is
                    // rethrown as an unchecked exception.
                    err = Base.ErrorMsg.parseFrom(packet.getData());
                } catch (InvalidProtocolBufferException e) {
                    throw new RuntimeException(e);
                }
                handleError(err);
                break;
            case StaticContent:
                // For static content the message object is the Model itself; this local hides the
                // field of the same name. Storage is filled before billing is set up and the
                // avatar list is requested.
                Model model = (Model)object;
                storage.parse(model.content);
                app.billing.init(app.context.getPurchaseManager());
                /* Sending message to load Avatars list */
                app.connection.send(Cmd.GetAvatarList, Avatars.GetAvatarList.newBuilder().build());
                break;

            case AvatarList:
                // The main menu is set first, then pending transactions are checked.
                app.setScreen(new MainMenuScreen(app));
                app.checkTransactions();
                break;
        }
    }

    private void handleError(Base.ErrorMsg err){
        // Any other error code is ignored and the screen keeps waiting.
        switch (err.getCode()){
            // login rejected
            case 111:
                app.setScreen( new LoginScreen( app));
                break;
            // account must be registered first
            case 110:
                Credentials credentials = app.context.getCredentials();
                // Signs up according to the credential type, and its reply comes back as
                // SignupResp. A type not listed sends nothing.
                switch (credentials.getType()) {
                    case VKONTAKTE:
                        commander.SignupVk(credentials.getUid(), credentials.getKey());
                        break;
                    case GOOGLE:
                        commander.SignupGoogle(credentials);
                        break;
                    case VK_ID:
                        commander.SignupVkId(credentials.getUid(), credentials.getKey());
                        break;
                }
                break;
        }
    }

    private void sendLoadStaticMessage(){
        Static.GetStaticContent.Builder b = Static.GetStaticContent.newBuilder();
        app.connection.send(Cmd.GetStaticContent, b.build());
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof Connection.NotConnectedEvent){
            // Only a not-connected event is handled, and it runs on the render thread via
            // postRunnable because the panel changes the front stage.
            Gdx.app.postRunnable( new Runnable() {
                public void run() {
                    showMessageConnectionError();
                }
            });
        }
    }

    private void showMessageConnectionError() {
        // remove returns false when the loader no longer has a parent, so a repeated event shows
        // no second panel; the panel takes the spinner's place.
        if (!loader.remove()) return;

        TextureAtlas atlas = loadingAssets.get("ui/window.atlas");

        BitmapFont font = loadingAssets.get("arialbd_16.ttf");
        Color fontColor = Color.WHITE;
        String text = "Failed to connect to the server, check your internet connection and restart the game!";

        Label label = new Label(text, new Label.LabelStyle(font, fontColor));
        label.setAlignment(Align.center);
        label.setWrap(true);

        // The panel is 480 by 110, and the label wraps at 440, leaving 20 on each side. It is
        // pinned to the bottom with 110 of padding.
        final float width = 480, height = 110;

        com.badlogic.gdx.scenes.scene2d.ui.Table rootTable = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        rootTable.setFillParent(true);

        Color color = fontColor.cpy();
        // Tints the panel background white at 60% opacity.
        color.a = 0.6f;

        com.badlogic.gdx.scenes.scene2d.ui.Table table = new com.badlogic.gdx.scenes.scene2d.ui.Table();
        table.setBackground(assets.getNinePatchDrawable(atlas, "content_background", 10, 10, 5, 5).tint(color));
        table.add(label).width(width - 40);

        rootTable.add(table).expandY().size(width, height).bottom().padBottom(110);

        frontStage.addActor(rootTable);
    }
}
