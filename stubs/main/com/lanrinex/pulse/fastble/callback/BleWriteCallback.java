// Stand-in for the fastble BLE library (not served): only the members this app calls.
package com.lanrinex.pulse.fastble.callback;

import com.lanrinex.pulse.fastble.exception.BleException;

public abstract class BleWriteCallback {
    //数据按 20 字节分包, 每包写成功回调一次
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
