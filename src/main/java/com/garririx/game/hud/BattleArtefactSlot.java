/*
 * One battle artefact button: a framed icon above an "xN" count label. The slot stays blank until
 * setArtefact picks an icon from the artefact's type code and records the data; updateNum then
 * shows its count. setDisabled greys the icon and the count together and keeps the flag that click
 * handlers read through isDisabled.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Disableable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.game.utils.Assets;

public class BattleArtefactSlot extends Table implements Disableable {

    private static final Assets assets = Assets.getInstance();
    private static final TextureAtlas atlas = (TextureAtlas)assets.get("units/battle_elements.atlas");

    private Array<TextureRegionDrawable> icons = new Array<TextureRegionDrawable>(8);

    private Image icon;
    private Label num;

    public BattleArtefactSlot() {
        super();
        Table slot = new Table();
        slot.setBackground(assets.getNinePatchDrawable(atlas, "artefact_slot", 3, 3, 3, 3));
        // Each region named icon_artefact in the battle atlas becomes a drawable, in the order the
        // atlas returns them. setArtefact picks them by index.
        Array<TextureRegion> artfefacts = assets.extractRegions(atlas, "icon_artefact");
        for (TextureRegion region : artfefacts) {
            icons.add(new TextureRegionDrawable(region));
        }
        icon = new Image();
        // Hidden until an artefact is assigned, so an empty slot shows only its frame.
        icon.setVisible(false);
        slot.add(icon);
        add(slot).expand().padTop(2).row();
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.WHITE);
        num = new Label("x0", labelStyle);
        num.setEllipsis(true);
        add(num).expandX().padBottom(2);
    }

    private ArtefactData artefactData;

    /**
     * Null until setArtefact is called; the panel's updateArtefacts treats null as an empty slot
     * and disables it.
     */
    public ArtefactData getArtefact() {
        return artefactData;
    }

    private boolean isDisabled;

    @Override
    public boolean isDisabled() {
        return isDisabled;
    }

    public void setArtefact(ArtefactData artefactData) {
        this.artefactData = artefactData;
        // Each known type code maps to a fixed icon index; for example, "heal" takes the third
        // drawable.
        switch(artefactData.getType().code) {
            case "heal":
                icon.setDrawable(icons.get(2));
                break;
            case "dynamic_shield":
                icon.setDrawable(icons.get(0));
                break;
            case "dead_ray":
                icon.setDrawable(icons.get(3));
                break;
            case "double_power":
                icon.setDrawable(icons.get(1));
                break;
        }
        icon.setVisible(true);
    }

    @Override
    public void setDisabled(boolean isDisabled) {
        this.isDisabled = isDisabled;
        if (isDisabled) {
            icon.setColor(Color.GRAY);
            num.setColor(Color.GRAY);
        } else {
            icon.setColor(Color.WHITE);
            num.setColor(Color.WHITE);
        }
    }

    public void updateNum() {
        // Needs setArtefact to have run first, since the count comes from the stored data.
        num.setText("x" + artefactData.count);
    }
}
