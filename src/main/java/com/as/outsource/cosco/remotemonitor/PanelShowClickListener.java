/*
 * Expands the control panel, the reverse of PanelHideClickListener: the collapsed panel leaves the
 * layout and the expanded one is shown.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;

class PanelShowClickListener implements View.OnClickListener {
    final PlayActivity activity;

    PanelShowClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(View v) {
        activity.collapsedPanel.setVisibility(View.GONE);
        activity.expandedPanel.setVisibility(View.VISIBLE);
    }
}
