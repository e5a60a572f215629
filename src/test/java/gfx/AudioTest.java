package gfx;

import Gameplay.MidpTestSupport;

import org.junit.Test;

public class AudioTest {

	// with or without a sound device the game goes on: nothing here may throw
	@Test
	public void soundsLoadPlayAndStopWithoutFailing() throws Exception {
		MidpTestSupport.init();
		Audio.setChannels(3);
		Audio.load("/menu", 0, -1);
		Audio.load("/win", 0, 1);
		Audio.play(0);
		Audio.play(1);
		Audio.play(2);
		Audio.stopAll();
	}
}
