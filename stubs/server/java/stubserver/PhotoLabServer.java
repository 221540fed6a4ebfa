/*
 * Stand-in for the Photo Lab processing/upload server (the product's own server is not to be had).
 * It stores uploads and serves them, serves the promo message of data/promo.json, and does real image work:
 * crop and rotation, an effect chosen by the template name, several images combined, the given text drawn,
 * animated GIFs, a distortion for caricatures. Errors carry the codes of photo/opeapi/exceptions.
 *
 *   POST /upload.php?o_resize=1  multipart, part "image"   -> text/plain: the URL of the stored image
 *   GET  /uploads/<id>.jpg, /results/<id>.jpg|.gif         -> the stored bytes
 *   GET  /promo.json                                       -> data/promo.json
 *   POST /api/process                                      -> <image_process_response>
 *     <image_process_call>
 *       <image_url order="1" crop="l,t,r,b" rotate="90">http://...</image_url>   (crop: fractions or pixels)
 *       <methods_list><method order="1"><name>collage</name><params>template_name=sepia;</params></method></methods_list>
 *       <app_id/> <premium/> <new/> <share_title/> <signature/> <signed_data/> <verification_signature/>  (ignored)
 *     </image_process_call>
 *   answers <status>OK</status><result_url>...</result_url>
 *        or <status>Error</status><err_code>-1003</err_code><description>...</description>[<image_url>...</image_url>]
 *
 * Template names: the first word of the name that is one of EFFECTS; the word "animated" (or the animation
 * param) makes a GIF. Run: java stubserver.PhotoLabServer [port [dataDir]]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.parsers.DocumentBuilderFactory;

public class PhotoLabServer {

    static final int IMAGE_URL_NOT_FOUND = -2;
    static final int INVALID_RECTANGLE = -1001;
    static final int BAD_IMAGE = -1002;
    static final int NO_SUCH_TEMPLATE = -1003;

    public static final List<String> EFFECTS = Arrays.asList("sketch", "sepia", "negative", "grayscale", "posterize", "glow", "collage", "caption");

    private static final int MAX_SIZE = 1024;
    private static final int GIF_SIZE = 400;
    private static final int CELL = 480;

    private final File dataDir;
    private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
    private HttpServer server;
    private ExecutorService executor;
    private int port;

    public PhotoLabServer() {
        this(new File("stubs/server/data").isDirectory() ? new File("stubs/server/data") : new File("../stubs/server/data"));
    }

    public PhotoLabServer(File dataDir) {
        this.dataDir = dataDir;
    }

    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        new SocialServer(new File(dataDir, "social")).register(server);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        this.port = server.getAddress().getPort();
        return this.port;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        PhotoLabServer s = args.length > 1 ? new PhotoLabServer(new File(args[1])) : new PhotoLabServer();
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Photo Lab server stand-in on http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        try {
            if (post && path.equals("/upload.php")) {
                upload(ex);
            } else if (post && path.equals("/api/process")) {
                process(ex);
            } else if (!post && path.equals("/promo.json")) {
                send(ex, 200, "application/json", Files.readAllBytes(new File(dataDir, "promo.json").toPath()));
            } else if (!post && files.containsKey(path)) {
                send(ex, 200, path.endsWith(".gif") ? "image/gif" : "image/jpeg", files.get(path));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[16384];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? "" : type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
        byte[] image = null;
        for (String part : body.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (boundary.isEmpty() || h < 0 || !Pattern.compile("[; ]name=\"image\"").matcher(part.substring(0, h)).find()) {
                continue;
            }
            image = part.substring(h + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
        }
        if (image == null) {
            send(ex, 400, "text/plain", "no image part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String path = "/uploads/" + UUID.randomUUID() + ".jpg";
        files.put(path, image);
        send(ex, 200, "text/plain", (base(ex) + path).getBytes(StandardCharsets.UTF_8));
    }

    static class Failure extends Exception {
        final int code;
        final String uri;

        Failure(int code, String msg, String uri) {
            super(msg);
            this.code = code;
            this.uri = uri;
        }
    }

    private void process(HttpExchange ex) throws Exception {
        String answer;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
            String path = run(doc);
            answer = "  <status>OK</status>\n  <result_url>" + escape(base(ex) + path) + "</result_url>\n";
        } catch (Failure f) {
            answer = "  <status>Error</status>\n  <err_code>" + f.code + "</err_code>\n  <description>" + escape(f.getMessage())
                    + "</description>\n" + (f.uri != null ? "  <image_url>" + escape(f.uri) + "</image_url>\n" : "");
        }
        send(ex, 200, "text/xml; charset=utf-8",
                ("<image_process_response>\n" + answer + "</image_process_response>\n").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : "";
    }

    private String run(Document doc) throws Exception {
        Element method = (Element) doc.getElementsByTagName("method").item(0);
        String name = method == null ? "" : text(method, "name");
        Map<String, String> params = new HashMap<String, String>();
        for (String p : (method == null ? "" : text(method, "params")).split(";")) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                params.put(p.substring(0, eq).trim(), p.substring(eq + 1));
            }
        }
        String text = params.containsKey("text")
                ? new String(Base64.getMimeDecoder().decode(params.get("text")), StandardCharsets.UTF_8) : null;
        boolean animated = "true".equals(params.get("animation")) || name.equals("animated_caricature");
        String effect;
        if (name.equals("collage")) {
            String template = params.containsKey("template_name") ? params.get("template_name") : "";
            List<String> words = Arrays.asList(template.toLowerCase(Locale.US).split("[^a-z]+"));
            effect = words.stream().filter(EFFECTS::contains).findFirst()
                    .orElseThrow(() -> new Failure(NO_SUCH_TEMPLATE, "no such template: " + template, null));
            animated |= words.contains("animated");
        } else if (name.equals("caricature") || name.equals("animated_caricature")) {
            effect = "caricature";
        } else {
            throw new Failure(NO_SUCH_TEMPLATE, "no such method: " + name, null);
        }

        NodeList urls = doc.getElementsByTagName("image_url");
        List<BufferedImage> images = new ArrayList<BufferedImage>();
        for (int i = 0; i < urls.getLength(); i++) {
            Element e = (Element) urls.item(i);
            String url = e.getTextContent().trim();
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(fetch(url)));
            if (img == null) {
                throw new Failure(BAD_IMAGE, "not an image", url);
            }
            img = rotate(fit(img, MAX_SIZE), e.hasAttribute("rotate") ? Integer.parseInt(e.getAttribute("rotate")) : 0);
            images.add(e.hasAttribute("crop") ? crop(img, e.getAttribute("crop"), url) : img);
        }
        if (images.isEmpty()) {
            throw new Failure(BAD_IMAGE, "no image", null);
        }
        BufferedImage src = images.size() == 1 ? images.get(0) : grid(images);
        int type = params.containsKey("type") ? Integer.parseInt(params.get("type").trim()) : 1;

        String path = "/results/" + UUID.randomUUID();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (animated) {
            src = fit(src, GIF_SIZE);
            BufferedImage full = effect.equals("caricature") ? null : effect(effect, src);
            List<BufferedImage> frames = new ArrayList<BufferedImage>();
            for (int i = 0; i < 10; i++) {
                float t = (i <= 5 ? i : 10 - i) / 5f;
                frames.add(draw(full == null ? warp(src, type, t) : blend(src, full, t), text));
            }
            gif(frames, out);
            path += ".gif";
        } else {
            ImageIO.write(draw(effect.equals("caricature") ? warp(src, type, 1) : effect(effect, src), text), "jpg", out);
            path += ".jpg";
        }
        files.put(path, out.toByteArray());
        return path;
    }

    private byte[] fetch(String url) throws Failure {
        try {
            URL u = new URL(url);
            if (u.getPort() == port && (u.getPath().startsWith("/uploads/") || u.getPath().startsWith("/results/"))) {
                byte[] data = files.get(u.getPath());
                if (data == null) {
                    throw new Failure(IMAGE_URL_NOT_FOUND, "image not found", url);
                }
                return data;
            }
            HttpURLConnection c = (HttpURLConnection) u.openConnection();
            try {
                if (c.getResponseCode() != 200) {
                    throw new Failure(IMAGE_URL_NOT_FOUND, "image not found: HTTP " + c.getResponseCode(), url);
                }
                return readAll(c.getInputStream());
            } finally {
                c.disconnect();
            }
        } catch (IOException | ClassCastException e) {
            throw new Failure(IMAGE_URL_NOT_FOUND, "image not found: " + e, url);
        }
    }

    private static BufferedImage copy(BufferedImage src, int w, int h) {
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return dst;
    }

    private static BufferedImage fit(BufferedImage src, int max) {
        double s = Math.min(1.0, (double) max / Math.max(src.getWidth(), src.getHeight()));
        return copy(src, Math.max(1, (int) (src.getWidth() * s)), Math.max(1, (int) (src.getHeight() * s)));
    }

    private static BufferedImage rotate(BufferedImage src, int degrees) {
        double rad = Math.toRadians(((degrees % 360) + 360) % 360);
        double sin = Math.abs(Math.sin(rad)), cos = Math.abs(Math.cos(rad));
        int w = (int) Math.round(src.getWidth() * cos + src.getHeight() * sin);
        int h = (int) Math.round(src.getWidth() * sin + src.getHeight() * cos);
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.translate(w / 2.0, h / 2.0);
        g.rotate(rad);
        g.translate(-src.getWidth() / 2.0, -src.getHeight() / 2.0);
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return dst;
    }

    private static BufferedImage crop(BufferedImage src, String rect, String url) throws Failure {
        float[] r = new float[4];
        String[] parts = rect.split(",");
        try {
            for (int i = 0; i < 4; i++) {
                r[i] = Float.parseFloat(parts[i].trim());
            }
        } catch (RuntimeException e) {
            throw new Failure(INVALID_RECTANGLE, "invalid rectangle: " + rect, url);
        }
        boolean relative = Math.max(Math.max(r[0], r[1]), Math.max(r[2], r[3])) <= 1.5f;
        int w = src.getWidth(), h = src.getHeight();
        int l = Math.max(0, Math.round(relative ? r[0] * w : r[0])), t = Math.max(0, Math.round(relative ? r[1] * h : r[1]));
        int ri = Math.min(w, Math.round(relative ? r[2] * w : r[2])), b = Math.min(h, Math.round(relative ? r[3] * h : r[3]));
        if (ri <= l || b <= t) {
            throw new Failure(INVALID_RECTANGLE, "invalid rectangle: " + rect, url);
        }
        return copy(src.getSubimage(l, t, ri - l, b - t), ri - l, b - t);
    }

    private static BufferedImage grid(List<BufferedImage> images) {
        int cols = (int) Math.ceil(Math.sqrt(images.size())), rows = (images.size() + cols - 1) / cols, gap = 8;
        BufferedImage dst = new BufferedImage(cols * (CELL + gap) + gap, rows * (CELL + gap) + gap, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, dst.getWidth(), dst.getHeight());
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        for (int i = 0; i < images.size(); i++) {
            BufferedImage img = images.get(i);
            int side = Math.min(img.getWidth(), img.getHeight());
            int x = gap + (i % cols) * (CELL + gap), y = gap + (i / cols) * (CELL + gap);
            int sx = (img.getWidth() - side) / 2, sy = (img.getHeight() - side) / 2;
            g.drawImage(img, x, y, x + CELL, y + CELL, sx, sy, sx + side, sy + side, null);
        }
        g.dispose();
        return dst;
    }

    private static int rgb(double r, double g, double b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static double luma(int c) {
        return 0.3 * (c >> 16 & 255) + 0.59 * (c >> 8 & 255) + 0.11 * (c & 255);
    }

    static BufferedImage effect(String name, BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        switch (name) {
            case "collage":
            case "caption":
                return src;
        }
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src.getRGB(x, y), r = c >> 16 & 255, gr = c >> 8 & 255, b = c & 255;
                double l = luma(c);
                int out;
                switch (name) {
                    case "grayscale":
                        out = rgb(l, l, l);
                        break;
                    case "sepia":
                        out = rgb(0.393 * r + 0.769 * gr + 0.189 * b, 0.349 * r + 0.686 * gr + 0.168 * b, 0.272 * r + 0.534 * gr + 0.131 * b);
                        break;
                    case "glow":
                        out = rgb(1.2 * r + 30, 1.2 * gr + 30, 1.2 * b + 30);
                        break;
                    case "negative":
                        out = rgb(255 - r, 255 - gr, 255 - b);
                        break;
                    case "posterize":
                        out = rgb(r / 64 * 64 + 32, gr / 64 * 64 + 32, b / 64 * 64 + 32);
                        break;
                    default:
                        double gx = luma(src.getRGB(Math.min(w - 1, x + 1), y)) - luma(src.getRGB(Math.max(0, x - 1), y));
                        double gy = luma(src.getRGB(x, Math.min(h - 1, y + 1))) - luma(src.getRGB(x, Math.max(0, y - 1)));
                        double m = Math.min(255, 2 * Math.sqrt(gx * gx + gy * gy));
                        out = rgb(255 - m, 255 - m, 255 - m);
                }
                dst.setRGB(x, y, out);
            }
        }
        return dst;
    }

    private static BufferedImage blend(BufferedImage a, BufferedImage b, float t) {
        BufferedImage dst = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < a.getHeight(); y++) {
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getRGB(x, y), q = b.getRGB(x, y);
                dst.setRGB(x, y, rgb((p >> 16 & 255) * (1 - t) + (q >> 16 & 255) * t,
                        (p >> 8 & 255) * (1 - t) + (q >> 8 & 255) * t, (p & 255) * (1 - t) + (q & 255) * t));
            }
        }
        return dst;
    }

    static BufferedImage warp(BufferedImage src, int type, float t) {
        int w = src.getWidth(), h = src.getHeight();
        double cx = w / 2.0, cy = h * 0.4, radius = 0.45 * Math.min(w, h);
        double power = 1 + t * (type % 2 == 1 ? 0.5 + 0.1 * type : -0.03 * type);
        BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double dx = x - cx, dy = y - cy, d = Math.sqrt(dx * dx + dy * dy);
                double s = d < radius && d > 0 ? Math.pow(d / radius, power - 1) : 1;
                int sx = (int) Math.max(0, Math.min(w - 1, cx + dx * s)), sy = (int) Math.max(0, Math.min(h - 1, cy + dy * s));
                dst.setRGB(x, y, src.getRGB(sx, sy));
            }
        }
        return dst;
    }

    private static BufferedImage draw(BufferedImage img, String text) {
        if (text == null || text.trim().isEmpty()) {
            return img;
        }
        BufferedImage dst = copy(img, img.getWidth(), img.getHeight());
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, dst.getWidth() / 10));
        TextLayout layout = new TextLayout(text, font, g.getFontRenderContext());
        double scale = Math.min(1, dst.getWidth() * 0.9 / layout.getAdvance());
        AffineTransform at = AffineTransform.getTranslateInstance((dst.getWidth() - layout.getAdvance() * scale) / 2, dst.getHeight() * 0.92);
        at.scale(scale, scale);
        Shape outline = layout.getOutline(at);
        g.setColor(Color.BLACK);
        g.setStroke(new BasicStroke(Math.max(2, font.getSize() / 8f)));
        g.draw(outline);
        g.setColor(Color.WHITE);
        g.fill(outline);
        g.dispose();
        return dst;
    }

    private static void gif(List<BufferedImage> frames, OutputStream out) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        writer.setOutput(ios);
        writer.prepareWriteSequence(null);
        for (int i = 0; i < frames.size(); i++) {
            BufferedImage frame = frames.get(i);
            IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
            String format = meta.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
            NodeList found = root.getElementsByTagName("GraphicControlExtension");
            IIOMetadataNode gce = found.getLength() > 0 ? (IIOMetadataNode) found.item(0) : new IIOMetadataNode("GraphicControlExtension");
            gce.setAttribute("disposalMethod", "none");
            gce.setAttribute("userInputFlag", "FALSE");
            gce.setAttribute("transparentColorFlag", "FALSE");
            gce.setAttribute("delayTime", "15");
            gce.setAttribute("transparentColorIndex", "0");
            if (found.getLength() == 0) {
                root.appendChild(gce);
            }
            if (i == 0) {
                IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
                IIOMetadataNode app = new IIOMetadataNode("ApplicationExtension");
                app.setAttribute("applicationID", "NETSCAPE");
                app.setAttribute("authenticationCode", "2.0");
                app.setUserObject(new byte[]{1, 0, 0});
                apps.appendChild(app);
                root.appendChild(apps);
            }
            meta.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(frame, null, meta), null);
        }
        writer.endWriteSequence();
        ios.close();
        writer.dispose();
    }
}
