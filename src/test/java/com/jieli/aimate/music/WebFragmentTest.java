/*
 * Exercises the music tab's web pages. The engine page loads the speech handler's home URL, a link
 * fetched from it is not intercepted, and back presses walk the WebView history before finishing
 * the home. A second test switches the speech platform through ParamSettings and checks that back
 * acts on the WebView holding the skill page. A third recreates a home that holds a WebView. fetch
 * opens a URL over HTTP, asserts a 200 response and returns the body as UTF-8.
 */
package com.jieli.aimate.music;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.DeepbrainSpeechAiHandler;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.utils.ParamSettings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppStart;
import host.speaker.Speaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class WebFragmentTest {
    private Speaker speaker;

    @After
    public void finishAll() throws Exception {
        AppStart.finishAll();
        speaker.stop();
    }

    @Test
    public void theEnginePageLoadsAndBackWalksItsHistory() throws Exception {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        MainActivity home = AppStart.launchToHome();
        MusicTab.open(home, "音乐库");
        WebView web = MusicTab.find(home.getWindow().getDecorView(), WebView.class);
        ShadowWebView page = shadowOf(web);
        String homeUrl = ((TuringSpeechAiHandler) AiManager.getInstance().getSpeechAiHandler()).getResHomePage();
        // The engine page must have loaded exactly the handler's home URL.
        assertEquals(homeUrl, page.getLastLoadedUrl());

        // the web engine's part: fetch the page, then follow its first link as a tap would
        page.pushEntryToHistory(homeUrl);
        // Takes the first href in the fetched page; if none is found the test fails with the
        // message below.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(fetch(homeUrl));
        assertTrue("the page lists no tracks", link.find());
        // The href may be relative, so &amp; is turned back into & and the result resolved against
        // the home URL: a?b=1&amp;c=2 under a home path ending in / becomes that directory's
        // a?b=1&c=2.
        String next = new URL(new URL(homeUrl), link.group(1).replace("&amp;", "&")).toString();
        // false means the client lets the WebView load the link itself instead of handling it.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(web, next));
        page.pushEntryToHistory(next);
        assertTrue(fetch(next).contains("正在播放"));

        // The first back press returns the WebView to the home URL and keeps the home open; the
        // second, with no history left, finishes the home.
        home.onBackPressed();
        assertEquals(homeUrl, web.getUrl());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void withTwoEnginePagesBackWalksTheShownOne() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        // The app's own parameters are enabled with platform 1, after which the speech handler is
        // expected to be a DeepbrainSpeechAiHandler.
        ParamSettings.getInstance().setEnableAppParam(true);
        ParamSettings.getInstance().setNlpPlatform(1);
        MainActivity home = AppStart.launchToHome();
        MusicTab.open(home, "技能商店");
        String skillUrl = ((DeepbrainSpeechAiHandler) AiManager.getInstance().getSpeechAiHandler()).getSkillHomePage();
        ViewPager pages = home.findViewById(R.id.music_view_pager);
        assertEquals(0, pages.getCurrentItem());
        WebView web = null;
        // Pager children are searched for the WebView that last loaded the skill URL; if none did,
        // web stays null and the shadow lookup below fails.
        for (int i = 0; i < pages.getChildCount(); i++) {
            WebView page = MusicTab.find(pages.getChildAt(i), WebView.class);
            if (page != null && skillUrl.equals(shadowOf(page).getLastLoadedUrl())) web = page;
        }
        // Two entries give the history one step to go back, so a single back press must return to
        // skillUrl and keep the home open.
        shadowOf(web).pushEntryToHistory(skillUrl);
        shadowOf(web).pushEntryToHistory(skillUrl + "#weather");

        home.onBackPressed();
        assertEquals(skillUrl, web.getUrl());
        assertFalse(home.isFinishing());
    }

    @Test
    public void aHomeRestoredWithItsWebPageDoesNotCrash() {
        speaker = AppStart.bringUp(RuntimeEnvironment.getApplication());
        Activity connect = AppStart.openConnectScreen();
        AppStart.tapFirstDevice(connect);
        // The home is started from the intent the connect screen produced after the device was
        // tapped.
        ActivityController<MainActivity> home = AppStart.launch(shadowOf(connect).getNextStartedActivity());
        AppStart.layout(home.get());
        assertTrue(MusicTab.find(home.get().getWindow().getDecorView(), WebView.class) != null);
        // recreate destroys and rebuilds the activity with its saved state; the test passes if
        // this and the idle after it throw nothing.
        home.recreate();
        AppStart.idle();
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buf = new byte[4096];
            // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
