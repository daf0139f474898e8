/*
 * Keeps process-wide state for a pulse measurement flow in one lazily created singleton: app id
 * and secret, the current user id, patient details, device and algorithm version strings, and the
 * last pulse result. A host calls init, then starts a flow with toTargetMeasure, toDirectMeasure
 * or toMeasure. Each of these launches an activity and stores the SkipInterface and ResultListener
 * that the flow later reaches through getSkipInterface and onResult. toGoMeasure sends the chosen
 * hand to EventBus subscribers, and clearMeasure closes the flow screens. Apart from singleton
 * creation the fields are plain and unsynchronized, and each flow start overwrites the previous
 * uid and callbacks.
 */
package com.lanrinex.tyusbsdk.pulse;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanrinex.tyusbsdk.ResultListener;
import com.lanrinex.tyusbsdk.pulse.ui.HelpActivity;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureFlowActivity;
import com.lanrinex.tyusbsdk.pulse.ui.MeasureHandsActivity;
import com.lanrinex.tyusbsdk.pulse.ui.SuccessActivity;
import com.lanrinex.tyusbsdk.pulse.util.AppManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;

public class LanrinexManager {

    private Context context;

    private String uid;

    private int patientAge; //年龄
    private String patientGender;//性别
    private String patientName;//昵称 用户姓名

    private String firmware_version;//下位机设备固件版本
    private String hardware_version;//下位机硬件固件版本
    private String deviceName;//脉率芯设备
    private String alg_version;//算法版本

    private String pulseResult;//脉诊结果

    public int getPatientAge() {
        return patientAge;
    }

    public String getPatientGender() {
        return patientGender;
    }

    public String getPatientName() {
        return patientName;
    }

    public void setPatientAge(int patientAge) {
        this.patientAge = patientAge;
    }

    public void setPatientGender(String patientGender) {
        this.patientGender = patientGender;
    }

    /**
     * Sets name, age and gender in one call; the single-field setters change one value at a time.
     */
    public void setPatientInfo(String name, int age, String gender) {
        patientName = name;
        patientAge = age;
        patientGender = gender;
    }

    public void setPatientName(String patientName) {
        this.patientName = patientName;
    }

    public String getFirmware_version() {
        return firmware_version;
    }

    public String getHardware_version() {
        return hardware_version;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setFirmware_version(String firmware_version) {
        this.firmware_version = firmware_version;
    }

    public void setHardware_version(String hardware_version) {
        this.hardware_version = hardware_version;
    }

    public String getAlg_version() {
        return alg_version;
    }

    public void setAlg_version(String alg_version) {
        this.alg_version = alg_version;
    }

    /**
     * Holds the latest listener given to a flow start or setResultListener; onResult drops results
     * while it is null.
     */
    private ResultListener mResultListener;

    public void setResultListener(ResultListener resultListener) {
        this.mResultListener = resultListener;
    }

    /**
     * Forwards a finished measurement to the host; with no registered listener the call does
     * nothing.
     */
    public void onResult(String pr, String measureId, String reportData) {
        if (mResultListener != null) {
            mResultListener.onResult(pr, measureId, reportData);
        }
    }

    private String appSecret;
    private String appId;
    /**
     * Created on the first getInstance call and then shared for the life of the process.
     */
    private static LanrinexManager instance;

    private LanrinexManager() {
        // The reflection step runs only on API 27 (O_MR1) and later; every exception inside it is
        // caught, so construction goes on regardless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            closeAndroid10Dialog();
        }
    }

    // Suppresses the hidden API warning dialog via reflection
    private void closeAndroid10Dialog() {
        // Each lookup sits in its own try block, so a failure in the first does not stop the
        // second.
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            // currentActivityThread is static, so invoke takes null as the receiver and returns
            // the running ActivityThread.
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LanrinexManager getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops a thread that waited on the lock from building another instance.
        if (instance == null) {
            synchronized (LanrinexManager.class) {
                if (instance == null) {
                    instance = new LanrinexManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化参数
     *
     * @param appId
     * @param appSecret
     * @param application
     */
    public void init(String appId, String appSecret, Application application) {
        // Plain assignments with no checks; getAppId and getAppSecret return null until this runs.
        this.appId = appId;
        this.appSecret = appSecret;
        this.context = application;
    }

    public static final String CAPTURE_IMG_PATH = "img_path";

    public static final int CAPTURE_REQUEST = 10101;

    /**
     * 选择模式
     *
     * @param uid          用户ID
     * @param target       目标Activity
     * @param activity
     * @param skipInterface 跳转接口
     * @param result        接口回调
     */
    public void toTargetMeasure(String uid, Class target, Activity activity, SkipInterface skipInterface, ResultListener result) {
        // Overwrites the uid of any earlier flow. The skip interface and listener are single slots
        // replaced after the activity starts, so only the most recent flow's callbacks are kept.
        this.uid = uid;

        Intent intent = new Intent(activity, target);
        activity.startActivity(intent);

        mSkipInterface = skipInterface;
        setResultListener(result);
    }


    private SkipInterface mSkipInterface;

    /**
     * 自动检测
     *
     * @param uid           用户ID
     * @param activity
     * @param skipInterface 跳转接口
     * @param result        接口回调
     * @param isLeft is leftHand
     */
    public void toDirectMeasure(String uid, Activity activity, SkipInterface skipInterface, ResultListener result,boolean isLeft) {
        this.uid = uid;

        // Always opens MeasureHandsActivity whatever the caller wants, passing autoTest=true and
        // the chosen hand as extras.
        Intent intent = new Intent(activity, MeasureHandsActivity.class);
        //直接跳转到测量流程页面 autoTest
        intent.putExtra("autoTest",true);
        //left  hand
        intent.putExtra("isAutoTestLeftHand", isLeft);
        activity.startActivity(intent);

        mSkipInterface = skipInterface;
        setResultListener(result);
    }


    /**
     *
     * @param leftHand true left   false  right
     */
    public void toGoMeasure(boolean leftHand){

        // Left maps to message code 0 and right to 1; the event reaches only EventBus subscribers
        // registered when it is posted.
        if(leftHand){
            //left
            EventBus.getDefault().post(new EventTestMaiMessage(0));
        }else{
            //right
            EventBus.getDefault().post(new EventTestMaiMessage(1));
        }

    }


    /**
     * Returns the interface stored by the latest flow start, or null if none was given.
     */
    public SkipInterface getSkipInterface() {
        return mSkipInterface;
    }

    public String getAppId() {
        return appId;
    }

    public String getUid() {
        return uid;
    }

    public String getAppSecret() {
        return appSecret;
    }

    /**
     * Single-method callback that a flow start stores for later retrieval through
     * getSkipInterface.
     */
    public interface SkipInterface {
        void onSkip();
    }

    /**
     * 设置测量流程信息
     * @param uid 用户ID
     * @param result 测量结果回调
     */
    public void toMeasure(String uid, Activity context, Class target, SkipInterface skipInterface, ResultListener result) {
        // Same steps as toTargetMeasure: store the uid, start the target, then replace the skip
        // interface and listener.
        this.uid = uid;
        Intent intent = new Intent(context, target);
        context.startActivity(intent);

        mSkipInterface = skipInterface;
        setResultListener(result);
    }

    /**
     * 清除所有测量流程Activity
     */
    public void clearMeasure(){
        // Asks AppManager to finish the flow, help and success screens, in that order.
        AppManager.finishActivity(MeasureFlowActivity.class);
        AppManager.finishActivity(HelpActivity.class);
        AppManager.finishActivity(SuccessActivity.class);
    }

    public String getPulseResult() {
        return pulseResult;
    }

    public void setPulseResult(String pulseResult) {
        this.pulseResult = pulseResult;
    }
}
