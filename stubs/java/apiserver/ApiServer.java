// Stand-in for the app's API server: every "POST /<ctrl>/<act>" the app calls (form parameters in, JSON
// {"ec", "em", "data"} out), the Qiniu upload host the app's UploadManager posts to ("POST /" or "/upload"),
// and the files it holds under /files/<name> (stubs/server/files/ and the uploads). State lives in Store,
// seeded from stubs/server/seed.json. SMS codes are written to stdout and kept for lastSmsCode().
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {

    /** Error code whose em is a JSON {"code", "msg"} that the app shows to the user. */
    public static final int EC_MSG = 8888;
    static final String QINIU_AK = "stub-access-key";
    static final byte[] QINIU_SK = "stub-secret-key".getBytes(StandardCharsets.UTF_8);
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] PHONE_CODES = {"ab", "de", "gh", "ij", "kl", "mw", "op", "qr", "st", "uv"};

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store;
    private final File filesDir;
    /** Base URL written into replies; null = the Host the request came in on. */
    private volatile String publicBase = System.getProperty("apiserver.base");
    /** Data that answers the next call of a "ctrl/act" in place of its own (see replyNext). */
    private final Map<String, JsonObject> nextData = new ConcurrentHashMap<>();

    private ApiServer(int port, File dir) throws IOException {
        store = new Store(new File(dir, "seed.json"));
        filesDir = new File(dir, "files");
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool();
        http.setExecutor(pool);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                ApiServer.this.handle(ex);
            }
        });
        http.start();
    }

    /** Starts on 127.0.0.1:port (0 = a free port), seeded from the server folder (see serverDir()). */
    public static ApiServer start(int port) {
        return start(port, serverDir());
    }

    public static ApiServer start(int port, File dir) {
        try {
            ApiServer server = new ApiServer(port, dir);
            log("listening on " + server.baseUrl() + " (data " + dir + ")");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** -Dapiserver.dir, else ${stubs.dir}/server, else stubs/server under the working folder. */
    public static File serverDir() {
        String dir = System.getProperty("apiserver.dir");
        if (dir != null) return new File(dir);
        String stubs = System.getProperty("stubs.dir");
        return new File(stubs != null ? stubs : "stubs", "server");
    }

    public static void main(String[] args) {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("API server stand-in at " + server.baseUrl() + " (Ctrl-C stops it)");
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The base URL written into replies (ends with "/"); null = the Host of each request. */
    public void setPublicBase(String base) {
        publicBase = base;
    }

    /** Answers the next call of "ctrl/act" with ec 200 and this data, e.g. a page without its list. */
    public void replyNext(String call, JsonObject data) {
        nextData.put(call, data);
    }

    /** The state (users, jokes, comments, favourites, sign-ins, uploads...); lock it while reading. */
    public Store store() {
        return store;
    }

    /** The last SMS code sent to a phone number (plain digits), or null. */
    public String lastSmsCode(String phone) {
        Store.Sms s = store.sms.get(phone);
        return s == null ? null : s.code;
    }

    public Store.User user(String id) {
        synchronized (store) {
            return store.users.get(id);
        }
    }

    public Store.Joke joke(String id) {
        synchronized (store) {
            return store.jokes.get(id);
        }
    }

    /** Bytes of an uploaded file, or null. */
    public byte[] upload(String key) {
        return store.uploads.get(key);
    }

    // ================================================================ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            String ctype = ex.getRequestHeaders().getFirst("Content-Type");
            if (path.startsWith("/files/")) {
                serveFile(ex, URLDecoder.decode(path.substring(7), "UTF-8"));
            } else if (path.startsWith("/page/")) {
                servePage(ex, path.substring(6));
            } else if ("POST".equals(method) && ctype != null && ctype.startsWith("multipart/form-data")
                    && ("/".equals(path) || "/upload".equals(path))) {
                upload(ex, ctype);
            } else if ("POST".equals(method) && path.matches("/\\w+/\\w+")) {
                String[] parts = path.substring(1).split("/");
                api(ex, parts[0], parts[1]);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private String base(HttpExchange ex) {
        if (publicBase != null) return publicBase.endsWith("/") ? publicBase : publicBase + "/";
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? "http://" + host + "/" : baseUrl();
    }

    static void log(String msg) {
        System.out.println("[apiserver] " + msg);
    }

    static Map<String, String> parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return into;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
        return into;
    }

    static String contentType(String name, byte[] head) {
        if (head.length > 3 && (head[0] & 0xff) == 0x89 && head[1] == 'P') return "image/png";
        if (head.length > 2 && (head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) return "image/jpeg";
        if (head.length > 3 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F') return "image/gif";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = store.uploads.get(name);
        if (bytes == null && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
            File f = new File(filesDir, name);
            if (f.isFile()) bytes = Files.readAllBytes(f.toPath());
        }
        if (bytes == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (name.endsWith(".apk")) {
            sendSlowly(ex, contentType(name, bytes), bytes);
            return;
        }
        send(ex, 200, contentType(name, bytes), bytes);
    }

    /** An install package comes in 8 KB chunks about 20 ms apart, as over a real network (download progress). */
    private static void sendSlowly(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        for (int at = 0; at < body.length; at += 8192) {
            out.write(body, at, Math.min(8192, body.length - at));
            out.flush();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    /** Web pages the app opens: page/article?id=<id>, and page/duanzi/<id>?psource=.. (duanzi_url_prefix). */
    private void servePage(HttpExchange ex, String rest) throws IOException {
        Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
        String base = base(ex);
        String title = null;
        StringBuilder body = new StringBuilder();
        synchronized (store) {
            if (rest.equals("article") && store.articles.containsKey(q.get("id"))) {
                Store.Article a = store.articles.get(q.get("id"));
                title = a.title;
                body.append("<img src=\"").append(Store.abs(base, a.cover)).append("\" width=\"100%\">").append(a.content);
            } else if (rest.startsWith("duanzi/")) {
                String id = URLDecoder.decode(rest.substring(7).split("&")[0], "UTF-8");
                Store.Joke j = store.jokes.get(id);
                if (j != null) {
                    Store.User u = store.users.get(j.author);
                    title = u != null ? u.name : "段子";
                    body.append("<p>").append(html(j.content)).append("</p>");
                    for (Store.Image i : j.images) {
                        body.append("<img src=\"").append(Store.abs(base, i.url)).append("\" width=\"100%\">");
                    }
                }
            }
        }
        if (title == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + html(title) + "</title></head><body><h3>" + html(title) + "</h3>" + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ================================================================ Qiniu form upload

    /** The upload token: "ak:urlsafe_b64(hmac_sha1(sk, policy)):policy", policy = urlsafe_b64({scope, deadline}). */
    public static String uploadToken(String scope, long deadline) {
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", scope);
        policy.addProperty("deadline", deadline);
        String encoded = b64(GSON.toJson(policy).getBytes(StandardCharsets.UTF_8));
        return QINIU_AK + ":" + b64(hmac(encoded)) + ":" + encoded;
    }

    private static String b64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    private static byte[] hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(QINIU_SK, "HmacSHA1"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Qiniu's etag of a small file: urlsafe_b64(0x16 + sha1(data)). */
    static String etag(byte[] data) throws Exception {
        // Qiniu uses this 0x16-plus-SHA-1 form only for files up to 4 MB. Larger files get 0x96
        // and a SHA-1 over the per-block SHA-1s, which this stub never produces.
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] out = new byte[21];
        out[0] = 0x16;
        System.arraycopy(sha1, 0, out, 1, 20);
        return b64(out);
    }

    private void upload(HttpExchange ex, String ctype) throws Exception {
        Map<String, byte[]> parts = parseMultipart(readBody(ex), ctype);
        String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
        byte[] file = parts.get("file");
        String error = null;
        int status = 200;
        String[] t = token.split(":");
        if (t.length != 3 || !t[0].equals(QINIU_AK) || !t[1].equals(b64(hmac(t[2])))) {
            status = 401;
            error = "bad token";
        } else if (JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8))
                .getAsJsonObject().get("deadline").getAsLong() < Store.now()) {
            status = 401;
            error = "expired token";
        } else if (file == null) {
            status = 400;
            error = "file is empty";
        } else if (parts.containsKey("crc32")) {
            CRC32 crc = new CRC32();
            crc.update(file);
            if (!String.valueOf(crc.getValue()).equals(new String(parts.get("crc32"), StandardCharsets.UTF_8))) {
                status = 406;
                error = "crc32 not match";
            }
        }
        JsonObject reply = new JsonObject();
        if (error != null) {
            reply.addProperty("error", error);
        } else {
            String hash = etag(file);
            String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : hash;
            store.uploads.put(key, file);
            reply.addProperty("key", key);
            reply.addProperty("hash", hash);
        }
        log("upload " + (file == null ? 0 : file.length) + " bytes -> " + status + " " + GSON.toJson(reply));
        ex.getResponseHeaders().set("X-Reqid", "stub" + System.nanoTime());
        send(ex, status, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** Fields of a multipart/form-data body by name (a file field holds its bytes). */
    static Map<String, byte[]> parseMultipart(byte[] body, String ctype) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = ctype.substring(ctype.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        int pos = text.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (text.startsWith("--", start)) break;
            int headEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = text.substring(start, headEnd);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                parts.put(name, Arrays.copyOfRange(body, headEnd + 4, next));
            }
            pos = next + 2;
        }
        return parts;
    }

    // ================================================================ API

    /** An error reply: {"ec": ec, "em": em, "data": {}}. */
    public static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int ec;

        ApiError(int ec, String em) {
            super(em);
            this.ec = ec;
        }
    }

    /** A user-facing error: ec 8888, em = {"code": code, "msg": msg} (the app toasts msg). */
    static ApiError fail(int code, String msg) {
        JsonObject em = new JsonObject();
        em.addProperty("code", code);
        em.addProperty("msg", msg);
        return new ApiError(EC_MSG, GSON.toJson(em));
    }

    /** One API call: its parameters, the caller (fr / devid) and the base URL for links. */
    class Req {
        final Map<String, String> p;
        final String base;
        final String fr;
        final String liker;
        /** The app's version code (header "vs"), -1 when not sent. */
        final int vs;

        Req(Map<String, String> p, Headers h, String base) {
            this.p = p;
            this.base = base;
            String version = h.getFirst("vs");
            vs = version != null && version.matches("\\d+") ? Integer.parseInt(version) : -1;
            String f = p.get("fr");
            fr = f == null || f.isEmpty() || !store.users.containsKey(f) ? null : f;
            liker = fr != null ? fr : h.getFirst("devid");
        }

        String need(String name) {
            String v = p.get(name);
            if (v == null || v.trim().isEmpty()) throw fail(10001, "缺少参数 " + name);
            return v;
        }

        String opt(String name) {
            String v = p.get(name);
            return v == null || v.isEmpty() ? null : v;
        }

        int num(String name, int def) {
            String v = p.get(name);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw fail(10002, "参数不正确 " + name);
            }
        }

        /** The user named by "uid" (falls back to "fr"); refused when not known. */
        Store.User user() {
            String uid = opt("uid");
            Store.User u = store.users.get(uid != null ? uid : fr == null ? "" : fr);
            if (u == null) throw fail(40001, "请先登录");
            if (fr != null && !fr.equals(u.id)) throw fail(40003, "无权操作其他用户的数据");
            return u;
        }
    }

    private void api(HttpExchange ex, String ctrl, String act) throws IOException {
        Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery(), new HashMap<String, String>());
        parseForm(new String(readBody(ex), StandardCharsets.UTF_8), p);
        JsonObject reply = new JsonObject();
        JsonObject data;
        try {
            checkToken(ex.getRequestHeaders(), ctrl, act);
            JsonObject next = nextData.remove(ctrl + "/" + act);
            synchronized (store) {
                data = next != null ? next : dispatch(ctrl + "/" + act, new Req(p, ex.getRequestHeaders(), base(ex)));
            }
            reply.addProperty("ec", 200);
            reply.addProperty("em", "");
        } catch (ApiError e) {
            data = new JsonObject();
            reply.addProperty("ec", e.ec);
            reply.addProperty("em", e.getMessage());
        }
        reply.add("data", data);
        String json = GSON.toJson(reply);
        log("POST /" + ctrl + "/" + act + " " + p + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /** When the app sends "tok", it must be md5((reqid*10+1024) + ctrl + salt + act), salt = -Dqiqu.apisalt. */
    private static void checkToken(Headers h, String ctrl, String act) {
        String tok = h.getFirst("tok");
        if (tok == null) return;
        String salt = System.getProperty("qiqu.apisalt", "qiqu");
        try {
            long reqid = Long.parseLong(h.getFirst("reqid"));
            if (md5((reqid * 10 + 1024) + ctrl + salt + act).equals(tok)) return;
        } catch (RuntimeException e) {
            // no or bad reqid
        }
        throw new ApiError(403, "非法请求");
    }

    private JsonObject dispatch(String api, Req r) throws IOException {
        switch (api) {
            case "account/getsmscode": return getSmsCode(r);
            case "account/login": return login(r);
            case "account/bind": return bind(r);
            case "account/registerbyphone": return register(r);
            case "account/setpwdbyphone": return setPwdByPhone(r);
            case "account/setpwdforbind": return setPwdForBind(r);
            case "article/list": return articleList(r);
            case "article/info": return articleInfo(r);
            case "channel/qiqu": return channels();
            case "client/checkupdate": return r.vs < store.update.versionCode ? store.updateJson(filesDir, r.base) : new JsonObject();
            case "client/config": return config(r);
            case "common/comment": return comment(r);
            case "common/commlist": return commentList(r);
            case "common/delcomm": return deleteComment(r);
            case "common/shoucang": return shoucang(r);
            case "common/shoucanglist": return shoucangList(r);
            case "common/uploadtoken": return uploadToken(r);
            case "duanzi/like": return like(r);
            case "duanzi/list": return duanziList(r);
            case "duanzi/listbytopic": return listByTopic(r);
            case "duanzi/listbyuser": return listByUser(r);
            case "duanzi/listbyvolume": return listByVolume(r);
            case "duanzi/post": return post(r);
            case "duanzi/search": return search(r);
            case "feedback/list": return feedbackList(r);
            case "feedback/post": return feedbackPost(r);
            case "topic/info": return topicInfo(r);
            case "topic/list": return topicList(r);
            case "user/info": return userInfo(r);
            case "user/qiandao": return qiandao(r);
            case "user/update": return userUpdate(r);
            default: throw new ApiError(404, "未知接口 " + api);
        }
    }

    // ---------------------------------------------------------------- account

    /** Reverses AppUtils.encodePhoneNo: each digit is a letter pair, then "__1". */
    public static String decodePhone(String encoded) {
        if (encoded == null || !encoded.endsWith("__1") || encoded.length() < 25 || encoded.length() % 2 == 0) {
            throw fail(10003, "手机号格式不正确");
        }
        StringBuilder phone = new StringBuilder();
        List<String> codes = Arrays.asList(PHONE_CODES);
        for (int i = 0; i < encoded.length() - 3; i += 2) {
            int digit = codes.indexOf(encoded.substring(i, i + 2));
            if (digit < 0) throw fail(10003, "手机号格式不正确");
            phone.append(digit);
        }
        return phone.toString();
    }

    private JsonObject getSmsCode(Req r) {
        String phone = decodePhone(r.need("ph"));
        int type = r.num("smstype", 1);
        boolean known = store.userByPhone(phone) != null;
        if (type == 1 && known) throw fail(70001, "该手机号已注册，请直接登录");
        if (type == 2 && !known) throw fail(70002, "该手机号还没有注册");
        Store.Sms sms = store.newSms(phone, type);
        log("SMS to " + phone + " (type " + type + "): code " + sms.code);
        JsonObject d = new JsonObject();
        d.addProperty("v", md5(phone + "&_8" + sms.code));
        d.addProperty("expire", sms.expire);
        return d;
    }

    /** Checks and uses up the SMS code sent to a phone for a purpose (1 register, 2 check user). */
    private void useSmsCode(String phone, String code, int type) {
        Store.Sms sms = store.sms.get(phone);
        if (sms == null || sms.type != type || !sms.code.equals(code)) throw fail(70003, "验证码不正确");
        if (sms.expire < Store.now()) throw fail(70004, "验证码已过期，请重新获取");
        store.sms.remove(phone);
    }

    private JsonObject loginReply(Store.User u, boolean isNew, String base) {
        JsonObject d = new JsonObject();
        d.add("user", store.userJson(u, base));
        d.addProperty("is_new", isNew ? 1 : 0);
        return d;
    }

    private JsonObject login(Req r) {
        String name = r.need("v").trim();
        Store.User u = store.userByPhone(name);
        if (u == null) u = store.users.get(name);
        if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(r.need("pwd"))) {
            throw fail(40004, "账号或密码错误");
        }
        return loginReply(u, false, r.base);
    }

    private JsonObject bind(Req r) {
        String key = r.need("pt") + ":" + r.need("ptuid");
        r.need("access_token");
        Store.User u = store.userByBind(key);
        if (u != null) return loginReply(u, false, r.base);
        u = new Store.User();
        u.id = store.newId("u");
        u.bind = key;
        u.name = "用户" + u.id.substring(1);
        u.avatar = "files/avatar_2.png";
        u.gender = 1;
        store.users.put(u.id, u);
        return loginReply(u, true, r.base);
    }

    private JsonObject register(Req r) {
        JsonObject v = parseJson(r.need("v"));
        String phone = decodePhone(str(v, "ph"));
        String name = str(v, "name").trim();
        if (name.isEmpty()) throw fail(10004, "请填写昵称");
        if (store.userByPhone(phone) != null) throw fail(70001, "该手机号已注册，请直接登录");
        useSmsCode(phone, str(v, "code"), 1);
        Store.User u = new Store.User();
        u.id = store.newId("u");
        u.phone = phone;
        u.pwd = v.has("pwd") ? str(v, "pwd") : null;
        u.name = name;
        u.gender = v.has("gender") ? v.get("gender").getAsInt() : 1;
        u.avatar = u.gender == 1 ? "files/avatar_2.png" : "files/avatar_3.png";
        store.users.put(u.id, u);
        return loginReply(u, true, r.base);
    }

    private JsonObject setPwdByPhone(Req r) {
        String phone = decodePhone(r.need("ph"));
        Store.User u = store.userByPhone(phone);
        if (u == null) throw fail(70002, "该手机号还没有注册");
        useSmsCode(phone, r.need("code"), 2);
        u.pwd = r.need("pwd");
        return new JsonObject();
    }

    private JsonObject setPwdForBind(Req r) {
        r.user().pwd = r.need("pwd");
        return new JsonObject();
    }

    // ---------------------------------------------------------------- channels, config, articles

    private JsonObject channels() {
        JsonArray list = new JsonArray();
        for (Store.Channel c : store.channels.values()) list.add(store.channelJson(c));
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("hasmore", 0);
        return d;
    }

    /** The whole config when the client's version differs; "app_update" when its "vs" is older. */
    private JsonObject config(Req r) throws IOException {
        JsonObject d = new JsonObject();
        int version = store.config.get("version").getAsInt();
        if (r.num("v", -1) != version) {
            for (Map.Entry<String, JsonElement> e : store.config.entrySet()) {
                JsonElement value = e.getValue();
                boolean link = e.getKey().endsWith("_url") || e.getKey().endsWith("_image")
                        || e.getKey().equals("api_host") || e.getKey().equals("duanzi_url_prefix");
                if (link && value.isJsonPrimitive()) {
                    d.addProperty(e.getKey(), Store.abs(r.base, value.getAsString()));
                } else {
                    d.add(e.getKey(), value);
                }
            }
        }
        d.addProperty("version", version);
        if (r.vs < store.update.versionCode) {
            d.add("app_update", store.updateJson(filesDir, r.base));
        }
        return d;
    }

    private JsonObject articleList(Req r) {
        List<Store.Article> all = new ArrayList<>(store.articles.values());
        Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
        int page = r.num("page", 0);
        JsonArray list = new JsonArray();
        for (Store.Article a : Store.page(all, page)) list.add(Store.item(store.articleJson(a, r.fr, r.base)));
        return listReply(list, Store.hasMore(all, page));
    }

    private JsonObject articleInfo(Req r) {
        Store.Article a = store.articles.get(r.need("did"));
        if (a == null) throw fail(40404, "文章不存在");
        if (r.num("isread", 0) == 1) a.reads++;
        return store.articleJson(a, r.fr, r.base);
    }

    private static JsonObject listReply(JsonArray list, boolean hasMore) {
        JsonObject d = new JsonObject();
        d.add("list", list);
        d.addProperty("hasmore", hasMore ? 1 : 0);
        return d;
    }

    // ---------------------------------------------------------------- jokes

    private JsonObject jokePage(List<Store.Joke> all, int page, Req r) {
        JsonArray list = new JsonArray();
        for (Store.Joke j : Store.page(all, page)) list.add(Store.item(store.jokeJson(j, r.fr, r.liker, r.base)));
        return listReply(list, Store.hasMore(all, page));
    }

    private JsonObject duanziList(Req r) {
        Store.Channel c = store.channels.get(r.need("did"));
        if (c == null) throw fail(40404, "频道不存在");
        List<Store.Joke> all = new ArrayList<>();
        for (Store.Joke j : store.jokesByTime()) {
            if (c.type == 3 || j.type == c.type) all.add(j);
        }
        int page = r.num("page", 0);
        JsonObject d = jokePage(all, page, r);
        if (page == 0) {
            // Topics, volumes and ads placed in this channel are list items of their own on the first page.
            JsonArray list = d.getAsJsonArray("list");
            List<Object[]> extra = new ArrayList<>();
            for (Store.Topic t : store.topics.values()) {
                if (c.id.equals(t.channel)) extra.add(new Object[]{t.pos, "topic", store.topicJson(t, r.base)});
            }
            for (Store.Volume v : store.volumes.values()) {
                if (c.id.equals(v.channel)) extra.add(new Object[]{v.pos, "volume", store.volumeJson(v, r.base)});
            }
            for (Store.AdSlot a : store.ads) {
                if (c.id.equals(a.channel)) extra.add(new Object[]{a.pos, "aditem", Store.adJson(a.aditem, r.base)});
            }
            Collections.sort(extra, (a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
            JsonArray merged = new JsonArray();
            int i = 0;
            for (JsonElement e : list) {
                while (i < extra.size() && (Integer) extra.get(i)[0] <= merged.size()) addExtra(merged, extra.get(i++));
                merged.add(e);
            }
            while (i < extra.size()) addExtra(merged, extra.get(i++));
            d.add("list", merged);
        }
        return d;
    }

    private static void addExtra(JsonArray list, Object[] extra) {
        JsonObject item = new JsonObject();
        item.add((String) extra[1], (JsonObject) extra[2]);
        list.add(item);
    }

    private JsonObject listByTopic(Req r) {
        Store.Topic t = store.topics.get(r.need("did"));
        if (t == null) throw fail(40404, "话题不存在");
        List<Store.Joke> all = new ArrayList<>();
        for (Store.Joke j : store.jokesByTime()) {
            if (t.id.equals(j.topic)) all.add(j);
        }
        return jokePage(all, r.num("page", 0), r);
    }

    private JsonObject listByUser(Req r) {
        Store.User u = r.user();
        List<Store.Joke> all = new ArrayList<>();
        for (Store.Joke j : store.jokesByTime()) {
            if (u.id.equals(j.author)) all.add(j);
        }
        return jokePage(all, r.num("page", 0), r);
    }

    private JsonObject listByVolume(Req r) {
        Store.Volume v = store.volumes.get(r.num("did", -1));
        if (v == null) throw fail(40404, "合集不存在");
        JsonArray list = new JsonArray();
        for (String id : v.jokes) {
            Store.Joke j = store.jokes.get(id);
            if (j != null) list.add(Store.item(store.jokeJson(j, r.fr, r.liker, r.base)));
        }
        return listReply(list, false);
    }

    private JsonObject search(Req r) {
        String key = r.need("v").trim().toLowerCase();
        List<Store.Joke> all = new ArrayList<>();
        for (Store.Joke j : store.jokesByTime()) {
            Store.Topic t = j.topic == null ? null : store.topics.get(j.topic);
            if (j.content.toLowerCase().contains(key) || (t != null && t.title.toLowerCase().contains(key))) all.add(j);
        }
        return jokePage(all, r.num("page", 0), r);
    }

    private JsonObject like(Req r) {
        Store.Joke j = store.jokes.get(r.need("did"));
        if (j == null) throw fail(40404, "段子不存在");
        if (r.liker == null || j.likers.add(r.liker)) j.likecnt++;
        JsonObject d = new JsonObject();
        d.addProperty("likecnt", j.likecnt);
        return d;
    }

    /** A new joke: text, or images uploaded before (img = [{key, width, height, isgif?, size}]). */
    private JsonObject post(Req r) {
        Store.User u = r.user();
        String cont = r.opt("cont") == null ? "" : r.opt("cont").trim();
        Store.Topic topic = null;
        if (r.opt("tpcid") != null) {
            topic = store.topics.get(r.opt("tpcid"));
            if (topic == null) throw fail(40404, "话题不存在");
            if (topic.canpublish != 1) throw fail(50001, "该话题暂不能发帖");
        }
        Store.Joke j = new Store.Joke();
        if (r.opt("img") != null) {
            for (JsonElement e : parseJsonArray(r.opt("img"))) {
                JsonObject o = e.getAsJsonObject();
                String key = str(o, "key");
                if (!store.uploads.containsKey(key)) throw fail(50002, "图片还没有上传成功");
                Store.Image i = new Store.Image();
                i.url = "files/" + key;
                i.width = o.has("width") ? o.get("width").getAsInt() : 0;
                i.height = o.has("height") ? o.get("height").getAsInt() : 0;
                i.isgif = o.has("isgif") ? o.get("isgif").getAsInt() : 0;
                j.images.add(i);
            }
        }
        if (topic != null && topic.type == 2 && !j.images.isEmpty()) throw fail(50003, "该话题只能发文字");
        if (cont.isEmpty() && j.images.isEmpty()) throw fail(50004, "内容不能为空");
        j.id = store.newId("d");
        j.author = u.id;
        j.topic = topic == null ? null : topic.id;
        j.content = cont;
        j.time = Store.now();
        j.type = j.images.isEmpty() ? 4 : j.images.size() == 1 && j.images.get(0).isgif == 1 ? 6 : 5;
        store.jokes.put(j.id, j);
        JsonObject d = new JsonObject();
        d.addProperty("id", j.id);
        return d;
    }

    // ---------------------------------------------------------------- comments, favourites, uploads

    private Object target(Req r, int dt, String did) {
        Object target = store.target(dt, did);
        if (target == null) throw fail(40404, "内容不存在");
        return target;
    }

    private JsonObject comment(Req r) {
        Store.User u = r.user();
        int dt = r.num("dt", Store.DT_DUANZI);
        String did = r.need("did");
        target(r, dt, did);
        String cont = r.need("cont").trim();
        Store.Comment c = new Store.Comment();
        if (r.opt("commentid") != null) {
            Store.Comment to = store.comments.get(r.opt("commentid"));
            if (to == null || to.dt != dt || !to.did.equals(did)) throw fail(40404, "评论不存在");
            c.parent = to.parent.isEmpty() ? to.id : to.parent;
            c.touser = to.user;
        }
        c.id = store.newId("c");
        c.dt = dt;
        c.did = did;
        c.user = u.id;
        c.content = cont;
        c.time = Store.now();
        store.comments.put(c.id, c);
        return Store.item(store.commentJson(c, r.base));
    }

    /** Threads newest first, each followed by its replies oldest first; pages count threads. */
    private JsonObject commentList(Req r) {
        int dt = r.num("dt", Store.DT_DUANZI);
        String did = r.need("did");
        target(r, dt, did);
        List<Store.Comment> threads = new ArrayList<>();
        for (Store.Comment c : store.comments.values()) {
            if (c.dt == dt && c.did.equals(did) && c.parent.isEmpty()) threads.add(c);
        }
        Collections.reverse(threads); // the later of two in the same second first
        Collections.sort(threads, (a, b) -> Long.compare(b.time, a.time));
        int page = r.num("page", 0);
        JsonArray list = new JsonArray();
        for (Store.Comment t : Store.page(threads, page)) {
            list.add(Store.item(store.commentJson(t, r.base)));
            List<Store.Comment> replies = new ArrayList<>();
            for (Store.Comment c : store.comments.values()) {
                if (t.id.equals(c.parent)) replies.add(c);
            }
            Collections.sort(replies, (a, b) -> Long.compare(a.time, b.time));
            for (Store.Comment c : replies) list.add(Store.item(store.commentJson(c, r.base)));
        }
        return listReply(list, Store.hasMore(threads, page));
    }

    private JsonObject deleteComment(Req r) {
        Store.User u = r.user();
        Store.Comment c = store.comments.get(r.need("did"));
        if (c == null) throw fail(40404, "评论不存在");
        if (!u.id.equals(c.user)) throw fail(40003, "只能删除自己的评论");
        store.comments.remove(c.id);
        List<String> replies = new ArrayList<>();
        for (Store.Comment reply : store.comments.values()) {
            if (c.id.equals(reply.parent)) replies.add(reply.id);
        }
        for (String id : replies) store.comments.remove(id);
        return new JsonObject();
    }

    /** Toggles a favourite; v = 1 when it is now favourited, 0 when not. */
    private JsonObject shoucang(Req r) {
        Store.User u = r.user();
        int dt = r.num("dt", Store.DT_DUANZI);
        String did = r.need("did");
        target(r, dt, did);
        List<String> favs = store.favourites(u.id);
        String key = dt + ":" + did;
        boolean now = !favs.remove(key);
        if (now) favs.add(key);
        JsonObject d = new JsonObject();
        d.addProperty("v", now ? 1 : 0);
        return d;
    }

    private JsonObject shoucangList(Req r) {
        Store.User u = r.user();
        String prefix = r.num("dt", Store.DT_DUANZI) + ":";
        List<Store.Joke> all = new ArrayList<>();
        List<String> favs = new ArrayList<>(store.favourites(u.id));
        Collections.reverse(favs);
        for (String f : favs) {
            Store.Joke j = f.startsWith(prefix) ? store.jokes.get(f.substring(prefix.length())) : null;
            if (j != null) all.add(j);
        }
        return jokePage(all, r.num("page", 0), r);
    }

    private JsonObject uploadToken(Req r) {
        r.user();
        int dt = r.num("dt", 2);
        JsonObject d = new JsonObject();
        d.addProperty("v", uploadToken(dt == 5 ? "qiqu-avatar" : "qiqu-image", Store.now() + 3600));
        return d;
    }

    // ---------------------------------------------------------------- feedback, topics, users

    /**
     * The user's feedback and the replies to it older than "mt"; all of it when mt is about now (a refresh sends
     * the phone's current second, which may already be behind the server's).
     */
    private JsonObject feedbackList(Req r) {
        Store.User u = r.user();
        long mt = r.opt("mt") != null && r.opt("mt").matches("\\d+") ? Long.parseLong(r.opt("mt")) : Store.now();
        List<Store.Feedback> all = new ArrayList<>();
        for (Store.Feedback f : store.feedback) {
            if (u.id.equals(f.uid) && (f.time < mt || mt >= Store.now() - 2)) all.add(f);
        }
        Collections.reverse(all);
        Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
        JsonArray list = new JsonArray();
        for (Store.Feedback f : Store.page(all, 0)) list.add(Store.item(store.feedbackJson(f)));
        JsonObject d = new JsonObject();
        d.add("feedbacks", list);
        d.addProperty("hasmore", Store.hasMore(all, 0) ? 1 : 0);
        return d;
    }

    private JsonObject feedbackPost(Req r) {
        Store.User u = r.user();
        int type = r.num("t", 4);
        if (type < 1 || type > 4) throw fail(10002, "反馈类型不正确");
        Store.Feedback f = new Store.Feedback();
        f.id = store.newId("f");
        f.uid = u.id;
        f.type = type;
        f.content = r.need("cont").trim();
        f.time = Store.now();
        store.feedback.add(f);
        JsonObject d = new JsonObject();
        d.add("feedback", Store.item(store.feedbackJson(f)));
        return d;
    }

    private JsonObject topicInfo(Req r) {
        Store.Topic t = store.topics.get(r.need("tpcid"));
        if (t == null) throw fail(40404, "话题不存在");
        return store.topicJson(t, r.base);
    }

    private JsonObject topicList(Req r) {
        boolean publish = r.num("ispublish", 0) == 1;
        List<Store.Topic> all = new ArrayList<>();
        for (Store.Topic t : store.topics.values()) {
            if (!publish || t.canpublish == 1) all.add(t);
        }
        int page = r.num("page", 0);
        JsonArray list = new JsonArray();
        for (Store.Topic t : Store.page(all, page)) list.add(Store.item(store.topicJson(t, r.base)));
        return listReply(list, Store.hasMore(all, page));
    }

    private JsonObject userInfo(Req r) {
        Store.User u = store.users.get(r.need("uid"));
        if (u == null) throw fail(40404, "用户不存在");
        return store.userJson(u, r.base);
    }

    /** Daily sign-in: +QIANDAO_SCORE once a day; v = the new score. */
    private JsonObject qiandao(Req r) {
        Store.User u = r.user();
        String today = Store.today();
        if (today.equals(store.qiandao.get(u.id))) throw fail(60001, "今天已经签到过了，明天再来吧");
        store.qiandao.put(u.id, today);
        u.score += Store.QIANDAO_SCORE;
        JsonObject d = new JsonObject();
        d.addProperty("v", u.score);
        return d;
    }

    /** v = JSON of the changed fields (name, age, gender, sign, avatar = an uploaded key); data.avatar = its URL. */
    private JsonObject userUpdate(Req r) {
        Store.User u = r.user();
        JsonObject v = parseJson(r.need("v"));
        if (v.has("name")) {
            String name = str(v, "name").trim();
            if (name.isEmpty()) throw fail(10004, "请填写昵称");
            u.name = name;
        }
        if (v.has("age")) {
            int age = v.get("age").getAsInt();
            if (age < 0 || age > 150) throw fail(10002, "年龄不正确");
            u.age = age;
        }
        if (v.has("gender")) u.gender = v.get("gender").getAsInt();
        if (v.has("sign")) u.sign = str(v, "sign");
        if (v.has("avatar")) {
            String key = str(v, "avatar");
            if (!store.uploads.containsKey(key)) throw fail(50002, "头像还没有上传成功");
            u.avatar = "files/" + key;
        }
        JsonObject d = new JsonObject();
        d.addProperty("avatar", Store.abs(r.base, u.avatar));
        d.add("user", store.userJson(u, r.base));
        return d;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject parseJson(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw fail(10002, "参数格式不正确");
        }
    }

    private static JsonArray parseJsonArray(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonArray();
        } catch (RuntimeException e) {
            throw fail(10002, "参数格式不正确");
        }
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) throw fail(10001, "缺少参数 " + name);
        return e.getAsString();
    }

    /** Lowercase hex md5, as the app's StringEncoder.encode. */
    public static String md5(String text) {
        return md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) b.append(String.format("%02x", x & 0xff));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
