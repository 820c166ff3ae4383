/*
 * Holds the push-to-talk client's shared state and acts as the listener for its network links: the
 * main TCP server link, a UDP link, the upload link to the file server and XML text results.
 * Incoming packets are decoded into Android Message objects in onResponse, onPacket,
 * fileServerListener and onResult. They are either posted straight to the current Activity through
 * postUiMessage or handled in dispatchMessage, whose switch on arg1 updates sessions, contacts,
 * groups, uploads and avatars. Much of the state is static and is reached by other classes through
 * pocApp, which the constructor assigns. Uploads move through sendQueue and messageList under
 * talkPhase, and a contact sync moves through a 9252 reply, three 9254 batches and a cache file.
 */
package com.mellefen.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.velvozo.audio.AudioDecoder;
import com.velvozo.audio.AudioEncoder;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public final class AppState implements com.downloader.net.ResultListener, com.downloader.net.PacketListener,
        com.downloader.net.SocketListener, com.downloader.net.ResultListener2 {
    /**
     * Created fresh by each constructor; nothing else in this class reads or writes it.
     */
    public static Hashtable dataCache;
    public static PocApp pocApp;
    public static int sessionFlag;
    /**
     * Contact search in progress. Case 10203 creates it at position 1, 10202 sends the request and
     * moves it to 2, and a 9277 reply with results moves it to 3, where processPendingQueues posts
     * UI message 126. A 9277 reply with no results sets it back to null.
     */
    public static com.velvozo.protocol.ChatCandidate pendingContactOp;
    public static long lastTickTime;
    public static long groupReturnFlag;
    public static int sessionState;
    public static com.velvozo.protocol.ChatManager pttData;
    public static int callStage;
    public static int callMode;
    /**
     * Header text of the contact cache file. verifyCacheFile sets it from the file and a 9252
     * reply sets it from the server, and saveCacheFile(true) writes it back as the 64-byte header.
     */
    private static String cachedUserId;
    public static String lastNotice;
    public static int netErrorFlag;
    public static int netErrorCode;
    public static String netErrorText;
    /**
     * loadLocalData resets it to 0. onResult(int, String) stops starting flag-1 transfers once it
     * reaches 2, but that loop only reads it and never changes it.
     */
    public static int activeSendCount;
    public static long lastEventTime;
    public static boolean loginPending;
    public static int callActive;
    public static int spareCounter;
    public static int loginState;
    public static int smsCommandState;
    public static String commandText;
    public static long lastSyncTime;
    /**
     * Ten slots, each holding "" after construction. Registration replies put the new user id in
     * slot 7, and the login server ip and port in slots 8 and 9.
     */
    public static String[] serverConfig;
    public static int registerState;
    public static int displayMode;
    /**
     * Target of every postUiMessage call, which casts it to MessageCallback. Any Activity stored
     * here must implement that interface, or posting throws ClassCastException.
     */
    public static Activity currentActivity;
    /**
     * 0 while no file-server link is in use. queueSendTask moves it to 1 as it opens the link,
     * handleFileServerReply moves it to 2, and clearPendingTasks moves it back to 0.
     */
    public static int talkPhase;
    public static long sendStartTime;
    public static int spareSlot;
    public static int registerErrCode;
    public static String displayName;
    /**
     * These three static lists hold a contact sync only until the tree is rebuilt and the cache
     * saved, after which clearContactLists sets them to null. memberEntries holds FileInfo group
     * records, friendEntries UserInfo records and blacklistEntries UserEntry records; in the cache
     * file they take 84, 64 and 40 bytes each.
     */
    public static List friendEntries;
    public static List memberEntries;
    public static List blacklistEntries;
    public static int loginOk = 0;
    public static int sessionCount;
    public static int messageCount;
    public static int modeFlag;
    public static int spareFlag;
    public static int spareTally;
    /**
     * UserInfo objects keyed by the decimal user id string. initCollections creates it and
     * clearAllLists empties it.
     */
    private static Hashtable userCache = null;
    /**
     * ByteHolder values by item key; applyStatusFilter reads it to decide whether an item stays
     * visible.
     */
    public static Hashtable statusCache = null;
    /**
     * NewSessionInfo by user id string. cacheTelEntry keeps the first entry stored for a key, and
     * that entry's createTime is used as the phone number for calls and SMS.
     */
    private static Hashtable telMap = null;
    /**
     * Seven bitmaps loaded at start-up; getIconBitmap falls back to slot 0 for any index outside 0
     * to 6.
     */
    protected static Bitmap[] iconBitmaps = null;
    /**
     * Root of the contact tree built by rebuildContactTree: group nodes sit under their parent
     * path, and user nodes sit under their group.
     */
    public com.velvozo.protocol.ContactNode contactTree;
    public String treeKey;
    public String spareText;
    public List<com.velvozo.protocol.RelationUserInfoResponse> historyList;
    public LinkedList pendingCalls;
    /**
     * Session invites received as 9019 and not yet entered; setActiveSession and
     * enterSessionFromList remove the one they enter.
     */
    public LinkedList<com.velvozo.protocol.TimedEvent> pendingSessions;
    public List pendingRecords;
    public List<com.velvozo.protocol.GroupInfo> groupList;
    /**
     * Every FileTransferTask2, both uploads (flag 0) and transfers started through startTransfer
     * (flag 1). saveSendFile writes it to disk after each state change that matters.
     */
    public List<com.velvozo.protocol.FileTransferTask2> messageList;
    /**
     * One ContactEntry per file being uploaded, matched to tasks by type and name. Its priority
     * counts how many queued tasks share that file, and the entry is removed when the count falls
     * to 0.
     */
    public List sendQueue;
    /** The upload queue's link to the file server: talkPhase 1 while it logs in, 2 once logged in. */
    public com.downloader.net.TcpSender fileConnection;
    /**
     * Listener for the file-server link alone, separate from the main connection's onResponse. It
     * turns a 9000 packet into the login request, posts every other decoded reply to the current
     * Activity with what set to 1, and reports a socket error as arg1 9963.
     */
    private final com.downloader.net.SocketListener fileServerListener = new com.downloader.net.SocketListener() {
        public void onResponse(com.velvozo.protocol.Packet packet, byte[] data) {
            // 9000 is answered with a 9061 login request instead of being decoded, so the login
            // always follows the link's own 9000 packet.
            if (packet.sigType == 9000) {
                sendFileRequest(9061, null, null, null, null);
                return;
            }
            Message message = com.downloader.net.SocketResponseDecoder.dispatch(AppState.this, packet, data);
            if (message != null) {
                // Replies on this link are tagged what 1, the same tag the main link uses for
                // messages it forwards unchanged.
                message.what = 1;
                postUiMessage(message);
            }
        }

        public void onError(int type) {
            postUiMessage(newMessage(1, 9963, 9963, null));
        }
    };
    public List<com.velvozo.protocol.TimedEvent> ignoreList;
    public com.downloader.net.FilePacketReader fileTransfer;
    /**
     * Intent most recently opened by openActivityWithExtra.
     */
    private Intent pendingIntent;
    /**
     * Set to 1 when a 9034 redirect switches the main link to a new server.
     */
    public int serverRedirected;
    public static int selectedIndex;
    public String lastErrorText;
    /**
     * Progress of one contact sync. Each matching 9254 batch adds 1 while the value is not
     * negative, and any other batch subtracts 1. A value of 3 means all three lists arrived
     * intact, and -3 means none did.
     */
    private int syncCounter;
    /**
     * errcode from the last failed SMS-code reply, or 0 when that text is not a number.
     */
    private int smsErrorCode;
    public GcThread sendFileThread;
    public com.downloader.net.TcpSender serverConnection;
    public com.downloader.net.UdpSender secondaryConnection;
    public com.downloader.net.HeartbeatThread3 groupJoinTask;
    public int retryCount;
    public int reconnectCount;
    public long lastActiveTime;
    public int spareMode;
    private Bitmap placeholderBitmap = null;
    private Bitmap fileMaxBitmap = null;
    private Bitmap fileDownBitmap = null;
    private Bitmap avatarBitmap = null;
    public AudioEncoder audioEncoder = null;
    public AudioDecoder audioDecoder = null;
    public com.velvozo.audio.RecordThread voicePlayer = null;
    private com.velvozo.audio.PlaybackThread voiceRecorder = null;
    public AudioTrack audioTrack = null;
    public com.velvozo.audio.EncodeThread audioCapture = null;
    public int sendRecordTimeOut = 0;
    private com.velvozo.protocol.GpsTracker userGps = null;
    /**
     * Interval from the last 9261 reply, raised to at least 30. The heartbeat thread and the GPS
     * tracker started by 10103 both take it.
     */
    private int heartbeatInterval = 0;
    public int unusedState;
    public String[] tokenSlots;
    public int loginStatus;
    /**
     * Set to 1 once 10103 has opened the GPS settings screen, so the screen opens only once until
     * a 9261 reply resets it to 0.
     */
    private int requestProximity;
    public boolean reconnecting;
    private com.velvozo.audio.WakeupPlayer volumeController;
    /**
     * Status text of the notification now shown, or "" before any. updateNotification compares
     * against it to skip repeats and to pick which old notification to cancel.
     */
    private String notificationText;
    public com.downloader.net.HeartbeatThread2 loginTimer;
    private com.downloader.net.HeartbeatThread heartbeatThread4;
    public HeartbeatThread heartbeatMonitor;
    /**
     * -1 means there is nothing to restore. Any other value makes cancelWakeups call ApnSwitcher;
     * pendingAlarmId works the same way but re-enables Wi-Fi.
     */
    public int pendingWakeupId;
    public int pendingAlarmId;
    public int fileToken;
    public int tempState;
    public int spareFlag2;
    public int unusedCounter;
    public int spareIndex;
    public long spareTime;
    public com.velvozo.protocol.AppConfig appConfig;
    /**
     * The ptt_share preferences opened by the constructor. applySmsCommand reopens it and then
     * sets it to null, and release also sets it to null.
     */
    private SharedPreferences prefs;
    public int netErrorDialog;
    public String currentScreen;
    /**
     * Caches one Intent per screen name for lookupActivityIntent.
     */
    private IntentRegistry intentCache;
    private HttpErrorThread stateListener;
    public com.velvozo.protocol.SessionConfig userSession;
    /**
     * Current talk session; a valueC of 0 means none. Its timestamp holds the id of the user who
     * has the floor, or 0 when nobody speaks.
     */
    public com.velvozo.protocol.TimedEvent activeSession;
    public LinkedList pendingTasks;
    public LinkedList pendingNotices;
    public Vector voiceQueue;
    public com.velvozo.protocol.LockObject recvLog;
    public com.velvozo.protocol.LockObject sendLog;
    public com.velvozo.protocol.LockObject historyLog;
    private AudioManager audioManager;
    public com.velvozo.protocol.PathNavigator chatStore;
    private com.downloader.net.ResponseHandler responseHandler;

    /**
     * Resets the static login, dialog and session flags and assigns pocApp. It then copies the
     * saved preferences into AppConfig, allocates the collections, puts the audio stream at full
     * volume and drops contact lists left by an earlier instance. Many statics that other code
     * reads through pocApp depend on this having run first.
     */
    public AppState(PocApp app) {
        callStage = 1;
        unusedState = 0;
        sessionState = 0;
        tokenSlots = new String[6];
        pendingContactOp = null;
        groupReturnFlag = 0L;
        sessionFlag = 0;
        serverConfig = null;
        // Ten empty strings replace any earlier array, so the registration handlers that later
        // fill slots 7 to 9 never find a null there.
        serverConfig = new String[10];
        for (int i = 0; i < 10; i++) {
            serverConfig[i] = "";
        }
        registerState = 0;
        DialogFactory.pendingCount = 0;
        DialogFactory.pendingFlag = 0;
        LoginActivity.loginMode = 0;
        loginStatus = 0;
        requestProximity = 0;
        callActive = 0;
        DialogFactory.dialogType = 0;
        reconnecting = false;
        volumeController = null;
        loginPending = false;
        notificationText = "";
        loginTimer = null;
        heartbeatThread4 = null;
        heartbeatMonitor = null;
        pendingWakeupId = -1;
        pendingAlarmId = -1;
        registerErrCode = 0;
        fileToken = 0;
        AppState.pocApp = app;
        this.appConfig = new com.velvozo.protocol.AppConfig("1.2.1.B025");
        // Preference keys "1" to "13" hold account, password, token, host, port, status, three
        // counters, three flags and the volume step. savePreferences writes the same keys back, so
        // renaming a key here means changing it there too.
        this.prefs = AppState.pocApp.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);
        if (this.prefs != null) {
            com.velvozo.protocol.AppConfig config = this.appConfig;
            SharedPreferences preferences = this.prefs;
            com.velvozo.protocol.AppConfig.account = preferences.getString("1", "");
            com.velvozo.protocol.AppConfig.password = preferences.getString("2", "");
            config.token = preferences.getString("3", "");
            // Host and port fall back to built-in defaults when nothing has been saved, so a first
            // run can still connect.
            com.velvozo.protocol.AppConfig.serverHost = preferences.getString("4", "203.0.113.10");
            com.velvozo.protocol.AppConfig.serverPort = preferences.getString("5", "2802");
            config.status = preferences.getInt("6", 0);
            com.velvozo.protocol.AppConfig.connectCount = preferences.getInt("7", 0);
            com.velvozo.protocol.AppConfig.retryCount = preferences.getInt("8", 0);
            com.velvozo.protocol.AppConfig.sendCount = preferences.getInt("9", 0);
            com.velvozo.protocol.AppConfig.loggedIn = preferences.getBoolean("10", false);
            com.velvozo.protocol.AppConfig.autoReconnect = preferences.getBoolean("11", true);
            com.velvozo.protocol.AppConfig.keepAlive = preferences.getBoolean("12", true);
            // The volume step defaults to 4, the value at which applyVolume uses the whole stream
            // volume.
            config.priority = preferences.getInt("13", 4);
            com.velvozo.protocol.AppConfig.version = preferences.getString("tel2Wakeup", "01000000000");
            config.remark = preferences.getString("smsWakeup", "");
            config.key = preferences.getString("downloadstr", "1.2.1.B025");
            com.velvozo.protocol.AppConfig.debugMode = preferences.getBoolean("apnset", false);
        }
        netErrorDialog = 0;
        netErrorText = "";
        netErrorCode = 0;
        netErrorFlag = 0;
        // currentScreen must be set before resetSession runs below, because resetSession reads it
        // to choose the notification text.
        currentScreen = "splash";
        intentCache = new IntentRegistry(AppState.pocApp);
        stateListener = new HttpErrorThread(this);
        userSession = new com.velvozo.protocol.SessionConfig();
        userSession.url = "1.2.1.B025";
        userSession.releaseDate = "2013-02-20";
        dataCache = new Hashtable<>();
        com.velvozo.protocol.MessageUtils.registerErrorMessages();
        com.velvozo.protocol.MessageUtils.registerErrorMessages();
        initCollections();
        // activeSession is always null on a new instance, so a blank session is created here and
        // resetSession zeroes its fields.
        if (activeSession == null) {
            activeSession = new com.velvozo.protocol.TimedEvent();
            resetSession();
        }
        if (pendingTasks == null) {
            pendingTasks = new LinkedList<>();
        }
        if (pendingNotices == null) {
            pendingNotices = new LinkedList<>();
        }
        if (voiceQueue == null) {
            voiceQueue = new Vector<>();
        }
        if (recvLog == null) {
            recvLog = new com.velvozo.protocol.LockObject();
        }
        if (sendLog == null) {
            sendLog = new com.velvozo.protocol.LockObject();
        }
        if (historyLog == null) {
            historyLog = new com.velvozo.protocol.LockObject();
        }
        new StatusUpdateThread(this);
        ChatUtils.loadIconBitmaps(AppState.pocApp.getResources());
        // AudioManager mode 2 is MODE_IN_CALL and stream 3 is STREAM_MUSIC. The music stream is
        // set to its maximum, and that maximum is stored in WakeupPlayer.volume for applyVolume to
        // scale later.
        audioManager = (AudioManager) AppState.pocApp.getSystemService("audio");
        audioManager.setMode(2);
        int streamMaxVolume = audioManager.getStreamMaxVolume(3);
        com.velvozo.audio.WakeupPlayer.volume = streamMaxVolume;
        audioManager.setStreamVolume(3, streamMaxVolume, 8);
        chatStore = new com.velvozo.protocol.PathNavigator();
        com.velvozo.protocol.MessageUtils.createDownloadDir();
        responseHandler = new com.downloader.net.ResponseHandler(this);
        try {
            // The three contact lists are static, so lists left by an earlier instance are emptied
            // and dropped before any sync runs.
            if (friendEntries != null) {
                friendEntries.clear();
            }
            if (memberEntries != null) {
                memberEntries.clear();
            }
            if (blacklistEntries != null) {
                blacklistEntries.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        friendEntries = null;
        memberEntries = null;
        blacklistEntries = null;
        if (volumeController == null) {
            volumeController = new com.velvozo.audio.WakeupPlayer(app);
        }
        commandText = null;
        smsCommandState = 0;
    }

    /**
     * Posts UI message 9964 only when the manager's current screen is the talk session screen.
     */
    public static void notifyTalkSession() {
        if (pocApp.manager.currentScreen == "talk_session") {
            postUiMessage(newMessage(1, 9964, 9964, null));
        }
    }

    /**
     * Cancels the notifications whose ids are these drawable ids. updateNotification posts with
     * the icon id as the notification id, so these cancels match its posts.
     */
    public static void cancelNotifications() {
        NotificationManager manager = (NotificationManager) currentActivity.getApplicationContext()
                .getSystemService("notification");
        manager.cancel(R.drawable.icon);
        manager.cancel(R.drawable.chat1);
        manager.cancel(R.drawable.icon1);
        manager.cancel(R.drawable.chat);
    }

    public static void clearSessionLists() {
        if (GroupNewActivity.selectedMembers != null) {
            GroupNewActivity.selectedMembers.clear();
        }
        if (ContactNewSesActivity.selectedMembers != null) {
            ContactNewSesActivity.selectedMembers.clear();
        }
        if (MultiuserSessionActivity.pendingMembers != null) {
            MultiuserSessionActivity.pendingMembers.clear();
        }
    }

    /**
     * Drains sendQueue from the front. Each running upload of a queued file (flag 0, state 1) is
     * set to state 2, and talkPhase is then reset to 0 so the next queueSendTask opens a fresh
     * link. With a null queue talkPhase is left unchanged. An exception part-way leaves the rest
     * of the queue in place.
     */
    private void clearPendingTasks() {
        try {
            if (sendQueue != null) {
                while (sendQueue.size() > 0) {
                    com.velvozo.protocol.ContactEntry entry = (com.velvozo.protocol.ContactEntry) sendQueue.get(0);
                    int size = messageList.size();
                    for (int i = 0; i < size; i++) {
                        com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
                        if (task.index == entry.type && task.fileName.equals(entry.name) && task.flag == 0
                                && task.state == 1) {
                            task.state = 2;
                        }
                    }
                    sendQueue.remove(0);
                }
                talkPhase = 0;
                return;
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the count followed by each task's text, walking messageList from last to first. Two
     * tasks A (index 0) and B (index 1) give "2>B>A>", and an empty or null list gives "0>".
     */
    private String serializeMessages() {
        int count = 0;
        if (messageList != null) {
            count = messageList.size();
        }
        String text = new StringBuilder(String.valueOf(count)).toString();
        for (int i = count - 1; i >= 0; i--) {
            com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            text = new StringBuilder(String.valueOf(text)).append(">").append(task.toString()).toString();
        }
        return new StringBuilder(String.valueOf(text)).append(">").toString();
    }

    /**
     * Leaves the current session on the server, pauses and stops the voice threads and clears the
     * session. Unlike endSession, it shows no toast.
     */
    private static void endCurrentSession() {
        com.downloader.net.SessionRequests.sendLeaveSession(pocApp.manager, pocApp.manager.activeSession.valueC);
        pocApp.manager.stopVoicePlayer();
        pocApp.manager.stopPlaying(5);
        if (pocApp.manager.voicePlayer != null && pocApp.manager.voicePlayer.isRunning()) {
            pocApp.manager.voicePlayer.stopThread();
        }
        pocApp.manager.resetSession();
    }

    /**
     * Reads only the 64-byte header of the cache file. A missing file or one shorter than 64 bytes
     * makes readFully throw, so the method returns null.
     */
    private static String readHeaderText() {
        File file = getCacheFile();
        byte[] buffer = new byte[64];
        DataInputStream dataStream = null;
        FileInputStream fileStream = null;
        String result;
        try {
            fileStream = new FileInputStream(file);
            dataStream = new DataInputStream(fileStream);
            dataStream.readFully(buffer);
            // trim also removes the zero bytes that pad the header out to 64.
            result = new String(buffer, "gb2312").trim();
        } catch (Exception e) {
            result = null;
        }
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            if (fileStream != null) {
                fileStream.close();
            }
        } catch (IOException e) {}
        return result;
    }

    /**
     * Returns true only if all three sections read completely and each ParsedBatch parse accepts
     * its bytes. Any exception, such as a truncated file, counts as a failure. As a side effect it
     * sets cachedUserId from the header.
     */
    private static boolean verifyCacheFile() {
        File file = getCacheFile();
        DataInputStream dataStream = null;
        FileInputStream fileStream = null;
        int failures = 0;
        try {
            fileStream = new FileInputStream(file);
            dataStream = new DataInputStream(fileStream);
            // header: 64 bytes of cache version
            byte[] header = new byte[64];
            dataStream.readFully(header);
            cachedUserId = new String(header, "gb2312").trim();
            // group records, 84 bytes each
            byte[] groupCountBytes = new byte[2];
            dataStream.readFully(groupCountBytes);
            // The count is an unsigned 16-bit value, so a section can hold up to 65535 records; a
            // count of 3 here makes a 252-byte read.
            int groupCount = com.velvozo.util.ByteUtil.readUnsignedShort(groupCountBytes, 0);
            byte[] groupData = new byte[groupCount * 84];
            dataStream.readFully(groupData);
            if (!com.velvozo.protocol.ParsedBatch.parseGroupInfos(groupData, 0, groupCount)) {
                failures = 0 + 1;
            } else {
                failures = 0;
            }
            // user records, 64 bytes each
            byte[] userCountBytes = new byte[2];
            dataStream.readFully(userCountBytes);
            int userCount = com.velvozo.util.ByteUtil.readUnsignedShort(userCountBytes, 0);
            byte[] userData = new byte[userCount * 64];
            dataStream.readFully(userData);
            if (!com.velvozo.protocol.ParsedBatch.parseUserInfos(userData, 0, userCount)) {
                failures++;
            }
            // relation records, 40 bytes each
            byte[] relationCountBytes = new byte[2];
            dataStream.readFully(relationCountBytes);
            int relationCount = com.velvozo.util.ByteUtil.readUnsignedShort(relationCountBytes, 0);
            byte[] relationData = new byte[relationCount * 40];
            dataStream.readFully(relationData);
            if (!com.velvozo.protocol.ParsedBatch.parseRelationInfos(relationData, 0, relationCount)) {
                failures++;
            }
        } catch (Exception e) {
            failures++;
        }
        boolean valid = failures == 0;
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            if (fileStream != null) {
                fileStream.close();
            }
        } catch (IOException e) {}
        return valid;
    }

    /**
     * Builds the cache file name from appConfig path, mode and title, so each combination of those
     * gets its own cache file.
     */
    private static File getCacheFile() {
        return pocApp.getFileStreamPath("c" + pocApp.manager.appConfig.path + pocApp.manager.appConfig.mode
                + pocApp.manager.appConfig.title + ".txt");
    }

    /**
     * Replaces contactTree with a new root made from memberEntries and blacklistEntries, then asks
     * the server for contact data. memberEntries, blacklistEntries and userCache must be set
     * before the call, because they are read without null checks.
     */
    private void rebuildContactTree() {
        if (contactTree != null) {
            contactTree.children.clear();
            contactTree.children = null;
        }
        contactTree = null;
        contactTree = new com.velvozo.protocol.ContactNode((byte) 0);
        contactTree.setNameAndAlias("", "", 0);
        treeKey = "";
        // findNode searches only the nodes added so far. A group whose parent path comes later in
        // memberEntries therefore lands on the root.
        for (int i = 0; i < memberEntries.size(); i++) {
            com.velvozo.protocol.ContactNode node = new com.velvozo.protocol.ContactNode((byte) 0);
            com.velvozo.protocol.FileInfo info = (com.velvozo.protocol.FileInfo) memberEntries.get(i);
            node.setNameAndAlias(info.name, info.address, (int) info.size);
            String parentPath = node.getParentPath();
            com.velvozo.protocol.ContactNode parent = contactTree.findNode(parentPath);
            if (parent != null) {
                parent.addChild(node);
            } else {
                contactTree.addChild(node);
            }
        }
        // currentGroup remembers the last group node found while consecutive entries share its
        // name, so a run of users in one group needs one findNode call.
        com.velvozo.protocol.ContactNode currentGroup = null;
        for (int i = 0; i < blacklistEntries.size(); i++) {
            com.velvozo.protocol.UserEntry entry = (com.velvozo.protocol.UserEntry) blacklistEntries.get(i);
            com.velvozo.protocol.ContactNode node = new com.velvozo.protocol.ContactNode((byte) 1);
            com.velvozo.protocol.UserInfo user = (com.velvozo.protocol.UserInfo) userCache.get(String.valueOf(entry.number));
            // Entries whose number is not in userCache are skipped, so only known users appear in
            // the tree.
            if (user != null) {
                node.setNameAndLevel(String.valueOf(entry.number), (int) user.getAvatarIndex());
                if (currentGroup != null && !currentGroup.getName().equals(entry.name)) {
                    currentGroup = null;
                }
                if (currentGroup == null) {
                    currentGroup = contactTree.findNode(entry.name);
                }
                if (currentGroup != null) {
                    currentGroup.addChild(node);
                } else {
                    contactTree.addChild(node);
                }
            }
        }
        com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
        com.velvozo.protocol.ContactQueryReq request = new com.velvozo.protocol.ContactQueryReq();
        try {
            // The query is sent only on a connected main link; otherwise it is dropped without
            // retry.
            if (serverConnection != null && serverConnection.isConnected()) {
                item.label = String.valueOf(request.packet.sigType);
                item.data = request.buildRequest(userSession.contact.userId);
                serverConnection.enqueue(item);
            }
        } catch (com.velvozo.protocol.ProtocolException e) {
            com.velvozo.log.Logger.log(1, "ERROR", "doAddContact exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Empties and drops the three static sync lists once the tree and the cache no longer need
     * them.
     */
    private static void clearContactLists() {
        if (friendEntries != null) {
            friendEntries.clear();
        }
        friendEntries = null;
        if (memberEntries != null) {
            memberEntries.clear();
        }
        memberEntries = null;
        if (blacklistEntries != null) {
            blacklistEntries.clear();
        }
        blacklistEntries = null;
    }

    /**
     * Stops the GPS tracker, if one exists, and forgets it; used after a position is sent or when
     * connections close.
     */
    private void releaseRelationQuery() {
        if (userGps != null) {
            userGps.stopTracking();
        }
        userGps = null;
    }

    /**
     * Picks a state from the session's member list and leaves the session for 2, 3 or 4. 2 means
     * no members; 3 means one member when flagB is 1; 4 means flagB is 6 and either the startValue
     * user is missing or only one member remains. With flagB 6, members A and B and startValue A,
     * the state is 0 and the session stays.
     */
    private void checkSessionState() {
        int state;
        if (com.velvozo.protocol.ChatManager.members != null) {
            if (com.velvozo.protocol.ChatManager.members.size() == 0) {
                state = 2;
            } else if (com.velvozo.protocol.ChatManager.members.size() == 1 && activeSession.flagB == 1) {
                state = 3;
            } else if (activeSession.flagB == 6) {
                int i;
                // The loop stops at the member whose id equals startValue. i equals size only when
                // no member matches.
                for (i = 0; i < com.velvozo.protocol.ChatManager.members.size()
                        && ((com.velvozo.protocol.SessionUserInfo) com.velvozo.protocol.ChatManager.members.get(i)).userId != activeSession.startValue; i++) {}
                if (i != com.velvozo.protocol.ChatManager.members.size() && com.velvozo.protocol.ChatManager.members.size() != 1) {
                    state = 0;
                } else {
                    state = 4;
                }
            } else {
                state = 0;
            }
        } else {
            state = 0;
        }
        if (state == 2 || state == 3 || state == 4) {
            com.downloader.net.SessionRequests.sendLeaveSession(pocApp.manager, pocApp.manager.activeSession.valueC);
            endSession(null);
        }
    }

    /**
     * Builds a plain Message, not taken from the pool; postUiMessage later hands it straight to
     * the Activity.
     */
    public static Message newMessage(int what, int arg1, int arg2, Object obj) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        return message;
    }

    /**
     * Only the first NewSessionInfo stored for a user is kept; later calls for the same id change
     * nothing.
     */
    public static void cacheTelEntry(long userId, com.velvozo.protocol.NewSessionInfo info) {
        String key = "" + userId;
        if (findTelCache(key) == null) {
            telMap.put(key, info);
        }
    }

    /**
     * Texts a user at the number resolveTelNumber gives, which is the user id itself when no phone
     * entry is cached.
     */
    private static void sendSmsToContact(long userId, String text) {
        long telNumber = resolveTelNumber(userId);
        com.velvozo.util.DebugLog.logTest("" + telNumber);
        sendSms(String.valueOf(telNumber), text);
        com.velvozo.util.DebugLog.logTest("sendSms(currAct, String.valueOf(telno)");
    }

    public static void openWirelessSettings(Activity activity) {
        activity.startActivity(new Intent("android.settings.WIRELESS_SETTINGS"));
    }

    /**
     * ACTION_CALL places the call at once, without the dialer's confirmation step.
     */
    public static void dialContact(Activity activity, long userId) {
        long telNumber = resolveTelNumber(userId);
        activity.startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + telNumber)));
    }

    /**
     * Packs the session into the extra as "id;type;name" for the talk session screen.
     */
    private void openTalkSession(Activity activity, long sessionId, int type, String name) {
        openActivityWithExtra(activity, "talk_session", "TALK_SESSION_ITEM",
                new StringBuilder(String.valueOf(sessionId)).append(";").append(type).append(";").append(name).toString());
    }

    /**
     * Removes the member from the session when its status is 1 and it is still listed, then
     * re-checks whether the session should end.
     */
    private void handleUserStatus(com.velvozo.protocol.UserStatus status) {
        try {
            if (com.velvozo.protocol.ChatManager.members != null) {
                for (int i = 0; i < com.velvozo.protocol.ChatManager.members.size(); i++) {
                    if (status.userId == ((com.velvozo.protocol.SessionUserInfo) com.velvozo.protocol.ChatManager.members.get(i)).userId) {
                        if (status.status == 1) {
                            pttData.removeMember(status.userId, userSession.contact.userId);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {}
        checkSessionState();
    }

    /**
     * A count of 0 with entries adds each entry as a member. Any non-zero count leaves and ends
     * the session. A count of 0 with no entries does nothing.
     */
    private void handleMemberLeave(com.velvozo.protocol.FileListPacket notice) {
        if (notice.count == 0) {
            if (notice.entries.length > 0) {
                for (int i = 0; i < notice.entries.length; i++) {
                    pttData.addMember(notice.entries[i]);
                }
                return;
            }
        } else {
            com.downloader.net.SessionRequests.sendLeaveSession(pocApp.manager, pocApp.manager.activeSession.valueC);
            endSession(null);
        }
    }

    public static void sendMessageItem(com.velvozo.protocol.FileTransferTask2 task) {
        pocApp.enqueueTask(task);
    }

    /**
     * Handles the target's acknowledgement of an uploaded file. It finds the running flag-0 task
     * whose index, name, size and type match the reply, marks it state 4 and saves. It then lowers
     * that file's reference count in sendQueue and, if fewer than two files remain queued, starts
     * waiting uploads until two are queued again.
     */
    private void handleFileSendAck(com.velvozo.protocol.SendFileSetGetRsp ack) {
        int index = (int) ack.fileId;
        String fileName = ack.fileName;
        long targetId = ack.fileSize;
        byte targetType = ack.fileStatus;
        int size = messageList.size();
        int i = 0;
        com.velvozo.protocol.FileTransferTask2 task = null;
        for (; i < size; i++) {
            task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.index == index && task.fileName.equals(fileName) && task.totalSize == targetId
                    && task.type == targetType && task.state == 1 && task.flag == 0) {
                break;
            }
        }
        // When the loop runs off the end, task still holds the last element, so it is cleared here
        // so that a non-matching task is not marked.
        if (i >= size) {
            task = null;
        }
        if (task != null) {
            task.state = 4;
            saveSendFile();
            int j = 0;
            while (j < sendQueue.size()) {
                com.velvozo.protocol.ContactEntry entry = (com.velvozo.protocol.ContactEntry) sendQueue.get(j);
                if (task.index != entry.type || !task.fileName.equals(entry.name)) {
                    j++;
                    continue;
                }
                entry.priority--;
                if (entry.priority <= 0) {
                    sendQueue.remove(j);
                }
                break;
            }
            // queueSendTask may only raise an existing entry's priority without growing the queue,
            // so the loop keeps looking until the size reaches 2 or the list ends.
            if (sendQueue.size() < 2) {
                for (int k = 0; k < messageList.size(); k++) {
                    com.velvozo.protocol.FileTransferTask2 next = (com.velvozo.protocol.FileTransferTask2) messageList.get(k);
                    if (next.flag == 0 && next.state == 0 && !next.paused) {
                        next.state = 1;
                        if (!pocApp.manager.queueSendTask(next.index, next.fileName)) {
                            next.state = 2;
                        }
                        if (sendQueue.size() >= 2) {
                            return;
                        }
                    }
                }
                return;
            }
            return;
        }
    }

    /**
     * Sets talkPhase to 2 once the file server answers the login. A non-zero status fails every
     * queued upload; status 0 sends a 9201 for each entry queued while the login was pending.
     */
    private void handleFileServerReply(com.velvozo.protocol.LoginFileServerResponse reply) {
        talkPhase = 2;
        if (reply.status != 0) {
            clearPendingTasks();
        } else {
            for (int i = 0; i < sendQueue.size(); i++) {
                sendFileRequest(9201, (com.velvozo.protocol.ContactEntry) sendQueue.get(i), null, null, null);
            }
        }
    }

    /**
     * Reads the entry's next chunk. An empty or missing chunk ends that upload with state 3 and
     * removes its entry; otherwise the chunk goes out as a 9203.
     */
    private void sendTaskData(com.velvozo.protocol.ContactEntry entry) {
        byte[] data = pocApp.readChunk(entry);
        if (data == null || data.length <= 0) {
            setTaskState(entry, 3);
        } else {
            sendFileRequest(9203, entry, data, null, null);
        }
    }

    /**
     * Sends one request of the upload queue on the file-server link: 9061 the login, 9201 a queued
     * file (size and MD5), 9203 its chunk at the entry's offset, 9207 the file to the task's target.
     */
    private void sendFileRequest(int sigType, com.velvozo.protocol.ContactEntry entry, byte[] data,
            com.velvozo.protocol.FileTransferTask2 task, String name) {
        com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
        long userId = userSession.contact.userId;
        try {
            // When the file link is down the request is dropped, not queued, so the upload stalls
            // until the queue is restarted.
            if (fileConnection != null && fileConnection.isConnected()) {
                if (sigType == 9061) {
                    item.data = new com.velvozo.protocol.LoginFileServerReq().buildRequest(userId, (int) userSession.endTime);
                } else if (sigType == 9201) {
                    item.data = new com.velvozo.protocol.SetParaRequest().buildSetPara(userId, entry.type, entry.name);
                } else if (sigType == 9203) {
                    item.data = new com.velvozo.protocol.SetParaReq().buildRequest(userId, entry.type, entry.name,
                            (int) entry.version, (int) entry.getLastSeen(), data.length, data);
                } else {
                    // The extension is the text after the last '.'. "photo.jpg" gives "jpg", and a
                    // name without a '.' gives the whole name, since lastIndexOf returns -1.
                    item.data = new com.velvozo.protocol.SendFileSetGetPacket().buildSendFileSetGet(userId, task.index,
                            task.fileName, name, name.substring(name.lastIndexOf('.') + 1), task.type, task.totalSize);
                }
                item.label = String.valueOf(sigType);
                fileConnection.enqueue(item);
            }
        } catch (com.velvozo.protocol.ProtocolException e) {
            com.velvozo.log.Logger.log(1, "ERROR", "sendFileRequest " + sigType + " exception = " + e.getMessage());
        }
    }

    /**
     * Applies the state to every running flag-0 task of this file, not just the first, and then
     * removes the entry from sendQueue.
     */
    private void setTaskState(com.velvozo.protocol.ContactEntry entry, int state) {
        int size = messageList.size();
        for (int i = 0; i < size; i++) {
            com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.index == entry.type && task.fileName.equals(entry.name) && task.flag == 0 && task.state == 1) {
                task.state = state;
            }
        }
        entry.state = state;
        removeSendTask(entry.type, entry.name);
    }

    /**
     * Stores the resume position from the server on every running task of this file and on the
     * entry; the next 9203 uses it as the chunk offset.
     */
    private void setTaskTime(com.velvozo.protocol.ContactEntry entry, long time) {
        int size = messageList.size();
        for (int i = 0; i < size; i++) {
            com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.index == entry.type && task.fileName.equals(entry.name) && task.flag == 0 && task.state == 1) {
                task.offset = time;
            }
        }
        entry.setLastSeen(time);
    }

    /**
     * Stores a new contact, or copies into the existing object with copyFrom mode 0 so references
     * to it stay valid. Either way the contact's avatar is then requested when needed.
     */
    public static void putContactEntry(String key, com.velvozo.protocol.UserInfo info) {
        com.velvozo.protocol.UserInfo existing = findContact(key);
        if (existing == null) {
            userCache.put(key, info);
        } else {
            existing.copyFrom(info, 0);
        }
        requestTokenForContact(key);
    }

    /**
     * divideMessage splits text that is too long for one SMS, and each part is sent as its own
     * message with no sent or delivery callback.
     */
    public static void sendSms(String number, String text) {
        SmsManager manager = SmsManager.getDefault();
        List parts = manager.divideMessage(text);
        if (parts != null && parts.size() > 0) {
            for (int i = 0; i < parts.size(); i++) {
                manager.sendTextMessage(number, null, (String) parts.get(i), null, null);
            }
            return;
        }
    }

    /**
     * Sorts the picked contact nodes into ids already in the session, ids picked before, and new
     * ones, then shows one toast with the non-zero counts. With five picked, two in session and
     * one picked before, it reports 2 new. An id found in the session is not checked against
     * pendingMembers.
     */
    public static void reportAddedContacts(List list) {
        int size = list.size();
        int memberCount;
        if (com.velvozo.protocol.ChatManager.members != null) {
            memberCount = com.velvozo.protocol.ChatManager.members.size();
        } else {
            memberCount = 0;
        }
        int pendingCount = MultiuserSessionActivity.pendingMembers != null ? MultiuserSessionActivity.pendingMembers.size() : 0;
        int preSelectedHits = 0;
        int inSessionHits = 0;
        for (int i = 0; i < size; i++) {
            long id = Long.parseLong(((com.velvozo.protocol.ContactNode) list.get(i)).getName());
            int j;
            if (com.velvozo.protocol.ChatManager.members != null) {
                for (j = 0; j < memberCount; j++) {
                    if (id == ((com.velvozo.protocol.SessionUserInfo) com.velvozo.protocol.ChatManager.members.get(j)).userId) {
                        inSessionHits++;
                        break;
                    }
                }
            } else {
                // With no member list j is set to 0, which equals memberCount, so the
                // picked-before check still runs.
                j = 0;
            }
            if (j == memberCount) {
                for (int k = 0; k < pendingCount; k++) {
                    if (id == ((com.velvozo.protocol.IdCount) MultiuserSessionActivity.pendingMembers.get(k)).id) {
                        preSelectedHits++;
                        break;
                    }
                }
            }
        }
        int addedCount = size - inSessionHits - preSelectedHits;
        String tips = "";
        if (inSessionHits > 0) {
            tips = new StringBuilder(String.valueOf("")).append("\u6709").append(inSessionHits)
                    .append("\u4e2a\u4eba\u5df2\u5728\u4f1a\u8bdd\u4e2d.").toString();
        }
        if (preSelectedHits > 0) {
            tips = new StringBuilder(String.valueOf(tips)).append("\u6709").append(preSelectedHits)
                    .append("\u4e2a\u4eba\u4e4b\u524d\u9009\u8fc7.").toString();
        }
        if (addedCount > 0) {
            tips = new StringBuilder(String.valueOf(tips)).append("\u65b0\u52a0\u5165").append(addedCount)
                    .append("\u4f4d\u6210\u5458.").toString();
        }
        if (!tips.equals("")) {
            showToast(tips);
        }
    }

    /**
     * Writes the header, then each of the three lists as a 2-byte count followed by fixed-size
     * records. validated false writes "ERROR" as the header in place of the version text.
     * memberEntries, friendEntries and blacklistEntries must all be non-null, and any failure
     * stops writing silently.
     */
    private static void saveCacheFile(boolean validated) {
        File file = getCacheFile();
        try {
            FileOutputStream stream = new FileOutputStream(file);
            byte[] header = new byte[64];
            byte[] bytes;
            if (validated) {
                bytes = cachedUserId.getBytes("GBK");
            } else {
                bytes = "ERROR".getBytes("GBK");
            }
            // Text longer than 64 bytes is cut to 64, and shorter text leaves zero padding that
            // readHeaderText trims away.
            if (bytes.length <= 64) {
                com.velvozo.util.ByteUtil.copyBytes(bytes, header, 0, 0, bytes.length);
            } else {
                com.velvozo.util.ByteUtil.copyBytes(bytes, header, 0, 0, 64);
            }
            stream.write(header);
            // group records: 32 bytes name, 48 bytes address, 4 bytes size
            byte[] groupData = new byte[memberEntries.size() * 84 + 2];
            com.velvozo.util.ByteUtil.writeShort(groupData, 0, memberEntries.size());
            for (int i = 0; i < memberEntries.size(); i++) {
                com.velvozo.protocol.FileInfo info = (com.velvozo.protocol.FileInfo) memberEntries.get(i);
                try {
                    // Record 1 starts at 1*84+2 = 86: name at 86 to 117, address at 118 to 165 and
                    // size at 166 to 169. After offset is moved on by 32 below, offset+48 still
                    // points to byte 80 of the record.
                    int offset = i * 84 + 2;
                    byte[] nameBytes = info.name.getBytes("GBK");
                    if (nameBytes.length <= 32) {
                        com.velvozo.util.ByteUtil.copyBytes(nameBytes, groupData, 0, offset, nameBytes.length);
                    } else {
                        com.velvozo.util.ByteUtil.copyBytes(nameBytes, groupData, 0, offset, 32);
                    }
                    byte[] addressBytes = info.address.getBytes("GBK");
                    if (addressBytes.length <= 48) {
                        com.velvozo.util.ByteUtil.copyBytes(addressBytes, groupData, 0, offset + 32, addressBytes.length);
                    } else {
                        com.velvozo.util.ByteUtil.copyBytes(addressBytes, groupData, 0, offset + 32, 48);
                    }
                    offset += 32;
                    com.velvozo.util.ByteUtil.writeUnsignedInt(groupData, offset + 48, info.size);
                    info.valid = true;
                } catch (Exception e) {
                    // A record whose text cannot be encoded is flagged not valid and keeps
                    // whatever bytes were copied before the failure.
                    info.valid = false;
                }
            }
            stream.write(groupData);
            byte[] userData = new byte[friendEntries.size() * 64 + 2];
            com.velvozo.util.ByteUtil.writeShort(userData, 0, friendEntries.size());
            for (int i = 0; i < friendEntries.size(); i++) {
                ((com.velvozo.protocol.UserInfo) friendEntries.get(i)).writeTo(userData, i * 64 + 2);
            }
            stream.write(userData);
            byte[] relationData = new byte[AppState.blacklistEntries.size() * 40 + 2];
            com.velvozo.util.ByteUtil.writeShort(relationData, 0, AppState.blacklistEntries.size());
            for (int i = 0; i < AppState.blacklistEntries.size(); i++) {
                ((com.velvozo.protocol.UserEntry) AppState.blacklistEntries.get(i)).encode(relationData, i * 40 + 2);
            }
            stream.write(relationData);
            stream.close();
            return;
        } catch (Exception e) {}
    }

    public static void appendRecord(byte[] data) {
        appendRecordSized(data, data.length);
    }

    /**
     * Stops recording, then appends a 4-byte length followed by the first length bytes of data to
     * pttData.recordPath. That framing lets a reader split the file back into chunks. Write errors
     * are swallowed.
     */
    public static void appendRecordSized(byte[] data, int length) {
        byte[] lengthBytes = new byte[4];
        pttData.stopRecording();
        try {
            Calendar.getInstance();
            FileOutputStream stream = new FileOutputStream(pttData.recordPath, true);
            com.velvozo.util.ByteUtil.writeUnsignedInt(lengthBytes, 0, (long) length);
            stream.write(lengthBytes);
            stream.write(data, 0, length);
            stream.close();
        } catch (Exception e) {}
    }

    /**
     * Applies one "KEY:VALUE" setting to the preferences when the value passes its check. The
     * colon must not be first, and the line must split into exactly two parts, so "IP:a:b" is
     * ignored. PASS also turns flag "11" on. Unknown keys are ignored, and the result is always
     * true.
     */
    private static boolean applyConfigLine(String line, SharedPreferences.Editor editor) {
        try {
            if (line != null && line.indexOf(":") > 0) {
                String[] parts = line.split(":");
                if (parts != null && parts.length == 2) {
                    if (parts[0].equals("ID")) {
                        if (com.velvozo.util.StringUtils.isPositiveLong(parts[1])) {
                            editor.putString("1", new String(parts[1]));
                            editor.commit();
                        }
                    } else if (parts[0].equals("PASS")) {
                        if (com.velvozo.util.StringUtils.isAlphanumeric(parts[1])) {
                            editor.putString("2", new String(parts[1]));
                            editor.commit();
                            editor.putBoolean("11", true);
                            editor.commit();
                        }
                    } else if (parts[0].equals("IP")) {
                        if (com.velvozo.util.StringUtils.isValidIpv4(parts[1])) {
                            editor.putString("4", new String(parts[1]));
                            editor.commit();
                        }
                    } else if (parts[0].equals("POR")) {
                        if (com.velvozo.util.StringUtils.isValidPort(parts[1])) {
                            editor.putString("5", new String(parts[1]));
                            editor.commit();
                        }
                    } else if (parts[0].equals("TEL")) {
                        if (com.velvozo.util.StringUtils.isPositiveLong(parts[1])) {
                            editor.putString("tel2Wakeup", new String(parts[1]));
                            editor.commit();
                        }
                    } else if (parts[0].equals("LOG")) {
                        if (parts[1].equals("0")) {
                            editor.putBoolean("10", false);
                            editor.commit();
                        } else if (parts[1].equals("1")) {
                            editor.putBoolean("10", true);
                            editor.commit();
                        }
                    } else if (parts[0].equals("WU")) {
                        if (parts[1].equals("0")) {
                            editor.putBoolean("12", false);
                            editor.commit();
                        } else if (parts[1].equals("1")) {
                            editor.putBoolean("12", true);
                            editor.commit();
                        }
                    } else if (parts[0].equals("APN")) {
                        if (parts[1].equals("0")) {
                            editor.putBoolean("apnset", false);
                            editor.commit();
                        } else if (parts[1].equals("1")) {
                            editor.putBoolean("apnset", true);
                            editor.commit();
                        }
                    }
                }
            }
        } catch (Exception e) {}
        return true;
    }

    /**
     * Looks up the cached phone entry for a numeric user id.
     */
    public static com.velvozo.protocol.NewSessionInfo findTelEntry(long userId) {
        return findTelCache("" + userId);
    }

    /**
     * Adds a contact built from the session info only when the user is not cached yet, then
     * requests the user's avatar if needed.
     */
    public static void addContactEntry(long userId, com.velvozo.protocol.NewSessionInfo info) {
        if (findContact(new StringBuilder(String.valueOf(userId)).toString()) == null) {
            com.velvozo.protocol.UserInfo user = new com.velvozo.protocol.UserInfo(userId);
            user.setName(info.ssnName);
            user.setAvatarIndex(info.getLevel());
            userCache.put(new StringBuilder(String.valueOf(userId)).toString(), user);
        }
        requestTokenForContact(new StringBuilder(String.valueOf(userId)).toString());
    }

    /**
     * Delivers the message synchronously on the caller's thread to whatever Activity is current.
     * Network callbacks therefore reach onMessage directly, not through a Handler.
     */
    public static void postUiMessage(Message message) {
        com.velvozo.util.DebugLog.logDebug("AddHandleMsg _msg==(" + message.what + "|" + message.arg1 + "|" + message.arg2 + ")");
        ((MessageCallback) currentActivity).onMessage(message);
    }

    public static void queueMessageItem(com.velvozo.protocol.FileTransferTask2 task) {
        pocApp.startTask(task);
    }

    /**
     * Sends the file at path to each visible item as its own message.
     */
    public static void sendFileToAll(String path) {
        for (int i = 0; i < pttData.visibleItems.size(); i++) {
            com.velvozo.protocol.TreeNode item = (com.velvozo.protocol.TreeNode) pttData.visibleItems.get(i);
            com.downloader.net.SessionRequests.sendMessage(pocApp.manager, path, item.id, 0);
        }
    }

    /**
     * Builds one text record, appends it to each visible item's chat, records the recipient ids in
     * pendingItems and queues the record for sending once, with target 0 and type 5.
     */
    public static void sendTextToAll(String text) {
        String time = com.velvozo.util.DateUtil.getCurrDate("(yyyymmddhhmi)");
        com.velvozo.protocol.LocalFileRecord textMessage = new com.velvozo.protocol.LocalFileRecord(pocApp.manager.userSession.contact.userId, 1, text, "1", time);
        com.velvozo.protocol.UserGroup record = new com.velvozo.protocol.UserGroup(textMessage.lastModified);
        for (int i = 0; i < pttData.visibleItems.size(); i++) {
            com.velvozo.protocol.TreeNode item = (com.velvozo.protocol.TreeNode) pttData.visibleItems.get(i);
            long userId = item.id;
            record.members.add(Long.valueOf(userId));
            findContact(String.valueOf(item.id));
            pttData.appendMessage(item.id, 0, textMessage);
        }
        com.velvozo.protocol.ChatManager.pendingItems.add(record);
        pttData.sendFileList.addMessage(textMessage, 0L, 5);
    }

    /**
     * Handles the reply to the register-support check. Codes above 100 pass the raw text on with
     * arg2 -1. Otherwise success with support_register true stores the login server ip and port in
     * serverConfig slots 8 and 9 and posts arg2 1. A null reply posts the unreachable text; any
     * other shape posts the invalid-data text.
     */
    private static void handleRegisterCheck(String xml, int code) {
        registerState = 2;
        int handled = 0;
        if (code > 100) {
            try {
                postUiMessage(newMessage(1, 10204, -1, xml));
            } catch (Exception e) {}
            String runLine = "runline=" + code;
        } else {
            if (xml != null) {
                registerState = 3;
                int resultStart = xml.indexOf("<result>");
                int resultEnd = xml.indexOf("</result>");
                // A tag must start after index 0, so a reply that begins with <result> is treated
                // as malformed.
                if (resultEnd > resultStart && resultStart > 0) {
                    // 8, 18, 14 and 16 are the lengths of the opening tags skipped before each
                    // value is cut out.
                    resultStart += 8;
                    if (xml.substring(resultStart, resultEnd).equals("success")) {
                        int supportStart = xml.indexOf("<support_register>");
                        int supportEnd = xml.indexOf("</support_register>");
                        if (supportEnd > supportStart && supportStart > 0) {
                            supportStart += 18;
                            if (xml.substring(supportStart, supportEnd).equals("true")) {
                                int ipStart = xml.indexOf("<login_svr_ip>");
                                int ipEnd = xml.indexOf("</login_svr_ip>");
                                if (ipEnd > ipStart && ipStart > 0) {
                                    ipStart += 14;
                                    String ip = xml.substring(ipStart, ipEnd);
                                    serverConfig[8] = new String(ip);
                                    int portStart = xml.indexOf("<login_svr_port>");
                                    int portEnd = xml.indexOf("</login_svr_port>");
                                    if (portEnd > portStart && portStart > 0) {
                                        String port = xml.substring(portStart + 16, portEnd);
                                        serverConfig[9] = new String(port);
                                        try {
                                            postUiMessage(newMessage(1, 10204, 1, "\u6ce8\u518c\u529f\u80fd\u53ef\u7528"));
                                        } catch (Exception e) {}
                                        registerErrCode = 10;
                                        handled = 1;
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                handled = 1;
                try {
                    postUiMessage(newMessage(1, 10204, -1, "\u6ce8\u518c\u529f\u80fd\u7f51\u7edc\u4e0d\u53ef\u7528"));
                    handled = 1;
                } catch (Exception e) {}
            }
            if (handled == 0) {
                try {
                    postUiMessage(newMessage(1, 10204, -1, "\u6570\u636e\u4e0d\u5408\u6cd5"));
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Same as putContactEntry, but copyFrom runs in mode 1.
     */
    public static void mergeContactEntry(String key, com.velvozo.protocol.UserInfo info) {
        com.velvozo.protocol.UserInfo existing = findContact(key);
        if (existing == null) {
            userCache.put(key, info);
        } else {
            existing.copyFrom(info, 1);
        }
        requestTokenForContact(key);
    }

    /**
     * Same counting as reportAddedContacts, but for ListItem entries. With no member list
     * memberCount is 0, so the in-session loop is skipped and every id goes on to the
     * picked-before check.
     */
    public static void reportAddedMembers(List list) {
        int size = list.size();
        int memberCount;
        if (com.velvozo.protocol.ChatManager.members != null) {
            memberCount = com.velvozo.protocol.ChatManager.members.size();
        } else {
            memberCount = 0;
        }
        int pendingCount = MultiuserSessionActivity.pendingMembers != null ? MultiuserSessionActivity.pendingMembers.size() : 0;
        int preSelectedHits = 0;
        int inSessionHits = 0;
        for (int i = 0; i < size; i++) {
            long id = Long.parseLong(((com.velvozo.protocol.ListItem) list.get(i)).getName());
            int j;
            for (j = 0; j < memberCount; j++) {
                if (id == ((com.velvozo.protocol.SessionUserInfo) com.velvozo.protocol.ChatManager.members.get(j)).userId) {
                    inSessionHits++;
                    break;
                }
            }
            if (j == memberCount) {
                for (int k = 0; k < pendingCount; k++) {
                    if (id == ((com.velvozo.protocol.IdCount) MultiuserSessionActivity.pendingMembers.get(k)).id) {
                        preSelectedHits++;
                        break;
                    }
                }
            }
        }
        int addedCount = size - inSessionHits - preSelectedHits;
        String tips = "";
        if (inSessionHits > 0) {
            tips = new StringBuilder(String.valueOf("")).append("\u6709").append(inSessionHits)
                    .append("\u4e2a\u4eba\u5df2\u5728\u4f1a\u8bdd\u4e2d.").toString();
        }
        if (preSelectedHits > 0) {
            tips = new StringBuilder(String.valueOf(tips)).append("\u6709").append(preSelectedHits)
                    .append("\u4e2a\u4eba\u4e4b\u524d\u9009\u8fc7.").toString();
        }
        if (addedCount > 0) {
            tips = new StringBuilder(String.valueOf(tips)).append("\u65b0\u52a0\u5165").append(addedCount)
                    .append("\u4f4d\u6210\u5458.").toString();
        }
        if (!tips.equals("")) {
            showToast(tips);
        }
    }

    /**
     * Returns the cached createTime as the phone number, or the user id itself when no entry
     * exists.
     */
    private static long resolveTelNumber(long userId) {
        com.velvozo.protocol.NewSessionInfo info = findTelEntry(userId);
        return info != null ? info.createTime : userId;
    }

    /**
     * Types 1 to 3 choose their own confirmation string, and any other type shows the session one.
     * Gravity 17 is Gravity.CENTER.
     */
    public static void showSettingsToast(int type) {
        String text = type == 1 ? pocApp.getResources().getString(R.string.send_set_ok_pinfo)
                : type == 2 ? pocApp.getResources().getString(R.string.set_ok_pass)
                : type == 3 ? pocApp.getResources().getString(R.string.set_ok_wakeup)
                : pocApp.getResources().getString(R.string.set_ok_session);
        Toast toast = Toast.makeText(pocApp.getApplicationContext(), text, 1500);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    /**
     * Sends the same text to every visible item, each to its own resolved number.
     */
    public static void sendSmsToChecked(String text) {
        for (int i = 0; i < pttData.visibleItems.size(); i++) {
            sendSmsToContact(((com.velvozo.protocol.TreeNode) pttData.visibleItems.get(i)).id, text);
        }
    }

    /**
     * Handles the password-change reply. Codes above 100 forward the raw text with arg2 -1. A
     * success with a message posts arg2 1, and a failure with a message posts arg2 2. A null reply
     * or a missing message posts a fixed text with arg2 2.
     */
    private static void handlePasswordResult(String xml, int code) {
        int handled = 0;
        if (code > 100) {
            try {
                postUiMessage(newMessage(1, 10108, -1, xml));
            } catch (Exception e) {}
        } else {
            if (xml != null) {
                int resultStart = xml.indexOf("<result>");
                int resultEnd = xml.indexOf("</result>");
                if (resultEnd > resultStart && resultStart > 0) {
                    resultStart += 8;
                    if (xml.substring(resultStart, resultEnd).equals("success")) {
                        int messageStart = xml.indexOf("<message>");
                        int messageEnd = xml.indexOf("</message>");
                        if (messageEnd > messageStart && messageStart > 0) {
                            String text = xml.substring(messageStart + 9, messageEnd);
                            handled = 1;
                            try {
                                postUiMessage(newMessage(1, 10108, 1, text));
                                handled = 1;
                            } catch (Exception e) {}
                        }
                    } else {
                        int messageStart = xml.indexOf("<message>");
                        int messageEnd = xml.indexOf("</message>");
                        if (messageEnd > messageStart && messageStart > 0) {
                            String text = xml.substring(messageStart + 9, messageEnd);
                            handled = 1;
                            try {
                                postUiMessage(newMessage(1, 10108, 2, text));
                                handled = 1;
                            } catch (Exception e) {}
                        }
                    }
                }
            } else {
                handled = 1;
                try {
                    postUiMessage(newMessage(1, 10108, 2, "\u4fee\u6539\u5bc6\u7801\u529f\u80fd\u4e0d\u53ef\u7528"));
                    handled = 1;
                } catch (Exception e) {}
            }
            if (handled == 0) {
                try {
                    postUiMessage(newMessage(1, 10108, 2, "\u6570\u636e\u4e0d\u5408\u6cd5"));
                } catch (Exception e) {}
            }
        }
    }

    /**
     * An upload (flag 0) is ready when its type is non-zero or its target, keyed by totalSize, is
     * a known contact. Any other task is ready when status is 1, or when status is 0 and the
     * contact keyed by checksum is known.
     */
    public static boolean isMessageReady(com.velvozo.protocol.FileTransferTask2 task) {
        return task.flag == 0 ? task.type != 0 || findContact("" + task.totalSize) != null
                : findContact("" + task.checksum) != null && task.status == 0 ? true : task.status == 1;
    }

    /**
     * Any index outside 0 to 6 returns slot 0 instead of throwing.
     */
    public static Bitmap getIconBitmap(int index) {
        return index >= 0 && index < 7 ? iconBitmaps[index] : iconBitmaps[0];
    }

    public static void showToast(String text) {
        Toast toast = Toast.makeText(pocApp.getApplicationContext(), text, 1500);
        toast.setGravity(17, 0, 0);
        toast.show();
    }

    /**
     * Handles the SMS verification-code reply. Success posts the message with arg2 1. Failure also
     * saves the numeric errcode in smsErrorCode and posts the message with arg2 2. Transport codes
     * above 100, a null reply and a malformed reply all post with arg2 -1.
     */
    private void handleSmsCodeResult(String xml, int code) {
        if (code > 100) {
            try {
                postUiMessage(newMessage(1, 10111, -1, xml));
            } catch (Exception e) {}
        } else {
            int handled;
            if (xml != null) {
                int resultStart = xml.indexOf("<result>");
                int resultEnd = xml.indexOf("</result>");
                if (resultEnd > resultStart && resultStart > 0) {
                    resultStart += 8;
                    if (xml.substring(resultStart, resultEnd).equals("success")) {
                        int messageStart = xml.indexOf("<message>");
                        int messageEnd = xml.indexOf("</message>");
                        if (messageEnd > messageStart && messageStart > 0) {
                            messageStart += 9;
                            String text = xml.substring(messageStart, messageEnd);
                            handled = 1;
                            try {
                                postUiMessage(newMessage(1, 10111, 1, text));
                                handled = 1;
                            } catch (Exception e) {}
                        } else {
                            handled = 0;
                        }
                    } else {
                        try {
                            int errStart = xml.indexOf("<errcode>");
                            int errEnd = xml.indexOf("</errcode>");
                            if (errEnd > errStart && errStart > 0) {
                                errStart += 9;
                                // A non-numeric errcode is caught below and stored as 0.
                                smsErrorCode = Integer.parseInt(xml.substring(errStart, errEnd));
                            }
                        } catch (NumberFormatException e) {
                            smsErrorCode = 0;
                            e.printStackTrace();
                        }
                        int messageStart = xml.indexOf("<message>");
                        int messageEnd = xml.indexOf("</message>");
                        if (messageEnd > messageStart && messageStart > 0) {
                            messageStart += 9;
                            String text = xml.substring(messageStart, messageEnd);
                            handled = 1;
                            try {
                                postUiMessage(newMessage(1, 10111, 2, text));
                                handled = 1;
                            } catch (Exception e) {}
                        } else {
                            handled = 0;
                        }
                    }
                } else {
                    handled = 0;
                }
            } else {
                handled = 1;
                try {
                    postUiMessage(newMessage(1, 10111, -1, "\u83b7\u53d6\u77ed\u4fe1\u529f\u80fd\u4e0d\u53ef\u7528"));
                    handled = 1;
                } catch (Exception e) {}
            }
            if (handled == 0) {
                try {
                    postUiMessage(newMessage(1, 10111, -1,
                            "\u83b7\u53d6\u9a8c\u8bc1\u7801\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u5c1d\u8bd5\uff0e"));
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Finds the first task with this code, or null; used to match 9084 replies.
     */
    private com.velvozo.protocol.FileTransferTask2 findByCode(int code) {
        int size = messageList.size();
        int i = 0;
        com.velvozo.protocol.FileTransferTask2 task = null;
        for (; i < size; i++) {
            task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.code == code) {
                break;
            }
        }
        return i >= size ? null : task;
    }

    /**
     * Returns null when the cache is missing or empty, so callers must handle unknown users.
     */
    public static com.velvozo.protocol.UserInfo findContact(String key) {
        return userCache != null && userCache.size() > 0 ? (com.velvozo.protocol.UserInfo) userCache.get(key) : null;
    }

    /**
     * Linear search of groupList by numeric id. A non-numeric id makes parseLong throw.
     */
    public static com.velvozo.protocol.GroupInfo findGroupById(String id) {
        long groupId = Long.parseLong(id);
        com.velvozo.protocol.GroupInfo group;
        for (int i = 0; i < pocApp.manager.groupList.size(); i++) {
            group = (com.velvozo.protocol.GroupInfo) pocApp.manager.groupList.get(i);
            if (group.groupId == groupId) {
                return group;
            }
        }
        group = null;
        return group;
    }

    /**
     * Status events go out as what 2 with arg1 9; showNetworkError uses this with status 0.
     */
    public static void postStatusEvent(int status, String text) {
        postUiMessage(newMessage(2, 9, status, text));
    }

    /**
     * Returns the queued entry with this type and name, or null; entries are unique per pair
     * because queueSendTask reuses a match.
     */
    private com.velvozo.protocol.ContactEntry findSendTask(int type, String name) {
        int size = sendQueue.size();
        int i = 0;
        com.velvozo.protocol.ContactEntry entry = null;
        for (; i < size; i++) {
            entry = (com.velvozo.protocol.ContactEntry) sendQueue.get(i);
            if (entry.type == type && entry.name.equals(name)) {
                break;
            }
        }
        return i >= size ? null : entry;
    }

    /**
     * Removes only the first matching entry and stops.
     */
    private void removeSendTask(int type, String name) {
        int size = sendQueue.size();
        for (int i = 0; i < size; i++) {
            com.velvozo.protocol.ContactEntry entry = (com.velvozo.protocol.ContactEntry) sendQueue.get(i);
            if (entry.type == type && entry.name.equals(name)) {
                sendQueue.remove(i);
                break;
            }
        }
    }

    /**
     * In chat mode 1 only items whose cached value is 1 stay visible. In mode 0 those items are
     * hidden and the rest stay. Any other mode leaves the list as it is. Items that stay are
     * refreshed.
     */
    public static void applyStatusFilter(String key) {
        com.velvozo.protocol.ByteHolder entry = (com.velvozo.protocol.ByteHolder) statusCache.get(key);
        if (pttData.chatMode == 1) {
            if (entry.getValue() != 1) {
                pttData.removeItem(key);
                return;
            }
        } else {
            if (pttData.chatMode != 0) {
                return;
            }
            if (entry.getValue() == 1) {
                pttData.removeItem(key);
                return;
            }
        }
        pttData.refreshItems(key);
    }

    /**
     * Returns null when the table is missing or empty.
     */
    private static com.velvozo.protocol.NewSessionInfo findTelCache(String key) {
        return telMap != null && telMap.size() > 0 ? (com.velvozo.protocol.NewSessionInfo) telMap.get(key) : null;
    }

    /** Offers each running task of this uploaded file to its target (9207), under the name made here. */
    private void prepareFileNames(int index, String fileName) {
        for (int i = 0; i < messageList.size(); i++) {
            com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.index == index && task.fileName.equals(fileName) && task.flag == 0 && task.state == 1) {
                String name = task.fileName;
                // A non-file task is named after its image kind: 1 bmp, 0 jpg, 2 png, 3 gif,
                // anything else baw.
                if (task.isFile != 1) {
                    if (task.kind == 1) {
                        name = new StringBuilder(String.valueOf(name)).append(".bmp").toString();
                    } else if (task.kind == 0) {
                        name = new StringBuilder(String.valueOf(name)).append(".jpg").toString();
                    } else if (task.kind == 2) {
                        name = new StringBuilder(String.valueOf(name)).append(".png").toString();
                    } else if (task.kind == 3) {
                        name = new StringBuilder(String.valueOf(name)).append(".gif").toString();
                    } else {
                        name = new StringBuilder(String.valueOf(name)).append(".baw").toString();
                    }
                } else {
                    // A file task takes the last path segment as its name, unless that segment is
                    // over 64 GBK bytes; "/sdcard/docs/report.pdf" gives "report.pdf".
                    Vector pathParts = com.velvozo.util.StringUtils.splitToVector(task.path, "/");
                    String lastPart;
                    if (pathParts != null && pathParts.size() > 0) {
                        try {
                            lastPart = (String) pathParts.get(pathParts.size() - 1);
                            if (lastPart.getBytes("GBK").length > 64) {
                                lastPart = null;
                            }
                        } catch (Exception e) {
                            lastPart = null;
                        }
                    } else {
                        lastPart = null;
                    }
                    if (lastPart == null) {
                        if (task.kind == 1) {
                            name = new StringBuilder(String.valueOf(name)).append(".bmp").toString();
                        } else if (task.kind == 0) {
                            name = new StringBuilder(String.valueOf(name)).append(".jpg").toString();
                        } else if (task.kind == 2) {
                            name = new StringBuilder(String.valueOf(name)).append(".png").toString();
                        } else if (task.kind == 3) {
                            name = new StringBuilder(String.valueOf(name)).append(".gif").toString();
                        } else if (task.isFile != 1) {
                            name = new StringBuilder(String.valueOf(name)).append(".baw").toString();
                        } else {
                            // When the segment was too long and kind is not 0 to 3, the name
                            // becomes fileName plus the text after the last '.' in the path.
                            Vector extensionParts = com.velvozo.util.StringUtils.splitToVector(task.path, ".");
                            if (extensionParts != null && extensionParts.size() > 0) {
                                name = new StringBuilder(String.valueOf(name)).append(".")
                                        .append((String) extensionParts.get(extensionParts.size() - 1)).toString();
                            } else {
                                name = new StringBuilder(String.valueOf(name)).append(".baw").toString();
                            }
                            if (extensionParts != null) {
                                extensionParts.clear();
                            }
                        }
                    } else {
                        name = lastPart;
                    }
                    if (pathParts != null) {
                        pathParts.clear();
                    }
                }
                // Each matching task gets its own 9207, so one upload can be offered to several
                // targets.
                sendFileRequest(9207, null, null, task, name);
            }
        }
    }

    /**
     * Opens the messaging app with a prefilled invitation body and no recipient; nothing is sent
     * until the user sends it.
     */
    public static void sendInviteSms() {
        Uri uri = Uri.parse("smsto:");
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        intent.putExtra("sms_body",
                "\u55e8\uff01\u6211\u6b63\u5728\u7528\u4e00\u6b3e\u975e\u5e38\u4e0d\u9519\u7684\u5b9e\u65f6\u8bed\u804a\u8f6f\u4ef6\uff1a\u70fd\u4fe1\uff0c\u63a8\u8350\u7ed9\u4f60\u3002\u6211\u4eec\u53ef\u4ee5\u5728\u91cc\u5934\u8fdb\u884c\u5b9e\u65f6\u7684\u5355\u4eba\u6216\u591a\u4eba\u5bf9\u8bb2\uff0c\u800c\u4e14\u8fd8\u6709\u5f88\u591a\u5176\u4ed6\u4e0d\u9519\u7684\u529f\u80fd\u5466\uff01\u4e0b\u8f7d\u5730\u5740:http://download.example/m/app.apk");
        intent.setType("vnd.android-dir/mms-sms");
        currentActivity.startActivity(intent);
    }

    /**
     * "a,b" gives {"a","b"}. Text without a comma, or whose first comma is at index 0, gives one
     * element holding the whole text. null or "" gives null.
     */
    private static String[] splitComma(String text) {
        String[] parts;
        if (text != null && text.length() > 0) {
            parts = null;
            try {
                parts = text.indexOf(",") > 0 ? text.split(",") : new String[]{new String(text)};
            } catch (Exception e) {}
        } else {
            parts = null;
        }
        return parts;
    }

    /**
     * Handles the registration reply. Success with a userid stores it in serverConfig slot 7 and
     * posts arg2 1. Anything else posts arg2 2 with the server's message or a fixed text. A
     * missing <result> tag makes substring throw, which the catch turns into the cannot-connect
     * text.
     */
    private static void handleRegisterResult(String xml) {
        try {
            if (xml != null && xml.length() > 10) {
                if (xml.substring(xml.indexOf("<result>") + 8, xml.indexOf("</result>")).equals("success")) {
                    int idStart = xml.indexOf("<userid>");
                    int idEnd = xml.indexOf("</userid>");
                    String text;
                    int result;
                    if (idEnd > idStart && idStart > 0) {
                        idStart += 8;
                        String userId = xml.substring(idStart, idEnd);
                        serverConfig[7] = new String(userId);
                        text = "\u6ce8\u518c\u6210\u529f,\u4f60\u7684\u767b\u5f55\u5e10\u53f7\u4e3a\uff1a" + userId;
                        result = 1;
                    } else {
                        text = "\u6570\u636e\u4e0d\u5408\u6cd5";
                        result = 2;
                    }
                    postUiMessage(newMessage(1, 10107, result, text));
                } else {
                    int messageStart = xml.indexOf("<message>");
                    int messageEnd = xml.indexOf("</message>");
                    String text;
                    if (messageEnd > messageStart && messageStart > 0) {
                        messageStart += 9;
                        text = xml.substring(messageStart, messageEnd);
                    } else {
                        text = "\u6570\u636e\u4e0d\u5408\u6cd5";
                    }
                    postUiMessage(newMessage(1, 10107, 2, text));
                }
            } else {
                postUiMessage(newMessage(1, 10107, 2, "\u4e0d\u80fd\u8fde\u63a5\u6ce8\u518c\u529f\u80fd"));
            }
        } catch (Exception e) {
            postUiMessage(newMessage(1, 10107, 2, "\u4e0d\u80fd\u8fde\u63a5\u6ce8\u518c\u529f\u80fd"));
        }
    }

    /**
     * Falls back to the mobile network (type 0) when there is no active network, and reports
     * usable only if that network is both available and connected.
     */
    public static boolean isNetworkUsable() {
        ConnectivityManager manager = (ConnectivityManager) pocApp.getApplicationContext()
                .getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            activeNetworkInfo = manager.getNetworkInfo(0);
        }
        boolean usable;
        if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
            System.out.println("------- useful Network Type = " + activeNetworkInfo.getTypeName() + ", state = "
                    + activeNetworkInfo.getState() + ", isAvailable = " + activeNetworkInfo.isAvailable()
                    + ", isConnected = " + activeNetworkInfo.isConnected());
            usable = true;
        } else {
            usable = false;
        }
        return usable;
    }

    /**
     * Stops both voice threads and clears the session, then toasts the given text, or a default
     * session-ended text when it is null.
     */
    private void endSession(String text) {
        stopVoicePlayer();
        stopPlaying(7);
        if (voicePlayer != null && voicePlayer.isRunning()) {
            voicePlayer.stopThread();
        }
        resetSession();
        if (text == null) {
            showToast("\u4f1a\u8bdd\u7ed3\u675f");
        } else {
            showToast(text);
        }
    }

    /**
     * Unlike isNetworkUsable, it has no fallback and does not check availability.
     */
    public static boolean isNetworkConnected() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) pocApp.getApplicationContext()
                .getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Runs only for contacts whose avatar index is 255, the value set after an avatar upload in
     * 10109, and only when no avatar record exists yet. It adds a placeholder record so later
     * calls are skipped, then asks the server for the avatar on the main link if that link is
     * connected.
     */
    public static void requestTokenForContact(String key) {
        com.velvozo.protocol.UserInfo user = findContact(key);
        if (user != null && user.getAvatarIndex() == 255 && com.velvozo.protocol.ChatManager.findRecord(user.userId) == null) {
            long userId = user.userId;
            int i;
            for (i = 0; i < com.velvozo.protocol.ChatManager.records.size()
                    && ((com.velvozo.protocol.Avatar) com.velvozo.protocol.ChatManager.records.get(i)).userId != userId; i++) {}
            if (i == com.velvozo.protocol.ChatManager.records.size()) {
                com.velvozo.protocol.Avatar avatar = new com.velvozo.protocol.Avatar();
                avatar.userId = userId;
                com.velvozo.protocol.ChatManager.records.add(avatar);
            }
            AppState manager = pocApp.manager;
            long tokenUserId = user.userId;
            com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
            com.velvozo.protocol.ContactInviteReq request = new com.velvozo.protocol.ContactInviteReq();
            try {
                if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
                    item.label = String.valueOf(request.packet.sigType);
                    item.data = request.buildRequest(manager.userSession.contact.userId, tokenUserId);
                    manager.serverConnection.enqueue(item);
                }
                return;
            } catch (com.velvozo.protocol.ProtocolException e) {
                com.velvozo.log.Logger.log(1, "ERROR", "doGetToken exception = " + e.getMessage());
                e.printStackTrace();
                return;
            }
        }
    }

    /**
     * Restores the APN or re-enables Wi-Fi when a wakeup or alarm id other than -1 was stored.
     */
    public final void cancelWakeups() {
        if (pendingWakeupId != -1) {
            com.downloader.net.ApnSwitcher.selectApn(pendingWakeupId, currentActivity);
        }
        if (pendingAlarmId != -1) {
            com.downloader.net.ApnSwitcher.enableWifi(currentActivity);
        }
    }

    /**
     * Sets the reconnect attempt counter back to 0.
     */
    public final void resetReconnectCount() {
        reconnectCount = 0;
    }

    /**
     * Saves chat data, leaves any active session, stops the group join task and sends the logout.
     * It then clears the network-error flag and returns to the login screen.
     */
    public final void resetToLogin() {
        pttData.saveAll();
        if (activeSession.valueC != 0L) {
            com.downloader.net.SessionRequests.sendLeaveSession(this, activeSession.valueC);
        }
        if (groupJoinTask != null) {
            groupJoinTask.shutdown();
            groupJoinTask = null;
        }
        sendLogoutRequest();
        netErrorFlag = 0;
        openActivity(currentActivity, "login");
        reconnecting = false;
    }

    /**
     * Applies a remote command held in commandText. One leading character comes before "myptt N ",
     * which is why the match is at index 1 and the argument starts at 9. "Xmyptt 3 12345" stores
     * 12345 as the wakeup phone number. Command 2 takes an ip:port pair, and command 4 takes
     * comma-separated KEY:VALUE settings.
     */
    public final void applySmsCommand() {
        String command = commandText;
        // The length check requires more than three characters after the 9-character prefix before
        // the address is parsed.
        if (command.indexOf("myptt 2 ") == 1 && command.length() > 12) {
            String[] address = com.velvozo.util.StringUtils.parseIpPort(command.substring(9));
            if (address != null && address.length == 2) {
                String host = new String(address[0]);
                String port = new String(address[1]);
                prefs = pocApp.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("4", host);
                editor.commit();
                editor.putString("5", port);
                editor.commit();
                prefs = null;
            }
        } else if (command.indexOf("myptt 3 ") == 1) {
            String phone = com.velvozo.util.StringUtils.positiveOrNull(command.substring(9));
            if (phone != null) {
                String tel = new String(phone);
                prefs = pocApp.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("tel2Wakeup", tel);
                editor.commit();
                prefs = null;
            }
        } else if (command.indexOf("myptt 4 ") == 1) {
            String[] lines = splitComma(command.substring(9));
            if (lines != null) {
                prefs = pocApp.getSharedPreferences("ptt_share", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                for (int i = 0; i < lines.length; i++) {
                    applyConfigLine(lines[i], editor);
                }
                prefs = null;
                return;
            }
        }
    }

    /**
     * Marks the playing voice file as read, then halts and forgets the reader.
     */
    public final void closeFileTransfer() {
        if (fileTransfer != null) {
            pttData.markVoiceRead(fileTransfer.getPath());
            fileTransfer.halt();
            fileTransfer = null;
        }
    }

    /**
     * Builds the Intent once per name and reuses it afterwards. Extras put on the returned Intent
     * stay on it for later lookups of the same name.
     */
    public final Intent lookupActivityIntent(String name) {
        IntentRegistry registry = this.intentCache;
        Intent intent = (Intent) registry.intents.get(name);
        if (intent == null) {
            registry.cacheIntent(name);
            intent = (Intent) registry.intents.get(name);
        }
        return intent;
    }

    /**
     * First task with this index and file name, whatever its flag or state.
     */
    public final com.velvozo.protocol.FileTransferTask2 findMessage(int index, String fileName) {
        int size = messageList.size();
        int i = 0;
        com.velvozo.protocol.FileTransferTask2 task = null;
        for (; i < size; i++) {
            task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.index == index && task.fileName.equals(fileName)) {
                break;
            }
        }
        return i >= size ? null : task;
    }

    /**
     * Creates the codec objects once, and replaces the encode and playback threads only when none
     * is running, so repeated calls do not start duplicates.
     */
    public final void startServices() {
        try {
            if (audioEncoder == null) {
                audioEncoder = new AudioEncoder();
                System.out.println("encoder = " + audioEncoder);
            }
            if (audioDecoder == null) {
                audioDecoder = new AudioDecoder();
                System.out.println("decoder = " + audioDecoder);
            }
            if (audioCapture == null || !audioCapture.isRunning()) {
                audioCapture = new com.velvozo.audio.EncodeThread(this);
            }
            if (voiceRecorder == null || !voiceRecorder.isRunning()) {
                voiceRecorder = new com.velvozo.audio.PlaybackThread(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles errors on the main link. Type 4 only shows the error dialog when netErrorFlag is 1.
     * The first other error sets loginState 3 and records errorTime; for type 1 it shows the
     * dialog, reconnects, or reports no network, and type 3 reports a socket error. Later errors
     * are handled only once 45000 ms times retryCount has passed, so with retryCount 2 the window
     * is 90 s.
     */
    @Override
    public final synchronized void onError(int type) {
        long currentTimeMillis = System.currentTimeMillis();
        if (type == 4) {
            if (netErrorFlag == 1) {
                showNetworkError(1000, "1");
            }
        } else if (userSession.errorTime == 0L) {
            userSession.loginState = 3;
            userSession.errorTime = System.currentTimeMillis();
            if (type == 1) {
                if (netErrorFlag == 1) {
                    showNetworkError(10001, "1");
                } else if (isNetworkUsable()) {
                    System.out.println("------- tcp CONNECT_ERR");
                    if (currentScreen.equals("talk_session")) {
                        postUiMessage(newMessage(7, 0, 0, null));
                    }
                    // loginState 4 is what sendLogoutRequest sets, so a logout in progress is not
                    // reconnected.
                    if (userSession.loginState != 4) {
                        serverConnection.close();
                        serverConnection.connect();
                    }
                } else {
                    showNetworkError(500, "2");
                }
            } else if (type == 3) {
                showNetworkError(600, "3");
            }
        } else {
            // After the window has passed, errorTime is cleared, so the next error again runs the
            // first-error branch.
            if (currentTimeMillis - userSession.errorTime > 45000 * userSession.retryCount) {
                userSession.errorTime = 0L;
            }
            if (type == 3) {
                showNetworkError(700, "4");
            }
        }
    }

    /**
     * Removes the first task matching index, name and taskId, then saves the list even when
     * nothing matched.
     */
    public final void removeMessage(int index, String fileName, com.velvozo.protocol.FileTransferTask2 target) {
        int size = messageList.size();
        int i;
        for (i = 0; i < size; i++) {
            com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
            if (task.index == index && task.fileName.equals(fileName) && target.taskId == task.taskId) {
                break;
            }
        }
        if (i < size) {
            messageList.remove(i);
        }
        saveSendFile();
    }

    /**
     * Sends a wakeup request through the server and also by SMS with buildWakeupHeader in front of
     * the message.
     */
    public final void sendWakeupSms(long userId) {
        com.downloader.net.SessionRequests.sendWakeupRequest(this, userId, (byte) 0, (byte) 1);
        String header = buildWakeupHeader();
        sendSmsToContact(userId, new StringBuilder(String.valueOf(header))
                .append(pocApp.getResources().getString(R.string.sendsms_one_wakeup)).toString());
    }

    /**
     * Sends the invite on the main link when it is connected; with method 0 this is the call made
     * when entering a session.
     */
    public final void inviteUserToSession(long sessionId, int method) {
        com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
        com.velvozo.protocol.InviteUserPacket request = new com.velvozo.protocol.InviteUserPacket();
        try {
            if (serverConnection != null && serverConnection.isConnected()) {
                item.label = String.valueOf(request.packet.sigType);
                item.data = request.buildInviteUserForSession(userSession.contact.userId, method, sessionId);
                serverConnection.enqueue(item);
            }
        } catch (com.velvozo.protocol.ProtocolException e) {
            com.velvozo.log.Logger.log(1, "ERROR", "doInviteUserForSession exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces the status notification only when the text changes. It cancels the old notification
     * by the icon id its status used, then posts an ongoing, non-clearable one with the new
     * status's icon as id. Tapping it opens MainActivity.
     */
    public final void updateNotification(Activity activity, Context context, String title, String status) {
        if (!notificationText.equals(status)) {
            NotificationManager manager = (NotificationManager) context.getSystemService("notification");
            if (!notificationText.equals("")) {
                if (notificationText.equals("\u5df2\u767b\u5f55")) {
                    manager.cancel(R.drawable.icon);
                } else if (notificationText.equals("\u5bf9\u8bb2\u4e2d")) {
                    manager.cancel(R.drawable.chat1);
                } else if (notificationText.equals("\u672a\u767b\u5f55")) {
                    manager.cancel(R.drawable.icon1);
                }
            }
            int iconId;
            if (status.equals("\u5df2\u767b\u5f55")) {
                iconId = R.drawable.icon;
            } else if (status.equals("\u5bf9\u8bb2\u4e2d")) {
                iconId = R.drawable.chat1;
            } else {
                iconId = R.drawable.icon1;
            }
            Notification notification = new Notification(iconId, title, System.currentTimeMillis());
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notification.flags |= Notification.FLAG_NO_CLEAR;
            notification.setLatestEventInfo(activity, title, status,
                    PendingIntent.getActivity(context, 10, new Intent(activity, MainActivity.class), 2));
            manager.notify(iconId, notification);
            notificationText = status;
        }
    }

    /**
     * Removes the invite from pendingSessions before entering it, so processPendingQueues does not
     * offer it again, then refreshes the current screen.
     */
    public final void enterSessionFromList(Activity activity, com.velvozo.protocol.TimedEvent session, String extra) {
        DialogFactory.groupActivity = null;
        for (int i = 0; i < pendingSessions.size(); i++) {
            if (((com.velvozo.protocol.TimedEvent) pendingSessions.get(i)).valueC == session.valueC) {
                pendingSessions.remove(i);
                break;
            }
        }
        enterSession(activity, session, extra);
        ((MessageCallback) currentActivity).onRefresh();
    }

    /**
     * Starts the screen's cached Intent and finishes the caller, with GC hints around the switch.
     */
    public final void openActivity(Activity activity, String name) {
        System.gc();
        activity.startActivity(lookupActivityIntent(name));
        activity.finish();
        System.gc();
    }

    /**
     * Any extra is put on the shared cached Intent, which is then remembered in pendingIntent and
     * started; a blank key adds no extra.
     */
    public final void openActivityWithExtra(Activity activity, String name, String extraKey, String extraValue) {
        System.gc();
        activity.finish();
        Intent intent = lookupActivityIntent(name);
        if (extraKey != null && extraKey.trim().length() > 0) {
            intent.putExtra(extraKey, extraValue);
        }
        pendingIntent = intent;
        activity.startActivity(pendingIntent);
        activity.finish();
    }

    /**
     * From the splash screen, goes to login only when the instructions were seen and the version
     * string matches; otherwise it shows the instruction form. Any other screen name just
     * finishes.
     */
    public final void openStartScreen(Activity activity, String name, boolean seenInstructions, String version) {
        System.gc();
        if (name.equals("splash")) {
            if (seenInstructions && version.equals("1.2.1.B025")) {
                openActivity(activity, "login");
            } else {
                openActivity(activity, "instruction_form");
            }
        } else {
            activity.finish();
        }
        System.gc();
    }

    /**
     * Handles decoded replies by arg1 code. It is synchronized, like onResponse and onError, so
     * session, member and queue changes do not interleave on this object.
     */
    public final synchronized void dispatchMessage(Message message) {
        switch (message.arg1) {
            case 6407: {
                com.velvozo.protocol.FileDataHeader header = (com.velvozo.protocol.FileDataHeader) message.obj;
                // Floor changes for other sessions, and echoes of this user's own id, are ignored.
                if (header.fileId == activeSession.valueC && header.length != userSession.contact.userId) {
                    // flag 1 announces a change with fixed texts and no user name. Other changes
                    // name the speaker by display name, or by bare id when the user is unknown.
                    if (header.flag == 1) {
                        if (header.dataType == 0) {
                            // A grant toasts only when the floor was free or moves to a different
                            // speaker, so a repeated grant to the same user stays silent.
                            if (activeSession.getTimestamp() == 0L) {
                                showToast("\u8c03\u63a7\u53f0\u5f97\u5230\u53d1\u8a00\u6743");
                            } else if (header.length != activeSession.getTimestamp()) {
                                showToast("\u8c03\u63a7\u53f0\u62a2\u593a\u5230\u53d1\u8a00\u6743");
                            }
                            // Store the new speaker's id as the session's timestamp, then restart
                            // playback so their audio is heard.
                            activeSession.setTimestampWithType(header.length, header.flag);
                            resetPlayback();
                            pttData.startRecording();
                            break;
                        }
                        if (header.dataType == 1) {
                            showToast("\u8c03\u63a7\u53f0\u653e\u5f00\u4e86\u53d1\u8a00\u6743");
                            activeSession.setTimestamp(0L);
                            stopPlaying(9);
                        }
                        break;
                    }
                    com.velvozo.protocol.UserInfo user = findContact(String.valueOf(header.length));
                    if (user != null) {
                        if (header.dataType == 0) {
                            if (activeSession.getTimestamp() == 0L) {
                                showToast(new StringBuilder(String.valueOf(user.getDisplayName())).append("\u5f97\u5230\u53d1\u8a00\u6743")
                                        .toString());
                            } else if (header.length != activeSession.getTimestamp()) {
                                showToast(new StringBuilder(String.valueOf(user.getDisplayName()))
                                        .append("\u62a2\u593a\u5230\u53d1\u8a00\u6743").toString());
                            }
                            activeSession.setTimestamp(header.length);
                            resetPlayback();
                            pttData.startRecording();
                            break;
                        }
                        if (header.dataType == 1) {
                            showToast(new StringBuilder(String.valueOf(user.getDisplayName()))
                                    .append("\u653e\u5f00\u4e86\u53d1\u8a00\u6743").toString());
                            activeSession.setTimestamp(0L);
                            stopPlaying(12);
                        }
                        break;
                    }
                    if (header.dataType == 0) {
                        if (activeSession.getTimestamp() == 0L) {
                            showToast(new StringBuilder(String.valueOf(header.length)).append("\u5f97\u5230\u53d1\u8a00\u6743")
                                    .toString());
                        } else if (header.length != activeSession.getTimestamp()) {
                            showToast(new StringBuilder(String.valueOf(header.length))
                                    .append("\u62a2\u593a\u5230\u53d1\u8a00\u6743").toString());
                        }
                        activeSession.setTimestamp(header.length);
                        resetPlayback();
                        pttData.startRecording();
                        break;
                    }
                    if (header.dataType == 1) {
                        showToast(new StringBuilder(String.valueOf(header.length)).append("\u653e\u5f00\u4e86\u53d1\u8a00\u6743")
                                .toString());
                        activeSession.setTimestamp(0L);
                        stopPlaying(11);
                    }
                }
                break;
            }
            case 6409: {
                com.velvozo.protocol.ExtendedRecord record = (com.velvozo.protocol.ExtendedRecord) message.obj;
                try {
                    // Member updates for other sessions are ignored; flag 1 or 3 removes the
                    // member right after adding it.
                    if (record.from == activeSession.valueC) {
                        com.velvozo.protocol.SessionUserInfo member = new com.velvozo.protocol.SessionUserInfo();
                        member.userId = record.to;
                        member.userType = record.type;
                        member.status = record.flag;
                        pttData.addMember(member);
                        if (record.flag == 1 || record.flag == 3) {
                            pttData.removeMember(record.to, userSession.contact.userId);
                        }
                    }
                } catch (Exception e) {}
                checkSessionState();
                break;
            }
            case 6411:
                endSession(null);
                break;
            case 9010:
                if (message.arg2 != 0) {
                    showToast(com.velvozo.protocol.MessageUtils.getErrorText(message.arg2));
                    break;
                }
                showToast(pocApp.getResources().getString(R.string.add_group_ok));
                break;
            case 9013: {
                com.velvozo.protocol.GroupBatch batch = (com.velvozo.protocol.GroupBatch) message.obj;
                for (int i = 0; i < batch.groups.length; i++) {
                    ChatUtils.updateSession(this, batch.groups[i]);
                }
                ((MessageCallback) currentActivity).onRefresh();
                break;
            }
            case 9015:
                handleUserStatus((com.velvozo.protocol.UserStatus) message.obj);
                break;
            case 9018: {
                com.velvozo.protocol.PacketWithStatus packet = (com.velvozo.protocol.PacketWithStatus) message.obj;
                if (message.arg2 == 0) {
                    com.downloader.net.SessionRequests.sendLeaveSession(pocApp.manager, packet.value);
                }
                break;
            }
            case 9020:
                if (message.arg2 != 0) {
                    showToast(com.velvozo.protocol.MessageUtils.getErrorText(message.arg2));
                }
                break;
            case 9030:
                handleMemberLeave((com.velvozo.protocol.FileListPacket) message.obj);
                break;
            case 9034: {
                com.velvozo.protocol.SessionEntry redirect = (com.velvozo.protocol.SessionEntry) message.obj;
                // The redirect gives a new main server address, plus an optional media address.
                // Without one, media uses the server ip and port 1504. The old link is closed
                // before connecting to the new one.
                userSession.serverIp = new String(redirect.sender.ipAddress);
                userSession.serverPort = redirect.sender.port;
                if (redirect.receiver != null) {
                    userSession.mediaIp = new String(redirect.receiver.ipAddress);
                    userSession.mediaPort = redirect.receiver.port;
                } else {
                    userSession.mediaIp = userSession.serverIp;
                    userSession.mediaPort = 1504;
                }
                serverRedirected = 1;
                if (serverConnection != null) {
                    serverConnection.close();
                    serverConnection = null;
                }
                com.downloader.net.SessionRequests.connectServer(this, userSession.serverIp, userSession.serverPort);
                break;
            }
            case 9037:
                showToast("\u7cfb\u7edf\u53c2\u6570\u5df2\u4fee\u6539");
                break;
            case 9039: {
                com.velvozo.protocol.PairRecord status = (com.velvozo.protocol.PairRecord) message.obj;
                if (status.from == activeSession.valueC) {
                    if (status.flag == 1) {
                        pttData.removeMember(userSession.contact.userId, userSession.contact.userId);
                    } else {
                        com.velvozo.protocol.ChatManager.findMember(userSession.contact.userId).status = status.flag;
                    }
                }
                checkSessionState();
                break;
            }
            case 9042: {
                com.velvozo.protocol.GroupListResponse response = (com.velvozo.protocol.GroupListResponse) message.obj;
                // This user is inserted first as the group's own member: type 1 when groupBuilder
                // is 1, otherwise 0. If the group is not in groupList, nothing is added.
                com.velvozo.protocol.GroupUserInfoReply self = new com.velvozo.protocol.GroupUserInfoReply();
                self.userId = userSession.contact.userId;
                self.user = new com.velvozo.protocol.UserInfo(self.userId);
                self.memberType = 100;
                self.user.setName(userSession.contact.getDisplayName());
                self.user.setOnlineState((byte) userSession.loginState);
                self.user.setAvatarIndex(userSession.contact.getAvatarIndex());
                self.user.nickname = appConfig.token;
                int i = 0;
                while (i < groupList.size()) {
                    System.out.println(new StringBuilder(String.valueOf(response.groupId)).append(",").append(response.members.length).toString());
                    if (response.groupId != ((com.velvozo.protocol.GroupInfo) groupList.get(i)).groupId) {
                        i++;
                        continue;
                    }
                    if (((com.velvozo.protocol.GroupInfo) groupList.get(i)).groupBuilder == 1) {
                        self.memberType = 1;
                    } else {
                        self.memberType = 0;
                    }
                    ChatUtils.updateSessionMember(this, i, self);
                    for (int j = 0; j < response.members.length; j++) {
                        ChatUtils.updateSessionMember(this, i, response.members[j]);
                    }
                    break;
                }
                ((MessageCallback) currentActivity).onRefresh();
                break;
            }
            case 9062:
                handleFileServerReply((com.velvozo.protocol.LoginFileServerResponse) message.obj);
                break;
            case 9081: {
                com.velvozo.protocol.NamedItemInfo offer = (com.velvozo.protocol.NamedItemInfo) message.obj;
                // Only offers of kind 1 are accepted, with file control 1, and added as a download
                // shown in the target's chat.
                if (offer.kind == 1) {
                    com.velvozo.protocol.FileTransferTask task = new com.velvozo.protocol.FileTransferTask(offer.text, offer.id);
                    com.downloader.net.SessionRequests.sendFileControl(pocApp.manager, offer.id, (byte) 1);
                    pttData.sendFileList.addHttpTask(task);
                    pttData.appendMessage(task.getTargetId(), task.getTargetType(), task.fileRecord);
                }
                break;
            }
            case 9084: {
                com.velvozo.protocol.ServerStatus reply = (com.velvozo.protocol.ServerStatus) message.obj;
                com.velvozo.protocol.FileTransferTask2 task = findByCode(reply.groupId);
                // sessionType 0 means the transfer with this code finished, so it is marked state
                // 4 and saved.
                if (task != null && reply.sessionType == 0) {
                    task.state = 4;
                    saveSendFile();
                }
                break;
            }
            case 9093: {
                com.velvozo.protocol.TimedIdResponse update = (com.velvozo.protocol.TimedIdResponse) message.obj;
                if (update.id == 0) {
                    ChatUtils.removeSessionMember(this, update.value, update.time);
                }
                break;
            }
            case 9095: {
                if (message.arg2 != 0) {
                    String text = com.velvozo.protocol.MessageUtils.getErrorText(message.arg2);
                    if (text != null) {
                        showToast(text);
                        break;
                    }
                    showToast(pocApp.getResources().getString(R.string.add_linkman_err));
                    break;
                }
                com.velvozo.protocol.CountedPacket reply = (com.velvozo.protocol.CountedPacket) message.obj;
                com.velvozo.protocol.UserInfo user = findContact(new StringBuilder(String.valueOf(reply.timestamp)).toString());
                if (user != null) {
                    showToast("\u6210\u529f\u6dfb\u52a0" + user.getDisplayName() + "[" + reply.timestamp + "]\u7528\u6237\u4e3a\u8054\u7cfb\u4eba");
                    break;
                }
                showToast("\u6210\u529f\u6dfb\u52a0[" + reply.timestamp + "]\u7528\u6237\u4e3a\u8054\u7cfb\u4eba");
                break;
            }
            case 9099:
                ChatUtils.removeContact(this, ((com.velvozo.protocol.ResultResponse) message.obj).value);
                break;
            case 9105: {
                com.velvozo.protocol.MessageRecord2 changed = (com.velvozo.protocol.MessageRecord2) message.obj;
                com.velvozo.protocol.UserInfo user = findContact(String.valueOf(changed.time));
                if (user != null) {
                    user.setName(changed.text);
                    user.setAvatarIndex((int) changed.kind);
                    putContactEntry(String.valueOf(changed.time), user);
                }
                if (changed.time == userSession.contact.userId) {
                    userSession.contact.setName(changed.text);
                    userSession.contact.setAvatarIndex((int) changed.kind);
                }
                break;
            }
            case 9106: {
                com.velvozo.protocol.PacketEnvelope added = (com.velvozo.protocol.PacketEnvelope) message.obj;
                for (int i = 0; i < groupList.size(); i++) {
                    if (added.timestamp == ((com.velvozo.protocol.GroupInfo) groupList.get(i)).groupId) {
                        if (((com.velvozo.protocol.GroupInfo) groupList.get(i)).members != null
                                && ((com.velvozo.protocol.GroupInfo) groupList.get(i)).members.size() > 0) {
                            if (findTelEntry(added.buffer.userId) == null) {
                                com.downloader.net.SessionRequests.sendGroupUserInfo(pocApp.manager, added.timestamp, added.buffer.userId);
                            }
                            ChatUtils.updateSessionMember(this, i, added.buffer);
                        }
                        break;
                    }
                }
                break;
            }
            case 9107: {
                com.velvozo.protocol.PairResponse removed = (com.velvozo.protocol.PairResponse) message.obj;
                ChatUtils.removeSessionMember(this, removed.first, removed.second);
                break;
            }
            case 9110: {
                com.velvozo.protocol.ResponsePacket batch = (com.velvozo.protocol.ResponsePacket) message.obj;
                for (int i = 0; i < batch.items.length; i++) {
                    ChatUtils.updateContact(this, batch.items[i]);
                }
                break;
            }
            case 9113: {
                com.velvozo.protocol.ProfilePacket added = (com.velvozo.protocol.ProfilePacket) message.obj;
                ChatUtils.updateContact(this, added.profile);
                if (findTelEntry(added.profile.userId) == null) {
                    com.downloader.net.SessionRequests.sendGroupUserInfo(pocApp.manager, -1L, added.profile.userId);
                }
                break;
            }
            case 9114:
                ChatUtils.removeContact(this, ((com.velvozo.protocol.IdReply) message.obj).id);
                break;
            case 9119: {
                com.velvozo.protocol.HeaderWithUserId deleted = (com.velvozo.protocol.HeaderWithUserId) message.obj;
                // When the deleted group is the one being talked in, the session is left with a
                // group-deleted notice before the group is removed.
                if (activeSession.flagB == 2 && activeSession.valueB == deleted.userId) {
                    handleGroupDeleted(findGroupById(new StringBuilder(String.valueOf(deleted.userId)).toString()).groupName);
                }
                ChatUtils.removeSession(this, deleted.userId);
                ((MessageCallback) currentActivity).onRefresh();
                break;
            }
            case 9124:
                showToast("\u7cfb\u7edf\u53c2\u6570\u5df2\u4fee\u6539");
                break;
            case 9202: {
                com.velvozo.protocol.SendFileResponse2 reply = (com.velvozo.protocol.SendFileResponse2) message.obj;
                com.velvozo.protocol.ContactEntry entry = findSendTask(reply.fileId, reply.fileName);
                if (entry != null) {
                    // fileType 0 offers the file to its targets, 1 and 2 fail the upload, and 3
                    // stores the server's size and offset and sends the next chunk from there.
                    if (reply.fileType == 0) {
                        prepareFileNames(entry.type, entry.name);
                        break;
                    }
                    if (reply.fileType == 1) {
                        setTaskState(entry, 2);
                        break;
                    }
                    if (reply.fileType == 2) {
                        setTaskState(entry, 2);
                        break;
                    }
                    if (reply.fileType == 3) {
                        entry.version = reply.size;
                        setTaskTime(entry, reply.offset);
                        sendTaskData(entry);
                    }
                }
                break;
            }
            case 9204: {
                com.velvozo.protocol.SendFileResponse response = (com.velvozo.protocol.SendFileResponse) message.obj;
                com.velvozo.protocol.ContactEntry entry = findSendTask(response.resultCode, response.fileHash);
                if (entry != null) {
                    // rspType 0 offers the file, 3 sends the next chunk from fileSize, and 1, 2
                    // and 4 fail the upload.
                    if (response.rspType == 0) {
                        prepareFileNames(entry.type, entry.name);
                        break;
                    }
                    if (response.rspType == 1) {
                        setTaskState(entry, 2);
                        break;
                    }
                    if (response.rspType == 2) {
                        setTaskState(entry, 2);
                        break;
                    }
                    if (response.rspType == 3) {
                        setTaskTime(entry, response.fileSize);
                        sendTaskData(entry);
                        break;
                    }
                    if (response.rspType == 4) {
                        setTaskState(entry, 2);
                    }
                }
                break;
            }
            case 9206:
                showToast("\u7cfb\u7edf\u53c2\u6570\u5df2\u4fee\u6539");
                break;
            case 9208:
                handleFileSendAck((com.velvozo.protocol.SendFileSetGetRsp) message.obj);
                break;
            case 9252: {
                com.velvozo.protocol.TimedRecord reply = (com.velvozo.protocol.TimedRecord) message.obj;
                // All three sync lists are dropped first, so a new sync never mixes with an
                // earlier one.
                if (friendEntries != null) {
                    friendEntries.clear();
                }
                friendEntries = null;
                if (memberEntries != null) {
                    memberEntries.clear();
                }
                memberEntries = null;
                if (AppState.blacklistEntries != null) {
                    AppState.blacklistEntries.clear();
                }
                AppState.blacklistEntries = null;
                if (reply.type == 0) {
                    String cachedVersion = readHeaderText();
                    // the local cache is reused when its version matches the server's
                    if (cachedVersion != null && cachedVersion.equals(String.valueOf(reply.fromId))) {
                        boolean valid = verifyCacheFile();
                        rebuildContactTree();
                        if (!valid) {
                            // A cache that failed to parse is rewritten with the ERROR header, so
                            // its stored version no longer matches the server's.
                            saveCacheFile(valid);
                        }
                        clearContactLists();
                        break;
                    }
                    // No usable cache: the counter restarts, the new version is kept for
                    // saveCacheFile, and the full contact list is requested. A reply type other
                    // than 0 is shown as an error text.
                    syncCounter = 0;
                    cachedUserId = String.valueOf(reply.fromId).trim();
                    com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
                    com.velvozo.protocol.NetContactRequest request = new com.velvozo.protocol.NetContactRequest();
                    try {
                        if (serverConnection != null && serverConnection.isConnected()) {
                            item.label = String.valueOf(request.packet.sigType);
                            item.data = request.buildNetContact(userSession.contact.userId);
                            serverConnection.enqueue(item);
                        }
                        break;
                    } catch (com.velvozo.protocol.ProtocolException e) {
                        com.velvozo.log.Logger.log(1, "ERROR", "doAddContact exception = " + e.getMessage());
                        e.printStackTrace();
                        break;
                    }
                }
                showToast(com.velvozo.protocol.MessageUtils.getErrorText(reply.type));
                break;
            }
            case 9254: {
                com.velvozo.protocol.ParsedBatch batch = (com.velvozo.protocol.ParsedBatch) message.obj;
                // A batch whose count equals its list's size counts as a match: flag 1 is members,
                // 2 friends, 3 blacklist. With batches matched, matched, missed, the counter goes
                // 1, 2, then back to 1, so mixed results reach neither 3 nor -3.
                if (batch.kind == 1) {
                    int matched;
                    if (batch.flag == 1) {
                        if (batch.count == memberEntries.size()) {
                            matched = 1;
                        } else {
                            matched = -1;
                        }
                    } else if (batch.flag == 2) {
                        if (batch.count == friendEntries.size()) {
                            matched = 1;
                        } else {
                            matched = -1;
                        }
                    } else if (batch.flag == 3 && batch.count == AppState.blacklistEntries.size()) {
                        matched = 1;
                    } else {
                        matched = -1;
                    }
                    if (syncCounter >= 0 && matched == 1) {
                        syncCounter++;
                    } else {
                        syncCounter--;
                    }
                    // all three lists received completely
                    if (syncCounter == 3) {
                        rebuildContactTree();
                        saveCacheFile(true);
                        clearContactLists();
                        break;
                    }
                    if (syncCounter == -3) {
                        rebuildContactTree();
                        clearContactLists();
                    }
                }
                break;
            }
            case 9261: {
                com.velvozo.protocol.UserState config = (com.velvozo.protocol.UserState) message.obj;
                // A new interval replaces the running heartbeat thread. The interval is raised to
                // at least 30, so a reply of 20 gives 30, and the GPS prompt is allowed again.
                if (config.userId == 0 && config.status == 1) {
                    if (heartbeatThread4 != null) {
                        heartbeatThread4.shutdown();
                    }
                    requestProximity = 0;
                    heartbeatInterval = (int) config.timestamp;
                    if (heartbeatInterval <= 30) {
                        heartbeatInterval = 30;
                    }
                    heartbeatThread4 = new com.downloader.net.HeartbeatThread(this, heartbeatInterval);
                }
                break;
            }
            case 9267: {
                com.velvozo.protocol.MessageRecord info = (com.velvozo.protocol.MessageRecord) message.obj;
                if (info.type == 0) {
                    // An existing avatar record is updated in place, and a new one is created
                    // otherwise. Both cases queue a download of the new avatar.
                    com.velvozo.protocol.Avatar record = com.velvozo.protocol.ChatManager.findRecord(info.fromId);
                    if (record == null) {
                        com.velvozo.protocol.Avatar created = new com.velvozo.protocol.Avatar();
                        created.userId = info.fromId;
                        created.groupId = info.toId;
                        created.avatarKey = info.content.trim();
                        created.label = info.title.trim();
                        created.flags = 0;
                        created.thumbnail = null;
                        com.velvozo.protocol.ChatManager.updateRecord(created);
                        com.velvozo.protocol.FileTransferTask task = new com.velvozo.protocol.FileTransferTask(info.fromId, info.toId, info.content, info.title);
                        pttData.sendFileList.addHttpTask(task);
                        break;
                    }
                    record.groupId = info.toId;
                    record.avatarKey = info.content.trim();
                    record.label = info.title.trim();
                    record.flags = 0;
                    record.thumbnail = null;
                    com.velvozo.protocol.ChatManager.updateRecord(record);
                    com.velvozo.protocol.FileTransferTask task = new com.velvozo.protocol.FileTransferTask(info.fromId, info.toId, info.content, info.title);
                    pttData.sendFileList.addHttpTask(task);
                }
                break;
            }
            case 9275:
                showToast("\u6ca1\u6709\u641c\u7d22\u5230\u7528\u6237");
                break;
            case 9277:
                pendingContactOp.session = (com.velvozo.protocol.GroupListPacket) message.obj;
                // A result set only counts when count is 0 and items exist. It then waits at
                // position 3 for processPendingQueues, and otherwise the search is dropped with a
                // toast.
                if (pendingContactOp.session.count == 0 && pendingContactOp.session.items.size() != 0) {
                    pendingContactOp.position = 3;
                    break;
                }
                showToast("\u6ca1\u6709\u641c\u7d22\u5230\u7528\u6237\u4e0d\u80fd\u5bf9\u8bb2");
                pendingContactOp = null;
                com.velvozo.util.DebugLog.logApp("ItemOpenApp = null");
                break;
            case 9963: {
                " NetMsg.MSG_FILESEVER_SOCKET_ERR".getBytes();
                clearPendingTasks();
                break;
            }
            case 10101:
                try {
                    callActive = 1;
                    // callMode 1 gives up the floor and stops playback. Any other mode restarts
                    // the voice player and tells the screen with what 1, arg1 0.
                    if (callMode == 1) {
                        // incoming phone call: give up the floor and stop playback
                        TalkSessionActivity.inCall = true;
                        try {
                            // The floor is released only if this user holds it, which is when the
                            // session timestamp equals this user's id.
                            if (pocApp.manager.activeSession.getTimestamp() == pocApp.manager.userSession.contact.userId) {
                                com.downloader.net.SessionRequests.sendReleaseToken(pocApp.manager, pocApp.manager.activeSession.valueC, TalkSessionActivity.speakToken);
                                showToast("\u6765\u7535\u4e0d\u80fd\u53d1\u8a00");
                                if (0L != pocApp.manager.userSession.contact.userId) {
                                    pocApp.manager.activeSession.setTimestamp(0L);
                                } else if (TalkSessionActivity.tokenPending) {
                                    pocApp.manager.activeSession.setTimestamp(0L);
                                }
                            }
                            pocApp.manager.stopVoicePlayer();
                        } catch (Exception e) {}
                        if (pocApp.manager.voicePlayer != null && pocApp.manager.voicePlayer.isRunning()) {
                            pocApp.manager.voicePlayer.stopThread();
                        }
                        pocApp.manager.stopPlaying(3);
                        break;
                    }
                    TalkSessionActivity.inCall = false;
                    pocApp.manager.initVoicePlayer();
                    pocApp.manager.resetPlayback();
                    postUiMessage(newMessage(1, 0, 0, null));
                    break;
                } catch (Exception e) {
                    break;
                }
            case 10102: {
                String xml;
                // The GPS position is sent once as XML on the main link, and the tracker is then
                // released in both cases.
                if (userGps != null) {
                    xml = userGps.buildXml();
                } else {
                    xml = null;
                }
                if (xml != null) {
                    AppState manager = pocApp.manager;
                    com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
                    com.velvozo.protocol.GpsSetRequest request = new com.velvozo.protocol.GpsSetRequest();
                    try {
                        if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
                            item.label = String.valueOf(request.header.sigType);
                            item.data = request.buildGpsRequest(manager.userSession.contact.userId, xml);
                            manager.serverConnection.enqueue(item);
                        }
                    } catch (com.velvozo.protocol.ProtocolException e) {
                        com.velvozo.log.Logger.log(1, "ERROR", "doGetUserRelation exception = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                releaseRelationQuery();
                break;
            }
            case 10103: {
                releaseRelationQuery();
                userGps = new com.velvozo.protocol.GpsTracker(this, heartbeatInterval);
                // If tracking cannot start, the GPS settings screen opens once and is not kept in
                // history; requestProximity blocks repeats.
                if (!userGps.startTracking() && pocApp.manager.requestProximity == 0) {
                    pocApp.manager.requestProximity = 1;
                    Intent intent = lookupActivityIntent("gpset_form");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    currentActivity.startActivity(intent);
                }
                break;
            }
            case 10109: {
                // arg2 0 means the avatar upload succeeded. The profile is then set to avatar
                // index 255, the file is renamed to the avatar path, and this user's avatar record
                // is updated or added.
                if (message.arg2 == 0) {
                    com.velvozo.protocol.FileTransferTask task = (com.velvozo.protocol.FileTransferTask) message.obj;
                    showToast("\u4e0a\u4f20\u4e2a\u4eba\u5934\u50cf\u6210\u529f");
                    com.downloader.net.SessionRequests.sendModifyUserInfo(pocApp.manager, 255, task.fileSize, task.fileName);
                    pocApp.manager.userSession.contact.setAvatarIndex(255);
                    com.velvozo.protocol.Avatar avatar = new com.velvozo.protocol.Avatar();
                    avatar.userId = pocApp.manager.userSession.contact.userId;
                    avatar.groupId = task.fileSize;
                    avatar.avatarKey = task.fileName.trim();
                    avatar.label = task.fileRecord.getLocalPath();
                    avatar.flags = 2;
                    avatar.thumbnail = null;
                    new File(task.fileRecord.getLocalPath()).renameTo(new File(com.velvozo.protocol.Avatar.getAvatarPath(avatar.avatarKey)));
                    int i = 0;
                    while (i < com.velvozo.protocol.ChatManager.records.size()) {
                        com.velvozo.protocol.Avatar record = (com.velvozo.protocol.Avatar) com.velvozo.protocol.ChatManager.records.get(i);
                        if (record.userId != avatar.userId) {
                            i++;
                            continue;
                        }
                        record.avatarKey = avatar.avatarKey.trim();
                        record.groupId = avatar.groupId;
                        record.label = task.fileRecord.getLocalPath();
                        record.flags = 2;
                        record.thumbnail = null;
                        break;
                    }
                    if (i == com.velvozo.protocol.ChatManager.records.size()) {
                        com.velvozo.protocol.ChatManager.records.add(avatar);
                    }
                    break;
                }
                showToast("\u4e0a\u4f20\u4e2a\u4eba\u5934\u50cf\u5931\u8d25");
                break;
            }
            case 10201: {
                com.velvozo.protocol.FileTransferTask task = (com.velvozo.protocol.FileTransferTask) message.obj;
                String senderName;
                // Files for a group are credited to the group name plus a suffix; otherwise the
                // sender's display name is used, or a fixed unknown-user text.
                if (task.getTargetType() == 2) {
                    com.velvozo.protocol.GroupInfo group = findGroupById(Long.toString(task.getTargetId()));
                    senderName = new StringBuilder(String.valueOf(group.groupName)).append("\u7ec4").toString();
                } else {
                    com.velvozo.protocol.UserInfo user = findContact(String.valueOf(task.fileRecord.getMainId()));
                    senderName = user != null ? user.getDisplayName() : "\u672a\u77e5\u7528\u6237";
                }
                showToast("\u6536\u5230" + senderName + "\u53d1\u6765\u7684\u6587\u4ef6");
                break;
            }
            case 10202:
                // Runs only for a search created by 10203, so the request is sent once per search.
                if (pendingContactOp != null && pendingContactOp.position == 1) {
                    pendingContactOp.position = 2;
                    long userId = pendingContactOp.userId;
                    com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
                    com.velvozo.protocol.SetModifyUserAddInfoReq request = new com.velvozo.protocol.SetModifyUserAddInfoReq();
                    try {
                        if (serverConnection != null && serverConnection.isConnected()) {
                            item.label = String.valueOf(request.packet.sigType);
                            item.data = request.buildRequest(userSession.contact.userId, userId);
                            serverConnection.enqueue(item);
                        }
                    } catch (com.velvozo.protocol.ProtocolException e) {
                        com.velvozo.log.Logger.log(1, "ERROR", "doModifyUserAddInfo exception = " + e.getMessage());
                        e.printStackTrace();
                    }
                }
                break;
            case 10203:
                // A new search starts only when none is in progress. The candidate is copied, then
                // the step 10202 is posted through the current Activity.
                if (pendingContactOp == null) {
                    pendingContactOp = new com.velvozo.protocol.ChatCandidate((com.velvozo.protocol.ChatCandidate) message.obj);
                    pendingContactOp.position = 1;
                    postUiMessage(newMessage(1, 10202, 0, Integer.valueOf(0)));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Makes the given session current without changing screens. A different session first ends the
     * old one. The new session's fields are copied, the invite and member setup follow, and a
     * lookup is sent with pendingState 0.
     */
    public final void setActiveSession(com.velvozo.protocol.TimedEvent session) {
        DialogFactory.groupActivity = null;
        for (int i = 0; i < pendingSessions.size(); i++) {
            if (((com.velvozo.protocol.TimedEvent) pendingSessions.get(i)).valueC == session.valueC) {
                pendingSessions.remove(i);
                break;
            }
        }
        if (activeSession.valueC != session.valueC) {
            endCurrentSession();
            resetPlayback();
        }
        activeSession.flagB = session.flagB;
        activeSession.startValue = session.startValue;
        activeSession.valueB = session.valueB;
        activeSession.valueC = session.valueC;
        activeSession.valueD = session.valueD;
        activeSession.flagA = session.flagA;
        activeSession.valueE = System.currentTimeMillis();
        inviteUserToSession(session.valueC, 0);
        pttData.initMembers();
        pttData.pendingState = 0;
        com.downloader.net.SessionRequests.sendLookupSession(pocApp.manager, pocApp.manager.activeSession.valueC);
    }

    @Override
    public final synchronized void onResponse(com.velvozo.protocol.Packet packet, byte[] data) {
        if (heartbeatMonitor != null) {
            heartbeatMonitor.lastActiveTime = System.currentTimeMillis();
        }
        Message message;
        if (DialogFactory.dialogType == 0) {
            message = com.downloader.net.SocketResponseDecoder.dispatch(this, packet, data);
        } else {
            message = null;
        }
        if (message != null) {
            System.out.println("-------- getTcpResponse  = " + message.arg1);
            // 9019 is a session invite: it goes into the history and pendingSessions, and the UI
            // is told with what 2, arg1 10.
            if (message.arg1 == 9019) {
                Message uiMessage = newMessage(2, 10, 0, message.obj);
                ChatUtils.addMessageToHistory(this, (com.velvozo.protocol.TimedEvent) message.obj);
                pendingSessions.add((com.velvozo.protocol.TimedEvent) message.obj);
                postUiMessage(uiMessage);
            } else if (message.arg1 == 9015) {
                com.velvozo.protocol.UserStatus status = (com.velvozo.protocol.UserStatus) message.obj;
                com.velvozo.protocol.UserInfo user = findContact(String.valueOf(status.userId));
                if (user != null) {
                    user.setOnlineState(status.status);
                    putContactEntry(String.valueOf(status.userId), user);
                }
                message.what = 1;
                postUiMessage(message);
            } else if (message.arg1 == 9096) {
                postUiMessage(newMessage(2, 11, 0, message.obj));
            } else if (message.arg1 == 9123) {
                lastNotice = (String) message.obj;
                postUiMessage(newMessage(2, 27, 0, message.obj));
            } else if (message.arg1 == 9037) {
                // 9037 closes both the connections and the login tasks, and marks login OK, before
                // the UI is told with arg1 23.
                selectedIndex = message.arg2;
                Message uiMessage = newMessage(2, 23, 0, message.obj);
                closeConnections();
                closeLoginTasks();
                reconnecting = false;
                LoginActivity.loginMode = 0;
                loginOk = 1;
                postUiMessage(uiMessage);
            } else if (message.arg1 == 9002) {
                // A non-zero login result stores the error code and becomes what 2, arg1 13. A
                // zero result is forwarded with what 1.
                if (message.arg2 != 0) {
                    requestTokenForContact(new StringBuilder(String.valueOf(pocApp.manager.userSession.contact.userId)).toString());
                    LoginActivity.loginErrorCode = message.arg2;
                    postUiMessage(newMessage(2, 13, message.arg2, message.obj));
                } else {
                    message.what = 1;
                    postUiMessage(message);
                }
            } else if (message.arg1 == 9124) {
                com.velvozo.protocol.UserMessage holder = (com.velvozo.protocol.UserMessage) message.obj;
                com.velvozo.protocol.AppConfig config = this.appConfig;
                SharedPreferences.Editor editor = prefs.edit();
                // msgType 2 saves a new wakeup phone number and 3 a new SMS wakeup text, both
                // written to preferences at once.
                if (holder.msgType == 2) {
                    com.velvozo.protocol.AppConfig.version = holder.text;
                    editor.putString("tel2Wakeup", com.velvozo.protocol.AppConfig.version);
                    editor.commit();
                } else if (holder.msgType == 3) {
                    config.remark = holder.text;
                    editor.putString("smsWakeup", config.remark);
                    editor.commit();
                }
                message.what = 1;
                postUiMessage(message);
            } else if (message.arg1 == 9006) {
                if (message.arg2 != 0) {
                    postUiMessage(newMessage(2, 19, message.arg2, message.obj));
                } else {
                    message.what = 1;
                    postUiMessage(message);
                }
            } else if (message.arg1 != 9006) {
                if (message.arg1 == 9221) {
                    Message uiMessage = newMessage(2, 21, 0, message.obj);
                    if (uiMessage != null) {
                        DialogFactory.pendingCount = 1;
                        LoginActivity.pendingItem = (com.velvozo.protocol.TaskInfo) message.obj;
                        postUiMessage(uiMessage);
                    }
                } else if (message.arg1 == 9127) {
                    // A group-add reply replaces any running join task, then sends a show-info
                    // request carrying that task's notice.
                    com.velvozo.protocol.GroupAddUserResponse response = (com.velvozo.protocol.GroupAddUserResponse) message.obj;
                    if (groupJoinTask != null) {
                        groupJoinTask.shutdown();
                    }
                    groupJoinTask = new com.downloader.net.HeartbeatThread3(this, response);
                    AppState manager = pocApp.manager;
                    com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
                    com.velvozo.protocol.ShowInfoRequest request = new com.velvozo.protocol.ShowInfoRequest();
                    try {
                        if (manager.serverConnection != null && manager.serverConnection.isConnected()) {
                            item.label = String.valueOf(request.header.sigType);
                            item.data = request.buildRequest(manager.userSession.contact.userId, manager.groupJoinTask.notice);
                            manager.serverConnection.enqueue(item);
                        }
                    } catch (com.velvozo.protocol.ProtocolException e) {
                        com.velvozo.log.Logger.log(1, "ERROR", "doAddUserToGroup exception = " + e.getMessage());
                        e.printStackTrace();
                    }
                } else if (message.arg1 == 9275) {
                    com.velvozo.protocol.ListReply reply = (com.velvozo.protocol.ListReply) message.obj;
                    // Search results with count 0 and items become what 2, arg1 125, with the list
                    // saved in pttData.info.
                    if (reply.count == 0 && reply.items.size() > 0) {
                        message.what = 2;
                        message.arg1 = 125;
                        pttData.info = (com.velvozo.protocol.ListReply) message.obj;
                        postUiMessage(message);
                    } else {
                        message.what = 1;
                        postUiMessage(message);
                    }
                } else {
                    message.what = 1;
                    postUiMessage(message);
                }
            }
        }
        // While a settings index is set, the UI is told with what 2, arg1 24 after every packet,
        // unless a pending dialog already belongs to the current Activity.
        if (SettingActivity.settingIndex != 0) {
            if (DialogFactory.pendingDialog != null) {
                if (DialogFactory.pendingActivity == currentActivity) {
                    return;
                }
                DialogFactory.pendingDialog = null;
            }
            postUiMessage(newMessage(2, 24, 0, null));
        }
    }

    /**
     * Routes XML results by code. 2 and 2001 to 2999 go to registration, 3 and 3001 to 3999 to the
     * password change, and 4 and 4001 to 4999 to the SMS code. Everything else, including 2000,
     * 3000 and 4000 exactly, goes to the register check.
     */
    @Override
    public final void onResult(String xml, int code) {
        if (code == 2) {
            handleRegisterResult(xml);
        } else if (code > 2000 && code < 3000) {
            handleRegisterResult(xml);
        } else if (code == 3) {
            handlePasswordResult(xml, code);
        } else if (code > 3000 && code < 4000) {
            handlePasswordResult(xml, code);
        } else if (code == 4) {
            handleSmsCodeResult(xml, code);
        } else if (code > 4000 && code < 5000) {
            handleSmsCodeResult(xml, code);
        } else if (code == 1) {
            handleRegisterCheck(xml, 1);
        } else {
            handleRegisterCheck(xml, code);
        }
    }

    /**
     * Decodes a UDP packet and posts it to the current Activity if the decoder returns a message.
     */
    @Override
    public final void onPacket(com.velvozo.protocol.Packet packet, byte[] data) {
        Message message = com.downloader.net.UdpResponseDecoder.dispatch(this, packet, data);
        if (message != null) {
            postUiMessage(message);
        }
    }

    /**
     * Called when a transfer reports. A finished one (state 4) cancels the running transfers,
     * tells the server with file control 0 and saves. Then up to two waiting flag-1 transfers that
     * are not paused are started. Nothing happens while messageList is empty, and the result is
     * always 0.
     */
    @Override
    public final int onResult(int index, String fileName) {
        if (messageList != null && messageList.size() > 0) {
            com.velvozo.protocol.FileTransferTask2 finished = findMessage(index, fileName);
            if (finished != null && finished.state == 4) {
                pocApp.cancelTransfers();
                com.downloader.net.SessionRequests.sendFileControl(pocApp.manager, finished.code, (byte) 0);
                saveSendFile();
            }
            if (activeSendCount < 2) {
                for (int i = 0; i < messageList.size(); i++) {
                    com.velvozo.protocol.FileTransferTask2 task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
                    if (task.flag == 1 && task.state == 0 && !task.paused) {
                        task.startTransfer(this);
                        if (activeSendCount >= 2) {
                            break;
                        }
                    }
                }
            }
            onFinish();
        }
        return 0;
    }

    /**
     * Creates only the collections that are still null, so calling it again keeps existing
     * contents.
     */
    public final void initCollections() {
        if (userCache == null) {
            userCache = new Hashtable<>();
        }
        if (telMap == null) {
            telMap = new Hashtable<>();
        }
        if (statusCache == null) {
            statusCache = new Hashtable<>();
        }
        if (groupList == null) {
            groupList = new ArrayList<>();
        }
        if (historyList == null) {
            historyList = new ArrayList<>();
        }
        if (pendingCalls == null) {
            pendingCalls = new LinkedList<>();
        }
        if (pendingSessions == null) {
            pendingSessions = new LinkedList<>();
        }
        if (pendingRecords == null) {
            pendingRecords = new ArrayList<>();
        }
        if (ignoreList == null) {
            ignoreList = new ArrayList<>();
        }
        if (sendQueue == null) {
            sendQueue = new ArrayList<>();
        }
    }

    /**
     * Pauses the playback thread; reason only appears in the log, showing which caller stopped it.
     */
    public final void stopPlaying(int reason) {
        try {
            if (voiceRecorder != null) {
                voiceRecorder.pause();
                Log.i("doStopPlaying", "i= " + reason);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to the session and opens its screen. A different session first ends the old one.
     * pendingState is set to 1 and the extra is packed as "targetId;messageIndex;extra".
     */
    public final void enterSession(Activity activity, com.velvozo.protocol.TimedEvent session, String extra) {
        if (activeSession.valueC != session.valueC) {
            endCurrentSession();
            resetPlayback();
        }
        activeSession.flagB = session.flagB;
        activeSession.startValue = session.startValue;
        activeSession.valueB = session.valueB;
        activeSession.valueC = session.valueC;
        activeSession.valueD = session.valueD;
        activeSession.flagA = session.flagA;
        activeSession.valueE = System.currentTimeMillis();
        inviteUserToSession(session.valueC, 0);
        pttData.initMembers();
        pttData.pendingState = 1;
        openActivityWithExtra(activity, pttData.getScreenFor(session), pttData.getExtraKeyFor(session),
                pttData.getTargetId(session) + ";" + pttData.getMessageIndex(session) + ";" + extra);
    }

    /**
     * Same sequence as openActivity: start the cached screen and finish the caller.
     */
    public final void replaceActivity(Activity activity, String name) {
        System.gc();
        activity.startActivity(lookupActivityIntent(name));
        activity.finish();
        System.gc();
    }

    /**
     * Creates the output track once: stream 3 (STREAM_MUSIC), 8000 Hz, mono, 16-bit PCM, streaming
     * mode, at the minimum buffer size.
     */
    public final void prepareSession() {
        if (audioTrack == null) {
            int minBufferSize = AudioTrack.getMinBufferSize(8000, 2, 2);
            audioTrack = new AudioTrack(3, 8000, 2, 2, minBufferSize, 1);
            applyVolume();
        }
    }

    /**
     * Reopens the screen of the current session with the same "targetId;messageIndex;extra"
     * packing as enterSession.
     */
    public final void openSessionActivity(Activity activity, String extra) {
        openActivityWithExtra(activity, pttData.getScreenFor(activeSession), pttData.getExtraKeyFor(activeSession),
                pttData.getTargetId(activeSession) + ";" + pttData.getMessageIndex(activeSession) + ";" + extra);
    }

    /**
     * Queues a flag-0 task's file for upload and returns false only when no such task exists. A
     * file already queued just gets its reference count raised. In phase 0 the file link is opened
     * and the login follows its first packet, in phase 2 the file is sent at once, and in phase 1
     * it waits for the login reply.
     */
    public final boolean queueSendTask(int index, String fileName) {
        com.velvozo.protocol.ContactEntry entry = findSendTask(index, fileName);
        if (entry == null) {
            int size = messageList.size();
            int i = 0;
            com.velvozo.protocol.FileTransferTask2 task = null;
            for (; i < size; i++) {
                task = (com.velvozo.protocol.FileTransferTask2) messageList.get(i);
                if (task.flag == 0 && task.index == index && task.fileName.equals(fileName)) {
                    break;
                }
            }
            if (i >= size) {
                task = null;
            }
            if (task == null) {
                return false;
            }
            com.velvozo.protocol.ContactEntry created = new com.velvozo.protocol.ContactEntry(task);
            sendQueue.add(created);
            if (talkPhase == 0) {
                sendStartTime = System.currentTimeMillis();
                talkPhase = 1;
                if (fileConnection != null) {
                    fileConnection.close();
                }
                // The file link goes to the media address, which a 9034 redirect may have changed.
                fileConnection = new com.downloader.net.TcpSender(fileServerListener, userSession.mediaIp, userSession.mediaPort, 1);
            } else if (talkPhase == 2) {
                sendFileRequest(9201, created, null, null, null);
            }
        } else {
            entry.priority++;
        }
        return true;
    }

    /**
     * Scales the track volume by the volume step. With a maximum of 15 and step 2, 15*2/4 gives 7
     * in integer arithmetic, and step 4 gives the full 15.
     */
    public final void applyVolume() {
        if (audioTrack != null) {
            long volume = com.velvozo.audio.WakeupPlayer.volume * appConfig.priority / 4L;
            audioTrack.setStereoVolume(volume, volume);
        }
        if (volumeController == null) {
            volumeController = new com.velvozo.audio.WakeupPlayer(pocApp);
        }
        com.velvozo.audio.WakeupPlayer.release(appConfig.priority);
    }

    /**
     * Lowers the file's reference count and drops the entry at 0; the result is always true, even
     * when nothing was queued.
     */
    public final boolean removeSendTaskRef(int index, String fileName) {
        com.velvozo.protocol.ContactEntry entry = findSendTask(index, fileName);
        if (entry != null) {
            entry.priority--;
            if (entry.priority <= 0) {
                removeSendTask(index, fileName);
            }
        }
        return true;
    }

    /**
     * Starts a new player thread only when none is running.
     */
    public final void initVoicePlayer() {
        if (voicePlayer == null || !voicePlayer.isRunning()) {
            voicePlayer = new com.velvozo.audio.RecordThread(this, (byte) 0);
        }
    }

    /**
     * Shows the network error by posting a status event, records the code, and then tears down
     * every connection and login timer.
     */
    public final void showNetworkError(int errorCode, String type) {
        com.velvozo.util.DebugLog.logError("Set_NET_ERR_DIALOG_Msg==stype  ==" + type);
        netErrorDialog = 1;
        postStatusEvent(0, type);
        netErrorText = "";
        netErrorCode = errorCode;
        closeConnections();
        closeLoginTasks();
    }

    /**
     * Pauses the player thread only if it is not already paused; errors from a stopped thread are
     * caught and logged.
     */
    public final void stopVoicePlayer() {
        try {
            if (voicePlayer != null && !voicePlayer.isPaused()) {
                voicePlayer.pause();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops queued voice data and resumes playback for the next speaker, then pauses the player
     * thread.
     */
    public final void resetPlayback() {
        try {
            if (voiceQueue != null) {
                voiceQueue.clear();
            }
            if (voiceRecorder != null) {
                voiceRecorder.resumePlayback();
                Log.i("doStopPlaying", "doPlayVoice");
            }
            stopVoicePlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the session on the server, then ends it locally with a toast naming the deleted
     * group.
     */
    public final void handleGroupDeleted(String groupName) {
        com.downloader.net.SessionRequests.sendLeaveSession(pocApp.manager, activeSession.valueC);
        endSession(new StringBuilder(String.valueOf(groupName)).append("\u7ec4\u5df2\u88ab\u5220\u9664,\u4f1a\u8bdd\u7ed3\u675f")
                .toString());
    }

    /**
     * Builds the prefix for wakeup SMS texts: the configured name, a date in the format given,
     * then this user's name and id.
     */
    public final String buildWakeupHeader() {
        return "[" + displayName + " 1 " + com.velvozo.util.DateUtil.getCurrDate("yyyy-mm-dd hh:mi") + "]: "
                + userSession.contact.getDisplayName() + "(" + userSession.contact.userId + ")";
    }

    /**
     * Sends a wakeup, by server request and SMS, to every visible item in turn.
     */
    public final void notifyAllChannels() {
        for (int i = 0; i < pttData.visibleItems.size(); i++) {
            com.velvozo.protocol.TreeNode item = (com.velvozo.protocol.TreeNode) pttData.visibleItems.get(i);
            com.velvozo.util.DebugLog.logTest("CheckBoxItem Item= mypttData.allChTrue.get(i)");
            sendWakeupSms(item.id);
        }
    }

    /**
     * Marks loginState 4 before the request is queued, so onError does not reconnect during
     * logout. The login tasks are stopped even when the link is down and nothing is sent.
     */
    public final void sendLogoutRequest() {
        com.velvozo.protocol.NamedBytes item = new com.velvozo.protocol.NamedBytes();
        com.velvozo.protocol.LoginRequest request = new com.velvozo.protocol.LoginRequest();
        try {
            if (serverConnection != null && serverConnection.isConnected()) {
                item.label = String.valueOf(request.packet.sigType);
                item.data = request.buildLogin(userSession.contact.userId);
                userSession.loginState = 4;
                serverConnection.enqueue(item);
            }
        } catch (com.velvozo.protocol.ProtocolException e) {
            com.velvozo.log.Logger.log(1, "ERROR", "doMtLogout exception = " + e.getMessage());
            e.printStackTrace();
        }
        closeLoginTasks();
    }

    /**
     * History lives in a file named after appConfig.title, so each title keeps its own history;
     * saveTalkLog writes the same file.
     */
    public final void loadTalkHistory() {
        ChatUtils.loadMessageHistory(this, pocApp.getFileStreamPath("talk" + appConfig.title + ".txt"));
    }

    public final void saveTalkLog() {
        ChatUtils.saveMessageHistory(this, pocApp.getFileStreamPath("talk" + appConfig.title + ".txt"));
    }

    /**
     * Shows the next waiting prompt, in order: session invites, then call invites, then a finished
     * contact search. If the matching dialog is already shown on the current Activity, it stays
     * unless groupReturnFlag names the waiting user and that user is a known contact. A dialog
     * left on another Activity is forgotten and the prompt posted again.
     */
    public final void processPendingQueues() {
        if (pendingSessions.size() > 0 && activeSession.valueC != 0L) {
            if (DialogFactory.groupDialog != null) {
                if (DialogFactory.groupActivity == currentActivity) {
                    if (groupReturnFlag == 0L) {
                        return;
                    }
                    int i = 0;
                    com.velvozo.protocol.TimedEvent session = null;
                    while (i < pendingSessions.size()) {
                        if (((com.velvozo.protocol.TimedEvent) pendingSessions.get(i)).valueC == DialogFactory.lastMessageId) {
                            session = (com.velvozo.protocol.TimedEvent) pendingSessions.get(i);
                            break;
                        }
                        i++;
                        session = null;
                    }
                    if (session == null || groupReturnFlag != session.startValue
                            || findContact(new StringBuilder(String.valueOf(groupReturnFlag)).toString()) == null) {
                        return;
                    }
                    groupReturnFlag = 0L;
                    if (DialogFactory.groupDialog != null) {
                        DialogFactory.groupDialog.cancel();
                    }
                    DialogFactory.groupDialog = null;
                } else {
                    DialogFactory.groupDialog = null;
                }
            }
            postUiMessage(newMessage(2, 10, 0, null));
        } else if (pendingSessions.size() > 0 && activeSession.valueC == 0L) {
            if (DialogFactory.groupDialog != null) {
                if (DialogFactory.groupActivity == currentActivity) {
                    if (groupReturnFlag == 0L) {
                        return;
                    }
                    int i = 0;
                    com.velvozo.protocol.TimedEvent session = null;
                    while (i < pendingSessions.size()) {
                        if (((com.velvozo.protocol.TimedEvent) pendingSessions.get(i)).valueC == DialogFactory.lastMessageId) {
                            session = (com.velvozo.protocol.TimedEvent) pendingSessions.get(i);
                            break;
                        }
                        i++;
                        session = null;
                    }
                    if (session == null || groupReturnFlag != session.startValue
                            || findContact(new StringBuilder(String.valueOf(groupReturnFlag)).toString()) == null) {
                        return;
                    }
                    groupReturnFlag = 0L;
                    if (DialogFactory.groupDialog != null) {
                        DialogFactory.groupDialog.cancel();
                    }
                    DialogFactory.groupDialog = null;
                } else {
                    DialogFactory.groupDialog = null;
                }
            }
            postUiMessage(newMessage(2, 10, 0, null));
        } else if (pendingCalls.size() > 0) {
            if (DialogFactory.pendingInvite == null) {
                // The first waiting call is held as the current invite until a dialog handles it.
                DialogFactory.pendingInvite = (com.velvozo.protocol.NamedRecord) pendingCalls.getFirst();
            }
            if (DialogFactory.inviteDialog != null) {
                if (DialogFactory.inviteActivity == currentActivity) {
                    if (groupReturnFlag == 0L
                            || findContact(new StringBuilder(String.valueOf(DialogFactory.pendingInvite.id)).toString()) == null
                            || groupReturnFlag != DialogFactory.pendingInvite.id) {
                        return;
                    }
                    groupReturnFlag = 0L;
                    if (DialogFactory.inviteDialog != null) {
                        DialogFactory.inviteDialog.cancel();
                    }
                    DialogFactory.inviteDialog = null;
                } else {
                    DialogFactory.inviteDialog = null;
                }
            }
            postUiMessage(newMessage(2, 11, 0, null));
        } else if (pendingContactOp != null && pendingContactOp.position == 3) {
            if (DialogFactory.sessionDialog != null) {
                if (DialogFactory.sessionActivity == currentActivity) {
                    return;
                }
                DialogFactory.sessionDialog = null;
            }
            postUiMessage(newMessage(2, 126, 0, null));
        }
    }

    /**
     * Clears the current session and updates the status notification. From a multi-user screen
     * with flagB 6 it first returns to talk tab 1. The notification gets the not-logged-in text on
     * login and instruction screens or when loginState is 1; otherwise the text depends on whether
     * a session is active. Errors, such as a missing Activity, are ignored.
     */
    public final void resetSession() {
        if (activeSession.flagB == 6 && (currentScreen.equals("multiuser_session_activity") || currentScreen.equals("multiuser_session_activity"))) {
            openActivityWithExtra(currentActivity, "talk", "TALK_TAB_INDEX", String.valueOf(1));
        }
        activeSession.flagB = 0;
        activeSession.valueB = 0L;
        activeSession.startValue = 0L;
        activeSession.valueC = 0L;
        activeSession.valueD = 0L;
        activeSession.setTimestamp(0L);
        if (com.velvozo.protocol.ChatManager.members != null) {
            com.velvozo.protocol.ChatManager.members.clear();
        }
        com.velvozo.protocol.ChatManager.members = null;
        sessionFlag = 0;
        try {
            if (currentScreen != null && !currentScreen.equals("login") && !currentScreen.equals("instruction_form")) {
                if (loginState == 1) {
                    pocApp.manager.updateNotification(currentActivity, currentActivity.getApplicationContext(), displayName, "\u672a\u767b\u5f55");
                } else if (pocApp.manager.activeSession.valueC == 0L) {
                    pocApp.manager.updateNotification(currentActivity, currentActivity.getApplicationContext(), displayName, "\u5df2\u767b\u5f55");
                } else {
                    pocApp.manager.updateNotification(currentActivity, currentActivity.getApplicationContext(), displayName, "\u5bf9\u8bb2\u4e2d");
                }
            } else {
                pocApp.manager.updateNotification(currentActivity, currentActivity.getApplicationContext(), displayName, "\u672a\u767b\u5f55");
            }
        } catch (Exception e) {}
    }

    /**
     * Stops and closes the main, UDP and file links and drops all three. It then fails pending
     * uploads, clears the login flags and releases the GPS tracker. Calling it twice is harmless,
     * because each step checks for null.
     */
    public final void closeConnections() {
        if (serverConnection != null) {
            serverConnection.stop();
        }
        if (serverConnection != null && serverConnection.isConnected()) {
            serverConnection.disconnect();
            serverConnection.close();
        } else {
            try {
                if (serverConnection != null) {
                    serverConnection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        serverConnection = null;
        if (secondaryConnection != null && secondaryConnection.isConnected()) {
            secondaryConnection.disconnect();
            secondaryConnection.close();
        } else {
            try {
                if (secondaryConnection != null) {
                    secondaryConnection.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        secondaryConnection = null;
        if (fileConnection != null) {
            fileConnection.close();
            fileConnection = null;
        }
        // Failing the queued uploads also resets talkPhase, so uploads queued after reconnecting
        // open a new file link.
        clearPendingTasks();
        LoginActivity.connecting = false;
        LoginActivity.loginInProgress = false;
        userSession.loginState = 0;
        releaseRelationQuery();
    }

    /**
     * Stops the login timer and the heartbeat thread, then sets loginState to 0.
     */
    public final void closeLoginTasks() {
        if (loginTimer != null) {
            loginTimer.stopTimer();
            loginTimer = null;
        }
        if (heartbeatThread4 != null) {
            heartbeatThread4.shutdown();
            heartbeatThread4 = null;
        }
        userSession.loginState = 0;
    }

    /**
     * Writes each AppConfig field back under the key the constructor read it from, committing
     * after each put. apnset is not written here; applyConfigLine writes it.
     */
    public final void savePreferences() {
        SharedPreferences.Editor editor = prefs.edit();
        com.velvozo.protocol.AppConfig config = this.appConfig;
        editor.putString("1", com.velvozo.protocol.AppConfig.account);
        editor.commit();
        editor.putString("2", com.velvozo.protocol.AppConfig.password);
        editor.commit();
        editor.putString("4", com.velvozo.protocol.AppConfig.serverHost);
        editor.commit();
        editor.putString("5", com.velvozo.protocol.AppConfig.serverPort);
        editor.commit();
        editor.putBoolean("10", com.velvozo.protocol.AppConfig.loggedIn);
        editor.commit();
        editor.putBoolean("11", com.velvozo.protocol.AppConfig.autoReconnect);
        editor.commit();
        editor.putBoolean("12", com.velvozo.protocol.AppConfig.keepAlive);
        editor.commit();
        editor.putInt("13", config.priority);
        editor.commit();
        editor.putString("3", config.token);
        editor.commit();
        editor.putInt("6", config.status);
        editor.commit();
        editor.putInt("7", com.velvozo.protocol.AppConfig.connectCount);
        editor.commit();
        editor.putInt("8", com.velvozo.protocol.AppConfig.retryCount);
        editor.commit();
        editor.putInt("9", com.velvozo.protocol.AppConfig.sendCount);
        editor.commit();
        editor.putString("tel2Wakeup", com.velvozo.protocol.AppConfig.version);
        editor.commit();
        editor.putString("smsWakeup", config.remark);
        editor.commit();
        editor.putString("downloadstr", config.key);
        editor.commit();
    }

    /**
     * The file gets an extra ">" after serializeMessages, so two tasks A and B are saved as
     * "2>B>A>>" in GBK. Errors are printed and the stream is closed in all cases.
     */
    public final void saveSendFile() {
        File fileStreamPath = pocApp.getFileStreamPath("sendfile" + appConfig.title + ".txt");
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(fileStreamPath);
            stream.write(new StringBuilder(String.valueOf(serializeMessages())).append(">")
                    .toString().getBytes("GBK"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Empties and drops the per-instance lists and stops the send thread, but only empties the
     * static caches, so initCollections can refill them.
     */
    public final void clearAllLists() {
        if (contactTree != null) {
            contactTree.children.clear();
            contactTree.children = null;
        }
        contactTree = null;
        if (ignoreList != null) {
            ignoreList.clear();
            ignoreList = null;
        }
        if (pendingRecords != null) {
            pendingRecords.clear();
            pendingRecords = null;
        }
        if (pendingCalls != null) {
            pendingCalls.clear();
            pendingCalls = null;
        }
        if (pendingSessions != null) {
            pendingSessions.clear();
            pendingSessions = null;
        }
        if (historyList != null) {
            historyList.clear();
            historyList = null;
        }
        if (sendQueue != null) {
            sendQueue.clear();
            sendQueue = null;
        }
        if (groupList != null) {
            for (int i = 0; i < groupList.size(); i++) {
                if (((com.velvozo.protocol.GroupInfo) groupList.get(i)).members != null) {
                    ((com.velvozo.protocol.GroupInfo) groupList.get(i)).members.clear();
                }
            }
            groupList.clear();
            groupList = null;
        }
        if (messageList != null) {
            messageList.clear();
            messageList = null;
            if (sendFileThread != null) {
                sendFileThread.shutdown();
            }
            sendFileThread = null;
        }
        if (userCache != null) {
            userCache.clear();
        }
        if (telMap != null) {
            telMap.clear();
        }
        if (statusCache != null) {
            statusCache.clear();
        }
    }

    /**
     * Shuts the manager down: saves preferences first while appConfig still exists, stops audio
     * threads and codecs, and closes connections before the lists are dropped, since
     * closeConnections reads sendQueue and messageList. After it returns, activeSession, appConfig
     * and prefs are null, and the object must not be used again.
     */
    public final void release() {
        savePreferences();
        try {
            if (voicePlayer != null && voicePlayer.isRunning()) {
                voicePlayer.stopThread();
            }
            if (audioTrack != null) {
                // A play state of 1 is PLAYSTATE_STOPPED, so stop is called only on a track that
                // is playing or paused.
                if (audioTrack.getPlayState() != 1) {
                    audioTrack.stop();
                }
                audioTrack.release();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (audioEncoder != null) {
                audioEncoder.close();
            }
            if (audioDecoder != null) {
                audioDecoder.close();
            }
            if (voiceRecorder != null && voiceRecorder.isRunning()) {
                voiceRecorder.stopThread();
            }
            if (audioCapture != null && audioCapture.isRunning()) {
                audioCapture.stopThread();
            }
            audioEncoder = null;
            audioDecoder = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeConnections();
        if (loginTimer != null) {
            loginTimer.stopTimer();
            loginTimer = null;
        }
        if (heartbeatThread4 != null) {
            heartbeatThread4.shutdown();
            heartbeatThread4 = null;
        }
        if (avatarBitmap != null) {
            avatarBitmap = null;
        }
        if (iconBitmaps != null) {
            for (int i = 0; i < 7; i++) {
                iconBitmaps[i] = null;
            }
            iconBitmaps = null;
        }
        if (voiceQueue != null) {
            voiceQueue.clear();
            voiceQueue = null;
        }
        if (pendingTasks != null) {
            pendingTasks.clear();
            pendingTasks = null;
        }
        if (pendingNotices != null) {
            pendingNotices.clear();
            pendingNotices = null;
        }
        activeSession = null;
        clearAllLists();
        if (intentCache != null) {
            if (intentCache.intents != null) {
                intentCache.intents.clear();
                intentCache.intents = null;
            }
            intentCache = null;
        }
        currentScreen = null;
        prefs = null;
        appConfig = null;
    }

    /**
     * Decodes the bitmap on first use and returns the same object afterwards; getFileDownBitmap
     * works the same way.
     */
    public final Bitmap getFileMaxBitmap() {
        if (fileMaxBitmap == null) {
            fileMaxBitmap = BitmapFactory.decodeResource(pocApp.getResources(), R.drawable.file_max);
        }
        return fileMaxBitmap;
    }

    public final Bitmap getFileDownBitmap() {
        if (fileDownBitmap == null) {
            fileDownBitmap = BitmapFactory.decodeResource(pocApp.getResources(), R.drawable.file_down);
        }
        return fileDownBitmap;
    }

    /**
     * Resets the active send count, loads saved transfers from this title's send file, and starts
     * the send thread.
     */
    public final void loadLocalData() {
        activeSendCount = 0;
        ChatUtils.loadContacts(pocApp.getFileStreamPath("sendfile" + pocApp.manager.appConfig.title + ".txt"));
        sendFileThread = new GcThread(this);
    }

    /**
     * Posts UI message 9962 only when messageList is not empty and currentScreen equals the text
     * compared here.
     */
    @Override
    public final void onFinish() {
        if (messageList != null && messageList.size() > 0 && pocApp.manager.currentScreen.equals("public final static String")) {
            postUiMessage(newMessage(1, 9962, 9962, null));
        }
    }
}
