/* Replaces the Ess audio library: a whole sound file decoded to mono samples, played through Java Sound. */
package krister.Ess;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class AudioChannel {
	public int duration;
	public volatile int cue;
	float rate;
	float[] samples;
	SourceDataLine line;

	public AudioChannel(String file) {
		try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(Ess.sketch.createInput(file)))) {
			AudioFormat format = in.getFormat();
			int channels = format.getChannels();
			rate = format.getSampleRate();
			AudioFormat pcm = new AudioFormat(rate, 16, channels, true, false);
			byte[] data = AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
			samples = new float[data.length / 2 / channels];
			for (int i = 0; i < samples.length; i++) {
				for (int c = 0; c < channels; c++) {
					int b = (i * channels + c) * 2;
					samples[i] += (short) ((data[b] & 0xff) | (data[b + 1] << 8)) / 32768f / channels;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		duration = ms(samples.length);
	}

	public void sampleRate(float newRate, boolean resample) {
		if (resample) {
			float[] out = new float[(int) (samples.length * (double) newRate / rate)];
			for (int i = 0; i < out.length; i++) {
				double at = i * (double) rate / newRate;
				int a = (int) at;
				int b = Math.min(a + 1, samples.length - 1);
				out[i] = (float) (samples[a] + (samples[b] - samples[a]) * (at - a));
			}
			samples = out;
		}
		rate = newRate;
		duration = ms(samples.length);
	}

	public void play() {
		AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
		try {
			line = AudioSystem.getSourceDataLine(format);
			line.open(format);
		} catch (LineUnavailableException e) {
			throw new RuntimeException(e);
		}
		line.start();
		cue = 0;
		Ess.playing.add(this);
		Thread thread = new Thread(this::write, "AudioChannel");
		thread.setDaemon(true);
		thread.start();
	}

	void write() {
		byte[] buffer = new byte[2048];
		for (int i = 0; i < samples.length && line.isOpen(); i += buffer.length / 2) {
			int n = Math.min(buffer.length / 2, samples.length - i);
			for (int k = 0; k < n; k++) {
				short s = (short) (Math.max(-1, Math.min(1, samples[i + k])) * 32767);
				buffer[2 * k] = (byte) s;
				buffer[2 * k + 1] = (byte) (s >> 8);
			}
			line.write(buffer, 0, 2 * n);
			cue = i + n;
		}
		line.drain();
		line.close();
	}

	public int ms(int frames) {
		return (int) (frames * 1000L / rate);
	}
}
