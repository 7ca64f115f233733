/*
 * Shows the storage devices reported by the file browser and lets the user open one, switch the
 * speaker to line-in, or clear the browse cache. The list is filled in onCreateView and refilled
 * on every card status change from the file observer, both times through getOnlineDev, which
 * applies the aux filter. onActivityCreated fills the supported-format label and asks the device
 * over Bluetooth only when the cached format is empty. The observer is added in onCreateView and
 * removed in onDestroyView, so it lives exactly as long as the views.
 */
package com.jieli.aimate.music.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.music.detail.MusicDetailActivity;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.GetSysInfoCmd;
import com.jieli.bluetooth.bean.response.SysInfoResponse;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileObserver;

import java.util.ArrayList;
import java.util.List;

public class DeviceListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener{
    @BindView(R.id.tv_support_format)
    TextView tvSupportFormat;
    @BindView(R.id.rc_device_list)
    RecyclerView rcDeviceList;
    /**
     * Holds the ButterKnife bindings; onDestroyView releases them, after which tvSupportFormat and
     * rcDeviceList are null.
     */
    Unbinder unbinder;
    private SDCardListAdapter mSdCardListAdapter;
    public static DeviceListFragment newInstance(){
        return new DeviceListFragment();
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        rcDeviceList.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // Row dividers are drawn in the line_color resource.
        RecyclerView.ItemDecoration decoration = new CommonDecoration(inflater.getContext(), 1,
                inflater.getContext().getResources().getColor(R.color.line_color), 1);
        rcDeviceList.addItemDecoration(decoration);
        mSdCardListAdapter = new SDCardListAdapter();
        mSdCardListAdapter.setOnItemClickListener(this);
        // Data is set before the adapter is attached, so the first layout pass already shows the
        // cards.
        mSdCardListAdapter.setNewData(getOnlineDev());
        rcDeviceList.setAdapter(mSdCardListAdapter);
        // Paired with removeFileObserver in onDestroyView; only onSdCardStatusChange acts on the
        // events.
        FileBrowseManager.getInstance().addFileObserver(fileObserver);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When connected with no cached format, the device is queried and the label is filled
        // later in the callback; otherwise the cached format is shown at once.
        if(BluetoothClient.getInstance().isConnected()){
            if(TextUtils.isEmpty(BluetoothClient.getInstance().getDeviceInfo().getFormat())){
                getFileSupportFormat();
            }else {
                tvSupportFormat.setText(String.format(getString(R.string.support_format), BluetoothClient.getInstance().getDeviceInfo().getFormat()));
            }
        } else {
            tvSupportFormat.setText(String.format(getString(R.string.support_format), BluetoothClient.getInstance().getDeviceInfo().getFormat()));
        }
    }

    /**
     * With aux enabled, the file browser's list is returned unfiltered; otherwise a new list is
     * built without entries of type 3, e.g. online types [1, 3, 1] give a list of two.
     */
    public List<SDCardBean> getOnlineDev(){
      //判断是否已开启line模式
        List<SDCardBean> onlineList;
        if(BluetoothClient.getInstance().isAuxEnable()){
            onlineList = FileBrowseManager.getInstance().getOnlineDev();
        }else {
            onlineList = new ArrayList<>();
            for(SDCardBean sdCardBean:FileBrowseManager.getInstance().getOnlineDev()){
                if(sdCardBean.getType()!= 3){
                    onlineList.add(sdCardBean);
                }
            }


        }
        return onlineList;
    }
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        //进入下一个界面，展示文件列表
        if(mSdCardListAdapter.getData().get(position).getIndex()<4) {
            changeFragment(R.id.file_browse_contain, FileListFragment.newInstance(mSdCardListAdapter.getItem(position)),FileListFragment.class.getSimpleName());
        }else if(mSdCardListAdapter.getData().get(position).getIndex()==4){
            handlerLineInClick();
        }else if(mSdCardListAdapter.getData().get(position).getIndex()==5){
            //clear cache
            FileBrowseManager.getInstance().cleanCache();
        }

    }

    /**
     * Does nothing without device info; for non-st devices it first cancels speech recognition and
     * stops TTS, but only when a speech handler exists.
     */
    private void handlerLineInClick(){
        if(BluetoothClient.getInstance().getDeviceInfo()==null){
            return;
        }
        //非st设备时走兼容ai逻辑，先停止语音识别和播报
        boolean isNeedAdaptAi;
        isNeedAdaptAi = !(BluetoothClient.getInstance().getDeviceInfo().isStSdk());
        if(isNeedAdaptAi&&AiManager.getInstance().getSpeechAiHandler()!=null) {
            AiManager.getInstance().getSpeechAiHandler().cancelAsr();
            AiManager.getInstance().getSpeechAiHandler().stopTts();
        }
        //根据当前模式和设备功能，打开播放界面或切换到aux模式
        if(PlayControlImpl.getInstance().getMode()==CommandBuilder.FUNCTION_AUX&& BluetoothClient.getInstance().getDeviceInfo().getDeviceFun() == CommandBuilder.FUNCTION_AUX
        &&isNeedAdaptAi){
            getActivity().startActivity(new Intent(getActivity(), MusicDetailActivity.class));
        }else if(BluetoothClient.getInstance().getDeviceInfo().getDeviceFun()!= CommandBuilder.FUNCTION_AUX){
            BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildSwitchAuxModeCmd(), new CommandCallback() {
                @Override
                public void onCommandResponse(CommandBase commandBase) {
                    // A status of 0 is treated as success: the local mode becomes aux before the
                    // player screen opens.
                    if(commandBase.getStatus()== 0){
                        PlayControlImpl.getInstance().updateMode(CommandBuilder.FUNCTION_AUX);
                        // The reply arrives asynchronously, so the fragment may no longer be
                        // attached to an activity.
                        if(isNeedAdaptAi && getActivity() != null) {
                            getActivity().startActivity(new Intent(getActivity(), MusicDetailActivity.class));
                        }
                    }
                }

                @Override
                public void onErrCode(BaseError baseError) {

                }
            });
        }
    }
    @Override
    public void onDestroyView() {
        // The observer is removed first, so no status change refills the list while the views are
        // torn down.
        FileBrowseManager.getInstance().removeFileObserver(fileObserver);
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Only card status changes matter on this screen; the read callbacks are left empty.
     */
    private FileObserver fileObserver = new FileObserver() {
        @Override
        public void onFileReceiver(List<FileStruct> fileStructs) {

        }

        @Override
        public void onFileReadStop(boolean b) {

        }

        @Override
        public void onFileReadStart() {

        }

        @Override
        public void onFileReadFailed(int i) {

        }

        @Override
        public void onSdCardStatusChange(List<SDCardBean> onLineCards) {
            if(mSdCardListAdapter!=null){
                // Rebuilds through getOnlineDev instead of using onLineCards, so the aux filter
                // still applies.
                mSdCardListAdapter.setNewData(getOnlineDev());
            }
        }

        @Override
        public void OnFlayCallback(boolean b) {

        }
    };

    /**
     * Asks the device for its supported formats asynchronously; on status 0 the first attribute's
     * bytes become the format string in the platform default charset, and with no attributes the
     * label is left as it is.
     */
    private void getFileSupportFormat(){
        BluetoothClient.getInstance().getFileFormat(new CommandCallback() {
            @Override
            public void onCommandResponse(CommandBase cmd) {
                if(cmd.getStatus() == 0) {
                    GetSysInfoCmd sysInfoCmd = (GetSysInfoCmd) cmd;
                    SysInfoResponse sysInfoResponse = sysInfoCmd.getResponse();
                    List<AttrBean> attrBeans = sysInfoResponse.getAttrs();
                    if(attrBeans.size()>=1) {
                        String format  = new String(attrBeans.get(0).getAttrData());
                        JL_Log.e("sen","support format:"+format);
                        // The reply can come after onDestroyView has cleared the bound view.
                        if(tvSupportFormat!=null){
                            tvSupportFormat.setText(String.format(getString(R.string.support_format), format));
                        }
                    }
                }
            }

            @Override
            public void onErrCode(BaseError baseError) {

            }
        });
    }
}
