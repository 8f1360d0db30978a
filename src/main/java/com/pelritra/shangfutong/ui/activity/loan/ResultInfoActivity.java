package com.pelritra.shangfutong.ui.activity.loan;

import android.os.Bundle;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.ui.view.TopView;

/**
 * 结果页：显示 status 对应的结果和 remark
 * "2" 申请已提交，"4" 审批未通过，"6" 还款成功，"7" 还款失败；其他值为借款申请的审核状态，原样显示
 */
public class ResultInfoActivity extends BaseLayoutActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_info);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);

        String status = getIntent().getStringExtra("status");
        String remark = getIntent().getStringExtra("remark");
        String label;
        // With the constant first, a missing status does not throw. It falls through to the last
        // branch, and the label is null.
        if ("2".equals(status)) {
            label = "申请已提交";
        } else if ("4".equals(status)) {
            label = "审批未通过";
        } else if ("6".equals(status)) {
            label = "还款成功";
        } else if ("7".equals(status)) {
            label = "还款失败";
        } else {
            // Codes not listed here are shown as the raw status string.
            label = status;
        }
        ((TextView) findViewById(R.id.tv_status)).setText(label);
        ((TextView) findViewById(R.id.tv_remark)).setText(remark);
    }
}
