/*
 * Routes decoded server messages to the listeners registered for each integer message code. The
 * hub maps each code to an unordered array of listeners; adding creates the array lazily, and
 * removal compares listeners by identity. dispatchMessage calls every listener for a code in array
 * order. An IOException from a listener is logged and skips the listeners after it.
 */
package com.garririx.messages;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.List;

import packet.Transport;

public class MessageDispatcher {

    private static final String TAG = MessageDispatcher.class.getSimpleName();

    /**
     * Adding the same listener twice for one code stores it twice, so it is called twice per
     * message; removing a listener leaves its array in the map even when the array ends up empty.
     */
    private IntMap<Array<MessageListener>> hub = new IntMap<>();


    public void addListeners(MessageListener listener, int... messageCodes) {
        for (int code : messageCodes) {
            addListener(listener, code);
        }
    }

    public void clearListeners(int messageCode) {
        hub.remove(messageCode);
    }

    public void removeListener(MessageListener listener, int messageCode) {
        Array<MessageListener> listeners = hub.get(messageCode);
        if (listeners != null) {
            // With identity comparison only the first matching entry is removed, so a listener
            // added twice stays registered once.
            listeners.removeValue(listener, true);
        }
    }

    public void removeListeners(MessageListener listener, int... messageCodes) {
        for (int code : messageCodes) {
            removeListener(listener, code);
        }
    }

    public void clearListeners(int... messageCodes) {
        for (int code : messageCodes) {
            clearListeners(code);
        }
    }

    public void addListeners(MessageListener listener, List<Integer> codes) {
        for (Integer code: codes) {
            addListener(listener, code);
        }

    }

    public void removeListener(MessageListener listener, List<Integer> codes) {
        for (Integer code: codes) {
            removeListener(listener, code);
        }
    }

    public void removeListeners(MessageListener listener) {
        // This removes at most one copy per code, and it leaves empty arrays in the map.
        for (Array<MessageListener> listeners : hub.values()) {
            if (listeners.contains(listener, true)) {
                listeners.removeValue(listener, true);
            }
        }
    }

    public void clearListeners() {
        hub.clear();
    }

    public void addListener(MessageListener listener, int messageCode) {
        Array<MessageListener> listeners = hub.get(messageCode);
        if (listeners == null) {
            // The array is unordered, so removing an entry moves the last element into the freed
            // slot; dispatchMessage relies on this.
            listeners = new Array<>(false, 1);
            hub.put(messageCode, listeners);
        }
        listeners.add(listener);
    }

    protected void dispatchMessage(int msgCode, Object msg, Transport.Packet packet) {
        try {
            // keeps the checked catch clause below legal
            if (false) {
                throw (InvalidProtocolBufferException) null;
            }
            Array<MessageListener> listeners = hub.get(msgCode);
            if (listeners != null) {
                // A listener that removes itself while it is being called gets the last listener
                // moved into its slot, so that slot is visited again.
                for (int i = 0; i < listeners.size; i++) {
                    MessageListener l = listeners.get(i);
                    l.handleMessage(msgCode, msg, packet);
                    // Example: with [A, B, C], if A removes itself at i=0, C moves to slot 0 and
                    // size becomes 2. get(0) is C, not A, so i goes to -1 and then back to 0, and
                    // C is still called. B is called after C.
                    if (i < listeners.size && listeners.get(i) != l) {
                        i--;
                    }
                }
            }
        } catch (IOException e) {
            // The exception message may be null.
            Gdx.app.error(TAG, e.getMessage());
        }
    }
}
