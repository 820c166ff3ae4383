/*
 * Dispatches clicks on the talk session screen by view id: title buttons, the input-mode switch, a
 * drawer toggle and send. Sending wraps the text in a SetGpsReq packet labelled with its signal
 * type and queues it on the server connection. It then records the text in the shared session
 * data. Unknown ids show a toast.
 */
package com.mellefen.ui;

import android.text.Html;
import android.view.View;

import com.velvozo.log.Logger;
import com.velvozo.protocol.NamedBytes;
import com.velvozo.protocol.ProtocolException;
import com.velvozo.protocol.SetGpsReq;

final class TalkSessionClickListener implements View.OnClickListener {
    private TalkSessionActivity activity;

    TalkSessionClickListener(TalkSessionActivity talksessionactivity) {
        activity = talksessionactivity;
    }

    @Override
    public final void onClick(View view) {

        switch (view.getId()) {
            case R.id.title_left:
                activity.openTalkTab();
                break;

            case R.id.session_title_middle:
                // Scrolls to the top only when the record list exists.
                if (activity.recordList != null) {
                    activity.setSelection(0);
                }
                break;

            case R.id.title_right:

                activity.onDialClick();
                break;

            case R.id.modebtn:

                // The soft keyboard is hidden before the input mode changes.
                activity.inputMethodManager.hideSoftInputFromWindow(activity.contentInput
                        .getWindowToken(), 0);
                // cycle through the three input modes
                AppState.sessionState++;
                // Example: state 2 becomes 3 and wraps to 0, so the state stays in 0..2.
                if (AppState.sessionState == 3) {
                    AppState.sessionState = 0;
                }

                activity.updateInputMode();

                break;

            case R.id.dialogbtn:

                TalkSessionActivity.toggleDrawer(activity);

                break;

            case R.id.sendbtn:

                // Both conditions must hold: updateSpeakButtons must return true and the input
                // must be non-empty. If either fails, the empty-content toast is shown.
                if (activity.updateSpeakButtons() && !activity.contentInput.getText().toString().equals("")) {
                    // The styled input is converted to HTML and then passed through stripTags, so
                    // the text sent is the result of that conversion, not the raw characters.
                    String text = TalkSessionActivity.stripTags(Html.toHtml(activity.contentInput.getText()));
                    // The static app's manager supplies the connection, user and active session
                    // used below.
                    AppState app = TalkSessionActivity.app.manager;
                    NamedBytes namedbytes = new NamedBytes();
                    SetGpsReq setgpsreq = new SetGpsReq();
                    try {
                        // Without a live connection nothing is queued and the input is kept.
                        if (app.serverConnection != null
                                && app.serverConnection.isConnected()) {
                            namedbytes.label = String
                                    .valueOf(setgpsreq.packet.sigType);
                            // The payload carries the user's id, the active session's valueC and
                            // the text; buildRequest can throw ProtocolException.
                            namedbytes.data = setgpsreq.buildRequest(
                                    app.userSession.contact.userId,
                                    app.activeSession.valueC,
                                    text);
                            // The message is recorded locally and the input cleared only after
                            // enqueue returns without throwing.
                            app.serverConnection.enqueue(namedbytes);
                            AppState.pttData.sendPathMessage(app.activeSession, text);
                            activity.contentInput.setText("");
                        } else {
                            AppState.showToast("发送失败,未连接服务器!");
                        }
                    } catch (ProtocolException exception) {
                        // On failure the error is logged and toasted, and the input keeps its text
                        // for another attempt.
                        Logger.log(
                                1,
                                "ERROR",
                                (new StringBuilder(
                                        "doGetUserRelation exception = "))
                                        .append(exception.getMessage())
                                        .toString());
                        exception.printStackTrace();
                        AppState.showToast("发送失败!");
                    }
                    // The refresh runs after every send attempt, successful or not.
                    activity.onRefresh();
                } else {

                    AppState.showToast("发送内容不能为空!");
                }
                break;

            default:
                AppState.showToast("没有找到匹配的点击事件");
                break;
        }
    }

}
