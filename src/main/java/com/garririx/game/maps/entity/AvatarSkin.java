/*
 * Builds a four-direction walking skin from atlas regions named by the prefix plus _front, _back,
 * _left and _right. Position 0 of each set is the standing pose and the regions after it form a
 * looping walk. current remembers which walk is playing, so repeated walk calls leave it running
 * and idle can face the last direction taken.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

public class AvatarSkin extends Skin {

	private Animation<? extends TextureRegion> current = null;
	private final TextureRegion idleDown;
	private final TextureRegion idleLeft;
	private final TextureRegion idleRight;
	private final TextureRegion idleUp;

	private final Animation<? extends TextureRegion> walkDown;
	private final Animation<? extends TextureRegion> walkLeft;
	private final Animation<? extends TextureRegion> walkRight;
	private final Animation<? extends TextureRegion> walkUp;

	public AvatarSkin(TextureAtlas elements, String name) {
		// The first region shown is the front region with atlas index 1, looked up by name and
		// index rather than by list position.
		super(elements.findRegion(name + "_front", 1));

		Array<TextureAtlas.AtlasRegion> frontRegions = elements.findRegions(name + "_front");
		Array<TextureAtlas.AtlasRegion> backRegions = elements.findRegions(name + "_back");
		Array<TextureAtlas.AtlasRegion> leftRegions = elements.findRegions(name + "_left");
		Array<TextureAtlas.AtlasRegion> rightRegions = elements.findRegions(name + "_right");

		idleDown = frontRegions.get(0);
		idleUp = backRegions.get(0);
		idleLeft = leftRegions.get(0);
		idleRight = rightRegions.get(0);

		// Every walk starts at list position 1 with 11 as the next argument, leaving position 0 to
		// the standing pose.
		int MISC_AVATAR_ANIMATION_FRAMES_NUMBER = 11;
		walkDown = createAnimation(frontRegions, 1, MISC_AVATAR_ANIMATION_FRAMES_NUMBER, 0.05f, Animation.PlayMode.LOOP);
		walkUp = createAnimation(backRegions, 1, MISC_AVATAR_ANIMATION_FRAMES_NUMBER, 0.05f, Animation.PlayMode.LOOP);
		walkLeft = createAnimation(leftRegions, 1, MISC_AVATAR_ANIMATION_FRAMES_NUMBER, 0.05f, Animation.PlayMode.LOOP);
		walkRight = createAnimation(rightRegions, 1, MISC_AVATAR_ANIMATION_FRAMES_NUMBER, 0.05f, Animation.PlayMode.LOOP);

		setPosition(16, 24);
	}

	@Override
	public void idle() {
		// Faces the way the last walk went; with no walk or a downward walk the front pose is
		// used.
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
		// Clearing current lets the next walk call in any direction assign its animation again.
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
		// A repeat call in the same direction changes nothing, so the animation is not reassigned
		// on every tile.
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
