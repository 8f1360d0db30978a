package com.pelritra.shangfutong.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelritra.shangfutong.R;
import com.pelritra.shangfutong.common.bean.BankPayInfoBean;
import com.pelritra.shangfutong.common.util.BankIconResolver;
import com.pelritra.shangfutong.common.util.StringUtils;

import java.util.List;

/**
 * 支付银行卡列表adapter, 每行一个解绑按钮, 点击回调 {@link OnUnbindClickListener#onUnbindCard(BankPayInfoBean)}
 */
public class PayBankCardListAdapter extends BaseAdapter {

    private Context context;
    private List<BankPayInfoBean> list;
    private OnUnbindClickListener onUnbindClickListener;

    public PayBankCardListAdapter(Context context, List<BankPayInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnMyItemClickListener(OnUnbindClickListener listener) {
        onUnbindClickListener = listener;
    }

    public void setData(List<BankPayInfoBean> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card_unbind, null);
            holder = new ViewHolder();
            holder.bankIconView = (ImageView) convertView.findViewById(R.id.iv_bank);
            holder.bankNameView = (TextView) convertView.findViewById(R.id.tv_bank_name);
            holder.unbindView = (TextView) convertView.findViewById(R.id.tv_unbind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BankPayInfoBean bank = list.get(position);
        holder.bankIconView.setImageResource(BankIconResolver.getBankIconRes(bank.getBankName()));
        // The label is the bank name plus the tail of the masked number, shown as name + "(尾号" +
        // tail + ")".
        holder.bankNameView.setText(bank.getBankName() + "(尾号" + StringUtils.getTailNumber(bank.getBankAccountNoMask()) + ")");
        // A new listener is set on each bind because the row may be reused for another card. The
        // captured bank is the card at this position now.
        holder.unbindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set after the list is shown.
                // With none set, clicks do nothing.
                if (onUnbindClickListener != null) {
                    onUnbindClickListener.onUnbindCard(bank);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView bankIconView;
        TextView bankNameView;
        TextView unbindView;
    }

    /** 解绑 */
    public interface OnUnbindClickListener {
        void onUnbindCard(BankPayInfoBean card);
    }
}
