/*
 * Swaps MainActivity's content for the three bottom navigation items and sets the header title to
 * match. Each case shows its view first, then sets the title. Returning true lets the bar mark the
 * item as selected, while any other id returns false and changes nothing.
 */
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
                mainActivity.headerTitle.setText("摄像头");
                return true;
            case R.id.navigation_recent:
                mainActivity.showRecent();
                mainActivity.headerTitle.setText("最近");
                return true;
            case R.id.navigation_setting:
                mainActivity.showSettings();
                mainActivity.headerTitle.setText("设置");
                return true;
        }
        return false;
    }
}
