/*
 * RecyclerView adapter that fills each item_about row from an AboutItem: the name and value texts,
 * plus an icon shown or removed according to isShowIcon. AboutItem is a plain mutable holder that
 * AboutActivity fills before handing the list over.
 */
package com.jieli.aimate.about;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;

import java.util.List;

public class AboutAdapter extends BaseQuickAdapter<AboutAdapter.AboutItem, BaseViewHolder> {

    public AboutAdapter(List<AboutItem> data) {
        super(R.layout.item_about, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AboutItem item) {
        // A null holder or item leaves the row unbound rather than throwing.
        if (helper == null || item == null) return;
        helper.setText(R.id.item_about_name, item.getItemName());
        helper.setText(R.id.item_about_content, item.getValue());
        ImageView iconView = helper.getView(R.id.item_about_icon);
        if (item.isShowIcon()) {
            if (null != iconView) iconView.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so a row without an icon gives up that space.
            if (null != iconView) iconView.setVisibility(View.GONE);
        }
    }

    public static class AboutItem {
        private String itemName;
        private String value;
        private boolean isShowIcon;

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public boolean isShowIcon() {
            return isShowIcon;
        }

        public void setShowIcon(boolean showIcon) {
            isShowIcon = showIcon;
        }

        @Override
        public String toString() {
            return "AboutItem{" +
                    "itemName='" + itemName + '\'' +
                    ", value='" + value + '\'' +
                    ", isShowIcon=" + isShowIcon +
                    '}';
        }
    }
}
