/*
 * Shows the extension terms for one order and sends the user to one of three payment screens to
 * pay the extension amount. Loading runs as a fixed chain. initData reads the order number from
 * the Intent and asks for global settings. That response stores the pay source, extension days,
 * yield and the two fee percentages, and only then requests the order detail, which fills in the
 * amounts and the last delay date. onClick later reads the stored alsoMoney, fees and
 * zhifuPaySource, so until both responses arrive these still hold zero. Every payment tap first
 * needs the agreement checkbox ticked.
 */
package com.quatatec.creditwhitecard.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.alipay.WebALiPayActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.models.OrderDetail;
import com.quatatec.creditwhitecard.personal.CommonWebActivity;
import com.quatatec.creditwhitecard.qrcode.SaveQrCodeActivity;
import com.quatatec.creditwhitecard.utils.DateUtil;
import com.quatatec.creditwhitecard.utils.MoneyUtil;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DelayApplyActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    private ImageView back, iv_wx, iv_ali;
    private TextView order_number, delay_fee_amount, abandoned_amount, last_delay_date, delay_protocol, debt_protocol, bank_card_left,
            zhifubao, weixin, amount_reimburse, tv_wechat_fee, tv_ali_fee;
    private RelativeLayout bank_card_rl, zhifubao_rl, weixin_rl, abandoned_amount_rl;
    private CheckBox check_rb;
    private DecimalFormat df;
    /**
     * alsoMoney is the order's extension amount from the detail response. wxFee and aliFee are
     * percentages, so 0.6 means 0.6% of alsoMoney.
     */
    private double alsoMoney, wxFee, aliFee;
    private double extendYield;
    private int extendDays;
    private OrderDetail orderDetail;
    private String orderNo;
    /**
     * Picks the bank card payment screen in onClick: 30 and 20 each open a different activity. Any
     * other value, including the default 0 before settings load, makes the bank card row do
     * nothing.
     */
    private int zhifuPaySource;


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_delay_apply);
    }

    /**
     * 初始化控件
     */
    @Override
    public void initView() {
        back = getViewById(R.id.back);
        order_number = getViewById(R.id.order_number);
        delay_fee_amount = getViewById(R.id.delay_fee_amount);
        abandoned_amount = getViewById(R.id.abandoned_amount);
        last_delay_date = getViewById(R.id.last_delay_date);
        bank_card_rl = getViewById(R.id.bank_card_rl);
        zhifubao_rl = getViewById(R.id.zhifubao_rl);
        weixin_rl = getViewById(R.id.weixin_rl);
        check_rb = getViewById(R.id.check_rb);
        delay_protocol = getViewById(R.id.delay_protocol);
        debt_protocol = getViewById(R.id.debt_protocol);
        bank_card_left = getViewById(R.id.bank_card_left);
        zhifubao = getViewById(R.id.zhifubao);
        weixin = getViewById(R.id.weixin);
        amount_reimburse = getViewById(R.id.amount_reimburse);
        abandoned_amount_rl = getViewById(R.id.abandoned_amount_rl);
        tv_ali_fee = getViewById(R.id.tv_ali_fee);
        tv_wechat_fee = getViewById(R.id.tv_wechat_fee);
        iv_ali = getViewById(R.id.iv_ali);
        iv_wx = getViewById(R.id.iv_wx);


        // Two decimals with at least one integer digit, so 3.5 shows as "3.50" and 0 as "0.00". It
        // is used for every amount shown and for the amount passed to the bank card screens.
        df = new DecimalFormat("#0.00");

    }

    /**
     * 控件监听
     */
    @Override
    public void initListener() {
        back.setOnClickListener(this);
        bank_card_rl.setOnClickListener(this);
        zhifubao_rl.setOnClickListener(this);
        weixin_rl.setOnClickListener(this);
        delay_protocol.setOnClickListener(this);
        debt_protocol.setOnClickListener(this);
        iv_ali.setOnClickListener(this);
        iv_wx.setOnClickListener(this);
        // Swaps the left icons of the three payment rows between the _left and _not images as the
        // agreement box changes. The rows' clicks check the box again on their own in onClick.
        check_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // setCompoundDrawables draws with the drawable's own bounds, which are empty
                    // until set, so each icon is first given its minimum size.
                    Drawable drawable = getResources().getDrawable(R.mipmap.bank_left);
                    //需要处理下,否则不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    bank_card_left.setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = getResources().getDrawable(R.mipmap.zhifubao_left);
                    //需要处理下,否则不显示
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    zhifubao.setCompoundDrawables(drawable1, null, null, null);
                    Drawable drawable2 = getResources().getDrawable(R.mipmap.weixin_left);
                    //需要处理下,否则不显示
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    weixin.setCompoundDrawables(drawable2, null, null, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.bank_not);
                    //需要处理下,否则不显示
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    bank_card_left.setCompoundDrawables(drawable, null, null, null);
                    Drawable drawable1 = getResources().getDrawable(R.mipmap.zhifubao_not);
                    //需要处理下,否则不显示
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
                    zhifubao.setCompoundDrawables(drawable1, null, null, null);
                    Drawable drawable2 = getResources().getDrawable(R.mipmap.weixin_not);
                    //需要处理下,否则不显示
                    drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
                    weixin.setCompoundDrawables(drawable2, null, null, null);
                }
            }
        });

    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // The value is passed unchanged to getOrderDetail and shown in order_number; it is null if
        // the caller passed no "orderNo" extra.
        orderNo = getIntent().getStringExtra("orderNo");
        // Starts the load chain. The order detail is requested only from the global-settings
        // success in onSuccess, so extendDays is already known when the date is computed.
        Protocol.getInstance().overViewGlobalInfo(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();

                break;

            case R.id.bank_card_rl:
                if (check_rb.isChecked() == true) {
                    // Both branches pass the same extras; only the target activity differs. The
                    // amount is the two-decimal string of alsoMoney with no fee added.
                    if (zhifuPaySource == 30) {
                        Intent intent = new Intent(DelayApplyActivity.this, PayBankCardActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("alsoMoney", df.format(alsoMoney));
                        Log.e("onClick: ", alsoMoney + "");
                        intent.putExtra("type", "1");
                        intent.putExtra("paySource", zhifuPaySource);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    } else if (zhifuPaySource == 20) {
                        Intent intent = new Intent(DelayApplyActivity.this, OtherPayBankCardActivity.class);
                        intent.putExtra("orderNo", orderNo);
                        intent.putExtra("alsoMoney", df.format(alsoMoney));
                        Log.e("onClick: ", alsoMoney + "");
                        intent.putExtra("type", "1");
                        intent.putExtra("paySource", zhifuPaySource);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    }
                } else {
                    Toast.makeText(this, "请勾选同意平台协议", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.zhifubao_rl:
                if (check_rb.isChecked() == true) {
                    // The fee part is alsoMoney * aliFee / 100; for example, 100 * 0.6 / 100 =
                    // 0.6. MoneyUtil.add combines it with alsoMoney, and Math.floor drops any
                    // fraction. The extra is therefore a whole number written as a double, such as
                    // "100.0".
                    double alsoAli = MoneyUtil.add(alsoMoney, alsoMoney * (aliFee / 100));
                    double flooredAli = Math.floor(alsoAli);
                    Intent intent = new Intent(DelayApplyActivity.this, WebALiPayActivity.class);
                    intent.putExtra("amount", flooredAli + "");
                    intent.putExtra("refundType", "1");
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请勾选同意平台协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.weixin_rl:
                if (check_rb.isChecked() == true) {
                    // Follows the same rule as the Alipay row but uses wxFee, and the result goes
                    // to SaveQrCodeActivity instead of WebALiPayActivity.
                    double alsoWx = MoneyUtil.add(alsoMoney, alsoMoney * (wxFee / 100));
                    double flooredWx = Math.floor(alsoWx);

                    Intent intent = new Intent(DelayApplyActivity.this, SaveQrCodeActivity.class);
                    intent.putExtra("amount", flooredWx + "");
                    intent.putExtra("refundType", "1");
                    intent.putExtra("orderNo", orderNo);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "请勾选同意平台协议", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.delay_protocol:
                Intent intent = new Intent(DelayApplyActivity.this, CommonWebActivity.class);
                intent.putExtra("url", "https://www.lender.example/newapp/xjhs/protocol.html");
                intent.putExtra("title", "延期服务协议");
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

                break;
            case R.id.debt_protocol:
                Intent intent2 = new Intent(DelayApplyActivity.this, CommonWebActivity.class);
                intent2.putExtra("url", "https://www.lender.example/newapp/xjhs/dispute.html");
                intent2.putExtra("title", "债务清偿协议");
                startActivity(intent2);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.iv_ali:
                // The fee text is built from the raw double, so 0.6 reads as "0.6%" and a whole 1
                // as "1.0%".
                showDialog(DelayApplyActivity.this, "支付宝支付手续费由支付宝收取", "为交易金额的" + aliFee + "%");
                break;
            case R.id.iv_wx:
                showDialog(DelayApplyActivity.this, "微信支付手续费由微信收取", "为交易金额的" + wxFee + "%");
                break;

        }
    }

    @Override
    public void onSuccess(BaseModel baseModel, String tag) {
        switch (tag) {
            case "overview/globalInfo":
                // All five values come from the first element of the properties list, which is
                // cast to GlobalInfo for each read.
                zhifuPaySource = ((GlobalInfo) baseModel.getProperties().get(0)).getZhifuPaySource();
                extendYield = ((GlobalInfo) baseModel.getProperties().get(0)).getExtendYield();
                extendDays = ((GlobalInfo) baseModel.getProperties().get(0)).getExtendDays();
                wxFee = ((GlobalInfo) baseModel.getProperties().get(0)).getWxFee();
                aliFee = ((GlobalInfo) baseModel.getProperties().get(0)).getAliFee();

                // A zero fee hides the note. Otherwise the note shows the raw double, for example
                // "(加收0.6%手续费)".
                if (wxFee == 0) {
                    tv_wechat_fee.setVisibility(View.GONE);
                } else {
                    tv_wechat_fee.setVisibility(View.VISIBLE);
                    tv_wechat_fee.setText("(" + "加收" + wxFee + "%手续费)");
                }

                if (aliFee == 0) {
                    tv_ali_fee.setVisibility(View.GONE);
                } else {
                    tv_ali_fee.setVisibility(View.VISIBLE);
                    tv_ali_fee.setText("(" + "加收" + aliFee + "%手续费)");
                }

                // Requested here rather than in initData so that extendDays and the fees are
                // stored before the detail response uses them.
                Protocol.getInstance().getOrderDetail(this, orderNo);

                break;
            case "ordersInfo/getOrderDetail":
                orderDetail = (OrderDetail) baseModel.getProperties().get(0);
                // For order status 30 or 29, the abandoned-amount row is shown with the overdue
                // fee, and the last delay date counts extendDays from today. For any other status,
                // the row is hidden and the days are added to the scheduled refund date instead.
                if (orderDetail.getOrderStatus() == 30 || orderDetail.getOrderStatus() == 29) {
                    abandoned_amount_rl.setVisibility(View.VISIBLE);
                    // 放弃增值额度
                    abandoned_amount.setText(df.format(orderDetail.getOverDueFee()));
                    // Formats today in the device's default time zone as yyyy-MM-dd, the text that
                    // DateUtil.addDay then moves forward by extendDays.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String str = sdf.format(curDate);
                    last_delay_date.setText(DateUtil.addDay(str, extendDays));

                } else {
                    abandoned_amount_rl.setVisibility(View.GONE);
                    last_delay_date.setText(DateUtil.addDay(orderDetail.getScheduleRefundDate(), extendDays));

                }
                //延期还款金额
                alsoMoney = orderDetail.getExtendAmount();
                // alsoMoney is stored here, and every payment amount built in onClick is derived
                // from it.
                amount_reimburse.setText(df.format(alsoMoney));
                Log.e("amount_reimburse", "" + df.format(alsoMoney));
                order_number.setText(orderNo);
                // 延期费用
                delay_fee_amount.setText(df.format(orderDetail.getDurationAmount()));
                Log.e("delay_fee_amount", "" + df.format((extendYield / 100) * orderDetail.getAmount()));
                Log.e("getScheduleRefundDate: ", orderDetail.getScheduleRefundDate().substring(0, 10));
                Log.e("extendDays: ", extendDays + "");

                break;
        }
    }

    @Override
    public void onError(String code, String errorMsg) {
        Log.e("onError: ", errorMsg);
        // Only errors whose text contains "未授权" clear the stored login flag and open the login
        // screen. Other errors are only logged, and the screen keeps what it already shows.
        if (errorMsg.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(LoginActivity.class, false);
        }

    }

    /**
     * 显示手续费说明弹窗
     */
    public void showDialog(Context mContext, String message1, String message2) {
        // Shows a centred, full-width popup from layout_permssion with the two given lines of
        // text. Tapping i_see, pressing back or touching outside the dialog closes it.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final RelativeLayout dialogView = (RelativeLayout) inflater.inflate(R.layout.layout_permssion, null);
        final Dialog dialogs = new AlertDialog.Builder(mContext, R.style.progressDialog).create();
        dialogs.show();
        // The content is set on the window after show(), because AlertDialog installs its own
        // layout when first shown and would replace content set earlier.
        dialogs.getWindow().setContentView(dialogView);
        //控制dialog大小
        Display d = dialogs.getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialogs.getWindow().getAttributes();
        p.gravity = Gravity.CENTER;
        // Width is the full display width in pixels and height wraps the content; both take effect
        // only through the setAttributes call below.
        p.width = d.getWidth();
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogs.getWindow().setAttributes(p);
        dialogs.setCancelable(true);
        dialogs.setCanceledOnTouchOutside(true);
        TextView i_see = dialogView.findViewById(R.id.i_see);
        TextView message2Tv = dialogView.findViewById(R.id.message2);
        TextView message1Tv = dialogView.findViewById(R.id.message1);
        message1Tv.setText(message1);
        message2Tv.setText(message2);


        i_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();

            }
        });

    }
}
