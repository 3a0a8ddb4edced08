/*
 * Builds one shop row for a server-defined item type. The row has a title, an icon with an hour
 * count, a wrapped description, a crystal price and a buy button, all layered over a nine-patch
 * slot background. An enabled button runs the crystal check and then the confirm window.
 * Confirming closes the windows, plays the purchase sound and sends the item buy command for the
 * selected avatar. The button starts disabled, judged once at construction, while the avatar holds
 * an unexpired item of this type.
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

public class WorkshopItem extends Table {
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();
    /**
     * Fetched from Assets by path for each instance. Every region and nine-patch below comes from
     * this atlas, except the crystal icon.
     */
    private final TextureAtlas atlas = assets.get("ui/workshop.atlas");

    public WorkshopItem(final Static.StaticItemType itemType) {
        String title = itemType.getName();
        Label titleLabel = new Label(title, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#95DEFF")));

        Table uhLeftTable = new Table();
        // The region name is the type code in lower case, so a code ABC needs a region abc in the
        // workshop atlas. TextureAtlas.findRegion returns null when no region has that name.
        Image uhLeftHourImage = new Image(atlas.findRegion(itemType.getCode().toLowerCase()));
        // The duration is divided by 60 before it is passed to the hour format, e.g. 120 becomes
        // 2.
        String hourText = model.lang.format("hour", itemType.getDuration() / 60);
        Label uhLeftHourLabel = new Label(hourText, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFCC4F")));
        Table stack1 = new Table();
        stack1.add(uhLeftHourImage).expandY().top().padTop(-4);
        Table stack2 = new Table();
        stack2.add(uhLeftHourLabel).expandY().bottom();
        // Stack gives both tables the same 100-wide area and draws the second over the first. The
        // icon therefore sits at the top and the hour label at the bottom of one shared area.
        uhLeftTable.add(new Stack(stack1, stack2)).expand().left().width(100);
        // Clipping hides whatever is drawn outside this table's bounds.
        uhLeftTable.setClip(true);

        String description = itemType.getDescription();
        Table descriptionTable = new Table();
        descriptionTable.defaults().space(2);
        Label upCenterTableLabel = new Label(description, new Label.LabelStyle(assets.getFont().arial12, Color.WHITE));
        upCenterTableLabel.setWrap(true);
        descriptionTable.add(upCenterTableLabel).width(153).row();
        uhLeftTable.add(descriptionTable).expand().left();

        TextureRegion bottomLeftTableImageRegion = assets.getCommonAtlas().findRegion("crystal_icon_small");
        // The filter is set on the whole atlas page texture behind the region, so it affects every
        // region on that page, not only this icon.
        bottomLeftTableImageRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image bottomLeftTableImage = new Image(bottomLeftTableImageRegion);
        Label bottomLeftTableLabel = new Label(String.valueOf(itemType.getPrice()), new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFFD81")));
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
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The confirm window opens only when the crystal check passes; otherwise nothing
                // further happens here. A disabled Button ignores clicks, so this change handler
                // does not run while the item is in effect.
                if (FinanceManager.checkCrystals(model.player, itemType.getPrice())) {
                    FinanceManager.showConfirmWindow(itemType.getPrice(), new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // Both calls run before the sound and the command, so the confirm
                            // window and the workshop are closed when the purchase is sent.
                            windowManager.closeCurrentWindow();
                            windowManager.closeAll();
                            soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");
                            // The avatar id is read from the model at confirm time, not from the
                            // avatar captured for the disabled check.
                            Commander.getInstance().ItemActionBuy(model.player.selectedAvatar.id, itemType.getId());
                        }
                    });
                }
            }
        });

        // Disabled while an already bought item of this type is still in effect
        btnBuy.setDisabled(selectedAvatar.items.containsKey(itemType.getId()) && (model.getServerTime() < selectedAvatar.items.get(itemType.getId()).effectEndTime));

        Table btnBuyRightCell = new Table();
        btnBuyRightCell.defaults().space(10);
        btnBuyRightCell.add(bottomLeftTable).row();
        btnBuyRightCell.add(btnBuy);

        uhLeftTable.add(btnBuyRightCell).expand().pad(6).padRight(10);

        Image itemBg = new Image(assets.getNinePatchDrawable(atlas, "item_slot_bg", 5, 5, 20, 10));
        Table mainTable = new Table();
        mainTable.add(titleLabel).expandX().height(20).top().row();
        // minHeight lets this row grow taller than 85 when the wrapped description needs more
        // lines.
        mainTable.add(uhLeftTable).expand().growX().minHeight(85);
        add(new Stack(itemBg, mainTable)).grow();
    }
}
