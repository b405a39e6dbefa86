/*
 * Tests the network layer against a local JDK HttpServer on a free port. The server records each
 * request's body, Content-Type and Token header, and always answers 200 with REPLY compressed with
 * gzip. NetworkConnectionClient is exercised directly, once for a normal reply and once against a
 * closed port. NetworkTask is exercised end to end: the background callback must run off the main
 * thread, and the completion callback on it.
 */
package com.app.scc.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.app.scc.prefs.PreferenceData;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /** A message whose "é" falls on the 1024th and 1025th bytes of the unzipped reply. */
    private static final String REPLY = "{\"Status\":true,\"Message\":\"" + new String(new char[997]).replace('\0', 'a') + "é\"}";
    private HttpServer server;
    /**
     * These fields are written on the server's handler thread and read on the test thread, hence
     * volatile.
     */
    private volatile String body, contentType, token;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            token = exchange.getRequestHeaders().getFirst("Token");
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write(REPLY.getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            // The declared length is the compressed size, so the client must honour
            // Content-Encoding gzip to get REPLY back.
            exchange.sendResponseHeaders(200, zipped.size());
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(zipped.toByteArray());
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        // The handler is mounted at "/", so it answers any path; the login path only shapes the
        // URL.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/SCC.WebAPI/Account/Login";
    }

    private static ArrayList<ClsKeyValue> params() {
        ArrayList<ClsKeyValue> list = new ArrayList<>();
        list.add(new ClsKeyValue("Email", "tech@example.com"));
        // A null value is expected to arrive in the JSON body as an empty string.
        list.add(new ClsKeyValue("Note", null));
        return list;
    }

    @Test
    public void clientSendsJsonAndReadsGzipReply() throws Exception {
        ClsNetworkResponse response = new ClsNetworkResponse();
        response.setUrl(url());
        response.setListParams(params());
        // The response is checked right after this call, so execute with POST is expected to
        // finish the request before returning.
        new NetworkConnectionClient(response).execute(NetworkConnectionClient.POST);

        assertTrue(response.isSuccess());
        // The JSON prefix before the a's is 26 bytes, and 26 + 997 = 1023. The two UTF-8 bytes of
        // é therefore straddle a 1024-byte boundary, and this equality fails if the reply is
        // decoded in separately converted chunks.
        assertEquals(REPLY, response.getResult_String());
        assertEquals("application/json", contentType);
        JSONObject sent = new JSONObject(body);
        assertEquals("tech@example.com", sent.getString("Email"));
        assertEquals("", sent.getString("Note"));
    }

    @Test
    public void refusedConnectionGivesItsMessage() throws Exception {
        int port;
        // The socket is bound to get a free port and is closed at once, so nothing listens there
        // and the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        ClsNetworkResponse response = new ClsNetworkResponse();
        response.setUrl("http://127.0.0.1:" + port + "/SCC.WebAPI/Account/Login");
        new NetworkConnectionClient(response).execute(NetworkConnectionClient.POST);

        assertFalse(response.isSuccess());
        assertEquals("Problem occured, please check your internet connection", response.getDispMessage());
    }

    @Test
    public void taskHandsBackgroundResultToMainThread() throws Exception {
        // The stored token is expected to reach the server as the Token header, which is checked
        // at the end.
        PreferenceData.setToken("token-1");
        final CountDownLatch background = new CountDownLatch(1);
        // One-element-per-callback arrays let the anonymous listener write results: index 0 for
        // doBackGround, index 1 for onTaskComplete.
        final ClsNetworkResponse[] done = new ClsNetworkResponse[2];
        final boolean[] onMain = new boolean[2];
        NetworkTask task = new NetworkTask(RuntimeEnvironment.getApplication());
        task.setListParams(params());
        task.setmCallback(new AsyncTaskCompleteListener() {
            @Override
            public ClsNetworkResponse doBackGround(ClsNetworkResponse response) {
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
                response.setObject("parsed");
                done[0] = response;
                background.countDown();
                return response;
            }

            @Override
            public void onTaskComplete(ClsNetworkResponse response) {
                onMain[1] = Looper.myLooper() == Looper.getMainLooper();
                done[1] = response;
            }
        });
        // "7" comes back as request code 7 on the response.
        task.execute(url(), "7", false);

        assertTrue(background.await(10, TimeUnit.SECONDS));
        // Robolectric's main looper runs posted work only when idled. This loop idles it every 20
        // ms, up to 100 times (about 2 s), until onTaskComplete has run.
        for (int i = 0; i < 100 && done[1] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(done[1]);
        // The same response object must travel from the background callback to the completion
        // callback.
        assertSame(done[0], done[1]);
        assertFalse(onMain[0]);
        assertTrue(onMain[1]);
        assertEquals(7, done[1].getRequestCode());
        assertTrue(done[1].isSuccess());
        assertEquals("parsed", done[1].getObject());
        assertEquals("token-1", token);
    }
}
