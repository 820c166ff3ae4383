/*
 * Drives the login screen's connect, reconnect and register flow from messages on the given
 * looper. what 1 carries result codes in arg1, including the per-second 10106 tick and the 10104
 * expiry posted by TimeoutThread; unknown codes are forwarded to the manager. what 2 carries error
 * codes that open dialogs or schedule retries, and what 4 carries a timeout tag string. The
 * branches coordinate through static LoginActivity fields (connecting, loginInProgress, loginMode,
 * loginThread, reconnectCountdown) and through the activity's dialogState, retryDelay and
 * loginAttempts.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvozo.protocol.AppConfig;
import com.downloader.net.HttpRequestThread;
import com.velvozo.util.Md5;

final class LoginHandler extends Handler {
    private LoginActivity activity;

    public LoginHandler(LoginActivity activity, Looper looper) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Every message is logged with what, arg1, arg2 and the current countdown before any
        // branch runs.
        Md5.logNetReturn("msg==(" + msg.what + "|" + msg.arg1 + "|" + msg.arg2 + ")LoginDialogTime = "
                + LoginActivity.reconnectCountdown);
        switch (msg.what) {
            case 1:
                // 9002 clears connecting and resets the login state. With arg2 0 it goes to
                // onLoginSuccess; any other arg2 closes the server connection and shows dialog 13.
                if (msg.arg1 == 9002) {
                    LoginActivity.connecting = false;
                    activity.resetLoginState();
                    if (msg.arg2 == 0) {
                        this.activity.onLoginSuccess();
                        break;
                    } else {
                        activity.dismissLoginDialogs();
                        activity.app.manager.serverConnection.close();
                        this.activity.showDialog(13);
                        break;
                    }
                } else if (msg.arg1 == 9966) {
                    // 9966 stores arg2 as dialogState and restarts the login through onLoginClick.
                    // The what 4 branch reads dialogState later to decide on a silent retry.
                    activity.dismissLoginDialogs();
                    activity.dialogState = msg.arg2;
                    this.activity.onLoginClick();
                    break;
                } else if (msg.arg1 == 10104) {
                    // 10104 is the countdown expiry from TimeoutThread. It restarts the login only
                    // during a reconnect in loginMode 0, and loginThread is set to null after
                    // startLoginFlow returns.
                    if (activity.app.manager.reconnecting && LoginActivity.loginMode == 0) {
                        LoginActivity.connecting = false;
                        LoginActivity.loginInProgress = false;
                        activity.dismissLoginDialogs();
                        this.activity.startLoginFlow();
                        LoginActivity.loginThread = null;
                        break;
                    }
                    break;
                } else if (msg.arg1 == 10106) {
                    // 10106 is TimeoutThread's tick. It is ignored once that thread is gone or
                    // stopped, or when loginMode is not 0, so late ticks cannot move the
                    // countdown.
                    if (LoginActivity.loginThread == null || LoginActivity.loginThread.stopped || LoginActivity.loginMode != 0) {
                        break;
                    }
                    LoginActivity.updateReconnectCountdown();
                    break;
                } else if (msg.arg1 == 10105) {
                    // 10105 acts only during a loginMode 0 reconnect. arg2 1 schedules a retry
                    // after 3000 ms, and any other arg2 reports the network as unavailable.
                    if (activity.app.manager.reconnecting && LoginActivity.loginMode == 0) {
                        if (msg.arg2 == 1) {
                            activity.dismissLoginDialogs();
                            this.activity.scheduleLoginRetry(activity.app.manager, 3000L);
                            break;
                        } else {
                            LoginActivity.onNetworkUnavailable();
                        }
                    }
                    break;
                } else if (msg.arg1 == 10204) {
                    // 10204 with arg2 1 shows the register buttons. Otherwise, unless
                    // registerErrCode is 10, a HttpRequestThread is created for the manager, and
                    // spareFlag set to 1 keeps a later 10204 from creating another.
                    if (msg.arg2 == 1) {
                        activity.showRegisterButtons();
                    } else if (AppState.registerErrCode != 10 && AppState.spareFlag == 0) {
                        AppState.registerState = 1;
                        AppState.spareFlag = 1;
                        new HttpRequestThread(activity.app.manager);
                    }
                    break;
                } else {
                    // Codes 9000 and 9034 leave open dialogs in place. Every other remaining code
                    // closes them before the manager handles the message and the screen refreshes.
                    if (msg.arg1 != 9000 && msg.arg1 != 9034) {
                        activity.dismissLoginDialogs();
                    }
                    activity.app.manager.dispatchMessage(msg);
                    this.activity.onRefresh();
                    break;
                }

            case 2:
                // Error codes 23, 10 and 11 do nothing in this handler.
                if (msg.arg1 == 23) {
                } else if (msg.arg1 == 10) {
                } else if (msg.arg1 == 11) {
                } else {
                    // Code 9 logs its text. In loginMode 0, a session that is not reconnecting
                    // gets a login dialog. A reconnect retries only when the current screen is
                    // login and the countdown has reached 0; otherwise the message is dropped.
                    if (msg.arg1 == 9) {
                        Md5.logNetReturn((String) msg.obj);
                        if (LoginActivity.loginMode == 0) {
                            if (activity.app.manager.reconnecting) {
                                if (activity.app.manager.currentScreen.equals("login") && LoginActivity.reconnectCountdown == 0) {
                                    activity.dismissLoginDialogs();
                                    // Choice of retry delay: tempState 1 retries after 3000 ms and
                                    // clears tempState. Otherwise a retryDelay of 3000 is reset to
                                    // 0, so that retry is immediate, and any other retryDelay is
                                    // used as it stands.
                                    if (activity.app.manager.tempState == 1) {
                                        this.activity.scheduleLoginRetry(activity.app.manager, 3000L);
                                        activity.app.manager.tempState = 0;
                                        break;
                                    } else if (activity.retryDelay == 3000L) {
                                        activity.retryDelay = 0L;
                                        this.activity.scheduleLoginRetry(activity.app.manager, activity.retryDelay);
                                        break;
                                    } else {
                                        this.activity.scheduleLoginRetry(activity.app.manager, activity.retryDelay);
                                        break;
                                    }
                                }
                            } else {
                                activity.dismissLoginDialogs();
                                DialogFactory.showDialogFromMessage(activity.app.manager, msg, "login");
                                break;
                            }
                        }
                    } else if (msg.arg1 == 21) {
                        activity.dismissLoginDialogs();
                        // Code 21 always closes dialogs, but shows the login dialog only when
                        // DialogFactory.pendingCount is exactly 1.
                        if (DialogFactory.pendingCount == 1) {
                            DialogFactory.showDialogFromMessage(activity.app.manager, msg, "login");
                            break;
                        } else {
                            break;
                        }
                    } else if (msg.arg1 == 120) {
                        // Code 120 in loginMode 0: arg2 0 shows dialog 120 on the current
                        // activity. Otherwise, with no loginThread, reconnectState 1 shows dialog
                        // 121 and a non-null timeoutTimer shows dialog 0. A stopped loginThread
                        // shows dialog 0, and a running one shows dialog 120.
                        if (LoginActivity.loginMode == 0) {
                            if (msg.arg2 == 0) {
                                activity.dismissLoginDialogs();
                                AppState.currentActivity.showDialog(120);
                            } else if (LoginActivity.loginThread == null) {
                                if (LoginActivity.reconnectState == 1) {
                                    activity.dismissLoginDialogs();
                                    AppState.currentActivity.showDialog(121);
                                } else if (activity.timeoutTimer != null) {
                                    activity.showDialog(0);
                                }
                            } else if (LoginActivity.loginThread.stopped) {
                                activity.showDialog(0);
                            } else {
                                activity.dismissLoginDialogs();
                                AppState.currentActivity.showDialog(120);
                            }
                        }
                    } else if (msg.arg1 == 121) {
                        // Code 121 follows the same pattern, except that arg2 0 shows dialog 121
                        // and any existing loginThread, stopped or not, shows dialog 120.
                        if (LoginActivity.loginMode == 0) {
                            if (msg.arg2 == 0) {
                                activity.dismissLoginDialogs();
                                AppState.currentActivity.showDialog(121);
                            } else if (LoginActivity.loginThread == null) {
                                if (LoginActivity.reconnectState == 1) {
                                    activity.dismissLoginDialogs();
                                    AppState.currentActivity.showDialog(121);
                                } else if (activity.timeoutTimer != null) {
                                    activity.showDialog(0);
                                }
                            } else {
                                activity.dismissLoginDialogs();
                                AppState.currentActivity.showDialog(120);
                            }
                        }
                    } else {
                        // Code 13 also resets loginMode, loginInProgress and connecting before
                        // falling into the generic path, which closes dialogs and opens one tagged
                        // login for every other code.
                        if (msg.arg1 == 13) {
                            LoginActivity.loginMode = 0;
                            LoginActivity.loginInProgress = false;
                            LoginActivity.connecting = false;
                        }
                        activity.dismissLoginDialogs();
                        DialogFactory.showDialogFromMessage(activity.app.manager, msg, "login");
                        break;
                    }
                }
                break;
            case 4:
                // For what 4, obj must be a non-null String.
                String text = (String) msg.obj;
                // Tags 8 and 16 reset loginMode to 0. A silent retry through onLoginClick happens
                // only when dialogState is non-zero, loginErrorCode is 0, this is attempt 1 and
                // AppConfig.debugMode is on; dialogState is cleared first, so it happens once.
                if (text.equals("8") || text.equals("16")) {
                    LoginActivity.loginMode = 0;
                    activity.dismissLoginDialogs();
                    try {
                        LoginActivity.loginInProgress = false;
                        if (activity.dialogState != 0 && LoginActivity.loginErrorCode == 0 && activity.loginAttempts == 1 && AppConfig.debugMode) {
                            activity.dialogState = 0;
                            activity.app.manager.serverConnection.close();
                            this.activity.onLoginClick();
                        } else {
                            // Giving up closes the connection. Outside a reconnect this shows
                            // dialog 13; during a reconnect it shows a toast and posts what 2 with
                            // arg1 9, which re-enters the code 9 reconnect branch above.
                            LoginActivity.connecting = false;
                            activity.app.manager.serverConnection.close();
                            if (!activity.app.manager.reconnecting) {
                                this.activity.showDialog(13);
                            } else {
                                AppState.showToast("\u91cd\u8fde\u5931\u8d25");
                                AppState.postUiMessage(AppState.newMessage(2, 9, 0, "\u91cd\u8fde\u5931\u8d25"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                } else {
                    // Any other tag makes the same retry-or-give-up choice without touching
                    // loginMode, shows dialog 13 when it gives up, and then shows a timeout toast
                    // either way.
                    activity.dismissLoginDialogs();
                    try {
                        LoginActivity.loginInProgress = false;
                        if (activity.dialogState != 0 && LoginActivity.loginErrorCode == 0 && activity.loginAttempts == 1 && AppConfig.debugMode) {
                            activity.dialogState = 0;
                            activity.app.manager.serverConnection.close();
                            this.activity.onLoginClick();
                        } else {
                            LoginActivity.connecting = false;
                            activity.app.manager.serverConnection.close();
                            this.activity.showDialog(13);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppState.showToast("Constant.MSG_TIMEOUT!8And!16");
                    break;
                }
        }
    }
}
