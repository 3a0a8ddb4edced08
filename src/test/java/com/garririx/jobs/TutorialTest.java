package com.garririx.jobs;

import static com.garririx.jobs.GameHarness.lang;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.display.DisplaySkeletonBounds;
import com.garririx.game.hud.MapHud;
import com.garririx.game.maps.TutorialPoint;
import com.garririx.game.screens.BattleScreen;
import com.garririx.game.screens.CreateCharacterScreen;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.action.AttackWindow;
import com.garririx.game.windows.barrack.BarrackWindow;
import com.garririx.game.windows.battle.BattleEndWindow;
import com.garririx.game.windows.menu.AvatarSlot;
import com.garririx.game.windows.menu.EmptySlot;
import com.garririx.game.windows.menu.FractionButton;
import com.garririx.game.windows.profile.AvatarWindow;
import com.garririx.game.windows.tutorial.TutorialWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.storage.Storage;
import com.garririx.storage.tutorial.TutorialData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import gameserver.Avatar;
import gameserver.AuthHandler;
import gameserver.BattleHandler;
import gameserver.LobbyHandler;
import gameserver.TutorialHandler;

/** A new character's first battle with its tutorial, the army tutorial on the map, the tech and shield notices. */
public class TutorialTest extends JobTest {

    /**
     * A character made in the menu enters the game with a start army and its tutorials. The server starts
     * its first battle, whose tutorial points at the taps of five rounds (other taps swallowed); the server keeps
     * it done after the first round; the battle is lost with the army after the fifth, and no restore offer is
     * made. Back on the map the army tutorial points at the barrack; following it trains two units and takes
     * the army for free; the server keeps it done. The tech notice follows the barrack. On the next entry
     * the first-shield notice shows.
     */
    @Test
    public void newPlayerTutorials() {
        enterNewCharacter("Rookie");
        BattleScreen battle = h.screen(BattleScreen.class);
        Avatar rookie = h.avatar();
        h.click((Actor) GameHarness.field(h.await(AttackWindow.class, w -> true), "closeButton"));
        assertNotNull(h.await(TutorialWindow.class, w -> shows(w, lang("tutorial.battle.info"))));
        closeHint();
        assertFalse(battle.getHud().bottomPanel.escapeBtn.isDisabled());
        h.click(battle.getHud().bottomPanel.escapeBtn);
        assertNull("a tap off the pointer is swallowed", h.find(WarningWindow.class));
        List<String> hints = follow(() -> GameHarness.field(battle, "battleTutorial"), () -> current().isArmyTutorial());
        assertEquals(List.of(lang("tutorial.battle.step2"), lang("tutorial.battle.step3"), lang("tutorial.battle.step4"),
                lang("tutorial.battle.step5"), lang("tutorial.battle.step6")), hints);
        assertTrue(h.onServer(() -> TutorialHandler.record(h.server, rookie, "battle").getCompleted()));
        assertEquals(LobbyHandler.START_ENERGY + TutorialHandler.REWARD_ENERGY, (int) h.onServer(() -> rookie.energy));

        h.await(BattleEndWindow.class, w -> true);
        assertNull("no restore offer in the tutorial", h.label(lang("window.battle_end.restore_army_question")));
        assertEquals(0, (int) h.onServer(() -> rookie.belongings.units.size()));
        h.click((Actor) GameHarness.field(h.find(BattleEndWindow.class), "closeButton"));
        MapScreen map = h.screen(MapScreen.class);

        assertNotNull(h.await(TutorialWindow.class, w -> shows(w, lang("tutorial.army.show_barrack"))));
        closeHint();
        assertNotNull("the pointer", h.find(TutorialPoint.class));
        h.click(h.find(MapHud.class).profileBtn);
        assertNull("a tap off the pointer is swallowed", h.find(AvatarWindow.class));
        hints = follow(() -> GameHarness.field(map, "armyTutorial"), () -> GameHarness.field(map, "armyTutorial") == null);
        assertEquals(List.of(lang("tutorial.army.restore_army")), hints);
        h.until("the army", () -> Model.getInstance().player.selectedAvatar.getNumCreatedUnits() == 3);
        assertEquals(3, (int) h.onServer(() -> rookie.belongings.createdUnits()));
        assertEquals("the army is free", AuthHandler.START_CRYSTALS, (int) h.onServer(() -> h.account().crystals));
        assertTrue(h.onServer(() -> TutorialHandler.record(h.server, rookie, "army").getCompleted()));

        h.click((Actor) GameHarness.field(h.find(BarrackWindow.class), "closeButton"));
        assertTrue("the tech notice", closeWindowsSeen().contains(lang("tutorial.tech")));

        h.launch(h.uid);
        h.click(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals("Rookie")));
        h.screen(MapScreen.class);
        h.sync();
        assertTrue("the first-shield notice", closeWindowsSeen().contains(lang("tutorial.first_shield")));
    }

    /**
     * For a slow player: the opening card stays open until the first round's time is up; the tutorial
     * battle waits for the guided taps, both tutorials are followed to their end, then Escape on the map leads to
     * the menu.
     */
    @Test
    public void slowPlayerTutorials() throws InterruptedException {
        enterNewCharacter("Slowpoke");
        BattleScreen battle = h.screen(BattleScreen.class);
        AttackWindow card = h.await(AttackWindow.class, w -> true);
        Thread.sleep(Math.max(0, Model.getInstance().battle.getTimeEnd() + BattleHandler.ROUND_GRACE_MILLIS + 1000
                - System.currentTimeMillis()));
        h.sync();
        h.click((Actor) GameHarness.field(card, "closeButton"));
        follow(() -> GameHarness.field(battle, "battleTutorial"), () -> current().isArmyTutorial());
        h.click((Actor) GameHarness.field(h.await(BattleEndWindow.class, w -> true), "closeButton"));
        MapScreen map = h.screen(MapScreen.class);
        follow(() -> GameHarness.field(map, "armyTutorial"), () -> GameHarness.field(map, "armyTutorial") == null);
        closeWindowsSeen();

        h.key(Input.Keys.ESCAPE);
        h.click(h.await(WarningWindow.class, w -> w.getTitleLabel().textEquals(lang("window.confirm.exit"))).getActionButton());
        h.screen(MainMenuScreen.class);
    }

    /** Closes the windows one by one as a player does (queued ones open in turn); returns their titles. */
    private static List<String> closeWindowsSeen() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 10 && WindowManager.getInstance().hasOpenedWindow(); i++) {
            List<GameWindow> open = h.findAll(GameWindow.class, w -> true);
            assertFalse("a window to close", open.isEmpty());
            GameWindow top = open.get(open.size() - 1);
            titles.add(top.getTitleLabel().getText().toString());
            if (top instanceof DefaultWindow) {
                h.click((Actor) GameHarness.field(top, "closeButton"));
            } else {
                h.tap(1, 1);
            }
        }
        return titles;
    }

    private static TutorialData current() {
        return Storage.getInstance().tutorial.get(Model.getInstance().player.selectedAvatar.getCurrentTutorial().tutorialId);
    }

    /**
     * Follows the tutorial's pointer as a player does (closing each hint, then tapping the target where the player
     * sees it; pointer and target must be in view) until done; returns the hints shown on the way.
     */
    private static List<String> follow(Supplier<Object> tutorial, BooleanSupplier done) {
        List<String> hints = new ArrayList<>();
        long end = System.currentTimeMillis() + 3 * GameHarness.TIMEOUT_MS;
        while (!done.getAsBoolean()) {
            assertTrue("the tutorial ends; labels " + h.labels(), System.currentTimeMillis() < end);
            TutorialWindow hint = h.find(TutorialWindow.class);
            @SuppressWarnings("unchecked")
            Array<Actor> targets = (Array<Actor>) GameHarness.field(tutorial.get(), "targets");
            if (hint != null) {
                for (Label l : h.findAll(Label.class, l -> l.isDescendantOf(hint) && !l.isDescendantOf(hint.getCloseButton()))) {
                    if (l.getText().length() > 0) hints.add(l.getText().toString());
                }
                closeHint();
            } else if (targets.size > 0) {
                Actor target = targets.get(0);
                // A player's taps take longer than the HUD's slide (the pointer stays where it was put).
                h.until("the targets to settle", () -> Arrays.stream(targets.toArray(Actor.class)).allMatch(TutorialTest::settled));
                Actor pointer = (Actor) GameHarness.field(tutorial.get(), "tutorialPoint");
                h.inView(pointer, pointer.getWidth() / 2, pointer.getHeight() / 2);
                if (target instanceof Unit) {
                    tapUnit((Unit) target);
                } else {
                    h.tapInView(target, target.getWidth() / 2, target.getHeight() / 2);
                }
            } else {
                h.frame();
            }
        }
        return hints;
    }

    /** Not moving: the battle HUD slides in after each round. */
    private static boolean settled(Actor actor) {
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (a.hasActions()) return false;
        }
        return true;
    }

    /** A battle unit takes taps in the box of its skeleton (the battlefield tests the point itself): its middle. */
    private static void tapUnit(Unit unit) {
        unit.contains(0, 0);
        DisplaySkeletonBounds box = (DisplaySkeletonBounds) GameHarness.field(unit, "bounds");
        h.tapInView(unit, box.getX() + box.getWidth() / 2 - unit.getX(), box.getY() + box.getHeight() / 2 - unit.getY());
    }

    private static boolean shows(TutorialWindow window, String text) {
        return h.find(Label.class, l -> l.isDescendantOf(window) && l.getText().toString().equals(text)) != null;
    }

    private static void closeHint() {
        h.click(h.find(TutorialWindow.class).getCloseButton());
        h.until("the hint to close", () -> !WindowManager.getInstance().hasOpenedWindowByClass(TutorialWindow.class));
    }

    /** A character made in the menu as a new player makes one (the server gives it its start), then entered. */
    private static void enterNewCharacter(String name) {
        h.toMenu();
        h.click(h.find(EmptySlot.class));
        h.screen(CreateCharacterScreen.class);
        FractionButton button = h.find(FractionButton.class, b -> b.getFraction().getCode().equals("osion"));
        h.click(button);
        h.until("the faction cards to settle", () -> !button.hasActions());
        h.click(h.find(TextField.class));
        h.type(name);
        h.clickText("Создать");
        h.screen(MainMenuScreen.class);
        h.click(h.await(AvatarSlot.class, s -> s.getAvatar().name.equals(name)));
    }
}
