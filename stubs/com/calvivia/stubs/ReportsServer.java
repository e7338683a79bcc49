/*
 * Every request goes through handle, which drops paths listed in failing without an answer and
 * routes the rest by path to builders. These builders read tab-separated tables from dataDir and
 * return JSON text. A RuntimeException becomes a 500 and an unknown path a 404, while refusals
 * still answer 200 with success 0. Accepted uploads are appended to reports and feedback, which
 * tests read from other threads. storeHold delays the store page, and storeReads rises only after
 * that page has been sent.
 */
package com.calvivia.stubs;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the reports server, which can't be had here: a small HTTP server on 127.0.0.1,
 * JDK only, serving the endpoints the app calls from the sample data in stubs/data (users, coach
 * areas, the feedback pages of each branch) and keeping what the app uploads (reports with their
 * images, feedback answers) in memory. It also serves the store page that the update check reads.
 */
public class ReportsServer {

    /** One uploaded report: its form fields and its files by field name. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
    }

    private static final String SEPARATOR = "@!#!@";
    private static ReportsServer forApp;

    public final List<Upload> reports = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    /** The version the store page shows. */
    public volatile String storeVersion = "1.7";
    /** While set, the store page answers only once this is counted down (10 s at most). */
    public volatile CountDownLatch storeHold;
    /** How many store pages were served. */
    public final AtomicInteger storeReads = new AtomicInteger();
    /** Paths whose requests are dropped unanswered, as by a network in trouble. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();

    private final Path dataDir;
    private final HttpServer server;

    public ReportsServer(Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once for this JVM and points the app's address settings at it.
     */
    public static synchronized ReportsServer startForApp() throws IOException {
        if (forApp == null) {
            forApp = new ReportsServer(Paths.get("stubs", "data"));
            System.setProperty("calvivia.root_url", forApp.url("/api/"));
            System.setProperty("calvivia.store_url", forApp.url("/store"));
        }
        return forApp;
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String answer;
        String type = "application/json";
        if (failing.contains(path)) {
            exchange.close();
            return;
        }
        try {
            switch (path) {
                case "/api/getemployeeid.php":
                    answer = login(form(body));
                    break;
                case "/api/getcoacharea.php":
                    List<Map<String, String>> areas = table("coach_areas.tsv");
                    answer = areas.isEmpty() ? failure("No coach area found") : success("Coach areas", "data", new ArrayList<Object>(areas));
                    break;
                case "/api/getPagesContent.php":
                    answer = pages(form(body).get("branchId"));
                    break;
                case "/api/savereportdata.php":
                    answer = saveReport(multipart(body, contentType));
                    break;
                case "/api/savefeedback.php":
                    answer = saveFeedback(form(body));
                    break;
                case "/store":
                    awaitStoreHold();
                    answer = new String(Files.readAllBytes(dataDir.resolve("store.html")), StandardCharsets.UTF_8)
                            .replace("{version}", storeVersion);
                    type = "text/html";
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found");
                    return;
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        send(exchange, 200, type + "; charset=utf-8", answer);
        if (path.equals("/store")) {
            storeReads.incrementAndGet();
        }
    }

    private void awaitStoreHold() {
        CountDownLatch hold = storeHold;
        try {
            if (hold != null) {
                hold.await(10, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private String login(Map<String, String> params) throws IOException {
        String usertype = params.get("usertype");
        for (Map<String, String> user : table("users.tsv")) {
            if (user.get("userRandId").equals(params.get("userid")) && user.get("usertype").equals(usertype)) {
                List<Object> data = new ArrayList<>();
                data.add(user);
                return success("Login successful", "data", data);
            }
        }
        return failure("Invalid " + usertype + " id");
    }

    /**
     * The pages of a branch, each with its content groups and their ratings, nested as the app
     * reads them.
     */
    private String pages(String branchId) throws IOException {
        List<Object> pages = new ArrayList<>();
        for (Map<String, String> page : table("pages.tsv")) {
            if (!page.get("branchID").equals(branchId)) {
                continue;
            }
            Map<String, Object> out = new LinkedHashMap<>(page);
            out.remove("branchID");
            List<Object> contents = new ArrayList<>();
            for (Map<String, String> content : table("page_content.tsv")) {
                if (content.get("pid").equals(page.get("pid"))) {
                    Map<String, Object> group = new LinkedHashMap<>(content);
                    group.remove("pid");
                    List<Object> ratings = new ArrayList<>();
                    for (Map<String, String> rating : table("page_ratings.tsv")) {
                        if (rating.get("pageConId").equals(content.get("pageConId"))) {
                            Map<String, Object> r = new LinkedHashMap<>(rating);
                            r.remove("pageConId");
                            ratings.add(r);
                        }
                    }
                    group.put("pageRatings", ratings);
                    contents.add(group);
                }
            }
            out.put("pageContent", contents);
            pages.add(out);
        }
        if (pages.isEmpty()) {
            return failure("No feedback pages for this branch");
        }
        Map<String, Object> industry = new LinkedHashMap<>();
        industry.put("pages", pages);
        List<Object> industries = new ArrayList<>();
        industries.add(industry);
        return success("Pages loaded", "beatle_industry", industries);
    }

    private String saveReport(Upload upload) throws IOException {
        boolean knownEmployee = false;
        for (Map<String, String> user : table("users.tsv")) {
            knownEmployee |= user.get("userid").equals(upload.fields.get("empid")) && user.get("usertype").equals("employee");
        }
        if (!knownEmployee) {
            return failure("Unknown employee");
        }
        if (isEmpty(upload.fields.get("tokenid")) || isEmpty(upload.fields.get("photoToken"))) {
            return failure("Report token missing");
        }
        if (upload.files.isEmpty()) {
            return failure("No picture received");
        }
        reports.add(upload);
        return success("Report saved", null, null);
    }

    /**
     * Takes both forms the app sends: the online one with every answer in values[i] as
     * "pageId@!#!@pageConId@!#!@answer", and the sync one with pageid, pageConid and values.
     */
    private String saveFeedback(Map<String, String> params) {
        if (isEmpty(params.get("reportToken"))) {
            return failure("Report token missing");
        }
        List<String[]> answers = new ArrayList<>();
        for (int i = 0; params.containsKey("values[" + i + "]"); i++) {
            String[] parts = params.get("values[" + i + "]").split(SEPARATOR, 3);
            if (parts.length != 3) {
                return failure("Malformed answer " + i);
            }
            answers.add(parts);
        }
        if (params.containsKey("values")) {
            answers.add(new String[]{params.get("pageid"), params.get("pageConid"), params.get("values")});
        }
        if (answers.isEmpty()) {
            return failure("No answer received");
        }
        for (String[] answer : answers) {
            Map<String, String> row = new LinkedHashMap<>(params);
            row.keySet().removeIf(key -> key.startsWith("values"));
            row.put("pageid", answer[0]);
            row.put("pageConid", answer[1]);
            row.put("value", answer[2]);
            feedback.add(row);
        }
        return success("Feedback saved", null, null);
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty() || value.equals("null");
    }

    /** Rows of a tab-separated data file, keyed by its header line. */
    private List<Map<String, String>> table(String name) throws IOException {
        List<String> lines = Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8);
        String[] header = lines.get(0).split("\t");
        List<Map<String, String>> rows = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            if (line.isEmpty()) {
                continue;
            }
            String[] cells = line.split("\t", -1);
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < header.length; i++) {
                row.put(header[i], i < cells.length ? cells[i] : "");
            }
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** Splits a multipart/form-data body into its text fields and its files. */
    private static Upload multipart(byte[] body, String contentType) {
        Upload upload = new Upload();
        int at = contentType.indexOf("boundary=");
        if (at < 0) {
            return upload;
        }
        String boundary = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (attribute(headers, "filename") != null) {
                upload.files.put(name, bytes);
            } else {
                upload.fields.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int start = headers.indexOf(marker);
        if (start < 0) {
            return null;
        }
        start += marker.length();
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static String success(String message, String key, List<Object> data) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 1);
        out.put("message", message);
        if (key != null) {
            out.put(key, data);
        }
        return json(out);
    }

    private static String failure(String message) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", 0);
        out.put("message", message);
        return json(out);
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            String comma = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(comma).append(json(String.valueOf(entry.getKey()))).append(':').append(json(entry.getValue()));
                comma = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String comma = "";
            for (Object item : (List<?>) value) {
                out.append(comma).append(json(item));
                comma = ",";
            }
            out.append(']');
        } else if (value instanceof Number) {
            out.append(value);
        } else {
            out.append('"');
            for (char c : String.valueOf(value).toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
