package com.garririx.sound.effects;

import P0.a_2;

public interface MusicEffect {
	void start(a_2 music, CompleteLitener cl);

	void update(float delta);

	/**
	 * Called once the effect ends, with the effect itself so pooled instances can be freed.
	 */
	interface CompleteLitener {
		void complete(MusicEffect effect, a_2 music);
	}
}
