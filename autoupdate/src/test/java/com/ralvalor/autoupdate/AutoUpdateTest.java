/*
 * Robolectric tests that drive AutoUpdate against a real HTTP server on the loopback address and
 * record every listener callback as a string in events. Background threads post callbacks to the
 * main looper, which Robolectric runs only when told. awaitEvent therefore idles the looper until
 * an expected final event appears, and the assertions then compare the whole event list. With
 * install set, the listener calls startUpdate from handleHasVersion, chaining a check and a
 * download in one run, and handed keeps the instance for a later call.
 */
package com.ralvalor.autoupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

    private final Application application = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    /**
     * 50000 bytes is larger than the 8192-byte read buffer, so the download takes several reads
     * and reports several progress steps. The bytes are filled with 3 so the saved file can be
     * compared.
     */
    private final byte[] apk = new byte[50000];
    private HttpServer server;
    private AutoUpdate handed;
    private boolean install;

    private final UpdateListener listener = new UpdateListener() {
        public void handlePreCheck() { events.add("preCheck"); }
        public void handleError(String message) { events.add("error"); }
        public void handleNoVersion() { events.add("noVersion"); }
        public void handleHasVersion(AutoUpdate autoUpdate, String version, String message, String downloadUrl) {
            events.add("hasVersion " + version + " " + message + " " + downloadUrl);
            handed = autoUpdate;
            if (install) {
                autoUpdate.startUpdate(downloadUrl);
            }
        }
        public void handlePreUpdate() { events.add("preUpdate"); }
        public void handleProgressUpdate(String url, int progress) { events.add("progress " + url + " " + progress); }
        public void handleUpdateSuccess() { events.add("success"); }
        public void deleteDataBase(String dataBase) { events.add("deleteDataBase " + dataBase); }
    };

    @Before
    public void startServer() throws Exception {
        Arrays.fill(apk, (byte) 3);
        // Port 0 lets the system pick a free port, and url reads the actual port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The test expects versionCode 2 to exceed the installed versionCode and 0 not to. Only
        // new.json carries dataBase.
        serve("/new.json", ("{\"versionCode\": 2, \"versionName\": \"1.1\", \"message\": \"fixes\", \"downloadUrl\": \""
                + url("/app.apk") + "\", \"dataBase\": \"old.db\"}").getBytes("UTF-8"));
        serve("/same.json", ("{\"versionCode\": 0, \"versionName\": \"1.0\", \"message\": \"\", \"downloadUrl\": \""
                + url("/app.apk") + "\"}").getBytes("UTF-8"));
        serve("/app.apk", apk);
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            // HttpServer matches contexts by path prefix, so /new.json/missing reaches this
            // handler. The exact-path check turns it into a 404, which makes download throw.
            boolean found = exchange.getRequestURI().getPath().equals(path);
            // A length of -1 sends the headers with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    // Runs the main looper until the last event is one of the given ones
    private void awaitEvent(String... ends) throws Exception {
        // Tries up to 1000 rounds of 10 ms, about ten seconds. On timeout it returns quietly and
        // the assertions that follow fail instead.
        for (int tries = 0; tries < 1000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Compares only the first word, so hasVersion and progress events match whatever
            // follows them.
            if (!events.isEmpty() && Arrays.asList(ends).contains(events.get(events.size() - 1).split(" ")[0])) {
                return;
            }
            Thread.sleep(10);
        }
    }

    @Test
    public void checkReportsNewerSameOrFailedVersion() throws Exception {
        AutoUpdate autoUpdate = new AutoUpdate(application, url("/new.json"), listener);
        autoUpdate.checkUpdate();
        awaitEvent("hasVersion", "noVersion", "error");
        assertEquals(Arrays.asList("preCheck", "hasVersion 1.1 fixes " + url("/app.apk")), events);
        // The listener receives the very instance that ran the check.
        assertSame(autoUpdate, handed);

        events.clear();
        new AutoUpdate(application, url("/same.json"), listener).checkUpdate();
        awaitEvent("hasVersion", "noVersion", "error");
        assertEquals(Arrays.asList("preCheck", "noVersion"), events);

        events.clear();
        new AutoUpdate(application, url("/new.json/missing"), listener).checkUpdate();
        awaitEvent("hasVersion", "noVersion", "error");
        assertEquals(Arrays.asList("preCheck", "error"), events);
    }

    @Test
    public void updateDownloadsAndStartsTheInstaller() throws Exception {
        install = true;
        new AutoUpdate(application, url("/new.json"), listener).checkUpdate();
        awaitEvent("success", "error");

        String progress = "progress " + url("/app.apk") + " ";
        // preUpdate is posted inside handleHasVersion on the main thread before the download
        // thread can post progress, so it comes right after preCheck and hasVersion.
        assertEquals("preUpdate", events.get(2));
        assertTrue(events.get(3).startsWith(progress));
        // The last progress is always 100. deleteDataBase precedes success because both are posted
        // in that order after the file is written.
        assertEquals(Arrays.asList(progress + 100, "deleteDataBase old.db", "success"), events.subList(events.size() - 3, events.size()));
        // Robolectric records started intents instead of launching them.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The intent's file path points at the saved APK, whose bytes must match what the server
        // sent.
        assertArrayEquals(apk, Files.readAllBytes(new File(intent.getData().getPath()).toPath()));

        events.clear();
        // The 404 throws before any bytes are read, so no progress or deleteDataBase appears even
        // though handed still holds old.db.
        handed.startUpdate(url("/app.apk/missing"));
        awaitEvent("success", "error");
        assertEquals(Arrays.asList("preUpdate", "error"), events);
    }
}
