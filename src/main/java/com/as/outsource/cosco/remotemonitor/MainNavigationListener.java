package com.as.outsource.cosco.remotemonitor;

import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

class MainNavigationListener implements BottomNavigationView.OnNavigationItemSelectedListener {
    final MainActivity mainActivity;

    MainNavigationListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.navigation_camera_list:
                mainActivity.showCameraList();
                mainActivity.titleView.setText("摄像头");
                return true;
            case R.id.navigation_recent:
                mainActivity.showRecent();
                mainActivity.titleView.setText("最近");
                return true;
            case R.id.navigation_setting:
                mainActivity.showSettings();
                mainActivity.titleView.setText("设置");
                return true;
        }
        return false;
    }
}
