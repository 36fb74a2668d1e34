/*
 * Drives the camera's pan, tilt and zoom while a control button is held. A press starts the
 * movement on the activity's playview and a release stops it. Each control exists in both the
 * normal and the fullscreen layout, and both ids share one case, so either button acts the same.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.MotionEvent;
import android.view.View;

class PtzRepeatListener implements RepeatingButton.PressListener {
    final PlayActivity activity;

    PtzRepeatListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onPressed(View view, int i) {
        // Events are dropped while playview is null, so a press made before the view exists starts
        // nothing and its release stops nothing.
        if (activity.playview == null) {
            return;
        }
        // Only ACTION_DOWN and ACTION_UP are handled; any other action code passed in by the
        // repeating button is ignored.
        if (i == MotionEvent.ACTION_DOWN) {//点击开始
            switch (view.getId()) {
                case R.id.ptz_up:
                case R.id.fullscreen_ptz_up:
                    //云台向上转动
                    activity.playview.startPtzUp(32);
                    break;
                case R.id.ptz_down:
                case R.id.fullscreen_ptz_down:
                    //云台向下转动
                    activity.playview.startPtzDown(32);
                    break;
                case R.id.ptz_left:
                case R.id.fullscreen_ptz_left:
                    //云台向左转动
                    activity.playview.startPtzLeft(32);
                    break;
                case R.id.ptz_right:
                case R.id.fullscreen_ptz_right:
                    //云台向右转动
                    activity.playview.startPtzRight(32);
                    break;
                case R.id.ptz_zoomin:
                case R.id.fullscreen_ptz_zoomin:
                    activity.playview.startPtzZoomout(32);
                    break;
                case R.id.ptz_zoomout:
                case R.id.fullscreen_ptz_zoomout:
                    activity.playview.startPtzZoomin(32);
                    break;
            }
        } else if (i == MotionEvent.ACTION_UP) {//点击结束
            // Direction buttons end with a rotate stop and zoom buttons with a zoom stop, so a
            // release stops only the kind of motion its button group controls.
            switch (view.getId()) {
                case R.id.ptz_up:
                case R.id.ptz_down:
                case R.id.ptz_left:
                case R.id.ptz_right:
                case R.id.fullscreen_ptz_up:
                case R.id.fullscreen_ptz_down:
                case R.id.fullscreen_ptz_left:
                case R.id.fullscreen_ptz_right:
                    //停止转动
                    activity.playview.stopPtzRotate();
                    break;
                case R.id.ptz_zoomin:
                case R.id.ptz_zoomout:
                case R.id.fullscreen_ptz_zoomin:
                case R.id.fullscreen_ptz_zoomout:
                    //停止变焦
                    activity.playview.stopPtzZoom();
                    break;
            }
        }
    }
}
