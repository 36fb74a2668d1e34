/*
 * Backs a ListView of login users, showing each UserListItemModel's username in a recycled row.
 * The list is held by reference, not copied: the constructor and setUsers store the caller's list
 * and getUsers returns it, so the add, insert and remove methods change that shared list. A null
 * list becomes an empty ArrayList, and each change calls notifyDataSetChanged so the view redraws.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.model.UserListItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录用户列表数据适配器
 */
public class UserListAdapter extends BaseAdapter
{
    protected Context context; // 上下文
    protected List<UserListItemModel> users; // 用户数据

    public UserListAdapter(Context context, List<UserListItemModel> users)
    {
        this.context = context;
        if (users == null)
        {
            this.users = new ArrayList<>();
        }
        else
        {
            this.users = users;
        }
    }

    @Override
    public int getCount()
    {
        if (this.users == null)
            return 0;
        return this.users.size();
    }

    @Override
    public Object getItem(int position)
    {
        return this.users.get(position);
    }

    public void setUsers(List<UserListItemModel> users)
    {
        synchronized (this)
        {
            this.users = users == null ? new ArrayList<UserListItemModel>() : users;
            notifyDataSetChanged();
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        UserViewHolder viewHolder = null;
        // A view without a tag was not built here, so a new one is inflated instead of casting its
        // tag.
        if (view != null && view.getTag() != null)
        {
            viewHolder = (UserViewHolder) view.getTag();
        }
        else
        {
            // With a null root, any layout attributes on the item's root that need a parent are
            // not applied.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.user_login_item, null);
            viewHolder = new UserViewHolder(view);
            view.setTag(viewHolder);
        }
        viewHolder.usernameView.setText(this.users.get(position).getUsername());
        return view;
    }


    private class UserViewHolder
    {
        TextView usernameView; // 用户名

        UserViewHolder(View view)
        {
            usernameView = (TextView) view.findViewById(R.id.tvUsername);
        }
    }

    public List<UserListItemModel> getUsers()
    {
        return users;
    }

    public void addUsers(List<UserListItemModel> users)
    {
        if (users != null && users.size() > 0)
        {
            this.users.addAll(users);
        }
        // Notifies even when nothing was added.
        this.notifyDataSetChanged();
    }

    public void addUser(UserListItemModel user)
    {
        if (user != null)
        {
            this.users.add(user);
        }
        this.notifyDataSetChanged();
    }

    public void insertUser(UserListItemModel user, int index)
    {
        if (user != null)
        {
            // The index must lie between 0 and the list size inclusive, or the list throws
            // IndexOutOfBoundsException. For example, index 0 puts the user at the top.
            this.users.add(index, user);
        }
        this.notifyDataSetChanged();
    }

    public void addUsersAt(List<UserListItemModel> users, int index)
    {
        // Unlike addUsers, a null or empty batch returns early without notifying.
        if (users == null || users.isEmpty())
            return;
        this.users.addAll(index, users);
        this.notifyDataSetChanged();
    }

    public void clearUsers()
    {
        if (this.users == null || this.users.isEmpty())
            return;
        this.users.clear();
        this.notifyDataSetChanged();
    }

    public void removeUser(UserListItemModel user)
    {
        if (user == null)
            return;
        // Removes only the first element equal to user, and notifies even when none matched.
        this.users.remove(user);
        this.notifyDataSetChanged();
    }

    public void removeUserAt(int index)
    {
        // An index outside 0 to size minus 1 throws before any notification.
        this.users.remove(index);
        this.notifyDataSetChanged();
    }
}
