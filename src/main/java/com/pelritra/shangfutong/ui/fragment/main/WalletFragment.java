/*
 * Shows the wallet balance on the wallet tab as an integer part, a fractional part and a total
 * line, and opens the wallet details or withdrawals screen with the title "POS". Unlike the home
 * tab, it inflates a new view on each onCreateView and loads data only from onResume and
 * pull-to-refresh, both through loadData. The subscriber clears the spinner on completion or
 * error. A non-"00" code shows the server message, and code "03000002" sends the user to
 * StartActivity.
 */
package com.pelritra.shangfutong.ui.fragment.main;

import android.content.Intent;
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
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.activity.WalletDetailsActivity;
import com.pelritra.shangfutong.ui.activity.WalletWithdrawalsDoingActivity;
import com.pelritra.shangfutong.ui.view.TopView;

/**
 * 钱包
 */
public class WalletFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout refreshLayout;

    private View rootView;

    private TextView totalMonIntText;
    private TextView totalMonFlText;
    private TextView totalPosText;

    public WalletFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated on every call, so the text fields always refer to the latest
        // layout; the first load comes from onResume, which runs after this.
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);

        ((TopView)rootView.findViewById(R.id.top_view)).setOkSubmitOnclick(this);

        rootView.findViewById(R.id.wallet_pos).setOnClickListener(this);

        totalMonIntText = (TextView) rootView.findViewById(R.id.total_mon_int);
        totalMonFlText = (TextView) rootView.findViewById(R.id.total_mon_fl);
        totalPosText = (TextView) rootView.findViewById(R.id.total_pos);

        // The spinner shows as soon as the view is built; onResume sets it again before loading,
        // and the subscriber clears it.
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_submit:
                // Both targets receive the same "title" extra, "POS".
                openActivityWithTitle("POS", WalletDetailsActivity.class);
                break;
            case R.id.wallet_pos:
                openActivityWithTitle("POS", WalletWithdrawalsDoingActivity.class);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLayout.setRefreshing(true);
        loadData();
    }

    /**
     * 跳转Activity并传送标题
     */
    private void openActivityWithTitle(String title, Class targetActivity) {
        Intent intent = new Intent(getActivity(), targetActivity);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and onResume both go through loadData, which for now only loads the
        // balance.
        loadData();
    }

    private void loadData() {
        loadWalletBalance();
    }

    private void loadWalletBalance() {
        NetWorks.GetAccountWalletBal(null, getContext(), new Subscriber() {
            @Override
            public void onNext(Object result) {
                handleBalance((CommonData) result);
            }

            @Override
            public void onCompleted() {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the spinner is cleared here, so on a failed request the texts keep whatever
                // they showed before.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            public void handleBalance(CommonData data) {
                if ("00".equals(data.getCode())) {
                    try {
                        AccountWalletBal bean = GsonUtil.gsonToObject(
                                data.getCode() + data.getMessage() + data.getData(), data.getData(),
                                data.getSign(), AccountWalletBal.class);
                        String walletBal = bean.getWalletBal();
                        // A null or blank balance counts as 0.00, as in the total below.
                        double balance = Double.parseDouble(CommonUtil.isBlank(walletBal) ? "0.00" : walletBal);
                        String[] strings = CommonUtil.splitAmount(balance);
                        totalMonIntText.setText(strings[0]);
                        totalMonFlText.setText(strings[1]);
                        // The total uses the server's original string rather than the parsed
                        // double, so "1200.5" shows as "总金额：1200.5元" and a blank balance shows as
                        // "总金额：0.00元".
                        totalPosText.setText("总金额：" + (CommonUtil.isBlank(walletBal) ? "0.00" : walletBal) + "元");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The server message is shown for every code other than "00".
                    ToastUtil.show(getActivity(), data.getMessage());
                    // On code "03000002" StartActivity is opened with startPage 1 and every
                    // tracked activity is finished, as on the home tab.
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
}
