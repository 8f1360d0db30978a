/*
 * Lets the user withdraw wallet funds to a bound bank card. On creation and on each resume it
 * sends three separate requests: the balance, the bound card and the withdrawal limits. Their
 * callbacks fill walletBalance, bankCardInfo and withdrawLimit and the matching labels. The amount
 * field's watcher keeps input to two decimals and enables the confirm button only for a positive
 * value. A click runs checkAmount against the stored balance and limits, requests an agent token
 * of type "12", and then posts the withdrawal with that token. The withdrawal outcome opens
 * WithdrawalsResultActivity, and a response code 03000002 from any request sends the user to
 * StartActivity and closes all activities.
 */
package com.pelritra.shangfutong.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.AccountWalletBal;
import com.pelritra.shangfutong.common.bean.AgentToken;
import com.pelritra.shangfutong.common.bean.BankCardInfo;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.WithdrawDepositLimit;
import com.pelritra.shangfutong.common.util.BankIconResolver;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.LoadingDialogHelper;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * 钱包提现页面
 */
public class WalletWithdrawalsDoingActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Shared by every request here. It is created on the first confirm click and reused after
     * that, and each callback checks null and isShowing before dismissing it, because the load
     * requests can finish before any dialog exists.
     */
    protected Dialog loadingDialog             = null;// 加载对话框
    private Button   withdrawButton;// 确认提现
    private EditText amountEdit;// 提现金额
    private ImageView cardImage;
    private TextView  cardNameText;
    /**
     * Set by the bank-card callback and used here only for the card icon and label.
     */
    private BankCardInfo       bankCardInfo;// 绑定的银行卡信息
    /**
     * Stays null until the limit request succeeds, and checkAmount refuses every withdrawal while
     * it is null.
     */
    private WithdrawDepositLimit withdrawLimit;
    private TextView limitTipText;// 限额提示
    private TextView canUseAmountText;// 可用额度
    /**
     * Raw balance string from the server, which may be blank. checkAmount reads a blank value as
     * 0, so any positive amount is refused until a non-blank balance arrives.
     */
    private String   walletBalance;// 可用金额

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets finishAllActivity, called on code 03000002, close this
        // screen too.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_wallet_withdrawals_doing);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        amountEdit = (EditText) findViewById(R.id.manoy);
        withdrawButton = (Button) findViewById(R.id.ok_tixian);
        withdrawButton.setOnClickListener(this);
        cardImage = (ImageView) findViewById(R.id.card_image);
        cardNameText = (TextView) findViewById(R.id.card_name);
        canUseAmountText = (TextView) findViewById(R.id.can_use_a);
        limitTipText = (TextView) findViewById(R.id.xian_tv);
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A count of 1 with the whole text equal to "." or "0" means a single character
                // was typed into an empty field. It becomes "0." with the cursor after the point.
                // The nested onTextChanged fired by setText sees count 2, so it is not rewritten
                // again.
                if (count == 1 && (s.toString().equals(".") || s.toString().equals("0"))) {
                    amountEdit.setText("0.");
                    amountEdit.setSelection(2);
                    return;
                } else if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {// 小数点后两位
                    s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                    amountEdit.setText(s);
                    amountEdit.setSelection(s.length());
                }
                // The button is enabled only for a positive amount. "0." parses as 0.0, so it
                // leaves the button disabled until a non-zero digit follows; a lone point (left
                // when the zero of "0." is deleted) is not parsed.
                if (s.length() > 0 && !s.toString().equals(".") && Double.parseDouble(s.toString()) > 0) {
                    withdrawButton.setEnabled(true);
                } else {
                    withdrawButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        TextView textView = (TextView) findViewById(R.id.wallet_tv);
        textView.setText("钱包");
        // onResume, which Android calls right after onCreate, sends the same three requests again.
        loadAccountData();
    }

    /**
     * 加载账户信息 银行卡信息 限额信息
     */
    private void loadAccountData() {
        // The three requests do not depend on each other and their callbacks may arrive in any
        // order. Each callback writes only its own field and label.
        loadWalletBalance();
        loadBankCard();
        loadWithdrawLimit();
    }


    @Override
    public void onResume() {
        // Reloads the data whenever the screen comes back, for example when
        // WithdrawalsResultActivity closes after a successful withdrawal. Clearing the field fires
        // the watcher with empty text, which disables the button.
        super.onResume();
        loadAccountData();
        amountEdit.setText("");
    }

    /**
     * 请求提现的代理鉴权商户token
     *
     * @param tokenType 代理token类型
     */
    private void requestAgentToken(final String tokenType) {
        // The dialog is created lazily on the first call and only re-shown on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogHelper.showLoadingDialog(this, "正在请求中...");
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        Map<String, String> params = new HashMap<>();
        // onClick only ever passes "12", and handleTokenResponse goes on to withdraw only for that
        // type.
        params.put("tokenType", tokenType);
        NetWorks.GetAgentToken(params, this, new Subscriber() {

            @Override
            public void onError(Throwable e) {
                // A failed token request only closes the dialog and shows no message.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object t) {
                handleTokenResponse((CommonData) t);
            }

            /**
             * 处理token返回数据，调用提现接口
             */
            public void handleTokenResponse(CommonData data){
                if (data.getCode().equals("00")) {
                    // GsonUtil.gsonToObject builds the object from the concatenated code, message
                    // and data, plus the data and sign fields. Every response handler here uses
                    // this same call shape.
                    AgentToken token = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), AgentToken.class);
                    // The dialog is left showing on this path so it covers the withdraw request,
                    // whose callbacks dismiss it.
                    if (tokenType.equals("12")) {
                        withdraw(token.getToken());
                    }
                } else {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(WalletWithdrawalsDoingActivity.this, data.getMessage());
                    // For code 03000002, startPage is set to 1 before StartActivity is launched,
                    // and then every activity registered with AppManager is finished, this one
                    // included. Each response handler in this class repeats this sequence.
                    if (data.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;// 去登录页
                        Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    /**
     * 获取钱包余额的方法
     */
    private void loadWalletBalance() {
        NetWorks.GetAccountWalletBal(null, this, new Subscriber() {

            // Errors are ignored, so walletBalance and its label keep their previous values.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onNext(Object t) {
                handleBalanceResponse((CommonData) t);
            }

            /**
             * 处理返回数据
             */
            public void handleBalanceResponse(CommonData data){
                if ("00".equals(data.getCode())) {
                    try {
                        AccountWalletBal accountWalletBal = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), AccountWalletBal.class);
                        // This is stored before the label is set, so checkAmount uses the newest
                        // server value even when it is blank.
                        walletBalance = accountWalletBal.getWalletBal();
                        // A blank balance is shown as "0.00".
                        canUseAmountText.setText("可提现金额：" + (CommonUtil.isBlank(walletBalance) ? "0.00" : walletBalance) + "元");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(WalletWithdrawalsDoingActivity.this, data.getMessage());
                    if (data.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;// 去登录页
                        Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    /**
     * 获取绑定的银行卡信息
     */
    private void loadBankCard() {
        try {
            // Unlike the balance request, this request and the limit request both dismiss the
            // shared dialog when they complete or fail.
            NetWorks.GetBankCardInfo(null, this, new Subscriber() {
                @Override
                public void onError(Throwable e) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                @Override
                public void onCompleted() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                @Override
                public void onNext(Object t){
                    handleBankCardResponse((CommonData) t);
                }

                /**
                 * 处理绑定的银行卡信息返回数据
                 */
                public void handleBankCardResponse(CommonData data){
                    if (data.getCode().equals("00")) {
                        bankCardInfo = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), BankCardInfo.class);
                        // BankIconResolver chooses the icon resource from the bank name.
                        int cardIconId = BankIconResolver.getBankIconRes(bankCardInfo.getBankName());
                        cardImage.setImageResource(cardIconId);
                        try {
                            String bankAccountNo = bankCardInfo.getBankAccountNo();
                            // Shows the bank name and the last four characters of the account
                            // number; for "6222001234" the label reads name + "(1234)". A number
                            // shorter than four characters makes substring throw. The catch
                            // swallows it and the label keeps its previous text.
                            cardNameText.setText(bankCardInfo.getBankName() + "(" + bankAccountNo.substring(bankAccountNo.length() - 4, bankAccountNo.length()) + ")");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ToastUtil.show(WalletWithdrawalsDoingActivity.this, data.getMessage());
                        if (data.getCode().equals("03000002")) {
                            StartActivity.startPage = 1;// 去登录页
                            Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param token 代理鉴权商户token
     */
    private void withdraw(final String token) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            // The amount is sent exactly as typed, already limited to two decimals by the watcher,
            // for example "12.34".
            params.put("amount", amountEdit.getText().toString());
            NetWorks.WithdrawDeposit(params, this, new Subscriber() {
                @Override
                public void onError(Throwable e) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Only a socket timeout moves on to the result page, which opens in timeout
                    // mode. Any other error just closes the dialog and leaves the screen as it is.
                    if (e instanceof SocketTimeoutException) {// 超时
                        Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, WithdrawalsResultActivity.class);
                        intent.putExtra("timeout", true);
                        startActivityForResult(intent, 102);
                        // On the timeout path this screen is finished, so the result page has
                        // nothing to return to here. On the success path this screen stays.
                        AppManager.getInstance().finishActivity(WalletWithdrawalsDoingActivity.this);
                    }
                }

                @Override
                public void onCompleted() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onNext(Object t) {
                    handleWithdrawResponse((CommonData) t);
                }

                /**
                 * 处理钱包提现返回数据
                 */
                public void handleWithdrawResponse(CommonData data){
                    // After success the screen stays on the stack. When the result page closes,
                    // onResume reloads the balance and clears the field.
                    if (data.getCode().equals("00")) {
                        Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, WithdrawalsResultActivity.class);
                        intent.putExtra("timeout", false);
                        startActivityForResult(intent, 102);
                    } else {
                        ToastUtil.show(WalletWithdrawalsDoingActivity.this, data.getMessage());
                        if (data.getCode().equals("03000002")) {// 需要登录
                            StartActivity.startPage = 1;// 去登录页
                            Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取提现限额信息
     */
    private void loadWithdrawLimit() {
        try {
            NetWorks.GetWithdrawDepositLimit(null, this, new Subscriber() {
                @Override
                public void onError(Throwable e) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onCompleted() {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onNext(Object t) {
                    handleLimitResponse((CommonData) t);
                }

                /**
                 * 处理提现限额信息返回数据
                 */
                public void handleLimitResponse(CommonData data){
                    if (data.getCode().equals("00")) {
                        withdrawLimit = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), WithdrawDepositLimit.class);
                        // The limits are shown as the strings received, with no formatting.
                        limitTipText.setText("本次提现不得少于" + withdrawLimit.getMinWithdrawDepositAmount() + "元，最多可提现" + withdrawLimit.getMaxWithdrawDepositAmount() + "元");
                    } else {
                        ToastUtil.show(WalletWithdrawalsDoingActivity.this, data.getMessage());
                        if (data.getCode().equals("03000002")) {// 需要登录
                            StartActivity.startPage = 1;// 去登录页
                            Intent intent = new Intent(WalletWithdrawalsDoingActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_tixian:// 确认提现
                if (checkAmount()) {// 金额校验通过才进行提现操作
                    // Only an amount that passes checkAmount starts the request chain: token
                    // first, then withdraw from handleTokenResponse.
                    requestAgentToken("12");// 提现
                }
                break;
            case R.id.back:
                // The top bar's back button closes the screen through AppManager rather than by
                // calling finish directly.
                AppManager.getInstance().finishActivity(this);
                break;
        }

    }

    /**
     * 检查提现金额
     *
     * @return true 提现金额合法，false 提现金额不合法
     */
    private boolean checkAmount() {
        String amount = amountEdit.getText().toString();
        if (amount == null) {
            ToastUtil.show(WalletWithdrawalsDoingActivity.this, "请输入提现金额");
            return false;
        }
        // The confirm button is enabled only when the watcher found this text to be a positive
        // number, so a click reaches this parse with a number.
        double amountDouble = Double.parseDouble(amount);
        if (withdrawLimit == null) {
            ToastUtil.show(WalletWithdrawalsDoingActivity.this, "提现额度错误，请刷新提现界面！");
            return false;
        }
        String maxWithdrawDepositAmount = withdrawLimit.getMaxWithdrawDepositAmount();
        String minWithdrawDepositAmount = withdrawLimit.getMinWithdrawDepositAmount();
        double canUseAmount = CommonUtil.isBlank(walletBalance) ? 0.00d : (Double.parseDouble(walletBalance));
        // Checks run in this order: balance, then maximum, then minimum. The first one that fails
        // shows its message. Example with balance "100.00", max "500" and min "10": 150 fails the
        // balance check, 5 passes balance and max but fails min, and 50 passes all three.
        if (amountDouble > canUseAmount) {
            ToastUtil.show(WalletWithdrawalsDoingActivity.this, "提现金额大于可提现金额");
            return false;
        }
        // A null maximum becomes 0, which refuses every positive amount at this check. A null
        // minimum also becomes 0 and lets any amount through.
        double max = maxWithdrawDepositAmount == null ? 0.00d : (Double.parseDouble(maxWithdrawDepositAmount));
        if (amountDouble > max) {
            ToastUtil.show(WalletWithdrawalsDoingActivity.this, "提现金额大于最大提现额");
            return false;
        }
        double min = minWithdrawDepositAmount == null ? 0.00d : (Double.parseDouble(minWithdrawDepositAmount));
        if (amountDouble < min) {
            ToastUtil.show(WalletWithdrawalsDoingActivity.this, "提现金额小于最小提现额");
            return false;
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both result-page launches use request code 102. The result code the page sets, RESULT_OK
        // or 101, goes to super with no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
