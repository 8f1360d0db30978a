/*
 * Shows the outcome of a wallet withdrawal. The boolean extra "timeout" chooses the tip: when
 * true, the tishi view gets a fixed string; otherwise the layout text stays. Leaving sets a result
 * code and then finishes through AppManager: 101 for back, RESULT_OK for the submit button.
 */
package com.pelritra.shangfutong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

/**
 * 提现结果
 */
public class WithdrawalsResultActivity extends AutoLayoutActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_withdrawals_result);
        initTopView();
    }

    private void initTopView() {
        TopView view = (TopView) findViewById(R.id.top_view);
        view.setOnclick(this);
        view.setOkSubmitOnclick(this);
        // Defaults to false when the extra is absent, which keeps the layout text.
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
        // Both the system back key and the top bar's back button reach this method, so either one
        // reports 101.
        setResult(101);
        AppManager.getInstance().finishActivity(this);
    }

}
