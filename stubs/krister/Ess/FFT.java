/* Replaces the Ess audio library: the spectrum of a channel at its cue, through commons-math3's FFT. */
package krister.Ess;

import org.apache.commons.math3.complex.Complex;
import org.apache.commons.math3.transform.DftNormalization;
import org.apache.commons.math3.transform.FastFourierTransformer;
import org.apache.commons.math3.transform.TransformType;

public class FFT {
	public float max;
	float[] spectrum;
	boolean equalizer;
	float damp = 1, lower = 0, upper = Float.MAX_VALUE;
	FastFourierTransformer transformer = new FastFourierTransformer(DftNormalization.STANDARD);

	public FFT(int size) {
		spectrum = new float[size / 2];
	}

	public void equalizer(boolean on) {
		equalizer = on;
	}

	public void damp(float d) {
		damp = d;
	}

	public void limits(float min, float max) {
		lower = min;
		upper = max;
	}

	public void getSpectrum(AudioChannel channel) {
		double[] x = new double[spectrum.length * 2];
		int cue = channel.cue;
		for (int i = 0; i < x.length && cue + i < channel.samples.length; i++) {
			x[i] = channel.samples[cue + i];
		}
		Complex[] bins = transformer.transform(x, TransformType.FORWARD);
		float peak = 0;
		for (int k = 0; k < spectrum.length; k++) {
			float band = (float) bins[k].abs() * 2 / x.length;
			// the equalizer weight rises linearly with frequency: 1 for band 0, 1 + k / 16 for band k
			if (equalizer) band *= 1 + k / 16f;
			if (band < spectrum[k]) band = spectrum[k] - (spectrum[k] - band) * damp;
			spectrum[k] = Math.max(lower, Math.min(upper, band));
			peak = Math.max(peak, spectrum[k]);
		}
		max = peak;
	}
}
