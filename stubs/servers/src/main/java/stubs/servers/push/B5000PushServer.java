// Stand-in for the B5000 push server (no such server can be had here): keeps the devices registered for push.
// One JSON POST on any path: {aplid, method "register"|"get", pushid, sipinfo, uuid, fqdn, pushflag "on"|"off", ...}.
// sipinfo is hex of AES/CBC/PKCS5 ("user,password,number") under the key and IV the app's settings hold
// (PUSH_B5000_ENCRYPTION_KEY/IV); this server is given the same two. Answer {method, code, regstatus}:
// register with pushflag on keeps the device (regstatus "on"), with pushflag off drops it ("off"); get tells
// whether it is kept ("on"/"off"); sipinfo that does not decrypt to a user and password gives "errorauth".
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
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class B5000PushServer implements AutoCloseable {
    /** One device registered for push: what the app sent, with the SIP user from sipinfo. */
    public static final class Registration {
        public final String appId, pushId, uuid, fqdn, userId, number;

        Registration(String appId, String pushId, String uuid, String fqdn, String userId, String number) {
            this.appId = appId;
            this.pushId = pushId;
            this.uuid = uuid;
            this.fqdn = fqdn;
            this.userId = userId;
            this.number = number;
        }
    }

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final SecretKeySpec key;
    private final IvParameterSpec iv;
    private final Map<String, Registration> registrations = new LinkedHashMap<>();

    /** Listens on 127.0.0.1:port (0: any free port); keyHex/ivHex as in the app's settings. */
    public B5000PushServer(int port, String keyHex, String ivHex) throws IOException {
        key = new SecretKeySpec(fromHex(keyHex), "AES");
        iv = new IvParameterSpec(fromHex(ivHex));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL to put into PUSH_B5000_ENDPOINT (or _SECONDARY). */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/push";
    }

    public synchronized List<Registration> registrations() {
        return new ArrayList<>(registrations.values());
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject response = new JsonObject();
        int httpStatus = 200;
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            JsonObject request = gson.fromJson(reader, JsonObject.class);
            String method = text(request, "method");
            response.addProperty("method", method);
            response.addProperty("code", "200");
            response.addProperty("regstatus", answer(request, method));
        } catch (RuntimeException e) {
            httpStatus = 400;
            response.addProperty("code", "400");
        }
        byte[] body = gson.toJson(response).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(httpStatus, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String answer(JsonObject request, String method) {
        String[] sipInfo = decryptSipInfo(text(request, "sipinfo"));
        if (sipInfo == null) {
            return "errorauth";
        }
        String appId = text(request, "aplid");
        String uuid = text(request, "uuid");
        String fqdn = text(request, "fqdn");
        String deviceKey = appId + "\n" + uuid + "\n" + fqdn + "\n" + sipInfo[0];
        switch (method) {
            case "register":
                if ("on".equals(text(request, "pushflag"))) {
                    registrations.put(deviceKey, new Registration(appId, text(request, "pushid"), uuid, fqdn,
                            sipInfo[0], sipInfo.length > 2 ? sipInfo[2] : sipInfo[0]));
                    return "on";
                }
                registrations.remove(deviceKey);
                return "off";
            case "get":
                return registrations.containsKey(deviceKey) ? "on" : "off";
            default:
                throw new IllegalArgumentException("method " + method);
        }
    }

    /** user, password and number, or null if sipinfo does not decrypt to at least a user and a password */
    private String[] decryptSipInfo(String sipInfoHex) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            String[] fields = new String(cipher.doFinal(fromHex(sipInfoHex)), StandardCharsets.UTF_8).split(",", -1);
            return fields.length >= 2 && !fields[0].isBlank() && !fields[1].isBlank() ? fields : null;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String text(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : "";
    }

    private static byte[] fromHex(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** java stubs.servers.push.B5000PushServer PORT KEY_HEX IV_HEX */
    public static void main(String[] args) throws IOException {
        B5000PushServer server = new B5000PushServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("B5000 push server at " + server.endpoint());
    }
}
