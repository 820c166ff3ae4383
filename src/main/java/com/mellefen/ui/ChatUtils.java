/*
 * Keeps the group list, each group's member list, historyList and the capped event log ignoreList
 * held by AppState in step with protocol replies, and builds the names and prompts shown for them.
 * The merge methods first refresh the shared contact cache through findContact and
 * putContactEntry, then read the contact back from the cache to fill any new list entry.
 * ignoreList holds at most 20 entries with distinct valueC when filled through the add methods.
 * saveMessageHistory and loadMessageHistory write and read ignoreList as GBK text of
 * semicolon-separated lines in one fixed field order. loadContacts reads a '>'-separated GBK file
 * and hands each parsed FileTransferTask2 with a path to AppState.sendMessageItem.
 */
package com.mellefen.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.downloader.net.SessionRequests;
import com.velvozo.protocol.UserInfo;
import com.velvozo.protocol.FileTransferTask2;
import com.velvozo.protocol.GroupInfo;
import com.velvozo.protocol.GroupUserInfoReply;
import com.velvozo.protocol.RelationUserInfoResponse;
import com.velvozo.protocol.TimedEvent;
import com.velvozo.util.StringUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Static helpers over the lists held by AppState. The synchronized methods all share the
 * ChatUtils class lock, so they run one at a time.
 */
public final class ChatUtils {
    /**
     * Linear scan of groupList for the first group whose groupId equals id. A null list, an empty
     * list or no match gives null, which resolveSourceName and addMessageToHistory treat as "use
     * the other text".
     */
    public static GroupInfo findSessionById(AppState session, long id) {
        if (session.groupList == null || session.groupList.size() <= 0) {
            return null;
        }

        for (int index = 0; index < session.groupList.size(); index++) {
            if (session.groupList.get(index).groupId == id) {
                return (GroupInfo) session.groupList.get(index);
            }
        }
        return null;
    }

    /**
     * Looks the user up in the contact cache. onlineState 1 yields the first bracketed label and
     * any other value the second. An unknown user yields null rather than a label, so callers must
     * handle null.
     */
    public static String describeOnlineStatus(long userId) {
        UserInfo contact = AppState.findContact(String.valueOf(userId));
        if (contact != null) {
            return contact.getOnlineState() == 1 ? "（离线）" : "（在线）";
        }
        return null;
    }

    /**
     * Builds the prompt for the pending session whose valueC matches DialogFactory.lastMessageId,
     * choosing the text by flagB: 2 for a group session with its source name, 1 for a single call,
     * 4 with the raw startValue in the text, 6 for a multi-user session. No match, any other flagB
     * or any exception gives null.
     */
    public static String buildPendingInviteMessage(AppState session) {
        TimedEvent pending = null;
        try {
            if (session.pendingSessions.size() > 0) {
                int index = 0;
                while (index < session.pendingSessions.size()) {
                    if (session.pendingSessions.get(index).valueC == DialogFactory.lastMessageId) {
                        pending = (TimedEvent) session.pendingSessions.get(index);
                        break;
                    }
                    index++;
                }

                if (pending != null) {
                    // A nonzero initiator that is missing from the contact cache and is not this
                    // user is stored in AppState.groupReturnFlag. This runs before the flagB
                    // checks, so it happens even when no text is returned.
                    if (pending.startValue != 0 && AppState.findContact(String.valueOf(pending.startValue)) == null
                            && pending.startValue != session.userSession.contact.userId) {
                        AppState.groupReturnFlag = pending.startValue;
                    }

                    if (pending.flagB == 2) {
                        // With flagB 2, resolveSourceName gives the trimmed name of group valueB,
                        // or the event's stored version text when that group is not in groupList.
                        return String.valueOf(getDisplayName(session, pending.startValue))
                                + "在创建"
                                + resolveSourceName(session, pending.flagB, pending.valueB, pending.version)
                                + "会话，您是否加入？";
                    }

                    if (pending.flagB == 1) {
                        return String.valueOf(getDisplayName(session, pending.startValue)) + "在单呼您，您是否接受？";
                    }

                    if (pending.flagB == 4) {
                        return "接收到域呼(" + pending.startValue + ")邀请，是否接受？";
                    }

                    if (pending.flagB == 6) {
                        return String.valueOf(getDisplayName(session, pending.startValue)) + "在创建多人会话，您是否加入？";
                    }
                }
            }
        } catch (Exception exception) {
            return null;
        }

        return null;
    }

    /**
     * Names where an event came from. flagB 2 looks valueB up as a group and falls back to the
     * version argument. flagB 1 gives the fixed local label when valueB is this user's id, and the
     * display name otherwise. flagB 6 gives a fixed multi-user label. Every other value, 4
     * included, gives the same console label that getDisplayName uses for id 0.
     */
    public static String resolveSourceName(AppState session, byte flagB, long valueB, String version) {
        if (flagB == 2) {
            GroupInfo group = findSessionById(session, valueB);
            return group != null ? group.groupName.trim() : version;
        }

        if (flagB == 1) {
            return valueB == session.userSession.contact.userId ? "本机" : getDisplayName(session, valueB);
        }

        if (flagB == 6) {
            return "多人会话";
        }

        return "调控台";
    }

    /**
     * Decodes seven resources with consecutive ids from the fixed base into AppState.iconBitmaps,
     * so slot i holds base + i. Once the array is set, later calls do nothing.
     */
    public static void loadIconBitmaps(Resources resources) {
        if (AppState.iconBitmaps == null) {
            AppState.iconBitmaps = new Bitmap[7];
            for (int index = 0; index < 7; index++) {
                AppState.iconBitmaps[index] =
                        BitmapFactory.decodeResource(resources, 2130837643 + index);
            }
        }
    }

    /**
     * Merges a member reply into group groupIndex of groupList, and ignores an index outside the
     * list. For a cached contact, the online state and avatar are copied into the cached object,
     * the object is stored again, and an already listed member gets the new memberType. An unknown
     * contact is cached as member.user.
     */
    public static synchronized void updateSessionMember(AppState session, int groupIndex, GroupUserInfoReply member) {
        if (groupIndex < 0 || groupIndex >= session.groupList.size()) {
            return;
        }

        List<GroupUserInfoReply> members = session.groupList.get(groupIndex).members;
        UserInfo contact = AppState.findContact(String.valueOf(member.userId));
        boolean found = false;
        if (contact != null) {
            contact.setOnlineState(member.user.getOnlineState());
            contact.setAvatarIndex(member.user.getAvatarIndex());
            AppState.putContactEntry(String.valueOf(member.userId), contact);
            for (int index = 0; index < members.size(); index++) {
                if (members.get(index).userId == member.userId) {
                    found = true;
                    members.get(index).memberType = member.memberType;
                    break;
                }
            }
        } else {
            AppState.putContactEntry(String.valueOf(member.userId), member.user);
        }

        // A new entry is added whenever no listed member matched. This includes every case where
        // the contact was not cached, because the member list is searched only for cached
        // contacts. A userId of 0 is inserted at the front and every other id is appended.
        if (!found) {
            GroupUserInfoReply memberEntry = new GroupUserInfoReply();
            memberEntry.userId = member.userId;
            memberEntry.memberType = member.memberType;
            memberEntry.user = AppState.findContact(String.valueOf(member.userId));
            if (memberEntry.userId != 0) {
                members.add(memberEntry);
            } else {
                members.add(0, memberEntry);
            }
        }
    }

    /**
     * Removes the first member with userId from the first group whose id is groupId, then returns
     * even without a match. Later groups with the same id are never searched.
     */
    public static synchronized void removeSessionMember(AppState session, long groupId, long userId) {
        for (int groupIndex = 0; groupIndex < session.groupList.size(); groupIndex++) {
            if (groupId == session.groupList.get(groupIndex).groupId) {
                List<GroupUserInfoReply> members = session.groupList.get(groupIndex).members;
                for (int memberIndex = 0; memberIndex < members.size(); memberIndex++) {
                    if (userId == members.get(memberIndex).userId) {
                        members.remove(memberIndex);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Appends an event to ignoreList unless an entry with the same valueC exists, and calls
     * saveTalkLog only when something was added.
     */
    public static void addMessageToHistory(AppState session, TimedEvent item) {
        // At 20 entries the oldest is dropped before the duplicate check. A full log therefore
        // loses its oldest entry even when the item is a duplicate, leaving 19.
        if (session.ignoreList.size() >= 20) {
            session.ignoreList.remove(0);
        }

        int size = session.ignoreList.size();
        int index = 0;
        while (index < session.ignoreList.size()) {
            if (session.ignoreList.get(index).valueC == item.valueC) {
                break;
            }
            index++;
        }

        // index equals size only when the scan reached the end without a match. For a group event
        // (flagB 2), version is replaced by the trimmed name of the group as it is listed now.
        if (index == size) {
            if (item.flagB == 2) {
                GroupInfo group = findSessionById(session, item.valueB);
                if (group != null) {
                    item.version = group.groupName.trim();
                }
            }
            session.ignoreList.add(item);
            session.saveTalkLog();
        }
    }

    /**
     * Merges a contact reply into historyList. A cached contact gets the new online state and
     * avatar in place, without putContactEntry, and is appended only when historyList lacks its
     * userId. An unknown contact is cached and always appended, with its user read back from the
     * cache.
     */
    public static synchronized void updateContact(AppState session, RelationUserInfoResponse contact) {
        boolean found = false;
        UserInfo chatUser = AppState.findContact(String.valueOf(contact.userId));
        if (chatUser != null) {
            chatUser.setOnlineState(contact.user.getOnlineState());
            chatUser.setAvatarIndex(contact.user.getAvatarIndex());
            for (int index = 0; index < session.historyList.size(); index++) {
                if (session.historyList.get(index).userId == contact.userId) {
                    found = true;
                    break;
                }
            }
        } else {
            AppState.putContactEntry(String.valueOf(contact.userId), contact.user);
        }

        if (!found) {
            RelationUserInfoResponse response = new RelationUserInfoResponse();
            response.userId = contact.userId;
            response.user = AppState.findContact(String.valueOf(contact.userId));
            session.historyList.add(response);
        }
    }

    /**
     * Matches on groupId and updates only name, type and builder, so the existing member list is
     * kept. A group not yet listed is appended, and sendGetUserInfo and sendUserInfo are then sent
     * for its id.
     */
    public static synchronized void updateSession(AppState session, GroupInfo group) {
        boolean found = false;
        for (int index = 0; index < session.groupList.size(); index++) {
            if (group.groupId != session.groupList.get(index).groupId) {
                continue;
            }

            found = true;
            GroupInfo info = session.groupList.get(index);
            info.groupName = group.groupName;
            info.groupType = group.groupType;
            info.groupBuilder = group.groupBuilder;
            // info was already changed in place; set stores the same reference again.
            session.groupList.set(index, info);
            break;
        }

        if (!found) {
            session.groupList.add(group);
            SessionRequests.sendGetUserInfo(session, group.groupId);
            SessionRequests.sendUserInfo(session, group.groupId);
        }
    }

    /**
     * Rewrites targetFile with one GBK line per ignoreList entry in the order date, kind,
     * startValue, valueB, valueC, source, flagB, ended by CRLF. This is the same order
     * loadMessageHistory parses. Errors are only printed and the stream is closed in finally, so a
     * failure midway leaves a partly written file.
     */
    public static void saveMessageHistory(AppState session, File targetFile) {
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(targetFile);
            DataOutputStream output = new DataOutputStream(stream);
            int index = 0;
            while (index < session.ignoreList.size()) {
                TimedEvent item = session.ignoreList.get(index);
                String source = item.version;

                String line;
                // A flagB 6 entry takes idList as an eighth field. loadMessageHistory restores
                // that field only for flagB 6.
                if (item.flagB == 6) {
                    line = String.valueOf(item.dateText)
                            + ";" + item.kind
                            + ";" + item.startValue
                            + ";" + item.valueB
                            + ";" + item.valueC
                            + ";" + source
                            + ";" + item.flagB
                            + ";" + item.idList + "\r\n";
                } else if (item.flagA == 1) {
                    // Reached only when flagB is not 6. The startValue field is written as 0 here,
                    // so reloading gives startValue 0 for these entries.
                    line = String.valueOf(item.dateText)
                            + ";" + item.kind
                            + ";0"
                            + ";" + item.valueB
                            + ";" + item.valueC
                            + ";" + source
                            + ";" + item.flagB + "\r\n";
                } else {
                    line = String.valueOf(item.dateText)
                            + ";" + item.kind
                            + ";" + item.startValue
                            + ";" + item.valueB
                            + ";" + item.valueC
                            + ";" + source
                            + ";" + item.flagB + "\r\n";
                }

                // The charset must match the GBK decoding in loadMessageHistory.
                output.write(line.getBytes("GBK"));
                index++;
            }
            output.flush();
        } catch (IOException error) {
            error.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Reads the whole file as GBK and splits it on '>' into non-blank parts. At least two parts
     * are needed. For example, "2>a>b" builds tasks from "a" and "b". An unreadable or empty file
     * does nothing. A count larger than the remaining parts, or a bad number, throws and is only
     * printed, after any tasks already sent.
     */
    public static void loadContacts(File sourceFile) {
        FileInputStream stream = null;
        DataInputStream input = null;
        try {
            if (!sourceFile.canRead()) {
                return;
            }

            stream = new FileInputStream(sourceFile);
            input = new DataInputStream(stream);
            // The buffer size comes from available(), and readFully then fills exactly that many
            // bytes.
            byte[] bytes = new byte[input.available()];
            input.readFully(bytes);
            String text = new String(bytes, "GBK");
            if (text.length() <= 0) {
                return;
            }

            // First entry holds the number of records that follow
            Vector<String> lines = StringUtils.splitNonBlank(text, ">");
            if (lines.size() > 1) {
                int count = Integer.parseInt(lines.get(0));
                for (int index = 0; index < count; index++) {
                    FileTransferTask2 task = new FileTransferTask2(lines.get(index + 1));
                    if (task.path != null) {
                        AppState.sendMessageItem(task);
                    }
                }
            }
        } catch (IOException error) {
            error.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Resolves a user id to display text. 0 gives the console label. This user's id gives the
     * session's own display name, untrimmed. An id missing from the cache gives its decimal
     * digits. Otherwise the result is the cached display name, trimmed. The self check comes
     * before the cache result is used, so this user is named even when absent from the cache.
     */
    public static String getDisplayName(AppState session, long userId) {
        if (userId == 0) {
            return "调控台";
        }

        UserInfo contact = AppState.findContact(String.valueOf(userId));
        if (userId == session.userSession.contact.userId) {
            return session.userSession.contact.getDisplayName();
        }

        if (contact == null) {
            return String.valueOf(userId);
        }

        return contact.getDisplayName().trim();
    }

    /**
     * Applies the same 20-entry cap and valueC duplicate rule as addMessageToHistory, but without
     * the group-name fill and without saveTalkLog. loadMessageHistory therefore causes no file
     * writes while it adds entries line by line.
     */
    private static void addMessageIfAbsent(AppState session, TimedEvent item) {
        if (session.ignoreList.size() >= 20) {
            session.ignoreList.remove(0);
        }

        int size = session.ignoreList.size();
        int index = 0;
        while (index < session.ignoreList.size()) {
            if (session.ignoreList.get(index).valueC == item.valueC) {
                break;
            }
            index++;
        }

        if (index == size) {
            session.ignoreList.add(item);
        }
    }

    /**
     * Reads the log as GBK. Lines of 10 characters or fewer, or with fewer than 7 fields, are
     * skipped. A number that fails to parse ends the whole load through the catch. Because of the
     * 20-entry cap, only the last 20 distinct entries remain.
     */
    public static void loadMessageHistory(AppState session, File sourceFile) {
        FileInputStream stream = null;
        try {
            if (!sourceFile.canRead()) {
                return;
            }

            stream = new FileInputStream(sourceFile);
            DataInputStream input = new DataInputStream(stream);
            input.available();
            byte[] bytes = new byte[input.available()];
            input.readFully(bytes);
            String text = new String(bytes, "GBK");
            // Splits on CRLF, the terminator that saveMessageHistory writes.
            Vector<String> lines = StringUtils.splitToVector(text, "\r\n");
            for (int index = 0; index < lines.size(); index++) {
                String line = (String) lines.elementAt(index);
                if (line.length() <= 10) {
                    continue;
                }

                Vector<String> values = StringUtils.splitToVector(line, ";");
                if (values == null || values.size() < 7) {
                    continue;
                }

                // Fields follow the saveMessageHistory order. For example, "t;1;5;7;9;src;2" gives
                // kind 1, startValue 5, valueB 7, valueC 9, version "src" and flagB 2. Entries
                // other than flagB 6 get an empty idList, so idList is never null after loading.
                TimedEvent item = new TimedEvent();
                item.dateText = (String) values.elementAt(0);
                item.kind = Byte.parseByte((String) values.elementAt(1));
                item.startValue = Long.parseLong((String) values.elementAt(2));
                item.valueB = Long.parseLong((String) values.elementAt(3));
                item.valueC = Long.parseLong((String) values.elementAt(4));
                item.version = (String) values.elementAt(5);
                item.flagB = Byte.parseByte((String) values.elementAt(6));
                if (item.flagB == 6 && values.size() >= 8) {
                    item.idList = ((String) values.get(7)).trim();
                } else {
                    item.idList = "";
                }
                addMessageIfAbsent(session, item);
            }
        } catch (IOException error) {
            error.printStackTrace();
        } catch (Exception error) {
            error.printStackTrace();
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Clears the member list of the first group with groupId before removing that group, so code
     * still holding that list sees it empty. Later groups with the same id stay.
     */
    public static synchronized void removeSession(AppState session, long groupId) {
        for (int index = 0; index < session.groupList.size(); index++) {
            if (groupId != session.groupList.get(index).groupId) {
                continue;
            }

            if (session.groupList.get(index).members != null && session.groupList.get(index).members.size() > 0) {
                session.groupList.get(index).members.clear();
            }
            session.groupList.remove(index);
            break;
        }
    }

    /**
     * Removes only the first historyList entry with userId. Without a match the list is unchanged.
     */
    public static synchronized void removeContact(AppState session, long userId) {
        for (int index = 0; index < session.historyList.size(); index++) {
            if (userId == session.historyList.get(index).userId) {
                session.historyList.remove(index);
                break;
            }
        }
    }
}
