/*
 * Stand-in for the SDK's native H.264 decoder (not served), on jcodec: each handle is one
 * decoder, and a decoded picture comes out as RGB565 (two bytes a pixel, low byte first).
 */
package com.avcodec;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class h264Decoder {

    private static final int MAX_WIDTH = 1920;
    private static final int MAX_HEIGHT = 1088;

    private final Map<Integer, H264Decoder> decoders = new HashMap<>();
    private byte[][] pictureBuffer;
    private int nextHandle;

    public synchronized int InitDecoder() {
        decoders.put(nextHandle, new H264Decoder());
        return nextHandle++;
    }

    public synchronized void UninitDecoder(int handle) {
        decoders.remove(handle);
    }

    /**
     * Decodes the NAL units of one frame into out and writes the picture's width and height into
     * size. Returns the bytes written, 0 when no picture came out and -1 for an unknown handle.
     */
    public synchronized int DecoderNal(byte[] in, int inLen, byte[] out, int[] size, int bufsize, int frameNo, int handle) {
        H264Decoder decoder = decoders.get(handle);
        if (decoder == null) {
            return -1;
        }
        if (pictureBuffer == null) {
            pictureBuffer = Picture.create(MAX_WIDTH, MAX_HEIGHT, ColorSpace.YUV420J).getData();
        }
        Picture picture;
        try {
            picture = decoder.decodeFrame(ByteBuffer.wrap(in, 0, inLen), pictureBuffer);
        } catch (RuntimeException e) {
            return 0;
        }
        if (picture == null) {
            return 0;
        }
        // The coded picture is whole macroblocks; the stream's crop gives the picture's own size.
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        size[0] = width;
        size[1] = height;
        if (width * height * 2 > out.length) {
            return 0;
        }
        toRgb565(picture, out);
        return width * height * 2;
    }

    private static void toRgb565(Picture picture, byte[] out) {
        int width = picture.getCroppedWidth();
        int height = picture.getCroppedHeight();
        int lumaWidth = picture.getPlaneWidth(0);
        byte[] yPlane = picture.getPlaneData(0);
        byte[] uPlane = picture.getPlaneData(1);
        byte[] vPlane = picture.getPlaneData(2);
        int chromaWidth = picture.getPlaneWidth(1);
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                // jcodec keeps samples shifted down by 128.
                int y = yPlane[row * lumaWidth + col] + 128;
                int chroma = (row >> 1) * chromaWidth + (col >> 1);
                int u = uPlane[chroma];
                int v = vPlane[chroma];
                int r = clamp(y + (1402 * v) / 1000);
                int g = clamp(y - (344 * u + 714 * v) / 1000);
                int b = clamp(y + (1772 * u) / 1000);
                int pixel = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int index = (row * width + col) * 2;
                out[index] = (byte) pixel;
                out[index + 1] = (byte) (pixel >> 8);
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
