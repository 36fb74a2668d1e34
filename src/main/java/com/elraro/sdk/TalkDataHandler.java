/*
 * Turns intercom status commands into talk control on the PlayView's player and TalkListener
 * callbacks. Commands are acted on only when both the listener and the player exist. Type 25
 * starts talking on result 1 and stops it otherwise. Types 27 and 28 both stop talking and report
 * the new permission state.
 */
package com.elraro.sdk;

import app.dataserver.StatusListener;

/***
 * 
 * SDK对讲消息SDK
 * 
 *
 */
final class TalkDataHandler implements StatusListener {
	
	private PlayView playView;
	
	TalkDataHandler(PlayView playView) {
		this.playView = playView;
	}
	
	@Override
	public final void onCommand(int type, int result) {
		if (playView.talkListener == null || playView.player == null)
			return;
		
		switch (type) {
		// 请求对讲报告
		case 25:
			if (1 == result) {
				playView.player.startTalk();
				playView.talkListener.onInfoCallback(
						TalkListener.TALK_REQ_SUCCESS, "请求成功，可以讲话");
			} else {
				playView.player.stopTalk();
				playView.talkListener.onInfoCallback(
						TalkListener.TALK_REQ_FAILED, "请求失败，对讲被占用");
			}
			break;
		// 对讲占用通知
		case 28:
			playView.player.stopTalk();
			playView.talkListener.onInfoCallback(
					TalkListener.TALK_NO_PERMISSION, "对讲被占用，无说话权限");
			break;
		// 对讲空闲通知
		case 27:
			playView.player.stopTalk();
			playView.talkListener.onInfoCallback(
					TalkListener.TALK_HAS_PERMISSION, "对讲空闲，具有说话的权限");
			break;
		}
	}
}
