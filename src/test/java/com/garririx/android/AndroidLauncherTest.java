/*
 * Robolectric tests of the Android start: each test launches AndroidLauncher, takes the
 * ApplicationContext out of its Teleports listener and drives the login manager, push service and
 * view as the game does. The account to sign in is put into system properties first, and
 * forgetAccount() clears them after every test so none leaks into the next. Sign-ins that finish
 * later are completed by idling the main looper, and Google sign-in by answering the activity
 * result the launcher asks for. A further launch() checks what a fresh start restores.
 */
package com.garririx.android;

import static com.garririx.platform.LoginManager.ServiceType.GOOGLE;
import static com.garririx.platform.LoginManager.ServiceType.VK_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.garririx.Teleports;
import com.garririx.domain.Credentials;
import com.garririx.net.PushService;
import com.garririx.platform.ApplicationContext;
import com.garririx.platform.LoginManager;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowViewRootImpl;

/** The Android start under Robolectric, driven as the game drives it: through the ApplicationContext it builds. */
@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    /**
     * Suffixes of the teleports.account.* properties; account() pairs them by position with its
     * values array, so the two orders must match.
     */
    private static final String[] ACCOUNT_KEYS = {"uid", "token", "email", "expires"};

    @After
    public void forgetAccount() {
        // Runs after each test, so every test starts with no account properties.
        for (String key : ACCOUNT_KEYS)
            System.clearProperty("teleports.account." + key);
    }

    @Test
    public void startRestoresRememberedGoogleAccountAndValidVkTokenWins() {
        account("g-1", "google-id-token", "player@example.org", -1);
        // The first launch signs in with Google; the second launch below must bring that account
        // back on its own.
        signInWithGoogle(launch());
        AndroidLauncher second = launch();
        assertCredentials(context(second).getCredentials(), "g-1", "google-id-token", "player@example.org", GOOGLE);
        // Gdx.app must point at the newest activity.
        assertSame(second, Gdx.app);

        // Switching the second launch to VK makes the next start restore VK_ID, and its
        // credentials carry no email although the account has one.
        account("42", "vk-token", "player@vk.example", -1);
        context(second).getLoginManager().signIn(VK_ID);
        idle();
        assertCredentials(context(launch()).getCredentials(), "42", "vk-token", null, VK_ID);
    }

    @Test
    public void expiredVkTokenIsNotUsed() {
        // An expiry a second in the past: the sign-in still runs, but the next start must not find
        // valid credentials.
        account("42", "vk-token", null, System.currentTimeMillis() - 1000);
        context(launch()).getLoginManager().signIn(VK_ID);
        idle();
        assertFalse(context(launch()).getCredentials().isValid());
    }

    @Test
    public void vkIdSignInFillsCredentialsAndNotifies() {
        account("42", "vk-token", "player@vk.example", -1);
        ApplicationContext context = context(launch());
        // Added before sign-in, so it records exactly one notification, sampled after the
        // credentials were filled.
        List<Boolean> notified = observe(context);
        context.getLoginManager().signIn(VK_ID);
        idle();
        assertEquals(List.of(true), notified);
        assertCredentials(context.getCredentials(), "42", "vk-token", "player@vk.example", VK_ID);
    }

    @Test
    public void googleSignInGoesThroughActivityResultAndCancelLeavesCredentialsUnset() {
        account("g-1", "google-id-token", "player@example.org", -1);
        AndroidLauncher activity = launch();
        ApplicationContext context = context(activity);
        List<Boolean> notified = observe(context);

        context.getLoginManager().signIn(GOOGLE);
        // Google sign-in must start an activity for result; its request code is checked and the
        // answer goes back through receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(234, request.requestCode);
        // A cancelled result still notifies observers once, with credentials invalid and uid left
        // null.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        assertEquals(List.of(false), notified);
        assertNull(context.getCredentials().getUid());

        // The same activity then completes the sign-in, which adds a second, valid notification.
        signInWithGoogle(activity);
        assertEquals(List.of(false, true), notified);
        assertCredentials(context.getCredentials(), "g-1", "google-id-token", "player@example.org", GOOGLE);
    }

    @Test
    public void signOutClearsKeyAndNotifies() {
        account("42", "vk-token", null, -1);
        ApplicationContext context = context(launch());
        context.getLoginManager().signIn(VK_ID);
        idle();
        // Observing starts after the sign-in has finished, so the list sees only the sign-out.
        List<Boolean> notified = observe(context);
        context.getLoginManager().signOut();
        assertEquals(List.of(false), notified);
        assertNull(context.getCredentials().getKey());
        // A fresh launch after sign-out has nothing valid to restore.
        assertFalse(context(launch()).getCredentials().isValid());
    }

    @Test
    public void pushTokenReachesPushServiceAndItsListener() {
        // The token arrives on the main thread after onCreate, so a listener set before then hears of it.
        ApplicationContext context = context(Robolectric.buildActivity(AndroidLauncher.class).create().get());
        PushService push = context.getPushService();
        List<String> changed = new ArrayList<>();
        // The listener reads the token when it is told, so changed keeps the token as it was at
        // that moment.
        push.setChangeListener(() -> changed.add(push.getToken()));
        idle();

        List<String> delivered = new ArrayList<>();
        // Asks Firebase for the token directly; it must arrive once and equal what the change
        // listener got.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(result -> delivered.add(result.getToken()));
        idle();
        assertEquals(1, delivered.size());
        assertEquals(delivered, changed);
    }

    @Test
    public void visibleFrameChangeReachesViewListeners() {
        AndroidLauncher activity = launch();
        com.garririx.platform.View view = context(activity).getView();
        List<String> sizes = new ArrayList<>();
        view.addListener((width, height) -> sizes.add(width + "x" + height));

        // The visible frame gets lower, as when the soft keyboard opens, and an insets animation step follows.
        View root = activity.getWindow().getDecorView().getRootView();
        ShadowDisplayManager.changeDisplay(Display.DEFAULT_DISPLAY, "w320dp-h400dp");
        ((ShadowViewRootImpl) Shadow.extract(root.getViewRootImpl())).callDispatchResized();
        idle();
        // The expected single report must cover both the resize and this animation step.
        root.dispatchWindowInsetsAnimationProgress(root.getRootWindowInsets(), Collections.emptyList());

        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // Width and height are floats, so each number in the text ends in ".0"; there must be
        // exactly one report, matching the current visible frame.
        assertEquals(List.of((float) frame.width() + "x" + (float) frame.height()), sizes);
        // The view keeps the reported height as its own.
        assertEquals(frame.height(), view.getHeight(), 0f);
    }

    /** The local account that the sign-in stand-ins sign in (see their files in stubs/java). */
    private static void account(String uid, String token, String email, long expires) {
        // A null value clears its property, since System.setProperty throws on a null value.
        String[] values = {uid, token, email, String.valueOf(expires)};
        for (int i = 0; i < ACCOUNT_KEYS.length; i++) {
            if (values[i] == null)
                System.clearProperty("teleports.account." + ACCOUNT_KEYS[i]);
            else
                System.setProperty("teleports.account." + ACCOUNT_KEYS[i], values[i]);
        }
    }

    private static AndroidLauncher launch() {
        // setup() takes the activity through create, start, resume and visible, unlike the push
        // test, which stops after create.
        return Robolectric.buildActivity(AndroidLauncher.class).setup().get();
    }

    private static ApplicationContext context(AndroidLauncher activity) {
        // The context field of the Teleports listener the activity started.
        return ((Teleports) activity.getApplicationListener()).context;
    }

    private static void idle() {
        // Runs every task posted to the main looper, so posted sign-in and token callbacks finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sign-in through the Google sign-in screen, which answers RESULT_OK. */
    private static void signInWithGoogle(AndroidLauncher activity) {
        context(activity).getLoginManager().signIn(GOOGLE);
        // Fails here if the sign-in started no activity for result.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    /** An observer like LoginScreen's: it records whether the credentials are valid when told. */
    private static List<Boolean> observe(ApplicationContext context) {
        List<Boolean> notified = new ArrayList<>();
        // Ignores the observable and its argument and samples credential validity when told.
        context.getLoginManager().addObserver((observable, arg) -> notified.add(context.getCredentials().isValid()));
        return notified;
    }

    private static void assertCredentials(Credentials credentials, String uid, String key, String email, LoginManager.ServiceType type) {
        // A null expected value demands that field be null.
        assertEquals(uid, credentials.getUid());
        assertEquals(key, credentials.getKey());
        assertEquals(email, credentials.getEmail());
        assertEquals(type, credentials.getType());
    }
}
