/*
 * Adds a result callback that also receives a file path. Implementers must provide this and every
 * inherited method, including the plain result callback.
 */
package com.weldelio.ble;

import com.weldelio.bean.SanBuJiuHou;
import com.lanrinex.tyusbsdk.pulse.bean.PulseCharacter;
import com.lanrinex.tyusbsdk.pulse.bean.PulseFigure;
import com.lanrinex.tyusbsdk.pulse.bean.Pulsebean;
import com.lanrinex.tyusbsdk.pulse.bean.TotalPulse;

import java.util.ArrayList;

//有热图数据时, 结果连同保存好的 csv 路径一起回调
public interface IMeasureListenerHeatMap extends IMeasureListener {
    void onPulseResult(Pulsebean pulsebean, PulseFigure pulseFigure, ArrayList<SanBuJiuHou> sanBuJiuHous, PulseCharacter pulseCharacter, TotalPulse totalPulse, String csvPath);
}
