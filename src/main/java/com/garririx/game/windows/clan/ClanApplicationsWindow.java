/*
 * Shows a clan's pending applications as a scrollable list of rows, each with reject and accept
 * buttons, above a name field and button that send a clan invitation. Either constructor only
 * stores the applications; openHandler builds every widget and then registers for Error commands,
 * and closeHandler unregisters. Error codes 311 and 318 each open their own warning window, and
 * other codes are ignored. A row sends its command and empties its own table cell at once, without
 * waiting for any reply.
 */
package com.garririx.game.windows.clan;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Base;
import packet.Clan;
import packet.Transport;

public class ClanApplicationsWindow extends DefaultWindow implements MessageListener {
    private Table main;
    private final WindowManager windowManager = WindowManager.getInstance();

    /**
     * Read once in openHandler to build the rows; rejecting or accepting a row clears only its
     * cell, never the entry here.
     */
    private Array<Clan.ClanApplicationDto> applicationList;

    public ClanApplicationsWindow(Clan.ClanApplicationList list) {
        super("");

        // Capacity is sized from the packet's count, then each DTO is copied in packet order.
        applicationList = new Array<>(list.getAppsCount());
        for (Clan.ClanApplicationDto dto : list.getAppsList()) {
            applicationList.add(dto);
        }
    }

    public ClanApplicationsWindow(Array<Clan.ClanApplicationDto> list) {
        super("");

        // The caller's Array is kept by reference, not copied, so changes made to it before
        // openHandler runs show up in the rows.
        applicationList = list;
    }

    @Override
    public void closeHandler() {
        // Unregistering before the base close stops Error replies from reaching a closed window.
        model.removeListeners(this);

        super.closeHandler();
    }

    @Override
    public void handleMessage(int cmd, Object o, Transport.Packet packet) throws java.io.IOException {
        // Only Error can arrive, since openHandler registers just that code; a payload that fails
        // to parse throws out through the IOException clause.
        switch (Cmd.Enums.byInt(cmd)) {
            case Error:
                Base.ErrorMsg errorMsg = Base.ErrorMsg.parseFrom(packet.getData());

                // Codes 311 and 318 pick different message keys but share the title and the
                // clan_search answer key; any other code opens nothing.
                if (errorMsg.getCode() == 311) {
                    WarningWindow window = WarningWindow.create(
                            WarningWindow.Type.WARNING,
                            "window.error",
                            "window.error.clan_applications.message",
                            "window.error.clan_search.answer");
                    windowManager.open(window, true);
                } else if (errorMsg.getCode() == 318) {
                    WarningWindow window = WarningWindow.create(
                            WarningWindow.Type.WARNING,
                            "window.error",
                            "window.error.clan_applications.take_fail",
                            "window.error.clan_search.answer");
                    windowManager.open(window, true);
                }
                break;

        }
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.clan_applications"));

        main = new Table();
        main.defaults().space(10);
        // The row expands, fills horizontally and sticks to the top, with 10 px vertical and 20 px
        // horizontal padding.
        getContentTable().add(main).expand().fillX().top().pad(10, 20, 10, 20);

        Assets assets = DefaultWindow.assets;
        TextureAtlas ui = assets.getCommonAtlas();

        TextField.TextFieldStyle style = new TextField.TextFieldStyle();
        style.cursor = assets.getNinePatchDrawable(ui, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
        style.selection = assets.getNinePatchDrawable(ui, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
        style.font = assets.getFont().arialBold14;
        style.fontColor = Color.WHITE;

        final TextField name = new TextField("", style);
        name.setAlignment(Align.center);
        // At most 9 characters can be typed; the message text is shown only while the field is
        // empty.
        name.setMaxLength(9);
        name.setMessageText(model.lang.get("window.clan_exit.name"));

        Container line = new Container(new Image(assets.getDrawable(ui, "search_clan_line")));
        line.getActor().getColor().a = 0.5f;
        // The underline image is drawn at half alpha, and the negative bottom pad moves it 4 px
        // below the stack so it sits under the text. The Stack draws it first, so the field is on
        // top.
        line.bottom().padBottom(-4).fillX();

        Stack stack = new Stack(line, name);

        // The name stack and the send button share the first row, which is why the frame below
        // uses colspan 2.
        main.add(stack).padBottom(14).padTop(10).top().expand();

        //button
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = assets.getNinePatchDrawable(ui, "simple_btn_up", 4, 4, 2, 2);
        buttonStyle.down = assets.getNinePatchDrawable(ui, "simple_btn_down", 4, 4, 2, 2);
        buttonStyle.font = assets.getFont().arialBold14;
        buttonStyle.fontColor = Color.WHITE;

        TextButton cancel = new TextButton(model.lang.get("window.clan_invitations.send"), buttonStyle);
        cancel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The trimmed name is sent even when empty. The sound and the cleared field do not
                // depend on any reply.
                comander.ClanActionInvate(name.getText().trim());
                soundSystem.fx.play("sound/fx/24. Join_guild.mp3");
                name.setText("");
            }
        });

        main.add(cancel).expandX().row();

        Table main2 = new Table();
        main2.defaults().space(6);

        // Добавление заявок в список
        for (final Clan.ClanApplicationDto apps : applicationList) {
            // One AvatarLine per application, in array order, each on its own row stretched to the
            // full width.
            main2.add(new AvatarLine(apps)).growX().row();
        }

        ScrollPane pane = new ScrollPane(main2);

        Table frame = new Table();
        frame.setBackground(assets.getNinePatchDrawable(ui, "message_text_bg", 6, 6, 4, 4));
        frame.add(pane).growX().expandY().top();

        // The frame is fixed at 200 px high, so the scroll pane scrolls once the rows exceed that.
        main.add(frame).colspan(2).height(200).grow();

        // Registration comes last, after the layout that handleMessage does not touch.
        model.addListener(this, Cmd.Error.getCode());
    }

    class AvatarLine extends Table {
        public AvatarLine(final Clan.ClanApplicationDto apps) {
            defaults().space(6);

            final TextureAtlas atlas = assets.getCommonAtlas();

            setBackground(assets.getDrawable(atlas, "clan_line_bg"));

            padLeft(6).padRight(6);

            ImageButton.ImageButtonStyle imageButtonStyle = new ImageButton.ImageButtonStyle();
            imageButtonStyle.up = assets.getDrawable(atlas, "reject_btn_up");
            imageButtonStyle.down = assets.getDrawable(atlas, "reject_btn_down");
            final ImageButton reject = new ImageButton(imageButtonStyle);
            reject.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Reject sends the application id, while accept sends the avatar id; the two
                    // are different fields of the DTO.
                    comander.ClanDeleteApplication(apps.getId());
                    removeFromParentCell();
                }
            });
            add(reject);

            String nameColor = storage.faction.getColor(model.player.selectedAvatar.fractionId);

            Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf(nameColor));
            // For example, name "Ari" at level 12 gives "Ari[12]"; the 126 px width with ellipsis
            // cuts off longer text.
            String name = String.format("%s[%d]", apps.getName(), apps.getLevel());
            Label nick = new Label(name, labelStyle);
            nick.setEllipsis(true);
            add(nick).width(126).left();

            // The style is copied so that setting the date color to white leaves the name label's
            // faction color unchanged.
            Label.LabelStyle dataStyle = new Label.LabelStyle(labelStyle);
            dataStyle.fontColor = Color.WHITE;

            // Время заявки
            add(new Label(TimeUtils.shortWithoutYear(apps.getTimeApplication()), dataStyle)).left().width(80);

            ImageButton.ImageButtonStyle imageButtonStyle2 = new ImageButton.ImageButtonStyle();
            imageButtonStyle2.up = assets.getDrawable(atlas, "accept_btn_up");
            imageButtonStyle2.down = assets.getDrawable(atlas, "accept_btn_down");
            final ImageButton accept = new ImageButton(imageButtonStyle2);
            accept.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    comander.ClanActionTake(apps.getAvatarId());
                    removeFromParentCell();
                }
            });
            add(accept);
        }

        /**
         * Looks up the cell before clearing it, since the lookup matches by actor. Taking the
         * spacing off the emptied cell keeps an empty slot from showing; the cell itself stays,
         * since the cells below it refer to it by index.
         */
        public void removeFromParentCell() {
            Table messagesTable = (Table) getParent();
            Cell cell = messagesTable.getCell(this);
            cell.clearActor().space(0);
        }
    }
}
