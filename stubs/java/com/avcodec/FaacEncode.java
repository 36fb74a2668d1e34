/*
 * Stand-in for the SDK's native AAC encoder: no served package encodes AAC, so this plain
 * stand-in encodes nothing. Init reports no input or output size, and Encode writes no bytes.
 */
package com.avcodec;

public class FaacEncode {

    public void Init(int sampleRate, int channels, int bitsPerSample) {
    }

    public int GetInputLen() {
        return 0;
    }

    public int GetOutMaxLen() {
        return 0;
    }

    public int Encode(byte[] pcm, int len, byte[] out) {
        return 0;
    }

    public void Destroy() {
    }
}
