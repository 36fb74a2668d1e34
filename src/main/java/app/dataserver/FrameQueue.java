package app.dataserver;

import java.util.LinkedList;

/**
 * FIFO of frames shared between threads. poll, offer and clear are synchronized, but size is not,
 * so its value can be stale.
 */
public final class FrameQueue {
	private LinkedList<DataFrame> frames = new LinkedList<>();
	private boolean needKeyFrame = true;


	public final synchronized DataFrame poll() {
		DataFrame dataFrame = null;
		if (this.frames.size() > 0) {
			dataFrame = this.frames.get(0);
			this.frames.remove(0);
		}
		return dataFrame;
	}


	public final int size() {
		return this.frames.size();
	}


	public final synchronized void clear() {
		this.frames.clear();
	}


	// 超过150帧时清空队列，之后只接受标记为1的帧作为起始帧
	public final synchronized boolean offer(DataFrame frame) {
		// Example: with 150 frames queued, the next offer empties the queue. That frame is then
		// kept only if its keyFrame is 1. A rejected frame is dropped, and offer returns false.
		if (150 <= this.frames.size()) {
			this.frames.clear();
			this.needKeyFrame = true;
		}
		if ((this.needKeyFrame) && (frame.getKeyFrame() != 1)) {
			return false;
		}
		if (this.frames.add(frame)) {
			this.needKeyFrame = false;
			return true;
		}
		return false;
	}
}
