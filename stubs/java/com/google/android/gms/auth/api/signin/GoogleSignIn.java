// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin.GoogleSignIn), which is not to be had here: it signs in a local account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * A sign-in result (RESULT_OK from the intent of {@link GoogleSignInClient#getSignInIntent()}) signs in the
 * local account named by the system properties teleports.account.uid, teleports.account.token (the id token),
 * teleports.account.email and teleports.account.expires (epoch milliseconds, -1 or unset for never); without
 * uid and token it fails with an ApiException. The account is kept in the app's shared preferences, so
 * getLastSignedInAccount finds it on a later start.
 */
public final class GoogleSignIn {

    /** The application context of the last client, where the signed-in account is kept. */
    private static Context context;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        context = activity.getApplicationContext();
        return new GoogleSignInClient(context);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains("id"))
            return null;
        return new GoogleSignInAccount(prefs.getString("id", null), prefs.getString("idToken", null),
                prefs.getString("email", null), prefs.getLong("expires", -1L));
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = System.getProperty("teleports.account.uid");
        String idToken = System.getProperty("teleports.account.token");
        if (id == null || idToken == null)
            return Tasks.forException(new ApiException("12501: no local account, teleports.account.uid and teleports.account.token are unset"));
        GoogleSignInAccount account = new GoogleSignInAccount(id, idToken, System.getProperty("teleports.account.email"),
                Long.parseLong(System.getProperty("teleports.account.expires", "-1")));
        prefs(context).edit()
                .putString("id", account.getId())
                .putString("idToken", account.getIdToken())
                .putString("email", account.getEmail())
                .putLong("expires", account.getExpires())
                .commit();
        return Tasks.forResult(account);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }
}
