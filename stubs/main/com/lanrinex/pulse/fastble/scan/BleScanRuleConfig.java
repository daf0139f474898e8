// Stand-in for the fastble BLE library (not served): only the members this app calls.
package com.lanrinex.pulse.fastble.scan;

import java.util.UUID;

public class BleScanRuleConfig {
    /**
     * Both filters start here as empty arrays, whereas in the fastble library they start as null;
     * so in this stub getServiceUuids never returns null unless a caller passes null to
     * setServiceUuids.
     */
    private UUID[] mServiceUuids = new UUID[0];
    private String[] mDeviceNames = new String[0];
    private boolean mFuzzy;
    private long mScanTimeOut = 10000;

    public UUID[] getServiceUuids() {
        return mServiceUuids;
    }

    //毫秒, 0 或负数为不超时
    public long getScanTimeOut() {
        return mScanTimeOut;
    }

    //未设名称时都符合; fuzzy 为包含, 否则相等
    public boolean matchesName(String name) {
        if (mDeviceNames.length == 0) {
            return true;
        }
        if (name == null) {
            return false;
        }
        for (String n : mDeviceNames) {
            if (mFuzzy ? name.contains(n) : name.equals(n)) {
                return true;
            }
        }
        return false;
    }

    public static class Builder {
        private final BleScanRuleConfig config = new BleScanRuleConfig();

        public Builder setServiceUuids(UUID[] uuids) {
            config.mServiceUuids = uuids;
            return this;
        }

        public Builder setDeviceName(boolean fuzzy, String... names) {
            config.mFuzzy = fuzzy;
            config.mDeviceNames = names;
            return this;
        }

        public Builder setScanTimeOut(long timeOut) {
            config.mScanTimeOut = timeOut;
            return this;
        }

        public BleScanRuleConfig build() {
            return config;
        }
    }
}
