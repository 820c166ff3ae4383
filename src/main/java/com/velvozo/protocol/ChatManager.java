/*
 * Keeps a chat client's per-user state: session participants, a contact tree for picking targets,
 * message conversations with their recent-chat summary, user notes, avatar records and pending
 * file-transfer tasks. The constructor loads the stored lists from GBK text files named after the
 * current user id, and saveAll and saveUserNote write them back; each file holds a count line
 * followed by one entry per line. Incoming and outgoing messages go through findGroupFor or
 * findOrCreateGroup to pick a RecordList. appendMessage then adds the record, and
 * updateMessageState moves that conversation to the front of the recent list. Several lists are
 * static, so every instance shares them and each new instance replaces them.
 */
package com.velvozo.protocol;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;

import com.mellefen.ui.ChatUtils;
import com.mellefen.ui.R;
import com.mellefen.ui.AppState;
import com.downloader.net.SessionRequests;
import com.velvozo.util.DateUtil;
import com.velvozo.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public final class ChatManager {
    /**
     * Participants of the active session, shared statically; null until initMembers runs, a case
     * that findMember and isVisibleItem both handle.
     */
    public static List members;
    /**
     * ContactRecord notes keyed by user id, loaded from the user-note file and rewritten as a
     * whole by saveUserNote.
     */
    public static Vector userNotes;
    /**
     * Avatar entries searched by user id in findRecord and updateRecord; replaced by an empty
     * vector on each construction.
     */
    public static Vector records;
    public static Vector pendingItems;
    /**
     * Per-session list of participant ids, kept in step with members while a flagB 6 session is
     * active and saved after each addition.
     */
    private static CallRecordStore callRecordStore;
    public ListReply info;
    /**
     * Time in milliseconds of the last separator entry; starting at 0 makes the first
     * appendMessage always insert one.
     */
    private long lastSendTime;
    private AppState app;
    /**
     * All loaded or created conversations, one RecordList per id and type pair, each saved to its
     * own file by saveAll.
     */
    private List messageGroups;
    public int pendingState = 0;
    public int selectedIndex = -1;
    public String lastText = "";
    public String title;
    /**
     * Target id passed to the most recent openChat call.
     */
    private long selectedId;
    /**
     * Own user id, copied once at construction.
     */
    private long myId;
    /**
     * Recent-chat summary ordered newest first by updateMessageState, holding a count per
     * conversation; getMessageGroup and removeMessage index into it.
     */
    private List recentList;
    /**
     * Root of the picker tree: type 1 children are contacts, type 0 children are groups holding
     * type 1 member nodes.
     */
    public TreeNode rootItem;
    /**
     * Nodes marked active for the current picker, kept free of duplicate id and type pairs by
     * addVisibleItem.
     */
    public Vector visibleItems;
    private boolean recording = false;
    /**
     * Path of the voice file for the recording in progress, set by startRecording and read by
     * stopRecording.
     */
    public String recordPath;
    /**
     * Pending transfer tasks; created before loadSendFiles runs so stored tasks can be added back
     * to it.
     */
    public TransferThread sendFileList;
    /**
     * Picker filter mode used by isVisibleItem; 10 matches none of modes 1, 2 or 3, so until
     * openChat runs only contacts with online state 2 pass.
     */
    public int chatMode;

    /**
     * Builds the lists before the load methods fill them; the static vectors are replaced, so
     * whatever an earlier instance stored there is dropped. The session contact must already be
     * set, since myId and every file name derive from its user id.
     */
    public ChatManager(AppState controller) {
        this.app = controller;
        this.sendFileList = new TransferThread(this.app);
        this.messageGroups = new ArrayList();

        this.recentList = new ArrayList();
        userNotes = new Vector();
        records = new Vector();
        this.myId = controller.userSession.contact.userId;
        this.rootItem = new TreeNode(0, 0);
        this.visibleItems = new Vector();
        pendingItems = new Vector();
        callRecordStore = new CallRecordStore();

        // Each loader catches its own failures, so a missing or malformed file leaves that list
        // empty or partly filled without stopping the later loaders.
        loadMessages();
        loadRecords();
        loadSendFiles();
        loadUserNotes();

        this.lastSendTime = 0;
        this.chatMode = 10;
    }


    /**
     * Resets the shared member list and seeds it with the own user id through addMember, so the
     * session-record update and contact lookup also run for it. Any failure is swallowed.
     */
    public final void initMembers() {
        try {
            if (members == null) {
                members = new ArrayList();
            } else {
                members.clear();
            }

            SessionUserInfo sessionUserInfo = new SessionUserInfo();
            sessionUserInfo.userId = this.myId;
            this.addMember(sessionUserInfo);
        } catch (Exception ex) {
        }
    }

    /**
     * Adds a participant unless its id is zero or negative. When the active session has flagB 6,
     * the call-record store is switched to that session's valueC, rebuilt from members when it
     * lags behind, and saved. An id with no known contact triggers a user-info request. Exceptions
     * are swallowed, so a failed step keeps the changes made before it.
     */
    public final synchronized void addMember(SessionUserInfo sessionUserInfo) {
        try {
            SessionUserInfo member = findMember(sessionUserInfo.userId);
            if (member == null) {
                if (sessionUserInfo.userId > 0L) {
                    ChatManager.members.add(sessionUserInfo);
                    // Only flagB 6 sessions track participants in the call-record store.
                    if (this.app.activeSession.flagB == 6) {
                        CallRecordStore callRecordStore = ChatManager.callRecordStore;
                        long valueC = this.app.activeSession.valueC;
                        List members2 = ChatManager.members;
                        // A different session id means the stored records belong to another
                        // session, so they are dropped before the rebuild check.
                        if (valueC != callRecordStore.userId) {
                            callRecordStore.userId = valueC;
                            callRecordStore.records.clear();
                        }
                        // Rebuilt only when it holds fewer entries than members. The rebuild
                        // creates fresh UserInfo objects carrying only the id, replacing any
                        // earlier ones.
                        if (callRecordStore.records.size() < members2.size()) {
                            callRecordStore.records.clear();
                            for (int i = 0; i < members2.size(); ++i) {
                                SessionUserInfo sessionUserInfo2 = (SessionUserInfo) members2.get(i);
                                UserInfo record = new UserInfo(sessionUserInfo2.userId);
                                callRecordStore.records.add(record);
                            }
                        }

                        // Saved after every qualifying add, even when no rebuild happened.
                        ChatManager.callRecordStore.saveRecords(AppState.pocApp);
                    }

                    // The contact cache is looked up by the id as a decimal string.
                    UserInfo contact = AppState.findContact("" + sessionUserInfo.userId);
                    if (contact == null) {
                        SessionRequests.sendGroupUserInfoRequest(this.app, sessionUserInfo.userId);
                    }
                }
            } else {
                // For an id already present only status and userType are copied; updating in place
                // keeps the stored object, so other holders of it see the new values.
                member.status = sessionUserInfo.status;
                member.userType = sessionUserInfo.userType;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Linear search of members by user id; returns null when the list is null or empty, has no
     * match, or a lookup throws.
     */
    public static SessionUserInfo findMember(long l) {
        try {
            if (members == null || members.size() <= 0) {
                return null;
            }

            for (int i = 0; i < members.size(); ++i) {
                if (l == ((SessionUserInfo) members.get(i)).userId) {
                    return (SessionUserInfo) members.get(i);
                }
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * When both ids are equal the whole member list is emptied; otherwise only the first entry
     * whose id is l is removed. Failures, including a null list, are swallowed.
     */
    public final synchronized void removeMember(long l, long l2) {
        try {
            if (l == l2) {
                while (members.size() > 0) {
                    members.remove(0);
                }
            } else {
                for (int i = 0; i < members.size(); ++i) {
                    if (l == ((SessionUserInfo) members.get(i)).userId) {
                        members.remove(i);
                        return;
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Picks the conversation id for an event: valueC for flagB 6, valueB for flagB 2, and
     * otherwise the other party. For example with myId 100, startValue 100 and valueB 200 it gives
     * 200; with startValue 300 it gives 300.
     */
    public final long getTargetId(TimedEvent timedEvent) {
        return timedEvent.flagB == 6 ? timedEvent.valueC : (timedEvent.flagB == 2 ? timedEvent.valueB : (timedEvent.startValue == this.myId ? timedEvent.valueB : timedEvent.startValue));
    }

    public final int getMessageIndex(TimedEvent timedEvent) {
        // Gives the conversation type that findGroupFor uses for the same event: 6 or 2 when flagB
        // is one of those, else 1 when the other party's id is zero and 0 otherwise. With myId
        // 100, startValue 100 and valueB 0 the result is 1; with valueB 200 it is 0.
        return (int) (timedEvent.flagB == 6 ? timedEvent.flagB : (timedEvent.flagB == 2 ? timedEvent.flagB : (timedEvent.startValue == this.myId ? ((timedEvent.valueB == 0L) ? 1 : 0) : (int) ((timedEvent.startValue == 0L) ? 1 : 0))));
    }

    /**
     * Every session, whatever its type, is shown on the talk screen.
     */
    public final String getScreenFor(TimedEvent timedEvent) {
        return "talk_session";
    }

    /**
     * The talk screen reads its "id;type;name" item under this key; id and type are what
     * getTargetId and getMessageIndex give for the session.
     */
    public final String getExtraKeyFor(TimedEvent timedEvent) {
        return "TALK_SESSION_ITEM";
    }

    /**
     * Type 0 nodes are named from the session found by ChatUtils.findSessionById, other nodes from
     * the contact's display name; both lookups are expected to find an entry.
     */
    public final String getItemName(TreeNode treeNode) {
        return (treeNode.type == 0) ? ChatUtils.findSessionById(this.app, treeNode.id).groupName : AppState.findContact("" + treeNode.id).getDisplayName();
    }

    /**
     * Group nodes get one of two bundled drawables depending on whether the session's groupType is
     * 0; contact nodes use the contact's avatar. The drawable is decoded again on every call.
     */
    public final Bitmap getItemBitmap(TreeNode treeNode) {
        if (treeNode.type == 0) {
            return (ChatUtils.findSessionById(this.app, treeNode.id).groupType == 0) ? BitmapFactory.decodeResource(AppState.pocApp.getResources(), R.drawable.sysgroup) : BitmapFactory.decodeResource(AppState.pocApp.getResources(), R.drawable.group);
        }
        return AppState.findContact("" + treeNode.id).getAvatar();
    }

    /**
     * Adds one user, given as a decimal id string, to the existing picker tree without clearing
     * it. A visible match becomes a direct contact node for each matching history entry and a
     * member node under every group that lists the user. The mode stored by the last openChat
     * decides visibility; a non-numeric string throws NumberFormatException.
     */
    public final void refreshItems(String s) {
        long long1 = Long.parseLong(s);
        for (int i = 0; i < this.app.historyList.size(); ++i) {
            if (((RelationUserInfoResponse) this.app.historyList.get(i)).userId == long1) {
                TreeNode treeNode = new TreeNode(1, ((RelationUserInfoResponse) this.app.historyList.get(i)).userId);
                if (this.isVisibleItem(treeNode, this.chatMode)) {
                    this.rootItem.addChild(treeNode);
                }
            }
        }
        for (int j = 0; j < this.app.groupList.size(); ++j) {
            // Looks for an existing group node with this id so the member is added to it rather
            // than to a second copy.
            TreeNode treeNode2 = this.rootItem;
            long groupId = ((GroupInfo) this.app.groupList.get(j)).groupId;
            boolean isNew = false;
            TreeNode treeNode3 = null;
            for (int k = 0; k < treeNode2.children.size(); ++k) {
                TreeNode child = (TreeNode) treeNode2.children.get(k);
                if (child.type == 0 && child.id == groupId) {
                    treeNode3 = child;
                    break;
                }
            }

            if (treeNode3 == null) {
                treeNode3 = new TreeNode(0, ((GroupInfo) this.app.groupList.get(j)).groupId);
                isNew = true;
            }

            GroupInfo groupInfo = (GroupInfo) this.app.groupList.get(j);
            for (int l = 0; l < groupInfo.members.size(); ++l) {
                if (((GroupUserInfoReply) groupInfo.members.get(l)).userId == long1) {
                    TreeNode treeNode4 = new TreeNode(1, ((GroupUserInfoReply) groupInfo.members.get(l)).userId);
                    if (this.isVisibleItem(treeNode4, this.chatMode)) {
                        treeNode3.addChild(treeNode4);
                    }
                }
            }

            // only groups not yet in the tree are attached here
            if (treeNode3.children.size() > 0 && isNew) {
                this.rootItem.addChild(treeNode3);
            }
        }
    }

    /**
     * Removes nodes with the given id from the tree and from visibleItems; the id string must
     * parse as a long.
     */
    public final void removeItem(String s) {
        long long1 = Long.parseLong(s);
        this.rootItem.removeNode(long1);
        for (int i = 0; i < this.visibleItems.size(); ++i) {
            if (((TreeNode) this.visibleItems.get(i)).id == long1) {
                this.visibleItems.remove(i);
                // Steps back after a removal because the next element shifts into this index.
                --i;
            }
        }
    }

    /**
     * The own id is never visible. Mode 1 admits contacts with online state 1, and mode 2 admits
     * everyone. Mode 3 admits online state 2 contacts not already in members, and any other mode
     * admits online state 2. Every branch except mode 2 needs the contact lookup to succeed.
     */
    private boolean isVisibleItem(TreeNode treeNode, int n) {
        if (treeNode.id != this.myId) {
            if (n == 1) {
                if (AppState.findContact("" + treeNode.id).getOnlineState() == 1) {
                    return true;
                }
            } else {
                if (n == 2) {
                    return true;
                }
                if (n == 3) {
                    if (AppState.findContact("" + treeNode.id).getOnlineState() == 2) {
                        // With members still null, every online state 2 contact is admitted in
                        // mode 3.
                        if (members != null) {
                            for (int i = 0; i < members.size(); ++i) {
                                if (((SessionUserInfo) members.get(i)).userId == treeNode.id) {
                                    return false;
                                }
                            }
                            return true;
                        }
                        return true;
                    }
                } else if (AppState.findContact("" + treeNode.id).getOnlineState() == 2) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Rebuilds the picker for the action label s and target id l: the label picks the filter mode,
     * and visible history contacts become direct children. Each group becomes a child only if at
     * least one member passes. Any node whose id equals l is marked active and added once to
     * visibleItems. The mode and target are stored before the matching screen is opened.
     */
    public final void openChat(Activity activity, String s, long l) {
        int mode;
        // These three labels select mode 2, which shows all contacts; unmatched labels fall back
        // to mode 0.
        if (s.equals("发送图片") || s.equals("发送文件") || s.equals("发短信")) {
            mode = 2;
        } else if (s.equals("唤醒")) {
            mode = 1;
        } else if (s.equals("组建多人会话")) {
            mode = 3;
        } else {
            mode = 0;
        }
        // Clearing first keeps a repeated call from stacking old nodes under the root.
        this.rootItem.children.clear();
        this.visibleItems.clear();
        for (int i = 0; i < this.app.historyList.size(); ++i) {
            TreeNode treeNode = new TreeNode(1, ((RelationUserInfoResponse) this.app.historyList.get(i)).userId);
            if (this.isVisibleItem(treeNode, mode)) {
                if (treeNode.id == l) {
                    treeNode.active = true;
                    this.addVisibleItem(treeNode);
                }
                this.rootItem.addChild(treeNode);
            }
        }
        for (int j = 0; j < this.app.groupList.size(); ++j) {
            // A fresh group node per group; it is attached only after its members have been
            // filtered.
            TreeNode treeNode2 = new TreeNode(0, ((GroupInfo) this.app.groupList.get(j)).groupId);
            GroupInfo groupInfo = (GroupInfo) this.app.groupList.get(j);
            for (int k = 0; k < groupInfo.members.size(); ++k) {
                TreeNode treeNode3 = new TreeNode(1, ((GroupUserInfoReply) groupInfo.members.get(k)).userId);
                if (this.isVisibleItem(treeNode3, mode)) {
                    if (treeNode3.id == l) {
                        treeNode3.active = true;
                        this.addVisibleItem(treeNode3);
                    }
                    treeNode2.addChild(treeNode3);
                }
            }
            if (treeNode2.children.size() > 0) {
                this.rootItem.addChild(treeNode2);
            }
        }

        this.chatMode = mode;
        this.selectedId = l;
        // The two mode labels open the multi-member form with the mode number as extra; any other
        // label is passed through to the content form.
        if (s.equals("唤醒")) {
            this.app.openActivityWithExtra(activity, "muti_main_form", "muti_main_form", String.valueOf(1));
        } else {
            if (s.equals("组建多人会话")) {
                this.app.openActivityWithExtra(activity, "muti_main_form", "muti_main_form", String.valueOf(3));
            } else {
                this.app.openActivityWithExtra(activity, "show_content_form", "show_content_form", s);
            }
        }
    }

    /**
     * Returns the live list, so callers' changes alter what saveAll writes.
     */
    public final List getRecentList() {
        return this.recentList;
    }

    /**
     * Storage file names carry the own user id so each account on the device keeps separate lists.
     */
    private String getSendFileName() {
        return "sendandgetfile" + this.app.userSession.contact.userId + ".txt";
    }

    private String getRecordFileName() {
        return "RecordList" + this.app.userSession.contact.userId + ".txt";
    }

    private String getRecordListFileName() {
        return "RecordListno" + this.app.userSession.contact.userId + ".txt";
    }

    /**
     * Writes the task count and then each task description, GBK encoded; errors are printed and
     * the file may be left partly written. The stream is closed in finally even after a failure.
     */
    private void saveSendFiles() {
        File fileStreamPath = AppState.pocApp.getFileStreamPath(this.getSendFileName());
        DataOutputStream dataOutputStream2;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream2 = new DataOutputStream(new FileOutputStream(fileStreamPath));
            dataOutputStream = dataOutputStream2;
            dataOutputStream2.write((this.sendFileList.getTaskCount() + "\r\n").getBytes("GBK"));
            for (int i = 0; i < this.sendFileList.getTaskCount(); ++i) {
                dataOutputStream2.write(this.sendFileList.getTaskDescription(i).getBytes("GBK"));
            }
            dataOutputStream2.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ex4) {
                }
            }
        }
    }

    /**
     * Same count-then-entries layout for the recent list; loadRecords reads it back.
     */
    private void saveRecordList() {
        File fileStreamPath = AppState.pocApp.getFileStreamPath(this.getRecordListFileName());
        DataOutputStream dataOutputStream2;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream2 = new DataOutputStream(new FileOutputStream(fileStreamPath));
            dataOutputStream = dataOutputStream2;
            dataOutputStream2.write((this.recentList.size() + "\r\n").getBytes("GBK"));
            for (int i = 0; i < this.recentList.size(); ++i) {
                dataOutputStream2.write(((RecordList) this.recentList.get(i)).toLine().getBytes("GBK"));
            }
            dataOutputStream2.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ex4) {
                }
            }
        }
    }

    /**
     * Reads the conversation index, then fills each conversation from its own file named by
     * getFileName. The first line gives the count n and entries are taken from the next n lines,
     * so a count larger than the lines present throws and ends the load with earlier entries kept.
     * Entries whose getCount is -1 are skipped.
     */
    private void loadMessages() {
        try {
            Vector splitToVector = StringUtils.splitToVector(readFileText(AppState.pocApp.getFileStreamPath(this.getRecordFileName())), "\r\n");
            int n = 0;
            if (splitToVector.size() > 0) {
                n = Integer.parseInt((String) splitToVector.elementAt(0));
            }
            for (int i = 0; i < n; ++i) {
                RecordList recordList = new RecordList((String) splitToVector.elementAt(i + 1));
                if (recordList.getCount() != -1) {
                    recordList.parseRecords(readFileText(AppState.pocApp.getFileStreamPath(recordList.getFileName(AppState.pocApp))));
                    this.messageGroups.add(recordList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores transfer tasks from the stored lines, one addTaskFromUrl call per entry.
     */
    private void loadSendFiles() {
        try {
            Vector splitToVector = StringUtils.splitToVector(readFileText(AppState.pocApp.getFileStreamPath(this.getSendFileName())), "\r\n");
            int n = 0;
            if (splitToVector.size() > 0) {
                n = Integer.parseInt((String) splitToVector.elementAt(0));
            }
            for (int i = 0; i < n; ++i) {
                this.sendFileList.addTaskFromUrl((String) splitToVector.elementAt(i + 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores the recent list from its own file; unlike loadMessages it reads no per-conversation
     * records.
     */
    private void loadRecords() {
        try {
            Vector splitToVector = StringUtils.splitToVector(readFileText(AppState.pocApp.getFileStreamPath(this.getRecordListFileName())), "\r\n");
            int n = 0;
            if (splitToVector.size() > 0) {
                n = Integer.parseInt((String) splitToVector.elementAt(0));
            }
            for (int i = 0; i < n; ++i) {
                RecordList recordList = new RecordList((String) splitToVector.elementAt(i + 1));
                if (recordList.getCount() != -1) {
                    this.recentList.add(recordList);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores user notes, skipping entries whose parsed userId is -1.
     */
    private void loadUserNotes() {
        try {
            Vector splitToVector = StringUtils.splitToVector(readFileText(AppState.pocApp.getFileStreamPath(this.getUserNoteFileName())), "\r\n");
            int n = 0;
            if (splitToVector.size() > 0) {
                n = Integer.parseInt((String) splitToVector.elementAt(0));
            }
            for (int i = 0; i < n; ++i) {
                ContactRecord item = new ContactRecord((String) splitToVector.elementAt(i + 1));
                if (item.userId != -1L) {
                    userNotes.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes the conversation index, then each conversation's own file, then the recent list and
     * transfer tasks. A failure writing the index is printed and the later writes still run. User
     * notes are saved by saveUserNote instead.
     */
    public final void saveAll() {
        File fileStreamPath = AppState.pocApp.getFileStreamPath(this.getRecordFileName());
        DataOutputStream dataOutputStream2;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream2 = new DataOutputStream(new FileOutputStream(fileStreamPath));
            dataOutputStream = dataOutputStream2;
            dataOutputStream2.write((this.messageGroups.size() + "\r\n").getBytes("GBK"));
            for (int i = 0; i < this.messageGroups.size(); ++i) {
                dataOutputStream2.write(((RecordList) this.messageGroups.get(i)).toLine().getBytes("GBK"));
            }
            dataOutputStream2.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ex4) {
                }
            }
        }

        for (int j = 0; j < this.messageGroups.size(); ++j) {
            ((RecordList) this.messageGroups.get(j)).save(AppState.pocApp);
        }

        this.saveRecordList();
        this.saveSendFiles();
    }

    private String getUserNoteFileName() {
        return "userreadmeList" + this.app.userSession.contact.userId + ".txt";
    }

    /**
     * Updates the note in memory only; nothing is written until saveUserNote. An existing entry
     * gets the trimmed text, while a new entry receives s as passed.
     */
    public static void putUserNote(long l, String s) {
        int i;
        for (i = 0; i < userNotes.size(); ++i) {
            ContactRecord contactRecord = (ContactRecord) userNotes.get(i);
            if (contactRecord.userId == l) {
                contactRecord.name = s.trim();
                break;
            }
        }
        // The loop runs to the end only when no entry matched.
        if (i == userNotes.size()) {
            ContactRecord contactRecord2 = new ContactRecord(l, s);
            userNotes.add(contactRecord2);
        }
    }

    /**
     * Returns null when the user has no note.
     */
    public static String getUserNote(long l) {
        for (int i = 0; i < userNotes.size(); ++i) {
            ContactRecord contactRecord = (ContactRecord) userNotes.get(i);
            if (contactRecord.userId == l) {
                return contactRecord.name;
            }
        }
        return null;
    }

    /**
     * Same update as putUserNote, then the whole note list is rewritten to the user-note file with
     * a count line first.
     */
    public final void saveUserNote(long l, String s) {
        int i = 0;
        while (i < userNotes.size()) {
            ContactRecord contactRecord = (ContactRecord) userNotes.get(i);
            if (contactRecord.userId == l) {
                contactRecord.name = s.trim();
                break;
            }
            ++i;
        }
        if (i == userNotes.size()) {
            ContactRecord contactRecord2 = new ContactRecord(l, s);
            userNotes.add(contactRecord2);
        }
        File fileStreamPath = AppState.pocApp.getFileStreamPath(this.getUserNoteFileName());
        DataOutputStream dataOutputStream2;
        DataOutputStream dataOutputStream = null;
        try {
            dataOutputStream2 = new DataOutputStream(new FileOutputStream(fileStreamPath));
            dataOutputStream = dataOutputStream2;
            dataOutputStream2.write((userNotes.size() + "\r\n").getBytes("GBK"));
            for (int j = 0; j < userNotes.size(); ++j) {
                dataOutputStream2.write(((ContactRecord) userNotes.get(j)).toString().getBytes("GBK"));
            }
            dataOutputStream2.flush();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException ex4) {
                }
            }
        }
    }

    /**
     * Sets flags on every record in every conversation whose lastModified equals l, so more than
     * one record can change. The talk screen is told to refresh only when it is current.
     */
    public final void setMessageStatus(long l, int flags) {
        for (int i = 0; i < this.messageGroups.size(); ++i) {
            RecordList recordList = (RecordList) this.messageGroups.get(i);
            for (int j = 0; j < recordList.getRecordCount(); ++j) {
                LocalFileRecord record = (LocalFileRecord) recordList.getRecord(j);
                if (record.lastModified == l) {
                    record.flags = flags;
                }
            }
        }
        if (this.app.currentScreen.equals("talk_session")) {
            Message message = new Message();
            message.what = 19;
            AppState.postUiMessage(message);
        }
    }

    /**
     * Only acts for an event with a nonzero valueC; the path is stored as a type 0 record from the
     * own user in that event's conversation.
     */
    public final void sendPathMessage(TimedEvent timedEvent, String path) {
        if (timedEvent.valueC != 0L) {
            RecordList messageGroup = this.findGroupFor(timedEvent);
            // The time text comes from the default-locale date string.
            LocalFileRecord localFileRecord2 = new LocalFileRecord(this.app.userSession.contact.userId, 0, path, "path", Calendar.getInstance().getTime().toLocaleString());
            this.appendMessage(messageGroup.getId(), messageGroup.getType(), localFileRecord2);
        }
    }

    /**
     * Marks every type 4 record with this remote path as state 0 across all conversations, then
     * refreshes the talk screen if shown. Type 4 is the type stopRecording gives recordings.
     */
    public final void markVoiceRead(String remotePath) {
        for (int i = 0; i < this.messageGroups.size(); ++i) {
            RecordList recordList = (RecordList) this.messageGroups.get(i);
            for (int j = 0; j < recordList.getRecordCount(); ++j) {
                LocalFileRecord localFileRecord = (LocalFileRecord) recordList.getRecord(j);
                if (localFileRecord.getType() == 4 && localFileRecord.getRemotePath().equals(remotePath)) {
                    localFileRecord.setState(0);
                }
            }
        }
        if (this.app.currentScreen.equals("talk_session")) {
            Message message = new Message();
            message.what = 19;
            AppState.postUiMessage(message);
        }
    }

    public final RecordList findGroupFor(TimedEvent timedEvent) {
        // Chooses the conversation for an event by the same rules as getTargetId and
        // getMessageIndex, creating it if needed. Example: myId 100, flagB 0 and startValue 300
        // give the type 0 conversation for 300; startValue 0 gives type 1 with id 0.
        return (timedEvent.flagB == 6) ? this.findOrCreateGroup(timedEvent.valueC, timedEvent.flagB) : ((timedEvent.flagB == 2) ? this.findOrCreateGroup(timedEvent.valueB, timedEvent.flagB) : ((timedEvent.startValue == this.myId) ? ((timedEvent.valueB == 0L) ? this.findOrCreateGroup(timedEvent.valueB, 1) : this.findOrCreateGroup(timedEvent.valueB, 0)) : ((timedEvent.startValue != 0L) ? this.findOrCreateGroup(timedEvent.startValue, 0) : this.findOrCreateGroup(timedEvent.startValue, 1))));
    }

    /**
     * Returns the first conversation with this id and type, or creates and registers a new one.
     * The title is the contact's display name for type 0, the group's name from groupList for type
     * 2, and a fixed label otherwise, with fixed fallbacks for an unknown contact or group. It
     * never returns null.
     */
    public final RecordList findOrCreateGroup(long l, int n) {
        RecordList recordList = null;
        for (int i = 0; i < this.messageGroups.size(); ++i) {
            recordList = (RecordList) this.messageGroups.get(i);
            if (recordList.getId() == l && recordList.getType() == n) {
                break;
            }
            // Reset so that running off the end of the loop leaves null, marking no match.
            recordList = null;
        }
        if (recordList == null) {
            String s2 = null;
            if (n == 0) {
                UserInfo contact = AppState.findContact("" + l);
                s2 = "未知人员";
                if (contact != null) {
                    s2 = contact.getDisplayName();
                }
            } else {
                if (n == 2) {
                    for (int j = 0; j < this.app.groupList.size(); ++j) {
                        GroupInfo groupInfo = (GroupInfo) this.app.groupList.get(j);
                        if (groupInfo.groupId == l) {
                            s2 = groupInfo.groupName;
                            break;
                        }
                    }
                    if (s2 == null) {
                        s2 = "未知组";
                    }
                } else {
                    s2 = "多人会话";
                }
            }
            recordList = new RecordList(l, n, s2);
            this.messageGroups.add(recordList);
        }
        return recordList;
    }

    /**
     * Drops every conversation and recent entry except the one for the active session. With a
     * valueC of 0 the keep key is -1 and -1, so both lists are emptied unless an entry has that id
     * and type. Nothing is saved here.
     */
    public final void removeCurrentGroup() {
        // Determine current group to keep (if any)
        long keepId = -1;
        int keepType = -1;
        if (this.app.activeSession.valueC != 0L) {
            RecordList currentGroup = this.findGroupFor(this.app.activeSession);
            keepId = currentGroup.getId();
            keepType = currentGroup.getType();
        }

        // Remove all messageGroups except the current keep group
        for (int i = 0; i < this.messageGroups.size(); ) {
            RecordList list = (RecordList) this.messageGroups.get(i);
            if (list.getId() == keepId && list.getType() == keepType) {
                i++;
            } else {
                this.messageGroups.remove(i);
                // do not increment i here because items shifted left
            }
        }

        // Remove recentList entries except keep group
        for (int i = 0; i < this.recentList.size(); ) {
            RecordList list = (RecordList) this.recentList.get(i);
            if (list.getId() == keepId && list.getType() == keepType) {
                i++;
            } else {
                this.recentList.remove(i);
            }
        }
    }

    /**
     * Adds a record to the conversation for id l and type n, then moves that conversation to the
     * front of the recent list with its new count. Example: with lastSendTime at 0 the first call
     * adds a type 5 date entry and the record; a call 200000 ms after that separator adds only the
     * record.
     */
    public final void appendMessage(long l, int n, LocalFileRecord localFileRecord) {
        long n2 = System.currentTimeMillis();
        // a time separator entry is inserted when the last one is five minutes old or more
        if (n2 - this.lastSendTime < 300000L) {
            RecordList orCreateGroup = this.findOrCreateGroup(l, n);
            orCreateGroup.addRecord(localFileRecord);
            updateMessageState(l, n, orCreateGroup.getCount());
        } else {
            this.lastSendTime = n2;
            String currDate = DateUtil.getCurrDate("yyyy-mm-dd hh:mi");
            LocalFileRecord localFileRecord2 = new LocalFileRecord(l, 5, currDate, "", Calendar.getInstance().getTime().toLocaleString());
            RecordList orCreateGroup2 = this.findOrCreateGroup(l, n);
            orCreateGroup2.addRecord(localFileRecord2);
            orCreateGroup2.addRecord(localFileRecord);
            updateMessageState(l, n, orCreateGroup2.getCount());
        }
    }

    /**
     * Public alias of findOrCreateGroup.
     */
    public final RecordList getOrCreateGroup(long l, int n){
        return findOrCreateGroup(l, n);
    }
    /**
     * Indexes the recent list, not messageGroups; an out-of-range index throws.
     */
    public final RecordList getMessageGroup(int index){
        return (RecordList) recentList.get(index);
    }

    /**
     * Moves the matching recent entry to index 0 and sets its count; an unknown conversation gets
     * a new entry at index 0, titled by the same rules as findOrCreateGroup.
     */
    public final void updateMessageState(long l, int n, int count){
        RecordList recordList = null;
        for (int i = 0; i < this.recentList.size(); ++i) {
            recordList = (RecordList) this.recentList.get(i);
            if (recordList.getId() == l && recordList.getType() == n) {
                this.recentList.remove(i);
                recordList.setCount(count);
                this.recentList.add(0, recordList);
                break;
            }
            // Reset each iteration so a finished loop means no match; a match breaks before this
            // line.
            recordList = null;
        }

        if (recordList == null) {
            String s = null;
            if (n == 0) {
                UserInfo contact = AppState.findContact("" + l);
                s = "未知人员";
                if (contact != null) {
                    s = contact.getDisplayName();
                }
            } else {
                if (n == 2) {
                    for (int j = 0; j < this.app.groupList.size(); ++j) {
                        GroupInfo groupInfo = (GroupInfo) this.app.groupList.get(j);
                        if (groupInfo.groupId == l) {
                            s = groupInfo.groupName;
                            break;
                        }
                    }
                    if (s == null) {
                        s = "未知组";
                    }
                } else {
                    s = "多人会话";
                }
            }
            RecordList e = new RecordList(l, n, s);
            e.setCount(count);
            this.recentList.add(0, e);
        }
    }


    /**
     * Makes sure the conversation exists before appending; appendMessage resolves it again by the
     * same key.
     */
    public final void addMessageToGroup(long l, int n, LocalFileRecord localFileRecord) {
        this.findOrCreateGroup(l, n);
        this.appendMessage(l, n, localFileRecord);
    }

    /**
     * Reads the whole file into a GBK string, sizing the buffer from available(); returns null
     * when the file cannot be read or any read fails. Both streams are closed in finally.
     */
    public static String readFileText(File file) {
        FileInputStream fileInputStream = null;
        DataInputStream dataInputStream = null;
        try {
            if (file.canRead()) {
                fileInputStream = new FileInputStream(file);
                dataInputStream = new DataInputStream(fileInputStream);
                byte[] array = new byte[dataInputStream.available()];
                dataInputStream.readFully(array);
                // Files are written as GBK and decoded here as GBK.
                return new String(array, "GBK");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex2) {
            ex2.printStackTrace();
        } finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException ex3) {
            }
        }
        return null;
    }

    /**
     * Sets the flag and a path built from the current time in milliseconds; nothing here writes
     * the file.
     */
    public final void startRecording(){
        this.recording = true;
        this.recordPath = "/sdcard/mypttdownload/p" + System.currentTimeMillis() + ".amr";
    }

    /**
     * Does nothing unless startRecording ran first. The recording becomes a type 4 record tagged
     * with the active session's timestamp. It is added to that session's conversation, after which
     * the transfer is closed.
     */
    public final void stopRecording(){
        if (this.recording) {
            this.recording = false;
            LocalFileRecord localFileRecord = new LocalFileRecord(this.app.activeSession.getTimestamp(), 4, "", this.recordPath, Calendar.getInstance().getTime().toLocaleString());
            RecordList messageGroup = this.findGroupFor(this.app.activeSession);
            this.appendMessage(messageGroup.getId(), messageGroup.getType(), localFileRecord);
            this.app.closeFileTransfer();
        }
    }

    /**
     * Zeroes the count of the first matching recent entry; the entry keeps its position.
     */
    public final void clearUnread(long l, int n){
        for (int i = 0; i < this.recentList.size(); ++i) {
            RecordList recordList = (RecordList) this.recentList.get(i);
            if (recordList.getId() == l && recordList.getType() == n) {
                recordList.setCount(0);
                break;
            }
        }
    }

    /**
     * Appends the node only if no node with the same id and type is already present; the loop
     * stops at the first match.
     */
    private void addVisibleItem(TreeNode item) {
        int index = 0;
        while (true) {
            if (index >= visibleItems.size()) {
                break;
            }
            TreeNode existing = (TreeNode) visibleItems.get(index);
            if (existing.id == item.id && item.type == existing.type) {
                break;
            }
            index++;
        }
        if (index >= visibleItems.size()) {
            visibleItems.add(item);
        }
    }

    /**
     * Clears and saves both the recent entry at this index and the conversation with the same key,
     * then drops the recent entry. findOrCreateGroup creates an empty conversation if none
     * existed, which is then saved empty.
     */
    public final void removeMessage(int index){
        RecordList item = getMessageGroup(index);
        if (item != null) {
            RecordList recordList = this.findOrCreateGroup(item.getId(), item.getType());
            item.clear();
            item.save(AppState.pocApp);
            recentList.remove(index);
            if (recordList != null) {
                recordList.clear();
                recordList.save(AppState.pocApp);
            }
        }
    }

    /**
     * Returns the avatar entry whose userId matches, or null when none does; the index check tells
     * a match apart from the last element left by a full loop.
     */
    public static Avatar findRecord(long l) {
        Avatar avatar = null;
        int i;
        for (i = 0; i < records.size(); ++i) {
            avatar = (Avatar) records.get(i);
            if (avatar.userId == l) {
                break;
            }
        }
        if (i == records.size()) {
            return null;
        }
        return avatar;
    }

    /**
     * Copies the key, group id and trimmed label onto an existing entry with the same userId,
     * resetting its flags and clearing its cached thumbnail. A new user is appended as the given
     * object. The key and label must be non-null for the update path.
     */
    public static void updateRecord(Avatar avatar2) {
        int i = 0;
        while (i < records.size()) {
            Avatar avatar = (Avatar) records.get(i);
            if (avatar.userId != avatar2.userId) {
                ++i;
            } else {
                avatar.avatarKey = avatar2.avatarKey.trim();
                avatar.groupId = avatar2.groupId;
                avatar.label = avatar2.label.trim();
                avatar.flags = 0;
                avatar.thumbnail = null;
                break;
            }
        }
        if (i == records.size()) {
            records.add(avatar2);
        }
    }

    /**
     * Enlarges a bitmap under 1024 pixels on both sides so its larger side becomes 1024, keeping
     * the aspect ratio by using the smaller factor. Example: 512 by 256 gives factors 2 and 4, so
     * it scales by 2 to 1024 by 512. Bitmaps with a side of 1024 or more are returned unchanged,
     * and a failure returns null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap) {
        Bitmap createBitmap = null;
        try {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth < 1024 && bitmapHeight < 1024) {
                float scaleX = 1024.0F / bitmapWidth;
                float scaleY = 1024.0F / bitmapHeight;
                Matrix matrix = new Matrix();
                if (scaleX < scaleY) {
                    matrix.postScale(scaleX, scaleX);
                } else {
                    matrix.postScale(scaleY, scaleY);
                }
                createBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
            } else {
                createBitmap = bitmap;
            }
        } catch (Exception ex) {
        }
        return createBitmap;
    }

    /**
     * Decodes file s with a sample size chosen so the decoded pixel count comes near n: the first
     * pass reads only the bounds, then inSampleSize is ceil(sqrt(width*height/n)). Example: a 4000
     * by 3000 image with n 1000000 gives sqrt(12), about 3.46, so 4. Passing -1 decodes at full
     * size, and a failed decode gives null.
     */
    public static Bitmap decodeSampledBitmap(String s, int n) {
        Bitmap decodeFile;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(s, options);
            double outWidth = options.outWidth;
            double outHeight = options.outHeight;
            int n2;
            if (n == -1) {
                n2 = 1;
            } else {
                // The division is done in doubles; an n of 0 makes the quotient infinite, and the
                // int cast then yields Integer.MAX_VALUE.
                n2 = (int) Math.ceil(Math.sqrt(outWidth * outHeight / n));
            }
            options.inSampleSize = n2;
            if (128 >= n2 && n == -1) {
                options.inSampleSize = 1;
            }
            options.inJustDecodeBounds = false;
            decodeFile = BitmapFactory.decodeFile(s, options);
            // throws when decoding failed, handled below
            decodeFile.getHeight();
            decodeFile.getWidth();
        } catch (Exception ex) {
            ex.printStackTrace();
            decodeFile = null;
        }
        return decodeFile;
    }

}
