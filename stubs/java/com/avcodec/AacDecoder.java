/*
 * Stand-in for the SDK's native AAC decoder (not served), on jcodec: ADTS frames in, 16-bit PCM
 * out. The decoder is made from the first frame's header.
 */
package com.avcodec;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;

public class AacDecoder {

    private AACDecoder decoder;
    private int sampleRate;
    private int channels;

    public int Init() {
        return 1;
    }

    /**
     * Decodes one frame into out; returns the PCM bytes written, 0 when nothing came out.
     */
    public int Decode(byte[] in, int len, byte[] out, int sampleRate, int channels) {
        try {
            if (decoder == null) {
                decoder = new AACDecoder(ByteBuffer.wrap(in, 0, len));
            }
            AudioBuffer pcm = decoder.decodeFrame(ByteBuffer.wrap(in, 0, len), ByteBuffer.allocate(out.length));
            ByteBuffer data = pcm.getData();
            int size = Math.min(data.remaining(), out.length);
            data.get(out, 0, size);
            this.sampleRate = pcm.getFormat().getSampleRate();
            this.channels = pcm.getFormat().getChannels();
            return size;
        } catch (Exception e) {
            return 0;
        }
    }

    public int GetSamplerates() {
        return sampleRate;
    }

    public int GetChannels() {
        return channels;
    }

    public void Release() {
        decoder = null;
    }
}
