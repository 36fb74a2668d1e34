/*
 * Shows a flat list of CameraNodeinfo entries as an indented tree, choosing each row's icon from
 * its isbSxtNode, isbExpanded and isbAlive flags and its label from isbAlive. Rows are recycled
 * through a TreeNodeViewHolder stored in each row's tag. The adapter reads the same LinkedList it
 * was given, so rows follow whatever that list holds when the view next asks.
 */
package com.as.outsource.cosco.remotemonitor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;

public class CameraTreeAdapter extends ArrayAdapter// 摄像头树形适配器
{
    private LayoutInflater inflater;
    /**
     * The same list instance is also passed to the superclass; getCount and getView index it
     * directly.
     */
    private LinkedList<CameraNodeinfo> nodes;
    /**
     * The four icons are decoded once by the constructor and shared by every row rather than
     * decoded per bind.
     */
    private Bitmap unfoldIcon;
    private Bitmap foldIcon;
    private Bitmap normalIcon;
    private Bitmap disconnectIcon;

    public CameraTreeAdapter(Context context, int textViewResourceId, LinkedList nodes)
    {
        super(context, textViewResourceId, nodes);
        inflater = LayoutInflater.from(context);
        this.nodes = nodes;
        loadBitmaps(context);
    }

    public void loadBitmaps(Context context)// 载入图标
    {
        unfoldIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_unfold);
        foldIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_fold);
        normalIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_normal);
        disconnectIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.camera_disconnect);
    }

    @Override
    public int getCount()
    {
        return nodes.size();
    }

    @Override
    public Object getItem(int position)
    {
        // Returns the position itself, boxed as an Integer, not the node at that position.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TreeNodeViewHolder holder;
        // A recycled row already carries its holder in the tag, so the findViewById lookups below
        // run only for newly inflated rows.
        if (convertView != null)// 优化速度
            holder = (TreeNodeViewHolder) convertView.getTag();
        else
        {
            holder = new TreeNodeViewHolder();
            convertView = inflater.inflate(R.layout.camera_tree_node, null);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.status_icon);
            holder.nodeName = (TextView) convertView.findViewById(R.id.node_name);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_text);
            convertView.setTag(holder);
        }
        int level = nodes.get(position).getnLevel();
        // Indents by 50 pixels per level. For example, level 2 gives a left padding of 100. Top
        // and bottom padding are kept and right padding is reset to 0.
        holder.statusIcon.setPadding(level * 50, holder.statusIcon.getPaddingTop(),
                0, holder.statusIcon.getPaddingBottom());// 调整组或摄像头的间距
        holder.nodeName.setText(nodes.get(position).getsNodeName());
        // Every branch sets the icon, text and text colour, so a recycled row never keeps values
        // from the node it showed before.
        if (!nodes.get(position).isbSxtNode())// 如果是父节点
        {
            // Expanded rows get foldIcon and collapsed rows get unfoldIcon; in both cases the
            // online or offline label depends only on isbAlive.
            if (nodes.get(position).isbExpanded())// 如果展开了
            {
                holder.statusIcon.setImageBitmap(foldIcon);// 显示收缩图标
                if (nodes.get(position).isbAlive())// 如果在线
                {
                    holder.statusText.setText("在线");
                    holder.statusText.setTextColor(Color.parseColor("#AAD97B"));
                } else {
                    holder.statusText.setText("离线");
                    holder.statusText.setTextColor(Color.parseColor("#C02F40"));
                }
            } else// 如果没有展开
            {
                holder.statusIcon.setImageBitmap(unfoldIcon);// 显示展开图标
                if (nodes.get(position).isbAlive())// 如果在线
                {
                    holder.statusText.setText("在线");
                    holder.statusText.setTextColor(Color.parseColor("#AAD97B"));
                } else {
                    holder.statusText.setText("离线");
                    holder.statusText.setTextColor(Color.parseColor("#C02F40"));
                }
            }
        } else// 如果是子节点
        {
            // Here the icon itself reflects isbAlive: normalIcon when alive, disconnectIcon
            // otherwise.
            if (nodes.get(position).isbAlive())// 如果在线
            {
                holder.statusIcon.setImageBitmap(normalIcon);
                holder.statusText.setText("在线");
                holder.statusText.setTextColor(Color.parseColor("#AAD97B"));
            } else {
                holder.statusIcon.setImageBitmap(disconnectIcon);
                holder.statusText.setText("离线");
                holder.statusText.setTextColor(Color.parseColor("#C02F40"));
            }
        }
        return convertView;
    }

    class TreeNodeViewHolder// ViewHolder类用于节点图像等布局的定义
    {
        ImageView statusIcon;
        TextView nodeName;
        TextView statusText;
    }

}
