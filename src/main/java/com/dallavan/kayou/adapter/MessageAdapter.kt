/*
 * Shows message records in a RecyclerView: each row is inflated from message_item, and its holder
 * keeps the time, content and title views so that binding only copies one record's fields into
 * them.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallavan.kayou.Bean.MessageBean
import com.dallavan.kayou.R

class MessageAdapter(val context: Context, var response1: List<MessageBean.ResponseBean>) : RecyclerView.Adapter<MessageAdapter.Holder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.message_item, null, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return response1.size
    }


    override fun onBindViewHolder(holder: Holder, position: Int) {
        // The creation date is shown through toString(), so the text follows that type's default
        // string form.
        holder.time.text = response1[position].creationdate.toString()
        holder.content.text = response1[position].content
        holder.title.text = response1[position].title
    }


    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var time: TextView
        var content: TextView
        var title: TextView

        init {
            // The views are looked up once when the holder is made, not on every bind.
            time = itemView.findViewById<View>(R.id.time) as TextView
            content = itemView.findViewById<View>(R.id.content) as TextView
            title = itemView.findViewById<View>(R.id.title) as TextView
        }
    }


}
