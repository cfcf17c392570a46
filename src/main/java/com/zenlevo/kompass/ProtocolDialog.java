/*
 * A modal policy dialog that shows a web page and blocks use of the app until the user answers.
 * Agreeing stores the "is_show_policy" flag that MainActivity checks before showing the dialog
 * again. Cancelling dismisses it and ends the process. The page title reported by the web view
 * replaces the dialog's title.
 */
package com.zenlevo.kompass;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenlevo.kompass.util.SpUtils;

public class ProtocolDialog extends DialogFragment {


    private WebView webView;
    private TextView cancelButton;
    private TextView agreeButton;
    private TextView titleView;

    private void initViews(View view){
        // The dialog is not cancelable, and the key listener consumes back presses, so only the
        // two buttons can close it.
        setCancelable(false);
        // requireDialog works here because a DialogFragment builds its dialog before onCreateView
        // inflates the layout.
        requireDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true marks a back key as handled; other keys fall through to default
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        titleView = view.findViewById(R.id.tv_title);
        webView = view.findViewById(R.id.webView);
        cancelButton = view.findViewById(R.id.tv_cancle);
        agreeButton = view.findViewById(R.id.tv_sure);

        configureWebView();
        webView.loadUrl("https://ad-api.adserver.example/html/ad.html");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // System.exit ends the whole process, so declining leaves the app rather than just
                // closing the dialog.
                System.exit(0);
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the application context from GApp, which lives as long as the process, so
                // the write is unaffected by the dismissal that follows.
                SpUtils.putBoolean(GApp.getAppContext(), "is_show_policy", true);
                dismiss();
            }
        });
    }

    private void configureWebView(){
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
            // On a secure page, resources requested over plain HTTP are blocked.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebChromeClient(new TitleChromeClient());

    }

    public class TitleChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Null titles are skipped, keeping whatever title text the layout already shows.
            if (title != null) {
                // 这里设置网页的title
                titleView.setText(title);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.dialog_protocol, container, false);
        // Views are wired as soon as the layout is inflated, so the page starts loading before the
        // dialog appears.
        initViews(inflate);
        return inflate;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle arguments = getArguments();
        if (null != arguments) {
            String url = arguments.getString("url");
        }
    }


}
