package com.garririx.sound;

/**
 * The four players shared by screens, windows and units. Effects are sounds taken from Assets;
 * music, the battle loops and the alarm are streamed tracks.
 */
public class SoundSystem {

	private static final SoundSystem instance = new SoundSystem();

	public final SoundPlayer fx = new DefaultSoundPlayer(1f);
	public final SoundPlayer music = new DefaultMusicPlayer(0.5f);
	public final SoundPlayer battle = new DefaultMusicPlayer(0.5f);
	public final SoundPlayer alarm = new DefaultMusicPlayer(1f);

	public static SoundSystem getInstance() {
		return instance;
	}
}
