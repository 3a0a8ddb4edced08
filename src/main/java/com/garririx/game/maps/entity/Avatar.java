/*
 * Walks an avatar tile by tile along a queue of path nodes, one 64-pixel step at a time, and
 * reports each step through the Commander singleton. addPath feeds the queue, next turns a node
 * into a direction, a grid change and a pixel offset, and act slides the actor SPEED pixels per
 * call until the offset reaches zero, then pulls the next node. A node with a zone id sends a zone
 * move, locks input and places the avatar on the opposite edge; updatePosition() clears all of
 * this and snaps to the stored index.
 */
package com.garririx.game.maps.entity;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Queue;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.maps.Tpmap;
import com.garririx.game.maps.buildings.Building;
import com.garririx.game.maps.pathfinding.TiledNode;
import com.garririx.net.Commander;

public class Avatar extends MapAvatar {

    /**
     * Set by a zone crossing; while true addPath ignores every node until unlockMove, which
     * updatePosition() also calls.
     */
    private boolean lockMove;
    private Queue<TiledNode> path;
    private Building building;
    /**
     * Map index of the tile being left in the current step, restored by updatePosition() when a
     * step is cut short.
     */
    private int lastPosition;
    private Commander commander = Commander.getInstance();

    public Avatar(AvatarData avatar, Tpmap map, Skin skin) {
        super(avatar, map, skin);
        path = new Queue<TiledNode>();
        lastPosition = avatar.position;
        // Inserted at index 0 after BaseAvatar put the shadow there, so the highlight comes first
        // among the children and is drawn beneath the shadow.
        Image highlight = new Image(elements.findRegion("avatar_highlight"));
        highlight.setPosition(5, 8);
        addActorAt(0, highlight);
    }

    private void sendPosition(TiledNode node) {
        // The node argument is not read; the grid position, already advanced by next, picks the
        // node whose index is sent.
        TiledNode tiledNode = map.getNode(position.x, position.y);
        commander.AvatarActionMove(tiledNode.position);
    }

    // Движение аватара от одной точки к другой
    @Override
    public void act(float delta) {
        // With offset 64 and SPEED 2 a step takes 32 calls, and because 64 is a multiple of 2 the
        // offset lands exactly on 0 for the check below.
        if (offset > 0) {
            offset -= SPEED;
            switch (direction) {
                case UP:
                    setY(getY() + SPEED);
                    break;
                case DOWN:
                    setY(getY() - SPEED);
                    break;
                case LEFT:
                    setX(getX() - SPEED);
                    break;
                case RIGHT:
                    setX(getX() + SPEED);
                    break;
            }// switch

            if (offset==0) {                  // Закончили движение

                map.sortObjects();            // пересортировка объектов

                if (path.size==0) {           // стоим, если шагов нет
                    direction = Direction.IDLE;
                    skin.idle();
                    // Only reached once the queue is empty, so the building reacts after the whole
                    // path is walked.
                    if (building!=null) {
                        building.unselect();  // снимаем выделение
                        building.action();    // действие здания, к которому пришли
                    }// if
                } else {
                    next(path.removeFirst()); // переместится на следующий шаг
                }

            }// if
        }// if
    }

    // Добавление шагов
    public void addPath(TiledNode node) {
        // Rejected: a node equal to the current index, any node while one or two steps are queued
        // and the first reports a zone, and any node while movement is locked.
        if (avatar.position!=node.position&&!((path.size==2||path.size==1)&&path.first().hasZone())&&!lockMove) {
            // Idle means no queued steps and no step in progress; then the node is taken at once
            // instead of waiting for act.
            if (path.size==0&&offset==0) {   // Если еще не идем - значит идем
                next(node);
            } else {
                path.addLast(node);       // Отложим шаг в очередь
            }
        }
    }

    public Building getBuilding() {
        return building;
    }

    public Queue<TiledNode> getPath() {
        return path;
    }

    public void lockMove() {
        lockMove = true;
    }

    protected void next(TiledNode node) {
        // Crossing left: from column 0, position.x += 19 lands on column 19, the pixel x moves to
        // the right side and the avatar walks one tile left; the path is cleared and input stays
        // locked until a later updatePosition().
        if (node.leftZoneId > 0) {
            lockMove();
            commander.MoveToZone(node.leftZoneId);
            setX(1404 - 60);
            position.x += 19;
            skin.walkLeft();
            direction = Direction.LEFT;
            offset = 64;
            TiledNode nextNode = map.getNode(19, node.y);
            lastPosition = avatar.position;
            avatar.position = nextNode.position;
            stopMove();
        } else if (node.rightZoneId > 0) {
            lockMove();
            commander.MoveToZone(node.rightZoneId);
            setX(0);
            position.x -= 19;
            skin.walkRight();
            direction = Direction.RIGHT;
            offset = 64;
            TiledNode nextNode = map.getNode(0, node.y);
            lastPosition = avatar.position;
            avatar.position = nextNode.position;
            stopMove();
        } else if (avatar.position==node.position) {
            // A node equal to the current index is skipped by recursing on the next queued node,
            // if any.
            if (path.size>0) next(path.removeFirst());
        } else {
            // Index differences: 1 means the node is one to the left, -1 one to the right, and 20
            // or -20 a row change, with 20 moving up; any other value is not a neighbour.
            switch (avatar.position-node.position) {
                case 1:
                    skin.walkLeft();
                    direction = Direction.LEFT;
                    position.x--;
                    break;
                case -1:
                    skin.walkRight();
                    direction = Direction.RIGHT;
                    position.x++;
                    break;
                case 20:
                    skin.walkUp();
                    direction = Direction.UP;
                    position.y++;
                    break;
                case -20:
                    skin.walkDown();
                    direction = Direction.DOWN;
                    position.y--;
                    break;
                default: {
                    // A non-adjacent node is a jump: index and pixel position snap to it with no
                    // offset, so act has nothing to animate and no move is sent.
                    direction = Direction.IDLE;
                    skin.idle();
                    avatar.position = node.position;
                    updatePosition(node.position);
                    return;
                }
            }// switch
            offset = 64;
            // From here avatar.position names the destination for the whole step, while
            // lastPosition keeps the tile being left.
            lastPosition = avatar.position;
            avatar.position = node.position;
            sendPosition(node);
        }
    }// next

    public void setBuilding(Building building) {
        this.building = building;
    }

    public void setPath(Queue<TiledNode> path) {
        this.path = path;
    }

    public void stopMove() {
        path.clear();
        building = null;
    }

    public void unlockMove() {
        lockMove = false;
    }

    @Override
    public void updatePosition() {
        stopMove();
        unlockMove();
        // Mid-step, avatar.position already names the destination; leaving 45 for 46 with 30
        // pixels to go, it returns to 45 before the snap.
        if (offset > 0) avatar.position = lastPosition;
        offset = 0;
        super.updatePosition();
        map.sortObjects();
    }

}
