/* Replaces the Ess audio library: keeps the sketch that channels load through, and stops what plays. */
package krister.Ess;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import processing.core.PApplet;

public class Ess {
	static PApplet sketch;
	static final List<AudioChannel> playing = new CopyOnWriteArrayList<AudioChannel>();

	public static void start(PApplet parent) {
		sketch = parent;
	}

	public static void stop() {
		for (AudioChannel channel : playing) {
			channel.line.close();
		}
		playing.clear();
	}
}
