/*
 * Shows cashback activity records as RecyclerView rows and lets the user request a withdrawal for
 * a qualifying record. onBindViewHolder fills each row from the record at its position and derives
 * the button's look and label from the record's standardStatus. Tapping the button shows a toast
 * for that status, or for status "0" asks for confirmation and posts a withdrawal request. A
 * successful reply moves the record to status "1" and rebinds the list, so the row then shows the
 * in-review state. One loading dialog, created on first use, covers every request.
 */
package com.dallavan.kayou.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.kayou.Bean.DingDTO;
import com.dallavan.kayou.R;
import com.dallavan.kayou.utils.ToastUtil;
import com.dallavan.kayou.view.colordialog.ColorDialog;
import com.lidroid.xutils.util.LogUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.Holder> {
    private Context context;
    /**
     * Backing list, held by reference. getItemCount follows its size, and a successful withdrawal
     * changes a record in it in place.
     */
    private List<DingDTO.ResponseBean> response;

    /**
     * Created lazily by getTipDialog and shared by every row's withdrawal request.
     */
    private QMUITipDialog tipDialog;




    public OrderAdapter(Context context, List<DingDTO.ResponseBean> response) {
        this.context = context;
        this.response = response;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.order_item, null, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {
        holder.mTag.setText("定制机活动" + (position+1));
        final DingDTO.ResponseBean responseBean = response.get(position);
        // The exact value "是" gives the success colour and any other value gives red; the text
        // itself is shown unchanged.
        String thowStatus = responseBean.getThowStatus();
        if (thowStatus.equals("是")){
            holder.mGiven.setTextColor(ContextCompat.getColor(context,R.color.trans_success));
        }else {
            holder.mGiven.setTextColor(ContextCompat.getColor(context,R.color.red));
        }
        holder.mGiven.setText(thowStatus);

        holder.mMoney.setText("￥"+responseBean.getTransamt());
        holder.mTag.setText(responseBean.getEventName());
        holder.mName.setText(responseBean.getEventName() + responseBean.getChildEventName() + "返现活动");
        holder.mStarttime.setText(responseBean.getStartCreateTime());
        holder.mEndtime.setText(responseBean.getEndCreateTime());
        // The status label and colour are the same for every row, whatever the record holds.
        holder.mStatus.setTextColor(ContextCompat.getColor(context,R.color.trans_success));
        holder.mStatus.setText("已激活");
        holder.mTarget.setText("￥"+responseBean.getActiveTarget());

        // standardStatus drives the lock icon, the background and the button label. Only "0" shows
        // the gold background with the lock hidden; any other value, empty or null, shows grey
        // with the lock visible. Rows are recycled, so every branch must set both the lock and the
        // background.
        final String standardStatus = responseBean.getStandardStatus();
        if (!TextUtils.isEmpty(standardStatus)){
            if (standardStatus.equals("0")) {
                holder.mIvlock.setVisibility(View.GONE);
                holder.mLlup.setBackgroundResource(R.drawable.round_gold_bg);
            } else {
                holder.mIvlock.setVisibility(View.VISIBLE);
                holder.mLlup.setBackgroundResource(R.drawable.up_grey);
            }
        }else {
            holder.tv_submit.setText("未达标");
            holder.mIvlock.setVisibility(View.VISIBLE);
            holder.mLlup.setBackgroundResource(R.drawable.up_grey);
        }

        // Null is mapped to "" because switching on a null String throws NullPointerException.
        // Empty, null and unknown codes all take the default label; for example "2" gives the
        // cashed-back label and "3" the not-reached label.
        switch (standardStatus == null ? "" : standardStatus) {
            case "0":
                holder.tv_submit.setText("确认提现");
                break;
            case "2":
                holder.tv_submit.setText("已返现");
                break;
            case "4":
                holder.tv_submit.setText("0元返现");
                break;
            case "1":
                holder.tv_submit.setText("正在审核");
                break;
            default:
                holder.tv_submit.setText("未达标");
                break;
        }
        String posNum = responseBean.getPosNum();
        // An empty posNum shows a placeholder instead of a blank serial number.
        holder.mSn.setText(posNum.isEmpty() ? "无" : posNum);

        // The listener captures this bind's standardStatus, responseBean and holder, so a tap acts
        // on the record as it was when the row was last bound.
        holder.mLlup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the label switch above: only "0" starts a withdrawal, while "1", "2",
                // "4" and every other value only show a matching toast.
                if (!TextUtils.isEmpty(standardStatus)){
                    switch (standardStatus) {
                        case "0":
                            ColorDialog dialog = new ColorDialog(context);
                            dialog.setTitle("提现");
                            dialog.setContentText("确定要提现吗？")
                                    .setAnimationEnable(true)
                                    .setColor(ContextCompat.getColor(context,R.color.white))
                                    .setCancelable(true);
                            dialog.setPositiveListener("确定", new ColorDialog.OnPositiveListener() {
                                @Override
                                public void onClick(ColorDialog dialog) {
                                    // The confirm dialog closes first, then the shared loading
                                    // dialog covers the screen until a request callback dismisses
                                    // it.
                                    dialog.dismiss();
                                    getTipDialog().show();
                                    // Form fields come from the record: mercNum, eventRecordNum,
                                    // the event number sent under the key type, and money.
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("mercNum", responseBean.getMercNum());
                                    map.put("eventRecordNum", responseBean.getEventRecordNum());
                                    map.put("type", responseBean.getEventNum());
                                    map.put("money", responseBean.getMoney());
                                    LogUtils.d(map.toString());
                                    // Posts the map as request parameters. Both callbacks below
                                    // dismiss the loading dialog.
                                    OkGo.post("https://pay.example/merController/mercActivWithdraw.action")
                                            .params(map)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(String s, Call call, Response response) {
                                                    getTipDialog().dismiss();
                                                    LogUtils.d(s);

                                                    try {
                                                        // The reply must be JSON with string fields msg and
                                                        // code. msg is toasted before code is checked, so
                                                        // the server's message appears on acceptance and
                                                        // refusal alike. A body that is not JSON, or lacks
                                                        // either field, lands in the catch and shows the
                                                        // generic server-error toast.
                                                        JSONObject jsonObject = new JSONObject(s);
                                                        String msg = jsonObject.getString("msg");
                                                        ToastUtil.ToastCenter(context,msg);
                                                        String code = jsonObject.getString("code");
                                                        // Only "0000" counts as accepted. The row is greyed
                                                        // and locked at once, and the record is set to "1",
                                                        // so the rebind from notifyDataSetChanged shows the
                                                        // in-review label and later taps show the in-review
                                                        // toast.
                                                        if (code.equals("0000")) {
                                                            holder.mLlup.setBackgroundResource(R.drawable.up_grey);
                                                            holder.mIvlock.setVisibility(View.VISIBLE);
                                                            responseBean.setStandardStatus("1");
                                                            notifyDataSetChanged();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        ToastUtil.ToastShort(context, "服务器异常");
                                                    }
                                                }

                                                @Override
                                                public void onError(Call call, Response response, Exception e) {
                                                    // On a network or HTTP failure the record keeps
                                                    // status "0", so the user can tap again and retry.
                                                    super.onError(call, response, e);
                                                    getTipDialog().dismiss();
                                                    ToastUtil.ToastShort(context, "服务器异常");
                                                }
                                            });
                                }
                            }).setNegativeListener("取消", new ColorDialog.OnNegativeListener() {
                                @Override
                                public void onClick(ColorDialog dialog) {
                                    dialog.dismiss();
                                }
                            }).show();
                            break;
                        case "1":
                            ToastUtil.ToastCenter(context, "该活动提现申请正在审核");
                            break;
                        case "2":
                            ToastUtil.ToastCenter(context, "该活动已经返现");
                            break;
                        case "4":
                            ToastUtil.ToastCenter(context, "该活动0元返现");
                            break;
                        default:
                            ToastUtil.ToastCenter(context, "该活动未达标");
                            break;
                    }
                }else {
                    // With no status the tap shows the not-reached toast and reapplies the grey
                    // background and the lock.
                    ToastUtil.ToastCenter(context, "该活动未达标");
                    holder.mIvlock.setVisibility(View.VISIBLE);
                    holder.mLlup.setBackgroundResource(R.drawable.up_grey);
                }
            }
        });
    }


    /**
     * Builds the loading dialog on the first call and returns the same instance afterwards.
     * Touching outside and the back key cannot close it, so only the request callbacks dismiss it.
     */
    private QMUITipDialog getTipDialog() {
        if (tipDialog == null) {
            tipDialog = new QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord("请稍等...")
                    .create();
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setCancelable(false);
        }
        return tipDialog;
    }


    @Override
    public int getItemCount() {
        // Counts the backing list at call time, so changes to the shared list show after a notify
        // call.
        return response.size();
    }


    /**
     * Holds one row's views. ButterKnife.bind fills the annotated fields through
     * OrderAdapter$Holder_ViewBinding, which assigns them directly, so they cannot be private.
     */
    class Holder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_lock)
        ImageView mIvlock;
        @BindView(R.id.ll_up)
        LinearLayout mLlup;
        @BindView(R.id.name)
        TextView mName;
        @BindView(R.id.tag)
        TextView mTag;
        @BindView(R.id.status)
        TextView mStatus;
        @BindView(R.id.given)
        TextView mGiven;
        @BindView(R.id.starttime)
        TextView mStarttime;
        @BindView(R.id.endtime)
        TextView mEndtime;
        @BindView(R.id.target)
        TextView mTarget;
        @BindView(R.id.money)
        TextView mMoney;
        @BindView(R.id.sn)
        TextView mSn;
        @BindView(R.id.tv_submit)
        TextView tv_submit;

        Holder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
