/*
 * Shows a terminal application form that the caller pre-fills with a merchant and a terminal id,
 * checks it, and submits it. The merchant id and terminal id are fixed text; contact, phone and
 * address are editable. The add button runs validateInput and then submitApply. submitApply keeps
 * the button disabled and a loading dialog open until the request completes or fails, and the
 * response reveals a success or a failure view. onBackPressed first hides a visible failure view,
 * and only on the next press leaves with result 102.
 */
package com.pelritra.shangfutong.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantList;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.LoadingDialogHelper;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.Map;

public class TerminalApplyActivity extends AutoLayoutActivity implements View.OnClickListener {

    private TopView topView;
    private Button addButton;
    private EditText addrEdit, contactsEdit;
    private TextView termIdView, merchIdView;
    private EditText telEdit;

    /**
     * Set by submitApply and dismissed by both onCompleted and onError, each of which checks it is
     * non-null and showing.
     */
    protected Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_terminal_apply);
        bindViews();
    }

    private void bindViews() {
        topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);

        addButton = (Button) findViewById(R.id.add);
        addButton.setOnClickListener(this);
        contactsEdit = (EditText) findViewById(R.id.contacts);
        termIdView = (TextView) findViewById(R.id.termId);
        merchIdView = (TextView) findViewById(R.id.merchId);
        telEdit = (EditText) findViewById(R.id.tel);
        addrEdit = (EditText) findViewById(R.id.addr);

        // The intent must carry a serializable MerchantList under "merchantList" and a string
        // under "termId". Contacts, merchant id and address come from the merchant, and the
        // terminal id from the string.
        MerchantList merchantList = (MerchantList) getIntent().getSerializableExtra("merchantList");
        String termId = getIntent().getStringExtra("termId");
        termIdView.setText(termId);
        contactsEdit.setText(merchantList.getContacts());
        merchIdView.setText(merchantList.getMerchId());
        addrEdit.setText(merchantList.getMerchAddr());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                if (validateInput()) {
                    submitApply();
                }
                break;

            case R.id.back:
                onBackPressed();
                break;

            default:
                break;
        }

    }

    private void submitApply() {
        try {
            loadingDialog = LoadingDialogHelper.showLoadingDialog(TerminalApplyActivity.this, "正在添加...");
            // Sends the five field values exactly as shown, untrimmed, although validateInput
            // checked the trimmed text.
            Map<String, String> map = new HashMap<>();
            map.put("contacts", contactsEdit.getText().toString());
            map.put("merchId", merchIdView.getText().toString());
            map.put("termId", termIdView.getText().toString());
            map.put("tel", telEdit.getText().toString());
            map.put("addr", addrEdit.getText().toString());

            // Disabled so a second tap cannot send a duplicate request while this one runs. Both
            // onCompleted and onError enable it again.
            addButton.setEnabled(false);
            NetWorks.TerminalApply(map, TerminalApplyActivity.this, new Subscriber() {

                @Override
                public void onCompleted() {
                    addButton.setEnabled(true);

                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    addButton.setEnabled(true);
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }

                @Override
                public void onNext(Object o) {
                    handleApplyResult((CommonData) o);
                }

                public void handleApplyResult(CommonData commonData) {
                    // "00" reveals the sucsdd view. 03000002 sets StartActivity.startPage to 1,
                    // opens StartActivity and closes every tracked activity. Any other code
                    // reveals the fail view with a toast.
                    if (commonData.getCode().equals("00")) {//添加成功
                        findViewById(R.id.sucsdd).setVisibility(View.VISIBLE);
                    } else if (commonData.getCode().equals("03000002")) {
                        ToastUtil.show(TerminalApplyActivity.this, commonData.getMessage());
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(TerminalApplyActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }else {//添加失败
                        findViewById(R.id.fail).setVisibility(View.VISIBLE);
                        ToastUtil.show(TerminalApplyActivity.this, commonData.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure with its own toast: contacts,
     * phone, address, merchant id, terminal id.
     */
    private boolean validateInput() {
        if (CommonUtil.isBlank(contactsEdit.getText().toString().trim())) {
            ToastUtil.show(this, "联系人不能为空！");
            return false;
        }
        // The phone must be exactly 11 characters after trimming, with no check on the characters
        // themselves. For example, " 12345678901 " passes, and "1234567890" (10 characters) is
        // rejected.
        if (telEdit.getText().toString().trim().length() != 11) {
            ToastUtil.show(this, "请输入11位手机号码！");
            return false;
        }
        if (CommonUtil.isBlank(addrEdit.getText().toString().trim())) {
            ToastUtil.show(this, "地址不能为空！");
            return false;
        }
        if (CommonUtil.isBlank(merchIdView.getText().toString().trim())) {
            ToastUtil.show(this, "商户号不能为空！");
            return false;
        }
        if (CommonUtil.isBlank(termIdView.getText().toString().trim())) {
            ToastUtil.show(this, "终端号不能为空！");
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // A visible failure view takes the first back press and is only hidden. Otherwise the
        // activity sets result code 102 and closes through AppManager rather than a plain
        // finish().
        if (findViewById(R.id.fail).getVisibility() == View.VISIBLE) {    //显示失败时
            findViewById(R.id.fail).setVisibility(View.GONE);
        } else { //点击 back 返回上一页面
            setResult(102);
            AppManager.getInstance().finishActivity(this);
        }
    }

}
