/*
 * Loads the agent's profile once when the screen opens and shows it in twelve TextViews. The
 * request takes no parameters. A "00" answer is decoded by GsonUtil into AgenetInfo, and each
 * field is copied into its view. The agent type and certificate type codes are turned into Chinese
 * labels first. Any other code shows the server message, and "03000002" additionally sends the
 * user back to StartActivity to log in again. A network error shows a toast with the exception
 * text.
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.AgenetInfo;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

public class UserDetailsActivity extends AutoLayoutActivity implements View.OnClickListener {

    /**
     * Filled only by a successful answer. Until then, or after a failure, they keep whatever text
     * the layout gives them.
     */
    private TextView agentName, agentShortName, agentId, agentType, legalName, legalCertTypeView, legalCertNoView, licenseNoView, groupCodeView, taxCodeView, phoneView, emailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_user_details);
        bindViews();
        // The views must be bound before the request is made, because the callback writes straight
        // into them.
        loadAgentInfo();
    }

    private void bindViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        agentName = (TextView) findViewById(R.id.dailim);
        agentShortName = (TextView) findViewById(R.id.jianchen);
        agentId = (TextView) findViewById(R.id.jigouhao);
        agentType = (TextView) findViewById(R.id.real_name);
        legalName = (TextView) findViewById(R.id.fadingdaibiao);
        legalCertTypeView = (TextView) findViewById(R.id.zhengjiantype);
        legalCertNoView = (TextView) findViewById(R.id.zhengjianno);
        licenseNoView = (TextView) findViewById(R.id.yingyezhizhao);
        groupCodeView = (TextView) findViewById(R.id.zuzhijigoudaima);
        taxCodeView = (TextView) findViewById(R.id.shuiwudengjizheng);
        phoneView = (TextView) findViewById(R.id.phone_no);
        emailView = (TextView) findViewById(R.id.mail);
    }

    private void loadAgentInfo() {

        try {
            // Passing null sends the request with no parameters.
            NetWorks.AgenetInfo(null, this, new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleAgentInfo((CommonData) o);
                }

                public void handleAgentInfo(CommonData data) {
                    String code = data.getCode();
                    // Putting the literal first means a null code is not dereferenced here and
                    // falls through to the else branch.
                    if ("00".equals(code)) {

                        AgenetInfo agentInfo = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), AgenetInfo.class);
                        agentName.setText(agentInfo.getAgentName());
                        agentShortName.setText(agentInfo.getAgentSname());
                        agentId.setText(agentInfo.getAgentId());
                        // "0" is shown as 个人, and any other value as 企业.
                        agentType.setText(agentInfo.getAgentType().equals("0") ? "个人" : "企业");
                        legalName.setText(agentInfo.getLegalName());
                        // The two-digit code is turned into a readable label by certTypeLabel.
                        legalCertTypeView.setText(certTypeLabel(agentInfo.getLegalCertType()));
                        legalCertNoView.setText(agentInfo.getLegalCertNo());
                        licenseNoView.setText(agentInfo.getLicenseNo());
                        groupCodeView.setText(agentInfo.getGroupCode());
                        taxCodeView.setText(agentInfo.getTaxCode());
                        phoneView.setText(agentInfo.getTel());
                        emailView.setText(agentInfo.getEmail());

                    } else {
                        ToastUtil.show(UserDetailsActivity.this, data.getMessage());
                        // For the re-login code, StartActivity.startPage is set to 1,
                        // StartActivity is started, and AppManager's finishAllActivity closes the
                        // tracked screens.
                        if (code.equals("03000002")) {
                            // 重新登录
                            StartActivity.startPage = 1;
                            Intent intent = new Intent(UserDetailsActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }

                }

                // Completion is ignored; a failed request leaves every field blank and shows the
                // failure.
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // The toast shows the exception's toString, so the user sees its class and
                    // message.
                    ToastUtil.show(UserDetailsActivity.this, "失败:" + e.toString());
                }
            });
        } catch (Exception e) {
            // Only catches failures while making the call itself. The callbacks run later.
            e.printStackTrace();
        }
    }

    /**
     * Maps the certificate codes "01" to "10" to their labels, and any other code keeps the
     * default 其他证件. For example, "03" gives 护照 and "11" gives 其他证件. A null argument throws
     * NullPointerException, because a switch on a String dereferences it.
     */
    private String certTypeLabel(String idType) {
        String idTypeString = "其他证件";
        switch (idType) {
            case "01":
                idTypeString = "身份证";
                break;
            case "02":
                idTypeString = "军官证";
                break;
            case "03":
                idTypeString = "护照";
                break;
            case "04":
                idTypeString = "港澳居民来往内地通行证(回乡证)";
                break;
            case "05":
                idTypeString = "台湾同胞来往内地通行证";
                break;
            case "06":
                idTypeString = "警官证";
                break;
            case "07":
                idTypeString = "士兵证";
                break;
            case "08":
                idTypeString = "户口薄";
                break;
            case "09":
                idTypeString = "临时身份证";
                break;
            case "10":
                idTypeString = "外国人居留证";
                break;
        }
        return idTypeString;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        // The screen is closed through AppManager, which registered it in onCreate.
        AppManager.getInstance().finishActivity(this);
    }
}
