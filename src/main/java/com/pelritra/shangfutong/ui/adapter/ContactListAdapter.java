package com.pelritra.shangfutong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.bean.ContactInfoBean;
import com.pelritra.shangfutong.common.util.StringUtils;

import java.util.List;

/**
 * 借款合同列表adapter: 合同号、金额、状态、申请日期
 */
public class ContactListAdapter extends BaseAdapter {

    private Context context;
    private List<ContactInfoBean> list;

    public ContactListAdapter(Context context, List<ContactInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * This replaces the reference and redraws. The adapter keeps the list it is given rather than
     * a copy.
     */
    public void setData(List<ContactInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_list, null);
            holder = new ViewHolder();
            holder.contractNoView = (TextView) convertView.findViewById(R.id.tv_contract_no);
            holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ContactInfoBean info = list.get(position);
        holder.contractNoView.setText(info.getLoanContractNo());
        // The amount goes through formatAmount, and then "元" is appended.
        holder.amountView.setText(StringUtils.formatAmount(info.getLoanAmount()) + "元");
        holder.statusView.setText(statusLabel(info.getContractUniqueStatus()));
        // Dates are shown as year.month.day joined by dots.
        holder.timeView.setText(StringUtils.formatDate(info.getCreateTime(), "yyyy.MM.dd"));
        return convertView;
    }

    /** 与合同详情页的状态文字一致 */
    private String statusLabel(String status) {
        // Codes "0" to "7" map to text. Null or any other code shows "--".
        if ("0".equals(status)) {
            return "合同生成中";
        } else if ("1".equals(status)) {
            return "未签约";
        } else if ("2".equals(status)) {
            return "审批中";
        } else if ("3".equals(status)) {
            return "已放款";
        } else if ("4".equals(status)) {
            return "履约中";
        } else if ("5".equals(status)) {
            return "已结清";
        } else if ("6".equals(status)) {
            return "已逾期";
        } else if ("7".equals(status)) {
            return "审批未通过";
        }
        return "--";
    }

    private static class ViewHolder {
        TextView contractNoView;
        TextView amountView;
        TextView statusView;
        TextView timeView;
    }
}
