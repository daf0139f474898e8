/*
 * Runs a pulse measurement session: the user picks BLE or USB OTG from two tabs, connects a
 * device, measures each hand in a child activity and submits the resulting measure ids to be
 * combined on the server. On the BLE path, doConnect leads to setScanRule, then
 * checkAndRequestPermissions, then scan and the device dialog, then connectDevice, whose success
 * callback swaps the selection panel for the hand buttons. Each hand button fetches an id with
 * getLeftUUID or getRightUUID and starts a measuring activity for a result. onActivityResult
 * stores the id and updateMeasureStatus rebuilds the buttons from leftMaiId and rightMaiId.
 * retryType is shared with getToken so that a refreshed token replays the request that failed.
 */
package com.lanrinex.zhimai.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.weldelio.bean.BleDeviceD;
import com.weldelio.ble.BatteryEvent;
import com.weldelio.ble.BleController;
import com.weldelio.ble.BleEvent;
import com.weldelio.ble.IDeviceInterface;
import com.google.android.material.tabs.TabLayout;
import com.jakewharton.rxbinding2.view.RxView;
import com.lanrinex.pulse.fastble.BleManager;
import com.lanrinex.pulse.fastble.callback.BleGattCallback;
import com.lanrinex.pulse.fastble.callback.BleScanCallback;
import com.lanrinex.pulse.fastble.data.BleDevice;
import com.lanrinex.pulse.fastble.exception.BleException;
import com.lanrinex.pulse.fastble.scan.BleScanRuleConfig;
import com.lanrinex.tyusbsdk.ResultListener;
import com.lanrinex.tyusbsdk.USBDataTemp;
import com.lanrinex.tyusbsdk.pulse.LanrinexManager;
import com.lanrinex.tyusbsdk.pulse.bean.PulseResult;
import com.lanrinex.tyusbsdk.pulse.net.HttpImpl;
import com.lanrinex.tyusbsdk.pulse.net.HttpUtil;
import com.lanrinex.tyusbsdk.pulse.net.TokenOverDueHttpImpl;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.tyusbsdk.pulse.util.AppManager;
import com.lanrinex.tyusbsdk.pulse.util.DialogTipUtil;
import com.lanrinex.tyusbsdk.pulse.util.LogUtil;
import com.lanrinex.tyusbsdk.pulse.util.ProgressDialogUtil;
import com.lanrinex.tyusbsdk.pulse.util.QTimeUtil;
import com.lanrinex.tyusbsdk.pulse.util.ToastUtil;
import com.lanrinex.zhimai.R;
import com.lanrinex.zhimai.common.util.AppSizeCalUtil;
import com.lanrinex.zhimai.common.util.DialogTipsUtil;
import com.lanrinex.zhimai.ui.DeviceSAdapter;
import com.lanrinex.zhimai.ui.activity.measure.BleMeasureFlowActivity;
import com.lanrinex.zhimai.ui.activity.measure.Measure3Activity;
import com.lanrinex.zhimai.ui.main.AlphaAndScalePageTransformer;
import com.lanrinex.zhimai.ui.main.FragmentFactory;

import io.reactivex.functions.Consumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 切换脉诊模式
 */
public class MeasureMainActivity extends BleStateActivity implements ResultListener {

    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on the
     * enable-Bluetooth code and the two hand codes.
     */
    public static final int REQUEST_ENABLE_BT  = 100;      // 打开蓝牙请求码
    public static final int REQUEST_MEASURE_LEFT   = 101; // 左手请求码
    public static final int REQUEST_MEASURE_RIGHT   = 102; // 右手请求码
    public static final int REQUEST_TO_RESULT   = 103;    // 跳转结果请求码

    /**
     * Values for connect_mode, set by the tab listener. They decide whether doConnect scans over
     * BLE or opens the USB measuring screen, and where onActivityResult reads a finished measure
     * id from.
     */
    public static final int CONNECT_MODE_USB     = 1;// otg 链接
    public static final int CONNECT_MODE_BLE     = 2;// ble 连接

    /**
     * Result code a measuring activity returns on failure; onActivityResult paints that hand's
     * badge red and stores no id.
     */
    public static final int RESULT_MEASURE_FAIL   = 203; // 测量失败
    
    private static final int REQUEST_PERMISSION_CODE        = 106; // 权限请求码
    /**
     * Values for retryType, recorded when a request fails or reports an expired token. The success
     * handler in getToken then re-issues that same request; any other value falls through to
     * BleController initialization.
     */
    private static final int RETRY_LEFT  = 201; // 重试左获取uuid
    private static final int RETRY_RIGHT   = 202; // 重试右获取uuid
    private static final int RETRY_SAVE   = 203; // 重试保存左右手数据
    /**
     * Set to 0 again by the success handlers of the left, right and save requests, so a later
     * token refresh does not replay a request that already succeeded.
     */
    private int retryType = 0; // 重试错误接口

    private ImageView ivBack;
    private TabLayout mTl;
    private ViewPager mVp;
    private List<String> mTabTitle; // TAB 标题
    private ImageView mIvDevice; // 连接后的设备image 
    private TextView mTvOtg; // 手插usb otg 显示
    private TextView mTvScan; // ble 扫码
    /**
     * Kept so that onDestroy can dismiss the OTG tip if it is still showing.
     */
    private Dialog otgDialog;

    /**
     * Built once in initDeviceDialog and reused for every scan; setDialogData refills its list and
     * its connect button each time.
     */
    private Dialog mDialog;// 设备选择
    private RecyclerView mRecyclerView; // 设备adapter
    private TextView mTvConnect; // 设备dialog 链接 

    private ConstraintLayout mClMain;
    private ConstraintLayout mClSecond;
    private ImageView mIvBg;

    private TextView mTvSubmit;        // 提交左右手标识
    private LinearLayout mLlBack;        // 重新返回
    private TextView mTvLeft;          // 获取左手uuid 
    private TextView mtvTypeLeft;        // 左手测量完成后显示
    private TextView mTvRight;          // 测右手
    private TextView mtvTypeRight;    // 右手测量完成后显示

    /**
     * These ids are set only in onActivityResult after a successful measurement and cleared in
     * resetToMeasure. Which of them are non-empty drives updateMeasureStatus, submit and the
     * present label in the stored result.
     */
    private String leftMaiId;     // 左手uuid
    private String rightMaiId;     // 右手uuid

    /**
     * One animation instance is shared by all tabs; its fillAfter keeps the selected title
     * enlarged until onTabUnselected clears it.
     */
    private ScaleAnimation scaleAnimation; //tab title font size change

    private DeviceSAdapter mDeviceSAdapter;
    /**
     * Stays 0 until a tab selection sets it; while it is 0, doConnect matches neither branch and
     * the connect button does nothing.
     */
    private int connect_mode; // 1 usb, 2 ble
    /**
     * Filled by checkAndRequestPermissions with only the permissions still missing;
     * onRequestPermissionsResult removes each granted one and scans once the list is empty.
     */
    private ArrayList<String> mMissPermissions = new ArrayList<>();
    /**
     * Set from the hardware version in onVersion; 7 selects BleMeasureFlowActivity for a hand
     * measurement and any other value selects Measure3Activity.
     */
    private int currentDeviceType = 3;


    @Override
    protected int initLayoutResId() {
        return R.layout.activity_measure_main;
    }

    /**
     * Order matters: initViews must run first because resetToMeasure and updateMeasureStatus
     * dereference the views it looks up, and the device dialog must exist before any scan fills
     * it.
     */
    @Override
    protected void init() {

        initViews();
        initTab();
        // check if the Authorization token is outdated, get a new one if needed
        getToken();
        initDeviceDialog();
        // The device callbacks are registered once, before any connection exists, so status and
        // version replies from the first connection already reach this activity.
        setDeviceStatusListener();
        resetToMeasure();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        ivBack = findViewById(R.id.iv_back);
        mTl = findViewById(R.id.tl);
        mVp = findViewById(R.id.vp);
        mIvDevice = findViewById(R.id.iv_device);
        mTvOtg = findViewById(R.id.tv_otg);
        mTvScan = findViewById(R.id.tv_scan);

        mClMain = findViewById(R.id.cl_main);
        mClSecond = findViewById(R.id.cl_second);
        mIvBg = findViewById(R.id.iv_bg);

        // The submit button's id comes from the SDK module's R class, not from this app's R class.
        mTvSubmit = findViewById(com.lanrinex.tyusbsdk.R.id.tv_submit);
        mLlBack = findViewById(R.id.ll_back);
        mTvLeft = findViewById(R.id.tv_left);
        mtvTypeLeft = findViewById(R.id.tv_type_left);
        mTvRight = findViewById(R.id.tv_right);
        mtvTypeRight = findViewById(R.id.tv_type_right);

        mTvSubmit.setOnClickListener((v)->submit());
        // 开始 ble
        mTvScan.setOnClickListener((v)->doConnect());
        // 重新选择设备
        mLlBack.setOnClickListener((v)->{
            // Only BLE mode has a link to drop here; in either mode the scanned device list and
            // its selection are emptied.
            if(connect_mode == CONNECT_MODE_BLE) BleController.getInstance().disconnect();
            clearDeviceSAdapter();
        });
        ivBack.setColorFilter(Color.WHITE);
        ivBack.setOnClickListener((v)->{finish();});


    }


    /**
    * 初始化TabLayout 绑定ViewPager
    */ 
    private void initTab(){
        // The title order fixes the tab positions the listener tests: position 0 is BLE and
        // position 1 is USB. getCount returns this list's size, so adding a title adds a page.
        mTabTitle = new ArrayList<>();
        mTabTitle.add(getString(R.string.device_ble));
        mTabTitle.add(getString(R.string.device_usb));

        //正常显示 缩放后显示
        scaleAnimation = new ScaleAnimation(1.0f,1.2f,1.0f,1.2f,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        // The title grows from 100% to 120% around its centre over 200 ms and stays at that size
        // because fillAfter is set.
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillAfter(true);

        mTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(@NonNull TabLayout.Tab tab) {
                // BLE 点击按钮以后再扫描
                if (tab.getPosition() == 0){
                    // Only the mode is recorded here; doConnect and onActivityResult read it
                    // later. Both tabs give the button the same label.
                    connect_mode = CONNECT_MODE_BLE;
                    mTvScan.setText(R.string.pulse_connect2);
                }else if (tab.getPosition() == 1){
                    //USB otg 显示提示
                    connect_mode = CONNECT_MODE_USB;
                    mTvScan.setText(R.string.pulse_connect2);
                    // The OTG tip click handler is attached only when the view has to be looked up
                    // again here; each click stores the new dialog in otgDialog.
                    if (mTvOtg == null){
                        mTvOtg = findViewById(R.id.tv_otg);
                        mTvOtg.setOnClickListener((v)->{
                            otgDialog = DialogTipsUtil.showIKnowOtg(MeasureMainActivity.this,getString(R.string.otg_tip_3));
                        });
                    }
                }
                //tab title font size change
                View tabView = tab.view;
                // The title TextView inside the tab view is read through reflection on a private
                // field named textView. If that field is missing or cannot be accessed, the stack
                // trace is printed and the title simply keeps its size.
                try {
                    @SuppressLint("SoonBlockedPrivateApi") Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                    mTextViewField.setAccessible(true);
                    TextView textView = ((TextView) mTextViewField.get(tabView));
                    textView.startAnimation(scaleAnimation);
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                //tab title font size normal
                View tabView = tab.view;
                try {
                    @SuppressLint("SoonBlockedPrivateApi") Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                    mTextViewField.setAccessible(true);
                    TextView textView = ((TextView) mTextViewField.get(tabView));
                    // Clearing the animation drops the fillAfter state, so an unselected title
                    // returns to 100%.
                    textView.clearAnimation();
                } catch (NoSuchFieldException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // TabLayout 绑定ViewPager
        mTl.setupWithViewPager(mVp);
        // FragmentFactory builds the page for each position. The count and titles come from
        // mTabTitle, and setupWithViewPager makes TabLayout label its tabs through getPageTitle.
        mVp.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            //FragmentFactory注册Fragment类
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return FragmentFactory.create(position);
            }

            @Override
            public int getCount() {
                return mTabTitle.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTabTitle.get(position);
            }
        });
        // The page gap is 3% of the width from AppSizeCalUtil, truncated by the int cast; for
        // example, 1080 px gives 32.4, which becomes 32 px.
        mVp.setPageMargin((int) (0.03 * AppSizeCalUtil.getWidth(this)));
        // A limit of 3 is larger than the two pages, so both fragments stay alive and are not
        // recreated when the user swipes.
        mVp .setOffscreenPageLimit(3);
        // 设置ViewPager 动画
        mVp.setPageTransformer(true,new AlphaAndScalePageTransformer());

    }

    /**
     * The token check runs on entry and whenever a request reports an expired token. On failure
     * the user can skip, which ends the session, or retry, which calls this again with retryType
     * unchanged so the pending replay is not lost.
     */
    private void getToken(){
        // check if the Authorization token is outdated, get a new one if needed
        HttpUtil.getInstance().getRequestQueue(this).check(new HttpImpl<String>() {
            @Override
            public void showError(String error){
                DialogTipUtil.showSelectDialog(MeasureMainActivity.this,getString(R.string.dialog_tip_tip),getString(R.string.measure_skip_tip_1), R.string.measure_skip, R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        // Skipping clears the current measurement, calls the skip hook only if the
                        // host registered one, and then closes this screen.
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null){
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getToken();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                // The token is stored before any replay so the replayed request, and later the
                // report link, use the new value.
                HttpUtil.AuthorizationValue = response;
                switch (retryType) {
                    case RETRY_LEFT:// retry get leftUUID
                        getLeftUUID();
                        break;
                    case RETRY_RIGHT:// retry get rightUUID
                        getRightUUID();
                        break;
                    case RETRY_SAVE:// retry save leftUUIDrightUUID
                        saveMai();
                        break;
                    // This branch is reached when no retry is pending, as on the first check from
                    // init, so BleController is initialized only after a token has been obtained.
                    default:
                        BleController.getInstance().init(getApplication());
                        break;
                }
            }
        });
    }

    /**
     * Because the dialog is not cancelable, the back key cannot close it; the cancel icon is the
     * way out.
     */
    private void initDeviceDialog(){
        mDialog = new Dialog(this, R.style.simpleDialogStyle);
        View view  = LayoutInflater.from(this).inflate(R.layout.layout_device_choose,null);
        ImageView iv_cancel = view.findViewById(R.id.iv_cancel);
        iv_cancel.setColorFilter(ContextCompat.getColor(this,R.color.gray));
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A running BLE scan is stopped before the list is emptied, so no new results
                // arrive into the hidden dialog.
                if(connect_mode == CONNECT_MODE_BLE) BleController.getInstance().cancelScan();
                clearDeviceSAdapter();
                mDialog.dismiss();
            }
        });
        mRecyclerView = view.findViewById(R.id.recycler);
        mTvConnect = view.findViewById(R.id.tv_connect);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mDialog.setContentView(view);
        mDialog.setCancelable(false);
    }

    /**
     * These callbacks serve the whole connection, even while a measuring screen is on top. That is
     * why the low-power and sensor branches check the foreground activity through AppManager
     * instead of assuming this one.
     */
    private void setDeviceStatusListener(){
        BleController.getInstance().setIBLEInterface(new IDeviceInterface() {
            @Override
            public void onStatus(int status, int b) {
                //b: battery level: 电池电量
                if (BleController.getInstance().getYjversion() == 0){
                    BleController.getInstance().getVersion();
                }
                // 发送电池电量
                EventBus.getDefault().post(new BatteryEvent(b));
            }

            @Override
            public void onVersion(int yjversion, int version, int jyStatus, int jyCycles) {
                //yjversion: 硬件版本，version: 固件版本，jyStatus:数据版本
                LogUtil.w("MainActivity","硬件版本:"+yjversion+",固件版本:"+version+",数据版本:"+jyStatus);
                BleController.getInstance().getStatus();
                // A hardware version above 7000 selects device type 7 and anything else selects
                // type 3; for example, 7100 gives 7 and 3100 gives 3. The type is kept both here
                // and in BleController, and the device picture is shown to match.
                if (yjversion > 7000) {
                    mIvDevice.setImageResource(R.drawable.device_7);
                    currentDeviceType = 7;
                    BleController.getInstance().setConnectedDeviceType(7);
                }else{
                    currentDeviceType = 3;
                    BleController.getInstance().setConnectedDeviceType(3);
                    mIvDevice.setImageResource(R.drawable.device_3);
                }
                mIvDevice.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLowPowerNotify(int power) {
                String msg = getString(R.string.device_low_power_1);
                // The tip is suppressed only on Measure3Activity. On any other foreground screen,
                // including BleMeasureFlowActivity, the dialog opens over that screen rather than
                // over this one.
                if (AppManager.getAppManager().currentActivity() instanceof Measure3Activity) {
                    LogUtil.w("MainActivity","Measure3Activity need not tip");
                } else {
                    // 从其他界面运行低电量弹框
                    DialogTipUtil.showIKnow(AppManager.getAppManager().currentActivity(), msg);
                    LogUtil.w("MainActivity","tip power:" + msg);
                }

            }

            @Override
            public void onInitSensorFailed() {
                //初始化传感器失败
                if (AppManager.getAppManager().currentActivity() instanceof MeasureMainActivity) {
                    DialogTipUtil.showIKnow(MeasureMainActivity.this,getString(R.string.device_fault));
                } else {
                    //export:  异常导致 BLE 断开
                    EventBus.getDefault().post(new BleEvent(2));
                }
            }

        });
    }

    /**
     * 开始链接
     */
    private void doConnect(){
        // BLE mode first sets up the scan filter and permissions. USB mode needs no discovery here
        // and goes straight to the SDK's USB hand-measuring screen.
        if(connect_mode == CONNECT_MODE_BLE) setScanRule();
        else if(connect_mode == CONNECT_MODE_USB){
            //跳转 USB 测试界面
            Intent intent = new Intent(this, MeasureHandsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Scanning is filtered by the advertised service UUID and the device name "TY". A timeout of
     * Integer.MAX_VALUE means the scan effectively never times out, so it ends through cancelScan,
     * which is called on device pick, on connect start or from the cancel icon.
     */
    private void setScanRule(){
        //蓝牙扫描配置
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB")})
                .setDeviceName(true,"TY")
                //扫描器的超时时间
                .setScanTimeOut(Integer.MAX_VALUE)
                .build();
        // The rule is stored before the permission check, so scan uses it whether it runs now or
        // later from the permission callback.
        BleManager.getInstance().initScanRule(scanRuleConfig);
        //检查并请求权限
        checkAndRequestPermissions();
    }
 
    /**
     * 权限检查
     */
    private void checkAndRequestPermissions() {
        // Each check lists afresh what is still missing.
        mMissPermissions.clear();
        //动态检测权限与请求权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { // 低于6.0设备默认有权限
            scan();
          //6.0-12
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // On Android 6 to 11, BLE scanning needs only fine location at runtime.
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // 权限都已经有了
                scan();
            }else{
                mMissPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                popupPermissionTip(mMissPermissions,R.string.permission_ble,REQUEST_PERMISSION_CODE);
            }
        }else{
            // Android 12（API 级别 31）及以上版本
            if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED&&ActivityCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED) {
                // 权限都已经有了
                scan();
            }else{
                // Each permission is tested on its own so only the missing ones are requested. A
                // missing BLUETOOTH_SCAN also brings in CONNECT and ADVERTISE, which are requested
                // together with it.
                if (ActivityCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                    mMissPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                }
                if (ActivityCompat.checkSelfPermission(this,Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED){
                    mMissPermissions.add(Manifest.permission.BLUETOOTH_SCAN);
                    mMissPermissions.add(Manifest.permission.BLUETOOTH_CONNECT);
                    mMissPermissions.add(Manifest.permission.BLUETOOTH_ADVERTISE);
                }
                LogUtil.w(TAG,"mMissPermissions:"+mMissPermissions);
                // REQUEST_PERMISSION_CODE is the code onRequestPermissionsResult checks before
                // handling the outcome.
                popupPermissionTip(mMissPermissions,R.string.permission_ble_1,REQUEST_PERMISSION_CODE);

            }
        }


    }

    /**
     * 权限请求回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length == 0) {
            return; // 已经取消
        }
        if (requestCode == REQUEST_PERMISSION_CODE) {// 权限请求
            // Granted entries are removed by name, so scan runs only when every listed permission
            // came back granted. For example, the list [FINE_LOCATION, SCAN, CONNECT, ADVERTISE]
            // answered granted, denied, granted, granted leaves [SCAN].
            for (int i=grantResults.length-1;i>=0;i--){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    mMissPermissions.remove(permissions[i]);
                }
            }
            if (mMissPermissions.isEmpty()){// 权限都已经有了
                scan();
            }else {
                // The location message takes precedence; the Bluetooth message shows only when
                // location is no longer missing.
                if (mMissPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION)){
                        Toast.makeText(this, getString(R.string.ble_permission_disabled), Toast.LENGTH_SHORT).show();
                }else  if (mMissPermissions.contains(Manifest.permission.BLUETOOTH_SCAN)){
                    Toast.makeText(this, getString(R.string.permission_ble_1), Toast.LENGTH_SHORT).show();
                }
                // Re-runs the check, which requests whatever is still missing, while the system
                // can still ask; a permanent denial ends here.
                for (String permission : mMissPermissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        checkAndRequestPermissions();
                        break;
                    }
                }
            }
        }
    }

 
    /**
     * 扫描
     */
    private void scan() {
        // The adapter is created on the first scan and reused afterwards; before that,
        // clearDeviceSAdapter does nothing because of its null check.
        if (mDeviceSAdapter == null) mDeviceSAdapter = new DeviceSAdapter();
        if (BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {
                    // 清理
                    clearDeviceSAdapter();
                }

                @Override
                public void onLeScan(BleDevice bleDevice) {
                    super.onLeScan(bleDevice);
                }

                @Override
                public void onScanning(BleDevice result) {
                    // Each result is wrapped in a BleDeviceD through its mDevice field and
                    // appended to the adapter that the open dialog is showing.
                    BleDeviceD d = new BleDeviceD();
                    d.mDevice = result;
                    mDeviceSAdapter.addData(d);
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                }
            });
            // The dialog opens right after the scan starts, with no row selected (-1), and devices
            // are added while it is shown. Picking one stops the scan before connecting.
            setDialogData(mDeviceSAdapter,-1, new DialogTipsUtil.DeviceSelectCallback() {
                @Override
                public void onSuccess(BleDevice bleDevice) {
                    BleManager.getInstance().cancelScan();
                    connectDevice(bleDevice);
                }
            });
        }else{
            //打开蓝牙
            enableBLE();
        }
    }

    private void enableBLE(){
        // On Android 12 and later, the method returns without asking when BLUETOOTH_CONNECT is not
        // granted, because this system request needs that permission there.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // BLUETOOTH_CONNECT 仅在 Android 12 及以上为运行时权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)!= PackageManager.PERMISSION_GRANTED) return;
        //弹出提示框
        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT){//打开蓝牙
            // Once Bluetooth is on, scan runs again and now takes its scanning branch.
            if (resultCode == RESULT_OK){
                scan();
            }else {
                Toast.makeText(this,R.string.ble_unable,Toast.LENGTH_SHORT).show();
            }
        }else if(requestCode == REQUEST_MEASURE_LEFT){
            if (resultCode == RESULT_OK){
                // A successful measurement's id comes from a different holder in each mode: the
                // USB data singleton's measure_id, or BleController's uuid, which getLeftUUID set
                // before launching.
                if(connect_mode == CONNECT_MODE_USB)leftMaiId = USBDataTemp.getInstance().measure_id;
                else if(connect_mode == CONNECT_MODE_BLE)leftMaiId = BleController.getInstance().getUuid();
                mtvTypeLeft.setText(R.string.measure_succeed_tip);
                mtvTypeLeft.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_green_border_3dp));
            }else if (resultCode == RESULT_MEASURE_FAIL){
                mtvTypeLeft.setText(R.string.measure_failed_tip);
                mtvTypeLeft.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_red_border_3dp));
            }
            updateMeasureStatus();
        }else if(requestCode == REQUEST_MEASURE_RIGHT){
            if (resultCode == RESULT_OK){
                if(connect_mode == CONNECT_MODE_USB)rightMaiId = USBDataTemp.getInstance().measure_id;
                else if(connect_mode == CONNECT_MODE_BLE)rightMaiId = BleController.getInstance().getUuid();
                mtvTypeRight.setText(R.string.measure_succeed_tip);
                mtvTypeRight.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_green_border_3dp));

            }else if (resultCode == RESULT_MEASURE_FAIL){
                mtvTypeRight.setText(R.string.measure_failed_tip);
                mtvTypeRight.setBackground(ContextCompat.getDrawable(this,R.drawable.bg_red_border_3dp));
            }
            updateMeasureStatus();
        }
    }

    /**
     *  链接操作
     * @param device 设备
     */
    private void connectDevice(BleDevice device) {
        BleManager.getInstance().connect(device, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                ProgressDialogUtil.show(MeasureMainActivity.this, getString(R.string.ble_connecting));
                // The scan is stopped again at connect start, in case it is still running.
                BleController.getInstance().cancelScan();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                ProgressDialogUtil.close();
                ToastUtil.show(MeasureMainActivity.this,R.string.ble_connect_failed);
                BleController.getInstance().setConnected(false);
                // A failed connection starts discovery again: the list is cleared, then scan
                // re-checks Bluetooth and reopens the dialog.
                clearDeviceSAdapter();
                scan();
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                ProgressDialogUtil.close();
                // The view switches to the measuring panel: the selection panel and the background
                // are hidden, and the hand buttons are shown.
                mClMain.setVisibility(View.GONE);
                mClSecond.setVisibility(View.VISIBLE);
                mIvBg.setVisibility(View.GONE);
                BleController.getInstance().setBleDevice(device);
                BleController.getInstance().setConnected(true);
                //获取电池电量
                getDeviceState();
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {

                // Device type -1 and connected false mark that no device is present. resetUI
                // restores the selection panel and clears both ids, so a pair that was half
                // measured is discarded.
                BleController.getInstance().recycle();
                ProgressDialogUtil.close();
                BleController.getInstance().setConnectedDeviceType(-1);
                BleController.getInstance().setConnected(false);
                clearDeviceSAdapter();
                resetUI();
                // The tip is shown here only when this activity is in front and not finishing;
                // otherwise BleEvent(1) is posted for EventBus subscribers.
                Activity activity = AppManager.getAppManager().currentActivity();
                if (activity != null && activity instanceof MeasureMainActivity && !activity.isFinishing()) {
                    DialogTipUtil.showIKnow(MeasureMainActivity.this,getString(R.string.device_disconnect));
                }else {
                    EventBus.getDefault().post(new BleEvent(1));
                }
            }
        });

    }

    /**
     * The first status request is sent 400 ms after connecting. Its onStatus reply then triggers
     * the version read that sets the device type and picture.
     */
    private void getDeviceState(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BleController.getInstance().getStatus();
            }
        },400);
    }

    /**
     *  列表dialog展示
     * @param adapter      适配器
     * @param selectPosition 默认选择项
     */
    private void setDialogData(DeviceSAdapter adapter, int selectPosition, DialogTipsUtil.DeviceSelectCallback callbackI){
        // A null adapter means there is nothing to list, and the dialog is not opened.
        if (adapter == null) return;
        adapter.setRecycler(mRecyclerView);
        // 设置选中的位置
        adapter.setPosition(selectPosition);
        mTvConnect.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Position -1 means no row is picked. A stale position on an emptied list
                        // is caught by the emptiness check before get is called.
                        int posClick = adapter.getPosition();
                        if (posClick == -1) {
                            Toast.makeText(MeasureMainActivity.this, getString(R.string.device_select_one), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (adapter.getData().isEmpty()) {
                            Toast.makeText(MeasureMainActivity.this, getString(R.string.device_scan_null), Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            // The pick callback runs before the dialog is dismissed. In USB mode
                            // the panels are switched here; in BLE mode that waits for
                            // onConnectSuccess.
                            callbackI.onSuccess(adapter.getData().get(posClick).mDevice);
                            mDialog.dismiss();
                            if (connect_mode == CONNECT_MODE_USB){
                                mClMain.setVisibility(View.GONE);
                                mIvBg.setVisibility(View.GONE);
                                mClSecond.setVisibility(View.VISIBLE);
                            }
                        }


                    }
                }
        );
        mRecyclerView.setAdapter(adapter);
        mDialog.show();

    }
 
    /**
     * 清理列表
     */
    private void clearDeviceSAdapter() {
        // The adapter's list is emptied in place and the selection reset to -1, so the connect
        // button rejects clicks until a new row is chosen.
        if (mDeviceSAdapter != null && mDeviceSAdapter.getData() != null) {
            mDeviceSAdapter.getData().clear();
            mDeviceSAdapter.setPosition(-1);
            mDeviceSAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Ble / usb 断开链接清理状态
     */
    private void resetUI(){
        if (mIvDevice != null){
            // A resource id of 0 clears the device picture; onVersion sets it again on the next
            // connection.
            mIvDevice.setImageResource(0);
        }

        // Cached USB measurement data is cleared too, so a USB id cannot carry over into the next
        // session.
        USBDataTemp.getInstance().clear();

        if (mClMain != null){
            mClMain.setVisibility(View.VISIBLE);
        }
        if (mClSecond != null){
            mClSecond.setVisibility(View.GONE);
        }
        if (mIvBg != null){
            mIvBg.setVisibility(View.VISIBLE);
        }
        resetToMeasure();
    }

    /**
     * Both ids and badges are cleared, then updateMeasureStatus enables both hand buttons and
     * disables submit. This runs from init, from resetUI and after a result has been stored.
     */
    private void resetToMeasure(){
        leftMaiId =  null;
        rightMaiId =  null;
        mtvTypeLeft.setText("");
        mtvTypeLeft.setBackground(null);
        mtvTypeRight.setText("");
        mtvTypeRight.setBackground(null);
        updateMeasureStatus();
    }


    /**
     * There are four cases, keyed on which ids are non-empty. A dark button marks a measured hand:
     * it stays enabled, but its click only shows a toast pointing to the other hand. Submit is
     * enabled once at least one hand is done.
     */
    private void updateMeasureStatus(){
        if (!TextUtils.isEmpty(leftMaiId) && !TextUtils.isEmpty(rightMaiId)){
            // export: 都有了
            mTvLeft.setEnabled(false);
            mTvRight.setEnabled(false);
            leftDark();
            rightDark();
            mTvSubmit.setEnabled(true);
        }else if (!TextUtils.isEmpty(leftMaiId)){
            // export: 只有左手 : 测右手
            mTvLeft.setEnabled(true);
            mTvRight.setEnabled(true);
            leftDark();
            rightLight();
            // throttleFirst passes the first click in each one-second window and drops the rest,
            // so a double tap does not request two ids.
            RxView.clicks(mTvLeft)
                    .throttleFirst(1, TimeUnit.SECONDS) // 节流
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object unit) throws Exception {
                            Toast.makeText(MeasureMainActivity.this, getString(com.lanrinex.tyusbsdk.R.string.measure_right_tip_1), Toast.LENGTH_SHORT).show();
                        }
                    });
            RxView.clicks(mTvRight)
                    .throttleFirst(1, TimeUnit.SECONDS) // 节流
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object unit) throws Exception {
                            getRightUUID();
                        }
                    });
            // One measured hand is enough to submit; submit then asks for confirmation because the
            // other id is missing.
            mTvSubmit.setEnabled(true);
        }else if (!TextUtils.isEmpty(rightMaiId)){
            LogUtil.w("MainActivityB updateMeasureStatus DOUBLE","left  null");
            // export: 只有右手 : 测左手
            mTvLeft.setEnabled(true);
            mTvRight.setEnabled(true);
            leftLight();
            rightDark();
            RxView.clicks(mTvLeft)
                    .throttleFirst(1, TimeUnit.SECONDS) // 节流
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object unit) throws Exception {
                            getLeftUUID();
                        }
                    });

            RxView.clicks(mTvRight)
                    .throttleFirst(1, TimeUnit.SECONDS) // 节流
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object unit) throws Exception {
                            Toast.makeText(MeasureMainActivity.this, getString(com.lanrinex.tyusbsdk.R.string.measure_left_tip_1), Toast.LENGTH_SHORT).show();
                        }
                    });
            mTvSubmit.setEnabled(true);
        }else{
            // export: 都没有: 左右手都可测
            LogUtil.w("MainActivityB updateMeasureStatus DOUBLE","left  null");
            mTvLeft.setEnabled(true);
            mTvRight.setEnabled(true);
            leftLight();
            rightLight();
            RxView.clicks(mTvLeft)
                    .throttleFirst(1, TimeUnit.SECONDS) // 节流
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object unit) throws Exception {
                            getLeftUUID();
                        }
                    });
            RxView.clicks(mTvRight)
                    .throttleFirst(1, TimeUnit.SECONDS) // 节流
                    .subscribe(new Consumer<Object>() {
                        @Override
                        public void accept(Object unit) throws Exception {
                            getRightUUID();
                        }
                    });
            // Nothing has been measured, so there is nothing to submit.
            mTvSubmit.setEnabled(false);
        }
    }

    /**
     * 左手按钮高亮
     */
    private void leftLight(){
        // The light style, orange fill with white text, marks a hand still to be measured; the
        // dark style, a bordered background with violet text, marks one that is done.
        mTvLeft.setTextColor(ContextCompat.getColor(this,com.lanrinex.tyusbsdk.R.color.white));
        mTvLeft.setBackground(ContextCompat.getDrawable(this,com.lanrinex.tyusbsdk.R.drawable.bg_fab_orange_normal));
    }
    /**
    * 左手按钮变暗
    */ 
    private void leftDark(){
        mTvLeft.setTextColor(ContextCompat.getColor(this,com.lanrinex.tyusbsdk.R.color.violet));
        mTvLeft.setBackground(ContextCompat.getDrawable(this,com.lanrinex.tyusbsdk.R.drawable.bg_fab_orange_border));
    }

    /**
     * 右手按钮高亮
     */
    private void rightLight(){
        mTvRight.setTextColor(ContextCompat.getColor(this,com.lanrinex.tyusbsdk.R.color.white));
        mTvRight.setBackground(ContextCompat.getDrawable(this,com.lanrinex.tyusbsdk.R.drawable.bg_fab_orange_normal));
    }
    /**
    * 右手按钮变暗
    */ 
    private void rightDark(){
        mTvRight.setTextColor(ContextCompat.getColor(this,com.lanrinex.tyusbsdk.R.color.violet));
        mTvRight.setBackground(ContextCompat.getDrawable(this,com.lanrinex.tyusbsdk.R.drawable.bg_fab_orange_border));
    }


    /**
     * An expired token records RETRY_LEFT and refreshes it, and the refresh success calls this
     * method again. An error offers skip or retry. On success, the new id and the hand go into
     * BleController before the measuring activity starts.
     */
    private void getLeftUUID(){
        HttpUtil.getInstance().getUUID(new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
                retryType = RETRY_LEFT;
                getToken();
            }

            @Override
            public void showError(String error) {
                retryType = RETRY_LEFT;
                DialogTipUtil.showSelectDialog(MeasureMainActivity.this,getString(com.lanrinex.tyusbsdk.R.string.dialog_tip_tip),getString(com.lanrinex.tyusbsdk.R.string.measure_skip_tip_1), com.lanrinex.tyusbsdk.R.string.measure_skip, com.lanrinex.tyusbsdk.R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null){
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getLeftUUID();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                // Resetting retryType here keeps a later token refresh from replaying this
                // request.
                retryType = 0;
                BleController.getInstance().setUuid(response);
                BleController.getInstance().setHand(BleController.HAND_LEFT);
                // currentDeviceType 7 opens BleMeasureFlowActivity and any other value opens
                // Measure3Activity; both return through onActivityResult with
                // REQUEST_MEASURE_LEFT.
                Intent intent = new Intent(MeasureMainActivity.this, currentDeviceType == 7 ? BleMeasureFlowActivity.class : Measure3Activity.class);
                intent.putExtra("measureId",response);
                intent.putExtra("hand",BleController.HAND_LEFT);
                startActivityForResult(intent,REQUEST_MEASURE_LEFT);
            }
        });
    }

    /**
     * Mirrors getLeftUUID for the right hand: RETRY_RIGHT on an expired token or an error,
     * HAND_RIGHT in BleController, and REQUEST_MEASURE_RIGHT as the result code.
     */
    private void getRightUUID(){
        HttpUtil.getInstance().getUUID(new TokenOverDueHttpImpl<String>() {
            @Override
            public void showResponse(String response) {
                retryType = 0;
                BleController.getInstance().setUuid(response);
                BleController.getInstance().setHand(BleController.HAND_RIGHT);
                Intent intent = new Intent(MeasureMainActivity.this, currentDeviceType == 7 ? BleMeasureFlowActivity.class : Measure3Activity.class);
                intent.putExtra("measureId",response);
                intent.putExtra("hand",BleController.HAND_RIGHT);
                startActivityForResult(intent,REQUEST_MEASURE_RIGHT);
            }

            @Override
            public void overdue() {
                retryType = RETRY_RIGHT;
                getToken();
            }

            @Override
            public void showError(String error) {
                retryType = RETRY_RIGHT;
                DialogTipUtil.showSelectDialog(MeasureMainActivity.this,getString(com.lanrinex.tyusbsdk.R.string.dialog_tip_tip),getString(com.lanrinex.tyusbsdk.R.string.measure_skip_tip_1), com.lanrinex.tyusbsdk.R.string.measure_skip, com.lanrinex.tyusbsdk.R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null){
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getRightUUID();
                    }
                });
            }
        });
    }

    /**
     * With both ids the data is saved at once. Otherwise the single-hand dialog's left button
     * saves with the missing id as null, and its right button does nothing.
     */
    private void submit(){
        if (leftMaiId != null && rightMaiId != null){
            // export : 存储左右手脉诊数据
            saveMai();
        }else{
            DialogTipUtil.showSingleHandDialog(MeasureMainActivity.this, new DialogTipUtil.OptionClickCallback_I() {
                @Override
                public void leftClick() {
                    saveMai();
                }

                @Override
                public void rightClick() {

                }
            });
        }
    }

    /**
     * Both ids go to the server to be combined, and one of them may be null. The response is the
     * combined id used for the report lookup.
     */
    private void saveMai(){
        //左右手测量成功，合并左右手测量数据
        HttpUtil.getInstance().saveCombined(leftMaiId, rightMaiId,new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
                retryType = RETRY_SAVE;
                getToken();
            }

            @Override
            public void showError(String error) {
                retryType = RETRY_SAVE;
                DialogTipUtil.showSelectDialog(MeasureMainActivity.this,getString(com.lanrinex.tyusbsdk.R.string.dialog_tip_tip),getString(com.lanrinex.tyusbsdk.R.string.measure_skip_tip_1), com.lanrinex.tyusbsdk.R.string.measure_skip, com.lanrinex.tyusbsdk.R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null){
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        saveMai();
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                retryType = 0;
                // response: the combined report measure ID
                getCombinedReportDesc(response);

            }
        });
    }

    /**
     * Get the combined report description
     * @param combinedId 合并后的测量ID
     */
    public void getCombinedReportDesc(final String combinedId){
        // Looks up the report description for the combined id. Retrying passes the same id again
        // rather than saving a second time.
        HttpUtil.getInstance().getCombinedDesc(combinedId,new TokenOverDueHttpImpl<String>() {
            @Override
            public void overdue() {
            }

            @Override
            public void showError(String error) {
                DialogTipUtil.showSelectDialog(MeasureMainActivity.this,getString(com.lanrinex.tyusbsdk.R.string.dialog_tip_tip),getString(com.lanrinex.tyusbsdk.R.string.measure_skip_tip_1), com.lanrinex.tyusbsdk.R.string.measure_skip, com.lanrinex.tyusbsdk.R.string.dialog_tip_retry, new DialogTipUtil.OptionClickCallback_I() {
                    @Override
                    public void leftClick() {
                        LanrinexManager.getInstance().clearMeasure();
                        if (LanrinexManager.getInstance().getSkipInterface() != null){
                            LanrinexManager.getInstance().getSkipInterface().onSkip();
                        }
                        finish();
                    }

                    @Override
                    public void rightClick() {
                        getCombinedReportDesc(combinedId);
                    }
                });
            }

            @Override
            public void showResponse(String response) {
                System.out.println("showResponse"+ response);
                // The success screen opens with the combined id before the result string is built;
                // this activity stays underneath it.
                Intent intent = new Intent(MeasureMainActivity.this, SuccessActivity.class);
                intent.putExtra("measureId",combinedId);
                startActivity(intent);

                String pulseUrl = "https://report-host.example/";
                // The report link appends the combined id, the current token from HttpUtil and the
                // manager's app id as query values to the base address.
                pulseUrl += "report.html#/?mid=" + combinedId + "&access_session="+ HttpUtil.AuthorizationValue + "&appId=" + LanrinexManager.getInstance().getAppId();
                String present = "";
                // The label records which hands were measured: both ids give DOUBLE, only left
                // gives LEFT, only right gives RIGHT, and neither leaves it empty.
                if (leftMaiId != null && rightMaiId != null)  present = "DOUBLE";
                else if (leftMaiId != null) present = "LEFT";
                else if (rightMaiId != null) present = "RIGHT";

                // 回调返回前面的Activity
                String pr = PulseResult.create(combinedId,pulseUrl,present,QTimeUtil.toDatetimeStr(),response).toString();
                // The result is stored on the manager for the calling side, then resetToMeasure
                // empties both ids so the next pair starts fresh.
                LanrinexManager.getInstance().setPulseResult(pr);
                //结束后清空测量
                resetToMeasure();
            }
        });
    }



    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before super.onDestroy so their windows are not left attached to a
        // destroyed activity.
        if (mDialog != null){
            mDialog.dismiss();
        }
        if (otgDialog != null){
            otgDialog.dismiss();
        }
        super.onDestroy();
        // The BLE link is dropped only if BleController reports it as connected; the EventBus
        // unregister below is guarded the same way.
        if (BleController.getInstance().isConnected()) {
            BleController.getInstance().disconnect();
        }
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);

    }

    /**
     * Required by ResultListener; this activity takes no action on the callback.
     */
    @Override
    public void onResult(String pulseResult, String measureId, String reportData) {

    }

}
