/*
 * Tests send requests built by the app's Api classes through RequestManager and record on a
 * Recorder which callbacks ran, with what codes, and on which threads. The channel list checks the
 * request headers, the parsed data and the hand-off from a worker thread to the main thread. The
 * other tests drive the error paths of ApiResponseHandler: a wrong token, no network, a refused
 * connection, a non-JSON or 500 reply, a null parsed reply, and an 8888 reply whose message is or
 * is not JSON, each also checked by the toast it leaves. Some tests point api_host at a local
 * HttpServer built by answering and stop it in a finally block.
 */
package com.gartedor.qiqu;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.android.volley.Request;
import com.gartedor.base.network.callback.ApiCallback;
import com.gartedor.free2017.app.CoreApp;
import com.gartedor.free2017.data.config.AppConfig;
import com.gartedor.free2017.data.model.Channel;
import com.gartedor.free2017.network.api.ApiResponseHandler;
import com.gartedor.free2017.network.api.account.AccountApi;
import com.gartedor.free2017.network.api.channel.ChannelApi;
import com.gartedor.free2017.network.api.response.DataResponse;
import com.gartedor.net.http.request.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: requests through the app's Api classes reach the API server and come back to their ApiCallback;
 * the error paths of ApiResponseHandler.
 */
public class TransportTest extends AppTest {

    /** What reached a callback: "error ec em" or "finish", and on which thread. */
    static class Recorder<T> extends ApiCallback<T> {
        /**
         * Only onError and onFinish add entries, so a list of exactly one entry proves a single
         * terminal callback happened.
         */
        final List<String> events = new ArrayList<>();
        /**
         * Set in onExecuteRequest, then compared with the main looper's thread to show that work
         * ran off the main thread.
         */
        Thread executeThread;
        Thread finishThread;
        T data;

        @Override
        public void onError(int ec, String em) {
            events.add("error " + ec + " " + em);
        }

        @Override
        public void onExecuteRequest(T data) {
            executeThread = Thread.currentThread();
        }

        @Override
        public void onFinish(T data) {
            finishThread = Thread.currentThread();
            this.data = data;
            events.add("finish");
        }
    }

    private static void send(Request request) {
        // Every request goes out under the same tag.
        RequestManager.runRequest(request, "transport-test");
    }

    private static Request login(String phone, String password, Recorder<?> recorder) {
        // Offline the call returns null and sends nothing, as the no-network test asserts.
        return new AccountApi().login(phone, password, recorder);
    }

    private static void waitForEvent(Recorder<?> recorder) {
        waitFor("a callback", () -> !recorder.events.isEmpty());
    }

    /** A server that answers every request with the given status and body. */
    private static HttpServer answering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port; saving api_host sends the app's later requests
        // to this server.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            // Each exchange gets the fixed status and the body's exact byte length before the body
            // is written.
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        http.start();
        AppConfig.getInstance().save("api_host", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
        return http;
    }

    @Test
    public void channelListComesFromTheServerToTheMainThread() throws Exception {
        Recorder<DataResponse<List<Channel>>> recorder = new Recorder<>();
        Request request = new ChannelApi().getChannelList(recorder);
        // The headers are read before sending: ctrl and act name the call, reqid is all digits and
        // tok is 32 characters long.
        Map<String, String> headers = request.getHeaders();
        assertEquals("channel", headers.get("ctrl"));
        assertEquals("qiqu", headers.get("act"));
        assertTrue(headers.get("reqid").matches("\\d+"));
        assertEquals(32, headers.get("tok").length());
        send(request);
        waitForEvent(recorder);

        assertEquals(Arrays.asList("finish"), recorder.events);
        List<String> names = new ArrayList<>();
        for (Channel channel : recorder.data.getData()) {
            names.add(channel.getName());
        }
        assertEquals(DataTest.serverChannelNames(server), names);
        Thread main = Looper.getMainLooper().getThread();
        // onFinish must run on the main looper's thread, while onExecuteRequest ran earlier on
        // another.
        assertSame(main, recorder.finishThread);
        assertTrue("parsed and handled off the main thread first", recorder.executeThread != null);
        assertNotSame(main, recorder.executeThread);
    }

    @Test
    public void theServerRefusesAWrongTokenAndItsErrorReachesTheCallback() {
        Recorder<?> recorder = new Recorder<>();
        Request request = login("13800138000", "123456", recorder);
        // the server checks tok with another salt than the app's native library gave
        System.setProperty("qiqu.apisalt", "another-salt");
        try {
            send(request);
            waitForEvent(recorder);
        } finally {
            System.clearProperty("qiqu.apisalt");
        }
        assertEquals(Arrays.asList("error 403 非法请求"), recorder.events);
        assertEquals(CoreApp.getInstance().getString(R.string.error_request_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkTheCallbackGetsMinus9000() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) CoreApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back for the second half of the test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder<?> offline = new Recorder<>();
        assertNull("nothing is sent", login("13800138000", "123456", offline));
        assertEquals(Arrays.asList("error -9000 网络不可用"), offline.events);
        assertEquals(CoreApp.getInstance().getString(R.string.error_invalid_network), ShadowToast.getTextOfLatestToast());

        // online, but nobody listens on the API host
        shadowOf(cm).setActiveNetworkInfo(online);
        int port;
        // Opening and closing a socket on port 0 gives a port nothing listens on, so the
        // connection is refused, which also reports -9000.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AppConfig.getInstance().save("api_host", "http://127.0.0.1:" + port + "/");
        Recorder<?> refused = new Recorder<>();
        send(login("13800138000", "123456", refused));
        waitForEvent(refused);
        assertEquals(Arrays.asList("error -9000 网络不可用"), refused.events);
    }

    @Test
    public void aBrokenServerGivesMinus9001() throws Exception {
        // One server sends HTML with status 200, the other valid JSON with status 500; both must
        // give -9001 with an empty message, and the toasts are reset each round so each check sees
        // only its own toast.
        for (HttpServer http : new HttpServer[]{answering(200, "<html>维护中</html>"),
                answering(500, "{\"ec\":200,\"em\":\"\",\"data\":{}}")}) {
            try {
                ShadowToast.reset();
                Recorder<?> recorder = new Recorder<>();
                send(login("13800138000", "123456", recorder));
                waitForEvent(recorder);
                assertEquals(Arrays.asList("error -9001 "), recorder.events);
                assertEquals(CoreApp.getInstance().getString(R.string.error_server_wrong), ShadowToast.getTextOfLatestToast());
            } finally {
                http.stop(0);
            }
        }
        // a reply that parses to nothing is one too
        Recorder<?> nothing = new Recorder<>();
        // The handler is built directly and given a null parsed reply, without any network.
        new ApiResponseHandler.Builder<>().build(nothing).onResponse(null);
        assertEquals(Arrays.asList("error -9001 "), nothing.events);
    }

    @Test
    public void theServersMessageIsShownToTheUser() throws Exception {
        Recorder<?> recorder = new Recorder<>();
        send(login("13800138000", "wrong-password", recorder));
        waitForEvent(recorder);
        // For 8888 the em field carries a JSON object; its msg text is what the user sees in the
        // toast.
        assertEquals(Arrays.asList("error 8888 {\"code\":40004,\"msg\":\"账号或密码错误\"}"), recorder.events);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());

        // an 8888 whose em is no JSON message gets the default text
        HttpServer http = answering(200, "{\"ec\":8888,\"em\":\"oops\",\"data\":{}}");
        try {
            Recorder<?> plain = new Recorder<>();
            send(login("13800138000", "123456", plain));
            waitForEvent(plain);
            assertEquals(Arrays.asList("error 8888 oops"), plain.events);
            assertEquals(CoreApp.getInstance().getString(R.string.error_request_failed), ShadowToast.getTextOfLatestToast());
        } finally {
            http.stop(0);
        }
    }
}
