/*
 * Base screen behind each subclass. onCreate sets the content from a layout id or a supplied view,
 * applies the full-screen flag and the overridable status bar hooks, registers with AppManager and
 * then calls init. onDestroy removes the instance from AppManager again. isStopped follows the
 * onStart and onStop calls, getResources pins the font scale to 1, and permission requests go
 * through a tip dialog whose granted result is passed to onPermissionGet.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanrinex.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.tyusbsdk.pulse.util.statusbar.StatusBarUtil;

import java.util.ArrayList;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Uses the runtime subclass name, so log lines name the concrete screen rather than this base.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * True between onStop and the next onStart, and false while the screen is started.
     */
    protected boolean isStopped;
    /**
     * 初始化layout
     */
    protected abstract int initLayoutResId();

    /**
     * 创建页面成功后
     */
    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayoutResId is called twice here. A subclass returning 0 must override
        // initContentView, whose default returns null. init runs only after the content view is
        // set, so subclasses can look up their views there.
        if (initLayoutResId() != 0) {
            setContentView(initLayoutResId());
        } else {
            setContentView(initContentView());
        }

        // Set before the status bar hooks run, so setStatus styles the bar on top of the
        // full-screen flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        if (changeStatus()) {
            // With the default hooks this keeps room for the system bars and paints the status bar
            // white.
            setStatus(fitSystemWindows(), translucentStatus(), setStatusBarColor());
        }

        //添加到Activity管理
        AppManager.getAppManager().addActivity(this);
        //初始化
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the addActivity call in onCreate, so the manager drops this screen once it is
        // destroyed.
        AppManager.getAppManager().removeActivity(this);
    }

    protected void setOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }

    //初始化内容
    protected void otherSet() {
    }

    //初始化内容
    protected View initContentView() {
        return null;
    }

    //清除View资源
    protected void removeViewData() {
    }

    /***
     * 防止字体大小被改变
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        if (res != null) {
            // When the system font scale is anything other than 1, for example 1.3, the
            // configuration's fontScale is overwritten with 1. Text sized in sp then ignores the
            // user's font setting.
            if (config.fontScale != 1) {
                config.fontScale = 1;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // From API 17 the resources of a context built with the altered configuration
                    // are returned. scaledDensity is then reset to density times 1, which makes it
                    // equal to density.
                    Context configurationContext = createConfigurationContext(config);
                    res = configurationContext.getResources();
                    dm.scaledDensity = dm.density * config.fontScale;
                } else {
                    // Older releases update the existing resources in place instead.
                    res.updateConfiguration(config, dm);
                }
            }
        }

        return res;
    }

    /**
     * 权限获取成功之后调用
     */
    protected void onPermissionGet(int requestCode) {}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. A request for [A, B] answered [GRANTED, DENIED] still
        // calls onPermissionGet. An empty result array calls nothing.
        if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限获取成功之后调用
            onPermissionGet(requestCode);
        }
    }


    /**
     * 展示因缺少某个权限而申请的弹窗
     *
     * @param permission 要进行申请的权限
     * @param tips 展示的tips
     * @param requestCode 请求码
     *
     * */
    protected void popupPermissionTip(String permission, int tips, int requestCode) {
        // The request starts only when the dialog's click listener fires. The second listener is
        // null, so that choice requests nothing.
        DialogTipUtil.show(this, false, false, getString(tips), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, requestCode);
            }
        }, null);
    }

    protected void popupPermissionTip(ArrayList<String> permission, int tips, int requestCode) {
        DialogTipUtil.show(this, false, false, getString(tips), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.w(TAG, "permission:" + permission);
                // The list is copied to an array sized to its contents and requested in one call
                // under a single request code.
                ActivityCompat.requestPermissions(BaseActivity.this,
                        permission.toArray(new String[permission.size()]),
                        requestCode);
            }
        }, null);
    }

    /**
     * 展示因缺少某个权限而申请的弹窗
     * @param permission  要进行申请的权限
     * @param tips  展示的tips
     * */
    protected void popupPermissionTip(String permission, int tips) {
        // Defaults the request code to 1.
        popupPermissionTip(permission, tips, 1);
    }

    /*******************************************************************状态栏***************************************************************/
    //-------状态栏-------
    /**
     * 是否进行状态栏处理
     */
    protected boolean changeStatus() {
        // Subclasses return false to skip setStatus entirely.
        return true;
    }

    /**
     * 内容适应预留空间，例如 : 系统界面
     */
    protected boolean fitSystemWindows() {
        return true;
    }

    protected boolean translucentStatus() {
        return false;
    }

    protected int setStatusBarColor() {
        return ContextCompat.getColor(this, android.R.color.white);
    }

    protected void setStatus(boolean fitSystemWindows, boolean translucentStatus, int color) {
        //设置系统栏的活动视图是否添加在根视图布局的空间内。
        // true， 预留系统界面（例如：状态栏）的位置。
        // false ,这个系统栏视图将被添加重叠在我们的布局文件上。
        StatusBarUtil.setRootViewFitsSystemWindows(this, fitSystemWindows);
        // If setting dark status text fails afterwards, whatever this branch chose is replaced by
        // black with alpha 0x55.
        if (translucentStatus) {
            //设置状态栏透明
            StatusBarUtil.setTranslucentStatus(this);
        } else {
            // A translucent status bar ignores the color argument; otherwise the color is applied
            // directly.
            StatusBarUtil.setStatusBarColor(this, color);
        }

        //设置状态栏文字为深色
        if (!StatusBarUtil.setStatusBarDarkTheme(this, true)) {
            //如果不支持状态栏字体变色 则设置状态栏透明度
            StatusBarUtil.setStatusBarColor(this, 0x55000000);
        }
    }
}
