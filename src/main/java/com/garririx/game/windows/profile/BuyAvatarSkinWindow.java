/*
 * Runs a skin shop for the player's selected avatar. openHandler lists the skins whose fraction id
 * is 0 or matches the avatar's in a two-column scrolling grid. It also builds a right panel
 * holding a small tile-map preview, a name label and a button area. Opening the window, or
 * clicking a grid cell, calls selectSkin, which replaces the preview avatar, sets the label and
 * rebuilds the buttons as either a use button or one or two purchase buttons from
 * createPriceButtonContainer. selectSkin relies on fields created in openHandler, so it only works
 * after openHandler has run, and closeHandler disposes the map made there.
 */
package com.garririx.game.windows.profile;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.entity.Avatar;
import com.garririx.game.maps.entity.AvatarSkin;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.storage.Storage;

import java.util.List;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class BuyAvatarSkinWindow extends DefaultWindow {

    private Group avatar;
    private Label skinNameLabel;
    private Tpmap map;
    private Table buttonsTable;

    /**
     * Skin to preselect when the window opens; when null, the first listed skin is used instead.
     */
    private Static.StaticSkin selectedSkinOnOpen;

    public BuyAvatarSkinWindow(Static.StaticSkin skin) {
        super();
        selectedSkinOnOpen = skin;
    }

    /**
     * Four known tags get a localized name. Any other tag has its underscores replaced by spaces
     * and only its first letter capitalized, so "gold_knight" becomes "Gold knight". An empty tag
     * would make substring(0, 1) throw.
     */
    private String getSkinDisplayName(String skinTag) {
        return switch (skinTag) {
            case "wrestler" -> model.lang.get("skin.wrestler");
            case "std_wayland" -> model.lang.get("skin.std_wayland");
            case "std_oseon" -> model.lang.get("skin.std_oseon");
            case "marine" -> model.lang.get("skin.marine");
            default -> {
                String name = skinTag.replace("_", " ");
                yield name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
            }
        };
    }

    /**
     * Any tag starting with "std" counts as owned without a lookup; every other skin is owned only
     * when its id is in the selected avatar's skins collection.
     */
    private boolean isSkinOwned(Static.StaticSkin skin) {
        if (skin.getTag().startsWith("std")) return true;
        return model.player.selectedAvatar.skins.contains(skin.getId(), false);
    }

    private void selectSkin(Static.StaticSkin skin) {
        // All "std" tags share the skin type "std", while the atlas is still loaded per tag; for
        // example "std_oseon" loads "entity/std_oseon.atlas" with type "std".
        String skinTypeStr = skin.getTag().startsWith("std") ? "std" : skin.getTag();
        AvatarSkin avatarSkin = new AvatarSkin(assets.get("entity/" + skin.getTag() + ".atlas"), skinTypeStr);

        TextureAtlas commonAtlas = assets.getCommonAtlas();
        TextureAtlas buttonsAtlas = assets.get("ui/workshop.atlas");

        // The previous preview is removed, so repeated selections leave a single avatar in the
        // group.
        avatar.clear();
        // The preview avatar has updateSkin emptied and updatePosition pinned to (62, 64), so it
        // stays at one spot inside the 192x192 stack whatever z position it is given.
        avatar.addActor(new Avatar(model.player.selectedAvatar, map, avatarSkin) {
            @Override
            protected void updateSkin() {
            }

            @Override
            public void updatePosition(int zPos) {
                setPosition(62, 64);
            }
        });


        // Starts the downward walk animation on the preview skin.
        avatarSkin.walkDown();

        String skinDisplayName = getSkinDisplayName(skin.getTag());
        skinNameLabel.setText(skinDisplayName);

        boolean owned = isSkinOwned(skin);
        // When the previewed skin's id equals the avatar's skinId, the skin is already equipped
        // and no button is added for it.
        boolean isCurrentSkin = skin.getId() == model.player.selectedAvatar.skinId;

        // Buttons from the previous selection are removed before the new ones are added.
        buttonsTable.clear();


        // This blue nine-patch style is used only by crystal buy buttons; point buttons use the
        // "yellow-btn" style instead.
        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.up = assets.getNinePatchDrawable(buttonsAtlas, "blue_btn_up", 5, 5, 2, 2);
        buttonStyle.down = assets.getNinePatchDrawable(buttonsAtlas, "blue_btn_down", 5, 5, 2, 2);
        buttonStyle.disabled = assets.getNinePatchDrawable(buttonsAtlas, "blue_btn_disable", 5, 5, 2, 2);
        buttonStyle.font = assets.getFont().arialBold14;
        buttonStyle.fontColor = Color.WHITE;

        // An owned skin that is not equipped gets one use button 120 wide; an owned, equipped skin
        // leaves the table empty.
        if (owned) {
            if (!isCurrentSkin) {

                TextButton useSkinBtn = new TextButton(model.lang.get("window.avatar.use_skin"), getSkin(), "yellow-btn");
                useSkinBtn.addListener(new ChangeListener() {
                    @Override
                    public void changed(ChangeEvent changeEvent, Actor actor) {
                        // Sends the equip request by skin id, then closes every open window, this
                        // one included.
                        comander.EquipSkin(skin.getId());
                        WindowManager.getInstance().closeAll();
                    }
                });
                buttonsTable.add(useSkinBtn).width(120).row();
            }
        } else {

            // A price counts only when it is above zero, and the point price is read only when
            // hasPricePoint reports one. Crystals alone give a single 120-wide button. Having
            // points gives one row with an optional crystal button and a points button, each 90
            // wide. If neither price is positive, no button appears.
            boolean hasCrystal = skin.getPriceCrystal() > 0;
            boolean hasPoints = skin.hasPricePoint() && skin.getPricePoint() > 0;

            if (hasCrystal && !hasPoints) {
                Table buyButton = createPriceButtonContainer(skin.getPriceCrystal(), 1, skin.getId(), buttonStyle, commonAtlas);
                buttonsTable.add(buyButton).width(120).row();
            } else if (hasPoints) {
                Table pointsButtonTable = new Table();
                pointsButtonTable.defaults().space(6);


                if (hasCrystal) {
                    Table crystalButton = createPriceButtonContainer(skin.getPriceCrystal(), 1, skin.getId(), buttonStyle, commonAtlas);
                    pointsButtonTable.add(crystalButton).width(90);
                }


                Table pointsButton = createPriceButtonContainer(skin.getPricePoint(), 3, skin.getId(), buttonStyle, commonAtlas);
                pointsButtonTable.add(pointsButton).width(90);

                buttonsTable.add(pointsButtonTable).row();
            }
        }
    }


    /**
     * Builds a column with a price row above a buy button. currencyType 1 means crystals: a small
     * crystal icon and the blue button. currencyType 3 means points: a word after the price and
     * the yellow button. The same value is passed to BuySkin. For any other value the row shows
     * the bare price and the button does nothing.
     */
    private Table createPriceButtonContainer(int price, int currencyType, long skinId, TextButton.TextButtonStyle buttonStyle, TextureAtlas commonAtlas) {
        Table container = new Table();
        container.defaults().space(4);


        Table priceTable = new Table();
        priceTable.defaults().space(4);

        if (currencyType == 1) {

            TextureRegion crystalIcon = commonAtlas.findRegion("crystal_icon_small");
            if (crystalIcon != null) {

                // The filter is set on the whole atlas texture that holds the icon, so it also
                // affects every other region sharing that texture.
                crystalIcon.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Image crystalIconImage = new Image(crystalIcon);
                priceTable.add(crystalIconImage);
            }
        }

        // A price of 50 with type 3 gets the points suffix appended; with type 1 it stays "50".
        String priceText = price + (currencyType == 3 ? " поинта" : "");
        Label priceLabel = new Label(priceText, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFFD81")));
        priceTable.add(priceLabel);

        container.add(priceTable).row();


        TextButton buyButton = currencyType == 1 ?
                new TextButton(model.lang.get("window.workshop.buy"), buttonStyle) :
                new TextButton(model.lang.get("window.bank.exchange"), getSkin(), "yellow-btn");

        buyButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Each branch checks the balance first and opens the confirm dialog only if that
                // check passes. The purchase is sent only from the dialog's click. The crystal
                // path passes the bare price to the dialog, while the points path passes a
                // formatted message.
                if (currencyType == 1) {
                    if (FinanceManager.checkCrystals(model.player, price)) {
                        FinanceManager.showConfirmWindow(price, new ClickListener() {
                            @Override
                            public void clicked(InputEvent inputEvent, float v, float v1) {
                                soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");
                                comander.BuySkin(skinId, currencyType);
                                WindowManager.getInstance().closeAll();
                            }
                        });
                    }
                } else if (currencyType == 3) {
                    if (FinanceManager.checkPoints(model.player.selectedAvatar, price)) {
                        FinanceManager.showConfirmWindow(model.lang.format("window.bank.purchase_cost_points", price), new ClickListener() {
                            @Override
                            public void clicked(InputEvent inputEvent, float v, float v1) {
                                comander.BuySkin(skinId, currencyType);
                                WindowManager.getInstance().closeAll();
                            }
                        });
                    }
                }
            }
        });

        container.add(buyButton).width(80);
        return container;
    }

    @Override
    public void closeHandler() {
        super.closeHandler();
        // Disposes the Tpmap created in openHandler; opening the window again creates a fresh one.
        map.dispose();
    }

    @Override
    public void openHandler() {
        setTitle(model.lang.get("window.avatar.skins"));

        // Keeps only skins whose fraction id is 0 or equals the selected avatar's fraction id.
        List<Static.StaticSkin> skins = storage.skins.getSkins()
                .stream()
                .filter(s -> s.getFractionId() == 0 || s.getFractionId() == model.player.selectedAvatar.fractionId)
                .toList();

        Table main = new Table();
        main.defaults().space(10);
        getContentTable().add(main).pad(10).expand().fill();

        Table centerPartTable = new Table();
        centerPartTable.defaults().space(8).pad(2);

        ScrollPane scrollPane = new ScrollPane(centerPartTable);
        scrollPane.setFadeScrollBars(false);


        Table scrollPaneContainer = new Table();
        scrollPaneContainer.add(scrollPane).grow().padTop(0);


        main.add(scrollPaneContainer).height(300).padLeft(5).expandX();

        Table rightPanel = new Table();
        rightPanel.defaults().space(10);

        map = new Tpmap();

        Group mapGroup = new Group();
        map.display5Tiles(Storage.getInstance().zone.get(26L), 5, 6, mapGroup);
        avatar = new Group();

        // The stack draws the avatar group over the map group, so the preview appears on top of
        // the tiles.
        Stack mapStack = new Stack();
        mapStack.add(mapGroup);
        mapStack.add(avatar);

        rightPanel.add(mapStack).size(192, 192).growX().row();

        Label.LabelStyle skinNameStyle = new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#F0E9CF"));

        skinNameLabel = new Label("", skinNameStyle);
        rightPanel.add(skinNameLabel).row();

        TextureAtlas commonAtlas = assets.getCommonAtlas();

        buttonsTable = new Table();
        buttonsTable.setBackground(assets.getNinePatchDrawable(commonAtlas, "win_bg", 6, 6, 6, 6));
        buttonsTable.defaults().space(6);
        rightPanel.add(buttonsTable).grow();

        TextureAtlas profileAtlas = assets.get("ui/profile.atlas");
        main.add(new Image(assets.getDrawable(profileAtlas, "separator"))).expand().padLeft(10).padRight(10);
        main.add(rightPanel).width(200).padRight(10).expand().fill();


        Label.LabelStyle skinItemLabelStyle = new Label.LabelStyle(assets.getFont().arial12, Color.valueOf("#F0E9CF"));
        // Picks the skin given to the constructor first, otherwise the first filtered skin,
        // otherwise null when the list is empty. A skin given to the constructor is used even if
        // the filter dropped it.
        Static.StaticSkin firstSkin = selectedSkinOnOpen == null ? skins.isEmpty() ? null : skins.get(0) : selectedSkinOnOpen;
        // At least four cells are made, so the grid always shows two rows; cells beyond the list
        // get only the background.
        for (int i = 0; i < Math.max(skins.size(), 4); i++) {

            Stack rootSkinItem = new Stack();
            rootSkinItem.add(new Image(commonAtlas.findRegion("win_bg")));

            VerticalGroup skinItem = new VerticalGroup();
            skinItem.setTouchable(Touchable.enabled);
            skinItem.align(Align.center);
            skinItem.space(6).setTransform(true);

            if (i < skins.size()) {
                Static.StaticSkin skin = skins.get(i);

                Label skinTypeLabel = new Label(getSkinDisplayName(skin.getTag()), skinItemLabelStyle);
                skinTypeLabel.setAlignment(Align.center);
                skinItem.addActor(skinTypeLabel);

                Image skinIcon = new Image(commonAtlas.findRegion(skin.getTag() + "_icon"));
                Container<Image> skinIconContainer = new Container<>(skinIcon);
                skinIconContainer.size(80);
                skinItem.addActor(skinIconContainer);

                skinItem.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent inputEvent, float v, float v1) {
                        // Stops the fades on every grid cell and restores full opacity, then fades
                        // the clicked cell to 0.8, so only one cell looks selected.
                        for (Cell<?> cell : centerPartTable.getCells()) {
                            cell.getActor().clearActions();
                            cell.getActor().getColor().a = 1;
                        }
                        rootSkinItem.addAction(Actions.alpha(0.8F, 0.3F, com.badlogic.gdx.math.Interpolation.pow4Out));
                        selectSkin(skin);
                    }
                });

                // Compares ids to dim the preselected cell to 0.8, matching the highlight a click
                // gives.
                if (firstSkin == null && i == 0) {
                    rootSkinItem.getColor().a = 0.8F;
                } else if (firstSkin != null && firstSkin.getId() == skin.getId()) {
                    rootSkinItem.getColor().a = 0.8F;
                }
            }


            rootSkinItem.add(skinItem);
            centerPartTable.add(rootSkinItem).size(120, 140);

            // two skins per row
            if ((i + 1) % 2 == 0) {
                // With i starting at 0, a row break follows every second cell, for example after i
                // = 1 and i = 3.
                centerPartTable.row();
            }

        }

        // Fills the preview, label and buttons for the preselected skin; with no skins the right
        // panel stays empty.
        if (firstSkin != null) {
            selectSkin(firstSkin);
        }

    }

}
