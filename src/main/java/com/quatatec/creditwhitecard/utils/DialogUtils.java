/*
 * Checks the READ_CONTACTS permission. When it is missing, shows a full-width dialog that only its
 * own button can close. isPermission returns false at once while the dialog stays open, so callers
 * do not wait for the user. The index argument is carried into the button's handler to choose what
 * happens on close.
 */
package com.quatatec.creditwhitecard.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;

public class DialogUtils {

  public static void permissionDialog(Context context, int index) {
    RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_permssion, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.progressDialog);
    Dialog dialogs = builder.create();
    // The dialog is shown before its content and size are set, because getWindow is used to
    // replace the content after showing.
    dialogs.show();
    dialogs.getWindow().setContentView(layout);
    Display display = dialogs.getWindow().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
    WindowManager.LayoutParams layoutParams = dialogs.getWindow().getAttributes(); // 获取对话框当前的参值
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.width = display.getWidth(); // 宽度为屏幕宽度
    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
    dialogs.getWindow().setAttributes(layoutParams);
    // Back presses and outside touches do not close it, so the i_see button is the only way out.
    dialogs.setCancelable(false);
    dialogs.setCanceledOnTouchOutside(false);
    TextView iSee = layout.findViewById(R.id.i_see);
    iSee.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Index 2 also starts MainActivity before dismissing; any other index only dismisses.
        if (index == 2){
          Intent intent = new Intent(context, MainActivity.class);
          context.startActivity(intent);
          dialogs.dismiss();
        }else {
          dialogs.dismiss();
        }
      }
    });
  }

  public static boolean isPermission(Context activity, int index) {
    int readContactsPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS);
    // When granted, returns true and shows nothing.
    if (readContactsPermission == PackageManager.PERMISSION_GRANTED) {
      return true;
    } else {
      permissionDialog(activity,index);
      return false;
    }
  }

}
