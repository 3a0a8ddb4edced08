/*
 * Acts as the Android activity that launches the game. It fills one shared Credentials object from
 * a saved Google account or VK ID token, and a still-valid VK token overwrites Google data. It
 * builds a LoginManager whose signIn starts either flow; results come back through the VK callback
 * or onActivityResult, and both notify the manager's observers. It tracks the visible window frame
 * so size changes, such as a soft keyboard, reach AndroidView. It also gets the Firebase push
 * token, configures libGDX and starts Teleports with an ApplicationContext that carries all of
 * these.
 */
package com.garririx.android;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowInsetsAnimation;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.garririx.Teleports;
import com.garririx.domain.Credentials;
import com.garririx.net.PushService;
import com.garririx.platform.ApplicationContext;
import com.garririx.platform.LoginManager;
import com.vk.id.AccessToken;
import com.vk.id.VKID;
import com.vk.id.VKIDAuthFail;
import com.vk.id.auth.AuthCodeData;
import com.vk.id.auth.VKIDAuthCallback;
import com.vk.id.auth.VKIDAuthParams;
import com.vk.id.logout.VKIDLogoutCallback;
import com.vk.id.logout.VKIDLogoutFail;
import com.vk.id.logout.VKIDLogoutParams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AndroidLauncher extends AndroidApplication
{
  /**
   * Request code passed to startActivityForResult for the Google sign-in intent and matched again
   * in onActivityResult.
   */
  private static final int RC_SIGN_IN = 234;
  private GoogleSignInClient mGoogleSignInClient;
  private Credentials credentials;
  private LifecycleOwner lifecycleOwner;
  private LoginManager loginManager;
  /**
   * Last known size of the visible window frame; the size callbacks compare against it so
   * onSizeChange fires only on a real change.
   */
  private int width;
  private int height;

  /**
   * An expire time of -1 is treated as never expiring. Otherwise the token is expired once the
   * current epoch milliseconds pass the expire time: with an expire time of 1000 and a current
   * time of 1500, the method returns true.
   */
  private boolean isTokenExpired(AccessToken token)
  {
    long expireTime = token.getExpireTime();
    return (expireTime != -1L) && (System.currentTimeMillis() > expireTime);
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Handles only the Google sign-in request with RESULT_OK. The observers below are notified on
    // every result.
    if ((data != null) && (requestCode == RC_SIGN_IN) && (RESULT_OK == resultCode)) {
      // getResult throws ApiException on a failed sign-in, which leaves the credentials exactly as
      // they were.
      Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
      try {
        GoogleSignInAccount account = task.getResult(ApiException.class);

        this.credentials.setKey(account.getIdToken());
        this.credentials.setUid(account.getId());
        this.credentials.setEmail(account.getEmail());
        this.credentials.setType(LoginManager.ServiceType.GOOGLE);
        this.credentials.setMacAddress(AndroidUtils.getMacAddr());
      }
      catch (ApiException e) {
        // sign-in failed; observers are still notified below
      }
    }
    // signIn calls setChanged before the Google intent starts, so this notification reaches
    // observers once after the Google flow, whether it succeeded or not.
    this.loginManager.notifyObservers();
  }

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // A VK ID init that throws IllegalStateException is only printed. Startup continues, and the
    // later VKID getInstance calls still run.
    sdk.SdkInitializer.init(getApplicationContext());
    try { VKID.Companion.init(getApplicationContext());
    }
    catch (IllegalStateException e) {
      e.printStackTrace();
    }
    this.credentials = new Credentials();
    this.mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken("WEB_CLIENT_ID_PLACEHOLDER.apps.googleusercontent.com")
      .requestEmail()
      .build());

    GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

    // A saved Google account is used only when it has not expired.
    if ((account != null) && (!account.isExpired())) {
      this.credentials.setKey(account.getIdToken());
      this.credentials.setUid(account.getId());
      this.credentials.setEmail(account.getEmail());
      this.credentials.setType(LoginManager.ServiceType.GOOGLE);
      this.credentials.setMacAddress(AndroidUtils.getMacAddr());
    }
    // The returned token is not used; the access token used below comes from getAccessToken.
    VKID.Companion.getInstance().getTokenStorage().getCurrentAccessToken();

    AccessToken accessToken = VKID.Companion.getInstance().getAccessToken();

    // This check runs after the Google restore, so when both are valid the VK ID token overwrites
    // the Google key, uid and type. The email is cleared because this path supplies none.
    if ((accessToken != null) && (!isTokenExpired(accessToken))) {
      this.credentials.setKey(accessToken.getToken());
      this.credentials.setUid(String.valueOf(accessToken.getUserID()));
      this.credentials.setEmail(null);
      this.credentials.setType(LoginManager.ServiceType.VK_ID);
      this.credentials.setMacAddress(AndroidUtils.getMacAddr());
    }

    // Lifecycle owner required by the VK ID authorize/logout calls
    this.lifecycleOwner = new LifecycleOwner() {
      // The registry is only moved to ON_CREATE just after this and to ON_DESTROY in onDestroy. VK
      // ID therefore sees an owner in the created state for the activity's lifetime.
      private final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

      public Lifecycle getLifecycle() {
        return lifecycleRegistry;
      }
    };
    ((LifecycleRegistry)this.lifecycleOwner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
          this.loginManager = new LoginManager()
          {
            // setChanged runs after either flow is started, which marks the manager changed for
            // the notifyObservers call made later by onAuth or onActivityResult.
            public void signIn(LoginManager.ServiceType id) {
              switch (id) {
                case VK_ID: {
                  VKIDAuthCallback callback = new VKIDAuthCallback() {
                    public void onAuth(AccessToken token) {
                      AndroidLauncher.this.credentials.setKey(token.getToken());
                      AndroidLauncher.this.credentials.setUid(String.valueOf(token.getUserID()));
                      AndroidLauncher.this.credentials.setEmail(token.getUserData().getEmail());
                      AndroidLauncher.this.credentials.setType(LoginManager.ServiceType.VK_ID);
                      AndroidLauncher.this.credentials.setMacAddress(AndroidUtils.getMacAddr());
                      AndroidLauncher.this.loginManager.notifyObservers();
                    }

                    // The auth-code and failure callbacks are empty, so a failed VK login leaves
                    // the credentials untouched and notifies no observer.
                    public void onAuthCode(AuthCodeData data, boolean isCompletion) {
                    }

                    public void onFail(VKIDAuthFail fail) {
                    }
                  };
                  VKIDAuthParams.Builder builder = new VKIDAuthParams.Builder();
                  // The email scope is requested because onAuth reads the email from the token's
                  // user data.
                  builder.setScopes(new HashSet<>(Arrays.asList("email")));
                  VKID.Companion.getInstance().authorize(AndroidLauncher.this.lifecycleOwner, callback, builder.build());
                  break;
                }
                case GOOGLE:
                  // The Google result comes back asynchronously through onActivityResult, matched
                  // by RC_SIGN_IN.
                  Intent activity = AndroidLauncher.this.mGoogleSignInClient.getSignInIntent();
                  AndroidLauncher.this.startActivityForResult(activity, RC_SIGN_IN);
                  break;
              }
              setChanged();
            }

            // Signs out of both providers, whichever one was used. Only the key is cleared: uid,
            // email and type keep their old values. Observers are notified at once, without
            // waiting for the VK logout callback.
            public void signOut() {
              AndroidLauncher.this.mGoogleSignInClient.signOut();
              AndroidLauncher.this.credentials.setKey(null);
              VKIDLogoutParams params = new VKIDLogoutParams.Builder().build();
              VKID.Companion.getInstance().logout(new VKIDLogoutCallback() {
                public void onSuccess() {
                }

                public void onFail(VKIDLogoutFail error) {
                }
              }, AndroidLauncher.this.lifecycleOwner, params);
              setChanged();
              notifyObservers();
            }
          };
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
              // On API 28 and above, the window may draw into display cutouts along the short
              // screen edges.
              getApplicationWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
          }

          AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
          final View activityRootView = getWindow().getDecorView().getRootView();
          Rect rect = new Rect();
          // Measures the visible frame once at startup, giving AndroidView its first size.
          activityRootView.getWindowVisibleDisplayFrame(rect);
          width = rect.width();
          height = rect.height();
          final AndroidView view = new AndroidView(width, height);
          // Report changes of the visible frame (e.g. soft keyboard) to the view
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, the frame is rechecked on each inset animation step; older
            // versions use a layout change listener instead. Both paths call onSizeChange only
            // when the width or height differs: a keyboard shrinking the height from 2340 to 1500
            // with the width at 1080 gives onSizeChange(1080, 1500).
            activityRootView.setWindowInsetsAnimationCallback(new WindowInsetsAnimation.Callback(WindowInsetsAnimation.Callback.DISPATCH_MODE_STOP) {
                public WindowInsets onProgress(WindowInsets insets, List<WindowInsetsAnimation> runningAnimations) {
                    Rect r = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(r);
                    if (width != r.width() || height != r.height()) {
                        width = r.width();
                        height = r.height();
                        view.onSizeChange(width, height);
                    }
                    return insets;
                }
            });
          } else {
            activityRootView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                if (width != r.width() || height != r.height()) {
                    width = r.width();
                    height = r.height();
                    view.onSizeChange(width, height);
                }
            });
          }
          // The token arrives asynchronously. setToken calls the change listener only if
          // Teleports.create has already registered one; an earlier token is just stored and can
          // be read with getToken.
          PushService pushService = new PushServiceImpl();

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            public void onSuccess(InstanceIdResult instanceIdResult) {
                pushService.setToken(instanceIdResult.getToken());
            }
        });

          // Keeps the screen awake, uses immersive mode, turns off the rotation-vector and
          // gyroscope sensors, and asks for 8 bits for each of the four color channels.
          config.useWakelock = true;
          config.useImmersiveMode = true;
          config.useRotationVectorSensor = false;
          config.useGyroscope = false;
          config.r = 8;
          config.g = 8;
          config.b = 8;
          config.a = 8;
          ApplicationContext context = new ApplicationContext(credentials, view);

          context.setPurchaseManager(new PurchaseManagerGoogleBilling(this));
          context.setLoginManager(loginManager);
          context.setPushService(pushService);
          // Hands control to libGDX, which then runs the Teleports lifecycle starting with
          // create().
          initialize(new Teleports(context), config);
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // The null check covers an onCreate that stopped before the lifecycle owner was built.
        if (this.lifecycleOwner != null)
            ((LifecycleRegistry)this.lifecycleOwner.getLifecycle()).handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }
}
