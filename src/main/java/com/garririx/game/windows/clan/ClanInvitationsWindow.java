/*
 * Shows the clan invitations the player has received and lets them apply to a clan by tag, accept
 * an invitation or reject it. The content is built in openHandler from the list given at
 * construction. While the window is open it listens for Error messages, and closeHandler removes
 * that listener. Only error codes 313 and 315 produce a warning window. Each InvitationLine sends
 * its own join or delete command and then takes itself out of the list.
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
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Base;
import packet.Clan;
import packet.Transport;

public class ClanInvitationsWindow extends DefaultWindow implements MessageListener {
    private Table main;
    private final WindowManager windowManager = WindowManager.getInstance();
    /**
     * The invitations to show. The packet constructor copies entries into a new Array, while the
     * Array constructor keeps the caller's instance as is.
     */
    private Array<Clan.ClanInvitationDto> invitationlist;


    /**
     * Pre-sizes the Array to the invitation count and copies each entry in order.
     */
    public ClanInvitationsWindow(Clan.ClanInvitationList inv){
        super("");
        invitationlist = new Array<>(inv.getInvsCount());
        for (int i =0;i<inv.getInvsCount();i++){
            invitationlist.add(inv.getInvs(i));
        }
    }
    public ClanInvitationsWindow(Array<Clan.ClanInvitationDto> inv){
        super("");
        invitationlist = inv;
    }

    /**
     * Removes the listener that openHandler registered, so a closed window stops reacting to
     * errors.
     */
    @Override
    public void closeHandler() {
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(int messageCode, Object packet, Transport.Packet receiver) throws java.io.IOException {
        Cmd cmd = Cmd.Enums.byInt(messageCode);
        switch (cmd) {
            case Error:{
                // The error body is parsed from the receiver packet's data, not from the packet
                // argument.
                Base.ErrorMsg error = Base.ErrorMsg.parseFrom(receiver.getData());
                // Only codes 313 and 315 open a warning, each with its own message key. Any other
                // error code passes without feedback.
                if (error.getCode() == 313) {
                    WarningWindow warningWindow = WarningWindow.create(WarningWindow.Type.WARNING, "window.error", "window.error.clan_invitations.message", "window.error.clan_search.answer");
                    windowManager.open(warningWindow, true);
                } else if (error.getCode() == 315) {
                    WarningWindow warningWindow = WarningWindow.create(WarningWindow.Type.WARNING, "window.error", "window.error.clan_invitations.join_fail", "window.error.clan_search.answer");
                    windowManager.open(warningWindow, true);
                }
                break;

            }
            default:
                break;
        }

    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.clan_invitations"));

        main = new Table();
        main.defaults().space(10f);
        getContentTable().add(main).expand().fillX().top().pad(10f, 20f, 10f, 20f);

        TextureAtlas windowAtlas = assets.getCommonAtlas();

        TextField.TextFieldStyle textFieldStyle = new TextField.TextFieldStyle();
        textFieldStyle.cursor = assets.getNinePatchDrawable(windowAtlas, "cursor", 1, 1, 1, 1).tint(Color.WHITE);
        textFieldStyle.selection = assets.getNinePatchDrawable(windowAtlas, "text-field-selection", 1, 1, 1, 1).tint(Color.GRAY);
        textFieldStyle.font = assets.getFont().arialBold14;
        textFieldStyle.fontColor = Color.WHITE;

        final TextField clanTag = new TextField("", textFieldStyle);
        clanTag.setAlignment(Align.center);
        // Input is capped at 3 characters, the length this window allows for a clan tag.
        clanTag.setMaxLength(3);
        clanTag.setMessageText(model.lang.get("window.clans.tag"));

        Container lineContainer = new Container<>(new Image(assets.getDrawable(windowAtlas, "search_clan_line")));
        ((Image) lineContainer.getActor()).getColor().a = 0.5f;
        lineContainer.bottom().padBottom(-4f).fillX();

        main.add(new Stack(lineContainer, clanTag)).padBottom(14f).padTop(10f).top().expand();

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();

        buttonStyle.up = assets.getNinePatchDrawable(windowAtlas, "simple_btn_up", 4, 4, 2, 2);
        buttonStyle.down = assets.getNinePatchDrawable(windowAtlas, "simple_btn_down", 4, 4, 2, 2);
        buttonStyle.font = assets.getFont().arialBold14;
        buttonStyle.fontColor = Color.WHITE;

        TextButton sendBtn = new TextButton(model.lang.get("window.clan_invitations.send"), buttonStyle);
        sendBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The text is trimmed before sending, so " ABC " is sent as "ABC". A sound then
                // plays and the field is cleared for the next tag.
                comander.ClanActionApplication(clanTag.getText().trim());
                soundSystem.fx.play("sound/fx/24. Join_guild.mp3");
                clanTag.setText("");
            }
        });

        main.add(sendBtn).expandX().row();

        Table table = new Table();
        table.defaults().space(6f);

        // One InvitationLine per invitation, each stretched to the full width.
        for (Clan.ClanInvitationDto inv : invitationlist) {
            table.add(new InvitationLine(inv)).growX().row();
        }

        ScrollPane scrollPane = new ScrollPane(table);

        Table tableTwo = new Table();
        tableTwo.setBackground(assets.getNinePatchDrawable(windowAtlas, "message_text_bg", 6, 6, 4, 4));
        tableTwo.add(scrollPane).growX().expandY().top();

        // The list area is 200 px high, and further rows scroll inside it.
        main.add(tableTwo).colspan(2).height(200f).grow();
        // The Error listener is registered only after the layout exists, and closeHandler removes
        // it.
        model.addListener(this, Cmd.Error.getCode());
    }
    /**
     * One invitation row: the reject button, the clan's "[tag] name", the invitation time, the
     * entry price next to an energy icon, and the accept button.
     */
    class InvitationLine extends Table {
        public InvitationLine(final Clan.ClanInvitationDto inv) {
            defaults().space(6f);

            TextureAtlas windowAtlas = assets.getCommonAtlas();
            setBackground(assets.getDrawable(windowAtlas, "clan_line_bg"));
            padLeft(6f).padRight(6f);

            ImageButton.ImageButtonStyle buttonStyle = new ImageButton.ImageButtonStyle();
            buttonStyle.up = assets.getDrawable(windowAtlas, "reject_btn_up");
            buttonStyle.down = assets.getDrawable(windowAtlas, "reject_btn_down");

            ImageButton rejectInvBtn = new ImageButton(buttonStyle);
            rejectInvBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // Requests deletion of the invitation by id and drops the row at once, without
                    // waiting for the server.
                    comander.ClanDeleteInvitation(inv.getId());
                    removeFromParentCell();
                }
            });

            add(rejectInvBtn);

            // The tag label takes its colour from the faction of the player's selected avatar, not
            // from the inviting clan.
            String fractionColor = storage.faction.getColor(model.player.selectedAvatar.fractionId);

            Label.LabelStyle tagNameStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf(fractionColor));

            // For example, tag "ABC" and clan name "Wolves" give "[ABC] Wolves". Ellipsis cuts
            // longer text to fit the 126 px cell.
            String tagNameString = String.format("[%s] %s", inv.getTag(), inv.getClanName());
            Label tagName = new Label(tagNameString, tagNameStyle);
            tagName.setEllipsis(true);
            add(tagName).width(126f).left();

            // Copying the style lets this label turn white without recolouring the tag label that
            // shares the original style.
            Label.LabelStyle whiteFont = new Label.LabelStyle(tagNameStyle);
            whiteFont.fontColor = Color.WHITE;

            String invitationTime = TimeUtils.shortWithoutYear(inv.getInvitationTime());
            add(new Label(invitationTime, whiteFont)).left().width(80f);

            add(new Image(assets.getDrawable(windowAtlas, "energy_icon_small"))).right();
            add(new Label(String.valueOf(inv.getEntryPrice()), whiteFont)).left().expand();

            ImageButton.ImageButtonStyle buttonStyle2 = new ImageButton.ImageButtonStyle();
            buttonStyle2.up = assets.getDrawable(windowAtlas, "accept_btn_up");
            buttonStyle2.down = assets.getDrawable(windowAtlas, "accept_btn_down");

            ImageButton acceptInvBtn = new ImageButton(buttonStyle2);
            acceptInvBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // A clanId above 0 means the avatar is already in a clan. In that case only a
                    // warning is shown and the row stays. Otherwise the join is sent and the row
                    // is removed.
                    if (model.player.selectedAvatar.clanId > 0L) {
                        WarningWindow warningWindow = WarningWindow.create(WarningWindow.Type.WARNING, "window.error", "window.error.clan_invitations.in_clan", "window.error.clan_search.answer");
                        windowManager.open(warningWindow, true);

                        return;
                    }

                    comander.ClanActionJoin(inv.getClanId());
                    removeFromParentCell();
                }
            });

            add(acceptInvBtn);
        }

        /**
         * Removes this row from the parent table and takes the spacing off its cell, so the
         * remaining rows close up instead of leaving an empty slot. The cell itself stays, since
         * the cells below it refer to it by index. This row must sit directly in a Table.
         */
        @SuppressWarnings("unchecked")
        public void removeFromParentCell() {
            Table parent = (Table) getParent();
            Cell cell = parent.getCell(this);

            // Clearing the actor detaches this row from the table.
            cell.clearActor().space(0);
        }
    }
}
