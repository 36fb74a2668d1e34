/*
 * Stand-in for the quota service (a sign-in and billing service, not rebuilt): answers POST
 * verify and heartbeat on loopback in the reply envelope the app reads. It answers unpaid: every
 * account is on a monthly plan with no time left until a test's own call to setPlan gives it time.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotaServer {

    /** Plans as the app reads month_duration_type: 1 without limit, 2 monthly. */
    public static final int PLAN_UNLIMITED = 1;
    public static final int PLAN_MONTHLY = 2;

    private final Map<String, String> passwords = Accounts.load();
    private final Map<String, int[]> plans = new HashMap<>();
    private final Map<String, Long> lastReport = new HashMap<>();
    private final Map<String, Integer> sessionLimits = new HashMap<>();
    private final List<JsonObject> reports = new ArrayList<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public QuotaServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/verify", exchange -> reply(exchange, verify(read(exchange))));
        server.createContext("/api/heartbeat", exchange -> reply(exchange, heartbeat(read(exchange))));
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL the app is pointed at (its property cosco.api.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** A test's own call: the account's plan, month's seconds and remaining seconds. */
    public synchronized void setPlan(String username, int planType, int monthSeconds, int remainingSeconds) {
        plans.put(username, new int[]{planType, monthSeconds, remainingSeconds});
    }

    /** A test's own call: limits each viewing of the account to this many seconds. */
    public synchronized void setSessionLimit(String username, int seconds) {
        sessionLimits.put(username, seconds);
    }

    /** The viewing reports received, oldest first. */
    public synchronized List<JsonObject> reports() {
        return new ArrayList<>(reports);
    }

    private int[] plan(String username) {
        return plans.computeIfAbsent(username, u -> new int[]{PLAN_MONTHLY, 0, 0});
    }

    private synchronized JsonObject verify(JsonObject request) {
        String username = text(request, "username");
        if (username == null || !text(request, "password").equals(passwords.get(username))) {
            return envelope(401, "用户名或密码错误", null);
        }
        int[] plan = plan(username);
        JsonObject info = new JsonObject();
        info.addProperty("month_duration_type", plan[0]);
        info.addProperty("month_duration", plan[1]);
        Integer limit = sessionLimits.get(username);
        info.addProperty("single_duration_type", limit == null ? 1 : 2);
        info.addProperty("single_duration", limit == null ? 0 : limit);
        info.addProperty("used_duration", plan[1] - plan[2]);
        info.addProperty("remaining_duration", plan[2]);
        info.addProperty("register_source", "standin");
        return envelope(200, "ok", info);
    }

    /** Charges the seconds since the session's last report; a used-up monthly plan is refused. */
    private synchronized JsonObject heartbeat(JsonObject request) {
        reports.add(request);
        String username = text(request, "username");
        if (!passwords.containsKey(username)) {
            return envelope(401, "用户不存在", null);
        }
        int[] plan = plan(username);
        String session = username + "/" + text(request, "camera_id") + "/" + text(request, "start_time");
        long now = request.get("timestamp").getAsLong();
        Long last = lastReport.put(session, now);
        if (plan[0] == PLAN_MONTHLY) {
            if (plan[2] <= 0) {
                return envelope(403, "当月可用时长已用完", null);
            }
            plan[2] -= (int) ((now - (last == null ? now : last)) / 1000);
        }
        return envelope(200, "ok", null);
    }

    private static String text(JsonObject request, String key) {
        return request.has(key) ? request.get(key).getAsString() : null;
    }

    private static JsonObject envelope(int status, String message, JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private JsonObject read(HttpExchange exchange) {
        return gson.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private void reply(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
