// Stand-in for the YourCar backend's logic and store, behind ApiServer: users and tokens, moments, comments, likes,
// follows, black list, visitors, messages, garage, settings and uploads, all kept in memory. Every list is made
// from what calls stored; the JSON keys are the field names the app's beans read.
package com.privetor.yourcar.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import static com.privetor.yourcar.backend.ApiServer.Fail;
import static com.privetor.yourcar.backend.ApiServer.Req;

final class Backend {

    static final class User {
        String id, uuid, mobile, nickname = "", avatar = "", birthday = "", signature = "", usersig, registerDate;
        int sex, provId, cityId, distId;
        boolean registered, closed;
        Double lat, lng;
        final boolean[] configs = new boolean[3]; // 1 plate, 2 moments (privacy switches)
    }

    static final class Moment {
        String id, userId, content, location;
        int mediaType;
        List<String> media = new ArrayList<>();
        Double lat, lng;
        long time;
        boolean deleted;
    }

    static final class Comment {
        String id, momentId, userId, replyTo, content;
        long time;
        boolean deleted;
    }

    static final class Car {
        String id, userId, carImg, license, seriesId, brandId, carNo = "";
        int status = 1; // 1 in review, 2 certified
    }

    static final class Record { // notice (msg-records) or moment message (msg-moments)
        String id, userId, group, key, title, content, avatar, momentPic, url, userCardUrl;
        JsonElement payload;
        boolean notice, seen;
        int status = 1; // 2 = read
        long time, updateTime;
    }

    static final class Black {
        String owner, target;
        long seq, time;
    }

    static final class Visit {
        String owner, visitor;
        long time;
        boolean seen;
    }

    static final class Result {
        final String msg;
        final JsonElement data;

        Result(String msg, JsonElement data) { this.msg = msg; this.data = data; }
    }

    static final class Served {
        final String type;
        final byte[] bytes;

        Served(String type, byte[] bytes) { this.type = type; this.bytes = bytes; }
    }

    final String base;
    final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>(), carrierTokens = new HashMap<>(),
            tokens = new HashMap<>();
    final Map<String, String> platesByPic = new HashMap<>();
    final Map<String, JsonElement> commonOverrides = new LinkedHashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Moment> moments = new LinkedHashMap<>();
    final Map<String, Comment> comments = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Record> records = new LinkedHashMap<>();
    final Map<String, Set<String>> reactions = new HashMap<>(); // "targetType:id:optType" -> user ids
    final Set<String> follows = new LinkedHashSet<>(); // "from>to"
    final List<Black> blacks = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<JsonObject> catalog = new ArrayList<>();
    final Map<String, List<JsonObject>> pops = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, String>> posted = new ArrayList<>();
    final JsonArray cities = cities();
    JsonObject version;
    private long seq = 10000;
    private final SecureRandom random = new SecureRandom();

    Backend(String base) {
        this.base = base;
    }

    // ---- dispatch ----

    Result handle(Req r) {
        Map<String, String> p = r.p;
        String uid = r.token == null ? null : tokens.get(r.token);
        User me = uid == null ? null : users.get(uid);
        if (me != null && me.closed) me = null;
        if (me != null && num(p.get("lat")) != null && num(p.get("lng")) != null) {
            me.lat = num(p.get("lat"));
            me.lng = num(p.get("lng"));
        }
        Result res = route(r, p, me);
        Map<String, String> log = new HashMap<>(p);
        log.put("_path", r.path);
        if (me != null) log.put("user_id", me.id);
        posted.add(log);
        return res;
    }

    private Result route(Req r, Map<String, String> p, User me) {
        switch (r.path) {
            case "common-params": return ok(commonParams());
            case "version": return ok(versionInfo());
            case "send-code": return sendCode(p);
            case "code-login": return codeLogin(p);
            case "auto-login": return autoLogin(p);
            case "upload": return upload(r);
            case "find": return ok(feed(p, me, null, false));
            case "moments": return ok(feed(p, me, s(p, "user_id").isEmpty() ? need(me).id : s(p, "user_id"), false));
            case "follows": return ok(feed(p, need(me), null, true));
            case "moment-detail": return ok(momentJson(moment(s(p, "moment_id")), me, p));
            case "comments": return commentList(p, me);
            case "friends": return friends(p, me);
            case "search-user": return searchUser(p, me);
            case "user-info": return userInfo(p, me);
            case "brand-or-series": return brandOrSeries(p);
            case "hot-search-list": return hotSearch();
            case "pic-user":
            case "carclassify": return recognize(p, me);
            case "dialog-info": return dialogInfo(p, me);
            default:
                // the main screen asks these before any login: without a token they answer "nothing yet"
                if (me == null && (r.token == null || r.token.isEmpty()) && r.path.equals("msg")) return ok(msgSummary(null));
                if (me == null && (r.token == null || r.token.isEmpty()) && r.path.equals("users-configs")) return ok(obj("visitor_count", 0));
                return routeUser(r, p, need(me));
        }
    }

    private Result routeUser(Req r, Map<String, String> p, User me) {
        switch (r.path) {
            case "register": return register(p, me, r.token);
            case "logout": tokens.remove(r.token); return done("已退出登录");
            case "close-account": return closeAccount(me);
            case "change-mobile": return changeMobile(p, me);
            case "usersig":
                // as the real backend registers the account with the IM service: its profile carries the nickname and avatar
                com.tencent.imsdk.TIMFriendshipManager.getInstance().putProfile(me.id, me.nickname, me.avatar);
                return ok(obj("identify", me.id, "usersig", me.usersig, "nickname", me.nickname));
            case "users-configs":
                return ok(obj("visitor_count", visits.stream().filter(v -> v.owner.equals(me.id) && !v.seen).count()));
            case "msg": return ok(msgSummary(me));
            case "msg-records": return recordList(p, me, true);
            case "msg-moments": return recordList(p, me, false);
            case "msg-update-status": return updateStatus(p, me);
            case "post-moment": return postMoment(p, me);
            case "del": return deleteMoment(p, me);
            case "post-comment": return postComment(p, me);
            case "del-comment": return deleteComment(p, me);
            case "like-unlike": return likeUnlike(p, me);
            case "follow": return follow(p, me);
            case "follow-list": return followList(p, me);
            case "visitor-history": return visitorHistory(p, me);
            case "edit-user": return editUser(p, me);
            case "garage": return ok(obj("list", arr(carsOf(me.id).stream().map(this::carJson))));
            case "add-car": return addCar(p, me);
            case "settings": return ok(obj("configs", arr(java.util.stream.Stream.of(1, 2).map(t -> obj("type", t, "value", me.configs[t])))));
            case "change-setting": return changeSetting(p, me);
            case "setting": return ok(obj("show", "1".equals(s(p, "type")) && !me.configs[2]));
            case "chat-user": {
                User u = user(s(p, "user_id"));
                if (blocked(u, me.id)) throw new Fail(4000, "对方已将你拉黑，无法发送消息");
                return ok(obj("identify", u.id, "nickname", u.nickname, "avatar", u.avatar));
            }
            case "black-add": return blackAdd(p, me);
            case "black-remove": {
                User u = user(s(p, "identify"));
                blacks.removeIf(b -> b.owner.equals(me.id) && b.target.equals(u.id));
                return done("已取消拉黑");
            }
            case "black-status": {
                User u = user(s(p, "identify"));
                return ok(obj("status", blocked(me, u.id) ? 1 : 0));
            }
            case "black-list": return blackList(p, me);
            case "suggest": must(p, "content", "请输入反馈内容"); return done("感谢您的反馈");
            case "report": must(p, "target_id", "举报对象不存在"); return done("举报成功");
            default: throw new Fail(4000, "unknown path " + r.path);
        }
    }

    // ---- login and account ----

    private Result sendCode(Map<String, String> p) {
        String mobile = must(p, "mobile", "请输入手机号");
        if (!mobile.matches("\\d{5,}")) throw new Fail(4000, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        lastCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " 验证码: " + code);
        return done("验证码已发送");
    }

    private void checkCode(Map<String, String> p, String mobile) {
        String code = must(p, "code", "请输入验证码");
        if (!code.equals(codes.get(mobile))) throw new Fail(4000, "验证码错误");
        codes.remove(mobile);
    }

    private Result codeLogin(Map<String, String> p) {
        String mobile = must(p, "mobile", "请输入手机号");
        checkCode(p, mobile);
        User u = userByMobile(mobile, true);
        return ok("登录成功", loginJson(u, issueToken(u)));
    }

    private Result autoLogin(Map<String, String> p) {
        String mobile = carrierTokens.get(s(p, "token"));
        if (mobile == null) throw new Fail(4000, "一键登录失败，请使用验证码登录");
        User u = userByMobile(mobile, true);
        return ok("登录成功", loginJson(u, issueToken(u)));
    }

    private Result register(Map<String, String> p, User me, String token) {
        if (!s(p, "nickname").isEmpty()) me.nickname = s(p, "nickname");
        if (!s(p, "sex").isEmpty()) me.sex = n(p, "sex", 0);
        if (p.containsKey("birthday")) me.birthday = s(p, "birthday");
        if (!s(p, "avatar").isEmpty()) me.avatar = s(p, "avatar");
        me.registered = true;
        return ok("注册成功", loginJson(me, token));
    }

    private Result closeAccount(User me) {
        me.closed = true;
        tokens.values().removeIf(me.id::equals);
        moments.values().stream().filter(m -> m.userId.equals(me.id)).forEach(m -> m.deleted = true);
        return done("账号已注销");
    }

    private Result changeMobile(Map<String, String> p, User me) {
        String mobile = must(p, "mobile", "请输入手机号");
        checkCode(p, mobile);
        User other = userByMobile(mobile, false);
        if (other != null && other != me) throw new Fail(4000, "该手机号已被绑定");
        me.mobile = mobile;
        return ok("手机号已更换", obj("mobile", mobile));
    }

    User addUser(String mobile, String nickname, int sex, String birthday) {
        User u = newUser(mobile);
        u.nickname = nickname == null ? "" : nickname;
        u.sex = sex;
        u.birthday = birthday == null ? "" : birthday;
        u.registered = true;
        return u;
    }

    private User newUser(String mobile) {
        User u = new User();
        u.id = next();
        u.uuid = UUID.randomUUID().toString();
        u.usersig = hex(16);
        u.mobile = mobile;
        u.registerDate = LocalDate.now().toString();
        users.put(u.id, u);
        return u;
    }

    User userByMobile(String mobile, boolean create) {
        for (User u : users.values()) if (!u.closed && mobile.equals(u.mobile)) return u;
        return create ? newUser(mobile) : null;
    }

    String issueToken(User u) {
        String t = hex(20);
        tokens.put(t, u.id);
        return t;
    }

    private JsonObject loginJson(User u, String token) {
        return obj("token", token, "user_id", u.id, "uuid", u.uuid, "mobile", u.mobile, "nickname", u.nickname,
                "avatar", u.avatar, "need_password", !u.registered, "yc_no", u.id);
    }

    private Result editUser(Map<String, String> p, User me) {
        if (p.containsKey("avatar")) me.avatar = s(p, "avatar");
        if (p.containsKey("nickname")) me.nickname = s(p, "nickname");
        if (p.containsKey("sex")) me.sex = n(p, "sex", me.sex);
        if (p.containsKey("birthday")) me.birthday = s(p, "birthday");
        if (p.containsKey("signature")) me.signature = s(p, "signature");
        if (p.containsKey("prov_id")) me.provId = n(p, "prov_id", 0);
        if (p.containsKey("city_id")) me.cityId = n(p, "city_id", 0);
        if (p.containsKey("dist_id")) me.distId = n(p, "dist_id", 0);
        return done("保存成功");
    }

    private Result changeSetting(Map<String, String> p, User me) {
        int t = n(p, "type", 0);
        if (t < 1 || t > 2) throw new Fail(4000, "未知的设置");
        me.configs[t] = !me.configs[t];
        return ok("设置成功", obj("type", t, "value", me.configs[t]));
    }

    // ---- users ----

    private User user(String id) {
        User u = users.get(id);
        if (u == null || u.closed) throw new Fail(4000, "用户不存在");
        return u;
    }

    private static User need(User me) {
        if (me == null) throw new Fail(3001, "请先登录");
        return me;
    }

    private Car certified(User u) {
        return carsOf(u.id).stream().filter(c -> c.status == 2).findFirst().orElse(null);
    }

    /** Moment.UserInfo / Comment.UserInfo / RecommendInfo.User keys. */
    private JsonObject userCard(User u) {
        if (u == null) return null;
        Car c = certified(u);
        return obj("id", u.id, "avatar", u.avatar, "nickname", u.nickname, "sex", u.sex, "age", age(u.birthday),
                "carName", c == null ? "" : carName(c), "carNo", c == null ? "" : c.carNo, "signature", u.signature);
    }

    /** MsgUser keys (search-user, follow-list). */
    private JsonObject msgUser(User u) {
        Car c = certified(u);
        return obj("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "age", age(u.birthday), "sex", u.sex,
                "signature", u.signature, "car_name", c == null ? "" : carName(c), "car_no", c == null ? "" : c.carNo);
    }

    private Result userInfo(Map<String, String> p, User me) {
        User u = s(p, "user_id").isEmpty() ? need(me) : user(s(p, "user_id"));
        if (me != null && me != u) {
            visits.removeIf(v -> v.owner.equals(u.id) && v.visitor.equals(me.id));
            Visit v = new Visit();
            v.owner = u.id;
            v.visitor = me.id;
            v.time = System.currentTimeMillis();
            visits.add(v);
        }
        LocalDate b = date(u.birthday);
        JsonObject o = userCard(u);
        o.addProperty("avatarArtwork", u.avatar);
        o.addProperty("birthday", u.birthday);
        o.addProperty("constellation", b == null ? "" : constellation(b));
        o.addProperty("ycNo", u.id);
        o.addProperty("registerDate", u.registerDate);
        o.addProperty("provName", area(u.provId));
        o.addProperty("cityName", area(u.cityId));
        o.addProperty("provId", u.provId);
        o.addProperty("cityId", u.cityId);
        o.addProperty("distId", u.distId);
        o.addProperty("isFollowed", me != null && follows.contains(me.id + ">" + u.id) ? 1 : 0);
        o.add("carInfo", arr(carsOf(u.id).stream().filter(c -> c.status == 2).map(c -> obj("carName", carName(c), "carNo", c.carNo))));
        return ok(o);
    }

    private Result searchUser(Map<String, String> p, User me) {
        String q = must(p, "name", "请输入搜索内容");
        return ok(obj("list", arr(users.values().stream()
                .filter(u -> !u.closed && u != me && (u.nickname.contains(q) || u.id.equals(q) || q.equals(u.mobile)))
                .filter(u -> me == null || !blocked(me, u.id)).limit(50).map(this::msgUser))));
    }

    private Result friends(Map<String, String> p, User me) {
        Double[] at = position(p, me);
        String series = s(p, "series_id"), brand = s(p, "brand_id"), sex = s(p, "sex"), ages = s(p, "age");
        List<User> list = users.values().stream().filter(u -> !u.closed && u != me && u.registered)
                .filter(u -> me == null || !blocked(me, u.id))
                .filter(u -> sex.isEmpty() || "0".equals(sex) || sex.equals(String.valueOf(u.sex)))
                .filter(u -> !"1".equals(s(p, "has_cert")) || certified(u) != null)
                .filter(u -> inAges(ages, age(u.birthday)))
                .filter(u -> (series.isEmpty() && brand.isEmpty()) || carsOf(u.id).stream().anyMatch(c ->
                        series.isEmpty() ? brand.equals(c.brandId) : series.equals(c.seriesId)))
                .sorted(Comparator.comparingDouble(u -> {
                    Double d = meters(at[0], at[1], u.lat, u.lng);
                    return d == null ? Double.MAX_VALUE : d;
                })).collect(Collectors.toList());
        return ok(obj("users", arr(page(list, p, 20).stream().map(u -> {
            JsonObject o = userCard(u);
            o.addProperty("distance", distance(at[0], at[1], u.lat, u.lng));
            return o;
        }))));
    }

    private static boolean inAges(String range, int age) {
        String[] a = range.split("-");
        if (a.length != 2 || age <= 0) return true;
        Double lo = num(a[0]), hi = num(a[1]);
        return lo == null || hi == null || (age >= lo && age <= hi);
    }

    private Result follow(Map<String, String> p, User me) {
        User u = user(must(p, "user_id", "用户不存在"));
        if (u == me) throw new Fail(4000, "不能关注自己");
        if ("1".equals(s(p, "type"))) {
            follows.add(me.id + ">" + u.id);
            return done("关注成功");
        }
        follows.remove(me.id + ">" + u.id);
        return done("已取消关注");
    }

    private Result followList(Map<String, String> p, User me) {
        Set<String> following = new LinkedHashSet<>(), fans = new LinkedHashSet<>(), both = new LinkedHashSet<>();
        for (String f : follows) {
            String[] ab = f.split(">");
            if (ab[0].equals(me.id) && !users.get(ab[1]).closed) following.add(ab[1]);
            if (ab[1].equals(me.id) && !users.get(ab[0]).closed) fans.add(ab[0]);
        }
        for (String id : following) if (fans.contains(id)) both.add(id);
        String type = s(p, "type");
        List<String> ids = new ArrayList<>("1".equals(type) ? both : "3".equals(type) ? fans : following); // 1 friends, 2 follows, 3 fans
        java.util.Collections.reverse(ids); // newest first
        JsonObject o = obj("list", arr(page(ids, p, 20).stream().map(id -> msgUser(users.get(id)))));
        o.addProperty("follow_count", following.size());
        o.addProperty("fans_count", fans.size());
        o.addProperty("friend_count", both.size());
        return ok(o);
    }

    private Result visitorHistory(Map<String, String> p, User me) {
        Double[] at = position(p, me);
        List<Visit> list = visits.stream().filter(v -> v.owner.equals(me.id) && !users.get(v.visitor).closed)
                .sorted(Comparator.comparingLong((Visit v) -> v.time).reversed()).collect(Collectors.toList());
        List<Visit> pg = page(list, p, 20);
        if ("1".equals(s(p, "is_read"))) pg.forEach(v -> v.seen = true);
        return ok(obj("list", arr(pg.stream().map(v -> {
            User u = users.get(v.visitor);
            return obj("id", u.id, "avatar", u.avatar, "nickname", u.nickname, "timestamp", time(v.time),
                    "distance", distance(at[0], at[1], u.lat, u.lng), "sex", u.sex, "age", age(u.birthday));
        }))));
    }

    // ---- black list ----

    boolean blocked(User owner, String target) {
        return blacks.stream().anyMatch(b -> b.owner.equals(owner.id) && b.target.equals(target));
    }

    private Result blackAdd(Map<String, String> p, User me) {
        User u = user(s(p, "identify"));
        if (u == me) throw new Fail(4000, "不能拉黑自己");
        if (!blocked(me, u.id)) {
            Black b = new Black();
            b.owner = me.id;
            b.target = u.id;
            b.seq = Long.parseLong(next());
            b.time = System.currentTimeMillis();
            blacks.add(b);
        }
        return done("已拉黑");
    }

    /** Newest first; the cursor (black_id, black_seq) is the last row of the previous page, "0" = from the top. */
    private Result blackList(Map<String, String> p, User me) {
        long cursor = n(p, "black_seq", 0);
        String cursorId = s(p, "black_id");
        int size = n(p, "page_size", 20);
        List<Black> mine = blacks.stream().filter(b -> b.owner.equals(me.id) && !users.get(b.target).closed)
                .sorted(Comparator.comparingLong((Black b) -> b.seq).reversed()).collect(Collectors.toList());
        if (cursor == 0 && !cursorId.isEmpty() && !"0".equals(cursorId)) {
            for (Black b : mine) if (b.target.equals(cursorId)) cursor = b.seq;
        }
        final long from = cursor;
        List<Black> pg = mine.stream().filter(b -> from == 0 || b.seq < from).limit(Math.max(1, size)).collect(Collectors.toList());
        Black last = pg.isEmpty() ? null : pg.get(pg.size() - 1);
        JsonObject o = obj("black_id", last == null ? s(p, "black_id") : last.target,
                "black_seq", last == null ? s(p, "black_seq") : String.valueOf(last.seq));
        o.add("list", arr(pg.stream().map(b -> {
            User u = users.get(b.target);
            return obj("id", u.id, "avatar", u.avatar, "nickname", u.nickname, "age", age(u.birthday), "sex", u.sex, "time", time(b.time));
        })));
        return ok(o);
    }

    // ---- moments, comments, likes ----

    private Moment moment(String id) {
        Moment m = moments.get(id);
        if (m == null || m.deleted) throw new Fail(4000, "动态不存在或已删除");
        return m;
    }

    private JsonObject feed(Map<String, String> p, User me, String authorId, boolean followed) {
        List<Moment> list = moments.values().stream().filter(m -> !m.deleted)
                .filter(m -> authorId == null || m.userId.equals(authorId))
                .filter(m -> !followed || follows.contains(me.id + ">" + m.userId))
                .filter(m -> authorId != null || me == null || !blocked(me, m.userId))
                .sorted(Comparator.comparingLong((Moment m) -> m.time).thenComparing(m -> Long.parseLong(m.id)).reversed())
                .collect(Collectors.toList());
        return obj("moments", arr(page(list, p, 20).stream().map(m -> momentJson(m, me, p))));
    }

    private JsonObject momentJson(Moment m, User me, Map<String, String> p) {
        User a = users.get(m.userId);
        Double[] at = position(p, me);
        boolean video = m.mediaType == 3;
        JsonObject o = obj("id", m.id, "content", m.content, "time", time(m.time), "location", m.location,
                "distance", distance(at[0], at[1], m.lat != null ? m.lat : a.lat, m.lng != null ? m.lng : a.lng),
                "lat", m.lat == null ? "" : String.valueOf(m.lat), "lng", m.lng == null ? "" : String.valueOf(m.lng),
                "mediaType", m.mediaType,
                "likeCnt", count("1", m.id, "1"), "unlikeCnt", count("1", m.id, "2"),
                "commentCnt", comments.values().stream().filter(c -> !c.deleted && c.momentId.equals(m.id)).count(),
                "hasLiked", reacted("1", m.id, "1", me), "hasUnliked", reacted("1", m.id, "2", me),
                "isOwner", me != null && me.id.equals(m.userId));
        o.add("userInfo", userCard(a));
        o.add("media", arr(m.media.stream().map(u -> {
            int[] wh = imageSize(u);
            return obj("thumbnail", u, "artwork", u, "width", wh == null ? null : wh[0], "height", wh == null ? null : wh[1]);
        })));
        o.add("shareInfo", obj("title", a.nickname + "的动态", "subTitle", m.content, "shareUrl", base + "share/" + m.id,
                "picUrl", m.media.isEmpty() || video ? "" : m.media.get(0)));
        return o;
    }

    /** Width and height of a PNG or JPEG uploaded here, else null. */
    private int[] imageSize(String url) {
        byte[] b = url.startsWith(base) ? files.get(url.substring(base.length())) : null;
        if (b == null || b.length < 24) return null;
        if ((b[0] & 0xff) == 0x89 && b[1] == 'P') return new int[]{u16(b, 18), u16(b, 22)}; // PNG IHDR
        if ((b[0] & 0xff) != 0xFF || (b[1] & 0xff) != 0xD8) return null;
        for (int i = 2; i + 9 < b.length && (b[i] & 0xff) == 0xFF; i += 2 + u16(b, i + 2)) {
            int marker = b[i + 1] & 0xff; // JPEG: the first start-of-frame holds height, width
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) return new int[]{u16(b, i + 7), u16(b, i + 5)};
        }
        return null;
    }

    private static int u16(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    private Result postMoment(Map<String, String> p, User me) {
        Moment m = new Moment();
        JsonElement urls = ApiServer.parse(s(p, "media_urls"));
        if (urls != null && urls.isJsonArray()) {
            for (JsonElement e : urls.getAsJsonArray()) if (e.isJsonPrimitive() && !e.getAsString().isEmpty()) m.media.add(e.getAsString());
        }
        m.content = s(p, "content");
        if (m.content.trim().isEmpty() && m.media.isEmpty()) throw new Fail(4000, "请输入动态内容");
        m.id = next();
        m.userId = me.id;
        m.mediaType = n(p, "media_type", 1);
        m.location = s(p, "location");
        m.lat = num(p.get("custom_lat"));
        m.lng = num(p.get("custom_lng"));
        m.time = System.currentTimeMillis();
        moments.put(m.id, m);
        return ok("发布成功", obj("moment_id", m.id));
    }

    private Result deleteMoment(Map<String, String> p, User me) {
        Moment m = moment(s(p, "opt_id"));
        if (!m.userId.equals(me.id)) throw new Fail(4000, "只能删除自己的动态");
        m.deleted = true;
        return done("删除成功");
    }

    private Result commentList(Map<String, String> p, User me) {
        Moment m = moment(s(p, "moment_id"));
        List<Comment> list = comments.values().stream().filter(c -> !c.deleted && c.momentId.equals(m.id))
                .sorted(Comparator.comparingLong((Comment c) -> Long.parseLong(c.id)).reversed()).collect(Collectors.toList());
        return ok(obj("list", arr(page(list, p, 20).stream().map(c -> {
            JsonObject o = obj("id", c.id, "content", c.content, "time", time(c.time),
                    "likeCnt", count("2", c.id, "1"), "unlikeCnt", count("2", c.id, "2"),
                    "hasLike", reacted("2", c.id, "1", me), "hasUnlike", reacted("2", c.id, "2", me),
                    "isOwner", me != null && me.id.equals(c.userId));
            o.add("userInfo", userCard(users.get(c.userId)));
            o.add("replyUser", c.replyTo == null ? null : userCard(users.get(c.replyTo)));
            return o;
        }))));
    }

    private Result postComment(Map<String, String> p, User me) {
        Moment m = moment(s(p, "moment_id"));
        Comment c = new Comment();
        c.content = must(p, "content", "请输入评论内容");
        if (!s(p, "comment_id").isEmpty()) {
            Comment to = comments.get(s(p, "comment_id"));
            if (to == null || to.deleted) throw new Fail(4000, "评论不存在或已删除");
            c.replyTo = to.userId;
        }
        c.id = next();
        c.momentId = m.id;
        c.userId = me.id;
        c.time = System.currentTimeMillis();
        comments.put(c.id, c);
        Set<String> told = new HashSet<>();
        for (String to : new String[]{c.replyTo, m.userId}) {
            if (to != null && !to.equals(me.id) && told.add(to)) momentMessage(to, me, m, "comment",
                    (to.equals(c.replyTo) ? "回复了你：" : "评论了你的动态：") + c.content);
        }
        return ok("评论成功", obj("comment_id", c.id));
    }

    private Result deleteComment(Map<String, String> p, User me) {
        Comment c = comments.get(s(p, "comment_id"));
        if (c == null || c.deleted) throw new Fail(4000, "评论不存在或已删除");
        Moment m = moments.get(c.momentId);
        if (!c.userId.equals(me.id) && !m.userId.equals(me.id)) throw new Fail(4000, "只能删除自己的评论");
        c.deleted = true;
        return done("删除成功");
    }

    /** target_type 1 = moment, 2 = comment (as the app sends them); opt_type 1 like / 2 unlike; opt_value 1 on / 2 off. */
    private Result likeUnlike(Map<String, String> p, User me) {
        String type = s(p, "target_type"), id = s(p, "target_id"), opt = s(p, "opt_type");
        if (!"1".equals(opt) && !"2".equals(opt)) throw new Fail(4000, "未知操作");
        if ("1".equals(type)) moment(id);
        else if (!"2".equals(type) || !comments.containsKey(id) || comments.get(id).deleted) throw new Fail(4000, "对象不存在");
        Set<String> set = reactions.computeIfAbsent(type + ":" + id + ":" + opt, k -> new HashSet<>());
        boolean on = !"2".equals(s(p, "opt_value"));
        if (on && set.add(me.id) && "1".equals(type) && "1".equals(opt) && !moments.get(id).userId.equals(me.id)) {
            momentMessage(moments.get(id).userId, me, moments.get(id), "like", "赞了你的动态");
        }
        if (!on) set.remove(me.id);
        return ok(obj("count", set.size()));
    }

    private int count(String type, String id, String opt) {
        Set<String> s = reactions.get(type + ":" + id + ":" + opt);
        return s == null ? 0 : s.size();
    }

    private boolean reacted(String type, String id, String opt, User me) {
        Set<String> s = reactions.get(type + ":" + id + ":" + opt);
        return me != null && s != null && s.contains(me.id);
    }

    // ---- messages ----

    Record addRecord(String userId, boolean notice, String group, String key, String title, String content,
                     JsonElement payload, String avatar, String momentPic, String url) {
        user(userId);
        Record r = new Record();
        r.id = next();
        r.userId = userId;
        r.notice = notice;
        r.group = group;
        r.key = key;
        r.title = title;
        r.content = content;
        r.payload = payload;
        r.avatar = avatar;
        r.momentPic = momentPic;
        r.url = url;
        r.time = r.updateTime = System.currentTimeMillis();
        records.put(r.id, r);
        return r;
    }

    private void momentMessage(String to, User from, Moment m, String key, String text) {
        Record r = addRecord(to, false, null, key, null, from.nickname + " " + text, null, from.avatar,
                m.media.isEmpty() ? "" : m.media.get(0), "yourcar://commentDetail?moment_id=" + m.id + "&from=2");
        r.userCardUrl = "yourcar://userCard?user_id=" + from.id;
    }

    private List<Record> recordsOf(User me, boolean notice, String key) {
        return records.values().stream().filter(r -> me != null && r.userId.equals(me.id) && r.notice == notice)
                .filter(r -> key.isEmpty() || key.equals(r.key))
                .sorted(Comparator.comparingLong((Record r) -> Long.parseLong(r.id)).reversed()).collect(Collectors.toList());
    }

    private JsonObject msgSummary(User me) {
        List<Record> mine = recordsOf(me, false, "");
        JsonObject o = new JsonObject();
        o.add("moments", obj("unread_num", mine.stream().filter(r -> !r.seen).count(),
                "msg_types", arr(java.util.stream.Stream.of(obj("business_keys", "comment", "name", "评论"),
                        obj("business_keys", "like", "name", "赞")))));
        Map<String, List<Record>> groups = recordsOf(me, true, "").stream()
                .collect(Collectors.groupingBy(r -> r.key, LinkedHashMap::new, Collectors.toList()));
        o.add("notices", arr(groups.values().stream().map(g -> obj("title", g.get(0).group, "icon", "",
                "info", g.get(0).content, "time", time(g.get(0).time), "unread_num", g.stream().filter(r -> !r.seen).count(),
                "info_keys", g.get(0).key))));
        return o;
    }

    private Result recordList(Map<String, String> p, User me, boolean notice) {
        List<Record> pg = page(recordsOf(me, notice, s(p, "business_key")), p, 20);
        if ("1".equals(s(p, "is_read"))) pg.forEach(r -> r.seen = true);
        return ok(obj("list", arr(pg.stream().map(r -> notice
                ? obj("record_id", r.id, "title", r.title, "content", r.content, "time", time(r.time),
                "update_time", time(r.updateTime), "status", r.status, "payload", r.payload)
                : obj("record_id", r.id, "avatar", r.avatar, "content", r.content, "time", time(r.time),
                "moment_pic_url", r.momentPic, "url", r.url, "user_card_url", r.userCardUrl, "status", r.status)))));
    }

    private Result updateStatus(Map<String, String> p, User me) {
        Record r = records.get(s(p, "record_id"));
        if (r == null || !r.userId.equals(me.id)) throw new Fail(4000, "消息不存在");
        r.status = n(p, "status", 2);
        r.seen = true;
        r.updateTime = System.currentTimeMillis();
        return ok(new JsonObject());
    }

    // ---- garage, catalog, recognition, pop-ups ----

    private List<Car> carsOf(String userId) {
        return cars.values().stream().filter(c -> c.userId.equals(userId)).collect(Collectors.toList());
    }

    private JsonObject series(String seriesId, String brandId) {
        for (JsonObject s : catalog) if (s.get("series_id").getAsString().equals(seriesId)) return s;
        for (JsonObject s : catalog) if (s.get("brand_id").getAsString().equals(brandId)) return obj("brand_name", s.get("brand_name").getAsString());
        return null;
    }

    private String carName(Car c) {
        JsonObject s = series(c.seriesId, c.brandId);
        if (s == null) return "";
        return s.get("brand_name").getAsString() + (s.has("series_name") ? " " + s.get("series_name").getAsString() : "");
    }

    private JsonObject carJson(Car c) {
        return obj("id", c.id, "car_img_url", c.carImg, "vehicle_license_uri", c.license, "series_id", c.seriesId,
                "brand_id", c.brandId, "car_name", carName(c), "car_no", c.carNo, "certification_status", c.status);
    }

    private Result addCar(Map<String, String> p, User me) {
        Car c;
        if (!s(p, "car_id").isEmpty()) {
            c = cars.get(s(p, "car_id"));
            if (c == null || !c.userId.equals(me.id)) throw new Fail(4000, "车辆不存在");
        } else {
            c = new Car();
            c.id = next();
            c.userId = me.id;
            cars.put(c.id, c);
        }
        c.carImg = s(p, "car_img_url");
        c.license = s(p, "vehicle_license_url");
        c.seriesId = s(p, "series_id");
        c.brandId = s(p, "brand_id");
        c.status = 1;
        return ok("提交成功，请等待审核", obj("car_id", c.id));
    }

    private Result brandOrSeries(Map<String, String> p) {
        String q = must(p, "name", "请输入品牌或车系").toLowerCase();
        return ok(obj("list", arr(catalog.stream().filter(s -> (s.get("brand_name").getAsString() + " "
                + s.get("series_name").getAsString()).toLowerCase().contains(q)).map(s -> {
            JsonObject o = s.deepCopy();
            o.addProperty("title", s.get("brand_name").getAsString() + " " + s.get("series_name").getAsString());
            return o;
        }))));
    }

    /** The brands with the most garage cars. */
    private Result hotSearch() {
        Map<String, Long> byBrand = cars.values().stream().filter(c -> !users.get(c.userId).closed)
                .collect(Collectors.groupingBy(c -> c.brandId, Collectors.counting()));
        return ok(obj("list", arr(byBrand.entrySet().stream()
                .sorted(Map.Entry.<String, Long>comparingByValue().reversed())
                .map(e -> series("", e.getKey()) == null ? null : obj("title", series("", e.getKey()).get("brand_name").getAsString(), "brand_id", e.getKey()))
                .filter(o -> o != null).limit(10))));
    }

    /**
     * The plate read from the picture (its URL, or the bytes uploaded here); the model and the owner (with profile
     * and distance) are those of the certified garage car with that plate.
     */
    private Result recognize(Map<String, String> p, User me) {
        String url = s(p, "car_pic");
        String plate = platesByPic.get(url);
        if (plate == null && url.startsWith(base) && files.containsKey(url.substring(base.length()))) {
            plate = platesByPic.get(digest(files.get(url.substring(base.length()))));
        }
        if (plate == null) return ok(new JsonPrimitive(""));
        JsonObject car = obj("car_number", plate);
        Car c = null;
        for (Car x : cars.values()) if (c == null && x.status == 2 && x.carNo.equals(plate) && !users.get(x.userId).closed) c = x;
        if (c == null) return ok(car);
        JsonObject s = series(c.seriesId, c.brandId);
        if (s != null) s.entrySet().forEach(kv -> car.add(kv.getKey(), kv.getValue()));
        car.addProperty("brand_id", c.brandId);
        car.addProperty("series_id", c.seriesId);
        Double[] at = position(p, me);
        User u = users.get(c.userId);
        JsonObject owner = msgUser(u);
        owner.addProperty("distance", distance(at[0], at[1], u.lat, u.lng));
        car.add("user", arr(java.util.stream.Stream.of(owner)));
        return ok(car);
    }

    private Result dialogInfo(Map<String, String> p, User me) {
        List<JsonObject> list = pops.getOrDefault(s(p, "type"), new ArrayList<>());
        boolean show = !list.isEmpty() && (!"2".equals(s(p, "type")) || (me != null && carsOf(me.id).isEmpty()));
        JsonObject o = obj("show", show);
        o.add("pops", arr(list.stream().map(JsonObject::deepCopy)));
        return ok(o);
    }

    // ---- common params, version, files ----

    private JsonObject commonParams() {
        JsonObject o = obj("city_version", digest(cities.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 8),
                "city_url", base + "city.json", "user_agreement_url", base + "agreement",
                "privacy_policy_url", base + "privacy", "service_phone", "400-000-0000",
                "add_car_tip", "认证爱车后，同款车主可以找到你", "one_key_login", true);
        o.add("share", obj("inviteFriends", obj("title", "邀请你一起玩Your车", "subTitle", "附近的车友都在这里",
                "shareUrl", base + "invite", "picUrl", "")));
        commonOverrides.forEach(o::add);
        return o;
    }

    private JsonObject versionInfo() {
        JsonObject o = obj("update_status", version == null ? 0 : version.get("update_status").getAsInt());
        if (version != null) o.add("app_version_info", version.deepCopy());
        return o;
    }

    private Result upload(Req r) {
        if (r.file == null) throw new Fail(4000, "没有上传文件");
        return ok("上传成功", obj("domain", base, "pic", store(r.file, r.fileName)));
    }

    String store(byte[] bytes, String name) {
        String ext = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')).toLowerCase() : "";
        String path = "files/" + digest(bytes).substring(0, 24) + ext.replaceAll("[^.a-z0-9]", "");
        files.put(path, bytes);
        return path;
    }

    Served serve(String path) {
        if (path.equals("city.json")) return new Served("application/json; charset=utf-8", cities.toString().getBytes(StandardCharsets.UTF_8));
        if (files.containsKey(path)) {
            String ext = path.substring(path.lastIndexOf('.') + 1);
            String type = ext.matches("jpe?g") ? "image/jpeg" : ext.equals("png") ? "image/png" : ext.equals("mp4") ? "video/mp4"
                    : ext.equals("apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
            return new Served(type, files.get(path));
        }
        String title = path.equals("agreement") ? "用户协议" : path.equals("privacy") ? "隐私政策" : path.equals("invite") ? "邀请好友" : null;
        String body = title;
        if (path.startsWith("share/") && moments.containsKey(path.substring(6)) && !moments.get(path.substring(6)).deleted) {
            Moment m = moments.get(path.substring(6));
            title = users.get(m.userId).nickname + "的动态";
            body = m.content;
        }
        if (title == null) return null;
        String html = "<html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h3>" + esc(title)
                + "</h3><p>" + esc(body) + "</p></body></html>";
        return new Served("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---- cities ----

    private static JsonArray cities() {
        return arr(java.util.stream.Stream.of(
                node("110000", "北京", node("110100", "北京", node("110101", "东城区"), node("110105", "朝阳区"))),
                node("310000", "上海", node("310100", "上海", node("310104", "徐汇区"), node("310115", "浦东新区"))),
                node("220000", "吉林", node("220100", "长春", node("220102", "南关区")), node("220200", "吉林", node("220202", "昌邑区"))),
                node("330000", "浙江", node("330100", "杭州", node("330106", "西湖区")), node("330200", "宁波", node("330203", "海曙区"))),
                node("440000", "广东", node("440100", "广州", node("440106", "天河区")), node("440300", "深圳", node("440305", "南山区")))));
    }

    private static JsonObject node(String value, String label, JsonObject... children) {
        JsonObject o = obj("label", label, "value", value);
        o.add("children", arr(java.util.Arrays.stream(children)));
        return o;
    }

    private String area(int id) {
        return area(cities, String.valueOf(id));
    }

    private static String area(JsonArray list, String id) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("value").getAsString().equals(id)) return o.get("label").getAsString();
            String in = area(o.getAsJsonArray("children"), id);
            if (!in.isEmpty()) return in;
        }
        return "";
    }

    // ---- helpers ----

    private static Result ok(JsonElement data) {
        return new Result("ok", data);
    }

    private static Result ok(String msg, JsonElement data) {
        return new Result(msg, data);
    }

    private static Result done(String msg) {
        return new Result(msg, new JsonObject());
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : String.valueOf(v));
        }
        return o;
    }

    static JsonArray arr(java.util.stream.Stream<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    /** The value of a param, "" when absent or sent as "null". */
    static String s(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null || v.equals("null") ? "" : v.trim();
    }

    private static String must(Map<String, String> p, String k, String msg) {
        String v = s(p, k);
        if (v.isEmpty()) throw new Fail(4000, msg);
        return v;
    }

    static Double num(String v) {
        try {
            return v == null ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int n(Map<String, String> p, String k, int def) {
        Double d = num(s(p, k));
        return d == null ? def : (int) (double) d;
    }

    static <T> List<T> page(List<T> all, Map<String, String> p, int defSize) {
        int page = Math.max(1, n(p, "page", 1));
        int size = n(p, "page_size", defSize);
        if (size <= 0) size = defSize;
        long from = (long) (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }

    /** The caller's position: this request's lat/lng, else the last one it sent. */
    private static Double[] position(Map<String, String> p, User me) {
        Double lat = num(p.get("lat")), lng = num(p.get("lng"));
        if ((lat == null || lng == null) && me != null) return new Double[]{me.lat, me.lng};
        return new Double[]{lat, lng};
    }

    static Double meters(Double lat1, Double lng1, Double lat2, Double lng2) {
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) return null;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distance(Double lat1, Double lng1, Double lat2, Double lng2) {
        Double m = meters(lat1, lng1, lat2, lng2);
        if (m == null) return "";
        return m < 1000 ? Math.round(m) + "m" : String.format(java.util.Locale.ROOT, "%.1fkm", m / 1000);
    }

    private static LocalDate date(String s) {
        try {
            return s == null || s.isEmpty() ? null : LocalDate.parse(s);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static int age(String birthday) {
        LocalDate b = date(birthday);
        return b == null ? 0 : Math.max(0, Period.between(b, LocalDate.now()).getYears());
    }

    static String constellation(LocalDate d) {
        String[] names = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22}; // the day each month's second sign begins
        int m = d.getMonthValue();
        return d.getDayOfMonth() < starts[m - 1] ? names[m - 1] : names[m];
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t));
    }

    private String next() {
        return String.valueOf(++seq);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String digest(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(bytes)) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
