/*
 * Stores the latest push token and a single change listener, and subscribes to or unsubscribes
 * from the "game" messaging topic. setToken fires the listener only if one is set, so a token
 * stored before registration is never announced.
 */
package com.garririx.android;

import com.garririx.net.PushService;

public class PushServiceImpl
  implements PushService
{
  private static final String GAME_CHANNEL_NAME = "game";
  private PushService.ChangeListener changeListener;
  private String token;

  public PushService.ChangeListener geChangeListener()
  {
    return this.changeListener;
  }

  public String getToken()
  {
    return this.token;
  }

  public void setChangeListener(PushService.ChangeListener changeListener)
  {
    this.changeListener = changeListener;
  }

  /**
   * The listener runs synchronously on whatever thread calls setToken, right after the new token
   * is stored.
   */
  public void setToken(String tok)
  {
    this.token = tok;
    if (this.changeListener != null)
      this.changeListener.changed();
  }

  public void subscribeGameChannel()
  {
    messaging.TopicMessaging.getInstance().subscribeToTopic("game");
  }

  public void unsubscribeGameChannel()
  {
    messaging.TopicMessaging.getInstance().unsubscribeFromTopic("game");
  }
}
