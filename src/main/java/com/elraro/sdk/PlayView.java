/*
 * Android view that shows live camera video and sends pan, tilt, zoom, preset and intercom
 * commands through the single StreamSession held in player. Each startPlay overload stops any
 * earlier session, builds a new one, attaches dataCallback and then connects; the two overloads
 * that return translate the connection result into SXT_ codes. onDraw paints the bitmap field,
 * stretched or letterboxed to the size cached in onLayout, and then calls pauseRead. The
 * package-private fields, such as bitmap, audioTrack and the listeners, are reachable by other
 * classes in this package.
 */
package com.elraro.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import app.dataserver.MediaCallback;
import app.dataserver.StatusListener;
import app.dataserver.StreamSession;

/** 实时视频控件类，由此控件进行实时视频的播放、停止、对讲、截图功能。
 * */
public class PlayView extends View {

	/** 音频声道类型*/
	int audioChannels;
	/** 音频采样率*/
	int audioSampleRate;
	/** 音频采样位数*/
	int audioBits;
	
	/**  播放控件的最外观宽度，由应用窗口绘制时设置*/
	private int viewWidth;
	/** 播放控件的最外观高度，由应用窗口绘制时设置*/
	private int viewHeight;
	/** 编码图片宽度*/
	int sourceWidth;
	/** 编码图片高度*/
	int sourceHeight;
	
	/** 播放器，负责播放视频，停止，对讲 
	 * */
	StreamSession player;
	/** 播放监听器*/
	PlayListener playListener;
	/** 对讲监听器*/
	TalkListener talkListener;
	
	// 视频源的渲染对象,渲染后转换为bitmap，然后进行显示
	private Matrix matrix = new Matrix();
	// 编码图片，即编码显示用的RGB图片，在别处生成之后拷贝到这
	Bitmap bitmap=null;
	/** 是否全屏拉伸，否则是自适应显示*/
	private boolean scaleFill;
	/** 音频播放track*/
	AudioTrack audioTrack=null;
	/** 是否静音*/
	boolean audioMuted=false;
	
	
	/** 返回状态码：播放成功*/
	public static final int SXT_PLAY_SUCCESS = 200;
	/** 返回状态码：摄像机休眠*/
	public static final int SXT_AT_TREM = 201;
	/** 返回状态码：摄像机离线*/
	public static final int SXT_NOT_ONLINE = 202;
	/** 返回状态码：摄像机不存在*/
	public static final int SXT_NOT_EXIST = 203;

	// 播放和对讲的回调
	private StatusListener talkCallback=new TalkDataHandler(this);
	/**
	 * Both handlers are built during field initialisation with this view, before any constructor
	 * body runs. dataCallback goes to every new session, and talkCallback is handed over on each
	 * startTalk.
	 */
	private MediaCallback dataCallback=new PlayDataHandler(this);
	
	/**
	 * Every constructor zeroes the view and source sizes; the real view size arrives only in
	 * onLayout, so a draw before the first layout scales the frame by zero.
	 */
	public PlayView(Context context) {
		super(context);
		viewWidth=0;
		viewHeight=0;
		sourceWidth=0;
		sourceHeight=0;

	}

	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewWidth=0;
		viewHeight=0;
		sourceWidth=0;
		sourceHeight=0;

	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewWidth=0;
		viewHeight=0;
		sourceWidth=0;
		sourceHeight=0;
	}
	/** 关闭音频播放*/
	public void closeAudioPlay() {
		// The muted flag is set even when no track exists; openAudioPlay only clears the flag and
		// builds no track here.
		audioMuted=true;
		if(audioTrack!=null){
			try{
				audioTrack.stop();
			}
			catch(IllegalStateException ex){
				ex.printStackTrace();
			}
			audioTrack.release();
			audioTrack=null;
		}		
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
    /**
     * In fill mode each axis scales separately: a 640x480 bitmap in a 1920x1080 view gets factors
     * 3 and 2.25, so the picture is stretched to cover the view. Any exception thrown while
     * drawing is printed and swallowed.
     */
    @Override
    /** 播放控件的绘制调用*/
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try{
	        if (bitmap != null) {
				matrix.reset();
				if (scaleFill) {
					// 全屏拉伸模式
					float xSacle = (float) viewWidth / bitmap.getWidth();
					float ySacle = (float) viewHeight / bitmap.getHeight();
					matrix.postScale(xSacle, ySacle);           
					canvas.drawBitmap(bitmap, matrix, null);
				} else {
					// 自适应保持长宽比
					float xSacle = (float) viewWidth / bitmap.getWidth();
					float ySacle = (float) viewHeight / bitmap.getHeight();
					// Keep the smaller factor so the whole frame fits, then centre it. For 640x480
					// in 1920x1080 the factor is 2.25, which gives a 1440x1080 image with dx = 240
					// and dy = 0.
					if (xSacle >= ySacle)
						xSacle = ySacle;
		
					float dx = (viewWidth - bitmap.getWidth() * xSacle) / 2;
					float dy = (viewHeight - bitmap.getHeight() * xSacle) / 2;
					// 把图片按比例扩大/缩小到View的宽度，居中显示
					matrix.postScale(xSacle, xSacle);
					matrix.postTranslate(dx, dy);
					canvas.drawBitmap(bitmap, matrix, null);
				}
			}    
        }
        catch(Exception e){
        	e.printStackTrace();
        }
        
		// Runs after every draw, including draws with no bitmap, whenever a session exists.
		if(player!=null){
			player.pauseRead();
		}
	}

	@Override
	/** 播放控件的布局*/
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The sizes are refreshed only when the layout bounds changed; otherwise the cached values
		// stay.
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}

		Log.d("3215", "mIntPlayWidth="+viewWidth+"**mIntPlayHeight="+viewHeight);
	
	}
	/** 打开音频播放*/
	public void openAudioPlay() {
		audioMuted=false;
	}
	/** 释放对讲*/
	public void releaseTalk() {
		// Talk is stopped before it is released, whereas stopTalk keeps it and sends a heartbeat
		// instead.
		if(player!=null){
			player.stopTalk();
			player.releaseTalk();
		}
	}
	/** 设置播放状态监听器*/
	public void setPlayListener(PlayListener listener){
		this.playListener=listener;
	}
	/** 播放中设置预置位按钮命令*/
	public void setPtzPreset(int presetId) {
		if(player!=null){
			// After the preset command, this issues the same (7, 0, 0) command that stopPtzRotate
			// sends.
			player.sendControl(8, 3, presetId);
			player.sendControl(7, 0, 0);
		}
	}
	/** 设置播放控件的视频图像缩放模式
	 * @param bFillView true-控件大小中填充
	 *                  false-根据尺寸保持原始宽高比*/
	public void setScaleType(boolean bFillView) {
		scaleFill = bFillView;
	}
	/** 设置对讲数据状态监听器*/
	public void setTalkListener(TalkListener listener) {
		talkListener=listener;
	}
	
	/**启动播放*/
	public int startPlay(String sCameraId) {
		// Any earlier session is stopped first, and the callback is attached before connecting.
		// Results map as follows: -1 gives SXT_NOT_ONLINE, -2 gives SXT_AT_TREM, 0 gives
		// SXT_NOT_EXIST, and any other value, such as 1, gives SXT_PLAY_SUCCESS.
		stopPlay();
		player = new StreamSession();
		player.setCallback(dataCallback);
		int nCode=0;
		nCode = player.connectIfOnline(sCameraId);
		if(nCode==CameraInfo.CAMERA_STATE_OFFLINE){
			return SXT_NOT_ONLINE;
		}	
		
		if(nCode==CameraInfo.CAMERA_STATE_ATTERM){
			return SXT_AT_TREM;
		}
		if(nCode==CameraInfo.CAMERA_STATE_NOTEXIST){
			return SXT_NOT_EXIST;
		}
		return SXT_PLAY_SUCCESS;
	}

	
	public int startPlay(String nodeId, final String cameraId) {
		int nResult;
		stopPlay();
		player = new StreamSession();
		player.setCallback(dataCallback);
		nResult = player.connectByRegistry(nodeId,cameraId);
		// Here both -1 and 0 map to SXT_NOT_ONLINE and -2 maps to SXT_AT_TREM. This overload never
		// returns SXT_NOT_EXIST, and every other result counts as success.
		if (nResult == -1) {
			return SXT_NOT_ONLINE;
		} else if (nResult == 0) {
			return SXT_NOT_ONLINE;
		} else if (nResult == -2) {
			return SXT_AT_TREM;
		}
		return SXT_PLAY_SUCCESS;
	}

	public void startPlay(final String[] serverIp, final int serverPort,
			final String cameraId, final String userName, String uptoken) {
		stopPlay();
		player = new StreamSession();
		player.setCallback(dataCallback);
		// This overload returns no status, and the connection outcome is not checked here.
		player.connectViaControl(serverIp, serverPort, cameraId, userName, uptoken);
	}

	/** 播放中下视按钮命令*/
	public void startPtzDown(int degree) {
		if(player!=null){
			player.sendControl(7, 2, degree);
		}
	}
	
	/** 播放中左视按钮命令*/
	public void startPtzLeft(int degree) {
		if(player!=null){
			player.sendControl(7, 3, degree);
		}
		
	}
	/** 播放中右视按钮命令*/
	public void startPtzRight(int degree) {
		if(player!=null){
			player.sendControl(7, 4, degree);
		}
	}
	
	/** 播放中上视按钮命令*/
	public void startPtzUp(int degree) {
		if(player!=null){
			player.sendControl(7, 1,degree);
		}
	}
	/** 播放中放大按钮命令*/
	public void startPtzZoomin(int ptzMode){
		if(player!=null){
			// Zoom in and zoom out send 1 and 2 as the second argument, with ptzMode third;
			// stopPtzZoom ends either one with (4, 0, 0).
			player.sendControl(4, 1,ptzMode);
		}
	}
	/** 播放中缩小按钮命令*/
	public void startPtzZoomout(int ptzMode){
		if(player!=null){
			player.sendControl(4, 2,ptzMode);
		}
	}

	/** 开始对讲*/
	public void startTalk() {
		if(player!=null){
			player.sendTalkRequest(talkCallback);
		}
	}
	/** 关闭播放*/
	public void stopPlay() {
		if(player!=null){
			// The session is stopped, but player keeps referring to it until the next startPlay
			// replaces it.
			player.stopAll();
		}
		
		if(audioTrack!=null){
			try{
				audioTrack.stop();
			}
			catch(IllegalStateException ex){
				ex.printStackTrace();
			}
			audioTrack.release();
			audioTrack=null;
		}
		// bitmap is not cleared here, so the redraw queued below can still paint the last frame.
		sourceWidth = 0;
		sourceHeight = 0;
		postInvalidate();
	}

	/** 停止播放中上下左右按钮命令*/
	public void stopPtzRotate() {
		if(player!=null){
			player.sendControl(7, 0, 0);	
		}
	}
	
	/** 停止缩放按钮命令*/
	public void stopPtzZoom(){
		if(player!=null){
			player.sendControl(4, 0, 0);
		}
	}
	
	
	/** 结束对讲*/
	public void stopTalk() {
		if(player!=null){
			player.stopTalk();
			player.sendHeartbeat();
		}
	}


}
