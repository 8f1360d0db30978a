/*
 * Shows a paged list of the terminals belonging to one merchant, which arrives as the
 * "merchantList" extra. Its merchId is sent with every request. onResume and pull-to-refresh both
 * call resetList. resetList cancels the running request, returns to page 1, empties detailLists
 * and requests that page again. onLoadMore requests further pages while the last reported
 * pageCount allows. Each decoded page is appended to detailLists, which the adapter shares. The
 * top bar's submit button opens TerminalApplyListActivity and passes the same merchant along.
 */
package com.pelritra.shangfutong.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantList;
import com.pelritra.shangfutong.common.bean.TerminalDetailList;
import com.pelritra.shangfutong.common.bean.TerminalDetailListData;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.TerminalDetailAdapter;
import com.pelritra.shangfutong.ui.view.RefreshLayout;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalDetailListActivity extends AutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private View errorView, noDataView;
    private ListView listView;
    private TerminalDetailAdapter adapter;

    /**
     * Read once in onCreate. It is used for the merchId parameter and is forwarded to
     * TerminalApplyListActivity.
     */
    private MerchantList merchant;

    /**
     * The 1-based page to request next. onLoadMore raises it before the pageCount check, and
     * onError lowers it after a failed page beyond the first.
     */
    private int pageNo = 1;
    /**
     * The page total from the latest successful answer, and 0 before any answer has arrived.
     */
    private int pageCount = 0;

    /**
     * The request still on its way; resetList drops it, so its rows are not added to the cleared
     * list.
     */
    private Subscriber listSubscriber;

    /**
     * The list shared with the adapter. Each page's rows are appended to it in the order they
     * arrive.
     */
    private ArrayList<TerminalDetailList> detailLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering with AppManager lets its finishActivity and finishAllActivity calls close
        // this screen.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_terminal_detail_list);
        // Must be read before initViews and onResume, because requestList reads
        // merchant.getMerchId().
        merchant = (MerchantList) getIntent().getSerializableExtra("merchantList");
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);

        errorView = findViewById(R.id.error_404);
        noDataView = findViewById(R.id.no_data);
        // The error and no-data overlays consume every touch, so the list underneath never
        // receives it.
        errorView.setOnTouchListener(this);
        noDataView.setOnTouchListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.life_circle_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new TerminalDetailAdapter(this, detailLists);
        listView = (ListView) findViewById(R.id.list);
        // The footer is added before setAdapter and removed straight away. On ListView before API
        // 19, this makes the list wrap the adapter so that footers can still be added afterwards.
        View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            // Opens the application list for the same merchant. That screen forwards this extra on
            // to TerminalApplyActivity.
            case R.id.ok_submit:
                Intent intent = new Intent(TerminalDetailListActivity.this, TerminalApplyListActivity.class);
                intent.putExtra("merchantList", merchant);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen returns, including after coming back from the
        // application list. The spinner is switched on by hand because the request has already
        // been sent.
        resetList();
        refreshLayout.setRefreshing(true);
    }

    private void requestList() {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageNo", "" + pageNo);
            // Pages are always 10 rows, filtered by the merchant's id.
            params.put("pageSize", "10");
            params.put("merchId", merchant.getMerchId());
            // The subscriber is kept in listSubscriber so that resetList can cancel it if it is
            // still running.
            NetWorks.AppTerminalDetailList(params, this, listSubscriber = new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((CommonData) o);
                }

                @Override
                public void onCompleted() {
                    // Both indicators are cleared because the request may have come from a refresh
                    // or from a load-more.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading())
                        refreshLayout.setLoading(false);
                }

                @Override
                public void onError(Throwable e) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    if (refreshLayout.isLoading())
                        refreshLayout.setLoading(false);
                    // The failed page is asked for again by the next load-more.
                    if (pageNo > 1)
                        pageNo -= 1;
                    // Example: a failed load-more for page 4 sets pageNo back to 3, so the next
                    // load-more requests page 4 again.
                    ToastUtil.show(TerminalDetailListActivity.this, "网络异常");
                }

                public void handleResult(CommonData data) {
                    String code = data.getCode();
                    // Only "00" counts as success. Any other code shows the server message and
                    // adds no rows.
                    if (code.equals("00")) { // 请求成功
                        TerminalDetailListData detailListData = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), TerminalDetailListData.class);
                        // Each answer replaces pageCount, so the newest page decides whether
                        // load-more continues.
                        pageCount = Integer.parseInt(detailListData.getPageCount());
                        // An empty page leaves both the list and the adapter unchanged.
                        if (detailListData.getRecordList().size() > 0) {
                            List<TerminalDetailList> recordList = detailListData.getRecordList();
                            for (int i = 0; i < recordList.size(); i++) {
                                detailLists.add(recordList.get(i));
                            }
                            adapter.setData(detailLists);
                        }

                    } else {

                        ToastUtil.show(TerminalDetailListActivity.this, data.getMessage());
                        // Re-login code: StartActivity.startPage is set to 1, StartActivity is
                        // opened, and AppManager's finishAllActivity closes the tracked screens.
                        if (code.equals("03000002")) {
                            // 重新登录
                            StartActivity.startPage = 1;
                            Intent intent = new Intent(TerminalDetailListActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Catches only what fails while building the parameters or making the call. The
            // callbacks run later, outside this block.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    private void resetList() {
        // The field is null before the first request has been made.
        if (listSubscriber != null)
            listSubscriber.unsubscribe();
        pageNo = 1;
        detailLists.clear();
        // The cleared list is given to the adapter at once, so old rows vanish before page 1 comes
        // back.
        adapter.setData(detailLists);
        requestList();
    }

    @Override
    public void onLoadMore() {
        // Example with pageCount 2: going from 1 to 2 requests page 2. Going from 2 to 3 shows the
        // "加载完成" footer, and loadHandler turns loading off one second later.
        pageNo += 1;
        if (pageCount >= pageNo) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            requestList();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            loadHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    /**
     * Built during construction on the main thread, so its messages run on the main looper where
     * the views can be changed.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);

        }
    };

    @Override
    public void onBackPressed() {
        // The screen is closed through AppManager instead of the default back behaviour.
        AppManager.getInstance().finishActivity(this);
    }

    //防止下层view点击
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
