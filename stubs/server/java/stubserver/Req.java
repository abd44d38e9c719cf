// Replacement server for the app's backend (stubs/, see protocol.md): one parsed request,
// its parameters (query, form body, multipart, or the /api/register<form> path), and its cookies.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Req {
    static final String COOKIE = "sessionid";

    final String name, base;
    final Map<String, String> params = new HashMap<String, String>();
    final List<String> cookies = new ArrayList<String>();
    final List<String> setCookies = new ArrayList<String>();
    byte[] file;

    Req(HttpExchange ex, int port) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host");
        base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        String raw = ex.getRequestURI().getRawPath();
        String n = raw.startsWith("/api/") ? raw.substring(5) : raw.startsWith("/restapi/") ? raw.substring(9) : raw.substring(1);
        if (n.endsWith("/")) n = n.substring(0, n.length() - 1);
        name = n;
        if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery(), "UTF-8");
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if ("POST".equals(ex.getRequestMethod()) && type != null) {
            byte[] body = readAll(ex.getRequestBody());
            if (type.startsWith("multipart/form-data")) multipart(body, type);
            else form(new String(body, StandardCharsets.ISO_8859_1), type.toLowerCase(Locale.ROOT).contains("charset=utf-8") ? "UTF-8" : "ISO-8859-1");
        }
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) for (String h : headers) for (String c : h.split("[;,]")) {
            String[] kv = c.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals(COOKIE)) cookies.add(kv[1]);
        }
    }

    /** A parameter, or null when it is missing or empty (an empty sessionkey means logged out). */
    String p(String key) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? null : v;
    }

    int i(String key, int def) {
        try { return p(key) == null ? def : (int) Math.round(Double.parseDouble(p(key))); } catch (NumberFormatException e) { return def; }
    }

    boolean flag(String key) { return "true".equals(p(key)) || "1".equals(p(key)); }

    void setSession(String key) {
        SimpleDateFormat netscape = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
        netscape.setTimeZone(TimeZone.getTimeZone("GMT"));
        String expires = netscape.format(new Date(System.currentTimeMillis() + State.SESSION_AGE));
        setCookies.add(COOKIE + "=" + key + "; Path=/; Max-Age=" + State.SESSION_AGE / 1000 + "; Expires=" + expires);
    }

    private void form(String s, String charset) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], charset), kv.length > 1 ? URLDecoder.decode(kv[1], charset) : "");
        }
    }

    private void multipart(byte[] body, String type) {
        String boundary = type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2, head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = indexOf(body, sep, start);
            if (head < 0 || end < 0) break;
            String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, end - 2));
            String partName = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) file = value;
            else params.put(partName, new String(value, StandardCharsets.UTF_8));
            at = end;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
