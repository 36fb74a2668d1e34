/*
 * A settings screen whose four views share one click handler: an auto-login switch stored through
 * AccountManager, logout, a help page opened through the system, and the about screen. The switch
 * shows the stored auto-login value whenever the view is created.
 */
package com.as.outsource.cosco.remotemonitor.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.as.outsource.cosco.remotemonitor.AboutActivity;
import com.as.outsource.cosco.remotemonitor.AccountManager;
import com.as.outsource.cosco.remotemonitor.R;

public class SettingFragment extends Fragment implements View.OnClickListener {

    private SwitchCompat autoLoginSwitch;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);

        autoLoginSwitch = (SwitchCompat) view.findViewById(R.id.autologin_switch);
        autoLoginSwitch.setOnClickListener(this);
        // setChecked doesn't fire the OnClickListener, so showing the stored value here doesn't
        // write it back.
        autoLoginSwitch.setChecked(AccountManager.getInstance(getActivity()).isAutoLogin());

        view.findViewById(R.id.help).setOnClickListener(this);
        view.findViewById(R.id.about).setOnClickListener(this);
        view.findViewById(R.id.logout).setOnClickListener(this);

        return view;
    }

    /**
     * Branches on the clicked view's id. A SwitchCompat toggles before its click listener runs, so
     * isChecked already holds the new value.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.autologin_switch) {
            AccountManager.getInstance(getActivity()).setAutoLogin(autoLoginSwitch.isChecked());
        } else if (v.getId() == R.id.logout) {
            // The handler shows a toast and calls logout, and does no navigation itself.
            Toast.makeText(getActivity(), "已退出当前账号", Toast.LENGTH_SHORT).show();
            AccountManager.getInstance(getActivity()).logout();
        } else if (v.getId() == R.id.help) {
            Intent intent = new Intent();
            // An implicit VIEW intent, so the system picks which app opens the page.
            intent.setAction("android.intent.action.VIEW");
            Uri url = Uri.parse("http://help.example:8081/aa/zhy_items.html");
            intent.setData(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        } else if (v.getId() == R.id.about) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
    }
}
