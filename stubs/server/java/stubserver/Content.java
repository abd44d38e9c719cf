// Replacement server for the app's backend (stubs/, see protocol.md): the seeded content
// (shows, highlights, tipps, TV channels, EPG, paid content, YouTube videos, playlists and channels,
// news, heroes, VIPs) and the Twitter proxy over the seeded and posted tweets.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ReplacementServer.Handler;

import static stubserver.State.*;

/**
 * Answers the content and Twitter-proxy endpoints from State's seed JSON, shows, tweets and
 * Twitter users. register maps action names to lambdas that walk a seed array or store, filter it
 * by request parameters and copy each kept entry through s.pub, s.show or s.tweet into a new array
 * or object. Shared helpers split list parameters, expand show ids, select and order EPG
 * broadcasts, attach shows to YouTube entries and merge seeded news with videos, so several
 * endpoints agree on filters and order.
 */
final class Content {
    private final State s;

    Content(State s) { this.s = s; }

    void register(Map<String, Handler> m) {
        m.put("searchShow", r -> {
            // Case-insensitive substring match over title, original title, slug and the hashtags
            // node's JSON text.
            String q = r.p("searchstring") == null ? null : r.p("searchstring").toLowerCase();
            // success is false only without searchstring; no match still succeeds with an empty
            // found array.
            ObjectNode n = s.obj().put("success", q != null);
            ArrayNode found = n.putArray("found");
            if (q != null) for (ObjectNode show : s.shows.values()) {
                String text = (show.path("title").asText() + " " + show.path("title_original").asText() + " " + show.path("slug").asText()
                        + " " + show.path("hashtags").toString()).toLowerCase();
                if (!text.contains(q)) continue;
                ObjectNode one = found.addObject().setAll(s.show(show));
                for (JsonNode b : broadcasts(null, Long.MIN_VALUE, Long.MAX_VALUE)) { // by start: the show's latest wins
                    if (b.path("show_id").asText().equals(show.path("id").asText())) one.set("broadcast", b);
                }
            }
            return n.put("msg", q == null ? "searchstring is required" : found.size() + " shows found");
        });
        m.put("getShowsDetails", r -> {
            ArrayNode a = s.arr();
            // Unknown ids are skipped, so the array can be shorter than the request.
            for (String id : split(r.p("shows"))) {
                ObjectNode show = s.findShow(id);
                if (show != null) a.add(s.show(show));
            }
            return a;
        });
        m.put("getHighlightShows", r -> {
            ObjectNode n = s.obj();
            for (Map.Entry<String, JsonNode> e : s.seed.path("highlights").properties()) {
                ArrayNode shows = showList(e.getValue());
                // An array value gives an array of shows; a single id gives one show object, or no
                // key at all when that show is unknown.
                if (e.getValue().isArray()) n.set(e.getKey(), shows); else if (shows.size() > 0) n.set(e.getKey(), shows.get(0));
            }
            return n;
        });
        m.put("getHighlightBroadcasts", r -> {
            ObjectNode n = s.obj();
            for (Map.Entry<String, JsonNode> e : s.seed.path("highlights").properties()) {
                ArrayNode containers = n.putArray(e.getKey());
                for (JsonNode show : showList(e.getValue())) {
                    ObjectNode c = containers.addObject().put("show_id", show.path("id").asText());
                    c.set("show", show);
                    for (JsonNode b : broadcasts(null, Long.MIN_VALUE, Long.MAX_VALUE)) {
                        // broadcasts is sorted by start, so unlike searchShow this keeps the
                        // earliest broadcast.
                        if (b.path("show_id").asText().equals(show.path("id").asText())) { c.set("broadcast", b); break; }
                    }
                }
            }
            return n;
        });
        m.put("get_show_tipps", r -> {
            ObjectNode n = s.obj();
            for (Map.Entry<String, JsonNode> e : s.seed.path("tipps").properties()) {
                // Tipps always come back as arrays, even for a single seeded id.
                n.set(e.getKey(), showList(e.getValue()));
            }
            return n;
        });
        m.put("epg_broadcasts", r -> {
            Long from = parse(r.p("start_time")), to = parse(r.p("end_time"));
            // Both bounds are required here, unlike stream, where a missing one opens the window.
            if (from == null || to == null) return s.err(BAD_INPUT, "start_time and end_time are required");
            // A missing or empty channel_ids gives an empty set, which broadcasts reads as every
            // channel.
            return broadcasts(new HashSet<String>(split(r.p("channel_ids"))), from, to);
        });
        m.put("channels", r -> {
            ArrayNode a = s.arr();
            // in_epg=1 keeps only channels whose seed in_epg is true; any other value lists all of
            // them.
            for (JsonNode c : s.seed.path("channels")) if (!"1".equals(r.p("in_epg")) || c.path("in_epg").asBoolean()) a.add(s.pub(c));
            return a;
        });
        m.put("paid_content", r -> {
            ArrayNode a = s.arr();
            for (JsonNode p : s.seed.path("paid_content")) {
                // Items are matched by their seed _show_id; without show_id all are listed.
                if (r.p("show_id") == null || p.path("_show_id").asText().equals(r.p("show_id"))) a.add(s.pub(p));
            }
            return a;
        });
        m.put("youtube/channels", r -> {
            ArrayNode a = s.arr();
            for (JsonNode c : s.seed.path("youtube_channels")) a.add(withShow(c));
            return a;
        });
        m.put("youtube/videos", r -> {
            ArrayNode a = s.arr();
            // channel may name the YouTube id or the channel number; without it every video is
            // kept.
            for (JsonNode v : s.seed.path("videos")) if (inChannel(v, r.p("channel"))) a.add(withShow(v));
            return a;
        });
        m.put("youtube/playlists", r -> {
            ArrayNode a = s.arr();
            for (JsonNode p : s.seed.path("playlists")) if (inChannel(p, r.p("channel"))) a.add(s.pub(p));
            return a;
        });
        m.put("youtube/get_show", r -> {
            for (JsonNode v : s.seed.path("videos")) {
                // show_id takes precedence over id; the first matching video is returned as an
                // object, not an array.
                if (r.p("show_id") != null ? v.path("show_id").asText().equals(r.p("show_id")) : v.path("id").asText().equals(r.p("id"))) return withShow(v);
            }
            return s.err(NOT_FOUND, "unknown video");
        });
        m.put("last_news", r -> {
            Set<String> types = new HashSet<String>(split(r.p("types")));
            Long from = parse(r.p("start_time")), to = parse(r.p("end_time"));
            int limit = r.i("limit", Integer.MAX_VALUE);
            ArrayNode a = s.arr();
            for (ObjectNode n : news(r.p("publisher"), false)) {
                long at = parse(n.path("published_at").asText());
                // An empty types list admits every type, the videos' yt_news included; the limit
                // counts only items that passed, in the newest-first order of news.
                if ((types.isEmpty() || types.contains(n.path("news_type").asText())) && (from == null || at >= from)
                        && (to == null || at <= to) && a.size() < limit) a.add(n);
            }
            return a;
        });
        m.put("heroes", r -> {
            ArrayNode a = s.arr();
            // Only _hero items, with no type, time or limit filter.
            a.addAll(news(r.p("publisher"), true));
            return a;
        });
        m.put("vip", r -> {
            ArrayNode a = s.arr();
            for (JsonNode v : s.seed.path("vips")) if (r.p("publisher") == null || v.path("_publisher").asText().equals(r.p("publisher"))) a.add(s.pub(v));
            return a;
        });
        m.put("twitter_proxy/search", r -> {
            ObjectNode n = s.obj();
            ArrayNode results = n.putArray("results");
            String q = r.p("q") == null ? null : r.p("q").toLowerCase();
            // A missing q gives an empty results array, not an error.
            for (Tweet t : newest(s.tweets)) if (q != null && t.text.toLowerCase().contains(q)) results.add(s.tweet(t));
            return n;
        });
        m.put("twitter_proxy/timeline", r -> {
            ObjectNode t = twitterUser(r);
            if (t == null) return s.err(NOT_FOUND, "unknown Twitter user");
            ArrayNode a = s.arr();
            for (Tweet w : newest(s.tweets)) {
                // Retweets are dropped only when include_rts is exactly "false".
                if (w.user.equals(t.path("id_str").asText()) && (!w.retweet || !"false".equals(r.p("include_rts")))) a.add(s.tweet(w));
            }
            return a;
        });
        m.put("twitter_proxy/favorites", r -> {
            ObjectNode t = twitterUser(r);
            if (t == null) return s.err(NOT_FOUND, "unknown Twitter user");
            ArrayNode a = s.arr();
            // Ordered by tweet time, not by when each was favourited.
            for (Tweet w : newest(s.tweets)) if (s.twFavorites.get(t.path("id_str").asText()).contains(w.id)) a.add(s.tweet(w));
            return a;
        });
        m.put("twitter_proxy/user_info", r -> {
            User u = s.me(r);
            // Needs the caller's own Twitter connection even when asking about another user.
            if (u == null || u.twId == null) return s.err(NO_TWITTER, "not connected to Twitter");
            ObjectNode t = twitterUser(r);
            // A found user's profile gets error_code 0 added.
            return t == null ? s.err(NOT_FOUND, "unknown Twitter user") : s.twProfile(t).put("error_code", 0);
        });
        m.put("twitter_proxy/friends", r -> friends(r, true));
        m.put("twitter_proxy/followers", r -> friends(r, false));
    }

    /** The items of a list parameter such as "[a,b]" or "a,b". */
    private static List<String> split(String list) {
        List<String> l = new ArrayList<String>();
        // "[a, b,,c]" gives a, b, c: brackets go, items are trimmed and empty ones dropped; null
        // gives an empty list.
        if (list != null) for (String x : list.replaceAll("[\\[\\]]", "").split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    /** Shows named by one id or an array of ids. */
    private ArrayNode showList(JsonNode ids) {
        ArrayNode a = s.arr();
        // A single id is wrapped in a one-item array so both forms share the loop.
        for (JsonNode id : ids.isArray() ? ids : s.arr().add(ids)) {
            ObjectNode show = s.findShow(id.asText());
            if (show != null) a.add(s.show(show));
        }
        return a;
    }

    /** Broadcasts on the given channels (all when empty) that overlap [from, to), by start time. */
    private ArrayNode broadcasts(Set<String> channels, long from, long to) {
        List<JsonNode> l = new ArrayList<JsonNode>();
        for (JsonNode b : s.seed.path("broadcasts")) {
            Long start = parse(b.path("starttime").asText()), end = parse(b.path("endtime").asText());
            // Overlap test: a broadcast from 10 to 20 matches [15, 30) since 10 < 30 and 20 > 15,
            // but not [20, 30), where its end is not after from.
            if ((channels == null || channels.isEmpty() || channels.contains(b.path("channel_id").asText())) && start < to && end > from) l.add(b);
        }
        // Ascending start time; searchShow and getHighlightBroadcasts rely on this to pick the
        // latest and the earliest broadcast.
        l.sort((a, b) -> Long.compare(parse(a.path("starttime").asText()), parse(b.path("starttime").asText())));
        ArrayNode a = s.arr();
        for (JsonNode b : l) {
            ObjectNode n = s.pub(b);
            // With no seed channel of that id, channel_name is left out.
            for (JsonNode c : s.seed.path("channels")) if (c.path("id").asText().equals(b.path("channel_id").asText())) n.put("channel_name", c.path("name").asText());
            a.add(n);
        }
        return a;
    }

    /** A YouTube video or channel with its show (whose id is the comment stream, whose image is the thumbnail). */
    private ObjectNode withShow(JsonNode entry) {
        ObjectNode n = s.pub(entry);
        ObjectNode show = s.shows.get(entry.path("show_id").asText());
        if (show != null) n.set("show", s.show(show));
        return n;
    }

    private JsonNode ytChannel(int id) {
        for (JsonNode c : s.seed.path("youtube_channels")) if (c.path("id").asInt() == id) return c;
        // An unknown channel gives an empty object, so callers read blank fields rather than null.
        return s.obj();
    }

    /** Whether a video or playlist belongs to the channel named by its YouTube id or number (any channel when null). */
    private boolean inChannel(JsonNode entry, String channel) {
        // Entries with channel_id use it, the others _channel_id; a missing field reads as 0
        // through asInt.
        JsonNode c = ytChannel(entry.has("channel_id") ? entry.path("channel_id").asInt() : entry.path("_channel_id").asInt());
        return channel == null || c.path("youtube_id").asText().equalsIgnoreCase(channel) || c.path("id").asText().equals(channel);
    }

    /** The publisher's news, newest first: the seeded articles, posts and tweets, and its channels' videos. */
    private List<ObjectNode> news(String publisher, boolean heroesOnly) {
        List<ObjectNode> l = new ArrayList<ObjectNode>();
        for (JsonNode n : s.seed.path("news")) {
            if ((publisher == null || n.path("_publisher").asText().equals(publisher)) && (!heroesOnly || n.path("_hero").asBoolean())) l.add(s.pub(n));
        }
        for (JsonNode v : s.seed.path("videos")) {
            // A video's publisher is its channel's _publisher.
            String owner = ytChannel(v.path("channel_id").asInt()).path("_publisher").asText();
            // Tagged yt_news so last_news can filter videos by type like articles.
            if ((publisher == null || owner.equals(publisher)) && (!heroesOnly || v.path("_hero").asBoolean())) l.add(withShow(v).put("news_type", "yt_news"));
        }
        // Newest first by published_at, over articles and videos together.
        l.sort((a, b) -> Long.compare(parse(b.path("published_at").asText()), parse(a.path("published_at").asText())));
        return l;
    }

    private List<Tweet> newest(List<Tweet> tweets) {
        List<Tweet> l = new ArrayList<Tweet>(tweets);
        // Ties in time break by id as text, descending: ids "9" and "10" give "9" first.
        l.sort((a, b) -> a.at != b.at ? Long.compare(b.at, a.at) : b.id.compareTo(a.id));
        return l;
    }

    /** The Twitter user named by user_id, else by screen_name. */
    private ObjectNode twitterUser(Req r) {
        // A present user_id wins even when unknown: the result is then null and screen_name is not
        // tried.
        if (r.p("user_id") != null) return s.twUsers.get(r.p("user_id"));
        // Screen names match case-insensitively; the first match wins.
        for (ObjectNode t : s.twUsers.values()) if (t.path("screen_name").asText().equalsIgnoreCase(String.valueOf(r.p("screen_name")))) return t;
        return null;
    }

    private Object friends(Req r, boolean friends) {
        ObjectNode t = twitterUser(r);
        if (t == null) return s.err(NOT_FOUND, "unknown Twitter user");
        String id = t.path("id_str").asText();
        ArrayNode a = s.arr();
        for (ObjectNode o : s.twUsers.values()) {
            boolean match = false;
            // For friends, o matches when t's _friends lists o's id; for followers, when o's
            // _friends lists t's id. |= keeps scanning but remembers any hit.
            for (JsonNode f : (friends ? t : o).path("_friends")) match |= f.asText().equals(friends ? o.path("id_str").asText() : id);
            if (match) a.add(s.twProfile(o));
        }
        return a;
    }
}
