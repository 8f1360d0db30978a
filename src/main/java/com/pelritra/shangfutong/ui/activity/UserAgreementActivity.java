/*
 * Displays one of two bundled HTML pages in a WebView. The "type" extra decides which: "0" loads
 * one asset, and any other value loads the other. The back button closes the screen.
 */
package com.pelritra.shangfutong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

public class UserAgreementActivity extends AutoLayoutActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        WebView webView = (WebView) findViewById(R.id.web_v);
        // The caller must pass "type". getStringExtra returns null when it is absent, and calling
        // equals on null would throw.
        String type = getIntent().getStringExtra("type");
        if (type.equals("0")) {
            webView.loadUrl("file:///android_asset/zhudaitongxieyi.html");
        } else {
            webView.loadUrl("file:///android_asset/yinsiguize.html");
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // Calls finish directly, because this screen never registered with AppManager.
            finish();
        }
    }
}
