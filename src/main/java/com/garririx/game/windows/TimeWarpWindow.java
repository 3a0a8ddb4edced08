/*
 * Offers a time-warp artifact for purchase on behalf of a given avatar. openHandler picks the
 * image and description by the sign of the type's getSacle(): a negative value selects the
 * decelerating variant, and any other value selects the accelerating one. The buy button checks
 * the player's crystals against FinanceManager.PRICE_TIME_WARP and, if they suffice, opens a
 * confirmation. Confirming sends the buy command with avatarId and the type id, then closes the
 * window manager's current window and this window.
 */
package com.garririx.game.windows;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.game.managers.FinanceManager;

import packet.Static;

public class TimeWarpWindow extends DefaultWindow {

    private Static.StaticTimeWarpType type;
    private WindowManager windowManager = WindowManager.getInstance();
    /**
     * The avatar the purchase is for; the confirm sound plays only when it differs from the
     * player's selected avatar.
     */
    private long avatarId;

    public TimeWarpWindow(Static.StaticTimeWarpType type, long avatarId) {
        super("");
        this.type = type;
        this.avatarId = avatarId;
    }

    @Override
    public void closeHandler() {
        super.closeHandler();
    }

    @Override
    public void openHandler() {
        setTitle("Искривитель времени");
        Table wrapContent = new Table();
        wrapContent.defaults().space(10);
        getContentTable().add(wrapContent).expandX().padTop(10).padBottom(10);

        wrapContent.add(new Image(assets.getCommonAtlas().findRegion(type.getSacle() < 0 ? "time_warp_decel" : "time_warp_accel"))).row();

        String txtContent = "Этот артефакт " + (type.getSacle() < 0 ? "увеличет" : "уменьшит") + " время создания юнитов на 30% в течении 24 часов. Стоимость 20 кристаллов";
        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial14, Color.WHITE);
        Label label = new Label(txtContent, labelStyle);
        label.setAlignment(Align.center);
        label.setWrap(true);
        wrapContent.add(label).width(200);

        TextButton button = new TextButton("Купить", assets.getUi().buyButtonStyle);
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // When checkCrystals fails, no confirmation appears and nothing is sent.
                if (FinanceManager.checkCrystals(model.player, FinanceManager.PRICE_TIME_WARP)) {
                    FinanceManager.showConfirmWindow(FinanceManager.PRICE_TIME_WARP, new ClickListener() {
                        @Override
                        public void clicked(InputEvent inputEvent, float x, float y) {
                            if (model.player.selectedAvatar.id != avatarId) {
                                soundSystem.fx.play(type.getSacle() < 0 ? "sound/fx/26. Buy_time_slower.mp3" : "sound/fx/25. Buy_time_booster.mp3");
                            }
                            comander.TimeWarpActionBuy(avatarId, type.getId());
                            // closeCurrentWindow closes whichever window was opened last, and
                            // closeHandler then closes this one.
                            windowManager.closeCurrentWindow();
                            closeHandler();
                        }
                    });
                }

            }
        });
        getButtonTable().add(button);
        getButtonTable().padBottom(6);
    }
}
