/*
 * Lists wallet deposit records for a chosen date range, page by page. The range starts as today
 * and changes through the today/week/month tabs or through the result of TimeSelectActivity; both
 * paths write the shared startDate and endDate fields and the date labels. refreshData resets
 * paging and clears the shared walletList, then requestWalletList sends the range and page to
 * NetWorks, appends the decoded rows to that list and passes it to the adapter. Pull-to-refresh,
 * the confirm button and every onResume restart at page one, while load-more advances pageNum
 * until it passes the pageCount from the last reply.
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
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.SelectWalletDepositPageInfo;
import com.pelritra.shangfutong.common.bean.SelectWalletDepositPageInfoData;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.WalletDetailAdapter;
import com.pelritra.shangfutong.ui.view.RefreshLayout;
import com.pelritra.shangfutong.ui.view.TimeView.CalendarCell;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WalletDetailsActivity extends AutoLayoutActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {
    /**
     * Overlays for a failed request and for an empty result; onTouch swallows every touch on both.
     */
    private View error404View, noDataView;
    private ListView listView;
    private RefreshLayout refreshLayout;


    private TextView startDayView, endDayView, startYearView, endYearView,
            daysView, todayView, monthView, weekView;


    /**
     * Bounds of the queried range, both today at first; their toString values become the startDate
     * and endDate request parameters.
     */
    private CalendarCell startDate, endDate;

    /**
     * pageNum is the 1-based page to request next. pageCount holds the total from the latest
     * successful reply and stays 0 until one arrives, so a load-more before then takes the
     * finished branch.
     */
    private int pageNum = 1;
    private int pageCount = 0;

    private WalletDetailAdapter adapter;

    /**
     * Holds every row loaded since the last refresh; refreshData clears it, handleResult appends
     * to it, and it is handed to the adapter after each change.
     */
    private ArrayList<SelectWalletDepositPageInfo> walletList = new ArrayList<SelectWalletDepositPageInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered so onBackPressed and the session-expired branch can finish this screen
        // through AppManager.
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_wallet_details);

        initViews();
    }

    private void initViews() {

        ((TopView) findViewById(R.id.top_view)).setOnclick(this);

        error404View = (View) findViewById(R.id.error_404);
        noDataView = (View) findViewById(R.id.no_data);

        error404View.setOnTouchListener(this);
        noDataView.setOnTouchListener(this);

        refreshLayout = (RefreshLayout) findViewById(R.id.life_circle_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new WalletDetailAdapter(this, walletList);

        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        View moreView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        // ListView wraps the adapter for footer support only if a footer exists when setAdapter
        // runs, and older platform versions refuse footers added later otherwise. Removing it
        // right after setAdapter leaves the list without a visible footer.
        listView.addFooterView(moreView);
        listView.setAdapter(adapter);
        listView.removeFooterView(moreView);

        findViewById(R.id.ok).setOnClickListener(this);//确定

        String date = CommonUtil.formatNow("M月dd日");
        String year = CommonUtil.formatNow("yyyy年");
        startDate = CalendarCell.today();
        endDate = CalendarCell.today();
        startDayView = (TextView) findViewById(R.id.start_day);//开始日
        startDayView.setText(date);
        endDayView = (TextView) findViewById(R.id.end_day);//结束日
        endDayView.setText(date);
        startYearView = (TextView) findViewById(R.id.start_year);//开始年
        startYearView.setText(year);
        endYearView = (TextView) findViewById(R.id.end_year);//结束年
        endYearView.setText(year);
        daysView = (TextView) findViewById(R.id.days);//日期数量
        daysView.setText("1");
        findViewById(R.id.lines).setOnClickListener(this);
        todayView = (TextView) findViewById(R.id.today);//今日按钮
        todayView.setOnClickListener(this);
        monthView = (TextView) findViewById(R.id.month);//本月按钮
        monthView.setOnClickListener(this);
        weekView = (TextView) findViewById(R.id.week);//本周按钮
        weekView.setOnClickListener(this);

        setTabSelected(todayView, true);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.onBackPressed();
                break;
            case R.id.lines:
                // The picker's answer reaches onActivityResult, which runs before onResume, so the
                // fetch in onResume already uses the picked range.
                startActivityForResult(new Intent(this, TimeSelectActivity.class), 101);
                break;
            // Each tab marks itself selected, greys the other two and sets a range that ends
            // today; none of them fetches until onResume or the confirm button.
            case R.id.today:
                setTabSelected(todayView, true);
                setTabSelected(weekView, false);
                setTabSelected(monthView, false);
                setDateRangeByDays(1);
                break;
            case R.id.week:
                setTabSelected(todayView, false);
                setTabSelected(weekView, true);
                setTabSelected(monthView, false);
                setDateRangeByDays(7);
                break;
            case R.id.month:
                setTabSelected(todayView, false);
                setTabSelected(weekView, false);
                setTabSelected(monthView, true);
                setDateRangeByDays(30);
                break;
            case R.id.ok:
                // Restarts at page one with the current range; the spinner is turned on here and
                // cleared in onCompleted or onError.
                refreshData();
                refreshLayout.setRefreshing(true);
                break;
        }
    }

    /**
     * 根据日期的天数设置日期范围
     */
    private void setDateRangeByDays(int days) {
        // Sets a span of the given number of days ending today. For example, days 7 on the 20th
        // starts on the 14th, which is seven days counting today; a one-day span uses today for
        // both ends.
        String currentTime = CommonUtil.formatNow("M月dd日");
        String currentYear = CommonUtil.formatNow("yyyy年");

        if (days == 1) {
            startDate = CalendarCell.today();
            startDayView.setText(currentTime);
            startYearView.setText(currentYear);
        } else {
            startDate = getDateDaysAgo(days);
            startDayView.setText(startDate.getMonth() + "月" + startDate.getDay() + "日");
            startYearView.setText(startDate.getYear() + "年");
        }

        endDate = CalendarCell.today();
        endDayView.setText(currentTime);
        endYearView.setText(currentYear);
        daysView.setText("" + days);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker returns a bundle extra named bundle that carries startDate, endDate and the
        // day count length; the request code is not checked.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getBundleExtra("bundle");
            CalendarCell startDate = (CalendarCell) bundle.get("startDate");
            CalendarCell endDate = (CalendarCell) bundle.get("endDate");
            this.startDate = startDate;
            this.endDate = endDate;
            int length = bundle.getInt("length");

            startDayView.setText(startDate.getMonth() + "月" + startDate.getDay() + "日");
            startYearView.setText(startDate.getYear() + "年");
            endDayView.setText(endDate.getMonth() + "月" + endDate.getDay() + "日");
            endYearView.setText(endDate.getYear() + "年");
            daysView.setText(length + "");

            String currentTime = CommonUtil.formatNow("yyyy-MM-dd");
            // isToday holds only when endDate's string equals today's date written as yyyy-MM-dd.
            boolean isToday = currentTime.equals(endDate.toString());
            // A range ending today with length 1, 7 or 30 highlights the matching tab, so seven
            // days ending today lights the week tab. Other lengths ending today leave the tab
            // colours unchanged, and a range ending on any other day clears all three.
            if (isToday) {
                if (length == 1) {
                    setTabSelected(todayView, true);
                    setTabSelected(weekView, false);
                    setTabSelected(monthView, false);
                } else if (length == 7) {
                    setTabSelected(todayView, false);
                    setTabSelected(weekView, true);
                    setTabSelected(monthView, false);
                } else if (length == 30) {
                    setTabSelected(todayView, false);
                    setTabSelected(weekView, false);
                    setTabSelected(monthView, true);
                }
            } else {
                setTabSelected(todayView, false);
                setTabSelected(weekView, false);
                setTabSelected(monthView, false);
            }
        }
    }

    private void setTabSelected(TextView textView, boolean selected) {
        if (selected) {
            textView.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            textView.setTextColor(getResources().getColor(R.color.life_search_ed));
        }
    }

    /**
     * Moves the day of month back by days - 1 and lets lenient Calendar roll over. On the 3rd with
     * days 7 the field becomes -3, which normalises to the date six days before today in the
     * previous month; the time of day is kept.
     */
    private CalendarCell getDateDaysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days + 1);
        return CalendarCell.from(new Date(calendar.getTimeInMillis()));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on first display and on every return to this screen, so the list is rebuilt from
        // page one each time.
        refreshData();

        refreshLayout.setRefreshing(true);
    }

    /**
     * Returning true consumes each touch on the error and no-data overlays, so views beneath them
     * receive none.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        //除按钮外全部不能点击
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.list:
                break;
        }
    }

    /**
     * Requests one page of ten rows for the current range and pageNum; the subscriber callbacks
     * update the overlays, the loading indicators and the list. Exceptions thrown while building
     * or sending the request are only printed.
     */
    private void requestWalletList() {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("startDate", startDate.toString());
            params.put("endDate", endDate.toString());
            params.put("pageNum", pageNum + "");
            params.put("pageSize", "10");
            NetWorks.SelectWalletDepositPageInfo(params, this, new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleResult((CommonData) o);
                }

                @Override
                public void onCompleted() {
                    // onCompleted and onError both clear whichever of the pull spinner and the
                    // load-more state is active, so neither indicator keeps running after a
                    // request ends.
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
                    // A failed request shows the error overlay; the next reply with code "00"
                    // hides it again.
                    error404View.setVisibility(View.VISIBLE);
                }


                public void handleResult(CommonData object) {
                    // Code "00" marks success. GsonUtil decodes the payload from the data and sign
                    // fields, taking code, message and data joined in that order as its first
                    // argument.
                    if (object.getCode().equals("00")) {//请求成功
                        error404View.setVisibility(View.GONE);
                        SelectWalletDepositPageInfoData pageInfoData = GsonUtil.gsonToObject(object.
                                getCode()
                                + object.getMessage()
                                + object.getData(), object
                                .getData(), object.getSign(), SelectWalletDepositPageInfoData.class);

                        pageCount = Integer.parseInt(pageInfoData.getPageCount());
                        // New rows go after those already loaded, so page 2 appears below page 1;
                        // an empty page leaves the list and the adapter untouched.
                        if (pageInfoData.getList().size() > 0) {
                            List<SelectWalletDepositPageInfo> data = pageInfoData.getList();
                            for (int i = 0; i < data.size(); i++) {
                                walletList.add(data.get(i));
                            }

                            adapter.setData(walletList);
                        }
                    } else {
                        ToastUtil.show(WalletDetailsActivity.this, object.getMessage());
                        // Every failure code shows its message first. Code "03000002" then sets
                        // StartActivity.startPage to 1, opens StartActivity and closes every
                        // activity tracked by AppManager, this one included.
                        if (object.getCode().equals("03000002")) {
                            StartActivity.startPage = 1;
                            Intent intent = new Intent(WalletDetailsActivity.this, StartActivity.class);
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
        refreshData();

    }


    private void refreshData() {
        // Resetting pageNum and clearing walletList before the request keeps rows from an older
        // range or from later pages out of the new first page.
        pageNum = 1;
        walletList.clear();
        adapter.setData(walletList);
        requestWalletList();
    }

    @Override
    public void onLoadMore() {
        // pageNum goes up before the check. With pageCount 3 and pageNum 3 it becomes 4, the test
        // 3 >= 4 fails and the footer reads 加载完成; it stays raised until the next refreshData.
        pageNum++;
        if (pageCount >= pageNum) {
            refreshLayout.setListViewFooterText("正在加载 ...");
            requestWalletList();
        } else {
            refreshLayout.setListViewFooterText("加载完成");
            // Loading ends one second after the finished text is set rather than at once.
            loadingHandler.sendEmptyMessageDelayed(0, 1000);
        }

    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages run on the main looper and may touch the refresh layout.
     */
    private Handler loadingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshLayout.setLoading(false);
        }
    };

    @Override
    public void onBackPressed() {
        // Back, from the key or the top bar, finishes this screen through AppManager instead of
        // running the default handling.
        AppManager.getInstance().finishActivity(this);

    }

}
