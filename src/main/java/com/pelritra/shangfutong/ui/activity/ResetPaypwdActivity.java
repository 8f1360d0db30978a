/*
 * Lets the user set or recover a payment password with an SMS verification code. The intent's
 * "Extra" value picks the mode: "0" sets a password and any other value resets it. The same value
 * is also sent as the SMS type. The send button asks for an SMS and, on a "00" reply, starts the
 * countdown attached to that button. The submit button checks the three fields and posts the code
 * and password to the set or reset endpoint, closing the screen on "00". The merchant phone number
 * is loaded once for display.
 */
package com.pelritra.shangfutong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.AppState;
import com.pelritra.shangfutong.common.util.SmsCountdown;
import com.pelritra.shangfutong.common.util.MerchantApi;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

public class ResetPaypwdActivity extends BaseLayoutActivity{

    private TopView topView;
    private TextView phoneText;
    private Button sendCodeButton;

    /**
     * Overwritten in initViews by the intent's "Extra" value, which then picks the title, the SMS
     * type and the submit endpoint.
     */
    private String payMode = "1";
    private SmsCountdown smsCountdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_paypwd);

        initViews();
        loadMerchantPhone();
    }

    private void initViews() {
        // Built with a length of 60, a "%sS" format for the running label, the idle label and two
        // hex colour strings; attaching it to the send button lets start() drive that button.
        smsCountdown = new SmsCountdown(
                60,
                "%sS",
                "获取验证码",
                "#FFE60012",
                "#999999"
        );
        topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this,true);
        // Only the exact string "0" selects set mode; every other value selects reset mode, both
        // here and on submit.
        payMode = getIntent().getStringExtra("Extra");
        if (payMode.equals("0")) {
            topView.setTitleText("设置支付密码");
        } else {
            topView.setTitleText("找回支付密码");
        }

        phoneText = (TextView) findViewById(R.id.iphone_no);
        sendCodeButton = (Button) findViewById(R.id.iv_msgcode);
        sendCodeButton.setOnClickListener(clickListener);
        findViewById(R.id.btn).setOnClickListener(clickListener);

        // Must come after the button lookup, because the countdown is given that button instance.
        smsCountdown.attach(sendCodeButton);
    }

    /**
     * Within this class it runs only after a successful SMS request, so a failed send does not
     * lock the button.
     */
    public void startSmsCountdown() {
        smsCountdown.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so it no longer updates the button once the activity is gone.
        smsCountdown.cancel();
    }

    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.iv_msgcode:
                    sendSmsCode();
                    break;

                case R.id.btn:
                    // checkInput shows its own toast on failure, so nothing else happens here when
                    // it returns false.
                    if (checkInput()) {
                        Map<String,String> params = new HashMap<>();
                        // Values are trimmed, as in checkInput, so leading or trailing spaces
                        // never reach the server.
                        params.put("verifyCode", getCodeEdit().getText().toString().trim());
                        params.put("payPassword", getPwdEdit().getText().toString().trim());

                        if (payMode.equals("0")) {
                            /**
                             * 设置密码
                             */
                            addSubscription(NetWorks.PayPwdSet(params, new NetCallback<CommonData>() {
                                @Override
                                public void onSuccess(CommonData commonData) {
                                    // Any other code leaves the screen open and shows nothing from
                                    // this callback.
                                    if (commonData.getCode().equals("00")) {
                                        showToast("操作成功");
                                        finish();
                                    }
                                }
                            }));
                        } else {
                            addSubscription(NetWorks.PayPwdReset(params, new NetCallback<CommonData>() {
                                @Override
                                public void onSuccess(CommonData commonData) {
                                    if (commonData.getCode().equals("00")) {
                                        showToast("操作成功");
                                        finish();
                                    }
                                }
                            }));
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };



    /**
     * Looked up again on every call rather than cached, so checkInput does several lookups per
     * submit.
     */
    private EditText getCodeEdit() {
        return (EditText) findViewById(R.id.code_msg);
    }

    private EditText getPwdEdit() {
        return (EditText) findViewById(R.id.et_paypwd);
    }

    private EditText getPwdConfirmEdit() {
        return (EditText) findViewById(R.id.et_paypwd2);
    }

    /**
     * Sends payMode as smsType, so the server gets "0" in set mode and the intent's other value in
     * reset mode.
     */
    private void sendSmsCode() {
        Map<String,String> params = new HashMap<>();
        params.put("smsType", payMode);
        addSubscription(NetWorks.PayPwdSms(params, new NetCallback<CommonData>() {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    showToast("验证码已发送，请注意查收");
                    startSmsCountdown();
                }
            }
        }));
    }

    /**
     * Checks run in order: code, password, confirmation, then equality. The first failure toasts
     * and returns false. Example: code "1234", password "111111" and confirmation "111112" pass
     * the empty checks and fail on the mismatch.
     */
    private boolean checkInput() {
        if (StringUtils.isEmpty(getCodeEdit().getText().toString().trim())) {
            showToast("验证码不能为空！");
            return false;
        }

        if (StringUtils.isEmpty(getPwdEdit().getText().toString().trim())) {
            showToast("请输入新支付密码");
            return false;
        }

        if (StringUtils.isEmpty(getPwdConfirmEdit().getText().toString().trim())) {
            showToast("请再次输入新支付密码");
            return false;
        }

        if (!getPwdEdit().getText().toString().trim().equals(getPwdConfirmEdit().getText().toString().trim())) {
            showToast("密码两次输入不匹配，请重新输入");
            return false;
        }

        return true;
    }

    /**
     * The success callback ignores its data and reads the phone from the shared
     * AppState.legalInfo. A failure leaves the field unchanged, and an exception while starting
     * the request is only printed.
     */
    private void loadMerchantPhone() {
        try {
            MerchantApi.getInstance().getMerchantDetail(new MerchantApi.MerchantDetailCallback() {
                @Override
                public void onSuccess(Object data) {
                    phoneText.setText(AppState.legalInfo.getTel());
                }

                @Override
                public void onFailure() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
