// Stand-in for the game's servers (a game server and its object storage, which can't be had
// here): one HTTPS server on 127.0.0.1 that the code's host names reach through the runs' host
// mapping. Its settings are system properties: stub.port (443), stub.keystore and
// stub.keystorePassword (the TLS key), stub.allowedUsers (openids the live check allows, comma
// separated), stub.activityUsers (openids also allowed the activity panel), stub.uploadLog (true:
// the live check asks for the log of the day in stub.logTime, yyyyMMdd, default none),
// stub.allowLogCheck (true: it asks for a check of the failed log uploads),
// stub.disableLogAutoUpload (false: a live that did not end cleanly sends its log; default true), stub.packForGame (the
// game whose pack the pack server serves whatever game is asked for; unset: the one asked for),
// stub.packRedirect (true: the V1 lookup answers with a redirect to the pack), stub.awesomeUsers
// (openids with highlight recording), stub.segmentRecord (true: rounds are cut into segments),
// stub.roundVerdict (the round status given to a reported round: 3 upload now, 4 wait for Wi-Fi,
// 2 delete, 5 analysing; default 3), stub.qosPingMonitor (true: a started QoS session asks for a
// ping monitor). It also serves the QoS server under /enq/ (token, start/stop/query, file token)
// and an analytics report endpoint under /atta/ (keeps each report's fields in `reports`), and the
// crash server under /crash/ (keeps the crashes sent in `crashes`; answers a strategy request with
// the map in stub.crashStrategy, key=value pairs separated by commas), and the live plugin server
// under /v1/ and /estv/ (sign-in checked against the secrets in stub.estvSecrets, appid:secret pairs;
// the switches on in stub.estvSwitches, default box_switch; the plugin zip of version
// stub.estvPluginVersion, default 1), and the highlight SDK's API under /icreate/ (config from
// stub.icreateDebug and stub.icreateEnable, templates made from the videos sent, their resource
// files, storage keys, and accounts bound with the code a sign-in gave), and the web-component
// SDK's error reports for report.example (kept in `sdkReports`), its mini-program events
// (`miniProgramReports`), its short-video server under /shortvideo/ (share tags; user reports kept
// in `shortVideoReports`), and the video-info server for h5vv.video.qq.com (/getinfo, knowing
// the vids in stub.videoIds), and the 3D avatar library's resources under /zplan/ (the files of the
// test resources' zplan folder; NAME.zip zips the folder NAME).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    private static GameServer instance;

    /** token to its expiry (Unix seconds) and the path it may write. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();
    /** object key to its bytes. */
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpsServer server;

    /** Starts the server once per process; a server of another class loader may hold the port. */
    public static synchronized void start() throws Exception {
        if (instance != null) return;
        try {
            instance = new GameServer();
        } catch (java.net.BindException e) {
            System.err.println("stub server: port already served (" + e.getMessage() + ")");
        }
    }

    private GameServer() throws Exception {
        char[] password = System.getProperty("stub.keystorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.getInteger("stub.port", 443);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/cgi-bin/gamelivecommapi/checkcommgameuserstatus", this::checkUserStatus);
        server.createContext("/cgi-bin/gamewonderfulvideowap/getuploadvideoparam", this::uploadParam);
        server.createContext("/cos/", this::storage);
        server.createContext("/native/pack/", this::pack);
        server.createContext("/k6/", this::lightAssets);
        server.createContext("/enq/", this::qos);
        server.createContext("/atta/", ex -> {
            Map<String, String> q = query(ex);
            if (q.getOrDefault("event_code", "").isEmpty()) {
                reply(ex, 400, new byte[0]);
                return;
            }
            reports.add(q);
            reply(ex, 200, "{\"ret\":0}".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/crash/", this::crash);
        server.createContext("/sdk/report", ex -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : body(ex).split("&")) {
                if (pair.contains("=")) form.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
            if (!"sdk".equals(form.get("business")) || form.getOrDefault("data", "").isEmpty()) {
                reply(ex, 400, new byte[0]);
                return;
            }
            sdkReports.add(form.get("data"));
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/miniprogram/report", ex -> {
            miniProgramReports.add(body(ex));
            reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/shortvideo/", ex -> {
            Map<String, String> q = query(ex);
            try {
                if (ex.getRequestURI().getPath().endsWith("/user_report")) {
                    shortVideoReports.add(q);
                    json(ex, new JSONObject().put("code", 0));
                } else if (ex.getRequestURI().getPath().endsWith("/share_stag") && !q.getOrDefault("content_id", "").isEmpty()) {
                    json(ex, new JSONObject().put("code", 0).put("data", new JSONObject().put("stag", Integer.toHexString(q.get("content_id").hashCode()))));
                } else {
                    json(ex, new JSONObject().put("code", -1).put("msg", "bad request"));
                }
            } catch (JSONException e) {
                badRequest(ex, e);
            }
        });
        server.createContext("/getinfo", this::videoInfo);
        server.createContext("/zplan/", this::zplanFile);
        server.createContext("/icreate/", this::icreate);
        server.createContext("/v1/core/auth", this::estvAuth);
        server.createContext("/estv/estv-plugin.zip", ex -> reply(ex, 200, estvPlugin()));
        server.createContext("/cgi-bin/gamewonderfulvideoaccesswap/", this::awesome);
        server.createContext("/cgi-bin/comm/datareport", ex -> {
            body(ex);
            try {
                json(ex, new JSONObject().put("errcode", 0));
            } catch (JSONException ignored) {
            }
        });
        server.setExecutor(null);
        server.start();
    }

    /** A comma-separated setting; an empty entry names nothing. */
    private static List<String> setting(String name) {
        List<String> values = new ArrayList<>(Arrays.asList(System.getProperty(name, "").split(",")));
        values.removeIf(String::isEmpty);
        return values;
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int code, byte[] data) throws IOException {
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }

    private static void json(HttpExchange ex, JSONObject reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        reply(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject error(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    private static void badRequest(HttpExchange ex, JSONException e) throws IOException {
        try {
            json(ex, error(-1, "bad request: " + e.getMessage()));
        } catch (JSONException ignored) {
        }
    }

    private void checkUserStatus(HttpExchange ex) throws IOException {
        try {
            JSONObject req = new JSONObject(body(ex));
            String openid = req.getJSONObject("user").optString("openid");
            boolean live = setting("stub.allowedUsers").contains(openid);
            boolean activity = setting("stub.activityUsers").contains(openid);
            String prefix = req.optBoolean("is_game_test_env") ? "_test_version" : "";
            JSONObject data = new JSONObject()
                    .put("is_whitelist", live)
                    .put("is_activity_whitelist", activity)
                    .put("game_app_info", new JSONObject().put("game_name", "game-" + openid)
                            .put("ilink_appid", live ? "ilink-" + openid : ""))
                    .put("comm_extra_info", new JSONObject().put("is_upload_log", Boolean.getBoolean("stub.uploadLog"))
                            .put("log_time", System.getProperty("stub.logTime", ""))
                            .put("disable_log_auto_upload", !"false".equals(System.getProperty("stub.disableLogAutoUpload")))
                            .put("is_allow_log_check", Boolean.getBoolean("stub.allowLogCheck")))
                    .put("widget" + prefix + "_url", "https://gamelive-api.example/widget")
                    .put("activity" + prefix + "_url", "https://gamelive-api.example/activity")
                    .put("cloud_ans_conf", new JSONObject().put("enable_cloud_ans", false).put("ans_sender", ""));
            json(ex, new JSONObject().put("errcode", 0).put("data", data));
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    private static final String[] EXTENSIONS = {"", "mp4", "json", "log"};

    private void uploadParam(HttpExchange ex) throws IOException {
        try {
            JSONObject req = new JSONObject(body(ex));
            int type = req.getInt("extension_type");
            if (type < 1 || type >= EXTENSIONS.length) {
                json(ex, error(-2, "unknown extension_type"));
                return;
            }
            String appid = req.getString("appid");
            String path = (appid.isEmpty() ? "" : appid + "/") + req.getString("uniqueid") + "." + EXTENSIONS[type];
            String token = UUID.randomUUID().toString();
            long expired = System.currentTimeMillis() / 1000 + 3600;
            tokens.put(token, new Object[]{expired, path});
            JSONObject data = new JSONObject().put("fullpath", path).put("tmp_secret_id", UUID.randomUUID().toString())
                    .put("tmp_secret_key", UUID.randomUUID().toString()).put("token", token).put("expired_time", expired);
            json(ex, new JSONObject().put("errcode", 0).put("data", data));
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    private void storage(HttpExchange ex) throws IOException {
        String key = ex.getRequestURI().getPath().substring("/cos/".length());
        if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
            byte[] data = objects.get(key);
            reply(ex, data == null ? 404 : 200, data == null || "HEAD".equals(ex.getRequestMethod()) ? new byte[0] : data);
            return;
        }
        // A write is allowed by the grant token alone, taken from x-cos-security-token or else
        // from the whole Authorization header. The temporary secret id and key handed out are
        // never checked here. The object storage these headers belong to also requires an
        // Authorization signature made with that key.
        String token = ex.getRequestHeaders().getFirst("x-cos-security-token");
        Object[] grant = tokens.get(String.valueOf(token != null ? token : ex.getRequestHeaders().getFirst("Authorization")));
        if (!"PUT".equals(ex.getRequestMethod()) || grant == null
                || (long) grant[0] < System.currentTimeMillis() / 1000
                || !(key.equals(grant[1]) || ((String) grant[1]).endsWith("/") && key.startsWith((String) grant[1]))) {
            reply(ex, 403, new byte[0]);
            return;
        }
        byte[] data = ex.getRequestBody().readAllBytes();
        objects.put(key, data);
        ex.getResponseHeaders().set("ETag", "\"" + digest("MD5", data) + "\"");
        reply(ex, 200, new byte[0]);
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** The assistant pack of a game: a zip holding its game id and version. */
    private static byte[] packZip(String gameId, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("pack.json");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("{\"gameId\":\"" + gameId + "\",\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static String digest(String algorithm, byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static final String PACK_VERSION = "3.15.0";

    private void pack(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex);
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":.*", "");
        String gameId = System.getProperty("stub.packForGame", q.getOrDefault("gameId", ""));
        try {
            if (path.startsWith("/native/pack/file/")) {
                String game = path.substring("/native/pack/file/".length()).replaceFirst("\\.zip$", "");
                reply(ex, 200, packZip(game, PACK_VERSION));
                return;
            }
            String zipUrl = "https://" + host + "/native/pack/file/" + gameId + ".zip";
            String md5 = digest("MD5", packZip(gameId, PACK_VERSION));
            if (path.equals("/native/pack/url") && Boolean.getBoolean("stub.packRedirect")) {
                ex.getResponseHeaders().set("Location", zipUrl + "?pack_md5=" + md5 + "&version_no=" + PACK_VERSION);
                reply(ex, 302, new byte[0]);
            } else if (path.equals("/native/pack/url")) {
                json(ex, new JSONObject().put("data", new JSONObject().put("url", zipUrl)
                        .put("pack_md5", md5).put("version_no", PACK_VERSION)));
            } else if (path.equals("/native/pack/nburl")) {
                JSONObject data = new JSONObject().put("appKey", q.get("appKey")).put("gameId", gameId)
                        .put("system", q.get("system")).put("realLink", zipUrl + "?md5=" + md5 + "&forced=0")
                        .put("reqVersion", q.getOrDefault("version", PACK_VERSION));
                json(ex, new JSONObject().put("errCode", 0).put("data", data));
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (JSONException e) {
            reply(ex, 500, new byte[0]);
        }
    }

    /** round id to {status, score}, as the reports left them. */
    private final Map<String, int[]> rounds = new ConcurrentHashMap<>();

    private JSONObject roundJson(String roundId) throws JSONException {
        int[] r = rounds.get(roundId);
        return new JSONObject().put("round_id", roundId).put("round_status", r[0]).put("event_score", r[1]);
    }

    /** The number of event lines the round's uploaded event text holds, less its header. */
    private int score(JSONObject cosInfo) {
        String url = cosInfo == null ? "" : cosInfo.optString("cos_url");
        int at = url.indexOf("/cos/");
        byte[] text = at < 0 ? null : objects.get(url.substring(at + "/cos/".length()));
        if (text == null) return 0;
        return Math.max(0, new String(text, StandardCharsets.UTF_8).split("\n").length - 1);
    }

    private void awesome(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/cgi-bin/gamewonderfulvideoaccesswap/".length());
        try {
            JSONObject req = new JSONObject(body(ex));
            JSONObject reply = new JSONObject().put("errcode", 0);
            switch (name) {
                case "checkcommgameuserstatus": {
                    String openid = req.getJSONObject("user").optString("openid");
                    JSONObject data = new JSONObject()
                            .put("is_enable", setting("stub.awesomeUsers").contains(openid))
                            .put("media_format", new JSONObject().put("resolution", 720).put("bitrate", 700)
                                    .put("fps", 30).put("gop", 2).put("audio_bitrate", 128000)
                                    .put("audio_sample_rate", 16000).put("sRGB", true))
                            .put("media_upload_limit_v2", new JSONObject().put("daily_storage_limit", 100)
                                    .put("total_storage_limit", 500).put("wifi_daily_upload_limit", 100)
                                    .put("non_wifi_daily_upload_limit", 50).put("wifi_single_upload_limit", 20)
                                    .put("non_wifi_single_upload_limit", 15).put("wifi_upload_speed_limit", 1000)
                                    .put("non_wifi_upload_speed_limit", 300))
                            .put("event_conf", new JSONObject()
                                    .put("enable_segment_record", Boolean.getBoolean("stub.segmentRecord"))
                                    .put("max_pre_event_gops", 2)
                                    .put("event_table", new JSONObject().put("default_pre_sec", -5)
                                            .put("default_post_sec", 5).put("event_list", new org.json.JSONArray())));
                    reply.put("data", data);
                    break;
                }
                case "reporteventupload": {
                    String roundId = req.getJSONObject("round_info").getString("round_id");
                    int verdict = Integer.getInteger("stub.roundVerdict", 3);
                    rounds.put(roundId, new int[]{verdict, score(req.optJSONObject("cos_info"))});
                    // The other rounds kept waiting are to be uploaded now too.
                    org.json.JSONArray upload = new org.json.JSONArray();
                    for (Map.Entry<String, int[]> round : rounds.entrySet()) {
                        if (!round.getKey().equals(roundId) && round.getValue()[0] == 4) upload.put(new JSONObject().put("round_id", round.getKey()));
                    }
                    reply.put("data", new JSONObject().put("round_info", roundJson(roundId)).put("upload_round_info", upload));
                    break;
                }
                case "reportvideoupload":
                case "videoautotestupload": {
                    String roundId = req.getJSONObject("round_info").getString("round_id");
                    int[] r = rounds.get(roundId);
                    rounds.put(roundId, new int[]{8, r == null ? 0 : r[1]});
                    break;
                }
                case "notifyeventanalyzeresult": {
                    JSONObject info = req.getJSONObject("round_info");
                    rounds.put(info.getString("round_id"), new int[]{info.optInt("round_status"), info.optInt("event_score")});
                    break;
                }
                case "autotestapilist":
                    rounds.clear();
                    break;
                case "getroundstatus": {
                    org.json.JSONArray asked = req.getJSONArray("round_info");
                    org.json.JSONArray answer = new org.json.JSONArray();
                    for (int i = 0; i < asked.length(); i++) {
                        JSONObject round = asked.getJSONObject(i);
                        String roundId = round.getString("round_id");
                        rounds.putIfAbsent(roundId, new int[]{round.optInt("round_status"), round.optInt("event_score")});
                        answer.put(roundJson(roundId));
                    }
                    reply.put("data", new JSONObject().put("round_info", answer));
                    break;
                }
                default:
                    reply = error(-404, "no such cgi: " + name);
            }
            json(ex, reply);
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    /** The render engine's native libraries, as its CDN ships them: placeholders here. */
    private static final String[] LIGHT_LIBRARIES = {"libc++_shared.so", "libv8jni.so", "libace_zplan.so", "liblight-sdk.so"};

    private void lightAssets(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().matches("/k6/\\d+/light_assets_(32|64)\\.zip")) {
            reply(ex, 404, new byte[0]);
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : LIGHT_LIBRARIES) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("placeholder for " + name).getBytes(StandardCharsets.UTF_8));
            }
        }
        reply(ex, 200, bytes.toByteArray());
    }

    /** The analytics reports received, as their query fields. */
    public static final List<Map<String, String>> reports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** QoS sessions by instance id (the ip each was started for), and the tokens given out. */
    private final Map<String, String> qosSessions = new ConcurrentHashMap<>();
    private final List<String> qosTokens = new java.util.concurrent.CopyOnWriteArrayList<>();

    private void qos(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/enq/qostoken")) {
                String token = UUID.randomUUID().toString();
                qosTokens.add(token);
                json(ex, new JSONObject().put("result", token));
                return;
            }
            JSONObject req = new JSONObject(body(ex));
            switch (path) {
                case "/enq/startQos": {
                    String token = req.optString("token");
                    if (!token.isEmpty() && !qosTokens.contains(token)) {
                        json(ex, new JSONObject().put("code", 401).put("msg", "bad token"));
                        return;
                    }
                    JSONArray ips = req.getJSONArray("ips");
                    String duration = req.getJSONArray("durations").optString(0);
                    JSONObject instances = new JSONObject();
                    for (int i = 0; i < ips.length(); i++) {
                        String id = UUID.randomUUID().toString();
                        qosSessions.put(id, ips.getString(i));
                        instances.put(ips.getString(i), id);
                    }
                    JSONObject data = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("tag", "qos")
                            .put("monitorDuration", 60).put("qosDuration", duration.matches("\\d+") ? Integer.parseInt(duration) : 600)
                            .put("monitorFreq", 1000).put("isOpenPingMonitor", Boolean.getBoolean("stub.qosPingMonitor"))
                            .put("referIp", ips).put("qosIpInstanceIdMap", instances);
                    json(ex, new JSONObject().put("code", 0).put("data", data));
                    return;
                }
                case "/enq/stopQos":
                case "/enq/queryQos": {
                    JSONArray ids = req.getJSONArray("instanceId");
                    JSONObject data = new JSONObject();
                    int code = 0;
                    for (int i = 0; i < ids.length(); i++) {
                        boolean known = path.endsWith("stopQos") ? qosSessions.remove(ids.getString(i)) != null
                                : qosSessions.containsKey(ids.getString(i));
                        data.put(ids.getString(i), known ? "success" : "fail");
                        if (!known) code = 404;
                    }
                    json(ex, new JSONObject().put("code", path.endsWith("stopQos") ? code : 0).put("data", data));
                    return;
                }
                case "/enq/getfiletoken": {
                    JSONObject data = req.getJSONObject("data");
                    String md5 = data.optString("md5");
                    if (md5.length() != 32 || data.optLong("filesize", -1) < 0) {
                        json(ex, new JSONObject().put("code", 1).put("errmsg", "no file md5 or size").put("data", new JSONObject()));
                        return;
                    }
                    String key = "enq/" + md5 + ".zip";
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, new Object[]{System.currentTimeMillis() / 1000 + 3600, key});
                    String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
                    json(ex, new JSONObject().put("code", 0).put("errmsg", "ok")
                            .put("data", new JSONObject().put("authCodes", token).put("cosHost", host + "/cos/" + key)));
                    return;
                }
                default:
                    reply(ex, 404, new byte[0]);
            }
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    /** The crashes received, each with its app id added. */
    public static final List<JSONObject> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();

    private void crash(HttpExchange ex) throws IOException {
        try {
            JSONObject req = new JSONObject(body(ex));
            String appId = req.optString("appId");
            if (appId.isEmpty()) {
                json(ex, new JSONObject().put("code", 1).put("msg", "no app id"));
                return;
            }
            if (req.optString("cmd").equals("strategy")) {
                JSONObject strategy = new JSONObject();
                for (String pair : setting("stub.crashStrategy")) {
                    if (pair.contains("=")) strategy.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                json(ex, new JSONObject().put("code", 0).put("strategy", strategy));
                return;
            }
            JSONArray list = req.getJSONArray("crashes");
            for (int i = 0; i < list.length(); i++) {
                crashes.add(list.getJSONObject(i).put("appId", appId));
            }
            json(ex, new JSONObject().put("code", 0).put("received", list.length()));
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    /** The live plugin's zip: its config with the version in the setting. */
    private static byte[] estvPlugin() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("config.json");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(("{\"version\":" + Long.getLong("stub.estvPluginVersion", 1) + "}").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Signs in a user whose request is signed with its app's secret; answers the switches asked for. */
    private void estvAuth(HttpExchange ex) throws IOException {
        String body = body(ex);
        String secret = null;
        String appId = query(ex).get("sdk_appid");
        for (String pair : setting("stub.estvSecrets")) {
            if (pair.startsWith(appId + ":")) secret = pair.substring(appId.length() + 1);
        }
        String signed = ex.getRequestURI().getPath() + "?" + ex.getRequestURI().getRawQuery() + body + secret;
        try {
            if (secret == null || !digest("SHA-256", signed.getBytes(StandardCharsets.UTF_8)).equals(ex.getRequestHeaders().getFirst("X-ESTV-Token"))) {
                json(ex, new JSONObject().put("result", 401).put("msg", "bad signature"));
                return;
            }
            String host = "https://" + ex.getRequestHeaders().getFirst("Host");
            JSONObject update = new JSONObject().put("ver", Long.getLong("stub.estvPluginVersion", 1))
                    .put("url", host + "/estv/estv-plugin.zip").put("hash", digest("SHA-256", estvPlugin()));
            JSONObject config = new JSONObject();
            JSONArray keys = new JSONObject(body).getJSONArray("config_key");
            List<String> on = Arrays.asList(System.getProperty("stub.estvSwitches", "box_switch").split(","));
            for (int i = 0; i < keys.length(); i++) {
                String key = keys.getString(i);
                config.put(key, key.endsWith("android_plugin_update_cfg_new")
                        ? new JSONObject().put("box-v7", update).put("box-v8", update).put("box-all", update).toString()
                        : on.contains(key) ? "1" : "0");
            }
            json(ex, new JSONObject().put("result", 0).put("data", new JSONObject()
                    .put("auth_token", UUID.randomUUID().toString()).put("refresh_token", UUID.randomUUID().toString())
                    .put("expire_in", 7200).put("config_key", config).put("api_ap_list", new JSONArray().put(host))));
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    /** The web-component SDK's error reports (report.example/sdk/report), as their data field. */
    public static final List<String> sdkReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The mini-programs' event reports, as JSON arrays. */
    public static final List<String> miniProgramReports = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The short-video user reports, as their queries. */
    public static final List<Map<String, String>> shortVideoReports = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** A video's play address, wrapped in a script callback; exem is non-zero for a vid not in stub.videoIds. */
    private void videoInfo(HttpExchange ex) throws IOException {
        String vid = query(ex).getOrDefault("vids", "");
        try {
            JSONObject info;
            if (java.util.Arrays.asList(System.getProperty("stub.videoIds", "").split(",")).contains(vid) && !vid.isEmpty()) {
                JSONObject vi = new JSONObject().put("fn", vid + ".mp4").put("fvkey", java.util.UUID.randomUUID().toString().replace("-", ""))
                        .put("ul", new JSONObject().put("ui", new JSONArray().put(new JSONObject().put("url", "https://h5vv.video.qq.com/video/"))));
                info = new JSONObject().put("exem", 0).put("vl", new JSONObject().put("vi", new JSONArray().put(vi)));
            } else {
                info = new JSONObject().put("exem", -2).put("msg", "no such video");
            }
            reply(ex, 200, ("infoCallback(" + info + ")").getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }

    private void zplanFile(HttpExchange ex) throws IOException {
        try {
            File root = new File(GameServer.class.getResource("/zplan").toURI()).getCanonicalFile();
            File file = new File(root, ex.getRequestURI().getPath().substring("/zplan/".length())).getCanonicalFile();
            File folder = new File(file.getPath().replaceAll("\\.zip$", ""));
            if (!file.getPath().startsWith(root.getPath())) {
                reply(ex, 404, new byte[0]);
            } else if (file.isFile()) {
                reply(ex, 200, java.nio.file.Files.readAllBytes(file.toPath()));
            } else if (file.getName().endsWith(".zip") && folder.isDirectory()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                    File[] files = folder.listFiles();
                    Arrays.sort(files);
                    for (File f : files) {
                        zip.putNextEntry(new ZipEntry(f.getName()));
                        zip.write(java.nio.file.Files.readAllBytes(f.toPath()));
                        zip.closeEntry();
                    }
                }
                reply(ex, 200, bytes.toByteArray());
            } else {
                reply(ex, 404, new byte[0]);
            }
        } catch (java.net.URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Accounts bound per platform, as the API lists them. */
    public static final Map<String, List<JSONObject>> icreateAccounts = new ConcurrentHashMap<>();
    /** Distributions published, as sent. */
    public static final List<JSONObject> icreatePublished = new java.util.concurrent.CopyOnWriteArrayList<>();

    private static JSONObject ok(Object data) throws JSONException {
        return new JSONObject().put("code", 0).put("status", 0).put("result", 0).put("msg", "ok").put("data", data);
    }

    private void icreate(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/icreate/".length());
        String host = "https://" + ex.getRequestHeaders().getFirst("Host") + "/icreate/";
        try {
            if (path.startsWith("res/")) {
                reply(ex, 200, ("placeholder " + path.substring(4)).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = query(ex);
            if (q.getOrDefault("sign", "").isEmpty() || q.getOrDefault("openid", "").isEmpty()) {
                json(ex, new JSONObject().put("code", 401).put("status", 401).put("msg", "unsigned request"));
                return;
            }
            JSONObject req = new JSONObject(body(ex));
            // A user's accounts, per platform (the channel code).
            String platform = req.optString("account") + "/" + req.optString("channel_code");
            switch (path.replace("iproxy/api/", "")) {
                case "get_config":
                    json(ex, ok(new JSONObject().put("debugMode", Boolean.getBoolean("stub.icreateDebug"))
                            .put("enableSDK", !"false".equals(System.getProperty("stub.icreateEnable")))
                            .put("modifyTime", "1").put("shareModule", new JSONObject().put("douyin",
                                    new JSONObject().put("permissions", new JSONArray().put("user_info").put("video.create"))))));
                    return;
                case "template/list": {
                    JSONArray videos = req.optJSONArray("videos");
                    JSONArray clips = new JSONArray();
                    for (int i = 0; videos != null && i < videos.length(); i++) {
                        JSONObject video = videos.getJSONObject(i);
                        JSONObject clip = video.optJSONArray("clips") == null ? null : video.getJSONArray("clips").optJSONObject(0);
                        clips.put(new JSONObject().put("type", 1).put("id", "clip" + i).put("srcId", video.optString("id"))
                                .put("srcStart", clip == null ? 0 : clip.optInt("start")).put("duration", clip == null ? 1000 : clip.optInt("duration")));
                    }
                    String scene = req.optString("scene");
                    JSONObject bgm = new JSONObject().put("type", "bgm").put("id", "bgm-" + scene + ".mp3")
                            .put("url", host + "res/bgm-" + scene + ".mp3").put("duration", 10000);
                    JSONObject template = new JSONObject().put("id", "scene" + scene).put("name", "highlight " + scene)
                            .put("renderWidth", req.optInt("renderWidth")).put("renderHeight", req.optInt("renderHeight"))
                            .put("coverTime", 0.5).put("clips", clips).put("effects", new JSONArray().put(bgm))
                            .put("channelShare", new JSONObject().put("contentId", "c-" + scene).put("title", "highlight")
                                    .put("desc", "a fight").put("shareInfos", "[]"));
                    json(ex, ok(new JSONArray().put(new JSONObject().put("id", "base").put("useBase", true)).put(template)));
                    return;
                }
                case "upload_cosSign": {
                    String prefix = "icreate/" + req.optString("bucket") + "/" + q.get("openid") + "/";
                    String token = UUID.randomUUID().toString();
                    long now = System.currentTimeMillis() / 1000;
                    tokens.put(token, new Object[]{now + 600, prefix});
                    json(ex, ok(new JSONObject().put("Credentials", new JSONObject().put("TmpSecretId", "id-" + token)
                                    .put("TmpSecretKey", UUID.randomUUID().toString()).put("Token", token))
                            .put("StartTime", now).put("ExpiredTime", now + 600).put("path", prefix)));
                    return;
                }
                case "account/bind": {
                    if (req.optString("code").isEmpty()) {
                        json(ex, new JSONObject().put("code", 0).put("status", 1).put("msg", "no sign-in code"));
                        return;
                    }
                    String channel = req.optString("channel_code");
                    JSONObject account = new JSONObject().put("platform", channel).put("accountId", channel + "-" + req.getString("code"))
                            .put("nickname", "user of " + channel);
                    icreateAccounts.computeIfAbsent(platform, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(account);
                    json(ex, ok(account));
                    return;
                }
                case "account/list":
                    json(ex, ok(new JSONArray(icreateAccounts.getOrDefault(platform, java.util.Collections.emptyList()))));
                    return;
                case "account/unbind":
                    icreateAccounts.getOrDefault(platform, new java.util.ArrayList<>())
                            .removeIf(a -> a.optString("accountId").equals(req.optString("openid")));
                    json(ex, ok(""));
                    return;
                case "account/distribution_douyin_mobile_update":
                    json(ex, ok(new JSONObject().put("shareId", UUID.randomUUID().toString())));
                    return;
                case "account/distribution_update":
                    if (req.optString("url").isEmpty() || !req.optString("cover").startsWith("cos:")) {
                        json(ex, new JSONObject().put("code", 0).put("status", 1).put("msg", "no video or cover"));
                        return;
                    }
                    icreatePublished.add(req);
                    json(ex, ok(new JSONObject()));
                    return;
                case "account/distribution_data_report":
                    json(ex, ok("").put("msg", "reported " + req.optString("publishState")));
                    return;
                default:
                    reply(ex, 404, new byte[0]);
            }
        } catch (JSONException e) {
            badRequest(ex, e);
        }
    }
}
