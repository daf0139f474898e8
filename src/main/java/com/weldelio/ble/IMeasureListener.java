/*
 * Callbacks through which a pulse measurement reports its start, live amplitude and width levels
 * with heart rate, percentage progress, and its end as a result with pulse data, a cancellation, a
 * failure or a timeout.
 */
package com.weldelio.ble;

import com.weldelio.bean.SanBuJiuHou;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;

import java.util.ArrayList;

public interface IMeasureListener {
    void onStartMeasure();

    //寸、关、尺: {振幅等级, 脉宽等级}; heart: 心率
    void onRealTimeWaveGet(int[] cun, int[] guan, int[] chi, int heart);

    //0-100
    void onProgress(int progress);

    void onCancelMeasure();

    void onPulseResult(Pulsebean pulsebean, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> sanBuJiuHous, PulseCharacter pulseCharacter, TotalPulse totalPulse);

    void onMeasureFailed(Pulsebean pulsebean);

    void onTimeOut();
}
