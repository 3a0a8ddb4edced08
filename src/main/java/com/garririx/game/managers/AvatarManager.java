/*
 * Keeps the map entities for other players' avatars in step with incoming avatar data. It also
 * holds static helpers for starting an attack and for building an avatar's skin. Entities keyed by
 * avatar id live in avatarMap: create adds a new one to the Tpmap or refreshes an existing one,
 * and the remove methods take them off the map and dispose them. Use the Tpmap constructor,
 * because the no-argument one leaves map and avatarMap null and every instance method reads them.
 */
package com.garririx.game.managers;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.domain.avatar.AvatarQuestGoal;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.entity.AvatarSkin;
import com.garririx.game.maps.entity.ModifiedSkin20;
import com.garririx.game.maps.entity.OtherAvatar;
import com.garririx.game.maps.entity.Skin;
import com.garririx.game.utils.Assets;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.net.Commander;
import com.garririx.storage.Storage;
import com.garririx.storage.planet.PlanetData;

import packet.Static;

public class AvatarManager implements Disposable {
    private final Assets assets = Assets.getInstance();
    private final Storage storage = Storage.getInstance();

    private Tpmap map;
    /**
     * Other avatars by id; create skips ownId, so the player's own avatar never gets an entry
     * here.
     */
    private ObjectMap<Long, OtherAvatar> avatarMap;

    public AvatarManager() {}

    public void create(Array<AvatarData> avatars, long ownId){
        for (AvatarData avatarData : avatars)
            create(avatarData, ownId);
    }

    public void removeAvatar(AvatarData avatar) {
        removeAvatar(avatar.id);
    }

    public void removeAvatar(long avatarId) {
        // Unknown ids are ignored. A found avatar is removed from the Tpmap and disposed, so the
        // entity must not be used afterwards.
        OtherAvatar avatar = avatarMap.remove(avatarId);
        if (avatar != null) {
            map.removeEntity(avatar);
            avatar.dispose();
        }
    }

    public void create(AvatarData avatarData, long ownId) {
        // The player's own id is skipped, so server lists that include it never create an entity
        // for it.
        if (avatarData.id == ownId)
            return;

        OtherAvatar prevAvatar = avatarMap.get(avatarData.id);
        if (prevAvatar != null) {
            // For a known avatar, the new data takes over the old position, so the entity keeps
            // where it currently is. The entity object itself is kept and only refreshed through
            // updateData.
            avatarData.position = prevAvatar.avatar.position;
            prevAvatar.avatar = avatarData;
            prevAvatar.updateData();
        } else {
            OtherAvatar avatar = new OtherAvatar(avatarData, map, getAvatarSkin(avatarData));
            avatarMap.put(avatarData.id, avatar);
            map.addEntity(avatar);
            // Objects are re-sorted after each insertion so that the new entity takes its place in
            // the map's object order.
            map.sortObjects();
        }
    }

    public AvatarManager(Tpmap map) {
        this();
        this.map = map;
        avatarMap = new ObjectMap<>();
    }

    /**
     * Decides whether to attack at once or to show a window first. The checks apply only on a
     * planet that is neither a gate nor a home planet. There, a target whose shield time is later
     * than server time gets an info window only. A player-owned target (playerId above zero),
     * attacked while the own avatar is shielded, needs a confirmation whose click sends the
     * attack. In every other case the attack command is sent directly.
     */
    public static void attack(AvatarData avatarData) {
        Storage storage = Storage.getInstance();
        Model model = Model.getInstance();
        Commander commander = Commander.getInstance();
        WindowManager wm = WindowManager.getInstance();

        AvatarData myAvatarData = model.player.selectedAvatar;
        PlanetData planet = storage.planet.get(myAvatarData.planetId);
        boolean isShielded = avatarData.shield > model.getServerTime();
        if (!storage.planet.isGatePlanet(planet) && !storage.planet.isHomePlanet(planet)) {
            if (isShielded) {
                String description = model.lang.format("window.shield.description", avatarData.name);

                wm.open(
                        new WarningWindow(
                                WarningWindow.Type.INFO,
                                model.lang.get("window.shield"),
                                description,
                                model.lang.get("window.confirm.ok")),
                        true);
                return;
            }

            if (avatarData.playerId > 0 && myAvatarData.shield > model.getServerTime()) {
                wm.open(
                        new WarningWindow(
                                WarningWindow.Type.INFO,
                                model.lang.get("window.shield"),
                                model.lang.get("window.shield.attack_warning"),
                                model.lang.get("window.confirm.yes"),
                                new ClickListener() {
                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        commander.AvatarActionAttack(avatarData.id);
                                    }
                                }),
                        true);
                return;
            }
        }

        commander.AvatarActionAttack(avatarData.id);
    }

    public static Skin getAvatarSkin(AvatarData avatarData) {
        Assets assets = Assets.getInstance();
        Storage storage = Storage.getInstance();
        // When the model's isItAprilFoolsDay check holds, a random texture numbered 1 to 25
        // replaces the stored skin. The extra skins are loaded first if that texture is not loaded
        // yet.
        if (Model.getInstance().isItAprilFoolsDay()) {
            String path = "entity/" + MathUtils.random(1, 25) + ".png";
            if (!assets.isLoaded(path))
                assets.loadExtraSkin();

            return new ModifiedSkin20(split((Texture) assets.get(path)));
        } else {
            Static.StaticSkin staticSkin = storage.skins.getOrStd(avatarData.skinId, avatarData.fractionId);
            // The atlas path uses the full tag, while the skin code turns every tag starting with
            // std into plain std. For example, tag std_2 loads entity/std_2.atlas with code std,
            // while any other tag is used for both.
            String code = (!staticSkin.getTag().startsWith("std") ? staticSkin.getTag() : "std");
            AvatarSkin skin = new AvatarSkin(assets.get("entity/" + staticSkin.getTag() + ".atlas"), code);
            skin.skinId = staticSkin.getId();
            return skin;
        }
    }

    /**
     * Keeps the top-left 4 by 4 grid of 48 by 64 frames, row by row, so the texture must be at
     * least 192 by 256 pixels or the array index fails.
     */
    private static Array<TextureRegion> split(Texture texture) {
        TextureRegion[][] tmp = TextureRegion.split(texture, 48, 64);
        Array<TextureRegion> frames = new Array<TextureRegion>();
        for (int y = 0; y < 4; y++)
            for (int x = 0; x < 4; x++) {
                frames.add(tmp[y][x]);
            }
        return frames;
    }

    @Override
    public void dispose() {
        removeAllAvatars();
    }

    public ObjectMap<Long, OtherAvatar> getAvatarMap() {
        return avatarMap;
    }

    /**
     * Scans all other avatars and returns a new array with the data of those at the given
     * position, empty when none match.
     */
    public Array<AvatarData> getAvatarsByPosition(int position) {
        Array<AvatarData> res = new Array<>();
        for (OtherAvatar avatar : avatarMap.values()) {
            if (avatar.avatar.position == position) {
                res.add(avatar.avatar);
            }
        }
        return res;
    }

    public void move(long avatarId, int position) {
        OtherAvatar otherAvatar = avatarMap.get(avatarId);
        // A move for an avatar not in the map is dropped.
        if (otherAvatar != null) otherAvatar.addPosition(position);
    }

    public void removeAllAvatars() {
        // Each entity is taken off the Tpmap and disposed during the loop, and avatarMap is
        // cleared only after it, so the map is not changed while being iterated.
        for (OtherAvatar otherAvatar : avatarMap.values()) {
            map.removeEntity(otherAvatar);
            otherAvatar.dispose();
        }
        avatarMap.clear();
    }

    public OtherAvatar updateQuestGoal(AvatarQuestGoal goal) {
        // goal.point is used as the avatar id key. When found, the avatar's treasureId is set to
        // Integer.MAX_VALUE, updateTreasureMap is called and the avatar is returned; otherwise the
        // result is null.
        OtherAvatar otherAvatar = avatarMap.get(goal.point);
        if (otherAvatar != null) {
            otherAvatar.avatar.treasureId = Integer.MAX_VALUE;
            otherAvatar.updateTreasureMap();
            return otherAvatar;
        }
        return null;
    }
}
