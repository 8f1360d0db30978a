/*
 * Shows a static help page: the layout's web view loads a bundled HTML file, and the top bar's
 * back control closes the screen.
 */
package com.pelritra.shangfutong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 加载网页
 *
 */

public class UserProblemActivity extends AutoLayoutActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_problem);

        initViews();
    }

    private void initViews(){
        ((TopView)findViewById(R.id.top_view)).setOnclick(this);

        WebView webView = (WebView) findViewById(R.id.web_v);
        webView.loadUrl("file:///android_asset/problem.html");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;

        }
    }



}
