// Stand-in for the VK ID SDK's token storage, which is not to be had here: it keeps the token in shared preferences.
package com.vk.id;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStorage {

    private final SharedPreferences prefs;

    TokenStorage(Context context) {
        this.prefs = context.getSharedPreferences("vkid_stand_in", Context.MODE_PRIVATE);
    }

    public AccessToken getCurrentAccessToken() {
        if (!prefs.contains("token"))
            return null;
        return new AccessToken(prefs.getString("token", null), prefs.getLong("userId", 0L),
                prefs.getLong("expireTime", -1L), new VKIDUser(prefs.getString("email", null)));
    }

    void setCurrentAccessToken(AccessToken token) {
        if (token == null) {
            prefs.edit().clear().commit();
            return;
        }
        prefs.edit()
                .putString("token", token.getToken())
                .putLong("userId", token.getUserID())
                .putLong("expireTime", token.getExpireTime())
                .putString("email", token.getUserData().getEmail())
                .commit();
    }
}
