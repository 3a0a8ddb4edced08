package com.garririx.events;

import com.badlogic.gdx.utils.c_2;
import com.badlogic.gdx.utils.w_2;

/**
 * Listeners are kept per integer event id; an id gets its own list only once something is added
 * under it.
 */
public class EventDispatcher<T> {
    private w_2<c_2<EventListener<T>>> hub = new w_2<c_2<EventListener<T>>>();

    public void clearListeners() {
        hub.clear();
    }

    public void removeListener(int eventId, EventListener<T> listener) {
        c_2<EventListener<T>> listeners = hub.get(eventId);
        if (listeners != null) {
            listeners.C(listener, true);
        }
    }

    /**
     * Drops the whole list for this id; a later addListener for it starts a new one.
     */
    public void clearListeners(int eventId) {
        hub.remove(eventId);
    }

    /**
     * Visits every id's list, so a listener added under several ids is removed from all of them.
     */
    public void removeListener(EventListener<T> listener) {
        for (c_2<EventListener<T>> listeners : hub.m()) {
            if (listeners != null) {
                if (listeners.m(listener, true)) {
                    listeners.C(listener, true);
                }
            }
        }
    }

    public void addListener(int eventId, EventListener<T> listener) {
        c_2<EventListener<T>> listeners = hub.get(eventId);
        if (listeners == null) {
            listeners = new c_2<EventListener<T>>(false, 16);
            hub.i(eventId, listeners);
        }

        listeners.add(listener);
    }

    /**
     * Listeners run one after another on the caller's thread; an id that never had a listener is
     * silently ignored.
     */
    public void dispatch(int eventId, T data) {
        c_2<EventListener<T>> listeners = hub.get(eventId);
        if (listeners != null) {
            for (int i = 0; i < listeners.b; i++) {
                listeners.get(i).onEvent(eventId, data);
            }
        }
    }
}
