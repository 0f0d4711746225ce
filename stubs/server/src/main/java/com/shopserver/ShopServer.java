// Stand-in for the shop's back-end server: HTTP on loopback, one route per key of the app's URL config.
package com.shopserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.*;
import java.util.zip.*;

/**
 * The shop's server. The app's URL config (system property url.config, default src/main/res/xml/url_config.xml) gives
 * the port (in Host) and the path of every key; the seed data comes from shop.data (default stubs/server/data.json).
 * It also serves the product pages and pictures it names, the update file VersionCheck names and the payment SDK's
 * gateway (PayGateway).
 */
public final class ShopServer {
    private final HttpServer http;
    private final Map<String, String> routes = new HashMap<>();   // path -> key
    private final String base;
    private Shop shop;

    private ShopServer(int port) throws IOException {
        Element root = config();
        NodeList nodes = root.getElementsByTagName("Node");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element n = (Element) nodes.item(i);
            routes.put(URI.create(n.getAttribute("Url")).getPath(), n.getAttribute("Key"));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        URI host = URI.create(root.getAttribute("Host"));
        base = host.getScheme() + "://" + host.getHost() + ":" + http.getAddress().getPort();
        try {
            reset();
        } catch (RuntimeException e) {
            http.stop(0);
            throw e;
        }
        http.createContext("/", this::handle);
        http.start();
    }

    private static Element config() throws IOException {
        String path = System.getProperty("url.config", "src/main/res/xml/url_config.xml");
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("cannot read the URL config " + path, e);
        }
    }

    /** The port of the Host in the app's URL config. */
    public static int configuredPort() {
        try {
            return URI.create(config().getAttribute("Host")).getPort();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts a server on 127.0.0.1:port (0: any free port) with fresh state from the data file. */
    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For a run's entry point: uses the server already on the URL config's port, or starts one there; says which. */
    public static void startUnlessRunning(String who) {
        int port = configuredPort();
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            System.out.println("[" + who + "] using the server already on port " + port);
        } catch (IOException refused) {
            start(port);
            System.out.println("[" + who + "] started the back-end replacement on port " + port);
        }
    }

    /** Runs on the port of the app's URL config, or on the one given. */
    public static void main(String[] args) {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : configuredPort());
        System.out.println("[ShopServer] listening on " + s.base + "; login codes are printed here");
    }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    /** Back to the state of the data file. */
    public synchronized void reset() {
        try {
            shop = new Shop(new String(Files.readAllBytes(Paths.get(System.getProperty("shop.data", "stubs/server/data.json"))),
                    StandardCharsets.UTF_8), base);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The login code last sent to this mobile and not used yet, or null. */
    public synchronized String lastCode(String mobile) { String[] c = shop.codes.get(mobile); return c == null ? null : c[0]; }

    /** Crash reports received through LogSubmit (u, mobileModel, mobileBrand, deviceIMEI, content, v, time). */
    public synchronized List<Map<String, String>> crashReports() { return new ArrayList<>(shop.crashReports); }

    /** Feedback received through FeedBack (u, title, content, v, mac, time). */
    public synchronized List<Map<String, String>> feedbacks() { return new ArrayList<>(shop.feedback); }

    /** Moves the server's clock on, e.g. past the pay deadline of unpaid orders. */
    public synchronized void advanceClock(long seconds) { shop.clockOffset += seconds * 1000; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), key = routes.get(path), page = null;
            if (key != null || path.equals(PayGateway.PATH)) {
                Map<String, String> params = new HashMap<>();
                parse(ex.getRequestURI().getRawQuery(), params);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
                parse(body.toString("UTF-8"), params);
                JSONObject reply;
                if (key == null) reply = PayGateway.answer(params);
                else synchronized (this) { reply = shop.call(key, params); }
                send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.matches("/product/\\d+\\.html")) synchronized (this) { page = productPage(path.substring(9, path.length() - 5)); }
            if (page != null) send(ex, 200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
            else if (path.matches("/img/(product|banner)/\\d+\\.png")) send(ex, 200, "image/png", png(path.hashCode()));
            else if (path.equals("/download/" + shop.data.version.getString("file")))
                send(ex, 200, "application/vnd.android.package-archive", updateFile());
            else send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Form or query text as Volley sends it: UTF-8, URL-encoded, '+' for space. */
    private static void parse(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private String productPage(String id) {
        Shop.Product p = shop.products.get(id);
        if (p == null) return null;
        String name = p.name.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + name + "</title></head><body><img src=\"" + base + "/img/product/" + p.id + ".png\" style=\"width:100%\"><h2>"
                + name + "</h2><p>规格：" + p.spec + "</p><p>" + p.desc.replace("&", "&amp;").replace("<", "&lt;") + "</p></body></html>";
    }

    /** A 240x240 picture, a light disc on a colour taken from the path, as PNG. */
    static byte[] png(int seed) throws IOException {
        ByteArrayOutputStream idat = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            for (int y = 0; y < 240; y++) {
                z.write(0);
                for (int x = 0; x < 240; x++)
                    for (int c = 0; c < 3; c++)
                        z.write((x - 120) * (x - 120) + (y - 120) * (y - 120) < 4900 ? 240 : 80 + ((seed >> (8 * c)) & 0x7f));
            }
        }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(240).putInt(240).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        out.write(ByteBuffer.allocate(8).putInt(data.length).put(type.getBytes(StandardCharsets.US_ASCII)).array());
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** The update package VersionCheck names: a zip holding the current version's release notes. */
    private byte[] updateFile() throws IOException {
        JSONObject v = shop.data.version;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("release-notes.txt"));
            zip.write((v.getString("versionName") + " (" + v.getString("versionCode") + ")\n" + v.getString("remark") + "\n")
                    .getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }
}
