/*
 * Binds FM channels to grid rows, showing each channel's frequency and colouring the row whose
 * channel index matches the stored selection. Setting a new selection redraws every row, so only
 * the latest highlighted channel stands out.
 */
package com.jieli.btmate.radio;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.bean.Channel;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

public class ChannelAdapter extends BaseQuickAdapter<Channel, BaseViewHolder> {
    /**
     * Starts at -1, so no row is highlighted until a selection is set, unless a channel's own
     * index is -1. It is compared against each channel's index.
     */
    private long selectIndex = -1;

    public ChannelAdapter(Context mContext, List<Channel> channels) {
        super(R.layout.item_channel, channels);
        // Stores the context in the base adapter's field because convert needs it to resolve the
        // skin colour.
        this.mContext = mContext;
        setNewData(channels);
    }

    public long getSelectIndex() {
        return selectIndex;
    }

    public void setSelectedIndexc(long selectIndex) {
        this.selectIndex = selectIndex;
        // Rebinds every row, not just the old and new ones, so each row's colour is recomputed
        // against the new index.
        notifyDataSetChanged();
    }


    @Override
    protected void convert(BaseViewHolder helper, Channel item) {
        if (helper == null || item == null) return;
        helper.setText(R.id.tv_channel_value, item.getFreq() + "");
        // The selected colour is looked up through the skin resources on each bind, so it follows
        // the active skin. Every other row is black.
        helper.setTextColor(R.id.tv_channel_value, item.getIndex() == selectIndex ? SkinCompatResources.getColor(mContext, R.color.item_selected_color) : Color.BLACK);
    }

}
