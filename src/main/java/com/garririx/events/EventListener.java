/*
 * Callback that receives the event id and payload from EventDispatcher.dispatch.
 */
package com.garririx.events;

public interface EventListener<T> {
    void onEvent(int eventId, T data);
}
