/*
 * Runs the world-map screen where the selected avatar walks a tiled zone, and reacts to server
 * messages that change the zone and the avatar. show() builds the managers, avatar, HUD and input
 * chain, registers for a fixed set of message codes, then replays current model state through the
 * same event methods that later messages reach through handleMessage. Taps go through touchUp,
 * which either opens the action menu, asks to stop digging, or finds a path and queues its nodes
 * on the avatar; scroll and pinch change camera zoom within limits from calculateZoomLimits. The
 * static initialZoom and needScrollUp outlive one instance and carry zoom and HUD state into the
 * next, and dispose undoes what show registered.
 */
package com.garririx.game.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ai.pfa.DefaultGraphPath;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.Teleports;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.AvatarQuest;
import com.garririx.domain.avatar.AvatarQuestGoal;
import com.garririx.domain.avatar.BuildingStatusData;
import com.garririx.domain.avatar.EventData;
import com.garririx.domain.avatar.TreasureData;
import com.garririx.domain.avatar.TreasureStatusData;
import com.garririx.domain.avatar.ZoneData;
import com.garririx.domain.player.PlayerGiftData;
import com.garririx.events.EventListener;
import com.garririx.game.display.VirtualKeyboardFocus;
import com.garririx.game.hud.MapHud;
import com.garririx.game.hud.TargetIndicator;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.managers.BattleFlagManager;
import com.garririx.game.managers.BuildingManager;
import com.garririx.game.managers.ClanManager;
import com.garririx.game.managers.ErrorManager;
import com.garririx.game.managers.PunishmentManager;
import com.garririx.game.maps.ActionMenu;
import com.garririx.game.maps.StepPoint;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.entity.Avatar;
import com.garririx.game.maps.entity.BaseAvatar;
import com.garririx.game.maps.entity.OtherAvatar;
import com.garririx.game.maps.entity.Skin;
import com.garririx.game.maps.entity.TreasureMark;
import com.garririx.game.maps.pathfinding.TiledGraph;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.game.maps.pathfinding.TiledPathFinder;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.utils.StringUtils;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.GameWindow;
import com.garririx.game.windows.LevelUpWindow;
import com.garririx.game.windows.daily.DailyBonusWindow;
import com.garririx.game.windows.gift.GiftWindow;
import com.garririx.game.windows.quest.QuestWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.DataConverter;
import com.garririx.storage.planet.PlanetData;
import com.garririx.tutorial.ArmyTutorial;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import com.badlogic.gdx.math.GridPoint2;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import packet.Avatars;
import packet.Base;
import packet.Building;
import packet.Event;
import packet.Fraction;
import packet.Gifts;
import packet.Punishment;
import packet.Static;
import packet.Transport;
import packet.Treasure;
import packet.Zone;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Input;
import com.garririx.events.GameEvents;

/**
 * Registered as a MessageListener in show() and removed in dispose(), so handleMessage is only
 * reached while the screen is shown.
 */
public class MapScreen extends GameScreen implements MessageListener {
    private final static String TAG = MapScreen.class.getSimpleName();

    /**
     * Static so a new MapScreen opens at the zoom last set by scroll or pinch; the pinch handler
     * also uses it as its baseline while a pinch runs.
     */
    private static float initialZoom = 1f;
    /**
     * Written in dispose() from the outgoing HUD and read in resize() to restore that HUD state on
     * the next instance.
     */
    private static boolean needScrollUp;

    /**
     * Scratch vector reused by touchUp for unprojecting, so a tap allocates no new vector.
     */
    private final Vector3 point = new Vector3();

    private InputMultiplexer multiplexer;
    private AvatarManager avatarManager;
    private BuildingManager buildingManager;
    private BattleFlagManager battleFlagManager;
    private ClanManager clanManager;
    private ErrorManager errorManager;
    private Avatar avatar;
    private StepPoint stepPoint;
    private TreasureMark treasure;
    private ActionMenu actionMenu;
    private MapHud hud;
    private Image shadow;
    private TargetIndicator targetIndicator;
    private TiledPathFinder pathFinder;

    /**
     * Starting values only: calculateZoomLimits replaces both in show() before the input
     * processors are installed, and again on resize and zone join.
     */
    private float minZoom = 0.5f;
    private float maxZoom = 2.0f;
    /**
     * Set by each pinch step and consumed by touchUp, so the finger release that ends a pinch is
     * not also read as a tap that moves the avatar.
     */
    private boolean zoomed = false;

    /**
     * Non-null only while the avatar is in the tutorial; it is inserted at the front of the
     * multiplexer and taken out by removeTutorial.
     */
    private ArmyTutorial armyTutorial;
    private VirtualKeyboardFocus windowsKeyboardFocus;

    /*=========================================================================================
     *************************************** CREATE SCREEN *************************************
     =========================================================================================*/

    public MapScreen(Teleports app) {
        super(app);
    }

    /*=========================================================================================
     *************************************** LIFECYCLE *****************************************
     =========================================================================================*/

    @Override
    public void show() {
        super.show();
        // Restores the zoom kept from the previous MapScreen, because the field is static.
        camera.zoom = initialZoom;

        // The managers must exist before any listener is registered, because handleMessage and the
        // catch-up calls below call into them.
        avatarManager = new AvatarManager(map);
        buildingManager = new BuildingManager(map);
        battleFlagManager = new BattleFlagManager(map);
        clanManager = new ClanManager();
        errorManager = new ErrorManager();
        // A static flag, so the local setting applies to every BaseAvatar drawn on the map.
        BaseAvatar.showLevelIcon = localSettings.levelIcons();

        AvatarData avatarData = model.player.selectedAvatar;
        Skin skin = AvatarManager.getAvatarSkin(avatarData);
        // The player's own avatar and its skin come from the selected AvatarData; pathFinder,
        // stepPoint and treasure are single instances reused for every zone this screen shows.
        avatar = new Avatar(avatarData, map,skin);
        pathFinder = new TiledPathFinder(map);
        stepPoint = StepPoint.create();
        treasure = new TreasureMark();
        // The action menu's move option uses ClickListenerMoveAvatar, so avatars reached through
        // the menu follow the same path logic as a plain tap.
        actionMenu = new ActionMenu(new ClickListenerMoveAvatar());

        // Each code registered here is delivered to handleMessage; dispose() drops them all at
        // once with removeListeners(this).
        model.addListener(this,Cmd.ZoneData.getCode());
        model.addListener(this,Cmd.ZoneEventAvatarMove.getCode());
        model.addListener(this,Cmd.ZoneEventAvatar.getCode());
        model.addListener(this,Cmd.ZoneEventAvatarRemove.getCode());
        model.addListener(this,Cmd.AvatarUpdate.getCode());
        model.addListener(this,Cmd.ZoneEventBattle.getCode());
        model.addListener(this,Cmd.ZoneEventBattleRemove.getCode());
        model.addListener(this,Cmd.ChatMessage.getCode());
        model.addListener(this,Cmd.ChatJoined.getCode());
        model.addListener(this,Cmd.UpdateUnits.getCode());
        model.addListener(this,Cmd.ChatLeft.getCode());
        model.addListener(this,Cmd.TreasureStatus.getCode());
        model.addListener(this,Cmd.TreasureInfo.getCode());
        model.addListener(this,Cmd.TreasureReward.getCode());
        model.addListener(this,Cmd.BuildingStatus.getCode());
        model.addListener(this,Cmd.MineReward.getCode());
        model.addListener(this,Cmd.WorldStatus.getCode());
        model.addListener(this,Cmd.EventMessage.getCode());
        model.addListener(this,Cmd.AvatarTutorialData.getCode());
        model.addListener(this,Cmd.FractionReward.getCode());
        model.addListener(this,Cmd.DailyBonusData.getCode());
        model.addListener(this,Cmd.Error.getCode());
        model.addListener(this,Cmd.GiftReceived.getCode());
        model.addListener(this,Cmd.AvatarLevelUp.getCode());
        model.addListener(this,Cmd.TimeWarpList.getCode());
        model.addListener(this,Cmd.QuestUpdate.getCode());
        model.addListener(this,Cmd.Shield.getCode());
        model.addListener(this,Cmd.ShieldPurchased.getCode());
        model.addListener(this,Cmd.ClanEventInvite.getCode());
        model.addListener(this,Cmd.ClanEventApplication.getCode());
        model.addListener(this,Cmd.PlayerUpdate.getCode());
        model.addListener(this,Cmd.AvatarTaskList.getCode());


        // A nine-patch with 50-pixel borders on each side; resize() stretches it over the whole
        // screen. It is added to the HUD stage before the HUD itself, so it draws beneath it, and
        // it is not touchable, so taps pass through it.
        NinePatchDrawable background = Component.getNinePatchDrawable(assets.get("ui/hud.atlas"),"shadow",50,50,50,50);
        shadow = new Image(background);
        shadow.setTouchable(Touchable.disabled);
        hudStage.addActor(shadow);


        // Windows left open by an earlier screen are closed before this screen's window listener
        // is added.
        windowManager.closeAll();
        // The WINDOW_OPENED listener stops the avatar on any window event. dispose() clears this
        // same id.
        windowManager.addListener(GameEvents.WINDOW_OPENED, new EventListenerImplementation());

        // A pending punishment opens a window only when it belongs to the selected avatar; the
        // model field is cleared either way, so it is never shown twice.
        Punishment.PunishmentDto punishment = model.player.punishment;
        if(punishment != null && punishment.getAvatarId() == avatarData.id) {
            GameWindow window = PunishmentManager.createWindow(model.player.punishment);
            windowManager.open(window);
        }
        model.player.punishment = null;

        avatarData.checkTimeUnits();

        hud = new MapHud();
        hudStage.addActor(hud);
        // Receives the map camera, not the HUD camera, since its targets are positions on the map
        // that it shows on the HUD stage.
        targetIndicator = new TargetIndicator(hudStage, viewport.getCamera(), avatar);
        hudStage.addActor(targetIndicator);

        windowsKeyboardFocus = new VirtualKeyboardFocus(uiStage);

        // Both listeners are attached to the platform view here and detached again in dispose().
        app.context.getView().addListener(hud);
        app.context.getView().addListener(windowsKeyboardFocus);

        LocalSettings localSettings = LocalSettings.getInstance();
        // Only sends the join request; the ChatJoined reply later reaches eventChatJoin through
        // handleMessage.
        if(avatarData.needOpenChat && localSettings.chatAutoOpen()) {
            commander.ChatActionJoin(storage.chat.getGeneral().getId());
        }

        // An avatar already in a chat gets its chat panel set up now, since no ChatJoined message
        // will come for it.
        if(avatarData.hasChat()) {
            eventChatJoin();
        }

        // Fills the HUD from current model data with the same methods later updates use.
        eventAvatarUpdate(avatarData);
        eventUnitsUpdate();

        // Needs both the loaded map size and the viewport's world size.
        calculateZoomLimits();


        // InputMultiplexer offers each event to its processors in order until one returns true, so
        // open windows on uiStage come first and the free tap and scroll handler near the end.
        // InputAdapter returns false for touchDown and touchDragged by default, so those events
        // still reach the GestureDetector that follows it.
        multiplexer = new InputMultiplexer();
        multiplexer.addProcessor(uiStage);
        multiplexer.addProcessor(mapStage);
        multiplexer.addProcessor(hudStage);
        multiplexer.addProcessor(new InputAdapterExtension());
        multiplexer.addProcessor(new com.badlogic.gdx.input.GestureDetector(new ZoomGestureAdapter()));
        Gdx.input.setInputProcessor(multiplexer);

        // eventTutorial inserts into the multiplexer and so must run after it is built; these
        // calls then replay state that arrived before this screen was listening.
        eventTutorial();
        eventQuestUpdate();
        clanManager.eventInvitationsClan();
        clanManager.eventApplicationsClan();
        eventFractionReward();
        eventAvatarTaskList();
        eventLevelUp();

        // The notice appears once per gateBlockTime value: shownGateBlockTime stores the last
        // value shown, so only a new block time opens it again.
        if(avatarData.isGateActive() == false) {
            long shownGateBlockTime = avatarData.shownGateBlockTime;
            long gateBlockTime = avatarData.gateBlockTime;
            if(shownGateBlockTime != gateBlockTime) {
                avatarData.shownGateBlockTime = gateBlockTime;
                // The date shown is one hour after gateBlockTime; for example, a block time of
                // 10:00 is shown as 11:00.
                String date = TimeUtils.shortWithoutYear(gateBlockTime + TimeUnit.HOURS.toMillis(1));
                String message = model.lang.format("window.gate.blocked.message", date);
                String title  = model.lang.get("window.gate");
                String button = model.lang.get("window.confirm.ok");
                windowManager.open(new WarningWindow(WarningWindow.Type.WARNING , title, message, button), true);
            }
        }

    }


    @Override
    public void hide() {
        // Hiding releases everything, so each show() rebuilds the managers, HUD and listeners from
        // scratch.
        dispose();
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
        super.resume();
    }


    @Override
    public void dispose() {


        soundSystem.music.stop();
        // Read before hud.dispose() below, since the next instance's resize() needs the state of
        // the HUD that is going away.
        needScrollUp = hud.isButtonsHide();
        app.context.getView().removeListener(hud);
        app.context.getView().removeListener(windowsKeyboardFocus);
        // Listeners are removed before the managers are disposed, so no server message is routed
        // to disposed objects.
        model.removeListeners(this);
        // Clears the WINDOW_OPENED listener that show() added, so the next instance does not stop
        // an avatar through this one.
        windowManager.clearListeners(GameEvents.WINDOW_OPENED);
        windowManager.closeAll();
        targetIndicator.clear();
        avatarManager.dispose();
        battleFlagManager.dispose();
        removeTutorial();
        hud.dispose();
        super.dispose();
    }

    /*=========================================================================================
     ************************************** RENDER SCREEN **************************************
     =========================================================================================*/

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // map
        camera.position.set(avatar.getX(), avatar.getY(), 0);
        fixBounds();
        camera.update();
        renderer.setView(camera);
        // Each stage applies its own viewport before drawing, in the order map, HUD, UI, so UI
        // windows end up on top of everything else.
        viewport.apply();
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

    /*=========================================================================================
     **************************************** RESIZE SCREEN ************************************
     =========================================================================================*/

    @Override
    public void resize(int width, int height) {
        // Only the HUD and UI viewports centre their cameras, since render() re-centres the map
        // camera on the avatar each frame.
        viewport.update(width, height);

        hudViewport.update(width, height,true);
        hud.resize(width,height);

        uiViewport.update(width, height,true);

        shadow.setSize(width, height);

        // isButtonsHide() is checked first, so touchArrowMenu is only called while the new HUD
        // does not yet report hidden buttons.
        if(needScrollUp && hud.isButtonsHide() == false) {
            hud.touchArrowMenu();
        }

        targetIndicator.resize();

        // The zoom limits depend on the viewport's world size, which the resize just changed.
        calculateZoomLimits();
    }

    /*=========================================================================================
     **************************************** LOCAL METHODS ************************************
     =========================================================================================*/


    private void calculateZoomLimits() {

        // maxZoom is the smaller ratio of map size to visible world size, so a fully zoomed-out
        // view fits the map on both axes. For a 2000×1200 map with an 800×600 world, the ratios
        // are 2.5 and 2.0, so the result is 2.0.
        maxZoom = map.getWidth() / viewport.getWorldWidth();
        float maxZoomHeight = map.getHeight() / viewport.getWorldHeight();
        maxZoom = Math.min(maxZoom, maxZoomHeight);

        // minZoom is fixed at 1.0 and maxZoom is held between 1.0 and 4.0. A map smaller than the
        // view gives a ratio below 1, which pins both limits at 1.0 and locks the zoom.
        minZoom = 1.0f;
        maxZoom = Math.max(minZoom, Math.min(4.0f, maxZoom));

        if(camera.zoom == 1.0f || camera.zoom < minZoom || camera.zoom > maxZoom) {
            // Pulls the current zoom back into range; for example, 3.0 with a maximum of 2.0
            // becomes 2.0.
            camera.zoom = MathUtils.clamp(camera.zoom, minZoom, maxZoom);
        }
    }

    private void applyZoom(float value) {
        // Adds the step and clamps it. Storing the result in the static initialZoom makes the next
        // screen instance open at this zoom.
        camera.zoom =  MathUtils.clamp(camera.zoom + value, minZoom, maxZoom);
        initialZoom = camera.zoom;
    }

    // LISTENERS

    private final class ClickListenerMoveAvatar extends ClickListener {

        @Override
        public void clicked(InputEvent event, float x, float y) {
            TiledNode start = pathFinder.getGraph().getNode(avatar.position.x, avatar.position.y);
            DefaultGraphPath<TiledNode> path = pathFinder.find(start, actionMenu.getEnd());
            // The marker is placed one tile height above the tile's lower edge, the same offset
            // touchUp uses when it shows stepPoint.
            stepPoint.setPosition(
                    actionMenu.getEnd().x * Tpmap.TILE_WIDTH,
                    actionMenu.getEnd().y * Tpmap.TILE_HEIGHT + Tpmap.TILE_HEIGHT);

            // Current movement is stopped only when there is a path and the target differs from
            // the start tile, so choosing the avatar's own tile leaves the current walk unchanged.
            if(path.getCount() > 0 && start != actionMenu.getEnd()) {
                avatar.stopMove();
            }
            // Each node of the found path is appended to the avatar's queued route in order.
            for(TiledNode tiledNode : path) {
                avatar.addPath(tiledNode);
            }

            actionMenu.remove();
        }

    }


    /**
     * Any event under the registered id stops the avatar, so it does not keep walking behind an
     * opened window; the id and window are not read.
     */
    private final class EventListenerImplementation implements EventListener<GameWindow> {

        @Override
        public void onEvent(int id, GameWindow object) {
            avatar.stopMove();
        }
    }

    // LISTENERS

    private final class InputAdapterExtension extends InputAdapter {

        @Override
        public boolean scrolled(float amountX, float amountY) {
            // Returning false while a window is open lets later processors see the scroll, and the
            // zoom stays unchanged.
            if(windowManager.hasOpenedWindow()) {
                return false;
            }

            // One scroll notch down (amountY = 1) gives -0.1. A lower zoom on an orthographic
            // camera shows less of the world, so scrolling down zooms in.
            float zoom = -amountY * 0.1f;
            applyZoom(zoom);
            return true;
        }

        @Override
        public boolean keyDown(int keycode) {

            // back (Android) or escape
            if(keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {


                final AvatarData avatarData = model.player.selectedAvatar;
                // During the tutorial, back or escape is not handled here and no exit prompt
                // appears.
                if(avatarData.inTutorial()) {
                    return false;
                }

                final WarningWindow wnd = WarningWindow.create(WarningWindow.Type.WARNING, "window.confirm.exit", "window.confirm.exit.message", "window.confirm.exit.answer");
                wnd.setActionlistener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // Confirming only sends AvatarCloseSession and closes the prompt; what
                        // happens next depends on the server's reply.
                        commander.AvatarCloseSession(model.player.selectedAvatar.id);
                        wnd.closeHandler();
                    }
                });
                windowManager.open(wnd, true);
            }
            // The key still goes to super.keyDown even after the prompt opens, so the event keeps
            // its default handled result.
            return super.keyDown(keycode);
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {

            // Every release takes focus off the chat, even when the tap is then ignored.
            hud.unfocusChat();

            // The flag is reset here, so only the one release that ends a pinch is skipped.
            if(windowManager.hasOpenedWindow() || zoomed) {
                zoomed = false;
                return false;
            }
            // Any action menu still open is closed before the tap is handled.
            actionMenu.remove();

            final AvatarData avatarData = model.player.selectedAvatar;
            // While the avatar is digging, a tap offers to stop the dig instead of moving, and
            // nothing else in this method runs.
            if(avatarData.treasureDig()) {
                final WarningWindow wnd = WarningWindow.create(WarningWindow.Type.INFO, "window.confirm.dig", "window.confirm.dig.message", "window.confirm.dig.answer");
                wnd.setActionlistener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        soundSystem.fx.play("sound/fx/21. Leave portal, mine, digg.mp3");
                        commander.TreasureActionStop(avatarData.treasureId);
                        wnd.closeHandler();
                    }
                });
                windowManager.open(wnd, true);
                return false;
            }

            // The screen point is turned into map world coordinates. The int cast applies to
            // point.x before the division, so the tile index comes from integer division, which
            // truncates toward zero.
            viewport.unproject(point.set(screenX, screenY, 0));
            TiledGraph graph = pathFinder.getGraph();
            TiledNode start = graph.getNode(avatar.position.x, avatar.position.y);
            TiledNode pointerNode = graph.getNode((int) point.x / Tpmap.TILE_WIDTH, (int) point.y / Tpmap.TILE_HEIGHT);
            TiledNode jumpNode = null;

            // OutOfMap
            if(pointerNode == null) {
                return false;
            }

            // Any building chosen by an earlier tap is unselected and removed from the avatar
            // before this tap is handled.
            if(avatar.getBuilding() != null) {
                avatar.getBuilding().unselect();
                avatar.setBuilding(null);
            }

            com.garririx.game.maps.buildings.Building buildingAtPosition = buildingManager.getBuilding(pointerNode);

            Array avatarsAtPosition = avatarManager.getAvatarsByPosition(pointerNode.position);
            Array flagsAtPosition = battleFlagManager.getFlags(pointerNode.position);
            boolean treasurePosition = (treasure.getPosition() == pointerNode.position);
            // Avatars, battle flags or the treasure on the tapped tile open the action menu,
            // unless the tile links to another zone; the menu then handles movement through
            // ClickListenerMoveAvatar.
            if( (avatarsAtPosition.size > 0 || flagsAtPosition.size > 0 || treasurePosition) && !pointerNode.hasZone()) {
                actionMenu.show(start, pointerNode, avatarsAtPosition, flagsAtPosition, treasure.getData());
                mapStage.addActor(actionMenu);
                return false;
            }

            // For a building, the destination becomes the building node nearest the avatar's
            // start. Otherwise the step marker appears only on walkable or zone tiles.
            if(buildingAtPosition != null) {
                pointerNode = buildingAtPosition.findNearestNode(start);
                buildingAtPosition.select();
            } else if(pointerNode.walkable || pointerNode.hasZone()) {
                stepPoint.show(
                        pointerNode.x * Tpmap.TILE_WIDTH,
                        pointerNode.y * Tpmap.TILE_HEIGHT + Tpmap.TILE_HEIGHT);
                stepPoint.toBack();
            }

            // Runs at most once, since each branch and the fallthrough break. When the map allows
            // zone changes and the tapped tile links left or right, the tapped tile is kept as
            // jumpNode and the path is aimed at column 1 or column 20 on the row above it.
            while(map.canChangeZone()) {
                if(pointerNode.leftZoneId > 0) {
                    jumpNode = pointerNode;
                    pointerNode = graph.getNode(1, pointerNode.y + 1);
                    break;
                } else if (pointerNode.rightZoneId > 0) {
                    jumpNode = pointerNode;
                    pointerNode = graph.getNode(20, pointerNode.y + 1);
                    break;
                }

                break;
            }



            DefaultGraphPath<TiledNode> path = pathFinder.find(start, pointerNode);
            // When a path exists and the avatar is not already on the target, the walk restarts
            // and the building is recorded on the avatar. When there is no path or the avatar
            // already stands on the target, a tapped building is unselected and its action runs at
            // once.
            if(path.getCount() > 0 && start.position != pointerNode.position) {
                avatar.stopMove();
                avatar.setBuilding(buildingAtPosition);
            } else if(buildingAtPosition != null) {
                buildingAtPosition.unselect();
                buildingAtPosition.action();
            }

            // The zone tile is appended only when it is horizontally next to the last path node,
            // or to the avatar itself when the path is empty. For example, a path ending at x = 1
            // and a jump tile at x = 0 differ by 1, so the tile is added.
            if(jumpNode != null) {
                if(path.nodes.notEmpty()) {
                    if(Math.abs(path.nodes.peek().x - jumpNode.x) == 1) {
                        path.add(jumpNode);
                    }
                } else {
                    if(Math.abs(avatar.position.x - jumpNode.x) == 1) {
                        path.add(jumpNode);
                    }
                }
            }

            for(TiledNode tiledNode : path) {
                avatar.addPath(tiledNode);
            }

            // Returning true stops the multiplexer here, so the GestureDetector does not get this
            // release.
            return true;
        }
    }


    private final class ZoomGestureAdapter extends com.badlogic.gdx.input.GestureDetector.GestureAdapter {
        /**
         * Zero means no pinch is in progress; pinchStop resets it.
         */
        private float initialDistance = 0;

        @Override public boolean pinch (Vector2 initialFirstPointer, Vector2 initialSecondPointer,
                                        Vector2 firstPointer, Vector2 secondPointer) {

            if(windowManager.hasOpenedWindow()) {
                return false;
            }
            final float distance = firstPointer.dst(secondPointer);
            // The first call of a pinch only records the finger distance and baseline zoom. Later
            // calls scale the baseline by the distance ratio: with a baseline of 1.5 and fingers
            // spread from 200 to 300 pixels, the result is 1.5 × 1.5 = 2.25 before clamping.
            if(initialDistance == 0) {
                initialDistance = distance;
                initialZoom = camera.zoom;
            } else {
                camera.zoom = MathUtils.clamp(initialZoom * (distance / initialDistance), minZoom, maxZoom);
                // The camera is re-centred and clamped the same way render() does it, so the new
                // zoom takes effect at once.
                camera.position.set(avatar.getX(), avatar.getY(), 0);
                fixBounds();
                camera.update();
            }
            // Marks the gesture so touchUp skips the release that ends it.
            zoomed = true;

            return true;
        }

        @Override
        public void pinchStop() {
            initialDistance = 0;
            // Stores the final zoom in the static field, so scroll and the next screen instance
            // start from it.
            initialZoom = camera.zoom;
        }

    }

    // EVENTS

    @Override
    public void handleMessage(int code, Object object, Transport.Packet packet) throws IOException {
        // Codes that carry their data in the packet are decoded with parseFrom, which throws an
        // IOException on bad bytes. The others read state already stored in the model, and codes
        // with no case are ignored.
        Cmd cmd = Cmd.Enums.byInt(code);
        switch (cmd) {
            case ZoneData:
                eventJoinZone(model.zone);
                break;
            case ZoneEventAvatarMove:
                eventMove(Zone.ZoneEventAvatarMove.parseFrom(packet.getData()));
                break;
            case ZoneEventAvatar:
                eventAvatar(Avatars.AvatarDto.parseFrom(packet.getData()));
                break;
            case ZoneEventAvatarRemove:
                eventAvatarRemove(Zone.ZoneEventAvatarRemove.parseFrom(packet.getData()));
                break;
            case AvatarUpdate:
            // Both codes refresh the same avatar and HUD data, because the crystal count shown
            // comes from the player.
            case PlayerUpdate:
                eventAvatarUpdate(model.player.selectedAvatar);
                break;
            case ZoneEventBattle:
                eventBattle(Zone.BattleMarkDto.parseFrom(packet.getData()));
                break;
            case ZoneEventBattleRemove:
                eventBattleRemove(Zone.ZoneEventBattleRemove.parseFrom(packet.getData()));
                break;
            case ChatMessage:
                eventChatMessage();
                break;
            case ChatJoined:
                eventChatJoin();
                break;
            case ChatLeft:
                eventChatLeft();
                break;
            case UpdateUnits:
                eventUnitsUpdate();
                break;
            case TreasureReward:
                eventTreasureReward(Treasure.TreasureRewardDto.parseFrom(packet.getData()));
                break;
            case TreasureInfo:
                eventTreasure(model.player.selectedAvatar.treasureData);
                break;
            case TreasureStatus:
                eventTreasureStatus();
                break;
            case BuildingStatus:
                eventBuildingStatus();
                break;
            case MineReward:
                eventMineReward(Building.MineRewardDto.parseFrom(packet.getData()));
                break;
            case WorldStatus:
                eventWorldStatus();
                break;
            case EventMessage:
                eventMessage(Event.EventMessageDto.parseFrom(packet.getData()));
                break;
            case AvatarTutorialData:
                eventTutorial();
                break;
            case FractionReward:
                eventFractionReward();
                break;
            case DailyBonusData:
                eventDailyBonus(Avatars.DailyBonusData.parseFrom(packet.getData()));
                break;
            case GiftReceived:
                eventGiftReceived(Gifts.PlayerGiftDto.parseFrom(packet.getData()));
                break;
            case AvatarLevelUp:
                eventLevelUp();
                break;
            case TimeWarpList:
                eventTimeWarpList();
                break;
            case QuestUpdate:
                eventQuestUpdate();
                break;
            case ShieldPurchased:
                eventShieldPurchased();
                break;
            case ClanEventInvite:
                clanManager.eventInvitationsClan();
                break;
            case ClanEventApplication:
                clanManager.eventApplicationsClan();
                break;
            case AvatarTaskList:
                eventAvatarTaskList();
                break;
            case Error:
                errorManager.eventError(Base.ErrorMsg.parseFrom(packet.getData()));
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the scene for a new zone. Old avatars, buildings, flags, targets and map objects
     * are cleared first, so none of them survive a zone change.
     */
    private void eventJoinZone(ZoneData zoneData) {
        Gdx.app.log(TAG, "join on zone " + zoneData.zoneId);

        avatarManager.removeAllAvatars();
        buildingManager.removeAll();
        battleFlagManager.removeAll();
        targetIndicator.clear();
        map.clearObjects();

        Static.StaticZone currentZone = storage.zone.get(zoneData.zoneId);
        Static.StaticZone leftZone = storage.zone.getLeftZone(currentZone.getPlanetId(), currentZone.getId());
        Static.StaticZone rightZone = storage.zone.getRightZone(currentZone.getPlanetId(), currentZone.getId());
        // The neighbouring zones are loaded with the current one; touchUp's zone-jump logic
        // depends on them through canChangeZone and the left and right zone ids on nodes.
        map.load(currentZone, leftZone, rightZone);
        // The avatar and the step marker are added again after clearObjects, since they belong to
        // this screen rather than to a zone.
        map.addEntity(avatar);
        map.addEntity(stepPoint);
        updateTreasure();

        buildingManager.create(zoneData.buildings);
        avatarManager.create(zoneData.avatars, model.player.selectedAvatar.id);
        battleFlagManager.create(zoneData.battles);

        // The move map is rebuilt only after buildings, avatars and flags exist, and objects are
        // sorted after all are added; movement is unlocked last.
        pathFinder.updateMoveMap();
        map.sortObjects();
        avatar.unlockMove();

        // The building timer is set first and the treasure timer second, so when both are present
        // the treasure timer is the one left on the HUD.
        eventBuildingStatus();
        eventTreasureStatus();
        eventWorldStatus();

        // Runs after avatarManager.create, because quest targets are looked up among the zone's
        // avatars.
        updateQuestGoals();


        hud.showLocation(currentZone.getPlanetId(), currentZone.getId());

        PlanetData planetData = storage.planet.get(currentZone.getPlanetId());
        // Each planet has its own music track, looped, which replaces whatever was playing.
        soundSystem.music.play(planetData.getSoundName(),true);


        calculateZoomLimits();

        // During the tutorial, each zone join moves the tutorial one step forward.
        if(model.player.selectedAvatar.inTutorial() && armyTutorial != null) {
            armyTutorial.nextStep();
        }
    }


    private void eventAvatar(Avatars.AvatarDto avatarDto) {
        AvatarData data = DataConverter.fromAvatarDto(avatarDto);
        // The selected avatar's id is passed along with the data, so the manager can tell the
        // player's own avatar from the others.
        avatarManager.create(data, model.player.selectedAvatar.id);
    }

    private void eventAvatarRemove(Zone.ZoneEventAvatarRemove eventAvatarRemove) {
        for(Long avatarId : eventAvatarRemove.getAvatarIdList()) {
            avatarManager.removeAvatar(avatarId);
            // The target indicator for the same id is dropped too, so no indicator points at an
            // avatar that is gone.
            targetIndicator.removeTarget(avatarId);
        }
    }


    private void eventMove(Zone.ZoneEventAvatarMove eventAvatarMove) {
        avatarManager.move(
                eventAvatarMove.getAvatarId(),
                eventAvatarMove.getPosition());
    }

    /**
     * Moves the player's avatar to the model position and refreshes the profile, energy and
     * crystal panels; crystals are read from the player, not the avatar.
     */
    private void eventAvatarUpdate(AvatarData avatarData) {
        avatar.updatePosition(avatarData.position);
        avatar.updateData();
        hud.profile.update(avatarData);
        hud.energyPanel.setEnergy(avatarData.energy);
        hud.crystalPanel.setCrystals(model.player.crystals);
    }

    private void eventAvatarTaskList() {
        AvatarData avatarData = model.player.selectedAvatar;
        // The flag is cleared after the window opens, so the notice is shown only once.
        if(avatarData.needShowGuildTask) {
            GameWindow wnd = WarningWindow.create(WarningWindow.Type.INFO, "tutorial.guld", "tutorial.guld.devastators.avail", "window.confirm.ok");
            windowManager.open(wnd, true);
            avatarData.needShowGuildTask = false;
        }
    }

    private void eventBattle(Zone.BattleMarkDto dto) {
        // Only the id is taken from the message; the battle mark data is read from model.zone.
        battleFlagManager.create(model.zone.getBattleMarkData(dto.getId()));
    }

    private void eventBattleRemove(Zone.ZoneEventBattleRemove dto) {
        long battleId = dto.getBattleId();
        battleFlagManager.remove(battleId);
    }

    private void eventUnitsUpdate() {
        AvatarData avatarData = model.player.selectedAvatar;
        // A barrack message appears for new units outside the tutorial. With fewer than 3 units it
        // shows a percentage of 33 per unit, so 1 unit shows 33% and 2 units show 66%; 3 or more
        // keep the first message.
        if (avatarData.hasNewUnits() && !model.player.selectedAvatar.inTutorial()) {

            int numUnits = avatarData.getNumUnits();
            String title = model.lang.get("window.barrack");
            String message = model.lang.get("window.barrack.manned.message1");
            String answer = model.lang.get("window.barrack.manned.answer");

            if(numUnits < 3) {
                message = model.lang.get("window.barrack.manned.message2") + (numUnits * 33) + "%";
            }

            soundSystem.fx.play("sound/fx/6. Mail_Incoming.mp3");
            GameWindow wnd = new WarningWindow(WarningWindow.Type.INFO, title, message, answer);
            windowManager.open(wnd, true);
        }
        // The unit counter is refreshed on every call, even when no window is shown.
        hud.unitsPanel.setNumUnit(avatarData.getNumCreatedWithHealthUnits());
    }

    // CHAT

    private void eventChatMessage() {
        hud.chatMessage();
    }

    private void eventChatJoin() {
        AvatarData avatarData = model.player.selectedAvatar;

        // The first join after needOpenChat adds a single "welcome" event, and clearing the flag
        // keeps it from being added again.
        if(avatarData.needOpenChat) {
            avatarData.needOpenChat = false;
            EventData eventData = new EventData();
            eventData.code = "welcome";
            avatarData.chat.addEvent(eventData);
        }

        hud.chatPanel.setChatData(model.player.selectedAvatar.chat);
        hud.joinChat();
    }

    private void eventChatLeft() {
        hud.leftChat();
    }


    // BUILDING

    private void eventBuildingStatus() {
        BuildingStatusData buildingStatus = model.player.selectedAvatar.buildingStatus;
        // The timer is left unchanged when the avatar has no building status.
        if(buildingStatus != null) {
            hud.setTimer(buildingStatus.timeEnd, buildingStatus.timeout);
        }
    }

    private void eventMineReward(Building.MineRewardDto dto) {
        soundSystem.fx.play("sound/fx/23. Successfull_mine, dig, pryanik.mp3");

        String title = model.lang.get("window.confirm.mine_reward");
        // The energy amount is appended straight after the localised text.
        String message = model.lang.get("window.confirm.mine_reward.message") + dto.getEnergy();

        String answer = model.lang.get("window.confirm.mine_reward.answer");
        GameWindow wnd = new WarningWindow(WarningWindow.Type.WARNING, title, message, answer);
        windowManager.open(wnd, true);

        // A mine reward can change the avatar's treasure data, so the marker is checked again.
        updateTreasure();
    }

    private void eventWorldStatus() {
        Static.StaticZone staticZone = storage.zone.get(model.zone.zoneId);
        PlanetData planetData = storage.planet.get(staticZone.getPlanetId());
        // Only a home planet changes building status: 1 when the planet's faction counts as
        // occupied in the avatar's world status, otherwise 2.
        if(storage.planet.isHomePlanet(planetData)) {
            if(model.player.selectedAvatar.worldStatus.fractionIsOccupied(planetData.factionId)) {
                buildingManager.updateBuildingStatus(1);
            } else {
                buildingManager.updateBuildingStatus(2);
            }
        }
    }


    // TREASURE

    private void eventTreasure(TreasureData treasureData) {
        // The marker is rebuilt from the selected avatar's treasure data in the model; the
        // argument is not read.
        updateTreasure();
    }

    private void eventTreasureStatus() {
        AvatarData avatarData = model.player.selectedAvatar;
        TreasureStatusData treasureStatus = avatarData.treasureStatus;
        // The timer is set only when the avatar has a treasure and a status for it.
        if(avatarData.hasTreasure() && treasureStatus != null) {
            hud.setTimer(
                    treasureStatus.timeEnd,
                    treasureStatus.timeout);
        }
    }

    private void eventTreasureReward(Treasure.TreasureRewardDto dto) {
        soundSystem.fx.play("sound/fx/23. Successfull_mine, dig, pryanik.mp3");

        String title = model.lang.get("window.confirm.dig_reward");
        String message = model.lang.get("window.confirm.dig_reward.message") ;
        String answer = model.lang.get("window.confirm.dig_reward.answer");

        // Only non-zero rewards are appended, each number followed by its label. Energy 50,
        // experience 0 and points 2 add "50" with the energy label, then "2" with the points
        // label.
        if(dto.getEnergy() > 0) {
            message += dto.getEnergy() + model.lang.get("window.confirm.dig_reward.energy");
        }

        if(dto.getExperience() > 0) {
            message += dto.getExperience() + model.lang.get("window.confirm.dig_reward.exp");
        }

        if(dto.getUpgradePoints() > 0) {
            message += dto.getUpgradePoints() + model.lang.get("window.confirm.dig_reward.points");
        }

        GameWindow wnd = new WarningWindow(WarningWindow.Type.WARNING, title, message, answer);
        windowManager.open(wnd, true);

        updateTreasure();
    }

    /**
     * Keeps the treasure marker in step with the model. It is shown only when the treasure lies in
     * the avatar's current zone and planet; otherwise a marker that still holds data is removed.
     */
    private void updateTreasure() {
        AvatarData avatarData = model.player.selectedAvatar;
        TreasureData treasureData = avatarData.treasureData;
        if(
                treasureData != null &&
                treasureData.zoneId == avatarData.zoneId &&
                treasureData.planetId == avatarData.planetId
                ) {

            GridPoint2 treasurePosition = Tpmap.getPosition(treasureData.position);
            // Tpmap.getPosition turns the stored position into tile coordinates, which are then
            // scaled by the tile size to pixels.
            treasure.setPosition(treasurePosition.x * Tpmap.TILE_WIDTH, treasurePosition.y * Tpmap.TILE_HEIGHT);
            treasure.setData(treasureData);
            map.addEntity(treasure);

            Actor mapObject = map.getMapObject(treasureData.position + 20);
            if(mapObject != null) {
                // The map object found at treasureData.position + 20 is made half transparent
                // while the marker is shown, and the removal branch below restores it to full
                // opacity.
                mapObject.getColor().a = 0.5f;
            }

        } else if(treasure.getData() != null) {
            map.removeEntity(treasure);

            Actor mapObject = map.getMapObject(treasure.getData().position + 20);
            if(mapObject != null) {
                mapObject.getColor().a = 1.0f;
            }

            // Clearing the data makes later calls skip the removal branch until a treasure appears
            // again.
            treasure.setData(null);
        }
    }

    // DAY BONUS

    private void eventDailyBonus(Avatars.DailyBonusData dto) {
        GameWindow modal = new DailyBonusWindow(dto);
        windowManager.open(modal, true);
    }

    // FRACTION EVENT

    private void eventFractionReward() {
        Array<Fraction.FractionRewardDto> fractionRewardDto = model.player.selectedAvatar.fractionRewards;
        // Each pending reward opens its own window with a sound. When there is a winner, its name
        // is marked with its faction colour; otherwise the reward2 text without a winner is used.
        for(Fraction.FractionRewardDto dto : fractionRewardDto) {
            soundSystem.fx.play("sound/fx/23. Successfull_mine, dig, pryanik.mp3");

            String message = "";
            String title = model.lang.get("window.fraction");
            if(dto.hasWinner()) {
                String factionColor = storage.faction.getColor(dto.getWinner().getFractionId());
                String factionName = StringUtils.mark(dto.getWinner().getName(), factionColor);
                message = model.lang.format("window.fraction.reward1", factionName, dto.getEnergy(), dto.getExperience());
            } else {
                message = model.lang.format("window.fraction.reward2", dto.getEnergy(), dto.getExperience());
            }

            String answer = model.lang.get("window.fraction.answer");
            GameWindow wnd = new WarningWindow(WarningWindow.Type.INFO, title, message, answer);
            windowManager.open(wnd);
        }
        // The list is emptied after all are shown, so calls from show() and from FractionReward
        // messages do not repeat them.
        fractionRewardDto.clear();
    }

    // QUEST EVENT

    private void eventQuestUpdate() {

        // No quest windows or targets are handled during the tutorial.
        if(model.player.selectedAvatar.inTutorial()) {
            return;
        }

        AvatarData avatarData = model.player.selectedAvatar;
        // Only the first quest in the list is checked. It opens a window when a goal changed, or
        // when it is completed and has a reward.
        AvatarQuest lastQuest = avatarData.quests.notEmpty()? avatarData.quests.first() : null;
        if(lastQuest != null) {
            boolean show = lastQuest.goalUpdated || (lastQuest.completed && lastQuest.reward);
            if(show) {
                GameWindow wnd = new QuestWindow(avatarData.quests.first());
                windowManager.open(wnd);
            }
        }

        // Goal targets are refreshed even when no window opens.
        updateQuestGoals();
    }

    private void updateQuestGoals() {
        AvatarData avatarData = model.player.selectedAvatar;
        AvatarQuest lastQuest = avatarData.quests.notEmpty()? avatarData.quests.first() : null;
        // Targets are placed only for the first quest, when it is active and not completed.
        if(lastQuest != null && !lastQuest.completed && lastQuest.isActive()) {
            for(AvatarQuestGoal goal : lastQuest.goals) {

                OtherAvatar enemy = null;

                // Goal types are told apart by code. "treasure_map" goals get their avatar from
                // updateQuestGoal, while the other three codes look it up by goal.point among the
                // zone's avatars.
                if(goal.getQuestGoalType().getCode().equals("treasure_map")) {
                    enemy = avatarManager.updateQuestGoal(goal);
                } else if(goal.getQuestGoalType().getCode().equals("kill_avatar") ||
                        goal.getQuestGoalType().getCode().equals("defence") ||
                        goal.getQuestGoalType().getCode().equals("invide")) {
                    enemy = avatarManager.getAvatarMap().get(goal.point);
                }

                if(enemy != null) {
                    // The indicator points 40 world units above the enemy's position.
                    Vector2 position = new Vector2(enemy.getX(), enemy.getY() + 40.0f);
                    targetIndicator.addTarget(enemy.avatar.id, position, enemy.avatar.getFullName());
                }

            }
        }
    }

    // Shield time warp

    private void eventTimeWarpList() {
        avatar.updateTimeWarp();
        AvatarData avatarData = model.player.selectedAvatar;

        if(avatarData.getActiveTimeWarp() != null) {
            Static.StaticTimeWarpType timeWarpType = avatarData.getActiveTimeWarp().getType();
            // A negative scale on the active time warp's type plays the slower sound, and any
            // other value plays the booster sound.
            soundSystem.fx.play(timeWarpType.getSacle() < 0? "sound/fx/26. Buy_time_slower.mp3" : "sound/fx/25. Buy_time_booster.mp3");
        }


    }


    // SHILD TIME

    private void eventShieldPurchased() {
        Static.StaticShieldType shieldType = storage.shieldType.get(model.player.selectedAvatar.shieldData.typeId);
        String title = model.lang.get("tutorial.shield");
        // The message is filled with the time-action value of the purchased shield's type.
        String message = model.lang.format("tutorial.shield.message", shieldType.getTimeAction());
        String answer = model.lang.get("window.confirm.ok");
        GameWindow wnd = new WarningWindow(WarningWindow.Type.INFO , title, message, answer);
        windowManager.open(wnd);
    }

    // GIFTS

    private void eventGiftReceived(Gifts.PlayerGiftDto dto) {
        PlayerGiftData playerGiftData = DataConverter.fromPlayerGiftDto(dto);
        GiftWindow window = new GiftWindow(playerGiftData, true);
        windowManager.open(window);
    }

    // EVENT MESSAGE

    private void eventMessage(Event.EventMessageDto dto) {

        AvatarData avatarData = model.player.selectedAvatar;
        // Without a chat the event is not stored, but the HUD is still told about it.
        if(avatarData.hasChat()) {
            EventData eventData = DataConverter.fromEventMessageDto(dto);

            // "mine" and "gate" events are dropped when the avatar's level is below the minimum
            // level of the planet holding that building; the early return also skips
            // hud.eventMessage.
            if("mine".equals(eventData.code) || "gate".equals(eventData.code)) {
                Static.StaticBuilding staticBuilding = storage.building.get(eventData.value);
                Static.StaticZone staticZone = storage.zone.get(staticBuilding.getZoneId());
                PlanetData staticPlanet = storage.planet.get(staticZone.getPlanetId());
                if(avatarData.level < staticPlanet.minLevel) {
                    return;
                }
            }

            avatarData.chat.addEvent(eventData);
        }
        hud.eventMessage();
    }

    // LEVEL UP

    private void eventLevelUp() {
        AvatarData avatarData = model.player.selectedAvatar;
        // The reward is cleared after its window opens, so each level-up is shown once.
        if(avatarData.levelUpReward != null) {
            GameWindow window = new LevelUpWindow(avatarData.levelUpReward);
            windowManager.open(window);
            avatarData.levelUpReward = null;
        }
    }

    // TUTORIAL

    private void eventTutorial() {
        AvatarData avatarData = model.player.selectedAvatar;
       if(avatarData.inTutorial()) {
            // The tutorial processor goes in at index 0, so it sees input before the UI stage and
            // everything else.
            armyTutorial = new ArmyTutorial(this);
            multiplexer.addProcessor(0, armyTutorial);
        } else {

            // The first-shield notice is shown once, while that shield is active. The date given
            // is ten days after the avatar was created, so an avatar created on the 1st shows the
            // 11th.
            if(avatarData.needShowFirstShield && avatarData.firstShieldIsActive()) {
                avatarData.needShowFirstShield = false;

                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(avatarData.created);
                calendar.add(Calendar.DATE, 10);

                String message = model.lang.format("tutorial.first_shield.message", TimeUtils.convertTime(calendar.getTimeInMillis()));
                GameWindow wnd = new WarningWindow(WarningWindow.Type.INFO , model.lang.get("tutorial.first_shield"), message,  model.lang.get("window.confirm.ok"));
                windowManager.open(wnd, true);

            }
        }
    }

    /*=========================================================================================
     *************************************** DISPOSE TUTORIAL ***********************************
     =========================================================================================*/

    public void removeTutorial() {
        // Does nothing when no tutorial is running. Otherwise it takes the tutorial out of the
        // input chain, disposes it, and opens a window naming the unit type with code "hamer".
        if(armyTutorial != null) {
            multiplexer.removeProcessor(armyTutorial);
            armyTutorial.dispose();
            armyTutorial = null;

            String hamer = storage.unitType.getUnitTypeByCode("hamer").name;
            String details = model.lang.format("tutorial.tech.message", hamer);
            String title = model.lang.get("tutorial.tech");
            String answer = model.lang.get("window.confirm.ok");
            GameWindow wnd = new WarningWindow(WarningWindow.Type.INFO , title, details,  answer);
            windowManager.open(wnd);
        }
    }

    public BuildingManager getBuildingManager() {
        return buildingManager;
    }

    public Tpmap getMap() {
        return map;
    }

}
