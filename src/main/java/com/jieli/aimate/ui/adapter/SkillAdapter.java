/*
 * Feeds an AdapterView with skill items in two layouts, a grid cell and a list row, chosen per
 * item by ItemBean's type. getItemViewType and getViewTypeCount tell the view which rows may share
 * recycled views. getView inflates or reuses a row, keeping its holder in the view's tag. It then
 * binds the item's title and icon and, for the list layout, two extra texts.
 */
package com.jieli.aimate.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.bean.ItemBean;
import com.makeramen.roundedimageview.RoundedImageView;

import skin.support.content.res.SkinCompatResources;

/**
 * @Description: 技能列表适配器
 */
public class SkillAdapter extends ArrayAdapter<ItemBean> {

    /**
     * Indexed by view type: 0 is the grid layout and 1 the list layout.
     */
    private final int[] layouts = new int[]{
            R.layout.item_skill_grid,
            R.layout.item_skill_list,
    };

    public SkillAdapter(@NonNull Context context) {
        // The base class never inflates resource id 0, because getView is overridden.
        super(context, 0);
    }

    @Override
    public int getViewTypeCount() {
        // AdapterView expects every value from getItemViewType to be below this count, so item
        // types must be 0 or 1.
        return layouts.length;
    }

    @Override
    public int getItemViewType(int position) {
        ItemBean item = getItem(position);
        // A null item counts as type 0.
        return item != null ? item.getType() : 0 ;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        int type = getItemViewType(position);
        ItemBean item = getItem(position);

        switch (type) {
            case 1:
                ViewHolder1 viewHolder1;
                // A recycled view of the same type already carries its holder in its tag, so the
                // view lookups run once per inflated view.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(layouts[1], parent, false);
                    viewHolder1 = new ViewHolder1(convertView);
                } else {
                    viewHolder1 = (ViewHolder1) convertView.getTag();
                }

                if (item != null) {
                    viewHolder1.tvTitle.setText(item.getTitle());
                    // The list row sets the icon as image content, while the grid cell below sets
                    // it as the background.
                    Drawable drawable = SkinCompatResources.getDrawable(getContext(), item.getResId());
                    viewHolder1.ivIcon.setImageDrawable(drawable);
                    String content = item.getContent();
                    viewHolder1.tvContent.setText(content);
                    String text = item.getText();
                    viewHolder1.tvText.setText(text);
                }
                break;
            case 0:
            // Type 0 and any other type use the grid layout.
            default:
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(layouts[0], parent, false);
                    viewHolder = new ViewHolder(convertView);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                if (item != null) {
                    viewHolder.tvTitle.setText(item.getTitle());
                    Drawable drawable = SkinCompatResources.getDrawable(getContext(), item.getResId());
                    viewHolder.ivIcon.setBackground(drawable);
                }
                break;
        }

        return convertView;
    }

    /**
     * Holder for the grid cell's views. Its constructor stores it in the view's tag, so getView
     * can fetch it when the view is reused.
     */
    private class ViewHolder {
        private TextView tvTitle;
        private RoundedImageView ivIcon;

        private ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.skill_grid_icon);
            tvTitle = view.findViewById(R.id.skill_grid_tv);
            view.setTag(this);
        }
    }

    /**
     * Holder for the list row: icon, title and two text views, also stored in the view's tag.
     */
    private class ViewHolder1 {
        private TextView tvTitle;
        private ImageView ivIcon;
        private TextView tvContent;
        private TextView tvText;

        private ViewHolder1(View view) {
            ivIcon = view.findViewById(R.id.skill_list_icon);
            tvTitle =  view.findViewById(R.id.skill_list_title);
            tvContent =  view.findViewById(R.id.skill_list_tv);
            tvText =  view.findViewById(R.id.skill_list_tv1);
            view.setTag(this);
        }
    }
}
