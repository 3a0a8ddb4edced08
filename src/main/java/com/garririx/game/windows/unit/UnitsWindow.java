/*
 * Lists the selected avatar's units in three UnitSlot columns and animates the build progress of
 * the unit in production. openHandler builds the slots, starts a one-second timer, adds a buy
 * button when fewer than three units exist, precomputes unit type stats and subscribes to unit
 * updates. update() refills the slots on open and on every update message, and onTimer() writes
 * progress text into them. closeHandler cancels the timer and unsubscribes.
 */
package com.garririx.game.windows.unit;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Timer;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.TimeWarpData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.game.managers.UnitManager;
import com.garririx.game.utils.StringUtils;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;

import packet.Transport;

public class UnitsWindow extends DefaultWindow implements MessageListener {

    private Table main;

    private TimeWarpData timeWarp;
    private Timer.Task task;
    private Array<UnitSlot> slots;

    /**
     * First unit in the avatar's unit list that is not yet created; onTimer shows live progress
     * only for it.
     */
    private UnitData currentUnit;

    @Override
    public void closeHandler() {
        task.cancel();
        model.removeListeners(this);
        super.closeHandler();
    }

    @Override
    public void openHandler() {

        setTitle(model.lang.get("window.units"));
        padBottom(0);

        slots = new Array<>(3);

        main = new Table();
        main.pad(10, 20, 10, 20);
        main.defaults().space(30);
        getContentTable().add(main);

        for (int i = 0; i < 3; i++) {
            UnitSlot slot = new UnitSlot();
            slot.pack();
            slots.add(slot);
        }

        AvatarData avatarData = model.player.selectedAvatar;

        timeWarp = avatarData.getActiveTimeWarp();

        // Runs onTimer immediately and then every second, until cancelled by closeHandler or by
        // update() once all three units exist.
        task = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                onTimer();
            }
        }, 0, 1);

        if (avatarData.getNumUnits() < 3) {
            TextButton actionButton = new TextButton(model.lang.get("window.barrack.buy_now"), assets.getUi().buyButtonStyle);
            actionButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    closeHandler();
                    UnitManager.buyUnits();
                }
            });
            getButtonTable().add(actionButton);
            getButtonTable().padBottom(6);
        }

        // Расчитываем показатели юнитов
        this.storage.unitType.calcFullParameters(avatarData);

        // update() runs after the full unit parameters are computed, because the slots' stats
        // tables show those values.
        update();

        // The listener is registered after the first update. handleMessage ignores the type and
        // packet and simply rebuilds.
        model.addListener(this, Cmd.UpdateUnits.getCode());

    }

    @Override
    public void handleMessage(int type, Object sender, Transport.Packet packet) {
        update();
    }

    public void update() {

        AvatarData avatarData = model.player.selectedAvatar;
        Array<UnitData> units = avatarData.units;

        boolean isFullUnits = avatarData.getNumUnits() == 3;

        main.clear();

        currentUnit = null;
        for (int i = 0; i < 3; i++) {

            UnitSlot slot = slots.get(i);
            // Slots are matched by the unit's 1-based slot field, so slot 1 fills the first column
            // regardless of list order.
            UnitData unit = findUnitBySlot(i + 1);
            if (unit != null) {
                slot.setUnit(unit);
            } else {
                slot.empty();
            }
            main.add(slot).minSize(130, 286).fillY();

            // Unlike the columns, currentUnit is chosen by list index; only the first three
            // entries are checked.
            if (currentUnit == null && i < units.size && !units.get(i).isCreated) {
                currentUnit = units.get(i);
            }

        }

        // With all three units present the ticker stops and the progress text is drawn one last
        // time.
        if (isFullUnits) {
            task.cancel();
            onTimer();
        }

    }

    private UnitData findUnitBySlot(int slot) {
        for (UnitData unit : model.player.selectedAvatar.units)
            if (unit.slot == slot)
                return unit;
        return null;
    }

    private void onTimer() {

        boolean isMaxUnit = false;
        long prevStartTime = 0;
        for (int i = 0; i < 3; i++) {
            UnitSlot slot = slots.get(i);

            if (!slot.hasUnit())
                continue;

            UnitData unit = slot.getUnit();

            // todo: 100% надо выводить?
            if (unit.isCreated) {
                slot.setProgressText("100 %");
            } else {
                slot.setProgressText("00 %");
            }

            // Once the current unit has been handled, every later slot shows "00 %", even a
            // created one.
            if (isMaxUnit) {
                slot.setProgressText("00 %");
                continue;
            }

            long startTime = unit.startTime;
            // Without a time warp the cut-off is Long.MAX_VALUE, so the comparison below never
            // picks the scaled timeout.
            long scTime = timeWarp != null ? timeWarp.activationTime : Long.MAX_VALUE;

            int timeout;

            // prevStartTime holds the previous unit's startTime plus its timeout × 1000, so a unit
            // queued behind a build that crosses the warp activation also gets the scaled timeout.
            if (Math.max(prevStartTime, startTime) >= scTime) {
                timeout =  unit.getType().getTimeoutWithScale(timeWarp != null ? timeWarp.getType().getSacle() : 0);
            } else {
                timeout = unit.getType().timeout;
            }

            float left = unit.getLeftTime((long) timeout);
            long timeLong = timeout * 1000L;
            float timeFl = timeLong;

            boolean show = true;

            // A current unit with negative remaining time is not shown and does not stop later
            // slots from being processed.
            if (unit == currentUnit && left >= 0) {
                isMaxUnit = true;
            } else {
                show = false;
            }

            // Example: startTime 5000 and timeout 60 give 65000, the cut-off compared for the next
            // slot; this runs even for units whose progress is not shown.
            prevStartTime = startTime + timeLong;

            if (!show)
                continue;

            if (left == 0)
                left = 1;

            slot.setProgressText(StringUtils.convertToPercent(left, timeFl));
        }

    }

}
