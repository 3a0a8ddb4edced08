// Stand-in for the VK ID SDK's auth code result (com.vk.id.auth.AuthCodeData), which is not to be had here.
package com.vk.id.auth;

public class AuthCodeData {
}
