/*
 * Battle bar with a start-round button, four artefact slots and an escape button in one row. The
 * slots are filled from the selected avatar's first four artefacts. updateArtefacts sets which
 * slots are enabled: only filled ones and, once an artefact type id is set, only those of that
 * type with a count left. A click on an enabled slot toggles one selection flag shared by all
 * slots and reports it to the registered listener. lockArtefacts clears that flag and disables
 * every slot, and unlockButtons re-enables both buttons and applies the slot rules again.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.ArtefactData;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;

public class BattleControlPanel extends Table {

    private static final Assets assets = Assets.getInstance();
    private static final Model model = Model.getInstance();

    public Array<BattleArtefactSlot> artefactSlots = new Array<BattleArtefactSlot>();
    public ImageButton startRoundBtn;
    public ImageButton escapeBtn;

    public final Vector2 originPosition;
    public final Vector2 hidePosition;

    public BattleControlPanel() {
        super();
        originPosition = Vector2.Zero.cpy();
        hidePosition = Vector2.Zero.cpy();
        final TextureAtlas atlas = (TextureAtlas) assets.get("ui/hud.atlas");
        defaults().space(4);
        ImageButton.ImageButtonStyle startRoundBtnStyle = new ImageButton.ImageButtonStyle();
        startRoundBtnStyle.up = assets.getDrawable(atlas, "start_round_btn_up");
        startRoundBtnStyle.down = assets.getDrawable(atlas, "start_round_btn_down");
        startRoundBtn = new ImageButton(startRoundBtnStyle);
        // The start button begins disabled and greyed; lockStartRoundButton and unlockButtons
        // change that later.
        startRoundBtn.setDisabled(true);
        startRoundBtn.setColor(Color.GRAY);
        add(startRoundBtn).padRight(5).top();
        for (int i = 0; i < 4; i++) {
            final BattleArtefactSlot artefactSlot = new BattleArtefactSlot();
            artefactSlot.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A click on a disabled slot does nothing. Otherwise the shared flag flips,
                    // and the listener, if one is set, gets the slot's artefact and the new state;
                    // the artefact is null if the slot was never filled.
                    if (!artefactSlot.isDisabled()) {
                        selected = !selected;
                        if (selectArtefactListener != null) {
                            selectArtefactListener.clickArtefact(artefactSlot.getArtefact(), selected);
                        }
                    }
                }
            });
            add(artefactSlot).bottom();
            artefactSlots.add(artefactSlot);
        }
        AvatarData player = model.player.selectedAvatar;
        // An avatar with fewer than four artefacts leaves the later slots without one; artefacts
        // beyond the fourth are not shown.
        for (int i = 0, max = Math.min(player.artefacts.size, 4); i < max; i++) {
            artefactSlots.get(i).setArtefact(player.artefacts.get(i));
        }
        ImageButton.ImageButtonStyle escapeBtnStyle = new ImageButton.ImageButtonStyle();
        escapeBtnStyle.up = assets.getDrawable(atlas, "escape_battle_btn_up");
        escapeBtnStyle.down = assets.getDrawable(atlas, "escape_battle_btn_down");
        escapeBtn = new ImageButton(escapeBtnStyle);
        add(escapeBtn).padLeft(5).top();
        Array<ArtefactData> artefacts = model.player.selectedAvatar.artefacts;
        for (int i = 0, max = Math.min(4, artefacts.size); i < max; i++) {
            artefactSlots.get(i).setArtefact(artefacts.get(i));
        }
    }

    /**
     * Zero means no type filter; setArtefactId sets it and updateArtefacts reads it.
     */
    private long artefactTypeId;
    private boolean selected = false;
    private SelectArtefactListener selectArtefactListener;

    public SelectArtefactListener getSelectArtefactListener() {
        return selectArtefactListener;
    }

    public void lockArtefacts() {
        // Clearing the flag means the first click after unlocking counts as a selection again.
        selected = false;
        for (BattleArtefactSlot artefactSlot : artefactSlots) {
            artefactSlot.setDisabled(true);
        }
    }

    public void lockButtons() {
        lockStartRoundButton(true);
        escapeBtn.setDisabled(true);
        escapeBtn.setColor(Color.GRAY);
    }

    public void lockStartRoundButton(boolean disabled) {
        startRoundBtn.setDisabled(disabled);
        startRoundBtn.setColor(disabled ? Color.GRAY : Color.WHITE);
    }

    public void setArtefactId(long id) {
        artefactTypeId = id;
    }

    public void setSelectArtefactListener(SelectArtefactListener selectArtefactListener) {
        this.selectArtefactListener = selectArtefactListener;
    }

    public void unlockButtons() {
        lockStartRoundButton(false);
        escapeBtn.setDisabled(false);
        escapeBtn.setColor(Color.WHITE);
        updateArtefacts();
    }

    public void updateArtefacts() {
        for (BattleArtefactSlot artefactSlot : artefactSlots) {
            ArtefactData artefactData = artefactSlot.getArtefact();
            if (artefactData == null) {
                artefactSlot.setDisabled(true);
            } else {
                // With a type id of 3, a slot holding type 3 with count 2 is enabled, while type 3
                // with count 0, or type 5, is disabled. With an id of 0, every filled slot is
                // enabled.
                if (artefactTypeId > 0) {
                    artefactSlot.setDisabled(!(artefactSlot.getArtefact().artefactTypeId == artefactTypeId && artefactSlot.getArtefact().count > 0));
                } else {
                    artefactSlot.setDisabled(false);
                }
                artefactSlot.updateNum();
            }
        }
    }
}
