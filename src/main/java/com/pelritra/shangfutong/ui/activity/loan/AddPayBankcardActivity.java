package com.pelritra.shangfutong.ui.activity.loan;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.ui.view.ContentAndSpaceEditText;
import com.pelritra.shangfutong.ui.view.TopView;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加支付银行卡：卡号、持卡人姓名、开户银行，添加成功后关闭，列表页在 onResume 时重新加载
 */
public class AddPayBankcardActivity extends BaseLayoutActivity {

    private ContentAndSpaceEditText cardNoEdit;
    private EditText nameEdit;
    private EditText bankEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_pay_bankcard);
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
        cardNoEdit = (ContentAndSpaceEditText) findViewById(R.id.card_no);
        nameEdit = (EditText) findViewById(R.id.card_user_name);
        bankEdit = (EditText) findViewById(R.id.bank_name);
        findViewById(R.id.btn).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Inputs are checked in order: card number, name, bank. The first failure stops,
                // and nothing is sent.
                if (checkInput()) {
                    addBankCard();
                }
            }
        });
    }

    private boolean checkInput() {
        // An invalid card number returns here without a toast from this method.
        if (!cardNoEdit.isValid()) {
            return false;
        }
        // The text is trimmed, so a name of only spaces counts as empty.
        if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
            showToast("请输入持卡人姓名");
            return false;
        }
        if (StringUtils.isEmpty(bankEdit.getText().toString().trim())) {
            showToast("请输入开户银行");
            return false;
        }
        return true;
    }

    private void addBankCard() {
        // Loading is shown before the request and dismissed in both onComplete and onError, so
        // either ending closes it.
        showLoading();
        Map<String, String> params = new HashMap<>();
        // Spaces from the grouped display are removed, so "1234 5678 9012" is sent as
        // "123456789012".
        params.put("bankAccountNo", cardNoEdit.getText().toString().replaceAll(" ", ""));
        params.put("bankAccountName", nameEdit.getText().toString().trim());
        params.put("bankName", bankEdit.getText().toString().trim());
        addSubscription(NetWorks.AddPayBankCard(params, new NetCallback<CommonData>() {
            @Override
            public void onComplete() {
                dismissLoading();
            }

            @Override
            public void onError(Throwable e) {
                dismissLoading();
            }

            @Override
            public void onSuccess(CommonData commonData) {
                // "00" is the success code. Any other code shows the server message and keeps the
                // page open so the input can be corrected.
                if (commonData.getCode().equals("00")) {
                    showToast("添加成功");
                    finish();
                } else {
                    showToast(commonData.getMessage());
                }
            }
        }));
    }
}
