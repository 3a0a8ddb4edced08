/*
 * Builds a round avatar badge from the HUD atlas: the portrait, a frame over it, and a small level
 * plate with a centred number in one corner. The group's size is measured from its children once,
 * at construction. The position constructor only moves the plate between corners. update and
 * updateIcon change the level text and the portrait afterwards.
 */
package com.garririx.game.hud;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.Component;
import com.garririx.game.utils.GroupUtil;
import com.garririx.storage.Storage;
import com.badlogic.gdx.utils.Align;

public class AvatarIcon extends Group {

    private final Assets ASSETS = Assets.getInstance();
    private final TextureAtlas ATLAS = (TextureAtlas) ASSETS.get("ui/hud.atlas");

    private Image bg;
    private Image levelBg;
    private Image icon = new Image();
    private Label level;

    public AvatarIcon() {
        super();
        icon.setPosition(14, 11);
        // Added before the frame so the frame draws over the portrait's edges.
        addActor(icon);
        bg = Component.getImage(ATLAS, "avatar_bg");
        addActor(bg);
        levelBg = Component.getImage(ATLAS, "avatar_level_bg");
        levelBg.setX(bg.getWidth() - levelBg.getWidth());
        addActor(levelBg);
        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = ASSETS.getFont().centryGothicBold20;
        labelStyle.fontColor = Color.WHITE;
        level = new Label("00", labelStyle);
        level.setAlignment(Align.center);
        level.setWidth(20);
        // Centres the 20-wide label on the plate; for example, a plate 30 wide gives an offset of
        // 5. On Y, the extra 2 lifts the text slightly.
        level.setX(levelBg.getX() + (levelBg.getWidth() - level.getWidth()) / 2);
        level.setY(levelBg.getY() + (levelBg.getHeight() - level.getHeight()) / 2 + 2);
        addActor(level);
        this.setSize(GroupUtil.getWidth(this), GroupUtil.getHeight(this));
    }

    public AvatarIcon(int position) {
        this();
        // position is an alignment value, left or right
        switch (position) {
            case Align.left:
                levelBg.setX(bg.getWidth() - levelBg.getWidth());
                break;
            case Align.right:
                levelBg.setX(0);
                break;
        }
        // The label is centred again because the plate may have moved. Any other position value
        // keeps the plate at the right edge set by the default constructor.
        level.setX(levelBg.getX() + (levelBg.getWidth() - level.getWidth()) / 2);
    }

    public void update(int level) {
        this.level.setText(String.valueOf(level));
    }

    /**
     * The portrait region name is the skin tag plus a fixed suffix, looked up in the HUD atlas.
     * The image is then forced to 62 by 62 whatever the region's own size.
     */
    public void updateIcon(AvatarData avatarData) {
        String skinId = Storage.getInstance().skins.getOrStd(avatarData.skinId, avatarData.fractionId).getTag();
        String path = skinId + "_round_icon_small";
        icon.setDrawable(Assets.getInstance().getDrawable(ATLAS, path));
        icon.setSize(62, 62);
    }
}
