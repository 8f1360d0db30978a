/*
 * Changes the payment password. The button checks the three fields locally, then sends the old and
 * new passwords to the edit endpoint. The confirmation field is only compared on the device and is
 * never sent. The screen closes only on code "00".
 */
package com.pelritra.shangfutong.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

public class ModifyPaypwdActivity extends BaseLayoutActivity {

    private TopView topView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_paypwd);
        topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
        findViewById(R.id.btn).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (validateInput()) {
                    submitModify();
                }
            }
        });
    }

    /**
     * Each getter looks the view up again on every call; no reference is cached.
     */
    private EditText getOldPwdInput() {
        return (EditText) findViewById(R.id.et_oldpaypwd);
    }

    private EditText getNewPwdInput() {
        return (EditText) findViewById(R.id.et_paypwd);
    }

    private EditText getConfirmPwdInput() {
        return (EditText) findViewById(R.id.et_paypwd2);
    }

    /**
     * Both values are trimmed, matching the trimmed values that validateInput checked.
     */
    private void submitModify() {
        showLoading();
        Map<String, String> params = new HashMap<>();
        params.put("origPayPassword", getOldPwdInput().getText().toString().trim());
        params.put("payPassword", getNewPwdInput().getText().toString().trim());
        addSubscription(NetWorks.PayPwdEdit(params, new NetCallback<CommonData>() {
            @Override
            public void onComplete() {
                // Both completion paths close the loading dialog. A non-"00" success leaves the
                // screen open with no message shown here.
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
            }
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    showToast("修改成功");
                    finish();
                }
            }
        }));
    }


    /**
     * The checks run in order: old password, new password, confirmation, then equality of the two
     * trimmed new values. Only the first failure shows a toast. For example, "123456" and "123456
     * " pass because both are trimmed.
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(getOldPwdInput().getText().toString().trim())) {
            showToast("旧支付密码不能为空！");
            return false;
        }
        if (StringUtils.isEmpty(getNewPwdInput().getText().toString().trim())) {
            showToast("请输入新支付密码");
            return false;
        }
        if (StringUtils.isEmpty(getConfirmPwdInput().getText().toString().trim())) {
            showToast("请再次输入新支付密码");
            return false;
        }
        if (!getNewPwdInput().getText().toString().trim().equals(getConfirmPwdInput().getText().toString().trim())) {
            showToast("密码两次输入不匹配，请重新输入");
            return false;
        }
        return true;
    }
}
