/*
 * Draws one equipped-artefact slot with four looks: held and usable, held but locked, empty and
 * locked, or empty. update() clears the slot and rebuilds its children from the given ArtefactData
 * and the current locked flag. One click listener serves every look. On a locked slot it offers to
 * buy another slot for crystals; on a filled unlocked slot it asks before throwing the artefact
 * away; on an empty unlocked slot it does nothing. While the slot is pressed, draw() tints it
 * through a shader.
 */
package com.garririx.game.windows.workshop.artefact;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.player.PlayerData;
import com.garririx.game.managers.FinanceManager;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.sound.SoundSystem;
import com.garririx.storage.avatar.ArtefactType;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;

public class WorkshopArtefactSlot extends Table {

    private final Assets assets = Assets.getInstance();
    private final Commander commander = Commander.getInstance();
    private final Model model = Model.getInstance();
    private final SoundSystem soundSystem = SoundSystem.getInstance();

    private final WindowManager windowManager = WindowManager.getInstance();
    private final TextureAtlas atlas = assets.get("ui/workshop.atlas");


    /**
     * This is replaced on every update(), and the click handler reads it when clicked, so the
     * throw-away action uses the latest artefact's id.
     */
    private ArtefactData artefactData;
    private ClickListener clickListener;

    private Image artefactIcon;
    private Image background;


    /**
     * Id of the type whose icon is in artefactIcon, so update() builds a new icon only on a type
     * change. It starts at 0 before any artefact is shown.
     */
    private long artefactTypeId = 0;
    private ShaderProgram shader;
    /**
     * The click handler and the next update() read this flag, so changing it alone does not redraw
     * the slot.
     */
    private boolean locked;


    public WorkshopArtefactSlot(ArtefactData artefactData, boolean locked) {

        this.artefactData = artefactData;
        this.locked = locked;

        // Tint shader that draw() applies only while the slot is pressed.
        shader = assets.get("tint_shader");

        background = new Image(assets.getNinePatchDrawable(atlas, "category_slot_bg", 5, 5, 5, 5));

        update(artefactData);





        clickListener = new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {


                PlayerData player = model.player;
                AvatarData avatarData = player.selectedAvatar;

                if (WorkshopArtefactSlot.this.locked) {


                    int price;
                    // The slot price depends on how many slots are open: under 2 uses the
                    // second-slot price, otherwise the third-slot price. For example,
                    // availNumArtefact 1 asks for PRICE_ARTEFACT_SLOT_2_PRICE.
                    if (avatarData.availNumArtefact < 2) {
                        price = FinanceManager.PRICE_ARTEFACT_SLOT_2_PRICE;
                    } else {
                        price = FinanceManager.PRICE_ARTEFACT_SLOT_3_PRICE;
                    }
                    final int needCrystals = price;

                    FinanceManager.showConfirmWindow(model.lang.format("window.workshop.buy_slot", price),



                        new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                // The confirm window closes and the buy-slot command is sent only
                                // when the crystal check returns true. The slot stays locked on
                                // screen until the panel calls setLocked and update.
                                if (FinanceManager.checkCrystals(player, needCrystals)) {

                                    windowManager.closeCurrentWindow();
                                    commander.ArtefactActionBuySlot();
                                    soundSystem.fx.play("sound/fx/28. Buy_crystal.mp3");
                                }
                            }
                        }


                    );






                } else {

                    // Only a filled unlocked slot offers removal. The warning's action button
                    // closes the window and sends the remove command for the artefact's id.
                    if (WorkshopArtefactSlot.this.artefactData != null) {


                        final WarningWindow wnd = WarningWindow.create(WarningWindow.Type.INFO, "window.workshop.artefacts", "window.workshop.artefacts.throw_message", "window.workshop.artefacts.throw");
                        wnd.setActionlistener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {

                                wnd.closeHandler();

                                commander.ArtefactActionRemove(WorkshopArtefactSlot.this.artefactData.id);
                                soundSystem.fx.play("sound/fx/4. Sell.mp3");

                            }
                        });


                        windowManager.open(wnd, true);
                        return;

                    }
                }


            }
        };

        addListener(clickListener);
    }


    @Override
    public void draw(Batch batch, float parentAlpha) {


        // isVisualPressed is true while the slot is held down, so only then is the light-grey tint
        // applied.
        if (clickListener.isVisualPressed()) {
            batch.setShader(shader);
            shader.setUniformf("u_color", Color.LIGHT_GRAY);
        }


        super.draw(batch, parentAlpha);
        // The shader is reset after every draw, pressed or not, so actors drawn later use the
        // batch's default shader.
        batch.setShader(null);
    }


    /**
     * Only stores the flag; call update() afterwards to rebuild the layout.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void update(ArtefactData data) {

        this.artefactData = data;


        // reset() removes the previous children and cells, so each update builds the slot from
        // scratch instead of stacking new layers on the old ones.
        reset();

        Label.LabelStyle labelStyle = new Label.LabelStyle(assets.getFont().arial12, Color.WHITE);


        if (artefactData != null) {

            ArtefactType artefactTypeSnapshot = artefactData.getType();

            // the icon is only recreated when the artefact type changes
            if (artefactTypeId != artefactTypeSnapshot.id){


                switch (artefactTypeSnapshot.code) {


                    case "heal":
                        artefactIcon = new Image(atlas.findRegion("artefact_heal_icon"));
                        break;
                    case "dead_ray":
                        artefactIcon = new Image(atlas.findRegion("artefact_ray_icon"));
                        break;
                    case "dynamic_shield":
                        artefactIcon = new Image(atlas.findRegion("artefact_shield_icon"));

                        break;
                    case "double_power":
                        artefactIcon = new Image(atlas.findRegion("artefact_power_icon"));

                        break;

                    default:
                        break;
                }


            }



            artefactTypeId = artefactTypeSnapshot.id;

            Table info = new Table();
            Table countTable = new Table();
            countTable.setBackground(assets.getNinePatchDrawable(atlas, "artefact_num_place", 6, 6, 2, 4));


            // The count badge sits in the top-right corner over the icon.
            countTable.add(new Label("x" + artefactData.count, labelStyle));
            info.add(countTable).width(40).expand().top().right().pad(2).row();


            // An unlocked filled slot shows the throw-away caption on a bottom line at full
            // opacity.
            if (!locked) {
                Image line = new Image(assets.getDrawable(atlas, "artefact_bottom_line"));
                Label delete = new Label(model.lang.get("window.workshop.artefacts.throw"), labelStyle);
                delete.setAlignment(Align.center);
                info.add(new Stack(line, delete)).expand().bottom();

                artefactIcon.getColor().a = 1f;
                add(new Stack(background, artefactIcon, info));

            } else {

                // A locked filled slot dims the icon and info to 0.6 alpha and adds the lock icon
                // on top.
                artefactIcon.getColor().a = 0.6f;


                info.getColor().a = 0.6f;

                add(new Stack(background, artefactIcon, info, new Container(new Image(atlas.findRegion("lock_btn_icon")))));
            }


        } else {
            // An empty slot shows only the lock icon when locked, or a fixed text label when open.
            // Both are grown to fill the cell.
            if (locked) {

                Image icon = new Image(atlas.findRegion("lock_btn_icon"));
                artefactIcon = icon;
                Container lockIconContainer = new Container(icon);
                add(new Stack(background, lockIconContainer)).grow();
            } else {
                Label text = new Label("Пусто", labelStyle);
                add(new Stack(background, new Container(text))).grow();
            }
        }








    }







}
