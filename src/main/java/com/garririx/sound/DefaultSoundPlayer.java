package com.garririx.sound;

import P0.b_2;

import com.badlogic.gdx.utils.Array;
import com.garririx.game.utils.Assets;
import com.garririx.game.utils.LocalSettings;

import java.util.Iterator;

public class DefaultSoundPlayer implements SoundPlayer {

	private final LocalSettings settings = LocalSettings.getInstance();
	private final Assets assets = Assets.getInstance();
	/**
	 * Sounds come from Assets, so dispose only stops them and never disposes them.
	 */
	private Array<b_2> playing = new Array<b_2>(8);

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
		b_2 sound = (b_2) assets.get(name);
		// The id returned here identifies this playback for J.
		long id = sound.q(volumeDefault);
		sound.J(id, loop);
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
		Iterator<b_2> i = playing.iterator();
		while (i.hasNext()) {
			b_2 sound = (b_2) i.next();
			sound.pause();
		}
	}

	@Override
	public void resume() {
		Iterator<b_2> i = playing.iterator();
		while (i.hasNext()) {
			b_2 sound = (b_2) i.next();
			sound.resume();
		}
	}

	@Override
	public void stop() {
		// Stops every instance of each sound added by play.
		Iterator<b_2> i = playing.iterator();
		while (i.hasNext()) {
			b_2 bgm = (b_2) i.next();
			bgm.stop();
		}
	}
}
