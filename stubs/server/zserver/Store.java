/*
 * The Z backend replacement's state (see ZServer): users and sessions, sites with their documents,
 * tags, media, public groups, banners, the update record, feedback and statistics events.
 */
package zserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class Store {
    static final long SYSTEM_USER = 0;
    static final int DELETED = 0, DRAFT = 1, RELEASED = 2;
    static final long TAG_TEMPLET = 1, TAG_APP = 3;

    static class User {
        long id;
        String name;
        int sex;
        String password;
        int from;
    }

    static class Site {
        long id;
        long userId;
        long createTime;
        long updateTime;
        String name;
        String thumb;
        String desc;
        int status;
        Set<Long> tags = new HashSet<Long>();
        JsonObject doc;
    }

    static class Media {
        long id;
        long userId;
        String name;
        String suffix;
        int type;
        byte[] data;

        byte[] bytes() {
            return data != null ? data : Pages.tone(id);
        }
    }

    final Map<Long, User> users = new LinkedHashMap<Long, User>();
    final Map<String, Long> sessions = new LinkedHashMap<String, Long>();
    /** Third-party sign-ins: token (and open id) to user. */
    final Map<String, Long> tokens = new LinkedHashMap<String, Long>();
    final Map<Long, Site> sites = new LinkedHashMap<Long, Site>();
    final Map<Long, JsonArray> tagGroups = new LinkedHashMap<Long, JsonArray>();
    final Map<Long, Media> media = new LinkedHashMap<Long, Media>();
    final Map<String, JsonObject> assembled = new LinkedHashMap<String, JsonObject>();
    final List<JsonObject> feedback = new ArrayList<JsonObject>();
    final List<JsonObject> events = new ArrayList<JsonObject>();
    JsonArray mediaGroups;
    JsonArray publicGroups;
    JsonArray banners;
    JsonObject update;
    JsonObject staticPages;
    /** While set, the statistics collector is down and refuses every event. */
    boolean collectorDown;
    /** Every request fails, as when the device is offline. */
    boolean down;
    int refusedEvents;
    private long mNextId;
    private long mLastTime;

    void load(JsonObject seed) {
        users.clear();
        sessions.clear();
        tokens.clear();
        sites.clear();
        tagGroups.clear();
        media.clear();
        assembled.clear();
        feedback.clear();
        events.clear();
        collectorDown = false;
        down = false;
        refusedEvents = 0;
        mNextId = 100000;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsLong();
            u.name = o.get("name").getAsString();
            u.sex = o.get("sex").getAsInt();
            u.password = o.get("password").getAsString();
            users.put(u.id, u);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("sessions").entrySet()) {
            sessions.put(e.getKey(), e.getValue().getAsLong());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("tagGroups").entrySet()) {
            tagGroups.put(Long.parseLong(e.getKey()), e.getValue().getAsJsonArray());
        }
        for (JsonElement e : seed.getAsJsonArray("templets")) {
            JsonObject o = e.getAsJsonObject();
            Site s = newSite(SYSTEM_USER, o.getAsJsonObject("doc"), o.get("id").getAsLong());
            s.status = RELEASED;
            s.tags.add(TAG_TEMPLET);
            for (JsonElement t : o.getAsJsonArray("tags")) {
                s.tags.add(t.getAsLong());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("media")) {
            JsonObject o = e.getAsJsonObject();
            Media m = new Media();
            m.id = o.get("id").getAsLong();
            m.name = o.get("name").getAsString();
            m.suffix = o.get("suffix").getAsString();
            m.type = o.get("type").getAsInt();
            media.put(m.id, m);
        }
        mediaGroups = seed.getAsJsonArray("mediaGroups");
        publicGroups = seed.getAsJsonArray("publicGroups");
        banners = seed.getAsJsonArray("banners");
        update = seed.getAsJsonObject("update");
        staticPages = seed.getAsJsonObject("staticPages");
    }

    private long nextId() {
        return ++mNextId;
    }

    /** Strictly increasing, so that every change is newer than the last list's time. */
    long now() {
        mLastTime = Math.max(System.currentTimeMillis(), mLastTime + 1);
        return mLastTime;
    }

    User userBySession(String sessionId) {
        Long id = sessionId == null ? null : sessions.get(sessionId);
        return id == null ? null : users.get(id);
    }

    // ---------------------------------------------------------------- accounts

    JsonObject login(Map<String, String> q) {
        User user;
        String token = q.get("token");
        if (token != null) {
            if (token.isEmpty()) {
                return ZServer.fail(ZServer.BAD_REQUEST, "授权无效");
            }
            String openId = q.get("openId");
            String key = openId != null ? "wechat:" + openId : "weibo:" + token;
            Long id = tokens.get(key);
            user = id == null ? null : users.get(id);
            if (user == null) {
                user = new User();
                user.id = nextId();
                user.from = openId != null ? 2 : 1;
                user.name = (openId != null ? "微信用户" : "微博用户") + user.id;
                users.put(user.id, user);
                tokens.put(key, user.id);
            }
        } else {
            User found = users.get(ZServer.parseId(q.get("id")));
            if (found == null || found.password == null || !found.password.equals(q.get("password"))) {
                return ZServer.fail(ZServer.FORBIDDEN, "账号或密码错误");
            }
            user = found;
        }
        String sessionId = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionId, user.id);
        long create = System.currentTimeMillis();
        JsonObject data = new JsonObject();
        data.addProperty("id", sessionId);
        data.addProperty("from", user.from);
        data.addProperty("create", create);
        data.addProperty("expire", create + 30L * 24 * 3600 * 1000);
        data.addProperty("userId", user.id);
        data.addProperty("name", user.name);
        data.addProperty("sex", user.sex);
        return ZServer.ok(data);
    }

    JsonObject userJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", user.id);
        o.addProperty("name", user.name);
        o.addProperty("sex", user.sex);
        return o;
    }

    JsonObject updateUser(User user, JsonObject body) {
        if (user == null) {
            return ZServer.fail(ZServer.NOT_LOGGED_IN, "未登录");
        }
        if (body == null) {
            return ZServer.fail(ZServer.BAD_REQUEST, "参数错误");
        }
        if (body.has("password")) {
            String password = body.get("password").getAsString();
            if (password.length() < 6) {
                return ZServer.fail(ZServer.BAD_REQUEST, "密码太短");
            }
            user.password = password;
        }
        if (body.has("name")) {
            user.name = body.get("name").getAsString();
        }
        return ZServer.ok(null);
    }

    JsonObject feedback(User user, Map<String, String> q) {
        String content = q.get("content");
        if (content == null || content.trim().isEmpty()) {
            return ZServer.fail(ZServer.BAD_REQUEST, "内容为空");
        }
        JsonObject o = new JsonObject();
        o.addProperty("userId", user == null ? -1 : user.id);
        o.addProperty("to", q.get("to"));
        o.addProperty("title", q.get("title"));
        o.addProperty("content", content);
        feedback.add(o);
        return ZServer.ok(null);
    }

    /** WeChat's answer for a sign-in code: the stand-in WeChat user's token and open id. */
    JsonObject wechatToken(String code) {
        JsonObject r = new JsonObject();
        if (code == null || code.isEmpty()) {
            r.addProperty("errcode", 40029);
            r.addProperty("errmsg", "invalid code");
            return r;
        }
        r.addProperty("access_token", "wx-token-" + code);
        r.addProperty("expires_in", 7200);
        // Every code yields the same open id, so all WeChat sign-ins land on one account; WeChat
        // itself gives each user a distinct openid and also returns refresh_token and scope.
        r.addProperty("openid", "wx-standin-user");
        return r;
    }

    // ---------------------------------------------------------------- media

    JsonObject upload(User user, String contentType, byte[] body) {
        Multipart.Part file = Multipart.find(contentType, body, "file");
        if (file == null || file.data.length == 0) {
            return ZServer.fail(ZServer.BAD_REQUEST, "没有文件");
        }
        Media m = new Media();
        m.id = nextId();
        m.userId = user == null ? -1 : user.id;
        m.name = file.filename;
        int dot = file.filename == null ? -1 : file.filename.lastIndexOf('.');
        m.suffix = dot < 0 ? "" : file.filename.substring(dot + 1).toLowerCase();
        m.type = 1;
        m.data = file.data;
        media.put(m.id, m);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("name", m.name);
        o.addProperty("type", "image");
        o.addProperty("suffix", m.suffix);
        return ZServer.ok(o);
    }

    JsonArray mediaGroups() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : mediaGroups) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.add("id", seed.get("id"));
            g.add("name", seed.get("name"));
            JsonArray list = new JsonArray();
            for (JsonElement id : seed.getAsJsonArray("medias")) {
                Media m = media.get(id.getAsLong());
                JsonObject o = new JsonObject();
                o.addProperty("id", m.id);
                o.addProperty("name", m.name);
                o.addProperty("suffix", m.suffix);
                o.addProperty("size", m.bytes().length);
                o.addProperty("type", m.type);
                o.addProperty("userId", 0);
                list.add(o);
            }
            g.add("medias", list);
            groups.add(g);
        }
        return groups;
    }

    // ---------------------------------------------------------------- sites

    private Site newSite(long userId, JsonObject doc, long id) {
        Site s = new Site();
        s.id = id > 0 ? id : nextId();
        s.userId = userId;
        s.createTime = s.updateTime = now();
        s.status = DRAFT;
        s.doc = doc.deepCopy();
        s.doc.addProperty("id", s.id);
        s.name = str(doc, "name");
        s.thumb = str(doc, "thumb");
        s.desc = str(doc, "desc");
        sites.put(s.id, s);
        return s;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    JsonObject siteJson(Site s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("userId", s.userId);
        o.addProperty("createUser", s.userId);
        o.addProperty("createTime", s.createTime);
        o.addProperty("updateUser", s.userId);
        o.addProperty("updateTime", s.updateTime);
        o.addProperty("name", s.name);
        o.addProperty("thumb", s.thumb);
        o.addProperty("desc", s.desc);
        o.addProperty("status", s.status);
        return o;
    }

    JsonObject tags(long groupId) {
        JsonObject data = new JsonObject();
        JsonArray list = tagGroups.get(groupId);
        data.add("list", list == null ? new JsonArray() : list);
        return data;
    }

    /**
     * tag 3: the user's own sites, only those changed since time when it is given (deleted ones
     * too, so the app can drop them); 1 and a tag id: the templates under that tag.
     */
    JsonObject siteList(User user, Map<String, String> q) {
        Set<Long> tags = new HashSet<Long>();
        for (String t : String.valueOf(q.get("tag")).split(",")) {
            long id = ZServer.parseId(t.trim());
            if (id >= 0) {
                tags.add(id);
            }
        }
        long time = ZServer.parseId(q.get("time"));
        List<Site> found = new ArrayList<Site>();
        if (tags.contains(TAG_APP)) {
            if (user == null) {
                return ZServer.fail(ZServer.NOT_LOGGED_IN, "未登录");
            }
            for (Site s : sites.values()) {
                if (s.userId == user.id && (time > 0 ? s.updateTime >= time : s.status != DELETED)) {
                    found.add(s);
                }
            }
        } else {
            for (Site s : sites.values()) {
                if (s.status == RELEASED && s.tags.containsAll(tags)) {
                    found.add(s);
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Site s : found) {
            list.add(siteJson(s));
        }
        JsonObject data = new JsonObject();
        data.addProperty("count", list.size());
        data.addProperty("limit", list.size());
        data.add("list", list);
        JsonObject r = ZServer.ok(data);
        r.addProperty("time", now());
        return r;
    }

    JsonArray publicGroups() {
        JsonArray groups = new JsonArray();
        for (JsonElement e : publicGroups) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject g = new JsonObject();
            g.add("id", seed.get("id"));
            g.add("name", seed.get("name"));
            JsonArray list = new JsonArray();
            for (JsonElement id : seed.getAsJsonArray("sites")) {
                Site s = sites.get(id.getAsLong());
                if (s != null && s.status == RELEASED) {
                    list.add(siteJson(s));
                }
            }
            g.add("sites", list);
            groups.add(g);
        }
        return groups;
    }

    private boolean canRead(User user, Site s) {
        return s != null && s.status != DELETED
                && (s.userId == SYSTEM_USER || s.status == RELEASED || (user != null && user.id == s.userId));
    }

    JsonObject load(User user, long id) {
        Site s = sites.get(id);
        if (s != null && s.userId != SYSTEM_USER && s.status != RELEASED && user == null) {
            return ZServer.fail(ZServer.NOT_LOGGED_IN, "未登录");
        }
        if (!canRead(user, s)) {
            return ZServer.fail(ZServer.NOT_FOUND, "作品不存在");
        }
        return ZServer.ok(s.doc);
    }

    JsonObject assemble(User user, long id, byte[] body) {
        JsonObject doc;
        if (id >= 0) {
            Site s = sites.get(id);
            if (!canRead(user, s)) {
                return ZServer.fail(ZServer.NOT_FOUND, "作品不存在");
            }
            doc = s.doc;
        } else {
            doc = ZServer.parseObject(body);
            if (doc == null || !doc.has("pages")) {
                return ZServer.fail(ZServer.BAD_REQUEST, "文档无效");
            }
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        assembled.put(code, doc.deepCopy());
        JsonObject r = ZServer.ok(new JsonPrimitive(code));
        r.addProperty("time", now());
        return r;
    }

    /** insert, update, release, draft and delete of the user's own site. */
    JsonObject operate(User user, String op, long id, Map<String, String> q, byte[] body) {
        if (user == null) {
            return ZServer.fail(ZServer.NOT_LOGGED_IN, "未登录");
        }
        JsonObject json = body.length == 0 ? null : ZServer.parseObject(body);
        Site s;
        if (op.equals("insert")) {
            if (json == null || !json.has("pages")) {
                return ZServer.fail(ZServer.BAD_REQUEST, "文档无效");
            }
            s = newSite(user.id, json, -1);
            return ZServer.ok(new JsonPrimitive(s.id));
        }
        s = sites.get(id);
        if (s == null || s.status == DELETED) {
            return ZServer.fail(ZServer.NOT_FOUND, "作品不存在");
        }
        if (s.userId != user.id) {
            return ZServer.fail(ZServer.FORBIDDEN, "不是你的作品");
        }
        if (op.equals("update") || (op.equals("release") && json != null)) {
            if (json == null) {
                return ZServer.fail(ZServer.BAD_REQUEST, "参数错误");
            }
            if ("true".equals(q.get("json"))) {
                if (!json.has("pages")) {
                    return ZServer.fail(ZServer.BAD_REQUEST, "文档无效");
                }
                s.doc = json.deepCopy();
                s.doc.addProperty("id", s.id);
            } else {
                for (String key : Arrays.asList("name", "thumb", "desc")) {
                    if (json.has(key)) {
                        s.doc.add(key, json.get(key));
                    }
                }
            }
            s.name = str(s.doc, "name");
            s.thumb = str(s.doc, "thumb");
            s.desc = str(s.doc, "desc");
        }
        if (op.equals("release")) {
            s.status = RELEASED;
        } else if (op.equals("draft")) {
            s.status = DRAFT;
        } else if (op.equals("delete")) {
            s.status = DELETED;
        }
        s.updateTime = now();
        return ZServer.ok(new JsonPrimitive(s.id));
    }

    // ---------------------------------------------------------------- the rest

    JsonObject collect(String appId, byte[] body) {
        try {
            JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (!e.isJsonArray()) {
                return ZServer.fail(ZServer.BAD_REQUEST, "not an array");
            }
            for (JsonElement event : e.getAsJsonArray()) {
                JsonObject o = event.getAsJsonObject().deepCopy();
                o.addProperty("appId", appId);
                events.add(o);
            }
            return ZServer.ok(null);
        } catch (RuntimeException ex) {
            return ZServer.fail(ZServer.BAD_REQUEST, "bad json");
        }
    }
}
