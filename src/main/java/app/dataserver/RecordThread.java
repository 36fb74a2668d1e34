/*
 * Capture loop for AudioEncoder: records 16 kHz mono PCM, re-initialises the encoder whenever the
 * session's level changes, and gathers reads until the input buffer is exactly full. It then
 * encodes that block with GSM or FAAC and offers the result as a key frame to the session's talk
 * queue. The loop runs while parent.recording is true and sets recordThreadDone on exit, which
 * AudioEncoder.stop waits on.
 */
package app.dataserver;

import android.media.AudioRecord;
import android.util.Log;

import node.utility.Session;

final class RecordThread extends Thread {
    private AudioEncoder parent;

    RecordThread(AudioEncoder encoder) {
        parent = encoder;
    }

    @Override
    public final void run() {
        parent.recordThreadDone = false;
        try {
            // In the Android API, 16 is CHANNEL_IN_MONO and 2 is ENCODING_PCM_16BIT; source 1 is
            // the microphone, and the recorder gets twice the minimum buffer.
            int bufSize = AudioRecord.getMinBufferSize(16000, 16, 2);
            Log.i("AudioEncode", "minbufsize=" + bufSize);
            parent.audioRecord = new AudioRecord(1, 16000, 16, 2, bufSize * 2);
            parent.audioRecord.stop();
            parent.audioRecord.startRecording();
            parent.currentAudioType = -1;
            int readCount = 0;
            boolean codecReady = false;

            while (parent.recording) {
                try {
                    int audioType = Session.getInstance().getLevel();
                    // A failed init leaves currentAudioType unchanged, so init is retried on the
                    // next pass, and codecReady stays false until it succeeds.
                    if (parent.currentAudioType != audioType) {
                        boolean ok = parent.initCodec(audioType);
                        if (ok) {
                            parent.currentAudioType = audioType;
                        }
                        codecReady = ok;
                    }

                    boolean dataReady = false;
                    int got;
                    if (Session.getInstance().getLevel() == 3) {
                        got = parent.audioRecord.read(parent.shortBuffer, readCount,
                                parent.shortBuffer.length - readCount);
                    } else {
                        // Reads continue at readCount, so one block is filled across several
                        // reads.
                        got = parent.audioRecord.read(parent.pcmInBuffer, readCount,
                                parent.pcmInBuffer.length - readCount);
                    }
                    // A negative count is the recorder's error code, not bytes read.
                    if (got > 0)
                        readCount += got;

                    // while the flag is set, audio is still read but not encoded
                    if (parent.isEnabled()) {
                        try {
                            Thread.sleep(50L);
                            continue;
                        } catch (Exception e) { }
                    }
                    // A block is ready only when the buffer is exactly full; for GSM that means
                    // 3200 bytes, then readCount restarts at 0.
                    if (codecReady && parent.pcmInBuffer != null &&
                            readCount == parent.pcmInBuffer.length) {
                        dataReady = true;
                        readCount = 0;
                    }

                    if (dataReady) {
                        // Wall-clock milliseconds, cut to the low 32 bits, to fit the 4-byte
                        // timestamp field.
                        long pts = System.currentTimeMillis() & 0xFFFFFFFFL;
                        byte[] encoded = null;
                        int status = 0;

                        if (parent.gsmCodec != null) {
                            // 3200 PCM bytes encode to 10 GSM blocks of 33 bytes, which is 330
                            // bytes; only a status of 1 gets queued.
                            encoded = new byte[330];
                            status = parent.gsmCodec.EncodeAudioData(parent.pcmInBuffer,
                                    parent.pcmInBuffer.length, encoded, parent.gsmHandle);
                        } else if (parent.faacEncoder != null) {
                            int len = parent.faacEncoder.Encode(parent.pcmInBuffer,
                                    parent.pcmInBuffer.length, parent.encodedBuffer);
                            if (len > 0) {
                                encoded = new byte[len];
                                System.arraycopy(parent.encodedBuffer, 0, encoded, 0, len);
                                // FAAC returns a length rather than a status, so status 1 is set
                                // here when any bytes came out.
                                status = 1;
                            }
                        }
                        if (status == 1 && encoded != null &&
                                Session.getInstance().getTalkQueue() != null) {
                            DataFrame frame = new DataFrame();
                            frame.setPayload(encoded);
                            frame.setTimeStamp(pts);
                            frame.setPayloadSize(encoded.length);
                            frame.setKeyFrame(1);
                            Session.getInstance().getTalkQueue().offer(frame);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after a setup failure, so stop does not wait its full second.
        parent.recordThreadDone = true;
        super.run();
    }
}
