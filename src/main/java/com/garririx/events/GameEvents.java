/*
 * Integer ids used as EventDispatcher keys, so they only need to be distinct.
 * ArtefactAnimationQueue dispatches ARTEFACT_ANIMATION_FINISHED when its queue runs empty.
 */
package com.garririx.events;

public class GameEvents {
    public static final int WINDOW_OPENED = 1;
    public static final int WINDOW_CLOSED = 2;
    public static final int ALL_WINDOWS_CLOSED = 3;
    public static final int UNITS_SELECTED = 10;
    public static final int ARTEFACT_ANIMATION_FINISHED = 11;
    public static final int UNITS_ANIMATION_FINISHED = 12;
    public static final int ROUND_ANIMATION_COMPLETE = 13;

    public static final int LOCK_ARTEFACTS = 14;
    public static final int UPDATE_ARTEFACTS = 15;
}
