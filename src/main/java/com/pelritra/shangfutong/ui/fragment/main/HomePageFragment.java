/*
 * Shows the account's wallet balance on the home tab as two text parts, and opens one of seven
 * activities when a matching view is tapped. The balance is requested through
 * NetWorks.GetAccountWalletBal when the view is first built, on every onResume and on every
 * pull-to-refresh, so the first display sends two requests. The subscriber fills the texts on
 * success, clears the refresh spinner on completion or error, and on code "03000002" opens
 * StartActivity and finishes the tracked activities. The root view is kept in a field, so layout
 * inflation, view lookups and listener wiring happen once per fragment instance.
 */
package com.pelritra.shangfutong.ui.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.AccountWalletBal;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.AddCardActivity;
import com.pelritra.shangfutong.ui.activity.AssistRefundAmountActivity;
import com.pelritra.shangfutong.ui.activity.MerchantListActivity;
import com.pelritra.shangfutong.ui.activity.RegisterCodeApplyActivity;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.activity.WalletDetailsActivity;
import com.pelritra.shangfutong.ui.activity.merchant.MerchantAddNetActivity;
import com.pelritra.shangfutong.ui.activity.merchant.MerchantNetListActivity;

/**
 * 主页
 */
public class HomePageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Bound in initViews and then read by onResume and the subscriber callbacks, so it must be set
     * before either of them runs.
     */
    private SwipeRefreshLayout refreshLayout;

    private View rootView;

    private TextView totalMonText;
    private TextView totalNumText;

    public HomePageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires the layout and starts a load; later calls reuse
        // the cached view with its text values and listeners intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_page, container, false);
            initViews(rootView);
            loadWalletBalance();
        }
        // A reused view may still be attached to the container of an earlier creation, and adding
        // a view that already has a parent throws IllegalStateException, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // The spinner cycles through the colors it is given, so passing red twice keeps it a
        // single red.
        refreshLayout.setColorSchemeColors(Color.RED, Color.RED);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setDistanceToTriggerSync(100);// 手指滑动下拉多少距离才触发刷新
        refreshLayout.setProgressViewEndTarget(false, 200);// 设置刷新指示器的结束位置

        totalMonText = (TextView) view.findViewById(R.id.total_mon);
        totalNumText = (TextView) view.findViewById(R.id.total_num);

        // All seven views share this fragment as listener, and onClick chooses the target screen
        // by view id.
        view.findViewById(R.id.home_mon).setOnClickListener(this);
        view.findViewById(R.id.home_name).setOnClickListener(this);
        view.findViewById(R.id.get_mon).setOnClickListener(this);
        view.findViewById(R.id.home_merchant_list).setOnClickListener(this);
        view.findViewById(R.id.home_merchant_add).setOnClickListener(this);
        view.findViewById(R.id.complete_merchantlist).setOnClickListener(this);
        view.findViewById(R.id.home_merchant_code).setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        loadWalletBalance();
    }

    /**
     * Asynchronous: onNext casts the raw result to CommonData and passes it to handleBalance,
     * while onCompleted and onError only manage the spinner and the error fallback.
     */
    private void loadWalletBalance() {
        NetWorks.GetAccountWalletBal(null, getContext(), new Subscriber() {
            @Override
            public void onNext(Object result) {
                handleBalance((CommonData) result);
            }

            @Override
            public void onCompleted() {
                // The spinner is cleared only when it is showing, so a load started from
                // onCreateView without a spinner leaves the layout untouched.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // On a failed request the texts show "0" and "00", the same fallback that the
                // parse failure below uses.
                totalMonText.setText("0");
                totalNumText.setText("00");
            }

            public void handleBalance(CommonData data) {
                // Only code "00" counts as success; any other code shows the server message as a
                // toast.
                if ("00".equals(data.getCode())) {
                    try {
                        // gsonToObject gets code, message and data joined into one string, the
                        // data itself and the sign; whatever it throws is caught below and the
                        // texts fall back to "0" and "00".
                        AccountWalletBal bean = GsonUtil.gsonToObject(
                                data.getCode() + data.getMessage() + data.getData(), data.getData(),
                                data.getSign(), AccountWalletBal.class);
                        String walletBal = bean.getWalletBal();
                        // A null or blank balance is shown as "0.00", and splitAmount's first
                        // element goes to total_mon and its second to total_num.
                        walletBal = CommonUtil.isBlank(walletBal) ? "0.00" : walletBal;
                        String[] strings = CommonUtil.splitAmount(walletBal);
                        totalMonText.setText(strings[0]);
                        totalNumText.setText(strings[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        totalMonText.setText("0");
                        totalNumText.setText("00");
                    }
                } else {
                    ToastUtil.show(getActivity(), data.getMessage());
                    // StartActivity.startPage is set to 1 before StartActivity is started, and
                    // then every activity tracked by AppManager is finished.
                    if (data.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(getActivity(), StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Ids with no case here are ignored.
        switch (v.getId()) {
            case R.id.home_mon:
                openActivity(WalletDetailsActivity.class);
                break;
            case R.id.home_name:
                openActivity(AddCardActivity.class);
                break;
            case R.id.get_mon:
                openActivity(AssistRefundAmountActivity.class);
                break;
            case R.id.home_merchant_list:
                openActivity(MerchantNetListActivity.class);
                break;
            case R.id.home_merchant_add:
                openActivity(MerchantAddNetActivity.class);
                break;
            case R.id.complete_merchantlist:
                openActivity(MerchantListActivity.class);
                break;
            case R.id.home_merchant_code:
                openActivity(RegisterCodeApplyActivity.class);
                break;
        }
    }

    /**
     * Starts the target with no extras, unlike the wallet tab, which passes a title.
     */
    private void openActivity(Class targetActivity) {
        Intent intent = new Intent(getActivity(), targetActivity);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner is shown before the reload and is cleared again by onCompleted or onError,
        // so every return to this tab refreshes the balance.
        refreshLayout.setRefreshing(true);
        loadWalletBalance();
    }
}
