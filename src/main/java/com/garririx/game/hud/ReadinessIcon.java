/*
 * A container that shows one of two frames taken from the atlas's readiness_icon regions. setReady
 * switches between the two drawables built once in the constructor. A new icon starts in the
 * not-ready frame.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.utils.Assets;

public class ReadinessIcon extends Container<Image> {
    private final Assets assets = Assets.getInstance();
    private final TextureAtlas atlas = assets.get("units/battle_elements.atlas");

    private Array<Drawable> states = new Array<Drawable>(2);
    private Image icon;

    public ReadinessIcon(){
        Array<TextureRegion> iconTextures;

        // The region list must hold at least two frames, otherwise get(1) fails.
        iconTextures = assets.extractRegions(atlas, "readiness_icon");
        states.add(new TextureRegionDrawable(iconTextures.get(0)));
        states.add(new TextureRegionDrawable(iconTextures.get(1)));

        icon = new Image(states.get(1));
        setActor(icon);
    }


    public void setReady(boolean value){
        // true picks frame 0, false picks frame 1, the same frame shown at construction.
        int indexIcon = value?0:1;
        icon.setDrawable(states.get(indexIcon));
    }
}
