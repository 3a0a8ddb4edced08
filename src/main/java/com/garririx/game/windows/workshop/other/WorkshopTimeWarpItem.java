/*
 * Builds the single time warp shop row. Its title, hour text, description and displayed price are
 * fixed in code rather than read from a type. The icon and its faint scaled backdrop are layered
 * as in the shield row. The type is fetched from Storage once, by the key acceleration, and its id
 * is what the buy command sends. A purchase goes through the crystal check and confirm window
 * priced at FinanceManager.PRICE_TIME_WARP, then closes the windows and sends the command.
 */
package com.garririx.game.windows.workshop.other;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;

import packet.Static;

public class WorkshopTimeWarpItem extends Table {
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final Storage storage = Storage.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();
    private final Commander commander = Commander.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();
    private final TextureAtlas atlas = assets.get("ui/workshop.atlas");

    public WorkshopTimeWarpItem() {
        String title = "Искривитель времени";
        Label titleLabel = new Label(title, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#95DEFF")));

        Table uhLeftTable = new Table();
        Image uhLeftHourImage = new Image(atlas.findRegion("time_warp_icon"));
        // The hour text is fixed rather than formatted through the language table.
        String hourText = "24 часа";
        Label uhLeftHourLabel = new Label(hourText, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFCC4F")));
        Table stack1 = new Table();
        stack1.add(uhLeftHourImage).expandY().top();
        Table stack2 = new Table();
        stack2.add(uhLeftHourLabel).expandY().bottom();

        // Large faded copy of the icon as a backdrop
        Table stack3 = new Table();
        TextureRegion timeWarpIcon = atlas.findRegion("time_warp_icon");
        timeWarpIcon.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image timeWarpIconImage = new Image(timeWarpIcon);
        // Scaling leaves the layout size unchanged, so the four-times icon overflows its cell. The
        // negative pads shift it down and left, and the clip on uhLeftTable cuts it off.
        timeWarpIconImage.setScale(4);
        timeWarpIconImage.setColor(Color.WHITE.cpy());
        timeWarpIconImage.getColor().a = 0.1f;
        stack3.add(timeWarpIconImage).padBottom(-125).padLeft(-100);
        // The backdrop is painted first, then the icon at the top and the label at the bottom, in
        // one 100 by 50 area.
        uhLeftTable.add(new Stack(stack3, stack1, stack2)).expand().left().size(100, 50);
        uhLeftTable.setClip(true);

        Table descriptionTable = new Table();
        descriptionTable.defaults().space(2);
        Label upCenterTableLabel = new Label("Искривитель времени уменьшит время создания юнитов на 30% в течении 24 часов.", new Label.LabelStyle(assets.getFont().arial12, Color.WHITE));
        upCenterTableLabel.setWrap(true);
        descriptionTable.add(upCenterTableLabel).width(153).row();
        uhLeftTable.add(descriptionTable).expand().left();

        // Only the price label uses this number. The crystal check and the confirm window below
        // take FinanceManager.PRICE_TIME_WARP instead.
        int price = 20;
        TextureRegion bottomLeftTableImageRegion = assets.getCommonAtlas().findRegion("crystal_icon_small");
        bottomLeftTableImageRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image bottomLeftTableImage = new Image(bottomLeftTableImageRegion);
        Label bottomLeftTableLabel = new Label(String.valueOf(price), new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFFD81")));
        Table bottomLeftTable = new Table();
        bottomLeftTable.defaults().space(6);
        bottomLeftTable.add(bottomLeftTableImage);
        bottomLeftTable.add(bottomLeftTableLabel);

        TextButton.TextButtonStyle btnBuyStyle = new TextButton.TextButtonStyle();
        btnBuyStyle.up = assets.getNinePatchDrawable(atlas, "blue_btn_up", 5, 5, 2, 2);
        btnBuyStyle.down = assets.getNinePatchDrawable(atlas, "blue_btn_down", 5, 5, 2, 2);
        btnBuyStyle.disabled = assets.getNinePatchDrawable(atlas, "blue_btn_disable", 5, 5, 2, 2);
        btnBuyStyle.font = assets.getFont().arialBold14;
        btnBuyStyle.fontColor = Color.WHITE;

        // Looked up once by the key acceleration when the row is built; the confirm handler uses
        // the id of this captured result.
        final Static.StaticTimeWarpType timeWarpType = storage.timeWarp.get("acceleration");
        TextButton btnBuy = new TextButton(model.lang.get("window.workshop.buy"), btnBuyStyle);
        // A plain ClickListener runs on every click. No disabled state is set on this button, so
        // each click reaches the crystal check.
        btnBuy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When the crystal check fails, nothing further happens here. Otherwise the
                // confirm window opens with PRICE_TIME_WARP passed as its price.
                if (FinanceManager.checkCrystals(model.player, FinanceManager.PRICE_TIME_WARP)) {
                    FinanceManager.showConfirmWindow(FinanceManager.PRICE_TIME_WARP, new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Both window closings run before the command is sent; this handler
                            // plays no purchase sound.
                            windowManager.closeCurrentWindow();
                            windowManager.closeAll();
                            // The avatar id is read from the model at confirm time.
                            commander.TimeWarpActionBuy(model.player.selectedAvatar.id, timeWarpType.getId());
                        }
                    });
                }
            }
        });

        Table btnBuyRightCell = new Table();
        btnBuyRightCell.defaults().space(10);
        btnBuyRightCell.add(bottomLeftTable).row();
        btnBuyRightCell.add(btnBuy);

        uhLeftTable.add(btnBuyRightCell).expand().pad(6).padRight(10);

        Image itemBg = new Image(assets.getNinePatchDrawable(atlas, "item_slot_bg", 5, 5, 20, 10));
        Table mainTable = new Table();
        mainTable.add(titleLabel).expandX().height(20).top().row();
        // The content row is fixed at 85 high, where the item and shield rows use 85 only as a
        // minimum. Wrapped text taller than that does not enlarge this row.
        mainTable.add(uhLeftTable).height(85).expand().growX();
        add(new Stack(itemBg, mainTable)).grow();
    }
}
