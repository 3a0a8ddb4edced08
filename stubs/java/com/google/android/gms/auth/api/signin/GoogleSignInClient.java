// Stand-in for Google Sign-In's client (com.google.android.gms.auth.api.signin.GoogleSignInClient), which is not to be had here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    /** Its result is read by {@link GoogleSignIn#getSignedInAccountFromIntent(Intent)}. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        GoogleSignIn.prefs(context).edit().clear().commit();
        return Tasks.forResult(null);
    }
}
