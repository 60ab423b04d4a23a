/*
 * Shows one web page in a WebView under a given title; start packs the title and url into the
 * intent, and the activity reads them back once its views exist.
 */
package com.melsania.kuaishipin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melsania.kuaishipin.R;
import com.melsania.kuaishipin.base.BaseActivity;

/**
 * 网页：标题栏显示 title，页面加载 url（协议、隐私政策）
 */
public class WebViewActivity extends BaseActivity {

    private static final String KEY_TITLE = "title";
    private static final String KEY_URL = "url";

    /**
     * Callers may pass any Context, but a non-Activity context would need FLAG_ACTIVITY_NEW_TASK,
     * which is not added here.
     */
    public static void start(Context context, String title, String url) {
        Intent starter = new Intent(context, WebViewActivity.class);
        starter.putExtra(KEY_TITLE, title);
        starter.putExtra(KEY_URL, url);
        context.startActivity(starter);
    }

    private WebView webView;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.act_web_view;
    }

    @Override
    protected void initId() {
        webView = findViewById(R.id.web_view);
    }

    @Override
    protected void initViewAndEvents() {
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本页内打开，不跳外部浏览器
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        // Reads the extras put in by start, so both are null if the activity is launched some
        // other way; this relies on initId having set webView first.
        setTitle(getIntent().getStringExtra(KEY_TITLE));
        webView.loadUrl(getIntent().getStringExtra(KEY_URL));
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources when the page closes; the view must not be used after
        // this call.
        webView.destroy();
        super.onDestroy();
    }
}
