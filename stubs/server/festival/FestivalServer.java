/*
 * Replacement of the festival's server, which can't be reached from here. It answers by path,
 * whatever host the request names (the app reaches it through the HTTP proxy setting), computing
 * each answer from one JSON data file and the request. login.asp and score.asp keep and log what
 * they receive. Run alone: java festival.FestivalServer <port> <data file>.
 */
package festival;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FestivalServer {

    private static final String API_HOST = "http://www.festival-api.example";

    private final JsonObject data;
    private final byte[] photo;
    private final HttpServer server;
    /** Query strings received by login.asp and score.asp, in order. */
    public final List<String> logins = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> scores = Collections.synchronizedList(new ArrayList<String>());

    /** Serves the data on a loopback port; 0 picks a free one. */
    public FestivalServer(int port, Reader data, byte[] photo) throws IOException {
        this.data = JsonParser.parseReader(data).getAsJsonObject();
        this.photo = photo;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Path file = Paths.get(args[1]);
        Path photo = file.resolveSibling("photo.png");
        FestivalServer s = new FestivalServer(Integer.parseInt(args[0]),
                Files.newBufferedReader(file), Files.readAllBytes(photo));
        System.out.println("Festival server on port " + s.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        Object body;
        String type = "application/json; charset=utf-8";
        switch (path) {
            case "/api/categories.asp": body = categories(); break;
            case "/api/program_session_new.asp": body = session(query.get("pid")); break;
            case "/api/program_session_new_view.asp": body = sessionView(query.get("pid"), query.get("time")); break;
            case "/api/member_list.asp": body = members(query.get("n"), query.get("keyVal")); break;
            case "/api/lecture_new.asp": body = speaker(query.get("uid")); break;
            case "/api/sponsor_list.asp": body = wrap("sponsor", sponsors()); break;
            case "/api/sponsor_view.asp": body = find(sponsors(), "sn", query.get("sn")); break;
            case "/api/search_p.asp": body = wrap("programs", programs(query.get("keyVal"))); break;
            case "/api/search_f.asp": body = members(null, query.get("keyVal")); break;
            case "/app2014/login.asp": body = record(logins, exchange); break;
            case "/app2014/score.asp": body = record(scores, exchange); break;
            case "/app2014/info/submain.asp": case "/app2014/map/map.asp": case "/app2014/map/map3.asp":
            case "/app2014/notice/list.asp": case "/app2014/faculty/member_list.asp":
                body = "<html><body><h1>" + path + "</h1></body></html>";
                type = "text/html; charset=utf-8";
                break;
            default:
                body = path.startsWith("/app2014/photo/") ? photo : null;
                type = "image/png";
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body
                : body instanceof String ? ((String) body).getBytes(StandardCharsets.UTF_8)
                : body != null ? new Gson().toJson((JsonElement) body).getBytes(StandardCharsets.UTF_8) : null;
        exchange.getResponseHeaders().set("Content-Type", type);
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String record(List<String> list, HttpExchange exchange) {
        String received = exchange.getRequestURI().getRawQuery();
        list.add(received);
        System.out.println("festival server: " + exchange.getRequestURI().getPath() + "?" + received);
        return "OK";
    }

    private static JsonObject wrap(String name, JsonArray list) {
        JsonObject wrapper = new JsonObject();
        wrapper.add(name, list);
        return wrapper;
    }

    private static String text(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : null;
    }

    private static List<JsonObject> list(JsonObject o, String name) {
        List<JsonObject> items = new ArrayList<>();
        if (o.has(name)) {
            for (JsonElement e : o.getAsJsonArray(name)) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private List<JsonObject> sessions() {
        List<JsonObject> sessions = list(data, "sessions");
        sessions.sort((a, b) -> (text(a, "date") + text(a, "start")).compareTo(text(b, "date") + text(b, "start")));
        return sessions;
    }

    private JsonObject rawSession(String uid) {
        for (JsonObject s : list(data, "sessions")) {
            if (text(s, "uid").equals(uid)) {
                return s;
            }
        }
        return null;
    }

    private static JsonObject program(JsonObject s) {
        JsonObject p = new JsonObject();
        for (String key : new String[] {"uid", "date", "start", "end", "title", "category"}) {
            p.addProperty(key, text(s, key));
        }
        p.addProperty("link", API_HOST + "/api/program_session_new.asp?pid=" + text(s, "uid"));
        return p;
    }

    private JsonArray programs(String keyword) {
        JsonArray programs = new JsonArray();
        for (JsonObject s : sessions()) {
            if (keyword == null || text(s, "title").toLowerCase().contains(keyword.toLowerCase())) {
                programs.add(program(s));
            }
        }
        return programs;
    }

    private JsonObject categories() {
        JsonArray categories = new JsonArray();
        for (JsonObject room : list(data, "rooms")) {
            JsonArray contents = new JsonArray();
            for (JsonObject s : sessions()) {
                if (text(s, "room").equals(text(room, "room"))) {
                    contents.add(program(s));
                }
            }
            JsonObject category = room.deepCopy();
            category.add("contents", contents);
            categories.add(category);
        }
        return wrap("categories", categories);
    }

    /** A speaker as the app reads one; theme is set for a lecturer. */
    private JsonObject person(String uid, String theme) {
        JsonObject raw = find(data.getAsJsonArray("speakers"), "uid", uid);
        JsonObject p = raw.deepCopy();
        p.remove("region");
        p.addProperty("name", text(raw, "firstName") + " " + text(raw, "lastName"));
        p.addProperty("imageUrl", "http://www.festival-host.example/app2014/photo/" + uid + ".png");
        p.addProperty("link", API_HOST + "/api/lecture_new.asp?uid=" + uid);
        if (theme != null) {
            p.addProperty("theme", theme);
        }
        return p;
    }

    private JsonArray people(JsonObject o, String name) {
        JsonArray people = new JsonArray();
        if (o.has(name)) {
            for (JsonElement uid : o.getAsJsonArray(name)) {
                people.add(person(uid.getAsString(), null));
            }
        }
        return people;
    }

    private static String week(String date) {
        return LocalDate.parse(date).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
    }

    private JsonObject session(String pid) {
        JsonObject raw = rawSession(pid);
        if (raw == null) {
            return null;
        }
        JsonObject s = new JsonObject();
        for (String key : new String[] {"uid", "title", "category", "date", "start", "end", "room"}) {
            s.addProperty(key, text(raw, key));
        }
        s.addProperty("week", week(text(raw, "date")));
        s.add("moderators", people(raw, "moderators"));
        s.add("panels", people(raw, "panels"));
        s.add("mc", people(raw, "mc"));
        JsonArray lectures = new JsonArray();
        for (JsonObject l : list(raw, "lectures")) {
            JsonObject lecture = new JsonObject();
            lecture.addProperty("pid", pid);
            lecture.addProperty("time", text(l, "time"));
            lecture.addProperty("theme", text(l, "theme"));
            lecture.addProperty("name", text(person(text(l, "speaker"), null), "name"));
            lecture.addProperty("link", API_HOST + "/api/program_session_new_view.asp?pid=" + pid + "&time=" + text(l, "time"));
            lecture.addProperty("lectureLink", API_HOST + "/api/lecture_new.asp?uid=" + text(l, "speaker"));
            lectures.add(lecture);
        }
        s.add("lectures", lectures);
        JsonArray lives = new JsonArray();
        for (JsonObject l : list(raw, "liveSessions")) {
            JsonObject live = new JsonObject();
            live.addProperty("title", text(l, "title"));
            live.addProperty("place", text(l, "place"));
            live.add("operators", people(l, "operators"));
            live.add("ivus", people(l, "ivus"));
            live.add("tee", people(l, "tee"));
            lives.add(live);
        }
        s.add("liveSessions", lives);
        return s;
    }

    private JsonObject sessionView(String pid, String time) {
        JsonObject raw = rawSession(pid);
        for (JsonObject l : raw == null ? new ArrayList<JsonObject>() : list(raw, "lectures")) {
            if (text(l, "time").equals(time)) {
                JsonObject view = new JsonObject();
                for (String key : new String[] {"date", "title", "category", "room"}) {
                    view.addProperty(key, text(raw, key));
                }
                view.addProperty("pid", pid);
                view.addProperty("time", time);
                view.addProperty("week", week(text(raw, "date")));
                JsonArray speakers = new JsonArray();
                speakers.add(person(text(l, "speaker"), text(l, "theme")));
                view.add("speakers", speakers);
                return view;
            }
        }
        return null;
    }

    /** Speakers of a region (all when null) whose name holds the keyword, by last name. */
    private JsonObject members(String region, String keyword) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject raw : list(data, "speakers")) {
            JsonObject p = person(text(raw, "uid"), null);
            if ((region == null || region.equals(text(raw, "region")))
                    && (keyword == null || text(p, "name").toLowerCase().contains(keyword.toLowerCase()))) {
                found.add(p);
            }
        }
        found.sort((a, b) -> text(a, "lastName").compareTo(text(b, "lastName")));
        JsonArray members = new JsonArray();
        found.forEach(members::add);
        return wrap("members", members);
    }

    private static boolean names(JsonObject o, String name, String uid) {
        return o.has(name) && o.getAsJsonArray(name).contains(new JsonPrimitive(uid));
    }

    /** The speaker with every session they take part in, with its time. */
    private JsonObject speaker(String uid) {
        if (find(data.getAsJsonArray("speakers"), "uid", uid) == null) {
            return null;
        }
        JsonObject speaker = person(uid, null);
        JsonArray sessions = new JsonArray();
        for (JsonObject raw : sessions()) {
            String time = null;
            if (names(raw, "moderators", uid) || names(raw, "panels", uid) || names(raw, "mc", uid)) {
                time = text(raw, "start") + "-" + text(raw, "end");
            }
            for (JsonObject l : list(raw, "lectures")) {
                if (text(l, "speaker").equals(uid)) {
                    time = text(l, "time");
                }
            }
            for (JsonObject l : list(raw, "liveSessions")) {
                if (names(l, "operators", uid) || names(l, "ivus", uid) || names(l, "tee", uid)) {
                    time = text(raw, "start") + "-" + text(raw, "end");
                }
            }
            if (time != null) {
                JsonObject s = new JsonObject();
                for (String key : new String[] {"uid", "title", "date", "room"}) {
                    s.addProperty(key, text(raw, key));
                }
                s.addProperty("time", time);
                sessions.add(s);
            }
        }
        speaker.add("sessions", sessions);
        return speaker;
    }

    /** Sponsors, each with the day, time, place and name of its sponsored session, if any. */
    private JsonArray sponsors() {
        JsonArray sponsors = new JsonArray();
        for (JsonObject raw : list(data, "sponsors")) {
            JsonObject sponsor = raw.deepCopy();
            JsonObject session = raw.has("puid") ? rawSession(text(raw, "puid")) : null;
            if (session != null) {
                sponsor.addProperty("the_Date", text(session, "date"));
                sponsor.addProperty("the_Time", text(session, "start") + "-" + text(session, "end"));
                sponsor.addProperty("Place", text(session, "room"));
                sponsor.addProperty("Session_Name", text(session, "title"));
            }
            sponsors.add(sponsor);
        }
        return sponsors;
    }
}
