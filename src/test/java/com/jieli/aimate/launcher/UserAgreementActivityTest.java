/*
 * Starts AgreementPage, opens UserAgreementActivity and checks that its WebView was pointed at the
 * agreement URL. It then fetches that URL, expecting a 200 response with a page containing 用户服务协议,
 * and checks that the top-left view finishes the activity. The speaker from bringUp is stopped at
 * once, so none runs during the test.
 */
package com.jieli.aimate.launcher;

import android.content.Intent;
import android.webkit.WebView;

import com.jieli.aimate.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import host.AgreementPage;
import host.AppStart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class UserAgreementActivityTest {

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
    }

    @Test
    public void agreementPageIsLoadedFromTheSite() throws Exception {
        AppStart.bringUp(RuntimeEnvironment.getApplication()).stop();
        AgreementPage.start();
        UserAgreementActivity page = AppStart.<UserAgreementActivity>launch(
                new Intent(RuntimeEnvironment.getApplication(), UserAgreementActivity.class)).get();
        // The URL is read from the WebView's shadow, which records the last load request.
        String url = shadowOf((WebView) page.findViewById(R.id.webview_user_agreement)).getLastLoadedUrl();
        assertEquals("http://agreement.example:28111/app/app.user.service.protocol.html", url);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            // Reads one byte at a time until read returns -1; decoding as UTF-8 only at the end
            // keeps multi-byte characters whole.
            for (int b; (b = in.read()) >= 0; ) body.write(b);
        }
        assertTrue(new String(body.toByteArray(), StandardCharsets.UTF_8).contains("用户服务协议"));

        page.findViewById(R.id.top_left_view).performClick();
        // The top-left view finishes the page rather than starting another screen.
        assertTrue(page.isFinishing());
    }
}
