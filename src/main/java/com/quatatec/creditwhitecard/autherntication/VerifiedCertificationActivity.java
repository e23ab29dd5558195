/*
 * Walks the user through ID-card verification: a camera permission check opens a card-scanning
 * activity for either side, and each scan result is shown and kept as Base64 text. Once both sides
 * are held, the front, back and portrait images are sent to the server for OCR, and the returned
 * name and ID number fill the form. A global-info request started in initData supplies the amount
 * shown in the leave dialog, and the scanning SDK licence is fetched on a background thread. The
 * Next button confirms the details in a dialog, then opens BindReceiptCardActivity and passes on
 * the four auth flags this activity received.
 */
package com.quatatec.creditwhitecard.autherntication;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.base.CashLoanApp;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.models.GlobalInfo;
import com.quatatec.creditwhitecard.models.OcrIdCard;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.ProgressDialog;
import com.quatatec.creditwhitecard.utils.SPUtil;
import com.megvii.idcardlib.IDCardScanActivity;
import com.megvii.idcardlib.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;

import java.util.List;

public class VerifiedCertificationActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    private CustomTitleBar titleBar;

    private ImageView title_bar_left;
    private ImageView idcard_front;
    private ImageView idcard_opposite;
    private TextView et_name;
    private TextView et_idcard;
    private TextView phone_number_tv;
    private Button next;
    /**
     * Base64 copies of the scanned images, set in onActivityResult. headImage comes only from a
     * front-side scan, so it stays null until the front is scanned.
     */
    private String frontImage;
    private String backImage;
    private String headImage;
    private ProgressDialog dialog = null;
    private OcrIdCard ocrIdCard;
    private GlobalInfo globalInfo;
    /**
     * Holds only the confirmation dialog from ShowNextDialog, so onResume can close it when the
     * user comes back from the next page.
     */
    private Dialog dialogs;

    /**
     * These four flags are read from the launching intent in initData and passed unchanged to
     * BindReceiptCardActivity.
     */
    private boolean isHasFaceAuth; //刷脸认证
    private boolean isHasUserAddressBook;//手机联系认证
    private boolean isHasOperAuth;//运营商认证
    private boolean isHasZhimaAuth;//芝麻信用认证

    public static final int CAMERA_PERMISSION = 11;

    private static final int INTO_IDCARDSCAN_PAGE = 100;
    /**
     * Remembers which side was asked for, because the permission request finishes later in
     * onRequestPermissionsResult.
     */
    int mSide = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_verified_certification);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        idcard_front = getViewById(R.id.idcard_front);
        idcard_opposite = getViewById(R.id.idcard_opposite);
        et_name = getViewById(R.id.et_name);
        et_idcard = getViewById(R.id.et_idcard);
        next = getViewById(R.id.next);
        phone_number_tv = getViewById(R.id.phone_number_tv);
    }

    @Override
    public void initListener() {
        idcard_front.setOnClickListener(this);
        idcard_opposite.setOnClickListener(this);
        next.setOnClickListener(this);

        title_bar_left.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes any confirmation dialog left open when BindReceiptCardActivity returns here.
        if (dialogs != null) {
            dialogs.dismiss();
        }
    }

    @Override
    public void initData() {
        // Runs asynchronously; the result arrives in onSuccess under "overview/globalInfo" and is
        // used by ShowBackDialog.
        Protocol.getInstance().overViewGlobalInfo(this);
        if (getIntent() != null) {
            isHasFaceAuth = getIntent().getBooleanExtra("isHasFaceAuth", false);
            isHasUserAddressBook = getIntent().getBooleanExtra("isHasUserAddressBook", false);
            isHasOperAuth = getIntent().getBooleanExtra("isHasOperAuth", false);
            isHasZhimaAuth = getIntent().getBooleanExtra("isHasZhimaAuth", false);
        }
        phone_number_tv.setText(SPUtil.getString("cellPhone") + "唯一绑定");
        authorizationIDCard();   //实名认证SDK授权
    }

    /**
     * 在后台线程联网获取身份证识别SDK的授权
     */
    private void authorizationIDCard() {
        // The licence fetch is a network call, so it runs off the main thread. Nothing waits for
        // it or checks its result.
        new Thread(new Runnable() {
            public void run() {
                Manager manager = new Manager(VerifiedCertificationActivity.this);
                IDCardQualityLicenseManager idcardManager = new IDCardQualityLicenseManager(VerifiedCertificationActivity.this);
                manager.registerLicenseManager(idcardManager);
                final String license = "13213214321424";
                manager.takeLicenseFromNetwork(license);
            }
        }).start();
    }

    @Override
    public void onSuccess(BaseModel response, String url) {
        // The request path tells which call answered; responses with any other path are ignored.
        switch (url) {
            case "face/ocrIdcard":
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Takes the first property as the OCR result; an empty list would throw here.
                ocrIdCard = (OcrIdCard) response.getProperties().get(0);
                et_name.setText(ocrIdCard.getName());
                et_idcard.setText(ocrIdCard.getId_card_number());
                break;
            case "overview/globalInfo":
                globalInfo = (GlobalInfo) response.getProperties().get(0);
                break;
        }

    }

    @Override
    public void onError(String code, String err) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // An error text containing "未授权" clears both login flags and opens the login screen; the
        // toast is shown for every error either way.
        if (err.contains("未授权")) {
            CashLoanApp.isLogin = false;
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
        showToast(err);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_iv1:
                ShowBackDialog();
                break;
            case R.id.idcard_front:
                requestCameraPerm(0);
                break;
            case R.id.idcard_opposite:
                requestCameraPerm(1);
                break;
            case R.id.next:
                // headImage is set only by a front-side scan, and the name and ID fields are
                // filled by the OCR response, so Next is refused until both of those have
                // happened.
                if (headImage == null || TextUtils.isEmpty(et_idcard.getText()) || TextUtils.isEmpty(et_name.getText())) {
                    showToast("请完善身份信息");
                } else {
                    ShowNextDialog();
                }
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestCameraPerm(int side) {
        // Stored before the asynchronous permission request so the callback knows which side to
        // open.
        this.mSide = side;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = ContextCompat.checkSelfPermission(VerifiedCertificationActivity.this, Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
                // The user's answer comes back in onRequestPermissionsResult under
                // CAMERA_PERMISSION.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,}, CAMERA_PERMISSION);
            } else {
                enterNextPage(side);
            }
        } else {
            enterNextPage(side);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CAMERA_PERMISSION: {
                // Only the camera was requested, so the first grant result decides the outcome.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enterNextPage(mSide);
                } else {
                    Util.showToast(VerifiedCertificationActivity.this, "获取相机权限失败");
                }
                return;
            }
        }
    }

    private void enterNextPage(int side) {
        Intent intent = new Intent(VerifiedCertificationActivity.this, IDCardScanActivity.class);
        // 0:身份证FACE面；1：身份证国徽面
        intent.putExtra("side", side);
        // 是否竖屏；false为横屏
        intent.putExtra("isvertical", false);
        // The scanner's result comes back in onActivityResult under INTO_IDCARDSCAN_PAGE.
        startActivityForResult(intent, INTO_IDCARDSCAN_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INTO_IDCARDSCAN_PAGE && resultCode == RESULT_OK) {
            byte[] idcardImg = data.getByteArrayExtra("idcardImg");
            Bitmap bmp = BitmapFactory.decodeByteArray(idcardImg, 0, idcardImg.length);
            // The side is taken from the result rather than mSide; if it is missing, it defaults
            // to 0 and is handled as the front.
            int side = data.getIntExtra("side", 0);
            if (side == 0) {
                idcard_front.setImageBitmap(bmp);
                // Base64.DEFAULT inserts line breaks into the encoded text.
                frontImage = Base64.encodeToString(idcardImg, Base64.DEFAULT);
                headImage = Base64.encodeToString(data.getByteArrayExtra("portraitImg"), Base64.DEFAULT);
            } else {
                backImage = Base64.encodeToString(idcardImg, Base64.DEFAULT);
                idcard_opposite.setImageBitmap(bmp);
            }
            //正反面都有图像才请求数据接口
            if (!TextUtils.isEmpty(frontImage) && !TextUtils.isEmpty(backImage)) {
                dialog = new ProgressDialog(this);
                dialog.setMsg("图片上传中");
                Protocol.getInstance().ocrIdCard(this, frontImage, backImage, headImage);
            }
        }
    }

    private void ShowBackDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.back_dialog_layout, null);

        // This local dialog is separate from the field, so onResume does not close it.
        final Dialog dialogs = new android.app.AlertDialog.Builder(this).create();
        dialogs.show();
        dialogs.getWindow().setContentView(layout);
        dialogs.setCancelable(true);
        dialogs.setCanceledOnTouchOutside(true);

        TextView tv1 = layout.findViewById(R.id.tv1);
        // Uses globalInfo from the overview request started in initData; until it arrives, or if
        // it failed, the amount is left out.
        tv1.setText("您的" + (globalInfo == null ? "" : globalInfo.getSingleLendAmountMax()) + "预付款额度，需认证领取，退出认证领取失败");

        TextView yes_back = layout.findViewById(R.id.yes_back);
        TextView not_back = layout.findViewById(R.id.not_back);
        yes_back.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                // Confirming the leave simply finishes this activity.
                finish();

            }

        });
        not_back.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {

                dialogs.dismiss();
            }
        });

    }

    private void ShowNextDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.identity_layout, null);

        // Kept in the field so that onResume closes it after the next page returns.
        dialogs = new android.app.AlertDialog.Builder(this).create();
        dialogs.show();
        dialogs.getWindow().setContentView(layout);
        dialogs.setCancelable(true);
        dialogs.setCanceledOnTouchOutside(true);

        TextView tv1 = layout.findViewById(R.id.tv1);
        TextView tv2 = layout.findViewById(R.id.tv2);

        tv1.setText(et_name.getText().toString());
        tv2.setText(et_idcard.getText().toString());

        TextView not_jump = layout.findViewById(R.id.not_jump);
        TextView jump = layout.findViewById(R.id.jump);
        not_jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This resets the pictures and the text fields but not the Base64 fields. Next
                // stays refused until the name and ID are filled again.
                idcard_front.setImageResource(R.mipmap.idcard_front);
                idcard_opposite.setImageResource(R.mipmap.icon_sfz1_n);
                et_name.setText("");
                et_idcard.setText("");
                dialogs.dismiss();
            }
        });
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 跳转到绑定自己储蓄卡页面
                Intent intent = new Intent(VerifiedCertificationActivity.this, BindReceiptCardActivity.class);
                // Passes on the flags received in initData unchanged.
                intent.putExtra("isHasFaceAuth", isHasFaceAuth);
                intent.putExtra("isHasUserAddressBook", isHasUserAddressBook);
                intent.putExtra("isHasOperAuth", isHasOperAuth);
                intent.putExtra("isHasZhimaAuth", isHasZhimaAuth);

                // This activity is not finished, so Back returns here, and onResume then closes
                // this dialog.
                VerifiedCertificationActivity.this.startActivity(intent);//跳到下一页
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });


    }

}
