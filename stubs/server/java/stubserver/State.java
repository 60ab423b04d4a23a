// Replacement server for the app, for this machine: the seed data (stubs/server/seed.json) and the state it keeps in memory while it runs.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.melsania.kuaishipin.bean.AdConfig;
import com.melsania.kuaishipin.bean.AppVersionBean;
import com.melsania.kuaishipin.bean.CashProductBean;
import com.melsania.kuaishipin.bean.CommentBean;
import com.melsania.kuaishipin.bean.ConvertMoneyBean;
import com.melsania.kuaishipin.bean.GlobalConfigBean;
import com.melsania.kuaishipin.bean.SignConfigBean;
import com.melsania.kuaishipin.bean.UserBean;
import com.melsania.kuaishipin.bean.VideoBean;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

class State {
    static final String NEED_LOGIN = "8181013";
    static final String LOGIN_EXPIRED = "8181014";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new Gson();

    /** A refusal: answered as {code, msg} instead of "0". */
    static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class User {
        String id, token, deviceId, nickname, avatar;
        boolean hasLogin, newUserRedPacket;
        int gold;
        final List<ConvertMoneyBean.GoldRecordsBean> goldRecords = new ArrayList<>();
        final List<ConvertMoneyBean.TordersBean> orders = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> redeemed = new HashSet<>();
        final List<Map<String, Object>> watches = new ArrayList<>();
    }

    private final String base;
    private final JsonObject seed;
    private final Map<String, VideoBean> videos = new LinkedHashMap<>();
    private final Map<String, UserBean> uploaders = new HashMap<>();
    private final Map<String, List<CommentBean>> comments;
    private final List<CashProductBean.CashProductsBean> products;
    private final List<SignConfigBean.IndexSignConfigsBean> signConfigs;

    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, User> deviceUsers = new HashMap<>();
    private final Map<String, User> wxUsers = new HashMap<>();
    private final Map<String, Integer> moreDiggs = new HashMap<>();
    private final Map<String, Map<String, String>> locations = new HashMap<>();
    private int nextId = 100001;

    State(Path seedFile, String base) throws IOException {
        this.base = base;
        seed = GSON.fromJson(Files.readString(seedFile, StandardCharsets.UTF_8), JsonObject.class);
        for (UserBean u : read("uploaders", new TypeToken<List<UserBean>>() {
        })) {
            u.avatar = abs(u.avatar);
            uploaders.put(u.uid, u);
        }
        for (VideoBean v : read("videos", new TypeToken<List<VideoBean>>() {
        })) {
            videos.put(v.awemeId, v);
        }
        comments = read("comments", new TypeToken<Map<String, List<CommentBean>>>() {
        });
        comments.values().forEach(list -> list.forEach(c -> c.avatar = abs(c.avatar)));
        products = read("cashProducts", new TypeToken<List<CashProductBean.CashProductsBean>>() {
        });
        signConfigs = read("signConfig", new TypeToken<SignConfigBean>() {
        }).indexSignConfigs;
    }

    private <T> T read(String key, TypeToken<T> type) {
        return GSON.fromJson(seed.get(key), type.getType());
    }

    private int seedInt(String section, String key) {
        return seed.getAsJsonObject(section).get(key).getAsInt();
    }

    private String seedStr(String section, String key) {
        return seed.getAsJsonObject(section).get(key).getAsString();
    }

    /** Seed urls are relative to the server. */
    private String abs(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- users and tokens

    User user(String token) {
        if (token == null || token.isEmpty()) {
            throw new Refusal(NEED_LOGIN, "请先登录");
        }
        User u = tokens.get(token);
        if (u == null) {
            throw new Refusal(LOGIN_EXPIRED, "登录已过期，请重新登录");
        }
        return u;
    }

    User userOrNull(String token) {
        return token == null ? null : tokens.get(token);
    }

    private User newUser(String deviceId) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.token = UUID.randomUUID().toString().replace("-", "");
        u.deviceId = deviceId;
        u.nickname = seedStr("users", "guestNickname") + u.id;
        u.avatar = seedStr("users", "guestAvatar");
        tokens.put(u.token, u);
        return u;
    }

    User deviceUser(String deviceId) {
        return deviceUsers.computeIfAbsent(deviceId, this::newUser);
    }

    /** The code stands for one WeChat account: the first time the caller's guest user becomes it. */
    User wxLogin(String code, User caller, String deviceId) {
        User u = wxUsers.get(code);
        if (u != null) {
            return u;
        }
        u = caller != null && !caller.hasLogin ? caller : newUser(deviceId);
        deviceUsers.remove(u.deviceId, u);
        u.hasLogin = true;
        u.nickname = seedStr("users", "wxNickname") + code.substring(Math.max(0, code.length() - 4));
        u.avatar = seedStr("users", "wxAvatar");
        wxUsers.put(code, u);
        return u;
    }

    UserBean userBean(User u) {
        UserBean b = new UserBean();
        b.id = u.id;
        b.uid = u.id;
        b.nickname = u.nickname;
        b.avatar = abs(u.avatar);
        b.hasLogin = u.hasLogin;
        b.newUserRedPacket = u.newUserRedPacket;
        b.goldAmount = u.gold;
        b.userSignModel = new UserBean.UserSignModel();
        b.userSignModel.haveSign = claimedToday(u, 3) > 0;
        return b;
    }

    UserBean uploader(String uid) {
        UserBean u = uploaders.get(uid);
        if (u == null) {
            throw new Refusal("1", "用户不存在");
        }
        return u;
    }

    void updateDevice(String deviceId, Map<String, String> location) {
        locations.put(deviceId, location);
    }

    // ---- videos, likes, comments

    private VideoBean video(VideoBean s, User u) {
        VideoBean v = new VideoBean();
        v.awemeId = s.awemeId;
        v.url = abs(s.url);
        v.cover = abs(s.cover);
        v.descend = s.descend;
        v.diggCount = String.valueOf(Long.parseLong(s.diggCount) + moreDiggs.getOrDefault(s.awemeId, 0));
        v.commentCount = s.commentCount;
        v.digg = u != null && u.likes.contains(s.awemeId);
        v.type = s.type;
        v.user = uploaders.get(s.user.uid);
        return v;
    }

    private VideoBean seedVideo(String awemeId) {
        VideoBean s = videos.get(awemeId);
        if (s == null) {
            throw new Refusal("1", "视频不存在");
        }
        return s;
    }

    /** Pages through the videos in seed order and wraps around, so the feed never ends. */
    List<VideoBean> page(User u, int page, int size) {
        List<VideoBean> all = new ArrayList<>(videos.values());
        List<VideoBean> out = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            out.add(video(all.get(((Math.max(page, 1) - 1) * size + i) % all.size()), u));
        }
        return out;
    }

    List<VideoBean> uploaderVideos(String uid, User u) {
        uploader(uid);
        return videos.values().stream().filter(v -> uid.equals(v.user.uid))
                .map(v -> video(v, u)).collect(Collectors.toList());
    }

    VideoBean digg(User u, String awemeId, boolean digg) {
        VideoBean s = seedVideo(awemeId);
        if (digg ? u.likes.add(awemeId) : u.likes.remove(awemeId)) {
            moreDiggs.merge(awemeId, digg ? 1 : -1, Integer::sum);
        }
        return video(s, u);
    }

    List<VideoBean> liked(User u) {
        List<VideoBean> out = u.likes.stream().map(id -> video(videos.get(id), u)).collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    void watch(User u, String awemeId, double watchTime, double videoTime) {
        seedVideo(awemeId);
        Map<String, Object> w = new LinkedHashMap<>();
        w.put("awemeId", awemeId);
        w.put("watchTime", (long) watchTime);
        w.put("videoTime", (long) videoTime);
        w.put("time", now());
        u.watches.add(w);
    }

    List<CommentBean> comments(String awemeId) {
        seedVideo(awemeId);
        return comments.getOrDefault(awemeId, Collections.emptyList());
    }

    // ---- gold

    private int addGold(User u, int type, int amount) {
        ConvertMoneyBean.GoldRecordsBean r = new ConvertMoneyBean.GoldRecordsBean();
        r.type = type;
        r.amount = String.valueOf(amount);
        r.createTime = now();
        u.goldRecords.add(0, r);
        u.gold += amount;
        return amount;
    }

    private int claimedToday(User u, int type) {
        String today = LocalDate.now().toString();
        return (int) u.goldRecords.stream().filter(r -> r.type == type && r.createTime.startsWith(today)).count();
    }

    private double multiple(double multiple) {
        return Math.min(Math.max(multiple, 1), seedInt("gold", "maxMultiple"));
    }

    int addWatchGold(User u, double multiple) {
        return addGold(u, 1, (int) Math.round(seedInt("gold", "watch") * multiple(multiple)));
    }

    int addRewardVideoGold(User u) {
        return addGold(u, 6, seedInt("gold", "rewardVideo"));
    }

    int addNewUserGold(User u) {
        if (u.newUserRedPacket) {
            throw new Refusal("1", "已经领取过新人红包");
        }
        u.newUserRedPacket = true;
        return addGold(u, 2, seedInt("gold", "newUser"));
    }

    private List<SignConfigBean.IndexSignConfigsBean> signConfigs(int type) {
        return signConfigs.stream().filter(c -> c.type == type).collect(Collectors.toList());
    }

    /** goldType 3 daily sign (config type 1), 4 the next sign card (type 2), 5 the next banner reward (type 3). */
    int addSignGold(User u, int goldType, double multiple) {
        if (goldType < 3 || goldType > 5) {
            throw new Refusal("1", "参数错误");
        }
        List<SignConfigBean.IndexSignConfigsBean> configs = signConfigs(goldType - 2);
        int claimed = claimedToday(u, goldType);
        if (goldType == 3 && claimed > 0) {
            throw new Refusal("1", "今天已经签到过了");
        }
        if (claimed >= configs.size()) {
            throw new Refusal("1", "今天的奖励已经领完了");
        }
        return addGold(u, goldType, (int) Math.round(configs.get(goldType == 3 ? 0 : claimed).gold * multiple(multiple)));
    }

    /** What remains for this user today: the daily sign if not signed, the sign cards and banner rewards not claimed yet. */
    SignConfigBean signConfig(User u) {
        SignConfigBean b = new SignConfigBean();
        b.indexSignConfigs = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            List<SignConfigBean.IndexSignConfigsBean> configs = signConfigs(type);
            int claimed = Math.min(claimedToday(u, type + 2), configs.size());
            b.indexSignConfigs.addAll(configs.subList(claimed, configs.size()));
        }
        return b;
    }

    // ---- withdrawal

    List<CashProductBean.CashProductsBean> products(User u) {
        List<CashProductBean.CashProductsBean> out = new ArrayList<>();
        for (CashProductBean.CashProductsBean s : products) {
            CashProductBean.CashProductsBean p = GSON.fromJson(GSON.toJson(s), CashProductBean.CashProductsBean.class);
            if (u.redeemed.contains(p.id)) {
                p.describe = "已领取";
                p.disable = false;
            }
            out.add(p);
        }
        return out;
    }

    void cash(User u, String id) {
        if (!u.hasLogin) {
            throw new Refusal(NEED_LOGIN, "请先登录");
        }
        CashProductBean.CashProductsBean p = products(u).stream().filter(x -> x.id.equals(id)).findFirst()
                .orElseThrow(() -> new Refusal("1", "提现选项不存在"));
        if (!p.disable) {
            throw new Refusal("1", p.describe);
        }
        if (u.gold < p.goldprice) {
            throw new Refusal("1", "金币不足");
        }
        u.gold -= p.goldprice;
        u.redeemed.add(p.id);
        ConvertMoneyBean.TordersBean o = new ConvertMoneyBean.TordersBean();
        o.money = p.name;
        o.createTime = now();
        u.orders.add(0, o);
    }

    // ---- configs

    AdConfig adConfig() {
        return read("adConfig", new TypeToken<AdConfig>() {
        });
    }

    GlobalConfigBean globalConfig() {
        return read("globalConfig", new TypeToken<GlobalConfigBean>() {
        });
    }

    /** {update: the client's version is older than the latest, appVersion}. */
    AppVersionBean updateApp(String versionName) {
        AppVersionBean b = new AppVersionBean();
        b.update = compareVersions(versionName, seedStr("appVersion", "versionName")) < 0;
        b.appVersion = read("appVersion", new TypeToken<AppVersionBean.AppVersion>() {
        });
        b.appVersion.downloadUrl = abs(b.appVersion.downloadUrl);
        return b;
    }

    private static int compareVersions(String a, String b) {
        String[] x = (a == null ? "" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(part(x, i), part(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
