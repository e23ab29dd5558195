/*
 * Turns a list of BankCard objects into card rows, one per entry in list order. Each bind paints
 * the row as either the default card or another card. It also hooks the row's set-default button
 * to the single OnItemClickListener registered through setOnItemClickListener, passing back the
 * position, card-number suffix and bank name captured at bind time. Row views are found through
 * ButterKnife in MyBankCardViewHolder.
 */
package com.quatatec.creditwhitecard.personal;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.models.BankCard;

import java.util.List;

public class MyBankCardAdapter extends RecyclerView.Adapter<MyBankCardAdapter.MyBankCardViewHolder> {

    private Context context;
    /**
     * Kept as the reference passed in, so item count and binds read whatever the caller's list
     * holds.
     */
    private List<BankCard> bankCardList;
    /**
     * Null until setOnItemClickListener is called; taps made before then are dropped.
     */
    public OnItemClickListener mListener;

    public MyBankCardAdapter(Context context, List<BankCard> bankCardList) {
        this.context = context;
        this.bankCardList = bankCardList;
    }

    @Override
    public MyBankCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.my_bank_card_adapter, parent, false);
        return new MyBankCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyBankCardViewHolder holder, final int position) {

        BankCard bankCard = bankCardList.get(position);
        final String bankName = bankCard.getBankName();
        boolean isDefault = bankCard.isDefault();
        final String cardNo = bankCard.getSuffixBankCardNo();

        holder.tvBankName.setText(bankName);
        // Only the suffix follows a fixed mask; for example, a suffix of "1234" displays as "****
        // **** **** 1234".
        holder.tvCardNum.setText("**** **** **** " + cardNo);

        // Both branches set the same six properties because rows are recycled. A holder last bound
        // to the default card would otherwise keep its white text and hidden button.
        if (isDefault){
            holder.llBgBankCard.setBackgroundResource(R.mipmap.bg_bank_card);
            holder.tvCardType.setText("默认卡片");
            holder.tvCardNum.setTextColor(context.getResources().getColor(R.color.common_white));
            holder.tvBankName.setTextColor(context.getResources().getColor(R.color.common_white));
            holder.tvSetDefault.setVisibility(View.GONE);
            holder.tvDebitCard.setTextColor(context.getResources().getColor(R.color.common_white));
        }else {
            holder.llBgBankCard.setBackgroundResource(R.drawable.bank_background_shape);
            holder.tvCardType.setText("其他卡片");
            holder.tvCardNum.setTextColor(context.getResources().getColor(R.color.color_b3));
            holder.tvBankName.setTextColor(context.getResources().getColor(R.color.color_b3));
            holder.tvSetDefault.setVisibility(View.VISIBLE);
            holder.tvDebitCard.setTextColor(context.getResources().getColor(R.color.color_b3));
        }

        // Each bind replaces the button's listener, so the values reported always belong to the
        // card the row currently shows.
        holder.tvSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null){
                    mListener.setOnItemClick(view, position, cardNo, bankName);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return bankCardList.size();
    }

    public class MyBankCardViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_card_type)
        TextView tvCardType;
        @BindView(R.id.iv_bank_log)
        ImageView ivBankLog;
        @BindView(R.id.tv_bank_name)
        TextView tvBankName;
        @BindView(R.id.tv_debit_card)
        TextView tvDebitCard;
        @BindView(R.id.tv_card_num)
        TextView tvCardNum;
        @BindView(R.id.tv_set_default)
        TextView tvSetDefault;
        @BindView(R.id.ll_bg_bank_card)
        LinearLayout llBgBankCard;

        public MyBankCardViewHolder(View view) {
            // ButterKnife.bind assigns the @BindView fields above from outside this class, so
            // those fields must not be private.
            super(view);
            ButterKnife.bind(this, view);
        }

    }

    public void setOnItemClickListener (OnItemClickListener mListener){
        this.mListener = mListener;
    }

    public interface OnItemClickListener {
        void setOnItemClick(View view, int position, String bankNo, String bankName);
    }

}
