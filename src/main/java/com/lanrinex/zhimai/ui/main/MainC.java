/*
 * Fragment that shows only the fragment_main_c layout, inflated without attaching it, so the
 * fragment manager adds it to the container.
 */
package com.lanrinex.zhimai.ui.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanrinex.zhimai.R;

public class MainC extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_c, container, false);
    }
}
