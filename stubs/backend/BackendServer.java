// Stand-in for the app's backend (video by pid, goods, sign-in, user info, payment, feedback) on
// this machine. Videos are the files <data>/videos/<pid>.mp4, served under files/; goods come from
// <data>/goods.json; feedback is appended to <data>/feedback.txt. It is also the billing and
// sign-in stand-in: payment always answers unpaid, and only a test's own makeVip call makes a VIP.
// Run alone: java -cp <classes and gson> backend.BackendServer <data dir> <port>
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    private static final String ROOT = "/api/v1/";
    private final File dataDir;
    private final Gson gson = new Gson();
    /** token to user name, and user name to VIP state */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Boolean> vips = new ConcurrentHashMap<>();
    /** Each payment asked for, as its fields (token, channel, goods_id). */
    public final List<Map<String, String>> payments = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public BackendServer(File dataDir) {
        this.dataDir = dataDir;
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the base URL for the app. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT;
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: makes the signed-in user of that name a VIP. */
    public void makeVip(String name) {
        vips.put(name, true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(ROOT.length());
        Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
        q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        if (path.startsWith("files/")) {
            File file = new File(dataDir, "videos/" + new File(path.substring(6)).getName());
            if (file.isFile()) send(exchange, 200, "video/mp4", Files.readAllBytes(file.toPath()));
            else send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + ROOT;
        Object body;
        switch (path) {
            case "video": {
                String pid = new File(q.getOrDefault("pid", "")).getName();
                boolean found = !pid.isEmpty() && new File(dataDir, "videos/" + pid + ".mp4").isFile();
                body = result(found ? 200 : 404, found ? host + "files/" + pid + ".mp4" : "", found ? "ok" : "视频不存在");
                break;
            }
            case "goods":
                body = result(200, gson.fromJson(Files.readString(new File(dataDir, "goods.json").toPath()), JsonElement.class), "ok");
                break;
            case "user/login": {
                String name = q.getOrDefault("name", "").trim();
                if (name.isEmpty()) {
                    body = result(400, null, "请输入用户名");
                } else {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, name);
                    vips.putIfAbsent(name, false);
                    body = result(200, user(token), "登录成功");
                }
                break;
            }
            case "user/info":
                body = tokens.containsKey(q.getOrDefault("token", "")) ? result(200, user(q.get("token")), "ok")
                        : result(401, null, "登录已失效");
                break;
            case "pay":
                payments.add(q);
                body = !tokens.containsKey(q.getOrDefault("token", "")) ? result(401, null, "登录已失效")
                        : result(402, null, "支付未完成");
                break;
            case "feedback": {
                String content = q.getOrDefault("content", "").trim();
                if (content.isEmpty()) {
                    body = result(400, null, "内容为空");
                } else {
                    String who = tokens.getOrDefault(q.getOrDefault("token", ""), "-");
                    Files.writeString(new File(dataDir, "feedback.txt").toPath(), who + "\t" + content.replace('\n', ' ') + "\n",
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    body = result(200, null, "感谢您的反馈");
                }
                break;
            }
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> user(String token) {
        String name = tokens.get(token);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("name", name);
        user.put("token", token);
        user.put("vip", vips.getOrDefault(name, false));
        return user;
    }

    private static Map<String, Object> result(int code, Object data, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("data", data);
        result.put("msg", msg);
        return result;
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer(new File(args[0])).start(Integer.parseInt(args[1])));
    }
}
