/*
 * Plays music tracks with pooled VolumeFade effects. A new track starts silent and fades up to the
 * default volume, and stop fades every current track to zero before stopping and disposing it. The
 * name of the last looping track is kept so that resume can restart it when nothing is playing.
 */
package com.garririx.sound;

import com.badlogic.gdx.audio.Music;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.garririx.game.utils.LocalSettings;
import com.garririx.sound.effects.MusicEffect;
import com.garririx.sound.effects.VolumeFade;

import java.util.Iterator;

public class DefaultMusicPlayer implements SoundPlayer {


	/**
	 * Set even when music is disabled, so resume can start the track later.
	 */
	private String currentLooping;
	private final LocalSettings settings = LocalSettings.getInstance();
	private Array<Music> playing = new Array<Music>(8);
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

		if (currentLooping != null && currentLooping.equals(musicName)) {
			return;
		}
		if (loop) {
			currentLooping = musicName;
		}
		if (!settings.music()) {
			return;
		}
		// stop empties the list at once, so tracks still fading out are not touched again by later
		// calls.
		stop();
		Music bgm = Gdx.audio.newMusic(Gdx.files.internal(musicName));
		playing.add(bgm);
		bgm.setVolume(0);
		bgm.play();
		bgm.setLooping(loop);
		// Fires only for a track that ends on its own, so in practice a non-looping one; it
		// disposes the track and drops it from the list.
		bgm.setOnCompletionListener(new Music.OnCompletionListener() {
			@Override
			public void onCompletion(Music music) {
				music.dispose();
				playing.removeValue(music, true);
			}
		});
		pool.obtain().params(2000, volumeDefault).start(bgm, new MusicEffect.CompleteLitener() {
			@Override
			public void complete(MusicEffect effect, Music music) {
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
		Iterator<Music> i = playing.iterator();
		while (i.hasNext()) {
			Music bgm = i.next();
			bgm.pause();
		}
	}

	@Override
	public void resume() {
		Iterator<Music> i = playing.iterator();
		while (i.hasNext()) {
			Music bgm = i.next();
			bgm.play();
		}
		if (playing.size == 0) {
			if (currentLooping != null) {
				// The name is cleared first; otherwise play would see the same name and return at
				// once.
				String musicToPlay = currentLooping;
				currentLooping = null;
				play(musicToPlay, true);
			}
		}
	}

	@Override
	public void stop() {
		Iterator<Music> i = playing.iterator();
		while (i.hasNext()) {
			final Music bgm = i.next();
			pool.obtain().params(2000, 0f).start(bgm, new MusicEffect.CompleteLitener() {
				@Override
				public void complete(MusicEffect effect, Music music) {
					bgm.stop();
					bgm.dispose();
					pool.free((VolumeFade)effect);
				}
			});
		}
		playing.clear();
	}
}
