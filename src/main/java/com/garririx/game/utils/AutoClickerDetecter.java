/*
 * Watches touch-down events for a click sequence that repeats itself, and logs a detection when it
 * finds one. Each press is pushed onto the front of a bounded queue of positions, so index 0 is
 * always the newest click. Once ten clicks are stored, every prefix of 2 to 19 clicks is tried as
 * a candidate pattern and matched cyclically against the older history. Five whole repeats of any
 * candidate log the detection and empty the history.
 */
package com.garririx.game.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;

import com.badlogic.gdx.math.GridPoint2;

public class AutoClickerDetecter extends InputAdapter {
    /**
     * Number of whole repeats needed to flag the history, counting the prefix itself as one.
     */
    private static final int REITERATION_DETECT = 5;
    private static final AutoClickerDetecter INSTANCE = new AutoClickerDetecter();

    private static final int MAX_QUERY_LEGTH = 100;
    /**
     * Pattern lengths run from this value up to one below the maximum, so at most 19 clicks; a
     * 19-click pattern needs 95 matching clicks.
     */
    private static final int MIN_ITERATION_LEHGTH = 2;
    private static final int MAX_ITERATION_LEHGTH = 20;

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        clickQuery.addFirst(new GridPoint2(screenX, screenY));

        // Trimming after the add keeps the queue at no more than 100 entries, dropping the oldest
        // click.
        if(clickQuery.size > MAX_QUERY_LEGTH){
            clickQuery.removeLast();
        }

        // With fewer than ten clicks stored, no check is made.
        if(clickQuery.size >= 10)
            checkReiteration();

        // Returning false lets other input processors still handle the press.
        return false;
    }

    private Queue<GridPoint2> clickQuery = new Queue<GridPoint2>(MAX_QUERY_LEGTH);

    /**
     * Points count as different only when both x and y move by more than one pixel, so a change on
     * one axis alone is treated as the same spot.
     */
    private boolean areDifferent(GridPoint2 o1, GridPoint2 o2){
        return Math.abs(o1.x - o2.x) > 1 && Math.abs(o1.y - o2.y) > 1;
    }

    // Counts how many whole times the given pattern repeats from the start of the click queue.
    private int countRepeats(Array<GridPoint2> iteration){
        if (!isIterationForCheck(iteration))
            return 0;

        // The pattern is the queue's own first entries, so matching starts right after it.
        int i = iteration.size;
        while (i < clickQuery.size){
            int index = i % iteration.size;
            if (areDifferent(clickQuery.get(i), iteration.get(index)))
                break;
            i++;
        }
        // Integer division gives whole repeats: a 3-click pattern that first mismatches at index
        // 14 gives 14 / 3 = 4, one short of the threshold.
        return (int) Math.floor(i / iteration.size);
    }

    // A pattern is only worth checking if it contains at least two distinct neighbouring clicks.
    private boolean isIterationForCheck(Array<GridPoint2> iteration){
        for(int i = 0; i < iteration.size - 1; i++){
            if (areDifferent(iteration.get(i), iteration.get(i + 1)))
                return true;
        }
        return false;
    }

    private boolean isReiteration(){
        for(int i = MIN_ITERATION_LEHGTH; i < Math.min(clickQuery.size, MAX_ITERATION_LEHGTH); i++){
            int repeats = countRepeats(slice(clickQuery, 0, i));
            Gdx.app.log("repeats", "" + repeats);
            if (repeats >= REITERATION_DETECT) return true;
        }
        return false;
    }

    private void checkReiteration(){
        if (isReiteration()){
            Gdx.app.log("", "AUTOCLICKER DETECTED");
            // Clearing stops the same history from triggering again on the next click.
            clickQuery.clear();
        }
    }

    public static AutoClickerDetecter getInstance(){
        return INSTANCE;
    }

    /**
     * Copies entries from start up to but not including end; end must not exceed the source size.
     */
    public Array<GridPoint2> slice(Queue<GridPoint2> source, int start, int end){
        Array<GridPoint2> result = new Array<GridPoint2>(end - start);
        for (int i = start; i < end; i++){
            result.add(source.get(i));
        }
        return result;
    }
}
