package com.pelritra.shangfutong.ui.activity.loan;

import android.os.Bundle;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.ui.view.TopView;

/**
 * 添加支付银行卡（没有添加银行卡的接口，只有标题栏）
 */
public class AddPayBankcardActivity extends BaseLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_bankcard);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
    }
}
