// Stand-in for the VK ID SDK's sign-out parameters (com.vk.id.logout.VKIDLogoutParams), which is not to be had here.
package com.vk.id.logout;

public class VKIDLogoutParams {

    private VKIDLogoutParams() {
    }

    public static class Builder {

        public VKIDLogoutParams build() {
            return new VKIDLogoutParams();
        }
    }
}
