/*
 * Builds the on-map figure shared by avatars: a skin, a name label in the faction colour, and
 * optional guild, shield, time-warp, treasure-map and level icons, all children of one group.
 * updateData refreshes every part from the AvatarData fields and can run again after they change;
 * each icon is created once, re-added while its condition holds and removed otherwise. updateName
 * lays the shield, time warp and level icon out around the centred name, so it must run after the
 * icon updates.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.AvatarManager;
import com.garririx.game.utils.Assets;
import com.garririx.storage.Storage;
import com.garririx.storage.guild.GuildStorage;

import packet.Static;

public abstract class BaseAvatar extends TpmapEntity implements Disposable {

    /**
     * Static, so it applies to every avatar; updateName reads it on each call.
     */
    public static boolean showLevelIcon = false;
    public AvatarData avatar;
    protected final Storage storage = Storage.getInstance();
    protected final Assets assets = Assets.getInstance();
    protected final Model model = Model.getInstance();
    protected Image shield;
    protected Image guild;
    protected Image treasureMap;
    protected TimeWarpIcon timeWarp;
    protected Skin skin;
    protected Label nickname;
    protected Image level;
    protected long currentGuildRank;
    /**
     * Looked up from the Assets singleton once per avatar, when it is constructed.
     */
    protected final TextureAtlas elements = (TextureAtlas) assets.get("entity/entity_elements.atlas");

    public BaseAvatar(AvatarData avatar, Skin skin) {
        this.avatar = avatar;
        this.skin = skin;

        setPriority(10);

        addActor(skin);

        // Shows the standing pose before updateData, which may still swap in a different skin.
        skin.idle();

        BitmapFont font = assets.get("Verdana-Bold_12.ttf", BitmapFont.class);
        Label.LabelStyle style = new Label.LabelStyle(font, Color.valueOf(storage.faction.getColor(avatar.fractionId)));

        nickname = new Label(avatar.getFullName(), style);
        addActor(nickname);

        // Runs after the label exists, since updateName writes into it.
        updateData();

        Image shadow = new Image(elements.findRegion("shadow"));
        shadow.setPosition(2, 2);
        // Index 0 places the shadow first among the children, beneath skin, label and icons.
        addActorAt(0, shadow);

    }// constructor

    protected boolean canShowLevelIcon() {
        if (showLevelIcon && (avatar.level <= 11)) {
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
    }

    public void updateData() {
        // Time warp and shield come before updateName, which reads whether they are shown to place
        // them beside the name.
        updateTimeWarp();
        updateTreasureMap();
        updateGuild();
        updateShield();
        updateName();
        updateSkin();
    }

    public void updateGuild() {
        if (avatar.guildId > 0) {
            Static.StaticGuildRank guildRank = avatar.getGuildRank();
            // The rank picks which frame of the guild_icon regions is shown.
            int frameId = GuildStorage.getGuildRankFrame(guildRank);
            TextureRegion textureRegion = assets.extractRegions(elements, "guild_icon").get(frameId);

            if (guild == null) {
                guild = new Image(textureRegion);
                guild.setPosition(51, 54);
                addActor(guild);
            } else if (guildRank.getRank() != currentGuildRank) {
                guild.setDrawable(new TextureRegionDrawable(textureRegion));
            }
            currentGuildRank = guildRank.getRank();

        } else {
            // A guild id of 0 or less removes the icon and drops it, so a later guild builds a
            // fresh one.
            if (guild != null) {
                guild.remove();
                guild = null;
            }
        }
    }

    protected void updateName() {
        if (canShowLevelIcon()) {
            if (!model.isItAprilFoolsDay()) {
                nickname.setText(avatar.getFullNameWithoutLevel());
            } else {
                nickname.setText("Dude");
            }
            // The level icon appears only when the static flag is on and the level is at most 11.
            // The level stored on the image tells a later call whether the icon must be swapped.
            if (level == null) {
                level = new Image(assets.getDrawable(elements, "level" + avatar.level));
                level.setUserObject(avatar.level);
            } else if (!level.getUserObject().equals(avatar.level)) {
                level.setDrawable(assets.getDrawable(elements, "level" + avatar.level));
            }
            addActor(level);
        } else {
            if (!model.isItAprilFoolsDay()) {
                nickname.setText(avatar.getFullName());
            } else {
                nickname.setText("Dude [" + avatar.level + "]");
            }
            if (level != null) level.remove();
        }

        nickname.pack();
        float iconsWidth = 0;

        boolean isShield = shield != null && shield.getParent() != null;
        boolean isTimeWarp = timeWarp != null;

        // Name and level icon are centred together on x 37: a 60-wide name with a 16-wide icon
        // gives 37 - 76 / 2 = -1; the label sits at y 100.
        nickname.setPosition(37 - (nickname.getWidth() + (canShowLevelIcon() ? level.getWidth() : 0)) / 2, 100);

        if (isShield) {
            shield.setY(nickname.getY() + ((nickname.getHeight() - shield.getHeight()) / 2));
            shield.setX(nickname.getX() - shield.getWidth() - 3);
            // Reserves room so the time warp moves past the shield; with no shield shown it sits 2
            // pixels left of the name.
            iconsWidth = 14;
        }
        if (isTimeWarp) {
            timeWarp.setY(nickname.getY() + ((nickname.getHeight() - timeWarp.getHeight()) / 2));
            timeWarp.setX(nickname.getX() - timeWarp.getWidth() - 2 - iconsWidth);
        }

        if (canShowLevelIcon()) {
            level.setPosition(nickname.getX() + nickname.getWidth() + 2, nickname.getY() + (nickname.getHeight() - level.getHeight()) / 2);
        }
    }

    public void updateShield() {
        // avatar.shield is compared with the server time, so the icon shows only while that value
        // lies ahead of it.
        if (avatar.shield > 0 && avatar.shield > model.getServerTime()) {
            if (shield == null) {
                shield = new Image(elements.findRegion("shield_icon"));
                shield.setColor(Color.valueOf(storage.faction.getColor(avatar.fractionId)));
            }
            addActor(shield);
        } else {
            if (shield != null) shield.remove();
        }
    }

    protected void updateSkin() {
        // A differing skin id swaps in the skin built by AvatarManager; the new one is added last
        // and so drawn above earlier children.
        if (skin.skinId != avatar.skinId) {
            removeActor(skin);
            skin = AvatarManager.getAvatarSkin(avatar);
            addActor(skin);
            skin.idle();
        }
    }

    public void updateTimeWarp() {
        if (avatar.timeWarpTypeId > 0) {
            if (this.timeWarp == null) {
                Array<TextureRegion> regionArray = assets.extractRegions(elements, "time_warp_icon");
                // Every region of time_warp_icon becomes a drawable; 2 is only the initial
                // capacity.
                Array<Drawable> drawableArray = new Array<Drawable>(2);
                for (TextureRegion textureRegion : regionArray) {
                    drawableArray.add(new TextureRegionDrawable(textureRegion));
                }

                this.timeWarp = new TimeWarpIcon(drawableArray);
            }
            Static.StaticTimeWarpType type = storage.timeWarp.get(avatar.timeWarpTypeId);
            // The code of the stored warp type is handed to the icon, so storage must hold a type
            // for this id.
            this.timeWarp.setType(type.getCode());
            addActor(timeWarp);
        } else {
            if (this.timeWarp != null) this.timeWarp.remove();
        }
    }

    public void updateTreasureMap() {
        if (avatar.treasureId > 0) {
            if (treasureMap == null) {
                treasureMap = new Image(elements.findRegion("treasure_map_icon"));
                treasureMap.setPosition(-4, 56);
            }
            addActor(treasureMap);
        } else {
            if (treasureMap != null) treasureMap.remove();
        }
    }

}// BaseAvatar
