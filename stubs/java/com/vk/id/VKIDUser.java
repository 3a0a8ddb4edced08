// Stand-in for the VK ID SDK's user data (com.vk.id.VKIDUser), which is not to be had here.
package com.vk.id;

public class VKIDUser {

    private final String email;

    VKIDUser(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
