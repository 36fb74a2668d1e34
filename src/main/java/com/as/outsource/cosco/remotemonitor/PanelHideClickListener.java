/*
 * Collapses the control panel: the expanded panel is set to GONE, which frees its layout space,
 * and the collapsed panel is shown.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;

class PanelHideClickListener implements View.OnClickListener {
    final PlayActivity activity;

    PanelHideClickListener(PlayActivity playActivity) {
        this.activity = playActivity;
    }

    @Override
    public void onClick(View v) {
        activity.expandedPanel.setVisibility(View.GONE);
        activity.collapsedPanel.setVisibility(View.VISIBLE);
    }
}
