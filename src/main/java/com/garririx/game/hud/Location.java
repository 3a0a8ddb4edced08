/*
 * A table with a blurred nine-patch background and one centered label that briefly announces a
 * planet name and zone position, tinted with the owning faction's color. Callers add it to a
 * parent and then call showLocation. That call sets the text, resizes the table and runs a
 * fade-in, hold and fade-out sequence, which ends by removing the table from its parent.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.StringUtils;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class Location extends Table {
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final Storage storage = Storage.getInstance();

    private Label location;

    public Location(){
        setBackground(assets.getNinePatchDrawable(assets.getCommonAtlas(), "blurred_background", 51, 51,0,0));

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE);
        // Markup is enabled so the color tags built by StringUtils.mark are drawn rather than
        // printed. The flag sits on the font's shared data, so it affects every label using that
        // font.
        labelStyle.font.getData().markupEnabled = true;
        location = new Label("",labelStyle);
        // centered
        location.setAlignment(Align.center);
        add(location);
        // Transform is on so the scale set by the owning HUD applies to the table and its label.
        setTransform(true);
    }

    public void showLocation(long planetId, long zoneId){
        PlanetData planet = storage.planet.get(planetId);
        Static.StaticZone zone = storage.zone.get(zoneId);
        String text = planet.name+" - "+zone.getPosition();
        location.setText(StringUtils.mark(text,storage.faction.getColor(planet.factionId)));

        // Cancels any running sequence, so a repeated call restarts the timing instead of stacking
        // a second fade and removal.
        clearActions();

        getColor().a = 0;

        // pack resizes the table to the new text, so a caller reading getWidth right after this
        // call can center it.
        pack();

        addAction(Actions.sequence(
                Actions.alpha(1,0.8f),
                Actions.delay(0.8f),
                Actions.alpha(0,0.8f),
                Actions.removeActor()
        ));
    }
}
