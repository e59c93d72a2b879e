// A stand-in for the app's learning server (the HTTP API at NetUtil.BASEURL), answering from the
// data files in stubs/data. Every start loads a fresh copy of the data, and the instance keeps its
// own state in memory: study seconds, exam attempts, news view counts and the form fields posted.
package com.talrolio.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LearningServer {
    static final Path DATA = Paths.get("stubs", "data");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject system, news, courses, training;
    private final Map<String, List<Map<String, String>>> posts = new HashMap<>();

    private LearningServer(HttpServer server) throws IOException {
        this.server = server;
        system = load("system.json");
        news = load("news.json");
        courses = load("courses.json");
        training = load("training.json");
    }

    /** Binds 127.0.0.1 on port (0 picks a free one), loads the data and starts answering. */
    public static LearningServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            LearningServer s = new LearningServer(http);
            http.createContext("/", s::handle);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** "http://127.0.0.1:PORT/", the value for NetUtil.BASEURL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The form fields of every POST received at path (e.g. "api/Study/SaveTime"), oldest first. */
    public synchronized List<Map<String, String>> posts(String path) {
        return new ArrayList<>(posts.getOrDefault(key(path), List.of()));
    }

    public static void main(String[] args) {
        LearningServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.baseUrl());
    }

    private String key(String path) {
        String p = path.startsWith(baseUrl()) ? path.substring(baseUrl().length()) : path;
        return p.replaceAll("^/+|/+$", "").toLowerCase(Locale.ROOT);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String[] p = path.split("/");
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        Path file = p.length == 2 && p[0].equals("files") ? DATA.resolve("files").resolve(p[1]) : null;
        if (file != null && method.equals("GET") && Files.isRegularFile(file)) {
            out = Files.readAllBytes(file);
            type = p[1].endsWith(".png") ? "image/png" : p[1].endsWith(".mp4") ? "video/mp4"
                    : p[1].endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        } else {
            Object body;
            try {
                Map<String, String> form = method.equals("POST") ? form(ex) : Map.of();
                if (method.equals("POST")) posts.computeIfAbsent(key(path), k -> new ArrayList<>()).add(form);
                body = p.length >= 3 && p[0].equalsIgnoreCase("api")
                        ? route(method + " " + (p[1] + "/" + p[2]).toLowerCase(Locale.ROOT), Arrays.asList(p).subList(3, p.length), form)
                        : null;
                if (body == null) {
                    status = 404;
                    body = "not found";
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                status = 400;
                body = "bad request: " + e.getMessage();
            }
            out = GSON.toJson(body).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer for "METHOD controller/action" with the remaining path parts a; null means 404. */
    private Object route(String r, List<String> a, Map<String, String> f) {
        switch (r) {
            case "GET system/getglobalvars": return globalVars();
            case "GET system/getversion": return system.get("Version");
            case "POST system/errorlog": return "ok";
            case "GET news/getslide": return news.get("Slides");
            case "GET news/getnewscolumn": return news.get("Columns");
            case "GET news/getnewsbycolumnid":
                return page(map(all(news, "News", "ColumnId", a.get(0)), n -> newsItem(n, false)), a.get(1), a.get(2));
            case "GET news/getnewsdetail": {
                JsonObject n = find(news, "News", "NewsId", a.get(0));
                if (n == null) return null;
                n.addProperty("ViewCount", n.get("ViewCount").getAsInt() + 1);
                return newsItem(n, true);
            }
            case "GET course/getnewestcourselist": return courses.get("Courses");
            case "GET course/getcourseinfo": return find(courses, "Courses", "CourseId", a.get(0));
            case "GET course/getdemocoursewarelist":
                return page(map(all(courses, "Coursewares", "Free", "true"), this::courseware), a.get(0), a.get(1));
            case "GET course/getcoursewarelist":
                return map(all(courses, "Coursewares", "CourseId", a.get(0)), this::courseware);
            case "GET course/getquestionlistbycoursewareid": {
                JsonObject cw = find(courses, "Coursewares", "CoursewareId", a.get(0));
                return cw == null ? null : cw.has("Questions") ? cw.get("Questions") : new JsonArray();
            }
            case "GET course/getcourselistbyusertraining": {
                JsonObject c = find(training, "Classes", "ClassId", a.get(0));
                if (c == null) return null;
                List<JsonObject> list = new ArrayList<>();
                for (JsonElement id : c.getAsJsonArray("Courses")) list.add(find(courses, "Courses", "CourseId", id.getAsString()));
                return list;
            }
            case "GET trainingclass/gettraininglistbyuser":
                return map(all(training, "Enrolments", "UserId", a.get(0)), this::classInfo);
            case "GET exam/getexampaper": {
                JsonObject c = find(training, "Classes", "ClassId", a.get(0));
                return c == null ? null : c.get("Paper");
            }
            case "POST account/signin": return signIn(f);
            case "POST exam/saveanswer": return saveAnswer(f);
            case "POST study/savetime": return saveTime(f);
            case "POST study/savetest": return saveTest(f);
            default: return null;
        }
    }

    private JsonObject globalVars() {
        JsonObject g = pick(system, "ServicePhone1", "ServicePhone2", "ComplaintPhone", "Feedback", "WIFIURL", "TimeInterval");
        String base = baseUrl();
        g.addProperty("Host", base.substring(0, base.length() - 1));
        g.addProperty("TestURL", base + "api/Study/SaveTest");
        g.addProperty("TimeURL", base + "api/Study/SaveTime");
        g.addProperty("ImageHost", base + "files/");
        g.addProperty("AndroidDown", base + "files/app.apk");
        return g;
    }

    private static JsonObject newsItem(JsonObject n, boolean withContent) {
        JsonObject o = pick(n, "NewsId", "Title", "PublishTime");
        o.addProperty("ViewCount", n.get("ViewCount").getAsString());
        if (withContent) o.add("Content", n.get("Content"));
        return o;
    }

    private JsonObject courseware(JsonObject c) {
        JsonObject o = pick(c, "CoursewareId", "CoursewareName", "TimeLength", "IsBig", "Teacher", "GUID");
        o.addProperty("VideoUrl", baseUrl() + "files/" + c.get("Video").getAsString());
        return o;
    }

    /** ClassInfo for one enrolment: SumTime from the recorded seconds, CompletedCount and TestScore from real attempts. */
    private JsonObject classInfo(JsonObject en) {
        String user = en.get("UserId").getAsString(), cls = en.get("ClassId").getAsString();
        JsonObject o = pick(find(training, "Classes", "ClassId", cls),
                "ClassId", "ClassName", "Description", "TimeNeeded", "BeginTime", "EndTime", "MaxCount", "TestScale", "IsDetail");
        int done = 0, best = 0;
        for (JsonObject t : all(training, "Attempts", "UserId", user)) {
            if (t.get("ClassId").getAsString().equals(cls) && t.get("Mode").getAsString().equals("real")) {
                done++;
                best = Math.max(best, t.get("Score").getAsInt());
            }
        }
        o.addProperty("SumTime", hours(en));
        o.addProperty("CompletedCount", done);
        o.addProperty("TestScore", best);
        return o;
    }

    /** Studied hours, cut (not rounded up) to 2 decimals, so 7199 s is "1.99" and never reaches "2" early. */
    private static String hours(JsonObject en) {
        return BigDecimal.valueOf(en.get("Seconds").getAsLong())
                .divide(BigDecimal.valueOf(3600), 2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
    }

    private JsonObject signIn(Map<String, String> f) {
        for (JsonObject u : all(training, "Users", "LoginName", f.getOrDefault("username", ""))) {
            if (u.get("Password").getAsString().equals(f.get("password")))
                return pick(u, "UserId", "LoginName", "UserName", "Gender", "IdentityId");
        }
        JsonObject no = new JsonObject();
        no.addProperty("UserId", 0);
        no.addProperty("Message", "用户名或密码错误");
        return no;
    }

    private JsonObject saveAnswer(Map<String, String> f) {
        String mode = f.get("mode");
        if (!"sim".equals(mode) && !"real".equals(mode)) throw new IllegalArgumentException("mode must be sim or real");
        int score = (int) Math.round(Double.parseDouble(f.getOrDefault("score", "0")));
        JsonObject en = enrolment(f.get("userid"), f.get("classid"));
        if (en == null) return null;
        JsonObject t = new JsonObject();
        t.add("UserId", en.get("UserId"));
        t.add("ClassId", en.get("ClassId"));
        t.addProperty("Mode", mode);
        t.addProperty("Score", score);
        t.addProperty("Answers", f.getOrDefault("answers", ""));
        training.getAsJsonArray("Attempts").add(t);
        return classInfo(en);
    }

    /** A post with wifitype only reports the network; otherwise deltatime seconds go to the user's class. */
    private String saveTime(Map<String, String> f) {
        if (f.containsKey("wifitype")) return "ok";
        long delta = Long.parseLong(f.getOrDefault("deltatime", ""));
        if (delta < 0) throw new IllegalArgumentException("negative deltatime");
        JsonObject en = enrolment(f.get("userid"), f.get("classid"));
        if (en == null) return null;
        en.addProperty("Seconds", en.get("Seconds").getAsLong() + delta);
        return hours(en);
    }

    /** "1" when the posted answer matches the in-video question's answer, else "0". */
    private String saveTest(Map<String, String> f) {
        for (JsonElement e : courses.getAsJsonArray("Coursewares")) {
            JsonObject cw = e.getAsJsonObject();
            if (!cw.has("Questions")) continue;
            for (JsonObject q : all(cw, "Questions", "QuestionId", f.getOrDefault("questionid", "")))
                return q.get("Answer").getAsString().equals(f.get("answer")) ? "1" : "0";
        }
        return null;
    }

    private JsonObject enrolment(String user, String cls) {
        if (user == null || cls == null) return null;
        for (JsonObject en : all(training, "Enrolments", "UserId", user))
            if (en.get("ClassId").getAsString().equals(cls)) return en;
        return null;
    }

    private static List<JsonObject> all(JsonObject src, String list, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : src.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) out.add(o);
        }
        return out;
    }

    private static JsonObject find(JsonObject src, String list, String field, String value) {
        List<JsonObject> l = all(src, list, field, value);
        return l.isEmpty() ? null : l.get(0);
    }

    private static <T> List<T> map(List<JsonObject> l, Function<JsonObject, T> f) {
        return l.stream().map(f).collect(Collectors.toList());
    }

    /** Page number page (1-based) of the given size; past the end it is empty. */
    private static <T> List<T> page(List<T> l, String page, String size) {
        int s = Integer.parseInt(size), from = (Integer.parseInt(page) - 1) * s;
        if (s <= 0 || from < 0) throw new IllegalArgumentException("bad page " + page + " or size " + size);
        return from >= l.size() ? List.of() : l.subList(from, Math.min(from + s, l.size()));
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) if (o.has(k)) out.add(k, o.get(k).deepCopy());
        return out;
    }

    private static JsonObject load(String name) throws IOException {
        return JsonParser.parseString(Files.readString(DATA.resolve(name))).getAsJsonObject();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return m;
    }
}
