/*
 * When openHandler runs, builds a chat-selection dialog for the selected avatar: a row of buttons
 * for the general, faction and clan chats, plus an admin chat for admins, with a row of wrapped
 * description labels beneath. Each button sends a join request through the shared Commander, using
 * the channel id from Storage, and then closes the window. Everything is built from the avatar
 * read at open time, so the faction skin, the clan button state and the admin column all reflect
 * that moment.
 */
package com.garririx.game.windows.chat;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class SelectChatWindow extends DefaultWindow {

    /**
     * Storage supplies the chat channel ids and faction data, and Model supplies the player,
     * avatar and language strings; both are class-wide singletons.
     */
    private final static Storage storage = Storage.getInstance();
    private final static Model model = Model.getInstance();

    private final Commander commander = Commander.getInstance();
    /**
     * Loaded from the inherited assets when the window is constructed and reused for every button
     * skin below.
     */
    private TextureAtlas atlas = assets.get("ui/common.atlas");

    public SelectChatWindow() {
        // The title is left empty here because openHandler sets it from the language table.
        super("");

    }

    @Override
    public void closeHandler() {
        super.closeHandler();
    }

    @Override
    public void openHandler() {
        // The faction lookup, the clan button state and both admin checks below all come from this
        // single avatar reference.
        final AvatarData onlineAvatar = model.player.selectedAvatar;
        setTitle(model.lang.get("window.select_chat"));
        getContentTable().pad(20);
        getContentTable().defaults().space(10);


        final ImageButton generalBtn = Component.getImageButton(atlas, "com_chat_bnt");
        generalBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                commander.ChatActionJoin(storage.chat.getGeneral().getId());
                // The join request is sent first, and then the window closes itself, so one click
                // picks exactly one channel.
                closeHandler();
            }
        });
        getContentTable().add(generalBtn).expand();


        // Captured as final because the faction listener needs it to find the faction channel; the
        // faction description label reuses it as well.
        final Static.StaticFaction fraction = storage.faction.get(onlineAvatar.fractionId);
        final boolean isOseon = storage.faction.isOseon(fraction.getCode());
        // The faction code picks one of two button skins: Oseon factions get the Oseon skin and
        // all others get the Wayland skin.
        final ImageButton fractionBtn = Component.getImageButton(atlas, isOseon ? "oseon_chat_btn" : "wayland_chat_btn");
        fractionBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                commander.ChatActionJoin(storage.chat.getFraction(fraction).getId());
                closeHandler();
            }
        });
        getContentTable().add(fractionBtn).expand();

        final ImageButton clanBtn = Component.getImageButton(atlas, "clan_chat_btn");
        clanBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                commander.ChatActionJoin(storage.chat.getClan().getId());
                closeHandler();
            }
        });
        getContentTable().add(clanBtn).expand();
        // A clanId of 0 disables the button instead of leaving it out, so the description row
        // keeps one label per button; a disabled scene2d button does not fire its ChangeListener
        // on click.
        clanBtn.setDisabled(onlineAvatar.clanId == 0);


        // The same isAdmin check guards the admin description below, which keeps the button and
        // label columns the same width.
        if(onlineAvatar.isAdmin()){
            final ImageButton adminBtn = Component.getImageButton(atlas, "admin_chat_btn");
            adminBtn.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    commander.ChatActionJoin(storage.chat.getAdmin().getId());
                    closeHandler();
                }
            });
            getContentTable().add(adminBtn).expand();
        }

        // Starts the second row, so each label falls under the button added in the same order
        // above.
        getContentTable().row();

        Label desc1 = new Label(model.lang.get("window.select_chat.description.general")
                , new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE));
        // Wrapping together with fill() lets long descriptions break inside their column instead
        // of widening it.
        desc1.setWrap(true);
        desc1.setAlignment(Align.center);
        getContentTable().add(desc1).fill().top();

        Label desc2 = new Label(model.lang.format("window.select_chat.description.fraction", fraction.getName())
                , new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE));
        desc2.setWrap(true);
        desc2.setAlignment(Align.center);
        getContentTable().add(desc2).fill().top();

        Label desc3 = new Label(model.lang.format("window.select_chat.description.clan", fraction.getName())
                , new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE));
        desc3.setWrap(true);
        desc3.setAlignment(Align.center);
        getContentTable().add(desc3).fill().top();


        if(onlineAvatar.isAdmin()){
            // This caption is a fixed literal, not a language key, so it is not translated like
            // the others.
            Label desc4 = new Label("Чат админов"
                    , new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE));
            desc4.setWrap(true);
            desc4.setAlignment(Align.center);
            getContentTable().add(desc4).fill().top();
        }

    }
}
