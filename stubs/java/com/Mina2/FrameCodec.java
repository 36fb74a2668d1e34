/*
 * Stand-in for the SDK's connection library (not served): each message travels as a 4-byte
 * big-endian length followed by that many bytes, and arrives as a byte[].
 */
package com.Mina2;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * Turns each byte[] into a length-prefixed frame and back; the decoder yields one byte[] per
 * complete frame and leaves partial data accumulated until the rest arrives.
 */
public class FrameCodec implements ProtocolCodecFactory {

    private static final int MAX_FRAME = 16 * 1024 * 1024;

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return new ProtocolEncoderAdapter() {
            @Override
            public void encode(IoSession s, Object message, ProtocolEncoderOutput out) {
                byte[] data = (byte[]) message;
                IoBuffer buffer = IoBuffer.allocate(4 + data.length);
                buffer.putInt(data.length);
                buffer.put(data);
                buffer.flip();
                out.write(buffer);
            }
        };
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return new CumulativeProtocolDecoder() {
            @Override
            protected boolean doDecode(IoSession s, IoBuffer in, ProtocolDecoderOutput out) {
                if (!in.prefixedDataAvailable(4, MAX_FRAME)) {
                    return false;
                }
                byte[] data = new byte[in.getInt()];
                in.get(data);
                out.write(data);
                return true;
            }
        };
    }
}
