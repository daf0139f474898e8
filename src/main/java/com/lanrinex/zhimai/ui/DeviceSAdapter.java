/*
 * Adapter for a single-choice list of BleDeviceD rows with a check icon. mPosition holds the index
 * of the checked row, or -1 for none, and each item's selected flag is kept in step with it on
 * bind and on click. A click on another row moves the check: the old row's icon is updated in
 * place through mRecycler, so setRecycler must be called before a second selection. getData
 * exposes the live list, so callers can read which items are selected.
 */
package com.lanrinex.zhimai.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weldelio.bean.BleDeviceD;
import com.lanrinex.tyusbsdk.R;
import com.lanrinex.tyusbsdk.pulse.util.OnClickNoDoubleListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceSAdapter extends RecyclerView.Adapter<DeviceSAdapter.ViewHolder> {

    /**
     * getData returns this same list object, so callers see and can change the adapter's contents.
     */
    private List<BleDeviceD> mDeviceS = new ArrayList<>();

    /**
     * Index of the one checked row, or -1 when none. setPosition changes it without notifying, so
     * rows show the new state only once rebound.
     */
    private int mPosition = -1;
    private RecyclerView mRecycler;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_device,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        BleDeviceD bleDevice = mDeviceS.get(position);
        viewHolder.tvDevice.setText(bleDevice.mDevice.getName());
        // Binding rewrites selected from mPosition, so a recycled or scrolled-in row always
        // matches the check mark.
        if (mPosition == viewHolder.getAdapterPosition()) {
            bleDevice.selected = true;
            viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
        } else {
            bleDevice.selected = false;
            viewHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
        }

        viewHolder.itemView.setOnClickListener(new OnClickNoDoubleListener() {
            @Override
            public void onNoDoubleClick(View view) {
                // Reads the adapter position at click time, because rows added since binding can
                // shift it.
                int viewHolderPosition = viewHolder.getAdapterPosition();
                // Tapping the checked row clears the choice, so having no selection is allowed.
                if (mPosition == viewHolderPosition) {
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_uncheck);
                    bleDevice.selected = false;
                    mPosition = -1;
                } else if (mPosition != -1) {
                    // Example: row 2 is checked and row 5 is tapped. Row 2's flag is cleared, and
                    // its icon too if its holder is on screen, then mPosition becomes 5. An
                    // off-screen row yields null, and its icon is redrawn unchecked on rebind.
                    ViewHolder bhChecked = (ViewHolder)
                            mRecycler.findViewHolderForLayoutPosition(mPosition);
                    bleDevice.selected = true;
                    mDeviceS.get(mPosition).selected = false;
                    if (bhChecked != null) {
                        bhChecked.ivChoose.setImageResource(R.drawable.ic_uncheck);
                    }

                    mPosition = viewHolderPosition;
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
                } else {
                    // First choice when nothing was checked, so there is no old row to clear.
                    mPosition = viewHolderPosition;
                    viewHolder.ivChoose.setImageResource(R.drawable.ic_check);
                    bleDevice.selected = true;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return mDeviceS.size();
    }

    public void addData(BleDeviceD bleDevice) {
        if (mDeviceS == null) {
            mDeviceS = new ArrayList<>();
        }
        mDeviceS.add(bleDevice);
        // Full refresh on each add; checks survive it because binding derives them from mPosition.
        notifyDataSetChanged();
    }

    public List<BleDeviceD> getData() {
        return mDeviceS;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setRecycler(RecyclerView recycler) {
        mRecycler = recycler;
    }

    /**
     * Looks up the icon and name views once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivChoose;
        public TextView tvDevice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivChoose = itemView.findViewById(R.id.iv_choose);
            tvDevice = itemView.findViewById(R.id.tv_device);
        }
    }
}
