/*
 * Sends the login request that matches the credential type through the shared Commander. Google,
 * VK ID and VKontakte each have their own command, and types not listed send nothing.
 */
package com.garririx.game.managers;

import com.garririx.domain.Credentials;
import com.garririx.net.Commander;

public class AccountManager {

    public static void login(Credentials credentials) {
        Commander commander = Commander.getInstance();
        switch (credentials.getType()) {
            case GOOGLE:
                commander.LoginGoogle(credentials);
                break;
            case VK_ID:
                commander.LoginVkId(credentials);
                break;
            case VKONTAKTE:
                commander.LoginVk(credentials);
                break;
        }
    }
}
