/*
 * Shows a web page in the app, taking the address and title from the intent extras "url" and
 * "title", and finishes at once if either is empty. The WebView is created in code with the
 * application context and added to a container. Links stay in the same view, and page progress
 * drives the window progress indicator. Downloads go to an external viewer, and both back paths
 * step through page history before finishing. On destroy the view is blanked, detached and
 * destroyed.
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.ui.view.TopView;

public class WebUrlActivity extends BaseLayoutActivity implements View.OnClickListener {

    private WebView webView;

    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_view);
        setupView();
    }

    private void setupView() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this,false);
        // The title bar's click listener is this activity, whose onClick handles the back id.
        topView.setOnclick(this);
        container = (LinearLayout) findViewById(R.id.ll_layout);

        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Uses the application context rather than the activity, and MATCH_PARENT params make it
        // fill the container.
        webView = new WebView(this.getApplicationContext());
        webView.setLayoutParams(webViewParams);
        container.addView(webView);
        Intent intent = WebUrlActivity.this.getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // Both extras must be non-empty; otherwise the activity finishes without loading anything.
        if (!StringUtils.isEmpty(title) && !StringUtils.isEmpty(url)) {
            topView.setTitleText(title);
            loadPage(url);
        } else {
            finish();
        }
    }

    protected void loadPage(String url) {
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps each link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }
        });

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From API 21, an https page will not load http subresources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // A cached copy is used whenever one exists, even a stale one, and the network only when
        // none exists.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //开启DOM缓存
        settings.setDomStorageEnabled(true);
        // 设置数据库
        settings.setDatabaseEnabled(true);
        // 开启 Application Caches 功能
        settings.setAppCachePath(getApplicationContext().getDir
                ("cache", Context.MODE_PRIVATE).getPath());
        // 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MB cap.
        settings.setAppCacheMaxSize(5 * 1024 * 1024);


        webView.setDownloadListener(new WebDownloadListener());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the indicator is hidden; any lower value shows it and passes the value to
                // setProgress.
                if (newProgress == 100) {
                    hideProgress();
                } else {
                    showProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

        });

    }

    protected void showProgress(int newProgress) {
        setProgressBarIndeterminateVisibility(true);
        setProgress(newProgress);
    }


    protected void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
    }

    @Override
    public void onClick(View v) {
        // Only the back id is handled; other views sending clicks here are ignored.
        if (v.getId() == R.id.back) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Same history-first rule as the title back button, so the screen only finishes when there
        // is no page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public class WebDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // Only the URL is used; the system picks an app to open it through ACTION_VIEW.
            openExternal(url);
        }
    }

    @Override
    protected void onDestroy() {

        // The view is blanked and its history cleared before it is removed from its parent and
        // destroyed. Setting the field to null makes a second pass skip this block.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }


        // The superclass teardown runs only after the WebView cleanup.
        super.onDestroy();
    }

    private void openExternal(String url) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // BROWSABLE limits the match to activities that accept links opened from a browser.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }
}
