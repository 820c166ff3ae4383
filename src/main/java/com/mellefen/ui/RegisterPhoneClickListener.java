/*
 * Click handler that checks the phone number from the registration form. If it is not empty and
 * passes checkPhone, it starts an HTTP request thread with the number and shows submit progress.
 */
package com.mellefen.ui;

import android.view.View;
import com.downloader.net.HttpRequestThread;

final class RegisterPhoneClickListener implements View.OnClickListener {
    private RegisterInfoActivity activity;

    RegisterPhoneClickListener(RegisterInfoActivity registerActivity) {
        activity = registerActivity;
    }

    @Override
    public final void onClick(View view) {
        // Trimming first means an entry of only spaces counts as empty.
        String str = activity.telEdit.getText().toString().trim();
        if (str.equals("")) {
            AppState.showToast("请输入手机号码");
            return;
        }
        if (!RegisterInfoActivity.checkPhone(activity, str)) {
            AppState.showToast("手机号码有误");
            return;
        }
        new HttpRequestThread(str, activity.app.manager);
        RegisterInfoActivity.showSubmitProgress(activity);
    }
}
