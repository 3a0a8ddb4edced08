// Stand-in for the VK ID SDK's sign-out callback (com.vk.id.logout.VKIDLogoutCallback), which is not to be had here.
package com.vk.id.logout;

public interface VKIDLogoutCallback {

    void onSuccess();

    void onFail(VKIDLogoutFail fail);
}
