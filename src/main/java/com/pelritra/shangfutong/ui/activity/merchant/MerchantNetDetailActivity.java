/*
 * Shows the onboarding details of one merchant, chosen by the "userCode" intent extra, and lets
 * the user go on to the reject screen when the caller passed "is_edit" as true. onCreate registers
 * the activity with AppManager, binds every TextView and then calls loadDetail, which requests the
 * detail and fills the views from the decoded MerchantDetail only when the response code is "00".
 * A "03000002" code shows the server message, sets StartActivity.startPage to 1, opens
 * StartActivity and finishes all activities. Both the back button and the submit button end this
 * screen through AppManager.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantDetail;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Each TextView field shows one MerchantDetail value; the views are bound once in initViews and
 * written only in the response callback.
 */
public class MerchantNetDetailActivity extends AutoLayoutActivity implements View.OnClickListener {

    private TextView merchName,merchPName, mcc, licenseNo, licenseAddr, legalName;
    private TextView legalCertNo, legalMobile, merchAddr, contacts;
    private TextView contactsCertNo, mobile, email, addr, busiScope;
    private TextView accountType, accountId, accountName, idCard;
    private TextView accountMobile, bankCode, cFeeRate, dFeeRate, dFeeMax;
    private TextView wxFeeRate, bbFeeRate,ycFeeRate, ydFeeRate,d0FeeRate,d0SingleCashDrawal;
    private TextView merchType, netReject;
    private TextView licenseNoStartTime, legalCertNoStartTime;
    private TextView contactsCertNoStartTime, accountIdCardStartTime;

    /**
     * Read from the intent in initViews; it is the only request parameter and is passed on
     * unchanged to the reject screen.
     */
    private String userCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to AppManager here so that finishActivity in onBackPressed and
        // finishAllActivity on a "03000002" response can close it.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_net_detail);
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        Intent intent = getIntent();
        userCode = intent.getStringExtra("userCode");
        // The submit button shows only when the caller passed true; a missing extra defaults to
        // false and hides it.
        boolean isEdit = intent.getBooleanExtra("is_edit", false);
        topView.setOk_submit_isvisible(isEdit);
        merchName = (TextView) findViewById(R.id.merchName);
        merchPName = (TextView) findViewById(R.id.merchPName);
        mcc = (TextView) findViewById(R.id.mcc);
        licenseNo = (TextView) findViewById(R.id.licenseNo);
        licenseAddr = (TextView) findViewById(R.id.licenseAddr);
        legalName = (TextView) findViewById(R.id.legalName);
        legalCertNo = (TextView) findViewById(R.id.legalCertNo);
        legalMobile = (TextView) findViewById(R.id.legalMobile);
        merchAddr = (TextView) findViewById(R.id.merchAddr);
        contacts = (TextView) findViewById(R.id.contacts);
        contactsCertNo = (TextView) findViewById(R.id.contactsCertNo);
        mobile = (TextView) findViewById(R.id.mobile);
        email = (TextView) findViewById(R.id.email);
        addr = (TextView) findViewById(R.id.addr);
        busiScope = (TextView) findViewById(R.id.busiScope);
        accountType = (TextView) findViewById(R.id.accountType);
        accountId = (TextView) findViewById(R.id.accountId);
        accountName = (TextView) findViewById(R.id.accountName);
        idCard = (TextView) findViewById(R.id.idCard);
        accountMobile = (TextView) findViewById(R.id.accountMobile);
        bankCode = (TextView) findViewById(R.id.bankCode);
        cFeeRate = (TextView) findViewById(R.id.cFeeRate);
        dFeeRate = (TextView) findViewById(R.id.dFeeRate);
        dFeeMax = (TextView) findViewById(R.id.dFeeMax);
        wxFeeRate = (TextView) findViewById(R.id.wxFeeRate);
        bbFeeRate = (TextView) findViewById(R.id.bbFeeRate);
        ycFeeRate = (TextView) findViewById(R.id.ycFeeRate);
        ydFeeRate = (TextView) findViewById(R.id.ydFeeRate);
        d0FeeRate = (TextView) findViewById(R.id.d0FeeRate);
        d0SingleCashDrawal = (TextView) findViewById(R.id.d0SingleCashDrawal);
        merchType = (TextView) findViewById(R.id.merch_type);
        netReject = (TextView) findViewById(R.id.net_reject);
        contactsCertNoStartTime = (TextView) findViewById(R.id.contactsCertNo_starttime);
        legalCertNoStartTime = (TextView) findViewById(R.id.legalCertNo_starttime);
        licenseNoStartTime = (TextView) findViewById(R.id.licenseNo_starttime);
        accountIdCardStartTime = (TextView) findViewById(R.id.idCard_starttime);
        // The request starts only after every view is bound, because the callback writes to all of
        // them.
        loadDetail();
    }

    private void loadDetail() {
        Map<String, String> params = new HashMap<>();
        params.put("userCode", userCode);
        // onCompleted and onError do nothing, so a failed request leaves the layout's default
        // texts in place.
        NetWorks.AppMerchantJoinDetail(params, MerchantNetDetailActivity.this, new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Object response) {
                handleResponse((CommonData) response);
            }

            public void handleResponse(CommonData entity) {
                // "00".equals is used here so a null code does not enter the success branch.
                if ("00".equals(entity.getCode())) {

                    // The response's code, message and raw data are joined in that order and
                    // handed to GsonUtil with the sign, which returns the parsed MerchantDetail.
                    String signText = entity.getCode() + entity.getMessage() + entity.getData();
                    MerchantDetail merchantDetail = GsonUtil.gsonToObject(signText, entity.getData(), entity.getSign(), MerchantDetail.class);
                    merchName.setText(merchantDetail.getMerchName());
                    merchPName.setText(merchantDetail.getMerchPname());
                    // A blank audit opinion leaves netReject with whatever text the layout gives
                    // it.
                    if (!CommonUtil.isBlank(merchantDetail.getAuditOpinion())) {
                        netReject.setText(merchantDetail.getAuditOpinion());
                    }
                    mcc.setText(merchantDetail.getMcc());
                    licenseNo.setText(merchantDetail.getLicenseNo());
                    licenseAddr.setText(merchantDetail.getLicenseAddr());
                    legalName.setText(merchantDetail.getLegalName());
                    // An exception from any line in this block is printed and ends the block
                    // early; the views set after the catch are still filled.
                    try {
                        legalCertNo.setText(merchantDetail.getLegalCertNo());
                        // Each validity range is shown as start, "至", end, with "-" for a blank
                        // side; for example, a blank start and a blank end give "-至-".
                        legalCertNoStartTime.setText(formatOrDash(merchantDetail.getLegalCertNoStartDate()) + "至" + formatOrDash(merchantDetail.getLegalCertNoEndDate()));
                        contactsCertNoStartTime.setText(formatOrDash(merchantDetail.getContactsCertNoStartDate()) + "至" + formatOrDash(merchantDetail.getContactsCertNoEndDate()));
                        accountIdCardStartTime.setText(formatOrDash(merchantDetail.getAccountIdCardStartDate()) + "至" + formatOrDash(merchantDetail.getAccountIdCardEndDate()));
                        licenseNoStartTime.setText(formatOrDash(merchantDetail.getLicenseNoStartDate()) + "至" + formatOrDash(merchantDetail.getLicenseNoEndDate()));
                        legalMobile.setText(merchantDetail.getLegalMobile());
                        contactsCertNo.setText(merchantDetail.getContactsCertNo());
                        accountId.setText(merchantDetail.getAccountId());
                        idCard.setText(merchantDetail.getIdCard());
                        accountMobile.setText(merchantDetail.getAccountMobile());
                        mobile.setText(merchantDetail.getMobile());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A missing grade level, or any value other than "1", "2" or "3", leaves
                    // merchType unchanged.
                    if ("1".equals(merchantDetail.getGradeMerchLevel())) {
                        merchType.setText("A类商户");
                    } else if ("2".equals(merchantDetail.getGradeMerchLevel())) {
                        merchType.setText("B类商户");
                    } else if ("3".equals(merchantDetail.getGradeMerchLevel())) {
                        merchType.setText("C类商户");
                    }
                    merchAddr.setText(merchantDetail.getMerchAddr());
                    contacts.setText(merchantDetail.getContacts());
                    email.setText(merchantDetail.getEmail());
                    addr.setText(merchantDetail.getAddr());
                    busiScope.setText(merchantDetail.getBusiScope());
                    accountName.setText(merchantDetail.getAccountName());
                    bankCode.setText(merchantDetail.getBankCode());
                    // Rates get "%" appended and amounts get "元", with each value shown exactly as
                    // the getter returns it.
                    cFeeRate.setText(merchantDetail.getcFeeRate() + "%");
                    dFeeRate.setText(merchantDetail.getdFeeRate() + "%");
                    dFeeMax.setText(merchantDetail.getdFeeMax() + "元");
                    wxFeeRate.setText(merchantDetail.getWxFeeRate() + "%");
                    bbFeeRate.setText(merchantDetail.getBbFeeRate() + "%");
                    ycFeeRate.setText(merchantDetail.getYcFeeRate() + "%");
                    ydFeeRate.setText(merchantDetail.getYdFeeRate() + "%");
                    d0FeeRate.setText(merchantDetail.getD0FeeRate()+"%");
                    d0SingleCashDrawal.setText(merchantDetail.getD0SingleCashDrawal()+"元");
                    // Only "S" maps to 对私. Every other value, including empty or missing, shows
                    // 对公.
                    if ("S".equals(merchantDetail.getAccountType()))
                        accountType.setText("对私");
                    else
                        accountType.setText("对公");
                }

                // Checked separately from the "00" branch, so this code sends the user to
                // StartActivity whether or not any detail was shown.
                if (entity.getCode().equals("03000002")) {
                    ToastUtil.show(MerchantNetDetailActivity.this, entity.getMessage());
                    StartActivity.startPage = 1;
                    Intent intent = new Intent(MerchantNetDetailActivity.this, StartActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                }
            }
        });
    }

    /**
     * Returns "-" when CommonUtil.isBlank holds for the value, otherwise the value unchanged, so
     * each side of a date range shows some text.
     */
    private String formatOrDash(String value) {
        if (CommonUtil.isBlank(value)) {
            return "-";
        }
        return value;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // The reject screen gets the same userCode, and onBackPressed then finishes this
            // activity, so returning from that screen skips this one.
            case R.id.ok_submit:
                Intent intent = new Intent(this, MerchantNetRejectActivity.class);
                intent.putExtra("userCode", userCode);
                startActivity(intent);
                onBackPressed();
                break;
        }
    }

    /**
     * Back is handled by AppManager.finishActivity instead of the default handling, matching the
     * addActivity call in onCreate.
     */
    @Override
    public void onBackPressed() {
        AppManager.getInstance().finishActivity(this);
    }
}
