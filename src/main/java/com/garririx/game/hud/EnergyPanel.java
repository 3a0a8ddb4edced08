/*
 * Shows the player's energy on a background strip with an add button. Any click on the group opens
 * the exchanger window. The layout matches the crystal panel, except that the label sits one pixel
 * lower and large values are shortened with a "k" suffix.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.GroupUtil;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.exchanger.ExchangerWindow;

public class EnergyPanel extends Group {
    private final Assets assets = Assets.getInstance();

    private Image bg;
    private Label label;
    private ImageButton addBtn;

    private final TextureAtlas atlas = assets.get("ui/hud.atlas");

    public EnergyPanel() {
        bg = Component.getImage(atlas, "energy_add_bg");
        addActor(bg);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = assets.getFont().arialBold16;
        style.fontColor = Color.WHITE;
        label = new Label("", style);
        label.setX(29);
        // Centred on the empty label at construction, then nudged down one pixel.
        label.setY((bg.getHeight() - label.getHeight()) / 2 - 1);
        addActor(label);

        addBtn = Component.getImageButton(atlas, "add_btn");
        addBtn.setX(bg.getWidth() - addBtn.getWidth() - 3);
        addBtn.setY(3);
        addActor(addBtn);

        // Sized to its children so a click anywhere on the strip reaches the group's listener.
        setSize(GroupUtil.getWidth(this), GroupUtil.getHeight(this));

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WindowManager.getInstance().open(new ExchangerWindow());
            }
        });
    }

    public void setEnergy(int energy) {
        // Values from 100000 up are cut by integer division: 123456 shows as "123k" and 100999 as
        // "100k". 99999 and anything below, including negatives, are shown in full.
        if(energy >= 100000)
            label.setText(energy / 1000 + "k");
        else
            label.setText(String.valueOf(energy));
    }
}
