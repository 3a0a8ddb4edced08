/*
 * Plays queued artefact animations in sequence, playing each one's sound and signalling when all
 * are done. start calls next once. act polls the current animation every frame, detaches it when
 * it finishes, and advances. When the queue is empty, ARTEFACT_ANIMATION_FINISHED is dispatched
 * with true to listeners registered through getDispatcher.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Queue;
import com.garririx.events.EventDispatcher;
import com.garririx.events.GameEvents;
import com.garririx.sound.SoundSystem;

public class ArtefactAnimationQueue extends Group {
    private final Queue<ArtefactAnimation> queue = new Queue<ArtefactAnimation>();
    private final SoundSystem soundSystem;
    private final EventDispatcher<Boolean> dispatcher;
    private ArtefactAnimation current;
    private boolean started = false;

    public ArtefactAnimationQueue() {
        soundSystem = SoundSystem.getInstance();
        dispatcher = new EventDispatcher<Boolean>();
    }


    private void next() {
        if (hasAnumation()) {
            current = queue.removeFirst();
            // The sound path depends only on the artefact's code, through getSoundName.
            soundSystem.fx.play(current.getSoundName(current.artefact.code));
        } else {
            dispatcher.dispatch(GameEvents.ARTEFACT_ANIMATION_FINISHED, true);
            // started is cleared only after dispatch, so a listener that calls start during the
            // event returns early.
            started = false;
        }
    }

    @Override
    public void act(float delta) {
        if (current != null && current.isAnimationFinished()) {
            // Detaching the finished animation from its parent stops it being drawn before the
            // next one begins.
            current.remove();
            current = null;
            next();
        }
    }

    public void addArtefactAnimation(ArtefactAnimation animation) {
        queue.addLast(animation);
    }

    public EventDispatcher<Boolean> getDispatcher() {
        return dispatcher;
    }

    public boolean hasAnumation() {
        return queue.size > 0;
    }

    public void start() {
        if (started) return;
        started = true;
        next();
    }

}
