/*
 * Lists the user's bank cards and, depending on launch extras, either hands a chosen card back for
 * an order or starts a repayment with it. initData reads the order extras and requests the card
 * list, onSuccess fills the list, and a tap in onItemClick either returns the card or sends a
 * recharge request once the phone-state permission is held. The recharge reply carries a signed
 * payload that goes to MobileSecurePayer. Its outcome comes back through mHandler as message 1, is
 * shown to the user and is posted to the stored notifyURL. The isPay flag blocks a second recharge
 * while one is in flight and is set back to true on failure or cancellation.
 */
package com.quatatec.creditwhitecard.order;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.autherntication.BindReceiptCardActivity;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.lend.OrderConfirmActivity;
import com.quatatec.creditwhitecard.lend.TransactionActivity;
import com.quatatec.creditwhitecard.lianlian.BaseHelper;
import com.quatatec.creditwhitecard.lianlian.MobileSecurePayer;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AuthPaymentSign;
import com.quatatec.creditwhitecard.models.BankCard;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.util.List;

import org.json.JSONObject;

public class OtherPayBankCardActivity extends BaseActivity implements View.OnClickListener, HttpOK, BankCardAdapter.OnItemClickLitener {
    private CustomTitleBar titleBar;
    private ImageView title_bar_left;
    private RecyclerView bank_card_recyclerView;
    /**
     * Card list from the last "usersInfo/BankCards" reply; onItemClick indexes it by adapter
     * position, so it must be the same list the adapter was built from.
     */
    private List<BankCard> bankCardList;
    private Button add_bank_card;
    private String orderNo, type, alsoMoney;
    /**
     * Callback address from the recharge reply; it is set before payAuth runs so the handler can
     * post the payment result to it.
     */
    private String notifyURL;
    private int paySource;
    /**
     * Built during field initialization, so the no-argument Handler binds to the looper of the
     * thread constructing the activity; payAuth delivers its result here.
     */
    private Handler mHandler = createHandler();
    /**
     * isPay is true when a new recharge may start and false while one is pending; isOrder is
     * overwritten from the launch extras in initData, where a missing extra gives false.
     */
    private boolean isPay = true, isOrder = true;
    /**
     * Kept in a field so onRequestPermissionsResult can dismiss the permission hint.
     */
    private Dialog dialogs;
    /**
     * Card chosen for the pending recharge, kept because the request may only be sent later from
     * onRequestPermissionsResult.
     */
    private String suffixBankCardNo, bankName;
    /**
     * Overwritten in initData; a missing "other" extra leaves it null, which the null-safe
     * "1".equals check in onItemClick treats like any value other than "1".
     */
    private String other = "2";


    @Override
    public void setContentView() {
        setContentView(R.layout.activity_lian_lian_pay_bank_card);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        add_bank_card = getViewById(R.id.add_bank_card);
        bank_card_recyclerView = getViewById(R.id.bank_card_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        bank_card_recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        add_bank_card.setOnClickListener(this);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        orderNo = intent.getStringExtra("orderNo");
        type = intent.getStringExtra("type");
        alsoMoney = intent.getStringExtra("alsoMoney");
        paySource = intent.getIntExtra("paySource", 0);
        isOrder = intent.getBooleanExtra("isOrder", false);
        other = intent.getStringExtra("other");
        // The reply arrives in onSuccess under the path "usersInfo/BankCards" or in onError.
        Protocol.getInstance().getBankCards(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            // Hands the same order extras to the card-binding screen and finishes this one, so the
            // user goes on from there rather than returning to this list.
            case R.id.add_bank_card:
                Intent intent = new Intent(this, BindReceiptCardActivity.class);
                intent.putExtra("chooseAdd", true);
                intent.putExtra("orderNo", orderNo);
                intent.putExtra("type", type);
                intent.putExtra("alsoMoney", alsoMoney);
                intent.putExtra("paySource", paySource);

                // isOrder is only put when true, so in the false case the receiver sees the extra
                // absent.
                if (isOrder) {
                    intent.putExtra("isOrder", isOrder);
                }

                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                finish();
                break;
        }

    }


    /**
     * Request code for the phone-state permission; onRequestPermissionsResult matches on it.
     */
    public static final int READ_PHONE_STATE = 12;

    public void showPermissionDialog(Context mContext) {
        RelativeLayout inflate = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.layout_permssion, null);
        dialogs = new AlertDialog.Builder(mContext, R.style.progressDialog).create();
        // AlertDialog builds its own content when first shown, so the custom view is set after
        // show() to replace it; setting it earlier would be overwritten.
        dialogs.show();
        dialogs.getWindow().setContentView(inflate);
        Display d = dialogs.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = dialogs.getWindow().getAttributes();  //获取对话框当前的参数
        p.gravity = Gravity.CENTER;
        // Width taken from the default display so the dialog spans the screen; height wraps the
        // layout.
        p.width = d.getWidth(); // 宽度设置为全屏
        p.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
        dialogs.getWindow().setAttributes(p);     //设置生效
        dialogs.setCancelable(true); //用户可以点击后退关闭dialog
        dialogs.setCanceledOnTouchOutside(true);//用户可以点击外部关闭dialog
        TextView i_see = inflate.findViewById(R.id.i_see);
        TextView message2 = inflate.findViewById(R.id.message2);
        message2.setText("请前往设置允许现金回收获取手机状态权限");
        i_see.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.dismiss();
            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READ_PHONE_STATE) {
            // An empty grantResults array, which the platform gives when the request is cancelled,
            // counts as a denial like an explicit refusal.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Log.e("permissionsResult", "权限获取失败");
                // On denial no recharge is sent and "once" is stored as false, so the next tap
                // without permission shows the hint dialog again.
                SPUtil.saveboolean("once", false);
            } else {
                // On grant, the recharge that onItemClick deferred is sent now with the card saved
                // there, and isPay is cleared so further taps are ignored until it ends.
                Protocol.getInstance().otherRecharge(this, alsoMoney, suffixBankCardNo, bankName, type, orderNo, String.valueOf(paySource));
                isPay = false;
                // The hint dialog is only shown when "once" is false, so only then is it looked
                // for and dismissed.
                if (!SPUtil.getBoolean("once")) {
                    if (dialogs != null && dialogs.isShowing()) {
                        dialogs.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void onSuccess(BaseModel result, String path) {
        switch (path) {
            case "usersInfo/BankCards":
                bankCardList = (List<BankCard>) result.getProperties();
                // An empty list leaves the RecyclerView without an adapter, so nothing can be
                // tapped.
                if (bankCardList.size() != 0) {
                    BankCardAdapter bankCardAdapter = new BankCardAdapter(this, bankCardList);
                    bankCardAdapter.setOnItemClickLitener(this);
                    bank_card_recyclerView.setAdapter(bankCardAdapter);
                }
                break;
            case "balance/recharge":
                List<AuthPaymentSign> list = (List<AuthPaymentSign>) result.getProperties();
                // Only the first entry of the reply is used; it carries the callback URL and the
                // sign object that payAuth needs.
                AuthPaymentSign authPaymentSign = list.get(0);
                notifyURL = authPaymentSign.getNotifyURL();
                Gson gson = new Gson();

                // The sign object is serialized with Gson into the JSON string passed to payAuth,
                // which reports back through mHandler with message code 1.
                String json = gson.toJson(authPaymentSign.getSign());
                Log.e("json", json);
                new MobileSecurePayer().payAuth(json, mHandler, 1, this, false);

                break;
        }
    }

    @Override
    public void onError(String path, String error) {
        Log.e("onError: ", error);
        showToast(error);
        // A message containing "未授权" (unauthorized) also clears the stored login flag and opens
        // the login screen.
        if (error.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }

        switch (path) {
            case "balance/recharge":
                // A failed recharge request sets isPay back so the user can tap a card again.
                isPay = true;
                break;
        }

    }

    /*创建Handler*/
    private Handler createHandler() {
        return new Handler() {
            public void handleMessage(Message msg) {
                String strRet = (String) msg.obj;
                switch (msg.what) {
                    case 1: {
                        JSONObject objContent = BaseHelper
                                .string2JSON(strRet);
                        String retCode = objContent.optString("ret_code");
                        String retMsg = objContent.optString("ret_msg");
                        //可以根据retCode判断跳转逻辑
                        if ("0000".equals(retCode)) {// 该笔订单支付成功，建议跳转到商户的支付成功页
                            Log.e("success", "handleMessage:success " + strRet);
                            startActivity(TransactionActivity.class, true);
                        } else if ("2008".equals(retCode)) {
                            // For "2008" a dialog appears only when result_pay is PROCESSING,
                            // compared ignoring case; other result_pay values show nothing.
                            String payResult = objContent.optString("result_pay");
                            //订单处理中
                            if ("PROCESSING".equalsIgnoreCase(payResult)) {
                                ShowDialog(retMsg);
                            }
                            isPay = true;
                        } else if ("1006".equals(retCode)) {
                            Log.e(retCode, "取消支付");
                            isPay = true;
                        } else if ("1005".equals(retCode)) {
                            ShowDialog("卡余额不足，请补足或使用其他银行卡");
                            isPay = true;
                        } else {
                            ShowDialog(retMsg);
                            isPay = true;
                        }

                        //调用支付回跳接口
                        Protocol.getInstance().payCard(OtherPayBankCardActivity.this, notifyURL, strRet);
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void ShowDialog(String retMsg) {
        LinearLayout inflate = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.lianlian_fail_layout, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        // Same order as in showPermissionDialog: show first, then replace the content view.
        dialog.show();
        dialog.getWindow().setContentView(inflate);

        dialog.setCancelable(true); //用户可以点击后退关闭dialog
        dialog.setCanceledOnTouchOutside(true);//用户可以点击外部关闭dialog
        TextView msg = inflate.findViewById(R.id.message);
        TextView i_know = inflate.findViewById(R.id.i_know);
        msg.setText(retMsg);
        i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onItemClick(View view, int position) {

        // There are three modes: with isOrder the card is only chosen, not charged; otherwise a
        // tap starts a recharge when isPay allows; otherwise the tap is only logged.
        if (isOrder) {
            // With other "1" the card goes forward to OrderConfirmActivity under the key
            // "SuffixBankCardNo"; otherwise it returns to the caller under "suffixBankCardNo" with
            // RESULT_OK.
            if ("1".equals(other)) {
                Intent intent = new Intent(this, OrderConfirmActivity.class);
                intent.putExtra("bankName", bankCardList.get(position).getBankName());
                intent.putExtra("SuffixBankCardNo", bankCardList.get(position).getSuffixBankCardNo());
                intent.putExtra("other", "1");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("bankName", bankCardList.get(position).getBankName());
                intent.putExtra("suffixBankCardNo", bankCardList.get(position).getSuffixBankCardNo());
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (isPay) {
            Log.e("onItemClick: ", bankCardList.get(position).getSuffixBankCardNo());
            Log.e("onItemClick: ", bankCardList.get(position).getBankName());
            // Stored in fields because the recharge may be deferred until the permission result
            // arrives.
            suffixBankCardNo = bankCardList.get(position).getSuffixBankCardNo();
            bankName = bankCardList.get(position).getBankName();
            // From M onward phone-state is a runtime permission; below that it is granted at
            // install and the recharge goes out at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // The request is asynchronous; the recharge is sent from
                    // onRequestPermissionsResult if granted, so isPay stays true here.
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            READ_PHONE_STATE);
                    boolean once = SPUtil.getBoolean("once");
                    if (!once) {
                        //弹出提示框

                        showPermissionDialog(context);
                        isPay = true;
                    }
                } else {
                    Protocol.getInstance().otherRecharge(this, alsoMoney, suffixBankCardNo, bankName, type, orderNo, String.valueOf(paySource));
                    isPay = false;
                }
            } else {
                Protocol.getInstance().otherRecharge(this, alsoMoney, suffixBankCardNo, bankName, type, orderNo, String.valueOf(paySource));
                isPay = false;
            }
        } else {
            // Reached outside order mode while a recharge is pending, so the tap does nothing
            // else.
            Log.e("pay: ", "pay");
        }

    }
}
