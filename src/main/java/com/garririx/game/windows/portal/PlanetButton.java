/*
 * Image button for one planet on the portal screen. It carries the planet icon and an optional
 * faction badge as child actors. When locked, it draws itself and those children through a gray
 * tint shader.
 */
package com.garririx.game.windows.portal;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.garririx.game.utils.Assets;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class PlanetButton extends ImageButton {

    private final Assets assets = Assets.getInstance();
    private final Image icon;
    private final boolean locked;
    /**
     * Loaded only for locked buttons and stays null otherwise; draw reads it only on the locked
     * path.
     */
    private ShaderProgram shader;

    public PlanetButton(ImageButtonStyle style, Image icon, boolean locked) {
        super(style);

        this.icon = icon;
        this.locked = locked;

        // Coordinates are relative to the button, placing the icon over the planet background
        // frame.
        this.icon.setPosition(33, 36);
        addActor(this.icon);

        if (locked) {
            shader = assets.get("tint_shader");
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (locked) {
            batch.setShader(shader);
            shader.setUniformf("u_color", Color.GRAY);
            super.draw(batch, parentAlpha);
            // Restores the batch's default shader so actors drawn after this one are not tinted.
            batch.setShader(null);
        } else {
            super.draw(batch, parentAlpha);
        }
    }

    public Image getIcon() {
        return icon;
    }

    /**
     * Puts the faction badge near the button's lower-left corner, above the previously added icon.
     */
    public void setFreactionIcon(Image faction) {
        faction.setPosition(2, 4);
        addActor(faction);
    }
}
