/*
 * Activity that downloads the file at the session's remark URL to external storage and shows
 * progress. onCreate builds the save path, acquires a wake lock and starts a StreamDownloader with
 * this activity as its StreamChannel. readWithTimeout writes each incoming chunk, and setBlocking
 * closes the file when the download ends. Both post numbered messages through
 * AppState.postUiMessage, and onMessage hands any message it gets to a DownloadProgressHandler on
 * the main looper. Back and menu item 1 open the exit dialog; menu item 2 installs the file when
 * PocApp.installPending is set.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.downloader.net.StreamDownloader;
import com.downloader.net.StreamChannel;
import com.velvozo.protocol.MessageUtils;
import com.velvozo.util.StringUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Vector;

public class downloadmyptt extends Activity implements MessageCallback,
        StreamChannel {

    private ImageView backButton;
    private ImageView menuButton;
    TextView progressText;
    /**
     * Share of totalSize written so far as 0..100, recomputed after each chunk.
     */
    int progressPercent;
    /**
     * Bytes written so far; while it is 0, the next chunk recreates the file and reopens the
     * streams.
     */
    private int bytesReceived;
    /**
     * The file under /sdcard is named after the URL's last segment; installApk also reads this
     * path.
     */
    String downloadPath;
    private DownloadProgressHandler handler;
    private StreamDownloader downloader;
    private FileOutputStream fileStream;
    private DataOutputStream dataStream;
    private File targetFile;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * Keeps the install item from being added twice across menu creation and preparation.
     */
    private boolean menuAdded;
    PocApp app;


    public downloadmyptt() {
        handler = null;
        progressPercent = 0;
        powerManager = null;
        wakeLock = null;
        fileStream = null;
        dataStream = null;
        menuButton = null;
    }

    /**
     * Returns 1 if the chunk was written and 0 on any exception, including the
     * NullPointerException thrown when the file could not be opened and dataStream is null.
     */
    private int writeChunk(byte[] chunk, int length) {
        boolean success;
        try {
            dataStream.write(chunk, 0, length);
        } catch (FileNotFoundException fe) {
            success = false;
            return success ? 1 : 0;
        } catch (Exception e) {
            success = false;
            return success ? 1 : 0;
        }
        success = true;

        return success ? 1 : 0;
    }

    /**
     * Closing the DataOutputStream also closes the file stream it wraps. Any exception, such as
     * from null streams, is ignored.
     */
    private void closeStreams() {
        try {
            dataStream.close();
            fileStream.close();
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * StreamChannel callback for one chunk. It writes the first chunkSize bytes of buffer, adds
     * them to the count, updates progress and posts 7001. If the write fails, it cancels the
     * downloader, closes the file and posts 7003. It always returns 0.
     */
    public final int readWithTimeout(byte[] buffer, int chunkSize, int totalSize, int position, long timeout ) {

        // first chunk: recreate the target file and open the output streams
        if (bytesReceived == 0) {
            String tempPath = downloadPath;
            fileStream = null;
            dataStream = null;
            try {
                targetFile = new File(tempPath);
                // Deleting first matters because the file is then opened in append mode; without
                // it, a new download would be appended to an earlier file's bytes.
                targetFile.delete();
            } catch (Exception e) {
                targetFile = null;
            }
            targetFile = new File(tempPath);
            if (!targetFile.exists()) {
                try {
                    targetFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // If opening fails, dataStream stays null and the first writeChunk call reports
                // failure.
                fileStream = new FileOutputStream(targetFile, true);
                if (fileStream != null) {
                    dataStream = new DataOutputStream(fileStream);
                } else {
                    dataStream = null;
                }
            } catch (FileNotFoundException e) {
                dataStream = null;
            } catch (Exception e) {
                dataStream = null;
            }
        }
        if (writeChunk(buffer, chunkSize) == 1) {
            bytesReceived = bytesReceived + chunkSize;

            // The count is widened to long before multiplying by 100 so large files don't overflow
            // int. Example: 512000 of 1024000 bytes gives 50. totalSize must be positive, because
            // integer division by zero throws.
            progressPercent = (int) (((long) bytesReceived * 100) / totalSize);

            android.os.Message message = AppState.newMessage(2, 7001, 7001, null);
            AppState.postUiMessage(message);


        } else {
            if (downloader != null) {
                downloader.cancel();
            }
            closeStreams();
            android.os.Message message = AppState.newMessage(2, 7003, 7003, null);
            AppState.postUiMessage(message);

        }
        return 0;
    }

    /**
     * Stops any running download. If the pending login item's index is 1, it logs out, restarts
     * the app and finishes this activity; otherwise it opens the talk screen on tab 0.
     * LoginActivity.pendingItem must be non-null here.
     */
    public final void onConnected() {

        if (downloader != null) {
            downloader.cancel();
        }

        if (LoginActivity.pendingItem.index == 1) {
            app.manager.sendLogoutRequest();
            app.restartApp(this);
            finish();
        } else {
            app.manager.openActivityWithExtra(this, "talk", "TALK_TAB_INDEX", String.valueOf(0));
        }

    }

    /**
     * The handler is created in onCreate, so messages must not arrive before then.
     */
    public final void onMessage(Message message) {
        handler.sendMessage(message);
    }

    /**
     * Receives the download outcome. The file is closed first so it is complete before 7000
     * (success) or 7002 (failure) is posted.
     */
    public final void setBlocking(boolean success) {
        Message message = null;
        closeStreams();
        if (success) {
            message = AppState.newMessage(2, 7000, 7000, null);
            AppState.postUiMessage(message);
        } else {
            message = AppState.newMessage(2, 7002, 7002, null);
            AppState.postUiMessage(message);
        }
    }

    /**
     * Finishes this activity when its link is lost.
     */
    public final void onDisconnected() {
        finish();
    }

    public final void onRefresh() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menuAdded = false;
        powerManager = (PowerManager) getSystemService("power");
        // The wake lock is held for the whole download and released in onDestroy.
        wakeLock = powerManager.newWakeLock(0x20000000 | 0x00000001, getClass().getName());
        wakeLock.acquire();
        app = (PocApp) getApplicationContext();
        // Registering the screen name and current activity lets listeners that read
        // AppState.currentActivity act on this screen.
        app.manager.currentScreen = "download_form";
        AppState.currentActivity = this;
        Looper looper = Looper.getMainLooper();
        handler = new DownloadProgressHandler(this, looper);
        setContentView(R.layout.download);
        // Reset so that the first chunk recreates the target file.
        bytesReceived = 0;
        progressText = (TextView) findViewById(R.id.download);
        progressText.setText("下载进度: 0%");
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        backButton = (ImageView) findViewById(R.id.back_btn);
        menuButton.setOnClickListener(new DownloadOptionsClickListener(this));
        backButton.setOnClickListener(new DownloadClickListener(this));
        // save under the last path segment of the download URL
        Vector vector = StringUtils.splitToVector(app.manager.userSession.remark, "/");
        // Example: a remark ending in files/app.apk saves to /sdcard/app.apk. The download-address
        // listeners open this screen only when remark is non-null and at least 10 characters long.
        downloadPath = new StringBuilder("/sdcard/").append((String) vector.get(vector.size() - 1)).toString();
        String s = app.manager.userSession.remark;
        // The downloader starts last, after the path, handler and counters are ready, since chunks
        // can arrive as soon as it runs.
        downloader = new StreamDownloader(s, this, null, 0, 0L);
        downloader.start();
    }

    /**
     * Only id 12 is built, as the exit confirmation for this screen; any other id returns null.
     */
    protected Dialog onCreateDialog(int dialogType) {
        Dialog dialog = null;
        if (dialogType == 12) {
            String thisScreen = "download_form";
            dialog = DialogFactory.createExitConfirmDialog(this, thisScreen);

        }
        return dialog;
    }

    /**
     * Item 2 (install) is added only when an install is pending. Item 1 is always added, with
     * argument 12 when the pending login item's index is 1 and 11 otherwise.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (PocApp.installPending) {
            menuAdded = true;
            MessageUtils.addContextMenuItem(menu, 2, 46);
        }
        if (LoginActivity.pendingItem.index == 1) {
            MessageUtils.addContextMenuItem(menu, 1, 12);
        } else {
            MessageUtils.addContextMenuItem(menu, 1, 11);
        }
        return true;
    }

    public void onDestroy() {
        super.onDestroy();
        // Pairs with the acquire in onCreate.
        wakeLock.release();
    }

    /**
     * Back is always consumed, but only its first press opens the exit dialog; other keys return
     * false so the system handles them.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean bool = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getRepeatCount() == 0) {
                showDialog(12);
            }
            bool = true;
        } else {
            bool = false;
        }
        return bool;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean selected = false;

        // Item 1 opens the exit dialog and item 2 installs the file at downloadPath; any other id
        // returns false.
        switch (menuItem.getItemId()) {
            case 1: {
                showDialog(12);
                selected = true;
                break;
            }
            case 2: {
                app.installApk(AppState.currentActivity, downloadPath);
                selected = true;
                break;
            }
        }
        return selected;
    }

    public void onPrepareDialog(int dialogId, Dialog dialog) {
    }

    /**
     * Runs before each menu display, so the install item is added even if installPending became
     * true after the menu was created. menuAdded stops it being added twice. Exceptions here are
     * ignored.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            if (PocApp.installPending && !(menuAdded)) {
                menuAdded = true;
                MessageUtils.addContextMenuItem(menu, 2, 46);
            }
        } catch (Exception exception) {
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void onResume() {
        super.onResume();
    }

    public void onStop() {
        super.onStop();
    }
}
