/*
 * Forwards audio sink calls to an Analyzer. open wraps the engine's SourceDataLine and sets up DSP
 * on it, write passes each raw byte buffer on, and start begins DSP processing. Because setupDSP
 * receives the line in open, the analyzer is prepared only after open has run.
 */
package qnext.external.services.jukebox.playback.impl;

import com.qnext.media.audio.visualizer.Analyzer;
import com.qnext.media.audio.visualizer.IAudioDataLine;
import com.qnext.media.audio.visualizer.SourceDLAudioDataLine;

import javax.sound.sampled.SourceDataLine;

import qnext.external.services.lib.audio.AudioSink;

public class VisualizerSink implements AudioSink
{
    private IAudioDataLine dataLine;
    private Analyzer analyzer;

    public VisualizerSink(Analyzer analyzer)
    {
        this.analyzer = analyzer;
    }

    @Override
    public void open(SourceDataLine source)
    {
        SourceDLAudioDataLine line = new SourceDLAudioDataLine(source);
        analyzer.setupDSP(line);
    }

    @Override
    public void write(byte [] abData)
    {
        analyzer.writeDSP(abData);
    }

    @Override
    public void start()
    {
        analyzer.startDSP();
    }

}
