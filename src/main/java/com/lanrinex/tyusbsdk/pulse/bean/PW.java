/*
 * Holds one result with a success flag, a float score, an integer heart rate, three nullable
 * Boolean flags and a nested DescBean of four strings, and moves it across Android Parcels.
 * writeToParcel and the protected Parcel constructor must keep the same field order, which differs
 * from the declaration order. DescBean is written inside the parent's stream at the desc slot, so
 * its own write and read order must match as well.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PW implements Parcelable {

    public boolean success;
    public float score;
    public DescBean desc;
    public int heart_rate;
    public Boolean cun;
    public Boolean guan;
    public Boolean chi;

    protected PW(Parcel in) {
        success = in.readByte() != 0;
        byte tmpCun = in.readByte();
        // A byte of 0 restores null, and any other byte restores whether it equals 1; for example
        // false is written as 2, which is not 0 and not 1, so it reads back as false.
        cun = tmpCun == 0 ? null : (tmpCun == 1);
        byte tmpGuan = in.readByte();
        guan = tmpGuan == 0 ? null : tmpGuan == 1;
        byte tmpChi = in.readByte();
        chi = tmpChi == 0 ? null : tmpChi == 1;
        // The nested class loader is passed so the Parcel can load DescBean when it rebuilds desc.
        desc = in.readParcelable(DescBean.class.getClassLoader());
        heart_rate = in.readInt();
        score = in.readFloat();
    }

    public static final Creator<PW> CREATOR = new Creator<PW>() {
        @Override
        public PW createFromParcel(Parcel in) {
            return new PW(in);
        }

        @Override
        public PW[] newArray(int size) {
            return new PW[size];
        }
    };

    public PW() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        // Each Boolean is encoded as one of three states (null is 0, true is 1, false is 2), so a
        // null survives the round trip, which a plain boolean byte would lose.
        dest.writeByte((byte) (cun == null ? 0 : cun ? 1 : 2));
        dest.writeByte((byte) (guan == null ? 0 : guan ? 1 : 2));
        dest.writeByte((byte) (chi == null ? 0 : chi ? 1 : 2));
        dest.writeParcelable(desc, flags);
        dest.writeInt(heart_rate);
        dest.writeFloat(score);
    }

    @Override
    public String toString() {
        // Only success, desc and heart_rate are printed; score and the three Boolean flags do not
        // appear in this output.
        return "Pulsebean{" +
                "success=" + success +
                ", desc=" + desc +
                ", heart_rate=" + heart_rate +
                '}';
    }

    public static class DescBean implements Parcelable {

        public String cun;
        public String guan;
        public String chi;
        public String shuchi;

        protected DescBean(Parcel in) {
            cun = in.readString();
            guan = in.readString();
            chi = in.readString();
            shuchi = in.readString();
        }

        public static final Creator<DescBean> CREATOR = new Creator<DescBean>() {
            @Override
            public DescBean createFromParcel(Parcel in) {
                return new DescBean(in);
            }

            @Override
            public DescBean[] newArray(int size) {
                return new DescBean[size];
            }
        };

        public DescBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cun);
            dest.writeString(guan);
            dest.writeString(chi);
            dest.writeString(shuchi);
        }

        @Override
        public String toString() {
            return "DescBean{" +
                    "cun='" + cun + '\'' +
                    ", guan='" + guan + '\'' +
                    ", chi='" + chi + '\'' +
                    ", shuchi='" + shuchi + '\'' +
                    '}';
        }
    }

}
