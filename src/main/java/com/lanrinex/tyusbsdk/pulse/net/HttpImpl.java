/*
 * Result callback pair that HttpUtil completes for each request.
 */
package com.lanrinex.tyusbsdk.pulse.net;

/**
 * 请求回调，在主线程执行
 */
public abstract class HttpImpl<T> {

    public abstract void showError(String message);

    public abstract void showResponse(T t);
}
