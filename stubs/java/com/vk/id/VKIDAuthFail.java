// Stand-in for the VK ID SDK's sign-in failure (com.vk.id.VKIDAuthFail), which is not to be had here.
package com.vk.id;

public class VKIDAuthFail {

    private final String description;

    public VKIDAuthFail(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
