/*
 * Carries eighteen integer pulse measures, six for each of the cun, guan and chi prefixes, and
 * flattens them into an Android Parcel as plain ints. The Parcel constructor reads back exactly
 * the sequence writeToParcel writes: the cun group, then guan, then chi. Adding or moving a field
 * therefore means editing both methods at the same position.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PulseCharacter implements Parcelable {
    public int cun_amp_max;//幅值最大值
    public int cun_emerge_force;//浮沉力
    public int cun_width;//脉宽
    public int cun_a_w_ratio;
    public int cun_vital_pres;//脉势
    public int cun_solid;//紧实度

    /**
     * Uses the same six suffixes, in the same order, as the cun group above.
     */
    public int guan_amp_max;
    public int guan_emerge_force;
    public int guan_width;
    public int guan_a_w_ratio;
    public int guan_vital_pres;
    public int guan_solid;

    public int chi_amp_max;
    public int chi_emerge_force;
    public int chi_width;
    public int chi_a_w_ratio;
    public int chi_vital_pres;
    public int chi_solid;

    /**
     * Every measure stays at zero until a caller fills in the fields.
     */
    public PulseCharacter() {
    }

    public static final Creator<PulseCharacter> CREATOR = new Creator<PulseCharacter>() {
        @Override
        public PulseCharacter createFromParcel(Parcel in) {
            return new PulseCharacter(in);
        }

        @Override
        public PulseCharacter[] newArray(int size) {
            return new PulseCharacter[size];
        }
    };

    /**
     * The eighteen ints are read by position with no tags, so any mismatch with writeToParcel
     * shifts every later value into the wrong field instead of failing.
     */
    protected PulseCharacter(Parcel in) {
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

    /**
     * No count or version is written, so the payload is exactly eighteen ints, which is 72 bytes.
     */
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
}
