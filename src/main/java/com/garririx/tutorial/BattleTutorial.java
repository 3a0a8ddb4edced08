/*
 * Scripts the battle tutorial: each step queues a fixed sequence of units and the start-round
 * button and opens a hint window, and closing the hint points at the first target. Touches that
 * miss the current target are held back while no window is open; a unit target completes on
 * touch-down, other targets on touch-up. The first window closure starts the sequence, and once a
 * step's queue empties, the next round-animation-complete event runs nextStep for the following
 * step. Extra hints in the hints queue interrupt a step after a target is clicked.
 */
package com.garririx.tutorial;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.AvatarTutorialData;
import com.garririx.events.EventListener;
import com.garririx.game.battle.Battlefield;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.hud.BattleHud;
import com.garririx.game.maps.TutorialPoint;
import com.garririx.game.screens.BattleScreen;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.tutorial.TutorialWindow;
import com.garririx.storage.Storage;
import com.garririx.storage.tutorial.TutorialStepData;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.garririx.events.GameEvents;

public class BattleTutorial extends InputAdapter implements Disposable {
    private final Battlefield battlefield;
    private final BattleHud hud;
    /**
     * Hints still to show mid-step; touchUp pops one after a click that leaves further targets
     * queued.
     */
    private final Array<String> hints = new Array<>(10);
    private final Array<Actor> targets = new Array<>(10);
    private final WindowManager windowManager;
    private final Model model;
    private final Storage storage;
    private TutorialPoint tutorialPoint;
    /**
     * True initially and re-armed when a step's targets are all clicked, so the round launched by
     * the last target advances the tutorial; cleared once consumed.
     */
    private boolean needListenRound = true;
    /**
     * Set by clickOnTarget and served by touchUp, which opens the next queued hint.
     */
    private boolean needShowHint = false;
    private Vector3 point = new Vector3();
    /**
     * Reset on every touchDown; true when a target was queued and the touch was not taken as a
     * unit hit.
     */
    private boolean clickDownOnTarget;
    /**
     * The step whose targets are currently queued.
     */
    private TutorialStepData queuedStep;

    public BattleTutorial(BattleScreen screen) {
        model = Model.getInstance();
        storage = Storage.getInstance();
        windowManager = WindowManager.getInstance();

        battlefield = screen.getBattlefield();
        hud = screen.getHud();
        tutorialPoint = new TutorialPoint();

        // One-shot listener: the first WINDOW_CLOSED starts the tutorial, and the listener then
        // removes itself.
        windowManager.addListener(GameEvents.WINDOW_CLOSED, new EventListener<GameWindow>() {
            @Override
            public void onEvent(int id, GameWindow wnd) {
                nextStep();
                windowManager.removeListener(this);
            }
        });

        // Fires after each round's animation; needListenRound limits this to one nextStep per
        // emptied queue.
        battlefield.getDispatcher().addListener(GameEvents.ROUND_ANIMATION_COMPLETE, new EventListener<Boolean>() {
            @Override
            public void onEvent(int id, Boolean event) {
                if (needListenRound) {
                    needListenRound = false;
                    nextStep();
                }
            }
        });
    }

    /**
     * Units are tested with their own contains in their parent's local coordinates; other actors
     * must be exactly the deepest actor the stage hit returns, which is the only use of the
     * unprojected point. The target must be on a stage.
     */
    private boolean checkClickOnTarget(Actor target, int x, int y) {
        boolean hit;
        target.getStage().getViewport().unproject(point.set(x, y, 0));

        if (target instanceof Unit) {
            Vector2 pos = new Vector2(x, y);
            target.getParent().screenToLocalCoordinates(pos);
            hit = ((Unit) target).contains(pos.x, pos.y);
        } else {
            hit = target.getStage().hit(point.x, point.y, true) == target;
        }

        return hit;
    }

    private void clickOnTarget() {
        targets.removeIndex(0);
        // The last target of a step: the pointer goes and the round listener is re-armed for the
        // following step.
        if (targets.size == 0) {
            hidePointer();

            needListenRound = true;

            AvatarTutorialData tutorialData = model.player.selectedAvatar.getCurrentTutorial();
            // queuedStep is used because tutorialStepId has already moved past the step these
            // targets belong to.
            TutorialStepData step = queuedStep;
            if (step.isFinishStep()) tutorialData.completed = true;
        } else {
            if (getCurrentTarget() != null) {
                // A pending hint replaces the pointer; touchUp opens it, and closing it points at
                // the next target.
                if (hints.size > 0) {
                    needShowHint = true;
                    hidePointer();
                } else {
                    showPoint(getCurrentTarget());
                }
            }
        }
    }

    private Actor getCurrentTarget() {
        if (targets.size > 0) {
            return targets.get(0);
        }
        return null;
    }

    private void hidePointer() {
        tutorialPoint.stop();
        tutorialPoint.remove();
    }

    private void hideHint() {
        if (getCurrentTarget() != null) {
            showPoint(getCurrentTarget());
        }
    }

    private void showPoint(Object target) {
        Actor actor = (Actor) target;
        float x = actor.getWidth();
        float y = actor.getHeight();
        // Half the actor's size, converted to stage space, is its centre, e.g. a 100x60 actor at
        // the origin gives (50, 30).
        x *= 0.5f;
        y *= 0.5f;
        Vector2 pos = new Vector2(x, y);

        actor.localToStageCoordinates(pos);
        // Adding the pointer to the target's stage reparents it, so no removal is needed first.
        actor.getStage().addActor(tutorialPoint);

        if (actor instanceof Unit) {
            // Unit targets get the pointer 50 stage units above their centre.
            pos.add(0, 50);
        }
        // Subtracting half the pointer's size centres it on pos.
        tutorialPoint.setPosition(pos.x - tutorialPoint.getWidth() / 2, pos.y - tutorialPoint.getHeight() / 2);
        tutorialPoint.play();
    }

    private void showHint(String text) {
        final TutorialWindow wnd = new TutorialWindow(Assets.getInstance().getDefaultSkin(), text);
        wnd.getCloseButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideHint();
                wnd.closeHandler();
            }
        });
        windowManager.open(wnd, true);
    }

    private void showTutorialStep2() {
        // Bottom unit in slot 1, top unit in slot 2, then the start button; the info hint opens
        // now, while the step2 hint waits until the first unit is clicked.
        targets.add(
                battlefield.getBottomUnitBySlot(1),
                battlefield.getTopUnitBySlot(2),
                hud.bottomPanel.startRoundBtn
        );
        hints.add(model.lang.get("tutorial.battle.step2"));

        showHint(model.lang.get("tutorial.battle.info"));
    }

    private void showTutorialStep3() {
        targets.add(
                battlefield.getBottomUnitBySlot(2),
                battlefield.getTopUnitBySlot(1),
                battlefield.getBottomUnitBySlot(3),
                battlefield.getTopUnitBySlot(2)
        );
        targets.add(hud.bottomPanel.startRoundBtn);

        showHint(model.lang.get("tutorial.battle.step3"));
    }

    private void showTutorialStep4() {
        targets.add(
                battlefield.getBottomUnitBySlot(2),
                battlefield.getTopUnitBySlot(1),
                hud.bottomPanel.startRoundBtn
        );
        showHint(model.lang.get("tutorial.battle.step4"));
    }

    private void showTutorialStep5() {
        targets.add(
                battlefield.getBottomUnitBySlot(3),
                battlefield.getTopUnitBySlot(3),
                hud.bottomPanel.startRoundBtn
        );
        showHint(model.lang.get("tutorial.battle.step5"));
    }

    private void showTutorialStep6() {
        targets.add(
                battlefield.getBottomUnitBySlot(3),
                battlefield.getTopUnitBySlot(3),
                hud.bottomPanel.startRoundBtn
        );
        showHint(model.lang.get("tutorial.battle.step6"));
    }

    @Override
    public void dispose() {
        tutorialPoint.stop();
    }

    public void nextStep() {
        TutorialStepData step;
        AvatarData avatar = model.player.selectedAvatar;
        AvatarTutorialData tutorialData = avatar.getCurrentTutorial();
        if(storage.tutorial.get(tutorialData.tutorialId).isBattleTutorial()) {
            if (tutorialData.completed) {
                Gdx.app.log(getClass().getSimpleName(), "battle tutorial completed");
                return;
            }

            step = storage.tutorialStep.get(tutorialData.tutorialStepId);
            // Remembered so clickOnTarget checks the step whose targets are being queued, not the
            // already advanced id.
            queuedStep = step;

            if (step.isFinishStep()) tutorialData.completed = true;

            // Step number n plays showTutorialStep(n+1); any other number queues nothing but still
            // advances.
            switch (step.step) {
                case 1:
                    showTutorialStep2();
                    break;
                case 2:
                    showTutorialStep3();
                    break;
                case 3:
                    showTutorialStep4();
                    break;
                case 4:
                    showTutorialStep5();
                    break;
                case 5:
                    showTutorialStep6();
                    break;
            }

            TutorialStepData next_step = storage.tutorialStep.getNextTutorialStep(tutorialData.tutorialId, tutorialData.tutorialStepId);
            // The id advances now, so the next round-complete event plays the following step.
            if(next_step != null)tutorialData.tutorialStepId = next_step.id;
            if (next_step == null) {
                hidePointer();
            }
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        final boolean tutorialWindowOpened = windowManager.hasOpenedWindowByClass(TutorialWindow.class);
        Actor target = getCurrentTarget();
        boolean hit = false;
        clickDownOnTarget = false;
        if (target != null) {
            // With a hint window open nothing counts as a hit.
            hit = !tutorialWindowOpened && checkClickOnTarget(target, screenX, screenY);
            // Unit targets complete on touch-down; clickDownOnTarget stays false so the release
            // cannot complete the next target too.
            if (hit && target instanceof Unit) {
                clickOnTarget();
                clickDownOnTarget = false;
            } else {
                clickDownOnTarget = true;
            }
        }

        // Touches that miss the target are consumed while no window is open; with no target
        // queued, that covers every touch outside a window.
        return !hit && !windowManager.hasOpenedWindow();
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        final boolean tutorialWindowOpened = windowManager.hasOpenedWindowByClass(TutorialWindow.class);
        Actor target = getCurrentTarget();

        // Non-unit targets, such as the start button, complete on release over the target.
        if (target != null && !(target instanceof Unit) && !tutorialWindowOpened && checkClickOnTarget(target, x, y) && clickDownOnTarget) {
            clickOnTarget();
        }

        // The hint opens after the click is handled, so closing it reveals the pointer on the next
        // target.
        if (needShowHint) {
            showHint(hints.removeIndex(0));
            needShowHint = false;
        }

        // The default touchUp returns false, so the release passes on to the game.
        return super.touchUp(x, y, pointer, button);
    }
}
