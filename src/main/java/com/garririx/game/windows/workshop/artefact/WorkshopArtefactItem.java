/*
 * Builds one offer row in the workshop's artefact shop, selling a pack of count units of a single
 * artefact type. The row shows the name, the pack size next to the icon, a faint enlarged copy of
 * the icon behind them, the description, a level warning when needed, the total energy price and a
 * buy button. Clicking the button first checks that the avatar has a slot for the artefact, then
 * checks the energy balance, and only then sends the purchase to the server.
 */
package com.garririx.game.windows.workshop.artefact;

import com.badlogic.gdx.graphics.Texture;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.avatar.ArtefactType;

public class WorkshopArtefactItem extends Table {

    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();

    private final WindowManager windowManager = WindowManager.getInstance();
    private final TextureAtlas atlas = assets.get("ui/workshop.atlas");
    /**
     * Pack size. It is shown as "x" plus the count, and it multiplies the unit price both on the
     * price label and in the energy check and buy command.
     */
    private final int count;

    public WorkshopArtefactItem(final ArtefactType artefactType, int count) {

        this.count = count;

        Label label = new Label(artefactType.name, new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#95DEFF")));


        Table contentTable = new Table();

        Image artefactImage = new Image(atlas.findRegion(getImageKey(artefactType)));

        // Despite its name, this label shows the pack size, for example "x5", not a price.
        Label priceLabel = new Label("x" + count, new Label.LabelStyle(assets.getFont().arialBold16, Color.valueOf("#FFCC4F")));
        Table topRight = new Table();
        topRight.defaults().space(6);

        topRight.add(priceLabel).expandY();
        topRight.add(artefactImage);


        Table backgroundTable = new Table();
        TextureRegion region = atlas.findRegion(getImageKey(artefactType));
        // The filter is set on the atlas texture that the region belongs to, not only on this
        // image, so the 4x scaled copy below is drawn smoothly.
        region.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image backgroundImage = new Image(region);
        backgroundImage.setScale(4);
        backgroundImage.setColor(Color.WHITE.cpy());
        // The white tint with 0.09 alpha turns the enlarged icon into a faint watermark behind the
        // pack size and icon.
        backgroundImage.getColor().a = 0.09f;

        // The negative padding pushes the scaled image down and left. The 100x50 stack cell
        // together with setClip on contentTable crops what overflows, so the watermark stays
        // inside the row.
        backgroundTable.add(backgroundImage).padBottom(-110).padLeft(-96);


        contentTable.add(new Stack(backgroundTable, topRight)).size(100, 50).expand().left();
        contentTable.setClip(true);

        Table descTable = new Table();
        Label descLabel = new Label(artefactType.description, new Label.LabelStyle(assets.getFont().arial12, Color.WHITE));
        descLabel.setWrap(true);
        descTable.add(descLabel).width(153).row();
        AvatarData avatar = model.player.selectedAvatar;


        // The level requirement is judged against the selected avatar at the time the row is
        // built. The row does not change if the avatar levels up later.
        if (avatar.level < artefactType.minLevel){
            descTable.add(new Label(model.lang.format("window.workshop.tech.need_level", artefactType.minLevel), new Label.LabelStyle(assets.getFont().arial12, Color.RED))).growX().bottom();

        }



        contentTable.add(descTable).expandY();

        TextureRegion ar = assets.getCommonAtlas().findRegion("energy_icon_small");
        ar.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        Image im = new Image(ar);
        // The total is the unit price times the pack size, for example a price of 3 with count 5
        // shows "15".
        Label lab = new Label("" + (artefactType.price * count), new Label.LabelStyle(assets.getFont().arialBold14, Color.valueOf("#FFFD81")));
        Table priceTable = new Table();
        priceTable.defaults().space(6);
        priceTable.add(im);
        priceTable.add(lab);


        TextButton.TextButtonStyle style = new TextButton.TextButtonStyle();

        style.up = assets.getNinePatchDrawable(atlas, "blue_btn_up", 5, 5, 2, 2);
        style.down = assets.getNinePatchDrawable(atlas, "blue_btn_down", 5, 5, 2, 2);
        style.disabled = assets.getNinePatchDrawable(atlas, "blue_btn_disable", 5, 5, 2, 2);
        style.font = assets.getFont().arialBold14;
        style.fontColor = Color.WHITE;
        TextButton upgradeButton = new TextButton(model.lang.get("window.workshop.buy"), style);


        // A disabled libGDX button ignores clicks, so the listener below does not run for an
        // artefact above the avatar's level.
        if (avatar.level < artefactType.minLevel){
            upgradeButton.setDisabled(true);
        }


        upgradeButton.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                // Buying a type the avatar already holds adds to the existing slot, so the slot
                // limit only matters for a new type. For example, with availNumArtefact 2 and heal
                // and ray already held, buying shield shows the warning, while buying heal passes.
                if (avatar.getArtefactByType(artefactType.id) == null &&  avatar.artefacts.size >= avatar.availNumArtefact){

                    WarningWindow wnd = WarningWindow.create(WarningWindow.Type.INFO, "window.workshop.artefacts", "window.workshop.artefacts.no_slots_available", "window.confirm.ok");
                    windowManager.open(wnd, true);



                    return;

                }

                // The energy check uses the same pack total as the label. The command and the
                // purchase sound happen only when the check returns true.
                if ( FinanceManager.checkEnergy(avatar, artefactType.price * count)) {
                    Commander.getInstance().ArtefactActionBuy(artefactType.id, count);
                    soundSystem.fx.play("sound/fx/3. Buy.mp3");
                }




            }
        });

        Table actionTable = new Table();
        actionTable.defaults().space(10);
        actionTable.add(priceTable).row();
        actionTable.add(upgradeButton);
        contentTable.add(actionTable).expand().pad(6).padRight(10);


        Image slotBackground = new Image(assets.getNinePatchDrawable(atlas, "item_slot_bg", 5, 5, 20, 10));

        Table frameTable = new Table();
        frameTable.add(label).expandX().height(20).top().row();
        frameTable.add(contentTable).height(85).expand().growX();


        // The slot background and the name plus content table are stacked, so the nine-patch frame
        // stretches behind the whole row.
        add(new Stack(slotBackground, frameTable)).grow();
    }


    /**
     * Maps the four known artefact codes to their shop icon region names and returns null for any
     * other code. The constructor uses it for both the small icon and the watermark.
     */
    public static String getImageKey(ArtefactType artefactType){
        switch (artefactType.code) {
            case "heal":
                return "artefact_heal_item_icon";
            case "dead_ray":
                return "artefact_ray_item_icon";
            case "dynamic_shield":
                return "artefact_shield_item_icon";
            case "double_power":
                return "artefact_power_item_icon";
            default:
                return null;
        }
    }

}
