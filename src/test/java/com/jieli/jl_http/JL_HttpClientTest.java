/*
 * Runs JL_HttpClient's OTA lookup and download against a local OtaServer, whose base URL replaces
 * Constant.BASE_URL_JL before each test. Listeners append every callback to a list, and await
 * polls that list while draining the main looper so that callbacks posted there are delivered. One
 * test looks up stored firmware, downloads it and compares bytes. The other drives four failures
 * and checks the error code each maps to.
 */
package com.jieli.jl_http;

import android.app.Application;

import com.jieli.jl_http.bean.OtaMessage;
import com.jieli.jl_http.interfaces.IActionListener;
import com.jieli.jl_http.interfaces.IDownloadListener;
import com.jieli.jl_http.util.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import host.OtaServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JL_HttpClientTest {
    private String base;

    @Before
    public void setUp() {
        base = OtaServer.start();
        // Points the client's requests at the local server for each test.
        Constant.BASE_URL_JL = base;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds; on timeout it returns quietly and the
        // following assertions fail instead.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private static IActionListener<OtaMessage> lookup(final List<Object> events) {
        return new IActionListener<OtaMessage>() {
            @Override
            public void onSuccess(OtaMessage response) {
                // Success stores the OtaMessage itself and errors store "error " plus the code, so
                // one list records both the outcomes and their order.
                events.add(response);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
    }

    private static IDownloadListener download(final List<Object> events) {
        return new IDownloadListener() {
            @Override
            public void onStart(String startPath) {
                events.add("start");
            }

            @Override
            public void onProgress(float progress) {
                // Progress is stored as a boxed Float, which is why the check below compares
                // against 1f rather than a double.
                events.add(progress);
            }

            @Override
            public void onStop(String outputPath) {
                events.add("stop " + outputPath);
            }

            @Override
            public void onError(int code, String message) {
                events.add("error " + code);
            }
        };
    }

    @Test
    public void looksUpTheFirmwareAndDownloadsIt() throws Exception {
        byte[] firmware = new byte[20000];
        // Fixed seed so the 20000 firmware bytes are the same on every run.
        new Random(7).nextBytes(firmware);
        OtaServer.putFirmware("AC693X", "firmware", "V1.0.2", firmware);
        List<Object> events = new ArrayList<>();
        JL_HttpClient.getInstance().requestOTAFile("key", "AC693X", "firmware", lookup(events));
        await(() -> events.size() == 1);
        OtaMessage message = (OtaMessage) events.get(0);
        assertEquals("V1.0.2", message.getVersion());
        assertEquals(firmware.length, message.getSize());

        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "update.ufw");
        events.clear();
        JL_HttpClient.getInstance().downloadFile(message.getUrl(), out.getPath(), download(events));
        // String.valueOf lets the check read Float progress entries as well as strings.
        await(() -> !events.isEmpty() && String.valueOf(events.get(events.size() - 1)).startsWith("stop"));
        assertEquals("start", events.get(0));
        // The entry just before stop must be full progress, and a size above 3 means at least one
        // event besides start, the final 1f and stop.
        assertEquals(1f, events.get(events.size() - 2));
        assertTrue(events.size() > 3);
        assertEquals("stop " + out.getPath(), events.get(events.size() - 1));
        assertArrayEquals(firmware, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void mapsEachFailureToItsErrorCode() throws Exception {
        List<Object> events = new ArrayList<>();
        JL_HttpClient client = JL_HttpClient.getInstance();
        // An empty key is expected to fail with 1001, and the unknown product on the next call
        // with 1007.
        client.requestOTAFile("", "AC693X", "firmware", lookup(events));
        await(() -> events.size() == 1);
        client.requestOTAFile("key", "NO_SUCH", "firmware", lookup(events));
        await(() -> events.size() == 2);
        String out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.ufw").getPath();
        // A path the server has no firmware for: the download reports start, then 1003.
        client.downloadFile(base + "firmware/NO_SUCH/firmware/V1.bin", out, download(events));
        // Each failing download adds two entries, start and an error, so the count goes from 2 to
        // 4 and then to 6.
        await(() -> events.size() == 4);
        // One port above the OtaServer's, where the test expects no listener; the download reports
        // start, then 1002.
        client.downloadFile("http://" + OtaServer.HOST + ":" + (OtaServer.PORT + 1) + "/x.bin", out, download(events));
        await(() -> events.size() == 6);

        assertEquals(Arrays.<Object>asList("error 1001", "error 1007", "start", "error 1003", "start", "error 1002"), events);
    }
}
