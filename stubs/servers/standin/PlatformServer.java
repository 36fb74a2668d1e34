/*
 * Stand-in for the camera platform's control server (a server that commands other machines, not
 * rebuilt): on loopback it speaks the SDK's protocol, XML commands in GB2312 framed by
 * com.Mina2.FrameCodec. Accounts come from accounts.txt, the tree from platform.txt. Every
 * address it hands out is its own. Tests change its answers through the public fields.
 */
package standin;

import com.Mina2.FrameCodec;
import com.shenzhouying.dom4jXml.XmlTool;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** Probe (1001 View-Mater) result: 1 use this server, 4 refuse with probeMessage, 5 use it with the message. */
    public volatile int probeResult = 1;
    public volatile String probeMessage = "";
    /** When false node-list requests (1002) get no answer; otherwise they wait this long first. */
    public volatile boolean answeringNodeLists = true;
    public volatile int nodeListDelayMillis;
    /** Forces the login (1001 View-CS) result, -3, -4 or -5, for accounts that would pass. */
    public volatile int forcedLoginResult = 0;
    /** The keep-live period in milliseconds handed out at login. */
    public volatile int keepLiveMillis = 20000;
    /** When false, heartbeats (1029) get no answer, as from a server that stopped responding. */
    public volatile boolean answeringHeartbeats = true;
    /** The stream server port put into camera lists: the stream stand-in's unless a test changes it. */
    public volatile int streamPort;
    /** The cameras' stream server, which is also the file server of recordings. */
    public StreamServer stream;
    /** When true, record queries (134) answer that the server is busy. */
    public volatile boolean busy;
    /** Recording processes started by record queries, by process id. */
    final Map<String, Recording> recordings = new java.util.concurrent.ConcurrentHashMap<>();
    private int processes;

    final Map<String, String> passwords = Accounts.load();
    /** Node and camera rows of platform.txt by id: kind, id, parent, name, state, ptz, audio. */
    final Map<String, String[]> tree = new LinkedHashMap<>();
    private final Map<String, String> liveSwitch = new HashMap<>();
    private final List<Map<String, String>> received = new ArrayList<>();
    private NioSocketAcceptor acceptor;

    public PlatformServer start() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlatformServer.class.getResourceAsStream("/platform.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    String[] row = line.trim().split("\\s+");
                    // Rows are keyed by their second column, so a repeated id keeps only the last
                    // row, but at the position where that id first appeared.
                    tree.put(row[1], row);
                }
            }
        }
        acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("frames", new ProtocolCodecFilter(new FrameCodec()));
        acceptor.setHandler(new IoHandlerAdapter() {
            @Override
            public void messageReceived(IoSession session, Object message) {
                Map<String, String> command = XmlTool.xmlDecoder(new String((byte[]) message, GB2312));
                synchronized (received) {
                    received.add(command);
                }
                Map<String, String> reply = answer(command, session);
                if (reply != null) {
                    // putIfAbsent lets a reply that names its own command, such as the record
                    // query's 137, keep that name.
                    reply.putIfAbsent("commandname", command.get("commandname"));
                    reply.put("commandid", command.get("commandid"));
                    session.write(XmlTool.xmlEncoder(reply).replace("UTF-8", "GB2312").getBytes(GB2312));
                }
            }
        });
        acceptor.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        stream = new StreamServer(this).start();
        streamPort = stream.port();
        return this;
    }

    public void stop() {
        stream.stop();
        acceptor.dispose(true);
    }

    public String host() {
        return "127.0.0.1";
    }

    public int port() {
        return acceptor.getLocalAddress().getPort();
    }

    /** The commands received so far, oldest first. */
    public List<Map<String, String>> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** How many commands with this name arrived. */
    public int count(String commandName) {
        int count = 0;
        for (Map<String, String> command : received()) {
            count += commandName.equals(command.get("commandname")) ? 1 : 0;
        }
        return count;
    }

    /** Clients currently connected. */
    public int clients() {
        return acceptor.getManagedSessionCount();
    }

    /** Closes every client connection, as a dropped network would. */
    public void dropConnections() {
        for (IoSession session : acceptor.getManagedSessions().values()) {
            session.closeNow();
        }
    }

    static String userId(String username) {
        return "u-" + username;
    }

    private boolean validLogin(String user, String encodedPassword) {
        String password = encodedPassword == null ? null
                : new String(Base64.getDecoder().decode(encodedPassword), GB2312);
        // A missing key gives false, and so does an unknown user, because passwords.get returns
        // null and equals(null) is false.
        return password != null && password.equals(passwords.get(user));
    }

    private Map<String, String> answer(Map<String, String> command, IoSession session) {
        Map<String, String> reply = new HashMap<>();
        switch (String.valueOf(command.get("commandname"))) {
            case "1001":
                if ("View-Mater".equals(command.get("commandtype"))) {
                    reply.put("result", String.valueOf(probeResult));
                    reply.put("ip", host());
                    reply.put("port", String.valueOf(port()));
                    reply.put("msg", probeMessage);
                } else {
                    login(command, reply);
                }
                return reply;
            case "1002":
                if (!answeringNodeLists) {
                    return null;
                }
                try {
                    Thread.sleep(nodeListDelayMillis);
                } catch (InterruptedException e) {
                    return null;
                }
                return children(command.get("nodeid"), reply, false);
            case "1003":
                return children(command.get("nodeid"), reply, true);
            case "1029":
                return answeringHeartbeats ? reply : null;
            case "1030":
                reply.put("result", validLogin(command.get("user"), command.get("key")) ? "1" : "0");
                return reply;
            case "2007":
                cameraStates(command, reply);
                return reply;
            case "1302":
                liveStates(command, reply);
                return reply;
            case "1301":
                setLiveSwitch(command, reply);
                return reply;
            case "2003":
                queryCamera(command, reply);
                return reply;
            case "134":
                queryRecords(command, reply, session);
                return reply;
            case "138":
                controlRecording(command);
                return null;
            case "141":
                recordings.remove(String.valueOf(command.get("processid")));
                return null;
            case "9999":
                return reply;
            default:
                return null;
        }
    }

    private void login(Map<String, String> command, Map<String, String> reply) {
        String user = command.get("user");
        int result;
        if (!passwords.containsKey(user)) {
            result = -2;
        } else if (!validLogin(user, command.get("password"))) {
            result = -1;
        } else {
            result = forcedLoginResult != 0 ? forcedLoginResult : 1;
        }
        reply.put("result", String.valueOf(result));
        reply.put("userid", result > 0 ? userId(user) : "");
        reply.put("clubname", result > 0 ? user : "");
        reply.put("keeplivetime", String.valueOf(keepLiveMillis));
        reply.put("moduleidlist", "1,");
        reply.put("modulenamelist", "video,");
        reply.put("maxonlinenum", "5");
    }

    private Map<String, String> children(String parent, Map<String, String> reply, boolean cameras) {
        StringBuilder[] lists = new StringBuilder[11];
        for (int i = 0; i < lists.length; i++) {
            lists[i] = new StringBuilder();
        }
        // A parent id in the u- form handed out at login stands for the account's top level, so
        // rows whose parent is root are listed under it.
        boolean top = parent != null && parent.startsWith("u-");
        for (String[] row : tree.values()) {
            boolean child = top ? "root".equals(row[2]) : row[2].equals(parent);
            // The cameras flag keeps only camera rows for 1003, and every other kind of row for
            // 1002.
            if (!child || cameras != "camera".equals(row[0])) {
                continue;
            }
            String parentId = top ? parent : row[2];
            if (cameras) {
                String[] values = {row[1], row[3], parentId, "expired".equals(row[4]) ? "1" : "0",
                        "offline".equals(row[4]) ? "0" : "1", "ptz".equals(row[5]) ? "1" : "0",
                        host(), String.valueOf(streamPort), "0", "1", "1&2"};
                append(lists, values);
            } else {
                int[] counts = counts(row[1]);
                append(lists, new String[]{row[1], row[3], parentId, "1", String.valueOf(counts[0]), String.valueOf(counts[1])});
            }
        }
        String[] keys = cameras
                ? new String[]{"cameraidlist", "cameranamelist", "parentnodeidlist", "attermlist", "activelist",
                "ptzflaglist", "serveriplist", "serverportlist", "alarmflaglist", "claritylist", "supportclaritylist"}
                : new String[]{"nodeidlist", "nodenamelist", "parentidlist", "activelist", "subcameracountlist",
                "subnodecountlist"};
        for (int i = 0; i < keys.length; i++) {
            reply.put(keys[i], lists[i].toString());
        }
        return reply;
    }

    private static void append(StringBuilder[] lists, String[] values) {
        for (int i = 0; i < values.length; i++) {
            lists[i].append(values[i]).append(',');
        }
    }

    /** Cameras and sub-nodes directly under a node. */
    private int[] counts(String node) {
        int[] counts = new int[2];
        for (String[] row : tree.values()) {
            if (row[2].equals(node)) {
                counts["camera".equals(row[0]) ? 0 : 1]++;
            }
        }
        return counts;
    }

    private void cameraStates(Map<String, String> command, Map<String, String> reply) {
        if (!validLogin(command.get("username"), command.get("password"))) {
            reply.put("result", "0");
            return;
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder ips = new StringBuilder();
        StringBuilder ports = new StringBuilder();
        StringBuilder online = new StringBuilder();
        StringBuilder expired = new StringBuilder();
        for (String id : command.get("cameraidlist").split("&")) {
            if (id.isEmpty()) {
                continue;
            }
            String[] row = tree.get(id);
            boolean known = row != null && "camera".equals(row[0]);
            ids.append(id).append('&');
            ips.append(host()).append('&');
            ports.append(streamPort).append('&');
            online.append(known ? ("offline".equals(row[4]) ? "0" : "1") : "").append('&');
            expired.append(known ? ("expired".equals(row[4]) ? "1" : "0") : "").append('&');
        }
        reply.put("result", "1");
        reply.put("cameraidlist", ids.toString());
        reply.put("serveriplist", ips.toString());
        reply.put("serverportlist", ports.toString());
        reply.put("onlinelist", online.toString());
        reply.put("attermlist", expired.toString());
    }

    /** Where a camera streams from, for an account that may watch it. */
    private void queryCamera(Map<String, String> command, Map<String, String> reply) {
        String[] row = tree.get(command.get("cameraid"));
        boolean known = row != null && "camera".equals(row[0]);
        reply.put("result", known && validLogin(command.get("username"), command.get("password")) ? "1" : "0");
        reply.put("serverip", host());
        reply.put("serverport", String.valueOf(streamPort));
    }

    /**
     * Recordings of a camera between two times in seconds: one file for each started hour of the
     * part that has passed, none for a range that is empty or still to come. The reply (137)
     * names the file server, which streams the recording as a process.
     */
    private synchronized void queryRecords(Map<String, String> command, Map<String, String> reply, IoSession session) {
        reply.put("commandname", "137");
        String[] row = tree.get(command.get("sxtid"));
        long start = Long.parseLong(command.get("starttime"));
        long stop = Math.min(Long.parseLong(command.get("stoptime")), System.currentTimeMillis() / 1000);
        int result;
        // The checks run in this order, so an unknown camera gives 4 even while busy, and any
        // state other than online, including expired, gives 3.
        if (row == null || !"camera".equals(row[0])) {
            result = 4;
        } else if (busy) {
            result = 2;
        } else if (!"online".equals(row[4])) {
            result = 3;
        } else {
            result = stop > start ? 1 : 0;
        }
        reply.put("result", String.valueOf(result));
        if (result == 1) {
            String processId = "p" + (++processes);
            // Counts started hours, rounded up: a span of 7201 seconds gives (7201 + 3599) / 3600
            // = 3 files, and the count is capped at 24.
            int files = (int) Math.min(24, (stop - start + 3599) / 3600);
            recordings.put(processId, new Recording(row[1], files, session));
            reply.put("fileexistnum", String.valueOf(files));
            reply.put("sxtid", row[1]);
            reply.put("fsip", host());
            reply.put("fsport", String.valueOf(streamPort));
            reply.put("sockidnum", String.valueOf(processes));
            reply.put("processid", processId);
            reply.put("type", "1");
        }
    }

    /** Process commands (138): 0 stop, 1 pause, 2 resume, 3 speed, 4 go to a file (from 1). */
    private void controlRecording(Map<String, String> command) {
        String processId = String.valueOf(command.get("processid"));
        Recording recording = recordings.get(processId);
        if (recording == null) {
            return;
        }
        String param = command.get("param");
        switch (String.valueOf(command.get("type"))) {
            case "0":
                recordings.remove(processId);
                break;
            case "1":
                recording.paused = true;
                break;
            case "2":
                recording.paused = false;
                break;
            case "3":
                recording.speed = Double.parseDouble(param);
                break;
            case "4":
                // File n, counted from 1, starts at frame (n - 1) * 10, so going to file 3 sets
                // the position to 20.
                recording.position = (Integer.parseInt(param) - 1) * Recording.FRAMES_PER_FILE;
                break;
            default:
                break;
        }
    }

    /** Sends the end of a recording (139) on the connection that asked for it. */
    void finished(Recording recording) {
        Map<String, String> notice = new HashMap<>();
        notice.put("commandname", "139");
        recording.command.write(XmlTool.xmlEncoder(notice).replace("UTF-8", "GB2312").getBytes(GB2312));
    }

    /** One recording being played back: its camera, files and where the playback stands. */
    static final class Recording {
        static final int FRAMES_PER_FILE = 10;

        final String cameraId;
        final int files;
        final IoSession command;
        volatile boolean paused;
        volatile double speed = 1;
        volatile double position;

        Recording(String cameraId, int files, IoSession command) {
            this.cameraId = cameraId;
            this.files = files;
            this.command = command;
        }
    }

    private synchronized void liveStates(Map<String, String> command, Map<String, String> reply) {
        StringBuilder ids = new StringBuilder();
        StringBuilder states = new StringBuilder();
        for (String id : command.get("cameraidlist").split(",")) {
            if (!id.isEmpty()) {
                ids.append(id).append(',');
                states.append(liveSwitch.getOrDefault(id, "0")).append(',');
            }
        }
        reply.put("result", "10000");
        reply.put("message", "成功");
        reply.put("cameraidlist", ids.toString());
        reply.put("videoliveswitchlist", states.toString());
    }

    private synchronized void setLiveSwitch(Map<String, String> command, Map<String, String> reply) {
        String id = command.get("cameraid");
        // Any id in the tree is accepted here, whether it is a node or a camera.
        if (tree.containsKey(id)) {
            liveSwitch.put(id, command.get("videoliveswitch"));
            reply.put("result", "10000");
            reply.put("message", "成功");
        } else {
            reply.put("result", "-1");
            reply.put("message", "摄像头不存在");
        }
    }
}
