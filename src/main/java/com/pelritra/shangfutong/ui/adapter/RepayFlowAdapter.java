package com.pelritra.shangfutong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.bean.PreRepayFlowRes;
import com.pelritra.shangfutong.common.util.StringUtils;

import java.util.List;

/**
 * 试算还款计划adapter: 期数、还款日、本金和利息
 */
public class RepayFlowAdapter extends BaseAdapter {

    /**
     * The host Context; used only to inflate row layouts.
     */
    private Context context;
    /**
     * The list passed in is used as is. It may be null, in which case the adapter shows no rows.
     */
    private List<PreRepayFlowRes> list;

    public RepayFlowAdapter(Context context, List<PreRepayFlowRes> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView are then never called, so they don't
        // need their own null checks.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled. A new row is inflated and its ViewHolder is stored as the tag only
        // when convertView is null. After that, the holder is read back instead of calling
        // findViewById again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_repay_flow, null);
            holder = new ViewHolder();
            holder.periodView = (TextView) convertView.findViewById(R.id.tv_period);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every field is set again on each bind, because a recycled row still shows the previous
        // item's text.
        PreRepayFlowRes flow = list.get(position);
        // Period number n is shown as "第n期", so period 3 reads "第3期".
        holder.periodView.setText("第" + flow.getPeriodsNum() + "期");
        holder.dateView.setText(StringUtils.formatDate(flow.getRepayEndTime(), "yyyy.MM.dd"));
        // Principal and interest share one TextView, each followed by the unit 元.
        holder.amountView.setText("本金" + StringUtils.formatAmount(flow.getRepayPrinAmount()) + "元 利息"
                + StringUtils.formatAmount(flow.getRepayInterestAmount()) + "元");
        return convertView;
    }

    private static class ViewHolder {
        TextView periodView;
        TextView dateView;
        TextView amountView;
    }
}
