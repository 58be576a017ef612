// Stand-in for the ad servers that the game asks for banners (SOMA) and that SGNAds asks for ads
// (AdModa, AdMob): a plain HTTP server on this machine, not the real services. The game reaches it
// through the JVM settings http.proxyHost=127.0.0.1 and http.proxyPort=PORT, so the ad URLs in the
// code stay as they are.
// Start: java stubs/adserver/AdServer.java [PORT]   (8080 by default)
package adserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class AdServer implements HttpHandler {
    private static final String AD_TEXT = "Meltato Solitaire: three trucks, one deck, 1000 miles";
    private final byte[] banner = png(168, 32, new Color(0xFFCC00));
    private long lastUserId = 1000;
    private long lastAdId = 0;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new AdServer());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Ad server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String site = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.endsWith("/reqAd.jsp")) {
            send(exchange, "text/xml", somaAnswer(site, param(exchange, "user")).getBytes("UTF-8"));
        } else if (path.endsWith("/ads/fetch.php")) {
            // AdModa: fields split by '|'
            send(exchange, "text/plain",
                    ("1|" + site + "/banner.png|" + click(site) + "|" + AD_TEXT).getBytes("UTF-8"));
        } else if (path.endsWith("/ads/textfetch.php")) {
            send(exchange, "text/plain", ("1|" + click(site) + "|" + AD_TEXT).getBytes("UTF-8"));
        } else if (path.endsWith("/ad_source.php")) {
            // AdMob
            send(exchange, "text/html", ("<a href=\"" + click(site) + "\">" + AD_TEXT + "</a>").getBytes("UTF-8"));
        } else if (path.endsWith(".png")) {
            send(exchange, "image/png", banner);
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    /** The link of a new ad. */
    private synchronized String click(String site) {
        return site + "/click?ad=" + ++lastAdId;
    }

    /** A SOMA success answer with one image ad; a new user gets a new id. */
    private synchronized String somaAnswer(String site, String user) {
        String userId = user != null ? user : String.valueOf(++lastUserId);
        long adId = ++lastAdId;
        long now = System.currentTimeMillis();
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<response><status>success</status><user><id>" + userId + "</id></user><ads>"
                + "<ad id=\"" + adId + "\" type=\"IMG\" caching=\"false\">"
                + "<log-id>" + adId + "</log-id>"
                + "<valid start=\"" + now + "\" end=\"" + (now + 3600000) + "\" max=\"1\"/>"
                + "<link>" + site + "/banner.png</link>"
                + "<action type=\"LINK\" target=\"" + site + "/click?ad=" + adId + "\"/>"
                + "</ad></ads></response>";
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] png(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
