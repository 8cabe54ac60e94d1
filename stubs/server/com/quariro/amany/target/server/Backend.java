// The backend replacement for the tests and the start (AppStart); not the real service. The app's
// backend can't be had, so this small stand-in, written from the app's calls, does
// the work in memory: it runs on okhttp's MockWebServer in the test JVM, over HTTPS on
// 127.0.0.1:443, and the app reaches it through its own URLs because stubs/hosts points every
// backend host name here. Its state (State) is seeded from stubs/server/seed.json.
// Endpoints come in groups, one class each (AccountHandlers, ...), listed in GROUPS.
package com.quariro.amany.target.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class Backend {

    public interface Handler {
        MockResponse handle(Call call) throws Exception;
    }

    // A group of endpoints: registers its routes with on(...).
    public interface Group {
        void register(Backend backend);
    }

    // Every endpoint group. A new group is a new class implementing Group, added here.
    private static final Group[] GROUPS = {new AccountHandlers(), new PaymentHandlers(), new MobileHandlers(),
            new InternetHandlers(), new GovernmentHandlers(), new BillHandlers(), new OnlineHandlers(),
            new AgentHandlers(), new MapHandlers()};

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    // Robolectric may load this class once per sandbox; the server of an earlier sandbox is
    // kept here (as a Closeable, a type all class loaders share) and closed, so port 443 is free.
    private static final String RUNNING = "com.quariro.amany.target.server.running";

    private static Backend instance;

    private final MockWebServer server = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Set<String> stalling = ConcurrentHashMap.newKeySet();
    State state;

    public static synchronized Backend start() {
        // a sandbox started later (other @Config) may have taken the port from this one's server
        if (instance == null || System.getProperties().get(RUNNING) != instance.server) {
            try {
                Object earlier = System.getProperties().get(RUNNING);
                if (earlier instanceof Closeable) ((Closeable) earlier).close();
                Backend backend = new Backend();
                backend.reset();
                for (Group group : GROUPS) group.register(backend);
                backend.server.setDispatcher(backend.new Router());
                backend.server.useHttps(sslContext().getSocketFactory(), false);
                backend.server.start(InetAddress.getByName("127.0.0.1"), 443);
                System.getProperties().put(RUNNING, backend.server);
                instance = backend;
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement did not start", e);
            }
        }
        return instance;
    }

    // Back to the seed data, with no path failing or stalled.
    public synchronized void reset() {
        state = State.load();
        failing.clear();
        stalling.clear();
    }

    // From now on answers each path that starts with this one with 500, as a server in trouble.
    public void fail(String pathStart) {
        failing.add(pathStart);
    }

    // From now on leaves each path that starts with this one unanswered, so the caller times out.
    public void stall(String pathStart) {
        stalling.add(pathStart);
    }

    // Registers a handler for a method and a path template such as "/api/x/{CenterId}".
    public void on(String method, String template, Handler handler) {
        routes.add(new Route(method, template.split("/", -1), handler));
    }

    // The SMS code most recently issued for that centre (null if none).
    public synchronized String lastCode(String centerId) {
        return state.codes.get(centerId);
    }

    public synchronized double credit(String centerId) {
        return state.agent(centerId).credit;
    }

    // Sets the agent's credit, as when it was spent elsewhere.
    public synchronized void setCredit(String centerId, double credit) {
        state.agent(centerId).credit = credit;
    }

    // A group's data (stubs/server/data/<group>.json) as the handlers have left it.
    public synchronized JsonObject data(String group) {
        return state.data(group);
    }

    // Gives the agent a new SecretKey, as when its session ended elsewhere: the app's stored key
    // is then refused.
    public synchronized void expireSecretKey(String centerId) {
        state.agent(centerId).secretKey = "expired-" + centerId;
    }

    public static MockResponse json(Object body) {
        return json(200, body);
    }

    public static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    // A member of a JSON object as a string; null if absent or null.
    public static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    // An ordered JSON object from key, value, key, value...
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = System.getProperty("server.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> fields(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return fields;
    }

    // One request as the handlers see it.
    public class Call {
        public final RecordedRequest request;
        public final String method, path, query, body;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> queryParams;
        // Form fields (application/x-www-form-urlencoded), else empty.
        public final Map<String, String> form;
        // The body parsed as JSON (object or array), else null.
        public final JsonElement json;

        Call(RecordedRequest request) {
            this.request = request;
            method = request.getMethod();
            String target = request.getPath();
            int q = target.indexOf('?');
            path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            query = q < 0 ? "" : target.substring(q + 1);
            queryParams = fields(query);
            body = request.getBody().readUtf8();
            String type = request.getHeader("Content-Type");
            boolean isForm = type != null && type.contains("x-www-form-urlencoded");
            form = isForm ? fields(body) : new HashMap<>();
            String trimmed = body.trim();
            json = !isForm && (trimmed.startsWith("{") || trimmed.startsWith("[")) ? JsonParser.parseString(trimmed) : null;
        }

        public State state() {
            return state;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String query(String name) {
            return queryParams.get(name);
        }

        public JsonObject obj() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        // A field of the JSON object body or of the form, as a string; null if absent.
        public String field(String name) {
            JsonElement value = obj().get(name);
            if (value != null) return value.isJsonNull() ? null : value.isJsonPrimitive() ? value.getAsString() : value.toString();
            return form.get(name);
        }
    }

    private static class Route {
        final String method;
        final String[] segments;
        final Handler handler;

        Route(String method, String[] segments, Handler handler) {
            this.method = method;
            this.segments = segments;
            this.handler = handler;
        }

        // The path parameters if the route takes this request, else null.
        Map<String, String> match(String method, String[] parts) {
            if (!this.method.equals(method) || parts.length != segments.length) return null;
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < parts.length; i++) {
                String segment = segments[i];
                if (segment.startsWith("{") && segment.endsWith("}")) {
                    params.put(segment.substring(1, segment.length() - 1), decode(parts[i].replace("+", "%2B")));
                } else if (!segment.equalsIgnoreCase(parts[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                Call call = new Call(request);
                if (failing.stream().anyMatch(call.path::startsWith)) {
                    return json(500, map("Status", "Error", "Message", "Server error"));
                }
                if (stalling.stream().anyMatch(call.path::startsWith)) {
                    return new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE);
                }
                String[] parts = call.path.split("/", -1);
                for (Route route : routes) {
                    Map<String, String> params = route.match(call.method, parts);
                    if (params == null) continue;
                    call.params.putAll(params);
                    synchronized (Backend.this) {
                        return route.handler.handle(call);
                    }
                }
                return json(404, map("Status", "Error", "Message", "No route: " + call.method + " " + call.path));
            } catch (Exception e) {
                return json(500, map("Status", "Error", "Message", e.toString()));
            }
        }
    }
}
