/*
 * Stand-in for the PhoneAppli contacts server that the app's PhoneAppli contact source talks to; the
 * real server cannot be had. It runs on this machine (127.0.0.1, a free port) and is reached through
 * the setting GlobalSettings/Contacts/ContactSourceData/PHONE_APPLI/Domain = baseUrl(); the app appends
 * "api/sp/v1/". It holds accounts, a directory of people with their pictures and the calls reported to
 * it, and serves: POST login (body accountId, deviceId, password -> apiKey), POST called/search?fromNum=
 * (who is calling), GET picture/{id} (PNG), POST calling?from=&to= and POST called?from=&to= (record an
 * outgoing or incoming call). All but login need the header x-pa-api-key of a live key (else 401).
 */
package stubs.servers.phoneappli;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class PhoneAppliServer implements AutoCloseable {
    public static final String BASE_PATH = "/api/sp/v1/";

    private final HttpServer server;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> apiKeys = new HashMap<>();
    private final List<Person> people = new ArrayList<>();
    private final List<String> reportedCalls = new ArrayList<>();

    private static final class Person {
        final String fullName;
        final String phoneNumber;
        final List<String> labels;
        final int pictureColor;

        Person(String fullName, String phoneNumber, List<String> labels, int pictureColor) {
            this.fullName = fullName;
            this.phoneNumber = phoneNumber;
            this.labels = labels;
            this.pictureColor = pictureColor;
        }
    }

    public PhoneAppliServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(BASE_PATH, this::handle);
        server.start();
    }

    /**
     * The domain to store in the app's settings, e.g. http://127.0.0.1:40123/
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public synchronized void addAccount(String accountId, String password) {
        passwords.put(accountId, password);
    }

    /**
     * pictureColor is an RGB value; the person's picture is a square of that colour.
     */
    public synchronized void addPerson(String fullName, String phoneNumber, List<String> labels, int pictureColor) {
        people.add(new Person(fullName, phoneNumber, labels, pictureColor));
    }

    /**
     * Calls reported so far, each as "calling from->to" (outgoing) or "called from->to" (incoming).
     */
    public synchronized List<String> reportedCalls() {
        return new ArrayList<>(reportedCalls);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String method = exchange.getRequestMethod();

            if (method.equals("POST") && path.equals("login")) {
                login(exchange);
                return;
            }

            synchronized (this) {
                if (!apiKeys.containsKey(String.valueOf(exchange.getRequestHeaders().getFirst("x-pa-api-key")))) {
                    send(exchange, 401, "{\"error\":\"invalid api key\"}");
                    return;
                }
            }

            if (method.equals("POST") && path.equals("called/search")) {
                search(exchange, query.getOrDefault("fromNum", ""));
            } else if (method.equals("GET") && path.startsWith("picture/")) {
                picture(exchange, path.substring("picture/".length()));
            } else if (method.equals("POST") && (path.equals("calling") || path.equals("called"))) {
                synchronized (this) {
                    reportedCalls.add(path + " " + query.get("from") + "->" + query.get("to"));
                }
                send(exchange, 200, "{\"result\":\"recorded\"}");
            } else {
                send(exchange, 404, "{\"error\":\"no such resource\"}");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "{\"error\":\"bad request\"}");
        } finally {
            exchange.close();
        }
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        String accountId = body.get("accountId").getAsString();
        String apiKey = null;
        synchronized (this) {
            if (body.get("password").getAsString().equals(passwords.get(accountId))) {
                apiKey = UUID.randomUUID().toString();
                apiKeys.put(apiKey, accountId);
            }
        }
        if (apiKey == null) {
            send(exchange, 401, "{\"error\":\"wrong account or password\"}");
        } else {
            JsonObject result = new JsonObject();
            result.addProperty("apiKey", apiKey);
            send(exchange, 200, result.toString());
        }
    }

    /**
     * An unknown number answers with an empty full name (an anonymous caller).
     */
    private synchronized void search(HttpExchange exchange, String number) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("fromNum", number);
        result.addProperty("fullname", "");
        result.addProperty("contactType", 0);
        for (int i = 0; i < people.size(); i++) {
            Person person = people.get(i);
            if (person.phoneNumber.equals(number)) {
                result.addProperty("fullname", person.fullName);
                JsonArray labels = new JsonArray();
                person.labels.forEach(labels::add);
                result.add("label", labels);
                result.addProperty("imageUrl", baseUrl() + BASE_PATH.substring(1) + "picture/" + i);
                result.addProperty("contactType", 1);
            }
        }
        send(exchange, 200, result.toString());
    }

    private synchronized void picture(HttpExchange exchange, String id) throws IOException {
        int index = Integer.parseInt(id);
        if (index < 0 || index >= people.size()) {
            send(exchange, 404, "{\"error\":\"no such picture\"}");
            return;
        }
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(people.get(index).pictureColor));
        graphics.fillRect(0, 0, 16, 16);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int separator = pair.indexOf('=');
                query.put(URLDecoder.decode(separator < 0 ? pair : pair.substring(0, separator), StandardCharsets.UTF_8),
                        separator < 0 ? "" : URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
