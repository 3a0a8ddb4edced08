/*
 * Shows a gate building, where the selected avatar can capture or release the gate and, for a gate
 * of another faction, teleport. openHandler builds a left slot holding the building icon or the
 * occupying avatar, and a right column with the description, the invasion timer, the teleport
 * button and the occupation count. It then calls update and subscribes to building, planet and
 * occupation messages. Each such message reruns update, which reads the model again to refresh
 * visibility, button states and the slot. act counts the timer down once a second while
 * timerActive is set, and closeHandler removes the listeners.
 */
package com.garririx.game.windows.gate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.BuildingData;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.StringUtils;
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.action.AvatarSlotWithButton;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.storage.Storage;
import com.garririx.storage.fraction.FractionStorage;
import com.garririx.storage.planet.PlanetData;

import java.util.concurrent.TimeUnit;

import packet.Static;
import packet.Transport;

public class GateWindow extends DefaultWindow implements MessageListener {

    private AvatarSlotWithButton avatarSlot;
    private Container<Actor> slotContainer;
    private TextButton actionBtn;
    private TextButton teleportBtn;

    private Table leftSide;
    private Table rightSide;

    private Label occupationText;
    private Label timerText;
    private Label decription;
    private Image buildingIcon;

    private Storage storage = Storage.getInstance();

    /**
     * Static definition of the gate. Its id identifies the building in commands, its faction id
     * decides defence or invasion, and its value indexes the reward tables.
     */
    private Static.StaticBuilding data;
    /**
     * Live state of the gate from the zone; it may be null, and each use checks for that.
     */
    private BuildingData buildingData;

    private TextureAtlas atlas = assets.get("ui/common.atlas");

    /**
     * Set by updateTimer while invasion time remains, and cleared by update once the gate can be
     * used.
     */
    private boolean timerActive = false;
    /**
     * Frame time gathered since the last timer refresh.
     */
    private float timerDelta = 0;

    public GateWindow(Static.StaticBuilding data) {
        super("");
        this.data = data;
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.gate"));

        Table content = new Table();
        content.defaults().space(10);
        getContentTable().add(content).expand().pad(10, 20, 10, 20);

        leftSide = new Table();
        rightSide = new Table();

        content.add(leftSide);
        content.add(rightSide).fill().top();

        slotContainer = new Container();
        leftSide.add(slotContainer).size(170, 275);

        // Read once when the window opens; update() works with this reference afterwards.
        buildingData = model.zone.getBuildingData(data.getId());

        buildingIcon = Component.getImage(atlas, "building_gate");

        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));
        AvatarData player = model.player.selectedAvatar;

        String text;
        // Defenders see the defence reward for this gate's value. Others see the invasion reward
        // and the number of gates that need capturing.
        if (data.getFactionId() == player.fractionId) {
            int bonus = FractionStorage.DEFENCE_ENERGY_REWARD[data.getValue()];
            text = model.lang.format("window.gate.description.defence", bonus);
        } else {
            int bonus = FractionStorage.INVADE_ENERGY_REWARD[data.getValue()];
            int gates = storage.worldConfig.getNeedCapturedGate();
            text = model.lang.format("window.gate.description.invade", gates, bonus);
        }

        if (!player.isGateActive()) {
            // The time shown is the block time plus one hour.
            text += "\n\n" + model.lang.format("window.gate.blocked.message", TimeUtils.shortWithoutYear(player.gateBlockTime + TimeUnit.HOURS.toMillis(1)));
        }

        decription = new Label(text, style);
        decription.setWrap(true);
        decription.setAlignment(Align.left);
        rightSide.add(decription).width(320).expandY().top().padTop(5).row();

        Label.LabelStyle timerStyle = new Label.LabelStyle();
        timerStyle.font = assets.getFont().centryGothicBold25;
        timerStyle.fontColor = Color.valueOf("#D92121");
        timerText = new Label("00:00", timerStyle);
        rightSide.add(timerText).expandY().bottom().padBottom(20).row();

        teleportBtn = new TextButton(model.lang.get("window.gate.invade"), assets.getUi().redButtonStyle);
        teleportBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                AvatarData avatar = model.player.selectedAvatar;
                PlanetData planet = storage.planet.get(avatar.planetId);

                // Reads the selected avatar at click time. Teleport needs a gate planet and a
                // level no higher than the planet's maxLevel, and a maxLevel of 0 means no cap.
                // For example, level 12 on a planet with maxLevel 10 gets the info warning.
                if (storage.planet.isGatePlanet(planet) && (avatar.level <= planet.maxLevel || planet.maxLevel == 0)) {
                    comander.GateActionTeleport(data.getId());
                    soundSystem.fx.play("sound/fx/5. Teleport (move to a new planet, enter the game).mp3");
                    // Calls closeHandler directly, which also removes this window's message
                    // listeners.
                    closeHandler();
                } else {
                    WarningWindow window = WarningWindow.create(WarningWindow.Type.INFO, "window.gate", "window.gate.info.message", "window.gate.info.answer");
                    WindowManager.getInstance().open(window, true);
                }
            }
        });
        rightSide.add(teleportBtn).bottom().padBottom(10).row();

        Label.LabelStyle captureStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#EFD774"));
        occupationText = new Label("", captureStyle);
        rightSide.add(occupationText).padBottom(20);

        actionBtn = new TextButton(model.lang.get("window.gate.capture"), getSkin(), "yellow-btn");
        actionBtn.setX((getWidth() - actionBtn.getWidth()) / 2);
        actionBtn.setY(15);
        actionBtn.getLabel().setColor(Color.valueOf("#3A3631"));
        getButtonTable().add(actionBtn);
        getButtonTable().padBottom(6);
        actionBtn.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Unlike the teleport listener, this uses the avatar captured when the window
                // opened.
                PlanetData planet = storage.planet.get(player.planetId);
                if (storage.planet.isGatePlanet(planet) && (player.level <= planet.maxLevel || planet.maxLevel == 0)) {
                    // An occupied gate gets a liberate command, an empty one a usurp command.
                    // update() disables this button when someone else holds the gate, so liberate
                    // is sent only by the occupant.
                    if (buildingData != null && buildingData.hasAvatar()) {
                        comander.GateActionLiberate(data.getId());
                        soundSystem.fx.play("sound/fx/21. Leave portal, mine, digg.mp3");
                    } else {
                        comander.GateActionUsurp(data.getId());
                        soundSystem.fx.play("sound/fx/18. Capture_a_Portal.mp3");
                    }
                } else {
                    WarningWindow window = WarningWindow.create(WarningWindow.Type.INFO, "window.gate", "window.gate.level_too_high.message", "window.confirm.ok");
                    WindowManager.getInstance().open(window, true);
                }
            }
        });

        // update() touches every widget built above, so it must run after them. It also runs
        // before the subscriptions, so the window starts with current state.
        update();

        model.addListener(this, Cmd.BuildingUpdate.getCode());
        model.addListener(this, Cmd.PlanetStatus.getCode());
        model.addListener(this, Cmd.OccupationStatus.getCode());
    }

    /**
     * Removes the building icon and any previous slot, then places a new slot for the avatar; each
     * call builds a fresh AvatarSlotWithButton.
     */
    private void setAvatar(AvatarData avatar) {
        buildingIcon.remove();
        if (avatarSlot != null) avatarSlot.remove();
        avatarSlot = new AvatarSlotWithButton(avatar);
        slotContainer.setActor(avatarSlot);
        System.out.println(slotContainer.getPrefHeight());
    }

    /**
     * Puts the building icon back in the slot, removing any avatar slot.
     */
    private void setBuilding() {
        if (avatarSlot != null) avatarSlot.remove();
        slotContainer.setActor(buildingIcon);
    }

    private void update() {
        AvatarData player = model.player.selectedAvatar;

        // Defenders see no timer, teleport button or occupation count.
        if (data.getFactionId() == player.fractionId) {
            timerText.setVisible(false);
            teleportBtn.setVisible(false);
            occupationText.setVisible(false);
        } else {
            boolean active = player.canUseGate();
            occupationText.setText(model.lang.format("window.gate.occupation", player.fractionStatus.numInvaders));
            // Teleport stays disabled while the gate is unusable or while the invader count is 8.
            teleportBtn.setDisabled(!active || player.fractionStatus.numInvaders == 8);
            if (active) {
                // A usable gate stops and hides the timer. Otherwise updateTimer shows the
                // remaining time and starts the ticking in act.
                timerActive = false;
                timerText.setVisible(false);
            } else {
                timerText.setVisible(true);
                updateTimer();
            }
        }

        if (buildingData != null && buildingData.hasAvatar()) {
            setAvatar(buildingData.avatar);

            // Only the occupying avatar may liberate; anyone else sees a disabled button.
            if (buildingData.avatar.id == player.id) {
                actionBtn.setDisabled(false);
                actionBtn.setText(model.lang.get("window.gate.liberate"));
            } else actionBtn.setDisabled(true);
        } else {
            // The quest goal key depends on faction. Capture is enabled when that goal is active
            // or the gate is active, and disabled only when both are false.
            String goal = data.getFactionId() == player.fractionId ? "defence" : "invide";
            boolean goalActive = player.hasQuestActiveGoal(goal);

            actionBtn.setDisabled(!goalActive && !player.isGateActive());
            setBuilding();
            actionBtn.setText(model.lang.get("window.gate.capture"));
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if (timerActive) {
            timerDelta += delta;
            // With frames of 0.016 s, about 63 frames pass before a refresh. Subtracting 1 keeps
            // the remainder, so the ticks stay close to one per second.
            if (timerDelta > 1) {
                timerDelta = timerDelta - 1;
                updateTimer();
            }
        }
    }

    public void updateTimer() {
        AvatarData avatar = model.player.selectedAvatar;
        long duration = avatar.getInvasionTimeout();
        // Remaining seconds equal the timeout minus the time elapsed since the last invasion,
        // converted from milliseconds. A timeout of 3,600,000 ms with 600,000 ms elapsed gives
        // 3000.
        long diff = (duration - (model.getServerTime() - avatar.lastInvasionTime)) / 1000;

        timerText.setText(StringUtils.convertTimeHours((int) diff));

        // Ticking continues only while time remains. At zero or below, the timer stops and its
        // label is hidden.
        timerActive = diff > 0;

        if (!timerActive) timerText.setVisible(false);
    }

    @Override
    public void closeHandler() {
        // Listeners are removed before the base close runs, so later messages no longer reach
        // update() on this window.
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(int code, Object body, Transport.Packet message) {
        // Every subscribed code triggers a full refresh; the code and body are not inspected.
        update();
    }
}
