/*
 * Handles registration results posted on the register screen's looper; only messages with what 1
 * are acted on. For arg1 10107, the progress dialog closes. With arg2 1, the new account settings
 * are stored and saved, and the app moves to the login screen. Any other arg2 shows the returned
 * text and updates the step view. arg1 10111 only closes the progress dialog and shows the message
 * text.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.AppConfig;

final class RegisterInfoHandler extends Handler {
    private RegisterInfoActivity activity;

    public RegisterInfoHandler(RegisterInfoActivity activity2, Looper looper) {
        super(looper);
        this.activity = activity2;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.arg1 == 10107) {
                    // The progress dialog may not exist, so it is cancelled only when non-null.
                    if (this.activity.progressDialog != null) {
                        this.activity.progressDialog.cancel();
                    }
                    if (msg.arg2 == 1) {
                        AppState.showToast((String) msg.obj);
                        // Copies entries 7, 1, 8 and 9 of AppState.serverConfig into new Strings
                        // for the account, password, host and port.
                        AppConfig.account = new String(AppState.serverConfig[7]);
                        AppConfig.password = new String(AppState.serverConfig[1]);
                        AppConfig.serverHost = new String(AppState.serverConfig[8]);
                        AppConfig.serverPort = new String(AppState.serverConfig[9]);
                        // Clears the login and reconnect flags, sets keepAlive, and zeroes the
                        // connect, retry and send counters before the settings are saved.
                        AppConfig.loggedIn = false;
                        AppConfig.autoReconnect = false;
                        AppConfig.keepAlive = true;
                        this.activity.app.manager.appConfig.priority = 4;
                        this.activity.app.manager.appConfig.token = new String(AppState.serverConfig[3]);
                        this.activity.app.manager.appConfig.status = 0;
                        AppConfig.connectCount = 0;
                        AppConfig.retryCount = 0;
                        AppConfig.sendCount = 0;
                        AppConfig.version = "01055501234";
                        this.activity.app.manager.appConfig.remark = "";
                        this.activity.app.manager.appConfig.key = "1.2.1.B025";
                        // Settings are written before openActivity runs and before clearForm
                        // empties the form.
                        this.activity.app.manager.savePreferences();
                        this.activity.app.manager.openActivity(AppState.currentActivity, "login");
                        this.activity.clearForm();
                        return;
                    }
                    String resultString = (String) msg.obj;
                    AppState.showToast(resultString);
                    // A reply whose text contains the already-registered phrase keeps the current
                    // step; any other failure sets step to 0. updateStepView runs in both cases.
                    if (resultString.indexOf("该邮箱地址已注册过") == -1) {
                        this.activity.step = 0;
                    }
                    this.activity.updateStepView();
                    return;
                } else if (msg.arg1 == 10111) {
                    if (this.activity.progressDialog != null) {
                        this.activity.progressDialog.cancel();
                    }
                    AppState.showToast((String) msg.obj);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
