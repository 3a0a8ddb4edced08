/*
 * Replays another player's moves from a queue of tile positions. addPosition starts a step at once
 * when the avatar is still, or queues it; next turns a position into a walk direction and a
 * 64-pixel offset; act slides the actor 2 pixels per frame until the offset is spent, then takes
 * the next queued position or goes idle.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.utils.Queue;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.maps.Tpmap;

public class OtherAvatar extends MapAvatar {
	
	/**
	 * Positions still waiting to be walked, oldest first.
	 */
	protected Queue<Integer> path = new Queue<Integer>();
	
	public OtherAvatar(AvatarData data, Tpmap map, Skin skin) {
		super(data, map, skin);
	}

	@Override
	public void act (float delta) {
		if (offset > 0) {
			offset -= 2;
			switch(direction) {
			case UP:
				setY(getY()+2.0f);
				break;
			case DOWN:
				setY(getY()-2.0f);
				break;
			case LEFT:
				setX(getX()-2.0f);
				break;
			case RIGHT:
				setX(getX()+2.0f);
				break;
			default:
				break;
			}
			// Step finished: re-sort the map objects, then continue with the queue or stop.
			if (offset == 0) {
				map.sortObjects();
				if (path.size == 0) {
					direction = Direction.IDLE;
					skin.idle();
				} else {
					next(path.removeFirst());
				}
			}
		}
	}
	
	public void addPosition(int newPosition) {
		// A repeat of the current tile adds nothing to the queue.
		if (avatar.position == newPosition) {
			return;
		}
		
		if (path.size == 0 && offset == 0) {
			next(newPosition);
		} else {
			path.addLast(newPosition);
		}
	}
	
	public Queue<Integer> getPath() {
		return path;
	}

	protected void next(int nextPosition) {
		// Old index minus new index picks the direction, e.g. 45 to 44 gives 1 (left) and 45 to 65
		// gives -20 (down).
		int c = avatar.position - nextPosition;
	
		switch (c) {
		case 1:
			skin.walkLeft();
			direction = Direction.LEFT;
			break;
		case -1:
			skin.walkRight();
			direction = Direction.RIGHT;
			break;
		case 20:
			skin.walkUp();
			direction = Direction.UP;
			break;
		case -20:
			skin.walkDown();
			direction = Direction.DOWN;
			break;
		default:
			// not an adjacent tile: jump there directly
			direction = Direction.IDLE;
			skin.idle();
			avatar.position = nextPosition;
			updatePosition(nextPosition);
			if (path.size > 0) {
				next(path.removeFirst());
			}
			return;
		}
			
		// 64 pixels at 2 per act call takes 32 frames.
		offset = 64;
		avatar.position = nextPosition;
	}
}
