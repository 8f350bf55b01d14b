// Stand-in for the cd-key server that ConvertSDK talks to (service.example), using only the JDK.
// Run: java stubs/CdkeyServer.java [port] [keys file]   (defaults 8080 and stubs/cdkeys.txt; a key a line: gameID channelID cdkey)
// It answers the two paths whatever host is asked, so the app reaches it with http.proxyHost=127.0.0.1, http.proxyPort=<port>.
// Redeemed keys are kept in memory while it runs.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CdkeyServer {
    static final String SALT = "SIGN_SALT_PLACEHOLDER"; // what ConvertSDK.convert signs with
    static final Set<String> keys = new HashSet<>(), redeemed = new HashSet<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/cdkeys.txt"))) {
            if (!line.isBlank()) keys.add(String.join(" ", line.trim().split("\\s+")));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // 1 when a key of that game and channel is left to redeem, else 0
        server.createContext("/cdkey/api_android_open.php", ex -> {
            Map<String, String> q = new HashMap<>();
            String query = ex.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            String prefix = q.get("gameid") + " " + q.get("channelid") + " ";
            reply(ex, keys.stream().anyMatch(k -> k.startsWith(prefix) && !redeemed.contains(k)) ? "1" : "0");
        });
        // 4 bad sign, 3 unknown key, 2 redeemed already, 1 redeemed now
        server.createContext("/cdkey/cdkey/cdkeyin.php", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String game = field(body, "gameID"), channel = field(body, "channelID"), cdkey = field(body, "cdkey");
            String key = game + " " + channel + " " + cdkey;
            reply(ex, !md5(game + channel + field(body, "device") + cdkey + SALT).equals(field(body, "sign")) ? "4"
                    : !keys.contains(key) ? "3" : !redeemed.add(key) ? "2" : "1");
        });
        server.start();
        System.out.println("CdkeyServer listening on 127.0.0.1:" + port);
    }

    /** The string value of a JSON member, wherever it is nested; null when absent or not a string. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void reply(HttpExchange ex, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        ex.getResponseBody().write(b);
        ex.close();
    }
}
