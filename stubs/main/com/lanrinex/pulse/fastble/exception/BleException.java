// Stand-in for the fastble BLE library (not served): only the members this app calls.
package com.lanrinex.pulse.fastble.exception;

public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
