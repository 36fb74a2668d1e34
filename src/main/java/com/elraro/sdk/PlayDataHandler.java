/*
 * Receives decoded live media for a PlayView and writes it into that view's shared fields. Video
 * frames are copied into a reused RGB_565 bitmap and redrawn, and PCM audio goes to a streaming
 * AudioTrack. Errors are reported to the view's listener and then stop playback. The handler keeps
 * no state of its own: sizes, audio settings, bitmap, track and mute flag all live on the PlayView
 * passed to the constructor.
 */
package com.elraro.sdk;

import android.graphics.Bitmap;
import android.media.AudioTrack;
import android.util.Log;

import java.nio.ByteBuffer;

import app.dataserver.MediaCallback;

/***
 * 
 * SDK播放消息SDK
 * 
 *
 */
final class PlayDataHandler implements MediaCallback {

	private PlayView playView;

	PlayDataHandler(PlayView playView) {
		this.playView = playView;
	}

	/**
	 * Receives RGB_565 pixels. dataSize must cover width*height*2 bytes;
	 * for example, 640x480 needs 614400.
	 */
	@Override
	public final void onVideoFrame(byte[] data, int dataSize, int width,
			int height) {
		// The bitmap is reallocated only when the size changes, so info code 100 fires once per
		// new size rather than on every frame.
		if (width != playView.sourceWidth || height != playView.sourceHeight) {
			if (playView.playListener != null) {
				playView.playListener.infoCallback(100, "视频播放成功");
			}
			playView.sourceWidth = width;
			playView.sourceHeight = height;
			playView.bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
		}

		playView.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0, dataSize));
		// postInvalidate can be called from any thread, so the redraw is queued for the view's own
		// thread.
		playView.postInvalidate();
		Log.d("3215", "解码成功" + "w*h=" + playView.sourceWidth + "*"
				+ playView.sourceHeight);
	}

	/**
	 * Receives PCM audio. A new sample rate, bit depth or channel type, or a missing track, rebuilds
	 * the track.
	 */
	@Override
	public final void onAudioFrame(byte[] data, int dataSize, int sampleRate,
			int audioBit, int audioType) {

		// While muted, frames are dropped and the track is left as it is.
		if (playView.audioMuted)
			return;
		try {
			if (sampleRate != playView.audioSampleRate
					|| audioBit != playView.audioBits
					|| audioType != playView.audioChannels
					|| playView.audioTrack == null) {

				playView.audioSampleRate = sampleRate;
				playView.audioBits = audioBit;
				playView.audioChannels = audioType;

				if (playView.audioTrack != null) {
					try {
						playView.audioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

					playView.audioTrack.release();
					playView.audioTrack = null;
				}

				// Only 16-bit input uses format 2 and any other depth gets 3; likewise audioType 1
				// picks channel mask 4 and every other value picks 12.
				int format = 2;
				if (audioBit != 16) {
					format = 3;
				}

				int channel = 12;
				if (audioType == 1) {
					channel = 4;
				}

				int minBufferSize = AudioTrack.getMinBufferSize(sampleRate,
						channel, format);
				// The buffer is twice the platform minimum; for example, a minimum of 3528 bytes
				// gives 7056.
				playView.audioTrack = new AudioTrack(3, sampleRate, channel,
						format, minBufferSize << 1, 1);
				playView.audioTrack.play();
			}
			
			playView.audioTrack.write(data, 0, dataSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onError(int errorCode) {
		switch (errorCode) {
		case -5:
		case -4:
		case -3:
		case -1: {
			if (playView.playListener == null)
				break;
			
			switch (errorCode) {
			case -5:
				playView.playListener.infoCallback(104, "服务器信息认证失败，无法获取到摄像头信息");
				break;
			case -4:
				playView.playListener.infoCallback(101, "连接服务器超时");
				break;
			case -3:
				playView.playListener.infoCallback(102, "音视频数据接收失败");
				break;
			case -1:
				playView.playListener.infoCallback(103, "已经达到观看人数上限");
				break;
			}
			
		}
		default:
			break;
		}
		// Every error code ends playback, listed or not; the nested switch only chooses which
		// message is reported first.
		playView.stopPlay();
	}
}
