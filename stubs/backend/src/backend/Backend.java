// Stand-in for the app's web API server: HTTPS on port 443 for the API host, the probe hosts and the file host of stubs/hosts, and the tests' controls.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

import org.json.JSONObject;

public final class Backend implements HttpHandler {

    private static final String API = "/ws_bemobile/api/", BASE = "https://www.backend.example";
    private static HttpsServer server;
    /** When set, TLS handshakes show the key store's second key pair ("other"), which the app's pin does not hold. */
    private static volatile boolean otherKey;
    private final Api api;

    private Backend(Api api) {
        this.api = api;
    }

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so a port 443
     * that already answers means another loader started it: then nothing is done.
     */
    public static synchronized void start() {
        if (server != null || answers()) {
            return;
        }
        try {
            Path dir = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
            char[] pass = "changeit".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = Files.newInputStream(dir.resolve("backend.p12"))) {
                keys.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, pass);
            // The first TLS provider: under Robolectric that is Conscrypt, which leaves the JDK's own unusable.
            SSLContext tls = SSLContext.getInstance("TLS");
            X509KeyManager own = (X509KeyManager) kmf.getKeyManagers()[0];
            tls.init(new KeyManager[] {new X509ExtendedKeyManager() {
                @Override
                public String chooseEngineServerAlias(String type, Principal[] issuers, SSLEngine engine) {
                    return "RSA".equals(type) ? (otherKey ? "other" : "backend") : null;
                }

                @Override
                public String chooseServerAlias(String type, Principal[] issuers, Socket socket) {
                    return chooseEngineServerAlias(type, issuers, null);
                }

                @Override
                public String[] getServerAliases(String type, Principal[] issuers) {
                    return own.getServerAliases(type, issuers);
                }

                @Override
                public X509Certificate[] getCertificateChain(String alias) {
                    return own.getCertificateChain(alias);
                }

                @Override
                public PrivateKey getPrivateKey(String alias) {
                    return own.getPrivateKey(alias);
                }

                @Override
                public String[] getClientAliases(String type, Principal[] issuers) {
                    return null;
                }

                @Override
                public String chooseClientAlias(String[] type, Principal[] issuers, Socket socket) {
                    return null;
                }
            }}, null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(tls));
            s.createContext("/", new Backend(new Api(dir)));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Puts the running server's data back to seed.json, drops every token and shows its own key again. */
    public static void reset() {
        control("POST", "/stub/reset", null);
    }

    /** Expires every access token issued so far (and every refresh token when {@code refreshToo}). */
    public static void expireTokens(boolean refreshToo) {
        control("POST", "/stub/expire?refresh=" + refreshToo, null);
    }

    /** From now until the next reset, the server shows another key pair than the app's pinned one. */
    public static void otherKey() {
        control("POST", "/stub/otherKey", null);
    }

    /** Sets the newest app version the server reports (EstaActivo's versionBemobile) until the next reset. */
    public static void version(String version) {
        control("POST", "/stub/version?v=" + version, null);
    }

    /** The running server's whole data: seed plus what the calls changed or stored. */
    public static JSONObject state() {
        return control("GET", "/stub/state", null);
    }

    /** Logs in through Authenticate; returns its result (accessToken, refreshToken, userID, ...). */
    public static JSONObject login(String prefixAndUser, String password) {
        try {
            JSONObject body = new JSONObject().put("prefixAndUser", prefixAndUser).put("password", password);
            return control("POST", API + "Authenticate", body).getJSONObject("result");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 1000);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static JSONObject control(String method, String path, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
            c.setRequestMethod(method);
            c.setDoOutput(body != null || method.equals("POST"));
            if (c.getDoOutput()) {
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(String.valueOf(body == null ? "{}" : body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = c.getResponseCode();
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                if (status != 200) {
                    throw new IllegalStateException(method + " " + path + ": " + status + " " + text);
                }
                return new JSONObject(text);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            if (path.startsWith(API)) {
                List<String> seg = new ArrayList<>(Arrays.asList(path.substring(API.length()).split("/")));
                out = api.call(seg.remove(0), seg, request(ex, body, query)).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stub/state")) {
                out = api.state().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/stub/reset") || path.equals("/stub/expire") || path.equals("/stub/otherKey")
                    || path.equals("/stub/version")) {
                if (path.endsWith("reset")) {
                    otherKey = false;
                    api.reset();
                } else if (path.endsWith("otherKey")) {
                    otherKey = true;
                } else if (path.endsWith("version")) {
                    api.version(query.get("v"));
                } else {
                    api.expire("true".equals(query.get("refresh")));
                }
                out = "{\"success\": true, \"result\": {}}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/")) {
                // The pinned probes: any 2xx over TLS passes.
                out = "{\"success\": true, \"result\": {}}".getBytes(StandardCharsets.UTF_8);
            } else {
                // Direct downloads (a type-2 notification's PDF): the URL without its query names the file.
                String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
                out = api.download("https://" + host + path);
                if (out == null) {
                    throw new Api.Fail(404, "Archivo no encontrado");
                }
                type = Api.mime(path);
            }
        } catch (Api.Fail f) {
            status = f.status;
            out = error(String.valueOf(f.status), f.getMessage());
        } catch (Exception e) {
            status = 500;
            out = error("500", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static byte[] error(String code, String message) {
        try {
            return new JSONObject().put("success", false).put("error", new JSONObject().put("code", code).put("message", message))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Fields of a JSON body (whatever the Content-Type says), a form body or a multipart body. */
    private static Api.Req request(HttpExchange ex, byte[] body, Map<String, String> query) throws Exception {
        Api.Req r = new Api.Req();
        r.query = query;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            r.bearer = auth.substring(7).trim();
        }
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            r.in = new JSONObject(text);
        } else if (contentType.startsWith("multipart/")) {
            multipart(r, body, contentType.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
        } else {
            for (Map.Entry<String, String> e : form(text).entrySet()) {
                r.in.put(e.getKey(), e.getValue());
            }
        }
        return r;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<>();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    /** Text parts and file names are UTF-8; the file's bytes are kept as sent. */
    private static void multipart(Api.Req r, byte[] body, String boundary) throws Exception {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h), data = part.substring(h + 4);
            if (data.endsWith("\r\n")) {
                data = data.substring(0, data.length() - 2);
            }
            String name = attr(head, "; name"), file = utf8(attr(head, "filename"));
            if (file == null) {
                r.in.put(name, utf8(data));
            } else {
                r.fileName = file;
                r.fileType = attr(head, "Content-Type");
                r.file = data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
    }

    private static String utf8(String latin1) {
        return latin1 == null ? null : new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(Pattern.quote(key) + "(?:=\"([^\"]*)\"|: *([^\\r\\n]*))", Pattern.CASE_INSENSITIVE).matcher(head);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2).trim()) : null;
    }
}
