/*
 * Client-side view of the current zone: its buildings, battle marks and other avatars. joinZone
 * rebuilds all three lists from a full ZoneDto and moves the player's avatar into the zone.
 * Between joins, the update and event methods patch the lists in place.
 */
package com.garririx.domain.avatar;

import com.badlogic.gdx.utils.Array;
import com.garririx.net.DataConverter;

import packet.Avatars;
import packet.Building;
import packet.Zone;

public class ZoneData {
    public long zoneId;
    public Array<BuildingData> buildings = new Array<>();
    public Array<BattleMarkData> battles = new Array<>();
    public Array<AvatarData> avatars = new Array<>();

    public void buildingUpdate(Building.BuildingDto dto) {
        // Expects the building to exist already from joinZone; only its occupying avatar is
        // replaced, or cleared when the DTO has none.
        BuildingData data = getBuildingData(dto.getId());
        data.id = dto.getId();
        data.avatar = dto.hasAvatar()? DataConverter.fromAvatarDto(dto.getAvatar()): null;
    }

    public BattleMarkData getBattleMarkData(long battleId) {
        for(BattleMarkData data: battles) {
            if(data.id == battleId) {
                return data;
            }
        }
        return null;
    }

    /**
     * Linear search by id that returns null when absent, as getBattleMarkData does for battles.
     */
    public BuildingData getBuildingData(long buildingId) {
        for(BuildingData data: buildings) {
            if(data.id == buildingId) {
                return data;
            }
        }
        return null;
    }

    public void joinZone(AvatarData myAvatar, Zone.ZoneDto zone) {
        zoneId = zone.getZoneId();
        // The lists are cleared before refill, so nothing from the previous zone survives a join.
        battles.clear();
        buildings.clear();
        avatars.clear();

        // Очистка списка зданий если был совершен переход на другую карту
        if(myAvatar.zoneId != zoneId) {
            myAvatar.buildingStatus.reset();
        }

        myAvatar.zoneId = zoneId;

        for(Avatars.AvatarDto dto: zone.getAvatarsList()) {
            AvatarData avatarData = DataConverter.fromAvatarDto(dto);
            // The player's own avatar is left out of the list.
            if(avatarData.id != myAvatar.id) {
                avatars.add(avatarData);
            }
        }

        for(Zone.BattleMarkDto dto: zone.getBattlesList()) {
            battles.add(DataConverter.fromBattleMarkDto(dto));
        }

        for(Building.BuildingDto dto: zone.getBuildingsList()) {
            BuildingData buildingData = new BuildingData();
            buildingData.id = dto.getId();
            buildingData.avatar = dto.hasAvatar()? DataConverter.fromAvatarDto(dto.getAvatar()): null;
            buildings.add(buildingData);
        }
    }

    public void zoneEventBattle(Zone.BattleMarkDto battle) {
        battles.add(DataConverter.fromBattleMarkDto(battle));
    }

    /**
     * Removes only the first mark with that id; an unknown id leaves the list unchanged.
     */
    public void zoneRemoveBattle(Zone.ZoneEventBattleRemove battle) {
        for(int i = 0; i < battles.size; i++) {
            if(battles.get(i).id == battle.getBattleId()) {
                battles.removeIndex(i);
                return;
            }
        }
    }
}
