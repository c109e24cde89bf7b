package com.dallavan.kayou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.dallavan.kayou.Bean.CardBean;
import com.dallavan.kayou.Bean.CreditCardDetailDTO;
import com.dallavan.kayou.R;

import java.util.List;
import java.util.Map;

/**
 * A card's transactions grouped by type. Groups follow the order of the list set with setList (row:
 * type and sum); each group's rows are looked up in the map set with setParent under that same
 * CardBean (row: merchant, time and amount).
 */
public class CreditDetailAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private Map<CardBean, List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean>> mParent;
    private List<CardBean> mList;

    public CreditDetailAdapter(Context context) {
        mContext = context;
    }

    public void setParent(Map<CardBean, List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean>> parent) {
        mParent = parent;
    }

    public void setList(List<CardBean> list) {
        mList = list;
    }

    private List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean> children(int groupPosition) {
        if (mParent == null) {
            return null;
        }
        return mParent.get(mList.get(groupPosition));
    }

    @Override
    public int getGroupCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean> rows = children(groupPosition);
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.credit_detail_group, parent, false);
        }
        CardBean card = mList.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.tv_group_type)).setText(card.getType());
        ((TextView) convertView.findViewById(R.id.tv_group_sum)).setText(card.getMoneySum() + " 元");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.credit_detail_child, parent, false);
        }
        CreditCardDetailDTO.DataBean.ConDetailBackBean.ListsBean row = children(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(R.id.tv_child_name)).setText(row.getMerchantName());
        ((TextView) convertView.findViewById(R.id.tv_child_time)).setText(row.getTransTime());
        ((TextView) convertView.findViewById(R.id.tv_child_money)).setText(row.getTransMoney() + " 元");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
