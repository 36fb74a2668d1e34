/*
 * Stand-in for the SDK's native AAC encoder (not served), handing on to FFmpeg's AAC encoder
 * (org.bytedeco:ffmpeg): 16-bit little-endian PCM in, one encoder frame at a time; each packet
 * comes out as an ADTS frame (7-byte header, then the raw AAC data).
 */
package com.avcodec;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.*;

import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.FloatPointer;
import org.bytedeco.javacpp.PointerPointer;

import java.util.Arrays;
import java.util.List;

public class FaacEncode {

    private static final int ADTS_HEADER = 7;
    /** The most an AAC frame takes, per channel (6144 bits). */
    private static final int MAX_FRAME_BYTES = 768;
    private static final List<Integer> SAMPLE_RATES = Arrays.asList(96000, 88200, 64000, 48000, 44100,
            32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350);

    private AVCodecContext context;
    private AVFrame frame;
    private AVPacket packet;
    private int channels;
    private int rateIndex;
    private long pts;

    public void Init(int sampleRate, int channels, int bitsPerSample) {
        this.channels = channels;
        rateIndex = SAMPLE_RATES.indexOf(sampleRate);
        AVCodec codec = avcodec_find_encoder(AV_CODEC_ID_AAC);
        context = avcodec_alloc_context3(codec);
        context.sample_rate(sampleRate);
        context.sample_fmt(AV_SAMPLE_FMT_FLTP);
        av_channel_layout_default(context.ch_layout(), channels);
        if (rateIndex < 0 || avcodec_open2(context, codec, (PointerPointer) null) < 0) {
            Destroy();
            return;
        }
        frame = av_frame_alloc();
        frame.nb_samples(context.frame_size());
        frame.format(AV_SAMPLE_FMT_FLTP);
        av_channel_layout_copy(frame.ch_layout(), context.ch_layout());
        av_frame_get_buffer(frame, 0);
        packet = av_packet_alloc();
    }

    /** One encoder frame of 16-bit PCM, in bytes; 0 when the encoder did not open. */
    public int GetInputLen() {
        return frame == null ? 0 : frame.nb_samples() * 2 * channels;
    }

    public int GetOutMaxLen() {
        return frame == null ? 0 : ADTS_HEADER + MAX_FRAME_BYTES * channels;
    }

    /**
     * Encodes one frame of PCM; returns the bytes of the ADTS frame written to out, 0 while the
     * encoder is still filling.
     */
    public int Encode(byte[] pcm, int len, byte[] out) {
        if (frame == null || av_frame_make_writable(frame) < 0) {
            return 0;
        }
        int samples = Math.min(frame.nb_samples(), len / 2 / channels);
        float[] plane = new float[frame.nb_samples()];
        for (int c = 0; c < channels; c++) {
            for (int i = 0; i < samples; i++) {
                int at = (i * channels + c) * 2;
                plane[i] = (short) ((pcm[at] & 0xff) | (pcm[at + 1] << 8)) / 32768f;
            }
            new FloatPointer(frame.data(c)).put(plane);
        }
        frame.pts(pts);
        pts += frame.nb_samples();
        if (avcodec_send_frame(context, frame) < 0 || avcodec_receive_packet(context, packet) < 0) {
            return 0;
        }
        int size = packet.size();
        int length = ADTS_HEADER + size;
        out[0] = (byte) 0xFF;
        out[1] = (byte) 0xF1;
        out[2] = (byte) ((1 << 6) | (rateIndex << 2) | (channels >> 2));
        out[3] = (byte) (((channels & 3) << 6) | (length >> 11));
        out[4] = (byte) (length >> 3);
        out[5] = (byte) (((length & 7) << 5) | 0x1F);
        out[6] = (byte) 0xFC;
        packet.data().get(out, ADTS_HEADER, size);
        av_packet_unref(packet);
        return length;
    }

    public void Destroy() {
        if (context != null) {
            avcodec_free_context(context);
            context = null;
        }
        if (frame != null) {
            av_frame_free(frame);
            frame = null;
        }
        if (packet != null) {
            av_packet_free(packet);
            packet = null;
        }
    }
}
