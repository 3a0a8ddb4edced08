/*
 * Mirrors the server's view of the logged-in player and the currently chosen avatar on the client,
 * one handler per incoming packet type. Account-level messages (login, avatar slots, gifts) write
 * the player fields, while almost every other handler writes into selectedAvatar, so it must first
 * be set by onAvatarSelected or those handlers throw NullPointerException. List packets mostly
 * clear the target collection and rebuild it from the DTOs. Single-item packets instead update a
 * matching entry in place or append one. onSessionClosed drops the selected avatar and unlinks it
 * from any running battle.
 */
package com.garririx.domain.player;

import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.AvatarItem;
import com.garririx.domain.avatar.AvatarQuest;
import com.garririx.domain.avatar.AvatarTutorialData;
import com.garririx.domain.avatar.ChatData;
import com.garririx.domain.avatar.MessageData;
import com.garririx.domain.avatar.ShieldData;
import com.garririx.domain.avatar.TimeWarpData;
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.domain.battle.BattleData;
import com.garririx.net.DataConverter;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.TaskTypeData;

import java.util.Comparator;

import packet.Artefact;
import packet.Avatars;
import packet.Battle;
import packet.Building;
import packet.Chat;
import packet.Clan;
import packet.Fraction;
import packet.Gifts;
import packet.Guild;
import packet.Items;
import packet.Message;
import packet.Player;
import packet.Punishment;
import packet.Quest;
import packet.Shield;
import packet.TimeWarp;
import packet.Treasure;
import packet.Tutorial;
import packet.Unit;

public class PlayerData {
    public long id;
    public String email;
    public String password;
    /**
     * The constructor arguments are only starting capacities; the arrays grow as needed.
     */
    public Array<AvatarData> avatars = new Array<>(5);
    public Array<PlayerGiftData> gifts = new Array<>(4);
    public Array<PlayerGiftData> activatedGifts = new Array<>(4);
    /**
     * Copied from the login packet; nothing in this class enforces it against the size of avatars.
     */
    public int availNumAvatars;
    public int crystals;
    public AvatarData selectedAvatar;
    public Punishment.PunishmentDto punishment;
    /**
     * Becomes true only once a full avatar list arrives; onCreateAvatar does not set it.
     */
    public boolean avatarsReceived = false;

    public void onItem(Items.ItemDto dto) {
        AvatarItem item = new AvatarItem();
        item.id = dto.getId();
        item.itemTypeId = dto.getTypeId();
        item.count = dto.getCount();
        item.effectEndTime = dto.getEffectEndTime();
        // Items are keyed by type id, so a second item of the same type replaces the earlier one.
        selectedAvatar.items.put(item.itemTypeId, item);
    }

    public void onItem(Items.ItemList dto) {
        for (Items.ItemDto itemDto : dto.getItemsList()) {
            onItem(itemDto);
        }
    }

    public boolean isAvatarsReceived() {
        return avatarsReceived;
    }

    public void onArtefactPurchased(Artefact.ArtefactDto dto) {
        // The artefact limit is read before the list changes, so the check below compares it with
        // the size before the new artefact is added.
        int availNumArtefact = selectedAvatar.availNumArtefact;
        ArtefactData artefactData = DataConverter.fromArtefactDto(dto);
        int index = -1;
        for (int i = 0; i < selectedAvatar.artefacts.size; i++) {
            ArtefactData data = selectedAvatar.artefacts.get(i);
            if (data.id == artefactData.id) {
                index = i;
                break;
            }
        }

        // A known id is replaced at the same index, which keeps the order of the list.
        if (index != -1) {
            selectedAvatar.artefacts.removeIndex(index);
            selectedAvatar.artefacts.insert(index, artefactData);
        } else {
            // With a limit of 3 and 3 artefacts, the last one is removed and the new one appended,
            // so the size stays 3. With an empty list nothing is removed, whatever the limit.
            if (availNumArtefact <= selectedAvatar.artefacts.size && selectedAvatar.artefacts.size > 0) {
                selectedAvatar.artefacts.removeIndex(selectedAvatar.artefacts.size - 1);
            }

            selectedAvatar.artefacts.add(artefactData);
        }
    }

    public void onArtefactsUpdate(Artefact.ArtefactList dto) {
        selectedAvatar.artefacts.clear();

        for (Artefact.ArtefactDto artefactDto : dto.getArtefactsList()) {
            selectedAvatar.artefacts.add(DataConverter.fromArtefactDto(artefactDto));
        }
    }

    public void onAvatarList(Avatars.AvatarList dto) {
        // The whole slot list is rebuilt, so slots the server no longer sends disappear.
        avatars.clear();

        for (Avatars.AvatarSlotDto slotDto : dto.getAvatarList()) {
            AvatarData data = new AvatarData();
            data.id = slotDto.getId();
            data.name = slotDto.getName();
            data.fractionId = slotDto.getFractionId();
            data.experience = slotDto.getExperience();
            data.level = slotDto.getLevel();
            data.skinId = slotDto.getSkinId();
            avatars.add(data);
        }

        avatarsReceived = true;
    }

    public void onAvatarSelected(Avatars.AvatarDto data) {
        selectedAvatar = DataConverter.fromAvatarDto(data);
        // Marks the chat to be opened and recounts unread messages for the freshly built avatar.
        selectedAvatar.needOpenChat = true;
        selectedAvatar.checkNewMessages();
    }

    public void onAvatarTaskList(Guild.AvatarTaskList dto) {
        // The "devastation" task type is looked up to find the avatar's world task before the list
        // is replaced.
        TaskTypeData worldTaskType = Storage.getInstance().taskType.getByCode("devastation");
        // The old task must be read before clear(), because it supplies the score the new tasks
        // are compared with.
        Guild.AvatarTaskDto currentWorldTask = selectedAvatar.getTask(worldTaskType.data.getId());
        selectedAvatar.tasks.clear();

        for (Guild.AvatarTaskDto taskDto : dto.getTasksList()) {
            // The flag is raised only when an old world task existed and the new score is strictly
            // higher. For example, an old score of 10 and a new score of 12 raise it. Nothing here
            // lowers it again.
            if (currentWorldTask != null && taskDto.getTaskTypeId() == worldTaskType.data.getId() && taskDto.getScore() > currentWorldTask.getScore()) {
                selectedAvatar.needShowGuildTask = true;
            }
            selectedAvatar.tasks.add(taskDto);
        }
    }

    public void onAvatarTutorial(Tutorial.AvatarTutorials dto) {
        selectedAvatar.tutorials.clear();

        for (Tutorial.AvatarTutorialDto tutorialDto : dto.getTutorialsList()) {
            AvatarTutorialData tutorialData = new AvatarTutorialData();
            tutorialData.id = tutorialDto.getId();
            tutorialData.avatarId = tutorialDto.getAvatarId();
            tutorialData.completed = tutorialDto.getCompleted();
            tutorialData.tutorialId = tutorialDto.getTutorialId();
            tutorialData.tutorialStepId = tutorialDto.getTutorialStepId();
            selectedAvatar.tutorials.add(tutorialData);
        }

        // Uses the ordering of the tutorial entries themselves, so they are kept in that order
        // after each refresh.
        selectedAvatar.tutorials.sort();
    }

    public void onAvatarUpdate(Avatars.AvatarDto dto) {
        // Passes the current avatar so the converter can merge the update into it rather than
        // start from nothing.
        selectedAvatar = DataConverter.fromAvatarDto(selectedAvatar, dto);
    }

    public void onBattleChronicles(Battle.BattleChronicles dto) {
        selectedAvatar.chronicles.clear();

        for (Battle.BattleChronicleDto chronicleDto : dto.getChroniclesList()) {
            selectedAvatar.chronicles.add(chronicleDto);
        }

        // Sorts by start time with the oldest first.
        selectedAvatar.chronicles.sort(new Comparator<Battle.BattleChronicleDto>() {
            @Override
            public int compare(Battle.BattleChronicleDto o1, Battle.BattleChronicleDto o2) {
                // Explicit comparisons avoid the overflow that subtracting two long start times
                // and narrowing to int could cause. Equal times return 0.
                if (o1.getStartTime() > o2.getStartTime())
                    return 1;
                if (o1.getStartTime() < o2.getStartTime())
                    return -1;
                return 0;
            }
        });
    }

    public void onBuildingInfo(Building.BuildingInfoList dto) {
        selectedAvatar.buildingInfos.clear();

        for (Building.BuildingInfoDto infoDto : dto.getInfoList()) {
            selectedAvatar.buildingInfos.add(DataConverter.fromBuildingInfoDto(infoDto));
        }
    }

    public void onBuildingStatus(Building.BuildingStatus dto) {
        selectedAvatar.buildingStatus = DataConverter.fromBuildingStatus(dto);
    }

    public void onChatMessage(Chat.ChatMessageDto dto) {
        // Messages that arrive while no chat is joined are discarded.
        if (!selectedAvatar.hasChat()) {
            return;
        }

        selectedAvatar.chat.addMessage(dto);
    }

    public void onClanApplication(Clan.ClanApplicationDto dto) {
        // Appended as received, with no check for duplicates.
        selectedAvatar.applicationsClan.add(dto);
    }

    public void onClanInvitation(Clan.ClanInvitationDto dto) {
        selectedAvatar.invitationsClan.add(dto);
    }

    public void onCreateAvatar(Avatars.AvatarSlotDto dto) {
        // Mapped the same way as a slot in onAvatarList, but appended to the existing slots
        // instead of replacing them.
        AvatarData data = new AvatarData();
        data.id = dto.getId();
        data.name = dto.getName();
        data.fractionId = dto.getFractionId();
        data.experience = dto.getExperience();
        data.level = dto.getLevel();
        data.skinId = dto.getSkinId();
        avatars.add(data);
    }

    public void onFractionPlanetStatus(Fraction.PlanetStatus dto) {
        selectedAvatar.planetStatuses.clear();

        for (Fraction.HomePlanetStatusDto statusDto : dto.getPlanetsList()) {
            selectedAvatar.planetStatuses.add(DataConverter.fromHomePlanetStatusDto(statusDto));
        }
    }

    public void onFractionReward(Fraction.FractionRewardDto dto) {
        selectedAvatar.fractionRewards.add(dto);
    }

    public void onGiftList(Gifts.GiftList dto) {
        gifts.clear();

        for (Gifts.PlayerGiftDto giftDto : dto.getGiftsList()) {
            gifts.add(DataConverter.fromPlayerGiftDto(giftDto));
        }
    }

    public void onJoinedChat(Chat.ChatJoined chatJoined) {
        ChatData data = new ChatData();
        data.typeId = chatJoined.getTypeId();

        for (Chat.ChatMessageDto messageDto : chatJoined.getMessagesList()) {
            data.addMessage(messageDto);
        }

        // The previous chat, with its messages, is replaced wholesale by the newly joined one.
        selectedAvatar.chat = data;
    }

    public void onLeftChat() {
        selectedAvatar.chat = null;
    }

    public void onLevelUp(Avatars.LevelUp levelUpReward) {
        selectedAvatar.levelUpReward = levelUpReward;
    }

    public void onListActivatedGifts(Gifts.GiftList dto) {
        activatedGifts.clear();

        for (Gifts.PlayerGiftDto giftDto : dto.getGiftsList()) {
            activatedGifts.add(DataConverter.fromPlayerGiftDto(giftDto));
        }
    }

    public void onLogin(Player.PlayerDto dto) {
        availNumAvatars = dto.getAvailNumAvatars();
        crystals = dto.getCrystals();
        id = dto.getId();
        password = dto.getPassword();
        // A missing email is stored as an empty string, so email is not null after login.
        email = dto.hasEmail() ? dto.getEmail() : "";
    }

    public void onMessage(Message.MessageDto dto) {
        selectedAvatar.messages.add(new MessageData(dto));
        // Each single message counts as unread here. Bulk lists instead recount through
        // checkNewMessages.
        selectedAvatar.newMessageNum++;
    }

    public void onMessageList(Message.MessageList dto) {
        // Messages are appended to what is already held; the list is not cleared first.
        for (Message.MessageDto messageDto : dto.getMessagesList()) {
            selectedAvatar.messages.add(new MessageData(messageDto));
        }

        selectedAvatar.checkNewMessages();
    }

    public void onOccupationStatus(Fraction.OccupationStatusDto dto) {

        // Occupation reports for the avatar's own fraction are ignored. Only another fraction's id
        // and invader count are kept.
        if (selectedAvatar.fractionId == dto.getFractionId()) {
            return;
        }

        selectedAvatar.fractionStatus.fractionId = dto.getFractionId();
        selectedAvatar.fractionStatus.numInvaders = dto.getNumInvaders();
    }

    public void onQuestUpdate(Quest.QuestList dto) {
        for (Quest.AvatarQuestDto itemDto : dto.getQuestsList()) {
            AvatarQuest quest = selectedAvatar.getQuest(itemDto.getId());

            // A known quest keeps its identity; its goals are rebuilt and it is flagged as
            // updated.
            if (quest != null) {
                quest.goals.clear();

                for (Quest.AvatarQuestGoalDto goalDto : itemDto.getGoalsList()) {
                    quest.goals.add(DataConverter.fromAvatarQuestGoalDto(goalDto));
                }

                quest.goalUpdated = true;
                quest.completed = itemDto.getCompleted();
                quest.reward = itemDto.getReward();
            } else {
                // An unknown quest replaces every held quest. It is flagged as updated only if
                // quests were held before. For a packet with unknown quests B then C, the list
                // ends as [C], and C is flagged because B was present.
                boolean goalsUpdated = selectedAvatar.quests.size > 0;
                selectedAvatar.quests.clear();
                AvatarQuest add = DataConverter.fromAvatarQuestDto(itemDto);
                selectedAvatar.quests.add(add);
                add.goalUpdated = goalsUpdated;
            }
        }
    }

    public void onSessionClosed() {
        selectedAvatar = null;

        BattleData battleData = Model.getInstance().battle;
        // The battle avatars are cleared only when a battle exists and reports unit data.
        if (battleData != null && battleData.hasUnitData()) {
            battleData.avatar1 = null;
            battleData.avatar2 = null;
        }
    }

    public void onShieldData(Shield.ShieldDto dto) {
        ShieldData shieldData = new ShieldData();
        shieldData.id = dto.getId();
        shieldData.avatarId = dto.getAvatarId();
        shieldData.battleId = dto.getBattleId();
        shieldData.typeId = dto.getTypeId();
        shieldData.activationTime = dto.getActivationTime();
        selectedAvatar.shieldData = shieldData;
    }

    public void onSkinList(Avatars.SkinList dto) {
        selectedAvatar.skins.clear();

        for (Long id : dto.getIdsList()) {
            selectedAvatar.skins.add(id);
        }
    }

    public void onTechPurchased(Unit.UnitTechDto dto) {
        // update or add
        for (UnitTechData techData : selectedAvatar.unitTechs) {
            if (techData.unitTechTypeId == dto.getUnitTechTypeId()) {
                // Overwrites the existing object in place, so other references to it see the new
                // values.
                DataConverter.fromUnitTechDto(dto, techData);
                return;
            }
        }

        selectedAvatar.unitTechs.add(DataConverter.fromUnitTechDto(dto));
    }

    public void onTechUpdate(Unit.UnitTechList dto) {
        selectedAvatar.unitTechs.clear();

        for (Unit.UnitTechDto techDto : dto.getUnitTechList()) {
            selectedAvatar.unitTechs.add(DataConverter.fromUnitTechDto(techDto));
        }
    }

    public void onTimeWarpList(TimeWarp.TimeWarpList dto) {
        selectedAvatar.timeWarp.clear();

        for (TimeWarp.TimeWarpDto itemDto : dto.getTimeWarpList()) {
            TimeWarpData timeWarpData = new TimeWarpData();
            timeWarpData.id = itemDto.getId();
            timeWarpData.activationTime = itemDto.getActivationTime();
            timeWarpData.avatarId = itemDto.getAvatarId();
            timeWarpData.typeId = itemDto.getTypeId();
            selectedAvatar.timeWarp.add(timeWarpData);
        }
    }

    public void onTreasure(Treasure.TreasureDto data) {
        selectedAvatar.treasureData = DataConverter.fromTreasureDto(data);
    }

    /**
     * Resets both the treasure object and its id (to 0) once the reward has been collected.
     */
    public void onTreasureReward() {
        selectedAvatar.treasureData = null;
        selectedAvatar.treasureId = 0;
    }

    public void onTreasureStatus(Treasure.TreasureStatusDto treasureStatus) {
        selectedAvatar.treasureStatus = DataConverter.fromTreasureStatusDto(treasureStatus);
    }

    public void onUnitUpgradeList(Unit.UnitUpgradeList dto) {
        selectedAvatar.upgrades.clear();

        for (Unit.UnitUpgradeDto upgradeDto : dto.getUpgradesList()) {
            selectedAvatar.upgrades.add(DataConverter.formUpgradeDto(upgradeDto));
        }
    }

    public void onUnitsUpdate(Unit.UnitList dto) {
        selectedAvatar.units.clear();

        for (Unit.UnitDto unitDto : dto.getUnitsList()) {
            selectedAvatar.units.add(DataConverter.fromUnitDto(unitDto));
        }

        // Runs after the full unit list is in place, so it sees every unit from the packet.
        selectedAvatar.checkTimeUnits();
    }

    public void onWorldStatus(Fraction.WorldStatus dto) {
        // Stores the packet's list directly instead of converting each entry.
        selectedAvatar.worldStatus.fractionStatus = dto.getFractionsList();
    }
}
