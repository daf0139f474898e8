/*
 * Serializable holder of a single selected flag, false by default.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import java.io.Serializable;

public class BleDeviceS implements Serializable {

    public boolean selected;


}
