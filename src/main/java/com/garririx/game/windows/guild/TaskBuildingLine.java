/*
 * Renders one building task row: a type icon, then the planet name and zone position in the owning
 * faction's colour, then either the occupant's name and level or a free or unavailable status.
 * Building, zone, planet and building type are found through chained storage lookups, so each id
 * in that chain must be present. The selected avatar's checkBuildingAvail result greys the icon
 * and also picks the status label.
 */
package com.garririx.game.windows.guild;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import packet.Guild;
import packet.Static;

public class TaskBuildingLine extends Table {
    private Assets assets = Assets.getInstance();
    private Storage storage = Storage.getInstance();
    private Model model = Model.getInstance();
    /**
     * Kept so that callers can read the building behind the row through getBuilding.
     */
    private final Static.StaticBuilding building;

    public TaskBuildingLine(Guild.TaskBuildingInfoDto dto) {
        building = storage.building.get(dto.getBuildingId());
        AvatarData avatar = model.player.selectedAvatar;
        Static.StaticZone zone = storage.zone.get(building.getZoneId());
        PlanetData planet = storage.planet.get(zone.getPlanetId());
        Static.StaticBuildingType buildingType = storage.buildingType.get(building.getBuildingTypeId());

        TextureAtlas atlas = assets.get("ui/common.atlas");
        setBackground(assets.getDrawable(atlas, "task_bg"));
        Image img = null;
        // Only the gate and mine codes get an icon; any other code adds no icon cell and leaves
        // img null, which skips the greying step below.
        switch (buildingType.getCode()) {
            case "gate":
                img = new Image(assets.getDrawable(atlas, "building_gate_icon"));
                add(img);
                break;
            case "mine":
                img = new Image(assets.getDrawable(atlas, "building_mine_icon"));
                add(img);
                break;
        }
        if (img != null && !avatar.checkBuildingAvail(building.getId())) {
            img.setColor(Color.GRAY);
        }
        // The location label uses the colour of the faction that owns the building, while the
        // occupant name below uses the dto's own faction id.
        Color fractionColor = Color.valueOf(storage.faction.getColor(building.getFactionId()));
        Label.LabelStyle style = new Label.LabelStyle(assets.getFont().arialBold14, fractionColor);
        // For example, planet name Aris and zone position 3 give Aris-3.
        Label zonePos = new Label(String.format("%s-%d", planet.name, zone.getPosition()), style);
        zonePos.setAlignment(Align.left);
        add(zonePos).expandX().left();
        // When the dto has a name, that name and level are shown; the status labels appear only
        // when the name field is unset.
        if (dto.hasName()) {
            Color fractionClr = Color.valueOf(storage.faction.getColor(dto.getFractionId()));
            Label.LabelStyle dfndStyle = new Label.LabelStyle(assets.getFont().arialBold14, fractionClr);
            add(new Label(String.format("%s[%d]", dto.getName(), dto.getLevel()), dfndStyle)).expandX().right().padRight(6);
        } else {
            // This is the same check that greys the icon, so on an unnamed row a grey icon goes
            // with the red status.
            if (avatar.checkBuildingAvail(building.getId())) {
                Label.LabelStyle stsStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
                add(new Label("Свободно", stsStyle)).expandX().right().padRight(6);
            } else {
                Label.LabelStyle stsStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.RED);
                add(new Label("Недоступно", stsStyle)).expandX().right().padRight(6);
            }
        }
    }

    public Static.StaticBuilding getBuilding() {
        return building;
    }
}
