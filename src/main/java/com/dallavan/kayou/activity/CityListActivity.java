/*
 * Lets the user pick a city within the province whose code arrives as the "proCode" extra, then
 * optionally a county, and hands the choice back to the caller through setResult. initView reads
 * the extra, wires list clicks and fires the city request. requestData posts a JSON body to one of
 * two endpoints, chosen by the type code; its callback either fills the list with cities or, for
 * counties, opens a picker dialog. A city click stores city and cityID in fields that the county
 * request and the result intent reuse. When a city has no counties, the activity finishes at once
 * with only the city extras.
 */
package com.dallavan.kayou.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.kayou.Bean.BaseRequestBean;
import com.dallavan.kayou.Bean.CityRequestDTO;
import com.dallavan.kayou.Bean.CityResponseDTO;
import com.dallavan.kayou.Bean.CountyResponseBean;
import com.dallavan.kayou.R;
import com.dallavan.kayou.adapter.CityAdapter;
import com.dallavan.kayou.adapter.CountyAdapter;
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

public class CityListActivity extends BaseJoinActivity {

	private String TAG = getClass().getSimpleName();

	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.top_title)
	TextView top_title;
	private CityAdapter cityAdapter;
	private CountyAdapter countyAdapter;
	private List<CityResponseDTO> cityResponseDTOList;
	private List<CountyResponseBean> countyResponseBeanList;
	private String proCode;
	/**
	 * Request type codes passed to requestData and compared in its callback; the same values serve
	 * as msgWhat in processBusinessWork.
	 */
	private int GET_CITY = 0;
	private int GET_COUNTY = 1;
	/**
	 * Selection state filled by the two click handlers and copied into the result intent; city and
	 * cityID are set before the county request, which reads cityID.
	 */
	private String county;
	private String city;
	private String cityID;
	private String countyId;

	@OnClick(R.id.toBack)
	private void toBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_list);
		// Injection must run before initView, which dereferences top_title and listView.
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void initView() {

		Intent intent = getIntent();
		proCode = intent.getStringExtra("proCode");
		top_title.setText("选择城市");
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Items exist only after the city response has set an adapter, so
				// cityResponseDTOList is filled when this runs, and position indexes that same
				// list.
				city = cityResponseDTOList.get(position).getName();
				cityID = cityResponseDTOList.get(position).getCityCode();
				try {
					requestData(GET_COUNTY);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		try {
			requestData(GET_CITY);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void requestData(final int type,String... param) throws IOException {
		// The progress dialog is dismissed in both onSuccess and onError.
		getTipDialog().show();
		BaseRequestBean baseRequestBean = null;
		String url = null;
		if (type == GET_CITY) {
			CityRequestDTO requestDTO = new CityRequestDTO();
			requestDTO.setProvinceCode(proCode);
			baseRequestBean = new BaseRequestBean(requestDTO);
			url = "https://api.example/tsyscity/findByProvinceOne.action";
		} else if (type == GET_COUNTY) {
			CityRequestDTO requestDTO = new CityRequestDTO();
			// The county request is keyed by the cityID stored by the last city click, not by
			// proCode.
			requestDTO.setCitynum(cityID);
			baseRequestBean = new BaseRequestBean(requestDTO);
			url = "https://api.example/tsyscitycode/findByCityCode.action";
		}

		// The whole wrapped DTO travels as one JSON string in the form field requestData.
		final String requestJson = FastJsonUtils.toJson(baseRequestBean);

		final String params = requestJson;

		try {
			OkGo.post(url).params("requestData", params).execute(new StringCallback() {
				@Override
				public void onSuccess(String s, Call call, Response response) {
					getTipDialog().dismiss();
					LogUtils.d(s);
					try {
						JSONObject jsonObject = new JSONObject(s);
						String code = jsonObject.getString("code");
						// Only code "0000" is handled; any other code, or a parse exception caught
						// below, leaves the screen unchanged once the dialog has closed.
						if(code.equals("0000")){
							if(type == GET_CITY){
								JSONObject object = jsonObject.getJSONObject("response");
								JSONArray array = object.getJSONArray("list");
								cityResponseDTOList = FastJsonUtils.getList(array.toString(), CityResponseDTO.class);
								cityAdapter = new CityAdapter(CityListActivity.this, cityResponseDTOList);
								listView.setAdapter(cityAdapter);
							}else if (type == GET_COUNTY){
								JSONObject responBean = jsonObject.getJSONObject("response");
								JSONArray array = responBean.getJSONArray("list");
								countyResponseBeanList = FastJsonUtils.getList(array.toString(), CountyResponseBean.class);
								LogUtils.d(responBean.toString());
								// Example: an empty county list takes the else branch, so the
								// result carries city and cityID but no county or countyId extras.
								if(countyResponseBeanList != null && countyResponseBeanList.size() > 0){
									showCountyDialog();
								}else {
									Intent intent = new Intent();
									intent.putExtra("city", city);
									intent.putExtra("cityID", cityID);
									setResult(RESULT_OK, intent);
									finish();
								}

							}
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

	@Override
	public void processBusinessWork(Activity activity, JSONObject jsonObject, int msgWhat, String... params) throws IOException, JSONException {
		if(msgWhat == GET_CITY){
			JSONObject object = jsonObject.getJSONObject("response");
			JSONArray array = object.getJSONArray("list");
			cityResponseDTOList = FastJsonUtils.getList(array.toString(), CityResponseDTO.class);
			cityAdapter = new CityAdapter(CityListActivity.this, cityResponseDTOList);
			listView.setAdapter(cityAdapter);
		}else if (msgWhat == GET_COUNTY){
			JSONObject responBean = jsonObject.getJSONObject("response");
			JSONArray array = responBean.getJSONArray("list");
			countyResponseBeanList = FastJsonUtils.getList(array.toString(), CountyResponseBean.class);
			LogUtils.d(responBean.toString());
			if(countyResponseBeanList != null && countyResponseBeanList.size() > 0){
				showCountyDialog();
			}else {
				Intent intent = new Intent();
				intent.putExtra("city", city);
				intent.putExtra("cityID", cityID);
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}

	/**
	 * Builds a dialog listing countyResponseBeanList; picking an entry finishes the activity with
	 * all four extras.
	 */
	public void showCountyDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View rootView = getLayoutInflater().inflate(R.layout.select_dialog, null);
		builder.setTitle("选择县（区）");
		builder.setView(rootView);
		final Dialog dialog = builder.create();
		// Touching outside closes the dialog without a result, leaving the city list open for
		// another choice.
		dialog.setCanceledOnTouchOutside(true);
		builder.setCancelable(true);
		dialog.show();

		// This local listView belongs to the inflated dialog layout and shadows the injected
		// activity field.
		ListView listView = (ListView) rootView.findViewById(R.id.listView);
		countyAdapter = new CountyAdapter(this, countyResponseBeanList);
		listView.setAdapter(countyAdapter);
		final Dialog finalDialog = dialog;

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				county = countyResponseBeanList.get(position).getArea();
				countyId = countyResponseBeanList.get(position).getCitycode();

				Intent intent = new Intent();
				intent.putExtra("city", city);
				intent.putExtra("cityID", cityID);
				intent.putExtra("county", county);
				intent.putExtra("countyId", countyId);
				setResult(RESULT_OK, intent);
				// Dismissing before finish() keeps the dialog from outliving its activity window.
				finalDialog.dismiss();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public boolean filter() {
		return false;
	}
}
