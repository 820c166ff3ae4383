/*
 * Handler on the given looper that turns download status messages into updates on the owning
 * download activity. It acts only on messages whose what is 2. For those, arg1 picks one action:
 * install the downloaded file, show the progress percentage, or show one of two error texts.
 */
package com.mellefen.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DownloadProgressHandler extends Handler
{
    private downloadmyptt activity;
    
    public DownloadProgressHandler(downloadmyptt activitySource, Looper looper)
    {
        super(looper);
        this.activity = activitySource;
    }
    
    @Override
    public final void handleMessage(final Message message) {
  	  switch (message.what) {
        case 2: {
            // 7000 installs the APK at activity.downloadPath from the current activity.
            if (message.arg1 == 7000) {
                activity.app.installApk(AppState.currentActivity, activity.downloadPath);
                return;
            }
            if (message.arg1 == 7001) {
                // The percentage comes from activity.progressPercent, not from the message, so the
                // sender must set that field before posting 7001.
                activity.progressText.setText("下载进度:   " + activity.progressPercent + "%");
                return;
            }
            if (message.arg1 == 7002) {
                activity.progressText.setText("下载出错,更新中断");
                return;
            }
            if (message.arg1 == 7003) {
                activity.progressText.setText("没有存储卡，或读写存储卡出问题，请退出程序，再升级");
            }
            break;
        }
    }
    }
    
    
}
