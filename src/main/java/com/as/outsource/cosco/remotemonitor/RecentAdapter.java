/*
 * Binds RecentModel entries to RecyclerView rows that show each entry's camera info and time info.
 * The adapter keeps its own ArrayList copy of the entries, so later changes to the caller's list
 * appear only after setRecents is called.
 */
package com.as.outsource.cosco.remotemonitor;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.as.outsource.cosco.remotemonitor.model.RecentModel;

import java.util.ArrayList;
import java.util.List;

public class RecentAdapter extends RecyclerView.Adapter<RecentAdapter.RecentViewHolder> {

    private List<RecentModel> recents = new ArrayList<>();

    public RecentAdapter(List<RecentModel> recents) {
        this.recents.addAll(recents);
    }

    /**
     * Replaces the whole contents and redraws every row; a null argument throws
     * NullPointerException from addAll.
     */
    public void setRecents(List<RecentModel> recents) {
        this.recents.clear();
        this.recents.addAll(recents);
        notifyDataSetChanged();
    }

    @Override
    public RecentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the parent supplies layout parameters without the view being
        // added, since RecyclerView attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_recent_item, parent, false);
        return new RecentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecentViewHolder holder, int position) {
        RecentModel recent = recents.get(position);
        // The bound model is stored on the holder so that whoever holds the holder can reach the
        // entry it currently shows.
        holder.model = recent;
        holder.cameraInfoText.setText(recent.getCameraInfo());
        holder.timeInfoText.setText(recent.getTimeInfo());
    }

    @Override
    public int getItemCount() {
        return recents.size();
    }

    public class RecentViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView cameraInfoText;
        public TextView timeInfoText;
        public RecentModel model;

        public RecentViewHolder(View view) {
            super(view);
            itemView = view;
            iconView = (ImageView) view.findViewById(R.id.recent_item_icon);
            cameraInfoText = (TextView) view.findViewById(R.id.recent_item_camera_info);
            timeInfoText = (TextView) view.findViewById(R.id.recent_item_time_info);
        }
    }
}
