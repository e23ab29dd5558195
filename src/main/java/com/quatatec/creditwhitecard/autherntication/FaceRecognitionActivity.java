package com.quatatec.creditwhitecard.autherntication;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.base.BaseActivity;
import com.quatatec.creditwhitecard.login.LoginActivity;
import com.quatatec.creditwhitecard.utils.CustomTitleBar;
import com.quatatec.creditwhitecard.utils.ProgressDialog;
import com.quatatec.creditwhitecard.utils.SPUtil;

import java.io.ByteArrayOutputStream;

/**
 * Face recognition: a face photo from the system camera is checked by the server, then the next open step
 * follows: operator, then Zhima, else the main screen.
 */
public class FaceRecognitionActivity extends BaseActivity implements View.OnClickListener, HttpOK {
    private static final int CAMERA_PERMISSION = 11;
    private static final int TAKE_PHOTO = 101;
    private CustomTitleBar titleBar;
    private ImageView title_bar_left, face_iv;
    private Button take_photo;
    private ProgressDialog dialog = null;
    private boolean isHasUserAddressBook, isHasOperAuth, isHasZhimaAuth;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_face_recognition);
    }

    @Override
    public void initView() {
        titleBar = getViewById(R.id.titleBar);
        title_bar_left = titleBar.getTitleBarLeftIv();
        face_iv = getViewById(R.id.face_iv);
        take_photo = getViewById(R.id.take_photo);
    }

    @Override
    public void initListener() {
        title_bar_left.setOnClickListener(this);
        take_photo.setOnClickListener(this);
    }

    @Override
    public void initData() {
        isHasUserAddressBook = getIntent().getBooleanExtra("isHasUserAddressBook", false);
        isHasOperAuth = getIntent().getBooleanExtra("isHasOperAuth", false);
        isHasZhimaAuth = getIntent().getBooleanExtra("isHasZhimaAuth", false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_iv1:
                finish();
                break;
            case R.id.take_photo:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
                } else {
                    takePhoto();
                }
                break;
        }
    }

    private void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                showToast("获取相机权限失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            // Without an output address the camera hands back a small bitmap under "data".
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            face_iv.setImageBitmap(photo);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            dialog = new ProgressDialog(this);
            dialog.setMsg("图片上传中");
            dialog.show();
            Protocol.getInstance().verifyIdCard(this, Base64.encodeToString(out.toByteArray(), Base64.DEFAULT));
        }
    }

    @Override
    public void onSuccess(BaseModel model, String path) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        showToast("人脸识别成功");
        if (!isHasOperAuth) {
            Intent intent = new Intent(this, OperatorCertificationActivity.class);
            intent.putExtra("isHasUserAddressBook", isHasUserAddressBook);
            intent.putExtra("isHasZhimaAuth", isHasZhimaAuth);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else if (!isHasZhimaAuth) {
            startActivity(ZhiMaCertificationActivity.class, true);
        } else {
            startActivity(MainActivity.class, false);
        }
    }

    @Override
    public void onError(String path, String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (message.contains("未授权")) {
            SPUtil.saveboolean("Login", false);
            startActivity(new Intent(this, LoginActivity.class));
        }
        showToast(message);
    }
}
