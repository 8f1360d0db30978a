/*
 * Lets the user pick a bank type and then one of its branches in a city the caller supplies, and
 * hands both back. onCreate reads that city from the intent and requests all bank types. The first
 * type returned is highlighted, and its branches are requested with the city's area code. A type
 * tap clears the branches and requests them again. A branch tap only changes the chosen branch.
 * The chosen type, chosen branch, city and both lists are fields shared by the network callbacks
 * and the tap handlers, and OK returns type and branch together.
 */
package com.pelritra.shangfutong.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.BankTypeListAll;
import com.pelritra.shangfutong.common.bean.BankTypeListAllList;
import com.pelritra.shangfutong.common.bean.CityListAll;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.SubBank;
import com.pelritra.shangfutong.common.bean.SubBankList;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.BankTypeAdapter;
import com.pelritra.shangfutong.ui.adapter.SubBankAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the listener for both title-bar buttons and both lists, and tells them apart by view
 * id.
 */
public class SelectedBankActivity extends AutoLayoutActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
    private BankTypeAdapter bankTypeAdapter;
    private SubBankAdapter subBankAdapter;
    private BankTypeListAll selectedBankType;
    private SubBank selectedSubBank;
    /**
     * Read once in initViews and never changed. Its area code goes into every branch request
     * together with the chosen type's code.
     */
    private CityListAll selectedCity;
    private List<BankTypeListAll> bankTypeList = new ArrayList<>();
    private List<SubBank> subBankList = new ArrayList<>();
    /**
     * The branch request still on its way; a newer one drops it, so the branches of an earlier
     * bank type do not arrive under the chosen one.
     */
    private Subscriber subBankSubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_bank);
        initViews();
        loadBankTypes();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        ListView listView = (ListView) findViewById(R.id.father_list);
        ListView sonListView = (ListView) findViewById(R.id.son_list);
        listView.setOnItemClickListener(this);
        sonListView.setOnItemClickListener(this);
        // Both adapters start on the empty lists with -1 as the selected position, the value
        // onItemClick also passes after emptying the branches.
        bankTypeAdapter = new BankTypeAdapter(this,bankTypeList,-1);
        subBankAdapter = new SubBankAdapter(this,subBankList,-1);
        listView.setAdapter(bankTypeAdapter);
        sonListView.setAdapter(subBankAdapter);
        // The starting intent must carry a "bundle" extra holding a CityListAll under
        // "selectedCity", because loadSubBanks reads its area code.
        selectedCity = (CityListAll) getIntent().getBundleExtra("bundle").get("selectedCity");
    }

    private void loadBankTypes(){
        // Requests every bank type with no parameters. A failure only shows a toast, leaving both
        // lists empty and OK returning nothing.
        NetWorks.BankTypeListAll(null, this, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(SelectedBankActivity.this, "网络异常");
            }

            @Override
            public void onNext(Object o) {
                handleBankTypeResponse((CommonData)o);
            }

            public void handleBankTypeResponse(CommonData result) {
                // For code "00", GsonUtil receives the code, message and data joined into one
                // string, then the data and the sign, and returns the bank-type wrapper.
                if(result.getCode().equals("00")){
                    BankTypeListAllList bankTypeListAllList = GsonUtil.gsonToObject(
                            result.getCode() + result.getMessage() + result.getData(),
                            result.getData(),
                            result.getSign(),
                            BankTypeListAllList.class);
                    bankTypeList = bankTypeListAllList.getBankList();
                    // A non-empty list highlights row 0, makes it the chosen type and chains into
                    // loadSubBanks; an empty or null list leaves nothing chosen.
                    if(bankTypeList!=null && bankTypeList.size()!=0) {
                        bankTypeAdapter.setBankTypes(bankTypeList,0);
                        selectedBankType = bankTypeList.get(0);
                        loadSubBanks();
                    }
                } else {
                    ToastUtil.show(SelectedBankActivity.this, result.getMessage());
                    // Any other code is shown as a toast. 03000002 also sets
                    // StartActivity.startPage to 1, opens StartActivity and closes every tracked
                    // activity.
                    if (result.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(SelectedBankActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }

        });
    }

    /**
     * Needs selectedBankType and selectedCity. Sends bankCode from the type's typeCode and
     * cityCode from the city, and replaces any earlier subscriber before storing the new one.
     */
    private void loadSubBanks(){
        Map<String, String> map = new HashMap<>();
        map.put("bankCode", selectedBankType.getTypeCode());
        map.put("cityCode", selectedCity.getCityAreaCode());
        if (subBankSubscriber != null) {
            subBankSubscriber.unsubscribe();
        }
        NetWorks.SubBankList(map, this, subBankSubscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(SelectedBankActivity.this, "网络异常");
            }

            @Override
            public void onNext(Object o) {
                handleSubBankResponse((CommonData)o);
            }

            public void handleSubBankResponse(CommonData result) {
                if(result.getCode().equals("00")){
                    // This local shares the field's name, so the lines below write the field
                    // through SelectedBankActivity.this.
                    SubBankList subBankList = GsonUtil.gsonToObject(
                            result.getCode() + result.getMessage() + result.getData(),
                            result.getData(),
                            result.getSign(),
                            SubBankList.class);
                    // A null or empty result leaves no branch chosen and an empty list to tap.
                    SelectedBankActivity.this.subBankList = subBankList.getBankSubList();
                    if(SelectedBankActivity.this.subBankList!=null && SelectedBankActivity.this.subBankList.size()!=0) {
                        // For example, two branches highlight index 0 and make it selectedSubBank,
                        // so OK works without a branch tap.
                        subBankAdapter.setSubBanks(SelectedBankActivity.this.subBankList,0);
                        selectedSubBank = SelectedBankActivity.this.subBankList.get(0);
                    } else {
                        SelectedBankActivity.this.subBankList = new ArrayList<>();
                    }
                } else {
                    ToastUtil.show(SelectedBankActivity.this, result.getMessage());
                    if (result.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(SelectedBankActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ok_submit:
                // Without both a type and a branch, the screen finishes with no result, which the
                // caller sees as RESULT_CANCELED. Otherwise the caller gets type "2" and a
                // "bundle" keyed selectedBankType and selectedSubBank.
                if(selectedSubBank!=null && selectedBankType!=null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedBankType", selectedBankType);
                    bundle.putSerializable("selectedSubBank", selectedSubBank);
                    intent.putExtra("type", "2");
                    intent.putExtra("bundle", bundle);
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.father_list){
            selectedBankType = bankTypeList.get(position);
            bankTypeAdapter.setSelectedIndex(position);
            // Empties the list currently held in the field in place, then hands that list to the
            // adapter with -1 so no branch of the old type stays tappable.
            subBankList.removeAll(subBankList);
            subBankAdapter.setSubBanks(subBankList,-1);
            // The branch of the previous type is no longer chosen, so OK before the response (or
            // with a type that has no branches) returns no branch of another type.
            selectedSubBank = null;
            loadSubBanks();
        }else if(parent.getId() == R.id.son_list){
            // The position indexes subBankList, the list the adapter was last given.
            selectedSubBank = subBankList.get(position);
            subBankAdapter.setSelectedIndex(position);
        }
    }
}
