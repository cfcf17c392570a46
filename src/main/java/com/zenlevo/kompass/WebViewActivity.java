/*
 * A full-screen browser for ad links passed in the "loadUrl" extra. initViews binds the views and
 * back button, configures the WebView and loads the link. The chrome client drives the progress
 * bar and title, and the download listener hands files to other apps. The web view client sends
 * store links and non-web schemes out through intents, while other URLs load in the page.
 */
package com.zenlevo.kompass;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.net.URISyntaxException;

public class WebViewActivity extends AppCompatActivity {
    private ImageView backButton;
    private TextView titleView;
    private ProgressBar loadProgressBar;
    private WebView webView;
    /**
     * Taken from the "loadUrl" extra that MainActivity puts on the intent.
     */
    private String url;

    private void initViews(){
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        loadProgressBar = findViewById(R.id.progressBar);
        webView = findViewById(R.id.webview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = getIntent().getStringExtra("loadUrl");
        configureWebSettings();
        // Settings and clients are installed before loadUrl so the first request already goes
        // through them.
        webView.loadUrl(url);
    }


    private void configureWebSettings(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 根据需要设置
        settings.setDomStorageEnabled(true); // 根据需要设置
        settings.setDefaultTextEncodingName("utf-8"); // 设置默认字符集
        settings.setSupportZoom(false); // 不支持缩放
        settings.setBuiltInZoomControls(false); // 关闭内置缩放机制
        settings.setUseWideViewPort(true); // 设置加载的页面的模式为自适应屏幕大小；将图片调整到适合webView的大小
        settings.setNeedInitialFocus(false); // 不请求初始焦点
        settings.setLoadWithOverviewMode(true); // 设置是否使用预览模式加载界面
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setBlockNetworkImage(false); // 不阻止图片网络请求

        // 如果使用的是自适应模式就这样设置，
        settings.setLayoutAlgorithm(
                Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT ? WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING :
                        WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new SslWebViewClient());


        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setDownloadListener(new ExternalDownloadListener());

    }


    public class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden; any lower value shows it again, so a new navigation after
            // a finished one brings it back.
            if(newProgress == 100){
                //加载完毕进度条消失
                loadProgressBar.setVisibility(View.GONE);
            } else {
                //更新进度
                loadProgressBar.setProgress(newProgress);
                loadProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            if (title != null) {
                // 这里设置网页的title
                titleView.setText(title);
            }
        }
    }

    public class ExternalDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

            // Nothing is downloaded here. A non-empty URL goes to whatever app handles a view
            // intent, and an empty one is ignored.
            if(!TextUtils.isEmpty(url)){
                openViewIntent(WebViewActivity.this, url);
            }
        }
    }

    private void openViewIntent(WebViewActivity activity, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
            // Any failure to start the intent, such as no app handling it, only shows a toast.
            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
        }
    }

    private void openStoreLink(WebViewActivity activity, String url, String data, int mode) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // In this class only mode 2 is passed, so url is used unchanged.
            intent.setData((mode != 1) ? Uri.parse(url) : Uri.parse("market://details?" + (TextUtils.isEmpty(data)
                    ? url.substring(url.lastIndexOf("?") + 1) : data)));
            activity.startActivityForResult(intent, 100);
            activity.finish();
        } catch (Exception e) {
            // If the store component cannot be started, a plain view intent is tried, and the
            // activity finishes only when something can resolve it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(activity.getPackageManager()) == null) {
            } else {
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    private boolean handleCustomScheme(WebView webViewInstance, String url) {
        // Any URL whose text starts with "http" (which includes https) or "ftp" is left to the
        // WebView.
        if (!url.startsWith("http") && !url.startsWith("https") && !url.startsWith("ftp")) {
            try {
                // URI_INTENT_SCHEME turns an intent: URI into the intent it describes, and any
                // other scheme into a view intent with that data.
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding BROWSABLE and clearing the component and selector limits the launch to
                // activities that accept browser links, not a target named in the URI.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                startActivity(intent);
                return true;
            } catch (URISyntaxException syntaxException) {
                return false;
            } catch (ActivityNotFoundException notFoundException) {
                return false;
            }

        } else {
            return false;
        }
    }

    public class SslWebViewClient extends WebViewClient {
        /**
         * Both buttons call cancel, so a page with a certificate error does not load whichever
         * button is chosen.
         */
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(WebViewActivity.this);
            dialog.setMessage("");
            dialog.setPositiveButton(getResources().getString(R.string.continues),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    }
            );
            dialog.setNegativeButton(getResources().getString(R.string.cancle),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            dialog.create().show();
        }

        /**
         * Both overloads apply the same order: market details links go to openStoreLink, then
         * custom schemes are tried, and anything left loads in the WebView; returning true stops
         * the WebView's own load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return super.shouldOverrideUrlLoading(webView, request);
            } else {
                if (request.getUrl().toString().startsWith("market://details?id=")) {
                    openStoreLink(WebViewActivity.this, request.getUrl().toString(), "", 2);
                    return true;
                }
                if (handleCustomScheme(webView, request.getUrl().toString())) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, request);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("market://details?id=")) {
                openStoreLink(WebViewActivity.this, url, "", 2);
                return true;
            }
            if (handleCustomScheme(view, url)) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
    }
}
