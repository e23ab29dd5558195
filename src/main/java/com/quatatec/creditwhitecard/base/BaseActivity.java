/*
 * Provides a common base for the app's screens. onCreate registers the activity with AppManager
 * and has the subclass inflate its layout through setContentView(). It then binds ButterKnife
 * views, makes the status and navigation bars transparent, and calls initView, initListener and
 * initData in that order. Subclasses must set their layout in setContentView(), because binding
 * and view lookup run right after it. The class also has shared helpers for toasts, dp conversion,
 * navigation with slide or fade transitions and a double-press exit, and every finish() plays the
 * reverse slide animation.
 */
package com.quatatec.creditwhitecard.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.quatatec.creditwhitecard.R;
import com.quatatec.creditwhitecard.utils.AndroidWorkaround;
import com.quatatec.creditwhitecard.utils.AppManager;

import java.io.Serializable;
import java.lang.reflect.Method;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The context field holds this activity, and application is the process Application cast to
     * CashLoanApp, so the cast at startup fails if the app runs with any other Application class.
     */
    public Context context;
    public CashLoanApp application;

    protected static String ACTIVITY_NAME;

    /**
     * Kept so subclasses can read the restore bundle after onCreate has returned.
     */
    protected Bundle savedInstanceState;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        context = this;
        // This runs before setContentView(), so the view handed to AndroidWorkaround is the
        // content root before the subclass layout is added.
        if (AndroidWorkaround.checkDeviceHasNavigationBar(this)) {
            AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
        }
        application = (CashLoanApp) getApplication();
        AppManager.getInstance().addActivity(this);
        /*设置布局*/
        setContentView();
        // Binding must follow setContentView() so @BindView fields find their views, and the
        // Unbinder is kept so onDestroy can release them.
        bind = ButterKnife.bind(this);
        /*设置状态栏*/
        setWindowStatusBarColor();
        /*绑定view*/
        initView();
        // initListener runs after initView because listeners attach to views found there, and
        // initData runs last so it can use both.
        initListener();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 判断设备是否有虚拟按键
     */
    public boolean checkDeviceHasNavigationBar() {
        // Starts from the framework's config_showNavigationBar boolean, and leaves false if the
        // resource does not exist.
        Resources rs = getResources();
        boolean hasNavigationBar = false;
        //获取系统ID
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {  //存在虚拟按键，是否显示虚拟按键：True：显示；False：不显示
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            //反射获取系统属性
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            // The hidden SystemProperties.get is reached by reflection. Because it is static,
            // passing the Class object as the receiver works. A value of "1" forces false, "0"
            // forces true, and anything else keeps the resource value. Any reflection failure is
            // swallowed and also keeps the resource value.
            Method m = systemPropertiesClass.getMethod("get", String.class);
            //获取到属性qemu.hw.mainkeys
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {//判断返回值等于1，则说明不存在虚拟按键
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {//判断返回值等于0，则说明存在虚拟按键
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }
        return hasNavigationBar;
    }

    /**
     * 获取虚拟按键的高度
     *
     * @return 设备既无菜单键也无返回键时为系统导航栏高度，否则为0
     */
    public int getNavBarHeight() {
        // Returns the framework navigation_bar_height only when the device has neither a permanent
        // menu key nor a hardware back key, and 0 otherwise.
        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

        if (!hasMenuKey && !hasBackKey) {
            Resources rs = getResources();
            return rs.getDimensionPixelSize(rs.getIdentifier("navigation_bar_height", "dimen", "android"));
        }
        return 0;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    public void setWindowStatusBarColor() {
        try {
            // Devices below API 21 keep their default bars.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // The translucent flags must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                // added, or the transparent colours set below are ignored. The layout flags let
                // content draw under both bars, so layouts must leave room for them themselves.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                //布局延伸到状态栏和导航栏下
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // 设置状态栏、导航栏透明
                window.setStatusBarColor(Color.TRANSPARENT);
                window.setNavigationBarColor( Color.TRANSPARENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *
     * 通过Id找到控件 并进行强转
     *
     * @param <VT>
     *            泛型类型
     * @param id
     *            资源id
     * @return VT 强转为泛型类型的控件，通过泛型可以过滤多余的强转
     */
    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        // The cast is unchecked, so asking for the wrong view type fails with ClassCastException
        // at the caller's assignment, not here.
        return (VT) findViewById(id);
    }

    public abstract void setContentView();

    public abstract void initView();

    public abstract void initListener();

    public abstract void initData();

    private Unbinder bind;

    /**
     * Starts at 0, so the first exit() call always shows the hint instead of exiting.
     */
    private long lastClickTime;

    /**
     * A single Toast is reused by showToast so rapid calls replace the shown text rather than
     * queueing several toasts.
     */
    public Toast toast;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bind != null) {
            bind.unbind();
        }
        //从Activity列表中移除
        AppManager.getInstance().killActivity(this);
        this.finish();
    }

    public void showToast(String toastStr) {
        // The toast is created once with this activity's context. Later calls only change its text
        // and show it again.
        if (toast == null) {
            toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastStr);
        }
        toast.show();
    }

    /**
     * 此方法可以指定用哪个 Context 显示 Toast 方法参数多了一个 Context 属性
     */
    public void showToast(BaseActivity context, String toastStr) {
        // The passed context only matters when no toast exists yet. After that, the shared toast
        // is reused whatever context is given.
        if (toast == null) {
            toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
        } else {
            toast.setText(toastStr);
        }
        toast.show();
    }

    public void showImageToast(String toastStr, int id) {
        // A new Toast is built on each call instead of the shared field. Its default view is cast
        // to LinearLayout and centred, and a 25dp square icon is inserted at index 0 so it comes
        // before the text.
        Toast toast = Toast.makeText(context, toastStr, Toast.LENGTH_SHORT);
        toast.setText(toastStr);
        LinearLayout mView = (LinearLayout) toast.getView();
        mView.setGravity(Gravity.CENTER);
        ImageView img = new ImageView(context);
        img.setLayoutParams(new LinearLayout.LayoutParams(dp2px(25), dp2px(25)));
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        img.setImageResource(id);
        mView.addView(img, 0);
        toast.show();
    }
    /**
     * 吐丝
     */
    public void showToast(int resId) {
        // Resolves the string resource and delegates to showToast(String), so it shares the same
        // reused toast.
        showToast(getString(resId));
    }

    /**
     * 获取跳转(跳转至指定activity)的内容(只用来做保存定义变量,判空的处理)
     */
    public Intent getIntent(Class<?> cls) {
        // An overload of getIntent that takes a target class. It builds an explicit Intent from
        // this activity to cls and does not replace the no-argument getIntent().
        return new Intent(context, cls);
    }

    /**
     * 跳转
     */
    public void startIntent(Class<?> cls) {
        startActivity(getIntent(cls));
    }

    /**
     * 根据手机分辨率从dp转成px
     *
     * @param dpValue
     * @return
     */
    public int dp2px(int dpValue) {
        // Scales by the screen density, and the int cast truncates. For example, 25dp at density
        // 2.0 gives 50px, and at density 1.5 gives 37.5, which becomes 37.
        float tv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, context.getResources().getDisplayMetrics());
        return (int) tv;
    }

    /**
     * 隐藏状态栏
     */
    protected void hideStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    public void exit() {
        // A double-press exit with a 2000 ms window. With a press at 0 ms the hint shows and the
        // time is stored. A press at 1500 ms calls AppExit and then System.exit(0), while a press
        // at 2500 ms only shows the hint again.
        if ((System.currentTimeMillis() - lastClickTime) > 2000) {
            showToast("再按一次退出" + context.getResources().getString(R.string.app_name));
            lastClickTime = System.currentTimeMillis();
        } else {// 结束应用程序
            AppManager.getInstance().AppExit(this);
            System.exit(0);
        }
    }

    /**
     * A push of true uses the right-to-left slide pair, and false uses the platform fade pair.
     */
    public void startActivity(Class<?> mClass, boolean push) {
        startActivity(new Intent(this, mClass));
        if (push) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * A non-null object must implement Serializable or the cast throws. It is stored under the
     * "data" key, which AgreementActivity reads back as a Map.
     */
    public void startActivity(Class<?> mClass, Object object, boolean push) {
        Intent intent = new Intent(this, mClass);
        if (null != object) {
            intent.putExtra("data", (Serializable) object);
        }
        startActivity(intent);
        if (push) {
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
        } else {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish(), including the one called from onDestroy, plays the left-in / right-out
        // slide, which mirrors the push transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    public BaseActivity getActivity() {
        // Returns this activity, which anonymous inner classes can use to reach the outer
        // BaseActivity.
        return this;
    }

}
