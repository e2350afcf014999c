package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for every server the app reaches by a fixed host name: click statistics (cc and
 * alpha-cc hosts), log upload, ACE statistics, the recommendation server (RecommendApp), the notice server and the terms page. The hosts file
 * src/test/hosts, given to the test JVM with -Djdk.net.hosts.file, maps those names to 127.0.0.1,
 * where this one HTTP server listens on port 80.
 *
 * DATA FOLDER CONVENTION: a request for http://HOST/PATH?QUERY is answered with the file
 * stubs/data/HOST/PATH (path relative to the project folder, the working folder of the tests).
 * HOST is the request's Host header without port; the QUERY is ignored for the lookup. A request
 * whose file does not exist (or names a folder) gets 200 with an empty body on the statistics and
 * log hosts (their answer to any path), 404 on the others. Content type follows the file's extension (.html .json .xml .png;
 * others application/octet-stream). Example: stubs/data/policy.guanjie.example/terms.html is
 * http://policy.guanjie.example/terms.html.
 *
 * Every request is recorded (method, host, path with query, headers, body) in arrival order:
 * requests(), find(host, pathPrefix), await(host, pathPrefix, timeoutMillis), clear().
 * start() is idempotent; it fails when another process holds port 80.
 * Every copy of this class (Robolectric loads one per sandbox) shares one server and one record.
 */
public class StandInServer {

    private static final int PORT = 80;

    /** The statistics and log hosts, which answer 200 to any path. */
    private static final List<String> ANY_PATH_HOSTS = Arrays.asList(
            "cc.naver.com", "alpha-cc.naver.com", "www.naver.com", "ace.service.example");

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        /** Host header without port, lower case. */
        public final String host;
        /** Path with "?query" when there is one, as sent (still URL-encoded). */
        public final String pathAndQuery;
        /** Header names in lower case; the first value of each. */
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String host, String pathAndQuery, Map<String, String> headers, String body) {
            this.method = method;
            this.host = host;
            this.pathAndQuery = pathAndQuery;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** First value of a query parameter, URL-decoded; null when absent. */
        public String param(String name) {
            int q = pathAndQuery.indexOf('?');
            if (q < 0) {
                return null;
            }
            for (String pair : pathAndQuery.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                if (key.equals(name)) {
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    return java.net.URLDecoder.decode(value, StandardCharsets.UTF_8);
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " http://" + host + pathAndQuery;
        }
    }

    /** Recorded requests as JDK values only: {method, host, pathAndQuery, headers, body}. */
    private static final List<Object[]> REQUESTS = new ArrayList<Object[]>();
    private static HttpServer server;

    /**
     * Robolectric loads this class again in each of its sandboxes; the one server and its record
     * live in the copy the system class loader holds, and the other copies hand over to it.
     */
    private static Class<?> core() {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StandInServer.class.getClassLoader() == system) {
            return null;
        }
        try {
            return Class.forName(StandInServer.class.getName(), true, system);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Object callCore(Class<?> core, String method) {
        try {
            return core.getMethod(method).invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void start() {
        Class<?> core = core();
        if (core != null) {
            callCore(core, "start");
            return;
        }
        startHere();
    }

    private static synchronized void startHere() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "StandInServer");
                t.setDaemon(true);
                return t;
            });
            s.setExecutor(pool);
            s.createContext("/", new Handler());
            s.start();
            server = s;
        } catch (IOException e) {
            throw new IllegalStateException("StandInServer could not start on port " + PORT, e);
        }
    }

    /** The record in JDK values (what other copies of this class read). */
    @SuppressWarnings("unchecked")
    public static List<Object[]> rawRequests() {
        Class<?> core = core();
        if (core != null) {
            return (List<Object[]>) callCore(core, "rawRequests");
        }
        synchronized (REQUESTS) {
            return new ArrayList<Object[]>(REQUESTS);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<Request> requests() {
        List<Request> list = new ArrayList<Request>();
        for (Object[] r : rawRequests()) {
            list.add(new Request((String) r[0], (String) r[1], (String) r[2], (Map<String, String>) r[3], (String) r[4]));
        }
        return list;
    }

    public static void clear() {
        Class<?> core = core();
        if (core != null) {
            callCore(core, "clear");
            return;
        }
        synchronized (REQUESTS) {
            REQUESTS.clear();
        }
    }

    /** Requests to host whose path (with query) starts with pathPrefix, in arrival order. */
    public static List<Request> find(String host, String pathPrefix) {
        List<Request> found = new ArrayList<Request>();
        for (Request r : requests()) {
            if (r.host.equalsIgnoreCase(host) && r.pathAndQuery.startsWith(pathPrefix)) {
                found.add(r);
            }
        }
        return found;
    }

    /** Waits up to timeoutMillis for a first request find(host, pathPrefix) gives; null if none. */
    public static Request await(String host, String pathPrefix, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Request> found = find(host, pathPrefix);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    private static class Handler implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                Headers in = exchange.getRequestHeaders();
                Map<String, String> headers = new LinkedHashMap<String, String>();
                for (Map.Entry<String, List<String>> h : in.entrySet()) {
                    headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
                }
                String host = in.getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
                String pathAndQuery = exchange.getRequestURI().getRawPath();
                if (exchange.getRequestURI().getRawQuery() != null) {
                    pathAndQuery += "?" + exchange.getRequestURI().getRawQuery();
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (REQUESTS) {
                    REQUESTS.add(new Object[] {exchange.getRequestMethod(), host, pathAndQuery,
                            Collections.unmodifiableMap(headers), body});
                }

                byte[] answer = new byte[0];
                int status = 200;
                File file = fileFor(host, exchange.getRequestURI().getPath());
                if (file != null) {
                    answer = Files.readAllBytes(file.toPath());
                    exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                } else if (!ANY_PATH_HOSTS.contains(host)) {
                    status = 404;
                }
                exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
                if (answer.length > 0) {
                    OutputStream out = exchange.getResponseBody();
                    out.write(answer);
                    out.close();
                }
            } finally {
                exchange.close();
            }
        }
    }

    private static File fileFor(String host, String path) {
        File file = new File(new File("stubs/data", host), path);
        return file.isFile() ? file : null;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".html")) return "text/html; charset=UTF-8";
        if (n.endsWith(".json")) return "application/json; charset=UTF-8";
        if (n.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }
}
