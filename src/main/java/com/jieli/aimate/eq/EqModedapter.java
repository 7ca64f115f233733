/*
 * Renders each EqBean as a grid cell. It highlights the cell whose mode equals selectMode, and for
 * mode -1 it shows an add icon in place of the name.
 */
package com.jieli.aimate.eq;

import android.support.annotation.Nullable;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;

import java.util.List;

public class EqModedapter extends BaseQuickAdapter<EqBean, BaseViewHolder> {
    /**
     * A value of -1 selects nothing until setSelectMode is called, and setSelectMode redraws every
     * row.
     */
    private int selectMode=-1;
    public EqModedapter(@Nullable List<EqBean> data) {
        super(R.layout.item_eq_mode, data);
    }


    public void setSelectMode(int mode) {
        this.selectMode = mode;
        notifyDataSetChanged();
    }

    public int getSelectMode() {
        return selectMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, EqBean item) {
        // Selection is matched by mode value, not by list position.
        helper.getView(R.id.tv_eq_mode_name).setSelected(item.getMode()==selectMode);

        helper.getView(R.id.iv_eq_mode_add).setVisibility(item.getMode()==-1?View.VISIBLE:View.GONE);
        helper.getView(R.id.tv_eq_mode_name).setVisibility(item.getMode()==-1?View.GONE:View.VISIBLE);

        helper.setText(R.id.tv_eq_mode_name,item.getName());
        helper.setText(R.id.view_eq_mode_tag,item.getName());
    }
}
