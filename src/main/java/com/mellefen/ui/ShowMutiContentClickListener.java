/*
 * Routes clicks on the multi-recipient send screen by view id. The left and right title buttons,
 * the send button, the choose button and the picture preview each take their own branch. Sending
 * and choosing depend on activity.contentType, which is compared against three literal labels for
 * picture, file and text-message modes. AppState.pttData is the shared state: visibleItems holds
 * the recipients, selectedIndex the chosen file, and lastText both the chosen picture path and a
 * saved text draft. A successful send shows a toast, clears the relevant state and opens the talk
 * screen at tab 0.
 */
package com.mellefen.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velvozo.protocol.NamedIdEntry;

import java.io.File;

final class ShowMutiContentClickListener implements View.OnClickListener {
    private ShowMutiContentActivity activity;

    ShowMutiContentClickListener(ShowMutiContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.multi_title_left:
                // The left title button only calls onConnected on the activity.
                this.activity.onConnected();
                return;
            case R.id.multi_send_btn:
                // With no recipients, whether the list is null or empty, nothing is sent in any
                // mode.
                if (AppState.pttData.visibleItems == null || AppState.pttData.visibleItems.size() == 0) {
                    AppState.showToast("请选择接收人");
                    return;
                }
                if (this.activity.contentType.equals("发送图片")) {
                    // In picture mode, lastText holds the chosen image path, and an empty value
                    // means no picture was picked.
                    if (!AppState.pttData.lastText.equals("")) {
                        AppState.sendFileToAll(AppState.pttData.lastText);
                        AppState.showToast("图片已在传输");
                        // Clearing it afterwards means the next send needs a new pick.
                        AppState.pttData.lastText = "";
                        this.activity.pocApp.manager.openActivityWithExtra(this.activity, "talk", "TALK_TAB_INDEX", String.valueOf(0));
                        return;
                    }
                    AppState.showToast("请选择图片");
                    return;
                } else if (this.activity.contentType.equals("发送文件")) {
                    // A selectedIndex of -1 means no file has been chosen.
                    if (AppState.pttData.selectedIndex == -1) {
                        AppState.showToast("请选择文件");
                        return;
                    }
                    NamedIdEntry entry = this.activity.pocApp.manager.chatStore.getItem(AppState.pttData.selectedIndex);
                    // The full path is the store's path plus "/" plus the entry name. For example,
                    // path "/sdcard/x" and name "a.txt" give "/sdcard/x/a.txt".
                    AppState.sendFileToAll(String.valueOf(this.activity.pocApp.manager.chatStore.getPath()) + "/" + entry.name);
                    AppState.showToast("文件已在传输");
                    // It resets to -1 so the same file isn't sent again without a new choice.
                    AppState.pttData.selectedIndex = -1;
                    this.activity.pocApp.manager.openActivityWithExtra(this.activity, "talk", "TALK_TAB_INDEX", String.valueOf(0));
                    return;
                } else if (this.activity.contentType.equals("发短信")) {
                    if (!this.activity.editContent.getText().toString().equals("")) {
                        AppState.sendTextToAll(this.activity.editContent.getText().toString());
                        AppState.showToast("消息已在传输");
                        // Clearing lastText also discards any saved draft once the text has gone
                        // out.
                        AppState.pttData.lastText = "";
                        this.activity.pocApp.manager.openActivityWithExtra(this.activity, "talk", "TALK_TAB_INDEX", String.valueOf(0));
                        return;
                    }
                    AppState.showToast("请填写内容");
                    return;
                } else {
                    return;
                }
            case R.id.multi_choose_btn:
                if (this.activity.contentType.equals("发送图片")) {
                    // The two items, camera and album, are handled by PickImageListener, and the
                    // negative button by ShowMutiCancelListener.
                    new AlertDialog.Builder(this.activity).setTitle("选择功能").setItems(new String[]{"拍照", "相册"}, new PickImageListener(this.activity)).setNegativeButton("取消", new ShowMutiCancelListener(this.activity)).show();
                    return;
                } else if (this.activity.contentType.equals("发送文件")) {
                    this.activity.pocApp.manager.openActivityWithExtra(this.activity, "file_send", "File_SEND_ITEM", "5;0");
                    return;
                } else {
                    return;
                }
            case R.id.multi_title_right:
                // The whole condition reduces to text mode with non-empty text. Only then is the
                // draft saved into lastText before leaving.
                if ((this.activity.contentType.equals("发送图片") || this.activity.contentType.equals("发短信") || this.activity.contentType.equals("发送文件")) && this.activity.contentType.equals("发短信") && !this.activity.editContent.getText().toString().equals("")) {
                    AppState.pttData.lastText = this.activity.editContent.getText().toString();
                }
                // It navigates from AppState.currentActivity, not from this.activity.
                this.activity.pocApp.manager.openActivityWithExtra(AppState.currentActivity, "muti_main_form", "muti_main_form", String.valueOf(2));
                return;
            case R.id.showpic:
                // Opens an image viewer on the path in lastText. An empty lastText makes the click
                // do nothing.
                if (!AppState.pttData.lastText.equals("")) {
                    File f = new File(AppState.pttData.lastText);
                    Intent it = new Intent("android.intent.action.VIEW");
                    it.setDataAndType(Uri.fromFile(f), "image/*");
                    this.activity.startActivity(it);
                    return;
                }
                return;
            default:
                return;
        }
    }
}
