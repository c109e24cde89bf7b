/*
 * Shows one credit card's details and its consumption records, and lets the user search them, edit
 * or delete the card, and phone the stored number. init reads the card number, phone, bank name
 * and holder name from the launching Intent, fills the header, builds the two-item popup menu and
 * runs getData once. The search button copies the type field and the two date labels into
 * mMerchantClass, mBeginDate and mEndDate, which getData posts with the merchant number and card
 * number. The date labels are filled by time pickers that share mInstances and one dismiss
 * listener, and results are shown as groups in an ExpandableListView with every group expanded.
 */
package com.dallavan.kayou.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.google.gson.Gson;
import com.dallavan.kayou.BaseApplication;
import com.dallavan.kayou.Bean.CardBean;
import com.dallavan.kayou.Bean.CreditCardDetailDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.adapter.CreditDetailAdapter;
import com.dallavan.kayou.adapter.MenuAdapter;
import com.dallavan.kayou.base.BaseActivity;
import com.dallavan.kayou.utils.HideNumberUtil;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.utils.ViewUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.popup.QMUIListPopup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CardDetailActivity extends BaseActivity {

    /**
     * Search filters. They stay null until the search button is pressed, so the first getData call
     * from init posts all three as null values.
     */
    private String mMerchantClass;
    private String mBeginDate;
    private String mEndDate;
    /**
     * Phone number from the "phone" extra. It feeds both the masked label and the tel: URI in the
     * two call paths, and is null if the extra is missing.
     */
    private String mobile;
    /**
     * Card
     */
    private String mCardnum;

    /**
     * Single handler for the five views wired in CardDetailActivity_ViewBinding; it dispatches on
     * the clicked view id.
     */
    @OnClick({R.id.top_right, R.id.start, R.id.bt_search, R.id.end, R.id.left_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.top_right:
                // The popup is built once, on the first tap, and reused afterwards, so the item
                // listener, animation and direction set here persist for every later show.
                if (mListPopup == null) {
                    mListPopup = new QMUIListPopup(CardDetailActivity.this, 1, mMenuAdapter);
                    // The popup is 120 dp by 120 dp converted to pixels. Position i follows the
                    // order of mData built in init, so 0 is the edit entry and 1 is the delete
                    // entry.
                    mListPopup.create(QMUIDisplayHelper.dp2px(this, 120), QMUIDisplayHelper.dp2px(this, 120), (adapterView, view13, i, l) -> {
                        mListPopup.dismiss();
                        switch (i) {
                            case 0:
                                // Sets the static ReLoad flag before launching WalletAddActivity
                                // with the card number under "card", then closes this screen.
                                WalletAddActivity.ReLoad = true;
                                Intent intent1 = new Intent(context, WalletAddActivity.class);
                                intent1.putExtra("card", mCardnum);
                                startActivity(intent1);
                                finish();
                                break;
                            case 1:
                                QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(CardDetailActivity.this);
                                builder.setTitle("删除").setMessage("是否确认删除该卡片？")
                                        .addAction("取消", (dialog, index) -> dialog.dismiss())
                                        .addAction(0, "确定", QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                                            // The tip dialog stays up until onSuccess or onError
                                            // dismisses it. The confirm dialog itself is dismissed
                                            // as soon as the request is queued, without waiting
                                            // for the reply.
                                            mTipDialog.show();
                                            Map<String, String> pamas = new HashMap<>();
                                            // The merchant number is read from application storage
                                            // under business_number, with an empty string as the
                                            // default.
                                            pamas.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
                                            pamas.put("cardNo", mCardnum);
                                            OkGo.post("https://kyks.cardinfo.com.cn/pmsmerchantcreditcard/delete.action")
                                                    .params(pamas)
                                                    .execute(new StringCallback() {
                                                        @Override
                                                        public void onSuccess(String s, Call call, Response response) {
                                                            mTipDialog.dismiss();
                                                            try {
                                                                JSONObject jsonObject = new JSONObject(s);
                                                                // get() throws JSONException when "code" or "msg" is
                                                                // absent. In that case the catch below runs and
                                                                // shows the same failure toast as onError.
                                                                Object code = jsonObject.get("code");
                                                                Object msg = jsonObject.get("msg");
                                                                // The server message is shown for every reply that
                                                                // parses, whether the delete succeeded or not.
                                                                ToastUtil.ToastShort(context, msg.toString());
                                                                // code is an Object here, so only a JSON string
                                                                // value "0000" matches; a numeric code arrives as a
                                                                // Number and never equals the string.
                                                                if (code.equals("0000")) {
                                                                    // Only on success is the wallet list flagged for
                                                                    // refresh and this screen closed; any other code
                                                                    // leaves the user here.
                                                                    WalletActivity.LIST.INSTANCE.setRefresh(true);
                                                                    finish();
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                ToastUtil.ToastShort(context, "服务器异常,请稍后再试！");
                                                            }
                                                        }

                                                        @Override
                                                        public void onError(Call call, Response response, Exception e) {
                                                            super.onError(call, response, e);
                                                            ToastUtil.ToastShort(context, "服务器异常,请稍后再试！");
                                                            mTipDialog.dismiss();
                                                        }
                                                    });
                                            dialog.dismiss();
                                        })
                                        .show();
                                break;
                        }
                    });
                    mListPopup.setOnDismissListener(() -> {

                    });
                    mListPopup.setAnimStyle(2);
                    mListPopup.setPreferredDirection(1);
                    mListPopup.show(top_right);
                } else {
                    mListPopup.show(top_right);
                }
                break;
            case R.id.bt_search:
                // Filters are read from the views at tap time, trimmed, and sent by getData as
                // they are; the dates are whatever text the pickers last wrote into the labels.
                mMerchantClass = mType.getText().toString().trim();
                mBeginDate = mStart.getText().toString().trim();
                mEndDate = mEnd.getText().toString().trim();
                getData();
                break;
            case R.id.start: {
                //时间选择器
                TimePickerView pvTime = new TimePickerBuilder(this, (date, v) -> {
                    String s = getTime(date);
                    mStart.setText(s);
                }).setType(type).setCancelText("取消").setSubmitText("确定").setLabel("年", "月", "日", "", "", "")
                        .isCenterLabel(false).build();
                // mInstances is the Calendar captured once in init, so the picker opens on the day
                // the screen was created, not on the last date picked.
                pvTime.setDate(mInstances);
                pvTime.show();
                // The dismiss listener is created once and shared by both pickers; it scrolls the
                // ScrollView back to the top.
                if (mOnDismissListener == null) {
                    mOnDismissListener = dialog -> scroll.scrollTo(0, 0);
                }
                //弹窗消失时，自动滑动到最顶部
                pvTime.setOnDismissListener(mOnDismissListener);
                break;
            }
            case R.id.end: {
                //时间选择器
                TimePickerView pvTime = new TimePickerBuilder(this, (date, v) -> {
                    String s = getTime(date);
                    mEnd.setText(s);
                }).setType(type).setCancelText("取消").setSubmitText("确定").setLabel("年", "月", "日", "", "", "")
                        .isCenterLabel(false).build();
                pvTime.setDate(mInstances);
                pvTime.show();
                if (mOnDismissListener == null) {
                    mOnDismissListener = dialog -> scroll.scrollTo(0, 0);
                }
                //弹窗消失时，自动滑动到最顶部
                pvTime.setOnDismissListener(mOnDismissListener);
                break;
            }
        }
    }


    @BindView(R.id.top_title)
    TextView mTopTitle;
    @BindView(R.id.end)
    TextView mEnd;
    @BindView(R.id.start)
    TextView mStart;

    @BindView(R.id.scroll)
    ScrollView scroll;


    @Override
    public int initLayout() {
        return R.layout.activity_card_detail;
    }

    /**
     * Order matters here: views must be bound before any setText, mInstances must exist before a
     * picker opens, and mMenuAdapter must exist before the top-right menu is first tapped.
     */
    @Override
    public void init() {
        ButterKnife.bind(this);
        mTopTitle.setText("消费详情");
        Intent intent = getIntent();
        mInstances = Calendar.getInstance();
        mCardnum = intent.getStringExtra("cardnum");
        mobile = intent.getStringExtra("phone");
        String bank_name = intent.getStringExtra("bank_name");
        mBankName.setText(bank_name);
        // Each label passes its raw value through HideNumberUtil.hideCardNo with its own pair of
        // counts: (3, 4) for the phone, (1, 0) for the name and (6, 4) for the card number.
        mPhone.setText(HideNumberUtil.hideCardNo(3, 4, mobile));
        mName.setText(HideNumberUtil.hideCardNo(1, 0, intent.getStringExtra("name")));
        mCardBank.setText(HideNumberUtil.hideCardNo(6, 4, mCardnum));
        findViewById(R.id.ll_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CALL_PHONE the tap only requests it under request code 0. The call is
                // then placed from onRequestPermissionsResult once the permission is granted, so
                // the user need not tap again.
                if (ContextCompat.checkSelfPermission(CardDetailActivity.this.getContext(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
                    String[] perms = {Manifest.permission.CALL_PHONE};
                    requestPermissions(perms, 0);
                } else {
                    // ACTION_CALL places the call directly instead of opening the dialer, which is
                    // why CALL_PHONE is checked first.
                    Uri uri = Uri.parse("tel:" + mobile);
                    Intent it = new Intent();
                    it.setAction(Intent.ACTION_CALL);
                    it.setData(uri);
                    startActivity(it);
                }

            }
        });
        // The order of this array sets the popup positions handled in onViewClicked: index 0 edits
        // the card, index 1 deletes it.
        String[] items = {"编辑", "删除"};
        mData = new ArrayList<>();
        Collections.addAll(mData, items);
        mMenuAdapter = new MenuAdapter(this, mData);
        // The first query runs with the three filter fields still null.
        getData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one sent by the ll_phone click handler; on a grant it builds the
        // same tel: intent as that handler.
        if (requestCode == 0) {
            System.out.println("1");
            // an interrupted request delivers no results
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                ToastUtil.ToastShort(CardDetailActivity.this.getContext(), "请先授予拨打电话权限!");
            } else {
                Uri uri = Uri.parse("tel:" + mobile);
                Intent it = new Intent();
                it.setAction(Intent.ACTION_CALL);
                it.setData(uri);
                startActivity(it);
            }
        }
    }

    /**
     * Formats a picked date as a four-digit year, two-digit month and two-digit day joined by
     * dashes. A new formatter is created on each call.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * Calendar taken in init; both pickers open on it.
     */
    Calendar mInstances;
    /**
     * Column switches for the time picker: year, month and day shown; hour, minute and second
     * hidden.
     */
    boolean[] type = {true, true, true, false, false, false};
    /**
     * Created on first picker use and reused by both pickers afterwards.
     */
    OnDismissListener mOnDismissListener;
    private QMUIListPopup mListPopup;
    private MenuAdapter mMenuAdapter;
    private List<String> mData;

    /**
     * Posts the filters, merchant number and card number, then rebuilds the summary and grouped
     * list from the reply. The tip dialog shown first is dismissed in both callbacks.
     */
    private void getData() {
        mTipDialog.show();
        Map<String, String> pamas = new HashMap<>();
        pamas.put("merchantClass", mMerchantClass);
        pamas.put("beginDate", mBeginDate);
        pamas.put("endDate", mEndDate);
        pamas.put("mercNum", BaseApplication.getInstance().get("business_number", ""));
        pamas.put("cardNo", mCardnum);
        OkGo.post("https://kyks.cardinfo.com.cn/pmsmerchantcreditcard/ConDetail.action")
                .params(pamas)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        mTipDialog.dismiss();
                        System.out.println(s);
                        try {
                            Gson gson = new Gson();
                            CreditCardDetailDTO creditCardDetailDTO = gson.fromJson(s, CreditCardDetailDTO.class);
                            // getCode(), getData() and getConDetailBack() are dereferenced without
                            // null checks; a response without code or data ends in the catch below.
                            if (creditCardDetailDTO.getCode().equals("0000")) {
                                mSearchTop.setVisibility(View.VISIBLE);
                                int countMon = creditCardDetailDTO.getData().getCountMon();
                                double traySum = creditCardDetailDTO.getData().getTraySum();
                                // traySum is a double, so it prints in Java's default form: 1234.5
                                // shows as 1234.5 and 100 shows as 100.0.
                                mTopAccount.setText("交易金额 " + traySum + " 元");
                                mTopNum.setText("交易笔数 " + countMon + " 笔");
                                List<CreditCardDetailDTO.DataBean.ConDetailBackBean> lists = creditCardDetailDTO.getData().getConDetailBack();
                                // An empty record list hides the expandable list but keeps the
                                // summary bar visible with the totals from the reply.
                                if (lists.size() == 0) {
                                    ToastUtil.ToastShort(context, "未查询到数据");
                                    mExpandablelistview.setVisibility(View.GONE);
                                } else {
                                    mExpandablelistview.setVisibility(View.VISIBLE);
                                    List<CardBean> list = new ArrayList<>();
                                    Map<CardBean, List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean>> map = new HashMap<>();
                                    // Each reply entry becomes one group: a CardBean carrying the
                                    // entry's type and money sum as the header, mapped to that
                                    // entry's own record list as its children. list keeps the
                                    // server order, and map is keyed by those same CardBean
                                    // objects.
                                    for (int i = 0; i < lists.size(); i++) {
                                        String moneySum = lists.get(i).getMoneySum();
                                        String type = lists.get(i).getType();
                                        CardBean card = new CardBean();
                                        card.setType(type);
                                        card.setMoneySum(moneySum);
                                        list.add(card);
                                        map.put(list.get(i), lists.get(i).getLists());
                                    }
                                    CreditDetailAdapter creditDetailAdapter = new CreditDetailAdapter(context);
                                    creditDetailAdapter.setParent(map); //设置Map
                                    creditDetailAdapter.setList(list); //设置List
                                    mExpandablelistview.setAdapter(creditDetailAdapter);
                                    // Expands every group by index, from 0 to map.size() - 1; with
                                    // three entries, groups 0, 1 and 2 are opened.
                                    for (int i = 0; i < map.size(); i++) {
                                        mExpandablelistview.expandGroup(i);  //关键步骤,展开指定下标的列表项
                                    }
                                    // Called after every group is expanded, so the height is set
                                    // while the child rows are open.
                                    ViewUtils.setListViewHeightBasedOnChildren(mExpandablelistview);
                                }
                            } else {
                                ToastUtil.ToastShort(context, creditCardDetailDTO.getMsg());
                                mSearchTop.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.ToastShort(context, "服务器异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Network and HTTP failures dismiss the tip dialog and show the generic
                        // toast; the summary bar and list keep their previous state.
                        mTipDialog.dismiss();
                        ToastUtil.ToastShort(context, "服务器异常");
                    }
                });
    }

    /**
     * TopRight
     */
    @BindView(R.id.top_right)
    ImageView top_right;
    /**
     * MerchName
     */
    @BindView(R.id.name)
    TextView mName;
    /**
     * MerchPhone
     */
    @BindView(R.id.tv_phone)
    TextView mPhone;
    /**
     * CardBank
     */
    @BindView(R.id.card_bank)
    TextView mCardBank;
    /**
     * 交易类型
     */
    @BindView(R.id.type)
    EditText mType;
    /**
     * 搜索按钮
     */
    @BindView(R.id.bt_search)
    TextView mBtSearch;
    /**
     * 交易金额
     */
    @BindView(R.id.top_account)
    TextView mTopAccount;
    /**
     * 交易笔数
     */
    @BindView(R.id.top_num)
    TextView mTopNum;
    /**
     * DetailList
     */
    @BindView(R.id.expandablelistview)
    ExpandableListView mExpandablelistview;

    @BindView(R.id.bank_name)
    TextView mBankName;
    @BindView(R.id.search_top)
    LinearLayout mSearchTop;
}
