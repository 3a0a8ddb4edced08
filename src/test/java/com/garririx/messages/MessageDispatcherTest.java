package com.garririx.messages;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MessageDispatcherTest {

    @Test
    public void listenersGetOnlyTheirCodesUntilRemoved() {
        MessageDispatcher dispatcher = new MessageDispatcher();
        List<Integer> got = new ArrayList<>();
        MessageListener listener = (code, data, packet) -> got.add(code);

        dispatcher.addListeners(listener, 1, 2);
        dispatcher.dispatchMessage(1, null, null);
        dispatcher.dispatchMessage(3, null, null);
        dispatcher.dispatchMessage(2, null, null);
        assertEquals(Arrays.asList(1, 2), got);

        dispatcher.removeListeners(listener, 1, 2);
        dispatcher.dispatchMessage(1, null, null);
        dispatcher.dispatchMessage(2, null, null);
        assertEquals(Arrays.asList(1, 2), got);
    }
}
