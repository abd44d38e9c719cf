// Replacement server for the app's backend (stubs/, see protocol.md): the in-memory state,
// the seed content it starts from, and the JSON shapes the app's client classes read.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

final class State {
    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    static final long SESSION_AGE = 30L * 24 * 3600 * 1000;
    /** Error codes in error_code: 1 no or invalid session, 2 session expired, 4 unknown user. */
    static final int NO_SESSION = 1, EXPIRED = 2, WRONG_PASSWORD = 3, UNKNOWN_USER = 4, TAKEN = 5,
            BAD_INPUT = 6, NOT_FOUND = 7, FORBIDDEN = 8, NO_TWITTER = 401, NO_FACEBOOK = 403;

    static final class User {
        String id, email, pass, screenName = "", firstName = "", lastName = "", bio = "", avatar = "{server}/img/avatar.png",
                homepage = "", joined, fbId, fbToken = "", twId;
        boolean activated, verified;
        final Set<String> following = new LinkedHashSet<String>();
    }

    static final class Session {
        String key, userId;
        long expires;
    }

    static final class Comment {
        String id, showId, userId, text, source = "CC", replyTo = "0", idTw = "";
        long at;
        final List<String> postedTo = new ArrayList<String>();
        ArrayNode related;
    }

    /** A vote on a comment (1 / -1) or a show (mark), by one user at one time. */
    static final class Vote {
        final int value;
        final long at;
        Vote(int value, long at) { this.value = value; this.at = at; }
    }

    static final class Tweet {
        String id, user, text;
        long at;
        boolean retweet;
    }

    /** A pending Twitter or Google sign-in, named by the state in its URLs. */
    static final class Auth {
        String kind, userId, sessionKey;
        boolean done;
    }

    final ObjectMapper om = new ObjectMapper();
    final JsonNode seed;
    final Path images;
    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, Comment> comments = new LinkedHashMap<String, Comment>();
    final Map<String, Map<String, Vote>> commentVotes = new HashMap<String, Map<String, Vote>>();
    final Map<String, Map<String, Vote>> showVotes = new HashMap<String, Map<String, Vote>>();
    final Map<String, Set<String>> blocks = new HashMap<String, Set<String>>();
    final Map<String, Auth> auths = new HashMap<String, Auth>();
    final Map<String, String> challenges = new HashMap<String, String>();
    final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    final Map<String, ObjectNode> shows = new LinkedHashMap<String, ObjectNode>();
    final Map<String, ObjectNode> twUsers = new LinkedHashMap<String, ObjectNode>();
    final Map<String, Set<String>> twFavorites = new HashMap<String, Set<String>>();
    final List<Tweet> tweets = new ArrayList<Tweet>();
    private final SecureRandom random = new SecureRandom();
    private long seq = 1000;

    State(Path seedFile) throws IOException {
        seed = om.readTree(seedFile.toFile());
        images = seedFile.toAbsolutePath().getParent().resolve("images").normalize();
        for (JsonNode s : seed.path("shows")) shows.put(s.path("id").asText(), (ObjectNode) s);
        for (JsonNode n : seed.path("users")) {
            User u = new User();
            u.id = n.path("id").asText();
            u.email = n.path("email").asText();
            u.pass = n.path("_password").asText();
            u.screenName = n.path("screen_name").asText();
            u.firstName = n.path("first_name").asText();
            u.lastName = n.path("last_name").asText();
            u.bio = n.path("bio").asText();
            u.avatar = n.path("avatar").asText(u.avatar);
            u.joined = n.path("date_joined").asText();
            u.verified = n.path("is_verified").asBoolean();
            u.twId = n.path("_twitter_id").textValue();
            u.activated = true;
            for (JsonNode f : n.path("_following")) u.following.add(f.asText());
            users.put(u.id, u);
        }
        for (JsonNode n : seed.path("comments")) {
            Comment c = new Comment();
            c.id = n.path("id").asText();
            c.showId = n.path("show_id").asText();
            c.userId = n.path("user_id").asText();
            c.text = n.path("text").asText();
            c.replyTo = n.path("in_reply_to_id").asText("0");
            c.source = n.path("source").asText(c.source);
            c.idTw = n.path("id_tw").asText(c.idTw);
            c.at = parse(n.path("created_at").asText());
            c.postedTo.add("cyreno");
            c.related = om.createArrayNode();
            comments.put(c.id, c);
        }
        for (JsonNode n : seed.path("twitter_users")) {
            twUsers.put(n.path("id_str").asText(), (ObjectNode) n);
            Set<String> fav = new LinkedHashSet<String>();
            for (JsonNode f : n.path("_favorites")) fav.add(f.asText());
            twFavorites.put(n.path("id_str").asText(), fav);
        }
        for (JsonNode n : seed.path("tweets")) {
            Tweet t = new Tweet();
            t.id = n.path("id_str").asText();
            t.user = n.path("user_id").asText();
            t.text = n.path("text").asText();
            t.at = parse(n.path("created_at").asText());
            tweets.add(t);
        }
    }

    String next() { return Long.toString(++seq); }

    String token() { return new BigInteger(130, random).toString(16); }

    static String fmt(long ms) { return new SimpleDateFormat(DATE).format(new Date(ms)); }

    /** Parses the Cyreno date format in the default time zone; null if absent or malformed. */
    static Long parse(String s) {
        if (s == null) return null;
        try { return new SimpleDateFormat(DATE).parse(s.trim()).getTime(); } catch (ParseException e) { return null; }
    }

    static long now() { return System.currentTimeMillis() / 1000 * 1000; }

    ObjectNode obj() { return om.createObjectNode(); }

    ArrayNode arr() { return om.createArrayNode(); }

    static ObjectNode err(ObjectNode n, int code, String message) {
        return n.put("error_code", code).put("message", message);
    }

    ObjectNode err(int code, String message) { return err(obj(), code, message); }

    ObjectNode ok(String message) { return err(obj(), 0, message); }

    /** A copy of a seed entry without its internal keys (those starting with '_'). */
    ObjectNode pub(JsonNode seedEntry) {
        ObjectNode n = (ObjectNode) seedEntry.deepCopy();
        for (Iterator<String> it = n.fieldNames(); it.hasNext(); ) if (it.next().startsWith("_")) it.remove();
        return n;
    }

    // ---- sessions and users ----

    Session login(User u) {
        Session s = new Session();
        s.key = token();
        s.userId = u.id;
        s.expires = System.currentTimeMillis() + SESSION_AGE;
        sessions.put(s.key, s);
        return s;
    }

    /** The session the request names: a non-empty sessionkey, else the last live session cookie. */
    Session session(Req r) {
        String key = r.p("sessionkey");
        if (key != null) return sessions.get(key);
        Session found = null;
        for (String c : r.cookies) {
            Session s = sessions.get(c);
            if (s != null && s.expires > System.currentTimeMillis()) found = s;
        }
        return found;
    }

    /** The live user of the request's session, or null. */
    User me(Req r) {
        Session s = session(r);
        return s == null || s.expires <= System.currentTimeMillis() ? null : users.get(s.userId);
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User newUser(String email, String screenName) {
        User u = new User();
        u.id = next();
        u.email = email;
        u.screenName = screenName != null ? screenName : email.substring(0, Math.max(0, email.indexOf('@')));
        u.joined = fmt(now());
        users.put(u.id, u);
        return u;
    }

    void removeUser(User u) {
        users.remove(u.id);
        for (Iterator<Session> it = sessions.values().iterator(); it.hasNext(); ) if (it.next().userId.equals(u.id)) it.remove();
        for (Iterator<Comment> it = comments.values().iterator(); it.hasNext(); ) {
            Comment c = it.next();
            if (c.userId.equals(u.id)) { it.remove(); commentVotes.remove(c.id); }
        }
        for (Map<String, Vote> v : commentVotes.values()) v.remove(u.id);
        for (Map<String, Vote> v : showVotes.values()) v.remove(u.id);
        blocks.remove(u.id);
        for (Set<String> b : blocks.values()) b.remove(u.id);
        for (User o : users.values()) o.following.remove(u.id);
    }

    Set<String> blocked(String userId) {
        Set<String> b = blocks.get(userId);
        if (b == null) blocks.put(userId, b = new LinkedHashSet<String>());
        return b;
    }

    Comment addComment(User u, String showId, String text, String source) {
        Comment c = new Comment();
        c.id = next();
        c.showId = showId;
        c.userId = u.id;
        c.text = text;
        c.source = source;
        c.at = now();
        c.postedTo.add("cyreno");
        c.related = arr();
        comments.put(c.id, c);
        return c;
    }

    /** The comments that match, newest first (ties: higher id first). */
    List<Comment> find(Predicate<Comment> match) {
        List<Comment> l = new ArrayList<Comment>();
        for (Comment c : comments.values()) if (match.test(c)) l.add(c);
        l.sort((a, b) -> a.at != b.at ? Long.compare(b.at, a.at) : Long.compare(Long.parseLong(b.id), Long.parseLong(a.id)));
        return l;
    }

    /** A comment mentions a user when its related users name that user as a Cyreno user. */
    boolean mentions(Comment c, String userId) {
        for (JsonNode r : c.related) if (r.path("source").asText().equals("cc") && r.path("id").asText().equals(userId)) return true;
        return false;
    }

    ObjectNode newTwUser(String screenName, String name, String description, String image) {
        String id = Long.toString(800000000L + ++seq);
        ObjectNode t = obj().put("id_str", id).put("screen_name", screenName).put("name", name)
                .put("description", description).put("profile_image_url", image);
        t.putArray("_friends");
        twUsers.put(id, t);
        twFavorites.put(id, new LinkedHashSet<String>());
        return t;
    }

    String twName(User u) { return u.twId == null ? "" : twUsers.get(u.twId).path("screen_name").asText(); }

    Tweet newTweet(String twId, String text) {
        Tweet t = new Tweet();
        t.id = Long.toString(5000000000L + ++seq);
        t.user = twId;
        t.text = text;
        t.at = now();
        tweets.add(t);
        return t;
    }

    // ---- JSON shapes ----

    ObjectNode basic(User u) {
        return obj().put("user_id", u.id).put("user_screen_name", u.screenName).put("username", u.screenName)
                .put("image", u.avatar).put("bio", u.bio).put("date_joined", u.joined).put("source", "cc")
                .put("user_id_tw", u.twId == null ? "" : u.twId).put("first_name", u.firstName)
                .put("last_name", u.lastName).put("is_guest", false).put("is_verified", u.verified);
    }

    ObjectNode user(User u) {
        return obj().put("id", u.id).put("email", u.email).put("login", u.email).put("screen_name", u.screenName)
                .put("avatar", u.avatar).put("bio", u.bio).put("first_name", u.firstName).put("last_name", u.lastName)
                .put("homepage", u.homepage).put("date_joined", u.joined).put("is_activated", u.activated)
                .put("is_guest", false).put("is_twitter_authorized", u.twId != null)
                .put("twitter_id", u.twId == null ? "" : u.twId).put("twitter_username", twName(u))
                .put("facebook_token", u.fbToken).put("error_code", 0);
    }

    Map<String, Vote> votes(Map<String, Map<String, Vote>> all, String id) {
        Map<String, Vote> v = all.get(id);
        if (v == null) all.put(id, v = new LinkedHashMap<String, Vote>());
        return v;
    }

    ObjectNode comment(Comment c) {
        int replies = 0, up = 0, down = 0;
        for (Comment o : comments.values()) if (o.replyTo.equals(c.id)) replies++;
        for (Vote v : votes(commentVotes, c.id).values()) if (v.value > 0) up++; else down++;
        ObjectNode show = shows.get(c.showId);
        ObjectNode n = obj().put("id", c.id).put("text", c.text).put("created_at", fmt(c.at)).put("source", c.source);
        n.set("user", basic(users.get(c.userId)));
        // A root is sent as "None": the Ytitty stream rows know no other root marker.
        n.put("in_reply_to_id", c.replyTo.equals("0") ? "None" : c.replyTo).put("reply_count", replies).put("upvotes", up).put("downvotes", down);
        ArrayNode to = n.putArray("posted_to");
        for (String p : c.postedTo) to.add(p);
        n.set("related_users", c.related.deepCopy());
        return n.put("id_tw", c.idTw).put("show_slug", show == null ? "" : show.path("slug").asText())
                .put("title", "").put("santaclass", "");
    }

    ObjectNode commentRating(Comment c, String userId, Vote v) {
        ObjectNode n = obj().put("comment", c.id).put("timestamp", fmt(v.at)).put("likes", v.value > 0);
        n.set("comment_dump", comment(c));
        n.set("userprofile", basic(users.get(userId)));
        return n;
    }

    ObjectNode showRating(String showId, String userId, Vote v) {
        ObjectNode show = shows.get(showId);
        ObjectNode n = obj().put("show_id", showId).put("show_slug", show == null ? "" : show.path("slug").asText());
        n.set("userprofile", basic(users.get(userId)));
        return n.put("timestamp", fmt(v.at)).put("mark", v.value);
    }

    /** A show with its counters computed from the comments, ratings, paid content and news. */
    ObjectNode show(ObjectNode seedShow) {
        ObjectNode n = pub(seedShow);
        String id = n.path("id").asText();
        int count = 0, sum = 0, paid = 0, classifieds = 0, placements = 0, news = 0;
        for (Comment c : comments.values()) if (c.showId.equals(id)) count++;
        Map<String, Vote> marks = votes(showVotes, id);
        for (Vote v : marks.values()) sum += v.value;
        for (JsonNode p : seed.path("paid_content")) {
            if (!p.path("_show_id").asText().equals(id)) continue;
            String kind = p.path("santaclass").asText();
            if (kind.equals("paid_content")) paid++; else if (kind.equals("classifieds")) classifieds++; else placements++;
        }
        for (JsonNode p : seed.path("news")) if (p.path("show_id").asText().equals(id)) news++;
        return n.put("comment_count", count).put("total_ratings", marks.size())
                .put("avg_rating", marks.isEmpty() ? 0f : (float) sum / marks.size()).put("total_paid_content", paid)
                .put("total_classifieds", classifieds).put("total_product_placements", placements).put("total_news", news);
    }

    /** Resolves a show by id, falling back to its slug. */
    ObjectNode findShow(String idOrSlug) {
        ObjectNode s = shows.get(idOrSlug);
        if (s != null) return s;
        for (ObjectNode o : shows.values()) if (o.path("slug").asText().equals(idOrSlug)) return o;
        return null;
    }

    ObjectNode twProfile(ObjectNode t) {
        String id = t.path("id_str").asText();
        int statuses = 0, followers = 0;
        for (Tweet w : tweets) if (w.user.equals(id)) statuses++;
        for (ObjectNode o : twUsers.values()) for (JsonNode f : o.path("_friends")) if (f.asText().equals(id)) followers++;
        return pub(t).put("statuses_count", statuses).put("favourites_count", twFavorites.get(id).size())
                .put("friends_count", t.path("_friends").size()).put("followers_count", followers);
    }

    ObjectNode tweet(Tweet t) {
        ObjectNode u = twUsers.get(t.user);
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        return obj().put("id_str", t.id).put("text", t.text).put("from_user_name", u.path("name").asText())
                .put("profile_image_url", u.path("profile_image_url").asText()).put("created_at", f.format(new Date(t.at)));
    }
}
