// Stands in for a sound device where the machine has none: a MixerProvider (registered in
// META-INF/services) whose one mixer gives SourceDataLines that take PCM at the stream's frame rate.
// javax.sound asks the JDK's own providers first, so a real sound card, when present, is used.
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {
	private static final StandInMixer MIXER = new StandInMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { MIXER.getMixerInfo() };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (null == info || MIXER.getMixerInfo().equals(info)) {
			return MIXER;
		}
		throw new IllegalArgumentException("Not a stand-in mixer: " + info);
	}
}
