/*
 * Stand-in for the provisioning interface of an NTT home gateway (the LAN router that is the SIP server of its
 * extensions), which the app's NttProvisioningHttpClient talks to; the device cannot be had. It runs on this
 * machine (127.0.0.1, a free port) and is reached by setting the profile's Profile/Account/Domain to address().
 * It holds the gateway's SIP domain and server addresses and its extension slots (number, user name, password),
 * and answers in "key=value" lines:
 *   GET  /cas_tel_list/  ResultCode=0 and ConfList = the free extensions, or ResultCode=-2 when none is free;
 *   POST /cas_tel_conf/  id=<terminal id>&ip_tel_num=<extension>&term_type=1: assigns the extension to the
 *        terminal and answers ResultCode=0, sip_domain, ip_tel_num, username, password, sipsv_addr, sipsv_port,
 *        regsv_addr, regsv_port; ResultCode=-3 for an unknown extension or one held by another terminal,
 *        ResultCode=-1 when a field is missing.
 */
package stubs.servers.ntt;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NttProvisioningDevice implements AutoCloseable {

    private static final class Extension {
        final String userName;
        final String password;
        String terminalId = null;

        Extension(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }
    }

    private final HttpServer server;
    private final String sipDomain;
    private final String sipServerAddress;
    private final String sipServerPort;
    private final Map<String, Extension> extensions = new LinkedHashMap<>();

    public NttProvisioningDevice(String sipDomain, String sipServerAddress, String sipServerPort) throws IOException {
        this.sipDomain = sipDomain;
        this.sipServerAddress = sipServerAddress;
        this.sipServerPort = sipServerPort;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cas_tel_list/", this::handleList);
        server.createContext("/cas_tel_conf/", this::handleConf);
        server.start();
    }

    /**
     * host:port as the app's Domain setting takes it.
     */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized void addExtension(String number, String userName, String password) {
        extensions.put(number, new Extension(userName, password));
    }

    /**
     * @return the terminal id the extension is assigned to, or null
     */
    public synchronized String terminalOf(String number) {
        Extension extension = extensions.get(number);
        return extension == null ? null : extension.terminalId;
    }

    private synchronized void handleList(HttpExchange exchange) throws IOException {
        List<String> free = new ArrayList<>();
        for (Map.Entry<String, Extension> extension : extensions.entrySet()) {
            if (extension.getValue().terminalId == null) {
                free.add(extension.getKey());
            }
        }
        Map<String, String> answer = new LinkedHashMap<>();
        if (free.isEmpty()) {
            answer.put("ResultCode", "-2");
        } else {
            answer.put("ResultCode", "0");
            answer.put("ConfList", String.join(",", free));
        }
        respond(exchange, answer);
    }

    private synchronized void handleConf(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String terminalId = form.get("id");
        String number = form.get("ip_tel_num");
        Extension extension = number == null ? null : extensions.get(number);
        Map<String, String> answer = new LinkedHashMap<>();
        if (!"POST".equals(exchange.getRequestMethod()) || terminalId == null || terminalId.isEmpty() || number == null) {
            answer.put("ResultCode", "-1");
        } else if (extension == null || (extension.terminalId != null && !extension.terminalId.equals(terminalId))) {
            answer.put("ResultCode", "-3");
        } else {
            extension.terminalId = terminalId;
            answer.put("ResultCode", "0");
            answer.put("sip_domain", sipDomain);
            answer.put("ip_tel_num", number);
            answer.put("username", extension.userName);
            answer.put("password", extension.password);
            answer.put("sipsv_addr", sipServerAddress);
            answer.put("sipsv_port", sipServerPort);
            answer.put("regsv_addr", sipServerAddress);
            answer.put("regsv_port", sipServerPort);
        }
        respond(exchange, answer);
    }

    private static void respond(HttpExchange exchange, Map<String, String> answer) throws IOException {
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

    private static Map<String, String> parseForm(String body) {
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
