/*
 * Stand-in for the push-to-talk service the client talks to, which cannot be had: the HTTP
 * web-access server (cgi-bin/GetWAInfo, MakeVerCode, UserRegVC, ReqResetPwd and file downloads),
 * the TCP signalling server (login, contacts, groups, sessions, talk floor, texts, file offers),
 * the UDP voice relay and the TCP file server. Written from the client's own encoders and parsers.
 * Plain JDK, loopback only, everything kept in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One server process: {@code new StubServer(http, tcp, udp, file)}, add accounts, contacts and
 * groups, {@link #start()}, {@link #stop()}. Port 0 binds any free port; the getters give the
 * bound ones. All state is guarded by this object's monitor.
 */
public final class StubServer {
    public static final int DEFAULT_HTTP_PORT = 82;
    public static final int DEFAULT_TCP_PORT = 3802;
    public static final int DEFAULT_UDP_PORT = 3802;
    public static final int DEFAULT_FILE_PORT = 1504;

    static final class Account {
        final long id;
        byte[] md5;
        String name;
        String email = "";
        String mdn = "";
        int avatar;
        long avatarSize;
        String avatarMd5;
        final Set<Long> contacts = new LinkedHashSet<>();
        final Map<Long, String> notes = new LinkedHashMap<>();
        /** The GPS reports (9262 XML) the user sent. */
        final List<String> gpsReports = new ArrayList<>();
        /** Packets kept for the user while offline (file offers, wake-ups). */
        final List<byte[]> pending = new ArrayList<>();

        Account(long id, byte[] md5, String name) {
            this.id = id;
            this.md5 = md5;
            this.name = name;
        }
    }

    static final class Group {
        final long id;
        final String name;
        final long owner;
        final Set<Long> members = new LinkedHashSet<>();

        Group(long id, String name, long owner) {
            this.id = id;
            this.name = name;
            this.owner = owner;
        }
    }

    static final class Session {
        final long id;
        /** 1 single, 2 group, 6 multi-user (the client's sessType). */
        final int type;
        final long groupId;
        final long creator;
        final Set<Long> joined = new LinkedHashSet<>();
        final Set<Long> invited = new LinkedHashSet<>();
        long talker;
        long token;

        Session(long id, int type, long groupId, long creator) {
            this.id = id;
            this.type = type;
            this.groupId = groupId;
            this.creator = creator;
        }
    }

    static final class StoredFile {
        final long size;
        final String md5;
        final long uploadId;
        final byte[] data;
        int received;
        String name = "file";

        StoredFile(long size, String md5, long uploadId) {
            this.size = size;
            this.md5 = md5;
            this.uploadId = uploadId;
            this.data = new byte[(int) size];
        }

        boolean complete() {
            return received == size;
        }
    }

    static final class Offer {
        final long id;
        final long recipient;

        Offer(long id, long recipient) {
            this.id = id;
            this.recipient = recipient;
        }
    }

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, Session> sessions = new LinkedHashMap<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<Long, Offer> offers = new HashMap<>();
    final Map<Long, Signalling> online = new HashMap<>();
    /** Contact invitations in flight: invited user -> users who asked. */
    final Map<Long, Set<Long>> invitations = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    final Random random = new Random();
    private long nextId = 1000;

    private String host = "127.0.0.1";
    private int httpPort;
    private int tcpPort;
    private int udpPort;
    private int filePort;
    private HttpServer http;
    private Signalling.Acceptor signalling;
    private VoiceRelay voice;
    private FileService fileService;

    private String updateVersion;
    private String updateName;
    private byte[] updateData;
    private boolean updateForce;
    /** GPS report interval in seconds handed out by 9261; 0 turns GPS reporting off. */
    int gpsInterval;

    public StubServer() {
        this(DEFAULT_HTTP_PORT, DEFAULT_TCP_PORT, DEFAULT_UDP_PORT, DEFAULT_FILE_PORT);
    }

    public StubServer(int httpPort, int tcpPort, int udpPort, int filePort) {
        this.httpPort = httpPort;
        this.tcpPort = tcpPort;
        this.udpPort = udpPort;
        this.filePort = filePort;
    }

    /** The address the server hands out for its TCP, UDP and file parts (default 127.0.0.1). */
    public synchronized void setHost(String host) {
        this.host = host;
    }

    public synchronized void addAccount(long id, String password, String name) {
        accounts.put(id, new Account(id, md5(password.getBytes()), name));
        nextId = Math.max(nextId, id);
    }

    /** An account with a phone number (mdn), which wake-up SMS and phone calls go to. */
    public synchronized void addAccount(long id, String password, String name, String phone) {
        addAccount(id, password, name);
        accounts.get(id).mdn = phone;
    }

    /** Turns GPS reporting on for every user, every {@code seconds} (0, the default, is off). */
    public synchronized void setGpsInterval(int seconds) {
        gpsInterval = seconds;
    }

    /** The GPS reports this user has sent so far. */
    public synchronized List<String> gpsReports(long id) {
        return new ArrayList<>(account(id).gpsReports);
    }

    public synchronized void addContact(long a, long b) {
        account(a).contacts.add(b);
        account(b).contacts.add(a);
    }

    public synchronized void addGroup(long gid, String name, long owner, long... members) {
        Group g = new Group(gid, name, account(owner).id);
        g.members.add(owner);
        for (long m : members) {
            g.members.add(account(m).id);
        }
        groups.put(gid, g);
        nextId = Math.max(nextId, gid);
    }

    /** Offers an update package: 9220 gets 9221 when {@code version} is newer than the client's. */
    public synchronized void setUpdate(String version, String fileName, byte[] data, boolean force) {
        updateVersion = version;
        updateName = fileName;
        updateData = data;
        updateForce = force;
    }

    public synchronized void start() throws IOException {
        InetAddress loopback = InetAddress.getByName(host);
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 16);
        http.createContext("/", this::serveHttp);
        http.start();
        httpPort = http.getAddress().getPort();
        signalling = new Signalling.Acceptor(this, loopback, tcpPort);
        tcpPort = signalling.port();
        voice = new VoiceRelay(this, loopback, udpPort);
        udpPort = voice.port();
        fileService = new FileService(this, loopback, filePort);
        filePort = fileService.port();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (signalling != null) {
            signalling.close();
        }
        if (voice != null) {
            voice.close();
        }
        if (fileService != null) {
            fileService.close();
        }
        for (Signalling c : new ArrayList<>(online.values())) {
            c.close();
        }
        online.clear();
    }

    public synchronized int getHttpPort() {
        return httpPort;
    }

    public synchronized int getTcpPort() {
        return tcpPort;
    }

    public synchronized int getUdpPort() {
        return udpPort;
    }

    public synchronized int getFilePort() {
        return filePort;
    }

    String host() {
        return host;
    }

    long newId() {
        return ++nextId;
    }

    Account account(long id) {
        Account a = accounts.get(id);
        if (a == null) {
            throw new IllegalArgumentException("no account " + id);
        }
        return a;
    }

    boolean isOnline(long id) {
        return online.containsKey(id);
    }

    /** Sends to the user's main connection, or keeps the packet for the next login if asked. */
    void deliver(long userId, byte[] packet, boolean keep) {
        Signalling c = online.get(userId);
        if (c != null) {
            c.send(packet);
        } else if (keep && accounts.containsKey(userId)) {
            accounts.get(userId).pending.add(packet);
        }
    }

    /** Everyone who sees this user: contacts and the members of the user's groups. */
    Set<Long> related(long userId) {
        Set<Long> out = new LinkedHashSet<>(accounts.get(userId).contacts);
        for (Group g : groups.values()) {
            if (g.members.contains(userId)) {
                out.addAll(g.members);
            }
        }
        out.remove(userId);
        return out;
    }

    String updateUrl() {
        return "http://" + host + ":" + httpPort + "/update/" + updateName;
    }

    String fileUrl(StoredFile f) {
        return "http://" + host + ":" + httpPort + "/files/" + f.md5 + "/" + f.name;
    }

    /** The 9221 text if the held package is newer than {@code clientVersion}, else null. */
    String updateInfo(String branch, String clientVersion) {
        if (updateVersion == null || !"androidfm".equals(branch)
                || compareVersions(updateVersion, clientVersion) <= 0) {
            return null;
        }
        return "<branch>androidfm</branch><ver>" + updateVersion + "</ver><url>" + updateUrl()
                + "</url><forceflag>" + (updateForce ? 1 : 0) + "</forceflag>";
    }

    /** Compares dotted versions part by part, numerically where both parts are numbers. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "";
            String q = i < y.length ? y[i] : "";
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? Long.compare(Long.parseLong(p), Long.parseLong(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(Character.forDigit(x >> 4 & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        }
        return sb.toString();
    }

    // ---- HTTP: cgi-bin requests and downloads ----

    private void serveHttp(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body;
            String type = "text/xml; charset=gb2312";
            synchronized (this) {
                if (path.startsWith("/cgi-bin/")) {
                    body = ("<?xml version=\"1.0\" encoding=\"gb2312\"?><root>"
                            + cgi(path.substring(9), q) + "</root>").getBytes(Wire.GBK);
                } else {
                    body = download(path);
                    type = "application/octet-stream";
                }
            }
            if (body == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    q.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), Wire.GBK));
                }
            }
        }
        return q;
    }

    private static String fail(String message) {
        return "<result>fail</result><message>" + message + "</message>";
    }

    private String cgi(String name, Map<String, String> q) {
        String mdn = q.getOrDefault("mdn", "");
        switch (name) {
            case "GetWAInfo":
                return "<result>success</result><support_register>true</support_register><login_svr_ip>"
                        + host + "</login_svr_ip><login_svr_port>" + tcpPort + "</login_svr_port>";
            case "MakeVerCode": {
                if (!mdn.matches("\\d{5,}")) {
                    return fail("手机号码错误") + "<errcode>1</errcode>";
                }
                String code = String.valueOf(100000 + random.nextInt(900000));
                verifyCodes.put(mdn, code);
                return "<result>success</result><message>" + code + "</message>";
            }
            case "UserRegVC": {
                String user = q.getOrDefault("username", "");
                String pwd = q.getOrDefault("password", "");
                if (!q.getOrDefault("ver_code", "").equals(verifyCodes.get(mdn))) {
                    return fail("验证码错误");
                }
                if (user.isEmpty() || !pwd.matches("[0-9a-fA-F]{32}")) {
                    return fail("用户名或密码错误");
                }
                verifyCodes.remove(mdn);
                long id = newId();
                byte[] md5 = new byte[16];
                for (int i = 0; i < 16; i++) {
                    md5[i] = (byte) Integer.parseInt(pwd.substring(2 * i, 2 * i + 2), 16);
                }
                Account a = new Account(id, md5, user);
                a.email = q.getOrDefault("email", "");
                a.mdn = mdn;
                accounts.put(id, a);
                return "<result>success</result><userid>" + id + "</userid>";
            }
            case "ReqResetPwd": {
                Account a = null;
                try {
                    a = accounts.get(Long.parseLong(q.getOrDefault("username", "")));
                } catch (NumberFormatException e) {
                    // not an id: no such account
                }
                if (a == null || !a.email.equals(q.get("email")) || !a.mdn.equals(mdn)) {
                    return fail("帐号、邮箱或手机号码不符");
                }
                return "<result>success</result><message>密码已发送到" + a.email + "</message>";
            }
            default:
                return fail("未知请求");
        }
    }

    /** GET /update/NAME (the update package) or /files/MD5/NAME (uploaded files and avatars). */
    private byte[] download(String path) {
        if (updateName != null && path.equals("/update/" + updateName)) {
            return updateData;
        }
        if (path.startsWith("/files/")) {
            String md5 = path.substring(7).split("/")[0];
            for (StoredFile f : files.values()) {
                if (f.md5.equals(md5) && f.complete()) {
                    return f.data;
                }
            }
        }
        return null;
    }

    // ---- the start command ----

    /**
     * Options: --http N --tcp N --udp N --file N --host IP, --gps seconds, repeatable
     * --account id:password:name[:phone], --contact a-b, --group gid:name:owner[:m1,m2...], and
     * --update version:path[:force].
     */
    public static void main(String[] args) throws Exception {
        Map<String, Integer> ports = new HashMap<>(Map.of("--http", DEFAULT_HTTP_PORT,
                "--tcp", DEFAULT_TCP_PORT, "--udp", DEFAULT_UDP_PORT, "--file", DEFAULT_FILE_PORT));
        List<String[]> rest = new ArrayList<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (ports.containsKey(args[i])) {
                ports.put(args[i], Integer.parseInt(args[i + 1]));
            } else {
                rest.add(new String[] {args[i], args[i + 1]});
            }
        }
        StubServer s = new StubServer(ports.get("--http"), ports.get("--tcp"), ports.get("--udp"),
                ports.get("--file"));
        for (String[] o : rest) {
            String[] v = o[1].split(":");
            switch (o[0]) {
                case "--host":
                    s.setHost(o[1]);
                    break;
                case "--account":
                    s.addAccount(Long.parseLong(v[0]), v[1], v.length > 2 ? v[2] : v[0], v.length > 3 ? v[3] : "");
                    break;
                case "--gps":
                    s.setGpsInterval(Integer.parseInt(o[1]));
                    break;
                case "--contact": {
                    String[] ab = o[1].split("-");
                    s.addContact(Long.parseLong(ab[0]), Long.parseLong(ab[1]));
                    break;
                }
                case "--group": {
                    String[] ms = v.length > 3 ? v[3].split(",") : new String[0];
                    long[] members = new long[ms.length];
                    for (int i = 0; i < ms.length; i++) {
                        members[i] = Long.parseLong(ms[i]);
                    }
                    s.addGroup(Long.parseLong(v[0]), v[1], Long.parseLong(v[2]), members);
                    break;
                }
                case "--update": {
                    Path p = Path.of(v[1]);
                    s.setUpdate(v[0], p.getFileName().toString(), Files.readAllBytes(p),
                            v.length > 2 && v[2].equals("force"));
                    break;
                }
                default:
                    throw new IllegalArgumentException("unknown option " + o[0]);
            }
        }
        s.start();
        System.out.println("stub server: http " + s.getHttpPort() + ", tcp " + s.getTcpPort()
                + ", udp " + s.getUdpPort() + ", file " + s.getFilePort() + " on 127.0.0.1");
    }
}
