/*
 * Lists every gift in model.player.gifts as a clickable row inside a scrolling panel of fixed
 * height. Each row stacks a colour strip under a GiftPanel, which lays out the gift's rewards as
 * icon cells in the same way as ActivatedGiftWindow. Clicking a row closes this window and opens a
 * GiftWindow for that gift. Row backgrounds alternate between two colours by index.
 */
package com.garririx.game.windows.gift;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.player.PlayerGiftData;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.DefaultWindow;
import com.garririx.game.windows.WindowManager;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.avatar.ArtefactType;

import packet.Static;
import com.badlogic.gdx.utils.Align;

public class GiftSelectWindow extends DefaultWindow {

    /**
     * Static so the static nested GiftPanel, which has no outer instance, can reach the same
     * Assets.
     */
    protected static final Assets assets = Assets.getInstance();

    protected final Commander commander = Commander.getInstance();
    protected final Storage storage = Storage.getInstance();
    protected final Model model = Model.getInstance();

    /**
     * Row i takes ROW_COLORS[i % 2]: row 0 is #1A1D22, row 1 is #24282F, and row 2 starts over
     * with the first colour.
     */
    private final static Color[] ROW_COLORS = new Color[]{
            Color.valueOf("#1A1D22"), Color.valueOf("#24282F")
    };

    public GiftSelectWindow() {
        super("Ваши подарки");
    }

    @Override
    public void openHandler() {

        // Rows are built once from this array when the window opens; later changes to it do not
        // show until the window is opened again.
        final Array<PlayerGiftData> gifts = model.player.gifts;

        Table listTable = new Table();
        listTable.defaults().space(6);


        Table background = new Table();
        // The nine-patch keeps 6-pixel borders unscaled, so the panel can stretch to the list size
        // without distorting its corners.
        background.setBackground(assets.getNinePatchDrawable(assets.getWindowAtlas(), "content_background", 6, 6, 6, 6));

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#F0E9CF"));
        Label topText = new Label("Вам дарованы подарки от фракции. Выберите подарок и откройте его", labelStyle);
        topText.setAlignment(Align.center);
        topText.setWrap(true);
        getContentTable().add(topText).width(250).pad(10).padTop(20).row();

        for (int i = 0; i < gifts.size; i++) {
            // Declared final so the click listener below captures this row's gift rather than the
            // changing loop index.
            final PlayerGiftData giftData = gifts.get(i);
            Color c = ROW_COLORS[i % ROW_COLORS.length];
            // A 1x1 coloured drawable, which the Stack stretches to fill the whole row.
            Image back = new Image(assets.getColoredDrawable(1, 1, c));
            Table t = new Table();
            GiftPanel giftPanel = new GiftPanel(giftData);
            t.add(giftPanel).left();


            // Stack draws back first and the reward table on top. The listener sits on the stack,
            // so a click anywhere in the row, including the padding, opens the gift.
            Stack panel = new Stack(back, t);
            panel.addListener(new ClickListener(){
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // The current window is closed before the gift window is opened, so the two
                    // are never shown together.
                    WindowManager.getInstance().closeCurrentWindow();
                    WindowManager.getInstance().open(new GiftWindow(giftData), true);
                }
            });

            listTable.add(panel).grow().row();
        }

        // With a fixed height of 200, rows beyond that height are reached by scrolling the
        // ScrollPane.
        background.add(new ScrollPane(listTable)).growX().height(200).top();

        getContentTable().add(background).expandY().width(250).center().top().pad(10, 10, 10, 10);
    }

    /**
     * Builds one row of reward cells for a gift: crystals, energy, time warp, then artefact, each
     * shown only when its value in the gift type is positive. The atlases and storage are fetched
     * in the constructor because the nested class is static and cannot use the outer window's
     * fields.
     */
    static class GiftPanel extends Table {

        TextureAtlas atlas;
        TextureAtlas commonAtlas;
        TextureAtlas profielAtlas;
        Storage storage;

        public GiftPanel(PlayerGiftData gift) {

            atlas = assets.getWindowAtlas();
            commonAtlas = assets.getCommonAtlas();
            profielAtlas = (TextureAtlas) assets.get("ui/profile.atlas");
            storage = Storage.getInstance();

            Table table = new Table();
            table.defaults().space(6);

            // The inner table carries the cells, and pad(6) keeps them off the row's coloured
            // edge.
            this.add(table).pad(6).growX();

            Label.LabelStyle giftAmountLabelStyle = new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("EFD774"));

            Static.StaticGiftType giftType = storage.giftTypes.get(gift.giftTypeId);

            Array<Actor> items = new Array<>();

            // The crystal icon is centred by its Container over the slot frame; crystals of 50
            // show "x50".
            if (giftType.getCrystals() > 0) {
                Stack stackSlot = new Stack();

                AtlasRegion icon = profielAtlas.findRegion("slot");
                stackSlot.add(new Image(icon));
                icon = commonAtlas.findRegion("crystal_icon");

                Image crystalIcon = new Image(icon);
                stackSlot.add(new Container<Actor>(crystalIcon));
                Table crystalTable = new Table();
                crystalTable.add(stackSlot).row();
                String country = "x" + giftType.getCrystals();
                Label countLabel = new Label(country, giftAmountLabelStyle);
                crystalTable.add(countLabel);
                items.add(crystalTable);
            }
            if (giftType.getEnergy() > 0) {
                Stack stackSlot = new Stack();
                AtlasRegion icon = profielAtlas.findRegion("slot");
                stackSlot.add(new Image(icon));
                icon = commonAtlas.findRegion("energy_icon");
                Image energyIcon = new Image(icon);
                stackSlot.add(new Container<Actor>(energyIcon));
                Table t = new Table();
                t.add(stackSlot).row();
                String country = "x" + giftType.getEnergy();
                Label countLabel = new Label(country, giftAmountLabelStyle);
                t.add(countLabel);
                items.add(t);
            }
            // A negative getSacle selects "time_war_s", otherwise "time_warp_f"; the count is
            // always shown as "x1".
            if (giftType.getTimeWarpTypeId() > 0) {
                Static.StaticTimeWarpType timeWarpType = storage.timeWarp.get(giftType.getTimeWarpTypeId());
                AtlasRegion icon;
                icon = profielAtlas.findRegion(timeWarpType.getSacle() < 0 ? "time_war_s" : "time_warp_f");

                Image image = new Image(icon);
                Table t = new Table();
                t.add(image).row();
                Label label = new Label("x" + 1, giftAmountLabelStyle);
                t.add(label);
                items.add(t);
            }
            if (giftType.getArtefactTypeId() > 0) {
                ArtefactType artefactType = storage.artefactType.get(giftType.getArtefactTypeId());
                String code = artefactType.code;
                AtlasRegion icon;
                // Any artefact code other than the three listed falls back to "dead_ray_icon".
                switch (code) {
                    case "heal":
                        icon = profielAtlas.findRegion("heal_icon");
                        break;
                    case "dynamic_shield":
                        icon = profielAtlas.findRegion("dynamic_shield_icon");
                        break;
                    case "double_power":
                        icon = profielAtlas.findRegion("double_power_icon");
                        break;
                    default:
                        icon = profielAtlas.findRegion("dead_ray_icon");
                        break;
                }
                Table t = new Table();
                Image image = new Image(icon);
                t.add(image).row();
                String country = "x" + giftType.getArtefactCounts();
                Label countLabel = new Label(country, giftAmountLabelStyle);
                t.add(countLabel);
                items.add(t);
            }
            // Cells go into a single row, since row() is never called on table.
            for (int i = 0; i < items.size; i++) {
                table.add(items.get(i)).space(6);
            }
        }
    }

}
