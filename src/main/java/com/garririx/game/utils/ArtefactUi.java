/*
 * Maps an artefact type's code to texture atlas region names in three families: the profile header
 * badge, the workshop item card and the workshop slot. Each name method is a switch over the same
 * five codes, and any code it does not list lands on the dead ray name of its family. Each region
 * method looks up its mapped name through region, with that family's dead ray name as the
 * fallback, so a type whose region is absent from the atlas gets the ray region.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.garririx.storage.avatar.ArtefactType;

/**
 * Общая иконка артефакта для карточки мастерской и плашки шапки профиля.
 */
public final class ArtefactUi {

    private ArtefactUi() {
    }

    public static String profileIcon(ArtefactType type) {
        switch (type.code) {
            case "double_power":
                return "double_power_icon";
            case "dynamic_shield":
                return "dynamic_shield_icon";
            case "heal":
                return "heal_icon";
            case "double_target":
                return "double_target_icon";
            case "dead_ray":
            // "dead_ray" shares the default branch, so an unknown or newly added code shows the
            // ray icon instead of failing.
            default:
                return "dead_ray_icon";
        }
    }

    public static TextureRegion profileRegion(TextureAtlas atlas, ArtefactType type) {
        return region(atlas, profileIcon(type), "dead_ray_icon");
    }

    /**
     * Returns the primary region, else the fallback region, else null when the atlas has neither;
     * a null fallback means only one lookup. For example, code "heal" on the workshop card tries
     * "artefact_heal_item_icon" and then "artefact_ray_item_icon".
     */
    public static TextureRegion region(TextureAtlas atlas, String primary, String fallback) {
        TextureRegion region = atlas.findRegion(primary);
        if (region == null && fallback != null) {
            region = atlas.findRegion(fallback);
        }
        return region;
    }

    public static String workshopItemIcon(ArtefactType type) {
        switch (type.code) {
            case "double_power":
                return "artefact_power_item_icon";
            case "dynamic_shield":
                return "artefact_shield_item_icon";
            case "heal":
                return "artefact_heal_item_icon";
            case "double_target":
                return "artefact_double_target_item_icon";
            case "dead_ray":
            default:
                return "artefact_ray_item_icon";
        }
    }

    public static TextureRegion workshopItemRegion(TextureAtlas atlas, ArtefactType type) {
        return region(atlas, workshopItemIcon(type), "artefact_ray_item_icon");
    }

    public static String workshopSlotIcon(ArtefactType type) {
        switch (type.code) {
            case "double_power":
                return "artefact_power_icon";
            case "dynamic_shield":
                return "artefact_shield_icon";
            case "heal":
                return "artefact_heal_icon";
            case "double_target":
                return "artefact_double_target_icon";
            case "dead_ray":
            default:
                return "artefact_ray_icon";
        }
    }

    public static TextureRegion workshopSlotRegion(TextureAtlas atlas, ArtefactType type) {
        return region(atlas, workshopSlotIcon(type), "artefact_ray_icon");
    }
}
