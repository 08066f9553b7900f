/*
 * Shows a web page in a WebView with a title bar and a progress bar, taking the address and title
 * from the intent. The WebChromeClient feeds load progress to the bar and uses the page's own
 * title only when no title was given. Back presses walk back through the WebView history before
 * closing the activity.
 */
package com.vellatec.platform.common;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellatec.platform.R;
import com.vellatec.platform.view.OnClick;
import com.vellatec.platform.view.ViewInject;

/**
 * 网页页面：intent 参数 "url" 网址，"title" 标题
 */
public class WebActivity extends BaseInjectActivity {

    @ViewInject(R.id.platform_web_title)
    private TextView tvTitle;
    @ViewInject(R.id.platform_web_progress)
    private ProgressBar progressBar;
    @ViewInject(R.id.platform_web_view)
    private WebView webView;

    @Override
    public void addViewIntoContent() {
        addView(R.layout.platform_activity_web);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        // A title from the intent takes priority, because onReceivedTitle writes only into an
        // empty title view.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport together with overview mode lets pages that declare a wide layout be
        // scaled down to fit the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // 页面内的链接继续在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is hidden at 100. Any later progress below 100, such as from a new
                // navigation, shows it again.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(tvTitle.getText()) && !TextUtils.isEmpty(pageTitle)) {
                    tvTitle.setText(pageTitle);
                }
            }
        });
        // With no url the view stays blank instead of loading an empty address.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @OnClick({R.id.platform_web_back})
    private void onBackClick(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // destroy releases the WebView's internal resources; the null check covers the case
            // where the view was never injected.
            webView.destroy();
        }
        super.onDestroy();
    }
}
