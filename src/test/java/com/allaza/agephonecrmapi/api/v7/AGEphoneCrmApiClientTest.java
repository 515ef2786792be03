/*
 * Runs the version 7 CRM client against a JDK HttpServer bound to the loopback address. The server
 * has two handlers: login returns a fixed token, and the address book handler records the request
 * body and answers with a list of created names. The test logs in, uploads one contact with append
 * set, and waits after each asynchronous call until a result or an error arrives. It then checks
 * both the parsed upload result and the JSON body the server received.
 */
package com.allaza.agephonecrmapi.api.v7;

import static com.allaza.AGEphone.Activity.Data.DataTests.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allaza.agephonecrmapi.AGEphoneCrmApi;
import com.allaza.agephonecrmapi.AddressBookUploadResult;
import com.allaza.agephonecrmapi.ContactFormData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The client of API version 7 against a CRM server on this machine that answers the login and
 * keeps the body of each address book upload.
 */
@RunWith(RobolectricTestRunner.class)
public class AGEphoneCrmApiClientTest {
    private HttpServer server;
    private final AtomicReference<String> uploadedAddressBook = new AtomicReference<>();

    @Before
    public void startTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the base URL is built.
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/login", exchange -> answer(exchange,
                "{\"access_token\":\"token1\",\"expires_at\":\"2099-01-01T00:00:00Z\"}"));
        server.createContext("/api/address_book", exchange -> {
            // The body is stored before the answer is sent, so it is already in place when the
            // client's upload result arrives.
            uploadedAddressBook.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            answer(exchange, "[\"Taro Yamada\"]");
        });
        server.start();
        // The base URL uses the port the server actually bound and ends in /api/, the prefix
        // shared by both contexts.
        AGEphoneCrmApi.init("http://127.0.0.1:" + server.getAddress().getPort() + "/api/", "v7", "test", "client1");
    }

    @After
    public void stopTheServer() {
        // The client is torn down before the server that it points at is stopped.
        AGEphoneCrmApi.deinit();
        server.stop(0);
    }

    @Test
    public void anAddressBookUploadThatAppendsSaysSo() {
        AGEphoneCrmApi.Client client = AGEphoneCrmApi.getClient();
        AtomicReference<Object> loggedIn = new AtomicReference<>();
        // Success and failure callbacks both store into one reference, so the wait ends on either
        // outcome.
        client.login("tenant1", "alice", "secret").async(loggedIn::set, loggedIn::set);
        until(() -> loggedIn.get() != null);

        ContactFormData taro = new ContactFormData("Taro", "Yamada", null, null, null, null, null, null, null, null,
                null, "0312345678", null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null, null, null);
        AtomicReference<Object> uploaded = new AtomicReference<>();
        // The true argument is the append flag that the server-side body check below looks for.
        client.addressBookUpload(Collections.singletonList(taro), true).async(uploaded::set, uploaded::set);
        until(() -> uploaded.get() != null);

        // If the upload failed, the reference holds the error object and this cast fails.
        assertEquals(Collections.singletonList("Taro Yamada"), ((AddressBookUploadResult) uploaded.get()).getCreatedContacts());
        JsonObject body = JsonParser.parseString(uploadedAddressBook.get()).getAsJsonObject();
        // The key's presence is asserted first, so a missing key fails clearly instead of with a
        // NullPointerException at getAsBoolean.
        assertNotNull(body.get("append"));
        assertTrue(body.get("append").getAsBoolean());
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The declared length is the count of UTF-8 bytes rather than characters, and it must
        // match what is written below.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
