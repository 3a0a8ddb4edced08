/*
 * Shows the player's crystal count on a background strip with an add button inside it. A click
 * anywhere in the group opens the bank window; the button has no listener of its own. The group
 * size comes from its children's bounds, so the whole strip responds to clicks.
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
import com.garririx.game.windows.bank.BankWindow;

public class CrystalPanel extends Group {
    private final Assets assets = Assets.getInstance();

    private Image bg;
    private Label label;
    private ImageButton addBtn;
    private final TextureAtlas atlas = assets.get("ui/hud.atlas");

    public CrystalPanel() {
        bg = Component.getImage(atlas, "crystal_add_bg");
        addActor(bg);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = assets.getFont().arialBold16;
        style.fontColor = Color.WHITE;
        label = new Label("", style);
        label.setX(29);
        // Centred vertically once at construction, while the label is still empty. The label's
        // height then comes from the font rather than from the later text.
        label.setY((bg.getHeight() - label.getHeight()) / 2);
        addActor(label);

        addBtn = Component.getImageButton(atlas, "add_btn");
        // Right-aligned inside the background with a 3 px inset on the right and bottom.
        addBtn.setX(bg.getWidth() - addBtn.getWidth() - 3);
        addBtn.setY(3);
        addActor(addBtn);

        // A Group starts with zero size. Giving it its children's extent lets clicks on empty
        // parts of the strip hit the group itself.
        setSize(GroupUtil.getWidth(this), GroupUtil.getHeight(this));

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                WindowManager.getInstance().open(new BankWindow());
            }
        });
    }

    public void setCrystals(int crystals) {
        // The count is shown in full decimal with no abbreviation, unlike the energy panel.
        label.setText(String.valueOf(crystals));
    }
}
