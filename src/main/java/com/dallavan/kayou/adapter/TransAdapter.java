/*
 * Lists transaction records as rows showing the merchant name and amount. Tapping a row opens
 * TransDetailActivity with that record's details passed as string extras.
 */
package com.dallavan.kayou.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.kayou.Bean.TransSearchBean;
import com.dallavan.kayou.R;
import com.dallavan.kayou.activity.TransDetailActivity;

import java.util.List;

public class TransAdapter extends RecyclerView.Adapter<TransAdapter.MyHolder> {

    private Context mContext;
    /**
     * Held by reference; binding and clicks read it at call time, and getItemCount follows its
     * size.
     */
    private List<TransSearchBean.ResponseBean.ListBean> mList;


    public TransAdapter(Context context, List<TransSearchBean.ResponseBean.ListBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyHolder(LayoutInflater.from(mContext).inflate(R.layout.trans_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHolder holder, final int position) {
        holder.name.setText(mList.get(position).getMERCNAME());
        // The amount is shown exactly as stored, after a yuan sign.
        holder.money.setText("￥" + mList.get(position).getTRANSAMOUNT());
        //普通的点击事件，跳转页面
        holder.mLl_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads mList at the bound position when the click happens, so the extras come
                // from whatever record sits at that index then. Each value is joined to "", so a
                // null field arrives as the text "null" rather than a missing extra. The order
                // extra carries MERCSYSNO and the type extra carries mccValue.
                Intent intent = new Intent(mContext, TransDetailActivity.class);
                intent.putExtra("order", mList.get(position).getMERCSYSNO()+"");
                intent.putExtra("money", mList.get(position).getTRANSAMOUNT()+"");
                intent.putExtra("name", mList.get(position).getMERCNAME()+"");
                intent.putExtra("type", mList.get(position).getMccValue()+"");
                mContext.startActivity(intent);
            }
        });

    }



    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Finds its three views by id once, when the holder is created, so each later bind reuses them
     * without searching again.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView money;
        private LinearLayout mLl_item;

        MyHolder(View itemView) {
            super(itemView);
            mLl_item = itemView.findViewById(R.id.ll_item);
            name = itemView.findViewById(R.id.name);
            money = itemView.findViewById(R.id.money);
        }
    }


}
