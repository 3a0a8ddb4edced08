package com.garririx.jobs;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.screens.MapScreen;

import java.util.List;

import gameserver.Account;
import gameserver.AuthHandler;
import gameserver.Avatar;
import gameserver.ClanRecord;

/** Setting up players and clans on the server stand-in for the social job tests. */
final class Social {
    private Social() {
    }

    /** A character of a new account, made as the server makes one (see GameHarness.addAvatar). */
    static Avatar newAvatar(GameHarness h, String name, String factionCode) {
        Account account;
        synchronized (h.server) {
            account = h.server.state.createAccount("google:" + GameHarness.newUid());
            account.crystals = AuthHandler.START_CRYSTALS;
            account.availNumAvatars = AuthHandler.START_AVATAR_SLOTS;
        }
        return h.addAvatar(account, name, factionCode);
    }

    /** Starts the game on the avatar's account and enters the map with it; what opens on entry stays open. */
    static MapScreen enter(GameHarness h, Avatar avatar) {
        String key = h.onServer(() -> h.server.state.accounts().stream()
                .filter(a -> a.id == avatar.accountId).findFirst().get().key);
        h.launch(key.substring(key.indexOf(':') + 1));
        h.screen(MainMenuScreen.class);
        h.sync();
        h.closeWindows();
        h.click(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals(avatar.name)));
        MapScreen map = h.screen(MapScreen.class);
        h.sync();
        return map;
    }

    /** A clan of the master's faction with these members (the master is one of them). */
    static ClanRecord clan(GameHarness h, String tag, String name, Avatar master, Avatar... members) {
        synchronized (h.server) {
            ClanRecord clan = new ClanRecord(h.server.state.nextId(), master.fractionId);
            clan.tag = tag;
            clan.name = name;
            clan.masterId = master.id;
            master.flags |= Avatar.FLAG_CLAN_MASTER;
            join(clan, master);
            for (Avatar member : members) {
                join(clan, member);
            }
            h.server.state.clans.put(clan.id, clan);
            return clan;
        }
    }

    private static void join(ClanRecord clan, Avatar avatar) {
        clan.members.add(avatar.id);
        avatar.clanId = clan.id;
        avatar.clanTag = clan.tag;
    }

    /** Closes the windows opened over the first window of this type (entry notices), top first, as a user would. */
    static <T extends DefaultWindow> T closeWindowsAbove(GameHarness h, Class<T> type) {
        T window = h.await(type, w -> true);
        for (int i = 0; i < 10; i++) {
            List<DefaultWindow> open = h.findAll(DefaultWindow.class, w -> true);
            DefaultWindow top = open.get(open.size() - 1);
            if (top == window) {
                return window;
            }
            h.click((Actor) GameHarness.field(top, "closeButton"));
        }
        throw new AssertionError("windows stay open over the " + type.getSimpleName() + ": " + h.labels());
    }

    /**
     * Taps the part of the actor that nothing covers, as a finger would; for the cards of the top players, whose
     * button row (placeholder button images of 80 px) runs under the next card.
     */
    static void clickVisiblePart(GameHarness h, Actor actor) {
        Stage stage = actor.getStage();
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 3; j++) {
                Vector2 p = actor.localToStageCoordinates(new Vector2(actor.getWidth() * (0.5f + (i % 2 == 0 ? i : -i - 1) / 20f),
                        actor.getHeight() * (1 + j) / 4));
                Actor hit = stage.hit(p.x, p.y, true);
                if (hit != null && hit.isDescendantOf(actor)) {
                    stage.stageToScreenCoordinates(p);
                    h.tap((int) p.x, (int) p.y);
                    return;
                }
            }
        }
        throw new AssertionError(actor + " is covered everywhere");
    }

    /** Waits for a visible label with exactly this text. */
    static Label awaitText(GameHarness h, String text) {
        return h.await(Label.class, l -> l.getText().toString().equals(text));
    }

    /** Whether a HUD ButtonWithMark shows its red mark. */
    static boolean marked(Actor button) {
        return ((Actor) GameHarness.field(button, "mark")).isVisible();
    }
}
