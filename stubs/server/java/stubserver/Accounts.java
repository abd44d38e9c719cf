// Replacement server for the app's backend (stubs/, see protocol.md): accounts, sessions,
// the Twitter and Google sign-in pages and callbacks, blocking, user search and profiles.
package stubserver;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import stubserver.ReplacementServer.Handler;

import static stubserver.State.*;

final class Accounts {
    /** The account the fake Google page offers unless another e-mail is typed in. */
    static final String GOOGLE_DEFAULT = "google.user@gmail.example";
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    private final State s;

    Accounts(State s) { this.s = s; }

    void register(Map<String, Handler> m) {
        m.put("ping", r -> s.obj().put("ping", true).put("api_version", "1").put("serverTime", fmt(now())).put("error_code", 0));
        m.put("login", this::login);
        m.put("logout", r -> {
            Session se = s.session(r);
            if (se != null) s.sessions.remove(se.key);
            return s.obj().put("success", true).put("error_code", 0);
        });
        m.put("registration/cyreno", this::registration);
        m.put("register", this::registration);
        m.put("fbLogin", this::fbLogin);
        m.put("challenge", r -> {
            Session se = s.session(r);
            String challenge = s.token(), key = se == null ? "" : se.key;
            s.challenges.put(challenge, key);
            return s.obj().put("challenge", challenge).put("sessionkey", key);
        });
        m.put("myCurrentSession", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "no session");
            Session se = s.session(r);
            return s.ok("OK").put("session_key", se.key).put("session_expiry", fmt(se.expires)).put("user", u.id);
        });
        m.put("google_web_login", r -> {
            Auth a = new Auth();
            a.kind = "google";
            String state = s.token();
            s.auths.put(state, a);
            return s.ok("OK").put("redirectUrl", r.base + "/fake/google/authorize?state=" + state);
        });
        m.put("twitterAuth", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "please log in first");
            Auth a = new Auth();
            a.kind = "twitter";
            a.userId = u.id;
            a.sessionKey = s.session(r).key;
            String state = s.token();
            s.auths.put(state, a);
            return s.ok("OK").put("redirectUrl", r.base + "/fake/twitter/authorize?state=" + state);
        });
        m.put("fake/twitter/authorize", r -> page(r, "twitter", "twitterCallback", "Twitter name", "screen_name"));
        m.put("fake/google/authorize", r -> page(r, "google", "google_callback", "E-mail", "email"));
        m.put("twitterCallback", this::twitterCallback);
        m.put("google_callback", this::googleCallback);
        m.put("disconnectTwitter", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            u.twId = null;
            return s.ok("Twitter disconnected");
        });
        m.put("getUserInfo", r -> {
            Session se = s.session(r);
            if (se == null) return s.err(NO_SESSION, "missing or invalid session key");
            if (se.expires <= System.currentTimeMillis()) return s.err(EXPIRED, "session expired");
            User u = s.users.get(se.userId);
            return u == null ? s.err(UNKNOWN_USER, "unknown user") : s.user(u);
        });
        m.put("updateUserInfo", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            if (r.p("screen_name") != null) u.screenName = r.p("screen_name");
            if (r.p("first_name") != null) u.firstName = r.p("first_name");
            if (r.p("last_name") != null) u.lastName = r.p("last_name");
            if (r.p("bio") != null) u.bio = r.p("bio");
            return s.ok("changes saved");
        });
        m.put("changePass", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            if (u.pass == null || !u.pass.equals(r.p("old-pass"))) return s.err(WRONG_PASSWORD, "wrong password");
            if (r.p("new-pass") == null) return s.err(BAD_INPUT, "the new password is empty");
            u.pass = r.p("new-pass");
            return s.ok("password changed");
        });
        m.put("deleteAccount", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            if (u.pass == null || !u.pass.equals(r.p("pass"))) return s.err(WRONG_PASSWORD, "wrong password");
            s.removeUser(u);
            return s.ok("account deleted");
        });
        m.put("forgotPassword", r -> {
            User u = r.p("email") == null ? null : s.byEmail(r.p("email"));
            return u == null ? s.err(UNKNOWN_USER, "unknown e-mail address") : s.ok("a link to reset the password was sent to " + u.email);
        });
        m.put("requestActivation", r -> {
            User u = r.p("email") == null ? null : s.byEmail(r.p("email"));
            if (u == null) return s.err(UNKNOWN_USER, "unknown e-mail address");
            return s.ok(u.activated ? "the account is already activated" : "an activation mail was sent to " + u.email);
        });
        m.put("sendAvatar", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
            if (r.file == null || r.file.length == 0) return s.err(BAD_INPUT, "no image");
            String name = u.id + "_" + s.next() + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
            s.avatars.put(name, r.file);
            u.avatar = "{server}/avatars/" + name;
            return s.ok("avatar saved").put("avatar_url", u.avatar).put("user", u.id);
        });
        m.put("blocking/block", r -> block(r, true));
        m.put("blocking/unblock", r -> block(r, false));
        m.put("blocking/all", r -> {
            User u = s.me(r);
            if (u == null) return s.err(NO_SESSION, "missing or invalid session key").put("error-code", NO_SESSION);
            ArrayNode a = s.arr();
            for (String id : s.blocked(u.id)) if (s.users.containsKey(id)) a.addObject().set("blocked", s.basic(s.users.get(id)));
            return a;
        });
        m.put("search/user", r -> {
            String q = r.p("user_screen_name") == null ? "" : r.p("user_screen_name").toLowerCase();
            int skip = r.i("offset", 0), limit = r.i("limit", 20);
            ArrayNode a = s.arr();
            for (User u : s.users.values()) {
                if (!u.screenName.toLowerCase().contains(q) || skip-- > 0) continue;
                if (a.size() < limit) a.add(s.basic(u));
            }
            return a;
        });
        for (final String type : new String[] {"complete_info", "basic_info", "statistics", "sm_profiles", "last_checkins",
                "commented_shows", "show_history", "followers", "following"}) {
            m.put("profile/" + type + "/user", r -> profile(type, r));
        }
    }

    private ObjectNode login(Req r) {
        if (r.p("login") == null || r.p("pass") == null) return s.err(BAD_INPUT, "e-mail and password are required");
        User u = s.byEmail(r.p("login"));
        if (u == null) return s.err(UNKNOWN_USER, "unknown e-mail address");
        if (!r.p("pass").equals(u.pass)) return s.err(WRONG_PASSWORD, "wrong password");
        return session(r, u);
    }

    private ObjectNode session(Req r, User u) {
        Session se = s.login(u);
        r.setSession(se.key);
        return s.ok("logged in").put("session_key", se.key);
    }

    private ObjectNode registration(Req r) {
        String email = r.p("email") == null ? "" : r.p("email").trim();
        if (!email.matches(EMAIL)) return s.err(BAD_INPUT, "invalid e-mail address");
        if (r.p("pass") == null) return s.err(BAD_INPUT, "the password is empty");
        if (s.byEmail(email) != null) return s.err(TAKEN, "this e-mail address is already registered");
        User u = s.newUser(email, r.p("screen_name"));
        u.pass = r.p("pass");
        if (r.p("avatar") != null) u.avatar = r.p("avatar");
        if (r.p("first_name") != null) u.firstName = r.p("first_name");
        if (r.p("last_name") != null) u.lastName = r.p("last_name");
        if (r.p("homepage") != null) u.homepage = r.p("homepage");
        return s.ok("registered, an activation mail was sent to " + email).put("new_user", u.id);
    }

    private ObjectNode fbLogin(Req r) {
        String profile = r.p("profile_id");
        if (profile == null) return s.err(BAD_INPUT, "profile_id is required").put("success", false);
        User u = null;
        for (User o : s.users.values()) if (profile.equals(o.fbId)) u = o;
        if (u == null) {
            u = s.newUser(profile + "@facebook.example", "fb_" + profile);
            u.fbId = profile;
            u.activated = true;
        }
        if (r.p("access_token") != null) u.fbToken = r.p("access_token");
        return session(r, u).put("success", true);
    }

    /** The stand-in sign-in page: one prefilled field and a button that opens the callback. */
    private Object page(Req r, String kind, String callback, String label, String field) {
        // Unlike real Google or Twitter sign-in, where the user must authenticate with that
        // service, this page asks for no password. Whatever name or e-mail is submitted becomes
        // the signed-in account.
        Auth a = s.auths.get(r.p("state") == null ? "" : r.p("state"));
        if (a == null || !a.kind.equals(kind)) return ReplacementServer.html("<p>Unknown or expired sign-in request.</p>");
        User u = a.userId == null ? null : s.users.get(a.userId);
        String value = kind.equals("google") ? GOOGLE_DEFAULT : u == null ? "" : u.twId != null ? s.twName(u) : u.screenName;
        return ReplacementServer.html("<h1>" + kind + " sign-in (stand-in)</h1><form method=\"get\" action=\"" + r.base + "/api/" + callback
                + "\"><input type=\"hidden\" name=\"state\" value=\"" + esc(r.p("state")) + "\">" + label + ": <input name=\"" + field
                + "\" value=\"" + esc(value) + "\"> <button type=\"submit\">Allow</button></form>");
    }

    private ObjectNode twitterCallback(Req r) {
        Auth a = s.auths.get(r.p("state") == null ? "" : r.p("state"));
        if (a == null || !a.kind.equals("twitter")) return s.err(BAD_INPUT, "unknown sign-in request");
        User u = s.users.get(a.userId);
        if (u == null) return s.err(UNKNOWN_USER, "unknown user");
        if (!a.done) {
            // Real Twitter sign-in hands the callback an OAuth token and verifier. Here the
            // submitted screen_name is matched, ignoring case, against the recorded Twitter users,
            // and a new one is created when none matches.
            String name = r.p("screen_name") != null ? r.p("screen_name") : u.screenName;
            ObjectNode t = null;
            for (ObjectNode o : s.twUsers.values()) if (o.path("screen_name").asText().equalsIgnoreCase(name)) t = o;
            if (t == null) t = s.newTwUser(name, u.screenName, u.bio, u.avatar);
            u.twId = t.path("id_str").asText();
            a.done = true;
        }
        r.setSession(a.sessionKey);
        return s.ok("connected to Twitter").put("session_key", a.sessionKey);
    }

    private ObjectNode googleCallback(Req r) {
        Auth a = s.auths.get(r.p("state") == null ? "" : r.p("state"));
        if (a == null || !a.kind.equals("google")) return s.err(BAD_INPUT, "unknown sign-in request");
        if (!a.done) {
            // Real Google sign-in hands the callback an authorization code to exchange, not an
            // e-mail address. Here the typed address itself picks the account, and an unknown
            // address gets a new account that is already activated.
            String email = r.p("email") != null ? r.p("email").trim() : GOOGLE_DEFAULT;
            if (!email.matches(EMAIL)) return s.err(BAD_INPUT, "invalid e-mail address");
            User u = s.byEmail(email);
            if (u == null) {
                u = s.newUser(email, null);
                u.activated = true;
            }
            a.userId = u.id;
            a.sessionKey = s.login(u).key;
            a.done = true;
        }
        r.setSession(a.sessionKey);
        return s.ok("logged in with Google").put("session_key", a.sessionKey);
    }

    private ObjectNode block(Req r, boolean block) {
        User u = s.me(r);
        if (u == null) return s.err(NO_SESSION, "missing or invalid session key");
        User t = s.users.get(r.p("user_id") == null ? "" : r.p("user_id"));
        if (t == null) return s.err(UNKNOWN_USER, "unknown user");
        if (t == u) return s.err(BAD_INPUT, "you cannot block yourself");
        if (block) s.blocked(u.id).add(t.id); else s.blocked(u.id).remove(t.id);
        ObjectNode n = s.ok(block ? "blocked" : "unblocked");
        n.set("blocked", s.basic(t));
        return n;
    }

    private Object profile(String type, Req r) {
        User u = s.users.get(r.p("user_id") == null ? "" : r.p("user_id"));
        if (u == null) return s.err(UNKNOWN_USER, "unknown user");
        int limit = r.i("limit", Integer.MAX_VALUE);
        final String id = u.id;
        ArrayNode a = s.arr();
        if (type.equals("basic_info")) return s.basic(u).put("error_code", 0);
        if (type.equals("statistics")) return statistics(u).put("error_code", 0);
        if (type.equals("sm_profiles")) return s.obj().put("twitter", s.twName(u)).put("error_code", 0);
        if (type.equals("complete_info")) {
            ObjectNode n = s.ok("OK");
            n.set("basic_info", s.basic(u));
            n.set("sm_profiles", s.obj().put("twitter", s.twName(u)));
            n.set("statistics", statistics(u));
            n.set("following", follow(u, true, Integer.MAX_VALUE));
            n.set("followers", follow(u, false, Integer.MAX_VALUE));
            return n;
        }
        if (type.equals("following") || type.equals("followers")) return follow(u, type.equals("following"), limit);
        if (type.equals("last_checkins")) {
            for (Comment c : s.find(c -> c.userId.equals(id) && c.source.equals("CI"))) if (a.size() < limit) a.add(s.comment(c));
            return a;
        }
        // commented_shows / show_history: the distinct shows of the user's comments / check-ins, latest first
        boolean checkins = type.equals("show_history");
        Set<String> seen = new LinkedHashSet<String>();
        for (Comment c : s.find(c -> c.userId.equals(id) && c.source.equals("CI") == checkins)) seen.add(c.showId);
        for (String show : seen) if (s.shows.containsKey(show) && a.size() < limit) a.add(s.show(s.shows.get(show)));
        return a;
    }

    private ArrayNode follow(User u, boolean following, int limit) {
        ArrayNode a = s.arr();
        for (User o : s.users.values()) {
            boolean match = following ? u.following.contains(o.id) : o.following.contains(u.id);
            if (match && a.size() < limit) a.add(s.basic(o));
        }
        return a;
    }

    private ObjectNode statistics(User u) {
        int comments = 0, mentions = 0, checkins = 0, up = 0, down = 0;
        for (Comment c : s.comments.values()) {
            if (c.userId.equals(u.id)) { if (c.source.equals("CI")) checkins++; else comments++; }
            if (s.mentions(c, u.id)) mentions++;
        }
        for (Map<String, Vote> votes : s.commentVotes.values()) {
            Vote v = votes.get(u.id);
            if (v != null) { if (v.value > 0) up++; else down++; }
        }
        return s.obj().put("total_comments", comments).put("total_mentions", mentions).put("total_positive_comment_ratings", up)
                .put("total_negative_comment_ratings", down).put("total_following", follow(u, true, Integer.MAX_VALUE).size())
                .put("total_followers", follow(u, false, Integer.MAX_VALUE).size()).put("total_checkins", checkins);
    }

    private static String esc(String v) {
        return v == null ? "" : v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
