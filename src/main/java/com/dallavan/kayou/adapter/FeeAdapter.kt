/*
 * Binds a list of fee options to RecyclerView rows and lets the user pick one over the network.
 * For each row, onBindViewHolder sets up the optional cover, the info sheet, the T0 rates and
 * logo, a daily quota bar, and the look of the select button. Tapping select shows the loading
 * dialog made in initDialog and posts the row's selectNum with the stored agent and merchant
 * numbers, JSON-serialized and passed through Des3Util.encode. A "0000" reply calls
 * updateListener, so setOnUpdateListener must run before any selection can succeed.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.dallavan.kayou.BaseApplication
import com.dallavan.kayou.Bean.BusinessFeeBean
import com.dallavan.kayou.R
import com.dallavan.kayou.utils.Des3Util
import com.dallavan.kayou.utils.ToastUtil
import com.lidroid.xutils.util.LogUtils
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import es.dmoral.toasty.Toasty
import okhttp3.Call
import okhttp3.Response
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * Rows are bound by index into list, and getItemCount reports its size.
 */
class FeeAdapter(var context: Context, var list: List<BusinessFeeBean.ResponseBean.OptimizationFeeListBean>) : RecyclerView.Adapter<FeeAdapter.Holder>() {

    /**
     * Set by initDialog on every onCreateViewHolder and read by the select click listener.
     */
    lateinit var mTipDialog: QMUITipDialog

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The root is measured with no constraints, and the cover gets that height at full width
        // so it covers the whole row; a root measuring 240px gives rl_cover a height of 240.
        val w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        val h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        holder.rl_root.measure(w, h)
        val rlLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        val height = holder.rl_root.measuredHeight
        rlLayoutParams.height = height
        holder.rl_cover.layoutParams = rlLayoutParams
        // Only imageFlage "1" shows the cover. Null, empty or any other value, or a thrown
        // exception, hides it. Every path sets both views because recycled holders keep their old
        // visibility.
        try {
            var flag = list.get(position).imageFlage
            if (TextUtils.isEmpty(flag)) {
                holder.iv_cover.visibility = View.GONE
                holder.rl_cover.visibility = View.GONE
            } else {
                if (flag == "1") {
                    holder.rl_cover.visibility = View.VISIBLE
                    holder.iv_cover.visibility = View.VISIBLE
                } else {
                    holder.iv_cover.visibility = View.GONE
                    holder.rl_cover.visibility = View.GONE
                }
            }
        } catch (e: Exception) {
            holder.iv_cover.visibility = View.GONE
            holder.rl_cover.visibility = View.GONE
        }

        val selectName = list.get(position).selectName
        // The info icon appears only for these two option names. The listener below is attached
        // for every row, but other rows cannot reach it while the icon is gone.
        if (selectName == "劲爆价" || selectName == "秒杀价") {
            holder.iv_info.visibility = View.VISIBLE
        } else {
            holder.iv_info.visibility = View.GONE
        }
        holder.iv_info.setOnClickListener {
            val builder = QMUIBottomSheet.BottomListSheetBuilder(context)
            var view = View(context)
            if (selectName == "劲爆价") {
                view = LayoutInflater.from(context).inflate(R.layout.fee_question, null, false)
            } else if (selectName == "秒杀价") {
                view = LayoutInflater.from(context).inflate(R.layout.ms_question, null, false)
            }
            builder.addHeaderView(view)
            // No list items are added, so the sheet shows only the header, and any item click just
            // dismisses it.
            builder.setOnSheetItemClickListener { dialog, itemView, position, tag -> dialog.dismiss() }
                    .build()
                    .show()
        }

        holder.fee_title.text = selectName
        // The label is drawn grey and the rate in blue, followed by a percent sign.
        holder.t0DebitCardFee.text = Html.fromHtml("<font color=\"#363636\">T0 借记卡费率 </font>" + "<font color=\"#6f7cff\">" + list.get(position).t0DebitCardFee + "%</font>")
        holder.t0CreditCardFee.text = Html.fromHtml("<font color=\"#363636\">T0 贷记卡费率 </font>" + "<font color=\"#6f7cff\">" + list.get(position).t0CreditCardFee + "%</font>")
        // The launcher icon is shown until logoUrl loads.
        Glide.with(context)
                .load(list.get(position).logoUrl)
                .placeholder(R.mipmap.ic_launcher)
                .into(holder.iv_icon)

        try {
            // Whole yuan are compared and fed to the ProgressBar: the limit "1500.75" counts as
            // 1500, and the finished sums are added before their fraction is dropped. A parse
            // failure resets the row in the catch below.
            var mMax = Integer.parseInt(list.get(position).sysDaySum.split(".")[0])
            var mProgress = (java.lang.Double.parseDouble(list.get(position).sysDayFinishSum) + java.lang.Double.parseDouble(list.get(position).realityDayFinishSum)).toInt()

            // Overflow is checked before the zero limit. With limit "1000.00" and sums 600.4 +
            // 500, mProgress is 1100, which exceeds 1000, so the row shows "1100.40元 100.00%" and
            // the bar is capped at 1000. A limit of 0 with any positive sum also lands here, so it
            // never reaches the next branch.
            if (mProgress > mMax) {
                // FLOOR truncates positive sums, so 1100.409 shows as 1100.40. The "0.00" pattern
                // has no grouping separators. DecimalFormat uses the default locale's decimal
                // separator.
                val format: DecimalFormat = DecimalFormat("0.00")//设置保留几位小数
                format.maximumFractionDigits = 2
                format.groupingSize = 0
                format.roundingMode = RoundingMode.FLOOR//舍入模式：向下舍入
                holder.tv_rest.text = format.format((java.lang.Double.parseDouble(list.get(position).sysDayFinishSum) + java.lang.Double.parseDouble(list.get(position).realityDayFinishSum))) + "元 " + "100.00%"
                // Full rows get the grey background and text. Only the look changes; the click
                // listener below is still attached.
                holder.tv_select.setBackgroundResource(R.drawable.fee_bg_false)
                holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.grey))
                mProgress = mMax
            } else if (mMax == 0) {
                holder.tv_select.setBackgroundResource(R.drawable.fee_bg_false)
                holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.grey))
                holder.tv_rest.text = "0.00" + "元 " + "100.00%"
                mMax = 100
                mProgress = 100
            } else {
                // The percentage uses the full decimal strings, floored to two places. For
                // example, 300.5 + 200 of 1000 gives "500.50元 50.05%". 500.6 + 499.6 of 1000 adds
                // up to 1000 and so is full, not here.
                if (mProgress != mMax) {
                    holder.tv_select.setBackgroundResource(R.drawable.fee_bg)
                    holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.title))
                    val format: DecimalFormat = DecimalFormat("0.00")//设置保留几位小数
                    format.maximumFractionDigits = 2
                    format.groupingSize = 0
                    format.roundingMode = RoundingMode.FLOOR//舍入模式：向下舍入
                    // The percentage divides by the decimal limit parsed in full, not by mMax.
                    holder.tv_rest.text = format.format(((java.lang.Double.parseDouble(list.get(position).sysDayFinishSum) + java.lang.Double.parseDouble(list.get(position).realityDayFinishSum)))) + "元 " + format.format((java.lang.Double.parseDouble(list.get(position).sysDayFinishSum) + java.lang.Double.parseDouble(list.get(position).realityDayFinishSum)) / java.lang.Double.parseDouble(list.get(position).sysDaySum) * 100) + "%"
                } else {
                    // Equality is judged in whole yuan. With limit "1000.5" and a sum of 1000.3,
                    // both round down to 1000, so the row reads 100.00% and greys out even though
                    // the exact sum is below the limit.
                    val format: DecimalFormat = DecimalFormat("0.00")//设置保留几位小数
                    format.maximumFractionDigits = 2
                    format.groupingSize = 0
                    format.roundingMode = RoundingMode.FLOOR//舍入模式：向下舍入
                    holder.tv_rest.text = format.format((java.lang.Double.parseDouble(list.get(position).sysDayFinishSum) + java.lang.Double.parseDouble(list.get(position).realityDayFinishSum))) + "元 " + "100.00%"
                    holder.tv_select.setBackgroundResource(R.drawable.fee_bg_false)
                    holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.grey))
                    mProgress = mMax
                }
            }
            // Max is set before progress because ProgressBar clamps progress to the current max. A
            // recycled row's smaller max would otherwise cut the new value.
            holder.fee_progress.setMax(mMax)
            holder.fee_progress.setProgress(mProgress)
        } catch (e: Exception) {
            e.printStackTrace()
            // An empty or non-numeric quota shows no quota, not a recycled row's
            holder.tv_rest.text = ""
            holder.fee_progress.setProgress(0)
            holder.tv_select.setBackgroundResource(R.drawable.fee_bg)
            holder.tv_select.setTextColor(ContextCompat.getColor(context, R.color.title))
        }

        // The listener captures this bind's position, and the request reads that index when the
        // click happens.
        holder.tv_select.setOnClickListener {
            // mTipDialog is replaced each time onCreateViewHolder runs, so the click keeps the
            // dialog it shows and its callbacks dismiss that one.
            val tipDialog = mTipDialog
            tipDialog.show()
            // The agent and merchant numbers fall back to "" when BaseApplication has no stored
            // value.
            var map = HashMap<String, String>()
            map.put("selectNum", list[position].selectNum)
            map.put("agentNum", BaseApplication.getInstance().get("agentNum", ""))
            map.put("mercNum", BaseApplication.getInstance().get("business_number", ""))
            // The map is serialized to JSON, logged, encoded with Des3Util.encode and sent as the
            // form field requestData.
            var toJson = Gson().toJson(map)
            LogUtils.d(toJson)
            OkGo.post<String>("https://kyks.example/pmsOptimizationFee/chooseFee.action")
                    .params("requestData", Des3Util.encode(toJson))
                    .execute(object : StringCallback() {
                        // The dialog is dismissed before parsing, so a malformed reply cannot
                        // leave it open. The reply's responseData is decoded into JSON holding
                        // code and msg. Any parse failure is only printed.
                        override fun onSuccess(body: String?, call: Call?, response: Response?) {
                            tipDialog.dismiss()
                            try {
                                var decode: String = Des3Util.decode(org.json.JSONObject(body).getString("responseData"))
                                LogUtils.d(decode)
                                var obj: org.json.JSONObject = org.json.JSONObject(decode)
                                if (obj.getString("code") == "0000") {
                                    ToastUtil.ToastCenter(context, obj.getString("msg"))
                                    // Only code "0000" notifies the listener. Every other code
                                    // just shows msg.
                                    updateListener.onClick()
                                } else {
                                    ToastUtil.ToastCenter(context, obj.getString("msg"))
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // A transport or HTTP failure closes this click's dialog and shows a
                        // generic server error toast.
                        override fun onError(call: Call?, response: Response?, e: Exception?) {
                            super.onError(call, response, e)
                            tipDialog.dismiss()
                            Toasty.error(context, "服务器异常").show()
                        }
                    })
        }
    }

    /**
     * A new loading dialog is built for every holder, so mTipDialog always holds the latest one.
     * The row is inflated without a parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        initDialog()
        var inflate = LayoutInflater.from(context).inflate(R.layout.fee_item, null, false)
        return Holder(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The loading dialog cannot be closed with back or an outside touch, so only the request
     * callbacks dismiss it.
     */
    private fun initDialog(): QMUITipDialog {
        mTipDialog = QMUITipDialog.Builder(context).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord("请稍等...").create()
        mTipDialog.setCancelable(false)
        mTipDialog.setCanceledOnTouchOutside(false)
        return mTipDialog
    }

    /**
     * Each inflated row's views are looked up once here and reused on every bind.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var fee_title: TextView = itemView.findViewById(R.id.fee_title)
        var t0DebitCardFee: TextView = itemView.findViewById(R.id.t0DebitCardFee)
        var t0CreditCardFee: TextView = itemView.findViewById(R.id.t0CreditCardFee)
        var fee_progress: ProgressBar = itemView.findViewById(R.id.fee_progress)
        var tv_rest: TextView = itemView.findViewById(R.id.tv_rest)
        var tv_select: TextView = itemView.findViewById(R.id.tv_select)
        var iv_icon: ImageView = itemView.findViewById(R.id.iv_icon)
        var iv_info: ImageView = itemView.findViewById(R.id.iv_info)
        var iv_cover: ImageView = itemView.findViewById(R.id.iv_cover)
        var rl_root: RelativeLayout = itemView.findViewById(R.id.rl_root)
        var rl_cover: RelativeLayout = itemView.findViewById(R.id.rl_cover)
    }

    /**
     * Called after the server accepts a selection, so the owner can reload.
     */
    interface OnUpdateListener {
        fun onClick()
    }

    /**
     * Must be set through setOnUpdateListener before a successful reply. Otherwise the access
     * throws inside onSuccess and the catch there only prints it.
     */
    lateinit var updateListener: OnUpdateListener

    fun setOnUpdateListener(updateListener: OnUpdateListener) {
        this.updateListener = updateListener
    }
}
