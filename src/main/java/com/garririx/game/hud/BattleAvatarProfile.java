/*
 * Battle-screen profile for one side: the avatar badge next to a name and a readiness label with
 * its icon, mirrored by the alignment value passed in. setAvatar fills the badge and name from
 * avatar data and picks the name colour. setReady switches the readiness icon. The two public
 * position vectors start at zero and this class does not use them.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.badlogic.gdx.utils.Align;

public class BattleAvatarProfile extends Table {

    private final Storage storage = Storage.getInstance();
    private final Assets assets = Assets.getInstance();
    private final Model model = Model.getInstance();

    private AvatarIcon avatarIcon;
    private Label name;
    private Label readiness;
    private ReadinessIcon readinessIcon;

    public final Vector2 originPosition;
    public final Vector2 hidePosition;

    public BattleAvatarProfile(int position) {
        super();
        // Copies of the shared zero vector, so setting these never changes the constant itself.
        originPosition = Vector2.Zero.cpy();
        hidePosition = Vector2.Zero.cpy();
        // Transform is on so that scaling or rotating the table also applies to its children.
        setTransform(true);
        avatarIcon = new AvatarIcon(position);
        Label.LabelStyle nameStyle = new Label.LabelStyle();
        nameStyle.font = this.assets.getFont().centryGothicBold20;
        name = new Label("", nameStyle);
        // The same alignment value aligns the name text and the cells of the inner table.
        name.setAlignment(position);
        Label.LabelStyle readinessStyle = new Label.LabelStyle();
        readinessStyle.font = this.assets.getFont().arial14;
        readiness = new Label(this.model.lang.get("window.battle.readiness"), readinessStyle);
        readinessIcon = new ReadinessIcon();
        Table readinessHolder = new Table();
        readinessHolder.add(readiness).expand();
        readinessHolder.add(readinessIcon).expand().padTop(2).padLeft(2);
        Table profile = new Table();
        profile.add(name).expand().align(position).row();
        profile.add(readinessHolder).expand().align(position);
        // position is an alignment value, left or right
        switch (position) {
            // Left puts the badge first with the text to its right, and right mirrors that. Any
            // other value adds neither, which leaves the table empty.
            case Align.left:
                add(avatarIcon);
                add(profile).expand().top().padLeft(4);
                break;
            case Align.right:
                add(profile).expand().top().padRight(4);
                add(avatarIcon);
                break;
        }
    }

    public void setAvatar(AvatarData avatarData) {
        avatarIcon.update(avatarData.level);
        avatarIcon.updateIcon(avatarData);
        name.setText(avatarData.name);
        // The name "Dark Illusion" gets light grey; every other name takes its faction's colour
        // from storage.
        if (avatarData.name.equals("Dark Illusion")) {
            name.getStyle().fontColor = Color.LIGHT_GRAY;
        } else {
            name.getStyle().fontColor = Color.valueOf(this.storage.faction.getColor(avatarData.fractionId));
        }
    }

    public void setReady(boolean status) {
        readinessIcon.setReady(status);
    }
}
