/*
 * Shows one order's details and sends the user on to the extension-request or early-settlement
 * screens. initData reads the order number from the launching intent and requests global info,
 * which fills the telephone field. onResume requests the order detail. onSuccess handles both
 * responses by apiName: the detail response sets the delay button's state, stores the order status
 * that onClick later uses to choose the settlement type, and picks one of two row layouts for
 * statuses 20/22 or 29/30. An error whose message contains the unauthorised text clears the login
 * flag and opens the login screen.
 */
package com.quatatec.creditwhitecard.order;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.models.OrderDetail;
import com.quatatec.creditwhitecard.send.SendingDeviceActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.MoneyUtil;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    /**
     * True while the extra row group default_ll is collapsed; each tap on the arrow flips it.
     */
    private boolean isMore = true;
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private TextView order_detail_status, order_detail_number, to_book_value, last_send_date, date_of_apply,
            debit_card, pay_amount, oder_amount, default_amount, abandoned_amount, last_send_time;
    private ImageView more;
    private RelativeLayout apply_time_rl, pay_amount_rl, last_send_rl;
    private LinearLayout default_ll;
    private String orderNo;
    private Button title_right, daley_bt, cancel_bt;
    /**
     * Two-decimal formatter used for every amount on screen, e.g. 12.5 becomes "12.50" and 3
     * becomes "3.00".
     */
    private DecimalFormat df;
    /**
     * Stays 0 until the detail response arrives and sets it.
     */
    private int status;//订单状态
    private OrderDetail orderDetail;
    private String telephone;//联系电话
    private double alsoMoney;//应还总额

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_detail);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        title_right = titleBar.getTitleBarRightBtn();
        order_detail_status = getViewById(R.id.order_detail_status);
        order_detail_number = getViewById(R.id.order_detail_number);
        to_book_value = getViewById(R.id.to_book_value);
        last_send_date = getViewById(R.id.last_send_date);
        date_of_apply = getViewById(R.id.date_of_apply);
        debit_card = getViewById(R.id.debit_card);
        pay_amount = getViewById(R.id.pay_amount);
        oder_amount = getViewById(R.id.oder_amount);
        default_amount = getViewById(R.id.default_amount);
        abandoned_amount = getViewById(R.id.abandoned_amount);
        more = getViewById(R.id.more);
        apply_time_rl = getViewById(R.id.apply_time_rl);
        default_ll = getViewById(R.id.default_ll);
        pay_amount_rl = getViewById(R.id.pay_amount_rl);
        last_send_rl = getViewById(R.id.last_send_rl);
        daley_bt = getViewById(R.id.daley_bt);
        cancel_bt = getViewById(R.id.cancel_bt);
        last_send_time = getViewById(R.id.last_send_time);
        df = new DecimalFormat("#0.00");
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        more.setOnClickListener(this);
        title_right.setOnClickListener(this);
        daley_bt.setOnClickListener(this);
        cancel_bt.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The same order number feeds the detail request and the extras passed to both follow-up
        // screens.
        orderNo = getIntent().getStringExtra("orderNo");
        Log.e("orderNo", orderNo);
        //首页信息
        Protocol.getInstance().overViewGlobalInfo(OrderDetailActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //订单详情
        Protocol.getInstance().getOrderDetail(OrderDetailActivity.this, orderNo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_bt:
                // "1" for in-progress statuses 20/22 and "2" for overdue statuses 29/30. Any other
                // status, including the initial 0 before the detail loads, sends an empty type.
                String type = "";
                if (status == 20 || status == 22) {//交易中，未逾期
                    type = "1";
                } else if (status == 29 || status == 30) {
                    type = "2";
                }
                Intent intent2 = new Intent(OrderDetailActivity.this, PayLiquidatedDamagesActivity.class);
                intent2.putExtra("orderNo", orderNo);
                intent2.putExtra("type", type);
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.daley_bt:
                Intent intent = new Intent(OrderDetailActivity.this, DelayApplyActivity.class);
                intent.putExtra("orderNo", orderNo);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.more:
                // The first tap shows default_ll and switches the arrow to up; the next tap hides
                // it and restores the down arrow.
                if (isMore) {
                    default_ll.setVisibility(View.VISIBLE);
                    more.setImageResource(R.mipmap.up);
                    isMore = !isMore;
                } else {
                    default_ll.setVisibility(View.GONE);
                    more.setImageResource(R.mipmap.down);
                    isMore = !isMore;
                }
                break;
            case R.id.title_bar_iv1:
                finish();
                break;
            case R.id.title_bar_right:
                startActivity(SendingDeviceActivity.class, true);
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel bm, String apiName) {
        // 在具体使用类中判断apiName，用于区分是哪个接口
        switch (apiName) {
            case "overview/globalInfo":
                // Only the first entry is read, so an empty list throws IndexOutOfBoundsException
                // here.
                List<GlobalInfo> globals = (List<GlobalInfo>) bm.getProperties();
                GlobalInfo global = globals.get(0);
                telephone = global.getTelephone();
                break;
            case "ordersInfo/getOrderDetail":
                List<OrderDetail> orderDetails = bm.getProperties();
                orderDetail = orderDetails.get(0);
                String extFunAavailable = orderDetail.getExtFunAavailable();
                // "0" dims the delay button to 30% and disables it, and "1" restores full opacity
                // and enables it. Any other value leaves the button as the layout or the previous
                // response left it.
                if ("0".equals(extFunAavailable)) {//展期功能不可用
                    daley_bt.setAlpha(0.3f);
                    daley_bt.setText("展期暂不可用");
                    daley_bt.setEnabled(false);
                } else if ("1".equals(extFunAavailable)) {
                    daley_bt.setAlpha(1.0f);
                    daley_bt.setText("申请展期");
                    daley_bt.setEnabled(true);
                }
                //应还总额等于逾期金额+到账金额+手续费
                alsoMoney = MoneyUtil.add(orderDetail.getOverdueAmount(), orderDetail.getAmount(), orderDetail.getFee());
                if (orderDetail != null) {
                    order_detail_number.setText("订单号：" + orderDetail.getOrderNo());
                    // Stored in the field so a later tap on cancel_bt can map it to a settlement
                    // type.
                    status = orderDetail.getOrderStatus();
                    switch (status) {
                        case 20:
                        case 22:
                            title_right.setVisibility(View.GONE);
                            order_detail_status.setText("交易中");
                            order_detail_status.setTextColor(context.getResources().getColor(R.color.login));
                            pay_amount_rl.setVisibility(View.GONE);
                            apply_time_rl.setVisibility(View.VISIBLE);
                            last_send_rl.setVisibility(View.VISIBLE);
                            // Keeps the leading ten characters, such as the yyyy-MM-dd part of a
                            // longer timestamp; a string shorter than ten characters throws
                            // StringIndexOutOfBoundsException.
                            date_of_apply.setText(orderDetail.getOrderTime().substring(0, 10));
                            last_send_date.setText(orderDetail.getScheduleRefundDate().substring(0, 10));
                            last_send_time.setVisibility(View.GONE);
                            break;
                        case 29:
                        case 30:
                            title_right.setVisibility(View.GONE);
                            // Math.abs makes the day count positive whatever its sign, so -3 and 3
                            // both show as 3 days.
                            order_detail_status.setText("已逾期" + Math.abs(orderDetail.getOverdueDays()) + "天");
                            order_detail_status.setTextColor(context.getResources().getColor(R.color.red));
                            pay_amount_rl.setVisibility(View.VISIBLE);
                            apply_time_rl.setVisibility(View.GONE);
                            last_send_rl.setVisibility(View.GONE);
                            pay_amount.setText((df.format(orderDetail.getCancelAmount()) + "元"));
                            oder_amount.setText(df.format(orderDetail.getAmount()));
                            default_amount.setText(df.format(orderDetail.getFee()));
                            abandoned_amount.setText(df.format(orderDetail.getOverDueFee()));
                            last_send_time.setVisibility(View.VISIBLE);
                            last_send_time.setText("到期时间：" + orderDetail.getScheduleRefundDate().substring(0, 10));
                            break;
                        // Other statuses change no row visibility; only the order number, book
                        // value and card line below are updated.
                        default:
                            break;
                    }
                    Log.e("alsoMoney: ", df.format(alsoMoney) + "");
                    to_book_value.setText(df.format(orderDetail.getAmount()));
                    // Bank name followed by the card's trailing digits in parentheses.
                    debit_card.setText(orderDetail.getCreditBankName() + "（" + orderDetail.getCreditSuffixBankCardNo() + ")");
                }
                break;
        }

    }

    @Override
    public void onError(String apiName, String errorMsg) {
        Log.e("orderDetailActivity: ", errorMsg);
        // Matching on the message text clears the stored Login flag and moves to LoginActivity.
        if (errorMsg.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(LoginActivity.class, true);
        }
    }
}
