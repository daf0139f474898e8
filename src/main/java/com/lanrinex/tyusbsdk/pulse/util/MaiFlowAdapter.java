/*
 * Binds each Integer item, a drawable resource id, into the iv_flow image of an item_mai_flow row,
 * then forces the row width to the stored width and its height to fill the parent. setWidth swaps
 * the width and rebinds every row through notifyDataSetChanged so the new size takes effect.
 */
package com.lanrinex.tyusbsdk.pulse.util;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lanrinex.tyusbsdk.R;

public class MaiFlowAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {

    private int width;

    public MaiFlowAdapter(int width) {
        super(R.layout.item_mai_flow);

        this.width = width;
    }

    @Override
    protected void convert(BaseViewHolder helper, Integer item) {
        ImageView imageView = helper.getView(R.id.iv_flow);
        imageView.setImageResource(item);

        ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        helper.itemView.setLayoutParams(layoutParams);
    }

    public void setWidth(int width) {
        this.width = width;

        notifyDataSetChanged();
    }
}
