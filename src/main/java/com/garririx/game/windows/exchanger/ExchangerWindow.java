/*
 * Shows the crystal-to-energy exchanger. On open it adds a hint and one clickable row for each
 * static exchanger position. A row shows the crystal price, an arrow, and the energy amount with a
 * smaller bonus line under it. Clicking a row checks the player's crystals and then asks for
 * confirmation; on confirm it sends the exchange request, plays a sound and closes the current
 * window. Pressed rows are drawn through a tint shader that is loaded in openHandler.
 */
package com.garririx.game.windows.exchanger;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Colors;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

import packet.Static;

public class ExchangerWindow extends DefaultWindow {
    private final WindowManager windowManager;
    /**
     * Tint shader shared by all rows and applied in ExchangerPosition.draw while a row is pressed.
     */
    private ShaderProgram shader;

    public ExchangerWindow() {
        super("Обменник");
        windowManager = WindowManager.getInstance();
    }

    @Override
    public void closeHandler() {
        super.closeHandler();
    }

    @Override
    public void openHandler() {
        // ExchangerPosition.draw reads this field whenever a row is pressed, so it has to be set
        // before the rows are shown.
        shader = assets.get("tint_shader");

        Label.LabelStyle hintStyle = new Label.LabelStyle(assets.getFont().arial14, Color.valueOf("#F0E9CF"));

        Label hint = new Label("Позиции могут иметь базовый бонус, общая сумма энергии увеличивается на 5% за каждый уровень", hintStyle);
        hint.setWrap(true);
        getContentTable().add(hint).width(252).padTop(20).row();

        Table table = new Table();
        table.defaults().space(6);
        table.setBackground(assets.getNinePatchDrawable(assets.getWindowAtlas(), "content_background", 10,10,10,10));
        getContentTable().add(table).growX().pad(20, 20, 10, 20);

        // One row for each position, in the order getAll returns them.
        for (Static.StaticExchangerPosition sep : storage.exchanger.getAll()) {
            table.add(new ExchangerPosition(sep)).growX().row();
        }
    }

    class ExchangerPosition extends Button {
        public ExchangerPosition(Static.StaticExchangerPosition sep) {
            defaults().space(10);

            TextureAtlas common = assets.getCommonAtlas();

            ButtonStyle style = new ButtonStyle();
            style.up = assets.getDrawable(common, "exchanger_pos");
            setStyle(style);

            pad(4);

            Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.WHITE);
            Label crystals = new Label(String.valueOf(sep.getCrystals()), labelStyle);
            crystals.setAlignment(Align.right);
            add(crystals).width(32).right();
            add(new Image(common.findRegion("crystal_icon")));

            add(new Image(common.findRegion("exchanger_arrow")));

            Table sum = new Table();

            Label total = new Label(String.valueOf(sep.getCrystals()), new Label.LabelStyle(labelStyle));
            // Recolouring the copied style leaves the white crystal label untouched. The same
            // colour is reused for the bonus line below.
            Color fontColor = total.getStyle().fontColor = Colors.ENERGY_COLOR;
            sum.add(total).expandX().right().row();

            Label.LabelStyle miniStyle = new Label.LabelStyle(assets.getFont().arial14, fontColor);

            // 5% of the position's energy per avatar level above the first
            int bonusEnergy = sep.getEnergy() * 5 * (model.player.selectedAvatar.level - 1) / 100;

            // Example: crystals 10, energy 12 and avatar level 3 give a base part of "+2" and a
            // level bonus of 12*5*2/100 = 1, so the line reads "+2 +1". Integer division
            // truncates. At level 1 no level part is added. When energy does not exceed crystals
            // the base part is empty.
            String bonusString = sep.getEnergy() > sep.getCrystals() ? "+" + (sep.getEnergy() - sep.getCrystals()) : "";
            bonusString += bonusEnergy > 0 ? " +" + bonusEnergy : "";

            Label bonus = new Label(bonusString, miniStyle);
            sum.add(bonus).expandX().right();
            add(sum).width(60).right();

            add(new Image(common.findRegion("energy_icon")));

            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The confirmation dialog opens only when FinanceManager.checkCrystals accepts
                    // the position's price.
                    if (FinanceManager.checkCrystals(model.player, sep.getCrystals())) {
                        FinanceManager.showConfirmWindow(sep.getCrystals(), new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // The request carries only the position id; the row closes the
                                // current window right after sending it.
                                comander.ExchangeEnergyRequest(sep.getId());
                                soundSystem.fx.play("sound/fx/29. Exchange_crystal_to_energy.mp3");
                                windowManager.closeCurrentWindow();
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // While pressed, the row is tinted light grey through the shader's u_color uniform.
            if(isPressed()){
                batch.setShader(shader);
                shader.setUniformf("u_color", Color.LIGHT_GRAY);
            }

            super.draw(batch, parentAlpha);

            // Resets the batch to its default shader even when no tint was applied, so later
            // actors are drawn untinted.
            batch.setShader(null);
        }
    }
}
