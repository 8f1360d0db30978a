package com.pelritra.shangfutong.ui.activity.loan;

import android.os.Bundle;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.ui.view.TopView;

/**
 * 申请借款：显示授信规则页传来的可用额度 canLimit
 */
public class ApplyLoanActivity extends BaseLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_loan);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);

        // A missing extra gives 0. The double becomes text by concatenation, so 5000 reaches
        // formatAmount as "5000.0".
        double canLimit = getIntent().getDoubleExtra("canLimit", 0);
        ((TextView) findViewById(R.id.tv_can_limit)).setText(StringUtils.formatAmount("" + canLimit));
    }
}
