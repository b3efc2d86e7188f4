// Stand-in for the video platform's API (the routes under youmedia_api_base_url, listed in the
// helpers' notes as "Video API routes"): serves the videos, galleries, users and comments of the
// JSON files in its data folder (stubs/server/data/video), builds related items by category or
// author, pages comments by the after cursor, and counts the request, comScore and event posts.
package localserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Only the four data sets are loaded, once, in the constructor, and handle only reads them
 * afterwards; counts is the one field that requests change, and a ConcurrentHashMap lets handlers
 * on several server threads bump it at once.
 */
public class VideoApi implements HttpHandler {

    /**
     * With 7 comments for one url, the pages hold 3, 3 and 1 comments, each reached through the
     * previous page's after cursor.
     */
    static final int COMMENTS_PAGE_SIZE = 3;

    private final ObjectMapper mapper = LocalServer.M;
    /**
     * Keyed by each item's "id" text in file order, so related and contents lists come out in the
     * order of the JSON files.
     */
    private final Map<String, JsonNode> videos, galleries, users;
    private final JsonNode comments;
    /** Posts received, by "request <video id> <type>", "comscore <code>" and "event <category> <action>". */
    public final Map<String, Integer> counts = new ConcurrentHashMap<>();

    /** dataDir: the folder of videos.json, galleries.json, users.json and comments.json. */
    public VideoApi(Path dataDir) {
        // Any file that is missing or not valid JSON makes the constructor throw an
        // UncheckedIOException instead of serving partial data.
        try {
            videos = byId(mapper.readTree(dataDir.resolve("videos.json").toFile()));
            galleries = byId(mapper.readTree(dataDir.resolve("galleries.json").toFile()));
            users = byId(mapper.readTree(dataDir.resolve("users.json").toFile()));
            comments = mapper.readTree(dataDir.resolve("comments.json").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * On a duplicate id the later item replaces the earlier one but keeps the earlier one's place
     * in the order; an item without "id" makes get return null and asText throw.
     */
    private static Map<String, JsonNode> byId(JsonNode list) {
        Map<String, JsonNode> map = new LinkedHashMap<>();
        for (JsonNode item : list)
            map.put(item.get("id").asText(), item);
        return map;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        // The path after the context is split on "/": with a context path of /api/, a request for
        // /api/videos/42/related gives videos, 42, related; split drops trailing empty parts, so
        // videos/42/ gives two parts.
        String[] p = ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()).split("/");
        // Body fields of a POST are added after the query's, so a body field wins over a query
        // field of the same name.
        Map<String, String> q = LocalServer.form(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equals(ex.getRequestMethod());
        if (post)
            q.putAll(LocalServer.form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String route = (post ? "POST " : "GET ") + p[0] + (p.length > 2 ? "/*/" + p[2] : p.length > 1 ? "/*" : "");
        String id = p.length > 1 ? p[1] : null;
        switch (route) {
            // An unknown id yields null from the map, which send turns into a 404.
            case "GET videos/*": send(ex, videos.get(id)); break;
            case "GET galleries/*": send(ex, galleries.get(id)); break;
            case "GET users/*": send(ex, users.get(id)); break;
            case "GET videos/*/related": send(ex, related(videos, videos.get(id), q.get("limit"))); break;
            case "GET galleries/*/related": send(ex, related(galleries, galleries.get(id), q.get("limit"))); break;
            case "GET contents": {
                ArrayNode list = mapper.createArrayNode();
                // Without ids the split gives one empty id, which matches nothing, so the answer
                // is an empty list with 200; unknown ids are skipped, a repeated id appears again,
                // and an id found in both maps resolves to the video.
                for (String cid : q.getOrDefault("ids", "").split(","))
                    if (videos.containsKey(cid) || galleries.containsKey(cid))
                        list.add(related(videos.getOrDefault(cid, galleries.get(cid))));
                send(ex, list);
                break;
            }
            case "GET comments": send(ex, comments(q.get("url"), q.get("after"))); break;
            // Only known videos are counted; an unknown id gets a 404 and no count, and a missing
            // type shows as "null" in the key.
            case "POST videos/*/requests": count(ex, videos.get(id) == null ? null : "request " + id + " " + q.get("type")); break;
            case "POST comscore": count(ex, "comscore " + q.get("code")); break;
            case "POST events": count(ex, "event " + q.get("category") + " " + q.get("action")); break;
            default: send(ex, null);
        }
    }

    /** Other items of the same kind that share the category or the author, at most limit. */
    private JsonNode related(Map<String, JsonNode> items, JsonNode item, String limit) {
        if (item == null)
            return null;
        ArrayNode list = mapper.createArrayNode();
        // A limit of 0 or below yields an empty list; a limit that is not an int makes parseInt
        // throw.
        int max = limit == null ? Integer.MAX_VALUE : Integer.parseInt(limit);
        for (JsonNode other : items.values())
            if (list.size() < max && other != item && (label(other).equals(label(item)) || authorId(other).equals(authorId(item))))
                list.add(related(other));
        return list;
    }

    private static String label(JsonNode item) {
        return item.path("category").path("label").asText();
    }

    /** author_id of a video, author.id of a gallery. */
    private static String authorId(JsonNode item) {
        return item.has("author_id") ? item.get("author_id").asText() : item.path("author").path("id").asText();
    }

    /** The Related form of a video ("v") or gallery ("g"). */
    private ObjectNode related(JsonNode item) {
        // Kind is decided by whether the item has "fmts", not by the map it came from.
        boolean video = item.has("fmts");
        ObjectNode r = mapper.createObjectNode().put("id", item.get("id").asText()).put("type", video ? "v" : "g");
        r.put("title", item.path("title").asText()).put("description", item.path("description").asText()).put("url", item.path("url").asText());
        if (video) {
            // Duration in seconds becomes minutes:seconds without hours, e.g. 125 gives "2:05" and
            // 3725 gives "62:05".
            long s = item.path("duration").asLong();
            r.put("author", item.path("author").asText()).put("thumb", item.path("thumb").asText())
                    .put("length", s / 60 + ":" + String.format("%02d", s % 60)).put("views", item.path("views").asInt());
        } else {
            r.put("author", item.path("author").path("channel_name").asText())
                    .put("thumb", item.path("cover").path("images").path(0).path("src").asText())
                    .put("length", String.valueOf(item.path("photos").size())).put("views", item.path("viewCount").asInt());
        }
        return r;
    }

    /** The page of comments after the one with id after (from the first without it). */
    private JsonNode comments(String url, String after) {
        JsonNode all = comments.path(url == null ? "" : url);
        int from = 0;
        if (after != null) {
            // For ids a to g and after=c, the scan stops at index 2, so the page starts at d and
            // holds d, e, f; an after id not in the list gives null and so a 404.
            while (from < all.size() && !all.get(from).path("id").asText().equals(after))
                from++;
            if (from == all.size())
                return null;
            from++;
        }
        ArrayNode data = mapper.createArrayNode();
        for (int i = from; i < all.size() && data.size() < COMMENTS_PAGE_SIZE; i++)
            data.add(all.get(i));
        ObjectNode page = mapper.createObjectNode();
        page.set("data", data);
        // An empty page, as after the last comment, has data [] and no paging object.
        if (data.size() > 0) {
            String last = data.get(data.size() - 1).get("id").asText();
            ObjectNode paging = page.putObject("paging");
            paging.putObject("cursors").put("before", data.get(0).get("id").asText()).put("after", last);
            // next appears only while comments remain: after=c gives 3+3 < 7 so a next link,
            // after=f gives from 6 and no link.
            if (from + data.size() < all.size())
                paging.put("next", "comments?url=" + URLEncoder.encode(url, StandardCharsets.UTF_8) + "&after=" + last);
        }
        return page;
    }

    private void count(HttpExchange ex, String key) throws IOException {
        if (key == null) {
            send(ex, null);
            return;
        }
        counts.merge(key, 1, Integer::sum);
        // A length of -1 sends 204 with no body; close ends the exchange because no body will be
        // written.
        ex.sendResponseHeaders(204, -1);
        ex.close();
    }

    /** 200 with the JSON body, or 404 with an ErrorResponse when there is none. */
    private void send(HttpExchange ex, JsonNode body) throws IOException {
        LocalServer.send(ex, body == null ? 404 : 200, mapper.writeValueAsBytes(body != null ? body
                : mapper.createObjectNode().put("error", "Not found: " + ex.getRequestURI().getPath())));
    }
}
