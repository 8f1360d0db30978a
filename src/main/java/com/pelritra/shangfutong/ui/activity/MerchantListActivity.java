/*
 * Shows a paged, searchable list of merchants with pull-to-refresh and load-more, and opens a
 * detail screen for a tapped row. Each reload cancels the pending request, resets pageNo to 1,
 * empties the shared merchantList and asks for page one again. Load-more raises pageNo and
 * requests that page only while it does not pass pageCount, which each successful reply sets.
 * Replies append rows to merchantList, the same list the adapter holds, and both the completion
 * and error callbacks stop the refresh and load indicators. A reply code of 03000002 sends the
 * user to StartActivity and closes all screens.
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
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantList;
import com.pelritra.shangfutong.common.bean.MerchantListData;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.MerchantListAdapter;
import com.pelritra.shangfutong.ui.view.RefreshLayout;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantListActivity extends AutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {
	private RefreshLayout refreshLayout;
	private View errorView;
	private View noDataView;
	/**
	 * Page to ask for next, starting at 1 and sent as pageNo in each request.
	 */
	private int pageNo = 1;
	/**
	 * Total pages from the last successful reply; it stays 0 until one arrives, so a load-more
	 * before then makes pageNo 2, finds 0 >= 2 false and fetches nothing.
	 */
	private int pageCount = 0;
	/**
	 * Rows shown by the adapter; replies append to it and reloadList empties it.
	 */
	private ArrayList<MerchantList> merchantList = new ArrayList<MerchantList>();
	/**
	 * The request still on its way; reloadList drops it, so its rows are not added to the cleared
	 * list.
	 */
	private Subscriber listSubscriber;

	private MerchantListAdapter adapter;
	private ListView listView;
	private EditText searchInput;

	/**
	 * Hides the load-more indicator one second after onLoadMore finds no more pages, so the done
	 * text stays visible for that second.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			refreshLayout.setLoading(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_merchant_list);

		initViews();
	}

	private void initViews() {
		TopView topView = (TopView) findViewById(R.id.top_view);
		topView.setOnclick(this);
		errorView = findViewById(R.id.error_404);
		noDataView = findViewById(R.id.no_data);
		// Both views consume every touch, because onTouch returns true, so touches on them go no
		// further.
		errorView.setOnTouchListener(this);
		noDataView.setOnTouchListener(this);

		refreshLayout = (RefreshLayout) findViewById(R.id.life_circle_list_refresh);
		refreshLayout.setColorSchemeResources(R.color.title_bg_c);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
		// The adapter is built on merchantList itself, and later calls pass it the same list
		// again.
		adapter = new MerchantListAdapter(MerchantListActivity.this, merchantList);
		listView = (ListView) findViewById(R.id.list);
		// a footer is added before setAdapter so that footers can be shown later
		View footer = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
		listView.addFooterView(footer);
		listView.setAdapter(adapter);
		// Removed at once, so the list starts with no footer.
		listView.removeFooterView(footer);
		listView.setOnItemClickListener(this);

		searchInput = (EditText) findViewById(R.id.input_t);
		findViewById(R.id.search_l).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.search_l:
			// Search reloads from page one with the current keyword and shows the refresh spinner.
			reloadList();
			refreshLayout.setRefreshing(true);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the screen, so the list is rebuilt from page one each time it
		// becomes visible.
		reloadList();
		refreshLayout.setRefreshing(true);
	}

	private void requestMerchantList() {
		try {
			final Map<String, String> params = new HashMap<String, String>();
			String keyword = searchInput.getText().toString();
			// A keyword that CommonUtil.isBlank rejects is sent as an empty string instead of its
			// raw text.
			if(CommonUtil.isBlank(keyword)) {
				params.put("serchMerch", "");
			} else {
				params.put("serchMerch", keyword);
			}
			params.put("pageNo", pageNo + "");
			// Ten rows per page.
			params.put("pageSize", "10");
			// The subscriber is kept in listSubscriber so reloadList can unsubscribe it.
			NetWorks.AppMerchantList(params, this, listSubscriber = new Subscriber() {
				@Override
				public void onCompleted() {
					if (refreshLayout.isRefreshing())
						refreshLayout.setRefreshing(false);
					if (refreshLayout.isLoading())
						refreshLayout.setLoading(false);
				}

				@Override
				public void onError(Throwable e) {
					if (refreshLayout.isRefreshing())
						refreshLayout.setRefreshing(false);
					if (refreshLayout.isLoading())
						refreshLayout.setLoading(false);
					// The failed page is asked for again by the next load-more.
					if (pageNo > 1)
						pageNo--;
					ToastUtil.show(MerchantListActivity.this, "网络异常");
				}

				@Override
				public void onNext(Object t) {
					handleResult((CommonData) t);
				}

				public void handleResult(CommonData commonData) {
					if (commonData.getCode().equals("00")) {
						// Code, message and data are joined into one string, which
						// GsonUtil.gsonToObject gets together with the data and the sign to build
						// MerchantListData.
						String allData = commonData.getCode() + commonData.getMessage() + commonData.getData();
						MerchantListData merchantListData = GsonUtil.gsonToObject(allData, commonData.getData(),
								commonData.getSign(), MerchantListData.class);
						// pageCount is replaced on every successful reply; a non-numeric value
						// makes parseInt throw NumberFormatException here.
						pageCount = Integer.parseInt(merchantListData.getPageCount());
						// An empty page leaves the list and the adapter untouched.
						if (merchantListData.getRecordList().size() > 0) {
							List<MerchantList> tempData = merchantListData.getRecordList();
							for (int i = 0; i < tempData.size(); i++) {
								merchantList.add(tempData.get(i));
							}
							adapter.setMerchants(merchantList);
						}
					} else {
						ToastUtil.show(MerchantListActivity.this, commonData.getMessage());
						if(commonData.getCode().equals("03000002")) {
			    		    Intent intent;
			    		    StartActivity.startPage = 1;
							intent = new Intent(MerchantListActivity.this, StartActivity.class);
							startActivity(intent);
							AppManager.getInstance().finishAllActivity();
			    		}
					}
				}
			});
		} catch (Exception e) {
			// Exceptions thrown while building or sending the request are only printed, and
			// neither callback runs for them.
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		reloadList();
	}

	private void reloadList() {
		if (listSubscriber != null)
			listSubscriber.unsubscribe();
		pageNo = 1;
		merchantList.clear();
		// The adapter is updated at once, so the emptied list shows before the new reply arrives.
		adapter.setMerchants(merchantList);
		requestMerchantList();
	}

	@Override
	public void onLoadMore() {
		// pageNo is raised even when no request follows (a failed request lowers it again); with
		// pageCount 3, after page 3 has loaded it becomes 4, and the next reload sets it back to 1.
		pageNo++;
		if (pageCount >= pageNo) {
			refreshLayout.setListViewFooterText("正在加载 ...");
			requestMerchantList();
		} else {
			refreshLayout.setListViewFooterText("加载完成");
			// Message 0, posted after 1000 ms, lets the handler hide the loading footer.
			handler.sendEmptyMessageDelayed(0, 1000);
		}
	}

	@Override
	public void onBackPressed() {
		AppManager.getInstance().finishActivity(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes the event for errorView and noDataView.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions at or past the end of merchantList, such as an extra footer row, are ignored.
		if(merchantList.size() > position) {
			MerchantList m = merchantList.get(position);
			Intent intent = new Intent(this, TerminalDetailListActivity.class);
			// Passes the tapped row under the key merchantList.
			intent.putExtra("merchantList", m);
			this.startActivity(intent);
		}
	}
}
