/*
 * Renders the entries of a directory listing as file or folder rows and highlights the track
 * currently playing. The highlighted entry is a device index and cluster pair set through
 * setSelected, and a row is highlighted only while the play mode is music.
 */
package com.jieli.aimate.music.device;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.filebrowse.bean.FileStruct;

import java.util.ArrayList;

import skin.support.content.res.SkinCompatResources;

public class FileListAdapter extends BaseQuickAdapter<FileStruct,BaseViewHolder> {
    /**
     * Together with devIndex, identifies the highlighted entry; both are 0 until setSelected is
     * called.
     */
    private int selectedCluster = 0;
    private byte devIndex;

    public byte getDevIndex() {
        return devIndex;
    }

    public void setSelected(byte devIndex, int selectedCluster) {
        this.devIndex = devIndex;
        this.selectedCluster = selectedCluster;
        // Full refresh, because the old and the new highlighted rows can be anywhere in the list.
        notifyDataSetChanged();
    }

    public int getSelectedCluster() {
        return selectedCluster;
    }
    public FileListAdapter() {
        super(R.layout.item_file_list_item,new ArrayList<>());
    }

    @Override
    protected void convert(BaseViewHolder helper, FileStruct item) {
        if(helper==null||item==null){
            return;
        }
        helper.setImageResource(R.id.iv_file_type,item.isFile()?R.mipmap.ic_file:R.mipmap.ic_folder);
        boolean isSelected = isSelected(item);
        helper.getView(R.id.tv_file_name).setSelected(isSelected);
        // The selected color comes from the skin resources, so it follows the active skin; other
        // rows are black.
        helper.setTextColor(R.id.tv_file_name,isSelected? SkinCompatResources.getColor(helper.itemView.getContext(),R.color.item_selected_color):Color.BLACK);
        helper.setText(R.id.tv_file_name,item.getName());
    }
    private boolean isSelected(FileStruct fileStruct){
        if(fileStruct==null){
            return false;
        }
        // Both values must match, e.g. cluster 12 on device 1 is not highlighted while devIndex is
        // 0.
        return (fileStruct.getCluster()==selectedCluster && fileStruct.getDevIndex()==devIndex) && PlayControlImpl.getInstance().getMode()==CommandBuilder.FUNCTION_MUSIC;
    }
}
