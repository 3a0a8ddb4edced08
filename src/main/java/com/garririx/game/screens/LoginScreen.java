/*
 * Shows the sign-in screen. show() builds two stages over a 1024x576 world and loads the window
 * and login atlases through a StartingAssets preloader. It then lays out a translucent panel
 * holding a localized label and two buttons, each asking the shared login manager to sign in with
 * one service. An observer on that manager switches to LoadingScreen once the app's credentials
 * are valid. render() draws the background stage and then the foreground one, and hide() disposes
 * everything show() created, so show() must run before render, resize or dispose.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;
import com.garririx.Teleports;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.StartingAssets;
import com.garririx.platform.LoginManager;

import java.util.Observable;
import java.util.Observer;
import com.badlogic.gdx.graphics.GL20;

/**
 * Экран логинизации.
 */
public class LoginScreen extends ScreenAdapter {

    /**
     * Gives access to the shared context (login manager, credentials) and to setScreen for leaving
     * this screen.
     */
    private Teleports app;

    private StartingAssets assets;     // Assets to load (preloader)
    private Stage backStage;        // Background actors stage
    private Stage frontStage;       // Foreground actors stage

    public LoginScreen(Teleports app) {
        super();
        this.app = app;
    }

    @Override
    public void dispose() {
        // deleteObservers drops every observer on the login manager, including the one added in
        // show, so a later sign-in event cannot switch screens from a disposed screen.
        app.context.getLoginManager().deleteObservers();
        // Cleared before the stages are disposed so no input reaches frontStage after it is gone.
        Gdx.input.setInputProcessor(null);
        backStage.dispose();
        frontStage.dispose();
        assets.dispose();
    }

    @Override
    public void hide() {
        // Leaving this screen frees all its resources; show builds them again if the screen is
        // shown anew.
        dispose();
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Each stage applies its own viewport before drawing, because the fill and fit viewports
        // map the same 1024x576 world differently; the background goes first so the panel lies on
        // top.
        backStage.getViewport().apply();
        backStage.act(delta);
        backStage.draw();

        frontStage.getViewport().apply();
        frontStage.act(delta);
        frontStage.draw();
    }

    @Override
    public void resize(int width, int height) {
        backStage.getViewport().update(width, height);
        frontStage.getViewport().update(width, height);
    }

    @Override
    public void show() {

        // FillViewport covers the whole screen, cropping when the aspect ratio differs, which
        // suits the backdrop; FitViewport keeps the whole panel visible by letterboxing.
        backStage = new Stage(new com.badlogic.gdx.utils.viewport.FillViewport(1024.0F, 576.0F));
        frontStage = new Stage(new com.badlogic.gdx.utils.viewport.FitViewport(1024.0F, 576.0F));

        assets = new StartingAssets();
        assets.load("ui/window.atlas", TextureAtlas.class);
        assets.load("login/login.atlas", TextureAtlas.class);
        // Runs after both atlases are queued and before the get calls below that read them.
        assets.load();

        backStage.addActor(new Image(assets.getPreloader()));

        TextureAtlas windowAtlas = assets.get("ui/window.atlas");
        BitmapFont font = assets.get("arialbd_16.ttf");
        TextureAtlas loginAtlas = assets.get("login/login.atlas");

        // This local shadows the StartingAssets field, so the bundle lookup below has to go
        // through this.assets.
        Assets assets = Assets.getInstance();

        // Vkontakte button
        TextButton vkButton;
        {
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            style.up = assets.getNinePatchDrawable(loginAtlas, "vk_btn_up", 46, 10, 0 ,0);
            style.down = assets.getNinePatchDrawable(loginAtlas, "vk_btn_down", 46, 10, 0 ,0);
            style.font = font;
            vkButton = new TextButton("VKontakte", style);
            vkButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Only starts the sign-in; the screen change happens in the observer added at
                    // the end of show.
                    app.context.getLoginManager().signIn(LoginManager.ServiceType.VK_ID);
                }

            });
        }

        // Google button
        TextButton googleButton;
        {
            TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();
            style.up = assets.getNinePatchDrawable(loginAtlas, "google_btn_up", 46, 10, 0 ,0);
            style.down = assets.getNinePatchDrawable(loginAtlas, "google_btn_down", 46, 10, 0 ,0);
            style.font = font;
            style.fontColor = Color.DARK_GRAY;
            googleButton = new TextButton("Google", style);
            googleButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    app.context.getLoginManager().signIn(LoginManager.ServiceType.GOOGLE);
                }

            });
        }

        // Accounts label
        Label label;
        {
            I18NBundle bundle = this.assets.get("i18n/bundle", I18NBundle.class);
            String title = bundle.get("login.accounts");
            Color color = Color.WHITE;
            Label.LabelStyle style = new Label.LabelStyle(font, color);
            label = new Label(title, style);
            label.setWrap(true);
        }

        Table root = new Table();
        root.setFillParent(true);
        frontStage.addActor(root);

        // Semi transparent background
        Color color = Color.WHITE.cpy();
        // Alpha is set on a copy because Color.WHITE is a shared mutable constant; 0.7 lets the
        // backdrop show through the panel.
        color.a = 0.7f;

        Table window = new Table();
        window.setBackground(assets.getNinePatchDrawable(windowAtlas, "content_background", 10, 10, 5, 5).tint(color));
        // expandY with bottom pushes the panel to the lower edge of the root table, lifted by 110
        // world units.
        root.add(window).expandY().bottom().padBottom(110);

        // fill window bottom part
        {
            // accounts
            window.add(label).width(320);

            // buttons
            Table accountsTable = new Table();
            accountsTable.defaults().space(8);
            // growX on both rows stretches the two buttons to the full 160-unit column, so they
            // come out the same width.
            accountsTable.add(vkButton).growX().row();
            accountsTable.add(googleButton).growX();
            window.add(accountsTable).width(160);
        }

        // observe signin event
        app.context.getLoginManager().addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object object) {
                // The notification carries no result itself; the validity of the stored
                // credentials decides whether to move on.
                if (app.context.getCredentials().isValid())
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            app.setScreen(new LoadingScreen(app));
                        }
                    });
            }
        });

        // Only frontStage receives input; the background stage holds just the preloader image.
        Gdx.input.setInputProcessor(frontStage);
    }
}
