/*
 * Lets the user type a player name and send a request to exclude that player from the clan.
 * openHandler builds an info label, a name field with an underline and a button that sends the
 * trimmed name, then registers for Ok commands. Every Ok received while the window is registered
 * is treated as a successful exclusion: a warning names the player from the field's current text,
 * and the field is cleared. closeHandler unregisters after the base close.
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
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Transport;

public class ClanExcludeWindow extends DefaultWindow implements MessageListener {
    private Table main;
    /**
     * Kept as a field because handleMessage reads and clears it; it stays null until openHandler
     * runs.
     */
    private TextField name;
    private final WindowManager windowManager = WindowManager.getInstance();

    public ClanExcludeWindow() {
        super("");
    }

    @Override
    public void closeHandler() {
        super.closeHandler();

        model.removeListeners(this);
    }

    @Override
    public void handleMessage(int cmd, Object o, Transport.Packet packet) {
        //Assume we get only OK
        WarningWindow window = new WarningWindow(WarningWindow.Type.WARNING,
            "Клан",
            String.format("Игрок %s исключен из клана", name.getText()),
            "Ok");
        // The name in the message is read when the reply arrives, not when the request was sent,
        // so an edit made in between changes the name shown.
        windowManager.open(window, true);

        // Clearing has to come after the message is formatted; in the other order the warning
        // would show an empty name.
        name.setText("");
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.clan.exclude"));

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
        Label label = new Label(model.lang.get("window.clan_exclude.info"), labelStyle);
        label.setWrap(true);
        label.setAlignment(Align.center);

        // The fixed 300 px width gives the wrapped label a line length to wrap at.
        main.add(label).width(300).grow().padBottom(6).row();

        name = new TextField("", style);
        name.setAlignment(Align.center);
        name.setMaxLength(9);
        name.setMessageText(model.lang.get("window.clan_exit.name"));

        Container line = new Container(new Image(assets.getDrawable(ui, "search_clan_line")));
        line.getActor().getColor().a = 0.5f;
        line.bottom().padBottom(-4).fillX();

        Stack stack = new Stack(line, name);

        main.add(stack).padBottom(4).expand();

        final TextButton reset = new TextButton(model.lang.get("window.clan.exclude"), assets.getUi().yellowButtonStyle);
        getButtonTable().add(reset);
        getButtonTable().padBottom(6);
        reset.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The trimmed text is sent with no local check, so an empty name goes out as an
                // empty string.
                comander.ClanActionExclude(name.getText().trim());
            }
        });

        // Only Ok is registered, which is what lets handleMessage skip checking cmd.
        model.addListener(this, Cmd.Ok.getCode());
    }
}
