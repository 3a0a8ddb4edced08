/*
 * A timed change applied to a Music track, which reports to a listener when finished.
 */
package com.garririx.sound.effects;

import com.badlogic.gdx.audio.Music;

public interface MusicEffect {
	void start(Music music, CompleteLitener cl);

	void update(float delta);

	interface CompleteLitener {
		void complete(MusicEffect effect, Music music);
	}
}
