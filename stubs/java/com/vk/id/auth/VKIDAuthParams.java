// Stand-in for the VK ID SDK's sign-in parameters (com.vk.id.auth.VKIDAuthParams), which is not to be had here.
package com.vk.id.auth;

import java.util.Collections;
import java.util.Set;

public class VKIDAuthParams {

    private final Set<String> scopes;

    private VKIDAuthParams(Set<String> scopes) {
        this.scopes = scopes;
    }

    public Set<String> getScopes() {
        return scopes;
    }

    public static class Builder {

        private Set<String> scopes = Collections.emptySet();

        public void setScopes(Set<String> scopes) {
            this.scopes = scopes;
        }

        public VKIDAuthParams build() {
            return new VKIDAuthParams(scopes);
        }
    }
}
