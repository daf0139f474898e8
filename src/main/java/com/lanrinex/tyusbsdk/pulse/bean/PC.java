/*
 * Parcelable carrier of eighteen int values, six each for the cun, guan and chi groups, so they
 * can cross Android component boundaries in a Parcel. The Parcel constructor and writeToParcel
 * must handle the fields in the same order, because a Parcel stores values by position, not by
 * name. PP.getParams reads all of them. It divides the amp_max and width values by 100 and copies
 * the rest unchanged.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 脉象特征量
 */
public class PC implements Parcelable {

    //cun
    public int cun_amp_max;
    public int cun_emerge_force;
    public int cun_width;
    public int cun_a_w_ratio;
    public int cun_vital_pres;
    public int cun_solid;

    //guan
    public int guan_amp_max;
    public int guan_emerge_force;
    public int guan_width;
    public int guan_a_w_ratio;
    public int guan_vital_pres;
    public int guan_solid;

    //chi
    public int chi_amp_max;
    public int chi_emerge_force;
    public int chi_width;
    public int chi_a_w_ratio;
    public int chi_vital_pres;
    public int chi_solid;

    public PC() {
    }

    /**
     * Reads in the exact order writeToParcel writes. Adding, removing or reordering a field on one
     * side only shifts every later value into the wrong field.
     */
    protected PC(Parcel in) {
        cun_amp_max = in.readInt();
        cun_emerge_force = in.readInt();
        cun_width = in.readInt();
        cun_a_w_ratio = in.readInt();
        cun_vital_pres = in.readInt();
        cun_solid = in.readInt();
        guan_amp_max = in.readInt();
        guan_emerge_force = in.readInt();
        guan_width = in.readInt();
        guan_a_w_ratio = in.readInt();
        guan_vital_pres = in.readInt();
        guan_solid = in.readInt();
        chi_amp_max = in.readInt();
        chi_emerge_force = in.readInt();
        chi_width = in.readInt();
        chi_a_w_ratio = in.readInt();
        chi_vital_pres = in.readInt();
        chi_solid = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cun_amp_max);
        dest.writeInt(cun_emerge_force);
        dest.writeInt(cun_width);
        dest.writeInt(cun_a_w_ratio);
        dest.writeInt(cun_vital_pres);
        dest.writeInt(cun_solid);
        dest.writeInt(guan_amp_max);
        dest.writeInt(guan_emerge_force);
        dest.writeInt(guan_width);
        dest.writeInt(guan_a_w_ratio);
        dest.writeInt(guan_vital_pres);
        dest.writeInt(guan_solid);
        dest.writeInt(chi_amp_max);
        dest.writeInt(chi_emerge_force);
        dest.writeInt(chi_width);
        dest.writeInt(chi_a_w_ratio);
        dest.writeInt(chi_vital_pres);
        dest.writeInt(chi_solid);
    }

    /**
     * Required by Parcelable: Android uses this static CREATOR to rebuild PC instances and arrays
     * from a Parcel.
     */
    public static final Creator<PC> CREATOR = new Creator<PC>() {
        @Override
        public PC createFromParcel(Parcel in) {
            return new PC(in);
        }

        @Override
        public PC[] newArray(int size) {
            return new PC[size];
        }
    };
}
