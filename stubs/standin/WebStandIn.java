/*
 * Stand-in for the outside web services the app reaches at fixed https/http addresses (prices,
 * weather, news, prayer times, Wikipedia, translation, match results): a loopback HTTP server that
 * serves what a test or run hands it. start() also sets the system property "webstandin" to the
 * server's address and installs a URL handler for http and https that, while that property is
 * set, sends every request to the server with the original host as the first path segment
 * (https://tr.wikipedia.org/w/api.php?x=1 -> http://127.0.0.1:PORT/tr.wikipedia.org/w/api.php?x=1).
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WebStandIn {
    /** The system property that points the fixed hosts at the running stand-in. */
    public static final String PROPERTY = "webstandin";

    private final HttpServer server;
    private final Map<String, Object[]> pages = new TreeMap<String, Object[]>();

    private WebStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestURI().getRawPath().substring(1);
            if (exchange.getRequestURI().getRawQuery() != null) {
                key += "?" + exchange.getRequestURI().getRawQuery();
            }
            Object[] page = find(key);
            byte[] body = page == null ? new byte[0] : (byte[]) page[1];
            int status = page == null ? 404 : (Integer) page[0];
            if (page != null && page[2] != null) {
                exchange.getResponseHeaders().add("Location", (String) page[2]);
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** Starts a stand-in and points http and https at it. */
    public static WebStandIn start() throws IOException {
        WebStandIn web = new WebStandIn();
        System.setProperty(PROPERTY, "http://127.0.0.1:" + web.server.getAddress().getPort());
        try {
            URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") || protocol.equals("https") ? new Handler() : null);
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM: it reads the property on every request
        }
        return web;
    }

    /**
     * Serves body for "host/path[?query]". A request is answered by the served key that equals it
     * or that it only extends with more query parameters (the longest such key).
     */
    public WebStandIn serve(String key, byte[] body) {
        return serve(key, 200, body, null);
    }

    public WebStandIn serve(String key, String body) {
        return serve(key, 200, body.getBytes(StandardCharsets.UTF_8), null);
    }

    /** Serves a status, a body and, for a redirect, its Location. */
    public synchronized WebStandIn serve(String key, int status, byte[] body, String location) {
        pages.put(key, new Object[]{status, body, location});
        return this;
    }

    private synchronized Object[] find(String key) {
        String best = null;
        for (String served : pages.keySet()) {
            boolean matches = key.startsWith(served) && (key.length() == served.length() || "?&".indexOf(key.charAt(served.length())) >= 0);
            if (matches && (best == null || served.length() > best.length())) {
                best = served;
            }
        }
        return best == null ? null : pages.get(best);
    }

    public void stop() {
        System.clearProperty(PROPERTY);
        server.stop(0);
    }

    static class Handler extends URLStreamHandler {
        @Override
        protected java.net.URLConnection openConnection(URL url) {
            return new Connection(url);
        }
    }

    /** An HttpURLConnection that makes its request with java.net.http, through the stand-in when set. */
    static class Connection extends HttpURLConnection {
        private static HttpClient client;
        private int status = -1;
        private byte[] body;
        private Map<String, List<String>> headers;
        private ByteArrayOutputStream sent;

        Connection(URL url) {
            super(url);
        }

        private static String target(URL url) {
            String base = System.getProperty(PROPERTY);
            String host = url.getHost();
            String path = url.getPath().isEmpty() ? "/" : url.getPath();
            String query = url.getQuery() == null ? "" : "?" + url.getQuery();
            String target = base == null || host.equals("127.0.0.1") || host.equals("localhost")
                    ? url.getProtocol() + "://" + url.getAuthority() + path + query : base + "/" + host + path + query;
            StringBuilder quoted = new StringBuilder();
            for (byte b : target.getBytes(StandardCharsets.UTF_8)) {
                quoted.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
            }
            return quoted.toString();
        }

        @Override
        public synchronized void connect() throws IOException {
            if (status >= 0) {
                return;
            }
            synchronized (Connection.class) {
                if (client == null) {
                    client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).version(HttpClient.Version.HTTP_1_1).build();
                }
            }
            URL at = url;
            for (int hop = 0; hop < 5; hop++) {
                HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(target(at)));
                for (Map.Entry<String, List<String>> h : getRequestProperties().entrySet()) {
                    for (String value : h.getValue()) {
                        try {
                            request.header(h.getKey(), value);
                        } catch (IllegalArgumentException restricted) {
                            // Host, Connection ... are set by the client
                        }
                    }
                }
                request.method(sent != null && method.equals("GET") ? "POST" : method, sent == null
                        ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofByteArray(sent.toByteArray()));
                HttpResponse<byte[]> response;
                try {
                    response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
                } catch (InterruptedException e) {
                    throw new IOException(e);
                } catch (IllegalArgumentException e) {
                    throw new IOException(e);
                }
                status = response.statusCode();
                body = response.body();
                headers = response.headers().map();
                String location = getHeaderField("Location");
                if (!getInstanceFollowRedirects() || status / 100 != 3 || location == null) {
                    break;
                }
                at = new URL(at, location);
            }
            connected = true;
        }

        @Override
        public int getResponseCode() throws IOException {
            connect();
            return status;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            connect();
            if (status >= 400) {
                throw new FileNotFoundException(url.toString());
            }
            return new ByteArrayInputStream(body);
        }

        @Override
        public InputStream getErrorStream() {
            return status >= 400 ? new ByteArrayInputStream(body) : null;
        }

        @Override
        public OutputStream getOutputStream() throws IOException {
            if (sent == null) {
                sent = new ByteArrayOutputStream();
            }
            return sent;
        }

        @Override
        public String getHeaderField(String name) {
            try {
                connect();
            } catch (IOException e) {
                return null;
            }
            for (Map.Entry<String, List<String>> h : headers.entrySet()) {
                if (h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) {
                    return h.getValue().get(0);
                }
            }
            return null;
        }

        @Override
        public Map<String, List<String>> getHeaderFields() {
            try {
                connect();
            } catch (IOException e) {
                return Map.of();
            }
            return headers;
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
