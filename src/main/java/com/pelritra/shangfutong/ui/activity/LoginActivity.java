/*
 * Shows the login screen: it fills the user name from up to five saved names, offers them in a
 * drop-down list where entries can be picked or deleted, and sends the name and password to the
 * login endpoint. A version check starts in onCreate, before the views are set up. A mandatory
 * update opens a dialog at once, while an optional one is only remembered in upgradeInfo and
 * needUpgrade. On a successful login the name moves to the front of userNameHistory, the list is
 * saved again, and MainActivity opens with the update details as extras. The password field uses a
 * PasswordKeyboard instead of the system input method, and pressing back twice within two seconds
 * exits the app.
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.UpgradeDialogUtil;
import com.pelritra.shangfutong.common.util.ApkInstaller;
import com.pelritra.shangfutong.common.util.StringUtils;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.data.cache.ObjectCache;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.FindNewestVersion;
import com.pelritra.shangfutong.common.bean.UserBaseInfoBean;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.threelib.download.manager.DownloadTask;
import com.pelritra.shangfutong.ui.adapter.InputSelectAdapter;
import com.pelritra.shangfutong.ui.view.keyboard.PasswordKeyboard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseLayoutActivity implements PopupWindow.OnDismissListener, InputSelectAdapter.OnItemClickListener, InputSelectAdapter.OnDelBtnClickListener {

    /**
     * Its background switches between arrow_down and arrow_up as the name list closes or opens,
     * and it is hidden whenever there is no saved name to show.
     */
    private ImageButton inputArrow;
    private RelativeLayout inputLayout;
    private PopupWindow dropdownPopup;
    private LayoutInflater layoutInflater;
    private EditText userNameInput;
    private EditText passwordInput;
    /**
     * Saved user names, most recent first. Logins insert at index 0 without trimming, so the
     * in-memory list can grow past five, but only the first five are stored.
     */
    private ArrayList<String> userNameHistory;
    /**
     * Created on the first tap on the password field and reused after that; null until then.
     */
    private PasswordKeyboard passwordKeyboard;
    private View rootView;
    /**
     * Filled by the version check only when the server answers with code "00", and read at login
     * only when needUpgrade is true.
     */
    private DownloadTask upgradeInfo;
    /**
     * Read at the moment login succeeds, so it reflects only a version check whose answer has
     * already arrived.
     */
    private boolean needUpgrade = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login);
        // Starts the update check before the views exist; its callback touches only the upgrade
        // fields, a dialog and isFinishing().
        checkNewestVersion();
        initViews();
        // Must run after initViews, because it writes into userNameInput and can hide inputArrow.
        loadSavedUserNames();
        // Kept as the parent view that the password keyboard is later attached to.
        rootView = getWindow().getDecorView();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.tv_version)).setText(ApkInstaller.getVersionName(this));
        userNameInput = (EditText) findViewById(R.id.user_name);
        userNameInput.setOnClickListener(clickListener);
        passwordInput = (EditText) findViewById(R.id.user_password);
        passwordInput.setOnClickListener(clickListener);
        // Together with the action-mode callback below, this stops the password text from being
        // selected or copied.
        passwordInput.setTextIsSelectable(false);
        passwordInput.setLongClickable(false);
        findViewById(R.id.user_agree).setOnClickListener(clickListener);; //服务协议
        findViewById(R.id.yinsi_shouze).setOnClickListener(clickListener);; //隐私守则

        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        inputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        inputArrow = (ImageButton) findViewById(R.id.input_arrow);
        inputArrow.setOnClickListener(clickListener);
        // 禁止密码框弹出复制/粘贴菜单
        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false cancels the action mode before it starts, so no selection
                // toolbar is ever built.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        // Focus changes on the password field switch between the custom keyboard and the system
        // one.
        passwordInput.setOnFocusChangeListener((v, hasFocus)-> this.onPasswordFocusChange(v, hasFocus));
    }

    /**
     * Losing focus hides the custom keyboard and makes the field non-focusable, so the next tap
     * arrives as a click, and the user_password click case turns focus back on and shows the
     * keyboard again. Gaining focus closes the system soft input, so that only the custom keyboard
     * is visible.
     */
    private void onPasswordFocusChange(View v, boolean hasFocus) {
        if (v.equals(passwordInput)) {
            if (!hasFocus) {
                hidePasswordKeyboard();
                passwordInput.setFocusable(false);
            } else {
                closeInput(passwordInput);
                passwordInput.setFocusable(true);
            }
        }
    }

    /**
     * Sends the raw text of both fields as loginName and password. The loading dialog is closed in
     * onComplete or onError. The catch only covers building the request; it does not cover the
     * asynchronous response.
     */
    private void login() {
        try {
            showLoading("正在登录...");
            Map<String, String> map = new HashMap<>();
            map.put("loginName", userNameInput.getText().toString());
            map.put("password", passwordInput.getText().toString());
            addSubscription(NetWorks.LoginP(map, new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onNext(Object o) {
                    // The observer is untyped, so the response is cast to CommonData here.
                    handleLoginResult((CommonData) o);
                }

                @Override
                public void onComplete() {
                    dismissLoading();
                }

                @Override
                public void onError(Throwable e) {
                    showNetworkError(e);
                    dismissLoading();
                }

                public void handleLoginResult(CommonData commonData) {
                    // Code "00" means success. Any other code only shows the server message, and
                    // the activity stays open.
                    if ("00".equals(commonData.getCode())){
                        AppConfig.isLogin = true;
                        AppConfig.userInfo = GsonUtil.gsonToObject(commonData,UserBaseInfoBean.class);
                        //崩溃收集
                        com.chanjet.bugly.BuglyHelper.setUserName(AppConfig.userInfo.getAgentRealName());
                        // Both branches leave the name at index 0, saved once. For example,
                        // logging in as c with history [a, b, c] gives [c, a, b], and a new name d
                        // gives [d, a, b, c].
                        if (!userNameHistory.contains(userNameInput.getText().toString())) {
                            userNameHistory.add(0, userNameInput.getText().toString());
                            saveUserNames();
                        } else {
                            userNameHistory.remove(userNameInput.getText().toString());
                            userNameHistory.add(0, userNameInput.getText().toString());
                            saveUserNames();
                        }
                        // Runs after saveUserNames, so the clear inside that method does not
                        // remove this entry.
                        ObjectCache.put(LoginActivity.this, "user_names", "sessionid", AppConfig.userInfo);
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        // Hands an optional update to MainActivity instead of showing it here; the
                        // extras come from the DownloadTask built in checkNewestVersion.
                        if (needUpgrade) {
                            intent.putExtra("isServiceUpdate", true);
                            intent.putExtra("version_desc", upgradeInfo.getDescription());
                            intent.putExtra("version_no", upgradeInfo.getVersionNo());
                            intent.putExtra("download_url",upgradeInfo.getUrl());
                            intent.putExtra("name",upgradeInfo.getSavePath());
                        } else {
                            intent.putExtra("isServiceUpdate", false);
                        }
                        startActivity(intent);
                        // Closes the login screen through AppManager, so back from MainActivity
                        // does not return here.
                        AppManager.getInstance().finishActivity(LoginActivity.this);
                    } else {
                        showToast(commonData.getMessage());
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the installed version name to the version endpoint. The other three parameters are
     * fixed values sent as they stand.
     */
    private void checkNewestVersion() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("version", ApkInstaller.getVersionName(getApplicationContext()));
        params.put("fileType", "10");
        params.put("fileVersionType", "1");
        params.put("appApplyVersionType", "2");

        addSubscription(NetWorks.FindNewestVersion(params, new NetCallback<CommonData>() {
            @Override
            public void onSuccess(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    FindNewestVersion findNewestVersion = GsonUtil.gsonToObject(commonData, FindNewestVersion.class);
                    // The task is built from the server file path and saved under
                    // AppConfig.storageDir as the file name plus ".apk".
                    upgradeInfo = new DownloadTask(findNewestVersion.getFilePath());
                    upgradeInfo.setSavePath(AppConfig.storageDir
                            + findNewestVersion.getFileName() + ".apk");
                    upgradeInfo.setDescription(findNewestVersion.getUpgradeDescription());
                    upgradeInfo.setVersionNo(findNewestVersion.getFileVersion());
                    // A value of 1 only sets the flag for the post-login handoff. A value of 2
                    // shows the dialog right away. Any other value leaves needUpgrade false,
                    // although upgradeInfo is still filled.
                    if (findNewestVersion.getNeedUpgrade() == 1) {
                        needUpgrade = true;
                    } else if (findNewestVersion.getNeedUpgrade() == 2) {
                        // The answer can arrive after the activity has started finishing, and a
                        // dialog must not be shown on a finishing window.
                        if (!isFinishing()) {
                            // The last argument is true when the device is not on Wi-Fi.
                            UpgradeDialogUtil.showUpgradeDialog(LoginActivity.this, upgradeInfo, true, !ApkInstaller.isWifi(LoginActivity.this));
                        }
                    }
                }
            }
        }));

    }


    private void hidePasswordKeyboard() {
        // Safe to call before the keyboard has ever been created.
        if (passwordKeyboard != null && passwordKeyboard.isShowing()) {
            passwordKeyboard.hide();
        }
    }

    //打开软键盘
    public void openInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
    }

    //关闭软键盘
    public void closeInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    /**
     * Reads keys user_names0 to user_names4 in order and skips empty ones, so gaps in storage
     * close up in the list. The first name found goes into the field. With no names the arrow is
     * hidden, so the drop-down cannot be opened.
     */
    private void loadSavedUserNames() {
        layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        userNameHistory = new ArrayList<String>();
        String userName0 = ObjectCache.get(this, "user_names", "user_names0");
        String userName1 = ObjectCache.get(this, "user_names", "user_names1");
        String userName2 = ObjectCache.get(this, "user_names", "user_names2");
        String userName3 = ObjectCache.get(this, "user_names", "user_names3");
        String userName4 = ObjectCache.get(this, "user_names", "user_names4");
        if (!StringUtils.isEmpty(userName0)) {
            userNameHistory.add(userName0);
        }
        if (!StringUtils.isEmpty(userName1)) {
            userNameHistory.add(userName1);
        }
        if (!StringUtils.isEmpty(userName2)) {
            userNameHistory.add(userName2);
        }
        if (!StringUtils.isEmpty(userName3)) {
            userNameHistory.add(userName3);
        }
        if (!StringUtils.isEmpty(userName4)) {
            userNameHistory.add(userName4);
        }

        if (userNameHistory.size() > 0) {
            userNameInput.setText(userNameHistory.get(0));
        } else {
            inputArrow.setVisibility(View.GONE);
        }
    }

    public void onInputArrowClick() {
        if (userNameHistory.size() == 0) {
            return;
        }
        // The arrow is set to point up again in showUserNameList, and onDismiss restores it.
        inputArrow.setBackgroundResource(R.mipmap.arrow_up);
        showUserNameList();
    }

    /**
     * A new PopupWindow and adapter over the shared userNameHistory are built on each opening. The
     * width matches the measured width of the input row so the list lines up under it. Because the
     * popup is focusable and touchable outside, a tap elsewhere closes it, and onDismiss then
     * restores the normal backgrounds.
     */
    private void showUserNameList() {
        inputLayout.setBackgroundResource(R.drawable.edit_login_u);
        View v = layoutInflater.inflate(R.layout.input_selectlist, null);
        RelativeLayout listlayout = (RelativeLayout) v.findViewById(R.id.input_select_listlayout);
        ListView listView = (ListView) v.findViewById(R.id.input_select_list);
        v.findViewById(R.id.new_user).setOnClickListener(clickListener);
        InputSelectAdapter userNameAdapter = new InputSelectAdapter(this, userNameHistory);
        userNameAdapter.setOnItemClickListener(this);
        userNameAdapter.setOnDelBtnClickListener(this);
        listView.setAdapter(userNameAdapter);
        dropdownPopup = new PopupWindow(listlayout, inputLayout.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        dropdownPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.edit_login_us_p));

        dropdownPopup.setOutsideTouchable(true);
        dropdownPopup.setFocusable(true);

        dropdownPopup.setOnDismissListener(this);
        dropdownPopup.showAsDropDown(inputLayout, 0, 0);
        inputArrow.setBackgroundResource(R.mipmap.arrow_up);
    }

    @Override
    public void onDelete(int position) {
        dropdownPopup.dismiss();
        String deletedName = userNameHistory.remove(position);
        String currentName = userNameInput.getText().toString();
        if (deletedName.equals(currentName)) {
            String newestUserName = "";
            if (userNameHistory.size() != 0) {
                newestUserName += userNameHistory.get(0);
            }
            userNameInput.setText(newestUserName);
        }
        saveUserNames();

        if (userNameHistory.size() == 0) {
            inputArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the stored names, then writes at most five entries, keys user_names0 to user_names4,
     * so a shrunk list leaves no old tail entries stored.
     */
    private void saveUserNames() {
        ObjectCache.clear(this, "user_names");
        // The loop runs up to the smaller of the list size and five. A list of 7 names stores
        // indices 0 to 4, which are the most recent names because logins insert at the front.
        for (int num = 0; num < (userNameHistory.size() > 5 ? 5 : userNameHistory.size()); num++) {
            ObjectCache.put(this, "user_names", "user_names" + num, userNameHistory.get(num));
        }
    }

    @Override
    public void onItemClick(int id) {
        dropdownPopup.dismiss();
        // Concatenating with "" turns the entry into a new String before it goes into the field.
        userNameInput.setText("" + userNameHistory.get(id));
    }

    @Override
    public void onDismiss() {
        inputLayout.setBackgroundResource(R.drawable.edit_login);
        inputArrow.setBackgroundResource(R.mipmap.arrow_down);
    }

    /**
     * One listener handles every clickable view on the screen, including the "new user" row inside
     * the drop-down.
     */
    ViewClickListener clickListener = new ViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.input_arrow:
                    onInputArrowClick();
                    break;
                case R.id.btn_login:
                    // Checks run in order, so an empty name is reported before an empty password,
                    // and login() runs only when both fields have text.
                    if (StringUtils.isEmpty(userNameInput.getText().toString())) {
                        showToast("用户名为空");
                    } else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
                        showToast("密码为空");
                    } else {
                        login();
                    }
                    break;
                case R.id.new_user:
                    // Clearing the field lets a different account be typed; dropdownPopup is
                    // non-null here because this view exists only inside the open popup.
                    userNameInput.setText("");
                    dropdownPopup.dismiss();
                    break;
                case R.id.user_password:
                    closeInput(passwordInput);
                    // Focus has to be turned back on here because losing focus set the field to
                    // non-focusable.
                    passwordInput.setFocusable(true);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                    if (passwordKeyboard == null) {
                        passwordKeyboard = new PasswordKeyboard(LoginActivity.this, rootView,passwordInput);
                    }
                    if (!passwordKeyboard.isShowing()) {
                        passwordKeyboard.show();
                    }
                    break;
                case R.id.user_name:
                    userNameInput.setFocusable(true);
                    userNameInput.setFocusableInTouchMode(true);
                    userNameInput.requestFocus();
                    openInput(userNameInput);
                    break;
                case R.id.user_agree:
                    Intent intent = new Intent(LoginActivity.this,UserAgreementActivity.class);
                    // The same agreement screen opens for both links; type "0" or "1" decides
                    // which text it shows.
                    intent.putExtra("type","0");
                    startActivity(intent);
                    break;
                case R.id.yinsi_shouze:
                    Intent intent2 = new Intent(LoginActivity.this,UserAgreementActivity.class);
                    intent2.putExtra("type","1");
                    startActivity(intent2);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onBackPressed();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 0 means no earlier press has been recorded.
     */
    private long lastBackPressTime = 0;

    @Override
    public void onBackPressed() {
        if (isDoubleBackPress()) {
            AppManager.getInstance().finishAllActivity();
            AppManager.getInstance().exitApp(getApplication());
        } else {
            Toast toast = Toast.makeText(this, "再按一次返回键,退出程序", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }


    /**
     * The first press records the time and returns false. A later press within 2000 ms returns
     * true. Otherwise the stored time restarts at the new press. For example, presses at 10000 and
     * 11500 ms exit the app, while presses at 10000 and 13000 ms show the hint again and restart
     * the window at 13000.
     */
    private boolean isDoubleBackPress() {
        if (lastBackPressTime == 0) {
            lastBackPressTime = System.currentTimeMillis();
            return false;
        } else if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
            return true;
        } else {
            lastBackPressTime = System.currentTimeMillis();
            return false;
        }
    }

}
