package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the game's servers, which cannot be had: app-server.example (code redemption
 * neko_aikotoba.php, feedback neko_enquete.php, today's code neko_daily.php, view counters
 * add_counter.php), ads.example (other-apps list get_appadv_url.php, icons, campaign
 * get_camadv_url.php, campaign images), www.flyer-host.example (flyer list ex_flyer.html) and
 * www.company.example (legal notice tokushou.html). One HTTP server on 127.0.0.1 (port 80, as the
 * code's URLs name none; stubs/hosts points those hosts here) parses each request and answers in
 * the comma-ended format the game's parsers read, from the data file the run gives it (format in
 * stubs/server/data.txt). Feedback and view counts are kept in memory while it runs.
 */
public final class GameServer {

    private final List<String[]> codes = new ArrayList<>(), dailies = new ArrayList<>(), apps = new ArrayList<>(),
            campaigns = new ArrayList<>(), flyers = new ArrayList<>();
    private final Map<String, int[]> images = new HashMap<>();
    private final List<String> notice = new ArrayList<>(), broken = new ArrayList<>();
    /** Each feedback received: {ver, sn, gn, name, mes}. */
    public final List<String[]> feedback = Collections.synchronizedList(new ArrayList<>());
    /** View counts by "kind/id". */
    public final Map<String, Integer> counters = new ConcurrentHashMap<>();
    private HttpServer http;

    public GameServer(Path data) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            n++;
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] w = line.split("\\s+");
            // The text fields come last and keep their spaces; no field may hold the separator.
            if (line.contains(",")) throw new IOException(data + ":" + n + ": a comma would break the reply");
            switch (w[0]) {
                case "code": codes.add(fields(w, 7, data, n)); break;
                case "daily": dailies.add(fields(w, 6, data, n)); break;
                case "app": apps.add(fields(w, 4, data, n)); break;
                case "campaign": campaigns.add(fields(w, 4, data, n));
                    // the game reads a first number under 100 as an app count, 900 and up as none
                    if (!w[1].matches("[1-8]\\d\\d")) throw new IOException(data + ":" + n + ": campaign id not 100..899");
                    break;
                case "flyer": flyers.add(fields(w, 6, data, n)); break;
                case "image": String[] i = fields(w, 4, data, n);
                    images.put(i[1], new int[] { Integer.parseInt(i[2]), Integer.parseInt(i[3]) }); break;
                case "notice": notice.add(line.substring(6).trim()); break;
                case "broken": broken.add(fields(w, 2, data, n)[1]); break;
                default: throw new IOException(data + ":" + n + ": unknown entry " + w[0]);
            }
        }
    }

    /** The line's first count-1 words, then the rest of the line as the last field. */
    private static String[] fields(String[] w, int count, Path data, int n) throws IOException {
        if (w.length < count) throw new IOException(data + ":" + n + ": " + w[0] + " needs " + (count - 1) + " fields");
        String[] f = java.util.Arrays.copyOf(w, count);
        f[count - 1] = String.join(" ", java.util.Arrays.copyOfRange(w, count - 1, w.length));
        return f;
    }

    /** Listens on host:port; throws java.net.BindException when something already does. */
    public void start(String host, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(host, port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes(); // the game's POSTs carry an empty form
        }
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String file = path.substring(path.lastIndexOf('/') + 1);
        String type = "text/plain; charset=UTF-8";
        Object reply = null;
        switch (host + path) {
            case "app-server.example/app/nekoatsume/neko_aikotoba.php": reply = redeem(q.get("aiko")); break;
            case "app-server.example/app/nekoatsume/neko_enquete.php": reply = enquete(q); break;
            case "app-server.example/app/nekoatsume/neko_daily.php": reply = daily(); break;
            case "app-server.example/app/nekoatsume/add_counter.php": reply = count(q); break;
            case "ads.example/app/appadv/get_appadv_url.php": reply = appList(q); break;
            case "ads.example/app/nekoatsume/get_camadv_url.php": reply = campaign(); break;
            case "www.flyer-host.example/app/ex_extra/ex_flyer.html": reply = flyerList(); break;
            case "www.company.example/info/tokushou.html":
                type = "text/html; charset=UTF-8";
                reply = notice.isEmpty() ? null : "<html><body><p>" + String.join("</p><p>", notice) + "</p></body></html>";
                break;
            default:
                // icon/<name>.png and campaign/<id>.png, generated at the size the data gives
                String name = path.startsWith("/app/appadv/") && path.endsWith(".png")
                        ? path.substring(12, path.length() - 4) : null;
                if (host.equals("ads.example") && images.containsKey(name)) {
                    type = "image/png";
                    reply = png(name, images.get(name));
                }
        }
        if (reply instanceof String && broken.contains(file)) {
            String s = (String) reply; // the fault the data asks for: the last comma goes missing
            reply = s.endsWith(",") ? s.substring(0, s.length() - 1) : s;
        }
        byte[] body = reply == null ? "not found".getBytes(StandardCharsets.UTF_8)
                : reply instanceof byte[] ? (byte[]) reply : ((String) reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : type);
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's fields, percent-decoded as UTF-8 ("+" stays a plus sign, as the game sends it). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(k, URLDecoder.decode(v.replace("+", "%2B"), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                q.put(k, v);
            }
        }
        return q;
    }

    /** The daily entry for today: the entries take turns, one a day. */
    private String[] today() {
        return dailies.isEmpty() ? null : dailies.get((int) Math.floorMod(LocalDate.now().toEpochDay(), (long) dailies.size()));
    }

    /**
     * 0 for a code it does not hold; today's daily code gives 2,day,points,items (the game refuses
     * it when day equals the day it last took one); a code gives 1,message,points,items,id,level.
     */
    private String redeem(String aiko) {
        if (aiko == null) return "0,";
        String[] d = today();
        if (d != null && d[1].equals(aiko)) {
            return "2," + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "," + d[2] + "," + d[3] + ",";
        }
        for (String[] c : codes) {
            if (c[1].equals(aiko)) return "1," + c[2] + "," + c[3] + "," + c[4] + "," + c[5] + "," + c[6] + ",";
        }
        return "0,";
    }

    /** Records the feedback; 0 = sent, 1 = no message to record. */
    private String enquete(Map<String, String> q) {
        String mes = q.get("mes");
        if (mes == null || mes.isEmpty()) return "1,";
        feedback.add(new String[] { q.get("ver"), q.get("sn"), q.get("gn"), q.get("name"), mes });
        System.out.println("[server] feedback from " + q.get("name") + ": " + mes);
        return "0,";
    }

    /** 1,code,overlay,message for today's code, or 0 when there is none. */
    private String daily() {
        String[] d = today();
        return d == null ? "0," : "1," + d[1] + "," + d[4] + "," + d[5] + ",";
    }

    /** Counts one view of kind/id and answers the new count; 0 when the request names no kind or id. */
    private String count(Map<String, String> q) {
        String kind = q.get("kind"), id = q.get("id");
        if (kind == null || kind.isEmpty() || id == null || !id.matches("-?\\d+")) return "0,";
        return counters.merge(kind + "/" + id, 1, Integer::sum) + ",";
    }

    /** N,(id,icon,link,)xN: at most getlimit apps, the asking app (app=) left out. */
    private String appList(Map<String, String> q) {
        int limit = 16;
        try {
            limit = Math.min(limit, Integer.parseInt(q.getOrDefault("getlimit", "16")));
        } catch (NumberFormatException e) {
            // no usable limit: the whole list, up to what the game holds
        }
        StringBuilder list = new StringBuilder();
        int n = 0;
        for (String[] a : apps) {
            if (n >= limit) break;
            if (a[2].equals(q.get("app"))) continue;
            list.append(a[1]).append(',').append(a[2]).append(',').append(a[3]).append(',');
            n++;
        }
        return n + "," + list;
    }

    /** id,percent,link for the first campaign, or 999 (none). */
    private String campaign() {
        if (campaigns.isEmpty()) return "999,";
        String[] c = campaigns.get(0);
        return c[1] + "," + c[2] + "," + c[3] + ",";
    }

    /** N,(bonusId,weight,adId,text,url,)xN. */
    private String flyerList() {
        StringBuilder s = new StringBuilder().append(flyers.size()).append(',');
        for (String[] f : flyers) {
            s.append(f[1]).append(',').append(f[2]).append(',').append(f[3]).append(',').append(f[5]).append(',')
                    .append(f[4]).append(',');
        }
        return s.toString();
    }

    /** A plain picture of the given size, its colour taken from its name. */
    private static byte[] png(String name, int[] size) throws IOException {
        BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() | 0xFF000000));
        g.fillRect(0, 0, size[0], size[1]);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, size[0] - 1, size[1] - 1);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Runs the stand-in on its own: GameServer [data file] [port]. */
    public static void main(String[] args) throws IOException {
        GameServer s = new GameServer(Path.of(args.length > 0 ? args[0] : "stubs/server/data.txt"));
        s.start("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("[server] listening on 127.0.0.1:" + (args.length > 1 ? args[1] : "80"));
    }
}
