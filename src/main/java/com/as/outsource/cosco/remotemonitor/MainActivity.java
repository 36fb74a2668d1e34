/*
 * Hosts three main tabs (camera list, recent and settings) in one container, switched by a bottom
 * navigation bar that also sets the header title. Each show method builds one transaction that
 * hides the other two fragments and then shows its own, or adds it on first use. Fragments are
 * therefore kept alive across tab switches instead of being rebuilt. The fragment references are
 * fields shared by these methods, and onCreate looks them up by tag so a recreated activity reuses
 * them. Leaving the screen releases the SDK utility singleton.
 */
package com.as.outsource.cosco.remotemonitor;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.fragment.CameraListFragment;
import com.as.outsource.cosco.remotemonitor.fragment.RecentFragment;
import com.as.outsource.cosco.remotemonitor.fragment.SettingFragment;
import com.elraro.sdk.SzyUtility;

public class MainActivity extends AppCompatActivity {

    private FrameLayout fragmentContainer;
    TextView headerTitle;
    private FragmentManager fragmentManager;

    /**
     * The other fragments that exist are hidden. This tab's fragment is created and added on
     * first use only, and after that the same instance is reused.
     */
    void showCameraList(){
        // All hides and the show or add are committed together, so only one tab is visible after
        // each switch.
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if(recentFragment != null){
            transaction.hide(recentFragment);
        }
        if(settingFragment != null){
            transaction.hide(settingFragment);
        }
        if(cameraListFragment == null){
            cameraListFragment = CameraListFragment.newInstance();
            transaction.add(R.id.fragment_container, cameraListFragment);
        } else {
            transaction.show(cameraListFragment);
        }
        transaction.commit();
    }

    /**
     * Same pattern as showCameraList: the other tabs are hidden, and the recent fragment is created
     * once, then reused.
     */
    void showRecent(){
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if(null != cameraListFragment){
            transaction.hide(cameraListFragment);
        }
        if(settingFragment != null){
            transaction.hide(settingFragment);
        }
        if(recentFragment == null){
            recentFragment = RecentFragment.newInstance();
            // The tag is what lets onCreate find this fragment again after the activity is
            // recreated.
            transaction.add(R.id.fragment_container, recentFragment, RecentFragment.class.getName());
        } else {
            transaction.show(recentFragment);
        }
        transaction.commit();
    }

    void showSettings(){
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if(cameraListFragment != null){
            transaction.hide(cameraListFragment);
        }
        if(recentFragment != null){
            transaction.hide(recentFragment);
        }
        if(settingFragment == null){
            settingFragment = SettingFragment.newInstance();
            // Tagged for the same reason as the recent tab, so onCreate can restore it by class
            // name.
            transaction.add(R.id.fragment_container, settingFragment, SettingFragment.class.getName());
        } else {
            transaction.show(settingFragment);
        }
        transaction.commit();
    }

    /**
     * Returning true marks the tapped item as selected; an unknown id returns false, so the bar
     * keeps its current selection.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()){
                case R.id.navigation_camera_list:
                    showCameraList();
                    headerTitle.setText("摄像头");
                    return true;
                case R.id.navigation_recent:
                    showRecent();
                    headerTitle.setText("最近");
                    return true;
                case R.id.navigation_setting:
                    showSettings();
                    headerTitle.setText("设置");
                    return true;
            }
            return false;
        }
    };

    /**
     * Each field stays null until its tab is first created or restored, which is why every show
     * method checks for null before hiding.
     */
    private CameraListFragment cameraListFragment;
    private SettingFragment settingFragment;
    private RecentFragment recentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.headerTitle = (TextView) findViewById(R.id.header_title);
        // The starting title matches the camera tab that onCreate puts on screen.
        this.headerTitle.setText("摄像头");

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(navigationListener);

        this.fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
        this.fragmentManager = getSupportFragmentManager();

        // A recreated activity gets its tabs back from the fragment manager. Otherwise the camera
        // tab is created here, so its later visits always take the reuse branch in showCameraList.
        this.cameraListFragment = (CameraListFragment) fragmentManager.findFragmentByTag(CameraListFragment.class.getName());
        this.recentFragment = (RecentFragment) fragmentManager.findFragmentByTag(RecentFragment.class.getName());
        this.settingFragment = (SettingFragment) fragmentManager.findFragmentByTag(SettingFragment.class.getName());
        if (this.cameraListFragment == null) {
            this.cameraListFragment = CameraListFragment.newInstance();
            this.fragmentManager.beginTransaction()
                    .add(R.id.fragment_container, this.cameraListFragment, CameraListFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // SDK resources are released when the main screen ends, after the fragments that use them.
        SzyUtility.getInstance().release();
    }
}
