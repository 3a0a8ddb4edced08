/*
 * Fades a track's volume from its current level to a target in steps driven by a libGDX Timer,
 * then calls the listener. Instances are pooled, and reset clears them for reuse.
 */
package com.garririx.sound.effects;

import com.badlogic.gdx.audio.Music;

import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Timer;

public class VolumeFade implements MusicEffect, Pool.Poolable {
	private Music music;
	private int fadeTime;
	private float elapsed = 0;
	private float volume;
	private CompleteLitener listener;
	private float toValume;
	private float originalVolume;

	public VolumeFade params(int fadeTime, float to) {
		this.fadeTime = fadeTime;
		this.toValume = to;
		return this;
	}

	@Override
	public void reset() {
		fadeTime = 0;
		volume = 0;
		elapsed = 0;
		listener = null;
		toValume = 0;
		originalVolume = 0f;
	}

	@Override
	public void start(Music music_, CompleteLitener cl) {
		music = music_;
		listener = cl;
		originalVolume = music.getVolume();
		elapsed = 0f;
		// volume holds the total change. For 0 to 0.5 over 2000 it is -0.5, so a tick at elapsed
		// 1000 sets the volume to 0.25.
		volume = originalVolume - toValume;
		// Runs fadeTime / 100 times, each run adding 100 to elapsed. For 2000 that is 20 ticks,
		// and the last one reaches percent 1 and sets the target.
		Timer.schedule(new Timer.Task() {
			@Override
			public void run() {
				VolumeFade.this.update(100);
			}
		}, 0f, 0.01f, fadeTime / 100 - 1);
	}

	@Override
	public void update(float delta) {
		elapsed += delta;
		float percent = elapsed / fadeTime;
		float current = originalVolume - volume * percent;
		if (percent >= 1f) {
			music.setVolume(toValume);
			listener.complete(this, music);
		} else {
			music.setVolume(current);
		}
	}
}
