/*
 * Builds a focusable pop-up window that lists login users, is as wide as the anchor view, and
 * passes item clicks to the caller's listener. The caller's list goes to UserListAdapter by
 * reference, so changes made through the adapter also change it.
 */
package com.as.outsource.cosco.remotemonitor;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

import java.util.List;

public class UserListPopup extends PopupWindow
{
    private UserListAdapter adapter;
    private ListView listView;
    private List<UserListItemModel> users;

    public UserListPopup(Activity activity, View anchorView, List<UserListItemModel> users, AdapterView.OnItemClickListener itemClickListener)
    {
        this.users = users;
        View view = LayoutInflater.from(activity).inflate(R.layout.user_login_list, null);
        this.adapter = new UserListAdapter(activity, this.users);
        this.listView = (ListView) view.findViewById(R.id.lvUserList);
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(itemClickListener);

        this.setContentView(view);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // Gives the window a background drawable alongside outside-touch dismissal.
        this.setBackgroundDrawable(new BitmapDrawable());

        // The width is read at construction, so the anchor must already be laid out or it is 0.
        // The -2 height equals WRAP_CONTENT.
        this.setWidth(anchorView.getWidth());
        this.setHeight(-2);
    }
}
