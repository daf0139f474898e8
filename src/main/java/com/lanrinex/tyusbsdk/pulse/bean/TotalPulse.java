/*
 * Holds one pulse result as a list of Mai entries whose position fixes their meaning, and turns it
 * into a server payload or a short label. toServerData reads entries 0 to 7 as shu, chi, xian,
 * ruan, fu, chen, hua and xi, and entries 8 and 9 as shi and kong when hasKongShi is set. toString
 * and toStringEn name the entries whose level is above 0. Only mMais goes through a Parcel.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TotalPulse implements Parcelable {

    /**
     * This table is indexed apart from mMais. Labels 0 and 2 are used when no entry is raised, 1
     * and 3 name entries 6 and 7, and 4 to 9 name entries 2, 3, 4, 5, 0 and 1.
     */
    private String[] maiNames = new String[]{"平滑", "滑", "平细", "细", "弦", "软", "浮"
            , "沉", "数", "迟"};
    /**
     * Same order as maiNames, read only by toStringEn.
     */
    private String[] maiNamesEn = new String[]{"Mildly Rolling", "Rolling", "Mildly Thin"
            , "Thin", "Wiry", "Soft", "Superficial", "Deep", "Rapid", "Slow"};
    /**
     * Positions are fixed, as toServerData shows. toString needs at least 8 entries, and
     * toServerData needs 10 when hasKongShi is set.
     */
    public List<Mai> mMais;

    /**
     * Set only by the boolean constructor and never written to a Parcel, so a copy read back from
     * one has it false.
     */
    private boolean hasKongShi;

    /**
     * Pairs with writeToParcel, and the list is the only thing read.
     */
    protected TotalPulse(Parcel in) {
        mMais = in.createTypedArrayList(Mai.CREATOR);
    }

    public TotalPulse(List<Mai> mais) {
        mMais = mais;
    }

    /**
     * Leaves mMais null, so it must be assigned before toServerData, toString or toStringEn, which
     * all read it.
     */
    public TotalPulse(boolean hasKongShi) {
        this.hasKongShi = hasKongShi;
    }

    public static final Creator<TotalPulse> CREATOR = new Creator<TotalPulse>() {
        @Override
        public TotalPulse createFromParcel(Parcel in) {
            return new TotalPulse(in);
        }

        @Override
        public TotalPulse[] newArray(int size) {
            return new TotalPulse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mMais);
    }

    public static class Mai implements Parcelable {
        public int level;
        public int value;

        public Mai() {
        }

        public Mai(int level, int value) {
            this.level = level;
            this.value = value;
        }

        /**
         * Reads level then value, the order writeToParcel writes them; changing one side alone
         * swaps the two fields.
         */
        protected Mai(Parcel in) {
            level = in.readInt();
            value = in.readInt();
        }

        public static final Creator<Mai> CREATOR = new Creator<Mai>() {
            @Override
            public Mai createFromParcel(Parcel in) {
                return new Mai(in);
            }

            @Override
            public Mai[] newArray(int size) {
                return new Mai[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(level);
            dest.writeInt(value);
        }
    }

    public static class PulseToServer {
        /**
         * Each field is a two-element array of the entry's level as an Integer and its value
         * divided by 1000 as a Float. shi and kong stay null unless hasKongShi is set.
         */
        public Object[] shu, chi, xian, ruan, fu, chen, hua, xi, shi, kong;
    }

    /**
     * value * 1f / 1000 yields a float, so a value of 1250 becomes 1.25. Fewer than 8 entries, or
     * fewer than 10 with hasKongShi, throws IndexOutOfBoundsException.
     */
    public PulseToServer toServerData() {
        PulseToServer pulseToServer = new PulseToServer();
        pulseToServer.shu = new Object[]{mMais.get(0).level, mMais.get(0).value * 1f / 1000};
        pulseToServer.chi = new Object[]{mMais.get(1).level, mMais.get(1).value * 1f / 1000};
        pulseToServer.xian = new Object[]{mMais.get(2).level, mMais.get(2).value * 1f / 1000};
        pulseToServer.ruan = new Object[]{mMais.get(3).level, mMais.get(3).value * 1f / 1000};
        pulseToServer.fu = new Object[]{mMais.get(4).level, mMais.get(4).value * 1f / 1000};
        pulseToServer.chen = new Object[]{mMais.get(5).level, mMais.get(5).value * 1f / 1000};
        pulseToServer.hua = new Object[]{mMais.get(6).level, mMais.get(6).value * 1f / 1000};
        pulseToServer.xi = new Object[]{mMais.get(7).level, mMais.get(7).value * 1f / 1000};
        if (hasKongShi) {
            pulseToServer.shi = new Object[]{mMais.get(8).level, mMais.get(8).value * 1f / 1000};
            pulseToServer.kong = new Object[]{mMais.get(9).level, mMais.get(9).value * 1f / 1000};
        }
        return pulseToServer;
    }

    /**
     * Lists each raised entry among positions 0 to 7 in the order hua, xi, xian, ruan, fu, chen,
     * shu, chi. Positions 8 and 9 count toward whether any entry is raised but are never named, so
     * a raised entry 8 alone gives an empty string.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        boolean all_normal = true;
        for (Mai mai : mMais) {
            if (mai.level > 0) {
                all_normal = false;
                break;
            }
        }
        Mai hua = mMais.get(6);
        Mai xi = mMais.get(7);
        if (!all_normal) {
            if (hua.level > 0) {
                sb.append(maiNames[1]).append(", ");//滑
            }
            if (xi.level > 0) {
                sb.append(maiNames[3]).append(", ");//细
            }
            Mai xian = mMais.get(2);
            Mai ruan = mMais.get(3);
            if (xian.level > 0) {
                sb.append(maiNames[4]).append(", ");//弦
            }
            if (ruan.level > 0) {
                sb.append(maiNames[5]).append(", ");//软
            }
            Mai fu = mMais.get(4);
            Mai chen = mMais.get(5);
            if (fu.level > 0) {
                sb.append(maiNames[6]).append(", ");//浮
            }
            if (chen.level > 0) {
                sb.append(maiNames[7]).append(", ");//沉
            }
            Mai shu = mMais.get(0);
            Mai chi = mMais.get(1);
            if (shu.level > 0) {
                sb.append(maiNames[8]).append(", ");//数
            }
            if (chi.level > 0) {
                sb.append(maiNames[9]).append(", ");//迟
            }
        } else {
            // Here every level is 0 or below. A label is chosen only when hua and xi are both
            // exactly 0; otherwise the result is empty. With hua.value 500 and xi.value 300, the
            // larger hua gives 平滑, and a tie also gives 平滑.
            if (hua.level == 0 && xi.level == 0) {
                if (hua.value >= xi.value) {
                    sb.append(maiNames[0]);//平滑
                } else {
                    sb.append(maiNames[2]);//平细
                }
                sb.append(", ");
            }
        }
        // This drops the last comma but keeps the trailing space, so "滑, 细, " becomes "滑, 细 ". If
        // nothing was appended, the text is empty.
        return sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 2).toString();
    }

    /**
     * Same rules as toString but with the English labels, so the two must change together.
     */
    public String toStringEn() {
        StringBuffer sb = new StringBuffer();
        boolean all_normal = true;
        for (Mai mai : mMais) {
            if (mai.level > 0) {
                all_normal = false;
                break;
            }
        }
        Mai hua = mMais.get(6);
        Mai xi = mMais.get(7);
        if (!all_normal) {
            if (hua.level > 0) {
                sb.append(maiNamesEn[1]).append(", ");//滑
            }
            if (xi.level > 0) {
                sb.append(maiNamesEn[3]).append(", ");//细
            }
            Mai xian = mMais.get(2);
            Mai ruan = mMais.get(3);
            if (xian.level > 0) {
                sb.append(maiNamesEn[4]).append(", ");//弦
            }
            if (ruan.level > 0) {
                sb.append(maiNamesEn[5]).append(", ");//软
            }
            Mai fu = mMais.get(4);
            Mai chen = mMais.get(5);
            if (fu.level > 0) {
                sb.append(maiNamesEn[6]).append(", ");//浮
            }
            if (chen.level > 0) {
                sb.append(maiNamesEn[7]).append(", ");//沉
            }
            Mai shu = mMais.get(0);
            Mai chi = mMais.get(1);
            if (shu.level > 0) {
                sb.append(maiNamesEn[8]).append(", ");//数
            }
            if (chi.level > 0) {
                sb.append(maiNamesEn[9]).append(", ");//迟
            }
        } else {
            if (hua.level == 0 && xi.level == 0) {
                if (hua.value >= xi.value) {
                    sb.append(maiNamesEn[0]);//平滑
                } else {
                    sb.append(maiNamesEn[2]);//平细
                }
                sb.append(", ");
            }
        }
        return sb.length() == 0 ? "" : sb.deleteCharAt(sb.length() - 2).toString();
    }

    /**
     * Tells whether toServerData fills shi and kong.
     */
    public boolean isHasKongShi() {
        return hasKongShi;
    }
}
