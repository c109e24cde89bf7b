/*
 * Lists merchants by mercName, one tappable row each. When a row is tapped, it tells a listener
 * set by the caller the position of that row, so the caller can look up the entry in its own list.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallavan.kayou.Bean.LoginBean
import com.dallavan.kayou.R

class LoginAdapter(
    val context: Context, var list: List<LoginBean.ResponseBean>
) :
    RecyclerView.Adapter<LoginAdapter.Holder>() {
    /**
     * Must be assigned before any row is tapped, because reading an unset lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mItemClickListener: ItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LoginAdapter.Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.login_item, null, false)

        return Holder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: LoginAdapter.Holder, position: Int) {
        holder.tv.text = list!!.get(position).mercName
        holder.rl.setOnClickListener {
            // Passes the position captured when this row was bound, not the holder's current
            // adapter position, so the caller indexes its list with that value.
            mItemClickListener.onLoginListItemClick(position)
        }

    }


    class Holder : RecyclerView.ViewHolder {
        var tv: TextView
        var rl: RelativeLayout

        constructor(itemView: View) : super(itemView) {
            this.tv = itemView.findViewById(R.id.tv_item)
            this.rl = itemView.findViewById(R.id.rl)

        }
    }

    interface ItemClickListener {
        fun onLoginListItemClick(
            position : Int
        )
    }

}
