/*
 * Serializable report that merges optional left and right Pulse readings, each with cun, guan and
 * chi CGC values and MaiText strings. create sets three per-position booleans plus a heart rate
 * and maiSu from whichever hands are present. toString renders the result as JSON-like text.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import java.io.Serializable;

public class PR implements Serializable {

    public Pulse left;
    public Pulse right;
    public boolean cun;
    public boolean guan;
    public boolean chi;
    public int heart;
    public float maiSu;

    /**
     * Omits the left or right key when that side is null; Pulse.toString leaves out maiTxt.
     */
    @Override
    public String toString() {
        return "{" +
                (left == null ? "" : "\"left\":" + left + ",") +
                (right == null ? "" : "\"right\":" + right + ",") +
                "\"cun\":" + cun +
                ", \"guan\":" + guan +
                ", \"chi\":" + chi +
                ", \"heart\":" + heart +
                ", \"maiSu\":" + maiSu +
                '}';
    }

    /**
     * If left is null, the flags are false and right's numbers are used; this branch also wins
     * when both are null. If only right is null, the flags are true with left's numbers. With both
     * hands, a flag is true when left maiLi is at least right maiLi. heart is an int average that
     * truncates (71 and 74 give 72), and maiSu is a float average (3 and 4 give 3.5). The
     * both-hands case needs non-null cun, guan and chi on each side.
     */
    public static PR create(Pulse left, Pulse right, int leftHR, int rightHR, float leftMaiSu, float rightMaiSu) {
        PR report = new PR();
        report.left = left;
        report.right = right;

        if (left == null) {
            report.cun = false;
            report.guan = false;
            report.chi = false;
            report.heart = rightHR;
            report.maiSu = rightMaiSu;
        } else if (right == null) {
            report.cun = true;
            report.guan = true;
            report.chi = true;
            report.heart = leftHR;
            report.maiSu = leftMaiSu;
        } else {
            report.cun = left.cun.maiLi >= right.cun.maiLi;
            report.guan = left.guan.maiLi >= right.guan.maiLi;
            report.chi = left.chi.maiLi >= right.chi.maiLi;
            report.heart = (leftHR + rightHR) / 2;
            report.maiSu = (leftMaiSu + rightMaiSu) / 2.0f;
        }

        return report;
    }

    public static class Pulse implements Serializable {
        public CGC cun;
        public CGC guan;
        public CGC chi;
        public MaiText maiTxt;

        @Override
        public String toString() {
            return "{" +
                    "\"cun\":" + cun +
                    ", \"guan\":" + guan +
                    ", \"chi\":" + chi +
                    '}';
        }
    }

    public static class CGC implements Serializable {
        public float maiLi;
        public float maiKuan;
        public float maiWei;

        @Override
        public String toString() {
            return "{" +
                    "\"maiLi\":" + maiLi +
                    ", \"maiKuan\":" + maiKuan +
                    ", \"maiWei\":" + maiWei +
                    '}';
        }
    }

    public static class MaiText implements Serializable {
        public String total;
        public String cun;
        public String guan;
        public String chi;
    }

}
