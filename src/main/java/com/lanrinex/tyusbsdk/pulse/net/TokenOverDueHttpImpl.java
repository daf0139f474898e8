/*
 * Extends HttpImpl with an abstract overdue() callback that every concrete subclass must
 * implement.
 */
package com.lanrinex.tyusbsdk.pulse.net;

/**
 * 带token过期回调的请求回调
 */
public abstract class TokenOverDueHttpImpl<T> extends HttpImpl<T> {

    public abstract void overdue();
}
