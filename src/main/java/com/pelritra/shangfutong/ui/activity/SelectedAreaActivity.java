/*
 * Lets the user pick a province and then one of its cities from two lists, and hands both back to
 * the calling screen. onCreate wires the lists and requests all provinces; the first province
 * returned is highlighted and its cities are requested at once. A province tap clears the cities
 * and requests that province's cities. A city tap only changes the chosen city. The chosen
 * province, chosen city and both lists are fields shared by the network callbacks and the tap
 * handlers, and the OK button returns the pair.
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
import com.pelritra.shangfutong.common.bean.CityListAll;
import com.pelritra.shangfutong.common.bean.CityListAllList;
import com.pelritra.shangfutong.common.bean.CommonData;
import com.pelritra.shangfutong.common.bean.ProvinceListAll;
import com.pelritra.shangfutong.common.bean.ProvinceListAllList;
import com.pelritra.shangfutong.common.util.ToastUtil;
import com.pelritra.shangfutong.threelib.retrofit.NetWorks;
import com.pelritra.shangfutong.threelib.retrofit.rsa.GsonUtil;
import com.pelritra.shangfutong.ui.adapter.CityListAdapter;
import com.pelritra.shangfutong.ui.adapter.ProvinceAreaAdapter;
import com.pelritra.shangfutong.ui.view.TopView;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener for both title-bar buttons and as the item listener for both lists,
 * and tells them apart by view id.
 */
public class SelectedAreaActivity extends AutoLayoutActivity implements View.OnClickListener ,AdapterView.OnItemClickListener {
    private ProvinceAreaAdapter provinceAdapter;
    private CityListAdapter cityAdapter;
    private ProvinceListAll selectedProvince;
    private CityListAll selectedCity;
    /**
     * Starts as the province adapter's empty list; loadProvinces swaps in the server's list, and
     * onItemClick indexes whichever list this field holds at that moment.
     */
    private List<ProvinceListAll> provinceList= new ArrayList<>();
    private List<CityListAll> cityList = new ArrayList<>();
    /**
     * The city request still on its way; a newer one drops it, so the cities of an earlier
     * province do not arrive under the chosen one.
     */
    private Subscriber citySubscriber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_area);
        initViews();
        loadProvinces();
    }

    private void initViews() {
        TopView topView = (TopView) findViewById(R.id.top_view);
        topView.setOnclick(this);
        topView.setOkSubmitOnclick(this);
        ListView listView = (ListView) findViewById(R.id.father_list);
        ListView sonListView = (ListView) findViewById(R.id.son_list);
        listView.setOnItemClickListener(this);
        sonListView.setOnItemClickListener(this);
        // Both adapters start on the empty lists with -1 as the selected position, the same value
        // onItemClick passes when it empties the city list.
        provinceAdapter = new ProvinceAreaAdapter(this,provinceList,-1);
        cityAdapter = new CityListAdapter(this,cityList,-1);
        listView.setAdapter(provinceAdapter);
        sonListView.setAdapter(cityAdapter);
    }

    private void loadProvinces(){
        // Requests every province with no parameters. A network failure only shows a toast, so
        // both lists stay empty and OK returns nothing.
        NetWorks.ProvinceListAll(null, this, new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(SelectedAreaActivity.this, "网络异常");
            }

            @Override
            public void onNext(Object o) {
                handleProvinceResponse((CommonData) o);
            }

            public void handleProvinceResponse(CommonData result) {
                // Only code "00" is parsed. GsonUtil receives the response's code, message and
                // data joined into one string, then the data and the sign, and returns the
                // province wrapper.
                if(result.getCode().equals("00")){
                    ProvinceListAllList provinceListAllList = GsonUtil.gsonToObject(
                            result.getCode() + result.getMessage() + result.getData(),
                            result.getData(),
                            result.getSign(),
                            ProvinceListAllList.class);
                    provinceList = provinceListAllList.getProvinceList();
                    // A non-empty list highlights row 0, makes it the chosen province and chains
                    // into loadCities, so cities appear without a tap. An empty or null list
                    // leaves nothing chosen.
                    if(provinceList!=null && provinceList.size()!=0) {
                            provinceAdapter.setData(provinceList, 0);
                            selectedProvince = provinceList.get(0);
                            loadCities();
                    }
                } else {
                    ToastUtil.show(SelectedAreaActivity.this, result.getMessage());
                    // Any other code is shown as a toast. 03000002 also sets
                    // StartActivity.startPage to 1, opens StartActivity and closes every activity
                    // AppManager tracks.
                    if (result.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(SelectedAreaActivity.this, StartActivity.class);
                        startActivity(intent);
                        AppManager.getInstance().finishAllActivity();
                    }
                }
            }
        });
    }

    /**
     * Needs selectedProvince to be set first, and sends its provinceAreaCode. The earlier
     * subscriber is dropped before the new one is stored in citySubscriber.
     */
    private void loadCities(){
        Map<String, String> map = new HashMap<>();
        map.put("provinceAreaCode", selectedProvince.getProvinceAreaCode());
        if (citySubscriber != null) {
            citySubscriber.unsubscribe();
        }
        NetWorks.CityListAll(map, this, citySubscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtil.show(SelectedAreaActivity.this, "网络异常");
            }

            @Override
            public void onNext(Object o) {
                handleCityResponse((CommonData) o);
            }

            public void handleCityResponse(CommonData result) {
                if(result.getCode().equals("00")){
                    CityListAllList cityListAllList = GsonUtil.gsonToObject(result.getCode() + result.getMessage() + result.getData(),result.getData(),result.getSign(), CityListAllList.class);
                    // When the new list is empty, the list emptied by the province tap stays shown
                    // and no city is chosen.
                    cityList = cityListAllList.getCityList();
                    if(cityList!=null && cityList.size()!=0) {
                        // For example, a response of three cities highlights index 0 and makes it
                        // selectedCity, so OK works without a city tap.
                        cityAdapter.setCities(cityList,0);
                        selectedCity = cityList.get(0);
                    } else {
                        cityList = new ArrayList<>();
                    }
                } else {
                    ToastUtil.show(SelectedAreaActivity.this, result.getMessage());
                    if (result.getCode().equals("03000002")) {
                        StartActivity.startPage = 1;
                        Intent intent = new Intent(SelectedAreaActivity.this, StartActivity.class);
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
                // Without both choices the screen finishes with no result set, which Android
                // delivers to the caller as RESULT_CANCELED. With both, the caller gets type "1"
                // and a "bundle" extra keyed selectedProvince and selectedCity.
                if(selectedProvince!=null && selectedCity!=null) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedProvince", selectedProvince);
                    bundle.putSerializable("selectedCity", selectedCity);
                    intent.putExtra("type", "1");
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
            provinceAdapter.setSelectedPosition(position);
            selectedProvince = provinceList.get(position);
            // A new province empties the cities and the chosen city until its own cities arrive,
            // so no city of the previous province can be tapped or returned with it.
            selectedCity = null;
            cityList.clear();
            cityAdapter.setCities(cityList,-1);
            loadCities();
        }else if(parent.getId() == R.id.son_list){
            // The position indexes cityList, the list the adapter was last given, either by a
            // response or by the clear in the province branch.
            selectedCity = cityList.get(position);
            cityAdapter.setSelectedIndex(position);
        }
    }
}
