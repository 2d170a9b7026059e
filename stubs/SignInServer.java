/*
 * Stand-in for the sign-in service (login_json.php and the device registry), which can't be had
 * here. It checks the e-mail and password against the accounts it is given at start, answers each
 * account's state, and counts each user's devices against a limit. No account is built in.
 *
 * The app's URLs stay as they are: the JVM's http.proxyHost and http.proxyPort point them here, and
 * the server routes the proxy-form request by its path.
 *
 * Accounts file: one account a line, "e-mail,password,state", the state being one of the strings
 * that the app reads ("utente ha rinnovato", "non abilitato", "non ha rinnovato").
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignInServer {

    static final String UNKNOWN_USER = "utente non trovato";

    private final Map<String, String[]> accounts = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    private final int deviceLimit;
    private final HttpServer server;
    private volatile int delayMillis;
    private volatile int logins;

    /** Listens on 127.0.0.1 at the given port (0 for any free one). */
    public SignInServer(Path accountsFile, int deviceLimit, int port) throws IOException {
        List<String> lines = Files.readAllLines(accountsFile, StandardCharsets.UTF_8);
        for (String line : lines) {
            String[] account = line.split(",", 3);
            if (account.length == 3) {
                accounts.put(account[0].trim(), new String[] { account[1].trim(), account[2].trim() });
            }
        }
        this.deviceLimit = deviceLimit;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/nuovo/login_json.php", this::login);
        server.createContext("/ApiRegistry/register", this::register);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Sends the app's http requests here, as a proxy would take them. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    /** Makes each login answer wait this long, as over a slow network. */
    public void setDelay(int millis) {
        delayMillis = millis;
    }

    /** How many login requests have come. */
    public int getLogins() {
        return logins;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void login(HttpExchange exchange) throws IOException {
        logins++;
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Map<String, String> query = query(exchange);
        String[] account = accounts.get(query.get("utenti_username"));
        String state = account != null && account[0].equals(query.get("utenti_password")) ? account[1] : UNKNOWN_USER;
        send(exchange, "{\"login_asaps\":{\"controllo\":\"" + state + "\"}}");
    }

    /** A known device answers 1; a new one is registered, or refused with 0 past the limit. */
    private synchronized void register(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        Set<String> ids = devices.computeIfAbsent(query.get("user"), user -> new HashSet<>());
        String id = query.get("id");
        boolean accepted = ids.contains(id) || ids.size() < deviceLimit;
        if (accepted) {
            ids.add(id);
        }
        send(exchange, "{\"code\":" + (accepted ? 1 : 0) + "}");
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "utf-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "utf-8") : "");
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
