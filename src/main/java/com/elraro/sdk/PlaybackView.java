/*
 * Android view that plays recorded video through the single PlaybackSession held in mPlayback.
 * Each constructor creates the message handler and data callback, and startPalyback stops any
 * previous session and passes both into a new one. The pause, resume, speed and drag methods
 * forward commands to that session and do nothing when there is none. onDraw paints the bitmap
 * field, stretched or letterboxed, and then calls pauseSession; stopPlayback ends the session,
 * releases audio and recycles the bitmap.
 */
package com.elraro.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import app.dataserver.MediaCallback;
import app.dataserver.PlaybackSession;
import node.utility.Session;

/** 录像回放控件类，由此控件进行视频的播放、停止功能。
 * */
public class PlaybackView extends View {
	/** 音频声道类型*/
	int audioChannels;
	/** 音频采样率*/
	int audioSampleRate;
	/** 音频采样位数*/
	int audioBits;
	
	/**  播放控件的最外观宽度  由应用窗口绘制时设置*/
	private int viewWidth;
	/** 播放控件的最外观高度  由应用窗口绘制时设置*/
	private int viewHeight;
	
	/** 编码图片宽度*/
	int sourceWidth;
	/** 编码图片高度*/
	int sourceHeight;

	// 回放会话
	private PlaybackSession mPlayback;

	// 视频源的矩阵渲染,渲染后转换为bitmap进行显示
	private Matrix matrix = new Matrix();
	Bitmap bitmap=null;

	/** 是否全屏拉伸，否则是自适应显示*/
	private boolean scaleFill;

	/** 音频播放*/
	AudioTrack audioTrack=null;
	
	/** 播放状态变化监听器*/
	PlaybackListener playbackListener;

	/**
	 * Created in each constructor and reused by every session that startPalyback builds.
	 */
	private Handler mHandler;
	private MediaCallback dataCallback;

	public PlaybackView(Context context) {
		super(context);
		viewWidth=0;
		viewHeight=0;
		sourceWidth=0;
		sourceHeight=0;
		mHandler = new PlaybackMessageHandler(this);
		dataCallback = new PlaybackDataHandler(this);
	}

	public PlaybackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		viewWidth=0;
		viewHeight=0;
		sourceWidth=0;
		sourceHeight=0;
		mHandler = new PlaybackMessageHandler(this);
		dataCallback = new PlaybackDataHandler(this);
	}

	public PlaybackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewWidth=0;
		viewHeight=0;
		sourceWidth=0;
		sourceHeight=0;
		mHandler = new PlaybackMessageHandler(this);
		dataCallback = new PlaybackDataHandler(this);
	}
	/** 拖动播放 */
	public void  dragPlay(int UTCHour,int second){
		if(mPlayback!=null){
			mPlayback.reportProgress(UTCHour, second);
		}
	}
	
	/** 二倍速播放*/
	public void fastPlay2X(){
		if(mPlayback!=null){
			// Every speed change uses command 3 with the rate as a decimal string, from "0.25" in
			// slowlyPlay4X up to "4" in fastPlay4X.
			mPlayback.sendPlaybackControl(3,"2");
		}
	}
	
	/**四倍速播放*/
	public void fastPlay4X(){
		if(mPlayback!=null){
			mPlayback.sendPlaybackControl(3,"4");
		}
	}
	
	/** 正常速率播放*/
	public void normalPlay1X(){
		if(mPlayback!=null){
			mPlayback.sendPlaybackControl(3,"1");
		}
	}
    /**
     * When bitmap is null, as it is after stopPlayback, getWidth throws a NullPointerException;
     * the catch prints it and nothing is drawn. Otherwise the scaling matches PlayView: 640x480 in
     * a 1920x1080 view letterboxes at factor 2.25 with dx = 240.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try{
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
        catch(Exception e){
        	e.printStackTrace();
        }
        
		// Called after every draw attempt, including one that threw.
		if(mPlayback!=null){
			mPlayback.pauseSession();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// The sizes are cached before super.onLayout runs, and only when the bounds changed.
		if (changed) {
			viewWidth = getWidth();
			viewHeight = getHeight();
		}
		
		super.onLayout(changed, left, top, right, bottom);
	}
	/** 暂停播放*/
	public void pausePlay(){
		if(mPlayback!=null){
			// Pause is command 1 and resume is command 2, both with "0" as the argument.
			mPlayback.sendPlaybackControl(1,"0");
		}
	}
	
	/** 继续播放*/
	public void resumePlay(){
		if(mPlayback!=null){
			mPlayback.sendPlaybackControl(2,"0");
		}
	}
	/** 设置播放状态监听器*/
	public void setPlayListener(PlaybackListener listener){
		this.playbackListener=listener;
	}
	/** 设置播放控件的视频图像缩放模式
	 * @param bFillView true-控件大小中填充
	 *                  false-根据尺寸保持原始宽高比*/
	public void setScaleType(boolean bFillView) {
		scaleFill = bFillView;
	}
	
	public void slowlyPlay2X(){
		if(mPlayback!=null){
			mPlayback.sendPlaybackControl(3,"0.5");
		}
	}
	
	public void slowlyPlay4X(){
		if(mPlayback!=null){
			mPlayback.sendPlaybackControl(3,"0.25");
		}
	}
	
	/** 启动回放*/
	public void startPalyback(String cameraId,final String deviceId,final long UTCStartTime,final long UTCStopTime) {
		// Server address and port come from the Session singleton; any earlier mPlayback is
		// stopped and replaced by the new session.
		stopPlayback();
		mPlayback=new PlaybackSession(Session.getInstance().getServerIpAddr(),
									  Session.getInstance().getServerPort(),
									  cameraId,deviceId,UTCStartTime,UTCStopTime,mHandler,dataCallback);
		mPlayback.startSession();
	}

	/** 停止回放*/
	public void stopPlayback() {
		// mPlayback still refers to the stopped session until startPalyback replaces it.
		if(mPlayback!=null){
			mPlayback.stopSession(true);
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
		
		// The bitmap is recycled only if it is not already recycled, then dropped, so the next
		// draw finds null.
		try{
			if (bitmap != null) {
				if (bitmap.isRecycled() == false) {
					bitmap.recycle();
				}
			}
			bitmap = null;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		sourceWidth = 0;
		sourceHeight = 0;
		// postInvalidate queues a redraw instead of drawing immediately, and it may be called from
		// a non-UI thread.
		postInvalidate();
	}
}
