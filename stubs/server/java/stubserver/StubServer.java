// Replacement server for the app, for this machine (its own server https://api.example/ can't be had): HTTP on 127.0.0.1, routes, media files.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melsania.kuaishipin.base.DesCbcUtil;
import com.melsania.kuaishipin.bean.CashProductBean;
import com.melsania.kuaishipin.bean.CommentListBean;
import com.melsania.kuaishipin.bean.ConvertMoneyBean;
import com.melsania.kuaishipin.bean.UserContainerBean;
import com.melsania.kuaishipin.bean.VideoBean;
import com.melsania.kuaishipin.bean.VideoListBean;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Answers the app's POSTs (RequestBodyBean JSON) with {code, msg, data}, "0" being success. The routes in
 * SECRET take and answer DES-CBC text (DesCbcUtil). Seed and media are read from stubs/server under the
 * working directory (the checkout).
 */
public final class StubServer {
    private static final Path DIR = Paths.get("stubs", "server");
    private static final Set<String> SECRET = Set.of("user/wxLogin", "cash/wxCash", "ad/watchAdVido",
            "gold/addWatchGold", "gold/addNewUserGold", "gold/addSignGold");
    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final State state;
    private final Map<String, Function<Call, Object>> routes = new HashMap<>();

    private StubServer(HttpServer http) throws IOException {
        this.http = http;
        state = new State(DIR.resolve("seed.json"), baseUrl());

        routes.put("user/getUserToken", c -> container(state.deviceUser(c.body("deviceId"))));
        routes.put("user/userDetails", c -> state.userBean(c.user()));
        routes.put("user/upUserDetails", c -> {
            UserContainerBean b = new UserContainerBean();
            b.upUser = state.uploader(c.str("uid"));
            return b;
        });
        routes.put("user/wxLogin", c -> {
            String code = c.str("code");
            if (code == null || code.isEmpty()) {
                throw new State.Refusal("1", "登录失败");
            }
            return container(state.wxLogin(code, state.userOrNull(c.body("token")), c.body("deviceId")));
        });
        routes.put("user/userDiggVideo", c -> videos(state.liked(c.user())));
        routes.put("user/userGoldDetails", c -> {
            ConvertMoneyBean b = new ConvertMoneyBean();
            b.goldRecords = c.user().goldRecords;
            return b;
        });
        routes.put("user/userCashDetails", c -> {
            ConvertMoneyBean b = new ConvertMoneyBean();
            b.torders = c.user().orders;
            return b;
        });
        routes.put("device/updateDevice", c -> {
            c.user();
            state.updateDevice(c.body("deviceId"), Map.of("city", c.strOrEmpty("city"),
                    "province", c.strOrEmpty("province"), "district", c.strOrEmpty("district")));
            return new JsonObject();
        });
        routes.put("video/index", c -> videos(state.page(state.userOrNull(c.body("token")),
                c.bodyInt("page", 1), c.bodyInt("size", 10))));
        routes.put("video/diggVideo", c -> state.digg(c.user(), c.str("awemeId"), Boolean.parseBoolean(c.str("digg"))));
        routes.put("video/findUpUserVideo", c -> videos(state.uploaderVideos(c.str("uid"), state.userOrNull(c.body("token")))));
        routes.put("video/watchVideo", c -> {
            state.watch(c.user(), c.str("awemeId"), c.num("watchTime"), c.num("videoTime"));
            return new JsonObject();
        });
        routes.put("comment/list", c -> {
            CommentListBean b = new CommentListBean();
            b.comments = state.comments(c.str("awemeId"));
            return b;
        });
        routes.put("cashProduct/list", c -> {
            CashProductBean b = new CashProductBean();
            b.cashProducts = state.products(c.user());
            return b;
        });
        routes.put("cash/wxCash", c -> {
            state.cash(c.user(), c.str("id"));
            return new JsonObject();
        });
        routes.put("ad/watchAdVido", c -> gold(state.addRewardVideoGold(c.user())));
        routes.put("gold/addWatchGold", c -> gold(state.addWatchGold(c.user(), c.num("multiple"))));
        routes.put("gold/addNewUserGold", c -> gold(state.addNewUserGold(c.user())));
        routes.put("gold/addSignGold", c -> gold(state.addSignGold(c.user(), (int) c.num("goldType"), c.num("multiple"))));
        routes.put("indexSign/getIndexSignConfig", c -> state.signConfig(c.user()));
        routes.put("config/getAdConfig", c -> state.adConfig());
        routes.put("config/getGlobalConfig", c -> state.globalConfig());
        routes.put("config/updateApp", c -> state.updateApp(c.body("versionName")));
    }

    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        StubServer server = new StubServer(http);
        // No executor: requests are handled one at a time, so the state needs no locking.
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    private UserContainerBean container(State.User u) {
        UserContainerBean b = new UserContainerBean();
        b.token = u.token;
        b.hasLogin = u.hasLogin;
        b.newUserRedPacket = u.newUserRedPacket;
        b.userInfo = state.userBean(u);
        return b;
    }

    private static VideoListBean videos(List<VideoBean> videos) {
        VideoListBean b = new VideoListBean();
        b.videos = videos;
        return b;
    }

    private static Map<String, String> gold(int gold) {
        return Map.of("gold", String.valueOf(gold));
    }

    /** One request: its body and param, and the user its token names. */
    private final class Call {
        final JsonObject body;
        final JsonObject param;

        Call(JsonObject body) {
            this.body = body;
            JsonElement p = body.get("param");
            param = p != null && p.isJsonObject() ? p.getAsJsonObject() : new JsonObject();
        }

        String body(String key) {
            JsonElement e = body.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        int bodyInt(String key, int def) {
            String s = body(key);
            return s == null ? def : Integer.parseInt(s);
        }

        String str(String key) {
            JsonElement e = param.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        String strOrEmpty(String key) {
            String s = str(key);
            return s == null ? "" : s;
        }

        double num(String key) {
            String s = str(key);
            return s == null ? 0 : Double.parseDouble(s);
        }

        State.User user() {
            return state.user(body("token"));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        try {
            if (path.startsWith("media/") && "GET".equals(ex.getRequestMethod())) {
                Path file = DIR.resolve("media").resolve(Paths.get(path).getFileName());
                if (Files.isRegularFile(file)) {
                    String name = file.toString();
                    send(ex, 200, name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png") ? "image/png"
                            : "application/vnd.android.package-archive", Files.readAllBytes(file));
                    return;
                }
            }
            Function<Call, Object> route = routes.get(path);
            if (route == null || !"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", ("no route " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean secret = SECRET.contains(path);
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Call call = new Call(GSON.fromJson(secret ? DesCbcUtil.decode(text) : text, JsonObject.class));
            JsonObject answer = new JsonObject();
            try {
                JsonElement data = GSON.toJsonTree(route.apply(call));
                answer.addProperty("code", "0");
                answer.addProperty("msg", "success");
                answer.add("data", data);
            } catch (State.Refusal r) {
                answer.addProperty("code", r.code);
                answer.addProperty("msg", r.getMessage());
            }
            String out = GSON.toJson(answer);
            send(ex, 200, "application/json; charset=utf-8", (secret ? DesCbcUtil.encode(out) : out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
