package com.lanrinex.zhimai.ui.main;

import androidx.fragment.app.Fragment;

/**
 * Pages of MeasureMainActivity: 0 is the BLE tab (MainB), 1 the USB tab (MainC).
 */
public class FragmentFactory {

    public static Fragment create(int position) {
        return position == 0 ? new MainB() : new MainC();
    }
}
