/*
 * Binds a list of bank cards into RecyclerView rows, each showing the bank name and a masked
 * number that ends with the card's suffix. The owner passes the list to the constructor and may
 * register a click callback with setOnItemClickLitener. Rows bound after that call forward taps on
 * their bank_card_rl area to the callback, together with the adapter position.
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
import com.quatatec.creditwhitecard.models.BankCard;

import java.util.List;

public class BankCardAdapter extends RecyclerView.Adapter<BankCardAdapter.BankCardViewHolder> {
    private Context context;
    private List<BankCard> bankCardList;
    private OnItemClickLitener mOnItemClickListener;//RecyclerView点击监听回调

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;

    }

    public BankCardAdapter(Context context, List<BankCard> bankCardList) {
        this.context = context;
        this.bankCardList = bankCardList;
    }

    @Override
    public BankCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.bank_card_layout, parent, false);
        return new BankCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BankCardViewHolder holder, final int position) {
        // The list is held by reference, and getItemCount reads the same list, so row positions
        // follow its current contents.
        BankCard bankCard = bankCardList.get(position);
        holder.bank_card_name.setText(bankCard.getBankName());
        // Only the model's suffix is shown, after three fixed groups of asterisks; for example, a
        // suffix of 1234 shows as "****  ****  ****  1234".
        holder.bank_card_number.setText("****  ****  ****  " + bankCard.getSuffixBankCardNo());
        // With no callback set, this bind attaches no listener, so the row keeps whatever listener
        // an earlier bind of this holder set, if any.
        if (mOnItemClickListener != null) {
            holder.bank_card_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onItemClick(view,position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return bankCardList.size();
    }

    public class BankCardViewHolder extends RecyclerView.ViewHolder {
        private TextView bank_card_name, bank_card_number;
        private LinearLayout bank_card_rl;

        public BankCardViewHolder(View view) {
            super(view);
            bank_card_name = view.findViewById(R.id.bank_card_name);
            bank_card_number = view.findViewById(R.id.bank_card_number);
            bank_card_rl = view.findViewById(R.id.bank_card_rl);


        }
    }
}
