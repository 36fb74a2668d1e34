/*
 * Wraps an AlertDialog listing the two servers and passes the tapped index to the listener.
 */
package com.as.outsource.cosco.remotemonitor.b;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Offers the two servers; index 0 is the default server and index 1 the backup.
 */
public class ServerSelectDialog {

    public interface OnServerSelectListener {
        void onServerSelected(ServerSelectDialog dialog, int which);
    }

    private final AlertDialog dialog;
    private OnServerSelectListener listener;

    public ServerSelectDialog(Activity activity) {
        // Built once here; show and dismiss reuse the same dialog.
        dialog = new AlertDialog.Builder(activity)
                .setTitle("选择服务器")
                .setItems(new String[]{"默认服务器", "备用服务器"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The listener is read at tap time, so it may be set after construction;
                        // with none, a tap only closes the dialog.
                        if (listener != null) {
                            listener.onServerSelected(ServerSelectDialog.this, which);
                        }
                    }
                })
                .create();
    }

    public void setOnServerSelectListener(OnServerSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
