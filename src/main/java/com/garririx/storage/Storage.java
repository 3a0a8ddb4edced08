/*
 * Keeps a single, process-wide set of stores for static game content, and fills them from one
 * StaticContent message. The instance is built eagerly. Every store is created with it and is
 * reached through getInstance. parse hands each store the matching list from the message, then
 * keeps the world config. Until parse has run, worldConfig is null. Several stores shown here,
 * such as chat, level and daily bonus, also hold no list yet, so lookups on them throw
 * NullPointerException. SkinStorage is the exception: it starts with an empty list.
 */
package com.garririx.storage;

import com.garririx.storage.avatar.ArtefactTypeStorage;
import com.garririx.storage.avatar.ChatTypeStorage;
import com.garririx.storage.avatar.DailyBonusStorage;
import com.garririx.storage.avatar.GiftTypeStorage;
import com.garririx.storage.avatar.LevelStorage;
import com.garririx.storage.avatar.SkinStorage;
import com.garririx.storage.avatar.TimeWarpTypeStorage;
import com.garririx.storage.bank.BankStorage;
import com.garririx.storage.bank.ExchangerStorage;
import com.garririx.storage.building.BuildingStorage;
import com.garririx.storage.building.BuildingTypeStorage;
import com.garririx.storage.fraction.FractionStorage;
import com.garririx.storage.guild.GuildRankStorage;
import com.garririx.storage.guild.GuildStorage;
import com.garririx.storage.guild.TaskTypeStorage;
import com.garririx.storage.planet.PlanetStorage;
import com.garririx.storage.planet.ZoneStorage;
import com.garririx.storage.quest.QuestGoalTypeStorage;
import com.garririx.storage.quest.QuestTypeStorage;
import com.garririx.storage.shield.ItemTypeStorage;
import com.garririx.storage.shield.ShieldTypeStorage;
import com.garririx.storage.tutorial.TutorialStepStorage;
import com.garririx.storage.tutorial.TutorialStorage;
import com.garririx.storage.unit.TechTypeStorage;
import com.garririx.storage.unit.UnitTypeStorage;

import packet.Static;

public class Storage {

    /**
     * Created when the class is initialized. With the constructor private, getInstance always
     * returns this same object, so every caller shares one set of stores.
     */
    private final static  Storage INSTANCE = new Storage();

    /**
     * Each store field is final, so the store objects never change. Only their contents are
     * swapped, by parse.
     */
    public final FractionStorage faction = new FractionStorage();
    public final BuildingTypeStorage buildingType = new BuildingTypeStorage();
    public final BuildingStorage building = new BuildingStorage();

    public final PlanetStorage planet = new PlanetStorage();
    public final ZoneStorage zone = new ZoneStorage();

    public final UnitTypeStorage unitType = new UnitTypeStorage();
    public final LevelStorage level = new LevelStorage();

    public final GuildStorage guild = new GuildStorage();
    public final TaskTypeStorage taskType = new TaskTypeStorage();
    public final ArtefactTypeStorage artefactType = new ArtefactTypeStorage();

    public final TechTypeStorage techType = new TechTypeStorage();
    public final GuildRankStorage guildRanks = new GuildRankStorage();
    public final BankStorage bank = new BankStorage();
    public final ChatTypeStorage chat = new ChatTypeStorage();

    public final ExchangerStorage exchanger = new ExchangerStorage();

    public final TutorialStorage tutorial = new TutorialStorage();
    public final TutorialStepStorage tutorialStep = new TutorialStepStorage();

    public final TimeWarpTypeStorage timeWarp = new TimeWarpTypeStorage();
    public final DailyBonusStorage bonus = new DailyBonusStorage();
    public final GiftTypeStorage giftTypes = new GiftTypeStorage();

    public final QuestTypeStorage questTypes = new QuestTypeStorage();
    public final QuestGoalTypeStorage questGoalTypes = new QuestGoalTypeStorage();

    public final ShieldTypeStorage shieldType = new ShieldTypeStorage();
    public final ItemTypeStorage itemType = new ItemTypeStorage();

    public final SkinStorage skins = new SkinStorage();

    /**
     * Private so no second instance can be built; all access goes through getInstance.
     */
    private Storage() {
    }

    public static Storage getInstance() {
        return INSTANCE;
    }

    /**
     * Null until parse is first called. Each later parse overwrites it with the config carried by
     * that content.
     */
    public Static.StaticWorldConfig worldConfig;


    /**
     * Each call hands one list to its store, and that store's parse replaces what it held before,
     * so calling this again reloads everything. The calls run in sequence. If one of them throws,
     * the stores before it already hold the new data, while the later stores and worldConfig keep
     * the old.
     */
    public void parse(Static.StaticContent content) {
        faction.parse(content.getFactionsList());

        buildingType.parse(content.getBuildingsTypesList());
        building.parse(content.getBuildingsList());

        planet.parse(content.getPlanetsList());
        zone.parse(content.getZonesList());

        unitType.parse(content.getUnitTypesList());
        level.parse(content.getLevelsList());
        taskType.parse(content.getTaskTypesList());

        techType.parse(content.getUnitTechList());

        guild.parse(content.getGuildsList());

        guildRanks.parse(content.getGuildRanksList());

        tutorial.parse(content.getTutorialsList());
        tutorialStep.parse(content.getTutorialStepsList());
        timeWarp.parse(content.getTimeWarpTypesList());
        bonus.parse(content.getDailyBonusesList());
        giftTypes.parse(content.getGiftTypesList());

        questTypes.parse(content.getQuestTypesList());
        questGoalTypes.parse(content.getQuestGoalTypesList());

        chat.parse(content.getChatTypesList());

        artefactType.parse(content.getArtefactTypesList());


        bank.parse(content.getBankPositionsList());
        exchanger.parse(content.getExchangerPositionsList());

        shieldType.parse(content.getShieldTypesList());
        itemType.parse(content.getItemTypesList());

        skins.parse(content.getSkinsList());

        worldConfig = content.getWorldConfig();
    }

}
