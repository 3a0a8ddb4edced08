/*
 * Builds a four-direction walking skin from one list of at least 16 regions: four blocks of four,
 * in the order down, left, right, up. The first region of each block is both the standing pose and
 * the first walk frame. It keeps the same current-animation bookkeeping as the atlas-based skin,
 * so idle faces the last walk direction.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class ModifiedSkin20 extends Skin {

    private TextureRegion idleDown;
    private TextureRegion idleLeft;
    private TextureRegion idleRight;
    private TextureRegion idleUp;

    private Animation<? extends TextureRegion> walkDown;
    private Animation<? extends TextureRegion> walkLeft;
    private Animation<? extends TextureRegion> walkRight;
    private Animation<? extends TextureRegion> walkUp;
    private Animation<? extends TextureRegion> current = null;

    public ModifiedSkin20(Array<TextureRegion> frames) {
        super(frames.get(0));

        // Idle frames sit at block starts 0, 4, 8 and 12, with left at 4 and right at 8; a list
        // shorter than 13 fails here.
        idleDown = frames.get(0);
        idleLeft = frames.get(4);
        idleUp = frames.get(12);
        idleRight = frames.get(8);

        // Each walk gets its block start and 4, so the four blocks do not overlap.
        walkDown = createAnimation(frames, 0, 4, 0.05f, Animation.PlayMode.LOOP);
        walkLeft = createAnimation(frames, 4, 4, 0.05f, Animation.PlayMode.LOOP);
        walkRight = createAnimation(frames, 8, 4, 0.05f, Animation.PlayMode.LOOP);
        walkUp = createAnimation(frames, 12, 4, 0.05f, Animation.PlayMode.LOOP);

        // Offset of the skin inside the avatar group, differing from the atlas skin's 16, 24.
        setPosition(10, 25);
    }

    @Override
    public void idle() {
        if (current == walkUp) {
            setRegion(idleUp);
        } else if (current == walkRight) {
            setRegion(idleRight);
        } else if (current == walkLeft) {
            setRegion(idleLeft);
        } else {
            setRegion(idleDown);
        }
        stop();
        current = null;
    }

    @Override
    public void setAnimation(Animation<? extends TextureRegion> animation) {
        super.setAnimation(animation);
        current = animation;
        setPlaying(true);
    }

    @Override
    public void walkDown() {
        // A repeat call in the same direction changes nothing; only idle clears current so the
        // walk can be assigned again.
        if (current != walkDown) {
            setAnimation(walkDown);
        }
    }

    @Override
    public void walkLeft() {
        if (current != walkLeft) {
            setAnimation(walkLeft);
        }

    }

    @Override
    public void walkRight() {
        if (current != walkRight) {
            setAnimation(walkRight);
        }
    }

    @Override
    public void walkUp() {
        if (current != walkUp) {
            setAnimation(walkUp);
        }
    }

}
