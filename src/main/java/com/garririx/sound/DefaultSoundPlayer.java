/*
 * Plays sound effects from Assets at a fixed default volume when sound is enabled, and tracks each
 * played Sound so that pause, resume and stop can reach it.
 */
package com.garririx.sound;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.utils.Array;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.LocalSettings;

import java.util.Iterator;

public class DefaultSoundPlayer implements SoundPlayer {

	private final LocalSettings settings = LocalSettings.getInstance();
	private final Assets assets = Assets.getInstance();
	/**
	 * Gains one entry per play call and may list the same Sound more than once; Sound pause,
	 * resume and stop act on every playing instance of that sound.
	 */
	private Array<Sound> playing = new Array<Sound>(8);

	private float volumeDefault;
	@Override
	public void play(String name) {
		play(name, false);
	}

	@Override
	public void play(String name, boolean loop) {
		if (!settings.sound()) {
			return;
		}
		// The cast fails if the named asset is not a Sound.
		Sound sound = (Sound) assets.get(name);
		// The id returned here identifies this playback for setLooping.
		long id = sound.play(volumeDefault);
		sound.setLooping(id, loop);
		playing.add(sound);
	}

	public DefaultSoundPlayer(float volume) {
		volumeDefault = volume;
	}

	@Override
	public void dispose() {
		stop();
	}

	@Override
	public void pause() {
		Iterator<Sound> i = playing.iterator();
		while (i.hasNext()) {
			Sound sound = i.next();
			sound.pause();
		}
	}

	@Override
	public void resume() {
		Iterator<Sound> i = playing.iterator();
		while (i.hasNext()) {
			Sound sound = i.next();
			sound.resume();
		}
	}

	@Override
	public void stop() {
		Iterator<Sound> i = playing.iterator();
		while (i.hasNext()) {
			Sound bgm = i.next();
			bgm.stop();
		}
	}
}
