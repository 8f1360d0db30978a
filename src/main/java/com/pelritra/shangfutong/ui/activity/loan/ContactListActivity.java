/*
 * Shows the contract list and fetches it again from the server on every resume and on each
 * pull-to-refresh. reloadContacts resets the page index and empties the list, then calls
 * requestContacts. That request's success callback replaces the whole list and shows or hides the
 * empty view. Load-more sends another request only while pageIndex stays within maxPage. Otherwise
 * it changes the footer text and lets ContactHandler end the loading state a second later. The
 * refresh and loading indicators are switched off in both the completion and the error callbacks.
 */
package com.pelritra.shangfutong.ui.activity.loan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.BaseLayoutActivity;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.ContactInfoBean;
import com.pelritra.shangfutong.mvp.NetCallback;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.ContactListAdapter;
import com.pelritra.shangfutong.ui.view.RefreshLayout;
import com.pelritra.shangfutong.ui.view.TopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 合同列表
 */
public class ContactListActivity extends BaseLayoutActivity implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {

    private TopView topView;
    private RefreshLayout refreshLayout;
    private ListView listView;
    private View emptyView;

    private ContactListAdapter adapter;
    /**
     * Page counter for load-more; each reload sets it back to 1 and onLoadMore raises it.
     */
    private int pageIndex = 1;
    /**
     * Upper bound that onLoadMore compares pageIndex against; it starts at 0.
     */
    private int maxPage = 0;
    /**
     * The adapter gets this list when it is created. The success callback later swaps in a new
     * list object and hands that to the adapter through setData.
     */
    private List<ContactInfoBean> contactList = new ArrayList<>();
    /**
     * Receives the delayed message from onLoadMore that ends the loading state.
     */
    private Handler handler = new ContactHandler(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normal_list);
        initView();
    }

    private void initView(){
        topView = (TopView) findViewById(R.id.top_view);
        topView.bindActivity(this, true);
        refreshLayout = (RefreshLayout) findViewById(R.id.list_refresh);
        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.no_data);
        refreshLayout.setColorSchemeResources( R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new ContactListAdapter(getApplicationContext(), contactList);
        // footer is attached before setAdapter and removed right after, so the list supports footers later
        View listFooterView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(listFooterView);
        listView.setAdapter(adapter);
        listView.removeFooterView(listFooterView);
        listView.setOnItemClickListener((parent, view, position, id) -> onContactClick(parent, view, position, id));
    }

    private void onContactClick(AdapterView<?> parent, View view, int position, long id){
        // The second test skips a click whose position equals the item count, which is where a
        // footer row would sit after the last contact.
        if (position >= 0 && position != contactList.size()) {
            // Status "7" opens the result page with status "4" and the contract's remark instead
            // of the detail page. equals is called on the status, so it has to be non-null.
            if(contactList.get(position).getContractUniqueStatus().equals("7")) {
                startActivity(new Intent(ContactListActivity.this, ResultInfoActivity.class).putExtra("status", "4").putExtra("remark", contactList.get(position).getContractUniqueRemark()));
            } else {
                startActivity(new Intent(ContactListActivity.this, LoanContactDetailActivity.class).putExtra("contactbean", contactList.get(position)));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on first launch, since onResume follows onCreate, so the list is fetched fresh
        // whenever the screen comes back to the foreground.
        reloadContacts();
    }

    private void reloadContacts() {
        // Clearing before the request keeps old rows from showing while the reload is in flight.
        pageIndex = 1;
        contactList.clear();
        adapter.setData(contactList);
        requestContacts();
    }

    private void requestContacts() {
        // The request passes null parameters, so neither pageIndex nor any filter reaches the
        // server.
        addSubscription(NetWorks.QueryLoanContractList(null, new NetCallback<CommonData>() {
            @Override
            public void onComplete() {
                // Both flags are checked so that one callback can end either a pull-to-refresh or
                // a load-more.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if(refreshLayout.isLoading()) {
                    refreshLayout.setLoading(false);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if(refreshLayout.isLoading()) {
                    refreshLayout.setLoading(false);
                }
            }

            @Override
            public void onSuccess(CommonData t) {
                // Any code other than "00" leaves the list and the empty view as they were.
                if (t.getCode().equals("00")) {
                    List<ContactInfoBean> list = GsonUtil.gsonToObjectList(t, ContactInfoBean.class);
                    // A null parse result becomes an empty list, so the size check below takes the
                    // empty-view branch.
                    contactList = list != null ? list : new ArrayList<>();
                    if (contactList != null && contactList.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        adapter.setData(contactList);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }
    @Override
    public void onRefresh() {
        reloadContacts();
    }

    @Override
    public void onLoadMore() {
        // Example: after a reload pageIndex goes from 1 to 2, so another request is sent only when
        // maxPage is 2 or more.
        pageIndex++;
        if (maxPage >= pageIndex) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            requestContacts();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            // The footer keeps its finished text for one second before ContactHandler ends the
            // loading state.
            handler.sendEmptyMessageDelayed(0, 1000);
        }
    }
    private void setLoadingMore(boolean loading) {
        refreshLayout.setLoading(loading);
    }
    /**
     * Holds the activity only through a weak reference, so a message still queued after the screen
     * closes does nothing once the activity has been collected.
     */
    private static class ContactHandler extends Handler {

        private WeakReference<ContactListActivity> activityRef;

        public ContactHandler(ContactListActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ContactListActivity activity = activityRef.get();
            if (activity != null) {
                activity.setLoadingMore(false);
            }
        }
    }
}
