// Stand-in for the service's TCP signalling server: part of the stub server (see StubServer.java).
package stubserver;

import stubserver.StubServer.Account;
import stubserver.StubServer.Group;
import stubserver.StubServer.Offer;
import stubserver.StubServer.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One client's main TCP connection: answers each request the client sends from the
 * server state and pushes the notices other users' requests cause. Sends no greeting (the
 * client's TcpSender makes up its own 9000 on connect).
 */
final class Signalling implements Runnable {
    static final int HEARTBEAT_SECONDS = 30;
    static final int ONLINE = 2;
    static final int OFFLINE = 1;

    /** Accepts main connections, one thread each. */
    static final class Acceptor implements Runnable {
        private final StubServer server;
        private final ServerSocket socket;

        Acceptor(StubServer server, InetAddress addr, int port) throws IOException {
            this.server = server;
            socket = new ServerSocket(port, 50, addr);
            Thread t = new Thread(this, "stub-tcp");
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return socket.getLocalPort();
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }

        @Override
        public void run() {
            try {
                while (true) {
                    Thread t = new Thread(new Signalling(server, socket.accept()), "stub-tcp-conn");
                    t.setDaemon(true);
                    t.start();
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private final StubServer s;
    private final Socket socket;
    private final OutputStream out;
    /** The logged-in account, 0 before a successful 9001. */
    private long me;

    Signalling(StubServer server, Socket socket) throws IOException {
        this.s = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    void send(byte[] packet) {
        synchronized (out) {
            try {
                out.write(packet);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    @Override
    public void run() {
        try {
            InputStream in = socket.getInputStream();
            for (byte[] p = Wire.read(in); p != null; p = Wire.read(in)) {
                synchronized (s) {
                    handle(p);
                }
            }
        } catch (IOException e) {
            // connection dropped
        } finally {
            synchronized (s) {
                logout();
            }
            close();
        }
    }

    private void handle(byte[] p) {
        int sig = Wire.sig(p);
        switch (sig) {
            case 9033:
                redirect(p);
                return;
            case 9001:
                login(p);
                return;
            case 9031:
                send(new Wire.Out(9032).build());
                return;
            default:
                break;
        }
        if (me == 0) {
            return;
        }
        switch (sig) {
            case 9003: logout(); break;
            case 9220: updateCheck(p); break;
            case 9007: briefInfo(); break;
            case 9005: changePassword(p); break;
            case 9115: changeEmail(p); break;
            case 9117: changeNameAndAvatar(p); break;
            case 9268: changeAvatar(p); break;
            case 9109: contactList(); break;
            case 9264: userDetails(p); break;
            case 9253: directory(); break;
            case 9255: contactStatus(); break;
            case 9260: send(new Wire.Out(9261).u16(0).u8(s.gpsInterval > 0 ? 1 : 0).u32(s.gpsInterval).build()); break;
            case 9262: gpsReport(p); break;
            case 9041: groupMembers(Wire.u32(p, 16)); break;
            case 9009: createGroup(p); break;
            case 9011: deleteGroup(Wire.u32(p, 16)); break;
            case 9088: exitGroup(Wire.u32(p, 16)); break;
            case 9085: addToGroup(p); break;
            case 9092: removeFromGroup(Wire.u64(p, 16), Wire.u32(p, 24)); break;
            case 9094: inviteContact(Wire.u64(p, 16), Wire.str(p, 24, 40)); break;
            case 9097: answerInvitation(Wire.u16(p, 16), Wire.u64(p, 18)); break;
            case 9098: deleteContact(Wire.u64(p, 16)); break;
            case 9111: setNote(p); break;
            case 9270: notes(); break;
            case 9274: search(9275, p[16] == 0 ? Wire.u64(p, 17) : -1, Wire.str(p, 25, 16)); break;
            case 9276: search(9277, Wire.u64(p, 20), ""); break;
            case 9266: avatarInfo(Wire.u64(p, 17)); break;
            case 9017: call(Wire.u64(p, 16), p[24]); break;
            case 9224: inviteUser(Wire.u32(p, 16), Wire.u64(p, 20)); break;
            case 9222: inviteGroup(Wire.u32(p, 16), Wire.u32(p, 20)); break;
            case 9230: multiCall(p); break;
            case 9020: join(Wire.u16(p, 16), Wire.u32(p, 18)); break;
            case 9029: lookup(Wire.u32(p, 16)); break;
            case 9021: leave(s.sessions.get(Wire.u32(p, 16)), me); break;
            case 9023: takeFloor(Wire.u32(p, 16)); break;
            case 9025: releaseFloor(s.sessions.get(Wire.u32(p, 16)), me); break;
            case 9400: text(p); break;
            case 9054: wakeUp(Wire.u64(p, 16), p[24]); break;
            case 9083: fileAnswer(Wire.u32(p, 16), p[21]); break;
            default: break;
        }
    }

    // ---- login ----

    private int checkPassword(long id, byte[] p) {
        Account a = s.accounts.get(id);
        if (a == null) {
            return 6361;
        }
        return Arrays.equals(a.md5, Arrays.copyOfRange(p, 16, 32)) ? 0 : 6363;
    }

    /** 9033 -> 9034: the login server (this one) and the "media" block, i.e. the file server. */
    private void redirect(byte[] p) {
        send(new Wire.Out(9034).u16(checkPassword(Wire.userId(p), p))
                .u16(s.getTcpPort()).str(s.host(), 15)
                .u16(s.getFilePort()).str(s.host(), 15).build());
    }

    /** 9001 -> 9002 with the UDP relay address at body+28, then groups, presence and kept packets. */
    private void login(byte[] p) {
        long id = Wire.userId(p);
        int result = checkPassword(id, p);
        Wire.Out o = new Wire.Out(9002, id).u16(result);
        if (result != 0) {
            send(o.zeros(43).build());
            return;
        }
        Signalling old = s.online.get(id);
        if (old != null && old != this) {
            old.send(new Wire.Out(9037).u16(6375).build());
            old.me = 0;
            old.close();
        }
        logout();
        me = id;
        s.online.put(id, this);
        Account a = s.accounts.get(id);
        List<Group> mine = groupsOf(id);
        send(o.u8(HEARTBEAT_SECONDS).u8(a.avatar).str(a.name, 16)
                .u32(mine.isEmpty() ? 0 : mine.get(0).id).u32(s.random.nextInt(Integer.MAX_VALUE))
                .u16(s.getUdpPort()).str(s.host(), 15).build());
        if (!mine.isEmpty()) {
            send(groupList(mine));
        }
        tellRelated(new Wire.Out(9015).u64(id).u8(ONLINE).build());
        for (byte[] kept : a.pending) {
            send(kept);
        }
        a.pending.clear();
        long version = 0;
        for (byte[] list : directoryLists()) {
            version = 31 * version + Arrays.hashCode(list);
        }
        send(new Wire.Out(9252).u16(0).u64(version & Long.MAX_VALUE).u32(0).build());
    }

    /** Socket closed or 9003: leaves every session and tells the others the user is offline. */
    private void logout() {
        if (me == 0 || s.online.get(me) != this) {
            me = 0;
            return;
        }
        s.online.remove(me);
        for (Session ss : new ArrayList<>(s.sessions.values())) {
            if (ss.joined.contains(me) || ss.invited.contains(me)) {
                leave(ss, me);
            }
        }
        tellRelated(new Wire.Out(9015).u64(me).u8(OFFLINE).build());
        me = 0;
    }

    private void tellRelated(byte[] packet) {
        for (long u : s.related(me)) {
            s.deliver(u, packet, false);
        }
    }

    private void updateCheck(byte[] p) {
        String xml = new String(p, 16, p.length - 16, Wire.GBK);
        String info = s.updateInfo(tag(xml, "branch"), tag(xml, "pttversion"));
        if (info != null) {
            send(new Wire.Out(9221).u32(0).bytes(info.getBytes(Wire.GBK)).build());
        }
    }

    private static String tag(String xml, String name) {
        int a = xml.indexOf("<" + name + ">");
        int b = xml.indexOf("</" + name + ">");
        return a < 0 || b < a ? "" : xml.substring(a + name.length() + 2, b);
    }

    // ---- own account ----

    private void briefInfo() {
        Account a = s.accounts.get(me);
        send(new Wire.Out(9008).u16(0).str(a.name, 16).str(a.email, 60).u8(a.avatar).build());
    }

    private void changePassword(byte[] p) {
        int result = checkPassword(me, p);
        if (result == 0) {
            s.accounts.get(me).md5 = Arrays.copyOfRange(p, 32, 48);
        }
        send(new Wire.Out(9006).u16(result).build());
    }

    private void changeEmail(byte[] p) {
        int result = checkPassword(me, p);
        if (result == 0) {
            s.accounts.get(me).email = Wire.str(p, 32, 60);
        }
        send(new Wire.Out(9116).u16(result).build());
    }

    private void changeNameAndAvatar(byte[] p) {
        String name = Wire.str(p, 17, 16);
        if (name.isEmpty()) {
            send(new Wire.Out(9118).u16(6374).build());
            return;
        }
        Account a = s.accounts.get(me);
        a.name = name;
        a.avatar = Wire.u8(p, 16);
        send(new Wire.Out(9118).u16(0).build());
        tellRelated(userInfoUpdate(a));
    }

    /** 9268: a built-in avatar index, or 255 with the size and MD5 of an uploaded picture. */
    private void changeAvatar(byte[] p) {
        Account a = s.accounts.get(me);
        int index = Wire.u8(p, 16);
        if (index == 255) {
            StubServer.StoredFile f = s.files.get(Wire.u32(p, 17) + ":" + StubServer.hex(Arrays.copyOfRange(p, 21, 37)));
            if (f == null || !f.complete()) {
                send(new Wire.Out(9269).u16(5434).build());
                return;
            }
            a.avatarSize = f.size;
            a.avatarMd5 = f.md5;
        }
        a.avatar = index;
        send(new Wire.Out(9269).u16(0).build());
        tellRelated(userInfoUpdate(a));
    }

    private static byte[] userInfoUpdate(Account a) {
        return new Wire.Out(9105).u64(a.id).str(a.name, 16).u8(a.avatar).build();
    }

    private void avatarInfo(long id) {
        Account a = s.accounts.get(id);
        StubServer.StoredFile f = a == null || a.avatar != 255 ? null : s.files.get(a.avatarSize + ":" + a.avatarMd5);
        if (f == null) {
            send(new Wire.Out(9267).u16(6385).build());
            return;
        }
        send(new Wire.Out(9267).u16(0).u64(id).u32(f.size).bytes(hexBytes(f.md5))
                .bytes(s.fileUrl(f).getBytes(Wire.GBK)).build());
    }

    static byte[] hexBytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    // ---- users and contacts ----

    /** The 26-byte user record of 9110, 9113 and 9106 (after the group id): id, name, online, avatar. */
    private Wire.Out userRecord(Wire.Out o, long id) {
        Account a = s.accounts.get(id);
        return o.u64(id).str(a.name, 16).u8(s.isOnline(id) ? ONLINE : OFFLINE).u8(a.avatar);
    }

    private void contactList() {
        Set<Long> contacts = s.accounts.get(me).contacts;
        Wire.Out o = new Wire.Out(9110).u16(0).u8(contacts.size());
        for (long id : contacts) {
            userRecord(o, id);
        }
        send(o.build());
    }

    /** 9255, sent when the directory is built: the state of each contact and directory member. */
    private void contactStatus() {
        Set<Long> contacts = s.related(me);
        Wire.Out o = new Wire.Out(9256).u16(0).u8(contacts.size());
        for (long id : contacts) {
            o.u64(id).u8(s.isOnline(id) ? ONLINE : OFFLINE);
        }
        send(o.build());
    }

    /** 9264 (mode 0 contacts, 1 a group's members, 3 listed ids) -> 9265 with 100-byte records. */
    private void userDetails(byte[] p) {
        int mode = p[16];
        Collection<Long> ids;
        if (mode == 0) {
            ids = s.accounts.get(me).contacts;
        } else if (mode == 1) {
            Group g = s.groups.get(Wire.u64(p, 17));
            ids = g == null ? List.of() : g.members;
        } else {
            ids = new ArrayList<>();
            for (int i = 0; i < Wire.u8(p, 41) && 42 + 8 * i + 8 <= p.length; i++) {
                ids.add(Wire.u64(p, 42 + 8 * i));
            }
        }
        List<Account> found = new ArrayList<>();
        for (long id : ids) {
            if (s.accounts.containsKey(id) && found.size() < 255) {
                found.add(s.accounts.get(id));
            }
        }
        Wire.Out o = new Wire.Out(9265).u16(0).zeros(9).u8(found.size());
        for (Account a : found) {
            long tel = a.mdn.matches("\\d{1,18}") ? Long.parseLong(a.mdn) : 0;
            o.u64(a.id).u64(tel).str(a.name, 20).str("", 16).u8(0).zeros(47);
        }
        send(o.build());
    }

    /** 9274/9276 -> 9275/9277: up to five 100-byte records (id, name, avatar, online). */
    private void search(int reply, long id, String name) {
        List<Account> found = new ArrayList<>();
        for (Account a : s.accounts.values()) {
            if (found.size() < 5 && (a.id == id || (id < 0 && !name.isEmpty() && a.name.contains(name)))) {
                found.add(a);
            }
        }
        Wire.Out o = new Wire.Out(reply).u16(found.isEmpty() ? 6385 : 0).zeros(5).u8(found.size());
        for (Account a : found) {
            o.u64(a.id).str(a.name, 16).u8(a.avatar).u8(s.isOnline(a.id) ? ONLINE : OFFLINE).zeros(74);
        }
        send(o.build());
    }

    /** 9094: the other side gets 9096; the asker gets 9095 at once only for an error. */
    private void inviteContact(long target, String message) {
        Account a = s.accounts.get(me);
        int result = target == me ? 6373 : !s.accounts.containsKey(target) ? 6361
                : a.contacts.contains(target) ? 6372 : !s.isOnline(target) ? 6368 : 0;
        if (result != 0) {
            send(new Wire.Out(9095).u16(result).u64(target).build());
            return;
        }
        s.invitations.computeIfAbsent(target, k -> new LinkedHashSet<>()).add(me);
        s.deliver(target, new Wire.Out(9096).u64(me).str(message, 39).u8(0).build(), false);
    }

    /** 9097 (0 accept, else reject): both sides get 9113 and the asker 9095. */
    private void answerInvitation(int answer, long asker) {
        Set<Long> asked = s.invitations.get(me);
        if (asked == null || !asked.remove(asker)) {
            return;
        }
        if (answer != 0) {
            s.deliver(asker, new Wire.Out(9095).u16(6371).u64(me).build(), false);
            return;
        }
        s.addContact(me, asker);
        send(userRecord(new Wire.Out(9113), asker).build());
        s.deliver(asker, userRecord(new Wire.Out(9113), me).build(), false);
        s.deliver(asker, new Wire.Out(9095).u16(0).u64(me).build(), false);
    }

    private void deleteContact(long id) {
        Account a = s.accounts.get(me);
        if (!a.contacts.remove(id)) {
            send(new Wire.Out(9099).u16(6385).u64(id).build());
            return;
        }
        s.accounts.get(id).contacts.remove(me);
        a.notes.remove(id);
        send(new Wire.Out(9099).u16(0).u64(id).build());
        s.deliver(id, new Wire.Out(9114).u64(me).build(), false);
    }

    /** 9111; an empty remark clears the note. */
    private void setNote(byte[] p) {
        long id = Wire.u64(p, 16);
        String note = Wire.str(p, 24, 32);
        Account a = s.accounts.get(me);
        if (!s.accounts.containsKey(id)) {
            send(new Wire.Out(9112).u16(6361).u64(id).build());
            return;
        }
        if (note.isEmpty()) {
            a.notes.remove(id);
        } else {
            a.notes.put(id, note);
        }
        send(new Wire.Out(9112).u16(0).u64(id).build());
    }

    private void notes() {
        Account a = s.accounts.get(me);
        Wire.Out o = new Wire.Out(9271).u16(0).u8(a.notes.size());
        a.notes.forEach((id, note) -> o.u64(id).str(note, 32));
        send(o.build());
    }

    // ---- the directory (contact_group_list) ----

    /** 9253 -> the three 9254 lists; 9252 after a login carries a digest of them as the version. */
    private void directory() {
        for (byte[] list : directoryLists()) {
            send(list);
        }
    }

    /**
     * The user's groups as the departments (84-byte records: path, name, level), their members
     * (64-byte: id, group, name, signature, avatar) and who is in which (40-byte: path, id).
     */
    private List<byte[]> directoryLists() {
        List<Group> gs = groupsOf(me);
        Set<Long> people = new LinkedHashSet<>();
        int n = 0;
        for (Group g : gs) {
            people.addAll(g.members);
            n += g.members.size();
        }
        Wire.Out depts = new Wire.Out(9254).u16(gs.size()).u16(84).u8(1).u8(1).u8(gs.size());
        Wire.Out users = new Wire.Out(9254).u16(people.size()).u16(64).u8(2).u8(1).u8(people.size());
        Wire.Out relations = new Wire.Out(9254).u16(n).u16(40).u8(3).u8(1).u8(n);
        for (Group g : gs) {
            depts.str(g.name, 32).str(g.name, 48).u32(0);
            for (long id : g.members) {
                relations.str(g.name, 32).u64(id);
            }
        }
        for (long id : people) {
            Account a = s.accounts.get(id);
            users.u64(id).u32(0).str(a.name, 16).str("", 32).u8(a.avatar).zeros(3);
        }
        return List.of(depts.build(), users.build(), relations.build());
    }

    // ---- groups ----

    private List<Group> groupsOf(long id) {
        List<Group> out = new ArrayList<>();
        for (Group g : s.groups.values()) {
            if (g.members.contains(id)) {
                out.add(g);
            }
        }
        return out;
    }

    /** 9013: n, then {id u32, name[16], type u8 (1: a user group its owner manages; 0 would be a system group), builder u8 (1 = mine)}. */
    private byte[] groupList(List<Group> gs) {
        Wire.Out o = new Wire.Out(9013).u8(gs.size());
        for (Group g : gs) {
            o.u32(g.id).str(g.name, 16).u8(1).u8(g.owner == me ? 1 : 0);
        }
        return o.build();
    }

    private static byte[] groupListFor(Group g, long member) {
        return new Wire.Out(9013).u8(1).u32(g.id).str(g.name, 16).u8(1).u8(g.owner == member ? 1 : 0).build();
    }

    private void groupMembers(long gid) {
        Group g = s.groups.get(gid);
        if (g == null || !g.members.contains(me)) {
            send(new Wire.Out(9042).u16(g == null ? 5123 : 6365).u32(gid).u8(0).build());
            return;
        }
        Wire.Out o = new Wire.Out(9042).u16(0).u32(gid).u8(g.members.size());
        for (long id : g.members) {
            userRecord(o, id).u8(id == g.owner ? 1 : 0);
        }
        send(o.build());
    }

    private void tellMembers(Group g, byte[] packet) {
        for (long id : g.members) {
            s.deliver(id, packet, false);
        }
    }

    private void createGroup(byte[] p) {
        String name = Wire.str(p, 16, 16);
        if (name.isEmpty()) {
            send(new Wire.Out(9010).u16(6383).u32(0).build());
            return;
        }
        Group g = new Group(s.newId(), name, me);
        g.members.add(me);
        s.groups.put(g.id, g);
        send(new Wire.Out(9010).u16(0).u32(g.id).build());
        send(groupListFor(g, me));
    }

    private void deleteGroup(long gid) {
        Group g = s.groups.get(gid);
        int result = g == null ? 5123 : g.owner != me ? 6365 : 0;
        send(new Wire.Out(9012).u16(result).build());
        if (result == 0) {
            s.groups.remove(gid);
            endGroupSessions(gid);
            tellMembers(g, new Wire.Out(9119).u32(gid).build());
        }
    }

    private void endGroupSessions(long gid) {
        for (Session ss : new ArrayList<>(s.sessions.values())) {
            if (ss.type == 2 && ss.groupId == gid) {
                end(ss);
            }
        }
    }

    private void exitGroup(long gid) {
        Group g = s.groups.get(gid);
        int result = g == null ? 5123 : !g.members.contains(me) ? 6365
                : g.owner == me && g.members.size() > 1 ? 6366 : 0;
        send(new Wire.Out(9089).u16(result).build());
        if (result == 0) {
            g.members.remove(me);
            if (g.members.isEmpty()) {
                s.groups.remove(gid);
                endGroupSessions(gid);
            }
            tellMembers(g, new Wire.Out(9107).u32(gid).u64(me).build());
            send(new Wire.Out(9119).u32(gid).build());
        }
    }

    /** 9085: gid, n (at most 5), ids -> 9086, 9087 for unknown ids, 9106 to members, 9013 to the new. */
    private void addToGroup(byte[] p) {
        long gid = Wire.u32(p, 16);
        Group g = s.groups.get(gid);
        if (g == null || !g.members.contains(me)) {
            send(new Wire.Out(9086).u16(g == null ? 5123 : 6365).build());
            return;
        }
        List<Long> unknown = new ArrayList<>();
        for (int i = 0; i < Math.min(Wire.u8(p, 20), 5); i++) {
            long id = Wire.u64(p, 21 + 8 * i);
            if (!s.accounts.containsKey(id)) {
                unknown.add(id);
            } else if (!g.members.contains(id)) {
                tellMembers(g, userRecord(new Wire.Out(9106).u32(gid), id).build());
                g.members.add(id);
                s.deliver(id, groupListFor(g, id), false);
            }
        }
        send(new Wire.Out(9086).u16(0).build());
        if (!unknown.isEmpty()) {
            Wire.Out o = new Wire.Out(9087).u32(gid).u8(unknown.size());
            for (long id : unknown) {
                o.u64(id).u16(6361);
            }
            send(o.build());
        }
    }

    private void removeFromGroup(long user, long gid) {
        Group g = s.groups.get(gid);
        int result = g == null ? 5123 : g.owner != me && user != me ? 6365
                : !g.members.contains(user) ? 6381 : user == g.owner ? 6380 : 0;
        send(new Wire.Out(9093).u16(result).u64(user).u32(gid).build());
        if (result == 0) {
            g.members.remove(user);
            tellMembers(g, new Wire.Out(9107).u32(gid).u64(user).build());
            s.deliver(user, new Wire.Out(9119).u32(gid).build(), false);
        }
    }

    // ---- sessions and the talk floor ----

    private Session newSession(int type, long gid) {
        long id;
        do {
            id = 1 + s.random.nextInt(Integer.MAX_VALUE - 1);
        } while (s.sessions.containsKey(id));
        Session ss = new Session(id, type, gid, me);
        ss.joined.add(me);
        s.sessions.put(id, ss);
        return ss;
    }

    /** 9019 to one user: sid, sessType, inviteType, defaultAccept, timeout, called, creator, types. */
    private void invite(Session ss, long user) {
        if (ss.joined.contains(user) || !s.isOnline(user)) {
            return;
        }
        ss.invited.add(user);
        boolean group = ss.type == 2;
        s.deliver(user, new Wire.Out(9019).u32(ss.id).u8(ss.type).u8(0).u8(1).u8(30)
                .u64(group ? ss.groupId : user).u64(ss.creator).u8(group ? 2 : 0).u8(0).build(), false);
    }

    /** 9017: a user (type 0) or a group (type 2); a group's running session is joined instead. */
    private void call(long target, int targetType) {
        if (targetType == 2) {
            Group g = s.groups.get(target);
            if (g == null || !g.members.contains(me)) {
                send(new Wire.Out(9018).u16(g == null ? 5123 : 6365).u32(0).build());
                return;
            }
            for (Session ss : s.sessions.values()) {
                if (ss.type == 2 && ss.groupId == target) {
                    send(new Wire.Out(9018).u16(0).u32(ss.id).build());
                    joined(ss);
                    return;
                }
            }
            Session ss = newSession(2, target);
            send(new Wire.Out(9018).u16(0).u32(ss.id).build());
            for (long id : g.members) {
                invite(ss, id);
            }
            return;
        }
        int result = !s.accounts.containsKey(target) ? 5108 : target == me ? 5125 : !s.isOnline(target) ? 5106 : 0;
        if (result != 0) {
            send(new Wire.Out(9018).u16(result).u32(0).build());
            return;
        }
        Session ss = newSession(1, 0);
        send(new Wire.Out(9018).u16(0).u32(ss.id).build());
        invite(ss, target);
    }

    /** 9230: sid (0 = new), n, ids -> 9231 and 9019 to each. */
    private void multiCall(byte[] p) {
        long sid = Wire.u32(p, 16);
        Session ss = sid == 0 ? null : s.sessions.get(sid);
        if (sid != 0 && (ss == null || !ss.joined.contains(me))) {
            send(new Wire.Out(9231).u16(ss == null ? 5109 : 5144).u32(sid).build());
            return;
        }
        Set<Long> ids = new LinkedHashSet<>();
        for (int i = 0; i < Wire.u8(p, 20) && 21 + 8 * i + 8 <= p.length; i++) {
            long id = Wire.u64(p, 21 + 8 * i);
            if (id != me && s.isOnline(id)) {
                ids.add(id);
            }
        }
        if (ss == null && ids.isEmpty()) {
            send(new Wire.Out(9231).u16(5124).u32(0).build());
            return;
        }
        if (ss == null) {
            ss = newSession(6, 0);
        }
        send(new Wire.Out(9231).u16(0).u32(ss.id).build());
        for (long id : ids) {
            invite(ss, id);
        }
    }

    private void inviteUser(long sid, long user) {
        Session ss = s.sessions.get(sid);
        if (ss != null && ss.joined.contains(me)) {
            invite(ss, user);
        }
    }

    private void inviteGroup(long sid, long gid) {
        Session ss = s.sessions.get(sid);
        Group g = s.groups.get(gid);
        if (ss != null && g != null && ss.joined.contains(me)) {
            for (long id : g.members) {
                invite(ss, id);
            }
        }
    }

    /** 9020: method 0 joins (reply 9020, 6409 to the others), anything else declines. */
    private void join(int method, long sid) {
        Session ss = s.sessions.get(sid);
        if (ss == null) {
            send(new Wire.Out(9020).u16(5109).u32(sid).build());
            return;
        }
        boolean allowed = ss.invited.contains(me) || ss.joined.contains(me)
                || (ss.type == 2 && s.groups.containsKey(ss.groupId) && s.groups.get(ss.groupId).members.contains(me));
        if (method != 0) {
            ss.invited.remove(me);
            endIfOver(ss);
            return;
        }
        if (!allowed) {
            send(new Wire.Out(9020).u16(5154).u32(sid).build());
            return;
        }
        ss.invited.remove(me);
        send(new Wire.Out(9020).u16(0).u32(sid).build());
        joined(ss);
    }

    private void joined(Session ss) {
        if (ss.joined.add(me)) {
            tellSession(ss, userStatus(ss, me, 2), me);
        }
    }

    private static byte[] userStatus(Session ss, long user, int status) {
        return new Wire.Out(6409).u32(ss.id).u64(user).u8(0).u8(status).build();
    }

    private void tellSession(Session ss, byte[] packet, long except) {
        for (long id : ss.joined) {
            if (id != except) {
                s.deliver(id, packet, false);
            }
        }
    }

    private void lookup(long sid) {
        Session ss = s.sessions.get(sid);
        if (ss == null) {
            send(new Wire.Out(9030).u16(5109).u32(sid).u8(0).build());
            return;
        }
        Wire.Out o = new Wire.Out(9030).u16(0).u32(sid).u8(ss.joined.size());
        for (long id : ss.joined) {
            o.u64(id).u8(0).u8(2);
        }
        send(o.build());
    }

    /** 9021 or a logout: frees the floor, tells the rest (6409 status 3), ends a finished session. */
    private void leave(Session ss, long user) {
        if (ss == null) {
            return;
        }
        ss.invited.remove(user);
        if (ss.joined.remove(user)) {
            releaseFloor(ss, user);
            tellSession(ss, userStatus(ss, user, 3), user);
        }
        endIfOver(ss);
    }

    /** A group session lasts while anyone is in it, the others while two people are in or invited. */
    private void endIfOver(Session ss) {
        if (ss.type == 2 ? ss.joined.isEmpty() : ss.joined.size() + ss.invited.size() < 2) {
            end(ss);
        }
    }

    private void end(Session ss) {
        s.sessions.remove(ss.id);
        tellSession(ss, new Wire.Out(6411).u32(ss.id).u16(0).build(), 0);
    }

    private static byte[] floor(Session ss, long talker, int alter) {
        return new Wire.Out(6407).u32(ss.id).u32(ss.token).u64(talker).u8(0).u8(alter).build();
    }

    private void takeFloor(long sid) {
        Session ss = s.sessions.get(sid);
        int result = ss == null ? 5109 : !ss.joined.contains(me) ? 5144
                : ss.talker != 0 && ss.talker != me ? 5111 : 0;
        if (result != 0) {
            send(new Wire.Out(9024).u16(result).u32(sid).u32(0).build());
            return;
        }
        ss.talker = me;
        ss.token = 1 + s.random.nextInt(Integer.MAX_VALUE - 1);
        send(new Wire.Out(9024).u16(0).u32(sid).u32(ss.token).build());
        tellSession(ss, floor(ss, me, 0), 0);
    }

    private void releaseFloor(Session ss, long user) {
        if (ss != null && ss.talker == user && user != 0) {
            ss.talker = 0;
            tellSession(ss, floor(ss, user, 1), 0);
        }
    }

    /** 9262: len u16, GBK XML; kept with the account, acknowledged by 9263. */
    private void gpsReport(byte[] p) {
        s.accounts.get(me).gpsReports.add(new String(p, 18, Math.min(Wire.u16(p, 16), p.length - 18), Wire.GBK));
        send(new Wire.Out(9263).u16(0).build());
    }

    /** 9400: sid, sid, GBK text -> 9401 (sender, sid, 4 pad, text) to the other members. */
    private void text(byte[] p) {
        Session ss = s.sessions.get(Wire.u32(p, 16));
        if (ss == null || !ss.joined.contains(me)) {
            return;
        }
        byte[] text = Arrays.copyOfRange(p, 24, p.length);
        tellSession(ss, new Wire.Out(9401).u64(me).u32(ss.id).u32(0).bytes(text).build(), me);
    }

    /**
     * 9054 wake-up of a user (type 0) or of a group's offline members (type 2): a 9123 notice,
     * kept until the user logs in.
     */
    private void wakeUp(long target, int userType) {
        Set<Long> to = new HashSet<>();
        if (userType == 2) {
            Group g = s.groups.get(target);
            if (g != null) {
                for (long id : g.members) {
                    if (!s.isOnline(id)) {
                        to.add(id);
                    }
                }
            }
        } else {
            to.add(target);
        }
        to.remove(me);
        Account a = s.accounts.get(me);
        byte[] notice = new Wire.Out(9123).u64(me).u8(0)
                .bytes((a.name + "(" + me + ")请求与您对讲").getBytes(Wire.GBK)).u8(0).build();
        for (long id : to) {
            s.deliver(id, notice, true);
        }
    }

    /** 9083: offer id, 1, value (1 accept, 0 done, 2 cancel) -> 9084 (result, id, value). */
    private void fileAnswer(long id, int value) {
        Offer offer = s.offers.get(id);
        int result = offer != null && offer.recipient == me ? 0 : 5433;
        if (result == 0 && value != 1) {
            s.offers.remove(id);
        }
        send(new Wire.Out(9084).u16(result).u32(id).u8(value).build());
    }
}
