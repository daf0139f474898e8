/*
 * Lists four hand states: double, left, right and none.
 */
package com.lanrinex.tyusbsdk.pulse.bean;

public enum HandStatus {

    DOUBLE,
    LEFT,
    RIGHT,
    NONE

}
