// Stand-in for Google Sign-In's account (com.google.android.gms.auth.api.signin.GoogleSignInAccount), which is not to be had here.
package com.google.android.gms.auth.api.signin;

/**
 * Holds an account's id, id token, email and expiry time; an expiry of -1 never expires.
 */
public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final long expires;

    GoogleSignInAccount(String id, String idToken, String email, long expires) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.expires = expires;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public boolean isExpired() {
        return expires != -1L && System.currentTimeMillis() > expires;
    }

    long getExpires() {
        return expires;
    }
}
