package com.lanrinex.tyusbsdk.pulse.bean;

// SDK异常基类
public class BaseException extends Exception {
}
