/*
 * Shows the result screen after a merchant submission, and can replace the tip text when the
 * caller sets the "timeout" extra; it leaves through AppManager.finishActivity with RESULT_OK from
 * the confirm button and with result code 101 from the top bar's back button or the system back
 * key.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

public class MerchantAddNetResultActivity extends AutoLayoutActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_add_net_result);
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        // The flag defaults to false, so a caller that omits the "timeout" extra keeps the tip
        // text from the layout.
        boolean isTimeout = getIntent().getBooleanExtra("timeout", false);
        if(isTimeout){
            TextView tipView = (TextView) findViewById(R.id.tishi);
            tipView.setText("\u63d0\u4ea4\u94f6\u884c\u5904\u7406");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.ok_submit:
                setResult(RESULT_OK);
                AppManager.getInstance().finishActivity(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Code 101 lets the caller tell a back-out from RESULT_OK; the top bar's back button ends
        // up here too.
        setResult(101);
        AppManager.getInstance().finishActivity(this);
    }
}
