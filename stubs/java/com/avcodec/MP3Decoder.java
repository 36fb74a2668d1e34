/*
 * Stand-in for the SDK's native MP3 decoder (not served), on JLayer: data is added as it arrives
 * and decoded a frame at a time; the 16-bit PCM is handed out in pieces the size of the caller's
 * buffer.
 */
package com.avcodec;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class MP3Decoder {

    private Decoder decoder;
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private byte[] pcm = new byte[0];
    private int pcmOffset;

    public void Init() {
        decoder = new Decoder();
    }

    /**
     * Frames are decoded as GetPcmData asks for them, so there is nothing to start here.
     */
    public void StartDecode() {
    }

    public synchronized void AddMP3Data(byte[] data, int len) {
        pending.write(data, 0, len);
    }

    /**
     * Copies the next decoded PCM into out; returns the bytes copied, 0 when more data is needed.
     */
    public synchronized int GetPcmData(byte[] out) {
        if (pcmOffset >= pcm.length && !decodeFrame()) {
            return 0;
        }
        int size = Math.min(out.length, pcm.length - pcmOffset);
        System.arraycopy(pcm, pcmOffset, out, 0, size);
        pcmOffset += size;
        return size;
    }

    private boolean decodeFrame() {
        byte[] data = pending.toByteArray();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {
            Bitstream bitstream = new Bitstream(in);
            Header header = bitstream.readFrame();
            if (header == null || header.calculate_framesize() + 4 > data.length) {
                return false;
            }
            SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            bitstream.closeFrame();
            short[] buffer = samples.getBuffer();
            pcm = new byte[samples.getBufferLength() * 2];
            for (int i = 0; i < samples.getBufferLength(); i++) {
                pcm[i * 2] = (byte) buffer[i];
                pcm[i * 2 + 1] = (byte) (buffer[i] >> 8);
            }
            pcmOffset = 0;
            int consumed = data.length - in.available();
            pending = new ByteArrayOutputStream();
            pending.write(data, consumed, data.length - consumed);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void Release() {
        pending = new ByteArrayOutputStream();
        pcm = new byte[0];
        decoder = null;
    }
}
