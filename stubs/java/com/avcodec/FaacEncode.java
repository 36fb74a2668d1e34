/*
 * Stand-in for the SDK's native AAC encoder: no served package encodes AAC, so this plain
 * stand-in takes AAC's frame of input (1024 16-bit samples a channel) and encodes nothing:
 * Encode writes no bytes.
 */
package com.avcodec;

public class FaacEncode {

    private static final int SAMPLES_PER_FRAME = 1024;
    /** The most an AAC frame takes, per channel. */
    private static final int MAX_FRAME_BYTES = 768;

    private int channels;

    public void Init(int sampleRate, int channels, int bitsPerSample) {
        this.channels = channels;
    }

    public int GetInputLen() {
        return SAMPLES_PER_FRAME * 2 * channels;
    }

    public int GetOutMaxLen() {
        return MAX_FRAME_BYTES * channels;
    }

    public int Encode(byte[] pcm, int len, byte[] out) {
        return 0;
    }

    public void Destroy() {
    }
}
