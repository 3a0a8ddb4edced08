/*
 * Represents one goal of an avatar quest, with its progress count and an optional target planet
 * and name. Its static goal type and its planet are looked up from Storage on first use and
 * cached. The type's code decides how the goal becomes localized text. The text builders colour
 * the target name with the colour of the faction opposite the selected avatar's faction, and
 * colour a planet name with its own faction's colour when it has one.
 */
package com.garririx.domain.avatar;

import com.badlogic.gdx.utils.I18NBundle;
import com.garririx.domain.Model;
import com.garririx.game.utils.StringUtils;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import packet.Static;

public class AvatarQuestGoal {
    public long id;
    public long goalTypeId;
    private Static.StaticQuestGoalType questGoalType;
    public int count;
    public long point;
    public long planetId;
    public String name;
    private PlanetData planet;
    public long questId;

    public Static.StaticQuestGoalType getQuestGoalType() {
        if (questGoalType == null) {
            questGoalType = Storage.getInstance().questGoalTypes.get(goalTypeId);
        }
        return questGoalType;
    }

    /**
     * Cached only once found, so a missing planet is looked up again on each call.
     */
    public PlanetData getPlanet() {
        if (planet == null) {
            planet = Storage.getInstance().planet.get(planetId);
        }
        return planet;
    }

    /**
     * The goal is done once count reaches the goal type's amount.
     */
    public boolean notCompleted() {
        return count < getQuestGoalType().getAmount();
    }

    /**
     * Builds a PvE line only for treasure_map, invide and defence goals; invide and defence share
     * one bundle key. Any other code, or a missing planet for these codes, gives an empty string.
     */
    public String pveInfo(I18NBundle bundle){
        PlanetData planet = getPlanet();
        Storage storage = Storage.getInstance();
        AvatarData avatar = Model.getInstance().player.selectedAvatar;

        Static.StaticFaction staticFaction = storage.faction.getOpposite(avatar.fractionId);

        String full = "";

        String code = getQuestGoalType().getCode();
        switch (code) {

            case "treasure_map": {
                if(planet == null){
                    return "";
                } else {
                    String name = planet.name;
                    if(planet.hasFraction()){
                        name = StringUtils.mark(name, storage.faction.getColor(planet.factionId));
                    }
                    full = bundle.format("window.quest.goal.treasure_map.pve", StringUtils.mark(this.name, storage.faction.getColor(staticFaction.getId())), name);
                }
                break;
            }

            case "invide":
            case "defence": {
                if(planet == null){
                    return "";
                } else {
                    String name = StringUtils.mark(this.name, storage.faction.getColor(staticFaction.getId()));
                    String plName = planet.name;
                    if (planet.hasFraction()) {
                        plName = StringUtils.mark(plName, storage.faction.getColor(planet.factionId));
                    }
                    full = bundle.format("window.quest.goal.defence.pve", name, plName);
                }
                break;
            }
        }

        return full;
    }

    /**
     * Each known code formats its bundle key with the required amount, and the invide code maps to
     * the invade key. Unknown codes give an empty string.
     */
    public String description(I18NBundle bundle) {
        String full = "";
        Storage storage = Storage.getInstance();
        int amount = getQuestGoalType().getAmount();

        String code = getQuestGoalType().getCode();
        switch (code) {
            case "mine": {
                return bundle.format("window.quest.goal.mine", amount);
            }

            case "treasure_map": {
                return (bundle.format("window.quest.goal.treasure_map", amount));
            }

            case "invide": {
                return (bundle.format("window.quest.goal.invade", amount));
            }

            case "treasure": {
                return bundle.format("window.quest.goal.treasure", amount);
            }

            case "devastation": {
                return (bundle.format("window.quest.goal.devastation", amount));
            }

            case "defence": {
                return (bundle.format("window.quest.goal.defence", amount));
            }

            // Also passes the coloured target name and the planet name; without a planet the
            // planet part stays empty.
            case "kill_avatar": {
                Model model = Model.getInstance();
                AvatarData avatar = model.player.selectedAvatar;
                Static.StaticFaction staticFaction = storage.faction.getOpposite(avatar.fractionId);
                String name = StringUtils.mark(this.name, storage.faction.getColor(staticFaction.getId()));

                PlanetData planetDest = getPlanet();
                if (planetDest != null) {
                    full = getPlanet().name;
                    if (planetDest.hasFraction()) {
                        full = StringUtils.mark(full, storage.faction.getColor(planetDest.factionId));
                    }
                }

                return bundle.format("window.quest.goal.kill_avatar", name, full, amount);
            }
        }

        return "";
    }
}
