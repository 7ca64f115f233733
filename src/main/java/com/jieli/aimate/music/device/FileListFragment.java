/*
 * Browses the folders of one storage device, loads their entries page by page from the file
 * browser and starts playback of a tapped file. The fragment is its own FileObserver: loadMore
 * asks for a page, onFileReceiver appends the rows on the main thread, and onFileReadStop or
 * onFileReadFailed settle the load-more footer. Entering or leaving a folder empties the list and
 * moves the browse position. Play mode and Bluetooth music events keep the highlighted track in
 * step with the device; every listener and any pending delayed play are removed in onDestroyView.
 */
package com.jieli.aimate.music.device;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.bluetooth.bean.MusicNameInfo;
import com.jieli.aimate.bluetooth.bean.MusicStatusInfo;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.component.Logcat;
import com.jieli.component.ui.CommonDecoration;
import com.jieli.component.utils.HandlerManager;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.Folder;
import com.jieli.filebrowse.bean.SDCardBean;
import com.jieli.filebrowse.interfaces.FileObserver;

import java.util.ArrayList;
import java.util.List;

public class FileListFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener,FileObserver, BaseQuickAdapter.RequestLoadMoreListener {
    private static final String tag = FileListFragment.class.getSimpleName();
    @BindView(R.id.iv_device_current)
    ImageView ivDeviceCurrent;
    @BindView(R.id.tv_device_current)
    TextView tvDeviceCurrent;
    @BindView(R.id.rc_file_list)
    RecyclerView rcFileList;
    Unbinder unbinder;
    private FileListAdapter fileListAdapter;
    /**
     * Set through newInstance before the view is created; every file browser call in this fragment
     * passes it.
     */
    private SDCardBean sdCardBean;
    public void setSdCardBean(SDCardBean sdCardBean) {
        this.sdCardBean = sdCardBean;
    }

    public static FileListFragment newInstance(SDCardBean sdCardBean){
        FileListFragment fileListFragment = new FileListFragment();
        fileListFragment.setSdCardBean(sdCardBean);
        return fileListFragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        unbinder = ButterKnife.bind(this, view);
        initView();
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
        // The flag takes effect in onItemClick only when the local player was playing at tap time.
        if(Build.BRAND.equalsIgnoreCase("oppo")){
            needDelayPlay = true;
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cancelled first, so a pending delayed play cannot start after this screen is left.
        HandlerManager.getInstance().getMainHandler().removeCallbacks(delayPlayTask);
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
        FileBrowseManager.getInstance().removeFileObserver(this);
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Syncs the highlight with the playing track stored in device info, e.g. after the track
        // changed on another screen; setSelected runs only when a value differs, which avoids a
        // needless full refresh.
        byte tempDev= BluetoothClient.getInstance().getDeviceInfo().getCurrentDevIndex();
        int tempCluster = BluetoothClient.getInstance().getDeviceInfo().getCluster();
        Logcat.d("Sen","======onresume=========devIndex="+tempDev+"\tcluster="+tempCluster);
        if(fileListAdapter.getDevIndex()!=tempDev || fileListAdapter.getSelectedCluster()!=tempCluster){
          Logcat.d("Sen","======onresume setSelected=========");
            fileListAdapter.setSelected(tempDev,tempCluster);
        }
    }

    private boolean needDelayPlay = false;//适配oppo播放引擎，延时播放

    /**
     * The observer is added before the first load request below, so the pages it triggers reach
     * onFileReceiver.
     */
    private void initView(){
       Folder currentFile =  FileBrowseManager.getInstance().getCurrentReadFile(sdCardBean);
        fileListAdapter = new FileListAdapter();
        fileListAdapter.setOnItemClickListener(this);
        rcFileList.setLayoutManager(new LinearLayoutManager(getContext()));
        rcFileList.setAdapter(fileListAdapter);
        RecyclerView.ItemDecoration decoration = new CommonDecoration(getContext(), 1,
                getContext().getResources().getColor(R.color.line_color), 1);
        rcFileList.addItemDecoration(decoration);
        tvDeviceCurrent.setText(currentFile.getPathString());
        FileBrowseManager.getInstance().addFileObserver(this);
        fileListAdapter.setNewData(currentFile.getChildFileStructs());
        // With fewer rows than a screen, the footer will not trigger load-more on its own.
        fileListAdapter.disableLoadMoreIfNotFullPage(rcFileList);
        fileListAdapter.setOnLoadMoreListener(this, rcFileList);
        fileListAdapter.setEmptyView(R.layout.item_empty_view_no_data);
        //如果已经加载完，复位状态 ，模拟处理
        if(currentFile.isLoadFinished(false)) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fileListAdapter.loadMoreEnd();
                }
            });
        }

        // A folder that has no rows and is not fully read requests its first page now; a fully
        // read folder shows the end footer instead.
        if((fileListAdapter.getData().size()<1)&&!currentFile.isLoadFinished(false)){
            onLoadMoreRequested();
        }else if(currentFile.isLoadFinished(false)){
            fileListAdapter.loadMoreEnd();
        }

    }
    @OnClick(R.id.iv_device_current)
    public void onViewClicked() {
        // A path without "/" is taken as the device root, so going back returns to the device
        // list; otherwise the rows are cleared before backBrowse, so the old folder's entries do
        // not remain.
        if(tvDeviceCurrent!=null&&!tvDeviceCurrent.getText().toString().contains("/")){
            changeFragment(R.id.file_browse_contain, DeviceListFragment.newInstance(),DeviceListFragment.class.getSimpleName());
        }else {
            //返回上一级
            fileListAdapter.setNewData(new ArrayList<FileStruct>());
            FileBrowseManager.getInstance().backBrowse(sdCardBean);
            tvDeviceCurrent.setText(FileBrowseManager.getInstance().getCurrentReadFile(sdCardBean).getPathString());
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        FileStruct tempFile = fileListAdapter.getItem(position);
       // Files are played on the device; folders are entered.
       if(tempFile.isFile()) {
           //设备已连接且兼容ai时，停止语音识别和播报
           if(BluetoothClient.getInstance().isConnected()){
               boolean isNeedAdaptAi = !BluetoothClient.getInstance().getDeviceInfo().isStSdk()&&AiManager.getInstance().getSpeechAiHandler()!=null;
               if(isNeedAdaptAi){
                   AiManager.getInstance().getSpeechAiHandler().cancelAsr();
                   AiManager.getInstance().getSpeechAiHandler().stopTts();
               }
           }

           //暂停媒体播放器
           boolean isplay  = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying();
           if(isplay){
               Logcat.e("sen","-----pause------"+Build.BRAND);
               JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
           }
           if(needDelayPlay&&isplay){
               HandlerManager.getInstance().getMainHandler().removeCallbacks(delayPlayTask);
               delayPlayTask.setFileStruct(tempFile);
               HandlerManager.getInstance().getMainHandler().postDelayed(delayPlayTask,100);
           }else{
               HandlerManager.getInstance().getMainHandler().removeCallbacks(delayPlayTask);
               FileBrowseManager.getInstance().playFile(tempFile,sdCardBean);
               // The mode must be music for isSelected to highlight the row; device info is
               // updated too so onResume later finds the same selection.
               PlayControlImpl.getInstance().updateMode(CommandBuilder.FUNCTION_MUSIC);
               BluetoothClient.getInstance().getDeviceInfo().setCurrentDevIndex(tempFile.getDevIndex());
               BluetoothClient.getInstance().getDeviceInfo().setCluster(tempFile.getCluster());
               fileListAdapter.setSelected(tempFile.getDevIndex(),tempFile.getCluster());
           }
        }else {
            //目录处理
            FileBrowseManager.getInstance().appenBrowse(tempFile,sdCardBean);
            fileListAdapter.setNewData(new ArrayList<FileStruct>());
            tvDeviceCurrent.setText(FileBrowseManager.getInstance().getCurrentReadFile(sdCardBean).getPathString());
        }
    }

    @Override
    public void onLoadMoreRequested() {
        JL_Log.e("sen","--------onLoadMoreRequested-----");
        // LOAD_END ends load-more, LOAD_BUSY completes this page, LOAD_REQUESTED leaves the footer
        // as it is, and any other value marks the load as failed.
        int ret = FileBrowseManager.getInstance().loadMore(sdCardBean);
       if(fileListAdapter!=null){
           if(ret == FileBrowseManager.LOAD_END){
               fileListAdapter.loadMoreEnd();
           }else if(ret==FileBrowseManager.LOAD_BUSY){
               fileListAdapter.loadMoreComplete();
           }else if(ret!=FileBrowseManager.LOAD_REQUESTED){
               fileListAdapter.loadMoreFail();
           }
       }
    }

    @Override
    public void onFileReceiver(final List<FileStruct> fileStructs) {
        // Rows are added on the main thread, and the add is skipped once this fragment is detached
        // or the activity is destroyed.
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(fileListAdapter!=null&&getActivity()!=null&&!getActivity().isDestroyed()){
                    fileListAdapter.addData(fileStructs);
                }
            }
        });

    }

    @Override
    public void onFileReadStop(boolean allIsEnd) {
        JL_Log.e("sen","--------onFileReadStop-----"+allIsEnd);
        if(allIsEnd){
            fileListAdapter.loadMoreEnd();
        }else {
            fileListAdapter.loadMoreComplete();
        }
        dismissLoadDialog();
    }

    @Override
    public void onFileReadStart() {
       showLoadDialog();
    }

    @Override
    public void onFileReadFailed(int i) {
        // The failure code is ignored; only the footer shows the failure.
        fileListAdapter.loadMoreFail();
        dismissLoadDialog();
    }

    @Override
    public void onSdCardStatusChange(List<SDCardBean> list) {
        // The card is matched by devHandler; if it is still online the screen stays, e.g. a
        // removed card leads back to the device list.
        for (SDCardBean temp:list){
            if(temp.getDevHandler()==sdCardBean.getDevHandler()){
                return;
            }
        }
        changeFragment(R.id.file_browse_contain, DeviceListFragment.newInstance(),DeviceListFragment.class.getSimpleName());
    }

    @Override
    public void OnFlayCallback(boolean b) {
        //暂停本地播放
        if(JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().isPlaying()) {
            JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().pause();
        }
        if(BluetoothClient.getInstance().isConnected()&&BluetoothClient.getInstance().getDeviceInfo().isStSdk()) {
            BluetoothClient.getInstance().getDeviceMucicInfo(null);
        }
    }

    /**
     * One reused instance, so removeCallbacks cancels exactly the pending play.
     */
    private DelayPlayTask delayPlayTask = new DelayPlayTask();
    private class DelayPlayTask implements Runnable{
        FileStruct fileStruct;

        public void setFileStruct(FileStruct fileStruct) {
            this.fileStruct = fileStruct;
        }

        @Override
        public void run() {
            // Runs the same steps as an immediate play; with no file set nothing happens.
            if(fileStruct!=null) {
                FileBrowseManager.getInstance().playFile(fileStruct, sdCardBean);
                PlayControlImpl.getInstance().updateMode(CommandBuilder.FUNCTION_MUSIC);
                BluetoothClient.getInstance().getDeviceInfo().setCurrentDevIndex(fileStruct.getDevIndex());
                BluetoothClient.getInstance().getDeviceInfo().setCluster(fileStruct.getCluster());
                fileListAdapter.setSelected(fileStruct.getDevIndex(), fileStruct.getCluster());
            }
        }
    }


    /**
     * A name change gives the new cluster on the current device; a status change gives the current
     * device and keeps the cluster. Both end in a full refresh through setSelected.
     */
    private BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl(){
        @Override
        public void onMusicNameChange(MusicNameInfo musicNameInfo) {
            super.onMusicNameChange(musicNameInfo);
         //更新选中的曲目
            if(fileListAdapter!=null){
                fileListAdapter.setSelected(fileListAdapter.getDevIndex(),musicNameInfo.getCluster());
            }
        }

        @Override
        public void onMusicStatusChange(MusicStatusInfo musicStatusInfo) {
            super.onMusicStatusChange(musicStatusInfo);
            if(fileListAdapter!=null){
                fileListAdapter.setSelected(musicStatusInfo.getCurrentDev(),fileListAdapter.getSelectedCluster());
            }
        }

    };

    private PlayControlCallback playControlCallback = new PlayControlCallback(){
        @Override
        public void onModeChange(int mode) {
            super.onModeChange(mode);
            if(fileListAdapter!=null){
               // isSelected depends on the play mode, so every row is redrawn when it changes.
               fileListAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Both dialog helpers only write a log line.
     */
    private void showLoadDialog(){
        JL_Log.e(tag,"-------------------showLoadDialog------------------");
    }

    private void dismissLoadDialog(){
        JL_Log.e(tag,"-------------------dismissLoadDialog------------------");
    }
}
