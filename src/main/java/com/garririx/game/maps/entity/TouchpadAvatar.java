/*
 * Drives the local player's avatar from touchpad axes. move turns the axes into a one-tile grid
 * step and starts a 64-pixel slide, while changeDirection switches the walk animation and sends
 * the server either the new tile or a zone change. update then advances the slide 2 pixels per
 * call, and move ignores input until the slide ends.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.Gdx;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.net.Cmd;
import com.garririx.net.Connection;

import com.badlogic.gdx.math.GridPoint2;

import packet.Zone;

public class TouchpadAvatar extends MapAvatar {
	private static final String TAG = "TouchpadAvatar";
	private Connection connection = Connection.getInstance();

	public TouchpadAvatar(AvatarData data, Tpmap map, AvatarSkin skin) {
		super(data, map, skin);
		map.sortObjects();
		
		Gdx.app.log(TAG,"position" + data.position);
	}
	
	/**
	 * node is the tile being left; its zone ids decide whether a left or right step crosses into
	 * another zone.
	 */
	private void changeDirection(Direction newDirection, TiledNode node) {
		// The animation restarts only when the direction changes, so holding the stick keeps the
		// current walk cycle.
		if (direction != newDirection) {
			switch (newDirection) {
			case UP:
				skin.walkUp();
				break;
			case DOWN:
				skin.walkDown();
				break;
			case LEFT:
				skin.walkLeft();
				break;
			case RIGHT:
				skin.walkRight();
				break;
			case IDLE:
				skin.idle();
				direction = newDirection;
				return;
			default:
				break;
			}
			direction = newDirection;
		}

		if (newDirection == Direction.IDLE)
			return;

		if (node.leftZoneId > 0 && newDirection == Direction.LEFT) {
			Zone.MoveToZone.Builder builder = Zone.MoveToZone.newBuilder();
			builder.setZoneId(node.leftZoneId);
			connection.send(Cmd.MoveToZone, builder.build());
		
			// Moves the actor to the opposite screen edge and shifts the grid column by 20 to
			// match.
			setX(1280.0f);
			position.x += 20;
		} else if (node.rightZoneId > 0 && newDirection == Direction.RIGHT) {
			Zone.MoveToZone.Builder builder = Zone.MoveToZone.newBuilder();
			builder.setZoneId(node.rightZoneId);
			connection.send(Cmd.MoveToZone, builder.build());

			setX(-64.0f);
			position.x -= 20;
		} else {
			// move has already stepped position, so this is the destination tile.
			TiledNode avataNode = map.getNode(position.x, position.y);
			
			Zone.AvatarActionMove.Builder builder = Zone.AvatarActionMove.newBuilder();
			builder.setPosition(avataNode.position);
			connection.send(Cmd.AvatarActionMove, builder.build());
		}
	}

	public void move(float xAxis, float yAxis) {
		// still walking to the previous tile
		if (offset != 0) {
			return;
		}

		float absX = Math.abs(xAxis);
		float absY = Math.abs(yAxis);
		// Axes within 0.25 of centre count as released.
		if (!(absX > 0.25) && !(absY > 0.25)) {
			changeDirection(Direction.IDLE, null);
			return;
		}

		if (absX > absY) {
			// 向左
			if (xAxis < 0 && map.walkable(position.x - 1, position.y)) {
				// Post-decrement reads the node at the old column, then moves position one column
				// left.
				TiledNode node = map.getNode(position.x--, position.y);
				changeDirection(Direction.LEFT, node);
				offset = 64;
			} else if (xAxis > 0 && map.walkable(position.x + 1, position.y)) {
				// 向右
				TiledNode node = map.getNode(position.x++, position.y);
				changeDirection(Direction.RIGHT, node);
				offset = 64;
			}
		} else {
			// 向下
			if (yAxis < 0 && map.walkable(position.x, position.y + 1)) {
				TiledNode node = map.getNode(position.x, position.y++);
				changeDirection(Direction.DOWN, node);
				offset = 64;
			} else if (yAxis > 0 && map.walkable(position.x, position.y - 1)) {
				TiledNode node = map.getNode(position.x, position.y--);
				changeDirection(Direction.UP, node);
				offset = 64;
			}
		}
	}

	public void update(float delta) {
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
			if (offset == 0) {
				map.sortObjects();
			}
		}
	}
	
	

}
