/*
 * Lets the user pick a head bank and then one of its branches, limited to the province and city
 * passed in the intent's "bundle" extra, and returns the chosen branch to the calling screen.
 * onCreate reads that region and then asks for head banks. A non-empty answer selects the first
 * head bank and asks for its branches, and a non-empty branch answer selects the first branch.
 * Tapping a head bank or pressing search reruns the branch query for the current head bank with
 * the name typed in the input box. selectedZBank and selectedBank are the shared state read by the
 * queries and the OK button, and code "03000002" in either answer opens StartActivity and calls
 * AppManager.finishAllActivity.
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
import com.pelritra.shangfutong.common.bean.MerchantBank;
import com.pelritra.shangfutong.common.bean.MerchantCity;
import com.pelritra.shangfutong.common.bean.MerchantProvince;
import com.pelritra.shangfutong.common.bean.MerchantZBank;
import com.pelritra.shangfutong.common.util.CommonUtil;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.adapter.MerchantBankAdapter;
import com.pelritra.shangfutong.ui.adapter.MerchantHeadBankAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the top bar and the search view and as the item listener for
 * both lists, dispatching on view id.
 */
public class MerchantBankActivity extends AutoLayoutActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private MerchantHeadBankAdapter zBankAdapter;
    private MerchantBankAdapter bankAdapter;
    /**
     * selectedZBank supplies the typeCode of every branch query; selectedBank is what OK returns,
     * and it is null while no branch row is loaded and after a head bank tap.
     */
    private MerchantZBank selectedZBank;
    private MerchantBank selectedBank;
    /**
     * Set once from the launching intent and never changed, so every branch query uses the same
     * province and city codes.
     */
    private MerchantProvince selectedProvince;
    private MerchantCity selectedCity;
    /**
     * Read at each branch query, so text typed after a search only takes effect at the next query.
     */
    private EditText bankNameInput;
    private List<MerchantZBank> zBankList = new ArrayList<>();
    private List<MerchantBank> bankList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_bank);
        initViews();
        // Runs after initViews, whose adapters, region and input box the handlers and
        // querySubBanks use.
        queryZBanks();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        ListView fatherList = (ListView) findViewById(R.id.father_list);
        ListView sonList = (ListView) findViewById(R.id.son_list);
        fatherList.setOnItemClickListener(this);
        sonList.setOnItemClickListener(this);
        zBankAdapter = new MerchantHeadBankAdapter(this, zBankList, -1);
        bankAdapter = new MerchantBankAdapter(this, bankList, -1);
        fatherList.setAdapter(zBankAdapter);
        sonList.setAdapter(bankAdapter);
        // The caller must send a "bundle" extra holding "merchantProvince" and "merchantCity",
        // because querySubBanks calls getProvinceCode and getCityCode on them.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        selectedProvince = (MerchantProvince) bundle.get("merchantProvince");
        selectedCity = (MerchantCity) bundle.get("merchantCity");
        bankNameInput = (EditText) findViewById(R.id.input_t);
        findViewById(R.id.search_l).setOnClickListener(this);
    }

    private void queryZBanks() {
        Map<String, String> params = new HashMap<>();
        params.put("bankName", "");
        NetWorks.AppBankQuery(params,this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleZBankResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(MerchantBankActivity.this, e.getMessage());
            }

            public void handleZBankResult(CommonData commonData) {
                // Only code "00" is parsed; any other code shows the server message.
                if (commonData.getCode().equals("00")) {
                    // As in the area picker, the first argument joins code, message and data, and
                    // is passed along with the data and the sign.
                    zBankList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantZBank.class);
                    // A null or empty head bank list selects nothing and sends no branch query, so
                    // the search button also does nothing.
                    if (zBankList != null && zBankList.size() != 0) {
                        zBankAdapter.setData(zBankList, 0);
                        selectedZBank = zBankList.get(0);
                        querySubBanks();
                    }
                } else {
                    ToastUtil.show(MerchantBankActivity.this, commonData.getMessage());
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantBankActivity.this,StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    private void querySubBanks() {
        Map<String, String> params = new HashMap<>();
        // All four values are read at send time: typeCode from the current head bank, provinceCode
        // and cityCode from the region passed in, and bankName from the input box.
        params.put("typeCode", selectedZBank.getBankCode());
        params.put("provinceCode", selectedProvince.getProvinceCode());
        params.put("cityCode", selectedCity.getCityCode());
        String bankName = bankNameInput.getText().toString();
        // Text that CommonUtil.isBlank accepts is sent as an empty name; other text is sent as
        // typed, without trimming.
        if (CommonUtil.isBlank(bankName)) {
            params.put("bankName", "");
        } else {
            params.put("bankName", bankName);
        }
        NetWorks.AppSubBankQuery(params,this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleBankResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            // Unlike the head bank query, a failed branch query shows nothing and leaves the
            // current rows and selection as they are.
            @Override
            public void onError(Throwable e) {
            }

            public void handleBankResult(CommonData commonData) {
                if (commonData.getCode().equals("00")) {
                    bankList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantBank.class);
                    // An empty branch result clears the shown rows and the selection, so neither
                    // an old row nor a branch of another head bank can be picked or returned.
                    if (bankList != null && bankList.size() != 0) {
                        bankAdapter.setBanks(bankList, 0);
                        selectedBank = bankList.get(0);
                    } else {
                        // Replacing a null parse result with a fresh list keeps bankList non-null
                        // for the removeAll and get calls in onItemClick.
                        bankList = new ArrayList<>();
                        bankAdapter.setBanks(bankList, -1);
                        selectedBank = null;
                    }
                } else {
                    ToastUtil.show(MerchantBankActivity.this, commonData.getMessage());
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantBankActivity.this,StartActivity.class);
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
                // Both selections must be set; otherwise finish runs with no result set, which
                // Android reports to the caller as RESULT_CANCELED.
                if (selectedBank != null && selectedZBank != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("merchantBank", selectedBank);
                    // Only the branch goes into the bundle, under "merchantBank", with type "2";
                    // the head bank is not returned.
                    intent.putExtra("type", "2");
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.search_l:
                // Search reruns the branch query for the current head bank with the typed name;
                // before a head bank is known there is nothing to search.
                if (selectedZBank != null) {
                    querySubBanks();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.father_list) {
            // Set before querySubBanks, which reads this head bank's code for typeCode.
            selectedZBank = zBankList.get(position);
            zBankAdapter.setSelectedPosition(position);
            // Clears the shown branches and the chosen one before the new query so stale rows
            // vanish even if the request fails or returns nothing.
            bankList.removeAll(bankList);
            selectedBank = null;
            // removeAll(bankList) emptied the existing list object in place, so the adapter is
            // handed that same, now empty, list with index -1.
            bankAdapter.setBanks(bankList, -1);
            querySubBanks();
        } else if (parent.getId() == R.id.son_list) {
            // A branch tap only moves the selection; it sends no request.
            selectedBank = bankList.get(position);
            bankAdapter.setSelectedIndex(position);
        }
    }
}
