/*
 * Runs a three-step merchant onboarding form: basic and account details, then fee rates, then
 * photos. Each step is shown in its own section, and the matching tab is highlighted yellow. A
 * step advances only when isBasicInfoFilled or isFeeFormFilled passes, and submission happens only
 * when isPhotoSetComplete does. merchantType ("1", "2" or "3") decides which fields and photos
 * those checks and the final request include. Selector activities for MCC, area and bank report
 * back through onActivityResult. Photos come back from ChangePhotoActivity, are compressed with
 * Luban and are tracked in compressedPaths. Default fees are fetched on creation; a submit first
 * requests a token, then sends a MerchantAddInfo with Base64-encoded images.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import rx.Subscriber;

import com.squareup.picasso.Picasso;
import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.AgentToken;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantAddInfo;
import com.pelritra.shangfutong.common.bean.MerchantAear;
import com.pelritra.shangfutong.common.bean.MerchantBank;
import com.pelritra.shangfutong.common.bean.MerchantCity;
import com.pelritra.shangfutong.common.bean.MerchantImage;
import com.pelritra.shangfutong.common.bean.MerchantJoinDefaultFee;
import com.pelritra.shangfutong.common.bean.MerchantMCC;
import com.pelritra.shangfutong.common.bean.MerchantProvince;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.Base64Util;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.FileUtils;
import com.pelritra.shangfutong.common.util.ImageCompressor;
import com.pelritra.shangfutong.common.util.LoadingDialogHelper;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.ChangePhotoActivity;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.view.DatePickerView;
import com.pelritra.shangfutong.ui.view.TimeView.CalendarCell;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;

/**
 * Handles every click itself through onClick, which covers the top bar's back button, step
 * navigation, selectors and date fields, and passes any remaining ids on to handleClick.
 */
public class MerchantAddNetActivity extends AutoLayoutActivity implements View.OnClickListener{

    private ImageView doorPhotoView;
    /**
     * Static; startPhotoCapture sets it just before ChangePhotoActivity is launched, and
     * onActivityResult reads it to know which ImageView shows the returned photo. When several
     * captures are started, the last one started wins.
     */
    public static ImageView currentPhotoView;

    /**
     * Tab labels for the three steps; the active one is coloured R.color.yellow and the one being
     * left R.color.mine_txt.
     */
    private TextView firstTab, secondTab, thirdTab;
    /**
     * Containers for the three steps; each navigation click shows the section being entered and
     * hides the one being left.
     */
    private FrameLayout firstSection, secondSection, thirdSection;
    private RadioGroup merchantTypeGroup, accountTypeGroup;
    /**
     * Display texts for selector results; bankNameText is emptied whenever a new bank area
     * arrives.
     */
    private TextView mccNameText, provinceNameText, provinceBankNameText, bankNameText;

    /** 商户类型：A,B,C */
    private String merchantType = "1";
    /** 账户类型：对私，对公 */
    private String accountType = "S";

    /**
     * Business address area, set from one selector result while queryType is "queryBusi"; busiArea
     * being non-null is one of the conditions isBasicInfoFilled checks.
     */
    private MerchantProvince busiProvince;
    private MerchantCity busiCity;
    private MerchantAear busiArea;
    /**
     * Province and city of the bank account; both must be set before the bank selector opens,
     * because they are sent to it in the bundle.
     */
    private MerchantProvince bankProvince;
    private MerchantCity bankCity;
    /**
     * Reset to null whenever a new bank province and city arrive, so the step-one check fails
     * until a bank is chosen again for the new area.
     */
    private MerchantBank selectedBank;
    private MerchantMCC selectedMcc;
    /** 选择省市联动：商户申请查询、开户银行查询 */
    private String queryType;

    /** 当前拍摄的照片文件名 */
    public static String currentPhotoName;
    /**
     * Request code for ChangePhotoActivity; any other request code returning RESULT_OK is handled
     * as a selector result.
     */
    private final int photoRequestCode = 4;

    /** 商户费率 */
    private EditText cFeeRateInput, dFeeRateInput, dFeeMaxInput, wxFeeRateInput, bbFeeRateInput,
            ycFeeRateInput, ydFeeRateInput, d0FeeRateInput, d0SingleCashDrawalInput ;

    /**
     * Rebuilt on each submit by clearing it and adding one entry per photo that the current
     * merchant type needs.
     */
    private List<MerchantImage> imageList = new ArrayList<>();

    /** 经营信息 */
    private EditText merchPnameInput, merchNameInput, licenseNoInput, legalNameInput, legalCertNoInput,
            legalMobileInput, busiScopeInput, emailInput, merchAddrInput, licenseAddrInput, accountIdInput, accountNameInput,
            idCardInput, accountMobileInput, contactsInput, contactsCertNoInput, mobileInput, addrInput;
    private TextView idCardStartText, idCardEndText, licenseNoStartText, licenseNoEndText, legalCertNoStartText,
            legalCertNoEndText, contactsCertNoStartText, contactsCertNoEndText;
    /**
     * Groups toggled by merchant type: noCLayout and allAbLayout are visible for types "1" and
     * "2", handCLayout for type "3".
     */
    private LinearLayout noCLayout, handCLayout, allAbLayout;

    /**
     * Opened by requestTokenThenSubmit; whichever callback ends the token-and-submit chain cancels
     * it.
     */
    protected Dialog loadingDialog = null;
    /**
     * Each flag is raised when its photo returns from ChangePhotoActivity and lowered if
     * compression fails; isPhotoSetComplete reads the subset that merchantType requires.
     */
    private boolean isZIcardTaken = false;
    private boolean isFIcardTaken = false;
    private boolean bankTaken = false;
    private boolean licenseTaken = false;
    private boolean doorTaken = false;
    private boolean changjTaken = false;
    private boolean handTaken = false;

    /** 压缩后的图片路径 */
    private HashMap<String, String> compressedPaths = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with AppManager so that the finishActivity and finishAllActivity calls later
        // in this class can close it.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_add_net);
        // The same pic/ directory is passed to FileUtils.deleteFile again in onDestroy; the
        // captured photos and Luban's output for this screen are written under it.
        FileUtils.deleteFile(AppConfig.storageDir+"pic/");
        initViews();
        // Must run after initViews, because the fee result is written into the EditTexts that
        // initFeeViews looks up.
        loadDefaultFee();
    }

    private  void initViews() {
        ((TopView) findViewById(R.id.top_view)).setOnclick(this);
        firstTab = (TextView) findViewById(R.id.first);
        secondTab = (TextView) findViewById(R.id.second);
        thirdTab = (TextView) findViewById(R.id.thirt);

        firstSection = (FrameLayout) findViewById(R.id.first_s);
        secondSection = (FrameLayout) findViewById(R.id.second_s);
        thirdSection = (FrameLayout) findViewById(R.id.three_s);

        // Form, fee and photo sections are wired in this order; every click listener registered
        // here is this activity's onClick.
        initFormViews();
        initFeeViews();
        initPhotoViews();
    }

    /**
     * 照片上传视图
     */
    private void initPhotoViews(){
        doorPhotoView = (ImageView) findViewById(R.id.door_photoshop);

        // three_sub submits and three_last returns to step two. Neither id has a case in onClick,
        // so both reach handleClick through its default branch, as the seven photo buttons do.
        findViewById(R.id.three_sub).setOnClickListener(this);
        findViewById(R.id.three_last).setOnClickListener(this);
        findViewById(R.id.z_icard_photoshop).setOnClickListener(this);
        findViewById(R.id.f_icard_photoshop).setOnClickListener(this);
        findViewById(R.id.bank_photoshop).setOnClickListener(this);
        findViewById(R.id.liscene_photoshop).setOnClickListener(this);
        findViewById(R.id.door_photoshop).setOnClickListener(this);
        findViewById(R.id.changj_photoshop).setOnClickListener(this);
        findViewById(R.id.hand_photoshop).setOnClickListener(this);
    }

    /**
     * 检查图片是否上传完整
     */
    private boolean isPhotoSetComplete(){
        // Types "1" and "2" need six photos (bank, changj, door, z_icard, f_icard and liscene) and
        // not the hand photo. Type "3" needs only bank, z_icard, f_icard and hand. Any other
        // merchantType value returns false.
        if (merchantType.equals("1") || merchantType.equals("2")){
            if (bankTaken && changjTaken && doorTaken && isZIcardTaken && isFIcardTaken
                    && licenseTaken){
                return true;
            }
        }else if(merchantType.equals("3")){
            if (bankTaken && isZIcardTaken && isFIcardTaken && handTaken){
                return true;
            }
        }
        return false;
    }

    /**
     * Each photo button passes a fixed file name. That name later keys its taken flag, its
     * compressedPaths entry and the image type code used on upload.
     */
    private void handleClick(View view){
        switch (view.getId()){
            case R.id.z_icard_photoshop:
                startPhotoCapture("z_icard_photoshop.jpg", view);
                break;
            case R.id.f_icard_photoshop:
                startPhotoCapture("f_icard_photoshop.jpg", view);
                break;
            case R.id.bank_photoshop:
                startPhotoCapture("bank_photoshop.jpg", view);
                break;
            case R.id.liscene_photoshop:
                startPhotoCapture("liscene_photoshop.jpg", view);
                break;
            case R.id.door_photoshop:
                startPhotoCapture("door_photoshop.jpg", view);
                break;
            case R.id.changj_photoshop:
                startPhotoCapture("changj_photoshop.jpg", view);
                break;
            case R.id.hand_photoshop:
                startPhotoCapture("hand_photoshop.jpg", view);
                break;
            case R.id.three_sub:
                // 提交前检查照片是否齐全
                if (isPhotoSetComplete()){
                    // The loading dialog opens inside requestTokenThenSubmit, so an incomplete
                    // photo set only produces the toast below.
                    requestTokenThenSubmit();
                }else{
                    ToastUtil.show(this, "请上传全部图片！");
                }
                break;
            // Going back from photos to fees leaves the captured photos, their flags and
            // compressedPaths untouched.
            case R.id.three_last:
                secondTab.setTextColor(getResources().getColor(R.color.yellow));
                thirdTab.setTextColor(getResources().getColor(R.color.mine_txt));
                secondSection.setVisibility(View.VISIBLE);
                thirdSection.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the file name under the extra key "imag_path"; on RESULT_OK the photo is looked for at
     * AppConfig.storageDir + "pic/" + that name.
     */
    private void startPhotoCapture(String picName, View photoView){
        // Both statics must be set before the launch, since onActivityResult has no other record
        // of which photo was requested.
        currentPhotoName = picName;
        currentPhotoView = (ImageView) photoView;
        Intent intent = new Intent(MerchantAddNetActivity.this, ChangePhotoActivity.class);
        intent.putExtra("imag_path", picName);
        startActivityForResult(intent, photoRequestCode);
    }

    /**
     * 费率设置视图
     */
    private void initFeeViews(){
        // last_s returns to step one without checks; next_s advances to photos only if
        // isFeeFormFilled passes.
        findViewById(R.id.last_s).setOnClickListener(this);
        findViewById(R.id.next_s).setOnClickListener(this);

        cFeeRateInput = (EditText) findViewById(R.id.cFeeRate);
        dFeeRateInput = (EditText) findViewById(R.id.dFeeRate);
        dFeeMaxInput = (EditText) findViewById(R.id.dFeeMax);
        wxFeeRateInput = (EditText) findViewById(R.id.wxFeeRate);
        bbFeeRateInput = (EditText) findViewById(R.id.bbFeeRate);
        ycFeeRateInput = (EditText) findViewById(R.id.ycFeeRate);
        ydFeeRateInput = (EditText) findViewById(R.id.ydFeeRate);
        d0FeeRateInput = (EditText) findViewById(R.id.d0FeeRate);
        d0SingleCashDrawalInput = (EditText) findViewById(R.id.d0SingleCashDrawal);
    }

    /**
     * 检验费率输入是否完整
     */
    private boolean isFeeFormFilled(){
        // All nine fee inputs are required. Values are checked only for blankness and are sent as
        // typed text. They start filled only if loadDefaultFee returns code "00".
        if (CommonUtil.isBlank(cFeeRateInput.getText().toString()) || CommonUtil.isBlank(dFeeRateInput.getText().toString()) ||
                CommonUtil.isBlank(dFeeMaxInput.getText().toString()) || CommonUtil.isBlank(wxFeeRateInput.getText().toString()) ||
                CommonUtil.isBlank(bbFeeRateInput.getText().toString()) || CommonUtil.isBlank(ycFeeRateInput.getText().toString()) ||
                CommonUtil.isBlank(ydFeeRateInput.getText().toString()) || CommonUtil.isBlank(d0FeeRateInput.getText().toString()) ||
                CommonUtil.isBlank(d0SingleCashDrawalInput.getText().toString())){
            return false;
        }
        return true;
    }

    private void initFormViews(){

        merchantTypeGroup = (RadioGroup) findViewById(R.id.type_group);
        // check runs before the listener is attached, so the listener does not fire for this
        // initial choice. merchantType stays at its initial "1", and the three layouts keep their
        // layout-file visibility.
        merchantTypeGroup.check(R.id.type_a);
        merchantTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                // Switching type clears no fields or photos of the other types; the checks and
                // submitAddInfo simply ignore whatever the current type does not use.
                switch (radioGroup.getCheckedRadioButtonId()){
                    case R.id.type_a:
                        merchantType = "1";
                        noCLayout.setVisibility(View.VISIBLE);
                        allAbLayout.setVisibility(View.VISIBLE);
                        handCLayout.setVisibility(View.GONE);
                        break;
                    case R.id.type_b:
                        merchantType = "2";
                        noCLayout.setVisibility(View.VISIBLE);
                        allAbLayout.setVisibility(View.VISIBLE);
                        handCLayout.setVisibility(View.GONE);
                        break;
                    case R.id.type_c:
                        merchantType = "3";
                        noCLayout.setVisibility(View.GONE);
                        allAbLayout.setVisibility(View.GONE);
                        handCLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        accountTypeGroup = (RadioGroup) findViewById(R.id.accountType_group);
        // Matches the initial accountType "S"; as above, the listener is attached afterwards and
        // does not fire for this call.
        accountTypeGroup.check(R.id.accountType_s);
        accountTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.accountType_s:
                        accountType = "S";
                        break;
                    case R.id.accountType_g:
                        accountType = "G";
                        break;
                }
            }
        });

        // The selector buttons open their activities through startSelectActivity; next_f validates
        // step one before moving on.
        findViewById(R.id.mcc_s).setOnClickListener(this);
        findViewById(R.id.province_s).setOnClickListener(this);
        findViewById(R.id.province_bank).setOnClickListener(this);
        findViewById(R.id.bank_cs).setOnClickListener(this);
        findViewById(R.id.next_f).setOnClickListener(this);

        merchPnameInput = (EditText) findViewById(R.id.merchPname);
        licenseAddrInput = (EditText) findViewById(R.id.licenseAddr);
        accountIdInput = (EditText) findViewById(R.id.accountId);
        accountNameInput = (EditText) findViewById(R.id.accountName);
        idCardInput = (EditText) findViewById(R.id.idCard);

        idCardStartText = (TextView) findViewById(R.id.idCard_starttime);
        idCardEndText = (TextView) findViewById(R.id.idCard_endtime);

        // Date fields are plain TextViews that open the date dialog; their text is only ever set
        // by the dialog's OK button.
        idCardStartText.setOnClickListener(this);
        idCardEndText.setOnClickListener(this);
        busiScopeInput = (EditText) findViewById(R.id.busiScope);
        emailInput = (EditText) findViewById(R.id.email);
        accountMobileInput = (EditText) findViewById(R.id.accountMobile);

        mccNameText = (TextView) findViewById(R.id.mcc_name);
        bankNameText = (TextView) findViewById(R.id.bank_name);
        provinceNameText = (TextView) findViewById(R.id.province_name);
        provinceBankNameText = (TextView) findViewById(R.id.province_bank_name);
        noCLayout = (LinearLayout) findViewById(R.id.no_c);
        handCLayout = (LinearLayout) findViewById(R.id.ll_c_hand);
        allAbLayout = (LinearLayout) findViewById(R.id.ll_ab_all);


        merchNameInput = (EditText) findViewById(R.id.merchName);
        licenseNoInput = (EditText) findViewById(R.id.licenseNo);
        licenseNoStartText = (TextView) findViewById(R.id.licenseNo_starttime);
        licenseNoEndText = (TextView) findViewById(R.id.licenseNo_endtime);
        licenseNoStartText.setOnClickListener(this);
        licenseNoEndText.setOnClickListener(this);

        legalNameInput = (EditText) findViewById(R.id.legalName);
        legalCertNoInput = (EditText) findViewById(R.id.legalCertNo);
        legalCertNoStartText = (TextView) findViewById(R.id.legalCertNo_starttime);
        legalCertNoEndText = (TextView) findViewById(R.id.legalCertNo_endtime);
        legalCertNoStartText.setOnClickListener(this);
        legalCertNoEndText.setOnClickListener(this);

        legalMobileInput = (EditText) findViewById(R.id.legalMobile);
        merchAddrInput = (EditText) findViewById(R.id.merchAddr);
        contactsInput = (EditText) findViewById(R.id.contacts);
        contactsCertNoInput = (EditText) findViewById(R.id.contactsCertNo);
        contactsCertNoStartText = (TextView) findViewById(R.id.contactsCertNo_starttime);
        contactsCertNoEndText = (TextView) findViewById(R.id.contactsCertNo_endtime);
        contactsCertNoStartText.setOnClickListener(this);
        contactsCertNoEndText.setOnClickListener(this);

        mobileInput = (EditText) findViewById(R.id.mobile);
        addrInput = (EditText) findViewById(R.id.addr);
    }

    /**
     * 检验表单输入是否完整
     */
    private boolean isBasicInfoFilled(){

        // Every type requires these. Besides the text inputs, an MCC, a bank and a business area
        // must have come back from their selectors. busiScopeInput is not checked, and
        // submitAddInfo treats it as optional.
        if (CommonUtil.isBlank(merchPnameInput.getText().toString()) || CommonUtil.isBlank(licenseAddrInput.getText().toString())
                || CommonUtil.isBlank(accountIdInput.getText().toString()) || CommonUtil.isBlank(accountNameInput.getText().toString())
                || CommonUtil.isBlank(idCardInput.getText().toString()) || CommonUtil.isBlank(emailInput.getText().toString())
                || CommonUtil.isBlank(accountMobileInput.getText().toString()) || CommonUtil.isBlank(idCardStartText.getText().toString())
                || CommonUtil.isBlank(idCardEndText.getText().toString()) || selectedMcc==null  || selectedBank==null || busiArea==null) {
            return false;
        }
        // C类无需下列输入
        if (merchantType.equals("3")){
            return true;
        }
        // Types "1" and "2" additionally need the business, legal person and contact fields, plus
        // all six of their start and end dates.
        if (CommonUtil.isBlank(merchNameInput.getText().toString()) || CommonUtil.isBlank(licenseNoInput.getText().toString())
                || CommonUtil.isBlank(legalNameInput.getText().toString()) || CommonUtil.isBlank(legalCertNoInput.getText().toString())
                || CommonUtil.isBlank(legalMobileInput.getText().toString())  || CommonUtil.isBlank(merchAddrInput.getText().toString())
                || CommonUtil.isBlank(contactsInput.getText().toString()) || CommonUtil.isBlank(contactsCertNoInput.getText().toString())
                || CommonUtil.isBlank(mobileInput.getText().toString()) || CommonUtil.isBlank(addrInput.getText().toString())
                || CommonUtil.isBlank(contactsCertNoStartText.getText().toString()) || CommonUtil.isBlank(contactsCertNoEndText.getText().toString())
                || CommonUtil.isBlank(legalCertNoStartText.getText().toString())  || CommonUtil.isBlank(legalCertNoEndText.getText().toString())
                || CommonUtil.isBlank(licenseNoStartText.getText().toString()) || CommonUtil.isBlank(licenseNoEndText.getText().toString())) {
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.next_f:
                // The second section is shown only after step one passes; its tab turns yellow and
                // the first tab returns to mine_txt.
                if (isBasicInfoFilled()){
                    firstTab.setTextColor(getResources().getColor(R.color.mine_txt));
                    secondTab.setTextColor(getResources().getColor(R.color.yellow));
                    firstSection.setVisibility(View.GONE);
                    secondSection.setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.show(this, "部分信息为空，请检查！");
                }
                break;
            // Going back needs no check, and the fee inputs keep their values for the next
            // attempt.
            case R.id.last_s:
                firstTab.setTextColor(getResources().getColor(R.color.yellow));
                secondTab.setTextColor(getResources().getColor(R.color.mine_txt));
                firstSection.setVisibility(View.VISIBLE);
                secondSection.setVisibility(View.GONE);
                break;
            case R.id.next_s:
                if (isFeeFormFilled()){
                    secondTab.setTextColor(getResources().getColor(R.color.mine_txt));
                    thirdTab.setTextColor(getResources().getColor(R.color.yellow));
                    secondSection.setVisibility(View.GONE);
                    thirdSection.setVisibility(View.VISIBLE);
                }else{
                    ToastUtil.show(this, "部分信息为空，请检查！");
                }
                break;
            case R.id.mcc_s:
                // Mode 0 sends no extras; the MCC selector's result comes back with "type" "3".
                startSelectActivity(MerchantMccActivity.class,0);
                break;
            case R.id.bank_cs:
                // The bank list is requested for the bank's province and city, so both must first
                // be picked through province_bank.
                if (bankProvince!=null && bankCity!=null){
                    startSelectActivity(MerchantBankActivity.class,1);
                }else {
                    ToastUtil.show(this, "请先选择省市区");
                }

                break;
            case R.id.province_s:
                // queryType is stored before launching because both area buttons open the same
                // selector, which returns "type" "1" either way. onActivityResult branches on the
                // stored value to decide which area is being set.
                queryType = "queryBusi";
                startSelectActivity(MerchantAearActivity.class,2);
                break;
            case R.id.province_bank:
                queryType = "queryBank";
                startSelectActivity(MerchantAearActivity.class,2);
                break;
            case R.id.idCard_starttime:
                // pickerTarget tells the dialog's OK handler which TextView receives the date.
                // 101/102 are the idCard start and end, 201/202 contactsCertNo, 301/302 licenseNo,
                // and 401/402 legalCertNo.
                pickerTarget = 101;
                showDatePicker();
                break;
            case R.id.idCard_endtime:
                pickerTarget = 102;
                showDatePicker();
                break;
            case R.id.licenseNo_starttime:
                pickerTarget = 301;
                showDatePicker();
                break;
            case R.id.licenseNo_endtime:
                pickerTarget = 302;
                showDatePicker();
                break;
            case R.id.legalCertNo_starttime:
                pickerTarget = 401;
                showDatePicker();
                break;
            case R.id.legalCertNo_endtime:
                pickerTarget = 402;
                showDatePicker();
                break;

            case R.id.contactsCertNo_starttime:
                pickerTarget = 201;
                showDatePicker();
                break;
            case R.id.contactsCertNo_endtime:
                pickerTarget = 202;
                showDatePicker();
                break;
            default:
                // Ids without a case here, namely the photo buttons, three_sub and three_last, are
                // handled in handleClick.
                handleClick(view);
                break;
        }
    }

    /**
     * Starts at 101, the idCard start field; every date click sets it before showDatePicker runs.
     */
    private int pickerTarget = 101;
    /**
     * Kept so showDatePicker can avoid opening a second dialog while one is showing, and so both
     * dialog buttons can dismiss it.
     */
    Dialog expireDialog;
    /**
     * Shared by the dialog's back_add and ok_add buttons. back_add closes without writing
     * anything.
     */
    View.OnClickListener pickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.back_add:
                    expireDialog.dismiss();
                    break;
                case R.id.ok_add:

                    // Each case writes eight digits: the first four characters of the year, then
                    // the first two of the month and of the day, which drops the 年, 月 and 日
                    // suffixes. For example, "03月" and "07日" contribute "03" and "07". A
                    // pickerTarget outside these eight values writes nothing, but the dialog still
                    // closes.
                    switch (pickerTarget){
                        case 101:
                            idCardStartText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 102:
                            idCardEndText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 201:
                            contactsCertNoStartText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 202:
                            contactsCertNoEndText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 301:
                            licenseNoStartText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 302:
                            licenseNoEndText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 401:
                            legalCertNoStartText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                        case 402:
                            legalCertNoEndText.setText(selectedYear.substring(0,4)+selectedMonth.substring(0, 2)
                                    +selectedDay.substring(0, 2) );
                            break;
                    }

                    expireDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Wheels of the date dialog, replaced each time createDatePickerView builds a new view.
     */
    DatePickerView yearPicker, monthPicker, dayPicker;
    private void showDatePicker(){
        // A fresh dialog and view are built on every opening, so the wheels restart at today's
        // date rather than at the previous pick. A tap while the dialog is showing is ignored.
        if (expireDialog == null|| (!expireDialog.isShowing())){
            expireDialog = new Dialog(this, R.style.CustomDialog1);
            View expireView = createDatePickerView();
            expireDialog.setContentView(expireView);
            Window dialogWindow=expireDialog.getWindow();
            WindowManager.LayoutParams lp=dialogWindow.getAttributes();
            // The window is anchored at the bottom and stretched to match the parent in both
            // directions; touches outside it do not close it.
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            expireDialog.show();
            expireDialog.setCanceledOnTouchOutside(false);
        }
    }

    private View createDatePickerView(){
        View dateView = LayoutInflater.from(this).inflate(R.layout.dialog_select_expire, null);
        yearPicker = (DatePickerView) dateView.findViewById(R.id.datepicker_year);
        monthPicker = (DatePickerView) dateView.findViewById(R.id.datepicker_month);
        dayPicker = (DatePickerView) dateView.findViewById(R.id.datepicker_day);

        dateView.findViewById(R.id.back_add).setOnClickListener(pickerClickListener);
        dateView.findViewById(R.id.ok_add).setOnClickListener(pickerClickListener);

        // Today's date seeds the selected year, month and day before the wheels get their data.
        CalendarCell today = CalendarCell.today();

        // Selected values carry the same suffixes as the option labels, so setSelected can match
        // them.
        selectedYear = today.getYear()+"年";
        yearOptions.clear();
        // The year options run from 30 years before the current year through 2070, inclusive.
        int firstYear = today.getYear()-30;
        for (int i=firstYear; i<=2070;i++){
            yearOptions.add(i+"年");
        }
        monthOptions.clear();
        for (int i=1; i<=12;i++){
            // Months are zero-padded to two digits, so 3 becomes "03月". updateDayOptions and the
            // OK handler rely on this when they take the first two characters.
            monthOptions.add( (i<10?"0":"")+i+"月");
        }
        int nowMonth = today.getMonth();
        int nowDay = today.getDay();
        selectedMonth = ((nowMonth<10?"0":"")+ nowMonth + "月");
        selectedDay = ((nowDay<10?"0":"")+ nowDay+ "日");
        yearPicker.setData(yearOptions);
        yearPicker.setSelected(selectedYear);
        monthPicker.setData(monthOptions);
        monthPicker.setSelected(selectedMonth);

        // Day options depend on the selected year and month, so they are built only after both are
        // set.
        updateDayOptions();

        // Changing the year or the month rebuilds the day list, since the number of days can
        // change, as with February in leap and common years.
        yearPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedYear = text;
                updateDayOptions();
            }
        });
        monthPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedMonth = text;
                updateDayOptions();
            }
        });

        return dateView;
    }

    /**
     * Option lists are reused across openings and cleared before being refilled.
     */
    private List<String> yearOptions= new ArrayList<String>();
    private List<String> monthOptions= new ArrayList<String>();
    private List<String> dayOptions= new ArrayList<String>();
    /**
     * Current wheel labels, suffixes included, such as "05月"; the OK handler trims them to digits.
     */
    private String selectedYear;
    private String selectedMonth;
    private String selectedDay;

    private void updateDayOptions(){
        // Parsing the first two or four characters depends on the zero-padded, suffixed labels
        // built in createDatePickerView.
        int month = Integer.parseInt(selectedMonth.substring(0,2));
        int year = Integer.parseInt(selectedYear.substring(0,4));

        // removeAll with the list itself as argument empties it.
        dayOptions.removeAll(dayOptions);
        // Finds the month's last day by setting day 1 and then rolling DAY_OF_MONTH by -1. A roll
        // wraps within the month instead of moving to the previous one, so for "02" in a leap year
        // day 1 rolls to 29, and for "04" to 30. The month is reduced by one because Calendar
        // months count from zero.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month -1);
        time.set(Calendar.DAY_OF_MONTH, 1);
        time.roll(Calendar.DAY_OF_MONTH, -1);
        int dayMax = time.get(Calendar.DAY_OF_MONTH);

        for (int i=1; i<=dayMax; i++){
            dayOptions.add( (i<10?"0":"")+i+"日");
        }
        dayPicker.setData(dayOptions);
        // If the kept day does not exist in the new month, for example "31日" after switching to
        // February, the month's last day is selected instead.
        if (!dayOptions.contains(selectedDay)) {
            selectedDay = dayOptions.get(dayOptions.size() - 1);
        }
        dayPicker.setSelected(selectedDay);
        // The day listener is attached again on every rebuild; it only records the chosen label.
        dayPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                selectedDay = text;
            }
        });
    }

    /**
     * Mode 1 sends the bank province and city in a Bundle under "bundle"; mode 2 sends queryType;
     * mode 0 sends nothing. Every mode uses request code 101, so onActivityResult tells the
     * selectors apart by the returned "type" extra, not by the request code.
     */
    private void startSelectActivity( Class cls, int mode){
        Intent intent = new Intent(this, cls);
        if (mode==1){
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchantProvince", bankProvince);
            bundle.putSerializable("merchantCity", bankCity);
            intent.putExtra("bundle",bundle);
        }
        if (mode==2){
            intent.putExtra("queryType",queryType);
        }
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave all state unchanged, including any photo flag that
        // was already set.
        if (resultCode == RESULT_OK){
            if (requestCode == photoRequestCode){

                // The photo is read from its fixed name under pic/, the same directory that Luban
                // writes its compressed output to.
                String photoPath = AppConfig.storageDir+"pic/"+currentPhotoName;
                setPhotoTaken(currentPhotoName, true);
                // The taken flag above is lowered again if compression fails, so the completeness
                // check asks for the photo again.
                compressAndShow(currentPhotoName, currentPhotoView, photoPath);

            }else{
                // Selector results: "type" "1" is an area, "2" a bank and "3" an MCC, each read
                // from the "bundle" extra.
                Bundle bundle = data.getBundleExtra("bundle");

                if (data.getStringExtra("type").equals("1")) {

                    if (queryType.equals("queryBusi")){
                        busiProvince = (MerchantProvince) bundle.get("merchantProvince");
                        busiCity = (MerchantCity) bundle.get("merchantCity");
                        busiArea = (MerchantAear) bundle.get("merchantAear");

                        // The province, city and county names are shown joined without separators.
                        provinceNameText.setText(busiProvince.getProvinceName()+busiCity.getCityName()+busiArea.getCountyName());

                    }else{
                        bankProvince = (MerchantProvince) bundle.get("merchantProvince");
                        bankCity = (MerchantCity) bundle.get("merchantCity");

                        provinceBankNameText.setText(bankProvince.getProvinceName()+bankCity.getCityName());
                        // A new bank area clears the bank, so isBasicInfoFilled fails until a bank
                        // is chosen for that area.
                        selectedBank = null;
                        bankNameText.setText("");
                    }
                } else if(data.getStringExtra("type").equals("2")){
                    selectedBank = (MerchantBank) bundle.get("merchantBank");
                    bankNameText.setText(selectedBank.getBankName());
                } else if (data.getStringExtra("type").equals("3")){
                    selectedMcc = (MerchantMCC) bundle.get("merchantMCC");
                    mccNameText.setText(selectedMcc.getMccName());

                }
            }
        }
    }

    /** Sets the taken flag of the photo with this file name, which the completeness check reads. */
    private void setPhotoTaken(String photoName, boolean taken){
        // Names other than the seven known photo files change no flag.
        if (photoName.equals("z_icard_photoshop.jpg")){
            isZIcardTaken = taken;
        }else if (photoName.equals("f_icard_photoshop.jpg")){
            isFIcardTaken = taken;
        }else if (photoName.equals("liscene_photoshop.jpg")){
            licenseTaken = taken;
        }else if (photoName.equals("door_photoshop.jpg")){
            doorTaken = taken;
        }else if (photoName.equals("changj_photoshop.jpg")){
            changjTaken = taken;
        }else if (photoName.equals("bank_photoshop.jpg")){
            bankTaken = taken;
        }else if (photoName.equals("hand_photoshop.jpg")){
            handTaken = taken;
        }
    }

    @SuppressLint("CheckResult")
    private void compressAndShow(final String photoName, final ImageView photoView , String sourcePath){
        // Luban runs the compression and reports through the listener. ignoreBy(100) leaves files
        // of 100 KB or less uncompressed, since Luban's threshold is in kilobytes.
        Luban.with(this)
                .load(new File(sourcePath))                     //传入要压缩的图片
                .ignoreBy(100)
                .setTargetDir(AppConfig.storageDir+"pic/")          //压缩后的保存目录
                .setCompressListener(new top.zibin.luban.OnCompressListener() {
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功：记录压缩后的路径并显示
                        compressedPaths.put(photoName, file.getAbsolutePath());
                        // Only the compressed file is displayed, so when compression fails the
                        // ImageView keeps whatever it showed before.
                        Picasso.with(MerchantAddNetActivity.this).load(file).into(photoView);
                    }
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // 压缩失败：照片不算已上传，需重新拍摄
                        ToastUtil.show(MerchantAddNetActivity.this, throwable.getMessage());
                        compressedPaths.remove(photoName);
                        setPhotoTaken(photoName, false);
                    }
                }).launch();    //启动压缩
    }

    private void loadDefaultFee(){

        // Sends null params; the response arrives as CommonData in onNext. A failed request only
        // shows a toast and leaves the fee inputs as they were.
        NetWorks.AppMerchantJoinDefaultFee(null, this, new Subscriber() {

            @Override
            public void onNext(Object result) {
                handleFeeResult((CommonData) result);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.show(MerchantAddNetActivity.this, throwable.getMessage());
            }
        });
    }

    private void handleFeeResult(CommonData data){

        // On code "00", the concatenated code, message and data, together with the data and the
        // sign, go to GsonUtil.gsonToObject, which returns the MerchantJoinDefaultFee whose nine
        // values fill the fee inputs.
        if (data.getCode().equals("00")){
            MerchantJoinDefaultFee fee = GsonUtil.gsonToObject(data.getCode()+data.getMessage()
                    +data.getData(), data.getData(),data.getSign(), MerchantJoinDefaultFee.class);
            cFeeRateInput.setText(fee.getcFeeRate());
            dFeeRateInput.setText(fee.getdFeeRate());
            dFeeMaxInput.setText(fee.getdFeeMax());
            wxFeeRateInput.setText(fee.getWxFeeRate());
            bbFeeRateInput.setText(fee.getBbFeeRate());
            ycFeeRateInput.setText(fee.getYcFeeRate());
            ydFeeRateInput.setText(fee.getYdFeeRate());
            d0FeeRateInput.setText(fee.getD0FeeRate());
            d0SingleCashDrawalInput.setText(fee.getD0SingleCashDrawal());
        } else {
            ToastUtil.show(this, data.getMessage());
            // Code "03000002" also sets StartActivity.startPage to 1, opens StartActivity and
            // closes every activity registered with AppManager. handleTokenResult and
            // handleSubmitResult handle this code the same way.
            if (data.getCode().equals("03000002")) {
                StartActivity.startPage = 1;
                Intent intent = new Intent(MerchantAddNetActivity.this, StartActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishAllActivity();
            }
        }
    }

    /**
     * The loading dialog is opened once, here. A failed token request cancels it; after a token
     * has come, the callbacks of the submit request do.
     */
    private void requestTokenThenSubmit(){

        loadingDialog = LoadingDialogHelper.showLoadingDialog(this, "正在提交...");

        // The only parameter sent is tokenType "27"; the token it returns authorizes the submit
        // call in submitAddInfo.
        Map<String, String> params  = new HashMap<>();
        params.put("tokenType", "27");
        NetWorks.GetAgentToken(params, this, new Subscriber() {

            @Override
            public void onNext(Object result) {
                handleTokenResult((CommonData) result);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.show(MerchantAddNetActivity.this, throwable.getMessage());
                if (loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.cancel();
                }
            }
        });
    }

    private void handleTokenResult(CommonData data){
        // On code "00", the dialog stays open and submitAddInfo continues the chain with the
        // parsed token. Any other code cancels the dialog here before the toast.
        if (data.getCode().equals("00")){
            AgentToken token = GsonUtil.gsonToObject(data.getCode()+data.getMessage()
                    +data.getData(), data.getData(),data.getSign(), AgentToken.class);
            submitAddInfo(token.getToken());
        } else {
            if (loadingDialog!=null&&loadingDialog.isShowing()){
                loadingDialog.cancel();
            }
            ToastUtil.show(MerchantAddNetActivity.this, data.getMessage());
            if (data.getCode().equals("03000002")) {
                StartActivity.startPage = 1;
                Intent intent = new Intent(MerchantAddNetActivity.this, StartActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishAllActivity();
            }
        }
    }

    private void submitAddInfo(String token) {

        MerchantAddInfo info = new MerchantAddInfo();
        // merchLevel carries merchantType as it stands, "1", "2" or "3".
        info.setMerchLevel(merchantType);

        /** 基本输入信息 */
        info.setMerchPname(merchPnameInput.getText().toString());
        // These selector values are read directly. The step-one check behind next_f requires
        // selectedMcc, selectedBank and busiArea before the later sections are shown.
        info.setMcc(selectedMcc.getMcc());
        info.setMccName(selectedMcc.getMccName());
        info.setLicenseAddr(licenseAddrInput.getText().toString());
        info.setEmail(emailInput.getText().toString());
        // The business scope is optional; a blank value is not set at all.
        if (!CommonUtil.isBlank(busiScopeInput.getText().toString())){
            info.setBusiScope(busiScopeInput.getText().toString());
        }

        info.setProvinceCode(busiProvince.getProvinceCode());
        info.setProvinceName(busiProvince.getProvinceName());
        info.setCityCode(busiCity.getCityCode());
        info.setCityName(busiCity.getCityName());
        info.setCountyCode(busiArea.getCountyCode());
        info.setCountyName(busiArea.getCountyName());
        info.setAccountType(accountType);
        info.setAccountName(accountNameInput.getText().toString());
        info.setBankCode(selectedBank.getBankCode());
        info.setAccountBankName(selectedBank.getBankName());
        try {
            info.setAccountId(accountIdInput.getText().toString());
            info.setIdCard(idCardInput.getText().toString());
            info.setAccountMobile(accountMobileInput.getText().toString());
        }catch (Exception e){
            e.printStackTrace();
        }

        // Types "1" and "2" also send business, legal person and contact details with their six
        // dates; for type "3" these fields are left unset.
        if (!merchantType.equals("3")){
            info.setMerchName(merchNameInput.getText().toString());
            info.setLicenseNo(licenseNoInput.getText().toString());
            info.setLegalName(legalNameInput.getText().toString());
            try {
                info.setLegalCertNo(legalCertNoInput.getText().toString());
                info.setLegalMobile(legalMobileInput.getText().toString());
                info.setContactsCertNo(contactsCertNoInput.getText().toString());
                info.setMobile(mobileInput.getText().toString());
            }catch (Exception e){
                e.printStackTrace();
            }


            info.setContactsCertNoStartDate(contactsCertNoStartText.getText().toString());
            info.setContactsCertNoEndDate(contactsCertNoEndText.getText().toString());
            info.setLegalCertNoStartDate(legalCertNoStartText.getText().toString());
            info.setLegalCertNoEndDate(legalCertNoEndText.getText().toString());
            info.setLicenseNoStartDate(licenseNoStartText.getText().toString());
            info.setLicenseNoEndDate(licenseNoEndText.getText().toString());
            info.setMerchAddr(merchAddrInput.getText().toString());
            info.setContacts(contactsInput.getText().toString());
            info.setAddr(addrInput.getText().toString());
        }

        // Sent for every type, as the eight-digit strings that the date dialog wrote.
        info.setAccountIdCardStartDate(idCardStartText.getText().toString());
        info.setAccountIdCardEndDate(idCardEndText.getText().toString());

        /** 费率 */
        info.setcFeeRate(cFeeRateInput.getText().toString());
        info.setdFeeRate(dFeeRateInput.getText().toString());
        info.setdFeeMax(dFeeMaxInput.getText().toString());
        info.setWxFeeRate(wxFeeRateInput.getText().toString());
        info.setBbFeeRate(bbFeeRateInput.getText().toString());
        info.setYcFeeRate(ycFeeRateInput.getText().toString());
        info.setYdFeeRate(ydFeeRateInput.getText().toString());
        info.setD0FeeRate(d0FeeRateInput.getText().toString());
        info.setD0SingleCashDrawal(d0SingleCashDrawalInput.getText().toString());

        /** 图片 */
        imageList.clear();
        // The second argument is the image type code sent with each image. Photos without a
        // compressedPaths entry are skipped inside addImageToList.
        addImageToList("z_icard_photoshop.jpg", "2");
        addImageToList("f_icard_photoshop.jpg", "3");
        addImageToList("bank_photoshop.jpg", "4");
        // C类上传手持照，其余类型上传营业执照、门头和场景照
        if (merchantType.equals("3")) {
            addImageToList("hand_photoshop.jpg", "5");
        } else {
            addImageToList("liscene_photoshop.jpg", "7");
            addImageToList("door_photoshop.jpg", "101");
            addImageToList("changj_photoshop.jpg", "102");
        }

        info.setImgList(imageList);

        // The dialog is closed in onCompleted or onError. The response itself goes to
        // handleSubmitResult from onNext.
        NetWorks.AppMerchantJoinAdd(info, this,token, new Subscriber() {

            @Override
            public void onNext(Object result) {
                handleSubmitResult((CommonData) result);
            }

            @Override
            public void onCompleted() {
                if (loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                ToastUtil.show(MerchantAddNetActivity.this, throwable.getMessage());
                if (loadingDialog!=null&&loadingDialog.isShowing()){
                    loadingDialog.cancel();
                }
            }
        });
    }

    private void handleSubmitResult(CommonData data){

        if ("00".equals(data.getCode())){       // 提交成功
            // On success, the result screen is opened with mode 0, so no extras are sent, and this
            // activity finishes through AppManager.
            startSelectActivity(MerchantAddNetResultActivity.class, 0);
            AppManager.getInstance().finishActivity(this);
        }else if (data.getCode().equals("03000002")) {
            ToastUtil.show(MerchantAddNetActivity.this, data.getMessage());
            StartActivity.startPage = 1;
            Intent intent = new Intent(MerchantAddNetActivity.this, StartActivity.class);
            startActivity(intent);
            AppManager.getInstance().finishAllActivity();
        } else {
            // Any other code only shows a toast; the form stays as filled, and onCompleted closes
            // the loading dialog.
            ToastUtil.show(MerchantAddNetActivity.this, data.getMessage());
        }
    }

    private void addImageToList(String photoName,String code){

        // On API 24 and above, the VM policy is replaced by one built with no checks set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        String imageUrl = compressedPaths.get(photoName);

        // No entry means Luban never succeeded for this photo, so no image is added for it.
        if (CommonUtil.isBlank(imageUrl)){
            return;
        }
        // 根据磁盘文件大小决定是否压缩
        if (FileUtils.getFileSize(imageUrl,3) > 0.15){

            String newUrl = AppConfig.storageDir + "pic/caches";
            File cacheDirFile = new File(newUrl);
            //判断路径是否存在
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
            newUrl = newUrl + "/" + photoName + "_small.jpg";

            ImageCompressor.compress(imageUrl, newUrl, 600, 800, 72);
            imageUrl = newUrl;
        }
        MerchantImage image = new MerchantImage();
        image.setImgSuffix("jpg");
        image.setImgType(code);
        // The image is Base64-encoded from whichever path was chosen; an empty encoding is dropped
        // rather than sent.
        image.setImg(Base64Util.encodeFile(imageUrl));
        if (!CommonUtil.isBlank(image.getImg())){
            imageList.add(image);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The same directory as in onCreate, which also holds the pic/caches copies made by
        // addImageToList.
        FileUtils.deleteFile(AppConfig.storageDir+"pic/");
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it sets result code 102 and finishes through AppManager. The top
        // bar's back button ends the screen the same way, because onClick calls this method.
        setResult(102);
        AppManager.getInstance().finishActivity(this);
    }

}
