/*
 * Builds one-shot frame animations for artefact effects and maps artefact codes to sound file
 * paths. getArtefactAnimation turns a code into an atlas region name and an offset. It takes the
 * frames from the shared atlas and wraps them in an AnimatedObject. Callers set the public unit
 * and artefact fields, and ArtefactAnimationQueue reads artefact.code to pick the sound.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.garririx.game.battle.units.Unit;
import com.garririx.game.maps.entity.AnimatedObject;
import com.garririx.game.utils.Assets;
import com.garririx.storage.avatar.ArtefactType;

public class ArtefactAnimation extends AnimatedObject {
    protected static final Assets assets = Assets.getInstance();
    protected static final TextureAtlas atlas;

    static {
        // The atlas is looked up once, when the class is initialized, and every animation built
        // here shares it.
        atlas = (TextureAtlas) assets.get("units/battle_elements.atlas");
    }

    public Unit unit;
    public ArtefactType artefact;

    public ArtefactAnimation(com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animation) {
        super(animation);
    }

    public static ArtefactAnimation getArtefactAnimation(String code) {
        float x = 0, y = 0;
        String regionsName = null;
        // Each code picks a region name and an offset passed to setPosition. For example, "heal"
        // uses "health_artefact" placed at (-45, 60).
        switch (code) {
            case "heal":
                regionsName = "health_artefact";
                x = -45;
                y = 60;
                break;
            case "dynamic_shield":
                regionsName = "dynamic_chield_artefact";
                x = -126;
                y = -70;
                break;
            case "dead_ray":
                regionsName = "dead_ray_artefact";
                x = -48;
                y = -62;
                break;
            case "double_power":
                regionsName = "double_power_artefact";
                x = -56;
                y = -26;
                break;
        }

        Array<TextureRegion> regions = assets.extractRegions(atlas, regionsName);
        // Frames last 0.048 s each, so 25 frames run for 1.2 s. The default NORMAL play mode plays
        // them once.
        com.badlogic.gdx.graphics.g2d.Animation<TextureRegion> animationRegions = new com.badlogic.gdx.graphics.g2d.Animation<TextureRegion>(0.048f, regions);
        ArtefactAnimation animation = new ArtefactAnimation(animationRegions);
        animation.setPosition(x, y);
        return animation;
    }

    /**
     * Uses the same codes as getArtefactAnimation and reads no instance state, so any code string
     * can be looked up.
     */
    public String getSoundName(String code) {
        switch (code) {
            case "heal":
                return "sound/fx/16. Artifact - Healing.mp3";

            case "dynamic_shield":
                return "sound/fx/14. Artifact - Dynamic_Shield.mp3";

            case "dead_ray":
                return "sound/fx/17. Artifact - Beam_of_Death.mp3";

            case "double_power":
                return "sound/fx/15. Artifact - Double_Strength.mp3";

        }
        return "";
    }
}
