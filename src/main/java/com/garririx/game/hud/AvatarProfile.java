/*
 * Builds the player's HUD profile block from the selected avatar in the shared model: portrait
 * badge, experience bar, name in the faction colour, and an optional clan tag. The constructor
 * lays everything out at fixed offsets and sizes the group from its children. update refreshes
 * level, portrait, bar and name from the data it is given. updateClanTag reads the selected avatar
 * again to show or hide the tag and shift the name.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.GroupUtil;
import com.garririx.storage.Storage;

import io.netty.util.internal.StringUtil;
import com.badlogic.gdx.utils.Align;

public class AvatarProfile extends Group {

    private static final Model model = Model.getInstance();
    private static final Storage storage = Storage.getInstance();
    private static final Assets assets = Assets.getInstance();
    private static final TextureAtlas atlas = (TextureAtlas) assets.get("ui/hud.atlas");

    private AvatarIcon avatarIcon;
    private Image clanBg;
    private Label clanTag;
    private Label avatarName;
    private Image expLine;

    public AvatarProfile() {
        super();
        AvatarData playerAvatar = model.player.selectedAvatar;
        avatarIcon = new AvatarIcon();
        avatarIcon.updateIcon(playerAvatar);
        avatarIcon.setY(3);
        avatarIcon.setX(4);
        addActor(avatarIcon);
        clanBg = Component.getImage(atlas, "clan_tag_bg");
        clanBg.setX(100);
        clanBg.setY(65);
        addActor(clanBg);
        Actor expBg = Component.getImage(atlas, "exp_bg");
        expBg.setX(106);
        expBg.setY(44);
        addActor(expBg);
        // A nine-patch drawable lets update stretch the bar to any width.
        expLine = new Image(Component.getNinePatchDrawable(atlas, "exp_line",0,5,0,0));
        expLine.setX(111);
        expLine.setY(47);
        addActor(expLine);
        Actor expBorder = Component.getImage(atlas, "exp_border");
        expBorder.setX(105);
        expBorder.setY(44);
        addActor(expBorder);
        Label.LabelStyle nameStyle = new Label.LabelStyle();
        nameStyle.font = assets.getFont().centryGothicBold20;
        nameStyle.fontColor = Color.valueOf(storage.faction.getColor(playerAvatar.fractionId));
        avatarName = new Label(playerAvatar.name, nameStyle);
        avatarName.setX(168);
        avatarName.setY(65);
        addActor(avatarName);
        Label.LabelStyle clanTagStyle = new Label.LabelStyle(assets.getFont().centryGothicBold20, Color.WHITE);
        // The tag label is sized and placed here but not added, so it is not counted in the size
        // measured below; updateClanTag adds it only when the avatar has a tag.
        clanTag = new Label("WWW", clanTagStyle);
        clanTag.setAlignment(Align.center);
        clanTag.setWidth(48);
        clanTag.setX(108);
        clanTag.setY(65);
        this.setSize(GroupUtil.getWidth(this), GroupUtil.getHeight(this));
    }

    public Label getAvatarName() {
        return avatarName;
    }

    public void update(AvatarData avatarData) {
        avatarIcon.update(avatarData.level);
        avatarIcon.updateIcon(avatarData);
        // Width is progress times 1.25 and never negative: a progress of 40 gives a 50-pixel bar,
        // and a negative progress gives 0.
        expLine.setWidth(Math.max(avatarData.getProgressLevel() * 1.25f, 0));
        avatarName.setText(avatarData.name);
    }

    public void updateClanTag() {
        AvatarData playerAvatar = model.player.selectedAvatar;
        // A tag that is null or empty counts as none. Adding the frame and tag brings them back
        // after an earlier removal. The name sits at 168, right of the tag, or moves left to 109
        // when there is no tag.
        if (!StringUtil.isNullOrEmpty(playerAvatar.clanTag)) {
            clanTag.setText(playerAvatar.clanTag);
            addActor(clanBg);
            addActor(clanTag);
            avatarName.setX(168);
        } else {
            clanBg.remove();
            clanTag.remove();
            avatarName.setX(109);
        }
    }
}
