/*
 * Decodes H.264 frames taken from a FrameQueue on a thread of its own and hands each decoded
 * picture to a MediaCallback. run() paces frames against a wall clock anchored at the first
 * frame's timestamp. When far behind, it re-anchors that clock or skips ahead to a key frame, and
 * it re-creates the native decoder whenever the frame resolution changes. Decoder calls are
 * guarded by decoderLock so stopDecoding() can release the decoder from another thread.
 * signalFrame() grants the permit that run() waits on, for up to 5 seconds, before each callback.
 */
package app.dataserver;

import android.util.Log;

import com.avcodec.h264Decoder;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class DecodeThread extends Thread {
	private MediaCallback frameListener;
	private byte[] rawBuffer = null;
	private byte[] frameBuffer = null;
	private boolean running;
	private int decoderHandle = -1;
	private int resolution = -1;
	private int [] decodedSize = {0, 0};
	private h264Decoder decoder;
	private int frameWidth = 0;
	private int frameHeight = 0;
	private FrameQueue frameQueue;
	private boolean paused = false;
	private Semaphore frameSemaphore;

	public DecodeThread(MediaCallback lis, FrameQueue fi) {
		frameListener = lis;
		frameQueue = fi;
		frameSemaphore = new Semaphore(0);
	}

	private boolean useRawBuffer;
	private Object decoderLock = new Object();

	/**
	 * Returns width * height * 2, or -1 for a non-positive size or a product above
	 * Integer.MAX_VALUE. The product is computed in long, so 1920x1080 gives 4147200 without
	 * overflow.
	 */
	private static int frameBytes(int width, int height) {
		if (width <= 0 || height <= 0)
			return -1;
		long size = (long) width * height << 1;
		return size > Integer.MAX_VALUE ? -1 : (int) size;
	}

	/**
	 * Draining before releasing leaves exactly one permit, so repeated calls let only one decoded
	 * frame past the wait in run().
	 */
	public final void signalFrame() {
		if (frameSemaphore != null) {
			frameSemaphore.drainPermits();
			frameSemaphore.release();
		}
	}

	@Override
	public final void run() {
		running = true;
		boolean isHead = true;
		long startTimeStamp = -1;
		decoder = new h264Decoder();
		// The initial permit lets the first decoded frame be delivered without waiting.
		signalFrame();
		boolean seekKey = false;

		while (running) {
			if (frameQueue != null && frameQueue.size() > 0 && !paused) {
				DataFrame frame = frameQueue.poll();
				if (frame == null) continue;

				// after dropping behind, skip frames until a key frame arrives
				if (seekKey) {
					if (frame.getKeyFrame() == 1)
						seekKey = false;
					else continue;
				}
				// Anchors the clock so that "now minus startTimeStamp" equals this frame's
				// timestamp; for example, now 10000 and timestamp 400 give 9600.
				if (startTimeStamp == -1) {
					startTimeStamp = System.currentTimeMillis() - frame.getTimeStamp();
				}
				// diff is how far the anchored clock has run past the frame's timestamp. Sleeping
				// in 20 ms steps until it reaches 500 holds every frame 500 ms behind its
				// timestamp; the first frame starts at diff 0 and waits the full 500 ms.
				long diff = Math.abs(System.currentTimeMillis() - startTimeStamp - frame.getTimeStamp());
				while (diff < 500 && running) {
					try {
						Thread.sleep(20);
						diff = System.currentTimeMillis() - startTimeStamp - frame.getTimeStamp();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				try {
					// When more than 2 s late, the clock is re-anchored if the queue holds fewer
					// than frameRate * 2 frames. Otherwise frames are dropped until the next
					// key frame.
					if (diff > 2000) {
						// The threshold is two seconds of frames, for example 50 queued frames at
						// a frame rate of 25.
						if (frameQueue.size() < frame.getFrameRate() << 1)
							startTimeStamp = System.currentTimeMillis() - frame.getTimeStamp();
						else
							seekKey = true;
					}
					// A change in resolution closes the current decoder, so it is reinitialised and
					// its buffers re-sized for the new stream.
					if (resolution != frame.getResolution()) {
						// Taken so that stopDecoding() cannot release the same handle at the same
						// time.
						synchronized (decoderLock) {
							if (decoderHandle >= 0) {
								decoder.UninitDecoder(decoderHandle);
								decoderHandle = -1;
							}
						}
						isHead = true;
						resolution = frame.getResolution();
					}
					// If InitDecoder returns a negative handle, isHead stays true and
					// initialisation is retried with the next frame.
					if (isHead) {
						synchronized (decoderLock) {
							decoderHandle = decoder.InitDecoder();
							if (decoderHandle >= 0)
								isHead = false;
						}
						Log.d("3215", "包头wh=" + frame.getWidth() + "*" + frame.getHeight());
						// Frame dimensions decide the buffer size when they are valid. Otherwise a
						// valid resolution index is looked up in VideoConfig.resolutions, and if
						// the index is out of range a 1920*1080*2 raw buffer is used until the
						// first decode reports the real size.
						int frameSize = frameBytes(frame.getWidth(), frame.getHeight());
						if (frameSize > 0) {
							if (frameBuffer == null || frameBuffer.length != frameSize) {
								frameBuffer = new byte[frameSize];
							}
							frameWidth = frame.getWidth();
							frameHeight = frame.getHeight();
							useRawBuffer = false;
						} else {
							if (frame.getResolution() < 0 ||
									frame.getResolution() >= VideoConfig.resolutions.length) {
								useRawBuffer = true;
								frameBuffer = null;
								rawBuffer = new byte[1920 * 1080 * 2];
							} else {
								if (frameBuffer == null || frameBuffer.length != VideoConfig.resolutions[frame.getResolution()][0] * VideoConfig.resolutions[frame.getResolution()][1] << 1) {
									frameBuffer = new byte[VideoConfig.resolutions[frame.getResolution()][0] * VideoConfig.resolutions[frame.getResolution()][1] << 1];
								}
								frameWidth = VideoConfig.resolutions[frame.getResolution()][0];
								frameHeight = VideoConfig.resolutions[frame.getResolution()][1];
								useRawBuffer = false;
							}
						}
					}
					byte buffer[] = frame.getPayload();
					int bufsize = frame.getDataLength();
					int frameno = frame.getFrameNo();
					// nal is the length of the payload array, while bufsize is the data length the
					// frame reports; both are passed to DecoderNal.
					int nal = buffer.length;

					int nReturn = 0;
					if (useRawBuffer) {
						if (rawBuffer != null && decoderHandle >= 0) {
							synchronized (decoderLock) {
								nReturn = decoder.DecoderNal(buffer, nal, rawBuffer, decodedSize, bufsize, frameno, decoderHandle);
							}
						}
						// After a successful raw decode that fits the buffer, exactly
						// width*height*2 bytes are copied into a buffer of that size, and later
						// frames decode straight into frameBuffer.
						int decodedBytes = frameBytes(decodedSize[0], decodedSize[1]);
						if (nReturn > 0 && decodedBytes > 0 && decodedBytes <= rawBuffer.length) {
							frameBuffer = new byte[decodedBytes];
							System.arraycopy(rawBuffer, 0, frameBuffer, 0, frameBuffer.length);
							rawBuffer = null;
							useRawBuffer = false;
							frameWidth = decodedSize[0];
							frameHeight = decodedSize[1];
						}
					} else {
						if (frameBuffer != null && decoderHandle >= 0) {
							synchronized (decoderLock) {
								nReturn = decoder.DecoderNal(buffer, nal, frameBuffer, decodedSize, bufsize, frameno, decoderHandle);
							}
							if (decodedSize[0] > 0 && decodedSize[0] > 0) {
								frameWidth = decodedSize[0];
								frameHeight = decodedSize[1];
							}
						}
					}
					// The result of tryAcquire is not checked, so after a 5 s timeout the frame is
					// delivered anyway.
					if (nReturn > 0) {
						try {
							frameSemaphore.tryAcquire(5, TimeUnit.SECONDS);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						if (frameListener != null)
							frameListener.onVideoFrame(frameBuffer, frameBuffer.length, frameWidth, frameHeight);
					}
				} catch (Exception ex) {
					// Any exception while handling a frame ends the loop and so the thread.
					ex.printStackTrace();
					break;
				}
			} else
				try {
					// With no frames queued or while paused, the queue is polled every 100 ms.
					Thread.sleep(100);
				} catch (Exception ex) {
					ex.printStackTrace();
					break;
				}
		}
		super.run();
	}

	/**
	 * Clears running so the loop in run() exits. It then releases the native decoder under
	 * decoderLock and drops the buffer and size, so a frame being handled at that moment finds no
	 * valid handle.
	 */
	public final void stopDecoding() {
		running = false;
		useRawBuffer = true;
		frameWidth = 0;
		frameHeight = 0;
		synchronized (decoderLock) {
			if (decoder != null) {
				if (decoderHandle >= 0) {
					decoder.UninitDecoder(decoderHandle);
					decoderHandle = -1;
				}
				decoder = null;
			}
		}
		frameBuffer = null;
	}

	/**
	 * While paused, run() takes no frames and they stay in the FrameQueue.
	 */
	public final void pause() {
		paused = true;
	}
}
