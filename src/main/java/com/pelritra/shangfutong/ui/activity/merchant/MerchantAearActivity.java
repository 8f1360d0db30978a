/*
 * Lets the user pick a province, then a city, then a county from three linked lists, and hands the
 * choice back to the calling screen. Loading cascades: onCreate asks for provinces, and each
 * non-empty province answer selects its first row and asks for that province's cities. Each
 * non-empty city answer then selects its first row and asks for that city's counties, so one
 * screen load can send up to three requests in turn. The selected* fields are the shared state:
 * clicks and answers both set them, the city and county handlers compare them with the value
 * captured when the request went out, and the OK button reads all three. If any answer carries
 * code "03000002", the screen opens StartActivity and calls AppManager.finishAllActivity.
 */
package com.pelritra.shangfutong.ui.activity.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import rx.Subscriber;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.base.AppManager;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.MerchantAear;
import com.pelritra.shangfutong.common.bean.MerchantCity;
import com.pelritra.shangfutong.common.bean.MerchantProvince;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.activity.StartActivity;
import com.pelritra.shangfutong.ui.adapter.CountyAdapter;
import com.pelritra.shangfutong.ui.adapter.MerchantCityAdapter;
import com.pelritra.shangfutong.ui.adapter.MerchantProvinceAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for the top bar's buttons and as the item listener for all three
 * lists; both callbacks tell their sources apart by view id.
 */
public class MerchantAearActivity extends AutoLayoutActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Each adapter is handed its list field again whenever that field is reassigned, so a tapped
     * position in onItemClick indexes the same list that was last given to the adapter.
     */
    private MerchantProvinceAdapter provinceAdapter;
    private MerchantCityAdapter cityAdapter;
    private CountyAdapter areaAdapter;
    /**
     * Each is null until the first row of its level loads or a row is tapped, and is reset to null
     * when a higher level is tapped; OK returns a result only when all three are non-null.
     */
    private MerchantProvince selectedProvince;
    private MerchantCity selectedCity;
    private MerchantAear selectedArea;
    private List<MerchantProvince> provinceList = new ArrayList<>();
    private List<MerchantCity> cityList = new ArrayList<>();
    private List<MerchantAear> areaList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
        setContentView(R.layout.activity_merchant_aear);
        initViews();
        // Runs after initViews because the answer handlers write into the adapters created there.
        queryProvinces();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        ListView fatherList = (ListView) findViewById(R.id.father_list);
        ListView sonList = (ListView) findViewById(R.id.son_list);
        ListView areaListView = (ListView) findViewById(R.id.area_list);
        fatherList.setOnItemClickListener(this);
        sonList.setOnItemClickListener(this);
        areaListView.setOnItemClickListener(this);
        // The last argument follows the same pattern as the later setData, setCities and
        // setCounties calls: -1 goes with an empty list and no selection, 0 with a loaded list
        // whose first row is selected.
        provinceAdapter = new MerchantProvinceAdapter(this, provinceList, -1);
        cityAdapter = new MerchantCityAdapter(this, cityList, -1);
        areaAdapter = new CountyAdapter(this, areaList, -1);
        fatherList.setAdapter(provinceAdapter);
        sonList.setAdapter(cityAdapter);
        areaListView.setAdapter(areaAdapter);
    }

    private void queryProvinces() {
        Map<String, String> params = new HashMap<>();
        params.put("provinceName", "");
        // getStringExtra returns null when the caller sent no "queryType" extra, and the HashMap
        // keeps that null as the value.
        String queryType = getIntent().getStringExtra("queryType");
        params.put("queryType", queryType);
        // The raw Subscriber receives Object, so onNext casts to CommonData; the province request
        // has no stale-answer check because onCreate is its only caller.
        NetWorks.AppProvinceQuery(params, this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleProvinceResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A failed request only shows the exception message through ToastUtil; the lists
                // and selections keep their current state.
                ToastUtil.show(MerchantAearActivity.this, e.getMessage());
            }

            public void handleProvinceResult(CommonData commonData) {
                // Only code "00" is read as a list answer; any other code shows the server message
                // instead.
                if (commonData.getCode().equals("00")) {
                    // GsonUtil gets the code, message and data joined in that order, plus the data
                    // and the sign on their own; e.g. code "00", message "ok" and data "[]" give
                    // the joined text "00ok[]".
                    provinceList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantProvince.class);
                    // A null or empty province list changes nothing and starts no city request, so
                    // the other lists stay empty.
                    if (provinceList != null && provinceList.size() != 0) {
                        provinceAdapter.setData(provinceList, 0);
                        selectedProvince = provinceList.get(0);
                        // Selecting the first province before asking for cities gives queryCities
                        // the non-null selectedProvince it reads.
                        queryCities();
                    }
                } else {
                    ToastUtil.show(MerchantAearActivity.this, commonData.getMessage());
                    // For code "03000002" it also sets StartActivity.startPage to 1 before opening
                    // StartActivity, then calls AppManager.finishAllActivity; onCreate registered
                    // this activity with AppManager.
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantAearActivity.this,StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    private void queryCities() {
        Map<String, String> params = new HashMap<>();
        // Captures the province this request is for, so handleCityResult can tell whether a newer
        // tap has replaced it.
        final MerchantProvince province = selectedProvince;
        // Needs selectedProvince to be set; both callers assign it just before calling.
        params.put("provinceCode", selectedProvince.getProvinceCode());
        params.put("cityName", "");
        NetWorks.AppCityQuery(params,this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleCityResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(MerchantAearActivity.this, e.getMessage());
            }

            public void handleCityResult(CommonData commonData) {
                // The answer for a province tapped before the current one is dropped.
                if (province != selectedProvince) {
                    return;
                }
                if (commonData.getCode().equals("00")) {
                    cityList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantCity.class);
                    // A null or empty city list leaves the cities as empty as the start or the
                    // province click left them, and asks for no counties.
                    if (cityList != null && cityList.size() != 0) {
                        cityAdapter.setCities(cityList, 0);
                        selectedCity = cityList.get(0);
                        // Choosing the first city and then asking for its counties continues the
                        // cascade, so a province tap ends with a city and a county selected when
                        // both lists come back non-empty.
                        queryAreas();
                    }
                } else {
                    ToastUtil.show(MerchantAearActivity.this, commonData.getMessage());
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantAearActivity.this,StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    private void queryAreas() {
        Map<String, String> params = new HashMap<>();
        // Captured as in queryCities so that handleAreaResult can drop answers for a city that is
        // no longer selected; e.g. tapping city A and then city B quickly discards A's counties
        // even if they arrive last.
        final MerchantCity city = selectedCity;
        // Needs selectedCity to be set; handleCityResult and the city click both assign it just
        // before calling.
        params.put("cityCode", selectedCity.getCityCode());
        params.put("countyName ", "");
        NetWorks.AppCountyQuery(params,this, new Subscriber() {
            @Override
            public void onNext(Object o) {
                CommonData commonData = (CommonData) o;
                handleAreaResult(commonData);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(MerchantAearActivity.this, e.getMessage());
            }

            public void handleAreaResult(CommonData commonData) {
                // As with cities, the answer for a city chosen before the current one is dropped.
                if (city != selectedCity) {
                    return;
                }
                if (commonData.getCode().equals("00")) {
                    areaList = GsonUtil.gsonToObjectList(
                            commonData.getCode() + commonData.getMessage() + commonData.getData(),
                            commonData.getData(), commonData.getSign(), MerchantAear.class);
                    // An empty county result leaves the area list cleared by the province or city click.
                    if (areaList != null && areaList.size() != 0) {
                        areaAdapter.setCounties(areaList, 0);
                        // Selecting the first county here means a full cascade leaves OK able to
                        // return a result without any tap.
                        selectedArea = areaList.get(0);
                    }
                } else {
                    ToastUtil.show(MerchantAearActivity.this, commonData.getMessage());
                    if (commonData.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(MerchantAearActivity.this,StartActivity.class);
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
                // If any level is still null, no result is set, and after finish the caller
                // receives Android's default RESULT_CANCELED.
                if (selectedProvince != null && selectedCity != null && selectedArea != null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("merchantProvince", selectedProvince);
                    bundle.putSerializable("merchantCity", selectedCity);
                    bundle.putSerializable("merchantAear", selectedArea);
                    // The "type" extra tells this picker's result apart from the bank picker's "2"
                    // and the MCC picker's "3".
                    intent.putExtra("type", "1");
                    intent.putExtra("bundle", bundle);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.father_list) {
            provinceAdapter.setSelectedPosition(position);
            selectedProvince = provinceList.get(position);
            // Picking a province clears the cities and areas and their selections, then reloads
            // cities, which in turn reloads areas and selects their first rows; a failed or empty
            // reload leaves them cleared.
            cityList = new ArrayList<>();
            cityAdapter.setCities(cityList, -1);
            selectedCity = null;
            areaList = new ArrayList<>();
            areaAdapter.setCounties(areaList, -1);
            selectedArea = null;
            queryCities();
        } else if (parent.getId() == R.id.son_list) {
            // Assigning selectedCity before queryAreas both supplies its city code and makes any
            // county answer for the previous city fail the staleness check.
            selectedCity = cityList.get(position);
            cityAdapter.setSelectedIndex(position);
            // As with a province, the old areas are cleared before the new ones load.
            areaList = new ArrayList<>();
            areaAdapter.setCounties(areaList, -1);
            selectedArea = null;
            queryAreas();
        } else if (parent.getId() == R.id.area_list) {
            // A county tap only changes the county selection; no request is sent.
            selectedArea = areaList.get(position);
            areaAdapter.setSelectedIndex(position);
        }
    }
}
