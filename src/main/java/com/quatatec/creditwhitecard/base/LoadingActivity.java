/*
 * Shows the loading screen and requests update information through Protocol.getUpdate, with the
 * answer arriving through the HttpOK callbacks. onSuccess checks the first Update entry and either
 * offers a download dialog or opens MainActivity. When no update is flagged, it opens MainActivity
 * after one second, and on error it opens MainActivity at once. The Handler created in initView
 * closes the activity on any message it receives, and onDestroy empties its queue.
 */
package com.quatatec.creditwhitecard.base;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.quatatec.creditwhitecard.HttpUtils.BaseModel;
import com.quatatec.creditwhitecard.HttpUtils.HttpOK;
import com.quatatec.creditwhitecard.HttpUtils.Protocol;
import com.quatatec.creditwhitecard.MainActivity;
import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.models.Update;

import java.util.List;

import me.shenfan.updateapp.UpdateService;

public class LoadingActivity extends BaseActivity implements HttpOK {

    private Handler handler;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_loading);
    }

    @Override
    public void initView() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                finish();
            }
        };
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {
        Protocol.getInstance().getUpdate(this);


    }

    /**
     * Back does nothing here, so the screen is only left through the update flow.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the one-second
        // runnable that opens MainActivity, so it cannot fire after this screen is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onSuccess(BaseModel result, String apiName) {

        // The response is cast to a list of Update and only its first element is read, so the list
        // must be non-empty.
        List<Update> properties = (List<Update>) result.getProperties();
        final Update update = properties.get(0);
        if (update.isUpdate()) {
            String currentVersion = getVersion().trim();
            String serverVersion = update.getVersion().trim().replace(".", "");

            final String downloadUrl = update.getDowurl();
            // Versions are compared as integers after the dots are removed. For example, installed
            // "1.2.3" becomes 123 and server "1.3.0" becomes 130, so 130 > 123 shows the dialog.
            int current = Integer.parseInt(currentVersion.replace(".", ""));

            int server = Integer.parseInt(serverVersion);
            if (server > current) {  //需要更新
                new AlertView.Builder().setContext(LoadingActivity.this)
                        .setStyle(AlertView.Style.Alert).setTitle("有版本更新").setDestructive("下载")
                        .setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                // Position 0 is the "下载" button, which starts UpdateService on the
                                // download URL.
                                if (position == 0) {
                                    UpdateService.Builder.create(downloadUrl).build(LoadingActivity.this);
                                }
                            }
                        }).build().show();
            } else {
                // The published version is not newer, so there is nothing to install.
                startActivity(MainActivity.class, false);
            }

        } else {
            //不需要更新
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(MainActivity.class, false);
                }
            }, 1000);
        }

    }

    @Override
    public void onError(String apiName, String error) {
        // Without an answer on updates the app goes on to the main screen.
        startActivity(MainActivity.class, false);
    }

    /**
     * Returns the installed package's versionName, or "" if the package lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
