package com.garririx.sound;

import P0.a_2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.garririx.game.utils.LocalSettings;
import com.garririx.sound.effects.MusicEffect;
import com.garririx.sound.effects.VolumeFade;

import java.util.Iterator;

public class DefaultMusicPlayer implements SoundPlayer {


	private String currentLooping;
	private final LocalSettings settings = LocalSettings.getInstance();
	private Array<a_2> playing = new Array<a_2>(8);
	private Pool<VolumeFade> pool = new Pool<VolumeFade>(8) {
		protected VolumeFade newObject() {
			return new VolumeFade();
		}
	};

	private float volumeDefault;

	@Override
	public void play(String name) {
		play(name, false);
	}

	@Override
	public void play(String musicName, boolean loop) {
		// Not change loop music

		if (currentLooping != null && currentLooping == musicName) {
			return;
		}
		// The loop is remembered even when music is off, so resume can start it later.
		if (loop) {
			currentLooping = musicName;
		}
		if (!settings.music()) {
			return;
		}
		// Fades out and releases whatever is playing before the new track starts.
		stop();
		a_2 bgm = Gdx.audio.b(Gdx.files.a(musicName));
		playing.add(bgm);
		bgm.B(0);
		bgm.play();
		bgm.o(loop);
		bgm.E(new a_2.a_3() {
			@Override
			public void onCompletion(a_2 music) {
				music.dispose();
				playing.C(music, true);
			}
		});
		// Fades toward volumeDefault over 2000 units; the effect goes back to the pool when done.
		pool.obtain().params(2000, volumeDefault).start(bgm, new MusicEffect.CompleteLitener() {
			@Override
			public void complete(MusicEffect effect, a_2 music) {
				pool.free((VolumeFade)effect);
			}
		});
	}

	public DefaultMusicPlayer(float volume) {
		volumeDefault = volume;
	}

	@Override
	public void dispose() {
		stop();
	}

	@Override
	public void pause() {
		Iterator<a_2> i = playing.iterator();
		while (i.hasNext()) {
			a_2 bgm = (a_2) i.next();
			bgm.pause();
		}
	}

	@Override
	public void resume() {
		Iterator<a_2> i = playing.iterator();
		while (i.hasNext()) {
			a_2 bgm = (a_2) i.next();
			bgm.play();
		}
		if (playing.size == 0) {
			if (currentLooping != null) {
				String musicToPlay = currentLooping;
				// Cleared first, otherwise play() would see the same name and return without
				// playing.
				currentLooping = null;
				play(musicToPlay, true);
			}
		}
	}

	@Override
	public void stop() {
		// Each track is stopped and disposed only when its fade-out finishes, after playing has
		// already been cleared.
		Iterator<a_2> i = playing.iterator();
		while (i.hasNext()) {
			final a_2 bgm = (a_2) i.next();
			pool.obtain().params(2000, 0f).start(bgm, new MusicEffect.CompleteLitener() {
				@Override
				public void complete(MusicEffect effect, a_2 music) {
					bgm.stop();
					bgm.dispose();
					pool.free((VolumeFade)effect);
				}
			});
		}
		playing.clear();
	}
}
