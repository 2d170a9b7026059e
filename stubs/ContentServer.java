/*
 * Stand-in for the content API at string/server_url, which can't be had here. It serves the
 * answers that caronte.Api reads, computed from a data file of records that is read again at every
 * request, and the files of stubs/files under /files/ (the covers).
 *
 * Data file: a JSON object with an array of records per table; each record has "id", "createdAt",
 * "updatedAt" (yyyy-MM-dd'T'HH:mm:ss.SSS'Z') and its fields. A table's updatedAt is its latest
 * record's.
 *
 *   GET {base}tables?tableNames=A&tableNames=B  {"tables":[{"name","updatedAt"}]}
 *   GET {base}records?tableName=T               {"records":[{"id","updatedAt"}]}
 *   GET {base}record?id=ID                       the record; 404 and an errorCode if unknown
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {

    /** The port and path of string/server_url. */
    public static final int PORT = 18089;
    private static final String BASE = "/api/";
    private static final Path FILES = Paths.get("stubs", "files");

    private final Path dataFile;
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    public ContentServer(Path dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext(BASE, this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The API requests served so far, as path and query. */
    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    private void api(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(BASE.length());
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (this) {
            requests.add(name + "?" + query);
        }
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
            List<String> values = values(query);
            JSONObject answer;
            if ("tables".equals(name)) {
                answer = new JSONObject().put("tables", tables(data, values));
            } else if ("records".equals(name)) {
                answer = new JSONObject().put("records", records(data.optJSONArray(values.get(0))));
            } else if ("record".equals(name)) {
                answer = record(data, values.get(0));
            } else {
                answer = null;
            }
            if (answer == null) {
                send(exchange, 404, "application/json", "{\"errorCode\":404}".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Each named table that has records, with its latest record's time. */
    private static JSONArray tables(JSONObject data, List<String> tableNames) throws JSONException {
        JSONArray tables = new JSONArray();
        for (String tableName : tableNames) {
            JSONArray records = data.optJSONArray(tableName);
            String updatedAt = null;
            for (int i = 0; records != null && i < records.length(); i++) {
                String time = records.getJSONObject(i).getString("updatedAt");
                // The fixed-width time format orders as text does.
                if (updatedAt == null || time.compareTo(updatedAt) > 0) {
                    updatedAt = time;
                }
            }
            if (updatedAt != null) {
                tables.put(new JSONObject().put("name", tableName).put("updatedAt", updatedAt));
            }
        }
        return tables;
    }

    private static JSONArray records(JSONArray records) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; records != null && i < records.length(); i++) {
            JSONObject record = records.getJSONObject(i);
            list.put(new JSONObject().put("id", record.getString("id")).put("updatedAt", record.getString("updatedAt")));
        }
        return list;
    }

    private static JSONObject record(JSONObject data, String id) throws JSONException {
        JSONArray tableNames = data.names();
        for (int t = 0; tableNames != null && t < tableNames.length(); t++) {
            JSONArray records = data.getJSONArray(tableNames.getString(t));
            for (int i = 0; i < records.length(); i++) {
                if (id.equals(records.getJSONObject(i).getString("id"))) {
                    return records.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static List<String> values(String query) throws IOException {
        List<String> values = new ArrayList<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            values.add(URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
        }
        return values;
    }

    private void file(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (file.startsWith(FILES) && Files.isRegularFile(file)) {
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
