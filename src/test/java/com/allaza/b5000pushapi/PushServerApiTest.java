/*
 * Runs the PushServerApi client against a B5000PushServer stub that each test starts fresh and
 * closes afterwards, so no registration carries over from one test to the next. Each client is
 * built by client(keyHex) and differs only in its encryption key. The tests check three cases: a
 * register and unregister round trip, refusal of SIP details encrypted under a key the server does
 * not hold, and the error given when the server is gone.
 */
package com.allaza.b5000pushapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.servers.push.B5000PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushServerApiTest {
    /**
     * The server is built with this key and IV. A client built with another key gets ERROR_AUTH,
     * which is what the second test relies on.
     */
    private static final String KEY = "000102030405060708090A0B0C0D0E0F";
    private static final String IV = "0F0E0D0C0B0A09080706050403020100";

    private B5000PushServer server;

    @Before
    public void startServer() throws Exception {
        server = new B5000PushServer(0, KEY, IV);
    }

    @After
    public void stopServer() {
        // The third test has already closed the server, so in that test close() runs twice.
        server.close();
    }

    private PushServerApi.Client client(String keyHex) {
        // Only the key varies between clients. The endpoint always comes from the running server,
        // and the IV always matches the server's.
        return PushServerApi.getClient(new PushServerApi.Configuration(server.endpoint(), "app1",
                new PushServerApi.EncryptionInfo(keyHex, IV), false, false, null));
    }

    @Test
    public void registerKeepsTheDeviceAtTheServerAndUnregisterDropsIt() {
        PushServerApi.Client client = client(KEY);
        SipInfo sipInfo = new SipInfo("alice", "secret", "201");

        // blockingAwait waits for register to finish, so the server's list can be read straight
        // afterwards.
        client.register("token-1", "uuid-1", "sip.example", sipInfo).blockingAwait();

        assertEquals(1, server.registrations().size());
        B5000PushServer.Registration registration = server.registrations().get(0);
        assertEquals("token-1", registration.pushId);
        assertEquals("alice", registration.userId);
        // The SipInfo fields map to the stored registration as follows: the first becomes userId
        // and the third becomes number. For example, ("alice", "secret", "201") gives userId alice
        // and number 201.
        assertEquals("201", registration.number);
        assertEquals(RegisterStatus.ON, client.getRegisterStatus("token-1", "uuid-1", "sip.example", sipInfo).blockingGet());

        client.unregister("token-1", "uuid-1", "sip.example", sipInfo).blockingAwait();

        assertTrue(server.registrations().isEmpty());
        assertEquals(RegisterStatus.OFF, client.getRegisterStatus("token-1", "uuid-1", "sip.example", sipInfo).blockingGet());
    }

    @Test
    public void sipInfoUnderAnotherKeyIsRefusedAndNothingIsRegistered() {
        // Completable.blockingGet returns the error instead of throwing it, and returns null on
        // success.
        Throwable error = client("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF")
                .register("token-1", "uuid-1", "sip.example", new SipInfo("alice", "secret", "alice")).blockingGet();

        assertTrue(String.valueOf(error), error != null && error.getMessage().contains("ERROR_AUTH"));
        assertTrue(server.registrations().isEmpty());
    }

    @Test
    public void anUnreachableServerIsAConnectionError() {
        PushServerApi.Client client = client(KEY);
        // The server is closed before register, so the client cannot connect at all.
        server.close();

        Throwable error = client.register("token-1", "uuid-1", "sip.example", new SipInfo("alice", "secret", "alice")).blockingGet();

        // The error is the single Connection.INSTANCE object, compared with equals.
        assertEquals(PushServerApiError.Connection.INSTANCE, error);
    }
}
