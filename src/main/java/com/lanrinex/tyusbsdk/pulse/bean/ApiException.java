/*
 * Exception carrying public status_code and msg strings, set by its only constructor and both
 * shown by toString.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

public class ApiException extends BaseException {

    public String status_code;
    public String msg;

    public ApiException(String status_code, String msg) {
        this.status_code = status_code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "status_code='" + status_code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
