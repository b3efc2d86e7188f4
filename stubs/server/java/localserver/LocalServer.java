/*
 * Stand-in for the app's servers, for tests and the local start: one HTTP server on localhost that
 * serves the REST API (api/ApiRequests), the weather API under /meteo/ (MeteoApiRequests), the
 * config bucket under /s3/ (S3ApiRequests) and, through VideoApi, the video API under
 * /video/api/1/. It works on the JSON data in stubs/server/data/; tokens, follows, favorites,
 * settings and view counts live in memory for the life of the JVM.
 */
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One instance loads the data and answers every request except those under /video/api/1/, which
 * HttpServer gives to VideoApi because that context is the longer matching prefix. Every handled
 * request goes through handle, which is synchronized, so the maps below are read and changed by
 * one request at a time and need no locks of their own.
 */
public class LocalServer implements HttpHandler {

    static final ObjectMapper M = new ObjectMapper();
    /**
     * Set once by start under the class lock, then returned to every later caller.
     */
    private static LocalServer running;

    public final int port;
    final Path data;
    /**
     * Read once from the data folder when the server is built; topic and content replies work on
     * deep copies, so these nodes keep their file values.
     */
    final JsonNode menu, wizard, localities, account;
    /**
     * Sorted once by postDate text, descending, so every list built by scanning it in order comes
     * out newest first.
     */
    final List<JsonNode> contents = new ArrayList<>();
    /**
     * Topic id to its raw node, in the order added: each menu area, then its descendants, then the
     * entries of topics.json. A repeated id replaces the node but keeps its first position, and
     * that order is the order of categories and search results.
     */
    final Map<String, ObjectNode> topics = new LinkedHashMap<>();
    /**
     * Only menu descendants get a parent here, which is their area's id; children lists the
     * descendants' ids under each area in menu order.
     */
    final Map<String, String> parent = new HashMap<>();
    final Map<String, List<String>> children = new HashMap<>();
    // per access token
    final Map<String, Set<String>> follows = new HashMap<>();
    /**
     * Content ids, with the most recently saved first, because favorite adds at the front.
     */
    final Map<String, LinkedList<String>> saved = new HashMap<>();
    /**
     * The last settings object a user posted; me/panel falls back to the account file's settings
     * when there is none.
     */
    final Map<String, JsonNode> settings = new HashMap<>();
    /**
     * A revoked token has role 0 until auth issues the same token again and removes it from this
     * set.
     */
    final Set<String> revoked = new HashSet<>();
    /**
     * Content id to the number of PUT view calls it has received, shared by all tokens and added
     * to the data's own visits.
     */
    final Map<String, Integer> views = new HashMap<>();

    /** Starts the server once per JVM; later calls return the running one. */
    public static synchronized LocalServer start() throws IOException {
        // The root defaults to the working directory. Holding the class lock keeps two callers
        // from each building a server on the same port.
        if (running == null) running = new LocalServer(Paths.get(System.getProperty("localserver.root", ".")));
        return running;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("LocalServer on http://localhost:" + start().port + "/");
    }

    LocalServer(Path root) throws IOException {
        // All data paths below resolve against this folder, so the server has to be started from
        // the project root or be given localserver.root.
        data = root.resolve("stubs/server/data").toAbsolutePath().normalize();
        menu = read("rest/menu.json");
        wizard = read("rest/wizardmenu.json");
        localities = read("meteo/localities.json");
        account = read("rest/account.json");
        // Each area is registered without a parent, and each of its descendants gets the area's id
        // as parent, which builds parent and children.
        for (JsonNode area : menu) {
            add(area, null);
            for (JsonNode sub : area.path("descendants")) add(sub, area.get("id").asText());
        }
        for (JsonNode t : read("rest/topics.json")) add(t, null);
        read("rest/contents.json").forEach(contents::add);
        contents.sort(Comparator.comparing((JsonNode c) -> c.path("postDate").asText()).reversed());
        // Reads the port from the app's own settings, so the app's api_base_url points at this
        // server.
        port = port(root);
        // Bound to the loopback address only.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this);
        http.createContext("/video/api/1/", new VideoApi(data.resolve("video")));
        http.start();
    }

    static int port(Path root) {
        try {
            Matcher m = Pattern.compile("name=\"api_base_url\">[^<]*:(\\d+)")
                    .matcher(new String(Files.readAllBytes(root.resolve("src/main/res/values/settings.xml")), StandardCharsets.UTF_8));
            if (m.find()) return Integer.parseInt(m.group(1));
        } catch (IOException e) {
            // no settings: default port
        }
        return 18089;
    }

    /**
     * A missing or malformed file throws out of the constructor, so the server does not start.
     */
    JsonNode read(String file) throws IOException {
        return M.readTree(data.resolve(file).toFile());
    }

    /**
     * The node must have an id and be a JSON object, or this throws. A repeated id appends the id
     * to its parent's children a second time.
     */
    void add(JsonNode t, String parentId) {
        String id = t.get("id").asText();
        topics.put(id, (ObjectNode) t);
        if (parentId != null) {
            parent.put(id, parentId);
            children.computeIfAbsent(parentId, k -> new ArrayList<>()).add(id);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object out;
        try {
            out = route(new Req(ex));
        } catch (Fail f) {
            code = f.code;
            out = M.createObjectNode().put("code", f.code).put("error", f.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            out = M.createObjectNode().put("code", 500).put("error", e.toString());
        }
        send(ex, code, out instanceof byte[] ? (byte[]) out : M.writeValueAsBytes(out));
    }

    /**
     * Every reply is labelled JSON, including raw s3 files. A zero-length body makes HttpServer
     * use chunked encoding, which closing the stream ends.
     */
    static void send(HttpExchange ex, int code, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
    }

    /** The pairs of a query string or form body, decoded; empty for none. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty())
            for (String kv : raw.split("&")) {
                String[] a = kv.split("=", 2);
                map.put(decode(a[0]), a.length > 1 ? decode(a[1]) : "");
            }
        return map;
    }

    /**
     * Thrown anywhere under route to end the request with this HTTP status; handle sends the
     * message as the error field.
     */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    class Req {
        final String method, rawPath;
        final List<String> seg = new ArrayList<>();
        final Map<String, String> q = new HashMap<>();
        final String token;
        final byte[] body;
        /**
         * Set only by a successful is, so it holds the captures of the route that matched last.
         */
        List<String> p;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            rawPath = ex.getRequestURI().getRawPath();
            // Empty segments are dropped, so //rest/0.5/menu/ matches rest/0.5/menu. A + is turned
            // into %2B before decoding so it stays a plus: URLDecoder would otherwise make it a
            // space, and content/a+b yields the segment a+b.
            for (String s : rawPath.split("/")) if (!s.isEmpty()) seg.add(decode(s.replace("+", "%2B")));
            q.putAll(form(ex.getRequestURI().getRawQuery()));
            // The access token is taken only from the query string, never from a header or the
            // body.
            token = q.get("access_token");
            // The body is read in full here, even for a GET, before any route runs.
            body = ex.getRequestBody().readAllBytes();
        }

        /** Matches method (null = any) and path; "*" segments are captured in p. */
        boolean is(String m, String pattern) {
            String[] pat = pattern.split("/");
            if (m != null && !m.equals(method) || pat.length != seg.size()) return false;
            List<String> w = new ArrayList<>();
            for (int i = 0; i < pat.length; i++) {
                if (pat[i].equals("*")) w.add(seg.get(i));
                else if (!pat[i].equals(seg.get(i))) return false;
            }
            p = w;
            return true;
        }

        /**
         * A parameter that is present but empty counts as missing and gives 400.
         */
        String q(String key) {
            String v = q.get(key);
            if (v == null || v.isEmpty()) throw new Fail(400, "parametro mancante: " + key);
            return v;
        }

        /**
         * An absent key gives def, while a present one that is not an integer, including an empty
         * value, gives 400; negative numbers pass.
         */
        int num(String key, int def) {
            try {
                return q.containsKey(key) ? Integer.parseInt(q.get(key)) : def;
            } catch (NumberFormatException e) {
                throw new Fail(400, "parametro non valido: " + key);
            }
        }

        /**
         * Absent, or anything other than true in any case, is false.
         */
        boolean flag(String key) {
            return Boolean.parseBoolean(q.get(key));
        }

        private JsonNode json;

        /** The body as JSON, parsed once; missing when it is not JSON. */
        JsonNode json() {
            if (json != null) return json;
            try {
                return json = M.readTree(body);
            } catch (IOException e) {
                return json = M.missingNode();
            }
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /**
     * Routes are tried in order and the first match answers, so a literal path must come before a
     * wildcard one that would also match it. Paths that match nothing fall through to the final
     * 404.
     */
    Object route(Req r) throws IOException {
        String tok = r.token;
        // A GET under /s3/ maps straight onto data/s3. A path that normalizes to somewhere outside
        // that folder, or that is not a regular file, gives 404; otherwise the file's bytes are
        // returned as they are.
        if (!r.seg.isEmpty() && r.seg.get(0).equals("s3") && r.method.equals("GET")) {
            Path f = data.resolve(String.join("/", r.seg)).normalize();
            if (!f.startsWith(data.resolve("s3")) || !Files.isRegularFile(f)) throw new Fail(404, "file non trovato");
            return Files.readAllBytes(f);
        }
        if (r.is("GET", "meteo/api/geolocate") || r.is("GET", "rest/0.3/api/geolocate")) return meteo(r);
        // Every locality's fullName in file order, and in starred the subset whose starred flag is
        // true.
        if (r.is("GET", "meteo/api/locations")) {
            ObjectNode o = M.createObjectNode();
            ArrayNode all = o.putArray("data"), starred = o.putArray("starred");
            for (JsonNode l : localities) {
                all.add(l.get("fullName"));
                if (l.path("starred").asBoolean()) starred.add(l.get("fullName"));
            }
            return o;
        }
        // contents and topics
        if (r.is("GET", "rest/0.5/menu")) {
            ArrayNode a = M.createArrayNode();
            // Every menu area with its descendants one level deep, each carrying this token's
            // followed flag.
            for (JsonNode area : menu) a.add(topic(area.get("id").asText(), tok, true));
            return a;
        }
        if (r.is("GET", "rest/0.3/wizardmenu")) return wizard;
        if (r.is("GET", "rest/0.5/content/url")) return content(byUrl(r.q("url")), tok, r.flag("light"), r.flag("with_related"));
        if (r.is("GET", "rest/0.5/content/*")) return content(byId(r.p.get(0)), tok, r.flag("light"), r.flag("with_related"));
        // The count is kept per content id for the life of the JVM, and the reply gives the total
        // of the data's visits plus the calls counted here.
        if (r.is("PUT", "rest/0.3/content/*/view")) {
            JsonNode c = byId(r.p.get(0));
            String id = c.get("id").asText();
            views.merge(id, 1, Integer::sum);
            return M.createObjectNode().put("id", id).put("visits", visits(c));
        }
        if (r.is("GET", "rest/0.5/contents/filtered")) {
            // Ids that are not topics are dropped, so an absent filter, or one naming no known
            // topic, returns all contents. The reply is always the first 10 matches, with no
            // paging.
            Set<String> f = new HashSet<>(Arrays.asList(r.q.getOrDefault("filter", "").split(",")));
            f.retainAll(topics.keySet());
            List<JsonNode> list = new ArrayList<>();
            for (JsonNode c : contents) if (f.isEmpty() || f.stream().anyMatch(t -> in(c, t))) list.add(c);
            return list(list, 0, 10, tok, true);
        }
        if (r.is("GET", "rest/0.5/topic/*/s-contents")) {
            ObjectNode g = M.createObjectNode();
            // Every content of the topic in one list; next is always null.
            g.set("data", list(of(topicId(r.p.get(0))), 0, contents.size(), tok, true));
            g.putObject("pagination").putNull("next");
            return g;
        }
        if (r.is("GET", "rest/0.5/topic/*/s-layout")) {
            // A sto- prefix is stripped, so sto-12 looks up topic 12.
            String id = topicId(r.p.get(0).startsWith("sto-") ? r.p.get(0).substring(4) : r.p.get(0));
            ObjectNode l = M.createObjectNode();
            ObjectNode t = topic(id, tok, true);
            l.set("topic", t);
            l.set("contents", page(of(id), r, tok, r.flag("light")));
            // The topic's own descendants, filled in because t was built deep.
            l.putObject("topics").set("data", t.get("descendants"));
            // Media and news boxes come only with the first page (offset 0).
            if (r.num("offset", 0) == 0) {
                JsonNode d = topics.get(id);
                if (d.has("media_boxes")) l.putObject("media_boxes").set("data", d.get("media_boxes"));
                if (d.has("news_boxes")) {
                    ArrayNode boxes = l.putObject("news_boxes").putArray("data");
                    for (JsonNode nb : d.get("news_boxes")) boxes.add(newsBox(nb));
                }
            }
            return l;
        }
        if (r.is("GET", "rest/0.5/resolve")) {
            String url = r.q("url");
            // A content url wins over a topic url; its reply also gets the content's field topic
            // as topic.
            JsonNode c = contentByUrl(url);
            if (c != null) {
                ObjectNode o = content(c, tok, r.flag("light"), r.flag("with_related"));
                o.put("entityType", "content").set("topic", o.get("field"));
                return o;
            }
            ObjectNode t = find(url, tok);
            // find also matches weather localities, but their ids are hrefs that are not keys of
            // topics, so a locality url gives 404 here.
            if (t == null || !topics.containsKey(t.get("id").asText())) throw new Fail(404, "url sconosciuto");
            ObjectNode o = M.createObjectNode().put("entityType", t.get("contentType").asText());
            o.set("topic", t);
            return o;
        }
        if (r.is("GET", "rest/0.5/contents/compsearch")) {
            // Every word must be a substring of the title, description and tag-stripped text,
            // ignoring case. Contents are paged; matching categories are non-section topics whose
            // label contains every word, in topics order and not paged.
            String[] words = r.q("q").toLowerCase().split("\\s+");
            List<JsonNode> hits = new ArrayList<>();
            for (JsonNode c : contents) {
                String s = (c.path("title").asText() + " " + c.path("description").asText() + " "
                        + c.path("text").asText().replaceAll("<[^>]*>", " ")).toLowerCase();
                if (Arrays.stream(words).allMatch(s::contains)) hits.add(c);
            }
            ObjectNode o = M.createObjectNode();
            o.set("contents", page(hits, r, tok, true));
            ObjectNode cats = o.putObject("categories");
            ArrayNode d = cats.putArray("data");
            for (ObjectNode t : topics.values()) {
                String label = t.get("label").asText().toLowerCase();
                if (!t.get("contentType").asText().equals("section") && Arrays.stream(words).allMatch(label::contains)) {
                    d.add(topic(t.get("id").asText(), tok, false));
                }
            }
            cats.putObject("pagination").putNull("next");
            return o;
        }
        if (r.is("GET", "rest/0.3/author/url")) {
            ObjectNode t = find(r.q("url"), tok);
            if (t == null || !"author".equals(t.path("contentType").asText())) throw new Fail(404, "autore sconosciuto");
            return topicContents(t.get("id").asText(), r, tok);
        }
        if (r.is("GET", "rest/0.3/author/*")) {
            String id = r.p.get(0);
            // The id is taken as a topic id first; otherwise it must be a content id, and that
            // content's author is used, else byId answers 404.
            return topicContents(topics.containsKey(id) ? id : byId(id).path("author").asText(), r, tok);
        }
        if (r.is("GET", "rest/0.3/category/*")) return topicContents(topicId(r.p.get(0)), r, tok);
        if (r.is("GET", "rest/0.3/channels/*/categories")) {
            String channel = r.p.get(0);
            boolean known = false;
            // The channel has to be one of the wizard menu's ids; the reply lists the topics whose
            // channel field equals it.
            for (JsonNode w : wizard) known |= w.get("id").asText().equals(channel);
            if (!known) throw new Fail(404, "canale sconosciuto");
            return categories(channel, tok, t -> channel.equals(t.path("channel").asText()));
        }
        if (r.is("GET", "rest/0.5/me/suggestions")) {
            // Topics that have a channel and whose url this token does not follow. With no token
            // the followed set is empty, so every channel topic is suggested.
            Set<String> f = follows(tok);
            return categories("facebook", tok, t -> t.has("channel") && !f.contains(t.get("url").asText()));
        }
        // authentication and account
        if (r.is("POST", "rest/0.3/auth/exchange2")) return auth("guest-" + UUID.randomUUID(), 1);
        if (r.is("POST", "rest/0.3/auth/exchange")) {
            // The body may be an object or an array whose first element is used.
            JsonNode b = r.json().isArray() ? r.json().path(0) : r.json();
            if (b.hasNonNull("token")) {
                // A name-based UUID of the external token's text, so the same external token
                // always maps to the same user token and finds its own follows and saved contents
                // again.
                return auth("user-" + UUID.nameUUIDFromBytes(b.get("token").asText().getBytes(StandardCharsets.UTF_8)), 2);
            }
            // With only a gcm_token, a guest or user token the caller already holds is issued
            // again with its current role.
            if (b.hasNonNull("gcm_token") && role(tok) > 0) return auth(tok, role(tok));
            throw new Fail(400, "token non valido");
        }
        if (r.is("POST", "rest/0.3/auth/revoke")) {
            // Answers ok even without a token.
            if (tok != null) revoked.add(tok);
            return M.createObjectNode().put("result", "ok");
        }
        if (r.is("GET", "rest/0.5/test/grant")) {
            if (role(tok) == 0) throw new Fail(403, "privilegi insufficienti");
            return M.createObjectNode().put("result", "ok").put("role", role(tok));
        }
        if (r.is("GET", "rest/0.3/me")) return me(user(tok));
        // There is no sign-in check here: a guest or a missing token gets the default settings and
        // an empty followed set.
        if (r.is("GET", "rest/0.3/me/panel")) {
            ObjectNode p = M.createObjectNode();
            p.set("settings", settings.getOrDefault(tok, account.get("settings")));
            ObjectNode f = p.putObject("followed");
            for (String k : new String[]{"categories", "locations", "authors", "stories"}) f.putArray(k);
            // Each stored url came from a node that find returned, so find resolves it again; the
            // node goes into the list for its contentType, and anything other than meteo, author
            // or story is put under categories.
            for (String url : follows(tok)) {
                ObjectNode t = find(url, tok);
                String type = t.get("contentType").asText();
                ((ArrayNode) f.get(type.equals("meteo") ? "locations" : type.equals("author") ? "authors"
                        : type.equals("story") ? "stories" : "categories")).add(t);
            }
            return p;
        }
        if (r.is("POST", "rest/0.3/me/settings")) {
            String t = user(tok);
            JsonNode s = r.json();
            // Only a JSON object is accepted, and it replaces the user's earlier settings as a
            // whole.
            if (!s.isObject()) throw new Fail(400, "impostazioni non valide");
            settings.put(t, s);
            return s;
        }
        if (r.is("GET", "rest/0.3/me/recommendations/contents")) {
            Set<String> f = follows(user(tok));
            List<JsonNode> list = new ArrayList<>();
            // the contents of the followed topics, newest first: none while nothing is followed
            for (JsonNode c : contents) if (ids(c).stream().anyMatch(id -> f.contains(topics.get(id).get("url").asText()))) list.add(c);
            return list(list, r.num("skip", 0), r.num("limit", 10), tok, true);
        }
        if (r.is("GET", "rest/0.5/me/saved")) {
            List<JsonNode> list = new ArrayList<>();
            // Listed in saved order, most recently saved first, then paged by skip and limit.
            for (String id : saved(user(tok))) list.add(byId(id));
            return list(list, r.num("skip", 0), r.num("limit", 10), tok, true);
        }
        if (r.is(null, "rest/0.5/me/saved/url/*")) return favorite(r, byUrl(r.p.get(0)));
        if (r.is(null, "rest/0.5/me/saved/*/*")) {
            for (JsonNode c : contents) {
                // The first segment is compared only by its first letter. For example,
                // saved/article/123 finds the content with externalId 123 whose contentType starts
                // with a.
                if (r.p.get(1).equals(c.path("externalId").asText()) && c.get("contentType").asText().startsWith(r.p.get(0).substring(0, 1))) {
                    return favorite(r, c);
                }
            }
            throw new Fail(404, "contenuto sconosciuto");
        }
        if (r.is(null, "rest/0.5/me/saved/*")) return favorite(r, byId(r.p.get(0)));
        // follow
        if (r.is("POST", "rest/0.3/me/followed/topics/check_urls")) {
            if (!r.json().isArray()) throw new Fail(400, "lista di url mancante");
            ArrayNode a = M.createArrayNode();
            for (JsonNode u : r.json()) {
                String url = u.path("url").asText();
                ObjectNode t = find(url, tok);
                a.addObject().put("id", t != null ? t.get("id").asText() : url).put("url", url)
                        .put("followed", t != null && t.get("followed").asBoolean()).put("isFirst", false);
            }
            return a;
        }
        // For example rest/0.3/category/follow/url?url=...; the first wildcard is not used.
        // matches needs the whole segment to be follow or unfollow.
        if (r.is("POST", "rest/0.3/*/*/url") && r.p.get(1).matches("follow|unfollow")) {
            return follow(tok, find(r.q("url"), tok), r.p.get(1));
        }
        // For example rest/0.3/category/123/follow, where the middle segment is a topic id or url
        // as find takes it.
        if (r.is("POST", "rest/0.3/*/*/*") && r.p.get(2).matches("follow|unfollow")) {
            return follow(tok, find(r.p.get(1), tok), r.p.get(2));
        }
        throw new Fail(404, "risorsa sconosciuta: " + r.method + " " + r.rawPath);
    }

    // ---- tokens

    int role(String tok) {
        if (tok == null || revoked.contains(tok)) return 0;
        return tok.startsWith("user-") ? 2 : tok.startsWith("guest-") ? 1 : 0;
    }

    /** The token of a signed-in user, else 403 (the app asks for login then). */
    String user(String tok) {
        if (role(tok) < 2) throw new Fail(403, "privilegi insufficienti");
        return tok;
    }

    /**
     * Issuing a token clears its revocation. A guest gets the same token as device_token, and a
     * user gets the account details.
     */
    ObjectNode auth(String tok, int role) {
        revoked.remove(tok);
        ObjectNode a = M.createObjectNode().put("result", "ok").put("access_token", tok).put("role", role);
        if (role == 1) a.put("device_token", tok);
        else a.set("user_info", me(tok));
        return a;
    }

    /**
     * For a user- token followed by a UUID, characters 5 to 13 are the UUID's first eight hex
     * digits. A token shorter than 13 characters throws here, and handle answers 500.
     */
    ObjectNode me(String tok) {
        ObjectNode u = account.get("user").deepCopy();
        u.put("id", tok.substring(5, 13));
        return u;
    }

    Set<String> follows(String tok) {
        // A missing token gets a new empty set that is not stored, so anything added to it is
        // lost; a real token gets its stored set, created on first use. saved works the same way.
        return tok == null ? new HashSet<>() : follows.computeIfAbsent(tok, k -> new LinkedHashSet<>());
    }

    LinkedList<String> saved(String tok) {
        return tok == null ? new LinkedList<>() : saved.computeIfAbsent(tok, k -> new LinkedList<>());
    }

    /**
     * Requires a signed-in user. POST adds the id at the front unless it is already there, DELETE
     * removes it, and any other method only reports the current state.
     */
    ObjectNode favorite(Req r, JsonNode c) {
        String id = c.get("id").asText();
        LinkedList<String> s = saved(user(r.token));
        if (r.method.equals("POST") && !s.contains(id)) s.addFirst(id);
        if (r.method.equals("DELETE")) s.remove(id);
        return M.createObjectNode().put("id", id).put("saved", s.contains(id));
    }

    ObjectNode follow(String tok, ObjectNode t, String action) {
        // The user check runs before the topic check, so a guest is refused with 403 even for an
        // unknown topic.
        Set<String> f = follows(user(tok));
        if (t == null) throw new Fail(404, "argomento sconosciuto");
        String url = t.get("url").asText();
        // isFirst is true only for a follow into an empty set. Following a topic again leaves the
        // set as it was and gives false.
        boolean first = f.isEmpty() && action.equals("follow");
        if (action.equals("follow")) f.add(url);
        else f.remove(url);
        return M.createObjectNode().put("id", t.get("id").asText()).put("url", url)
                .put("followed", f.contains(url)).put("isFirst", first);
    }

    // ---- topics and contents

    static String norm(String url) {
        return url.replaceFirst("^https?://(www\\.)?", "").replaceFirst("/$", "");
    }

    String topicId(String id) {
        if (!topics.containsKey(id)) throw new Fail(404, "argomento sconosciuto");
        return id;
    }

    JsonNode byId(String id) {
        for (JsonNode c : contents) if (c.get("id").asText().equals(id)) return c;
        throw new Fail(404, "contenuto sconosciuto");
    }

    JsonNode byUrl(String url) {
        JsonNode c = contentByUrl(url);
        if (c == null) throw new Fail(404, "contenuto sconosciuto");
        return c;
    }

    JsonNode contentByUrl(String url) {
        // Returns the first content in list order, so the newest one when several share a url.
        for (JsonNode c : contents) if (norm(c.get("url").asText()).equals(norm(url))) return c;
        return null;
    }

    /** A topic or weather locality (topic-shaped) by id or url, or null. */
    ObjectNode find(String idOrUrl, String tok) {
        // An exact id comes first, then topic urls in topics order, then locality hrefs. A
        // locality is built on each call with its href as id and url and with no descendants.
        if (topics.containsKey(idOrUrl)) return topic(idOrUrl, tok, false);
        for (ObjectNode t : topics.values()) {
            if (norm(t.get("url").asText()).equals(norm(idOrUrl))) return topic(t.get("id").asText(), tok, false);
        }
        for (JsonNode l : localities) {
            String href = l.get("href").asText();
            if (norm(href).equals(norm(idOrUrl))) {
                ObjectNode t = M.createObjectNode().put("id", href).put("label", l.get("name").asText())
                        .put("fullName", l.get("fullName").asText()).put("cityName", l.get("name").asText())
                        .put("url", href).put("contentType", "meteo").put("followed", follows(tok).contains(href));
                t.putArray("descendants");
                return t;
            }
        }
        return null;
    }

    /**
     * Works on a copy, so the stored node keeps its internal keys (channel, includes, boxes,
     * field) that are removed from the reply. An unknown id gives null, which becomes a JSON null
     * where it is set.
     */
    ObjectNode topic(String id, String tok, boolean deep) {
        ObjectNode d = topics.get(id);
        if (d == null) return null;
        ObjectNode t = d.deepCopy();
        t.remove(Arrays.asList("channel", "includes", "media_boxes", "news_boxes", "field"));
        if (!t.has("shortId")) t.put("shortId", id);
        if (!t.has("title")) t.put("title", d.get("label").asText());
        t.putObject("meta_data").put("id", id).put("origin", d.get("contentType").asText());
        t.put("followed", follows(tok).contains(d.get("url").asText()));
        // A menu descendant's field is its parent area, otherwise the node's own field if it has
        // one; each field is built without descendants but with its own field in turn.
        String field = parent.getOrDefault(id, d.path("field").asText(null));
        if (field != null) t.set("field", topic(field, tok, false));
        ArrayNode desc = t.putArray("descendants");
        // Only one level: the children are built with empty descendants.
        if (deep) for (String c : children.getOrDefault(id, new ArrayList<>())) desc.add(topic(c, tok, false));
        return t;
    }

    /** Topic ids a content belongs to: its field, author and categories. */
    List<String> ids(JsonNode c) {
        // The ids come in the order field, author, then categories, with duplicates kept; a
        // missing field or author does not name a topic, so retainAll drops it.
        List<String> ids = new ArrayList<>();
        ids.add(c.path("field").asText());
        ids.add(c.path("author").asText());
        for (JsonNode cat : c.path("categories")) ids.add(cat.asText());
        ids.retainAll(topics.keySet());
        return ids;
    }

    /** Whether a content belongs to a topic, its sub-topics or the topics it includes. */
    boolean in(JsonNode c, String topicId) {
        List<String> ids = ids(c);
        if (ids.contains(topicId)) return true;
        for (String sub : children.getOrDefault(topicId, new ArrayList<>())) if (in(c, sub)) return true;
        for (JsonNode inc : topics.get(topicId).path("includes")) if (in(c, inc.asText())) return true;
        return false;
    }

    /** The content's visits: those of its data and those counted here. */
    long visits(JsonNode d) {
        return d.path("visits").asLong() + views.getOrDefault(d.get("id").asText(), 0);
    }

    /**
     * Starts from a copy, so the stored content is never changed. Field, author and categories are
     * replaced by topic objects carrying this token's followed flags, and related is always
     * present, empty unless it is filled in.
     */
    ObjectNode content(JsonNode d, String tok, boolean light, boolean withRelated) {
        ObjectNode c = d.deepCopy();
        String id = d.get("id").asText();
        c.set("field", topic(d.path("field").asText(), tok, false));
        c.set("author", topic(d.path("author").asText(), tok, false));
        ArrayNode cats = c.putArray("categories");
        for (JsonNode cat : d.path("categories")) cats.add(topic(cat.asText(), tok, false));
        c.put("visits", visits(d));
        c.put("userSaved", saved(tok).contains(id));
        c.put("hotContent", d.path("hotContent").asBoolean());
        if (light) c.remove("text");
        ArrayNode rel = c.putArray("related");
        if (withRelated && !light) {
            List<String> mine = ids(d);
            // Related contents share the field or a category; sharing only the author does not
            // count.
            mine.remove(d.path("author").asText());
            for (JsonNode o : contents) {
                // Up to three other contents in list order, so the newest first; each is light and
                // has no related list of its own.
                if (rel.size() < 3 && o != d && ids(o).stream().anyMatch(mine::contains)) rel.add(content(o, tok, true, false));
            }
        }
        return c;
    }

    /** The contents of a topic, newest first. */
    List<JsonNode> of(String topicId) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode c : contents) if (in(c, topicId)) list.add(c);
        return list;
    }

    /** Up to n contents from index from. */
    ArrayNode list(List<JsonNode> list, int from, int n, String tok, boolean light) {
        ArrayNode a = M.createArrayNode();
        // For example 25 contents, from 20 and n 10 give indices 20 to 24; a from past the end
        // gives an empty array.
        for (int i = from; i < Math.min(list.size(), from + n); i++) a.add(content(list.get(i), tok, light, false));
        return a;
    }

    /** GetResponse: one page by limit and offset, next = the query of the following page. */
    ObjectNode page(List<JsonNode> list, Req r, String tok, boolean light) {
        // For example 25 contents with limit 10: offset 10 gives indices 10 to 19 and next
        // limit=10&offset=20, while offset 20 gives 20 to 24 and next null.
        int limit = r.num("limit", 10), offset = r.num("offset", 0);
        ObjectNode g = M.createObjectNode();
        g.set("data", list(list, offset, limit, tok, light));
        g.putObject("pagination").put("next", offset + limit < list.size() ? "limit=" + limit + "&offset=" + (offset + limit) : null);
        return g;
    }

    /** TopicContents of a category or author. */
    ObjectNode topicContents(String id, Req r, String tok) {
        ObjectNode o = M.createObjectNode();
        // topicId gives 404 for an unknown id before anything is built.
        o.set("topic", topic(topicId(id), tok, true));
        o.set("contents", page(of(id), r, tok, true));
        return o;
    }

    ObjectNode categories(String channel, String tok, Predicate<JsonNode> which) {
        ObjectNode o = M.createObjectNode().put("channel", channel);
        ArrayNode a = o.putArray("topics");
        for (ObjectNode t : topics.values()) if (which.test(t)) a.add(topic(t.get("id").asText(), tok, false));
        return o;
    }

    /**
     * The box's list of content ids becomes link objects. A link id that is not a content gives
     * 404 for the whole request.
     */
    ObjectNode newsBox(JsonNode d) {
        ObjectNode nb = d.deepCopy();
        nb.putObject("meta_data").put("id", d.get("id").asText()).put("origin", "newsbox");
        ArrayNode links = nb.putArray("links");
        long first = Long.MAX_VALUE, last = 0;
        for (JsonNode id : d.path("links")) {
            JsonNode c = byId(id.asText());
            ObjectNode l = links.addObject().put("contentId", id.asText()).put("title", c.get("title").asText())
                    .put("url", c.get("url").asText()).put("position", links.size() - 1).put("style", 0);
            l.putObject("meta_data").put("id", id.asText()).put("origin", "content");
            long t = time(c.get("postDate").asText());
            first = Math.min(first, t);
            last = Math.max(last, t);
        }
        // These are the earliest and latest post times of the links in milliseconds; a box without
        // links keeps Long.MAX_VALUE and 0.
        nb.put("postDate", first).put("lastModified", last);
        return nb;
    }

    /**
     * A date that does not fit the pattern becomes an IllegalStateException, which handle answers
     * with 500.
     */
    static long time(String iso) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(iso).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- weather

    /** LocalMeteo of a locality (by u = its url, else by name, else the first) for the day asked. */
    ObjectNode meteo(Req r) {
        String u = r.q.get("u"), name = r.q.get("name"), date = r.q.get("date");
        JsonNode loc = u == null && name == null ? localities.get(0) : null;
        for (JsonNode l : localities) {
            if (u != null ? norm(u).equals(norm(l.get("href").asText()))
                    : name != null && (name.equalsIgnoreCase(l.get("name").asText()) || name.equalsIgnoreCase(l.get("fullName").asText()))) {
                loc = l;
            }
        }
        if (loc == null) throw new Fail(404, "localit\u00e0 sconosciuta");
        // Nine or more digits are read as epoch milliseconds and turned into dd/MM/yyyy. Otherwise
        // the date is compared as given, in dd/MM/yyyy or yyyy-MM-dd.
        if (date != null && date.matches("\\d{9,}")) date = new SimpleDateFormat("dd/MM/yyyy").format(Long.parseLong(date));
        // The locality's first day is today from local midnight, and each later entry of days is
        // one day further on.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        ObjectNode out = M.createObjectNode();
        ObjectNode d = out.putObject("data").put("href", loc.get("href").asText());
        ArrayNode forecast = M.createArrayNode(), hourly = M.createArrayNode();
        for (JsonNode dd : loc.get("days")) {
            String ds = new SimpleDateFormat("dd/MM/yyyy").format(day.getTime());
            // The first day is always selected, and a later day whose date equals the one asked
            // replaces it. For example, tomorrow's date gives tomorrow's current and hourly, while
            // an unknown date leaves today's.
            boolean selected = forecast.size() == 0 || ds.equals(date) || new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()).equals(date);
            // The day's forecast reading is stamped at noon, 12 hours after midnight.
            forecast.add(reading(loc, dd, ds, day.getTimeInMillis() + 12 * 3600000L, dd.get("temp"), dd.get("icon").asText()));
            if (selected) {
                d.set("current", forecast.get(forecast.size() - 1));
                hourly.removeAll();
                for (JsonNode h : dd.get("hours")) {
                    // Each hour entry is an array of hour, temperature and icon; the hour is
                    // turned into milliseconds after the day's midnight.
                    hourly.add(reading(loc, dd, ds, day.getTimeInMillis() + h.get(0).asLong() * 3600000L, h.get(1), h.get(2).asText()));
                }
            }
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        d.set("hourly", hourly);
        d.set("forecast", forecast);
        return out;
    }

    /**
     * A copy of the day's data without its hours, with the id built from the locality name and the
     * timestamp, so each reading's id differs.
     */
    static ObjectNode reading(JsonNode loc, JsonNode day, String date, long dt, JsonNode temp, String icon) {
        ObjectNode m = day.deepCopy();
        m.remove("hours");
        m.put("id", loc.get("name").asText() + "-" + dt).put("name", loc.get("name").asText())
                .put("date", date).put("dt", dt).put("icon", icon).set("temp", temp);
        return m;
    }
}
