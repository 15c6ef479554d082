/*
 * Stand-in for Pushy's device registration service (a push server, which is not rebuilt here). A
 * plain HTTPS server on the JDK alone, on 127.0.0.1, answering only the two calls the Pushy SDK
 * makes when the app registers: it issues device tokens with their auth keys and confirms the
 * pairs it issued. It sends no pushes and speaks no MQTT.
 *
 *   POST /register      {app, appId, platform, androidId, sdk}   -> {"token":..., "auth":...}
 *   POST /devices/auth  {token, auth, androidId, sdk}             -> {"success":true} or
 *                                                                    {"success":false, "error":...}
 *
 * Run from the project root:  java stubs/server/PushServer.java
 * Settings (system properties): push.port (18443), push.keystore (stubs/server/push-stand-in.p12,
 * a self-signed certificate for IP 127.0.0.1), push.storepass (push-stand-in).
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushServer {
    public static final String KEYSTORE = "stubs/server/push-stand-in.p12";
    public static final String STOREPASS = "push-stand-in";

    /** The auth key of each device token issued. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer https;

    public static void main(String[] args) throws Exception {
        int port = Integer.getInteger("push.port", 18443);
        new PushServer().start(port, Paths.get(System.getProperty("push.keystore", KEYSTORE)),
                System.getProperty("push.storepass", STOREPASS));
        System.out.println("Push stand-in listening on https://127.0.0.1:" + port + "/");
    }

    /** The keystore that holds the certificate and its key; clients trust the same certificate. */
    public static KeyStore load(Path keystore, String storepass) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, storepass.toCharArray());
        }
        return keys;
    }

    public void start(int port, Path keystore, String storepass) throws IOException, GeneralSecurityException {
        KeyStore keys = load(keystore, storepass);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, storepass.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!exchange.getRequestMethod().equals("POST")
                    || !(path.equals("/register") || path.equals("/devices/auth"))) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            Map<String, String> body = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String issued = devices.get(body.getOrDefault("token", ""));
            String json;
            if (path.equals("/register")) {
                String token = hex(11);
                String auth = hex(32);
                devices.put(token, auth);
                json = "{\"token\":\"" + token + "\",\"auth\":\"" + auth + "\"}";
            } else if (issued != null && issued.equals(body.get("auth"))) {
                json = "{\"success\":true}";
            } else {
                json = "{\"success\":false,\"error\":\"Invalid device token or auth key\"}";
            }
            byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private String hex(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** The string and plain values of a flat JSON object, as the SDK writes it. */
    private static Map<String, String> parse(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))").matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return map;
    }
}
