// A small working stand-in for the app's REST backend: the JDK's HTTP server
// and Gson, all state in memory. Tests and the start example run it in-process with start().
package com.zalvivio.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final int PER_PAGE = 10;
    private static final int SHOWN_COMMENTS = 5; // newest comments embedded in a feat, after the caption
    private static BackendServer instance;

    public static class User {
        public int id;
        public String username, email, password, token, name, city, blurb, gender, facebookToken;
        public Integer countryId;
        public Map<String, Boolean> settings = new LinkedHashMap<>();
    }
    public static class Feat {
        public int id, userId, missionId;
        public boolean fbShare;
        public String photoUrl;
        public Instant createdAt;
        public List<Medal> medals = new ArrayList<>();
    }
    public static class Medal { public int id, questId; public String genre = "Quests"; }
    public static class Comment { public int id, featId, userId; public String text; public boolean caption; public Instant createdAt; }
    public static class Like { public int id, featId, userId; }
    public static class Notification {
        public int id, userId, actorId;
        public String string, url, notifiableUrl;
        public boolean read;
        public Instant createdAt;
    }
    public static class Mission { public int id; public String name, rules, past_tense; }
    public static class Quest { public int id, quota; public String name, description, keyword; public List<Integer> mission_ids; }
    private static class Catalog { List<Mission> missions; List<Quest> quests; }
    private static class Seed {
        List<Map<String, String>> users;
        List<String[]> follows;
        List<Map<String, Object>> feats, likes, comments;
    }
    private static class Fail extends RuntimeException {
        final int status; final Object errors;
        Fail(int status, Object errors) {
            this.status = status; this.errors = errors;
        }
        Fail(int status, String field, String message) {
            this(status, obj(field, List.of(message)));
        }
    }

    public final List<Mission> missions;
    public final List<Quest> quests;
    private final Map<Integer, Map<String, Object>> countries = new HashMap<>(); // id -> as models/Country reads it
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Feat> feats = new LinkedHashMap<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<Like> likes = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    public final Map<Integer, Set<Integer>> following = new HashMap<>(); // follower id -> followed ids
    public final Map<Integer, byte[]> photos = new HashMap<>();
    public final List<String> resetRequests = new ArrayList<>(); // emails of lost-password requests
    public final String base;

    private final Map<String, Integer> sequences = new HashMap<>();
    private final Gson gson = new Gson();
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);

    private BackendServer(int port) throws IOException {
        Catalog c = gson.fromJson(Files.readString(Path.of("src/main/assets/catalog.json")), Catalog.class);
        missions = c.missions;
        quests = c.quests;
        readCountries();
        base = "http://127.0.0.1:" + port;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    /** The countries the app offers (res/values/arrays.xml: names and numeric ids, index for index). */
    private void readCountries() throws IOException {
        Map<String, List<String>> arrays = new HashMap<>();
        try {
            NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/res/values/arrays.xml")).getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                String array = ((Element) items.item(i).getParentNode()).getAttribute("name");
                arrays.computeIfAbsent(array, k -> new ArrayList<>()).add(items.item(i).getTextContent());
            }
        } catch (ParserConfigurationException | SAXException e) {
            throw new IOException(e);
        }
        List<String> ids = arrays.get("country_array_id");
        for (int i = 0; i < ids.size(); i++) {
            String name = arrays.get("countries_array_titles").get(i);
            String iso3 = null;
            for (String code : Locale.getISOCountries()) {
                Locale l = new Locale("", code);
                if (l.getDisplayCountry(Locale.ENGLISH).equals(name)) iso3 = l.getISO3Country();
            }
            countries.put(Integer.valueOf(ids.get(i)), obj("id", Integer.valueOf(ids.get(i)), "name", name, "printable_name", name, "iso3", iso3));
        }
    }

    /** Starts the server once, on the port of the debug_api.txt address (8008 by default). */
    public static synchronized BackendServer start() {
        if (instance == null) {
            int port = 8008;
            try {
                int p = URI.create(Files.readAllLines(Path.of("src/main/assets/debug_api.txt")).get(0).trim()).getPort();
                if (p > 0) port = p;
            } catch (Exception e) {
                // no address file: keep the default port
            }
            try {
                instance = new BackendServer(port);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return instance;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            http.stop(0);
            executor.shutdownNow();
            instance = null;
        }
    }

    public synchronized void reset() {
        users.clear(); feats.clear(); comments.clear(); likes.clear(); notifications.clear();
        following.clear(); photos.clear(); resetRequests.clear(); sequences.clear();
    }

    // ---- state changes (the handlers use these; tests may call them for fixtures) ----

    /** Errors for the given fields (null ones are not checked); empty when all are fine. */
    public synchronized Map<String, List<String>> checkUser(User self, String username, String email, String password, String confirmation) {
        Map<String, List<String>> errors = new LinkedHashMap<>();
        if (username != null && !username.matches("^[a-zA-Z0-9_-]{4,20}$"))
            errors.put("username", List.of("is invalid"));
        else if (username != null && findUser(u -> u != self && u.username.equalsIgnoreCase(username)) != null)
            errors.put("username", List.of("has already been taken"));
        if (email != null && !email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$"))
            errors.put("email", List.of("is invalid"));
        else if (email != null && findUser(u -> u != self && email.equalsIgnoreCase(u.email)) != null)
            errors.put("email", List.of("has already been taken"));
        if (password != null && !password.matches("^[a-zA-Z0-9_-]{5,20}$"))
            errors.put("password", List.of("is invalid"));
        else if (password != null && confirmation != null && !password.equals(confirmation))
            errors.put("password_confirmation", List.of("doesn't match password"));
        return errors;
    }

    public synchronized User register(String username, String email, String password) {
        User u = new User();
        u.id = next("user");
        u.username = username;
        u.email = email;
        u.password = password;
        u.token = UUID.randomUUID().toString().replace("-", "");
        for (String k : List.of("notify_comment", "notify_like", "notify_relationship", "notify_mention"))
            u.settings.put(k, true);
        u.settings.put("notify_service", false);
        for (String k : List.of("auto_likes_fb_sharing", "notify_notifications_service", "save_pictures_to_gallery"))
            u.settings.put(k, true);
        users.put(u.id, u);
        return u;
    }

    public synchronized User linkFacebook(int userId, String token) {
        User u = users.get(userId);
        u.facebookToken = token;
        return u;
    }

    public synchronized void follow(int followerId, int followedId) {
        if (followerId != followedId && following.computeIfAbsent(followerId, k -> new LinkedHashSet<>()).add(followedId))
            // the app's list drops notifications without an image url: a follow's is the follower's avatar
            notify(followedId, followerId, "%s started following you", "zalvivio://users/" + followerId, base + "/avatars/" + followerId + ".jpg");
    }

    public synchronized void unfollow(int followerId, int followedId) {
        following.getOrDefault(followerId, Set.of()).remove(followedId);
    }

    public synchronized String storePhoto(byte[] jpeg) {
        int id = next("photo");
        photos.put(id, jpeg);
        return base + "/photos/" + id + ".jpg";
    }

    /** Posts a feat now; its medals are the quest medals this feat completes. */
    public synchronized Feat postFeat(int userId, int missionId, String description, String photoUrl) {
        return postFeat(userId, missionId, description, photoUrl, Instant.now());
    }

    private Feat postFeat(int userId, int missionId, String description, String photoUrl, Instant at) {
        Map<Integer, Integer> before = new HashMap<>();
        for (Quest q : quests) before.put(q.id, questProgress(userId, q));
        Feat f = new Feat();
        f.id = next("feat");
        f.userId = userId;
        f.missionId = missionId;
        f.photoUrl = photoUrl;
        f.createdAt = at.truncatedTo(ChronoUnit.SECONDS);
        feats.put(f.id, f);
        for (Quest q : quests) {
            if (before.get(q.id) < q.quota && questProgress(userId, q) >= q.quota) {
                Medal m = new Medal();
                m.id = next("medal");
                m.questId = q.id;
                f.medals.add(m);
            }
        }
        if (description != null && !description.isEmpty()) {
            Comment c = addComment(userId, f.id, description);
            c.caption = true;
            c.createdAt = f.createdAt;
        }
        return f;
    }

    public synchronized void deleteFeat(int featId) {
        feats.remove(featId);
        comments.removeIf(c -> c.featId == featId);
        likes.removeIf(l -> l.featId == featId);
        notifications.removeIf(n -> ("zalvivio://feats/" + featId).equals(n.url));
    }

    public synchronized Comment comment(int userId, int featId, String text) {
        Comment c = addComment(userId, featId, text);
        notify(feats.get(featId).userId, userId, "%s commented on your photo", "zalvivio://feats/" + featId, feats.get(featId).photoUrl);
        return c;
    }

    private Comment addComment(int userId, int featId, String text) {
        Comment c = new Comment();
        c.id = next("comment");
        c.userId = userId;
        c.featId = featId;
        c.text = text;
        c.createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        comments.add(c);
        return c;
    }

    public synchronized Like like(int userId, int featId) {
        Like l = likes.stream().filter(x -> x.featId == featId && x.userId == userId).findFirst().orElse(null);
        if (l == null) {
            l = new Like();
            l.id = next("like");
            l.userId = userId;
            l.featId = featId;
            likes.add(l);
            notify(feats.get(featId).userId, userId, "%s liked your photo", "zalvivio://feats/" + featId, feats.get(featId).photoUrl);
        }
        return l;
    }

    public synchronized void unlike(int userId, int featId) {
        likes.removeIf(l -> l.featId == featId && l.userId == userId);
    }

    private void notify(int userId, int actorId, String format, String url, String notifiableUrl) {
        if (userId == actorId) return;
        Notification n = new Notification();
        n.id = next("notification");
        n.userId = userId;
        n.actorId = actorId;
        n.string = String.format(format, users.get(actorId).username);
        n.url = url;
        n.notifiableUrl = notifiableUrl;
        n.createdAt = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        notifications.add(n);
    }

    /** Loads stubs/server/seed.json through the methods above. */
    public synchronized void loadSeed() {
        Seed s;
        try {
            s = gson.fromJson(Files.readString(Path.of("stubs/server/seed.json")), Seed.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Map<String, Integer> ids = new HashMap<>();
        for (Map<String, String> su : s.users) {
            User u = register(su.get("username"), su.get("email"), su.get("password"));
            u.name = su.get("name");
            u.city = su.get("city");
            u.gender = su.get("gender");
            u.blurb = su.get("blurb");
            if (su.get("facebook_token") != null) linkFacebook(u.id, su.get("facebook_token"));
            ids.put(u.username, u.id);
        }
        for (String[] f : s.follows) follow(ids.get(f[0]), ids.get(f[1]));
        List<Feat> posted = new ArrayList<>();
        for (Map<String, Object> sf : s.feats) {
            String photo = storePhoto(jpeg(Color.HSBtoRGB(posted.size() * 0.13f, 0.6f, 0.9f), 320));
            Instant at = Instant.now().minus(((Number) sf.get("minutes_ago")).longValue(), ChronoUnit.MINUTES);
            posted.add(postFeat(ids.get((String) sf.get("user")), ((Number) sf.get("mission_id")).intValue(),
                    (String) sf.get("description"), photo, at));
        }
        for (Map<String, Object> l : s.likes)
            like(ids.get((String) l.get("user")), posted.get(((Number) l.get("feat")).intValue() - 1).id);
        for (Map<String, Object> c : s.comments)
            comment(ids.get((String) c.get("user")), posted.get(((Number) c.get("feat")).intValue() - 1).id, (String) c.get("comment"));
    }

    // ---- reading state ----

    private int next(String kind) {
        return sequences.merge(kind, 1, Integer::sum);
    }

    private User findUser(Predicate<User> p) {
        return users.values().stream().filter(p).findFirst().orElse(null);
    }

    private Mission mission(int id) {
        return missions.stream().filter(m -> m.id == id).findFirst().orElse(null);
    }

    private Quest quest(int id) {
        return quests.stream().filter(q -> q.id == id).findFirst().orElse(null);
    }

    private List<Feat> featsWhere(Predicate<Feat> p) {
        return feats.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<Like> likesOf(int featId) {
        return likes.stream().filter(l -> l.featId == featId).collect(Collectors.toList());
    }

    private List<Comment> commentsOf(int featId) {
        return comments.stream().filter(c -> c.featId == featId).collect(Collectors.toList());
    }

    private boolean follows(int followerId, int followedId) {
        return following.getOrDefault(followerId, Set.of()).contains(followedId);
    }

    private List<User> followersOf(int userId) {
        return users.values().stream().filter(u -> follows(u.id, userId)).collect(Collectors.toList());
    }

    /** Distinct missions of the quest that the user has done. */
    private int questProgress(int userId, Quest q) {
        return (int) feats.values().stream().filter(f -> f.userId == userId && q.mission_ids.contains(f.missionId))
                .map(f -> f.missionId).distinct().count();
    }

    private int unread(User me) {
        return me == null ? 0 : (int) notifications.stream().filter(n -> n.userId == me.id && !n.read).count();
    }

    private final Comparator<Feat> newest = Comparator.comparing((Feat f) -> f.createdAt).thenComparing(f -> f.id).reversed();
    private final Comparator<Feat> mostLiked = Comparator.comparing((Feat f) -> likesOf(f.id).size()).reversed().thenComparing(newest);

    // ---- JSON ----

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String iso(Instant t) {
        return t.truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** The viewer's own record also carries its token, email and settings. */
    private Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> j = obj("id", u.id, "username", u.username, "avatar_image", base + "/avatars/" + u.id + ".jpg",
                "country", countries.get(u.countryId), "city", u.city, "blurb", u.blurb,
                "gender", u.gender, "name", u.name, "followers_count", followersOf(u.id).size(),
                "total_likes_count", likes.stream().filter(l -> feats.get(l.featId).userId == u.id).count(),
                "feats_count", featsWhere(f -> f.userId == u.id).size(),
                "followed", viewer != null && follows(viewer.id, u.id),
                "stats", obj("quest_nums", quests.stream().filter(q -> questProgress(u.id, q) >= q.quota).count()));
        if (viewer == u) {
            j.put("authentication_token", u.token);
            j.put("email", u.email);
            j.put("settings", u.settings);
        }
        return j;
    }

    private Map<String, Object> missionJson(Mission m, User viewer) {
        return obj("id", m.id, "name", m.name, "rules", m.rules,
                "feats_count", featsWhere(f -> f.missionId == m.id).size(),
                "accepted", viewer != null && !featsWhere(f -> f.missionId == m.id && f.userId == viewer.id).isEmpty());
    }

    private Map<String, Object> commentJson(Comment c, User viewer) {
        return obj("id", c.id, "commentable_id", c.featId, "comment", c.text, "created_at", iso(c.createdAt),
                "user", userJson(users.get(c.userId), viewer));
    }

    private Map<String, Object> medalJson(Medal md) {
        Quest q = quest(md.questId);
        String image = base + "/medals/" + q.id + ".jpg";
        return obj("id", md.id, "ref_id", q.id, "parent_id", q.id, "ref_type", "Quest", "genre", md.genre, "type", "QuestMedal",
                "remote_image", image, "remote_image_large", image, "main_color", "#e67e22", "showname", q.name,
                "first_description", q.description,
                "succeed_description_new", "You completed the quest " + q.name + ": " + q.quota + " of its missions done.");
    }

    /** comments: the author's caption first, then the newest few, oldest of them first. */
    private Map<String, Object> featJson(Feat f, User viewer) {
        Mission m = mission(f.missionId);
        List<Comment> all = commentsOf(f.id);
        List<Comment> others = all.stream().filter(c -> !c.caption).collect(Collectors.toList());
        List<Comment> shown = all.stream().filter(c -> c.caption).collect(Collectors.toList());
        shown.addAll(others.subList(Math.max(0, others.size() - SHOWN_COMMENTS), others.size()));
        return obj("id", f.id, "user_id", f.userId, "mission_id", f.missionId, "mission", missionJson(m, viewer),
                "user", userJson(users.get(f.userId), viewer), "comments_count", all.size(),
                "likes_count", likesOf(f.id).size(), "created_at", iso(f.createdAt), "fb_share", f.fbShare,
                "past_tense", m.past_tense,
                "liked", viewer != null && likesOf(f.id).stream().anyMatch(l -> l.userId == viewer.id),
                "sizes", obj("bigthumb", f.photoUrl, "large", f.photoUrl, "normal", f.photoUrl),
                "medals", f.medals.stream().map(this::medalJson).collect(Collectors.toList()),
                "comments", shown.stream().map(c -> commentJson(c, viewer)).collect(Collectors.toList()));
    }

    private Map<String, Object> questJson(Quest q, int userId) {
        return obj("id", q.id, "name", q.name, "description", q.description, "keyword", q.keyword, "quota", q.quota,
                "mission_ids", q.mission_ids, "goal", obj("id", q.id, "feats_count_uniq", questProgress(userId, q)));
    }

    // ---- HTTP ----

    private class Req {
        final String method, path;
        final List<String[]> params = new ArrayList<>();
        final Map<String, byte[]> files = new HashMap<>();
        final User me;
        Matcher m;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            else parseForm(new String(body, UTF_8));
            String token = ex.getRequestHeaders().getFirst("X-API-KEY");
            me = token == null ? null : findUser(u -> token.equals(u.token));
        }

        private void parseForm(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("[&?]")) {
                String[] kv = pair.split("=", 2);
                params.add(new String[]{URLDecoder.decode(kv[0], UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : ""});
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int partStart = start + delimiter.length + 2; // skip the CRLF after the delimiter
                int end = indexOf(body, delimiter, partStart);
                if (end < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), partStart);
                String headers = new String(body, partStart, headersEnd - partStart, UTF_8);
                byte[] content = Arrays.copyOfRange(body, headersEnd + 4, end - 2);
                String name = headers.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename=")) files.put(name, content);
                else params.add(new String[]{name, new String(content, UTF_8)});
                start = end;
            }
        }

        String p(String key) {
            String v = null;
            for (String[] kv : params) if (kv[0].equals(key)) v = kv[1];
            return v;
        }

        int intP(String key, int fallback) {
            String v = p(key);
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v);
        }

        /** path uses # for a numeric id and leaves out ".json". */
        boolean is(String method, String path) {
            m = Pattern.compile(path.replace("#", "(\\d+)") + "\\.json").matcher(this.path);
            return this.method.equals(method) && m.matches();
        }

        int id(int group) {
            return Integer.parseInt(m.group(group));
        }

        User needMe() {
            if (me == null) throw new Fail(401, "base", "You need to sign in first");
            return me;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] jpeg(int rgb, int size) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, size, size);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg", out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                Req r = new Req(ex);
                Matcher img = Pattern.compile("/(photos|avatars|medals)/(\\d+)\\.jpg").matcher(r.path);
                if (r.method.equals("GET") && img.matches()) {
                    int id = Integer.parseInt(img.group(2));
                    body = img.group(1).equals("photos") ? photos.get(id)
                            : jpeg(Color.HSBtoRGB(id * 0.21f + (img.group(1).equals("medals") ? 0.5f : 0), 0.5f, 0.85f), 96);
                    if (body == null) throw new Fail(404, "base", "Not found");
                    type = "image/jpeg";
                } else {
                    body = gson.toJson(route(r)).getBytes(UTF_8);
                }
            }
        } catch (Fail f) {
            status = f.status;
            body = gson.toJson(obj("errors", f.errors)).getBytes(UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            body = gson.toJson(obj("errors", obj("base", List.of(String.valueOf(e))))).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private Map<String, Object> reply(Req r, Object... kv) {
        Map<String, Object> out = obj(kv);
        out.put("unread_notifications", unread(r.me));
        return out;
    }

    private <T> List<T> slice(Req r, List<T> all) {
        int page = Math.max(1, r.intP("page", 1));
        return all.subList(Math.min(all.size(), (page - 1) * PER_PAGE), Math.min(all.size(), page * PER_PAGE));
    }

    private boolean lastPage(Req r, List<?> all) {
        return Math.max(1, r.intP("page", 1)) * PER_PAGE >= all.size();
    }

    private <T> Map<String, Object> page(Req r, String key, List<T> all, Function<T, Object> json) {
        return reply(r, key, slice(r, all).stream().map(json).collect(Collectors.toList()), "last_page", lastPage(r, all));
    }

    private Map<String, Object> featPage(Req r, List<Feat> all) {
        return page(r, "feats", all, f -> featJson(f, r.me));
    }

    private Map<String, Object> userPage(Req r, List<User> all) {
        return page(r, "users", all, u -> userJson(u, r.me));
    }

    private User user(int id) {
        User u = users.get(id);
        if (u == null) throw new Fail(404, "base", "Not found");
        return u;
    }

    private Feat feat(int id) {
        Feat f = feats.get(id);
        if (f == null) throw new Fail(404, "base", "Not found");
        return f;
    }

    private Object route(Req r) {
        User me = r.me;
        if (r.is("POST", "/users")) {
            String name = r.p("user[username]"), email = r.p("user[email]"), password = r.p("user[password]");
            Map<String, List<String>> errors = checkUser(null, Objects.toString(name, ""), Objects.toString(email, ""),
                    Objects.toString(password, ""), r.p("user[password_confirmation]"));
            if (!errors.isEmpty()) throw new Fail(422, errors);
            User u = register(name, email, password);
            return reply(r, "user", userJson(u, u));
        }
        if (r.is("GET", "/users"))
            return userPage(r, users.values().stream().filter(u -> u != me)
                    .sorted(Comparator.comparing(u -> u.username.toLowerCase())).collect(Collectors.toList()));
        if (r.is("POST", "/login")) {
            String login = Objects.toString(r.p("user[login]"), "");
            User u = findUser(x -> (login.equalsIgnoreCase(x.username) || login.equalsIgnoreCase(x.email))
                    && x.password != null && x.password.equals(r.p("user[password]")));
            if (u == null) throw new Fail(401, "login", "Invalid login or password");
            return reply(r, "user", userJson(u, u));
        }
        if (r.is("GET", "/users/username_unique")) {
            String name = Objects.toString(r.p("username"), "");
            return reply(r, "available", findUser(u -> u.username.equalsIgnoreCase(name)) == null);
        }
        if (r.is("POST", "/users/password")) {
            resetRequests.add(r.p("user[email]"));
            return reply(r);
        }
        if (r.is("POST", "/users/find_by_emails")) {
            Set<String> emails = r.params.stream().filter(kv -> kv[0].startsWith("emails"))
                    .map(kv -> kv[1].toLowerCase()).collect(Collectors.toSet());
            return userPage(r, users.values().stream().filter(u -> u != me && u.email != null
                    && emails.contains(u.email.toLowerCase())).collect(Collectors.toList()));
        }
        if (r.is("PUT", "/users/#")) {
            User u = r.needMe();
            if (u.id != r.id(1)) throw new Fail(403, "base", "Not allowed");
            update(u, r);
            return reply(r, "user", userJson(u, u));
        }
        if (r.is("GET", "/users/#")) {
            User u = user(r.id(1));
            List<Feat> list = featsWhere(f -> f.userId == u.id);
            list.sort("recent".equals(r.p("order_by")) ? newest : mostLiked);
            Map<String, Object> j = userJson(u, me);
            j.put("feats", slice(r, list).stream().map(f -> featJson(f, me)).collect(Collectors.toList()));
            return reply(r, "user", j, "last_page", lastPage(r, list));
        }
        if (r.is("POST", "/users/#/relationships")) {
            follow(r.needMe().id, user(r.id(1)).id);
            return reply(r, "user", userJson(users.get(r.id(1)), me));
        }
        if (r.is("DELETE", "/users/#/relationships/#")) {
            unfollow(r.needMe().id, user(r.id(1)).id);
            return reply(r, "user", userJson(users.get(r.id(1)), me));
        }
        if (r.is("GET", "/users/#/(followers|following)")) {
            User u = user(r.id(1));
            List<User> followers = followersOf(u.id);
            List<User> followed = users.values().stream().filter(x -> follows(u.id, x.id)).collect(Collectors.toList());
            Map<String, Object> out = userPage(r, r.m.group(2).equals("followers") ? followers : followed);
            out.put("followers_count", followers.size());
            out.put("following_count", followed.size());
            return out;
        }
        if (r.is("GET", "/users/#/goals")) {
            int userId = user(r.id(1)).id;
            return page(r, "goals", quests, q -> questJson(q, userId));
        }
        if (r.is("POST", "/me/facebook_login")) {
            String token = Objects.toString(r.p("token"), "");
            User u = findUser(x -> token.equals(x.facebookToken));
            if (u == null) throw new Fail(404, "token", "No account is linked to this Facebook user");
            return reply(r, "user", userJson(u, u));
        }
        if (r.is("POST", "/me/facebook_register")) {
            String name = Objects.toString(r.p("username"), "");
            Map<String, List<String>> errors = checkUser(null, name, null, null, null);
            if (!errors.isEmpty()) throw new Fail(422, errors);
            User u = linkFacebook(register(name, null, null).id, r.p("token"));
            return reply(r, "user", userJson(u, u));
        }
        if (r.is("POST", "/me/add_facebook_to_account")) {
            User u = linkFacebook(r.needMe().id, r.p("token"));
            return reply(r, "user", userJson(u, u));
        }
        if (r.is("POST", "/me/facebook_friends"))
            return userPage(r, users.values().stream().filter(u -> u != me && u.facebookToken != null).collect(Collectors.toList()));
        if (r.is("GET", "/activities/feats")) {
            List<Feat> list = me == null ? new ArrayList<>() : featsWhere(f -> follows(me.id, f.userId));
            list.sort(newest);
            return featPage(r, list);
        }
        if (r.is("GET", "/feats/recent")) {
            List<Feat> list = featsWhere(f -> true);
            list.sort(newest);
            return featPage(r, list);
        }
        if (r.is("GET", "/feats/trending_new")) return trending(r);
        if (r.is("GET", "/feats")) {
            Quest q = quest(r.intP("quest_id", 0));
            if (q == null) throw new Fail(404, "quest_id", "Not found");
            int userId = r.intP("user_id", 0);
            List<Feat> list = featsWhere(f -> f.userId == userId && q.mission_ids.contains(f.missionId));
            list.sort(newest);
            return featPage(r, list);
        }
        if (r.is("GET", "/feats/#")) return reply(r, "feat", featJson(feat(r.id(1)), me));
        if (r.is("DELETE", "/feats/#")) {
            Feat f = feat(r.id(1));
            if (f.userId != r.needMe().id) throw new Fail(403, "base", "Not allowed");
            deleteFeat(f.id);
            return reply(r);
        }
        if (r.is("GET", "/feats/#/comments")) {
            // newest page first; each page oldest first, as the screen shows them
            List<Comment> list = commentsOf(feat(r.id(1)).id).stream().filter(c -> !c.caption).collect(Collectors.toList());
            int page = Math.max(1, r.intP("page", 1));
            List<Comment> sub = list.subList(Math.max(0, list.size() - page * PER_PAGE), Math.max(0, list.size() - (page - 1) * PER_PAGE));
            return reply(r, "comments", sub.stream().map(c -> commentJson(c, me)).collect(Collectors.toList()),
                    "last_page", page * PER_PAGE >= list.size());
        }
        if (r.is("POST", "/feats/#/comments")) {
            String text = Objects.toString(r.p("comment[comment]"), "");
            if (text.isEmpty()) throw new Fail(422, "comment", "can't be blank");
            return reply(r, "comment", commentJson(comment(r.needMe().id, feat(r.id(1)).id, text), me));
        }
        if (r.is("POST", "/feats/#/likes")) {
            Like l = like(r.needMe().id, feat(r.id(1)).id);
            return reply(r, "like", obj("id", l.id, "likable_id", l.featId, "user", userJson(me, me)));
        }
        if (r.is("DELETE", "/feats/#/likes/#")) {
            unlike(r.needMe().id, feat(r.id(1)).id);
            return reply(r);
        }
        if (r.is("GET", "/feats/#/likes")) {
            List<Like> list = likesOf(feat(r.id(1)).id);
            Collections.reverse(list);
            return page(r, "likes", list, l -> obj("id", l.id, "likable_id", l.featId, "user", userJson(users.get(l.userId), me)));
        }
        if (r.is("POST", "/photos")) {
            byte[] photo = r.files.get("photo");
            if (photo == null || photo.length == 0) throw new Fail(422, "photo", "can't be blank");
            return reply(r, "url", storePhoto(photo));
        }
        if (r.is("POST", "/missions/#/feats")) {
            User u = r.needMe();
            int missionId = r.intP("feat[mission_id]", r.id(1));
            if (mission(missionId) == null) throw new Fail(422, "mission_id", "is not a known mission");
            String photo = r.p("feat[remote_photo_url]");
            if (photo == null || photo.isEmpty()) throw new Fail(422, "remote_photo_url", "can't be blank");
            Feat f = postFeat(u.id, missionId, r.p("feat[description]"), photo);
            f.fbShare = Boolean.parseBoolean(r.p("feat[fb_share]"));
            return reply(r, "feat", featJson(f, me));
        }
        if (r.is("GET", "/missions/#")) {
            Mission m = mission(r.id(1));
            if (m == null) throw new Fail(404, "base", "Not found");
            List<Feat> list = featsWhere(f -> f.missionId == m.id);
            list.sort("recent".equals(r.p("order_by")) ? newest : mostLiked);
            Map<String, Object> j = missionJson(m, me);
            j.put("feats", slice(r, list).stream().map(f -> featJson(f, me)).collect(Collectors.toList()));
            return reply(r, "mission", j, "last_page", lastPage(r, list));
        }
        if (r.is("GET", "/quests/#")) {
            Quest q = quest(r.id(1));
            if (q == null) throw new Fail(404, "base", "Not found");
            return reply(r, "quests", questJson(q, me == null ? 0 : me.id));
        }
        if (r.is("GET", "/notifications")) {
            User u = r.needMe();
            List<Notification> list = notifications.stream().filter(n -> n.userId == u.id)
                    .sorted(Comparator.comparing((Notification n) -> n.createdAt).thenComparing(n -> n.id).reversed())
                    .collect(Collectors.toList());
            Map<String, Object> out = page(r, "notifications", list, n -> obj("id", n.id, "created_at", iso(n.createdAt),
                    "notifiable_url", n.notifiableUrl, "read", n.read, "string", n.string, "url", n.url,
                    "user", userJson(users.get(n.actorId), me)));
            slice(r, list).forEach(n -> n.read = true);
            out.put("unread_notifications", unread(u));
            return out;
        }
        throw new Fail(404, "base", "No route for " + r.method + " " + r.path);
    }

    /** Most liked first; the event is the mission with most feats on the requester's day, with its top three. */
    private Map<String, Object> trending(Req r) {
        ZoneId zone = TimeZone.getTimeZone(Objects.toString(r.p("timezone"), "UTC")).toZoneId();
        String day = r.p("day");
        LocalDate date = day == null || day.length() < 10 ? LocalDate.now(zone)
                : LocalDate.parse(day.substring(0, 10), DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        List<Feat> all = featsWhere(f -> true);
        all.sort(mostLiked);
        Map<String, Object> out = featPage(r, all);
        List<Feat> ofDay = featsWhere(f -> f.createdAt.atZone(zone).toLocalDate().equals(date));
        Mission best = null;
        long bestCount = 0;
        for (Mission m : missions) {
            long n = ofDay.stream().filter(f -> f.missionId == m.id).count();
            if (n > bestCount) { best = m; bestCount = n; }
        }
        if (best != null) {
            int missionId = best.id;
            List<Feat> top = featsWhere(f -> f.missionId == missionId && ofDay.contains(f));
            top.sort(mostLiked);
            Map<String, Object> m = missionJson(best, r.me);
            m.put("feats", top.subList(0, Math.min(3, top.size())).stream().map(f -> featJson(f, r.me)).collect(Collectors.toList()));
            out.put("event", obj("id", best.id, "caption", "Mission of the day", "desc", bestCount + " photos today", "mission", m));
        }
        return out;
    }

    private void update(User u, Req r) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String[] kv : r.params) if (kv[0].matches("user\\[\\w+]")) fields.put(kv[0].substring(5, kv[0].length() - 1), kv[1]);
        Map<String, List<String>> errors = checkUser(u, fields.get("username"), fields.get("email"), null, null);
        if (!errors.isEmpty()) throw new Fail(422, errors);
        fields.forEach((k, v) -> {
            switch (k) {
                case "username": u.username = v; break;
                case "email": u.email = v; break;
                case "name": u.name = v; break;
                case "gender": u.gender = v; break;
                case "city": u.city = v; break;
                case "blurb": u.blurb = v; break;
                case "country_id": u.countryId = Integer.valueOf(v); break;
                default: if (u.settings.containsKey(k)) u.settings.put(k, Boolean.parseBoolean(v));
            }
        });
    }
}
