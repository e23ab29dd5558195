/*
 * Binds order summaries to RecyclerView rows that show the application date, status label, bank,
 * amount with fee, card suffix and due date. The adapter holds the list it receives and reads it
 * by position on every bind. onBindViewHolder decides from the status whether a row is enabled and
 * dimmed. It attaches a click handler only when a listener was set before that bind, and the
 * handler reports the bound position.
 */
package com.quatatec.creditwhitecard.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.models.ListData;
import com.quatatec.creditwhitecard.utils.MoneyUtil;

import java.text.DecimalFormat;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderListViewHolder> {
    private List<ListData> lists;
    private Context context;


    /**
     * Receives the clicked row view and the position the row was bound with.
     */
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    private OnItemClickLitener mOnItemClickListener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show once the adapter is
     * notified.
     */
    public OrderListAdapter(Context context, List<ListData> lists) {
        this.context = context;
        this.lists = lists;
    }

    @Override
    public OrderListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.order_list_item_layout, parent, false);
        OrderListViewHolder holder = new OrderListViewHolder(view);
        return holder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(OrderListViewHolder holder, int position) {
        ListData listData = lists.get(position);
        // Keeps the first ten characters of the order time; a shorter string throws
        // StringIndexOutOfBoundsException.
        holder.apply_time.setText("申请时间：" + listData.getOrderTime().substring(0, 10));
        int orderStatus = listData.getOrderStatus();
        // Statuses not listed here leave the state text as the recycled holder had it. Only 9/12
        // and 29/30 colour the label; the others keep the layout's colour.
        holder.state.setTextColor(context.getResources().getColor(R.color.text));
        switch (orderStatus) {
            case 9:
            case 12:
                holder.state.setText("审核中");
                holder.state.setTextColor(context.getResources().getColor(R.color.garyblue));
                break;
            case 13:
                holder.state.setText("下单失败");
                break;
            case 20:
            case 22:
                holder.state.setText("交易中");
                break;
            case 29:
            case 30:
                holder.state.setText("已逾期");
                holder.state.setTextColor(context.getResources().getColor(R.color.red));
                break;
            case 51:
                holder.state.setText("已完成");
                break;
        }
        holder.bank_name.setText(listData.getCreditBankName());
        DecimalFormat df = new DecimalFormat("#0.00");
        // Amount plus fee, e.g. 1000 and 50 show as "¥1050.00".
        double amount = MoneyUtil.add(listData.getAmount(), listData.getFee());
        holder.amount_tv.setText("¥" + df.format(amount));
        holder.card_number.setText("尾号" + listData.getCreditSuffixBankCardNo());
        holder.last_time.setText("到期日期：" + listData.getScheduleRefundDate().substring(0, 10));
        //下单失败及已完成的订单不可点击进入详情
        if (orderStatus == 13 || orderStatus == 51) {
            holder.order_list_item.setEnabled(false);
            holder.order_list_item.setAlpha(0.45f);
        }
        // Statuses 9/12 are disabled but shown at full opacity. 20, 22, 29 and 30 are enabled. 13
        // and 51 stay disabled and dimmed to 0.45 from the check above.
        if (orderStatus == 9 || orderStatus == 12) {
            holder.order_list_item.setEnabled(false);
            holder.order_list_item.setAlpha(1.0f);
        } else if (orderStatus == 20 || orderStatus == 22 || orderStatus == 29 || orderStatus == 30) {
            holder.order_list_item.setEnabled(true);
            holder.order_list_item.setAlpha(1.0f);
        }
        // A listener set after rows are bound reaches those rows only when they are bound again.
        if (mOnItemClickListener != null) {
            holder.order_list_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binds reuse them.
     */
    public class OrderListViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout order_list_item;
        private TextView apply_time, state, bank_name, card_number, amount_tv, last_time;

        public OrderListViewHolder(View itemView) {
            super(itemView);
            order_list_item = itemView.findViewById(R.id.order_list_item);
            apply_time = itemView.findViewById(R.id.apply_time);
            state = itemView.findViewById(R.id.state);
            bank_name = itemView.findViewById(R.id.bank_name);
            amount_tv = itemView.findViewById(R.id.amount_tv);
            card_number = itemView.findViewById(R.id.card_number);
            last_time = itemView.findViewById(R.id.last_time);
        }
    }
}
