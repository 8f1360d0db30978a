/*
 * Shows a paged list of merchant audit records, ten per page, and opens MerchantNetDetailActivity
 * for a tapped entry. The merchants list is shared with the adapter: reload clears it and sets
 * pageNo to 1, and each successful page appends to it. reload runs on every onResume and on
 * pull-to-refresh, and onLoadMore requests the next page only while pageNo does not exceed the
 * last known pageCount. Error and no-data overlays are switched by the response callbacks and
 * consume touches.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantAudit;
import com.pelritra.shangfutong.common.bean.MerchantAuditList;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.adapter.MerchantAuditAdapter;
import com.pelritra.shangfutong.ui.view.RefreshLayout;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantNetListActivity extends AutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener,
        AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {

    private View error404View;
    private View noDataView;
    private MerchantAuditAdapter adapter;
    private ListView listView;
    private RefreshLayout refreshLayout;

    /**
     * One-based page index sent as "pageNo"; reload resets it to 1 and onLoadMore raises it by
     * one.
     */
    private int pageNo = 1;
    /**
     * Total pages as last reported by a non-empty response; while it is 0, onLoadMore never sends
     * a request.
     */
    private int pageCount = 0;
    /**
     * The same instance is given to the adapter, so items appended or cleared here are what the
     * list shows after setAudits.
     */
    private ArrayList<MerchantAudit> merchants = new ArrayList<MerchantAudit>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_net_list);
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        error404View = findViewById(R.id.error_404);
        noDataView = findViewById(R.id.no_data);
        error404View.setOnTouchListener(this);
        noDataView.setOnTouchListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.life_circle_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        adapter = new MerchantAuditAdapter(this, merchants);
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A footer is added before setAdapter and removed right after, because on older Android
        // versions a ListView accepts footers later only if one was present when the adapter was
        // set.
        View v = inflater.inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(v);
        listView.setAdapter(adapter);
        listView.removeFooterView(v);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the list from page 1 after the user returns from the
        // detail screen; the spinner is cleared again in onCompleted or onError.
        reload();
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        switch (parent.getId()) {
            case R.id.list:
                MerchantAudit audit = merchants.get(position);
                Intent intent = new Intent(this, MerchantNetDetailActivity.class);
                intent.putExtra("userCode", audit.getUserCode());
                // Only an auditOperation of "2" opens the detail screen with its submit button
                // visible; any other value opens it read-only.
                if (audit.getAuditOperation().equals("2"))
                    intent.putExtra("is_edit", true);
                else
                    intent.putExtra("is_edit", false);
                startActivity(intent);
                break;
        }
    }

    /**
     * Clears the loading state one second after the "加载完成" footer text is set, so the text stays
     * visible briefly.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);
        }
    };


    private void requestList() {
        try {
            Map<String, String> params = new HashMap<>();
            // Empty merchName and auditOperation are sent, so the request is not narrowed by name
            // or operation.
            params.put("merchName", "");
            params.put("auditOperation", "");
            params.put("pageNo", "" + pageNo);
            params.put("pageSize", "10");
            NetWorks.AppMerchantAuditList(params, MerchantNetListActivity.this, new Subscriber() {
                @Override
                public void onCompleted() {
                    // Both indicators are checked, because one callback serves pull-to-refresh and
                    // load-more requests.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
                    // A failed request shows the error overlay even when earlier pages are already
                    // listed.
                    error404View.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }

                @Override
                public void onNext(Object response) {
                    handleResponse((CommonData) response);
                }

                public void handleResponse(CommonData entity) {

                    if (entity.getCode().equals("00")) {
                        String signText = entity.getCode() + entity.getMessage() + entity.getData();
                        MerchantAuditList merchantRes = GsonUtil.gsonToObject(signText, entity.getData(), entity.getSign(), MerchantAuditList.class);
                        // pageCount is updated only from a non-empty page; an empty page keeps the
                        // old value.
                        if (merchantRes.getCheckDto().size() > 0) {
                            pageCount = Integer.parseInt(merchantRes.getPageCount());
                            List<MerchantAudit> tempList = merchantRes.getCheckDto();
                            // Items are appended, not replaced, so page 2 follows page 1 in the
                            // same list until reload clears it.
                            for (int i = 0; i < tempList.size(); i++) {
                                merchants.add(tempList.get(i));
                            }
                            adapter.setAudits(merchants);
                            error404View.setVisibility(View.GONE);
                            noDataView.setVisibility(View.GONE);
                        } else {
                            //没有商户信息
                            noDataView.setVisibility(merchants.isEmpty() ? View.VISIBLE : View.GONE);
                            error404View.setVisibility(View.GONE);
                        }
                    } else {
                        // Any code other than "00" shows the error overlay and the server message;
                        // "03000002" also returns the user to StartActivity and finishes every
                        // activity.
                        error404View.setVisibility(View.VISIBLE);
                        noDataView.setVisibility(View.GONE);
                        ToastUtil.show(MerchantNetListActivity.this, entity.getMessage());
                        if (entity.getCode().equals("03000002")) {
                            StartActivity.startPage = 1;
                            Intent intent = new Intent(MerchantNetListActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        reload();
    }

    private void reload() {
        pageNo = 1;
        // The list is emptied and the adapter updated before the request, so old rows vanish at
        // once, and the empty check in handleResponse sees only new results.
        merchants.clear();
        adapter.setAudits(merchants);
        requestList();
    }


    @Override
    public void onLoadMore() {
        // pageNo is raised before the check and is not lowered on failure; for example, with
        // pageCount 3 and pageNo 3 it becomes 4, shows "加载完成", and later calls keep raising it
        // until reload resets it to 1.
        pageNo++;
        if (pageCount >= pageNo) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            requestList();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            loadingHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch on the error and no-data views, so taps on them go
        // no further.
        return true;
    }
}
