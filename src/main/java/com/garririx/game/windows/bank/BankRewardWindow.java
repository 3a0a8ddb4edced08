/*
 * Shows a confirmation for a completed payment. When the window opens it plays a sound and looks
 * up the bought bank position by the payment's position id. It then fills the content table with a
 * reward image beside a wrapped, color-marked message giving the crystal count and any bonus.
 */
package com.garririx.game.windows.bank;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.game.windows.DefaultWindow;

import packet.Payment;
import packet.Static;

public class BankRewardWindow extends DefaultWindow {

    private Payment.PaymentDto dto;

    public BankRewardWindow(Payment.PaymentDto dto) {
        super("Банк");
        this.dto = dto;
    }

    @Override
    public void openHandler() {
        soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");

        Static.StaticBankPosition position = storage.bank.get(dto.getPositionId());

        Table table = new Table();
        table.defaults().space(20f);

        getContentTable().add(table).expand().padLeft(20f).padRight(20f).padTop(10f).padBottom(10f);

        table.add(new Image(assets.getCommonAtlas().findRegion("bank_reward"))).padRight(10f);

        Table textTable = new Table();

        Label.LabelStyle headerStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#EFD774"));
        textTable.add(new Label("Поздравляем!", headerStyle)).padBottom(10f).row();

        Color colorCrystal = Color.valueOf("#B5FFFF");
        Color colorWhite = Color.valueOf("#F0E9CF");

        // Color.toString() yields eight hex digits, so "#B5FFFF" becomes the markup tag
        // [#b5ffffff]; the off-white tag after the number switches back to the body color.
        String textContent = String.format("[#%s]Вы приобрели [#%s]%d[#%s] кристаллов, теперь о вас будут слагать легенды!",
                colorWhite.toString(), colorCrystal.toString(), position.getCrystals(), colorWhite.toString());

        // The bonus sentence is appended only when the extra amount is positive.
        if(position.getExtraCrystals() > 0){
            textContent += String.format("\n\nБонус покупки: [#%s]%d[#%s] кристаллов", colorCrystal.toString(), position.getExtraCrystals(), colorWhite.toString());
        }

        Label.LabelStyle textStyle = new Label.LabelStyle(assets.getFont().arial16, Color.WHITE);
        // Markup is switched on in the font's shared data, so every label drawn with this font
        // parses bracket tags from this point on.
        textStyle.font.getData().markupEnabled = true;
        Label textLabel = new Label(textContent, textStyle);
        // Wrapping takes effect because the cell below fixes the label's width at 250.
        textLabel.setWrap(true);

        textTable.add(textLabel).width(250f);

        table.add(textTable).expand().top();
    }
}
