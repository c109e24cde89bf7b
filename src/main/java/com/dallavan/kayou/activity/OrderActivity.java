/*
 * Shows the current merchant's orders in a vertical RecyclerView, and the top-right button opens a
 * bottom sheet showing a fee text. initData starts two requests that run independently. The first
 * posts the stored "business_number" as mercNum and fills the list through OrderAdapter. The
 * second fetches the fee string into mRate. The sheet reads mRate when it opens, so before the fee
 * request finishes it still holds null.
 */
package com.dallavan.kayou.activity;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.DingDTO;
import com.dallavan.kayou.Bean.MercChantiInfoResponseDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.adapter.OrderAdapter;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.ToastUtil;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderActivity extends BaseActivity {


    /**
     * These fields are filled by ButterKnife.bind in init().
     */
    @BindView(R.id.top_back_tv)
    LinearLayout mTopBackTv;
    @BindView(R.id.top_hint)
    TextView mTopTitle;
    @BindView(R.id.top_right_btn)
    ImageView mTopRightBtn;
    @BindView(R.id.up_list)
    RecyclerView mUpList;
    MercChantiInfoResponseDTO mercChantiInfoResponseDTO;

    @Override
    public int initLayout() {
        return R.layout.activity_order;
    }

    @Override
    public void init() {
        // Binding has to run before initView, because initView uses the bound views right away.
        ButterKnife.bind(this);
        initView();
        initData();
    }

    public void initView() {
        mTopRightBtn.setVisibility(View.VISIBLE);
        //报单
        mUpList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        mTopRightBtn.setVisibility(View.VISIBLE);
        mTopTitle.setText(resource.getString(R.string.order));
    }

    private void initData() {

        mTipDialog.show();
        HashMap<String, String> Params = new HashMap<>();
        Params.put("mercNum", BaseApplication.getInstance().get("business_number", ""));

        // isMultipart(true) sends mercNum as multipart form data rather than URL-encoded.
        OkGo.<String>post("https://server.example/merController/findActivitySubByMercNum.action")
                .params(Params)
                .isMultipart(true)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d(s);
                        mTipDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(s);
                            // The body is parsed into DingDTO with Gson only after the plain JSON
                            // check finds code "0000".
                            if (json.getString("code").equals("0000")) {
                                DingDTO dingDTO = new Gson().fromJson(s, DingDTO.class);
                                List<DingDTO.ResponseBean> response1 = dingDTO.getResponse();
                                // An empty list hides the RecyclerView instead of setting an
                                // adapter on it.
                                if (response1.size() != 0) {
                                    mUpList.setAdapter(new OrderAdapter(context, response1));
                                } else {
                                    mUpList.setVisibility(View.GONE);
                                }


                            } else {
                                ToastUtil.ToastShort(context,json.getString("msg"));
                                mUpList.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            // A parse failure leaves the list visible with no adapter, and the
                            // dialog is already dismissed above.
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mTipDialog.dismiss();
                        ToastUtil.ToastShort(context, "服务器异常");


                    }
                });
        // Sent right after the order request without waiting for it, with the fixed parameters
        // msgType "merchant" and msgFrom "app_hxmerc".
        OkGo.<String>post("https://server.example/merController/agentFeeShow.action")
                .params("msgType", "merchant")
                .params("msgFrom", "app_hxmerc")
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtils.d(s);
                        if (!TextUtils.isEmpty(s)) {
                            try {
                                JSONObject json = new JSONObject(s);
                                if (json.getString("code").equals("0000")) {
                                    // The fee comes from the "response" field and is read as a
                                    // string.
                                    mRate = json.getString("response");
                                } else {
                                    ToastUtil.ToastShort(context,json.getString("msg"));
                                    // Every failure path stores the same placeholder text, so the
                                    // sheet shows that text instead of a fee.
                                    mRate = "获取失败";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mRate = "获取失败";

                            }
                        } else {
                            mRate = "获取失败";
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        mRate = "获取失败";
                    }
                });
    }

    private String mRate;

    @OnClick({R.id.top_back_tv, R.id.top_right_btn})
    public void onViewClicked(View view) {
        // Only ids that match a case are handled. Any other id falls through the switch with no
        // effect.
        switch (view.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.top_right_btn:
                // The sheet has only the fee header view and no list items, and its item listener
                // just dismisses the sheet.
                QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(this);
                final View v = LayoutInflater.from(context).inflate(R.layout.order_price, null, false);
                TextView viewById = v.findViewById(R.id.tv_fee);
                viewById.setText(mRate);
                builder.addHeaderView(v);
                builder.setOnSheetItemClickListener(new QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener() {
                    @Override
                    public void onClick(QMUIBottomSheet dialog, View itemView, int position, String tag) {
                        dialog.dismiss();
                    }
                })
                        .build()
                        .show();
                break;

        }
    }
}
