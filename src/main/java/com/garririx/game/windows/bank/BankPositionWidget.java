/*
 * Builds one crystal pack card from a bank position and optional store pricing. A background image
 * sets the card's size. The crystal art, count row, optional bonus line and buy caption are placed
 * in pixels relative to that background. A touch listener dims the whole card while it is pressed,
 * and best() can later lay a highlight image over its top edge.
 */
package com.garririx.game.windows.bank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.game.utils.Assets;

import com.badlogic.gdx.math.Interpolation;

import com.badlogic.gdx.pay.Information;

import packet.Static;

public class BankPositionWidget extends Group {

    private final Assets   assets = Assets.getInstance();
    private final Model    model  = Model.getInstance();
    /**
     * Kept as a field because best() places its overlay against the background's height after
     * construction.
     */
    private       Image    backImage;

    public BankPositionWidget(Static.StaticBankPosition position, Information information) {

        TextureAtlas atlas = assets.getCommonAtlas();

        backImage = new Image(atlas.findRegion("bank_position_bg"));
        addActor(backImage);

        Image crystal = new Image(atlas.findRegion("bank_crystal"));
        // Centered horizontally and flush with the top; e.g. a 200-wide background and an 80-wide
        // crystal give x = 60.
        crystal.setX((backImage.getWidth() - crystal.getWidth()) / 2);
        crystal.setY(backImage.getHeight() - crystal.getHeight());

        addActor(crystal);

        Table countTable = new Table();
        countTable.defaults().space(6);

        Label.LabelStyle crystalStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#B5FFFF"));
        countTable.add(new Label(String.valueOf(position.getCrystals()), crystalStyle)).left().expandX();

        Label.LabelStyle crystalLabelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#00A1FB"));
        countTable.add(new Label(model.lang.get("window.bank.crystals"), crystalLabelStyle)).right().expandX();

        // pack() must run before centering, because the table's width is zero until it has
        // measured its two labels.
        countTable.pack();
        countTable.setPosition((backImage.getWidth() - countTable.getWidth()) / 2, 46f);

        addActor(countTable);

        // The bonus line is added only for a positive extra amount; zero or a negative amount adds
        // nothing.
        if(position.getExtraCrystals() > 0){

            Label.LabelStyle bonusCrystalStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FEF787"));
            Label bonusLabel = new Label("+" + position.getExtraCrystals() + " " + model.lang.get("window.bank.bonus"), bonusCrystalStyle);
            // Right-aligned with a 14-pixel margin; the label's width is already known here
            // because it was built with its text.
            bonusLabel.setPosition(backImage.getWidth() - bonusLabel.getWidth() - 14f, 31f);

            addActor(bonusLabel);
        }

        Label.LabelStyle buyStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE);
        String buyLabel = model.lang.get("window.bank.buy");
        // Without store information the caption is only the localized buy word, with no price in
        // front of it.
        if (information != null) {
            buyLabel = information.getLocalPricing() + " " + model.lang.get("window.bank.buy");
        }
        Label buyIt = new Label(buyLabel, buyStyle);
        buyIt.setPosition((backImage.getWidth() - buyIt.getWidth()) / 2, 3f);

        addActor(buyIt);

        // The group takes the background's size, so layouts and hit tests see the full card
        // bounds.
        setSize(backImage.getWidth(), backImage.getHeight());

        addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                // Clearing first stops a fade that is still running from fighting the new one when
                // the card is tapped quickly.
                BankPositionWidget.this.clearActions();
                BankPositionWidget.this.addAction(Actions.alpha(0.8f, 0.3f, Interpolation.fade));
                // Returning true claims the touch, so touchUp is then delivered to this listener.
                return true;
            }

            @Override
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                BankPositionWidget.this.clearActions();
                BankPositionWidget.this.addAction(Actions.alpha(1.0f, 0.3f, Interpolation.fade));
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void best(){

        TextureAtlas atlas = assets.getCommonAtlas();

        Image bestBg = new Image(atlas.findRegion("bank_position_best"));
        // The +2 lifts the overlay two pixels above the top edge and x = -2 shifts it two pixels
        // left, so it overhangs the card; added last, it draws over the other children.
        bestBg.setY(backImage.getHeight() - bestBg.getHeight() + 2f);
        bestBg.setX(-2f);

        addActor(bestBg);
    }
}
