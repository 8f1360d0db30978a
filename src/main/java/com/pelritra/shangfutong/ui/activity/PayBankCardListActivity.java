/*
 * Lists the user's payment bank cards and lets each one be unbound or a new one added. The list
 * reloads in every onResume, so returning from AddPayBankcardActivity shows the new card.
 * Unbinding a card calls the untie endpoint and reloads the list on code "00".
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.listener.ViewClickListener;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.bean.BankPayInfoBean;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.loan.AddPayBankcardActivity;
import com.pelritra.shangfutong.ui.adapter.PayBankCardListAdapter;
import com.pelritra.shangfutong.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 支付银行卡列表
 */
public class PayBankCardListActivity extends BaseLayoutActivity implements PayBankCardListAdapter.OnUnbindClickListener{
    private TopView topView;
    private ListView listView;
    private PayBankCardListAdapter bankCardAdapter;
    /**
     * Starts empty so the adapter has a list before the first load; the loaded list replaces this
     * reference, and the adapter receives it again.
     */
    private List<BankPayInfoBean> bankCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paybankcard_list);
        initViews();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading in onResume instead of onCreate refreshes the cards each time the screen returns
        // to the foreground, including the first time.
        loadBankCards();
    }


    private void initViews() {
        topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
        listView = (ListView) findViewById(R.id.listview);
        bankCardAdapter = new PayBankCardListAdapter(this, bankCards);
        bankCardAdapter.setOnMyItemClickListener(this);
        listView.setAdapter(bankCardAdapter);
        findViewById(R.id.add).setOnClickListener(new ViewClickListener() {
            @Override
            public void onViewClick(View v) {
                startActivity(new Intent(PayBankCardListActivity.this, AddPayBankcardActivity.class));
            }
        });
    }


    private void loadBankCards() {
        // Sends no parameters. The list is replaced only on code "00"; otherwise the old cards
        // stay on screen.
        addSubscription(NetWorks.ListBankCard(null, new NetCallback<CommonData>() {
            @Override
            public void onSuccess(CommonData t) {
                if (t.getCode().equals("00")) {
                    bankCards = GsonUtil.gsonToObjectList(t, BankPayInfoBean.class);
                    bankCardAdapter.setData(bankCards);
                }
            }
        }));
    }


    /**
     * Called by the adapter with the chosen card, which is identified only by its card id. The
     * loading dialog closes after either answer, and a successful unbind triggers a fresh load
     * instead of removing the row locally.
     */
    @Override
    public void onUnbindCard(BankPayInfoBean card) {
        showLoading();
        HashMap<String,String> params = new HashMap<>();
        params.put("cardId", card.getCardId());
        addSubscription(NetWorks.BankCarduntie(params, new NetCallback<CommonData>() {
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                dismissLoading();
            }

            @Override
            public void onSuccess(CommonData t) {
                if (t.getCode().equals("00")) {
                    showToast("操作成功");
                    loadBankCards();
                }
                dismissLoading();
            }
        }));
    }



}
