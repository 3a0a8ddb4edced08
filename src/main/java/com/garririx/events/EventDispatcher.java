/*
 * Routes integer event ids to per-id lists of listeners and calls each listener's onEvent with the
 * id and payload when that id is dispatched. addListener creates a list the first time an id is
 * used, the removal methods edit or drop those lists, and dispatch walks the list in a way that
 * allows a listener to remove itself while it is being called.
 */
package com.garririx.events;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class EventDispatcher<T> {
    private IntMap<Array<EventListener<T>>> hub = new IntMap<Array<EventListener<T>>>();

    public void clearListeners() {
        hub.clear();
    }

    public void removeListener(int eventId, EventListener<T> listener) {
        Array<EventListener<T>> listeners = hub.get(eventId);
        if (listeners != null) {
            // Matching is by identity. If a listener was added twice, this removes only one copy.
            listeners.removeValue(listener, true);
        }
    }

    public void clearListeners(int eventId) {
        hub.remove(eventId);
    }

    public void removeListener(EventListener<T> listener) {
        for (Array<EventListener<T>> listeners : hub.values()) {
            if (listeners != null) {
                if (listeners.contains(listener, true)) {
                    listeners.removeValue(listener, true);
                }
            }
        }
    }

    public void addListener(int eventId, EventListener<T> listener) {
        Array<EventListener<T>> listeners = hub.get(eventId);
        if (listeners == null) {
            // The array is unordered, so a removal moves the last listener into the gap and can
            // change the call order.
            listeners = new Array<EventListener<T>>(false, 16);
            hub.put(eventId, listeners);
        }

        listeners.add(listener);
    }

    public void dispatch(int eventId, T data) {
        Array<EventListener<T>> listeners = hub.get(eventId);
        if (listeners != null) {
            for (int i = 0; i < listeners.size; i++) {
                EventListener<T> listener = listeners.get(i);
                listener.onEvent(eventId, data);
                // If the slot changed during the callback, the callback removed a listener. For
                // example, with [A,B,C], A removes itself, C moves to slot 0, and stepping back
                // calls C before B instead of skipping it.
                if (i < listeners.size && listeners.get(i) != listener) {
                    i--;
                }
            }
        }
    }
}
