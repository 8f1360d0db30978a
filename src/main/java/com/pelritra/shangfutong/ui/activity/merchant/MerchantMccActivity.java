/*
 * Lets the user pick a parent MCC and then one of its sub-MCCs, optionally narrowed by a typed
 * name, and returns the chosen sub-MCC to the calling screen. onCreate sends the parent query. A
 * non-empty answer selects the first parent and asks for its sub-MCCs, and that answer in turn
 * selects its first row. Tapping a parent or pressing search reruns the sub-MCC query for
 * selectedZMcc with the current input text. Code "03000002" in either answer opens StartActivity
 * and calls AppManager.finishAllActivity.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantMCC;
import com.pelritra.shangfutong.common.bean.MerchantZMCC;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.adapter.MccAdapter;
import com.pelritra.shangfutong.ui.adapter.MerchantMccAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to the top bar, the search view and both lists, dispatching on view id.
 */
public class MerchantMccActivity extends AutoLayoutActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private MerchantMccAdapter zMccAdapter;
    private MccAdapter mccAdapter;
    /**
     * selectedZMcc supplies pMcc for every sub-MCC query; selectedMcc is what OK returns, and it
     * is null until a sub-MCC row loads or is tapped and again after an empty answer.
     */
    private MerchantZMCC selectedZMcc;
    private MerchantMCC selectedMcc;
    /**
     * Read at each sub-MCC query, so typed text takes effect at the next search or parent tap.
     */
    private EditText mccNameInput;
    private List<MerchantZMCC> zMccList = new ArrayList<>();
    private List<MerchantMCC> mccList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_mcc);
        initViews();
        initViews();
        queryZMcc();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        ListView fatherList = (ListView) findViewById(R.id.father_list);
        ListView sonList = (ListView) findViewById(R.id.son_list);
        fatherList.setOnItemClickListener(this);
        sonList.setOnItemClickListener(this);
        // As in the other pickers, the last argument is -1 for an empty list with nothing chosen,
        // and later 0 when the first loaded row is selected.
        zMccAdapter = new MerchantMccAdapter(this, zMccList, -1);
        mccAdapter = new MccAdapter(this, mccList, -1);
        fatherList.setAdapter(zMccAdapter);
        sonList.setAdapter(mccAdapter);
        mccNameInput = (EditText) findViewById(R.id.input_t);
        findViewById(R.id.search_l).setOnClickListener(this);
    }

    private void queryZMcc() {
        // The parent query passes no parameter map, and its errors are not shown.
        NetWorks.AppMccQuery(null,this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleZMccResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            public void handleZMccResult(CommonData commonData) {
                // Only code "00" is parsed, with code, message and data joined for GsonUtil
                // alongside the data and the sign; any other code shows the server message.
                if (commonData.getCode().equals("00")) {
                    zMccList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantZMCC.class);
                    // A null or empty parent list selects nothing and sends no sub-MCC query, so
                    // the search button also does nothing.
                    if (zMccList != null && zMccList.size() != 0) {
                        zMccAdapter.setData(zMccList, 0);
                        selectedZMcc = zMccList.get(0);
                        querySubMcc();
                    }
                } else {
                    ToastUtil.show(MerchantMccActivity.this, commonData.getMessage());
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantMccActivity.this,StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    private void querySubMcc() {
        Map<String, String> params = new HashMap<>();
        // Reads the parent's MCC at send time, so it must follow the assignment of selectedZMcc.
        params.put("pMcc", selectedZMcc.getMcc());
        String mccName = mccNameInput.getText().toString();
        // Text that CommonUtil.isBlank accepts is sent as an empty name; other text is sent as
        // typed, without trimming.
        if (CommonUtil.isBlank(mccName)) {
            params.put("mccName", "");
        } else {
            params.put("mccName", mccName);
        }
        NetWorks.AppSubMccQuery(params,this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleMccResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            // A failed sub-MCC query shows nothing and leaves the shown rows and selectedMcc
            // unchanged.
            @Override
            public void onError(Throwable e) {
            }

            public void handleMccResult(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    mccList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantMCC.class);
                    // An empty sub-MCC result clears the shown rows and the selection, so no old
                    // row of another parent stays to be tapped or returned.
                    if (mccList != null && mccList.size() != 0) {
                        mccAdapter.setMccs(mccList, 0);
                        selectedMcc = mccList.get(0);
                    } else {
                        // A null parse result is swapped for a fresh list so that the get call in
                        // onItemClick reads a non-null mccList.
                        mccList = new ArrayList<>();
                        mccAdapter.setMccs(mccList, -1);
                        selectedMcc = null;
                    }
                } else {
                    ToastUtil.show(MerchantMccActivity.this, commonData.getMessage());
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantMccActivity.this,StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.ok_submit:
                // Only the sub-MCC must be set, unlike the bank picker, which also checks its head
                // bank; without one, finish runs with no result and the caller gets
                // RESULT_CANCELED.
                if (selectedMcc != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("merchantMCC", selectedMcc);
                    // Type "3" marks this result as the MCC picker's, beside "1" for areas and "2"
                    // for banks.
                    intent.putExtra("type", "3");
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.search_l:
                // Search reruns the sub-MCC query for the current parent with the typed name;
                // before a parent is known there is nothing to search.
                if (selectedZMcc != null) {
                    querySubMcc();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.father_list) {
            zMccAdapter.setSelectedPosition(position);
            // Unlike the bank picker, the old sub-MCC rows stay visible until the new query
            // returns a list.
            selectedZMcc = zMccList.get(position);
            // selectedMcc is left as it is here; it changes only when this query's answer arrives
            // or a sub-MCC row is tapped.
            querySubMcc();
        } else if (parent.getId() == R.id.son_list) {
            // A sub-MCC tap only moves the selection; no request is sent.
            selectedMcc = mccList.get(position);
            mccAdapter.setSelectedIndex(position);
        }
    }
}
