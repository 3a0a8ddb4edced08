/*
 * Declares game-channel subscribe and unsubscribe calls, a string token with getter and setter,
 * and one settable ChangeListener callback.
 */
package com.garririx.net;

public interface PushService {
    public void subscribeGameChannel();

    public void unsubscribeGameChannel();

    public String getToken();

    public void setToken(String token);

    ChangeListener geChangeListener();

    void setChangeListener(ChangeListener changeListener);

    public interface ChangeListener {
        public void changed();
    }
}
