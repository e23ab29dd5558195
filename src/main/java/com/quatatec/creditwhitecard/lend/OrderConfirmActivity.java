/*
 * Shows a loan order for confirmation and then places it. Setup reads the amount from SPUtil, asks
 * for coarse location permission, starts an AMap location client and sends the creditCards and
 * agreementList requests. Every reply comes back through onSuccess, keyed by its path, and fills
 * in the service fee, payout, repayment total, due date and selected card. The location listener
 * stores the latest coordinates, time and address in fields that the confirm dialog sends with the
 * repay request. The bottom button opens that dialog or the card-binding screen, depending on
 * hasBank and isOpen, which replies and permission results set.
 */
package com.quatatec.creditwhitecard.lend;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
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
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.AgreementList;
import com.quatatec.creditwhitecard.models.BankCard;
import com.quatatec.creditwhitecard.models.CreditCards;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.order.OtherPayBankCardActivity;
import com.quatatec.creditwhitecard.order.PayBankCardActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.DateUtil;
import com.quatatec.creditwhitecard.utils.MoneyUtil;
import com.quatatec.creditwhitecard.utils.ProgressDialog;
import com.quatatec.creditwhitecard.utils.SPUtil;
import com.quatatec.creditwhitecard.utils.SystemUtil;
import com.quatatec.creditwhitecard.utils.TextUtil;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.SettingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own HttpOK callback and AMap location listener, so network replies and location
 * fixes both arrive in methods of this instance and share its fields.
 */
public class OrderConfirmActivity extends BaseActivity implements HttpOK, AMapLocationListener {
    @BindView(R.id.titleBar)
    CustomTitleBar titleBar;
    @BindView(R.id.load_money)
    TextView loadMoney;
    @BindView(R.id.order_bank)
    TextView orderBank;
    @BindView(R.id.rl_bank)
    RelativeLayout rlBank;
    @BindView(R.id.service_amount)
    TextView serviceAmount;
    @BindView(R.id.arrive_amount)
    TextView arriveAmount;
    @BindView(R.id.arrive_amount_rl)
    RelativeLayout arriveAmountRl;
    @BindView(R.id.expire_date)
    TextView expireDate;
    @BindView(R.id.remaining_amount)
    TextView remainingAmount;
    @BindView(R.id.bind_or_sell)
    TextView bindOrSell;
    /**
     * Reassigned each time ShowDialog inflates a new dialog layout; it holds the agreement titles
     * for that dialog.
     */
    private LinearLayout agree_protocol;
    private ImageView back;
    /**
     * Created when the order is sent from the dialog, and dismissed by the orders/create reply or
     * by onError.
     */
    private ProgressDialog progressDialog = null;
    private String bankCardName;
    /**
     * Never changed in this class, so the button state in the creditCards reply depends only on
     * isOpen.
     */
    private boolean isCheck = true;
    private String SuffixBankCardNo;

    /**
     * Lend term from globalInfo, kept as a string; it must parse as an integer when the due date
     * is computed.
     */
    private String days;
    /**
     * Loan amount from SPUtil. It is parsed as a double for display and fees, and as an int when
     * isKan is "1".
     */
    private String amount;
    /**
     * Set by the globalInfo reply and read when rl_bank is tapped. Before that reply it is 0,
     * which matches neither picker.
     */
    private int zhifuPaySource;
    /**
     * "1" means the card came from the caller, so the first bound card must not replace it.
     */
    private String other = "2";
    private Unbinder unbinder;
    /**
     * Location fields are written only by successful fixes in onLocationChanged and read when the
     * repay request is built.
     */
    private double mLatitude;
    private double mLongitude;
    private String time;
    private String province;
    private String city;
    private String district;
    private String street;
    private String MemorySize;
    private List<AgreementList> agreementLists;
    /**
     * Gate checked by the bottom button; it is set by the permission callbacks and by the
     * creditCards reply.
     */
    private boolean isOpen = false;
    private NotificationManager notificationManager = null;
    boolean isCreateChannel = false;
    private static final String NOTIFICATION_CHANNEL_NAME = "BackgroundLocation";
    private AMapLocationClient mLocationClient;
    /**
     * Last card flagged default in the latest non-empty creditCards reply; it keeps its old value
     * if no card is flagged.
     */
    CreditCards cardsInfo;
    /**
     * True once a creditCards reply listed at least one card; it chooses between the order dialog
     * and the bind screen.
     */
    private boolean hasBank;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_conirm_order);

    }

    @Override
    public void initView() {
        //定位信息的获取
        initLocation();
        // Fills the @BindView fields that the permission callbacks and the onSuccess branches
        // write to.
        unbinder = ButterKnife.bind(this);
        back = titleBar.getTitleBarLeftIv();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void initData() {
        // A grant enables the bottom button. A denial disables it only when it already reads
        // "确认领钱", so a button still reading "绑定信用卡" stays usable.
        AndPermission.with(this)
                .permission(
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        isOpen = true;
                        bindOrSell.setEnabled(true);
                        bindOrSell.setAlpha(1f);

                    }
                }).onDenied(new Action() {
            @Override
            public void onAction(List<String> permissions) {

                String buttonText = bindOrSell.getText().toString().trim();
                if (buttonText.equals("绑定信用卡")){
                    isOpen = true;
                    bindOrSell.setEnabled(true);
                    bindOrSell.setAlpha(1f);
                }
                else if (buttonText.equals("确认领钱")){
                    isOpen = false;
                    bindOrSell.setEnabled(false);
                    bindOrSell.setAlpha(0.4f);
                    Toast.makeText(getApplicationContext(), "请开启定位权限，否则无法下单", Toast.LENGTH_SHORT).show();
                }
                if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                    SettingService settingService = AndPermission.permissionSetting(OrderConfirmActivity.this);
                    settingService.execute();
                    settingService.cancel();
                }
            }
        }).start();
        // Sent with the repay request as the device's internal memory size.
        MemorySize = SystemUtil.getInternalMemorySize(this);
        amount = SPUtil.getString("amount");

        // Double.parseDouble throws on a non-numeric value, so a numeric amount must be stored
        // before this screen opens.
        loadMoney.setText(TextUtil.doubleToString(Double.parseDouble(amount)));


        // Response chain: creditCards triggers globalInfo, which in turn triggers getBankCards.
        Protocol.getInstance().creditCards(this);
        Protocol.getInstance().agreementList(this);
        // A card passed in by the caller is shown at once. If its "other" extra is "1", the later
        // bankCards reply will not overwrite it; if that extra is absent, other becomes null and
        // the first bound card replaces it.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("SuffixBankCardNo")) && !TextUtils.isEmpty(getIntent().getStringExtra("bankName"))) {
            SuffixBankCardNo = getIntent().getStringExtra("SuffixBankCardNo");
            bankCardName = getIntent().getStringExtra("bankName");
            other = getIntent().getStringExtra("other");
            orderBank.setText(bankCardName + "（" + SuffixBankCardNo + "）");
        }
    }


    @Override
    public void initListener() {

    }

    /**
     * 定位
     */
    private void initLocation() {
        // A client started earlier is destroyed before a new one replaces it.
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        // The listener is registered before startLocation, so the first fix already reaches
        // onLocationChanged.
        mLocationClient = new AMapLocationClient(this);
        AMapLocationClientOption option = new AMapLocationClientOption();
        mLocationClient.setLocationListener(this);
        //选择高精度
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置发起定位请求的时间间隔
        option.setInterval(2000);
        //设置定位参数
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();

    }


    /**
     * Turns a bare JSON array into AgreementList objects, one per element and in the same order.
     * Content that is not a JSON array makes the parser throw.
     */
    private ArrayList<AgreementList> parseNoHeaderJArray(String content) {
        JsonArray Jarray = new JsonParser().parse(content).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<AgreementList> agreements = new ArrayList<AgreementList>();
        for (JsonElement obj : Jarray) {
            AgreementList agreement = gson.fromJson(obj, AgreementList.class);
            agreements.add(agreement);
        }

        return agreements;
    }


    @Override
    public void onSuccess(BaseModel model, String pathOrBody) {

        if (model == null) {
            // With no model, the second argument is treated as a raw body. The slice starts at the
            // second bracket of the first "[[" and drops the last two characters, so a body like
            // {"d":[[A]]} becomes [A] before parsing.
            agreementLists = parseNoHeaderJArray(pathOrBody.substring(pathOrBody.indexOf("[[") + 1, pathOrBody.length() - 2));
        }
        switch (pathOrBody) {
            case "overview/globalInfo":
                // The card request goes out first, so the card line fills in independently of the
                // fee figures computed below.
                Protocol.getInstance().getBankCards(this);
                GlobalInfo info = (GlobalInfo) model.getProperties().get(0);
                zhifuPaySource = info.getZhifuPaySource();
                days = info.getLendDays();
                int yieldD = info.getYield();
                String isKan = info.getIsKan();
                // Yield arrives as an integer percentage: 5 becomes 0.05, and with amount "1000"
                // the service fee is 50.
                double yield = yieldD / 100.0;

                double serviceFee = Double.parseDouble(amount) * yield;
                serviceAmount.setText(TextUtil.doubleToString(serviceFee));
                // With isKan "1" the fee is taken from the payout: 1000 × 0.95 = 950 arrives and
                // 1000 is repaid. Otherwise 1000 arrives and 1000 + 50 = 1050 is repaid.
                if ("1".equals(isKan)) {
                    // Integer.parseInt requires a whole-number amount here; a value like "1000.5"
                    // throws NumberFormatException.
                    int realyMoney = Integer.parseInt(amount);
                    Log.e("money: ", realyMoney + "");

                    arriveAmount.setText(TextUtil.doubleToString(realyMoney * (1.0 - yield)));
                    remainingAmount.setText(TextUtil.doubleToString(Double.parseDouble(amount)));
                } else {
                    arriveAmount.setText(amount);
                    remainingAmount.setText(TextUtil.doubleToString(MoneyUtil.add(Double.parseDouble(amount), serviceFee)));
                }
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date = new Date(System.currentTimeMillis());
                // Today counts as the first day, so a term of "7" passes 6 to DateUtil.addDay with
                // today's yyyy-MM-dd date.
                expireDate.setText(DateUtil.addDay(sdf.format(date), Integer.parseInt(days) - 1));

                break;
            case "usersInfo/BankCards":
                List<BankCard> bankCardList = (List<BankCard>) model.getProperties();
                // The first listed card becomes the order card unless the caller supplied one with
                // other "1". An empty list leaves the current text.
                if (!"1".equals(other) && bankCardList.size() != 0) {
                    BankCard bankCard = bankCardList.get(0);
                    bankCardName = bankCard.getBankName();
                    SuffixBankCardNo = bankCard.getSuffixBankCardNo();
                    orderBank.setText(bankCardName + "（" + SuffixBankCardNo + "）");
                }
                break;
            case "orders/create":
                // The progress dialog is dismissed before leaving, because MainActivity replaces
                // this screen.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                startActivity(MainActivity.class, false);
                break;
            case "usersInfo/creditCards":
                // The globalInfo request is fired before the cards are examined, so the fee
                // figures load whichever branch runs.
                Protocol.getInstance().overViewGlobalInfo(this);
                List<CreditCards> cardsList = (List<CreditCards>) model.getProperties();
                //没有信用卡
                if (cardsList == null || cardsList.isEmpty()){
                    hasBank = false;
                    bindOrSell.setEnabled(true);
                    bindOrSell.setAlpha(1f);
                    // Recreates the location client; initLocation destroys the previous one first.
                    initLocation();
                    String buttonText = bindOrSell.getText().toString().trim();
                    //检查定位权限是否开启
                    boolean checkService = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    // Without permission, the button is disabled only if it already reads "确认领钱".
                    // A button still meant for binding a card stays enabled.
                    if (!checkService) {
                        if(buttonText.equals("确认领钱")){
                            isOpen = false;
                            bindOrSell.setEnabled(false);
                            bindOrSell.setAlpha(0.4f);
                        }
                    }
                    if (checkService) {
                        isOpen = true;
                        bindOrSell.setEnabled(true);
                        bindOrSell.setAlpha(1f);
                    }
                }
                else {
                    // Every default-flagged card is assigned in turn, so the last one in the list
                    // wins.
                    for (CreditCards creditCards : cardsList) {
                        if (creditCards.isDefault()) {
                            cardsInfo = creditCards;
                        }

                    }
                    hasBank = true;
                    // The button now confirms the order, which needs location even if binding did not.
                    isOpen = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (isCheck && isOpen) {
                        bindOrSell.setEnabled(true);
                        bindOrSell.setAlpha(1f);
                    } else {
                        bindOrSell.setEnabled(false);
                        bindOrSell.setAlpha(0.4f);
                    }
                    // The new label also changes what a later permission denial in initData does,
                    // because that callback reads this text.
                    bindOrSell.setText("确认领钱");
                }
                break;
        }
    }

    @Override
    public void onError(String code, String msg) {
        Log.e("onError: ", msg);
        showToast(msg);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An unauthorized message clears the saved Login flag and opens the login screen. Any
        // other error only shows the toast.
        if (msg.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(LoginActivity.class, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 105 is the request code used by both card pickers in onViewClicked. A result without a
        // bankName extra keeps the current card.
        if (requestCode == 105) {

            if (resultCode == RESULT_OK) {
                if (data.getStringExtra("bankName") != null) {
                    bankCardName = data.getStringExtra("bankName");
                    SuffixBankCardNo = data.getStringExtra("suffixBankCardNo");
                    Log.e("onActivityResult:", bankCardName + SuffixBankCardNo);
                    orderBank.setText(bankCardName + "（" + SuffixBankCardNo + "）");
                }
            }
        }

    }

    /**
     * Confirmation dialog listing the agreements. Before agreementLists is loaded, or if its request
     * failed, it lists none.
     */
    private void ShowDialog() {
        // 得到对话框布局文件View
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.order_confirm_layout, null);

        // 创建提示框
        final Dialog dialogs = new AlertDialog.Builder(this).create();
        // show() runs before setContentView because AlertDialog installs its own content when it
        // is first shown, which would replace a layout set earlier.
        dialogs.show();
        dialogs.getWindow().setContentView(layout);
        // 设置点击之外的地方亦可取消
        dialogs.setCancelable(true);
        dialogs.setCanceledOnTouchOutside(true);
        //获取屏幕宽、高用
        Display display = dialogs.getWindow().getWindowManager().getDefaultDisplay();

        WindowManager.LayoutParams lp = dialogs.getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;

        //宽度为屏幕的4/5
        // 设置窗口宽度
        lp.width = display.getWidth() * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        //设置生效
        dialogs.getWindow().setAttributes(lp);

        TextView knowView = layout.findViewById(R.id.i_know);
        TextView orderView = layout.findViewById(R.id.pay_order);

        agree_protocol = layout.findViewById(R.id.agree_protocol);

        // One clickable title is added per loaded agreement; a null list adds none.
        for (int i = 0; agreementLists != null && i < agreementLists.size(); i++) {
            TextView bookTitle = new TextView(this);
            bookTitle.setTextColor(getResources().getColor(R.color.check));
            bookTitle.setText("《" + agreementLists.get(i).getAgreementTitle() + "》");
            bookTitle.setTextSize(16);

            agree_protocol.addView(bookTitle);

            // Copied into a final local so the anonymous listener can read it after the loop has
            // moved on.
            final int finalK = i;

            bookTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Map<String, String> params = new HashMap<>();
                    // The agreement type, turned into a string, is what AgreementActivity receives
                    // under agreement_url.
                    params.put("agreement_url", agreementLists.get(finalK).getAgreementType() + "");
                    startActivity(AgreementActivity.class, params, true);
                }
            });
        }

        knowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogs.dismiss();
            }
        });

        orderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("bankCardName: ", bankCardName + "");
                Log.e("SuffixBankCardNo: ", SuffixBankCardNo + "");
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.show();

                // Sends the values last stored by the globalInfo, card and location handlers. The
                // reply comes back through onSuccess or onError, which dismiss the progress
                // dialog.
                Protocol.getInstance().repay(OrderConfirmActivity.this, amount, MemorySize, SuffixBankCardNo, bankCardName, days, province + city + district + street, time, mLatitude + "," + mLongitude);
                dialogs.dismiss();


            }
        });

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 marks a successful fix. Any other code is only logged, and the fields
            // keep their previous values.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                aMapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                mLatitude = aMapLocation.getLatitude();//获取纬度
                mLongitude = aMapLocation.getLongitude();//获取经度
                Log.d("TAG123", "onLocationChanged: " + mLongitude + "...." + mLatitude);
                aMapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                // Uses the fix's own timestamp, not the current clock.
                time = df.format(new Date(aMapLocation.getTime()));
                aMapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                aMapLocation.getCountry();//国家信息
                province = aMapLocation.getProvince();//省信息
                city = aMapLocation.getCity();//城市信息
                district = aMapLocation.getDistrict();//城区信息
                street = aMapLocation.getStreet();//街道信息
                aMapLocation.getStreetNum();//街道门牌号信息
                aMapLocation.getCityCode();//城市编码
                aMapLocation.getAdCode();//地区编码
                aMapLocation.getGpsAccuracyStatus();//GPS状态
                Log.e("onClick: ", province + city + district + street);
                Log.e("mLongitude: ", mLatitude + "," + mLongitude);
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息，详见错误码表。
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound views so that later callbacks on this instance find them null.
        unbinder.unbind();
        //销毁定位
        if (null != mLocationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            mLocationClient.onDestroy();
            //关闭后台定位
            mLocationClient.disableBackgroundLocation(true);

        }

    }

    @OnClick({R.id.title_bar_iv1, R.id.rl_bank, R.id.bind_or_sell})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.title_bar_iv1:
                startActivity(MainActivity.class, false);
                finish();
                break;
            case R.id.rl_bank:
                // Both values open a picker for result 105. Any other value, including 0 before
                // globalInfo arrives, does nothing.
                if (zhifuPaySource == 20) {
                    Intent intent = new Intent(getActivity(), OtherPayBankCardActivity.class);
                    intent.putExtra("isOrder", true);
                    startActivityForResult(intent, 105);
                } else if (zhifuPaySource == 30) {
                    Intent intent = new Intent(getActivity(), PayBankCardActivity.class);
                    intent.putExtra("isOrder", true);
                    startActivityForResult(intent, 105);
                }
                break;
            case R.id.bind_or_sell:
               // With the gate open, the order dialog appears if a card exists and the bind screen
               // opens otherwise. With it closed, the button is only greyed out and disabled.
               if (isOpen) {
                   if (hasBank) {
                       ShowDialog();
                   } else {
                       startActivity(BindCreditCardActivity.class,true);
                   }

                } else {
                    bindOrSell.setAlpha(0.4f);
                    bindOrSell.setEnabled(false);
                }
                break;
        }
    }

}
