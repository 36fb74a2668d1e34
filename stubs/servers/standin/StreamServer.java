/*
 * Stand-in for the cameras' stream server (the cameras are devices, not rebuilt): on loopback,
 * after a client authenticates for a camera of the platform's tree, it sends a steady stream in
 * the frame layouts the SDK's SessionClient parses: H.264 made with jcodec's encoder from a
 * picture that differs per camera and over time, and audio in the codec platform.txt names for
 * the camera: GSM made with tritonus (when none is named), AAC through the app's FaacEncode or MP3
 * through FFmpeg's MP3 encoder. It answers talk requests and keeps what it receives (pan-tilt-zoom,
 * talk, the talk audio, heartbeat).
 */
package standin;

import static org.bytedeco.ffmpeg.global.avcodec.*;
import static org.bytedeco.ffmpeg.global.avutil.*;

import com.Mina2.FrameCodec;
import com.avcodec.FaacEncode;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.bytedeco.ffmpeg.avcodec.AVCodec;
import org.bytedeco.ffmpeg.avcodec.AVCodecContext;
import org.bytedeco.ffmpeg.avcodec.AVPacket;
import org.bytedeco.ffmpeg.avutil.AVFrame;
import org.bytedeco.javacpp.PointerPointer;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.tritonus.lowlevel.gsm.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StreamServer {

    public static final int WIDTH = 160;
    public static final int HEIGHT = 120;
    /** VideoConfig's index of 160x120. */
    private static final int RESOLUTION = 0;
    private static final int FRAMES_PER_SECOND = 10;
    private static final int KEY_INTERVAL = 10;
    /** GSM at 8 kHz, mono, 16 bits: AudioDecodeThread's codec 4. */
    private static final long GSM_CAPS = (4L << 28) | (1 << 24) | (16 << 16) | 8000;
    /** AAC and MP3 are sent at 16 kHz, mono, 16 bits: AudioDecodeThread's codecs 1 and 3. */
    private static final int RATE = 16000;
    private static final long AAC_CAPS = (1L << 28) | (1 << 24) | (16 << 16) | RATE;
    private static final long MP3_CAPS = (3L << 28) | (1 << 24) | (16 << 16) | RATE;

    /** When false, talk requests are refused (the talk is taken). */
    public volatile boolean talkFree = true;
    /** When true, authentication answers that too many are watching. */
    public volatile boolean full;

    private final PlatformServer platform;
    private final List<String> received = new ArrayList<>();
    private final List<byte[]> talkAudio = new ArrayList<>();
    private final ScheduledExecutorService clock = Executors.newScheduledThreadPool(1, r -> {
        Thread thread = new Thread(r, "stand-in stream");
        thread.setDaemon(true);
        return thread;
    });
    private NioSocketAcceptor acceptor;

    StreamServer(PlatformServer platform) {
        this.platform = platform;
    }

    StreamServer start() throws IOException {
        acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("frames", new ProtocolCodecFilter(new FrameCodec()));
        acceptor.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                handle(session, (byte[]) message);
            }

            @Override
            public void sessionClosed(IoSession session) {
                ScheduledFuture<?> stream = (ScheduledFuture<?>) session.getAttribute("stream");
                if (stream != null) {
                    stream.cancel(false);
                    ((Stream) session.getAttribute("source")).close();
                }
            }
        });
        acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        return this;
    }

    void stop() {
        acceptor.dispose(true);
        clock.shutdownNow();
    }

    int port() {
        return acceptor.getLocalAddress().getPort();
    }

    /** What arrived so far, oldest first: "auth c1", "control 7 1 5", "talk", "audio 20", "heartbeat". */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The talk audio received so far, each frame as it came after its header. */
    public List<byte[]> talkAudio() {
        synchronized (received) {
            return new ArrayList<>(talkAudio);
        }
    }

    /** Clients currently connected. */
    public int clients() {
        return acceptor.getManagedSessionCount();
    }

    /** Sends a talk notice to every client: 27 the talk is free, 28 it is taken. */
    public void notice(int type) {
        for (IoSession session : acceptor.getManagedSessions().values()) {
            session.write(command(type, null));
        }
    }

    /** The background colour of a camera's picture, as 0xRRGGBB after YUV to RGB. */
    public static int colorOf(String cameraId) {
        int u = chromaU(cameraId);
        int v = chromaV(cameraId);
        return (clamp(128 + 1402 * v / 1000) << 16) | (clamp(128 - (344 * u + 714 * v) / 1000) << 8)
                | clamp(128 + 1772 * u / 1000);
    }

    private static int chromaU(String cameraId) {
        return Math.floorMod(cameraId.hashCode(), 101) - 50;
    }

    private static int chromaV(String cameraId) {
        return Math.floorMod(cameraId.hashCode() / 101, 101) - 50;
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private void record(String event) {
        synchronized (received) {
            received.add(event);
        }
    }

    private void handle(IoSession session, byte[] data) {
        String tag = new String(data, 0, 4, StandardCharsets.ISO_8859_1);
        if ("XEUA".equals(tag)) {
            record("audio " + (data.length - 20));
            synchronized (received) {
                talkAudio.add(java.util.Arrays.copyOfRange(data, 20, data.length));
            }
        } else if ("DMCT".equals(tag) && data[4] == 1) {
            String cameraId = new String(data, 25, 30, StandardCharsets.ISO_8859_1).trim();
            record("auth " + cameraId);
            authenticate(session, cameraId);
        } else if ("DMCT".equals(tag) && data[4] == 5) {
            record("control " + data[5] + " " + data[6] + " " + data[7]);
        } else if ("DMCT".equals(tag) && data[4] == 25) {
            record("talk");
            session.write(command(25, talkFree ? 1 : 0));
        } else if ("DMCT".equals(tag) && data[4] == 26) {
            record("heartbeat");
        }
    }

    private void authenticate(IoSession session, String cameraId) {
        PlatformServer.Recording recording = platform.recordings.get(cameraId);
        if (recording != null) {
            session.write(command(2, 1));
            Stream stream = new Stream(recording.cameraId, null);
            session.setAttribute("source", stream);
            session.setAttribute("stream", clock.scheduleAtFixedRate(() -> stream.replay(session, recording, platform),
                    0, 1000 / FRAMES_PER_SECOND, TimeUnit.MILLISECONDS));
            return;
        }
        String[] row = platform.tree.get(cameraId);
        if (full) {
            session.write(command(2, 5));
            return;
        }
        if (row == null || !"camera".equals(row[0]) || !"online".equals(row[4])) {
            session.write(command(2, 4));
            return;
        }
        session.write(command(2, 1));
        Stream stream = new Stream(row[1], row.length > 6 ? row[6] : "gsm");
        session.setAttribute("source", stream);
        session.setAttribute("stream", clock.scheduleAtFixedRate(() -> stream.next(session),
                0, 1000 / FRAMES_PER_SECOND, TimeUnit.MILLISECONDS));
    }

    /** "TCMD" as the SDK writes it, the type and an optional little-endian value. */
    private static byte[] command(int type, Integer value) {
        ByteBuffer buffer = ByteBuffer.allocate(value == null ? 5 : 9).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buffer.put("DMCT".getBytes(StandardCharsets.ISO_8859_1)).put((byte) type);
        if (value != null) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    /** One client's stream of one camera. */
    private static final class Stream {
        private final String cameraId;
        /** gsm, aac or mp3. */
        private final String codec;
        private FaacEncode aac;
        private Mp3Encoder mp3;
        /** 16 kHz samples due but not yet encoded, and the samples encoded so far. */
        private int due;
        private long sample;
        private final H264Encoder encoder = H264Encoder.createH264Encoder();
        private final Encoder gsm = new Encoder();
        private final long start = System.currentTimeMillis();
        private int frame;

        Stream(String cameraId, String codec) {
            this.cameraId = cameraId;
            this.codec = codec;
            encoder.setKeyInterval(KEY_INTERVAL);
        }

        /**
         * Moves the recording on by its speed and sends the frames passed; at its end the platform
         * sends the finish notice and the stream stops.
         */
        synchronized void replay(IoSession session, PlatformServer.Recording recording, PlatformServer platform) {
            if (recording.paused || frame < 0) {
                return;
            }
            int from = (int) recording.position;
            recording.position += recording.speed;
            for (int i = from; i < (int) recording.position; i++) {
                session.write(video(i * 1000L / FRAMES_PER_SECOND));
                frame++;
            }
            if (recording.position >= recording.files * PlatformServer.Recording.FRAMES_PER_FILE) {
                frame = -1;
                platform.finished(recording);
            }
        }

        synchronized void next(IoSession session) {
            try {
                long time = System.currentTimeMillis() - start;
                session.write(video(time));
                if (frame % 2 == 0 && "gsm".equals(codec)) {
                    session.write(audio(time));
                } else if (frame % 2 == 0) {
                    encodedAudio(session, time);
                }
                frame++;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        /** A picture in the camera's colour with a bright bar that moves each frame over its left part. */
        private byte[] video(long time) {
            Picture picture = Picture.create(WIDTH, HEIGHT, ColorSpace.YUV420J);
            byte[] luma = picture.getPlaneData(0);
            int bar = (frame * 8) % (WIDTH / 2);
            for (int i = 0; i < luma.length; i++) {
                int x = i % WIDTH;
                luma[i] = (byte) (x >= bar && x < bar + 16 ? 100 : 0);
            }
            java.util.Arrays.fill(picture.getPlaneData(1), (byte) chromaU(cameraId));
            java.util.Arrays.fill(picture.getPlaneData(2), (byte) chromaV(cameraId));
            VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(picture, ByteBuffer.allocate(WIDTH * HEIGHT * 3));
            ByteBuffer h264 = encoded.getData();
            boolean key = encoded.isKeyFrame();
            ByteBuffer header = ByteBuffer.allocate(28).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            header.put("RYDV".getBytes(StandardCharsets.ISO_8859_1)).putInt((int) time).putInt(0)
                    .putShort((short) WIDTH).putShort((short) HEIGHT).putInt(0)
                    .putInt(key ? 0x80000000 : 0).putInt(FRAMES_PER_SECOND << 11);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(header.array(), 0, 28);
            out.write(h264.array(), h264.position(), h264.remaining());
            out.write(RESOLUTION);
            out.write(0);
            out.write(key ? 1 : 0);
            out.write("<!ROW>".getBytes(StandardCharsets.ISO_8859_1), 0, 6);
            return out.toByteArray();
        }

        /**
         * 200 ms of the camera's tone at 16 kHz, in extended audio frames: each AAC frame in one of
         * its own, the MP3 frames together in one.
         */
        private void encodedAudio(IoSession session, long time) {
            if (aac == null && mp3 == null && "aac".equals(codec)) {
                aac = new FaacEncode();
                aac.Init(RATE, 1, 16);
            } else if (aac == null && mp3 == null) {
                mp3 = new Mp3Encoder();
            }
            byte[] pcm = new byte[aac != null ? aac.GetInputLen() : mp3.inputLen()];
            byte[] coded = new byte[aac != null ? aac.GetOutMaxLen() : 8192];
            ByteArrayOutputStream mp3Data = new ByteArrayOutputStream();
            for (due += RATE / 5; pcm.length > 0 && due >= pcm.length / 2; due -= pcm.length / 2) {
                for (int i = 0; i < pcm.length / 2; i++, sample++) {
                    short value = tone(sample, RATE);
                    pcm[i * 2] = (byte) value;
                    pcm[i * 2 + 1] = (byte) (value >> 8);
                }
                if (aac != null) {
                    int size = aac.Encode(pcm, pcm.length, coded);
                    if (size > 0) {
                        session.write(extendedAudio(time, AAC_CAPS, coded, size));
                    }
                } else {
                    mp3Data.write(coded, 0, mp3.encode(pcm, coded));
                }
            }
            if (mp3Data.size() > 0) {
                session.write(extendedAudio(time, MP3_CAPS, mp3Data.toByteArray(), mp3Data.size()));
            }
        }

        /** "AUEX" as SessionClient reads it: time, caps, length and flags, then the data. */
        private static byte[] extendedAudio(long time, long caps, byte[] data, int size) {
            ByteBuffer message = ByteBuffer.allocate(20 + size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            message.put("XEUA".getBytes(StandardCharsets.ISO_8859_1)).putInt((int) time).putInt((int) caps)
                    .putInt(size).putInt(0).put(data, 0, size);
            return message.array();
        }

        synchronized void close() {
            if (aac != null) {
                aac.Destroy();
            }
            if (mp3 != null) {
                mp3.close();
            }
        }

        /** One sample at the given rate of the camera's tone, whose pitch is the camera's own. */
        private short tone(long sample, int rate) {
            double pitch = 300 + Math.floorMod(cameraId.hashCode(), 500);
            return (short) (6000 * Math.sin(2 * Math.PI * pitch * sample / rate));
        }

        /** 200 ms of a tone whose pitch is the camera's, as ten GSM frames. */
        private byte[] audio(long time) {
            ByteBuffer message = ByteBuffer.allocate(12 + 330).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            message.put("ZSUA".getBytes(StandardCharsets.ISO_8859_1)).putInt((int) time).putInt((int) GSM_CAPS);
            short[] samples = new short[160];
            byte[] coded = new byte[33];
            for (int f = 0; f < 10; f++) {
                for (int i = 0; i < samples.length; i++) {
                    long sample = (frame / 2) * 1600L + f * 160 + i;
                    samples[i] = tone(sample, 8000);
                }
                gsm.encode(samples, coded);
                message.put(coded);
            }
            return message.array();
        }
    }

    /** FFmpeg's MP3 encoder (libmp3lame) at 16 kHz, mono 16-bit PCM in, as FaacEncode is for AAC. */
    private static final class Mp3Encoder {
        private final AVCodecContext context;
        private final AVFrame frame = av_frame_alloc();
        private final AVPacket packet = av_packet_alloc();

        Mp3Encoder() {
            AVCodec codec = avcodec_find_encoder(AV_CODEC_ID_MP3);
            context = avcodec_alloc_context3(codec);
            context.sample_rate(RATE);
            context.sample_fmt(AV_SAMPLE_FMT_S16P);
            context.bit_rate(32000);
            av_channel_layout_default(context.ch_layout(), 1);
            avcodec_open2(context, codec, (PointerPointer) null);
            frame.nb_samples(context.frame_size());
            frame.format(AV_SAMPLE_FMT_S16P);
            av_channel_layout_copy(frame.ch_layout(), context.ch_layout());
            av_frame_get_buffer(frame, 0);
        }

        int inputLen() {
            return frame.nb_samples() * 2;
        }

        /** Encodes one frame of PCM; returns the MP3 bytes that came out, 0 while the encoder fills. */
        int encode(byte[] pcm, byte[] out) {
            av_frame_make_writable(frame);
            frame.data(0).put(pcm, 0, pcm.length);
            int size = 0;
            if (avcodec_send_frame(context, frame) >= 0) {
                while (avcodec_receive_packet(context, packet) >= 0) {
                    packet.data().get(out, size, packet.size());
                    size += packet.size();
                    av_packet_unref(packet);
                }
            }
            return size;
        }

        void close() {
            avcodec_free_context(context);
            av_frame_free(frame);
            av_packet_free(packet);
        }
    }
}
