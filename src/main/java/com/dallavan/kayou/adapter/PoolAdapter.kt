/*
 * Lists pool records in a RecyclerView using focus_item rows that show the business name and city
 * name. Tapping a row's iv_focus image passes that record's businessNum and businessName to the
 * ItemClickListener set on the adapter, so the screen that hosts the list decides what a tap does.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallavan.kayou.Bean.PoolBean
import com.dallavan.kayou.R

class PoolAdapter(val context: Context, var list: List<PoolBean.ResponseBean>) : RecyclerView.Adapter<PoolAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.focus_item, null, false)
        return Holder(view)

    }

    interface ItemClickListener {
        fun onItemClick(id: String, name: String)
    }

    override fun getItemCount(): Int {
        return list.size
    }


    private val ITEM_TYPE_HEADER = 1
    private var ITEM_TYPE_NORMAL: Int = 0
    private var mHeaderView: View? = null
    /**
     * This must be assigned before any iv_focus tap, because a tap while it is unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mItemClickListener: ItemClickListener


    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.name.text = list[position].businessName
        holder.pc.text = list[position].cityName
        // The click listener is replaced on each bind, so a recycled row reports the record it
        // shows now, at the position captured when it was bound.
        holder.iv_focus.setOnClickListener {
            val poolId = list[position].businessNum
            val poolName = list[position].businessName
            mItemClickListener.onItemClick(poolId, poolName)
        }
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var name: TextView
        var pc: TextView
        var iv_focus: ImageView

        init {
            name = itemView.findViewById<View>(R.id.name) as TextView
            pc = itemView.findViewById<View>(R.id.pc) as TextView
            iv_focus = itemView.findViewById<View>(R.id.iv_focus) as ImageView
        }
    }


}
