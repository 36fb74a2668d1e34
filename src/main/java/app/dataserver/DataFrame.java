/*
 * Holds one media frame's payload and metadata through plain getters and setters, with no checks.
 * FrameQueue reads keyFrame to decide where a stream may start again after the queue is emptied.
 * AudioSendThread passes frames it polls to SessionClient.sendFrame.
 */
package app.dataserver;

public final class DataFrame {
	private long pts;
	private int dataLength;
	/**
	 * resolution is stored apart from width and height, and the setters don't keep them in step.
	 */
	private int resolution;
	private int frameNo;
	/**
	 * FrameQueue accepts a frame whose keyFrame is 1 as the first frame after the queue has been
	 * emptied.
	 */
	private int keyFrame;
	private int frameRate;
	/**
	 * payloadSize, width and height stay 0 unless they are set.
	 */
	private int payloadSize = 0;
	private int width = 0;
	private int height = 0;
	private long timeStamp;
	/**
	 * setPayload and getPayload keep and return the same array reference, so a caller that changes
	 * the array changes the frame.
	 */
	private byte[] payload = null;

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getResolution() {
		return resolution;
	}

	public final int getDataLength() {
		return dataLength;
	}

	public final int getFrameNo() {
		return frameNo;
	}

	public final long getPts() {
		return pts;
	}

	public final int getKeyFrame() {
		return keyFrame;
	}

	public final int getPayloadSize() {
		return payloadSize;
	}

	public final byte[] getPayload() {
		return payload;
	}

	public final int getFrameRate() {
		return frameRate;
	}


	public final void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public final void setWidth(int width) {
		this.width = width;
	}

	public final void setPts(long pts) {
		this.pts = pts;
	}

	public final void setHeight(int height) {
		this.height = height;
	}

	public final void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public final void setResolution(int resolution) {
		this.resolution = resolution;
	}

	public final void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public final long getTimeStamp() {
		return timeStamp;
	}

	public final void setFrameNo(int frameNo) {
		this.frameNo = frameNo;
	}

	public final void setKeyFrame(int keyFrame) {
		this.keyFrame = keyFrame;
	}

	public final void setPayloadSize(int payloadSize) {
		this.payloadSize = payloadSize;
	}

	public final void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}
}
