/*
 * Click handler that closes the AboutActivity it was built with, whatever view was clicked.
 */
package com.as.outsource.cosco.remotemonitor;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener
{
    final AboutActivity activity;

    FinishOnClickListener(AboutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
