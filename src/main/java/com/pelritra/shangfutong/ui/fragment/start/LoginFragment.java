/*
 * Runs the login screen and the in-app update check that starts with it. On first view creation it
 * asks the server for the newest version, wires the inputs, and restores up to five remembered
 * user names from ObjectCache. A successful login stores the user info in AppConfig and moves the
 * name to the front of the remembered list. It then opens MainActivity and passes along an
 * optional update found on Wi-Fi. The update dialog's OK button either installs an APK already on
 * disk or starts a DownloadManager download. downloadCallback then drives a progress dialog and
 * installs the APK on success.
 */
package com.pelritra.shangfutong.ui.fragment.start;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.data.cache.ObjectCache;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.base.BaseFragment;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.FindNewestVersion;
import com.pelritra.shangfutong.common.bean.UserBaseInfoBean;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.ApkInstaller;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.LoadingDialogHelper;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.download.manager.DownloadManager;
import com.pelritra.shangfutong.threelib.download.manager.DownloadTask;
import com.pelritra.shangfutong.threelib.download.listener.DownloadListener;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.MainActivity;
import com.pelritra.shangfutong.ui.activity.UserAgreementActivity;
import com.pelritra.shangfutong.ui.adapter.InputSelectAdapter;
import com.pelritra.shangfutong.ui.view.keyboard.PasswordKeyboard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BaseFragment implements View.OnClickListener, PopupWindow.OnDismissListener, InputSelectAdapter.OnDelBtnClickListener, InputSelectAdapter.OnItemClickListener {
    /**
     * Holds whichever dialog was assigned last, either the update prompt or the login progress
     * dialog. Both the update buttons and the login callbacks cancel this same reference.
     */
    protected Dialog loadingDialog = null;
    /**
     * Progress dialog for the APK download, created in showDownloadDialog when the download
     * starts.
     */
    protected Dialog updateDialog = null;
    private EditText userNameInput;
    private EditText passwordInput;
    private Button loginButton;
    private View rootView;
    private PasswordKeyboard passwordKeyboard;
    private ProgressBar updateProgressBar;
    private RelativeLayout inputLayout;
    private ImageButton arrowButton;
    private PopupWindow userListPopup;
    private LayoutInflater layoutInflater;
    /**
     * Remembered user names, most recent first. Only the first five are persisted, under cache
     * keys "0" to "4".
     */
    private ArrayList<String> savedUserNames;
    /**
     * Null until the version response arrives. createUpdateDialog, the OK button and the login
     * success path all read from it.
     */
    private DownloadTask downloadTask;//此任务为应用内部更新任务。
    /**
     * True only when the server reports needUpgrade 2. It makes the dialog's cancel exit the app
     * and hides the download cancel button.
     */
    private boolean forceUpdate = false;
    /**
     * Set for an optional update on Wi-Fi. No dialog is shown then; the update details go to
     * MainActivity after login.
     */
    private boolean hasServiceUpdate = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept across view recreation, so the update check, view wiring and name
        // loading run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_login, container, false);
            checkAppUpdate();
            initViews();
            loadSavedUserNames();
        }
        // A View can have only one parent, and adding one that still has a parent throws
        // IllegalStateException. It is detached from any earlier container first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }


    private void checkAppUpdate() {
        // Sends the installed versionName plus three fixed type codes, passed as they are.
        Map<String, String> param = new HashMap<>();
        String version = ApkInstaller.getVersionName(getActivity().getApplicationContext());
        param.put("version", version);
        param.put("fileType", "10");
        param.put("fileVersionType", "1");
        param.put("appApplyVersionType", "2");
        NetWorks.FindNewestVersion(param, getActivity(), new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object object) {
                handleVersionResponse((CommonData) object);
            }

            protected void handleVersionResponse(CommonData object) {
                // The first argument is the code, message and data strings joined in that order.
                // The data and sign are passed separately.
                FindNewestVersion info = GsonUtil.gsonToObject(object.getCode() + object.getMessage() + object.getData(), object.getData(), object.getSign(), FindNewestVersion.class);
                // The task is built on every response, even when no upgrade is needed, so later
                // readers of downloadTask find it set.
                downloadTask = new DownloadTask(info.getFilePath());
                // Only the last path segment of the file name is kept. For example, "pkg/app_2"
                // saves as storageDir + "app_2.apk". A null name becomes "null.apk" through
                // String.valueOf.
                downloadTask.setSavePath(AppConfig.storageDir + new File(String.valueOf(info.getFileName())).getName() + ".apk");
                downloadTask.setDescription(info.getUpgradeDescription());
                // needUpgrade 1 is an optional update: silent on Wi-Fi, otherwise a cancelable
                // prompt. Any value other than 1 or 2 leaves everything unchanged.
                if (info.getNeedUpgrade() == 1) {
                    if (ApkInstaller.isWifi(getActivity())) {
                        hasServiceUpdate = true;
                    } else {
                        forceUpdate = false;
                        loadingDialog = new Dialog(getActivity(), R.style.CustomDialog);
                        loadingDialog.setContentView(createUpdateDialog(false));
                        loadingDialog.show();
                        loadingDialog.setCanceledOnTouchOutside(false);
                    }
                } else if (info.getNeedUpgrade() == 2) {//强制升级
                    forceUpdate = true;
                    loadingDialog = new Dialog(getActivity(), R.style.CustomDialog);
                    loadingDialog.setContentView(createUpdateDialog(true));
                    loadingDialog.show();
                    loadingDialog.setCanceledOnTouchOutside(false);
                }

            }
        });
    }

    /**
     * Both buttons route to this fragment's onClick. An optional update on Wi-Fi never reaches
     * here, so on Wi-Fi this dialog only ever shows for a forced update.
     */
    private View createUpdateDialog(boolean force) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_update, null);
        view.findViewById(R.id.ok_udapter).setOnClickListener(this);
        String updateInfo = downloadTask.getDescription();
        TextView title = (TextView) view.findViewById(R.id.title);
        // Only a forced update replaces the layout's default title.
        if (force) {
            title.setText("检测到新版本(取消更新将不能正常使用):");
        }
        TextView update_content = (TextView) view.findViewById(R.id.update_content1);
        if (ApkInstaller.isWifi(getActivity())) {
            update_content.setText(updateInfo);
        } else {
            // Off Wi-Fi, a mobile-data cost warning is put before the server's description.
            update_content.setText("重要提示:当前网络环境下载将产生流量费用！\n" + updateInfo);
        }
        view.findViewById(R.id.cancel_udapter).setOnClickListener(this);
        return view;
    }

    private void initViews() {
        userNameInput = (EditText) rootView.findViewById(R.id.user_name);
        userNameInput.setOnClickListener(this);
        passwordInput = (EditText) rootView.findViewById(R.id.user_password);
        passwordInput.setOnClickListener(this);
        // Selection, long-press and the action mode below are all disabled. onCreateActionMode
        // returns false, so no copy/paste menu appears for the password.
        passwordInput.setTextIsSelectable(false);
        passwordInput.setLongClickable(false);
        rootView.findViewById(R.id.user_agree).setOnClickListener(this);
        rootView.findViewById(R.id.yinsi_shouze).setOnClickListener(this);
        passwordInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        // Losing focus hides the custom keyboard and makes the field non-focusable. The next tap
        // then reaches onClick, which restores focus and shows the custom keyboard again.
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view.equals(passwordInput)) {
                    if (!hasFocus) {
                        hidePasswordKeyboard();
                        passwordInput.setFocusable(false);
                    } else {
                        // The system keyboard is hidden so only PasswordKeyboard is used for the
                        // password.
                        hideKeyboard(passwordInput);
                        passwordInput.setFocusable(true);
                    }
                }
            }
        });
        loginButton = (Button) rootView.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        inputLayout = (RelativeLayout) rootView.findViewById(R.id.input_layout);
        arrowButton = (ImageButton) rootView.findViewById(R.id.input_arrow);
        arrowButton.setOnClickListener(this);
    }


    private void login() {
        try {
            // The progress dialog is assigned to the shared loadingDialog before the request. The
            // button is disabled until onCompleted or onError re-enables it, which blocks repeat
            // submissions.
            loadingDialog = LoadingDialogHelper.showLoadingDialog(getActivity(), "正在登录...");
            Map<String, String> param = new HashMap<>();
            param.put("loginName", userNameInput.getText().toString());
            param.put("password", passwordInput.getText().toString());
            loginButton.setEnabled(false);
            NetWorks.LoginP(param, getActivity(), new Subscriber() {

                @Override
                public void onCompleted() {
                    loginButton.setEnabled(true);
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loginButton.setEnabled(true);
                    if (loadingDialog != null) {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.cancel();
                        }
                    }
                }

                @Override
                public void onNext(Object object) {
                    handleLoginResponse((CommonData) object);
                }

                protected void handleLoginResponse(CommonData object) {
                    // "00" is the only code treated as success. Any other code shows the server's
                    // message.
                    if ("00".equals(object.getCode())) {
                        AppConfig.isLogin = true;
                        AppConfig.userInfo = GsonUtil.gsonToObject(object.getCode() + object.getMessage() + object.getData(), object.getData(), object.getSign(), UserBaseInfoBean.class);
                        // Moves the name to the front whether or not it was already known. For
                        // example, [a, b, c] logging in as b becomes [b, a, c], and a new name d
                        // gives [d, a, b, c]. The in-memory list is not trimmed; saveUserNames
                        // persists only five.
                        if (!savedUserNames.contains(userNameInput.getText().toString())) {
                            savedUserNames.add(0, userNameInput.getText().toString());
                            saveUserNames();
                        } else {
                            savedUserNames.remove(userNameInput.getText().toString());
                            savedUserNames.add(0, userNameInput.getText().toString());
                            saveUserNames();
                        }
                        // This write comes after saveUserNames, which clears the same "user_names"
                        // group first.
                        ObjectCache.put(getContext(), "user_names", "sessionid", AppConfig.userInfo);
                        Intent intent = new Intent(getActivity(), MainActivity.class);
                        // The extras tell MainActivity to offer the optional update found on
                        // Wi-Fi, using the task's description, URL and save path.
                        if (hasServiceUpdate) {
                            intent.putExtra("isServiceUpdate", true);
                            intent.putExtra("version_desc", downloadTask.getDescription());
                            intent.putExtra("download_url", downloadTask.getUrl());
                            intent.putExtra("name", downloadTask.getSavePath());
                        } else {
                            intent.putExtra("isServiceUpdate", false);
                        }
                        startActivity(intent);
                        // The host activity is closed through AppManager after MainActivity is
                        // started.
                        AppManager.getInstance().finishActivity(getActivity());
                    } else {
                        ToastUtil.show(getContext(), object.getMessage());
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Each blank check shows a toast and breaks out of the switch, so login() runs
                // only with both fields filled.
                if (CommonUtil.isBlank(userNameInput.getText().toString())) {
                    ToastUtil.show(getActivity(), "用户名为空");
                    break;
                }
                if (CommonUtil.isBlank(passwordInput.getText().toString())) {
                    ToastUtil.show(getActivity(), "密码为空");
                    break;
                }
                login();
                break;
            case R.id.user_name:
                // Focus is re-enabled before requestFocus, because the focus listener may have
                // cleared it.
                userNameInput.setFocusable(true);
                userNameInput.setFocusableInTouchMode(true);
                userNameInput.requestFocus();
                showKeyboard(userNameInput);
                break;
            case R.id.user_password:
                // The system keyboard is hidden first. The custom keyboard is created once, bound
                // to rootView and passwordInput, and only shown when not already visible.
                hideKeyboard(passwordInput);
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
                if (passwordKeyboard == null) {
                    passwordKeyboard = new PasswordKeyboard(getActivity(), rootView, passwordInput);
                }
                if (!passwordKeyboard.isShowing()) {
                    passwordKeyboard.show();
                }
                break;
            case R.id.input_arrow:
                showUserList();
                break;
            case R.id.cancel_udapter:
                // Cancelling a forced update exits the whole app. Otherwise the prompt just
                // closes.
                if (forceUpdate) {
                    AppManager.getInstance().exitApp();
                } else {
                    loadingDialog.cancel();
                }
                break;
            case R.id.ok_udapter:
                // An APK already at the save path is installed without downloading again.
                // Otherwise the callback is attached before start, so onStart can open the
                // progress dialog.
                File file = new File(downloadTask.getSavePath());
                if (file.exists()) {
                    ApkInstaller.installApk(getActivity(), downloadTask.getSavePath());
                } else {
                    downloadTask.setListener(downloadCallback);
                    DownloadManager.getInstance().start(downloadTask);
                }

                loadingDialog.cancel();
                break;
            case R.id.user_agree: {
                Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
                // Both agreement links open UserAgreementActivity, told apart only by "type": "0"
                // here and "1" for yinsi_shouze.
                intent.putExtra("type", "0");
                startActivity(intent);
            }
            break;
            // new_user lives in the drop-down popup, so userListPopup is always set when this
            // fires.
            case R.id.new_user:
                userNameInput.setText("");
                userListPopup.dismiss();
                break;
            case R.id.yinsi_shouze: {
                Intent intent = new Intent(getActivity(), UserAgreementActivity.class);
                intent.putExtra("type", "1");
                startActivity(intent);
            }
            break;
        }
    }

    private void hidePasswordKeyboard() {
        if (passwordKeyboard != null && passwordKeyboard.isShowing()) {
            passwordKeyboard.hide();
        }
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so it works only while the view is attached.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    private void loadSavedUserNames() {
        // Also sets layoutInflater for showUserListPopup. This runs after initViews because it
        // writes to userNameInput and arrowButton.
        layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        savedUserNames = new ArrayList<String>();
        String savedName1 = ObjectCache.get(getActivity(), "user_names", "0");
        String savedName2 = ObjectCache.get(getActivity(), "user_names", "1");
        String savedName3 = ObjectCache.get(getActivity(), "user_names", "2");
        String savedName4 = ObjectCache.get(getActivity(), "user_names", "3");
        String savedName5 = ObjectCache.get(getActivity(), "user_names", "4");
        // Blank entries are skipped, so gaps close up. For example, keys "0" and "2" filled give a
        // two-item list.
        if (!CommonUtil.isBlank(savedName1)) {
            savedUserNames.add(savedName1);
        }
        if (!CommonUtil.isBlank(savedName2)) {
            savedUserNames.add(savedName2);
        }
        if (!CommonUtil.isBlank(savedName3)) {
            savedUserNames.add(savedName3);
        }
        if (!CommonUtil.isBlank(savedName4)) {
            savedUserNames.add(savedName4);
        }
        if (!CommonUtil.isBlank(savedName5)) {
            savedUserNames.add(savedName5);
        }
        // The newest name is pre-filled. With no names, the drop-down arrow is removed.
        if (savedUserNames.size() > 0) {
            userNameInput.setText(savedUserNames.get(0));
        } else {
            arrowButton.setVisibility(View.GONE);
        }
    }

    public void showUserList() {
        // Does nothing when there are no saved names.
        if (savedUserNames.size() != 0) {
            arrowButton.setBackgroundResource(R.mipmap.arrow_up);
            showUserListPopup();
        }
    }

    private void showUserListPopup() {
        inputLayout.setBackgroundResource(R.drawable.edit_login_u);
        // A new view and adapter are built on every open, over the same savedUserNames list.
        View view = layoutInflater.inflate(R.layout.input_selectlist, null);
        RelativeLayout listlayout = (RelativeLayout) view.findViewById(R.id.input_select_listlayout);
        ListView list = (ListView) view.findViewById(R.id.input_select_list);
        view.findViewById(R.id.new_user).setOnClickListener(this);
        InputSelectAdapter adapter = new InputSelectAdapter(getActivity(), savedUserNames);
        adapter.setOnItemClickListener(this);
        adapter.setOnDelBtnClickListener(this);
        list.setAdapter(adapter);
        // The popup matches the input row's measured width. Focusable plus outside-touchable lets
        // a tap outside dismiss it, which triggers onDismiss.
        userListPopup = new PopupWindow(listlayout, inputLayout.getMeasuredWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        userListPopup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.edit_login_us_p));
        userListPopup.setOutsideTouchable(true);
        userListPopup.setFocusable(true);
        userListPopup.setOnDismissListener(this);
        userListPopup.showAsDropDown(inputLayout, 0, 0);
        arrowButton.setBackgroundResource(R.mipmap.arrow_up);
    }

    @Override
    public void onDelete(int position) {
        // The popup is dismissed before the list changes. If the removed name was in the input,
        // the new first name replaces it, or "" when none are left. For example, [a, b] with "a"
        // shown and position 0 deleted leaves "b".
        userListPopup.dismiss();
        String deleteString = savedUserNames.remove(position);
        if (deleteString.equals(userNameInput.getText().toString())) {
            String nextUserName = "";
            if (savedUserNames.size() != 0) {
                nextUserName = nextUserName + savedUserNames.get(0);
            }
            userNameInput.setText(nextUserName);
        }
        saveUserNames();
        if (savedUserNames.size() == 0) {
            arrowButton.setVisibility(View.GONE);
        }
        ToastUtil.show(getActivity(), "删除账号成功");
    }

    private void saveUserNames() {
        ObjectCache.clear(getActivity(), "user_names");
        // Writes at most five names. For example, seven names persist as keys "0" to "4", and the
        // older two are lost on the next load.
        int j = savedUserNames.size() > 5 ? 5 : savedUserNames.size();
        for (int i = 0; i < j; i++) {
            ObjectCache.put(getActivity(), "user_names", "" + i, savedUserNames.get(i));
        }
    }

    @Override
    public void onItemClick(int position) {
        userListPopup.dismiss();
        // The "" prefix turns the stored name into a new String for setText.
        userNameInput.setText("" + savedUserNames.get(position));
    }

    @Override
    public void onDismiss() {
        // Restores the backgrounds that showUserList and showUserListPopup switched.
        inputLayout.setBackgroundResource(R.drawable.edit_login);
        arrowButton.setBackgroundResource(R.mipmap.arrow_down);
    }


    public void showDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.softupdate_progress, null);
        updateProgressBar = (ProgressBar) view.findViewById(R.id.update_progress);
        builder.setView(view);
        final Button btCancel = (Button) view.findViewById(R.id.udapter_cancel);
        updateDialog = builder.create();
        // Not cancelable, so only the cancel button, or the end of the download, closes it.
        updateDialog.setCancelable(false);
        updateDialog.show();
        // Only an optional update gets a working cancel button. It calls DownloadManager's
        // no-argument cancel.
        if (!forceUpdate) {
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateDialog.dismiss();
                    //取消下载任务
                    DownloadManager.getInstance().cancel();
                }
            });
        } else {
            btCancel.setVisibility(View.GONE);
        }

    }

    /**
     * onStart creates updateDialog and updateProgressBar, which onProgress, onSuccess and onError
     * then use.
     */
    DownloadListener<DownloadTask> downloadCallback = new DownloadListener<DownloadTask>() {
        @Override
        public void onSuccess(DownloadTask downloadTask) {
            updateDialog.cancel();
            ApkInstaller.installApk(getActivity(), downloadTask.getSavePath());
        }

        @Override
        public void onStart() {
            showDownloadDialog();
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            ToastUtil.show(getContext(), "失败:" + throwable.toString());
            updateDialog.cancel();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onProgress(long current, long total) {
            // Gives a whole percentage from float division. For example, 512 of 2048 gives 25. A
            // total of zero gives Infinity or NaN, which the cast turns into Integer.MAX_VALUE or
            // 0.
            int progress = (int) (current / (float) total * 100f);
            updateProgressBar.setProgress(progress);
        }

        @Override
        public void onCancel() {

        }
    };
}
