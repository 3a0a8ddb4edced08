/*
 * A clickable HUD button that shows the localized unit count and opens the units window when
 * pressed. setNumUnit supplies the label text by formatting the "unit" language key with the
 * count. The button's size is fixed by pack in the constructor, before any count is shown.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.unit.UnitsWindow;

public class UnitsPanel extends Button {

    private final Model model = Model.getInstance();
    private final Assets assets = Assets.getInstance();
    private final TextureAtlas atlas = assets.get("ui/hud.atlas");

    private Label label;

    public UnitsPanel() {
        setTransform(true);
        setStyle(new Button.ButtonStyle());
        getStyle().up = assets.getNinePatchDrawable(atlas, "army_add_bg", 15, 0, 0, 2);

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = assets.getFont().arialBold16;
        labelStyle.fontColor = Color.WHITE;
        label = new Label("", labelStyle);
        label.setAlignment(Align.center);

        // The label gets a fixed 80-pixel cell aligned to the right, with 4 pixels of right
        // padding.
        add(label).expandX().width(80).right().padRight(4);

        pack();

        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each click builds a new UnitsWindow and hands it to the window manager.
                WindowManager.getInstance().open(new UnitsWindow());
            }
        });
    }

    public void setNumUnit(int numUnit) {
        label.setText(model.lang.format("unit", numUnit));
    }
}
