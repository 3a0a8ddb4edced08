package com.garririx.android;

import com.garririx.platform.SizeChangeListener;
import com.garririx.platform.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The visible frame of the window: its size and the listeners told when it changes (e.g. when the
 * soft keyboard opens or closes).
 */
public class AndroidView
  implements View
{
  private final List<SizeChangeListener> listeners = new CopyOnWriteArrayList<>();
  private float width;
  private float height;

  public AndroidView(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public float getHeight()
  {
    return this.height;
  }

  public float getWidth()
  {
    return this.width;
  }

  public void onSizeChange(float width, float height)
  {
    this.width = width;
    this.height = height;
    for (SizeChangeListener listener : this.listeners)
      listener.onSizeChange(width, height);
  }

  public void addListener(SizeChangeListener listener)
  {
    this.listeners.add(listener);
  }

  public void removeListener(SizeChangeListener listener)
  {
    this.listeners.remove(listener);
  }
}
