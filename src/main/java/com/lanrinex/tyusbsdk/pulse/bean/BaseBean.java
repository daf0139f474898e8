/*
 * Serializable response wrapper of code, message and data strings; success and overdue each
 * compare code with one fixed constant.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class BaseBean implements Serializable {

    private static final String SUCCESSFUL = "000000";
    public static final String OVERDUE = "10000401";
    public String code;
    public String message;
    public String data;

    /**
     * A null or empty code yields false instead of throwing.
     */
    public boolean success() {
        return !TextUtils.isEmpty(code) && code.equals(SUCCESSFUL);
    }

    public boolean overdue() {
        return !TextUtils.isEmpty(code) && code.equals(OVERDUE);
    }

    @Override
    public String toString() {
        return "BaseBean{" +
                "code='" + code + '\'' +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
