/*
 * Runs the "mine" tab: it shows the user name and the agent's real name, opens the about, feedback
 * and user details screens, and confirms logout and a support call through dialogs. Both dialog
 * views register this fragment as the click listener for their buttons, so one onClick switch
 * handles both the page buttons and the dialog buttons. The dialog field holds whichever dialog
 * was created last, and the dialog-button cases cancel it. The root view is cached, so the names
 * are read and set once per fragment instance.
 */
package com.pelritra.shangfutong.ui.fragment.main;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.data.cache.ObjectCache;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.UserBaseInfoBean;
import com.pelritra.shangfutong.common.util.AppConfig;
import com.pelritra.shangfutong.common.util.DeviceUtil;
import com.pelritra.shangfutong.ui.activity.AboutAppActivity;
import com.pelritra.shangfutong.ui.activity.FeedbackInformationActivity;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.activity.UserDetailsActivity;

/**
 * 我的
 */
public class MineFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    /**
     * Set on each logout or call tap; the dialog-button cases cancel it, and those buttons exist
     * only inside a dialog created here, so it is set by the time they fire.
     */
    private Dialog dialog = null;

    public MineFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated and wired once; later calls return the cached view with the names it was given
        // at first creation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mine, container, false);
            initViews(rootView);
        }
        // Detached from any earlier container because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        // Reloads the user info from the object cache when it is not in memory; the lines below
        // then dereference it without a null check.
        if (AppConfig.userInfo == null) {
            AppConfig.userInfo = (UserBaseInfoBean) ObjectCache.getObject(getContext(), "user_names", "sessionid");
        }

        TextView userName = (TextView) view.findViewById(R.id.user_name);
        TextView workName = (TextView) view.findViewById(R.id.work_name);
        // The user name comes from ObjectCache under "user_names", while the agent name comes from
        // AppConfig.userInfo.
        userName.setText(ObjectCache.get(getActivity(), "user_names", "0"));
        workName.setText(AppConfig.userInfo.getAgentRealName());

        // The page buttons are wired here; the dialog buttons are wired when each dialog view is
        // built.
        view.findViewById(R.id.fix_lock_s).setOnClickListener(this);
        view.findViewById(R.id.link_worker).setOnClickListener(this);
        view.findViewById(R.id.about_btn).setOnClickListener(this);
        view.findViewById(R.id.exit_user).setOnClickListener(this);
        view.findViewById(R.id.click_tou).setOnClickListener(this);
        view.findViewById(R.id.feed_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fix_lock_s:
                break;
            case R.id.about_btn:// 关于APP
                openActivity(AboutAppActivity.class);
                break;
            // Cancels the dialog, starts StartActivity, sets startPage to 1 and finishes every
            // activity tracked by AppManager, as the home tab does on code "03000002".
            case R.id.ok_exit:// 退出登录
                dialog.cancel();
                openActivity(StartActivity.class);
                StartActivity.startPage = 1;
                AppManager.getInstance().finishAllActivity();// 退出到欢迎页面
                break;
            case R.id.no_exit:// 再考虑一下
                dialog.cancel();
                break;
            case R.id.exit_user:// 退出登录
                // Each tap builds a new dialog and replaces the field; touching outside it does
                // not close it, so it is closed by its buttons.
                dialog = new Dialog(getActivity(), R.style.CustomDialog);
                dialog.setContentView(createExitDialogView());
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.link_worker:// 联系客服
                dialog = new Dialog(getActivity(), R.style.CustomDialog);
                dialog.setContentView(createCallDialogView());
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                break;
            case R.id.cancel_call_me:// 取消拨打电话
                dialog.cancel();
                break;
            case R.id.ok_call_me:// 确定拨打电话
                dialog.cancel();
                // The CALL action dials the fixed tel: number directly instead of only opening the
                // dialer.
                Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:400-000-0000"));
                startActivity(intent);
                break;
            case R.id.click_tou:// 点击用户头像
                openActivity(UserDetailsActivity.class);
                break;
            case R.id.feed_back:// 意见反馈
                openActivity(FeedbackInformationActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 联系客服
     */
    private View createCallDialogView() {
        // Tablets, as judged by DeviceUtil.isTablet, get the _720 layout and other devices get the
        // phone layout; both must contain ok_call_me and cancel_call_me, or the listener calls
        // below hit a null view.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = null;
        if (DeviceUtil.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.dialog_call_me_720, null);
        } else {
            view = inflater.inflate(R.layout.dialog_call_me, null);
        }
        view.findViewById(R.id.ok_call_me).setOnClickListener(this);
        view.findViewById(R.id.cancel_call_me).setOnClickListener(this);
        return view;
    }

    /**
     * 退出
     */
    private View createExitDialogView() {
        // Uses the same tablet and phone layout choice as the call dialog; both layouts need
        // ok_exit and no_exit, and those ids feed back into onClick.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = null;
        if (DeviceUtil.isTablet(getActivity())) {
            view = inflater.inflate(R.layout.dialog_exit_user_720, null);
        } else {
            view = inflater.inflate(R.layout.dialog_exit_user, null);
        }
        view.findViewById(R.id.ok_exit).setOnClickListener(this);
        view.findViewById(R.id.no_exit).setOnClickListener(this);
        return view;
    }

    private void openActivity(Class targetActivity) {
        Intent intent = new Intent(getActivity(), targetActivity);
        startActivity(intent);
    }

}
