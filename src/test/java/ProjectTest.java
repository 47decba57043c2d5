/*
 * Runs the project sketch in a real window through PApplet.runSketch and checks its font, song
 * playback, spectrum limits, story typing and exits. start() builds an anonymous subclass whose
 * exit() only counts calls and keeps the channel cue at the first one, and whose text() keeps the
 * last string drawn. The sketch draws and plays on its own threads, so tests poll its fields with
 * waitFor. close() disposes the sketch and its frame after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import processing.core.PApplet;

// Each test runs the real sketch; src/test/resources/song.mp3, an 8 s loud tone, stands in for the song.
public class ProjectTest {
	project sketch;
	volatile int exits;
	volatile int cueAtExit;
	String shown;

	void start() {
		sketch = new project() {
			// Because super.exit() is never called, the sketch keeps running and the tests can
			// count exits.
			public void exit() {
				if (exits++ == 0) cueAtExit = myChannel.cue;
			}
			public void text(String str, float x, float y, float z) {
				shown = str;
				super.text(str, x, y, z);
			}
		};
		PApplet.runSketch(new String[] { "--present", "--bgcolor=#666666", "--hide-stop", "project" }, sketch);
		assertTrue(waitFor(() -> sketch.frameCount > 2, 20000));
	}

	// PulseAudio takes about the first second of a stream at once; past that the cue advances as it plays.
	boolean playing() {
		return waitFor(() -> sketch.myChannel.ms(sketch.myChannel.cue) > 1500, 6000);
	}

	/**
	 * Checks the condition every 20 ms and returns false once the time has passed, so a test fails
	 * its assertion instead of hanging.
	 */
	static boolean waitFor(BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			sleep(20);
		}
		return true;
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void close() {
		sketch.dispose();
		sketch.frame.dispose();
	}

	@Test
	public void setupLoadsAndTheCanvasFillsWithLines() {
		start();
		assertEquals("DejaVu Sans Mono", sketch.font.getName());
		assertTrue(sketch.myChannel.duration > 0);
		assertTrue(waitFor(() -> sketch.myChannel.cue > 0, 5000));
		assertTrue(waitFor(() -> Arrays.stream(sketch.tex.pixels).anyMatch(p -> p != 0), 5000));
	}

	@Test
	public void spectrumFollowsThePlayingSongWithinItsLimits() {
		start();
		assertTrue(playing());
		float peak = 0;
		for (int i = 0; i < 20; i++) {
			sleep(50);
			float max = sketch.myFFT.max;
			assertTrue(max >= sketch.minLimit && max <= sketch.maxLimit);
			peak = Math.max(peak, max);
		}
		assertTrue(peak > sketch.minLimit);
	}

	@Test
	public void storyTypesSeventeenCharactersASecondAndExitsAfterTheFifthPage() {
		start();
		// With the draw loop stopped and a running frame given time to end, only these drawText
		// calls change page and pagestart.
		sketch.noLoop();
		sleep(300);
		sketch.page = 0;
		sketch.pagestart = 0;
		sketch.drawText(4.75f);
		assertTrue(shown.endsWith("_"));
		sketch.drawText(4.25f);
		assertTrue(shown.endsWith(" "));
		for (int page = 0; page < 5; page++) {
			// This is the time at which the page is fully typed at 17 characters a second. For
			// example, with pagestart 0 and an 85-character page, done is 5.0, so the page is
			// expected to hold at 4.9 and advance at 5.1 with pagestart 86.7.
			float done = (sketch.pagestart + sketch.book[page].length()) / 17;
			sketch.drawText(done - 0.1f);
			assertEquals(page, sketch.page);
			sketch.drawText(done + 0.1f);
			assertEquals(page == 4 ? 1 : 0, exits);
			assertEquals((page + 1) % 5, sketch.page);
			assertEquals((done + 0.1f) * 17, sketch.pagestart, 0.01f);
		}
	}

	@Test
	public void drawExitsWhenTheSongEnds() {
		start();
		assertTrue(waitFor(() -> exits > 0, 15000));
		// cueAtExit is kept from the first exit, so this checks that the song had reached its end
		// when draw first exited.
		assertTrue(sketch.myChannel.ms(cueAtExit) >= sketch.myChannel.duration);
	}

	@Test
	public void disposeStopsThePlayingChannel() {
		start();
		assertTrue(playing());
		sketch.dispose();
		sleep(200);
		// The cue is read only after a short wait. If it then stays put and short of the end,
		// playback stopped at dispose rather than because the song ran out.
		int cue = sketch.myChannel.cue;
		sleep(500);
		assertEquals(cue, sketch.myChannel.cue);
		assertTrue(sketch.myChannel.ms(cue) < sketch.myChannel.duration);
	}
}
