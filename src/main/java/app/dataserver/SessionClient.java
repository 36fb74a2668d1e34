/*
 * Drives one server session over a MinaConnection: it turns incoming messages into command
 * results, listener calls and media frames, and it sends commands and encoded audio.
 * onMessageReceived looks for tags in a fixed order: reversed TCMD first, then VDYR video, then
 * the AUSZ, AUEX and AUYR audio tags. Replies of command type 2 set resultCode and release
 * ackSemaphore, which sendAndWaitAck waits on. Each media message releases responseSemaphore,
 * which waitForResponse waits on. Video frames go to videoQueue, and every frame built by
 * dispatchFrame goes to audioQueue.
 */
package app.dataserver;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import szy.command.ServerCommand;

public final class SessionClient implements com.Mina2.MessageListener {
    private StatusListener listener;
    private com.Mina2.MinaConnection connector = null;
    private int resultCode = 0;
    private int resultValue = 0;
    private FrameQueue videoQueue = null;
    private FrameQueue audioQueue = null;
    /**
     * inSegment follows whether audio is inside a flagged segment; segmentPending is set when a
     * segment opens or closes, and cleared by the next frame dispatched outside a segment.
     */
    private boolean inSegment = false;
    private boolean segmentPending = false;
    private Semaphore ackSemaphore = new Semaphore(0);
    /**
     * Drained before every release, so it never holds more than one permit, and a waiter sees only
     * that something arrived since it last acquired.
     */
    private Semaphore responseSemaphore = new Semaphore(0);

    public SessionClient(FrameQueue videoQueue, FrameQueue audioQueue) {
        connector = new com.Mina2.MinaConnection((byte) 0);
        connector.setTimeout(60);
        connector.setListener(this);
        this.videoQueue = videoQueue;
        this.audioQueue = audioQueue;
    }

    /**
     * For a 20-byte AUEX header, the payload length is read at offset+12 and accepted if it is in
     * 0..10239. For shorter headers, the codec type in the caps word sets it: 180 bytes for type 0
     * and 330 for type 4, and any other type is dropped. AUYR passes isVideo, so its pts stays 0
     * and it always takes 180 bytes.
     */
    private void dispatchFrame(byte[] data, int offset, boolean isVideo, int headerSize) {
        // Checks the header is in bounds before any field is read.
        if (offset < 0 || data.length - offset < headerSize) {
            return;
        }
        long pts = 0;
        if (!isVideo) {
            pts = ServerCommand.readUnsignedLong(data, offset + 8, 4, true);
        }
        byte[] payload = null;
        if (headerSize == 20) {
            int len = (int)ServerCommand.readUnsignedLong(data, offset + 12, 4, true);
            if (len >= 0 && len < 10240) {
                payload = new byte[len];
            }
        } else {
            int codecType = (int)(pts >> 28);
            if (codecType == 0) {
                payload = new byte[180];
            } else if (codecType == 4) {
                payload = new byte[330];
            }
        }
        // Drops the frame when the message holds fewer bytes than the payload needs.
        if (payload == null || payload.length > data.length - offset - headerSize) {
            return;
        }
        System.arraycopy(data, offset + headerSize, payload, 0, payload.length);

        DataFrame frame = new DataFrame();
        // The timestamp is the word right after the 4-byte tag.
        long tempPts = ServerCommand.readUnsignedLong(data, offset + 4, 4, true);
        if (!isVideo && headerSize == 20) {
            try {
                ServerCommand.readUnsignedLong(data, offset + 16, 4, true);
            } catch (Exception e) { }
        }
        if (!inSegment && segmentPending) {
            segmentPending = false;
        }
        frame.setTimeStamp(tempPts);
        frame.setPayload(payload);
        frame.setPayloadSize(payload.length);
        frame.setKeyFrame(1);
        frame.setPts(pts);
        audioQueue.offer(frame);
    }

    public final boolean isConnected() {
        return connector.isConnected();
    }

    public final int getResultCode() {
        return resultCode;
    }

    @Override
    public final void onSessionClosed() { }

    @Override
    public final void onMessageReceived(Object obj) {
        byte[] data = (byte[])obj;
        // Anything shorter than a tag plus a command byte is ignored.
        if (data.length < 5) {
            return;
        }
        int pos = ServerCommand.indexOfBytes(ServerCommand.reverseString("TCMD"), data);
        if (pos >= 0 && pos + 4 < data.length) {
            // Reply codes map to resultCode as 1→1, 10→-2, 4→0 and 5→-1 with resultValue from
            // pos+9; any other code releases nothing, so the waiter times out.
            if (data[pos + 4] == 2) {
                try {
                    int code = ServerCommand.readInt32(data, pos + 5);
                    if (code == 1) {
                        resultCode = 1;
                        ackSemaphore.release();
                        return;
                    }
                    if (code == 10) {
                        resultCode = -2;
                        ackSemaphore.release();
                        return;
                    }
                    if (code == 4) {
                        resultCode = 0;
                        ackSemaphore.release();
                        return;
                    }
                    if (code == 5) {
                        resultCode = -1;
                        resultValue = ServerCommand.readInt32(data, pos + 9);
                        ackSemaphore.release();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            // Command 14 carries an audio packet after the command tag; it marks a segment as open
            // without setting segmentPending.
            if (data[pos + 4] == 14) {
                int ausz = ServerCommand.indexOfBytes(ServerCommand.reverseString("AUSZ"), data);
                if (ausz >= 0) {
                    inSegment = true;
                    dispatchFrame(data, ausz, false, 12);
                    responseSemaphore.drainPermits();
                    responseSemaphore.release();
                    return;
                }
                int auyr = ServerCommand.indexOfBytes(ServerCommand.reverseString("AUYR"), data);
                if (auyr >= 0) {
                    inSegment = true;
                    dispatchFrame(data, auyr, true, 8);
                    responseSemaphore.drainPermits();
                    responseSemaphore.release();
                    return;
                }
            } else if (data[pos + 4] == 25) {
                if (listener != null) {
                    listener.onCommand(25, ServerCommand.readInt32(data, pos + 5));
                    return;
                }
            } else if (data[pos + 4] == 27) {
                if (listener != null) {
                    listener.onCommand(27, 1);
                    return;
                }
            } else if (data[pos + 4] == 28 && listener != null) {
                listener.onCommand(28, 1);
                return;
            }
            return;
        }

        int vdyr = ServerCommand.indexOfBytes(ServerCommand.reverseString("VDYR"), data);
        if (vdyr >= 0) {
            // The payload runs from vdyr+28 up to 3 bytes before the "<!ROW>" marker, e.g. vdyr 0
            // and marker at 131 give 100 bytes (28..127), resolution at 128 and the key flag at
            // 130. A missing marker or an empty payload only releases the waiter.
            int segEnd = ServerCommand.indexOfBytes("<!ROW>", data);
            if (segEnd <= vdyr + 28 + 3) {
                responseSemaphore.drainPermits();
                responseSemaphore.release();
                return;
            }

            long pts = ServerCommand.readUnsignedLong(data, vdyr + 4, 4, true);
            int width = (int)ServerCommand.readUnsignedLong(data, vdyr + 12, 2, true);
            int height = (int)ServerCommand.readUnsignedLong(data, vdyr + 14, 2, true);
            byte containerByte = data[data.length - 2];
            byte discard = data[segEnd - 1];
            long metaWord = ServerCommand.readUnsignedLong(data, vdyr + 24, 4, true);
            // Within metaWord, bits 11-15 hold the frame rate, bit 16 is stored as data length and
            // bit 17 as frame number; bit 31 of syncWord marks a key frame.
            int frameRate = (int)((metaWord >> 11) & 0x1F);
            int packetSize = (int)((metaWord >> 16) & 0x01);
            int payloadOffset = segEnd - vdyr - 28 - 3;
            int packetId = (int)((metaWord >> 17) & 0x01);
            long syncWord = ServerCommand.readUnsignedLong(data, vdyr + 20, 4, true);
            int syncFlag = (int)((syncWord >> 31) & 0x01);
            int keyFrame = (syncFlag == 1 || discard == 1) ? 1 : 0;

            // Out-of-range rates fall back to the message's second-to-last byte if it is in 1..30,
            // and to 12 otherwise.
            if (frameRate <= 0 || frameRate > 30) {
                if (containerByte <= 0 || containerByte > 30) {
                    frameRate = 12;
                } else {
                    frameRate = containerByte;
                }
            }

            byte[] payload = new byte[payloadOffset];
            System.arraycopy(data, vdyr + 28, payload, 0, payloadOffset);

            DataFrame frame = new DataFrame();
            frame.setTimeStamp(pts);
            frame.setPayload(payload);
            frame.setPayloadSize(payloadOffset);
            frame.setKeyFrame(keyFrame);
            frame.setFrameRate(frameRate);
            frame.setDataLength(packetSize);
            frame.setFrameNo(packetId);
            frame.setResolution(data[segEnd - 3]);
            frame.setWidth(width);
            frame.setHeight(height);
            videoQueue.offer(frame);

            responseSemaphore.drainPermits();
            responseSemaphore.release();
            return;
        }

        int ausz = ServerCommand.indexOfBytes(ServerCommand.reverseString("AUSZ"), data);
        if (ausz >= 0) {
            // A bare AUSZ ends any open segment and flags the change.
            if (inSegment) {
                segmentPending = true;
            }
            inSegment = false;
            dispatchFrame(data, ausz, false, 12);
            responseSemaphore.drainPermits();
            responseSemaphore.release();
            return;
        }

        int auex = ServerCommand.indexOfBytes(ServerCommand.reverseString("AUEX"), data);
        if (auex >= 0) {
            // AUEX needs its full 20-byte header before the flags word is read.
            if (data.length - auex < 20) {
                responseSemaphore.drainPermits();
                responseSemaphore.release();
                return;
            }
            long flagVal = ServerCommand.readUnsignedLong(data, auex + 16, 4, true);
            boolean newSeg = (int)(flagVal & 0x01) == 1;
            // Bit 0 of the flags word opens a segment; only the change from closed to open sets
            // segmentPending.
            if (newSeg != inSegment && newSeg) {
                segmentPending = true;
            }
            inSegment = newSeg;
            dispatchFrame(data, auex, false, 20);
            responseSemaphore.drainPermits();
            responseSemaphore.release();
            return;
        }

        int auyr = ServerCommand.indexOfBytes(ServerCommand.reverseString("AUYR"), data);
        if (auyr >= 0) {
            // AUYR closes a segment the same way AUSZ does.
            if (inSegment) {
                segmentPending = true;
            }
            inSegment = false;
            dispatchFrame(data, auyr, true, 8);
            responseSemaphore.drainPermits();
            responseSemaphore.release();
        }
    }

    public final void setListener(StatusListener l) {
        listener = l;
    }

    /**
     * Builds the 20-byte AUEX header: the reversed tag, then four-byte slices of longToBytes for
     * timestamp, caps, size and flags. GSM at 16 kHz mono 16-bit gives caps 0x41103E80, and
     * extraFlag true gives flags 3.
     */
    public final void sendFrame(DataFrame frame, boolean extraFlag) {
        try {
            AudioFrameHeader header = new AudioFrameHeader(frame.getTimeStamp(),
                    frame.getPayloadSize(), 1, extraFlag ? 1 : 0);
            byte[] headerBytes = new byte[20];
            System.arraycopy(ServerCommand.reverseString(header.tag).getBytes(), 0, headerBytes, 0, 4);
            System.arraycopy(ServerCommand.longToBytes(header.timeStamp), 0, headerBytes, 4, 4);
            int caps = (header.audioType << 28) | (header.channels << 24) |
                    (header.bitsPerSample << 16) | header.sampleRate;
            System.arraycopy(ServerCommand.longToBytes(caps), 0, headerBytes, 8, 4);
            System.arraycopy(ServerCommand.longToBytes(header.dataSize), 0, headerBytes, 12, 4);
            int flags = (header.extraFlag << 1) | header.frameFlag;
            System.arraycopy(ServerCommand.longToBytes(flags), 0, headerBytes, 16, 4);

            byte[] packet = new byte[20 + frame.getPayloadSize()];
            System.arraycopy(headerBytes, 0, packet, 0, 20);
            System.arraycopy(frame.getPayload(), 0, packet, 20, frame.getPayloadSize());
            connector.write(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void disconnect(boolean done) {
        connector.disconnect(done);
    }

    public final void sendBytes(byte[] data) {
        connector.write(data);
    }

    /**
     * Writes, then waits up to timeout seconds for a type-2 reply; on true, resultCode holds that
     * reply's mapped code.
     */
    public final boolean sendAndWaitAck(byte[] data, long timeout) {
        try {
            connector.write(data);
            return ackSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Waits up to timeout seconds for the next media message of any kind.
     */
    public final boolean waitForResponse(long timeout) {
        try {
            return responseSemaphore.tryAcquire(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final boolean connect(String host, int port) {
        return connector.connect(host, port);
    }
}
