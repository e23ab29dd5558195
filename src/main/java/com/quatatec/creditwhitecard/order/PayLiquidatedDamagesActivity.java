/*
 * Shows the amount owed on one order and lets the user pay it by bank card, WeChat QR code or
 * Alipay. Each onResume requests global info. That reply stores the bank card channel and the two
 * fee percentages, then requests the order detail, whose reply sets alsoMoney and fills in the
 * order fields. The click handlers read these fields. Until both replies have arrived, the amounts
 * are 0 and a bank card tap starts nothing.
 */
package com.quatatec.creditwhitecard.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.alipay.WebALiPayActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.models.OrderDetail;
import com.quatatec.creditwhitecard.qrcode.SaveQrCodeActivity;
import com.quatatec.creditwhitecard.utils.MoneyUtil;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * des:支付意外险保障金\逾期违约金
 */

public class PayLiquidatedDamagesActivity extends BaseActivity implements View.OnClickListener,HttpOK{

    private ImageView back;//返回
    private TextView title;
    private TextView order_number;//订单号
    private TextView arrived_amount;//到账金额
    private TextView order_status;//订单状态
    private TextView liquidated_damages;//违约金
    private RelativeLayout bank_card_rl;//银行卡支还
    private RelativeLayout zhifubao_rl,weixin_rl,abandoned_amount_rl;
    private TextView abandoned_amount;//放弃保障费
    /**
     * Both come from the launching Intent. type "1" shows the order as in progress and "2" as
     * overdue.
     */
    private String orderNo,type;
    private OrderDetail orderDetail;
    private TextView tv_wechat_fee,tv_ali_fee;//微信手续费、支付宝手续费
    private ImageView iv_wx,iv_ali;
    /**
     * Percentages, not fractions: a value of 0.6 means 0.6% of the amount is added.
     */
    private double wxFee,aliFee;//微信手续费比率、支付宝手续费比率
    /**
     * 30 opens PayBankCardActivity and 20 opens OtherPayBankCardActivity. Any other value,
     * including the initial 0, makes a bank card tap do nothing.
     */
    private int zhifuPaySource;// 银行卡支付渠道
    /**
     * Taken from the order detail's cancel amount. It is the base for all three payment routes.
     */
    private double alsoMoney;
    /**
     * "#0.00" always gives two decimals and a leading zero, e.g. 0.5 becomes "0.50".
     */
    private DecimalFormat df;
    private TextView amount_reimburse;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_pay_liquidated_damages);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a payment screen fetches fresh fees and, through
        // the chained request in onSuccess, a fresh order detail.
        Protocol.getInstance().overViewGlobalInfo(this);
    }

    @Override
    public void initView() {
        back = getViewById(R.id.back);
        order_number = getViewById(R.id.order_number);
        arrived_amount = getViewById(R.id.arrived_amount);
        order_status = getViewById(R.id.order_status);
        liquidated_damages = getViewById(R.id.liquidated_damages);
        bank_card_rl = getViewById(R.id.bank_card_rl);
        zhifubao_rl = getViewById(R.id.zhifubao_rl);
        weixin_rl = getViewById(R.id.weixin_rl);
        abandoned_amount_rl = getViewById(R.id.abandoned_amount_rl);//放弃金额
        abandoned_amount = getViewById(R.id.abandoned_amount);
        tv_ali_fee = getViewById(R.id.tv_ali_fee);
        tv_wechat_fee = getViewById(R.id.tv_wechat_fee);
        iv_ali = getViewById(R.id.iv_ali);
        iv_wx = getViewById(R.id.iv_wx);
        amount_reimburse = getViewById(R.id.amount_reimburse);
        df = new DecimalFormat("#0.00");
    }

    @Override
    public void initListener() {
        back.setOnClickListener(this);
        bank_card_rl.setOnClickListener(this);
        zhifubao_rl.setOnClickListener(this);
        weixin_rl.setOnClickListener(this);
        iv_ali.setOnClickListener(this);
        iv_wx.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // Read once when the activity is set up, and reused by every later request and Intent.
        orderNo = intent.getStringExtra("orderNo");
        type = intent.getStringExtra("type");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bank_card_rl://银行卡支付
                // Both branches pass the same extras and differ only in the target activity.
                if(zhifuPaySource==30){
                    Intent i = new Intent(this, PayBankCardActivity.class);
                    i.putExtra("orderNo", orderNo);
                    // Bank card pages get the amount as a two-decimal string with no fee added and
                    // type fixed to "0".
                    i.putExtra("alsoMoney",df.format(alsoMoney));
                    i.putExtra("type", "0");
                    i.putExtra("paySource",zhifuPaySource);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }else if(zhifuPaySource==20){
                    Intent i = new Intent(this, OtherPayBankCardActivity.class);
                    i.putExtra("orderNo", orderNo);
                    i.putExtra("alsoMoney",df.format(alsoMoney));
                    i.putExtra("type", "0");
                    i.putExtra("paySource",zhifuPaySource);
                    startActivity(i);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
                break;
            case R.id.iv_ali:
                showDialog(this,"支付宝支付手续费由支付宝收取","为交易金额的"+aliFee+"%");
                break;
            case R.id.iv_wx:
                showDialog(this,"微信支付手续费由微信收取","为交易金额的"+wxFee+"%");
                break;
            case R.id.weixin_rl://微信支付
                // Example: alsoMoney 100.50 and wxFee 0.6 give a fee of 0.603. The sum is 101.103,
                // and floor gives 101.0, so the fractional yuan are dropped. It is passed as the
                // string "101.0".
                double tempFee = alsoMoney*(wxFee/100);//微信手续费
                double wxTotalMoney = MoneyUtil.add(alsoMoney,tempFee);//微信支付金额
                wxTotalMoney = Math.floor(wxTotalMoney);
                Intent intent = new Intent(this,SaveQrCodeActivity.class);
                intent.putExtra("amount",""+wxTotalMoney);
                intent.putExtra("refundType","0");
                intent.putExtra("orderNo",orderNo);
                startActivity(intent);
                break;
            case R.id.zhifubao_rl://支付宝支付
                // Same calculation as the WeChat branch, but with aliFee. Example: 100.50 at 1%
                // gives 101.505, floored to 101.0.
                double aliTempFee = alsoMoney*(aliFee/100);//支付宝手续费
                double aliTotalMoney = MoneyUtil.add(alsoMoney,aliTempFee);//支付金额
                aliTotalMoney = Math.floor(aliTotalMoney);
                Intent aliIntent = new Intent(this,WebALiPayActivity.class);
                aliIntent.putExtra("amount",""+aliTotalMoney);
                aliIntent.putExtra("refundType","0");
                aliIntent.putExtra("orderNo",orderNo);
                startActivity(aliIntent);
                break;
        }
    }

    @Override
    public void onSuccess(BaseModel baseModel, String method) {
        switch (method){
            case "overview/globalInfo":
                // The order detail request goes out before the fees are read. Its reply comes back
                // through this same method under its own method key.
                Protocol.getInstance().getOrderDetail(this,orderNo);
                // Expects the first property of the reply to be a GlobalInfo. The same element is
                // read three times.
                zhifuPaySource = ((GlobalInfo)baseModel.getProperties().get(0)).getZhifuPaySource();
                wxFee = ((GlobalInfo)baseModel.getProperties().get(0)).getWxFee();
                aliFee = ((GlobalInfo)baseModel.getProperties().get(0)).getAliFee();
                // A zero fee hides the surcharge note. Any other value shows it, e.g.
                // "(加收0.6%手续费)".
                if(wxFee==0){
                    tv_wechat_fee.setVisibility(View.GONE);
                }else{
                    tv_wechat_fee.setVisibility(View.VISIBLE);
                    tv_wechat_fee.setText("(加收"+wxFee+"%手续费)");
                }
                if(aliFee==0){
                    tv_ali_fee.setVisibility(View.GONE);
                }else{
                    tv_ali_fee.setVisibility(View.VISIBLE);
                    tv_ali_fee.setText("(加收"+aliFee+"%手续费)");
                }

                break;
            case "ordersInfo/getOrderDetail":
                orderDetail = (OrderDetail)baseModel.getProperties().get(0);
                alsoMoney = orderDetail.getCancelAmount();//需还款金额
                amount_reimburse.setText(df.format(alsoMoney));
                order_number.setText(orderNo);
                arrived_amount.setText(df.format(orderDetail.getAmount()));
                // A type other than "1" or "2" leaves the status text and the overdue fee row as
                // they are in the layout.
                if("1".equals(type)){//交易中，未逾期
                    order_status.setText("交易中");
                    abandoned_amount_rl.setVisibility(View.GONE);
                }else if("2".equals(type)){//已逾期
                    // Math.abs makes the day count positive whatever sign the server sends.
                    order_status.setText("已逾期"+Math.abs(orderDetail.getOverdueDays())+"天");
                    abandoned_amount.setText(df.format(orderDetail.getOverDueFee()));
                    abandoned_amount_rl.setVisibility(View.VISIBLE);
                }
                liquidated_damages.setText(df.format(orderDetail.getFee()));
                break;
        }
    }

    @Override
    public void onError(String method, String msg) {
        Log.e("onError: ",msg);
        // Only messages containing "未授权" clear the saved login flag and open the login screen. Any
        // other error is only logged.
        if(msg.contains("未授权")){
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    //微信支付宝手续费说明
    public void showDialog(Context context,String message1,String message2) {
        // Builds a full-width, wrap-height dialog from a custom layout. Tapping outside, pressing
        // back or tapping the i_see view closes it.
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_permssion, null);
        final Dialog dialogs = new AlertDialog.Builder(context,R.style.progressDialog).create();
        // The dialog is shown before its window content is set. This makes the custom layout
        // replace the AlertDialog's own content rather than be replaced when the dialog is
        // created.
        dialogs.show();
        dialogs.getWindow().setContentView(layout);
        Display d = dialogs.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽和高
        WindowManager.LayoutParams p = dialogs.getWindow().getAttributes(); // 获取对话框当前的参值
        p.gravity = Gravity.CENTER;
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        p.height = LinearLayout.LayoutParams.WRAP_CONTENT; // 高度自适应
        dialogs.getWindow().setAttributes(p);
        dialogs.setCancelable(true);
        dialogs.setCanceledOnTouchOutside(true);
        TextView i_see = layout.findViewById(R.id.i_see);// 退出按钮
        TextView message2tv = layout.findViewById(R.id.message2);
        TextView message1tv = layout.findViewById(R.id.message1);
        message1tv.setText(message1);
        message2tv.setText(message2);
        i_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });
    }
}
