/*
 * Runs one loan repayment for the contract id passed in as "orderId". It loads the latest
 * repayment flow for that contract, lists the user's bank cards on each resume and then checks
 * whether a payment password is set. The pay button validates the amount and the card, then either
 * offers to set a password or opens the six-digit keypad, whose input submits the payment. A
 * successful submit stores the returned order number and polls its status every five seconds
 * through the handler; a local "DATA_REFRESH" broadcast can deliver the same status instead.
 * handleTransStatus ends the flow on final states, reporting the result and opening the result
 * page.
 */
package com.pelritra.shangfutong.ui.activity.loan;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.util.UpgradeDialogUtil;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.base.report.TransReporter;
import com.pelritra.shangfutong.common.bean.BankPayInfoBean;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.ContactBackInfoBean;
import com.pelritra.shangfutong.common.bean.PayPwdStatusBean;
import com.pelritra.shangfutong.common.bean.QrCodeSwept;
import com.pelritra.shangfutong.common.bean.QueryTransStatus;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.ResetPaypwdActivity;
import com.pelritra.shangfutong.ui.adapter.RepayBankCardAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.pelritra.shangfutong.ui.view.msgkeypad.PayPwdKeypad;
import com.pelritra.shangfutong.ui.view.msgkeypad.PayPwdKeypadCallback;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贷款还款
 */
public class LoanBackActivity extends BaseLayoutActivity implements RepayBankCardAdapter.OnBankItemClickListener {

    private TopView topView;
    private PayPwdKeypad payPwdKeypad;
    private TextView unpaidAmountView,principalView,backExtraView,backCountView;
    private EditText moneyInput;
    private ListView listView;

    private RepayBankCardAdapter bankAdapter;
    /**
     * Card sent as cardId in the payment. It is set to the first card whenever cards load and
     * changed by item clicks.
     */
    private BankPayInfoBean selectedBank;

    private List<BankPayInfoBean> bankList = new ArrayList<>();
    /**
     * Stays false until the password-status call reports "1"; while false, the pay button offers
     * password setup instead of the keypad.
     */
    private boolean hasPayPwd = false;
    /**
     * Contract number from the "orderId" extra, used to load the repayment flow.
     */
    private String loanOrderId = "";
    /**
     * Null until loadRepayInfo succeeds; the pay button refuses to go on while it is null.
     */
    private ContactBackInfoBean backInfo;
    /**
     * orderNo is the payment order returned by a submit and then polled for its status. amount is
     * the trimmed input captured once the pay button's checks pass.
     */
    private String orderNo,amount;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping queued messages stops a pending status poll from firing after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_back);
        // Registered before any request starts so that a pushed status can reach
        // handleTransStatus; it is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("DATA_REFRESH"));
        loanOrderId = getIntent().getStringExtra("orderId");
        initView();
        initPayPwdKeypad();
        loadRepayInfo();
    }

    private void initView(){
        topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
        unpaidAmountView = (TextView) findViewById(R.id.tv_merchname);
        principalView = (TextView) findViewById(R.id.tv_company_name);
        backExtraView = (TextView) findViewById(R.id.tv_back_extra);
        backCountView = (TextView) findViewById(R.id.tv_back_count);
        moneyInput = (EditText) findViewById(R.id.et_loan_money);
        listView = (ListView) findViewById(R.id.listview);

        bankAdapter = new RepayBankCardAdapter(LoanBackActivity.this, bankList);
        bankAdapter.setOnMyItemClickListener(this);
        listView.setAdapter(bankAdapter);
        findViewById(R.id.add).setOnClickListener(clickListener);
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lone "." or "0" typed into an empty box becomes "0." with the cursor after the
                // dot. setText fires this watcher again, but the new text is two characters long,
                // so this branch is skipped the second time.
                if (count == 1 && (s.toString().equals(".") || s.toString().equals("0"))) {
                    moneyInput.setText("0.");
                    moneyInput.setSelection(2);
                } else if (s.toString().contains(".")) {
                    // Counts the digits after the dot. Example: "12.345" has length 6 and the dot
                    // at index 2, giving 3, so it is cut to "12.34". The call that setText
                    // triggers then counts 2 and leaves the text alone.
                    int tran_length = (s.length() - 1) - (s.toString().indexOf("."));
                    if (tran_length > 2) {
                        CharSequence cs = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        moneyInput.setText(cs);
                        moneyInput.setSelection(cs.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void showPayPwdKeypad() {
        // Shows the keypad only when the fragment is not already added and visible, so the same
        // fragment is not shown twice.
        if (!payPwdKeypad.isAdded() || !payPwdKeypad.isVisible()) {
            payPwdKeypad.show(getSupportFragmentManager(), "payPwdKeypad");
        }
    }

    private void initPayPwdKeypad() {
        payPwdKeypad = new PayPwdKeypad();
        payPwdKeypad.setCallback(new PayPwdKeypadCallback() {

            @Override
            public void onInputComplete(CharSequence psw) {
                String payPwd = psw.toString().trim();
                // Only a six-character entry submits; anything else keeps the keypad open and
                // shows a prompt.
                if (!StringUtils.isEmpty(payPwd) && payPwd.length() == 6) {
                    payPwdKeypad.dismiss();
                    consumeLoan(payPwd);
                }  else {
                    showToast("请输入支付密码！");
                }
            }

            @Override
            public void onForgetPassword() {
                payPwdKeypad.dismiss();
                // The forgot-password path passes Extra "1", while the set-password path in
                // clickListener passes "0".
                startActivity(new Intent(LoanBackActivity.this, ResetPaypwdActivity.class).putExtra("Extra","1"));
            }
        });
    }
    //还款
    private void consumeLoan(String payPwd){
        // The loading indicator stays up through the whole status poll; only a failure or a final
        // status dismisses it.
        showLoading();
        // Relies on the pay button's checks: backInfo, selectedBank and amount are all set before
        // the keypad can call this.
        Map<String,String> params = new HashMap<>();
        params.put("transAmt",amount);
        params.put("repayContractNo",backInfo.getLoanContractNo());
        params.put("repayFlowNo",backInfo.getRepayFlowNo());
        params.put("cardId",selectedBank.getCardId());
        params.put("payPassword",payPwd);
        addSubscription(NetWorks.ConsumeLoan(params, new NetCallback<CommonData>() {
            @Override
            public void onComplete() {
                // If a status poll has just been queued, the indicator is left on for it;
                // otherwise it is dismissed here.
                if (!handler.hasMessages(0)) {
                    dismissLoading();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
            }

            @Override
            public void onSuccess(CommonData t) {
                if(t.getCode().equals("00")){
                    QrCodeSwept bean = GsonUtil.gsonToObject(t,QrCodeSwept.class);
                    orderNo = bean.getOrderNo();
                    // The first status query runs five seconds after the order is accepted.
                    handler.sendEmptyMessageDelayed(0, 5000);
                }else {
                    dismissLoading();
                }
            }
        }));
    }
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                queryConsumeResult();
            }
        }
    };

    //获取还款状态
    private void queryConsumeResult(){
        Map<String,String> params = new HashMap<>();
        params.put("orderNo",orderNo);
        addSubscription(NetWorks.ConsumeLoanResult(params, new NetCallback<CommonData>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
            }

            @Override
            public void onSuccess(CommonData t) {
                // Success here is judged by AppConfig.platformCode rather than the literal "00"
                // that the other calls check.
                if(t.getCode().equals(AppConfig.platformCode)) {
                    QueryTransStatus statusBean = GsonUtil.gsonToObject(t, QueryTransStatus.class);
                    handleTransStatus(statusBean);
                }else {
                    dismissLoading();
                }
            }
        }));

    }
    private void handleTransStatus(QueryTransStatus statusBean) {
        // Example: a status of "1" queues another query, so polling repeats every five seconds
        // until a final status arrives. A status outside the values listed below stops polling and
        // leaves the loading indicator showing.
        if (statusBean.getTransStatus().equals("0") || statusBean.getTransStatus().equals("1")) { // 交易处理中
            handler.sendEmptyMessageDelayed(0, 5000);
        } else if (statusBean.getTransStatus().equals("2")) { // 成功
            dismissLoading();
            reportTransResult(true,"成功");
            showToast("支付成功！");
            openResultPage("6","");
        } else if (statusBean.getTransStatus().equals("3")) { // 交易超时
            dismissLoading();
            reportTransResult(false, "支付超时");
            showToast("支付超时");
            openResultPage("7",statusBean.getTransMsg());
        } else if (statusBean.getTransStatus().equals("X")) {   // 查询失败
            dismissLoading();
            reportTransResult(false, "查询失败");
            showToast("查询失败");
        } else if (statusBean.getTransStatus().equals("4")) { // 交易失败
            dismissLoading();
            reportTransResult(false, statusBean.getTransMsg());
            showToast(statusBean.getTransMsg());
            openResultPage("7",statusBean.getTransMsg());
        }
    }
    private void openResultPage(String status,String reason ){
        startActivity(new Intent(this,ResultInfoActivity.class).putExtra("status",status).putExtra("remark",reason));
        // Finishing removes this screen, so going back from the result page skips it.
        finish();
    }
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "msg" extra must hold QueryTransStatus JSON. A pushed status goes through the
            // same handling as a polled one, so an in-progress status here also queues a poll.
            if (intent.getAction().equals("DATA_REFRESH")) {
                QueryTransStatus statusBean = new Gson().fromJson(intent.getStringExtra("msg"),QueryTransStatus.class);
                handleTransStatus(statusBean);
            }
        }
    };
    private void reportTransResult(boolean isSuccess,String reason){
        // amount is parsed again here; it already parsed as a number when the pay button accepted
        // it.
        TransReporter.report("还款",Double.valueOf(amount),isSuccess,reason);
    }
    //获取还款信息
    private void loadRepayInfo() {
        Map<String,String> params = new HashMap<>();
        params.put("loanContractNo", loanOrderId);
        addSubscription(NetWorks.QueryLatestRepayFlow(params, new NetCallback<CommonData>() {
            @Override
            public void onError(Throwable e) {
                dismissLoading();
            }

            @Override
            public void onSuccess(CommonData t) {
                if(t.getCode().equals("00")){
                    backInfo = GsonUtil.gsonToObject(t, ContactBackInfoBean.class);
                    if(backInfo != null) {
                        // Fills the unpaid amount, principal and interest in yuan, plus the period
                        // count. The unpaid amount is also the upper limit the pay button checks
                        // against.
                        unpaidAmountView.setText(StringUtils.formatAmount(backInfo.getRepayNotAmount()) + "元");
                        principalView.setText(StringUtils.formatAmount(backInfo.getRepayPrinAmount()) + "元");
                        backExtraView.setText(StringUtils.formatAmount(backInfo.getRepayInterestAmount()) + "元");
                        backCountView.setText(backInfo.getPeriodsNum() + "期");
                    } else {
                        showToast("暂无还款，返回重试！");
                    }
                }
            }
        }));
    }
    ViewClickListener clickListener = new ViewClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.add:
                    if (backInfo == null) {
                        showToast("还款数据不能为空");
                        return;
                    }
                    amount = moneyInput.getText().toString().trim();
                    if (StringUtils.isEmpty(amount)) {
                        showToast("请输入还款金额");
                        return;
                    }
                    // Both strings are parsed as doubles. Example: an input of "150.5" against an
                    // unpaid amount of "100" is rejected.
                    if(Double.parseDouble(amount) > Double.parseDouble(backInfo.getRepayNotAmount())){
                        showToast("输入金额不能大于未还款金额！");
                        return;
                    }
                    if (selectedBank == null) {
                        showToast("请添加银行卡");
                        return;
                    }
                    // Without a password, the confirm dialog offers to open password setup; the
                    // keypad appears only once hasPayPwd is true.
                    if(!hasPayPwd) {
                        UpgradeDialogUtil.showConfirmDialog(LoanBackActivity.this, "提示", "您还没有支付密码，请设置支付密码", "取消", "去设置", () -> openResetPaypwd());
                    }else {
                        showPayPwdKeypad();
                    }
                    break;
            }
        }
        private void openResetPaypwd(){
            startActivity(new Intent(LoanBackActivity.this, ResetPaypwdActivity.class).putExtra("Extra","0"));
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading cards on every resume picks up a card added on AddPayBankcardActivity, and it
        // resets the selection to the first card.
        loadBankCards();
    }
    private void loadPayPwdStatus() {
        addSubscription(NetWorks.PayPwdSetStatus(null, new NetCallback<CommonData>() {

            @Override
            public void onSuccess(CommonData t) {
                if(t.getCode().equals("00")) {
                    PayPwdStatusBean statusBean = GsonUtil.gsonToObject(t,PayPwdStatusBean.class);
                    // Only the value "1" counts as a password being set.
                    hasPayPwd = statusBean.getSettingStatus().equals("1");
                }
            }
        }));
    }
    private void loadBankCards() {
        addSubscription(NetWorks.ListBankCard(null, new NetCallback<CommonData>() {
            @Override
            public void onSuccess(CommonData t) {
                if(t.getCode().equals("00")){
                    bankList = GsonUtil.gsonToObjectList(t, BankPayInfoBean.class);
                    if (bankList.size() > 0) {
                        // Exactly one card, the first, is marked selected, and it becomes
                        // selectedBank.
                        for (int k = 0; k < bankList.size(); k++) {
                            if(k == 0){
                                bankList.get(k).setIs_select(true);
                            }else {
                                bankList.get(k).setIs_select(false);
                            }
                        }
                        selectedBank = bankList.get(0);
                    }
                    // trailing entry of view type 1 is the "add card" item
                    BankPayInfoBean addBank = new BankPayInfoBean();
                    addBank.setViewType(1);
                    bankList.add(addBank);
                    bankAdapter.setData(bankList);
                    // Password status is fetched only after a card list loads successfully.
                    loadPayPwdStatus();
                }
            }
        }));
    }
    @Override
    public void onBankItemClick(int position) {
        // The last entry is always the add-card item appended in loadBankCards, so a click at that
        // position opens card adding.
        if (position == bankList.size() - 1) {
            startActivity(new Intent(LoanBackActivity.this, AddPayBankcardActivity.class));
        } else {
            // Marks only the clicked card as selected, then refreshes the adapter so the mark
            // moves.
            for (int i = 0; i < bankList.size(); i++) {
                if (i == position) {
                    bankList.get(i).setIs_select(true);
                } else {
                    bankList.get(i).setIs_select(false);
                }
            }
            selectedBank = bankList.get(position);
            bankAdapter.setData(bankList);
        }
    }
}
