/*
 * Plays queued Animation objects one after another, as a scene2d actor driven by the stage. start
 * launches the first animation, and act polls it every frame and starts the next once it reports
 * complete. When nothing is left, the complete listener is called.
 */
package com.garririx.game.battle;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Queue;

public class AnimationQueue extends Actor {
    private final Queue<Animation> queue = new Queue<Animation>();
    private Animation currentAnimation;
    private ColmpleteListener colmpleteListener;
    private boolean started = false;

    private void next() {
        if (hasAnumation()) {
            currentAnimation = queue.removeFirst();
            currentAnimation.start();
            started = true;
        } else {
            started = false;
            // A listener has to be set with setColmpleteListener before start, because this call
            // has no null check.
            colmpleteListener.complete();
        }
    }


    @Override
    public void act(float delta) {
        // Completion is found by polling, so the next animation starts on the frame after the
        // current one finishes.
        if (currentAnimation != null && currentAnimation.isComplete()) {
            currentAnimation = null;
            next();
        }
    }

    public void add(Animation animation) {
        queue.addLast(animation);
    }

    public boolean hasAnumation() {
        return queue.size > 0;
    }

    public void setColmpleteListener(ColmpleteListener colmpleteListener) {
        this.colmpleteListener = colmpleteListener;
    }

    /**
     * started stays true while animations run, so repeated calls do not restart or skip anything.
     * On an empty queue, complete fires at once.
     */
    public void start() {
        if (!started) next();
    }

    interface ColmpleteListener {
        void complete();
    }

    interface Animation {
        boolean isComplete();

        void start();
    }

}
