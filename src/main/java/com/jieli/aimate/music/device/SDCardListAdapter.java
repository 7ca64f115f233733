/*
 * Shows each storage entry as a list row, with an icon chosen by the entry's type and the entry's
 * name, bound into the item_sdcard_list layout by the base adapter.
 */
package com.jieli.aimate.music.device;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.jieli.filebrowse.bean.SDCardBean;

import java.util.ArrayList;

public class SDCardListAdapter extends BaseQuickAdapter<SDCardBean, BaseViewHolder> {

    public SDCardListAdapter() {
        super(R.layout.item_sdcard_list, new ArrayList<>());
    }


    @Override
    protected void convert(BaseViewHolder helper, SDCardBean item) {
        // Type 0 gets the SD icon and type 3 the line-in icon; any other value, such as 1 or 2,
        // falls through to the USB icon.
        helper.setImageResource(R.id.iv_sdcard_list_icon, item.getType() == 0 ? R.mipmap.ic_defaut_sd : item.getType() == 3 ? R.mipmap.ic_linein : R.mipmap.ic_default_usb);
        helper.setText(R.id.tv_sdcard_list_name, item.getName());
    }
}
