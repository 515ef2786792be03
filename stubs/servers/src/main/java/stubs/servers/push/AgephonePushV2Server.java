// Stand-in for the AGEphone Push V2 server (no such server can be had here): keeps the users and their devices.
// POST {base}/prod/users or {base}/dev/users with header x-api-key and JSON {registration, user {sip_uri,
// tenant_id, name}, device {name, push_app_arn, push_token}}. A request without the API key this server was given
// is refused (403), one without user.sip_uri or user.tenant_id too (400). Each user (tenant, SIP URI) is kept per
// environment with the last device sent for it; an empty push_token is how the app resets the registration.
package stubs.servers.push;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AgephonePushV2Server implements AutoCloseable {
    /** One user as last sent, with its device. */
    public static final class User {
        public final String environment, tenantId, sipUri, name, deviceName, pushAppArn, pushToken;

        User(String environment, JsonObject user, JsonObject device) {
            this.environment = environment;
            this.tenantId = text(user, "tenant_id");
            this.sipUri = text(user, "sip_uri");
            this.name = text(user, "name");
            this.deviceName = text(device, "name");
            this.pushAppArn = text(device, "push_app_arn");
            this.pushToken = text(device, "push_token");
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final String apiKey;
    private final Map<String, User> users = new LinkedHashMap<>();

    /** Listens on 127.0.0.1:port (0: any free port) and accepts requests that carry apiKey. */
    public AgephonePushV2Server(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL to put into PUSH_AGEPHONE_PUSH_V2_SERVER_URL. */
    public String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized List<User> users() {
        return new ArrayList<>(users.values());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String environment = path.length == 3 ? path[1] : "";
        JsonObject response = new JsonObject();
        int status;
        if (!"POST".equals(exchange.getRequestMethod()) || !"users".equals(path[path.length - 1])
                || !(environment.equals("prod") || environment.equals("dev"))) {
            status = 404;
        } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("x-api-key"))) {
            status = 403;
        } else {
            status = 400;
            try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                JsonObject request = gson.fromJson(reader, JsonObject.class);
                User user = new User(environment, request.getAsJsonObject("user"), request.getAsJsonObject("device"));
                if (!user.sipUri.isEmpty() && !user.tenantId.isEmpty()) {
                    synchronized (this) {
                        users.put(environment + "\n" + user.tenantId + "\n" + user.sipUri, user);
                    }
                    status = 200;
                    response = gson.toJsonTree(user).getAsJsonObject();
                }
            } catch (RuntimeException e) {
                // malformed JSON or a missing object: 400
            }
        }
        if (status != 200) {
            response.addProperty("message", "HTTP " + status);
        }
        byte[] body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    /** java stubs.servers.push.AgephonePushV2Server PORT API_KEY */
    public static void main(String[] args) throws IOException {
        AgephonePushV2Server server = new AgephonePushV2Server(Integer.parseInt(args[0]), args[1]);
        System.out.println("AGEphone Push V2 server at " + server.serverUrl());
    }
}
