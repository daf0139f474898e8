/*
 * Stand-in for the pulse cloud API that HttpUtil calls (the paths written at the top of HttpUtil,
 * replies in the BaseBean envelope {code, message, data}: "000000" success, "10000401" token
 * overdue), a loopback HTTP server on the port of R.string.api_base_url. It works from its input:
 * tokens for a non-empty appId/appSecret that expire after tokenLifetimeMs, new measure ids,
 * stored records (the CSV at data_url / heatmap_data_raw_url is fetched, e.g. from OssServer, and
 * its row count and mean pressure kept), result status, combined ids, and the descriptions built
 * from the stored records of the combined hands.
 */
package com.lanrinex.tyusbsdk.pulse.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class PulseCloudServer {

    public static final int PORT = 18080;
    public static volatile long tokenLifetimeMs = 60 * 60 * 1000L;

    private static final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private static final Map<String, JSONObject> records = new ConcurrentHashMap<>();
    private static final Map<String, String[]> combined = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", PulseCloudServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String body = new String(OssServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject reply;
        try {
            reply = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(),
                    body.isEmpty() ? new JSONObject() : new JSONObject(body),
                    exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            reply = reply("10000500", e.toString(), null);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private static JSONObject answer(String call, JSONObject in, String token) throws Exception {
        if (call.equals("POST /auth/token")) {
            if (in.optString("appId").isEmpty() || in.optString("appSecret").isEmpty()) {
                return error("appId或appSecret为空");
            }
            String newToken = UUID.randomUUID().toString();
            tokens.put(newToken, System.currentTimeMillis() + tokenLifetimeMs);
            return ok(newToken);
        }
        Long expiry = token == null ? null : tokens.get(token);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            return reply("10000401", "登录已过期", null);
        }
        String[] part = call.split("/");
        switch (call) {
            case "POST /measures":
                return ok(UUID.randomUUID().toString());
            case "POST /mai":
            case "POST /mai/heatmap":
                return save(in, in.optString("heatmap_data_raw_url"), 0);
            case "POST /pulse":
                return save(in, in.optString("data_url"), 98);
            case "POST /combined":
                String left = records.containsKey(in.optString("left")) ? in.optString("left") : "";
                String right = records.containsKey(in.optString("right")) ? in.optString("right") : "";
                if (left.isEmpty() && right.isEmpty()) {
                    return error("没有可合并的测量记录");
                }
                String id = UUID.randomUUID().toString();
                combined.put(id, new String[]{left, right});
                return ok(id);
        }
        boolean get = part.length == 4 && part[0].equals("GET ");
        if (get && part[1].equals("measures") && part[3].equals("status")) {
            JSONObject record = records.get(part[2]);
            if (record == null) {
                return error("测量记录不存在");
            }
            boolean usable = record.optInt("heart_rate") > 0 || record.optInt("csv_rows") > 0;
            return ok(new JSONObject().put("measure_result", usable ? 1 : 0));
        }
        String[] hands = get && part[1].equals("combined") ? combined.get(part[2]) : null;
        if (hands == null) {
            return error("未找到 " + call);
        }
        StringBuilder desc = new StringBuilder();
        JSONObject total = new JSONObject().put("mid", part[2]);
        for (int i = 0; i < 2; i++) {
            JSONObject record = records.get(hands[i]);
            if (record != null) {
                String handDesc = describe(record);
                desc.append(desc.length() > 0 ? "；" : "").append(i == 0 ? "左手：" : "右手：").append(handDesc);
                total.put(i == 0 ? "left" : "right", new JSONObject().put("desc", handDesc)
                        .put("heart_rate", record.optInt("heart_rate")).put("score", record.optDouble("score", 0))
                        .put("csv_rows", record.optInt("csv_rows")).put("csv_pressure_mean", record.optDouble("csv_pressure_mean", 0)));
            }
        }
        if (part[3].equals("desc")) {
            return ok(desc.toString());
        }
        return part[3].equals("total") ? ok(total.put("desc", desc.toString())) : error("未找到 " + call);
    }

    /** Stores the record under its measure id; a CSV url is fetched and its column `column` averaged. */
    private static JSONObject save(JSONObject record, String csvUrl, int column) throws Exception {
        String id = record.optString("measure_id");
        if (id.isEmpty()) {
            return error("缺少测量id");
        }
        if (!csvUrl.isEmpty()) {
            int rows = 0;
            double sum = 0;
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(csvUrl).openStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    String[] cells = line.split(",");
                    if (cells.length > column) {
                        rows++;
                        sum += Double.parseDouble(cells[column].replace("\"", "").trim());
                    }
                }
            } catch (IOException | NumberFormatException e) {
                return error("脉图数据读取失败：" + e.getMessage());
            }
            record.put("csv_rows", rows).put("csv_pressure_mean", rows == 0 ? 0 : sum / rows);
        }
        records.put(id, record);
        return ok(id);
    }

    private static String describe(JSONObject record) {
        StringBuilder text = new StringBuilder();
        if (!record.optString("cun_desc").isEmpty()) {
            text.append("寸").append(record.optString("cun_desc")).append("，关").append(record.optString("guan_desc"))
                    .append("，尺").append(record.optString("chi_desc")).append("，");
        }
        if (record.optInt("heart_rate") > 0) {
            text.append("心率").append(record.optInt("heart_rate")).append("，评分")
                    .append(String.format(Locale.ROOT, "%.0f", record.optDouble("score", 0))).append("，");
        }
        if (record.optInt("csv_rows") > 0) {
            text.append("脉图").append(record.optInt("csv_rows")).append("行，平均压力")
                    .append(String.format(Locale.ROOT, "%.1f", record.optDouble("csv_pressure_mean"))).append("，");
        }
        return text.length() == 0 ? "无有效数据" : text.substring(0, text.length() - 1);
    }

    private static JSONObject ok(Object data) {
        return reply("000000", "成功", data);
    }

    private static JSONObject error(String message) {
        return reply("10000400", message, null);
    }

    private static JSONObject reply(String code, String message, Object data) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("data", data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
