package qnext.external.services.jukebox.shared.settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import qnext.external.services.jukebox.shared.types.PlayMode;

/**
 * The play modes the client window may choose from, in order of preference (the first is the
 * default). The window picks PREFERRED only where Features enables it.
 */
public class PlayerSettings
{
	private final List<PlayMode> playModes = Collections.unmodifiableList( Arrays.asList( PlayMode.values() ) );

	public List<PlayMode> getPlayModes()
	{
		return playModes;
	}
}
