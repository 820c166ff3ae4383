/*
 * A broadcast receiver that, for whatever intent arrives, checks whether Wi-Fi or mobile data is
 * connected and posts message 10105 with 1 for connected or 0 for not.
 */
package com.downloader.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mellefen.ui.AppState;
import com.mellefen.ui.LoginActivity;

public class NetworkStateReceiver extends BroadcastReceiver {
    private AppState hub;
    
    public NetworkStateReceiver(AppState hub) {
        this.hub = hub;
    }

    private static void notifyNetworkType(int type) {
        // The message goes out only while LoginActivity.loginMode is 0; in any other mode the
        // state is dropped, not held back.
        if (LoginActivity.loginMode == 0) {
            String hint =  "iype = " + type;
            AppState.postUiMessage(AppState.newMessage(1, 10105, type, null));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is not used as a filter; every delivered intent runs the same check.
        String action = intent.getAction();

        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWifi = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED;
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(
                ConnectivityManager.TYPE_MOBILE);
        // The mobile info can be null, so mobile counts only when it is present and CONNECTED;
        // either network being up yields 1.
        boolean isMobile = mobileInfo != null
                && mobileInfo.getState() == NetworkInfo.State.CONNECTED;

        if (isWifi || isMobile) {
            notifyNetworkType(1);
        } else {
            notifyNetworkType(0);
        }
    }
}
