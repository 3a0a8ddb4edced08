/*
 * Shows a mine building: a slot holding either the building image or the avatar that occupies it,
 * a description with timeout and reward details, and one button that captures or frees the mine.
 * openHandler builds the layout, looks up the building's live state in model.zone, calls update()
 * once and then registers for three building message codes. Every such message re-runs update(),
 * and closeHandler removes the listeners. update() sets the button's text and enabled state from
 * the selected avatar's access, a quest exception and who occupies the mine.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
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
import com.garririx.game.utils.TimeUtils;
import com.garririx.game.windows.action.AvatarSlotWithButton;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Static;
import packet.Transport;

public class MineWindow extends DefaultWindow implements MessageListener {
    private TextButton actionBtn;
    private Label decription;
    private AvatarSlotWithButton avatarSlot;

    private Table leftSide;
    private Table rightSide;
    private Container<Actor> slotContainer;
    private Image buildingIcon;
    private BitmapFont arial14Font;
    private TextureAtlas atlas;

    private Label status;
    /**
     * Static definition passed in from the constructor; the timeout and value shown come from
     * here, while occupancy comes from buildingData.
     */
    private Static.StaticBuilding data;
    /**
     * Live state looked up by data's id in openHandler; it may be null, which update() treats as a
     * free, available mine and the button treats as a reason to close.
     */
    private BuildingData buildingData;

    public MineWindow(Static.StaticBuilding data) {
        super("");
        arial14Font = assets.get("fonts/arial_14_bold.fnt");
        atlas = assets.get("ui/common.atlas");
        this.data = data;
    }

    /**
     * Removes the building icon and any previous slot before placing a new AvatarSlotWithButton,
     * so repeated update() calls never stack slots.
     */
    private void setAvatar(AvatarData avatarData) {
        buildingIcon.remove();
        if (avatarSlot != null) avatarSlot.remove();
        avatarSlot = new AvatarSlotWithButton(avatarData);
        slotContainer.setActor(avatarSlot);
    }

    /**
     * slotContainer.setActor replaces whatever actor the container held with the building icon.
     */
    private void setBuilding() {
        if (avatarSlot != null) avatarSlot.remove();
        slotContainer.setActor(buildingIcon);
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.mine"));

        Table wrapper = new Table();
        wrapper.defaults().space(10);
        getContentTable().add(wrapper).expand().pad(10, 20, 10, 20);

        leftSide = new Table();
        rightSide = new Table();

        wrapper.add(leftSide);
        wrapper.add(rightSide).fill().top();

        slotContainer = new Container<>();
        leftSide.add(slotContainer).size(170, 275);

        // Must be assigned before update() runs, since both update() and the button listener read
        // it.
        buildingData = model.zone.getBuildingData(data.getId());

        actionBtn = new TextButton(model.lang.get("window.mine.capture"), getSkin(), "yellow-btn");
        actionBtn.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                if (buildingData == null) {
                    closeHandler();
                    return;
                }
                // Occupancy is checked at click time: an empty mine sends a dig command, an
                // occupied one sends stop. For an occupied mine, update() enables the button only
                // when the occupant is the selected avatar.
                if (buildingData.avatar == null) {
                    comander.MineActionDig(buildingData.id);
                    soundSystem.fx.play("sound/fx/19. Capture_a_Mine.mp3");
                } else {
                    comander.MineActionStop(buildingData.id);
                    soundSystem.fx.play("sound/fx/21. Leave portal, mine, digg.mp3");
                }
            }
        });
        getButtonTable().add(actionBtn);
        getButtonTable().padBottom(6);

        // Created before update() runs, because setAvatar and setBuilding both use it.
        buildingIcon = Component.getImage(atlas, "building_mine");

        Label.LabelStyle defaultLabelStyle = new Label.LabelStyle();
        defaultLabelStyle.font = arial14Font;
        defaultLabelStyle.fontColor = Color.valueOf("#F0E9CF");

        String descriptionText = model.lang.format("window.mine.description",
                TimeUtils.convertShortMinutes(data.getTimeout()),
                data.getValue()
        );
        decription = new Label(descriptionText, defaultLabelStyle);
        decription.setWrap(true);
        decription.setAlignment(Align.topLeft);
        rightSide.add(decription).width(250).expandY().top().padTop(20).row();

        Label.LabelStyle specialLabelStyle = new Label.LabelStyle(defaultLabelStyle);
        specialLabelStyle.fontColor = Color.valueOf("#EFD774");
        status = new Label("", specialLabelStyle);
        status.setWrap(true);
        status.setAlignment(Align.center);
        rightSide.add(status).width(250).expand().center().row();

        Table details = new Table();
        details.add(new Label(model.lang.get("window.mine.timeout"), specialLabelStyle)).expandX().left();
        AvatarData avatarData = model.player.selectedAvatar;

        Static.StaticGuild guild = avatarData.getGuild();
        // Starts from the building's own timeout; for a guild whose task type is a mine task it is
        // replaced by the rank modifier times 60, e.g. a modifier of 3 gives 180. That value goes
        // to the same convertShortMinutes formatter as the building timeout.
        int timeout = data.getTimeout();
        // A guild with a mine task uses its rank modifier (in minutes) as the timeout
        if (guild != null && storage.taskType.get(guild.getTaskTypeId()).isMine()) {
            timeout = avatarData.getGuildRank().getModifier() * 60;
        }
        Label avatarTimeLabel = new Label(TimeUtils.convertShortMinutes(timeout), specialLabelStyle);
        avatarTimeLabel.setAlignment(Align.right);
        // colspan(2) lets the time span the value and icon columns of the reward row below it.
        details.add(avatarTimeLabel).width(50).right().colspan(2).row();

        details.add(new Label(model.lang.get("window.mine.reward"), specialLabelStyle)).expandX().left();
        Label miningXPLabel = new Label(String.valueOf(data.getValue()), specialLabelStyle);
        miningXPLabel.setAlignment(Align.right);
        details.add(miningXPLabel).right();

        Actor miningXPIcon = Component.getImage(atlas, "energy_icon");
        miningXPIcon.setScale(0.8F);
        details.add(miningXPIcon).width(25).right().top();
        rightSide.add(details).expand().fill();

        // update() needs status, actionBtn, slotContainer and buildingIcon to exist, so it runs
        // last. The listeners are added after it, so messages only trigger refreshes once the
        // layout is built.
        update();

        model.addListener(this, Cmd.BuildingUpdate.getCode());
        model.addListener(this, Cmd.BuildingStatus.getCode());
        model.addListener(this, Cmd.BuildingInfoUpdate.getCode());
    }

    private void update() {
        AvatarData selectedAvatar = model.player.selectedAvatar;
        boolean avail;

        // The mine counts as available unless live data exists and the selected avatar fails
        // checkBuildingAvail; with null buildingData it is available.
        if (buildingData != null && !selectedAvatar.checkBuildingAvail(buildingData.id)) {
            avail = false;
        } else {
            avail = true;
        }
        // Quest exception: exactly 3 created units plus an active "mine" goal enables the button
        // even when the mine is unavailable. The status text is shown only in the unavailable case
        // and cleared otherwise.
        boolean questMine = (selectedAvatar.getNumCreatedUnits() == 3 && selectedAvatar.hasQuestActiveGoal("mine"));
        if (!avail) {
            status.setText(model.lang.get(questMine ? "window.mine.available_by_quest" : "window.mine.not_available"));
        } else {
            status.setText("");
        }
        // Example: an unavailable mine, exactly 3 created units and an active "mine" goal show the
        // quest status text and leave the button enabled.
        avail |= questMine;
        actionBtn.setDisabled(!avail);

        // For an occupied mine the slot shows the occupant. The button reads "liberate" only when
        // the occupant is the selected avatar; otherwise it is disabled whatever avail was.
        if (buildingData != null && buildingData.hasAvatar()) {
            setAvatar(buildingData.avatar);

            if (buildingData.hasAvatar() && buildingData.avatar.id == selectedAvatar.id) {
                actionBtn.setText(model.lang.get("window.mine.liberate"));
            } else {
                actionBtn.setDisabled(true);
            }
        } else {
            setBuilding();
            actionBtn.setText(model.lang.get("window.mine.capture"));
        }
    }

    @Override
    public void closeHandler() {
        // Unregisters first, so later building messages no longer call update() on a closed
        // window.
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void handleMessage(int code, Object data, Transport.Packet packet) {
        // The code and payload are ignored; any of the three registered codes triggers a full
        // refresh.
        update();
    }
}
