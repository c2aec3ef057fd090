/*
 * Builds Track objects; a file becomes a FileTrack, which reads its audio info and tags only when
 * first asked.
 */
package qnext.external.services.jukebox.playback;

import java.io.File;

import qnext.external.services.jukebox.playback.impl.FileTrack;

public class PlayerFactory
{
    public static Track createTrack(File audioFile)
    {
        return new FileTrack(audioFile);
    }
}
