/*
 * Shows saved cards as rows with a masked card number, a masked holder name and the amount spent.
 * Taps and long presses on a row go to mItemClickListener with the row's position. The caller must
 * assign that listener before rows are touched, because both handlers call it without a check.
 */
package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallavan.kayou.Bean.CreditCardBean;
import com.dallavan.kayou.R;
import com.dallavan.kayou.utils.Des3Util;
import com.dallavan.kayou.utils.HideNumberUtil;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.MyHolder> {

    private Context mContext;
    private List<CreditCardBean.ResponseBean> mList;
    /**
     * Set by the owning screen; receives the bound position of the tapped or long-pressed row.
     */
    public ItemClickListener mItemClickListener;

    public WalletAdapter(Context context, List<CreditCardBean.ResponseBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.wallet_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The stored card number is decoded before masking. If decoding throws, the exception is
        // printed and the row shows no number rather than a recycled row's.
        try {
            holder.mBankCard.setText("卡号："+ HideNumberUtil.hideCardNo(6, 4, Des3Util.decode(mList.get(position).getCardNum())));
        } catch (Exception e) {
            e.printStackTrace();
            holder.mBankCard.setText("卡号：");
        }
        // The holder name goes through the same masking helper as the card number, with its own
        // arguments, and the spent amount is shown as stored, followed by the unit.
        holder.mBellDay.setText("持卡人: " + HideNumberUtil.hideCardNo(1, 0, mList.get(position).getCardName()));
        holder.mBuy.setText("已消费: " + mList.get(position).getTransMoney() + " 元");

        //普通的点击事件
        holder.ll_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position here is the one captured when this row was last bound.
                mItemClickListener.oncLick(position);
            }
        });
        //长按事件
        holder.ll_card.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mItemClickListener.onLongcLick(position);
                // Returning true consumes the long press, so a plain click does not also fire
                // after it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * ButterKnife.bind fills these fields through WalletAdapter$MyHolder_ViewBinding, which
     * assigns them directly.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.bank_card)
        TextView mBankCard;
        @BindView(R.id.bell_day)
        TextView mBellDay;
        @BindView(R.id.buy)
        TextView mBuy;
        @BindView(R.id.ll_card)
        LinearLayout ll_card;

        MyHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    //条目点击与长按回调
    public interface ItemClickListener {
        /**
         * Called with the row position on a plain tap.
         */
        void oncLick(int position);
        /**
         * Called with the row position on a long press, which the adapter reports as handled.
         */
        void onLongcLick(int position);
    }
}
