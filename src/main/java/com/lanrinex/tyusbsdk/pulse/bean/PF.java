/*
 * Parcelable carrier of a heart rate plus a list of CGC entries, each holding five float values
 * named xian, fu, hua, shu and shi. The outer and inner classes each write and read their fields
 * in one fixed order. The list is written through writeTypedList and rebuilt with CGC.CREATOR.
 * PP.getParams reads list positions 0, 1 and 2 as the cun, guan and chi entries, so it fails on a
 * list shorter than three.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PF implements Parcelable {

    public List<CGC> cgcs;
    public int heartRate;

    public PF() {
    }

    /**
     * heartRate must be read before the list because writeToParcel writes it first; a null list
     * written by writeTypedList is read back as null.
     */
    protected PF(Parcel in) {
        heartRate = in.readInt();
        cgcs = in.createTypedArrayList(CGC.CREATOR);
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(heartRate);
        dest.writeTypedList(cgcs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PF> CREATOR = new Creator<PF>() {
        @Override
        public PF createFromParcel(Parcel in) {
            return new PF(in);
        }

        @Override
        public PF[] newArray(int size) {
            return new PF[size];
        }
    };

    @Override
    public String toString() {
        return "PulseFigure{" +
                "heartRate=" + heartRate +
                ", cgcs=" + cgcs +
                '}';
    }

    public static class CGC implements Parcelable {
        public float xian;
        public float fu;
        public float hua;
        public float shu;
        public float shi;

        public CGC() {
        }

        /**
         * The order xian, fu, hua, shu, shi mirrors writeToParcel below and must stay in step with
         * it.
         */
        protected CGC(Parcel in) {
            xian = in.readFloat();
            fu = in.readFloat();
            hua = in.readFloat();
            shu = in.readFloat();
            shi = in.readFloat();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(xian);
            dest.writeFloat(fu);
            dest.writeFloat(hua);
            dest.writeFloat(shu);
            dest.writeFloat(shi);
        }

        public static final Creator<CGC> CREATOR = new Creator<CGC>() {
            @Override
            public CGC createFromParcel(Parcel in) {
                return new CGC(in);
            }

            @Override
            public CGC[] newArray(int size) {
                return new CGC[size];
            }
        };

        @Override
        public String toString() {
            return "CGC{" +
                    "xian=" + xian +
                    ", fu=" + fu +
                    ", hua=" + hua +
                    ", shu=" + shu +
                    ", shi=" + shi +
                    '}';
        }
    }
}
