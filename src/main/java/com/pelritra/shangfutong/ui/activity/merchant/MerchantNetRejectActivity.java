/*
 * Lets a user correct and resubmit a merchant application in three steps: merchant and settlement
 * details, fee rates, and photos. The steps are shown one at a time by toggling three frame
 * layouts and recolouring three tab labels. onCreate binds the views, then loadMerchantDetail
 * fills the form from the server while loadDefaultFee may fill the fee inputs. Entering step three
 * starts a one-time chain of photo downloads driven by imageHandler; each photo is decoded,
 * compressed with Luban and recorded in imagePathMap. Pickers for category, area and bank return
 * through onActivityResult, and submitting fetches a token and then sends a MerchantAddInfo built
 * from the views, the selections and imagePathMap.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.KeyEvent;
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
import com.pelritra.shangfutong.common.bean.MerchantDetail;
import com.pelritra.shangfutong.common.bean.MerchantImage;
import com.pelritra.shangfutong.common.bean.MerchantImgDownload;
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
import com.pelritra.shangfutong.ui.view.TimeView;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Acts as the click listener for the top bar, the step buttons, the picker rows, the date fields
 * and the photos. onClick handles the form and date cases itself and passes every other id to
 * handlePhotoClick.
 */
public class MerchantNetRejectActivity extends AutoLayoutActivity implements View.OnClickListener {
    // 第一步
    private String merchLevel = "1";
    private RadioGroup typeGroup;// 第一步选择商户类型group
    private LinearLayout noCLayout;// 不是C类型的布局
    private LinearLayout handLayout;// 是C类型的布局
    private LinearLayout allAbLayout;// 所有AB类型的布局

    /**
     * Display-only name filled from the loaded detail and sent back unchanged; checkFormFilled
     * requires it only for types A and B.
     */
    private TextView merchNameText;
    private EditText merchPnameInput;
    private TextView mccNameText;
    /**
     * Display-only licence number, filled only from the loaded detail; checkFormFilled requires it
     * for types A and B.
     */
    private TextView licenseNoText;
    private EditText licenseAddrInput;
    private EditText legalNameInput;
    private EditText legalCertNoInput;

    /**
     * The date TextViews hold eight-digit strings written by dateDialogClickListener, or whatever
     * text the loaded detail supplied.
     */
    private TextView licenseStartText;
    private TextView licenseEndText;
    private TextView legalCertStartText;
    private TextView legalCertEndText;
    private EditText legalMobileInput;
    /**
     * Shows the business area as the province, city and county names joined with no separator.
     */
    private TextView provinceNameText;
    /**
     * Shows the bank's area. The loaded detail fills it with the business area's three names; a
     * later bank-area pick replaces that with province and city only.
     */
    private TextView provinceBankNameText;
    private EditText merchAddrInput;
    private EditText contactsInput;
    private EditText contactsCertNoInput;
    private TextView contactsCertStartText;
    private TextView contactsCertEndText;
    /**
     * Filled only from the loaded detail, with no click or edit path here, yet checkFormFilled
     * requires it for types A and B.
     */
    private TextView mobileText;
    private EditText addrInput;
    /**
     * Filled only from the loaded detail, yet checkFormFilled requires it to be non-blank for
     * every type.
     */
    private TextView emailText;
    private EditText accountMobileInput;
    private TextView bankNameText;
    private EditText accountNameInput;
    private EditText accountIdInput;
    private RadioGroup accountTypeGroup;
    private EditText busiScopeInput;

    // 第二步
    private EditText cFeeRateInput;
    /**
     * The nine fee inputs of step two must all be non-blank to pass checkFeeFilled, and they are
     * sent as the text typed, with no parsing.
     */
    private EditText dFeeRateInput;
    private EditText dFeeMaxInput;
    private EditText wxFeeRateInput;
    private EditText bbFeeRateInput;
    private EditText ycFeeRateInput;
    private EditText ydFeeRateInput;
    private EditText d0FeeRateInput;
    private EditText d0SingleCashInput;

    /**
     * Settlement person's ID number and validity dates; these three are required for every
     * merchant type and sent for every type.
     */
    private EditText idCardInput;
    private TextView idCardStartText;
    private TextView idCardEndText;

    private TextView firstTab;// 第一步
    private FrameLayout firstStep;// 第一步中使用的子布局
    private TextView secondTab;// 第二步
    private FrameLayout secondStep;// 第二步中使用的子布局
    private TextView thirdTab;// 第三步
    private FrameLayout thirdStep;// 第三步中使用的子布局

    /**
     * Maps a photo file name such as "bank_photoshop.jpg" to the absolute path of its
     * Luban-compressed copy. compressImage writes the entries and addImage reads them, so a photo
     * with no entry is left out of the submission.
     */
    private HashMap<String, String> imagePathMap = new HashMap<String, String>();

    /**
     * Picker selections. The detail load rebuilds them from its codes and names. checkFormFilled
     * requires the category, the bank and the county to be non-null, and submitJoinEdit reads
     * their codes.
     */
    private MerchantMCC selectedMcc;
    private MerchantProvince selectedProvince;
    private MerchantCity selectedCity;
    private MerchantAear selectedArea;
    /**
     * Bank area, set only by the bank-area picker. The bank picker will not open until both are
     * set, and they are passed to it as extras.
     */
    private MerchantProvince bankProvince;
    private MerchantCity bankCity;
    private MerchantBank selectedBank;

    /**
     * Static so onActivityResult can tell which photo the editor was opened for; openPhotoEditor
     * sets both before starting the editor.
     */
    public static String currentPhotoName;
    public static ImageView currentImageView;

    /**
     * Set only when the detail request returns "00". Opening step three reads its first image
     * path, and submitJoinEdit reads its id and all image paths.
     */
    private MerchantDetail merchantDetail;// 商户详情返回信息

    /**
     * The date dialog and its three wheels are rebuilt from scratch each time showDateDialog opens
     * a new dialog.
     */
    Dialog dateDialog;
    DatePickerView yearPicker;
    DatePickerView monthPicker;
    DatePickerView dayPicker;
    /**
     * Label lists for the wheels, cleared and refilled on each build: year labels end in 年, months
     * run 01月 to 12月, days end in 日.
     */
    private List<String> yearList = new ArrayList<String>();
    private List<String> monthList = new ArrayList<String>();
    private List<String> dayList = new ArrayList<String>();

    /**
     * Current wheel selections kept as labels; the date is taken from their first four, two and
     * two characters.
     */
    private String selectedYear, selectedMonth, selectedDay;
    private String accountType = "S";// S-对私 G-对公

    /**
     * Either "queryBusi" or "queryBank". It is set before the shared area picker opens, so
     * onActivityResult knows which address the result replaces.
     */
    private String queryType;
    /**
     * Shared by the step-three download chain and the submission; while it shows, dispatchKeyEvent
     * turns Back into a wait message.
     */
    protected Dialog loadingDialog = null;// 加载信息对话框

    private final int maxImgCount = 4;

    /**
     * Images for one submission; submitJoinEdit clears it and addImage appends one entry per photo
     * that has a compressed file.
     */
    private List<MerchantImage> imgList = new ArrayList<MerchantImage>();

    /**
     * Which field the date dialog's OK writes: 101/102 settlement ID start/end, 201/202 contacts
     * ID, 301/302 licence, 401/402 legal person ID.
     */
    private int dateTarget = 101;// 点击了哪个日期
    /**
     * Set on the first successful move to step three, so the download chain runs once per screen
     * even if the user goes back and forward again.
     */
    private boolean imgRequested = false; // 是否已请求过图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets the lost-login path's finishAllActivity, and the
        // finishActivity calls in this class, close this screen.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_net_reject);

        // Binds every view and starts the detail request; the views must be bound before either
        // network callback writes into them.
        initViews();

        // Runs alongside loadMerchantDetail, which also fills the fee inputs. The defaults fill
        // them only while no merchant detail has arrived, so the saved fees are kept.
        loadDefaultFee();
    }

    /**
     * Finds the tab labels and step layouts, then the form, fee and photo views. Only then does it
     * start the detail request, whose callback writes into all of those views.
     */
    private void initViews() {
        ((TopView)findViewById(R.id.top_view)).setOnclick(this);

        firstTab = (TextView) findViewById(R.id.first);
        secondTab = (TextView) findViewById(R.id.second);
        thirdTab = (TextView) findViewById(R.id.thirt);

        firstStep = (FrameLayout) findViewById(R.id.first_s);
        secondStep = (FrameLayout) findViewById(R.id.second_s);
        thirdStep = (FrameLayout) findViewById(R.id.three_s);

        initFormViews();

        initFeeInputs();

        bindPhotoClicks();

        loadMerchantDetail();
    }

    private void loadDefaultFee() {
        // Sends null params. A failed request is ignored silently, leaving the fee inputs empty
        // unless the detail fills them.
        NetWorks.AppMerchantJoinDefaultFee(null, MerchantNetRejectActivity.this, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                // Every subscriber here casts the emitted object to CommonData and handles it in
                // its own handleResult.
                handleResult((CommonData) o);
            }

            public void handleResult(CommonData data) {

                // On "00" the defaults apply only while merchantDetail is still null; if the
                // detail arrived first, its saved fees stay.
                if (data.getCode().equals("00")) {
                    if (merchantDetail != null) {
                        return;
                    }
                    // gsonToObject receives the code, message and data concatenated, plus the data
                    // and the sign, and returns the bean; every response in this class is read
                    // this way.
                    MerchantJoinDefaultFee merchantJoinDefaultFee = GsonUtil
                            .gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), MerchantJoinDefaultFee.class);
                    cFeeRateInput.setText(merchantJoinDefaultFee.getcFeeRate());
                    dFeeRateInput.setText(merchantJoinDefaultFee.getdFeeRate());
                    dFeeMaxInput.setText(merchantJoinDefaultFee.getdFeeMax());
                    wxFeeRateInput.setText(merchantJoinDefaultFee.getWxFeeRate());
                    bbFeeRateInput.setText(merchantJoinDefaultFee.getBbFeeRate());
                    ycFeeRateInput.setText(merchantJoinDefaultFee.getYcFeeRate());
                    ydFeeRateInput.setText(merchantJoinDefaultFee.getYdFeeRate());
                    d0FeeRateInput.setText(merchantJoinDefaultFee.getD0FeeRate());
                    d0SingleCashInput.setText(merchantJoinDefaultFee.getD0SingleCashDrawal());
                } else {
                    // Any code other than "00" shows the server message; the defaults are then not
                    // applied.
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                    // Code "03000002" is handled the same way in every callback:
                    // StartActivity.startPage becomes 1, StartActivity starts, and AppManager
                    // finishes every activity it tracks, this one included.
                    if (data.getCode().equals("03000002")) {
                        //登录失效
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantNetRejectActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    //获取商户详细信息
    private void loadMerchantDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // The merchant is identified only by the "userCode" extra of the starting intent;
        // submitJoinEdit sends the same extra back.
        params.put("userCode", getIntent().getStringExtra("userCode"));
        NetWorks.AppMerchantJoinDetail(params, MerchantNetRejectActivity.this, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport error shows its message and leaves the form as initialised, with
                // merchantDetail still null.
                ToastUtil.show(MerchantNetRejectActivity.this, e.getMessage());
            }

            @Override
            public void onNext(Object o) {
                handleResult((CommonData) o);
            }

            public void handleResult(CommonData data) {

                // Only "00" fills the form. Codes other than "00" and "03000002" leave the form as
                // initialised and show nothing.
                if ("00".equals(data.getCode())) {
                    // The bean is kept in a field because the step-three downloads and the
                    // submission read its image paths and id later.
                    merchantDetail = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), MerchantDetail.class);

                    merchNameText.setText(merchantDetail.getMerchName());
                    merchPnameInput.setText(merchantDetail.getMerchPname());

                    // A null grade leaves the radio group and merchLevel at their default A ("1").
                    // A value other than "1", "2" or "3" changes nothing here.
                    if (merchantDetail.getGradeMerchLevel() != null) {
                        merchLevel = merchantDetail.getGradeMerchLevel();
                        if (merchLevel.equals("1")) { // A
                            noCLayout.setVisibility(View.VISIBLE);
                            allAbLayout.setVisibility(View.VISIBLE);
                            handLayout.setVisibility(View.GONE);
                            // check() on a different button fires the type group's listener, which
                            // sets the same merchLevel and visibilities again.
                            typeGroup.check(R.id.type_a);
                        } else if (merchLevel.equals("2")) { // B
                            noCLayout.setVisibility(View.VISIBLE);
                            allAbLayout.setVisibility(View.VISIBLE);
                            handLayout.setVisibility(View.GONE);
                            typeGroup.check(R.id.type_b);
                        } else if (merchLevel.equals("3")) { // C
                            noCLayout.setVisibility(View.GONE);
                            allAbLayout.setVisibility(View.GONE);
                            handLayout.setVisibility(View.VISIBLE);
                            typeGroup.check(R.id.type_c);
                        }
                    }

                    licenseNoText.setText(merchantDetail.getLicenseNo()); // 营业执照号
                    licenseAddrInput.setText(merchantDetail.getLicenseAddr()); // 营业执照地址
                    legalNameInput.setText(merchantDetail.getLegalName()); // 法人姓名
                    // Selections are rebuilt from the detail's codes and names, so checkFormFilled
                    // passes and submitJoinEdit can read codes without the user reopening any
                    // picker.
                    selectedMcc = new MerchantMCC(); // 经营类目
                    selectedMcc.setMcc(merchantDetail.getMcc());
                    selectedMcc.setMccName(merchantDetail.getMccName());
                    mccNameText.setText(selectedMcc.getMccName());
                    selectedProvince = new MerchantProvince(); // 经营地址

                    selectedProvince.setProvinceCode(merchantDetail.getProvinceCode());
                    selectedProvince.setProvinceName(merchantDetail.getProvinceName());

                    selectedCity = new MerchantCity();
                    selectedCity.setCityCode(merchantDetail.getCityCode());
                    selectedCity.setCityName(merchantDetail.getCityName());

                    selectedArea = new MerchantAear();
                    selectedArea.setCountyCode(merchantDetail.getCountyCode());
                    selectedArea.setCountyName(merchantDetail.getCountyName());
                    // The same three names go to the bank-area label, but bankProvince and
                    // bankCity stay null, so the bank picker stays blocked until a bank area is
                    // picked.
                    provinceNameText.setText(selectedProvince.getProvinceName() + selectedCity.getCityName() + selectedArea.getCountyName());
                    provinceBankNameText.setText(selectedProvince.getProvinceName() + selectedCity.getCityName() + selectedArea.getCountyName());

                    // Setting selectedBank here lets the form pass without choosing a bank again;
                    // a later bank-area pick clears it.
                    selectedBank = new MerchantBank();
                    selectedBank.setBankCode(merchantDetail.getBankCode());
                    selectedBank.setBankName(merchantDetail.getBankName());
                    bankNameText.setText(selectedBank.getBankName());
                    try {
                        legalCertNoInput.setText(merchantDetail.getLegalCertNo()); // 法人身份证号码
                        legalCertStartText.setText(merchantDetail.getLegalCertNoStartDate()); // 法人身份证开始日期
                        legalCertEndText.setText(merchantDetail.getLegalCertNoEndDate()); // 法人身份证结束日期
                        contactsCertStartText.setText(merchantDetail.getContactsCertNoStartDate()); // 上传证件-法人身份证开始日期
                        contactsCertEndText.setText(merchantDetail.getContactsCertNoEndDate()); // 上传证件-法人身份证结束日期
                        idCardStartText.setText(merchantDetail.getAccountIdCardStartDate()); // 上传证件-结算人身份证开始时间
                        idCardEndText.setText(merchantDetail.getAccountIdCardEndDate()); // 上传证件-结算人身份证结束时间
                        licenseStartText.setText(merchantDetail.getLicenseNoStartDate()); // 营业执照证件开始日期
                        licenseEndText.setText(merchantDetail.getLicenseNoEndDate()); // 营业执照证件结束日期
                        legalMobileInput.setText(merchantDetail.getLegalMobile()); // 法人手机号
                        contactsCertNoInput.setText(merchantDetail.getContactsCertNo()); // 法人证件号
                        accountIdInput.setText(merchantDetail.getAccountId()); // 结算账号
                        idCardInput.setText(merchantDetail.getIdCard()); // 结算人身份证号码
                        accountMobileInput.setText(merchantDetail.getAccountMobile()); // 结算账户手机号
                        mobileText.setText(merchantDetail.getMobile()); // 商户联系人手机号
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // These fields are filled for every type; for type C they stay hidden and are
                    // neither checked nor sent.
                    merchAddrInput.setText(merchantDetail.getMerchAddr()); // 联系人地址
                    contactsInput.setText(merchantDetail.getContacts()); // 商户联系人
                    emailText.setText(merchantDetail.getEmail()); // 邮箱
                    addrInput.setText(merchantDetail.getAddr()); // 详细地址
                    busiScopeInput.setText(merchantDetail.getBusiScope()); // 营业范围
                    // Replaces the "S" default with the saved value, which may be null.
                    accountType = merchantDetail.getAccountType(); // 对公对私
                    // Compares on the saved account type: "S" selects private, and anything else,
                    // a missing one too, selects public.
                    if ("S".equals(accountType)) {
                        accountTypeGroup.check(R.id.accountType_s);
                    } else {
                        // If this check changes the checked button, the account-type listener then
                        // overwrites accountType with "G".
                        accountTypeGroup.check(R.id.accountType_g);
                    }
                    accountNameInput.setText(merchantDetail.getAccountName()); // 账户名称

                    // These saved fees overwrite any defaults loadDefaultFee has already written.
                    cFeeRateInput.setText(merchantDetail.getcFeeRate());
                    dFeeRateInput.setText(merchantDetail.getdFeeRate());
                    dFeeMaxInput.setText(merchantDetail.getdFeeMax());
                    wxFeeRateInput.setText(merchantDetail.getWxFeeRate());
                    bbFeeRateInput.setText(merchantDetail.getBbFeeRate());
                    ycFeeRateInput.setText(merchantDetail.getYcFeeRate());
                    ydFeeRateInput.setText(merchantDetail.getYdFeeRate());
                    d0FeeRateInput.setText(merchantDetail.getD0FeeRate());
                    d0SingleCashInput.setText(merchantDetail.getD0SingleCashDrawal());
                }
                // Checked separately from "00", so a lost login restarts at StartActivity.
                if (data.getCode().equals("03000002")) {
                    //登录失效
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                    StartActivity.startPage = 1;
                    Intent intent = new Intent(MerchantNetRejectActivity.this, StartActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                }
            }
        });
    }

    // 下载保存商户已有图片
    private void downloadImage(String imgPath, final String imageType) {

        // A blank path ends the download chain: nothing is posted to imageHandler, so later photos
        // are not fetched, and only the loading dialog is closed.
        if (CommonUtil.isBlank(imgPath)) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("imgPath", imgPath);

        // One download per call; the next starts only after this result posts to imageHandler, so
        // photos arrive strictly one after another.
        NetWorks.AppMerchantImgDownload(params, MerchantNetRejectActivity.this, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport error ends the chain with no message apart from closing the dialog.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((CommonData) o);
            }

            // Decodes one downloaded photo, shows and records it, and hands its type to
            // imageHandler.
            public void handleResult(CommonData data) {
                // Only a "00" result posts to imageHandler. Any other code stops the chain at this
                // photo; a code other than "03000002" also closes the loading dialog and shows the message.
                if ("00".equals(data.getCode())) {
                    MerchantImgDownload merchantImgDownload = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), MerchantImgDownload.class);
                    String realPhotoName = "";
                    ImageView imageView = null;
                    // Maps the image type to its ImageView and to the file name that imagePathMap
                    // and addImage use for the same photo.
                    if (imageType.equals("2")) {
                        imageView = (ImageView) findViewById(R.id.z_icard_photoshop);
                        realPhotoName = "z_icard_photoshop.jpg";
                    } else if (imageType.equals("3")) {
                        imageView = (ImageView) findViewById(R.id.f_icard_photoshop);
                        realPhotoName = "f_icard_photoshop.jpg";
                    } else if (imageType.equals("4")) {
                        realPhotoName = "bank_photoshop.jpg";
                        imageView = (ImageView) findViewById(R.id.bank_photoshop);
                    } else if (imageType.equals("7")) {
                        realPhotoName = "liscene_photoshop.jpg";
                        imageView = (ImageView) findViewById(R.id.liscene_photoshop);
                    } else if (imageType.equals("5")) {
                        realPhotoName = "hand_photoshop.jpg";
                        imageView = (ImageView) findViewById(R.id.hand_photoshop);
                    } else if (imageType.equals("101")) {
                        realPhotoName = "door_photoshop.jpg";
                        imageView = (ImageView) findViewById(R.id.door_photoshop);
                    } else if (imageType.equals("102")) {
                        imageView = (ImageView) findViewById(R.id.changj_photoshop);
                        realPhotoName = "changj_photoshop.jpg";
                    }
                    // The Base64 image is decoded to a file named realPhotoName, and compressImage
                    // reads it from pic/ under storageDir. A failed decode skips the preview and
                    // the map entry but still posts the message, so the chain goes on.
                    boolean result = Base64Util.decodeToFile(merchantImgDownload.getImg(), realPhotoName);
                    if (result) {
                        compressImage(realPhotoName, imageView, AppConfig.storageDir + "pic/" + realPhotoName);
                    }
                    // msg.obj carries the type just handled; imageHandler uses it to pick the next
                    // download.
                    Message msg = new Message();
                    msg.obj = imageType;
                    imageHandler.sendMessage(msg);
                }
                if (data.getCode().equals("03000002")) {
                    //登录失效
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                    StartActivity.startPage = 1;
                    Intent intent = new Intent(MerchantNetRejectActivity.this, StartActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                } else if (!"00".equals(data.getCode())) {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                }
            }


        });
    }


    @SuppressLint("CheckResult")
    private void compressImage(final String realPhotoName, final ImageView imageView, String realPath) {
        // Luban compresses the file into pic/ under storageDir, with ignoreBy(100) as its size
        // threshold in kilobytes; the result arrives later in the listener.
        Luban.with(this).load(new File(realPath)).ignoreBy(100).setTargetDir(AppConfig.storageDir + "pic/").setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // Records the compressed file under the photo's name, replacing any earlier entry,
                // so addImage sends the latest version of each photo.
                imagePathMap.put(realPhotoName, file.getAbsolutePath());
                Picasso.with(MerchantNetRejectActivity.this).load(file).into(imageView);
            }

            @Override
            public void onError(Throwable e) {
                // A compression error shows its message and leaves the map unchanged, so the photo
                // keeps any earlier entry or has none.
                ToastUtil.show(MerchantNetRejectActivity.this, e.getMessage());
            }
        }).launch();
    }

    /**
     * None of these ids has a case in onClick, so their clicks fall through to handlePhotoClick.
     */
    private void bindPhotoClicks() {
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
     * Handles the step-three buttons and the seven photo views: submit, back to step two, or open
     * the photo editor for one photo.
     */
    private void handlePhotoClick(View v) {
        switch (v.getId()) {
            case R.id.three_sub:
                // Submission starts with the token request; submitJoinEdit runs only after a "00"
                // token reply.
                fetchAgentTokenThenSubmit();
                break;
            // Returns to step two by swapping layouts and tab colours; downloaded and edited
            // photos stay in imagePathMap.
            case R.id.three_last:
                secondTab.setTextColor(getResources().getColor(R.color.yellow));
                thirdTab.setTextColor(getResources().getColor(R.color.mine_txt));
                secondStep.setVisibility(View.VISIBLE);
                thirdStep.setVisibility(View.GONE);
                break;
            // Each photo view passes the file name that downloadImage, imagePathMap and addImage
            // use for that photo.
            case R.id.z_icard_photoshop:
                openPhotoEditor("z_icard_photoshop.jpg", v);
                break;
            case R.id.f_icard_photoshop:
                openPhotoEditor("f_icard_photoshop.jpg", v);
                break;
            case R.id.bank_photoshop:
                openPhotoEditor("bank_photoshop.jpg", v);
                break;
            case R.id.liscene_photoshop:
                openPhotoEditor("liscene_photoshop.jpg", v);
                break;
            case R.id.door_photoshop:
                openPhotoEditor("door_photoshop.jpg", v);
                break;
            case R.id.changj_photoshop:
                openPhotoEditor("changj_photoshop.jpg", v);
                break;
            case R.id.hand_photoshop:
                openPhotoEditor("hand_photoshop.jpg", v);
                break;
            default:
                break;
        }
    }

    /**
     * The editor gets the file name as the "imag_path" extra. Request code 4 marks its result in
     * onActivityResult, which then compresses pic/<name> under storageDir into the view saved
     * here.
     */
    private void openPhotoEditor(String photoName, View v) {
        currentPhotoName = photoName;
        currentImageView = (ImageView) v;
        Intent editIntent = new Intent(this, ChangePhotoActivity.class);
        editIntent.putExtra("imag_path", photoName);
        startActivityForResult(editIntent, 4);
    }

    /**
     * Binds the step-two buttons and the fee inputs, which both network callbacks may write to.
     */
    private void initFeeInputs() {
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
        d0SingleCashInput = (EditText) findViewById(R.id.d0SingleCashDrawal);

    }

    /**
     * True only when all nine fee inputs hold non-blank text; the values are not parsed or
     * range-checked.
     */
    private boolean checkFeeFilled() {

        return !(CommonUtil.isBlank(cFeeRateInput.getText().toString())
                || CommonUtil.isBlank(dFeeRateInput.getText().toString())
                || CommonUtil.isBlank(dFeeMaxInput.getText().toString())
                || CommonUtil.isBlank(wxFeeRateInput.getText().toString())
                || CommonUtil.isBlank(bbFeeRateInput.getText().toString())
                || CommonUtil.isBlank(ycFeeRateInput.getText().toString())
                || CommonUtil.isBlank(ydFeeRateInput.getText().toString())
                || CommonUtil.isBlank(d0FeeRateInput.getText().toString())
                || CommonUtil.isBlank(d0SingleCashInput.getText().toString()));
    }

    /**
     * Binds step one. The defaults are type A and a private account, and each radio listener keeps
     * merchLevel or accountType in step with the checked button; the type listener also swaps the
     * A/B and C sections.
     */
    private void initFormViews() {
        typeGroup = (RadioGroup) findViewById(R.id.type_group);
        typeGroup.check(R.id.type_a);
        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.type_a:
                        merchLevel = "1";
                        noCLayout.setVisibility(View.VISIBLE);
                        allAbLayout.setVisibility(View.VISIBLE);
                        handLayout.setVisibility(View.GONE);
                        break;
                    case R.id.type_b:
                        merchLevel = "2";
                        noCLayout.setVisibility(View.VISIBLE);
                        allAbLayout.setVisibility(View.VISIBLE);
                        handLayout.setVisibility(View.GONE);
                        break;
                    case R.id.type_c:
                        merchLevel = "3";
                        noCLayout.setVisibility(View.GONE);
                        allAbLayout.setVisibility(View.GONE);
                        handLayout.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // When the detail load checks a different button, this listener overwrites the saved
        // accountType with "S" or "G".
        accountTypeGroup = (RadioGroup) findViewById(R.id.accountType_group);
        accountTypeGroup.check(R.id.accountType_s);
        accountTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.accountType_s:
                        accountType = "S";
                        break;
                    case R.id.accountType_g:
                        accountType = "G";
                        break;
                }
            }
        });

        // Picker rows and the step-one Next button route through onClick.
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
        // Date fields are TextViews opened by a click; their ids choose the dateTarget in onClick.
        idCardStartText = (TextView) findViewById(R.id.idCard_starttime);
        idCardEndText = (TextView) findViewById(R.id.idCard_endtime);
        idCardStartText.setOnClickListener(this);
        idCardEndText.setOnClickListener(this);

        busiScopeInput = (EditText) findViewById(R.id.busiScope);
        emailText = (TextView) findViewById(R.id.email);
        accountMobileInput = (EditText) findViewById(R.id.accountMobile);
        mccNameText = (TextView) findViewById(R.id.mcc_name);
        bankNameText = (TextView) findViewById(R.id.bank_name);
        provinceNameText = (TextView) findViewById(R.id.province_name);
        provinceBankNameText = (TextView) findViewById(R.id.province_bank_name);

        noCLayout = (LinearLayout) findViewById(R.id.no_c);
        handLayout = (LinearLayout) findViewById(R.id.ll_c_hand);
        allAbLayout = (LinearLayout) findViewById(R.id.ll_ab_all);

        merchNameText = (TextView) findViewById(R.id.merchName);
        licenseNoText = (TextView) findViewById(R.id.licenseNo);

        licenseStartText = (TextView) findViewById(R.id.licenseNo_starttime);
        licenseEndText = (TextView) findViewById(R.id.licenseNo_endtime);
        licenseStartText.setOnClickListener(this);
        licenseEndText.setOnClickListener(this);

        legalNameInput = (EditText) findViewById(R.id.legalName);
        legalCertNoInput = (EditText) findViewById(R.id.legalCertNo);
        legalCertStartText = (TextView) findViewById(R.id.legalCertNo_starttime);
        legalCertEndText = (TextView) findViewById(R.id.legalCertNo_endtime);
        legalCertStartText.setOnClickListener(this);
        legalCertEndText.setOnClickListener(this);
        legalMobileInput = (EditText) findViewById(R.id.legalMobile);
        merchAddrInput = (EditText) findViewById(R.id.merchAddr);

        contactsInput = (EditText) findViewById(R.id.contacts);
        contactsCertNoInput = (EditText) findViewById(R.id.contactsCertNo);
        contactsCertStartText = (TextView) findViewById(R.id.contactsCertNo_starttime);
        contactsCertEndText = (TextView) findViewById(R.id.contactsCertNo_endtime);
        contactsCertStartText.setOnClickListener(this);
        contactsCertEndText.setOnClickListener(this);

        mobileText = (TextView) findViewById(R.id.mobile);
        addrInput = (EditText) findViewById(R.id.addr);
    }

    /**
     * Fields required for every type come first; when merchLevel is "3" the A/B-only block is
     * skipped. For example a type-C form with an empty legal name passes, while the same form as
     * type A fails.
     */
    private boolean checkFormFilled() {
        return (!CommonUtil.isBlank(merchPnameInput.getText().toString())
                && !CommonUtil.isBlank(licenseAddrInput.getText().toString())
                && !CommonUtil.isBlank(accountIdInput.getText().toString())
                && !CommonUtil.isBlank(accountNameInput.getText().toString())
                && !CommonUtil.isBlank(idCardInput.getText().toString())
                && !CommonUtil.isBlank(emailText.getText().toString())
                && !CommonUtil.isBlank(accountMobileInput.getText().toString())
                && !CommonUtil.isBlank(idCardStartText.getText().toString())
                && !CommonUtil.isBlank(idCardEndText.getText().toString())
                && selectedMcc != null
                && selectedBank != null
                && selectedArea != null)
                && (merchLevel.equals("3")
                || (!CommonUtil.isBlank(merchNameText.getText().toString())
                && !CommonUtil.isBlank(licenseNoText.getText().toString())
                && !CommonUtil.isBlank(legalNameInput.getText().toString())
                && !CommonUtil.isBlank(legalCertNoInput.getText().toString())
                && !CommonUtil.isBlank(legalMobileInput.getText().toString())
                && !CommonUtil.isBlank(merchAddrInput.getText().toString())
                && !CommonUtil.isBlank(contactsInput.getText().toString())
                && !CommonUtil.isBlank(contactsCertNoInput.getText().toString())
                && !CommonUtil.isBlank(mobileText.getText().toString())
                && !CommonUtil.isBlank(addrInput.getText().toString())
                && !CommonUtil.isBlank(contactsCertStartText.getText().toString())
                && !CommonUtil.isBlank(contactsCertEndText.getText().toString())
                && !CommonUtil.isBlank(legalCertStartText.getText().toString())
                && !CommonUtil.isBlank(legalCertEndText.getText().toString())
                && !CommonUtil.isBlank(licenseStartText.getText().toString())
                && !CommonUtil.isBlank(licenseEndText.getText().toString())));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {//经营类目
        case R.id.mcc_s:
            startPickerActivity(MerchantMccActivity.class, 0);
            break;
        case R.id.bank_cs://所属银行
            // The bank picker needs the bank area, which only a bank-area pick sets; the loaded
            // detail does not.
            if (bankProvince == null || bankCity == null) {
                ToastUtil.show(this, "请先选择省市区");
            } else {
                startPickerActivity(MerchantBankActivity.class, 1);
            }
            break;
        case R.id.back:
            // Goes through onBackPressed, which sets result 102 before finishing.
            onBackPressed();
            break;
        case R.id.last_s:
            firstTab.setTextColor(getResources().getColor(R.color.yellow));
            secondTab.setTextColor(getResources().getColor(R.color.mine_txt));

            firstStep.setVisibility(View.VISIBLE);
            secondStep.setVisibility(View.GONE);
            break;
        case R.id.next_s:
            // Step three needs all fees filled. The first pass opens a non-cancelable dialog and
            // starts the download chain with the type "2" photo; the chain closes the dialog when
            // it ends or fails.
            if (checkFeeFilled()) {
                if (!imgRequested) {
                    // 进入第三步时只下载一次图片
                    imgRequested = true;
                    loadingDialog = LoadingDialogHelper.showLoadingDialog(MerchantNetRejectActivity.this, "请稍候...");
                    loadingDialog.setCanceledOnTouchOutside(false);
                    loadingDialog.setCancelable(false);
                    // Reads merchantDetail, so the detail must have loaded before step three is
                    // opened.
                    downloadImage(merchantDetail.getImgPath2(), "2");
                }
                secondTab.setTextColor(getResources().getColor(R.color.mine_txt));
                thirdTab.setTextColor(getResources().getColor(R.color.yellow));

                secondStep.setVisibility(View.GONE);
                thirdStep.setVisibility(View.VISIBLE);
            } else {
                // A blank fee keeps the user on step two with a message.
                ToastUtil.show(this, "部分信息为空，请检查！");
            }
            break;
        case R.id.next_f:
            // Step two opens only when checkFormFilled passes for the current merchLevel.
            if (checkFormFilled()) {
                firstTab.setTextColor(getResources().getColor(R.color.mine_txt));
                secondTab.setTextColor(getResources().getColor(R.color.yellow));

                firstStep.setVisibility(View.GONE);
                secondStep.setVisibility(View.VISIBLE);
            } else {
                ToastUtil.show(this, "部分信息为空，请检查！");
            }
            break;
        case R.id.province_bank://开户行地址
            // queryType is set before the launch so the shared area picker's result is routed to
            // the right address.
            queryType = "queryBank";
            startPickerActivity(MerchantAearActivity.class, 2);
            break;
        case R.id.province_s://经营地址
            queryType = "queryBusi";
            startPickerActivity(MerchantAearActivity.class, 2);
            break;
        case R.id.idCard_starttime://结算人身份证开始时间
            // Each date field stores its target code and opens the same dialog; the OK handler
            // writes to the field that matches dateTarget.
            dateTarget = 101;
            showDateDialog();
            break;
        case R.id.idCard_endtime://结算人身份证结束时间
            dateTarget = 102;
            showDateDialog();
            break;
        case R.id.contactsCertNo_starttime://法人证件号开始时间
            dateTarget = 201;
            showDateDialog();
            break;
        case R.id.contactsCertNo_endtime://法人证件号结束时间
            dateTarget = 202;
            showDateDialog();
            break;
        case R.id.licenseNo_starttime://营业执照证件开始日期
            dateTarget = 301;
            showDateDialog();
            break;
        case R.id.licenseNo_endtime://营业执照证件结束日期
            dateTarget = 302;
            showDateDialog();
            break;
        case R.id.legalCertNo_starttime://法人身份证开始日期
            dateTarget = 401;
            showDateDialog();
            break;
        case R.id.legalCertNo_endtime://法人身份证结束日期
            dateTarget = 402;
            showDateDialog();
            break;
        default:
            handlePhotoClick(v);
            break;
        }
    }

    /**
     * Builds a fresh dialog only when none is showing, so a second tap while it is open does
     * nothing; each build resets the wheels to today.
     */
    private void showDateDialog() {

        if (dateDialog == null || !dateDialog.isShowing()) {
            dateDialog = new Dialog(this, R.style.CustomDialog1);
            dateDialog.setContentView(buildDateView());
            Window window = dateDialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);

            dateDialog.show();
            dateDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Inflates the picker layout, fills the year and month wheels, selects today and builds the
     * days; the year and month listeners rebuild the day wheel so it always matches the chosen
     * month.
     */
    private View buildDateView() {
        View dateView = LayoutInflater.from(this).inflate(R.layout.dialog_select_expire, null);
        yearPicker = (DatePickerView) dateView.findViewById(R.id.datepicker_year);
        monthPicker = (DatePickerView) dateView.findViewById(R.id.datepicker_month);
        dayPicker = (DatePickerView) dateView.findViewById(R.id.datepicker_day);

        dateView.findViewById(R.id.back_add).setOnClickListener(dateDialogClickListener);
        dateView.findViewById(R.id.ok_add).setOnClickListener(dateDialogClickListener);

        //初始化年月日
        TimeView.CalendarCell today = TimeView.CalendarCell.today();
        int year = today.getYear();

        selectedYear = year + "年";
        yearList.clear();
        // For a current year Y the list runs from Y-30 to 2070 inclusive, giving 2101-Y labels.
        for (int i = year - 30; i <= 2070; i++) {
            yearList.add(i + "年");
        }
        monthList.clear();
        for (int i = 1; i <= 12; i++) {
            // Zero-padded so the first two characters are always the month number, e.g. 7 becomes
            // "07月", as updateDayList and the OK handler expect.
            monthList.add((i < 10 ? "0" : "") + i + "月");
        }

        int month = today.getMonth();
        int day = today.getDay();
        //默认选择时间
        selectedMonth = (month < 10 ? "0" : "") + month + "月";
        selectedDay = (day < 10 ? "0" : "") + day + "日";

        yearPicker.setData(yearList);
        yearPicker.setSelected(selectedYear);
        monthPicker.setData(monthList);
        monthPicker.setSelected(selectedMonth);
        // The day wheel is built only after both year and month labels are set, because
        // updateDayList parses them.
        updateDayList();

        yearPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedYear = text;
                updateDayList();
            }
        });
        monthPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedMonth = text;
                updateDayList();
            }
        });

        return dateView;
    }

    /**
     * Rebuilds the day wheel for the chosen month by parsing the first four characters of
     * selectedYear and the first two of selectedMonth.
     */
    private void updateDayList() {
        int month = Integer.parseInt(selectedMonth.substring(0, 2));
        int year = Integer.parseInt(selectedYear.substring(0, 4));

        // Empties the shared list in place before refilling; the day picker receives the same list
        // object again.
        dayList.removeAll(dayList);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Rolling day 1 back by one wraps within the month to its last day without changing month
        // or year: February gives 29 in a leap year and 28 otherwise, April gives 30.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int maxDay = calendar.get(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= maxDay; i++) {
            dayList.add((i < 10 ? "0" : "") + i + "日");
        }
        dayPicker.setData(dayList);
        // Keeps the earlier day text. If that day no longer exists in the new month, the month's
        // last day is selected instead.
        if (!dayList.contains(selectedDay)) {
            // For example, with "31日" selected, switching to "04月" selects "30日".
            selectedDay = dayList.get(dayList.size() - 1);
        }
        dayPicker.setSelected(selectedDay);

        // The day listener is reattached on every rebuild and only records the chosen label.
        dayPicker.setOnSelectListener(new DatePickerView.OnSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedDay = text;
            }
        });
    }

    /**
     * Cancel dismisses without writing. OK joins the first four characters of the year label with
     * the first two of the month and day labels, so "YYYY年", "MM月" and "DD日" give "YYYYMMDD",
     * written to the field chosen by dateTarget.
     */
    private View.OnClickListener dateDialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.back_add) {
                dateDialog.dismiss();
            } else if (v.getId() == R.id.ok_add) {
                switch (dateTarget) {
                case 102:
                    idCardEndText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 101:
                    idCardStartText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 202:
                    contactsCertEndText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 201:
                    contactsCertStartText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 302:
                    licenseEndText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 301:
                    licenseStartText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 402:
                    legalCertEndText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                case 401:
                    legalCertStartText.setText(selectedYear.substring(0, 4) + selectedMonth.substring(0, 2) + selectedDay.substring(0, 2));
                    break;
                }
                // The dialog is dismissed after the write; an unknown dateTarget writes nothing.
                dateDialog.dismiss();
            }
        }
    };

    /**
     * Opens a picker for result with request code 101 for every flag: 1 adds the bank area as a
     * bundle for the bank picker, 2 adds queryType for the area picker, and 0 adds nothing.
     */
    private void startPickerActivity(Class cls, int flag) {
        Intent pickerIntent = new Intent(this, cls);
        if (flag == 1) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchantProvince", bankProvince);
            bundle.putSerializable("merchantCity", bankCity);
            pickerIntent.putExtra("bundle", bundle);
        } else if (flag == 2) {
            pickerIntent.putExtra("queryType", queryType);
        }
        startActivityForResult(pickerIntent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or editor, leave every
        // selection and photo unchanged.
        if (resultCode == RESULT_OK) {
            // Photo editor result: compresses the file at pic/<currentPhotoName> and puts the
            // output in imagePathMap and the tapped view.
            if (requestCode == 4) {
                String realPath = AppConfig.storageDir + "pic/" + currentPhotoName;
                compressImage(currentPhotoName, currentImageView, realPath);
            } else {
                // Picker results carry a "type" extra: "1" an area, "2" a MerchantBank, "3" a
                // MerchantMCC, each bean inside the "bundle" extra.
                Bundle bundle = data.getBundleExtra("bundle");
                if (data.getStringExtra("type").equals("1")) {
                    // queryType decides whether the area replaces the business address or the bank
                    // area.
                    if (queryType.equals("queryBusi")) {
                        selectedProvince = (MerchantProvince) bundle.get("merchantProvince");
                        selectedCity = (MerchantCity) bundle.get("merchantCity");
                        selectedArea = (MerchantAear) bundle.get("merchantAear");
                        provinceNameText.setText(selectedProvince.getProvinceName() + selectedCity.getCityName() + selectedArea.getCountyName());
                    } else {
                        bankProvince = (MerchantProvince) bundle.get("merchantProvince");
                        bankCity = (MerchantCity) bundle.get("merchantCity");
                        // The bank-area label shows province and city only, with no county.
                        provinceBankNameText.setText(bankProvince.getProvinceName() + bankCity.getCityName());
                        // A new bank area drops the chosen bank, so checkFormFilled fails until a
                        // bank from that area is picked.
                        selectedBank = null;
                        bankNameText.setText("");
                    }
                } else if (data.getStringExtra("type").equals("2")) {
                    selectedBank = (MerchantBank) bundle.get("merchantBank");
                    bankNameText.setText(selectedBank.getBankName());
                } else if (data.getStringExtra("type").equals("3")) {
                    selectedMcc = (MerchantMCC) bundle.get("merchantMCC");
                    mccNameText.setText(selectedMcc.getMccName());
                }
            }
        }
    }

    /**
     * Shows a submitting dialog and requests a token with tokenType "29". Only a "00" reply passes
     * the token to submitJoinEdit, and the dialog stays up until that submission ends.
     */
    private void fetchAgentTokenThenSubmit() {
        loadingDialog = LoadingDialogHelper.showLoadingDialog(MerchantNetRejectActivity.this, "正在提交...");

        Map<String, String> params = new HashMap<String, String>();
        params.put("tokenType", "29");
        NetWorks.GetAgentToken(params, MerchantNetRejectActivity.this, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(MerchantNetRejectActivity.this, e.getMessage());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((CommonData) o);
            }

            public void handleResult(CommonData data) {

                if (data.getCode().equals("00")) {
                    AgentToken agentToken = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), AgentToken.class);
                    submitJoinEdit(agentToken.getToken());
                } else {
                    // Any reply other than "00" closes the dialog and shows the server message;
                    // "03000002" also returns to StartActivity.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.cancel();
                    }
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                    if (data.getCode().equals("03000002")) {
                        //登录失效
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantNetRejectActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    /**
     * Builds the submission from the current views, the selections, merchantDetail and
     * imagePathMap. It reads selectedMcc, selectedProvince, selectedCity, selectedArea,
     * selectedBank and merchantDetail, which the loaded detail and the step checks provide.
     */
    private void submitJoinEdit(String token) {
        // Clearing first keeps a repeated submission from sending photos twice.
        imgList.clear();

        MerchantAddInfo merchantAddInfo = new MerchantAddInfo();

        merchantAddInfo.setGradeMerchLevel(merchLevel);
        merchantAddInfo.setMerchName(merchNameText.getText().toString());
        merchantAddInfo.setMerchPname(merchPnameInput.getText().toString());
        merchantAddInfo.setMcc(selectedMcc.getMcc());
        merchantAddInfo.setLicenseAddr(licenseAddrInput.getText().toString());
        // Business scope is sent only when filled; the other text fields are sent even when blank.
        if (!CommonUtil.isBlank(busiScopeInput.getText().toString())) {
            merchantAddInfo.setBusiScope(busiScopeInput.getText().toString());
        }

        merchantAddInfo.setProvinceCode(selectedProvince.getProvinceCode());
        merchantAddInfo.setCityCode(selectedCity.getCityCode());
        merchantAddInfo.setCountyCode(selectedArea.getCountyCode());

        // The account type is "S" or "G" from the radio group, or the saved value if the detail's
        // check left the button unchanged.
        merchantAddInfo.setAccountType(accountType);
        merchantAddInfo.setAccountName(accountNameInput.getText().toString());
        merchantAddInfo.setBankCode(selectedBank.getBankCode());
        try {
            merchantAddInfo.setAccountId(accountIdInput.getText().toString());
            merchantAddInfo.setIdCard(idCardInput.getText().toString());
            merchantAddInfo.setAccountMobile(accountMobileInput.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type C ("3") sends none of the legal person, contacts, licence-date or address fields.
        if (!merchLevel.equals("3")) {
            merchantAddInfo.setLegalName(legalNameInput.getText().toString());
            try {
                merchantAddInfo.setLegalCertNo(legalCertNoInput.getText().toString());
                merchantAddInfo.setLegalMobile(legalMobileInput.getText().toString());
                merchantAddInfo.setContactsCertNo(contactsCertNoInput.getText().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            merchantAddInfo.setContactsCertNoStartDate(contactsCertStartText.getText().toString());
            merchantAddInfo.setContactsCertNoEndDate(contactsCertEndText.getText().toString());
            merchantAddInfo.setLegalCertNoStartDate(legalCertStartText.getText().toString());
            merchantAddInfo.setLegalCertNoEndDate(legalCertEndText.getText().toString());
            merchantAddInfo.setLicenseNoStartDate(licenseStartText.getText().toString());
            merchantAddInfo.setLicenseNoEndDate(licenseEndText.getText().toString());
            merchantAddInfo.setMerchAddr(merchAddrInput.getText().toString());
            merchantAddInfo.setContacts(contactsInput.getText().toString());
            merchantAddInfo.setAddr(addrInput.getText().toString());
        }

        // The settlement ID dates are sent for every type, matching checkFormFilled's common
        // block.
        merchantAddInfo.setAccountIdCardStartDate(idCardStartText.getText().toString());
        merchantAddInfo.setAccountIdCardEndDate(idCardEndText.getText().toString());

        merchantAddInfo.setcFeeRate(cFeeRateInput.getText().toString());
        merchantAddInfo.setdFeeRate(dFeeRateInput.getText().toString());
        merchantAddInfo.setdFeeMax(dFeeMaxInput.getText().toString());
        merchantAddInfo.setWxFeeRate(wxFeeRateInput.getText().toString());
        merchantAddInfo.setBbFeeRate(bbFeeRateInput.getText().toString());
        merchantAddInfo.setYcFeeRate(ycFeeRateInput.getText().toString());
        merchantAddInfo.setYdFeeRate(ydFeeRateInput.getText().toString());
        merchantAddInfo.setD0FeeRate(d0FeeRateInput.getText().toString());
        merchantAddInfo.setD0SingleCashDrawal(d0SingleCashInput.getText().toString());

        // The "userCode" extra and the detail's id identify the record being edited.
        merchantAddInfo.setUserCode(getIntent().getStringExtra("userCode"));
        merchantAddInfo.setId(merchantDetail.getId());

        // Each photo goes with its image type and the detail's original server path for that type.
        // The three settlement photos are always tried; type C then adds the hand photo, and A and
        // B add the licence, door and scene photos.
        addImage("z_icard_photoshop.jpg", "2", merchantDetail.getImgPath2()); // 传结算人身份证正面
        addImage("f_icard_photoshop.jpg", "3", merchantDetail.getImgPath3()); // 传结算人身份证反面
        addImage("bank_photoshop.jpg", "4", merchantDetail.getImgPath4()); // 传银行卡正面

        if (merchLevel.equals("3")) {
            addImage("hand_photoshop.jpg", "5", merchantDetail.getImgPath5()); // 传手持认证照
        } else {
            addImage("liscene_photoshop.jpg", "7", merchantDetail.getImgPath7()); // 传营业执照
            addImage("door_photoshop.jpg", "101", merchantDetail.getImgPath101()); // 传门头照
            addImage("changj_photoshop.jpg", "102", merchantDetail.getImgPath102()); // 传场景照
        }

        // Only photos that produced Base64 text are in the list, so it may hold fewer than the
        // photos tried.
        merchantAddInfo.setImgList(imgList);

        // The dialog closes in onCompleted on a normal finish and in onError on failure.
        NetWorks.AppMerchantJoinEdit(merchantAddInfo, MerchantNetRejectActivity.this, token, new Subscriber() {
            @Override
            public void onCompleted() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(MerchantNetRejectActivity.this, e.getMessage());

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public void onNext(Object o) {
                handleResult((CommonData) o);
            }

            public void handleResult(CommonData data) {
                if ("00".equals(data.getCode())) {
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());

                    // 跳到结果页面
                    startPickerActivity(MerchantAddNetResultActivity.class, 0);
                    AppManager.getInstance().finishActivity(MerchantNetRejectActivity.this);
                } else if (data.getCode().equals("03000002")) {
                    //登录失效
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                    StartActivity.startPage = 1;
                    Intent intent = new Intent(MerchantNetRejectActivity.this, StartActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                } else {
                    // Any other code only shows the message, leaving the form as entered for
                    // another try.
                    ToastUtil.show(MerchantNetRejectActivity.this, data.getMessage());
                }
            }
        });
    }

    /**
     * Adds one photo to imgList if it has a compressed path in imagePathMap and encodes to
     * non-blank Base64.
     */
    private void addImage(String realPhotoName, String imgType, String imgPathOrg) {
        // On Android N and above this replaces the VM policy with one built from an empty builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // A photo never downloaded or edited has no entry and is skipped here.
        String realPath = imagePathMap.get(realPhotoName);
        if (CommonUtil.isBlank(realPath)) {
            return;
        }

        String compressPath;
        // 图片过大时压缩后再存入
        if (FileUtils.getFileSize(realPath, 3) > 0.15) {
            String cacheDir = AppConfig.storageDir + "pic/caches";
            File cacheDirFile = new File(cacheDir);
            if (!cacheDirFile.exists()) {
                cacheDirFile.mkdirs();
            }
            // For "door_photoshop.jpg" the copy is named "door_photoshop.jpg_small.jpg".
            compressPath = cacheDir + "/" + realPhotoName + "_small.jpg";
            ImageCompressor.compress(realPath, compressPath, 600, 800, 72);
        } else {
            compressPath = realPath;
        }

        MerchantImage merchantImage = new MerchantImage();
        merchantImage.setImgSuffix("jpg");
        merchantImage.setImgType(imgType);
        // Every image is labelled "jpg" and carries its Base64 text, its type and the original
        // server path.
        merchantImage.setImg(Base64Util.encodeFile(compressPath));
        merchantImage.setOriPath(imgPathOrg);
        if (!CommonUtil.isBlank(merchantImage.getImg())) {
            imgList.add(merchantImage);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes the pic folder under storageDir, removing the downloaded, compressed and cached
        // photos when the screen goes away.
        FileUtils.deleteFile(AppConfig.storageDir + "pic/");
    }

    @Override
    public void onBackPressed() {
        // Sets result code 102 and finishes through AppManager instead of calling super.
        setResult(102);
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consumes both the down and up Back events; only the up event acts, and while the loading
        // dialog shows it only shows a wait message.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                //返回键键盘抬起才执行
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    ToastUtil.show(this, "请稍候...");
                } else {
                    onBackPressed();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @SuppressLint("HandlerLeak")
    Handler imageHandler = new Handler() {//依次下载商户已有图片
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String type = (String) msg.obj;
            if (type.equals("2")) { // 下载结算人身份证反面
                downloadImage(merchantDetail.getImgPath3(), "3");
            } else if (type.equals("3")) { // 下载银行卡正面
                downloadImage(merchantDetail.getImgPath4(), "4");
            } else if (type.equals("4")) { // 下载手持证件照或营业执照
                // merchLevel is read when this message is handled, so the branch follows the type
                // selected at that moment.
                if (merchLevel.equals("3")) {
                    if (!CommonUtil.isBlank(merchantDetail.getImgPath5())) {
                        downloadImage(merchantDetail.getImgPath5(), "5");
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                        // A type-C merchant with no saved hand photo ends the chain here with a
                        // message.
                        ToastUtil.show(MerchantNetRejectActivity.this, "手持证件照为空");
                    }
                } else {
                    downloadImage(merchantDetail.getImgPath7(), "7");
                }
            } else if (type.equals("5")) { // 手持证件照下载完成
                // The hand photo is the last one for type C, so the chain ends and the dialog
                // closes.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            } else if (type.equals("7")) { // 下载门头照
                downloadImage(merchantDetail.getImgPath101(), "101");
            } else if (type.equals("101")) { // 下载场景照
                downloadImage(merchantDetail.getImgPath102(), "102");
            } else if (type.equals("102")) { // 场景照下载完成
                // The scene photo is the last one for types A and B, so the chain ends and the
                // dialog closes.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
            }
        }
    };
}
