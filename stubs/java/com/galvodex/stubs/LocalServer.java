// Stand-in for the game's servers, on this machine: the CI server (create_udid.php,
// latestversion_session.php and the APKs under <folder>/projects/), the DC collector and the push
// server (any POST: body inflated when deflated, decoded as a form, recorded and printed).
package com.galvodex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.InflaterInputStream;

public class LocalServer {

    /** One request as received: params are the decoded query (GET) or form body (POST). */
    public static final class Request {
        public final String method, path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private final File folder;
    private final List<Request> requests = new ArrayList<>();
    private final Set<Request> awaited = new HashSet<>();
    private HttpServer server;

    /** folder holds projects/<pkg>/<version>/<pkg>.apk for the CI server. */
    public LocalServer(File folder) {
        this.folder = folder;
    }

    /** Starts on a free port of 127.0.0.1; returns the base URL. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The first request to path not returned before, waiting up to timeoutMillis; null if none. */
    public synchronized Request await(String path, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Request r : requests) {
                if (r.path.equals(path) && awaited.add(r)) {
                    return r;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> params;
            if ("POST".equals(method)) {
                InputStream in = ex.getRequestBody();
                if ("deflate".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                    in = new InflaterInputStream(in);
                }
                params = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } else {
                params = parse(ex.getRequestURI().getRawQuery());
            }
            Request request = new Request(method, path, params);
            System.out.println("LocalServer: " + request);
            synchronized (this) {
                requests.add(request);
                notifyAll();
            }

            if ("POST".equals(method)) {
                reply(ex, 200, "received " + params.size() + " fields");
            } else if (path.equals("/create_udid.php")) {
                String key = params.get("project") + params.get("mac");
                reply(ex, 200, UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
            } else if (path.equals("/latestversion_session.php")) {
                reply(ex, 200, latestVersion(params.get("project")));
            } else if (path.startsWith("/projects/") && new File(folder, path).isFile()) {
                File file = new File(folder, path);
                ex.sendResponseHeaders(200, file.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(file.toPath(), out);
                }
            } else {
                reply(ex, 404, "not found: " + path);
            }
        } finally {
            ex.close();
        }
    }

    /** The highest version folder under projects/<project>/, by dotted numeric parts; "" when none. */
    private String latestVersion(String project) {
        String[] names = project == null ? null : new File(folder, "projects/" + project).list();
        String latest = "";
        if (names != null) {
            for (String name : names) {
                if (name.matches("\\d+(\\.\\d+)*") && (latest.isEmpty() || compare(name, latest) > 0)) {
                    latest = name;
                }
            }
        }
        return latest;
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length ? Long.parseLong(x[i]) : 0, q = i < y.length ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return Long.compare(p, q);
            }
        }
        return 0;
    }

    /** k=v&k=v, each part URL-decoded as UTF-8. */
    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
