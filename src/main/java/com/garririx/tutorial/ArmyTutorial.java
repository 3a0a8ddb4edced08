/*
 * Guides the player through rebuilding their army on the map screen. It queues actors to be
 * touched, draws an animated pointer over the first one, and holds back touches that miss it while
 * no window is open. nextStep reads the avatar's current tutorial step from storage, queues
 * targets for it, advances tutorialStepId and recurses while a step needs no input. Window-opened
 * events (barrack or warning), the first unit-slot change and unit-update messages call nextStep
 * again, and touchUp removes targets as they are hit. The tutorial removes itself from the screen
 * once the finish step is done, the army is full or no step follows.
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
import com.garririx.game.maps.TutorialPoint;
import com.garririx.game.maps.buildings.Building;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.barrack.BarrackWindow;
import com.garririx.game.windows.barrack.UnitSlot;
import com.garririx.game.windows.tutorial.TutorialWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;
import com.garririx.storage.tutorial.TutorialStepData;
import com.garririx.storage.unit.UnitTypeData;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import packet.Transport;
import com.garririx.events.GameEvents;

/**
 * Returning true from touchDown or touchUp marks a touch as handled, which is how touches off the
 * target are held back.
 */
public class ArmyTutorial extends InputAdapter implements Disposable, MessageListener {
    private final Model model;
    private final Storage storage;
    private final MapScreen screen;
    private EventListener<GameWindow> windowOpenedListener;
    private BarrackWindow barrackWindow;
    /**
     * Actors the player must touch in order; index 0 is the current target and the one the pointer
     * marks.
     */
    private final Array<Actor> targets = new Array<>();
    private final WindowManager windowManager;
    /**
     * Reused scratch vector that receives unprojected touch coordinates.
     */
    private Vector3 point = new Vector3();
    /**
     * Set by touchDown so touchUp only completes a click that both started and ended on the
     * target.
     */
    private boolean clickDownOnTarget;
    private TutorialPoint tutorialPoint;

    public ArmyTutorial(MapScreen screen) {
        windowManager = WindowManager.getInstance();
        model = Model.getInstance();
        storage = Storage.getInstance();
        this.screen = screen;

        tutorialPoint = new TutorialPoint();

        windowOpenedListener = new EventListener<GameWindow>() {
            @Override
            public void onEvent(int id, GameWindow wnd) {
                if (wnd instanceof BarrackWindow) {
                    barrackWindow = (BarrackWindow) wnd;
                    // One-shot: the first unit-slot change advances the tutorial and then
                    // detaches, so later changes in the same window do not.
                    barrackWindow.addListener(new BarrackWindow.ChangeUnitSlotListener() {
                        @Override
                        public void changed(BarrackWindow.ChangeUnitSlotListener.ChangeUnitSlotEvent event, Actor actor) {
                            nextStep();
                            barrackWindow.removeListener(this);
                        }
                    });
                    // Runs after the slot listener is attached; with targets still queued it only
                    // re-points, otherwise it plays the next step.
                    nextStep();
                } else if (wnd instanceof WarningWindow) {
                    WarningWindow warn = (WarningWindow) wnd;
                    // The warning's action button goes to the end of the queue, so it is pointed
                    // at only after any earlier targets are touched.
                    targets.add(warn.getActionButton());
                    nextStep();
                }
            }
        };

        // 1: window opened
        windowManager.addListener(GameEvents.WINDOW_OPENED, windowOpenedListener);
        // Unit updates from the model arrive through handleMessage.
        model.addListener(this, Cmd.UpdateUnits.getCode());
    }

    /**
     * Stage hit returns the deepest actor, so a touch on a child of the target fails the identity
     * check. The fallback asks the target itself, using the target's own local coordinates.
     */
    private boolean checkClickOnTarget(Actor target, int x, int y) {
        boolean hit = false;
        if (target != null) {
            // Converts screen pixels (origin top-left) into stage coordinates inside point; the
            // target must be on a stage, which both callers check first.
            target.getStage().getViewport().unproject(point.set(x, y, 0));
            hit = target.getStage().hit(point.x, point.y, true) == target;
            if (!hit) {
                Vector2 localPos = new Vector2(x, y);
                target.screenToLocalCoordinates(localPos);
                hit = target.hit(localPos.x, localPos.y, true) != null;
            }
        }
        return hit;
    }

    private Object getCurrentTarget() {
        if (targets.size > 0) return targets.get(0);
        return null;
    }

    private void hidePointer() {
        // Detaches the pointer from the map's entities and from its parent actor, so showPoint can
        // re-add it on any stage.
        screen.getMap().removeEntity(tutorialPoint);
        tutorialPoint.remove();
    }

    private void removeTutorial() {
        screen.removeTutorial();
    }

    private void searchRequiredSlot() {
        AvatarData avatar = model.player.selectedAvatar;
        // An army of exactly three units needs no rebuilding, so the tutorial ends here.
        if (avatar.units.size == 3) {
            removeTutorial();
            return;
        }

        Array<UnitTypeData> types = storage.unitType.getAll();
        boolean canBuy = false;
        UnitTypeData unitTypeData = null;

        int numAvailableUnitTypes = 0;
        for (UnitTypeData data : types) {
            if (avatar.level >= data.minLevel) {
                numAvailableUnitTypes++;
            }
        }
        // Buying a new type is the goal only when exactly three unit types are unlocked at the
        // avatar's level; otherwise the search looks for a type to top up.
        if (numAvailableUnitTypes == 3) canBuy = true;

        // The first unlocked type in storage order wins: with canBuy, one the avatar owns none of;
        // otherwise one with fewer than two units. Example: two types unlocked, avatar owns 2 of
        // the first and 1 of the second, so the second is chosen.
        for (UnitTypeData data : types) {
            int numUnitsType = avatar.getNumUnitsType(data.id);
            if (avatar.level >= data.minLevel) {
                if (canBuy && numUnitsType == 0) {
                    unitTypeData = data;
                    break;
                } else if (!canBuy && numUnitsType < 2) {
                    unitTypeData = data;
                    break;
                }
            }
        }

        // Nothing is queued when no type qualifies or no barrack window has been opened yet.
        if (unitTypeData != null && barrackWindow != null) {
            UnitSlot slot = barrackWindow.getUnitSlotByType(unitTypeData.id);
            // If the slot's type is already the selected one, its create button is the target;
            // otherwise the unit itself, which the player must pick first.
            if (slot.getUnitTypeData().id == barrackWindow.getCurrentUnitType().id) {
                targets.add(slot.getCreateBtn());
            } else {
                targets.add(slot.getUnit());
            }
        }
    }

    private void showHint(String text) {
        final TutorialWindow wnd = new TutorialWindow(Assets.getInstance().getDefaultSkin(), text);
        // Closing the hint points at the current target before the window closes.
        wnd.getCloseButton().addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                hideHint();
                wnd.closeHandler();
            }
        });
        windowManager.open(wnd, true);
    }

    private void showOnBuyButton() {
        targets.add(barrackWindow.getBuyButton());
        showHint(model.lang.get("tutorial.army.restore_army"));
    }

    private void showOnCloseButton() {
        targets.add(barrackWindow.getCloseButton());
    }

    private void showPoint(Object target) {
        // Detach first so the pointer is never left on a previous stage or in the map.
        hidePointer();
        Actor actor = (Actor) target;
        // Centres the pointer: its lower-left corner sits half the size difference into the actor,
        // e.g. a 200x80 actor and a 40x40 pointer give (80, 20) in actor coordinates, then
        // converted to stage coordinates.
        float x = actor.getWidth();
        float y = actor.getHeight();
        x -= tutorialPoint.getWidth();
        y -= tutorialPoint.getHeight();
        x *= 0.5f;
        y *= 0.5f;
        Vector2 pos = new Vector2(x, y);

        actor.localToStageCoordinates(pos);
        actor.getStage().addActor(tutorialPoint);
        tutorialPoint.setPosition(pos.x, pos.y);
        tutorialPoint.play();
    }

    private void showTutorialOnBarrack() {
        Building building = screen.getBuildingManager().getBuildingByType("barrack");
        // The barrack building is the target; touching it runs its action in touchUp.
        targets.add(building);
        showHint(model.lang.get("tutorial.army.show_barrack"));
    }

    private void showTutorialStep2() {
        searchRequiredSlot();
    }

    @Override
    public void dispose() {
        tutorialPoint.stop();
        model.removeListeners(this);
        windowManager.removeListener(windowOpenedListener);
    }

    @Override
    public void handleMessage(int id, Object object, Transport.Packet response) {
        // Only advance when nothing is waiting to be touched, so an update mid-step does not skip
        // queued targets.
        if (getCurrentTarget() == null) {
            nextStep();
        }
    }

    private void hideHint() {
        if(getCurrentTarget() != null) {
            showPoint(getCurrentTarget());
        }
    }

    public void nextStep() {
        AvatarData avatar = model.player.selectedAvatar;
        AvatarTutorialData tutorialData = avatar.getCurrentTutorial();
        // A current tutorial that is not the army tutorial ends this helper at once.
        if(!storage.tutorial.get(tutorialData.tutorialId).isArmyTutorial()) {
            removeTutorial();
            return;
        }
        TutorialStepData step;

        if (tutorialData.completed) {
            Gdx.app.log(getClass().getSimpleName(), "army tutorial completed");
            removeTutorial();
            return;
        }

        // While targets remain, the step is still in progress: re-point and do not advance.
        if (getCurrentTarget() != null) {
            showPoint(getCurrentTarget());
            return;
        }

        step = storage.tutorialStep.get(tutorialData.tutorialStepId);

        // The finish step is marked completed before its actions run, so the next call ends the
        // tutorial.
        if (step.isFinishStep()) tutorialData.completed = true;

        boolean need_rebuild_units = true;
        Gdx.app.log("", "unit size" + avatar.units.size);
        Gdx.app.log("", "unit size numUnits" + avatar.numUnits);
        // Three or more units count as a full army, which turns steps 1 to 4 into pass-throughs.
        if (avatar.numUnits >= 3) {
            need_rebuild_units = false;
        }

        // showNext true means the step needs no player input and the following step runs at once
        // through recursion.
        boolean showNext = true;
        switch (step.step) {
            case 1:
                if (!need_rebuild_units) break;
                showTutorialOnBarrack();
                showNext = false;
                break;
            case 2:
                if (!need_rebuild_units) break;
                showTutorialStep2();
                showNext = false;
                break;
            case 3:
                if (!need_rebuild_units) break;
                searchRequiredSlot();
                showNext = false;
                break;
            case 4:
                if (!need_rebuild_units) break;
                searchRequiredSlot();
                showNext = false;
                break;
            case 5:
                // Step 5 points at the buy button only once a barrack window has been opened;
                // otherwise it passes through.
                if (barrackWindow == null) break;
                showOnBuyButton();
                showNext = false;
                break;
            // Step 6 always passes through; step 7 waits only while a barrack window is known; any
            // other step number waits.
            case 6:
                break;
            case 7:
                if (barrackWindow == null) break;
                showNext = false;
                break;
            default:
                showNext = false;
                break;
        }

        // The step id advances even when this step waits, so the next nextStep call plays the
        // following step.
        TutorialStepData next_step = storage.tutorialStep.getNextTutorialStep(tutorialData.tutorialId, tutorialData.tutorialStepId);
        if (next_step != null) {
            tutorialData.tutorialStepId = next_step.id;

            // While a hint window is open, showing the pointer is left to the hint's close button.
            if (!windowManager.hasOpenedWindowByClass(TutorialWindow.class))
            if (getCurrentTarget() != null) {
                showPoint(getCurrentTarget());
            }

            // Recursion ends at a step that waits or when no step follows.
            if (showNext) nextStep();
        } else {
            hidePointer();
            removeTutorial();
        }
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Touches pass through untouched while a hint window is open.
        if (windowManager.hasOpenedWindowByClass(TutorialWindow.class)) return false;
        boolean clickCompleted = false;
        Actor target = (Actor) getCurrentTarget();

        if (target != null && target.getStage() != null && checkClickOnTarget(target, x, y)) clickCompleted = true;

        clickDownOnTarget = clickCompleted;
        // A touch on the target is left for the game to handle; any other touch is consumed.
        return !clickCompleted;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        boolean clickCompleted = false;
        Actor target = (Actor) getCurrentTarget();

        if (clickDownOnTarget && target != null && target.getStage() != null && checkClickOnTarget(target, x, y))
            clickCompleted = true;

        // A release off the target is swallowed unless some window is open.
        if (!clickCompleted && !windowManager.hasOpenedWindow()) return true;

        if (clickCompleted) {
            targets.removeIndex(0);
            // A building target is activated here by calling its action.
            if(target instanceof Building) {
                ((Building)target).action();
            }
            if (targets.size == 0) {
                hidePointer();

                AvatarData avatar = model.player.selectedAvatar;
                AvatarTutorialData tutorialData = avatar.getCurrentTutorial();
                TutorialStepData step = storage.tutorialStep.get(tutorialData.tutorialStepId);

                // An emptied queue on the finish step ends the tutorial; otherwise the next target
                // comes from a later event.
                if(step.isFinishStep()) {
                    tutorialData.completed = true;
                    removeTutorial();
                }
            } else {
                showPoint(getCurrentTarget());
            }
        } else {
            // With a window open and no click, the pointer is re-placed; any exception, such as
            // from the null cast when the queue is empty, is only logged.
            try {
                showPoint(getCurrentTarget());
            } catch (Exception e) {
                Gdx.app.log("", e.toString());
            }
        }
        return false;
    }
}
