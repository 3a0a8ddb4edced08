/*
 * Scene2d actor type for battle animations, each started with a callback Runnable.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;

public abstract class BattleAnimationElement extends Actor {

    public abstract void start(Runnable callback);
}
