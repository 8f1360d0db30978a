package com.pelritra.shangfutong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.bean.LoanBackInfoBean;
import com.pelritra.shangfutong.common.util.StringUtils;

import java.util.List;

/**
 * 还款记录adapter: 还款日期、流水号、还款方式
 */
public class BackInfoAdapter extends BaseAdapter {

    private Context context;
    private List<LoanBackInfoBean> list;

    public BackInfoAdapter(Context context, List<LoanBackInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list shows no rows. getItem and getView expect a non-null list.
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_loan_back_info, null);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.flowNoView = (TextView) convertView.findViewById(R.id.tv_flow_no);
            holder.wayView = (TextView) convertView.findViewById(R.id.tv_way);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LoanBackInfoBean info = list.get(position);
        // Dates are shown as year.month.day joined by dots.
        holder.timeView.setText(StringUtils.formatDate(info.getRepayFactTime(), "yyyy.MM.dd"));
        holder.flowNoView.setText(info.getRepayFlowNo());
        // 与还款详情弹窗一致: 1 B2B, 2 快捷支付
        if ("1".equals(info.getRepayWay())) {
            holder.wayView.setText("B2B");
        } else if ("2".equals(info.getRepayWay())) {
            holder.wayView.setText("快捷支付");
        } else {
            // Unknown ways clear the text, so a reused row does not keep the previous row's way.
            holder.wayView.setText("");
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView timeView;
        TextView flowNoView;
        TextView wayView;
    }
}
