/*
 * Stand-in for Facebook's Graph API v2.2 (graph.facebook.com is not to be had; FacebookSignIn stands in for the
 * sign-in). One user, "Sam Sample"; each sub-folder of data/social is an album, its JPEGs the photos, served by
 * SocialServer's /social/ paths on this server. The SDK's fixed https hosts reach it through the JVM, not through
 * the app: start() installs (once a JVM) a URL handler for https that fetches https://*.facebook.com/<path> from
 * the running server and every other https URL as the JDK does. The handler also lets the SDK's GETs through,
 * which set chunked streaming as Android allows and the JDK's own connection refuses.
 *
 *   GET /v2.2/me                                    -> {id, name}
 *   GET /v2.2/me/albums?fields=..                   -> {data:[{id,name,description,cover_photo,count}], paging:{next}}, 3 a page
 *   GET /v2.2/<album>/photos?fields=..[&limit=n]    -> {data:[photo], paging:{next}}
 *   GET /v2.2/<photo>                               -> {id,picture,source,height,width,images:[{source,height,width}]}
 *   GET /<user>/picture                             -> redirect to the avatar
 *     a wrong access_token: HTTP 400 {error:{message,type:"OAuthException",code:190}}
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GraphServer {

    public static final String TOKEN = "facebook-stand-in-token";
    public static final String USER_NAME = "Sam Sample";
    static final String USER_ID = "1001";
    static final String GRAPH = "https://graph.facebook.com";
    static final int ALBUMS_PAGE = 3;
    private static final String BASE = "stubserver.facebook";

    private final File dir;
    private HttpServer server;

    public GraphServer() {
        this(new File(new File("stubs/server/data").isDirectory() ? "stubs/server/data" : "../stubs/server/data", "social"));
    }

    public GraphServer(File dir) {
        this.dir = dir;
    }

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        new SocialServer(dir).register(server);
        server.start();
        int port = server.getAddress().getPort();
        System.setProperty(BASE, "http://127.0.0.1:" + port);
        if (System.getProperty(BASE + ".handler") == null) {
            final URL jdkHttps = new URL("https://localhost/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new FacebookHandler(jdkHttps) : null);
            System.setProperty(BASE + ".handler", "installed");
        }
        return port;
    }

    public void stop() {
        System.clearProperty(BASE);
        server.stop(0);
    }

    static final class FacebookHandler extends URLStreamHandler {
        private final URL jdkHttps;

        FacebookHandler(URL jdkHttps) {
            this.jdkHttps = jdkHttps;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            String base = System.getProperty(BASE);
            if (base != null && u.getHost().endsWith(".facebook.com")) {
                return new Forwarded(u, new URL(base + u.getFile()));
            }
            return new URL(jdkHttps, u.toString()).openConnection();
        }
    }

    // the request as made, sent to the server when the caller asks for the answer
    static final class Forwarded extends HttpURLConnection {
        private final URL target;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private HttpURLConnection real;

        Forwarded(URL url, URL target) {
            super(url);
            this.target = target;
        }

        @Override
        public void connect() throws IOException {
            if (real != null) {
                return;
            }
            real = (HttpURLConnection) target.openConnection(Proxy.NO_PROXY);
            real.setRequestMethod(method);
            real.setInstanceFollowRedirects(getInstanceFollowRedirects());
            real.setConnectTimeout(getConnectTimeout());
            real.setReadTimeout(getReadTimeout());
            for (Map.Entry<String, List<String>> header : getRequestProperties().entrySet()) {
                for (String value : header.getValue()) {
                    real.addRequestProperty(header.getKey(), value);
                }
            }
            if (doOutput) {
                real.setDoOutput(true);
                real.getOutputStream().write(body.toByteArray());
            }
            connected = true;
        }

        @Override
        public OutputStream getOutputStream() {
            return body;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            return real.getInputStream();
        }

        @Override
        public InputStream getErrorStream() {
            return real == null ? null : real.getErrorStream();
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return real.getResponseCode();
        }

        @Override
        public String getResponseMessage() throws IOException {
            connect();
            return real.getResponseMessage();
        }

        @Override
        public String getHeaderField(String name) {
            return answered() ? real.getHeaderField(name) : null;
        }

        @Override
        public String getHeaderField(int n) {
            return answered() ? real.getHeaderField(n) : null;
        }

        @Override
        public String getHeaderFieldKey(int n) {
            return answered() ? real.getHeaderFieldKey(n) : null;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            return answered() ? real.getHeaderFields() : super.getHeaderFields();
        }

        private boolean answered() {
            try {
                connect();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        public void disconnect() {
            if (real != null) {
                real.disconnect();
            }
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = SocialServer.query(ex.getRequestURI().getRawQuery());
        try {
            if (path.endsWith("/picture")) {
                // Any path ending in /picture, for any user id and with no token, redirects to the
                // thumbnail of the first photo of the first album. The Graph API instead answers
                // with that user's own profile picture.
                ex.getResponseHeaders().set("Location", "/social/thumbs/" + photos(SocialServer.albums(dir).get(0)).get(0));
                send(ex, 302, "text/plain", "");
            } else if (!TOKEN.equals(q.get("access_token"))) {
                error(ex, 190, "Invalid OAuth access token.");
            } else if (path.equals("/v2.2/me")) {
                json(ex, "{\"id\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\"}");
            } else if (path.equals("/v2.2/me/albums")) {
                albumsPage(ex, q);
            } else if (path.startsWith("/v2.2/") && path.endsWith("/photos")) {
                photosPage(ex, path.substring("/v2.2/".length(), path.length() - "/photos".length()), q);
            } else if (path.startsWith("/v2.2/") && path.indexOf('/', "/v2.2/".length()) < 0) {
                String id = path.substring("/v2.2/".length());
                int cut = id.lastIndexOf('_');
                String album = cut > 0 ? id.substring(0, cut) : "";
                String file = id.substring(cut + 1) + ".jpg";
                if (photos(album).contains(album + "/" + file)) {
                    json(ex, photo(album + "/" + file));
                } else {
                    error(ex, 100, "Unsupported get request. Object with ID '" + id + "' does not exist");
                }
            } else {
                error(ex, 2500, "Unknown path components: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void albumsPage(HttpExchange ex, Map<String, String> q) throws IOException {
        List<String> albums = SocialServer.albums(dir);
        int offset = SocialServer.num(q.get("after"), 0);
        // The after cursor here is a plain decimal offset: after=3 starts at the fourth album. In
        // the Graph API, cursors are opaque strings. A page holds 3 albums unless limit says
        // otherwise.
        int end = Math.min(albums.size(), offset + SocialServer.num(q.get("limit"), ALBUMS_PAGE));
        StringBuilder data = new StringBuilder();
        for (int i = offset; i < end; i++) {
            String a = albums.get(i);
            List<String> photos = photos(a);
            // All five album fields are sent whatever the fields parameter lists, unlike the Graph
            // API, which returns only the fields requested.
            data.append(i > offset ? "," : "").append("{\"id\":\"").append(a).append("\",\"name\":\"").append(title(a))
                    .append("\",\"description\":\"\",\"cover_photo\":\"").append(photos.isEmpty() ? "" : id(photos.get(0)))
                    .append("\",\"count\":").append(photos.size()).append("}");
        }
        json(ex, "{\"data\":[" + data + "]" + paging("me/albums", q, end, albums.size(), ALBUMS_PAGE) + "}");
    }

    private void photosPage(HttpExchange ex, String album, Map<String, String> q) throws IOException {
        List<String> photos = photos(album);
        if (!SocialServer.albums(dir).contains(album)) {
            error(ex, 100, "Unsupported get request. Object with ID '" + album + "' does not exist");
            return;
        }
        int limit = SocialServer.num(q.get("limit"), 25);
        int offset = SocialServer.num(q.get("after"), 0);
        int end = Math.min(photos.size(), offset + limit);
        StringBuilder data = new StringBuilder();
        for (int i = offset; i < end; i++) {
            data.append(i > offset ? "," : "").append(photo(photos.get(i)));
        }
        json(ex, "{\"data\":[" + data + "]" + paging(album + "/photos", q, end, photos.size(), limit) + "}");
    }

    private static String paging(String path, Map<String, String> q, int end, int total, int limit) {
        if (end >= total) {
            return "";
        }
        return ",\"paging\":{\"cursors\":{\"after\":\"" + end + "\"},\"next\":\"" + GRAPH + "/v2.2/" + path
                + "?fields=" + q.get("fields") + "&limit=" + limit + "&after=" + end + "&access_token=" + TOKEN + "\"}";
    }

    private String photo(String p) throws IOException {
        // Each photo likewise carries every field regardless of fields. Its id is built from the
        // album and file name, not a numeric Graph id.
        String photo = GRAPH + "/social/photos/" + p, thumb = GRAPH + "/social/thumbs/" + p, size = SocialServer.size(dir, p, false);
        return "{\"id\":\"" + id(p) + "\",\"picture\":\"" + thumb + "\",\"source\":\"" + photo + "\"," + size + ","
                + "\"images\":[{" + size + ",\"source\":\"" + photo + "\"},"
                + "{" + SocialServer.size(dir, p, true) + ",\"source\":\"" + thumb + "\"}]}";
    }

    private static String id(String p) {
        return p.replace('/', '_').replace(".jpg", "");
    }

    private static String title(String album) {
        return album.substring(0, 1).toUpperCase() + album.substring(1);
    }

    private List<String> photos(String album) {
        List<String> list = new ArrayList<String>();
        String[] names = album.isEmpty() || album.contains("..") ? null : new File(dir, album).list();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".jpg")) {
                    list.add(album + "/" + name);
                }
            }
        }
        return list;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, 400, "application/json; charset=utf-8",
                "{\"error\":{\"message\":\"" + message + "\",\"type\":\"OAuthException\",\"code\":" + code + "}}");
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
