/*
 * Shows a list of resource-pool entries as rows, each with a business name and a
 * province-plus-city label shared by all rows, and reports taps on a row's icon to a listener set
 * by the caller. The caller builds the adapter with the list and one province and city. It must
 * assign mItemClickListener before any icon is tapped, and then receives the tapped entry's
 * businessNum and businessName.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallavan.kayou.Bean.OrderBean
import com.dallavan.kayou.R

class FocusAdapter(
    val context: Context, var list: List<OrderBean.ResourcePoolBean>,
    var province: OrderBean.ProvinceBean,
    var city: OrderBean.CityBean
) :
    RecyclerView.Adapter<FocusAdapter.Holder>() {
    /**
     * Must be set before the first icon tap, because reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mItemClickListener: ItemClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FocusAdapter.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.focus_item, null, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: FocusAdapter.Holder, position: Int) {
        holder.name.text = list.get(position).businessName
        // Every row gets the same text: the two names joined with no separator, so province "X"
        // and city "Y" give "XY".
        holder.pc.text = "${province.provinceName}" + "${city.name}"
        holder.iv_focus.setOnClickListener {
            val businessNum = list.get(position).businessNum
            val businessName = list.get(position).businessName
            mItemClickListener.onItemClick(businessNum, businessName)

        }

    }

    class Holder : RecyclerView.ViewHolder {
        var name: TextView
        var pc: TextView
        var iv_focus: ImageView

        constructor(itemView: View) : super(itemView) {
            this.name = itemView.findViewById(R.id.name)
            this.pc = itemView.findViewById(R.id.pc)
            this.iv_focus = itemView.findViewById(R.id.iv_focus)
        }
    }

    interface ItemClickListener {
        fun onItemClick(
            id: String,
            name: String
        )
    }
}
