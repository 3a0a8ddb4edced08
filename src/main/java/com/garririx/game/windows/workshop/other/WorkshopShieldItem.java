/*
 * Builds one shop row for a shield type, laid out like the item rows. It adds a large faint copy
 * of the shield icon behind it and a fixed description text. The shield's action time is used both
 * as the title suffix and as the hour count. Buying runs the crystal check, the confirm window,
 * the window closing, the purchase sound and the shield buy command, in that order. The button
 * starts disabled while the selected avatar reports an active shield.
 */
package com.garririx.game.windows.workshop.other;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;

import packet.Static;

public class WorkshopShieldItem extends Table {
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();
    private final TextureAtlas atlas = assets.get("ui/workshop.atlas");

    public WorkshopShieldItem(final Static.StaticShieldType shieldType) {
        // The title is the fixed word followed by the raw action time, e.g. an action time of 8
        // gives "Щит 8".
        String title = "Щит " + shieldType.getTimeAction();
        Label titleLabel = new Label(title, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#95DEFF")));

        Table uhLeftTable = new Table();
        Image uhLeftHourImage = new Image(atlas.findRegion("shield_icon"));
        // Unlike the item rows, the action time goes to the hour format without being divided.
        String hourText = model.lang.format("hour", shieldType.getTimeAction());
        Label uhLeftHourLabel = new Label(hourText, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFCC4F")));
        Table stack1 = new Table();
        stack1.add(uhLeftHourImage).expandY().top().padTop(-10);
        Table stack2 = new Table();
        stack2.add(uhLeftHourLabel).expandY().bottom();

        // Large faded copy of the icon as a backdrop
        Table stack3 = new Table();
        TextureRegion shieldIcon = atlas.findRegion("shield_icon");
        shieldIcon.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image shieldIconImage = new Image(shieldIcon);
        // Scaling changes only how the image is drawn, not the size it asks for in layout, so the
        // four-times icon spills far past its cell. The negative pads below shift it down and
        // left, and the clip on uhLeftTable trims it.
        shieldIconImage.setScale(4);
        shieldIconImage.setColor(Color.WHITE.cpy());
        // An alpha of 0.1 on the image's own tint leaves the backdrop barely visible.
        shieldIconImage.getColor().a = 0.1f;
        stack3.add(shieldIconImage).padBottom(-145).padLeft(-120);
        // Stack paints its children in order: the faded backdrop first, then the icon at the top
        // and the hour label at the bottom, all inside one 100 by 50 area.
        uhLeftTable.add(new Stack(stack3, stack1, stack2)).expand().left().size(100, 50);
        uhLeftTable.setClip(true);

        Table descriptionTable = new Table();
        descriptionTable.defaults().space(2);
        // The description is fixed text, the same for every shield type.
        Label upCenterTableLabel = new Label("Защита от нападения, не работает на планетах фракций и врат, деактивируется при нападении на игрока. Позволяет строить армию при захваченной планете", new Label.LabelStyle(assets.getFont().arial12, Color.WHITE));
        upCenterTableLabel.setWrap(true);
        descriptionTable.add(upCenterTableLabel).width(153).row();
        uhLeftTable.add(descriptionTable).expand().left();

        TextureRegion bottomLeftTableImageRegion = assets.getCommonAtlas().findRegion("crystal_icon_small");
        // As with the icon, this filter applies to the whole page texture of the common atlas.
        bottomLeftTableImageRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image bottomLeftTableImage = new Image(bottomLeftTableImageRegion);
        Label bottomLeftTableLabel = new Label(String.valueOf(shieldType.getPrice()), new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFFD81")));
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
        final AvatarData selectedAvatar = model.player.selectedAvatar;

        TextButton btnBuy = new TextButton(model.lang.get("window.workshop.buy"), btnBuyStyle);
        btnBuy.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The confirm window opens only when the crystal check passes. A disabled button
                // never fires this change event.
                if (FinanceManager.checkCrystals(model.player, shieldType.getPrice())) {
                    FinanceManager.showConfirmWindow(shieldType.getPrice(), new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The windows close before the sound and the command, so no workshop
                            // window remains open when the request is sent.
                            windowManager.closeCurrentWindow();
                            windowManager.closeAll();
                            soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");
                            // The avatar id is read at confirm time rather than taken from the
                            // avatar captured below.
                            Commander.getInstance().ShieldActionBuy(model.player.selectedAvatar.id, shieldType.getId());
                        }
                    });
                }
            }
        });

        // Evaluated once, when the row is built. The button does not re-enable by itself if the
        // shield runs out while the row is on screen.
        btnBuy.setDisabled(selectedAvatar.shieldIsActive());

        Table btnBuyRightCell = new Table();
        btnBuyRightCell.defaults().space(10);
        btnBuyRightCell.add(bottomLeftTable).row();
        btnBuyRightCell.add(btnBuy);

        uhLeftTable.add(btnBuyRightCell).expand().pad(6).padRight(10);

        Image itemBg = new Image(assets.getNinePatchDrawable(atlas, "item_slot_bg", 5, 5, 20, 10));
        Table mainTable = new Table();
        mainTable.add(titleLabel).expandX().height(20).top().row();
        // minHeight lets the row grow past 85 when the long description wraps onto more lines.
        mainTable.add(uhLeftTable).expand().growX().minHeight(85);
        add(new Stack(itemBg, mainTable)).grow();
    }
}
