/*
 * Renders help topics as rows with a title, a subtitle and an icon loaded from a URL, and opens
 * the detail screen for a topic when its row is tapped. Binding reads each field from the list
 * entry at the bound position. The tap handler passes that entry's title and contentId to
 * HelpDetailActivity as the extras "title" and "contentId". Each time a view holder is created, a
 * new loading dialog is built and stored in mTipDialog.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dallavan.kayou.Bean.HelpBean
import com.dallavan.kayou.R
import com.dallavan.kayou.activity.HelpDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

class HelpAdapter(
    var context: Context,
    var list: List<HelpBean.ResponseBean>
) :
    RecyclerView.Adapter<HelpAdapter.Holder>() {
    lateinit var mTipDialog: QMUITipDialog
    lateinit var updateListener: OnUpdateListener
    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.tv_title.text = list.get(position).title
        holder.tv_content.text = list.get(position).subTitle
        // Glide shows the launcher icon as a placeholder until the image at iconUrl has loaded
        // into the row.
        Glide.with(context).load(list.get(position).iconUrl)
            .placeholder(R.mipmap.ic_launcher).into(holder.iv_icon)
        // The handler captures position at bind time, so the extras come from whichever entry held
        // that slot when the row was last bound.
        holder.rl_content.setOnClickListener {
            val intent = Intent(context, HelpDetailActivity::class.java)
            intent.putExtra("title", list.get(position).title)
            intent.putExtra("contentId", list.get(position).contentId)
            context.startActivity(intent)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HelpAdapter.Holder {
        initDialog()
        val view = LayoutInflater.from(context).inflate(R.layout.lelp_item, null, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class Holder : RecyclerView.ViewHolder {
        var tv_title: TextView
        var tv_content: TextView
        var iv_icon: ImageView
        var rl_content: RelativeLayout

        constructor(itemView: View) : super(itemView) {
            this.tv_title = itemView.findViewById(R.id.tv_title)
            this.tv_content = itemView.findViewById(R.id.tv_content)
            this.iv_icon = itemView.findViewById(R.id.iv_icon)
            this.rl_content = itemView.findViewById(R.id.rl_content)

        }
    }

    /**
     * Builds a loading-style tip dialog that neither Back nor a touch outside can dismiss. It
     * replaces any dialog already held in mTipDialog and returns the new one.
     */
    private fun initDialog(): QMUITipDialog {
        mTipDialog =
            QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("请稍等...")
                .create()
        mTipDialog!!.setCancelable(false)
        mTipDialog!!.setCanceledOnTouchOutside(false)
        return mTipDialog!!

    }

    interface OnUpdateListener {
        fun onClick()
    }

    fun setOnUpdateListener(updateListener: OnUpdateListener) {
        this.updateListener = updateListener
    }
}
