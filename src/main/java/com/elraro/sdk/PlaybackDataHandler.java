/*
 * Receives decoded recorded-playback media for a PlaybackView in the same way as the live handler.
 * Video frames fill a bitmap that is reallocated when the size changes, then trigger a redraw. PCM
 * audio feeds a streaming AudioTrack, and any error is reported and then ends playback through
 * stopPlayback. All state is held on the PlaybackView. Unlike the live path there is no mute
 * check, and the track is rebuilt only when the audio settings change.
 */
package com.elraro.sdk;

import android.graphics.Bitmap;
import android.media.AudioTrack;

import java.nio.ByteBuffer;

import app.dataserver.MediaCallback;

/***
 * 
 * SDK回放消息SDK
 * 
 *
 */
final class PlaybackDataHandler implements MediaCallback {

	private PlaybackView playbackView;
	
	PlaybackDataHandler(PlaybackView playbackView) {
		this.playbackView = playbackView;
	}
	
	@Override
	public final void onVideoFrame(byte[] data, int dataSize, int width,
			int height) {
		if (width != playbackView.sourceWidth
				|| height != playbackView.sourceHeight) {
			playbackView.sourceWidth = width;
			playbackView.sourceHeight = height;
			playbackView.bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			// The listener gets code 100 after the new bitmap exists, once per size change.
			if (playbackView.playbackListener != null) {
				playbackView.playbackListener.infoCallback(100, "录像回放成功");
			}
		}
		playbackView.bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data, 0,
				dataSize));
		playbackView.postInvalidate();
	}

	/**
	 * Receives PCM audio. The track is rebuilt only when the sample rate, bit depth or channel type
	 * changes.
	 */
	@Override
	public final void onAudioFrame(byte[] data, int dataSize, int sampleRate,
			int audioBit, int audioType) {
		try {
			if (sampleRate != playbackView.audioSampleRate
					|| audioBit != playbackView.audioBits
					|| audioType != playbackView.audioChannels) {
				playbackView.audioSampleRate = sampleRate;
				playbackView.audioBits = audioBit;
				playbackView.audioChannels = audioType;

				// The old track is stopped and released before a new one replaces it; a failing
				// stop is caught so that release still runs.
				if (playbackView.audioTrack != null) {
					try {
						playbackView.audioTrack.stop();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}

					playbackView.audioTrack.release();
					playbackView.audioTrack = null;
				}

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
				// The buffer size is double the platform minimum for the chosen rate, channel mask
				// and format.
				playbackView.audioTrack = new AudioTrack(3, sampleRate, channel,
						format, minBufferSize << 1, 1);
				playbackView.audioTrack.play();
			}
			playbackView.audioTrack.write(data, 0, dataSize);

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
			if (playbackView.playbackListener == null)
				break;
			switch (errorCode) {
			case -5:
				playbackView.playbackListener.infoCallback(104, "服务器信息认证失败，无法获取到摄像头信息");
				break;
			case -4:
				playbackView.playbackListener.infoCallback(101, "连接服务器超时");
				break;
			case -3:
				playbackView.playbackListener.infoCallback(102, "音视频数据接收失败");
				break;
			case -1:
				playbackView.playbackListener.infoCallback(103, "已经达到观看人数上限");
				break;
			}
		}
		default:
			break;
		}
		// Reached for every code, so an unrecognised error stops playback without reporting
		// anything.
		playbackView.stopPlayback();
	}
}
