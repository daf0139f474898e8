/*
 * Holds a heart rate plus a list of CGC entries, each made of five float scores, and passes them
 * through an Android Parcel. writeToParcel emits the int first and then the typed list. The Parcel
 * constructor consumes them in that same order and uses CGC.CREATOR to rebuild each element.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PulseFigure implements Parcelable {

    public int heartRate;
    public List<CGC> cgcs;

    protected PulseFigure(Parcel in) {
        heartRate = in.readInt();
        // createTypedArrayList reads the length prefix written by writeTypedList; a null list
        // written there comes back as null, not as an empty list.
        cgcs = in.createTypedArrayList(CGC.CREATOR);
    }

    public static final Creator<PulseFigure> CREATOR = new Creator<PulseFigure>() {
        @Override
        public PulseFigure createFromParcel(Parcel in) {
            return new PulseFigure(in);
        }

        @Override
        public PulseFigure[] newArray(int size) {
            return new PulseFigure[size];
        }
    };

    public PulseFigure() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(heartRate);
        // Each element is written through CGC.writeToParcel, so CGC's field order must stay
        // symmetric with its own Parcel constructor.
        dest.writeTypedList(cgcs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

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

        /**
         * Reads the five floats in the order writeToParcel writes them: xian, fu, hua, shu, shi.
         */
        protected CGC(Parcel in) {
            xian = in.readFloat();
            fu = in.readFloat();
            hua = in.readFloat();
            shu = in.readFloat();
            shi = in.readFloat();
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

        /**
         * All five scores start at 0.0f.
         */
        public CGC() {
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
