/*
 * Lists the repayment records of one loan contract, whose number arrives in the "orderId" extra.
 * From the list the user can open a detail dialog for a record or go to the repayment screen.
 * loadRepayFlows fills the list and shows the repay button only when records exist. Tapping a
 * record builds a fresh dialog view from backInfoList. The shared clickListener handles both the
 * repay button and the dialog's close icon.
 */
package com.pelritra.shangfutong.ui.activity.loan;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.LoanBackInfoBean;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.BackInfoAdapter;
import com.pelritra.shangfutong.ui.view.CustomListView;
import com.pelritra.shangfutong.ui.view.TopView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 还款详情
 */
public class LoanBackDetailActivity extends BaseLayoutActivity {

    private TopView topView;
    private Button backButton;
    private LinearLayout contentLayout;
    private CustomListView listView;

    private BackInfoAdapter adapter;
    /**
     * Null until the request succeeds with records. Item clicks read from it by position, which
     * works because rows exist only once it is filled.
     */
    private List<LoanBackInfoBean> backInfoList;

    /**
     * Reassigned to the views of each newly built dialog.
     */
    private TextView backTimeView,backNoView,backOrderNoView,backTypeView;

    /**
     * The most recent dialog. The close icon cancels it, and a new one is built only when none is
     * showing.
     */
    private Dialog dialog;
    private String orderNo = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_back_detail);
        orderNo = getIntent().getStringExtra("orderId");
        initView();
        loadRepayFlows();
    }

    private void initView() {
        topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
        contentLayout = (LinearLayout) findViewById(R.id.ll);
        listView = (CustomListView) findViewById(R.id.listview);
        listView.setOnItemClickListener((parent, view, position, id) -> showDetailDialog(parent, view, position, id));
        backButton = (Button) findViewById(R.id.btn_b1);
        backButton.setOnClickListener(clickListener);
    }

    private void showDetailDialog(AdapterView<?> parent, View view, int position, long id){
        // Prevents a second dialog from stacking on top when clicks arrive while one is already
        // open.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new Dialog(this, R.style.CustomDialog);
            View dialogLayout = buildDetailView(backInfoList.get(position));
            dialog.setContentView(dialogLayout);
            dialog.show();
            dialog.setCanceledOnTouchOutside(true);
        }
    }
    private View buildDetailView(LoanBackInfoBean info){
        View contentView = LayoutInflater.from(LoanBackDetailActivity.this).inflate(R.layout.dialog_loan_backinfo, null);
        contentView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        backTimeView = (TextView) contentView.findViewById(R.id.back_time);
        backNoView = (TextView) contentView.findViewById(R.id.back_no);
        backOrderNoView = (TextView) contentView.findViewById(R.id.back_orderno);
        backTypeView = (TextView) contentView.findViewById(R.id.back_type);
        // The actual repayment time is formatted as year.month.day with dots between the parts.
        backTimeView.setText(StringUtils.formatDate(info.getRepayFactTime(),"yyyy.MM.dd"));
        backNoView.setText(info.getRepayVoucherNo());
        backOrderNoView.setText(info.getRepayFlowNo());
        // Way "1" shows "B2B" and way "2" shows the quick-pay label; any other or empty value
        // leaves the layout's own text in place.
        if(!StringUtils.isEmpty(info.getRepayWay())) {
            if(info.getRepayWay().equals("1")){
                backTypeView.setText("B2B");
            }else if(info.getRepayWay().equals("2")){
                backTypeView.setText("快捷支付");
            }
        }
        return contentView;
    }

    private void loadRepayFlows() {
        Map<String,String> params = new HashMap<>();
        // The contract number from the extra is sent as loanContractNo.
        params.put("loanContractNo", orderNo);
        addSubscription(NetWorks.QueryRepayFlowList(params, new NetCallback<CommonData>() {

            @Override
            public void onSuccess(CommonData t) {
                if(t.getCode().equals("00")) {
                    backInfoList = GsonUtil.gsonToObjectList(t, LoanBackInfoBean.class);
                    // The adapter is created only for a non-empty list; an empty or null result
                    // hides the repay button and shows a toast instead.
                    if (backInfoList != null && backInfoList.size() > 0) {
                        adapter = new BackInfoAdapter(LoanBackDetailActivity.this, backInfoList);
                        listView.setAdapter(adapter);
                        backButton.setVisibility(View.VISIBLE);
                    } else {
                        backButton.setVisibility(View.GONE);
                        showToast("暂无流水");
                    }
                }
            }
        }));
    }
    ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_b1://还款
                    // Passes the same contract number on under the same "orderId" key, which
                    // LoanBackActivity reads.
                    startActivity(new Intent(LoanBackDetailActivity.this,LoanBackActivity.class).putExtra("orderId",orderNo));
                    break;
                case R.id.iv_close:
                    // Only a dialog's close icon can reach this case, so dialog is already set
                    // here.
                    dialog.cancel();
                    break;
            }
        }
    };
}
