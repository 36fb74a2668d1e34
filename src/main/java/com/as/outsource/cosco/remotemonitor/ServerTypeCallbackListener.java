/*
 * Applies a server result to the shared AccountManager: result 1 switches to the backup server,
 * and any other value, such as 0 or 2, switches to the default server.
 */
package com.as.outsource.cosco.remotemonitor;

class ServerTypeCallbackListener implements LoginObserver.Callback.Listener {
    final LoginActivity loginActivity;

    ServerTypeCallbackListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onResult(LoginObserver.Callback message, int serverResult) {
        if (serverResult == 1) {
            AccountManager.getInstance(loginActivity).useBackupServer();
        } else {
            AccountManager.getInstance(loginActivity).useDefaultServer();
        }
    }
}
