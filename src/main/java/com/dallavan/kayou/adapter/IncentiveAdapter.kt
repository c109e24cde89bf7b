/*
 * Draws one progress row per month for incentive targets. Each row shows the month inside a
 * coloured circle, a status label, and a connector image leading to the next month. The flag field
 * of each IncentiveBean chooses the label, the circle drawable and the text colour. The row's
 * place in the list decides whether the connector is shown.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dallavan.kayou.Bean.IncentiveBean
import com.dallavan.kayou.R

class IncentiveAdapter(
    var context: Context,
    var list: List<IncentiveBean>
) :
    RecyclerView.Adapter<IncentiveAdapter.Holder>() {
    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list.get(position)
        // flag 0 means not met (red), 1 met (blue), 2 in progress (gold), 3 not started (grey).
        // Any other value matches no branch, so the label, colour and circle keep whatever the
        // layout or an earlier binding of this recycled holder left.
        if (bean.flag == 0) {
            holder.tv_status.text = "未达标"
            holder.tv_month.setBackgroundResource(R.drawable.shape_circle_red)
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.redfail))
            holder.tv_progress.setImageResource(R.drawable.all_gray)
        } else if (bean.flag == 1) {
            // Unlike the other three branches, this one sets no connector image, so tv_progress
            // keeps the image it already has.
            holder.tv_status.text = "已达标"
            holder.tv_month.setBackgroundResource(R.drawable.shape_circle_blue)
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.qb_blue))
        } else if (bean.flag == 2) {
            holder.tv_status.text = "进行中"
            holder.tv_month.setBackgroundResource(R.drawable.shape_circle_orage)
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.gold))
            holder.tv_progress.setImageResource(R.drawable.all_gray)

        } else if (bean.flag == 3) {
            holder.tv_status.text = "未开始"
            holder.tv_month.setBackgroundResource(R.drawable.shape_circle_grey)
            holder.tv_status.setTextColor(ContextCompat.getColor(context, R.color.grey))
            holder.tv_progress.setImageResource(R.drawable.all_gray)
        }
        holder.tv_month.text = bean.month



        // The last item has no connector to a following month
        if (position == list.size - 1) {
            // Visibility is set in both branches because holders are recycled. For example, with 4
            // months, position 3 hides the connector and positions 0 to 2 show it.
            holder.tv_progress.visibility = View.GONE
        } else {
            holder.tv_progress.visibility = View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IncentiveAdapter.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.incentive_item, null, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class Holder : RecyclerView.ViewHolder {
        var tv_status: TextView
        var tv_progress: ImageView
        var tv_month: TextView

        constructor(itemView: View) : super(itemView) {
            this.tv_status = itemView.findViewById(R.id.tv_status)
            this.tv_progress = itemView.findViewById(R.id.tv_progress)
            this.tv_month = itemView.findViewById(R.id.tv_month)
        }
    }


}
