// Stand-in for the VK ID SDK (com.vk.id.VKID), which is not to be had here: it signs in a local account.
package com.vk.id;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;

import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;
import com.vk.id.logout.VKIDLogoutCallback;
import com.vk.id.logout.VKIDLogoutParams;

/**
 * Signs in the local account named by the system properties teleports.account.uid (a number),
 * teleports.account.token, teleports.account.email (given only for the "email" scope) and
 * teleports.account.expires (epoch milliseconds, -1 or unset for never); without uid and token the sign-in fails. The token is kept in the app's
 * shared preferences, so a later start finds it. Callbacks arrive later on the main thread, as from
 * the VK ID screen.
 */
public class VKID {

    public static final Companion Companion = new Companion();

    private static VKID instance;

    private final TokenStorage tokenStorage;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VKID(Context context) {
        this.tokenStorage = new TokenStorage(context);
    }

    public static final class Companion {

        private Companion() {
        }

        public void init(Context context) {
            instance = new VKID(context);
        }

        public VKID getInstance() {
            if (instance == null)
                throw new IllegalStateException("VKID is not initialized");
            return instance;
        }
    }

    public TokenStorage getTokenStorage() {
        return tokenStorage;
    }

    public AccessToken getAccessToken() {
        return tokenStorage.getCurrentAccessToken();
    }

    public void authorize(LifecycleOwner lifecycleOwner, VKIDAuthCallback callback, VKIDAuthParams params) {
        String uid = System.getProperty("teleports.account.uid");
        String token = System.getProperty("teleports.account.token");
        if (uid == null || token == null) {
            mainHandler.post(() -> callback.onFail(new VKIDAuthFail("no local account: teleports.account.uid and teleports.account.token are unset")));
            return;
        }
        AccessToken accessToken = new AccessToken(token, Long.parseLong(uid),
                Long.parseLong(System.getProperty("teleports.account.expires", "-1")),
                new VKIDUser(params.getScopes().contains("email") ? System.getProperty("teleports.account.email") : null));
        tokenStorage.setCurrentAccessToken(accessToken);
        mainHandler.post(() -> callback.onAuth(accessToken));
    }

    public void logout(VKIDLogoutCallback callback, LifecycleOwner lifecycleOwner, VKIDLogoutParams params) {
        tokenStorage.setCurrentAccessToken(null);
        mainHandler.post(callback::onSuccess);
    }
}
