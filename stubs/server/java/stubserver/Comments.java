// Replacement server for the app's backend (stubs/, see protocol.md): comment streams,
// posting and deleting, comment and show ratings, check-ins, reposts and Twitter actions.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ReplacementServer.Handler;

import static stubserver.State.*;

/**
 * Serves the comment, rating and Twitter-action endpoints over the shared State. register maps
 * action names to lambdas or methods; each handler reads Req parameters, reads or changes State's
 * comments, vote maps, shows and tweets, and returns a node built by State's ok, err or rendering
 * helpers. Votes sit in per-item maps keyed by user id, so a user's new vote replaces the old one.
 * post and iWatch share crossPost, which records the networks a comment went to and creates its
 * tweet.
 */
final class Comments {
    private final State s;

    Comments(State s) { this.s = s; }

    /**
     * commentCreateNew and postComment share one handler, so both create a top-level comment.
     */
    void register(Map<String, Handler> m) {
        m.put("stream/show", this::stream);
        m.put("comments/single", r -> {
            Comment c = comment(r.p("id"));
            return c == null ? s.err(NOT_FOUND, "unknown comment") : s.comment(c);
        });
        m.put("comments/conversation", r -> {
            Comment c = comment(r.p("id"));
            // An unknown id still gets the two empty arrays before returning, so the error keeps
            // the success shape.
            ObjectNode n = c == null ? s.err(NOT_FOUND, "unknown comment") : s.ok("OK");
            ArrayNode replies = n.putArray("replies"), sources = n.putArray("reply_sources");
            if (c == null) return n;
            for (Comment o : s.find(o -> o.replyTo.equals(c.id))) replies.add(s.comment(o));
            // Climbs the parent chain until a replyTo names no stored comment, such as a deleted
            // parent; for C replying to B replying to A, sources is [B, A].
            for (Comment p = s.comments.get(c.replyTo); p != null; p = s.comments.get(p.replyTo)) sources.add(s.comment(p));
            return n;
        });
        m.put("comments/comment_ratings", r -> {
            Comment c = comment(r.p("id"));
            if (c == null) return s.err(NOT_FOUND, "unknown comment");
            List<Map.Entry<String, Vote>> votes = new ArrayList<Map.Entry<String, Vote>>(s.votes(s.commentVotes, c.id).entrySet());
            // rateComment removes a vote before putting it back, so in an insertion-ordered map
            // the latest voter is last and reversing lists it first.
            Collections.reverse(votes);
            ArrayNode a = s.arr();
            for (Map.Entry<String, Vote> v : votes) a.add(s.commentRating(c, v.getKey(), v.getValue()));
            return a;
        });
        // A missing limit means no limit here; only the stream defaults to 20.
        m.put("comments/mentioning_user", r -> list(s.find(c -> s.mentions(c, r.params.get("user_id"))), r.i("limit", Integer.MAX_VALUE)));
        m.put("comments/user", r -> list(s.find(c -> c.userId.equals(r.params.get("user_id")) && !c.source.equals("CI")), r.i("limit", Integer.MAX_VALUE)));
        m.put("commentCreateNew", r -> post(r, false));
        m.put("commentCreateReply", r -> post(r, true));
        m.put("postComment", r -> post(r, false));
        m.put("deleteComment", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            Comment c = comment(r.p("id"));
            if (c == null) return s.err(NOT_FOUND, "unknown comment");
            if (!c.userId.equals(u.id)) return s.err(FORBIDDEN, "only your own comments can be deleted");
            // The vote map goes too; replies to the comment stay, and their reply_sources walk
            // stops at the gap.
            s.comments.remove(c.id);
            s.commentVotes.remove(c.id);
            return s.ok("comment deleted");
        });
        m.put("rating/comment", this::rateComment);
        m.put("rating/comments/my", r -> {
            User u = s.me(r);
            return u == null ? s.err(NO_SESSION, "missing or invalid session key") : ratedComments(u.id, null, Integer.MAX_VALUE);
        });
        m.put("rating/comments/user", r -> ratedComments(r.params.get("user_id"), r.p("likes"), r.i("limit", Integer.MAX_VALUE)));
        m.put("rating/show", this::rateShow);
        m.put("rating/shows/my", r -> {
            User u = s.me(r);
            return u == null ? s.err(NO_SESSION, "missing or invalid session key") : ratedShows(u.id, Integer.MAX_VALUE);
        });
        m.put("rating/shows/user", r -> ratedShows(r.params.get("user_id"), r.i("limit", Integer.MAX_VALUE)));
        m.put("iWatch", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            ObjectNode show = s.shows.get(r.p("id") == null ? "" : r.p("id"));
            if (show == null) return s.err(NOT_FOUND, "unknown show");
            // Stored as a normal comment with source CI, which comments/user leaves out;
            // cross-posting here reads the twitter and facebook flags, not tweet_it.
            Comment c = s.addComment(u, r.p("id"), "schaut " + show.path("title").asText() + " via @cyreno", "CI");
            crossPost(r, u, c, "twitter", "facebook");
            return s.ok("checked in");
        });
        m.put("externalRepost", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            Comment c = comment(r.p("id"));
            if (c == null) return s.err(NOT_FOUND, "unknown comment");
            // Both connections are checked before anything happens, so asking for an unconnected
            // network fails the whole repost instead of being skipped as in crossPost; only
            // Twitter gets a stored tweet.
            boolean tw = r.flag("tweet_it"), fb = r.flag("facebook");
            if (tw && u.twId == null) return s.err(NO_TWITTER, "not connected to Twitter").put("tw_succeed", "false");
            if (fb && u.fbId == null) return s.err(NO_FACEBOOK, "not connected to Facebook").put("facebooked", "false");
            if (tw) s.newTweet(u.twId, c.text);
            return s.ok("reposted").put("tw_succeed", String.valueOf(tw)).put("facebooked", String.valueOf(fb));
        });
        m.put("twitterAction", this::twitterAction);
    }

    private Comment comment(String id) { return id == null ? null : s.comments.get(id); }

    private ArrayNode list(List<Comment> comments, int limit) {
        ArrayNode a = s.arr();
        for (Comment c : comments) if (a.size() < limit) a.add(s.comment(c));
        return a;
    }

    /** The comments of a show in [starttime, endtime], newest first, without excluded sources or blocked authors. */
    private Object stream(Req r) {
        final String show = r.p("id");
        if (show == null) return s.err(BAD_INPUT, "id is required");
        // automatic drops the end bound; a time for which parse gives null leaves that side open
        // too.
        final Long from = parse(r.p("starttime")), to = r.flag("automatic") ? null : parse(r.p("endtime"));
        final Set<String> excluded = new HashSet<String>();
        // Brackets and spaces are stripped and case is folded, so "[CC, ci]" excludes sources CC
        // and CI in any case.
        if (r.p("excl_source") != null) excluded.addAll(Arrays.asList(r.p("excl_source").toLowerCase().replaceAll("[\\[\\] ]", "").split(",")));
        User me = s.me(r);
        final Set<String> blocked = me == null ? Collections.<String>emptySet() : s.blocked(me.id);
        return list(s.find(c -> c.showId.equals(show) && (from == null || c.at >= from) && (to == null || c.at <= to)
                && !excluded.contains(c.source.toLowerCase()) && !blocked.contains(c.userId)), r.i("limit", 20));
    }

    private Object post(Req r, boolean reply) {
        User u = s.me(r);
        if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
        if (r.p("text") == null) return s.err(BAD_INPUT, "the text is empty");
        Comment parent = reply ? comment(r.p("idreply")) : null;
        if (reply && parent == null) return s.err(NOT_FOUND, "unknown comment");
        // A reply always joins its parent's show, whatever id is sent.
        String showId = parent != null ? parent.showId : r.p("id");
        if (showId == null || !s.shows.containsKey(showId)) return s.err(NOT_FOUND, "unknown show");
        JsonNode related;
        try {
            // Parsed before addComment so a bad related_users leaves no comment behind; absent
            // means an empty array.
            related = s.om.readTree(r.p("related_users") == null ? "[]" : r.p("related_users"));
        } catch (IOException e) {
            return s.err(BAD_INPUT, "related_users is not a JSON array");
        }
        Comment c = s.addComment(u, showId, r.p("text"), "CC");
        if (parent != null) c.replyTo = parent.id;
        for (JsonNode m : related) {
            String code = m.path("source").asText();
            // "1" or "tw" maps to tw, "3" or "cc" to cc, and anything else, including a missing
            // source read as "", to none.
            c.related.addObject().put("source", code.equals("1") || code.equals("tw") ? "tw" : code.equals("3") || code.equals("cc") ? "cc" : "none")
                    .put("id", m.path("id").asText()).put("screen_name", m.path("screen_name").asText());
        }
        // A network the user asked for but is not connected to is skipped, so the post still
        // succeeds and tw_succeed or facebooked reads false.
        crossPost(r, u, c, "tweet_it", "facebook");
        ObjectNode n = s.ok("comment posted").put("succeed", "true");
        if (r.flag("tweet_it")) n.put("tw_succeed", String.valueOf(c.postedTo.contains("twitter")));
        if (r.flag("facebook")) n.put("facebooked", String.valueOf(c.postedTo.contains("facebook")));
        return n;
    }

    /** Posts a comment on to the networks asked for that the user is connected to. */
    private void crossPost(Req r, User u, Comment c, String twitterFlag, String facebookFlag) {
        if (r.flag(twitterFlag) && u.twId != null) {
            c.postedTo.add("twitter");
            // The tweet id is kept on the comment so rateComment can later favourite it.
            c.idTw = s.newTweet(u.twId, c.text).id;
        }
        if (r.flag(facebookFlag) && u.fbId != null) c.postedTo.add("facebook");
    }

    private ObjectNode rateComment(Req r) {
        User u = s.me(r);
        if (u == null) return s.err(-1, "missing or invalid session key");
        Comment c = comment(r.p("id"));
        if (c == null) return s.err(-1, "unknown comment");
        // A missing rating defaults to 2, which the check rejects, so it is required: 1 up-votes,
        // -1 down-votes, 0 withdraws.
        int value = r.i("rating", 2);
        if (Math.abs(value) > 1) return s.err(-1, "rating must be 1, -1 or 0");
        Map<String, Vote> votes = s.votes(s.commentVotes, c.id);
        // Removing first keeps one vote per user and gives a changed vote a fresh time.
        votes.remove(u.id);
        ObjectNode n = s.ok(value == 0 ? "rating withdrawn" : "rated");
        if (value != 0) {
            Vote v = new Vote(value, now());
            votes.put(u.id, v);
            n.set("rating", s.commentRating(c, u.id, v));
            // crossrate=twitter also makes the comment's tweet the rater's Twitter favourite.
            if (value > 0 && String.valueOf(r.p("crossrate")).contains("twitter") && u.twId != null && !c.idTw.isEmpty()) {
                // Only up-votes qualify, from a Twitter-connected rater on a comment with a
                // non-empty idTw; a missing crossrate becomes "null" through String.valueOf and
                // fails the test. Withdrawing never unfavourites.
                s.twFavorites.get(u.twId).add(c.idTw);
            }
        }
        n.set("comment", s.comment(c));
        return n;
    }

    /** The ratings a user gave, newest first; likes "1" keeps up-votes, "0" down-votes. */
    private Object ratedComments(String userId, String likes, int limit) {
        List<Object[]> l = new ArrayList<Object[]>();
        for (Comment c : s.comments.values()) {
            Vote v = s.votes(s.commentVotes, c.id).get(userId);
            // likes "1" keeps votes above 0, any other non-null value such as "0" keeps the rest,
            // and null keeps all.
            if (v != null && (likes == null || likes.equals("1") == v.value > 0)) l.add(new Object[] {c, v});
        }
        // Newest vote first, with the limit applied after sorting: votes at 300, 100, 200 come out
        // 300, 200, 100.
        l.sort((a, b) -> Long.compare(((Vote) b[1]).at, ((Vote) a[1]).at));
        ArrayNode a = s.arr();
        for (Object[] e : l) if (a.size() < limit) a.add(s.commentRating((Comment) e[0], userId, (Vote) e[1]));
        return a;
    }

    private ObjectNode rateShow(Req r) {
        User u = s.me(r);
        String id = r.p("id") == null ? "" : r.p("id");
        ObjectNode show = s.shows.get(id), n;
        // A missing rating defaults to -1 and is rejected; 0 withdraws, 1 to 5 rates.
        int mark = r.i("rating", -1);
        Vote v = null;
        // Errors don't return early: show and rating are still added to the error node.
        if (u == null) n = s.err(NO_SESSION, "missing or invalid session key");
        else if (show == null) n = s.err(NOT_FOUND, "unknown show");
        else if (mark < 0 || mark > 5) n = s.err(BAD_INPUT, "rating must be 1 to 5, or 0 to withdraw");
        else {
            Map<String, Vote> marks = s.votes(s.showVotes, id);
            marks.remove(u.id);
            if (mark > 0) marks.put(u.id, v = new Vote(mark, now()));
            n = s.ok(mark > 0 ? "rated" : "rating withdrawn");
        }
        n.set("show", show == null ? s.obj().put("id", id) : s.show(show));
        // Without a new vote (an error or a withdrawal) the rating reads mark 0; u.id is read only
        // when v exists, which implies u is non-null.
        n.set("rating", v != null ? s.showRating(id, u.id, v) : s.obj().put("show_id", id).put("mark", 0));
        return n;
    }

    /**
     * Ordered and limited like ratedComments, but over show votes and with no likes filter.
     */
    private ArrayNode ratedShows(String userId, int limit) {
        List<Object[]> l = new ArrayList<Object[]>();
        for (Map.Entry<String, Map<String, Vote>> e : s.showVotes.entrySet()) {
            Vote v = e.getValue().get(userId);
            if (v != null) l.add(new Object[] {e.getKey(), v});
        }
        l.sort((a, b) -> Long.compare(((Vote) b[1]).at, ((Vote) a[1]).at));
        ArrayNode a = s.arr();
        for (Object[] e : l) if (a.size() < limit) a.add(s.showRating((String) e[0], userId, (Vote) e[1]));
        return a;
    }

    private ObjectNode twitterAction(Req r) {
        User u = s.me(r);
        if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
        if (u.twId == null) return s.err(NO_TWITTER, "not connected to Twitter").put("tw_succeed", "false");
        Tweet t = null;
        // The last tweet with that id wins; a missing id_tw matches none, since equals(null) is
        // false.
        for (Tweet o : s.tweets) if (o.id.equals(r.p("id_tw"))) t = o;
        if (t == null) return s.err(NOT_FOUND, "unknown tweet").put("tw_succeed", "false");
        Set<String> favorites = s.twFavorites.get(u.twId);
        // A missing action becomes "null" and lands in the unknown-action branch.
        String action = String.valueOf(r.p("action"));
        if (action.equals("retweet")) {
            // A retweet is a new tweet by the acting user, prefixed "RT @" and the author's screen
            // name, flagged retweet so timelines can drop it through include_rts.
            s.newTweet(u.twId, "RT @" + s.twUsers.get(t.user).path("screen_name").asText() + ": " + t.text).retweet = true;
        } else if (action.equals("favorite")) {
            favorites.add(t.id);
        } else if (action.equals("unfavorite")) {
            favorites.remove(t.id);
        } else if (action.equals("swap_favorite")) {
            // remove reports whether the id was there, so one call both tests and removes; an id
            // that was absent is then added.
            if (!favorites.remove(t.id)) favorites.add(t.id);
        } else {
            return s.err(BAD_INPUT, "unknown action").put("tw_succeed", "false");
        }
        return s.ok(action + " done").put("tw_succeed", "true");
    }
}
