/*
 * Runs queued attack animations one at a time and dispatches UNITS_ANIMATION_FINISHED with true
 * once the queue is empty. Each element is added as a child, so its act polls the units each
 * frame. When it fires EndAnimationCallback, the element is removed, which stops further polling,
 * and the next element is started from that same callback. The started flag makes start do nothing
 * while a chain is running.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Queue;
import com.garririx.events.EventDispatcher;
import com.garririx.game.battle.units.Unit;
import com.garririx.events.GameEvents;

public class UnitAnimationQueue extends Group {


	/**
	 * Диспатчет
	 */
	private final EventDispatcher<Boolean> dispatcher = new EventDispatcher<Boolean>();
	/**
	 * Очередь анимаций
	 */
	private final Queue<UnitAnimationElement> queue = new Queue<UnitAnimationElement>();

	private final EndAnimationCallback callback = new EndAnimationCallback();
	/**
	 * Отображаем анимацию
	 */
	private UnitAnimationElement currentAnimation;
	private boolean started = false;

	private void complete() {
		started = false;
		this.getDispatcher().dispatch(GameEvents.UNITS_ANIMATION_FINISHED, true);
	}

	/**
	 * Добавляет анимацию
	 */
	public void addUnitAnimation(Unit defence, Unit deffence, boolean isTurn) {
		UnitAnimationElement element = new UnitAnimationElement(defence, deffence, isTurn);
		this.queue.addLast(element);
	}

	/**
	 * Диспатчет
	 */
	public EventDispatcher<Boolean> getDispatcher() {
		return dispatcher;
	}

	/**
	 * проверяет остались-ли жтементы анимации
	 */
	public boolean hasAnimation() {
		return queue.size > 0;
	}

	/**
	 * запускает анимацию
	 */
	public void start() {
		// The queue must not be empty, since libGDX Queue.removeFirst throws on an empty queue;
		// callers check hasAnimation first.
		if (!started) {
			started = true;
			currentAnimation = queue.removeFirst();
			this.addActor(currentAnimation);
			currentAnimation.start(callback);
		}
	}

	private final class EndAnimationCallback implements Runnable {

		@Override
		public void run() {
			this.getAnimation().remove();
			if (hasAnimation()) {
				currentAnimation = queue.removeFirst();
				UnitAnimationQueue.this.addActor(currentAnimation);
				currentAnimation.start(callback);
			}
			else {
				complete();
			}
		}

		private UnitAnimationElement getAnimation() {
			return currentAnimation;
		}
	}

}
