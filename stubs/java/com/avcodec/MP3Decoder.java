/*
 * Stand-in for the SDK's native MP3 decoder (not served), on JLayer: data is added as it arrives
 * and decoded a frame at a time, each complete frame in turn through one bitstream (JLayer's
 * decoder keeps the bitstream it first decoded from); the 16-bit PCM is handed out in pieces the
 * size of the caller's buffer.
 */
package com.avcodec;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class MP3Decoder {

    private Decoder decoder;
    private Bitstream bitstream;
    private Frames frames = new Frames();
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
        try {
            Header next = new Bitstream(new ByteArrayInputStream(data)).readFrame();
            int size = next == null ? 0 : next.calculate_framesize() + 4;
            if (next == null || size > data.length) {
                return false;
            }
            frames.add(data, size);
            pending = new ByteArrayOutputStream();
            pending.write(data, size, data.length - size);
            if (bitstream == null) {
                bitstream = new Bitstream(frames);
            }
            Header header = bitstream.readFrame();
            SampleBuffer samples = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            bitstream.closeFrame();
            short[] buffer = samples.getBuffer();
            pcm = new byte[samples.getBufferLength() * 2];
            for (int i = 0; i < samples.getBufferLength(); i++) {
                pcm[i * 2] = (byte) buffer[i];
                pcm[i * 2 + 1] = (byte) (buffer[i] >> 8);
            }
            pcmOffset = 0;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public synchronized void Release() {
        pending = new ByteArrayOutputStream();
        pcm = new byte[0];
        decoder = null;
        bitstream = null;
        frames = new Frames();
    }

    /** The complete frames the bitstream has not read yet; when none are left it reads the end. */
    private static final class Frames extends InputStream {
        private byte[] data = new byte[0];
        private int position;

        void add(byte[] frame, int size) {
            byte[] joined = new byte[data.length - position + size];
            System.arraycopy(data, position, joined, 0, data.length - position);
            System.arraycopy(frame, 0, joined, data.length - position, size);
            data = joined;
            position = 0;
        }

        @Override
        public int read() {
            return position < data.length ? data[position++] & 0xff : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (position >= data.length) {
                return -1;
            }
            int size = Math.min(len, data.length - position);
            System.arraycopy(data, position, b, off, size);
            position += size;
            return size;
        }
    }
}
