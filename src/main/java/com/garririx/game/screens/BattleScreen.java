/*
 * Runs the battle view: show() builds a battlefield, HUD and input chain, and the screen then
 * reacts to battle messages from the model and to events from the battlefield's dispatcher. Full
 * battle data orients the two avatars and may open the attack window. Round messages hand both
 * sides' attacks to the battlefield, and the result message sets battleIsComplete. When a round's
 * animation ends, the battlefield reports back, and the screen either re-enables the HUD for the
 * next round or opens the end window. dispose(), which hide() also calls, removes the listeners
 * and input processor that show() installed.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garririx.Teleports;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.battle.BattleData;
import com.garririx.events.EventListener;
import com.garririx.game.battle.Battlefield;
import com.garririx.game.hud.BattleHud;
import com.garririx.game.hud.SelectArtefactListener;
import com.garririx.game.screens.observer.ObserverBlockingListener;
import com.garririx.game.utils.Component;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.action.AttackWindow;
import com.garririx.game.windows.battle.BattleEndObserverWindow;
import com.garririx.game.windows.battle.BattleEndWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.tutorial.BattleTutorial;

import packet.Static;
import packet.Transport;

import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.graphics.GL20;
import com.garririx.events.GameEvents;
import com.garririx.game.utils.Constants;

public class BattleScreen extends GameScreen implements MessageListener, EventListener<Boolean> {

    private Battlefield battlefield;
    private BattleHud hud;
    private BattleTutorial battleTutorial;
    private boolean observationMode;
    private EventListener<GameWindow> closeWindowListener;
    private Image shadow;
    /**
     * Starts true. It is cleared after the attack window opens on the first battle data, or when
     * the selected avatar is on neither side, so that window opens at most once for this screen
     * instance.
     */
    private boolean showAttackWindow = true;
    /**
     * Set by onBattleEnd and never reset here. It is read when a round animation finishes, to
     * choose between the finish window and the next round.
     */
    private boolean battleIsComplete = false;

    public BattleScreen(Teleports game) {
        super(game);
    }

    @Override
    protected Viewport mapViewport() {
        // ExtendViewport keeps at least SCREEN_WIDTH by SCREEN_HEIGHT world units visible. On
        // wider screens the world can widen up to 1408, while the height stays fixed at
        // SCREEN_HEIGHT.
        return new com.badlogic.gdx.utils.viewport.ExtendViewport(Constants.SCREEN_WIDTH, Constants.SCREEN_HEIGHT,
                1408, Constants.SCREEN_HEIGHT, camera);
    }

    /**
     * The battle zone is loaded together with its left and right neighbours on the same planet.
     */
    private void loadZone() {
        final Static.StaticZone zone = storage.zone.get(model.battle.zoneId);
        final Static.StaticZone left = storage.zone.getLeftZone(zone.getPlanetId(), zone.getId());
        final Static.StaticZone right = storage.zone.getRightZone(zone.getPlanetId(), zone.getId());
        map.load(zone, left, right, false);
    }

    @Override
    public void handleMessage(int id, Object this_is_sender, Transport.Packet packet) {
        Cmd cmd = Cmd.Enums.byInt(id);
        switch (cmd) {
            case BattleEventRound:
                onEndRound();
                break;
            case BattleEventReady:
                onAvatarReady();
                break;
            case BattleData:
                onBattleData();
                break;
            case BattleEventResult:
                onBattleEnd();
                break;
            default:
                // не обрабатываем, что не относится к этому экрану
                break;
        }
    }

    @Override
    public void onEvent(int type, Boolean value) {
        // event codes come from the battlefield's dispatcher
        switch (type) {
            case GameEvents.ROUND_ANIMATION_COMPLETE:
                // If the result arrived while the round was animating, the finish window opens now
                // instead of a new round starting.
                if (battleIsComplete) {
                    openFinishWindow();
                } else {
                    soundSystem.fx.play("sound/music/Battle new round.mp3");
                    // After the other buttons are unlocked, the start button stays locked until
                    // UNITS_SELECTED reports a selection.
                    hud.bottomPanel.unlockButtons();
                    hud.bottomPanel.lockStartRoundButton(true);
                    hud.showAll();
                }
                break;
            case GameEvents.LOCK_ARTEFACTS:
                if (value) {
                    hud.bottomPanel.lockArtefacts();
                } else {
                    hud.bottomPanel.updateArtefacts();
                }
                break;
            case GameEvents.UPDATE_ARTEFACTS:
                hud.bottomPanel.updateArtefacts();
                break;
            case GameEvents.UNITS_SELECTED:
                // true means units are selected, which unlocks the start button; false locks it
                // again.
                hud.bottomPanel.lockStartRoundButton(!value);
                break;
        }
    }

    private void onAvatarReady() {
        final BattleData battle = model.battle;
        hud.setReady(battle.isReadyAvatar1, battle.isReadyAvatar2);
    }

    /**
     * Orders the avatars so the selected one comes first for the battlefield and picks that side's
     * artefact type. An observer keeps the stored order and artefact 0, and never gets the attack
     * window. The HUD always receives the stored order.
     */
    private void onBattleData() {
        final BattleData battle = model.battle;
        long artefact = 0L;
        AvatarData a1 = battle.avatar1;
        AvatarData a2 = battle.avatar2;
        if (battle.avatar1.id == model.player.selectedAvatar.id) {
            a1 = battle.avatar1;
            a2 = battle.avatar2;
            artefact = battle.artefactTypeId1;
        } else if (battle.avatar2.id == model.player.selectedAvatar.id) {
            a1 = battle.avatar2;
            a2 = battle.avatar1;
            artefact = battle.artefactTypeId2;
        } else {
            showAttackWindow = false;
        }
        battlefield.init(a1, a2);
        hud.setAvatars(battle.avatar1, battle.avatar2);
        setHudArtefactTypeId(artefact);
        hud.bottomPanel.updateArtefacts();
        // Applies the current screen size to the viewports, HUD, camera and shadow again, now that
        // the avatars are set.
        resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        hud.setTimeEnd(model.battle.getTimeEnd());
        hud.setReady(battle.isReadyAvatar1, battle.isReadyAvatar2);
        if (showAttackWindow) {
            openAttackWindow();
            showAttackWindow = false;
        }
    }

    private void onBattleEnd() {
        battleIsComplete = true;
        // Otherwise ROUND_ANIMATION_COMPLETE opens the window once the animation ends, using
        // battleIsComplete.
        if (battlefield.isAnimationFinished()) {
            openFinishWindow();
        }
    }

    /**
     * Attacks are passed with the viewer's side first. avatar2's data leads only when the selected
     * avatar is avatar2, so observers see avatar1's side first.
     */
    private void onEndRound() {
        hud.hideAll();
        soundSystem.fx.stop();
        soundSystem.music.resume();
        final BattleData battle = model.battle;
        if (battle.avatar2.id == model.player.selectedAvatar.id) {
            setHudArtefactTypeId(battle.artefactTypeId2);
            battlefield.parseAttackUnit(battle.unitAttack2, battle.unitAttack1, battle.useArtefacts2, battle.useArtefacts1);
        } else {
            setHudArtefactTypeId(battle.artefactTypeId1);
            battlefield.parseAttackUnit(battle.unitAttack1, battle.unitAttack2, battle.useArtefacts1, battle.useArtefacts2);
        }
        hud.setTimeEnd(battle.getTimeEnd());
        hud.setReady(battle.isReadyAvatar1, battle.isReadyAvatar2);
    }

    private void openAttackWindow() {
        final BattleData battle = model.battle;
        // The alert started below loops until this window closes. Its close handler stops every
        // channel and picks one of two battle themes with equal chance.
        final AttackWindow wnd = new AttackWindow(battle.getOpponent(model.player.selectedAvatar)) {
            @Override
            public void closeHandler() {
                super.closeHandler();
                soundSystem.music.stop();
                soundSystem.battle.stop();
                soundSystem.alarm.stop();
                soundSystem.fx.stop();
                String music = Math.random() < 0.5
                    ? "sound/music/07 - Battle Theme 1.mp3"
                    : "sound/music/08 - Battle Theme 2.mp3";
                soundSystem.music.play(music, true);
            }
        };
        windowManager.open(wnd, true);
        soundSystem.fx.play("sound/music/10 - Alert.mp3", true);
    }

    private void openFinishWindow() {
        final BattleData battle = model.battle;
        // Without a result nothing opens and the music is left as it is.
        if (battle.battleResult != null) {
            GameWindow wnd;
            if (observationMode) {
                wnd = BattleEndObserverWindow.create(battle);
                windowManager.open(wnd);
            } else {
                wnd = new BattleEndWindow(model.battle);
                windowManager.open(wnd, true);
            }
            soundSystem.fx.stop();
            soundSystem.music.stop();
            soundSystem.battle.play("sound/music/13 - End loop.mp3", true);
            soundSystem.fx.play("sound/music/12 - Battle end.mp3");
        }
    }

    private void setHudArtefactTypeId(long artefactId) {
        // When the battle allows any artefact, 0 is passed instead of the side's artefact type id.
        hud.bottomPanel.setArtefactId(model.battle.canUseAnyArtefact() ? 0 : artefactId);
    }

    @Override
    public void dispose() {
        super.dispose();
        soundSystem.battle.stop();
        if (battleTutorial != null) {
            battleTutorial.dispose();
        }
        model.removeListeners(this);
        // closeWindowListener is removed before closeAll, so any WINDOW_CLOSED raised while
        // windows close here cannot reach it and send BattleActionExit.
        windowManager.removeListener(closeWindowListener);
        windowManager.closeAll();
        windowManager.clearListeners();
        // Undoes the Gdx.input.setInputProcessor(multiplexer) call made in show().
        Gdx.input.setInputProcessor(null);
    }

    public Battlefield getBattlefield() {
        return battlefield;
    }

    public BattleHud getHud() {
        return hud;
    }

    @Override
    public void hide() {
        // Leaving the screen tears it down completely; show() rebuilds the battlefield, HUD and
        // listeners from scratch.
        dispose();
    }

    @Override
    public void pause() {

    }

    /**
     * Layers draw in this order: map tiles, battlefield stage, HUD, UI. Each one is painted over
     * the one before.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        // clear the color buffer
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        viewport.apply();

        battlefield.screenShaker.update(delta);

        camera.update();
        renderer.setView(camera);
        renderer.render();

        mapStage.act(delta);
        mapStage.draw();

        hudStage.act(delta);
        hudViewport.apply();
        hudStage.draw();

        uiStage.act(delta);
        uiViewport.apply();
        uiStage.draw();

    }

    @Override
    public void resize(int width, int height) {

        // This method touches hud, shadow and battlefield, which show() creates, so it must not
        // run before show().
        viewport.update(width, height);
        hudViewport.update(width, height, true);
        uiViewport.update(width, height, true);
        hud.resize(width, height);
        // The camera is re-centred on the map each time the size changes.
        camera.position.set(map.getWidth() / 2, map.getHeight() / 2, 0);
        shadow.setSize(width, height);

        battlefield.screenShaker.updateCameraPosition();
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void show() {
        super.show();

        loadZone();

        observationMode = model.battle.isObserver(model.player.selectedAvatar.id);

        battlefield = new Battlefield(camera, viewport);
        // Centres the battlefield on the map, then moves it 42 units left.
        battlefield.setX((map.getWidth() - battlefield.getWidth()) / 2 - 42);
        battlefield.setY((map.getHeight() - battlefield.getHeight()) / 2);
        battlefield.getDispatcher().addListener(GameEvents.UNITS_SELECTED, this);
        battlefield.getDispatcher().addListener(GameEvents.ROUND_ANIMATION_COMPLETE, this);
        battlefield.getDispatcher().addListener(GameEvents.LOCK_ARTEFACTS, this);
        mapStage.addActor(battlefield);

        // Only these four commands reach handleMessage, and dispose removes them again with
        // removeListeners.
        model.addListener(this, Cmd.BattleData.getCode());
        model.addListener(this, Cmd.BattleEventReady.getCode());
        model.addListener(this, Cmd.BattleEventRound.getCode());
        model.addListener(this, Cmd.BattleEventResult.getCode());

        closeWindowListener = new EventListener<GameWindow>() {
            @Override
            public void onEvent(int type, GameWindow value) {
                // Closing either end window, for a player or an observer, sends the exit command.
                if (value instanceof BattleEndWindow || value instanceof BattleEndObserverWindow) {
                    commander.BattleActionExit();
                }
            }
        };
        windowManager.addListener(GameEvents.WINDOW_CLOSED, closeWindowListener);

        // A nine-patch shadow that resize keeps at full screen size. It is added before the HUD so
        // it draws under it, and touch is disabled so it never takes input.
        NinePatchDrawable shadowDrawable = Component.getNinePatchDrawable((TextureAtlas) assets.get("ui/hud.atlas"), "shadow", 50, 50, 50, 50);
        shadow = new Image(shadowDrawable);
        shadow.setTouchable(Touchable.disabled);
        hudStage.addActor(shadow);

        hud = new BattleHud();
        hudStage.addActor(hud);

        hud.bottomPanel.startRoundBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Buttons and artefacts are locked before the request is sent so the round cannot
                // be started twice. ROUND_ANIMATION_COMPLETE unlocks them for the next round.
                hud.bottomPanel.lockButtons();
                hud.bottomPanel.lockArtefacts();
                battlefield.sendAttackRequest();
                battlefield.setArtefact(null, false);
            }
        });

        hud.bottomPanel.escapeBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent clickEvent, Actor actor) {
                // Escape asks for confirmation first. Only the OK action sends BattleActionEscape,
                // and then it closes the warning.
                WarningWindow wnd = WarningWindow.create(WarningWindow.Type.WARNING, "window.confirm.escape", "window.confirm.escape.message", "window.confirm.ok");
                wnd.setActionlistener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        commander.BattleActionEscape();
                        wnd.closeHandler();
                    }
                });
                windowManager.open(wnd, true);
            }
        });

        hud.bottomPanel.setSelectArtefactListener(new SelectArtefactListener() {
            @Override
            public void clickArtefact(ArtefactData data, boolean canUse) {
                // Choosing an artefact passes it and its usable flag to the battlefield, then
                // refreshes the panel.
                battlefield.setArtefact(data, canUse);
                hud.bottomPanel.updateArtefacts();
            }
        });

        // Observers get a capture listener on the HUD stage and the observer HUD layout.
        if (observationMode) {
            hudStage.addCaptureListener(new ObserverBlockingListener());
            hud.showObservationMode();
        }

        // InputMultiplexer offers each event to its processors in the order they were added and
        // stops at the first that handles it. The tutorial, when present, therefore comes before
        // windows, HUD and battlefield.
        InputMultiplexer multiplexer = new InputMultiplexer();
        if (model.player.selectedAvatar.inTutorial()) {
            multiplexer.addProcessor(battleTutorial = new BattleTutorial(this));
        }
        multiplexer.addProcessor(uiStage);
        multiplexer.addProcessor(hudStage);
        multiplexer.addProcessor(battlefield);
        Gdx.input.setInputProcessor(multiplexer);

        // The start loop keeps playing until soundSystem.battle is stopped, for example when the
        // attack window closes or in dispose.
        soundSystem.battle.play("sound/music/11 - Start loop.mp3", true);
    }
}
