/*
 * Builds one workshop row for a single unit tech: a name, a clipped icon area showing the boost
 * amount, an info text with an optional level requirement, and a price with a buy/sell button. The
 * tech's displayed kind comes from the first positive stat among damage, armor and health, and
 * getNameKey, getImageKey and getValue all test them in that same order. Pressing the button sends
 * a buy or sell command through the commander. The button's look and the price shown are set
 * separately by updateStatus, which the owner calls after construction and whenever ownership may
 * have changed.
 */
package com.garririx.game.windows.workshop.tech;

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
import com.garririx.domain.avatar.UnitTechData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.Storage;
import com.garririx.storage.unit.UnitTypeData;

import packet.Static;

public class WorkshopTechItem extends Table {

    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final Storage storage = Storage.getInstance();
    private final WindowManager windowManager = WindowManager.getInstance();
    private final Commander commander = Commander.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();

    private final TextureAtlas atlas = (TextureAtlas) assets.get("ui/workshop.atlas");

    /**
     * Static tech definition this row shows, kept for the click handler, updateStatus and
     * getUnitTech.
     */
    private Static.StaticUnitTech unitTech;
    private Label price;
    /**
     * These two styles are swapped by updateStatus; only the buy style has a disabled look,
     * because an owned tech is never disabled.
     */
    private TextButton.TextButtonStyle buyBtnStyle;
    private TextButton.TextButtonStyle sellBtnStyle;
    private TextButton actionButton;

    public WorkshopTechItem(Static.StaticUnitTech unitTech) {
        this.unitTech = unitTech;

        String nameStr = getNameKey(unitTech);

        Label name = new Label(model.lang.get(nameStr), new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#95DEFF")));

        Table additionView = new Table();
        Image icon = new Image(atlas.findRegion(getImageKey(unitTech)));
        // For a tech with damage 0, armor 5 and health 10, getValue yields 5, so this reads +5 and
        // the armor icon and name are used.
        Label amount = new Label("+" + getValue(unitTech), new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#FFCC4F")));
        Table boostAmount = new Table();
        boostAmount.defaults().space(6f);
        boostAmount.add(amount).expandY();
        boostAmount.add(icon);

        Table bg = new Table();

        TextureRegion bgRegion = atlas.findRegion(getImageKey(unitTech));
        // The filter is set on the atlas page texture, so it applies to every region on that page,
        // not only this icon.
        bgRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Large faded copy of the icon drawn behind the boost amount
        Image bgIcon = new Image(bgRegion);
        bgIcon.setScale(4f);
        bgIcon.setColor(Color.WHITE.cpy());
        bgIcon.getColor().a = 0.1f;
        // Scaled by 4 and shifted by negative pads, the icon spills outside its 100x50 cell;
        // setClip on additionView below cuts it off at that table's edges.
        bg.add(bgIcon).padBottom(-125f).padLeft(-80f);

        additionView.add(new Stack(bg, boostAmount)).size(100f, 50f).expand().left();
        additionView.setClip(true);

        UnitTypeData unitTypeData = storage.unitType.get(unitTech.getUnitTypeId());
        // Unit type 0 means the tech applies to all units, so a fixed text is used, and
        // unitTypeData's name is read only for nonzero ids.
        String unit = (unitTech.getUnitTypeId() == 0) ? "всех юнитов" :  "юнита " + unitTypeData.name;

        Label info = new Label(model.lang.format("window.workshop.tech.info", unit, getValue(unitTech)), new Label.LabelStyle(assets.getFont().arial12, Color.WHITE));
        info.setWrap(true);

        Table infoView = new Table();
        infoView.defaults().space(2f);
        infoView.add(info).width(153f).row();

        // This is checked once, so the level warning reflects the avatar's level when the row was
        // built; later, updateStatus only governs the button.
        if (model.player.selectedAvatar.level < unitTech.getMinLevel()) {
            infoView.add(new Label(model.lang.format("window.workshop.tech.need_level", unitTech.getMinLevel()), new Label.LabelStyle(assets.getFont().arial12, Color.RED))).growX().bottom();
        }

        additionView.add(infoView).expandY();

        TextureRegion buyIcon = assets.getCommonAtlas().findRegion("energy_icon_small");
        buyIcon.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        Image buyImg = new Image(buyIcon);
        price = new Label(String.valueOf(unitTech.getPrice()), new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFFD81")));

        Table buyView = new Table();
        buyView.defaults().space(6f);
        buyView.add(buyImg);
        buyView.add(price);

        buyBtnStyle = new TextButton.TextButtonStyle();
        buyBtnStyle.up = assets.getNinePatchDrawable(atlas, "blue_btn_up", 5, 5, 2, 2);
        buyBtnStyle.down = assets.getNinePatchDrawable(atlas, "blue_btn_down", 5, 5, 2, 2);
        buyBtnStyle.disabled = assets.getNinePatchDrawable(atlas, "blue_btn_disable", 5, 5, 2, 2);
        buyBtnStyle.font = assets.getFont().arialBold14;
        buyBtnStyle.fontColor = Color.WHITE;

        sellBtnStyle = new TextButton.TextButtonStyle();
        sellBtnStyle.up = assets.getNinePatchDrawable(atlas, "pink_btn_up", 5, 5, 2, 2);
        sellBtnStyle.down = assets.getNinePatchDrawable(atlas, "pink_btn_down", 5, 5, 2, 2);
        sellBtnStyle.font = assets.getFont().arialBold14;
        sellBtnStyle.fontColor = Color.WHITE;

        // The text stays empty until updateStatus sets it to buy or sell.
        actionButton = new TextButton("", buyBtnStyle);
        actionButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The avatar is read at click time, so the currently selected avatar is used
                // rather than the one present at construction.
                final AvatarData avatar = model.player.selectedAvatar;

                // Cases are tested in order: an owned tech goes to a sell confirmation, then a
                // clash with another owned tech of the same parameter type shows a warning, and
                // only then is energy checked for a buy. The button itself is not restyled here;
                // updateStatus does that.
                if (avatar.hasUnitTech(unitTech.getId())) {
                    FinanceManager.showConfirmWindow(model.lang.get("window.workshop.tech.sell"), new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The confirm window closes before the command is sent. The owned
                            // record is looked up again because the sell command takes that
                            // record's id, not the static tech id.
                            windowManager.closeCurrentWindow();

                            UnitTechData unitTechData = avatar.getTechByTypeId(unitTech.getId());

                            // If the avatar no longer holds the record, nothing is sent and no
                            // sound plays.
                            if (unitTechData != null) {
                                commander.UnitTechActionSell(unitTechData.id);
                                soundSystem.fx.play("sound/fx/4. Sell.mp3");
                            }
                        }
                    });
                }
                // Only one tech per parameter type may be owned at a time
                else if (avatar.hasUnitTechByParamType(unitTech.getParamType())) {
                    WarningWindow warningWindow = WarningWindow.create(WarningWindow.Type.INFO, "window.workshop.tech", "window.workshop.tech.warn", "window.confirm.ok");
                    windowManager.open(warningWindow, true);
                }
                else if (FinanceManager.checkEnergy(avatar, unitTech.getPrice())) {
                    commander.UnitTechActionBuy(unitTech.getId());
                    soundSystem.fx.play("sound/fx/3. Buy.mp3");
                }
            }
        });

        Table infoActionView = new Table();
        infoActionView.defaults().space(10f);
        infoActionView.add(buyView).row();
        infoActionView.add(actionButton);

        additionView.add(infoActionView).expand().pad(6f).padRight(10f);

        Image bgImg = new Image(assets.getNinePatchDrawable(atlas, "item_slot_bg", 5, 5, 20, 10));

        Table mainView = new Table();
        mainView.add(name).expandX().height(20f).top().row();
        mainView.add(additionView).height(85f).expand().growX();

        add(new Stack(bgImg, mainView)).grow();
    }

    /**
     * Returns null when damage, armor and health are all zero or below; the constructor passes the
     * result straight to findRegion.
     */
    private String getImageKey(Static.StaticUnitTech unitTech) {
        if (unitTech.getDamage() > 0) return "tech_damage_icon";
        if (unitTech.getArmor() > 0) return "tech_armor_icon";
        if (unitTech.getHealth() > 0) return "tech_health_icon";

        return null;
    }

    /**
     * Uses the same precedence as getImageKey and also returns null when no stat is positive.
     */
    private String getNameKey(Static.StaticUnitTech unitTech) {
        if (unitTech.getDamage() > 0) return "window.workshop.tech.damage";
        if (unitTech.getArmor() > 0) return "window.workshop.tech.armor";
        if (unitTech.getHealth() > 0) return "window.workshop.tech.health";

        return null;
    }

    /**
     * Returns 0 in that same case, and the amount and info labels show it as is.
     */
    private int getValue(Static.StaticUnitTech unitTech) {
        if (unitTech.getDamage() > 0) return unitTech.getDamage();
        if (unitTech.getArmor() > 0) return unitTech.getArmor();
        if (unitTech.getHealth() > 0) return unitTech.getHealth();

        return 0;
    }

    public Static.StaticUnitTech getUnitTech() {
        return unitTech;
    }

    /**
     * Switches the button between sell and buy mode and shows the matching price. Owned techs are
     * always enabled so they can be sold; unowned ones are disabled while the avatar's level is
     * below the tech's minimum.
     */
    public void updateStatus(boolean hasTech) {
        AvatarData avatar = model.player.selectedAvatar;

        if (hasTech) {
            actionButton.setDisabled(false);
            actionButton.setStyle(sellBtnStyle);
            actionButton.setText(model.lang.get("window.workshop.sell"));

            // Selling refunds 70% of the price
            price.setText((int) (unitTech.getPrice() * 0.7f));
        }
        else {
            actionButton.setDisabled(avatar.level < unitTech.getMinLevel());
            actionButton.setStyle(buyBtnStyle);
            actionButton.setText(model.lang.get("window.workshop.buy"));

            price.setText(unitTech.getPrice());
        }
    }
}
