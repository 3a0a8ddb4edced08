// Stand-in for the VK ID SDK's sign-out failure (com.vk.id.logout.VKIDLogoutFail), which is not to be had here.
package com.vk.id.logout;

public class VKIDLogoutFail {
}
