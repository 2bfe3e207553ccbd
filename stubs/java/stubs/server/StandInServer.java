/*
 * Stand-in for the servers the app talks to, which cannot be had here: the POS message server
 * (port 9000 or -Dstub.port: /Token, /api/graphql, /api/helper, the notification channel
 * /signalr/poll), its helper service (also on port 8999), and the maker's demo registration (1901)
 * and latest version (1902) services. Its data comes from stubs/data.json (or the file given as
 * the first argument); tickets, terminals, payments and messages live in memory.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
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
import java.util.concurrent.Executors;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLError;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

public class StandInServer {

    /** Whole numbers go out without a fraction ("2", not "2.0"), as the server writes its decimals. */
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(Double.class, (com.google.gson.JsonSerializer<Double>) (d, type, context) ->
                    d == Math.rint(d) && !Double.isInfinite(d) ? new com.google.gson.JsonPrimitive(d.longValue()) : new com.google.gson.JsonPrimitive(d))
            .create();

    final PosData data;
    public final List<String> registrations = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    private final List<HttpServer> servers = new ArrayList<>();
    private final GraphQL graphQL;

    public StandInServer(File dataFile) throws IOException {
        data = new PosData(dataFile);
        File schema = new File(dataFile.getAbsoluteFile().getParentFile(), "schema.graphqls");
        RuntimeWiring.Builder wiring = RuntimeWiring.newRuntimeWiring();
        data.wire(wiring);
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(
                new SchemaParser().parse(schema), wiring.build())).build();
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(new File(args.length > 0 ? args[0] : "stubs/data.json"));
        server.start(Integer.getInteger("stub.port", 9000));
        System.out.println("stand-in servers running on ports " + Integer.getInteger("stub.port", 9000) + ", 8999, 1901, 1902");
    }

    public void start(int messagePort) throws IOException {
        HttpServer message = listen(messagePort);
        message.createContext("/Token", this::token);
        message.createContext("/api/graphql", this::graphql);
        message.createContext("/api/helper", this::helper);
        message.createContext("/signalr/poll", this::poll);
        listen(8999).createContext("/", this::helper);
        listen(1901).createContext("/", ex -> {
            registrations.add(ex.getRequestURI().getRawQuery());
            send(ex, 200, "OK");
        });
        listen(1902).createContext("/", ex -> send(ex, 200, String.valueOf(data.latestVersion())));
    }

    public void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        data.messages.close();
    }

    private HttpServer listen(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-" + port);
            t.setDaemon(true);
            return t;
        }));
        s.start();
        servers.add(s);
        return s;
    }

    /** A sign-in service's plain stand-in: every request gets a new token. */
    private void token(HttpExchange ex) throws IOException {
        form(ex);
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        send(ex, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"bearer\"}");
    }

    private void graphql(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !tokens.contains(auth.replaceFirst("^Bearer ", ""))) {
            send(ex, 401, "{\"message\":\"Authorization has been denied for this request.\"}");
            return;
        }
        JsonObject body = JsonParser.parseString(body(ex)).getAsJsonObject();
        ExecutionResult result;
        synchronized (data) {
            result = graphQL.execute(ExecutionInput.newExecutionInput(body.get("query").getAsString()).build());
        }
        if (result.getErrors().isEmpty()) {
            send(ex, 200, GSON.toJson(result.toSpecification()));
            return;
        }
        JsonArray errors = new JsonArray();
        for (GraphQLError e : result.getErrors()) {
            JsonObject error = new JsonObject();
            JsonObject inner = new JsonObject();
            error.addProperty("message", "GraphQL.ExecutionError: " + e.getErrorType());
            inner.addProperty("message", e.getMessage());
            error.add("innerException", inner);
            errors.add(error);
        }
        JsonObject answer = new JsonObject();
        answer.add("errors", errors);
        send(ex, 400, answer.toString());
    }

    private void helper(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            send(ex, 200, "\"helper\"");
            return;
        }
        String query = form(ex).getOrDefault("query", "");
        switch (query) {
            case "conn":
                // the device licence check: a licence server's stand-in always refuses
                send(ex, 200, "NOK-L");
                return;
            case "dconn":
                send(ex, 200, "OK");
                return;
            case "baseconfig":
                send(ex, 200, data.baseConfig().toString());
                return;
            case "paytypes":
                send(ex, 200, data.payTypes().toString());
                return;
            case "tickettags":
                send(ex, 200, data.ticketTags().toString());
                return;
            default:
                send(ex, 400, "unknown query " + query);
        }
    }

    private void poll(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getQuery();
        long since = Long.parseLong(q.replaceAll(".*since=(-?\\d+).*", "$1"));
        send(ex, 200, data.messages.after(since, 20000).toString());
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body(ex).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String body(HttpExchange ex) throws IOException {
        StringBuilder sb = new StringBuilder();
        try (InputStreamReader in = new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)) {
            char[] buf = new char[4096];
            for (int n; (n = in.read(buf)) > 0; ) sb.append(buf, 0, n);
        }
        return sb.toString();
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", text.startsWith("{") || text.startsWith("[") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonElement readJson(File file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }
}
