/*
 * Holds the capture state that RecordThread reads and writes: the AudioRecord, the active encoder
 * (GSM or FAAC), its buffers, and the flags that drive the record loop. start clears the talk
 * queue, turns encoding on and launches one RecordThread. stop ends the loop, waits for it, and
 * then releases the recorder and encoders. initCodec is called from the record thread whenever the
 * session's audio type changes.
 */
package app.dataserver;

import android.media.AudioRecord;
import android.util.Log;

import com.avcodec.FaacEncode;
import com.avcodec.GSMCodec;

import node.utility.Session;

public final class AudioEncoder {
    AudioRecord audioRecord = null;
    boolean recordThreadDone = true;
    boolean recording = true;

    GSMCodec gsmCodec = null;
    int gsmHandle = -1;
    FaacEncode faacEncoder = null;

    byte[] pcmInBuffer = null;
    short[] shortBuffer = null;
    byte[] encodedBuffer = null;

    /**
     * -1 means no encoder is set up, which forces initCodec on the record loop's first pass.
     */
    int currentAudioType = -1;
    private boolean enabled = false;
    private RecordThread recordThread = null;

    /**
     * Releases any existing encoder and clears all buffers before setting up the new one, so
     * switching type never leaves two encoders alive.
     */
    boolean initCodec(int audioType) {
        if (gsmCodec != null && gsmHandle >= 0) {
            gsmCodec.Release(gsmHandle);
            gsmCodec = null;
            gsmHandle = -1;
        }
        if (faacEncoder != null) {
            faacEncoder.Destroy();
            faacEncoder = null;
        }
        shortBuffer = null;
        encodedBuffer = null;
        pcmInBuffer = null;

        // AAC
        if (audioType == 1) {
            faacEncoder = new FaacEncode();
            // AAC is set up for 16000 Hz, mono, 16-bit samples, and succeeds only if both the
            // input and output sizes the encoder reports are positive.
            faacEncoder.Init(16000, 1, 16);
            int size = faacEncoder.GetInputLen();
            if (size > 0) {
                pcmInBuffer = new byte[size];
            }
            int outSize = faacEncoder.GetOutMaxLen();
            if (outSize > 0) {
                encodedBuffer = new byte[outSize];
            }
            return size > 0 && outSize > 0;
        }
        // GSM
        if (audioType == 4) {
            gsmCodec = new GSMCodec();
            gsmHandle = gsmCodec.Init();
            boolean ok = true;
            if (gsmHandle < 0) {
                ok = false;
                Log.e("AudioEncode", "init gsm codec failed!");
            }
            // 3200 bytes is 1600 16-bit samples, which is 100 ms at 16 kHz, or 10 GSM blocks of
            // 320 bytes that encode to 10 × 33 = 330 bytes.
            pcmInBuffer = new byte[3200];
            return ok;
        }
        // Other types report success with no encoder and a null input buffer, so no block is ever
        // encoded.
        return true;
    }

    final synchronized boolean isEnabled() {
        return enabled;
    }

    public final void stop() {
        long startTime = System.currentTimeMillis();
        recording = false;

        while (!recordThreadDone) {
            try {
                Thread.sleep(100L);
                // After more than one second of 100 ms waits, the thread is marked done and
                // interrupted, and release goes ahead.
                if (System.currentTimeMillis() - startTime > 1000L) {
                    recordThreadDone = true;
                    recordThread.interrupt();
                    break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        recordThread = null;
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (gsmCodec != null && gsmHandle >= 0) {
            gsmCodec.Release(gsmHandle);
            gsmCodec = null;
            gsmHandle = -1;
        }
        if (faacEncoder != null) {
            faacEncoder.Destroy();
            faacEncoder = null;
        }
    }

    public final synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    public final void start() {
        if (Session.getInstance().getTalkQueue() != null) {
            Session.getInstance().getTalkQueue().clear();
        }
        // Clearing the flag lets the record thread encode; a true value makes it only read.
        setEnabled(false);
        // Only one record thread is started; a second start while one exists just clears the
        // queue.
        if (recordThread == null) {
            recording = true;
            recordThread = new RecordThread(this);
            recordThread.start();
        }
    }
}
