/*
 * Binds a list of POS terminal rows into agent_item views, showing model, serial, usage and number
 * text for each. Rows with a non-empty staticQrcode get a generated QR image and a tappable panel
 * that reports the row position through the listener set by setOnItemClickOtherListener. The
 * isQrCode flag picks between two sets of artwork and circle colours.
 */
package com.dallavan.kayou.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dallavan.kayou.Bean.AgentBean
import com.dallavan.kayou.R
import com.dallavan.kayou.zxing.encoding.EncodingHandler

class AgentAdapter(context: Context, list: List<AgentBean.Response1Bean>) : RecyclerView.Adapter<AgentAdapter.Holder>() {
    var context: Context = context
    var list: List<AgentBean.Response1Bean> = list

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.agent_model.text = list[position].posVendorNamePosModel
        holder.agent_sn.text = list[position].posNum
        holder.uses_desc.text = list[position].usesDesc
        holder.agent_number.text = list[position].posBnum
        // Holders are recycled, so both branches set visibility and images explicitly. The QR
        // click listener only needs setting when the panel is visible, since a GONE panel cannot
        // be tapped.
        if (!TextUtils.isEmpty(list[position].staticQrcode)) {
            holder.ll_qr.visibility = View.VISIBLE
            // The QR bitmap is rebuilt at size 280 on every bind, with nothing cached between
            // binds.
            val bitmap = EncodingHandler.createQRCode(list[position].staticQrcode, 280)
            holder.show_qr.setImageBitmap(bitmap)
            // The lambda captures the position as it was at bind time and passes that index to the
            // listener.
            holder.ll_qr.setOnClickListener {
                //点击二维码时通知监听者
                showQrcodeBigListener?.invoke(position)
            }
        } else {
            holder.ll_qr.visibility = View.GONE
        }
        // Only the exact string 1 selects the second artwork with yellow circles; any other value
        // falls back to the first set with blue circles.
        if (list[position].isQrCode.equals("1")) {
            holder.iv_bg.setImageResource(R.drawable.pos_bg2)
            holder.iv_pos.setImageResource(R.drawable.pos2)
            holder.iv_circle1.setImageResource(R.drawable.shape_circle_yellow)
            holder.iv_circle2.setImageResource(R.drawable.shape_circle_yellow)
            holder.iv_circle3.setImageResource(R.drawable.shape_circle_yellow)
        } else {
            holder.iv_bg.setImageResource(R.drawable.pos_bg1)
            holder.iv_pos.setImageResource(R.drawable.pos)
            holder.iv_circle1.setImageResource(R.drawable.shape_circle_blue)
            holder.iv_circle2.setImageResource(R.drawable.shape_circle_blue)
            holder.iv_circle3.setImageResource(R.drawable.shape_circle_blue)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AgentAdapter.Holder {
        val inflate = LayoutInflater.from(context).inflate(R.layout.agent_item, null, false)
        return Holder(inflate)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Each child view is looked up once per holder, so rebinding reuses the stored references.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_bg: ImageView
        var iv_pos: ImageView
        var iv_circle1: ImageView
        var iv_circle2: ImageView
        var iv_circle3: ImageView
        var agent_model: TextView
        var agent_number: TextView
        var agent_sn: TextView
        var uses_desc: TextView
        var show_qr: ImageView
        var ll_qr: LinearLayout


        init {
            iv_bg = itemView.findViewById(R.id.iv_bg)
            iv_pos = itemView.findViewById(R.id.iv_pos)
            iv_circle1 = itemView.findViewById(R.id.iv_circle1)
            iv_circle2 = itemView.findViewById(R.id.iv_circle2)
            iv_circle3 = itemView.findViewById(R.id.iv_circle3)
            agent_model = itemView.findViewById(R.id.agent_model)
            agent_number = itemView.findViewById(R.id.agent_number)
            agent_sn = itemView.findViewById(R.id.agent_sn)
            uses_desc = itemView.findViewById(R.id.uses_desc)
            show_qr = itemView.findViewById(R.id.show_qr)
            ll_qr = itemView.findViewById(R.id.ll_qr)
        }
    }

    /**
     * Stays null until setOnItemClickOtherListener assigns it, and until then the ?.invoke makes a
     * QR tap do nothing.
     */
    private var showQrcodeBigListener: ((index: Int) -> Unit)? = null

    /**
     * Assigning again replaces the previous callback, so only one listener is kept at a time.
     */
    fun setOnItemClickOtherListener(itemClickOtherListener: (index: Int) -> Unit) {
        showQrcodeBigListener = itemClickOtherListener
    }
}
