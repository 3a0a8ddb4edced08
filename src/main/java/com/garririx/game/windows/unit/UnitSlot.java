/*
 * Renders one unit position in the units window as a scene2d table. empty() shows a placeholder
 * label; setUnit() shows the unit's name, a layered slot image with a progress label, an optional
 * expel button and a stats table. The owning window calls setUnit or empty on each refresh, then
 * setProgressText on a timer. The progress label is created only by setUnit, so text can be set
 * only after a unit has been shown. The icon depends on the selected avatar's faction and the unit
 * type code.
 */
package com.garririx.game.windows.unit;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.UnitData;
import com.garririx.game.utils.Assets;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;
import com.garririx.storage.unit.UnitTypeData;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class UnitSlot extends Table {

    /**
     * Singletons are cached once per slot: Assets supplies atlases and fonts, Model the language
     * table and player, and Storage the planet, faction and unit type data.
     */
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final Storage storage = Storage.getInstance();
    private final Commander commander = Commander.getInstance();

    /**
     * Null until setUnit accepts a unit, and null again after empty(); hasUnit() tests this field.
     */
    private UnitData unit;
    /**
     * Set by setUnit and still pointing at the last built label after empty(); null before the
     * first setUnit.
     */
    private Label progress;

    public UnitSlot() {
        defaults().space(10);
    }

    /**
     * Builds a three-row grid of icon, localized caption and bold right-aligned value for damage,
     * armor and health, read from the unit type's full values. The last row ends without row()
     * since nothing follows it.
     */
    private Table parametersTable(UnitData unit) {

        Table table;
        Label.LabelStyle labelStyle;
        Label.LabelStyle labelBoldStyle;

        TextureAtlas unitAtlas = assets.get("units/battle_elements.atlas");
        table = new Table();
        table.pad(6).padLeft(10).padRight(10);
        table.defaults().expand().space(6);

        table.setBackground(new NinePatchDrawable(assets.getNinePatchDrawable(unitAtlas, "parameters_bg", 3, 3, 3, 3)));
        labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        labelBoldStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);

        table.add(new Image(assets.getDrawable(unitAtlas, "damage_icon")));
        table.add(new Label(model.lang.get("window.barrack.damage"), labelStyle)).left();
        Label damageParam = new Label(String.valueOf(unit.getType().fullDamage), labelBoldStyle);
        damageParam.setAlignment(Align.right);
        table.add(damageParam).row();

        table.add(new Image(assets.getDrawable(unitAtlas, "armor_icon")));
        table.add(new Label(model.lang.get("window.barrack.armor"), labelStyle)).left();
        Label armorParam = new Label(String.valueOf(unit.getType().fullArmor), labelBoldStyle);
        armorParam.setAlignment(Align.right);
        table.add(armorParam).row();

        table.add(new Image(assets.getDrawable(unitAtlas, "health_icon")));
        table.add(new Label(model.lang.get("window.barrack.health"), labelStyle)).left();
        Label healthParam = new Label(String.valueOf(unit.getType().fullHealth), labelBoldStyle);
        healthParam.setAlignment(Align.right);
        table.add(healthParam);

        return table;
    }

    private Image unitIcon(UnitTypeData unitType) {
        TextureAtlas barracAtlas = assets.get("ui/barrack.atlas");

        // Faction 1 uses the _oseon variant; any other faction gets an empty suffix. Example:
        // faction 1 and code "farn" give "unit_icon_oseon0002", while faction 2 and an unlisted
        // code fall back to "unit_icon0001".
        String iconColor = model.player.selectedAvatar.fractionId == 1 ? "_oseon":"";
        String iconNamePattern = "unit_icon%s0001";
        // todo: Переделать на константы!
        switch (unitType.code) {
            case "farn":
                iconNamePattern = "unit_icon%s0002";
                break;
            case "havy":
                iconNamePattern = "unit_icon%s0003";
                break;
        }
        String iconName = String.format(iconNamePattern, iconColor);
        TextureAtlas.AtlasRegion iconAtlasRegion = barracAtlas.findRegion(iconName);

        return new Image(iconAtlasRegion);
    }

    /**
     * Removes every child and the held unit, and shows the placeholder label.
     */
    public void empty()
    {
        clear();
        unit = null;

        TextureAtlas unitAtlas = assets.get("units/battle_elements.atlas");
        setBackground(new NinePatchDrawable(assets.getNinePatchDrawable(unitAtlas, "parameters_bg", 3, 3, 3, 3)));
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
        // fill() stretches the placeholder over the cell so the empty slot keeps the size the
        // window gives it.
        add(new Label(model.lang.get("window.units.empty"), labelStyle)).fill();
    }

    public UnitData getUnit()
    {
        return unit;
    }

    public boolean hasUnit()
    {
        return unit != null;
    }

    public void setProgressText(String text) {
        // Requires setUnit to have run at least once; before that progress is null.
        progress.setText(text);
    }

    /**
     * A null unit is ignored. If the same unit is already held, only the reference is swapped and
     * the built layout is kept as is; another unit replaces the layout.
     */
    public void setUnit(UnitData unit) {

        if (unit == null)
            return;

        if (hasUnit() && this.unit.id == unit.id) {
            this.unit = unit;
            return;
        }

        this.unit = unit;
        // Only a different unit reaches this point, so the whole layout is rebuilt from scratch.
        clear();

        // Название отряда
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#EFD774"));
        Label nameLabel = new Label(unit.getType().name, labelStyle);
        nameLabel.setAlignment(Align.center);
        add(nameLabel).top().growX().padBottom(6).row();

        // The type is resolved through storage by id here for the icon, while the name and stats
        // use unit.getType().
        UnitTypeData unitType = storage.unitType.get(unit.unitTypeId);

        TextureAtlas uiAtlas = assets.getCommonAtlas();
        Container<Image> unitSlot = new Container<>(new Image(uiAtlas.findRegion("unit_slot")));
        unitSlot.padBottom(30);

        Container<Image> icon = new Container<>(unitIcon(unitType));
        icon.padBottom(31);

        TextureAtlas barracAtlas = assets.get("ui/barrack.atlas");
        Container<Image> backHole = new Container<>(new Image(barracAtlas.findRegion("slot_fade")));
        backHole.padBottom(30);

        Table table = new Table();
        table.setBackground(assets.getNinePatchDrawable(barracAtlas, "unit_bottom_slot", 2, 2, 2, 2));
        progress = new Label("", labelStyle);
        progress.setAlignment(Align.center);
        table.add(progress).bottom().width(86).padBottom(0).padTop(32);
        Container<Table> progessContainer = new Container<>(table);
        progessContainer.align(Align.bottom);

        // Stack draws children in order, so the progress table sits at the back, then the slot
        // frame, the unit icon, and the slot_fade image on top. The bottom paddings of 30 and 31
        // keep the images above the progress strip.
        stack(progessContainer, unitSlot, icon, backHole).expand().padBottom(6).row();

        AvatarData avatar = model.player.selectedAvatar;
        PlanetData planet = storage.planet.get(avatar.planetId);
        Static.StaticFaction faction = storage.faction.get(avatar.fractionId);

        // The expel button is added only when storage reports the selected avatar's planet as a
        // home planet and the faction looked up by the avatar's faction id matches it.
        if (storage.planet.isHomePlanet(planet) && faction.getId() == avatar.fractionId) {
            TextButton expelButton = new TextButton(model.lang.get("window.units.expel"), assets.getUi().redButtonStyle);
            add(expelButton).expand().row();
            expelButton.addListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    // This captures the unit passed to this call. A later setUnit that only swaps
                    // the reference keeps the same id.
                    commander.RemoveUnit(unit.id);
                }
            });
        }

        add(parametersTable(unit)).grow();
    }
}
