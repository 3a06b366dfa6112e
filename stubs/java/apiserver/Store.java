// Stand-in for the app's API server: the state it keeps in memory, seeded from stubs/server/seed.json,
// and the JSON shapes the app's parsers and models read (times in seconds, flags as 0/1).
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public static final int PAGE_SIZE = 10;
    public static final int QIANDAO_SCORE = 5;
    public static final int SMS_LIFETIME = 10 * 60;
    /** Data types of comments and favourites ("dt"). */
    public static final int DT_DUANZI = 2, DT_DISCUSS = 3, DT_ARTICLE = 201;

    public static class User {
        public String id, phone, pwd, name, avatar, sign = "";
        public int gender, age, score;
        /** Third-party account ("pt:ptuid") for account/bind. */
        public String bind;
    }

    public static class Image {
        public String url;
        public int width, height, isgif;
    }

    public static class Video {
        public String url;
        public int r = 1;
    }

    public static class Joke {
        public String id, author, topic, content;
        public int type, likecnt, wallpaper, ago;
        public long time;
        public List<Image> images = new ArrayList<>();
        public Video video;
        public transient Set<String> likers = new HashSet<>();
    }

    public static class Channel {
        public String id, name;
        public int type, ctype;
    }

    public static class Topic {
        public String id, title, desc, icon, channel;
        public int canpublish, type = 1, pos;
    }

    public static class Volume {
        public int id, pos;
        public String title, icon, channel;
        public List<String> jokes = new ArrayList<>();
    }

    public static class Article {
        public String id, title, cover, url, content;
        public int ago, reads;
        public long time;
    }

    public static class Discuss {
        public String id, title, desc, icon;
    }

    public static class Comment {
        public String id, did, user, touser, content;
        /** Id of the thread's top-level comment; "" for a top-level comment. */
        public String parent = "";
        public int dt, ago;
        public long time;
    }

    public static class Feedback {
        public String id, uid, content;
        public int type, replyed, ago;
        public long time;
    }

    public static class Shoucang {
        public String uid, did;
        public int dt;
    }

    public static class Update {
        public String file, market = "";
        @SerializedName("new_version_code") public int versionCode;
        @SerializedName("new_version_name") public String versionName;
        @SerializedName("update_desc") public String desc;
    }

    /** An ad (BannerAd type 1 / PagerAd type 3, as AdDeserializer reads it) at list position pos of a channel. */
    public static class AdSlot {
        public String channel;
        public int pos;
        public JsonObject aditem;
    }

    public static class Sms {
        public String code;
        public int type;
        public long expire;
    }

    static class Seed {
        JsonObject config;
        Update update;
        List<Channel> channels;
        List<User> users;
        List<Topic> topics;
        List<Volume> volumes;
        List<Joke> jokes;
        List<Article> articles;
        List<Discuss> discussions;
        List<Comment> comments;
        List<Shoucang> shoucang;
        List<Feedback> feedback;
        List<AdSlot> ads;
    }

    public final JsonObject config;
    public final Update update;
    public final Map<String, Channel> channels = new LinkedHashMap<>();
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Topic> topics = new LinkedHashMap<>();
    public final Map<Integer, Volume> volumes = new LinkedHashMap<>();
    public final Map<String, Joke> jokes = new LinkedHashMap<>();
    public final Map<String, Article> articles = new LinkedHashMap<>();
    public final Map<String, Discuss> discussions = new LinkedHashMap<>();
    public final Map<String, Comment> comments = new LinkedHashMap<>();
    public final List<Feedback> feedback = new ArrayList<>();
    /** uid -> favourites as "dt:did", oldest first. */
    public final Map<String, List<String>> shoucang = new HashMap<>();
    /** Ads placed in channel lists (first page). */
    public final List<AdSlot> ads = new ArrayList<>();
    /** uid -> the day ("yyyy-MM-dd") of the last sign-in. */
    public final Map<String, String> qiandao = new HashMap<>();
    public final Map<String, Sms> sms = new ConcurrentHashMap<>();
    /** Uploaded files by key; served under /files/<key>. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Seconds since the epoch when the server started; seed times are "ago" minutes before it. */
    public final long startTime = now();
    private final Random random = new Random();
    private int nextId = 5001;

    public Store(File seedFile) throws IOException {
        String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
        Seed seed = new Gson().fromJson(text, Seed.class);
        config = seed.config;
        update = seed.update;
        for (Channel c : seed.channels) channels.put(c.id, c);
        for (User u : seed.users) users.put(u.id, u);
        for (Topic t : seed.topics) topics.put(t.id, t);
        for (Volume v : seed.volumes) volumes.put(v.id, v);
        for (Joke j : seed.jokes) {
            j.time = startTime - j.ago * 60L;
            jokes.put(j.id, j);
        }
        for (Article a : seed.articles) {
            a.time = startTime - a.ago * 60L;
            articles.put(a.id, a);
        }
        for (Discuss d : seed.discussions) discussions.put(d.id, d);
        for (Comment c : seed.comments) {
            c.time = startTime - c.ago * 60L;
            comments.put(c.id, c);
        }
        for (Shoucang s : seed.shoucang) favourites(s.uid).add(s.dt + ":" + s.did);
        for (Feedback f : seed.feedback) {
            f.time = startTime - f.ago * 60L;
            feedback.add(f);
        }
        if (seed.ads != null) ads.addAll(seed.ads);
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    public synchronized String newId(String prefix) {
        return prefix + (nextId++);
    }

    // ---------------------------------------------------------------- lookups

    public User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone.equals(u.phone)) return u;
        }
        return null;
    }

    public User userByBind(String bind) {
        for (User u : users.values()) {
            if (bind.equals(u.bind)) return u;
        }
        return null;
    }

    /** The commented or favourited item of a data type, or null. */
    public Object target(int dt, String did) {
        switch (dt) {
            case DT_DUANZI: return jokes.get(did);
            case DT_DISCUSS: return discussions.get(did);
            case DT_ARTICLE: return articles.get(did);
            default: return null;
        }
    }

    public List<String> favourites(String uid) {
        List<String> list = shoucang.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            shoucang.put(uid, list);
        }
        return list;
    }

    public boolean isShoucang(String uid, int dt, String did) {
        return uid != null && favourites(uid).contains(dt + ":" + did);
    }

    public int commentCount(int dt, String did) {
        int n = 0;
        for (Comment c : comments.values()) {
            if (c.dt == dt && c.did.equals(did)) n++;
        }
        return n;
    }

    public int topicCount(String topicId) {
        int n = 0;
        for (Joke j : jokes.values()) {
            if (topicId.equals(j.topic)) n++;
        }
        return n;
    }

    /** Jokes newest first. */
    public List<Joke> jokesByTime() {
        List<Joke> list = new ArrayList<>(jokes.values());
        Collections.reverse(list); // the later of two in the same second first
        Collections.sort(list, new Comparator<Joke>() {
            @Override
            public int compare(Joke a, Joke b) {
                return Long.compare(b.time, a.time);
            }
        });
        return list;
    }

    public Sms newSms(String phone, int type) {
        Sms s = new Sms();
        s.code = String.format("%06d", random.nextInt(1000000));
        s.type = type;
        s.expire = now() + SMS_LIFETIME;
        sms.put(phone, s);
        return s;
    }

    /** Page {@code page} (0-based) of a list. */
    public static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, page) * PAGE_SIZE;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    public static boolean hasMore(List<?> all, int page) {
        return (Math.max(0, page) + 1) * PAGE_SIZE < all.size();
    }

    // ---------------------------------------------------------------- JSON the app reads

    /** A server-relative path made absolute against the base URL the request came in on. */
    public static String abs(String base, String path) {
        if (path == null || path.isEmpty() || path.startsWith("http://") || path.startsWith("https://")) {
            return path == null ? "" : path;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    public JsonObject userJson(User u, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("avatar", abs(base, u.avatar));
        o.addProperty("gender", u.gender);
        o.addProperty("age", u.age);
        o.addProperty("score", u.score);
        o.addProperty("sign", u.sign);
        return o;
    }

    /** A Duanzi; {@code viewer} is the uid (for favourites), {@code liker} the uid or device (for likes). */
    public JsonObject jokeJson(Joke j, String viewer, String liker, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", j.id);
        o.addProperty("type", j.type);
        o.addProperty("time", j.time);
        o.addProperty("content", j.content);
        User author = users.get(j.author);
        if (author != null) o.add("author", userJson(author, base));
        JsonArray images = new JsonArray();
        for (Image i : j.images) {
            JsonObject io = new JsonObject();
            io.addProperty("url", abs(base, i.url));
            io.addProperty("url2", abs(base, i.url));
            io.addProperty("width", i.width);
            io.addProperty("height", i.height);
            io.addProperty("isgif", i.isgif);
            images.add(io);
        }
        o.add("images", images);
        if (j.video != null) {
            JsonObject vo = new JsonObject();
            vo.addProperty("url", abs(base, j.video.url));
            // url2: the cover the app shows and shares (the joke's image when it has one)
            vo.addProperty("url2", abs(base, j.images.isEmpty() ? j.video.url : j.images.get(0).url));
            vo.addProperty("r", j.video.r);
            o.add("video", vo);
        }
        o.addProperty("likecnt", j.likecnt);
        o.addProperty("cmcount", commentCount(DT_DUANZI, j.id));
        o.addProperty("liked", liker != null && j.likers.contains(liker) ? 1 : 0);
        o.addProperty("shoucang", isShoucang(viewer, DT_DUANZI, j.id) ? 1 : 0);
        Topic t = j.topic == null ? null : topics.get(j.topic);
        if (t != null) {
            o.addProperty("tpcid", t.id);
            o.addProperty("tpcname", t.title);
        }
        o.addProperty("wallpaper", j.wallpaper);
        return o;
    }

    public JsonObject channelJson(Channel c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("name", c.name);
        o.addProperty("type", c.type);
        o.addProperty("ctype", c.ctype);
        return o;
    }

    public JsonObject topicJson(Topic t, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", t.id);
        o.addProperty("title", t.title);
        o.addProperty("desc", t.desc);
        o.addProperty("icon", abs(base, t.icon));
        o.addProperty("count", topicCount(t.id));
        o.addProperty("canpublish", t.canpublish);
        o.addProperty("type", t.type);
        return o;
    }

    public JsonObject volumeJson(Volume v, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", v.id);
        o.addProperty("title", v.title);
        o.addProperty("icon", abs(base, v.icon));
        return o;
    }

    public JsonObject articleJson(Article a, String viewer, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        o.addProperty("cover", abs(base, a.cover));
        o.addProperty("url", abs(base, a.url != null ? a.url : "page/article?id=" + a.id));
        o.addProperty("cmcount", commentCount(DT_ARTICLE, a.id));
        o.addProperty("shoucang", isShoucang(viewer, DT_ARTICLE, a.id) ? 1 : 0);
        o.addProperty("time", a.time);
        o.addProperty("reads", a.reads);
        return o;
    }

    public JsonObject commentJson(Comment c, String base) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("userid", c.user);
        o.addProperty("parentid", c.parent);
        o.addProperty("content", c.content);
        o.addProperty("time", c.time);
        User u = users.get(c.user);
        if (u != null) o.add("user", userJson(u, base));
        User to = c.touser == null ? null : users.get(c.touser);
        if (to != null) o.add("touser", userJson(to, base));
        return o;
    }

    public JsonObject feedbackJson(Feedback f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("content", f.content);
        o.addProperty("time", f.time);
        o.addProperty("type", f.type);
        o.addProperty("replyed", f.replyed);
        return o;
    }

    /** UpdateInfo: the apk's size and md5 come from the file itself. */
    public JsonObject updateJson(File filesDir, String base) throws IOException {
        File apk = new File(filesDir, update.file);
        byte[] bytes = Files.readAllBytes(apk.toPath());
        JsonObject o = new JsonObject();
        o.addProperty("apk_url", abs(base, "files/" + update.file));
        o.addProperty("apk_sign", ApiServer.md5(bytes));
        o.addProperty("file_size", bytes.length);
        o.addProperty("new_version_code", update.versionCode);
        o.addProperty("new_version_name", update.versionName);
        o.addProperty("update_desc", update.desc);
        o.addProperty("market", update.market);
        return o;
    }

    /** An ad with its bg_url / ad_url (and its pages' ones) made absolute. */
    public static JsonObject adJson(JsonObject ad, String base) {
        JsonObject o = ad.deepCopy();
        for (String key : new String[]{"bg_url", "ad_url"}) {
            if (o.has(key)) o.addProperty(key, abs(base, o.get(key).getAsString()));
        }
        if (o.has("adlist")) {
            JsonArray pages = new JsonArray();
            for (com.google.gson.JsonElement e : o.getAsJsonArray("adlist")) pages.add(adJson(e.getAsJsonObject(), base));
            o.add("adlist", pages);
        }
        return o;
    }

    /** Wraps a model as a list item ({"data": ...}), as BaseListItem reads it. */
    public static JsonObject item(JsonObject data) {
        JsonObject o = new JsonObject();
        o.add("data", data);
        return o;
    }
}
