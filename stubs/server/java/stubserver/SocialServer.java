/*
 * Stand-in for the social networks' sign-in pages and data servers (Instagram API v1 and VK API are not to be
 * had). One user, "Sam Sample"; each sub-folder of data/social is an album (an Instagram followed user, a VK
 * album), its JPEGs the photos. Registered by PhotoLabServer; the app reaches it through utils.SocialSettings.
 *
 *   GET  /social/photos/<album>/<n>.jpg, /social/thumbs/<album>/<n>.jpg   -> the image, the image at 150 px
 *
 *   GET  /instagram/oauth/authorize/?redirect_uri=R      -> sign-in page: links R?code=.. and R?error=..
 *   POST /instagram/oauth/access_token (form, code)      -> {access_token, user:{id,username,full_name,profile_picture}}
 *   GET  /instagram/v1/users/self/feed                   -> every photo       } {meta:{code:200}, data:[{id,type,images:
 *   GET  /instagram/v1/users/self/media/recent           -> the first album   }   {thumbnail,standard_resolution}}],
 *   GET  /instagram/v1/users/<album>/media/recent        -> that album        }   pagination:{next_url}}; count, max_id
 *   GET  /instagram/v1/users/self/follows                -> the albums as users, 2 a page (cursor)
 *     a wrong access_token: HTTP 400 {meta:{code:400,error_type:"OAuthAccessTokenException",error_message}}
 *
 *   GET  /vk/oauth/authorize?redirect_uri=R              -> sign-in page: links R#access_token=..&user_id=.. and R#error=..
 *   GET  /vk/method/photos.getAlbums?count&offset        -> {response:{count, items:[{id,title,size,thumb_src}]}}
 *   GET  /vk/method/photos.get?album_id&count&offset     -> {response:{count, items:[{id,album_id,photo_75,photo_130,photo_604,width,height}]}}
 *   GET  /vk/method/users.get                            -> {response:[{id,first_name,last_name,photo_200}]}
 *     a wrong access_token: {error:{error_code:5,error_msg}}
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves fake Instagram and VK sign-in pages and data endpoints over a JDK HttpServer, built from
 * image files on disk: each sub-folder of dir is an album, and its .jpg files are the photos, in
 * name order. register sends three path prefixes to handle. handle merges query and form
 * parameters, dispatches by path, answers any exception with HTTP 500 and the exception text, and
 * always closes the exchange. Both networks accept only one fixed token, and pagination is by
 * numeric offset into those sorted lists.
 */
public class SocialServer {

    static final String INSTAGRAM_CODE = "stand-in-code";
    static final String INSTAGRAM_TOKEN = "instagram-stand-in-token";
    static final String VK_TOKEN = "vk-stand-in-token";
    static final String USER_ID = "1001";
    static final int FOLLOWS_PAGE = 2;

    private final File dir;

    public SocialServer(File dir) {
        this.dir = dir;
    }

    public void register(HttpServer server) {
        server.createContext("/social/", this::handle);
        server.createContext("/instagram/", this::handle);
        server.createContext("/vk/", this::handle);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            q.putAll(query(readAll(ex)));
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        try {
            if (path.startsWith("/social/")) {
                image(ex, path);
            } else if (path.startsWith("/instagram/oauth/authorize")) {
                // Unlike Instagram, which rejects a redirect_uri that is not registered for the
                // client, this stub ignores client_id and builds its links from whatever
                // redirect_uri it is given.
                String r = q.get("redirect_uri");
                page(ex, "Instagram", r + "?code=" + INSTAGRAM_CODE,
                        r + "?error_reason=user_denied&error=access_denied&error_description=The+user+denied+your+request.");
            } else if (path.startsWith("/instagram/oauth/access_token")) {
                // Instagram's token exchange also requires client_id, client_secret, grant_type
                // and redirect_uri; this stub ignores them and checks only that code equals one
                // fixed value.
                if (INSTAGRAM_CODE.equals(q.get("code"))) {
                    json(ex, 200, "{\"access_token\":\"" + INSTAGRAM_TOKEN + "\",\"user\":" + instUser(base, null) + "}");
                } else {
                    json(ex, 400, "{\"code\":400,\"error_type\":\"OAuthException\",\"error_message\":\"No matching code found.\"}");
                }
            } else if (path.startsWith("/instagram/v1/")) {
                instagram(ex, base, path.substring("/instagram/v1/".length()), q);
            } else if (path.startsWith("/vk/oauth/authorize")) {
                String r = q.get("redirect_uri");
                page(ex, "VK", r + "#access_token=" + VK_TOKEN + "&expires_in=86400&user_id=" + USER_ID,
                        r + "#error=access_denied&error_reason=user_denied&error_description=User%20denied%20your%20request");
            } else if (path.startsWith("/vk/method/")) {
                vk(ex, base, path.substring("/vk/method/".length()), q);
            } else {
                send(ex, 404, "text/html", "<html><body></body></html>");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    static List<String> albums(File dir) {
        String[] names = dir.list();
        List<String> list = new ArrayList<String>();
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (new File(dir, name).isDirectory()) {
                    list.add(name);
                }
            }
        }
        return list;
    }

    private List<String> photos(String album) {
        List<String> list = new ArrayList<String>();
        for (String a : album == null ? albums(dir) : Arrays.asList(album)) {
            String[] names = new File(dir, a).list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(".jpg")) {
                        list.add(a + "/" + name);
                    }
                }
            }
        }
        return list;
    }

    private void image(HttpExchange ex, String path) throws IOException {
        boolean thumb = path.startsWith("/social/thumbs/");
        File file = new File(dir, path.substring(thumb ? "/social/thumbs/".length() : "/social/photos/".length()));
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain", "not found");
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        if (thumb) {
            BufferedImage src = ImageIO.read(file);
            // Instagram's thumbnail is a 150x150 square, but here the height follows the aspect
            // ratio; for example, a 600x400 photo gives 150x100.
            int w = 150, h = Math.max(1, src.getHeight() * 150 / src.getWidth());
            BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = dst.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(dst, "jpg", out);
            bytes = out.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "image/jpeg");
        ex.sendResponseHeaders(200, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // "width":..,"height":.. of the photo p (album/n.jpg) as its file is, or of its thumbnail (150 px wide)
    static String size(File dir, String p, boolean thumb) throws IOException {
        BufferedImage img = ImageIO.read(new File(dir, p));
        int w = img.getWidth(), h = img.getHeight();
        return "\"width\":" + (thumb ? 150 : w) + ",\"height\":" + (thumb ? Math.max(1, h * 150 / w) : h);
    }

    private void instagram(HttpExchange ex, String base, String method, Map<String, String> q) throws IOException {
        if (!INSTAGRAM_TOKEN.equals(q.get("access_token"))) {
            json(ex, 400, "{\"meta\":{\"code\":400,\"error_type\":\"OAuthAccessTokenException\",\"error_message\":\"The access_token provided is invalid.\"}}");
            return;
        }
        String next = base + "/instagram/v1/" + method + "?access_token=" + INSTAGRAM_TOKEN;
        StringBuilder data = new StringBuilder();
        int offset, end, total;
        if (method.equals("users/self/follows")) {
            List<String> albums = albums(dir);
            offset = num(q.get("cursor"), 0);
            end = Math.min(albums.size(), offset + FOLLOWS_PAGE);
            total = albums.size();
            for (int i = offset; i < end; i++) {
                data.append(i > offset ? "," : "").append(instUser(base, albums.get(i)));
            }
            next += "&cursor=" + end;
        } else if (method.equals("users/self/feed") || method.endsWith("/media/recent")) {
            String user = method.split("/")[1];
            List<String> photos = photos(user.equals("self") ? (method.endsWith("feed") ? null : albums(dir).get(0)) : user);
            int count = num(q.get("count"), 20);
            // Here max_id is a numeric offset into the photo list, so next_url carries the index
            // where the page ended. In the real Instagram API, max_id is a media id, and the
            // results are media older than it.
            offset = num(q.get("max_id"), 0);
            end = Math.min(photos.size(), offset + count);
            total = photos.size();
            for (int i = offset; i < end; i++) {
                String p = photos.get(i);
                data.append(i > offset ? "," : "").append("{\"id\":\"").append(p.replace('/', '_').replace(".jpg", ""))
                        .append("\",\"type\":\"image\",\"images\":{\"thumbnail\":{\"url\":\"").append(base).append("/social/thumbs/").append(p)
                        .append("\",").append(size(dir, p, true)).append("},\"standard_resolution\":{\"url\":\"").append(base).append("/social/photos/").append(p)
                        .append("\",").append(size(dir, p, false)).append("}},\"user\":").append(instUser(base, p.substring(0, p.indexOf('/')))).append("}");
            }
            next += "&count=" + count + "&max_id=" + end;
        } else {
            json(ex, 400, "{\"meta\":{\"code\":400,\"error_type\":\"APINotFoundError\",\"error_message\":\"this request does not exist\"}}");
            return;
        }
        json(ex, 200, "{\"meta\":{\"code\":200},\"data\":[" + data + "],\"pagination\":"
                + (end < total ? "{\"next_url\":\"" + next + "\"}" : "{}") + "}");
    }

    private String instUser(String base, String album) {
        String pic = base + "/social/thumbs/" + photos(album != null ? album : albums(dir).get(0)).get(0);
        if (album == null) {
            return "{\"id\":\"" + USER_ID + "\",\"username\":\"sam.sample\",\"full_name\":\"Sam Sample\",\"profile_picture\":\"" + pic + "\"}";
        }
        return "{\"id\":\"" + album + "\",\"username\":\"" + album + "\",\"full_name\":\"" + album.substring(0, 1).toUpperCase()
                + album.substring(1) + " Photos\",\"profile_picture\":\"" + pic + "\"}";
    }

    private void vk(HttpExchange ex, String base, String method, Map<String, String> q) throws IOException {
        if (!VK_TOKEN.equals(q.get("access_token"))) {
            json(ex, 200, "{\"error\":{\"error_code\":5,\"error_msg\":\"User authorization failed: invalid access_token.\"}}");
            return;
        }
        List<String> albums = albums(dir);
        int count = num(q.get("count"), 50);
        int offset = num(q.get("offset"), 0);
        StringBuilder items = new StringBuilder();
        int total;
        if (method.equals("users.get")) {
            json(ex, 200, "{\"response\":[{\"id\":" + USER_ID + ",\"first_name\":\"Sam\",\"last_name\":\"Sample\",\"photo_200\":\""
                    + base + "/social/thumbs/" + photos(albums.get(0)).get(0) + "\"}]}");
            return;
        } else if (method.equals("photos.getAlbums")) {
            total = albums.size();
            for (int i = offset; i < Math.min(total, offset + count); i++) {
                String a = albums.get(i);
                items.append(i > offset ? "," : "").append("{\"id\":").append(i + 1).append(",\"owner_id\":").append(USER_ID)
                        .append(",\"title\":\"").append(a).append("\",\"size\":").append(photos(a).size())
                        .append(",\"thumb_src\":\"").append(base).append("/social/thumbs/").append(photos(a).get(0)).append("\"}");
            }
        } else if (method.equals("photos.get")) {
            int album = num(q.get("album_id"), 0);
            if (album < 1 || album > albums.size()) {
                json(ex, 200, "{\"error\":{\"error_code\":200,\"error_msg\":\"Access denied\"}}");
                return;
            }
            List<String> photos = photos(albums.get(album - 1));
            total = photos.size();
            for (int i = offset; i < Math.min(total, offset + count); i++) {
                String p = photos.get(i);
                // photo_75 and photo_130 both point to the same 150 px-wide thumbnail, whereas VK
                // serves those sizes at up to 75 and 130 px.
                items.append(i > offset ? "," : "").append("{\"id\":").append(album * 1000 + i).append(",\"album_id\":").append(album)
                        .append(",\"owner_id\":").append(USER_ID)
                        .append(",\"photo_75\":\"").append(base).append("/social/thumbs/").append(p)
                        .append("\",\"photo_130\":\"").append(base).append("/social/thumbs/").append(p)
                        .append("\",\"photo_604\":\"").append(base).append("/social/photos/").append(p)
                        .append("\",").append(size(dir, p, false)).append(",\"text\":\"\"}");
            }
        } else {
            json(ex, 200, "{\"error\":{\"error_code\":3,\"error_msg\":\"Unknown method passed\"}}");
            return;
        }
        json(ex, 200, "{\"response\":{\"count\":" + total + ",\"items\":[" + items + "]}}");
    }

    private static void page(HttpExchange ex, String network, String allow, String deny) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<html><body><h3>" + network + " sign-in (stand-in)</h3>"
                + "<p><a id=\"allow\" href=\"" + allow + "\">Sign in as Sam Sample</a></p>"
                + "<p><a id=\"deny\" href=\"" + deny + "\">Cancel</a></p></body></html>");
    }

    private static String readAll(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    static int num(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (raw != null) {
            for (String p : raw.split("&")) {
                int eq = p.indexOf('=');
                if (eq > 0) {
                    map.put(URLDecoder.decode(p.substring(0, eq), "UTF-8"), URLDecoder.decode(p.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return map;
    }

    private static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
