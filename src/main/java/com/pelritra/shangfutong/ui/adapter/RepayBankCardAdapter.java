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
 * 还款银行卡选择adapter: 银行卡行(选中时显示勾选) 与 viewType 1 的"添加银行卡"行,
 * 点击任一行回调 {@link OnBankItemClickListener#onBankItemClick(int)}
 */
public class RepayBankCardAdapter extends BaseAdapter {

    /**
     * These must stay 0 and 1, because view types have to lie in the range 0 to getViewTypeCount()
     * - 1.
     */
    private static final int TYPE_CARD = 0;
    private static final int TYPE_ADD = 1;

    private Context context;
    private List<BankPayInfoBean> list;
    private OnBankItemClickListener onBankItemClickListener;

    public RepayBankCardAdapter(Context context, List<BankPayInfoBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setOnMyItemClickListener(OnBankItemClickListener listener) {
        onBankItemClickListener = listener;
    }

    public void setData(List<BankPayInfoBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the add row, which is an item of the list itself.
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
    public int getViewTypeCount() {
        // Two types make the list hand back only a convertView of the same type, so an add row is
        // never read as a ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only viewType 1 makes an add row. Any other value is a card row.
        return list.get(position).getViewType() == TYPE_ADD ? TYPE_ADD : TYPE_CARD;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_ADD) {
            if (convertView == null) {
                // Nothing is bound to the add row after inflation.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card_add, null);
            }
        } else {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_bank_card_select, null);
                holder = new ViewHolder();
                holder.bankIconView = (ImageView) convertView.findViewById(R.id.iv_bank);
                holder.bankNameView = (TextView) convertView.findViewById(R.id.tv_bank_name);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BankPayInfoBean bank = list.get(position);
            holder.bankIconView.setImageResource(BankIconResolver.getBankIconRes(bank.getBankName()));
            holder.bankNameView.setText(bank.getBankName() + "(尾号" + StringUtils.getTailNumber(bank.getBankAccountNoMask()) + ")");
            // INVISIBLE rather than GONE keeps the check mark's space, so rows stay aligned.
            holder.checkView.setVisibility(bank.isIs_select() ? View.VISIBLE : View.INVISIBLE);
        }
        // Both kinds of row report their position, and the listener tells them apart by the item
        // at that position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBankItemClickListener != null) {
                    onBankItemClickListener.onBankItemClick(position);
                }
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView bankIconView;
        TextView bankNameView;
        ImageView checkView;
    }

    /** 行点击 */
    public interface OnBankItemClickListener {
        void onBankItemClick(int position);
    }
}
