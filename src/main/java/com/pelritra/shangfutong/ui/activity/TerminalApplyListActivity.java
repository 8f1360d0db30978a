/*
 * Shows a searchable, paged list of terminal application records loaded from the server, and opens
 * TerminalApplyActivity for the tapped row. onResume, the search button and pull-to-refresh all go
 * through resetList. resetList drops any request still running, goes back to page 1, empties
 * terminalApplyLists and asks for that page again. onLoadMore moves pageNo forward and asks for
 * the next page only while the pageCount from the last answer allows it. Each successful answer is
 * decoded by GsonUtil and appended to terminalApplyLists. The adapter shares that list with this
 * activity and displays it.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.TerminalApplyList;
import com.pelritra.shangfutong.common.bean.TerminalApplyListData;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.TerminalApplyAdapter;
import com.pelritra.shangfutong.ui.view.RefreshLayout;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TerminalApplyListActivity extends AutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {

    private RefreshLayout refreshLayout;
    private View errorView, noDataView;
    private ListView listView;
    private TerminalApplyAdapter adapter;
    private EditText searchInput;

    /**
     * The 1-based page the next request asks for. onLoadMore raises it before checking it against
     * pageCount, and onError lowers it again when a page after the first fails.
     */
    private int pageNo = 1;
    /**
     * The total number of pages from the most recent successful answer. It stays 0 until the first
     * answer arrives, so a load-more before then turns pageNo 1 into 2, fails the 0 >= 2 check and
     * only shows the finished footer.
     */
    private int pageCount = 0;

    /**
     * The request still on its way; resetList drops it, so its rows are not added to the cleared
     * list.
     */
    private Subscriber listSubscriber;

    /**
     * The one list behind the adapter, which gets it at construction and again through setData.
     * Rows from each page are appended in the order the pages arrive, and row clicks index into it
     * directly.
     */
    private ArrayList<TerminalApplyList> terminalApplyLists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with AppManager so that its finishActivity and finishAllActivity calls can
        // close this screen, including on the re-login path.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_terminal_apply_list);
        initViews();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);

        errorView = findViewById(R.id.error_404);
        noDataView = findViewById(R.id.no_data);
        // Both overlay views consume every touch through onTouch, so taps never reach the list
        // underneath them.
        errorView.setOnTouchListener(this);
        noDataView.setOnTouchListener(this);
        refreshLayout = (RefreshLayout) findViewById(R.id.life_circle_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new TerminalApplyAdapter(this, terminalApplyLists);
        listView = (ListView) findViewById(R.id.list);
        // On ListView before API 19, footers can only be added before setAdapter. Adding one first
        // makes the list wrap the adapter, so a footer can be attached later even though this one
        // is removed straight away.
        View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer,null, false);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.removeFooterView(footerView);
        listView.setOnItemClickListener(this);

        searchInput = (EditText) findViewById(R.id.input_t);
        findViewById(R.id.search_l).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.search_l:
                // Restarts from page 1 using whatever is in the search box. The spinner is turned
                // on by hand because resetList has already sent the request.
                resetList();
                refreshLayout.setRefreshing(true);
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every time the screen comes back to the front, the list is rebuilt from page 1, so
        // returning from TerminalApplyActivity shows fresh data.
        resetList();
        refreshLayout.setRefreshing(true);
    }

    private void requestList() {

        try {
            Map<String, String> params = new HashMap<>();
            String input = searchInput.getText().toString();
            // A blank search box is sent as an empty string, so the search key is present in every
            // request.
            if (CommonUtil.isBlank(input)) {
                params.put("serchTerm", "");
            } else {
                params.put("serchTerm", input);
            }
            params.put("pageNo", "" + pageNo);
            // Pages are always requested 10 rows at a time.
            params.put("pageSize", "10");
            // The subscriber is stored before the request goes out, so a later resetList can
            // unsubscribe it.
            NetWorks.AppTerminalApplyList(params, this, listSubscriber = new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((CommonData) o);
                }

                @Override
                public void onCompleted() {
                    // Both indicators are checked because the request may have started from a
                    // pull-to-refresh or from a load-more.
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
                    // Example: a load-more sets pageNo to 3 and that request fails; pageNo drops
                    // back to 2, so the next load-more asks for page 3 again.
                    ToastUtil.show(TerminalApplyListActivity.this, "网络异常");
                }

                public void handleResult(CommonData data) {
                    String code = data.getCode();
                    // Any code other than "00" shows the server's message as a toast and adds no
                    // rows.
                    if (code.equals("00")) { // 请求成功
                        TerminalApplyListData terminalApplyListData = GsonUtil.gsonToObject(data.getCode() + data.getMessage() + data.getData(), data.getData(), data.getSign(), TerminalApplyListData.class);
                        // pageCount is overwritten by every answer, so the latest page decides
                        // whether load-more keeps requesting.
                        pageCount = Integer.parseInt(terminalApplyListData.getPageCount());
                        // An empty page leaves both the list and the adapter as they were.
                        if (terminalApplyListData.getRecordList().size() > 0) {
                            List<TerminalApplyList> recordList = terminalApplyListData.getRecordList();
                            for (int i = 0; i < recordList.size(); i++) {
                                terminalApplyLists.add(recordList.get(i));
                            }
                            // The same list object is handed back to the adapter so that it
                            // redraws with the appended rows.
                            adapter.setData(terminalApplyLists);
                        }

                    } else {

                        ToastUtil.show(TerminalApplyListActivity.this, data.getMessage());
                        // This code sends the user back to log in. StartActivity.startPage is set
                        // to 1, StartActivity is started, and AppManager's finishAllActivity
                        // closes the tracked activities, this one among them.
                        if (code.equals("03000002")) {
                            // 重新登录
                            StartActivity.startPage = 1;
                            Intent intent = new Intent(TerminalApplyListActivity.this, StartActivity.class);
                            startActivity(intent);
                            AppManager.getInstance().finishAllActivity();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Only exceptions thrown while building the parameters and making the call are caught
            // here. The callbacks run later, outside this try block.
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        resetList();
    }

    private void resetList() {
        // On the very first call there is no earlier request, so there is nothing to unsubscribe.
        if (listSubscriber != null)
            listSubscriber.unsubscribe();
        pageNo = 1;
        terminalApplyLists.clear();
        // The emptied list is pushed to the adapter at once, so old rows disappear before the new
        // page arrives.
        adapter.setData(terminalApplyLists);
        requestList();
    }

    @Override
    public void onLoadMore() {
        // Example with pageCount 3: going from 2 to 3 passes the check and requests page 3. Going
        // from 3 to 4 fails it, shows the "加载完成" footer and lets loadHandler clear the loading
        // state one second later.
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
     * Created with no argument while the activity is being constructed, so it runs on the main
     * thread's looper and can touch the views.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);

        }
    };

    @Override
    public void onBackPressed() {
        // Closes the screen through AppManager, which registered it in onCreate, rather than
        // through the default back handling.
        AppManager.getInstance().finishActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, TerminalApplyActivity.class);
        // Passes on the merchantList extra received from the caller without changing it.
        intent.putExtra("merchantList", getIntent().getSerializableExtra("merchantList"));
        // The position maps straight onto terminalApplyLists because the list has no header views.
        intent.putExtra("termId", terminalApplyLists.get(position).getTermId());
        startActivity(intent);
    }
    //防止下层view点击
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
