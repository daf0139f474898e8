/*
 * Holds four public, mutable device values set by the constructor: two int fields and two short
 * fields, one named channel.
 */
package com.lanrinex.tyusbsdk;

//设备信息
public class TYDeviceSoftware {

    public int yjversion = 0;
    public int gjversion = 0;
    public short sjversion = 0;
    public short channel = 0;

    public TYDeviceSoftware(int yjversion, int gjversion, short sjversion, short channel) {
        this.yjversion = yjversion;
        this.gjversion = gjversion;
        this.sjversion = sjversion;
        this.channel = channel;

    }
}
