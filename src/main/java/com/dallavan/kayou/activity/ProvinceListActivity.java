/*
 * Lets the user pick a province from a list fetched from a server, then opens CityListActivity and
 * returns the combined choice to its own caller. initView registers the item click handler and
 * starts the request. The success callback fills provinceResponseDTOList and sets the adapter, and
 * the click handler reads from that same list. When the city screen returns RESULT_OK,
 * onActivityResult copies the county and city extras it received, adds the remembered province
 * name and code, and finishes with RESULT_OK.
 */
package com.dallavan.kayou.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.kayou.Bean.ProvinceResponseDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.URLManager;
import com.dallavan.kayou.adapter.ProVinceAdapter;
import com.dallavan.kayou.utils.FastJsonUtils;
import com.dallavan.kayou.utils.ToastUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择省市
 */
public class ProvinceListActivity extends BaseJoinActivity {


    private String TAG = getClass().getSimpleName();
    private List<ProvinceResponseDTO> provinceResponseDTOList;
    private ProVinceAdapter proVinceAdapter;
    /**
     * Set on each item click and read in onActivityResult, so they hold the last tapped province.
     */
    private String province;
    private String provinceId;

    /**
     * Filled by ViewUtils.inject in onCreate; these fields are null before that call.
     */
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.top_title)
    TextView top_title;


    /**
     * Bound to the top_back view by ViewUtils.inject, not by a listener set in code.
     */
    @OnClick(R.id.top_back)
    private void toBack(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_list);
        // Must run after setContentView so the annotated views exist, and before initView, which
        // uses them.
        ViewUtils.inject(this);
        initView();

    }

    @Override
    public void initView() {
        top_title.setText("选择省份");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes provinceResponseDTOList directly; the adapter is built from
                // that same list, so each row matches its entry.
                province = provinceResponseDTOList.get(position).getProvinceName();
                provinceId = provinceResponseDTOList.get(position).getProvinceCode();
                Intent intent = new Intent(ProvinceListActivity.this, CityListActivity.class);
                // The province code travels as proCode; the city screen's reply comes back through
                // onActivityResult under REQUEST_FROM_CITY.
                intent.putExtra("proCode", provinceResponseDTOList.get(position).getProvinceCode());
                startActivityForResult(intent, URLManager.REQUEST_FROM_CITY);

            }
        });

        try {
            // requestData reads neither the sequence nor the params, so 0 only satisfies the
            // signature.
            requestData(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled city screen, is ignored and this screen stays open
        // for another choice.
        if (requestCode == URLManager.REQUEST_FROM_CITY && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            // Only the extras that the city screen actually set are copied; provinceId and
            // province are always added.
            if (data.getStringExtra("county") != null) {
                intent.putExtra("county", data.getStringExtra("county"));
            }
            if (data.getStringExtra("countyId") != null) {
                intent.putExtra("countyId", data.getStringExtra("countyId"));
            }
            if (data.getStringExtra("city") != null) {
                intent.putExtra("city", data.getStringExtra("city"));
            }
            if (data.getStringExtra("cityID") != null) {
                intent.putExtra("cityID", data.getStringExtra("cityID"));
            }
            intent.putExtra("provinceId", provinceId);
            intent.putExtra("province", province);
            setResult(RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void requestData(int sequence, String... param) throws IOException {

        // The tip dialog is dismissed in both the success and the error callback.
        getTipDialog().show();
        try {
            OkGo.post("https://kyks.cardinfo.com.cn/tsysprovince/findMercJoinList.action").execute(new StringCallback() {

                @Override
                public void onSuccess(String s, Call call, Response response) {

                    getTipDialog().dismiss();
                    LogUtils.d(s);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(s);
                        // Only code "0000" fills the list. Any other code, or a parse exception
                        // caught below, leaves the list and adapter as they were and shows no
                        // message.
                        if (jsonObject.getString("code").equals("0000")) {
                            JSONObject response1 = jsonObject.getJSONObject("response");
                            JSONArray list = response1.getJSONArray("list");
                            provinceResponseDTOList = FastJsonUtils.getList(list.toString(), ProvinceResponseDTO.class);
                            proVinceAdapter = new ProVinceAdapter(ProvinceListActivity.this, provinceResponseDTOList);
                            listView.setAdapter(proVinceAdapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    getTipDialog().dismiss();
                    ToastUtil.ToastShort(getApplicationContext(), "服务器异常");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Builds the same list and adapter as the success callback, from an object whose "response"
     * holds "list"; it does not check a code field first.
     */
    @Override
    public void processBusinessWork(Activity arg0, JSONObject responseObj,
                                    int sequence, String... responseResult) throws IOException, JSONException {

        JSONObject response = responseObj.getJSONObject("response");
        JSONArray list = response.getJSONArray("list");
        provinceResponseDTOList = FastJsonUtils.getList(list.toString(), ProvinceResponseDTO.class);
        proVinceAdapter = new ProVinceAdapter(this, provinceResponseDTOList);
        listView.setAdapter(proVinceAdapter);

    }

    @Override
    public boolean filter() {
        return false;
    }


    @Override
    public Dialog getDialog() {
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
