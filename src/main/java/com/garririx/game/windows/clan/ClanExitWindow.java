/*
 * Asks the user to confirm leaving the clan: a warning label, a name field and a button that sends
 * the trimmed field text with the leave command and then closes every window. No message listener
 * is registered, so no reply is handled here, and there is no closeHandler override.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;

public class ClanExitWindow extends DefaultWindow {
    private Table main;
    /**
     * Used only by the button's click handler, to close all windows.
     */
    private final WindowManager windowManager = WindowManager.getInstance();

    public ClanExitWindow() {
        super("");
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.clan_exit"));

        main = new Table();
        main.defaults().space(10);
        getContentTable().add(main).growX().pad(10, 20, 10, 20);

        Assets assets = DefaultWindow.assets;
        TextureAtlas ui = assets.getCommonAtlas();

        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.cursor = assets.getNinePatchDrawable(ui, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
        style.selection = assets.getNinePatchDrawable(ui, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
        style.font = assets.getFont().arialBold14;
        style.fontColor = Color.WHITE;

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.SCARLET);
        labelStyle.background = assets.getNinePatchDrawable(ui, "message_text_bg", 6, 6, 4, 4);
        Label label = new Label(model.lang.get("window.clan_exit.info"), labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);

        main.add(label).width(300).grow().padBottom(6).row();

        final TextField name = new TextField("", style);
        name.setAlignment(Align.center);
        // Limits input to 9 characters and shows a hint while the field is empty.
        name.setMaxLength(9);
        name.setMessageText(model.lang.get("window.clan_exit.name"));

        Container line = new Container(new Image(assets.getDrawable(ui, "search_clan_line")));
        line.getActor().getColor().a = 0.5f;
        line.bottom().padBottom(-4).fillX();

        Stack stack = new Stack(line, name);

        main.add(stack).padBottom(4).expand();

        final TextButton reset = new TextButton(model.lang.get("window.clan_exit"), assets.getUi().yellowButtonStyle);
        getButtonTable().add(reset);
        getButtonTable().padBottom(6);
        reset.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Whatever was typed, even an empty string, is sent, and closeAll runs right away
                // without waiting for a server reply.
                comander.ClanActionLeave(name.getText().trim());
                windowManager.closeAll();
            }
        });
    }
}
