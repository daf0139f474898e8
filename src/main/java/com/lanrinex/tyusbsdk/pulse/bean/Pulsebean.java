/*
 * Carries one pulse analysis result across Android Parcels. The outer class holds a success flag,
 * three nullable Boolean position flags, heart rate, score and a nested DescBean of four text
 * descriptions, which is itself Parcelable. A Parcel stores no field names, so each writeToParcel
 * and its matching Parcel constructor must use exactly the same field order.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 单次脉象分析结果
 */

public class Pulsebean implements Parcelable {

    public boolean success;
    public DescBean desc;
    public int heart_rate;
    public float score;
    /**
     * Boxed Booleans, so null is a third state distinct from false; each is packed into one byte
     * in the Parcel.
     */
    public Boolean cun;
    public Boolean guan;
    public Boolean chi;

    public Pulsebean() {
    }

    public static class DescBean implements Parcelable {
        public String cun, guan, chi, shuchi;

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

        /**
         * Reads strings in the order writeToParcel writes them: cun, guan, chi, shuchi.
         */
        protected DescBean(Parcel in) {
            cun = in.readString();
            guan = in.readString();
            chi = in.readString();
            shuchi = in.readString();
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

    protected Pulsebean(Parcel in) {
        // The read order success, cun, guan, chi, desc, heart_rate, score mirrors writeToParcel;
        // changing one side without the other shifts every later field.
        success = in.readByte() != 0;
        byte tmpCun = in.readByte();
        // Byte 0 decodes to null, 1 to true and any other value to false, matching the writer's 2
        // for false.
        cun = tmpCun == 0 ? null : tmpCun == 1;
        byte tmpGuan = in.readByte();
        guan = tmpGuan == 0 ? null : tmpGuan == 1;
        byte tmpChi = in.readByte();
        chi = tmpChi == 0 ? null : tmpChi == 1;
        // DescBean's class loader lets the nested type be created; a desc written as null reads
        // back as null.
        desc = in.readParcelable(DescBean.class.getClassLoader());
        heart_rate = in.readInt();
        score = in.readFloat();
    }

    public static final Creator<Pulsebean> CREATOR = new Creator<Pulsebean>() {
        @Override
        public Pulsebean createFromParcel(Parcel in) {
            return new Pulsebean(in);
        }

        @Override
        public Pulsebean[] newArray(int size) {
            return new Pulsebean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (success ? 1 : 0));
        // Worked example: cun = null writes 0, cun = true writes 1, cun = false writes 2.
        dest.writeByte((byte) (cun == null ? 0 : cun ? 1 : 2));
        dest.writeByte((byte) (guan == null ? 0 : guan ? 1 : 2));
        dest.writeByte((byte) (chi == null ? 0 : chi ? 1 : 2));
        dest.writeParcelable(desc, flags);
        dest.writeInt(heart_rate);
        dest.writeFloat(score);
    }

    /**
     * Prints success, desc and heart_rate only; score and the three position flags are left out.
     */
    @Override
    public String toString() {
        return "Pulsebean{" +
                "success=" + success +
                ", desc=" + desc +
                ", heart_rate=" + heart_rate +
                '}';
    }
}
