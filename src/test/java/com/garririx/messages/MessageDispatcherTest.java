/*
 * Checks how the two dispatchers route calls to listeners: MessageDispatcher by message code, and
 * EventDispatcher by event id. Both tests record each call into a shared list and compare it with
 * the exact order expected.
 */
package com.garririx.messages;

import static org.junit.Assert.assertEquals;

import com.garririx.events.EventDispatcher;
import com.garririx.events.EventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import packet.Transport;

public class MessageDispatcherTest {

    @Test
    public void listenersGetOnlyTheirCodesUntilRemoved() {
        MessageDispatcher dispatcher = new MessageDispatcher();
        List<Integer> got = new ArrayList<>();
        MessageListener listener = (code, data, packet) -> got.add(code);

        dispatcher.addListeners(listener, 1, 2);
        dispatcher.dispatchMessage(1, null, null);
        // No listener is registered for code 3, so this call adds nothing and the list holds only
        // 1 and 2.
        dispatcher.dispatchMessage(3, null, null);
        dispatcher.dispatchMessage(2, null, null);
        assertEquals(Arrays.asList(1, 2), got);

        // After removal neither code reaches the listener, so the list stays [1, 2].
        dispatcher.removeListeners(listener, 1, 2);
        dispatcher.dispatchMessage(1, null, null);
        dispatcher.dispatchMessage(2, null, null);
        assertEquals(Arrays.asList(1, 2), got);
    }

    /** A one-shot listener that removes itself while it is called leaves the next listener called, in both
     * dispatchers. */
    @Test
    public void aListenerThatRemovesItselfLetsTheNextOneRun() {
        List<String> got = new ArrayList<>();
        MessageDispatcher messages = new MessageDispatcher();
        messages.addListener(new MessageListener() {
            @Override
            public void handleMessage(int code, Object data, Transport.Packet packet) {
                got.add("once");
                // The listener removes itself during dispatch; the "always" listener registered
                // after it must still be called in this same dispatch.
                messages.removeListener(this, code);
            }
        }, 1);
        messages.addListener((code, data, packet) -> got.add("always"), 1);
        messages.dispatchMessage(1, null, null);
        messages.dispatchMessage(1, null, null);
        // The first dispatch yields "once" then "always"; the second reaches only the remaining
        // listener.
        assertEquals(Arrays.asList("once", "always", "always"), got);

        got.clear();
        EventDispatcher<Boolean> events = new EventDispatcher<>();
        events.addListener(13, new EventListener<Boolean>() {
            @Override
            public void onEvent(int id, Boolean value) {
                got.add("once");
                // EventDispatcher removes a listener without an id, unlike MessageDispatcher.
                events.removeListener(this);
            }
        });
        events.addListener(13, (id, value) -> got.add("always"));
        events.dispatch(13, true);
        events.dispatch(13, true);
        assertEquals(Arrays.asList("once", "always", "always"), got);
    }
}
