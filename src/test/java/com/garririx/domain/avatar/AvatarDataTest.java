/*
 * Tests AvatarData through the shared Model: each test puts a new AvatarData with a faction id
 * into the player's selectedAvatar, feeds packet messages to PlayerData and checks what the avatar
 * holds. Where a test needs static types it first puts them into the shared Storage with parse().
 * Gdx.app gets a deep-stub mock when none is set, so library calls made during the tests have
 * something to call.
 */
package com.garririx.domain.avatar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.garririx.domain.Model;
import com.garririx.domain.player.PlayerData;
import com.garririx.storage.Storage;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import packet.Building;
import packet.Fraction;
import packet.Static;
import packet.Unit;

public class AvatarDataTest {

    @BeforeClass
    public static void settings() {
        // Set only when absent, so an application set by another test in the same JVM is kept.
        if (Gdx.app == null) Gdx.app = mock(Application.class, RETURNS_DEEP_STUBS);
    }

    /**
     * Model is a singleton, so this player is shared across tests; select() replaces its avatar
     * each time.
     */
    private final PlayerData player = Model.getInstance().player;

    private AvatarData select(long fractionId) {
        player.selectedAvatar = new AvatarData();
        player.selectedAvatar.fractionId = fractionId;
        return player.selectedAvatar;
    }

    private static Building.BuildingInfoDto info(long buildingId, long lastUsedTime) {
        return Building.BuildingInfoDto.newBuilder().setBuildingId(buildingId).setLastUsedTime(lastUsedTime).build();
    }

    @Test
    public void aBuildingIsUsableOncePerCalendarDay() {
        AvatarData avatar = select(1);
        long now = Model.getInstance().getServerTime();
        // The same day of the year one year back: it shares the day-of-year with now but must
        // still count as another day.
        Calendar lastYear = Calendar.getInstance();
        lastYear.setTimeInMillis(now);
        int dayOfYear = lastYear.get(Calendar.DAY_OF_YEAR);
        lastYear.set(Calendar.YEAR, lastYear.get(Calendar.YEAR) - 1);
        lastYear.set(Calendar.DAY_OF_YEAR, dayOfYear);

        // Building 10 used now, 11 exactly 24 hours ago, 12 a year ago and 13 never.
        player.onBuildingInfo(Building.BuildingInfoList.newBuilder()
                .addInfo(info(10, now))
                .addInfo(info(11, now - TimeUnit.DAYS.toMillis(1)))
                .addInfo(info(12, lastYear.getTimeInMillis())).build());

        assertFalse(avatar.checkBuildingAvail(10));
        assertTrue(avatar.checkBuildingAvail(11));
        assertTrue(avatar.checkBuildingAvail(12));
        // Only 10 is blocked; 13, with no record, is free.
        assertTrue(avatar.checkBuildingAvail(13));
    }

    @Test
    public void techsKeepOneEntryPerTypeAndResolveTheirStaticType() {
        // Static tech types 7 and 8 with param types 1 and 2; Storage is shared, so later tests
        // see them too.
        Storage.getInstance().parse(Static.StaticContent.newBuilder()
                .addUnitTech(Static.StaticUnitTech.newBuilder().setId(7).setParamType(1))
                .addUnitTech(Static.StaticUnitTech.newBuilder().setId(8).setParamType(2)).build());
        AvatarData avatar = select(1);

        player.onTechUpdate(Unit.UnitTechList.newBuilder()
                .addUnitTech(Unit.UnitTechDto.newBuilder().setId(1).setUnitTechTypeId(7)).build());
        // Buying type 7 again replaces the entry from the update, id 1 by id 2, instead of adding
        // one, so two entries remain.
        player.onTechPurchased(Unit.UnitTechDto.newBuilder().setId(2).setUnitTechTypeId(7).build());
        player.onTechPurchased(Unit.UnitTechDto.newBuilder().setId(3).setUnitTechTypeId(8).build());

        assertEquals(2, avatar.unitTechs.size);
        assertEquals(2, avatar.getTechByTypeId(7).id);
        assertNull(avatar.getTechByTypeId(9));
        assertTrue(avatar.hasUnitTech(8));
        assertFalse(avatar.hasUnitTech(9));
        // getType() resolves type 8 through the Storage parsed above.
        assertEquals(8, avatar.getTechByTypeId(8).getType().getId());
        assertTrue(avatar.hasUnitTechByParamType(2));
        assertFalse(avatar.hasUnitTechByParamType(3));

        // An empty update clears every tech.
        player.onTechUpdate(Unit.UnitTechList.getDefaultInstance());
        assertFalse(avatar.hasUnitTech(7));
    }

    @Test
    public void onlyAnotherFactionsOccupationIsRecorded() {
        AvatarData avatar = select(1);
        // 0 comes from FractionStatusData's initializer.
        assertEquals(0, avatar.fractionStatus.numInvaders.intValue());

        // A status for the avatar's own faction 1 is ignored.
        player.onOccupationStatus(Fraction.OccupationStatusDto.newBuilder().setFractionId(1).setNumInvaders(4).build());
        assertEquals(0, avatar.fractionStatus.numInvaders.intValue());

        // Another faction's status replaces both the recorded id and the count.
        player.onOccupationStatus(Fraction.OccupationStatusDto.newBuilder().setFractionId(2).setNumInvaders(4).build());
        assertEquals(2, avatar.fractionStatus.fractionId);
        assertEquals(4, avatar.fractionStatus.numInvaders.intValue());
    }

    /** Three units ordered at once are built one after another: a little over two build times later, two stand
     * ready and the third is still in the making. */
    @Test
    public void queuedUnitsAreBuiltOneAfterAnother() {
        // With a 60-second build time, ordering 121 seconds ago gives 60 + 60 seconds to the first
        // two units and leaves the third 1 second in.
        Storage.getInstance().parse(Static.StaticContent.newBuilder()
                .addUnitTypes(Static.StaticUnitType.newBuilder().setId(5).setTimeout(60)).build());
        AvatarData avatar = select(1);
        long ordered = Model.getInstance().getServerTime() - TimeUnit.SECONDS.toMillis(121);
        for (int slot = 1; slot <= 3; slot++) {
            UnitData unit = new UnitData();
            unit.unitTypeId = 5;
            unit.slot = slot;
            unit.startTime = ordered;
            // All share one startTime; createTime differs by one millisecond per slot.
            unit.createTime = ordered + slot;
            avatar.units.add(unit);
        }

        // Marks units as created against the server time.
        avatar.checkTimeUnits();
        assertTrue(avatar.units.get(0).isCreated && avatar.units.get(1).isCreated);
        assertFalse(avatar.units.get(2).isCreated);
    }
}
