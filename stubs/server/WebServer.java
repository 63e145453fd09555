// Stand-in for the game's web server, which is not part of this project. The app's URLs stay as they are:
// point the JVM's http.proxyHost and http.proxyPort at it, and it routes the full URLs by path.
// GET /winphone/facebookLoginAdapter.php?access_token=TOKEN: a profile made from TOKEN, or an `err` without one.
// POST /okey_oyna/face_androidhandler.php, form body faceinfo=JSON&hash=HASH: a session hash when HASH is md5 four
// times over the JSON's id, else FAIL.
// Run on its own: java server.WebServer PORT
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServer implements Closeable {
    private static final Pattern JSON_ID = Pattern.compile("\"id\"\\s*:\\s*\"?([^\",}]*)");
    private final HttpServer server;

    public WebServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/winphone/facebookLoginAdapter.php", exchange -> {
            String token = field(exchange.getRequestURI().getRawQuery(), "access_token");
            if (token.isEmpty()) {
                respond(exchange, "{\"err\":\"Oturum bilgisi bulunamadi\"}");
                return;
            }
            String id = new BigInteger(md5(token).substring(0, 12), 16).toString();
            respond(exchange, "{\"id\":\"" + id + "\",\"first_name\":\"Oyuncu\",\"last_name\":\"" + id.substring(id.length() - 4)
                    + "\",\"pass\":\"" + md5("pass:" + token) + "\"}");
        });
        server.createContext("/okey_oyna/face_androidhandler.php", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher id = JSON_ID.matcher(field(body, "faceinfo"));
            boolean valid = id.find() && field(body, "hash").trim().equals(md5(md5(md5(md5(id.group(1).trim())))));
            respond(exchange, valid ? md5("session:" + id.group(1)) : "FAIL");
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The decoded value of NAME in url-encoded PAIRS (a query or a form body), or "". */
    private static String field(String pairs, String name) {
        for (String pair : pairs == null ? new String[0] : pairs.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void respond(HttpExchange exchange, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println("web server on port " + new WebServer(Integer.parseInt(args[0])).getPort());
    }
}
