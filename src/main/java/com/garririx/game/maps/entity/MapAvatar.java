/*
 * Gives avatars a grid position and keeps the actor's pixel position in step with it, plus the
 * step state subclasses walk with: SPEED pixels per call, pixels left in the step, and facing.
 */
package com.garririx.game.maps.entity;

import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.maps.Tpmap;

import com.badlogic.gdx.math.GridPoint2;

public abstract class MapAvatar extends BaseAvatar {

    protected final int SPEED = 2;

    public GridPoint2 position;
    protected Tpmap map;
    protected int offset = 0;
    protected Direction direction = Direction.IDLE;

    public MapAvatar(AvatarData avatar, Tpmap map, Skin skin) {
        super(avatar, skin);
        this.map = map;
        setPriority(10);
        // Uses the int overload; Avatar overrides the no-arg one to clear its path, which is still
        // null while this runs.
        updatePosition(avatar.position);
    }

    public void updatePosition(int position) {
        this.position = Tpmap.getPosition(position);
        setPosition(this.position.x * Tpmap.TILE_WIDTH, this.position.y * Tpmap.TILE_HEIGHT);
    }

    public void updatePosition() {
        updatePosition(avatar.position);
    }

    protected enum Direction {LEFT, RIGHT, UP, DOWN, IDLE}

}// MapAvatar
