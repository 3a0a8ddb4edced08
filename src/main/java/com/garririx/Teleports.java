/*
 * Acts as the root libGDX game that gets the shared singletons in create() and then reacts to two
 * event sources: server commands arrive through handleMessage, and connection events arrive
 * through the Observer update. Server commands pick the screen, keep the ping timer running,
 * reselect the avatar and show punishment or payment windows. Three fields carry state between
 * calls: reconnect marks a reconnect in progress, pingTask is the single live ping timer, and
 * needResetSession allows one session reset after an avatar reselect. create() must run before any
 * other method, because commander, settings and windowManager are only assigned there.
 */
package com.garririx;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Timer;
import com.garririx.domain.Model;
import com.garririx.domain.avatar.AvatarData;
import com.garririx.game.managers.AccountManager;
import com.garririx.game.managers.PunishmentManager;
import com.garririx.game.screens.BattleScreen;
import com.garririx.game.screens.LoadingScreen;
import com.garririx.game.screens.LoginScreen;
import com.garririx.game.screens.MainMenuScreen;
import com.garririx.game.screens.MapScreen;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.LocalSettings;
import com.garririx.game.utils.ScaleScreen;
import com.garririx.game.windows.WindowManager;
import com.garririx.game.windows.bank.BankRewardWindow;
import com.garririx.game.windows.warning.WarningWindow;
import com.garririx.messages.MessageListener;
import com.garririx.net.Cmd;
import com.garririx.net.Commander;
import com.garririx.net.Connection;
import com.garririx.net.PushService;
import com.garririx.payment.Billing;
import com.garririx.payment.PlayerTransaction;
import com.garririx.platform.ApplicationContext;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;
import java.util.TimeZone;

import packet.Base;
import packet.Payment;
import packet.Punishment;
import packet.Transport;

public class Teleports extends Game
  implements MessageListener, Observer
{
  public SpriteBatch batch;
  public Connection connection;
  public Commander commander;
  public Billing billing;
  public Model model;
  public WindowManager windowManager;
  public ApplicationContext context;
  private LocalSettings settings;
  private boolean needResetSession;
  private boolean reconnect;
  private Timer.Task pingTask;

  /**
   * Sets the default time zone for the whole JVM, not only this game, so every later
   * TimeZone-based date calculation in the process uses it.
   */
  public Teleports(ApplicationContext context) {
    this.context = context;
    TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
  }

  /**
   * Passes the payment to local settings before opening the reward window; the true argument is
   * passed to WindowManager.open.
   */
  private void eventPaymentReward(Payment.PaymentDto eventName)
  {
    this.settings.transactionProcessed(eventName);
    this.windowManager.open(new BankRewardWindow(eventName), true);
  }

  /**
   * Closes every open window first. Only code 1 opens a blocking punishment window; any other code
   * is stored on the player model without opening a window.
   */
  private void showPunishment(Punishment.PunishmentDto punishment)
  {
    boolean isBlock = punishment.getCode() == 1;
    this.windowManager.closeAll();
    if (isBlock)
      this.windowManager.open(PunishmentManager.createWindow(punishment));
    else
      this.model.player.punishment = punishment;
  }

  /**
   * Resends each stored transaction whose processed flag is false, one sendTransaction call each.
   * A null map returns without sending anything.
   */
  public void checkTransactions()
  {
    ObjectMap<String, PlayerTransaction> transactions = this.settings.transactions();
    if (transactions != null) {
      for (Iterator<PlayerTransaction> iterator = transactions.values().iterator(); iterator.hasNext(); ) { PlayerTransaction trans = iterator.next();
        if (!trans.processed)
          this.commander.sendTransaction(trans.transaction);
      }
    }
  }

  /**
   * Picks the first screen from the stored credentials: LoadingScreen when they are valid,
   * LoginScreen otherwise. The model and this class both observe the connection.
   */
  public void create()
  {
    // 4 is the Android BACK key
    Gdx.input.setCatchKey(4, true);
    this.batch = new SpriteBatch();
    this.model = Model.getInstance();
    this.billing = Billing.getInstance();
    this.connection = Connection.getInstance();
    this.connection.addObserver(this.model);
    this.connection.addObserver(this);
    if (this.context.getCredentials().isValid())
      setScreen(new LoadingScreen(this));
    else {
      setScreen(new LoginScreen(this));
    }
    // When the push token changes, the listener sends it to the server only if a connection is up
    // and the "player_notifications" setting is on, which defaults to true. The listener reads
    // commander when it fires, not when it is registered.
    this.context.getPushService().setChangeListener(new PushService.ChangeListener()
    {
      public void changed() {
        if (Teleports.this.connection.isConnected()) {
          LocalSettings settings = LocalSettings.getInstance();
          if (settings.get("player_notifications", true)) {
            Teleports.this.commander.PlayerUpdateToken(Teleports.this.context.getPushService().getToken());
          }
        }
      }
    });
    this.commander = Commander.getInstance();
    this.windowManager = WindowManager.getInstance();
    this.settings = LocalSettings.getInstance();
    // Registers this object for the seven command codes that handleMessage switches on.
    this.model.addListeners(this, new int[] { Cmd.ZoneData.getCode(), Cmd.BattleData.getCode(), Cmd.SessionClosed.getCode(), Cmd.LoginResp.getCode(), Cmd.PunishmentData.getCode(), Cmd.PaymentReward.getCode(), Cmd.Error.getCode() });
  }

  /**
   * Observers are removed before close(), so any event the connection emits while closing no
   * longer reaches update(), where it could start a reconnect.
   */
  public void dispose()
  {
    super.dispose();
    this.windowManager.clearListeners();
    this.model.removeListeners(this);
    this.connection.deleteObservers();
    this.connection.close();
    this.batch.dispose();
    Assets.getInstance().clear();
  }

  public void handleMessage(int cmd, Object data, Transport.Packet packet) throws java.io.IOException {
    switch (Cmd.Enums.byInt(cmd)) { case ZoneData:
      if (!(this.screen instanceof MapScreen)) {
        setScreen(new MapScreen(this));
      }break;
    case BattleData:
      // Always builds a new BattleScreen, even if one is already showing.
      setScreen(new BattleScreen(this));
      break;
    case SessionClosed:
      if (!(this.screen instanceof MainMenuScreen)) {
        setScreen(new MainMenuScreen(this));
      }break;
    case LoginResp:
      // A successful login ends the reconnect cycle, so the next ConnectionLostEvent can start a
      // new one. The old ping task is cancelled before a new one is scheduled, so only one timer
      // runs; it pings after 300 seconds and then every 300 seconds.
      this.reconnect = false;
      if (this.pingTask != null) this.pingTask.cancel();
      this.pingTask = Timer.schedule(new Timer.Task()
      {
        public void run() {
          Gdx.app.log(getClass().getSimpleName(), "PING");
          Teleports.this.commander.Ping();
        }
      }
      , 300.0F, 300.0F);
      // When an avatar was already selected, for example on a login after a reconnect, the avatar
      // is selected again and needResetSession is armed. This lets one later error with code 123
      // trigger a session reset.
      if (this.model.player.selectedAvatar != null) {
        Gdx.app.log(getClass().getSimpleName(), "Select avatar");
        AvatarData avatarData = this.model.player.selectedAvatar;
        avatarData.needOpenChat = true;
        this.needResetSession = true;
        this.commander.SelectAvatar(avatarData.id);
      }
      break;
    case PunishmentData:
      showPunishment(Punishment.PunishmentDto.parseFrom(packet.getData()));
      break;
    case PaymentReward:
      eventPaymentReward(Payment.PaymentDto.parseFrom(packet.getData()));
      break;
    case Error:
      Base.ErrorMsg error = Base.ErrorMsg.parseFrom(packet.getData());
      // Resets and reselects only while needResetSession is true and an avatar is selected. The
      // flag is cleared afterwards, so a second 123 error does not repeat the reset in a loop.
      if ((error.getCode() == 123) && 
        (this.model.player.selectedAvatar != null) && (this.needResetSession)) {
        Gdx.app.log(getClass().getSimpleName(), "Reset session");
        this.commander.ResetAvatarSession(this.model.player.selectedAvatar.id);
        this.commander.SelectAvatar(this.model.player.selectedAvatar.id);
        this.needResetSession = false;
      }
      break;
    default:
      break;
    }
  }

  public void render()
  {
    super.render();
  }

  public void resize(int width, int height)
  {
    // The scale is updated before the current screen and the windows receive the new size.
    ScaleScreen.update(width, height);
    super.resize(width, height);
    this.windowManager.resize(width, height);
  }

  public void update(Observable observable, final Object arg)
  {
    // The handling is posted to the libGDX application thread, so the connect calls, the flag
    // changes and the window opening run there, not on the thread that notified.
    Gdx.app.postRunnable(new Runnable() {
      public void run() {
        // Works as a small state machine. A lost connection starts one reconnect and ignores
        // further losses until the reconnect flag is cleared. A successful connect during a
        // reconnect logs in again with the stored credentials. A failed connect during a reconnect
        // retries.
        if ((arg instanceof Connection.ConnectionLostEvent) && (!Teleports.this.reconnect)) {
          Teleports.this.reconnect = true;
          if (Teleports.this.pingTask != null) Teleports.this.pingTask.cancel();
          // Host and port come from the system properties teleports.server.host and
          // teleports.server.port, with the literal defaults used when either property is unset.
          Teleports.this.connection.connect(System.getProperty("teleports.server.host", "game.server.example"), Integer.getInteger("teleports.server.port", 8888));
          Teleports.this.windowManager.open(new WarningWindow(WarningWindow.Type.ERROR, "Error", "Connection lost, reconnecting...", "Ok"), true);
        } else if ((arg instanceof Connection.ConnectionEvent) && (Teleports.this.reconnect)) {
          Gdx.app.log(getClass().getSimpleName(), "Login after reconnect");
          AccountManager.login(Teleports.this.context.getCredentials());
        } else if ((arg instanceof Connection.NotConnectedEvent) && (Teleports.this.reconnect)) {
          // Each NotConnectedEvent schedules exactly one new connect attempt 2 seconds later, so
          // failures keep retrying until a ConnectionEvent leads to the login that clears
          // reconnect.
          Timer.schedule(new Timer.Task()
          {
            public void run() {
              Teleports.this.connection.connect(System.getProperty("teleports.server.host", "game.server.example"), Integer.getInteger("teleports.server.port", 8888));
            }
          }
          , 2.0F);
        }
      }
    });
  }
}
