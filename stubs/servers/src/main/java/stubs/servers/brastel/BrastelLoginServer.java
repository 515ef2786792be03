/*
 * Stand-in for the Brastel prepaid card login server, which the app's BrastelLoginClient talks to; the real
 * server cannot be had. It runs on this machine (127.0.0.1, a free port) and is reached through the setting
 * GlobalSettings/BrastelSpecific/LoginServerUrl = loginUrl(). It holds prepaid cards (access code, PIN and the
 * SIP account each card carries) and answers POST /login with the form fields "code" and "pin" by
 * "identifier=value" lines: result_code 0 and the card's SIP account, 404 for an unknown card, 401 for a wrong
 * PIN, 400 when a field is missing.
 */
package stubs.servers.brastel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BrastelLoginServer implements AutoCloseable {

    private static final class Card {
        final String pin;
        final Map<String, String> sipAccount;

        Card(String pin, Map<String, String> sipAccount) {
            this.pin = pin;
            this.sipAccount = sipAccount;
        }
    }

    private final HttpServer server;
    private final Map<String, Card> cards = new HashMap<>();
    private int loginCount = 0;

    public BrastelLoginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", this::handleLogin);
        server.start();
    }

    public String loginUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
    }

    /**
     * Adds a card that logs in with code and pin and hands out the given SIP account.
     */
    public synchronized void addCard(String code, String pin, String sipAccount, String sipPassword, String sipDomain,
                                     String sipProxy, String sipRegistrar, String displayName) {
        Map<String, String> account = new LinkedHashMap<>();
        account.put("sip_account", sipAccount);
        account.put("sip_password", sipPassword);
        account.put("sip_domain_name", sipDomain);
        account.put("sip_proxy_address", sipProxy);
        account.put("sip_registrar_address", sipRegistrar);
        account.put("sip_display_name", displayName);
        cards.put(code, new Card(pin, account));
    }

    public synchronized int loginCount() {
        return loginCount;
    }

    private void handleLogin(HttpExchange exchange) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        if (!"POST".equals(exchange.getRequestMethod())) {
            answer.put("result_code", "405");
        } else {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                loginCount++;
                String code = form.get("code");
                String pin = form.get("pin");
                Card card = code == null ? null : cards.get(code);
                if (code == null || pin == null) {
                    answer.put("result_code", "400");
                } else if (card == null) {
                    answer.put("result_code", "404");
                } else if (!card.pin.equals(pin)) {
                    answer.put("result_code", "401");
                } else {
                    answer.put("result_code", "0");
                    answer.putAll(card.sipAccount);
                }
            }
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> line : answer.entrySet()) {
            body.append(line.getKey()).append('=').append(line.getValue()).append('\n');
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0) {
                form.put(URLDecoder.decode(pair.substring(0, separator), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(separator + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
