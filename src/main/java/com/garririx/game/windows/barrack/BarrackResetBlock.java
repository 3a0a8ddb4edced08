/*
 * Builds a framed panel that shows the player's available and used points, with a reset button
 * below them. The labels start with only their localized prefixes, and update() later appends the
 * numbers. The button field is package-visible, unlike the labels, so code in this package can
 * reach it.
 */
package com.garririx.game.windows.barrack;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;

class BarrackResetBlock extends Table {

    private final Assets   assets = Assets.getInstance();
    private final Model    model  = Model.getInstance();

    private TextureAtlas atlas = assets.get("ui/common.atlas");
    TextButton resetPointBtn;
    private Label      availPoints;
    private Label      usedPoints;

    public BarrackResetBlock() {

        setBackground(assets.getNinePatchDrawable(atlas, "element_back", 5, 5, 5, 5));

        // Spacing 6 and left padding 10 apply to every cell added below.
        defaults().space(6f).padLeft(10f);

        Label.LabelStyle descrStyle = new Label.LabelStyle();
        descrStyle.font = assets.getFont().arialBold14;
        descrStyle.fontColor = Color.valueOf("#EFD774");

        add(new Label(model.lang.get("window.barrack.points"), descrStyle)).expand().top().left().row();


        Label.LabelStyle numbersStyle = new Label.LabelStyle();
        numbersStyle.font = assets.getFont().arial14;
        numbersStyle.fontColor = Color.valueOf("#F0E9CF");


        availPoints = new Label(model.lang.get("window.barrack.points.avail"), numbersStyle);
        add(availPoints).expandX().left().row();

        usedPoints = new Label(model.lang.get("window.barrack.points.used"), numbersStyle);
        add(usedPoints).expandX().left().row();


        // expand() lets the button's cell take the space left at the bottom of the block.
        add(resetPointBtn = new TextButton(model.lang.get("window.barrack.points.reset"), assets.getUi().buyButtonStyle)).expand();
    }

    /**
     * Numbers are appended straight after the localized prefix; e.g. free = 3 and used = 12 give
     * prefix + "3" and prefix + "12/15", so used is always shown against a fixed 15.
     */
    public void update(int free, int used){

        availPoints.setText(model.lang.get("window.barrack.points.avail") + free);
        usedPoints.setText(model.lang.get("window.barrack.points.used") + used+"/15");
    }
}
