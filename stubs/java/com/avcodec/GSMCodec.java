/*
 * Stand-in for the SDK's native GSM 06.10 codec (not served), on tritonus: 160 samples of 16-bit
 * little-endian PCM (320 bytes) to one 33-byte frame and back.
 */
package com.avcodec;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

import java.util.HashMap;
import java.util.Map;

public class GSMCodec {

    private static final int PCM_FRAME = 320;
    private static final int GSM_FRAME = 33;

    private final Map<Integer, Encoder> encoders = new HashMap<>();
    private final Map<Integer, GSMDecoder> decoders = new HashMap<>();
    private int nextHandle;

    public synchronized int Init() {
        encoders.put(nextHandle, new Encoder());
        decoders.put(nextHandle, new GSMDecoder());
        return nextHandle++;
    }

    public synchronized void Release(int handle) {
        encoders.remove(handle);
        decoders.remove(handle);
    }

    /**
     * Encodes whole 320-byte PCM frames of in into out; returns 1 when done, 0 otherwise.
     */
    public synchronized int EncodeAudioData(byte[] in, int len, byte[] out, int handle) {
        Encoder encoder = encoders.get(handle);
        int frames = len / PCM_FRAME;
        if (encoder == null || frames == 0 || out.length < frames * GSM_FRAME) {
            return 0;
        }
        short[] samples = new short[PCM_FRAME / 2];
        byte[] frame = new byte[GSM_FRAME];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < samples.length; i++) {
                int at = f * PCM_FRAME + i * 2;
                samples[i] = (short) ((in[at] & 0xff) | (in[at + 1] << 8));
            }
            encoder.encode(samples, frame);
            System.arraycopy(frame, 0, out, f * GSM_FRAME, GSM_FRAME);
        }
        return 1;
    }

    /**
     * Decodes whole 33-byte frames of in into out; returns the PCM bytes written.
     */
    public synchronized int DecodeAudioData(byte[] in, int len, byte[] out, int handle) {
        GSMDecoder decoder = decoders.get(handle);
        if (decoder == null) {
            return 0;
        }
        int written = 0;
        for (int offset = 0; offset + GSM_FRAME <= len && written + PCM_FRAME <= out.length; offset += GSM_FRAME) {
            try {
                decoder.decode(in, offset, out, written, false);
            } catch (InvalidGSMFrameException e) {
                break;
            }
            written += PCM_FRAME;
        }
        return written;
    }
}
