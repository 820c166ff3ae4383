/*
 * Validates the recipient and text from SendSmsActivity's inputs and sends an SMS. The activity's
 * sending flag is a guard: it is set before any check, so a click while it is true does nothing.
 * Each failure path clears the flag again. On success this method leaves the flag set and calls
 * onSmsSent.
 */
package com.mellefen.ui;

import android.view.View;

import java.util.regex.Pattern;

final class SendSmsClickListener implements View.OnClickListener {
    private String lastRecipient;
    private String lastContent;
    private SendSmsActivity activity;

    SendSmsClickListener(SendSmsActivity sendsmsactivity) {
        activity = sendsmsactivity;
        lastRecipient = null;
        lastContent = null;
    }


    @Override
    public final void onClick(View view) {
        String recipient = activity.numberInput.getText().toString();
        String content = activity.contentInput.getText().toString();

        try {
            if (!activity.sending) {
                boolean flag = true;
                activity.sending = flag;
                // Whitespace-only recipient or content counts as empty.
                if ((recipient.trim().length() > 0) && (content.trim().length() > 0)) {

                    // With matches() and the length check, the number must be exactly 11 digits
                    // starting with 1.
                    Pattern pattern = Pattern.compile("^1[0-9]{10}");
                    // strip the country prefix before validating the mobile number
                    String s2;
                    // Example: 08613800000000 and 8613800000000 both reduce to 13800000000, which
                    // passes; 1380000000 (10 digits) fails the length check.
                    if (recipient.startsWith("086")) {
                        s2 = recipient.substring(3);
                    } else {
                        if (recipient.startsWith("86")) {
                            s2 = recipient.substring(2);
                        } else {
                            s2 = recipient;
                        }
                    }
                    boolean isFormat = false;
                    if (s2.length() == 11) {
                        isFormat = pattern.matcher(s2).matches();
                    }

                    if (!isFormat) {
                        activity.sending = false;
                        AppState.showToast("请输入有效的手机号码！");
                    } else {

                        // The recipient is sent as typed, prefix included, not the stripped
                        // number.
                        AppState.sendSms(recipient, content);
                        AppState.showToast("短信发送成功！");

                        activity.onSmsSent();

                    }
                } else {
                    activity.sending = false;
                    AppState.showToast("收信人和内容不能为空！");
                }
            }

        } catch (Exception e) {
            // Any exception from validating or sending clears the guard so the user can try again.
            e.printStackTrace();
            activity.sending = false;
            AppState.showToast("短信发送失败！");
        }
    }

}
