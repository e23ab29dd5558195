/*
 * Binds each BankList to a bank_card_layout row showing the bank name and a masked number ending
 * in the card's last digits. Row taps are forwarded with their position to the listener the owning
 * activity registers. The listener must be set before rows bind, because binding only attaches a
 * click handler when one is present.
 */
package com.quatatec.creditwhitecard.order;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.models.BankList;

import java.util.List;

public class PayBankCardAdapter extends RecyclerView.Adapter<PayBankCardAdapter.PayBankViewHolder> {
    private Context context;
    private List<BankList> lists;
    /**
     * Null until setOnItemClickLitener is called; rows bound before then get no click handler.
     */
    private OnItemClickLitener mOnItemClickListener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public PayBankCardAdapter(Context context, List<BankList> lists) {
        this.context = context;
        // The list is kept by reference, so the count and rows follow whatever the caller's list
        // holds.
        this.lists=lists;
    }

    @Override
    public PayBankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.bank_card_layout, parent, false);
        return new PayBankViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(final PayBankViewHolder holder, final int position) {
        BankList bankList = lists.get(position);
        holder.bank_card_name.setText(bankList.getCardname());
        // Only the last digits are shown; a cardlast of "1234" displays as "****  ****  ****
        // 1234".
        holder.bank_card_number.setText("****  ****  ****  " +bankList.getCardlast());
        if (mOnItemClickListener != null) {
            holder.bank_card_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position captured at bind time is passed on, and the activity uses it to
                    // index its own list.
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The row count is read live from the shared list.
        return lists.size();
    }

    public class PayBankViewHolder extends RecyclerView.ViewHolder {
        private TextView bank_card_name, bank_card_number;
        private LinearLayout bank_card_rl;

        public PayBankViewHolder(View itemView) {
            super(itemView);
            bank_card_rl = itemView.findViewById(R.id.bank_card_rl);
            bank_card_name = itemView.findViewById(R.id.bank_card_name);
            bank_card_number = itemView.findViewById(R.id.bank_card_number);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
