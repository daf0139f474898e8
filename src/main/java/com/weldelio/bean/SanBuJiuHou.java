/*
 * Holds one result item whose data field is a hexadecimal string.
 */
package com.weldelio.bean;

public class SanBuJiuHou {
    //十六进制数据
    public String data;
}
