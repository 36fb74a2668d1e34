/*
 * Runs a decode loop that takes frames from a FrameQueue, unpacks the codec type and audio format
 * from each frame's pts, decodes AAC (type 1), MP3 (type 3) or GSM (type 4) into PCM, and hands
 * each PCM block to the MediaCallback. Each decoder is created on the first frame of its type and
 * kept until stopDecoding releases it. The MP3 path pairs this loop, which feeds data and pulls
 * PCM, with a DecodeStartThread running the decoder's blocking start call. stopDecoding must run
 * only after the loop has exited, which the finished flag signals.
 */
package app.dataserver;

import com.avcodec.AacDecoder;
import com.avcodec.GSMCodec;
import com.avcodec.MP3Decoder;

public final class AudioDecodeThread extends Thread {
    private int sampleRate;
    private int sampleDepth;
    private int channels;
    private MediaCallback sink;
    private FrameQueue source;
    /**
     * The running and finished flags form a handshake: stopDecoding clears running, and run sets
     * finished once it has left the loop.
     */
    private volatile boolean running = false;
    private volatile boolean finished = true;

    private GSMCodec gsmCodec = null;
    private int gsmHandle = -1;
    MP3Decoder mp3Decoder = null;
    private AacDecoder aacDecoder = null;

    /**
     * Cleared by DecodeStartThread while the MP3 decoder's StartDecode is running, so stopDecoding
     * can wait for it to return.
     */
    volatile boolean mp3Ready = true;
    private DecodeStartThread mp3Thread = null;
    /**
     * Set by requestStop; the loop keeps polling but does not decode the frames it takes while
     * this is set.
     */
    private volatile boolean stopRequested = false;

    public AudioDecodeThread(MediaCallback callback, FrameQueue queue) {
        this.sink = callback;
        this.source = queue;
    }

    @Override
    public final void run() {
        finished = false;
        try {
            running = true;
            byte[] outputPcm = null;
            // Scratch output for AAC only; each result is copied into an array of exactly the
            // decoded length.
            byte[] tempPcm = new byte[20480];

            while (running) {
                DataFrame frame = source.poll();
                if (frame == null || stopRequested) {
                    try {
                        // When idle the loop sleeps 20 ms between polls, so it wakes about 50
                        // times a second.
                        Thread.sleep(20L);
                    } catch (Exception e) { }
                } else {
                    int frameLen = 0;
                    // The pts packs the format as in SessionClient.sendFrame: type in bits 28 and
                    // up, channels in 24-27, depth in 16-23, rate in 0-15; e.g. 0x41103E80 gives
                    // type 4, 1 channel, depth 16, rate 16000.
                    int codecType = (int)(frame.getPts() >> 28);
                    sampleRate = (int)(frame.getPts() & 0xFFFF);
                    sampleDepth = (int)((frame.getPts() >> 16) & 0xFF);
                    channels = (int)((frame.getPts() >> 24) & 0xF);

                    switch (codecType) {
                        case 1: {
                            boolean hasCodec = true;
                            if (aacDecoder == null) {
                                aacDecoder = new AacDecoder();
                                // If Init does not return a positive value, the decoder is dropped
                                // and a new one is tried on the next AAC frame.
                                hasCodec = aacDecoder.Init() > 0;
                                if (!hasCodec) {
                                    aacDecoder = null;
                                }
                            }
                            if (hasCodec) {
                                frameLen = aacDecoder.Decode(frame.getPayload(), frame.getPayloadSize(),
                                        tempPcm, sampleRate, channels);
                                if (frameLen > 0) {
                                    outputPcm = new byte[frameLen];
                                    System.arraycopy(tempPcm, 0, outputPcm, 0, frameLen);
                                }
                            }
                            break;
                        }
                        case 4: {
                            if (gsmHandle < 0) {
                                gsmCodec = new GSMCodec();
                                gsmHandle = gsmCodec.Init();
                                // The GSM output buffer is sized once, from the first GSM frame:
                                // 320 PCM bytes per 33-byte block, so a 330-byte payload gives 10
                                // × 320 = 3200 bytes.
                                outputPcm = new byte[(frame.getPayloadSize() / 33) * 320];
                            }
                            if (gsmHandle >= 0) {
                                frameLen = gsmCodec.DecodeAudioData(frame.getPayload(),
                                        frame.getPayloadSize(), outputPcm, gsmHandle);
                            }
                            break;
                        }
                        case 3: {
                            if (mp3Decoder == null) {
                                mp3Decoder = new MP3Decoder();
                                // A new decoder is made only once, and the helper thread is
                                // started with it, so StartDecode runs alongside this loop.
                                outputPcm = new byte[1152];
                                mp3Decoder.Init();
                                if (mp3Thread == null) {
                                    mp3Thread = new DecodeStartThread(this);
                                    mp3Thread.start();
                                }
                            }
                            mp3Decoder.AddMP3Data(frame.getPayload(), frame.getPayloadSize());
                            // Every PCM chunk the decoder has ready after this payload is
                            // delivered here, each in its own exact-length array.
                            while ((frameLen = mp3Decoder.GetPcmData(outputPcm)) > 0) {
                                byte[] pcm = new byte[frameLen];
                                System.arraycopy(outputPcm, 0, pcm, 0, frameLen);
                                if (sink != null) {
                                    sink.onAudioFrame(pcm, pcm.length, sampleRate,
                                            sampleDepth, channels);
                                }
                            }
                            // Zeroed so the shared delivery step below does not send the last MP3
                            // chunk a second time.
                            frameLen = 0;
                            break;
                        }
                    }

                    if (frameLen > 0) {
                        if (codecType == 1 && aacDecoder != null) {
                            // For AAC, the rate and channel count the decoder reports replace the
                            // values taken from the pts.
                            sampleRate = aacDecoder.GetSamplerates();
                            channels = aacDecoder.GetChannels();
                        }
                        if (outputPcm != null && sink != null) {
                            sink.onAudioFrame(outputPcm, frameLen,
                                    sampleRate, sampleDepth, channels);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even after an exception, so stopDecoding's wait loop can end.
        finished = true;
        super.run();
    }

    /**
     * Polls finished every 50 ms; after the seventh wait (about 350 ms) it interrupts and joins.
     * It must be called from a thread other than this one, because join waits for this thread to
     * end.
     */
    public final void stopDecoding() {
        running = false;
        int waitCount = 0;
        while (!finished) {
            try {
                Thread.sleep(50L);
                waitCount++;
                if (waitCount > 6) {
                    // The decoders are released below only once the loop has left them.
                    interrupt();
                    join();
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finished = true;
        if (gsmCodec != null && gsmHandle >= 0) {
            gsmCodec.Release(gsmHandle);
            gsmCodec = null;
            gsmHandle = -1;
        }
        if (aacDecoder != null) {
            aacDecoder.Release();
            aacDecoder = null;
        }
        if (mp3Decoder != null) {
            mp3Decoder.Release();
            try {
                waitCount = 0;
                // Waits up to about 700 ms for the helper's StartDecode to return after Release,
                // then interrupts the helper.
                while (!mp3Ready) {
                    Thread.sleep(100L);
                    waitCount++;
                    if (waitCount > 6) {
                        mp3Thread.interrupt();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mp3Thread = null;
            mp3Decoder = null;
        }
    }

    /**
     * Only pauses decoding; the thread keeps running until stopDecoding.
     */
    public final void requestStop() {
        stopRequested = true;
    }
}
