/*
 * Runs on its Looper's thread and turns playback status messages into PlaybackView listener
 * callbacks. Message 54 carries a status in arg1. A status of 1 is ignored, and any other value
 * ends playback; codes 0, 2, 3, 4 and 6 are also reported. Message 159 only reports that playback
 * has finished.
 */
package com.elraro.sdk;

import android.os.Handler;
import android.os.Message;

/***
 * 
 * SDK回放消息SDK
 * 
 * 
 */
final class PlaybackMessageHandler extends Handler {
	
	private PlaybackView playbackView;
	
	PlaybackMessageHandler(PlaybackView playbackView) {
		this.playbackView = playbackView;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 54:
			int what = message.arg1;
			if (what != 1) {
				try {
					// Without a listener a failure is not reported, but it still stops playback.
					if (playbackView.playbackListener != null)
					switch (what) {
					case 0:
						playbackView.playbackListener.infoCallback(105, "前端无视频录像, 请重新选择时间");
						break;
					case 2:
						playbackView.playbackListener.infoCallback(106, "订阅人数达到上限，请稍后再试");
						break;
					case 3:
						playbackView.playbackListener.infoCallback(107, "前端不在线");
						break;
					case 4:
						playbackView.playbackListener.infoCallback(108, "服务器拒绝请求");
						break;
					case 6:
						playbackView.playbackListener.infoCallback(101, "连接服务器失败");
						break;
					default:
						break;
					}
					playbackView.stopPlayback();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Completion is reported without calling stopPlayback.
		case 159:
			if (playbackView.playbackListener != null) {
				playbackView.playbackListener.infoCallback(110, "播放完成");
			}
			break;
		}
	}
}
