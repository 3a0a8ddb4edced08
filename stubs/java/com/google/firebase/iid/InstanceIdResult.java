// Stand-in for Firebase instance id's result (com.google.firebase.iid.InstanceIdResult), which is not to be had here.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
