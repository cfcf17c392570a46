/*
 * Robolectric tests of the in-app browser opened with a loadUrl extra. It loads that url with
 * mixed content blocked, mirrors progress and page title, closes on back, hands non-web links and
 * downloads to other apps, and never continues past an SSL error. The page is built fresh before
 * each test, and the tests drive the WebView's clients and listeners directly through its shadow.
 */
package com.zenlevo.kompass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private WebViewActivity page;
    private WebView web;

    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("loadUrl", "https://example.org/a");
        page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        web = page.findViewById(R.id.webview);
    }

    @Test
    public void loadsTheLinkFollowsProgressAndTitleAndGoesBack() {
        assertEquals("https://example.org/a", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        ProgressBar progress = page.findViewById(R.id.progressBar);
        chrome.onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        // Partial progress keeps the bar visible with that value; 100 hides it.
        assertEquals(View.VISIBLE, progress.getVisibility());
        chrome.onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        chrome.onReceivedTitle(web, "Title");
        assertEquals("Title", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void customSchemesDownloadsAndStoreLinksGoToIntents() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // false means the WebView keeps loading ordinary https links itself. true means the
        // activity took the url and started an intent for it.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://example.org/b"));
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://dl/x"));
        assertEquals("weixin://dl/x", shadowOf(page).getNextStartedActivity().getDataString());

        // The download listener passes the file url to an ACTION_VIEW intent instead of
        // downloading it inside the page.
        shadowOf(web).getDownloadListener().onDownloadStart("https://example.org/f.apk", "", "", "application/octet-stream", 1);
        Intent download = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://example.org/f.apk", download.getDataString());

        // A market link starts an intent aimed at the com.android.vending package, and the page
        // finishes once it has handed the link off.
        client.shouldOverrideUrlLoading(web, "market://details?id=x");
        Intent store = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("market://details?id=x", store.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void sslErrorNeverProceeds() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        StringBuilder answers = new StringBuilder();
        // The handler records each call, so the test can see what each dialog button answered.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.append("proceed ");
            }

            @Override
            public void cancel() {
                answers.append("cancel");
            }
        };
        // Both the positive and the negative button are tried, each on a new error dialog. Idling
        // the looper lets the click's handling run.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            client.onReceivedSslError(web, handler, null);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two cancels and no proceed: either button leaves the load cancelled.
        assertEquals("cancelcancel", answers.toString());
    }
}
