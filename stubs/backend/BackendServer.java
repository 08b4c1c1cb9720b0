/*
 * Runs a loopback HTTP server that sends each request through handle, which serves GET requests
 * under /files/ from the store and turns any other request into an Api.Call. The Call's body is
 * built from the query string and then from the request body, parsed as multipart, form-encoded or
 * JSON according to Content-Type, and its patient is found from the SESSION cookie while holding
 * the store's lock. Each of these requests is logged in the store. If outOfService holds an empty
 * message for the path, the reply is a bodiless 502. Otherwise the reply is {code, message, data}
 * JSON: 404 for an unknown path, the outOfService message, 112 when a route needs a session and
 * none is found, or the route handler's result or its Fail code. A Set-Cookie header is added when
 * the handler sets newSession. saveUpload keeps uploaded parts, with a JPEG thumbnail of at most
 * 200 px for images, so serveFile can return them later.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: an HTTP server on loopback (JDK com.sun.net.httpserver) that
 * answers every path the app calls. Replies are {code, message, data} JSON computed from the
 * request and the {@link Store}; code "200" is success and "112" a missing or expired session.
 * Point the app at it with the system property {@code backend.url} (see HttpClientProvider).
 * Uploaded files are kept in the store and served back under /files/, as is each version's update file.
 */
public class BackendServer {

    /** The session cookie set by every login and read on later calls. */
    public static final String SESSION_COOKIE = "SESSION";

    /** One part of a multipart upload. */
    static class Part {
        String name, filename, contentType;
        byte[] bytes;
    }

    private final Store store;
    private final Api api;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;

    /** A server over the default seed (stubs/backend/seed.json, or the property backend.seed). */
    public BackendServer() {
        this(Store.fromDefaultSeed());
    }

    public BackendServer(Store store) {
        this.store = store;
        this.api = new Api(store, this);
    }

    /** Starts on 127.0.0.1 at the port (0 picks a free one). */
    public BackendServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Throwable t) {
                t.printStackTrace();
                reply(exchange, 500, "application/json; charset=utf-8",
                        gson.toJson(Api.map("code", "500", "message", String.valueOf(t))).getBytes(StandardCharsets.UTF_8));
            } finally {
                exchange.close();
            }
        });
        server.start();
        return this;
    }

    /** The base address, e.g. http://127.0.0.1:8088, for the property backend.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
            serveFile(ex, path);
            return;
        }
        byte[] raw = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Api.Call call = new Api.Call();
        call.baseUrl = url();
        call.body = new JsonObject();
        if (ex.getRequestURI().getRawQuery() != null) readForm(ex.getRequestURI().getRawQuery(), call.body);
        if (type.toLowerCase().startsWith("multipart/")) {
            for (Part p : multipart(raw, type)) {
                if (p.filename != null) call.files.add(p);
                else call.body.addProperty(p.name, new String(p.bytes, StandardCharsets.UTF_8));
            }
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            readForm(new String(raw, StandardCharsets.UTF_8), call.body);
        } else {
            readJson(new String(raw, StandardCharsets.UTF_8), call.body);
        }
        String session = cookie(ex, SESSION_COOKIE);
        synchronized (store) {
            String patientId = session == null ? null : store.sessions.get(session);
            call.patient = patientId == null ? null : store.patient(patientId);
        }
        Store.Request logged = new Store.Request();
        logged.method = ex.getRequestMethod();
        logged.path = path;
        logged.body = call.body;
        logged.patientId = call.patient == null ? null : call.patient.id;
        store.requests.add(logged);
        if ("".equals(store.outOfService.get(path))) {
            reply(ex, 502, "text/html", new byte[0]); // a gateway's error page with no body
            return;
        }

        Api.Route route = api.routes.get(path);
        Object out;
        int status = 200;
        if (route == null) {
            status = 404;
            out = Api.map("code", "404", "message", "接口不存在: " + path);
        } else if (store.outOfService.containsKey(path)) {
            out = Api.map("code", "500", "message", store.outOfService.get(path));
        } else if (route.needsSession && call.patient == null) {
            out = Api.map("code", "112", "message", "登录失效，请重新登录");
        } else {
            try {
                out = Api.map("code", "200", "message", "success", "data", route.handler.handle(call));
            } catch (Api.Fail f) {
                out = Api.map("code", f.code, "message", f.getMessage());
            }
        }
        if (call.newSession != null) {
            // A session cookie (no expiry): the app's CookieStore keeps only non-persistent cookies.
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + call.newSession + "; Path=/; HttpOnly");
        }
        reply(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String cookie(HttpExchange ex, String name) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return null;
    }

    private static void readForm(String form, JsonObject into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            into.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** An empty or non-object body (checkPatMsg sends "") adds nothing. */
    private static void readJson(String text, JsonObject into) {
        try {
            JsonElement e = new JsonParser().parse(text.trim().isEmpty() ? "{}" : text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) into.add(entry.getKey(), entry.getValue());
            }
        } catch (JsonParseException ignored) {
            // Not JSON: the handlers see an empty body and refuse what they need.
        }
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> multipart(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<>();
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundaryText = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] delimiter = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, ("\r\n--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1), headerEnd);
            if (headerEnd < 0 || next < 0) break;
            Part part = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring(13).trim();
                }
            }
            part.bytes = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
            parts.add(part);
            pos = next + 2;
        }
        return parts;
    }

    private static String attribute(String header, String name) {
        for (String item : header.split(";")) {
            String[] kv = item.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equalsIgnoreCase(name)) return kv[1].replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Keeps an uploaded file and answers its URLs ({imageUrl, imgAbbUrl}): an image gets a real
     * thumbnail (at most 200 px), anything else (voice) is its own thumbnail.
     */
    Object saveUpload(Api.Call c, Part part) {
        if (part == null || part.bytes == null || part.bytes.length == 0) throw new Api.Fail("400", "未收到文件");
        Store.StoredFile f = new Store.StoredFile();
        f.id = store.newId("f");
        f.name = (part.filename == null || part.filename.isEmpty() ? "file" : part.filename).replaceAll("[^A-Za-z0-9._-]", "_");
        f.contentType = part.contentType == null ? "application/octet-stream" : part.contentType;
        f.bytes = part.bytes;
        f.thumb = thumbnail(part.bytes);
        f.url = c.baseUrl + "/files/" + f.id + "/" + f.name;
        f.thumbUrl = f.thumb == null ? f.url : c.baseUrl + "/files/" + f.id + "/thumb/" + f.name;
        synchronized (store) {
            store.files.put(f.id, f);
        }
        return Api.map("imageUrl", f.url, "imgAbbUrl", f.thumbUrl);
    }

    private static byte[] thumbnail(byte[] bytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img == null) return null;
            double scale = Math.min(1.0, 200.0 / Math.max(img.getWidth(), img.getHeight()));
            int w = Math.max(1, (int) (img.getWidth() * scale)), h = Math.max(1, (int) (img.getHeight() * scale));
            BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = small.createGraphics();
            g.drawImage(img, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException | RuntimeException | LinkageError e) {
            // Not an image, or no image support in this JVM: the file is its own thumbnail.
            return null;
        }
    }

    /** GET /files/{id}/{name} or /files/{id}/thumb/{name} (uploads), or /files/{name} (update files). */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        String[] seg = path.split("/");
        Store.StoredFile f;
        synchronized (store) {
            f = seg.length > 2 ? store.files.get(seg[2]) : null;
            // /files/{name}: the update file a version names (findAppVersion's URL), a few bytes.
            for (Store.AppVersion v : store.appVersions) {
                if (f == null && seg.length == 3 && seg[2].equals(v.versionFiles)) {
                    f = new Store.StoredFile();
                    f.contentType = "application/vnd.android.package-archive";
                    f.bytes = ("stand-in " + v.versionFiles).getBytes(StandardCharsets.UTF_8);
                }
            }
        }
        boolean thumb = seg.length > 4 && "thumb".equals(seg[3]);
        if (f == null) {
            reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        } else if (thumb && f.thumb != null) {
            reply(ex, 200, "image/jpeg", f.thumb);
        } else {
            reply(ex, 200, f.contentType, f.bytes);
        }
    }

    /** Starts the backend on the given port (default 8088) until the process ends. */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        System.out.println("backend running at " + backend.url() + " (set -Dbackend.url=" + backend.url() + ")");
    }
}
