/*
 * Lists BleDeviceS items, each with a check icon, and allows at most one to be checked at a time.
 * The selection lives in mPosition, which is -1 for none. onBindViewHolder copies it into each
 * bound item's selected flag and icon. The click listener moves it and updates the previously
 * checked holder through the RecyclerView given to setRecycler.
 */
package com.lanrinex.tyusbsdk.pulse.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.pulse.bean.BleDeviceS;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表适配器
 *
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.ViewHolder> {

    private RecyclerView mRecycler;
    /**
     * Adapter position of the single checked item, or -1 when none is checked.
     */
    private int mPosition = -1;
    /**
     * Rows are only ever appended, through addData, and getData hands out this same list.
     */
    private List<BleDeviceS> mDeviceS = new ArrayList<>();

    @Override
    public DeviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_choose_device, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DeviceAdapter.ViewHolder viewHolder, int position) {

        final BleDeviceS bleDeviceS = mDeviceS.get(position);

        // Rebinding recomputes selected from mPosition, so a recycled row never keeps the check of
        // the item it showed before.
        if (mPosition == (viewHolder.getAdapterPosition())) {
            bleDeviceS.selected = true;
            viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
        } else {
            bleDeviceS.selected = false;
            viewHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
        }


        viewHolder.itemView.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View v) {

                int adapterPosition = viewHolder.getAdapterPosition();

                // Clicking the checked row unchecks it and clears the selection.
                if (mPosition == adapterPosition) {// 点击的是以前点击选中的

                    viewHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
                    bleDeviceS.selected = false;
                    mPosition = -1;
                } else if (mPosition != -1) {// 点击的是另一个，在之前一个没有取消选中的前提下

                    // Example of switching from row 2 to row 5: item 2's flag is cleared, its
                    // holder is unchecked if still laid out, and mPosition becomes 5. A holder
                    // that is off screen shows the unchecked icon when rebound. setRecycler must
                    // have been called before this path runs.
                    DeviceAdapter.ViewHolder bhChecked = (DeviceAdapter.ViewHolder) mRecycler.findViewHolderForLayoutPosition(mPosition);
                    bleDeviceS.selected = true;
                    mDeviceS.get(mPosition).selected = false;
                    if (bhChecked != null) {
                        bhChecked.ivChoose.setImageResource(R.drawable.ic_uncheck);
                    }
                    mPosition = adapterPosition;
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
                } else {// 点击之前没有选中的

                    mPosition = adapterPosition;

                    viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
                    bleDeviceS.selected = true;
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceS.size();
    }

    public void addData(BleDeviceS bleDeviceS) {

        if (mDeviceS == null) {
            mDeviceS = new ArrayList<>();
        }

        mDeviceS.add(bleDeviceS);


        // Every add refreshes the whole list, which also re-applies the check state from
        // mPosition.
        notifyDataSetChanged();
    }

    public List<BleDeviceS> getData() {

        return mDeviceS;
    }


    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        // Does not notify the adapter, so rows already on screen keep their icons until they are
        // rebound.
        this.mPosition = position;
    }

    public void setRecycler(RecyclerView recycler) {
        this.mRecycler = recycler;
    }

    /**
     * 自定义ViewHolder
     *
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivChoose;
        public TextView tvDevice;

        /**
         * Looks up the check icon and the device label once per inflated row.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivChoose = itemView.findViewById(R.id.iv_choose);
            tvDevice = itemView.findViewById(R.id.tv_device);
        }
    }

}
