/*
 * Gives each test an app started from its manifest, plus a local HTTP server that records every
 * request and replies from a per-path table. Before each test the server binds a free port and the
 * Consts link fields are pointed at it, so the app's traffic lands here; after the test the server
 * is stopped. Tests fill answers before they trigger a call, then read requests, analytics events
 * and tagged log lines. They use idleUntil to wait for replies that arrive off the main thread.
 */
package jp.co.obraria.android.lib.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import jp.co.obraria.appli.android.twoqs.TwoqsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the app from its own start (Robolectric creates App from the manifest) with a server on
 * 127.0.0.1 standing for the game server: Consts' links point at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Requests the server got: "METHOD path?query", then the body, then the headers. */
    protected final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
    /** Answers by path: status and body. Paths without one get 404. */
    protected final Map<String, Object[]> answers = new HashMap<String, Object[]>();
    protected HttpServer server;
    protected String base;

    @Before
    public void startServer() throws Exception {
        // Reports external storage as mounted, so code that checks it at start finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system choose a free port, and the real port is read back once the
        // server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is drained before answering, so the recorded body is whole.
            in.transferTo(body);
            String path = exchange.getRequestURI().getPath();
            // Headers go through a TreeMap so their text is sorted by name, and a regex can match
            // it whatever order they arrived in.
            requests.add(new String[] {exchange.getRequestMethod() + " " + exchange.getRequestURI(),
                    body.toString(StandardCharsets.UTF_8),
                    new TreeMap<String, List<String>>(exchange.getRequestHeaders()).toString()});
            // The lookup uses only the path, so a query string never changes which answer is
            // chosen.
            Object[] answer = answers.getOrDefault(path, new Object[] {404, new byte[0]});
            // A String answer is sent as UTF-8; any other body must be a byte[] or the cast fails.
            byte[] bytes = answer[1] instanceof String
                    ? ((String) answer[1]).getBytes(StandardCharsets.UTF_8) : (byte[]) answer[1];
            // For this server a length of 0 means a chunked body, so an empty body is sent as -1,
            // meaning no body; the default 404 takes this path.
            exchange.sendResponseHeaders((Integer) answer[0], bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // These links are static, so every test rewrites them with its own port before the app is
        // built.
        Consts.INIT_LINK = base + "/contents/top";
        Consts.RECOVERY_LINK = base + "/contents/userinfo/take_over_reg";
        Consts.FACEBOOK_LINK = base + "/contents/facebook";
        Consts.PUSH_LINK = base + "/";
        Consts.BILLING_API = base + "/contents/point/buy_end_api";
        Consts.LOG_API = base + "/contents/applog";
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Idles the main looper until cond holds or 10 s pass; returns cond. */
    protected static boolean idleUntil(BooleanSupplier cond) throws InterruptedException {
        // Each pass runs queued main-thread work, then sleeps briefly so replies handled on server
        // threads can arrive.
        long deadline = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle after the loop, so work posted by the final reply still runs before cond
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }

    /** The analytics events sent so far, as "category / action / label / value". */
    protected static List<String> events() {
        List<String> events = new ArrayList<String>();
        // Only lines under the TrackerWrapper tag that start with sendEvent count, and that prefix
        // is cut off.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackerWrapper")) {
            if (item.msg.startsWith("sendEvent ")) {
                events.add(item.msg.substring("sendEvent ".length()));
            }
        }
        return events;
    }

    /** Log lines of a stand-in's tag. */
    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Builds the splash activity through create, start and resume, and returns it.
     */
    protected static SplashActivity startSplash() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Builds the main activity the same way, with the given intent.
     */
    protected static TwoqsActivity startMain(Intent intent) {
        return Robolectric.buildActivity(TwoqsActivity.class, intent).setup().get();
    }
}
