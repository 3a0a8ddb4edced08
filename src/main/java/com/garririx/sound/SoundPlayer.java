/*
 * Playback contract shared by the music and sound players; both implementations skip play when
 * their setting is off.
 */
package com.garririx.sound;

import com.badlogic.gdx.utils.Disposable;

public interface SoundPlayer extends Disposable {

	@Override
	public void dispose();

	public void pause();

	public void resume();

	/**
	 * Play when sound enabled
	 */
	public void play(String name);

	public void play(String name, boolean loop);

	public void stop();

}
