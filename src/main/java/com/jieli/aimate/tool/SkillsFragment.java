/*
 * Builds a skills screen from a grid of feature entries and a list of sample voice prompts, both
 * backed by `SkillAdapter` and filled in `onActivityCreated`. One click listener serves both views
 * and picks its action from which view fired and from the item's value or title. Some list actions
 * read a PCM file into memory and play it. Others send commands to the Bluetooth device through
 * `BluetoothClient`, `FileBrowseManager` or a direct BLE write. A Bluetooth event callback lives
 * from `onCreateView` to `onDestroyView`; it answers one command id and logs raw device data as
 * hex.
 */
package com.jieli.aimate.tool;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jieli.aimate.R;
import com.jieli.aimate.alarm.AlarmListActivity;
import com.jieli.aimate.bean.ItemBean;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.ui.adapter.SkillAdapter;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.constant.BluetoothConstant;
import com.jieli.bluetooth.constant.Command;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.CommandCallback;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.component.Logcat;
import com.jieli.component.audio.PlayAudio;
import com.jieli.component.audio.PlayAudioListener;
import com.jieli.component.ui.widget.NoScrollGridView;
import com.jieli.component.utils.FileUtil;
import com.jieli.component.utils.StreamUtil;
import com.jieli.filebrowse.FileBrowseManager;
import com.jieli.filebrowse.FileBrowseUtil;
import com.jieli.filebrowse.bean.FileStruct;
import com.jieli.filebrowse.bean.PathData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 技能列表界面
 */
public class SkillsFragment extends BaseFragment {

    /**
     * `mGildAdapter` backs the grid and is kept across view recreation, while `mListAdapter` backs
     * the list and is replaced on every `initListView` call.
     */
    private SkillAdapter mGildAdapter, mListAdapter;


    /**
     * Both view fields are assigned in `onCreateView`, and the init methods and the click
     * listener's reference checks rely on them.
     */
    private NoScrollGridView mGridView;
    private ListView mListView;

    /**
     * Takes no arguments, so no bundle is set on the fragment.
     */
    public static SkillsFragment newInstance() {
        return new SkillsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attach leaves adding the view to the container to the fragment
        // machinery.
        View root = inflater.inflate(R.layout.fragment_skills, container, false);
        mGridView = root.findViewById(R.id.skill_grid_view);
        mListView = root.findViewById(R.id.skill_tip_view);
        mGridView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnItemClickListener(mOnItemClickListener);
        // Paired with the unregister in `onDestroyView`, so each created view registers the
        // callback exactly once.
        BluetoothClient.getInstance().registerEventListener(callback);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the base teardown so no Bluetooth event reaches the callback after
        // the view is gone.
        BluetoothClient.getInstance().unregisterEventListener(callback);
        super.onDestroyView();
    }

    /**
     * One listener is shared by both views, and the `parent` reference tells them apart by
     * comparing it with `mListView` and `mGridView`.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // For list items, a chain keyed on `getValue()` runs first and then a separate chain
            // keyed on the title, so one click can trigger an action from each chain.
            if (parent == mListView) {
                if (mListAdapter != null) {
                    ItemBean itemBean = mListAdapter.getItem(position);
                    if (itemBean != null) {
                        if(itemBean.getValue() == 21){
                            // Builds the directory from the package name and an `audio` folder,
                            // then appends the file name after a slash.
                            String pcmFilePath1 = FileUtil.splicingFilePath(getContext().getPackageName(), "audio", null, null);
                            pcmFilePath1 = pcmFilePath1 + "/" + "stream_data.pcm";
                            playPcm(pcmFilePath1);
                        }else if(itemBean.getValue() == 20){
                            String pcmFilePath1 = FileUtil.splicingFilePath(getContext().getPackageName(), "audio", null, null);

                            pcmFilePath1 = pcmFilePath1 + "/" + "jl_ai_data.pcm";
                            Logcat.e("sen","=====playPcm===" + pcmFilePath1);
                            playPcm(pcmFilePath1);
                        }else if(itemBean.getValue() == 22){
                                // Values 22 to 25 call `BluetoothClient` directly, while the
                                // branches from 30 onward first check `isConnected()`.
                                BluetoothClient.getInstance().getSysInfoCmd();
                        }else if(itemBean.getValue() == 23){
                                BluetoothClient.getInstance().syncTime();
                        }else if(itemBean.getValue() == 24){
                                // The hex dump of the string's bytes only goes to the log, and the
                                // same string literal is then passed to the call request.
                                Logcat.e("sen","bytes==="+CHexConver.byte2HexStr("10086".getBytes(), "10086".getBytes().length));
                                BluetoothClient.getInstance().callPhoneRequest("10086");
                        }else if(itemBean.getValue() == 25){
                                Logcat.e("sen","bytes==="+CHexConver.byte2HexStr("10086".getBytes(), "10086".getBytes().length));

                            BluetoothClient.getInstance().startFileBrowse();
                        }


                        else if (itemBean.getValue() == 30) {
                            // Each branch from here on sends nothing unless a device link exists,
                            // and otherwise the click has no effect.
                            if (BluetoothClient.getInstance().isConnected()) {
                                BluetoothClient.getInstance().deviceMusicPause(null);
                            }
                        }else if(itemBean.getValue() == 31){
                            if (BluetoothClient.getInstance().isConnected()) {
                                // Sends a custom command with a two-byte payload. The response is
                                // only logged and errors are dropped.
                                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildCustomCmd(new byte[]{(byte) 1,(byte) 5}), new CommandCallback() {
                                    @Override
                                    public void onCommandResponse(CommandBase cmd) {
                                        Logcat.e(tag, "测试发送自定义命令" + cmd.toString());
                                    }

                                    @Override
                                    public void onErrCode(BaseError error) {

                                    }
                                });
                            }
                        }else if(itemBean.getValue() == 32){
                            if (BluetoothClient.getInstance().isConnected()) {
                                // The request reads 10 entries starting at index 1 under a path
                                // holding the single element 0, with type 0. `get(0)` needs at
                                // least one online device, and with an empty list it throws
                                // `IndexOutOfBoundsException`.
                                PathData pathData = new PathData();
                                pathData.setReadNum((byte) 10);
                                pathData.setDevHandler(FileBrowseManager.getInstance().getOnlineDev().get(0).getDevHandler());
                                pathData.setStartIndex((short) 1);
                                pathData.setType((byte) 0);
                                List<Integer> paths = new ArrayList<>();
                                paths.add(0);
                                pathData.setPath(paths);
                                // The encoded request is written straight to the write
                                // characteristic of the connected device's service instead of
                                // through `sendCommandAsync`, so no callback reports a reply here.
                                byte[] bytes = FileBrowseUtil.coverPathDataToCmd(pathData);
                                JL_BluetoothManager.getInstance(null).getBluetoothOperation().writeDataToBLEDevice(JL_BluetoothManager.getInstance(null).getConnectedDevice(), BluetoothConstant.UUID_SERVICE, BluetoothConstant.UUID_WRITE, bytes);
                            }
                        }else if (itemBean.getValue() == 33) {
                            if (BluetoothClient.getInstance().isConnected()) {
                                FileStruct fileStruct = new FileStruct();
                                // Only the name is set on the `FileStruct` before the read starts.
                                fileStruct.setName("test_lrc.txt");
                                FileBrowseManager.getInstance().startLrcRead(fileStruct);
                            }
                        }
                        else if (itemBean.getValue() == 34) {
                            if (BluetoothClient.getInstance().isConnected()) {
                                // The argument 10 is passed as a short. Both callbacks are empty,
                                // so neither success nor failure is observed.
                                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildRetreatQuicklyCmd((short) 10), new CommandCallback() {
                                    @Override
                                    public void onCommandResponse(CommandBase cmd) {

                                    }

                                    @Override
                                    public void onErrCode(BaseError error) {

                                    }
                                });
                            }
                        }
                        else if (itemBean.getValue() == 35) {
                            if (BluetoothClient.getInstance().isConnected()) {
                                // Mirrors the branch above with the fast-forward builder and the
                                // same argument of 10.
                                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFastForwardCmd((short) 10),
                                        new CommandCallback() {
                                            @Override
                                            public void onCommandResponse(CommandBase cmd) {

                                            }

                                            @Override
                                            public void onErrCode(BaseError error) {

                                            }
                                        });
                            }
                        }else if (itemBean.getValue() == 36) {
                            if (BluetoothClient.getInstance().isConnected()) {
                                // Builds a function command from the FM function and play/pause
                                // constants with null extra data, and ignores the outcome.
                                BluetoothClient.getInstance().sendCommandAsync(CommandBuilder.buildFunctionCmd(CommandBuilder.FUNCTION_FM, CommandBuilder.FUN_CMD_FM_PLAY_PAUSE, null),
                                        new CommandCallback() {
                                            @Override
                                            public void onCommandResponse(CommandBase cmd) {

                                            }

                                            @Override
                                            public void onErrCode(BaseError error) {

                                            }
                                        });
                            }
                        }


                        // Logged for every list click, whichever value branch ran.
                        Logcat.i(TAG, "clicked : " + itemBean.getTitle());

                        // Titles are matched against string resources, so they depend on the
                        // current locale's text. Only the radio branch does anything.
                        if (itemBean.getTitle().equals(getString(R.string.player_control))) {
                        } else if (itemBean.getTitle().equals(getString(R.string.weather))) {


                        } else if (itemBean.getTitle().equals(getString(R.string.music))) {
                        } else if (itemBean.getTitle().equals(getString(R.string.joke))) {
                        } else if (itemBean.getTitle().equals(getString(R.string.radio))) {
                            // Plays `tts.pcm` from the root of external storage. If the file is
                            // missing, `playPcm` returns without playing.
                            String ttsFilePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "tts.pcm";

                            playPcm(ttsFilePath);
                        }
                    }
                }
            } else if (parent == mGridView) {
                if (mGildAdapter != null) {
                    // `getItem(position)` is called again for each comparison. Only the
                    // alarm-manager entry starts an activity (`AlarmListActivity`).
                    if (mGildAdapter.getItem(position).getTitle().equals(getString(R.string.alarm_manager))) {
                        getActivity().startActivity(new Intent(getActivity(), AlarmListActivity.class));
                    } else if (mGildAdapter.getItem(position).getTitle().equals(getString(R.string.map_fun))) {
                    } else if (mGildAdapter.getItem(position).getTitle().equals(getString(R.string.translate_fun))) {
                    }
                }
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after `onCreateView`, so both views exist when the adapters are attached.
        super.onActivityCreated(savedInstanceState);
        initGridView();
        initListView();
    }

    private void initGridView() {
        List<ItemBean> dataList = new ArrayList<>();

        // The alarm entry is added only when `isRtcEnable()` is true, and otherwise the grid gets
        // an empty list.
        if (BluetoothClient.getInstance().isRtcEnable()) {
            ItemBean item = new ItemBean();
            item.setTitle(getString(R.string.alarm_manager));
            item.setResId(R.mipmap.ic_default_clock_fun);
            item.setType(0);
            dataList.add(item);
        }

        // The first call creates and attaches the adapter. Later calls attach it to the grid of
        // the new view and clear it before `addAll`, so entries are not duplicated when
        // `onActivityCreated` runs again.
        if (mGildAdapter == null) {
            mGildAdapter = new SkillAdapter(getContext());
            mGridView.setAdapter(mGildAdapter);
            mGildAdapter.addAll(dataList);
        } else {
            mGridView.setAdapter(mGildAdapter);
            mGildAdapter.clear();
            mGildAdapter.addAll(dataList);
        }
        // Runs after either branch so the grid redraws with the current entries.
        mGildAdapter.notifyDataSetChanged();

    }

    /**
     * Receives the list before the string-array rows are added, so anything it added would come
     * first, but its body adds nothing.
     */
    private void addDebugItem(List<ItemBean> dataList) {
    }

    private void initListView() {

        // Rows keep the order of the `skill_list` array resource.
        String[] strings = getResources().getStringArray(R.array.skill_list);
        List<ItemBean> dataList = new ArrayList<>();

        addDebugItem(dataList);

        for (String string : strings) {
            ItemBean item = new ItemBean();
            item.setTitle(string);
            item.setType(1);
            // A title matching none of the branches keeps icon id 0 and no content. The memorandum
            // row reuses the alarm icon.
            int res = 0;
            if (getString(R.string.alarm).equals(string)) {
                res = R.mipmap.ic_alarm_round;
                item.setContent("五分钟后提醒我起床");
            } else if (getString(R.string.weather).equals(string)) {
                res = R.mipmap.ic_weather_round;
                item.setContent("珠海天气怎么样");
            } else if (getString(R.string.memorandum).equals(string)) {
                res = R.mipmap.ic_alarm_round;
                item.setContent("记一下，明天是我妈的生日");
            } else if (getString(R.string.travel).equals(string)) {
                res = R.mipmap.ic_travel_round;
                item.setContent("现在回公司的路况怎么样");
            } else if (getString(R.string.time).equals(string)) {
                res = R.mipmap.ic_time_round;
                item.setContent("现在几点了");
            } else if (getString(R.string.listen_voice).equals(string)) {
                res = R.mipmap.ic_listen_music;
                item.setContent("下雨的声音");
            } else if (getString(R.string.translation).equals(string)) {
                res = R.mipmap.ic_translate_round;
                item.setContent("苹果英语怎么说");
            } else if (getString(R.string.player_control).equals(string)) {
                res = R.mipmap.ic_player_control;
                item.setContent("声音大一点");
            } else if (getString(R.string.calculation).equals(string)) {
                res = R.mipmap.ic_calculation_round;
                item.setContent("3加5等于几");
            } else if (getString(R.string.search).equals(string)) {
                res = R.mipmap.ic_baike_round;
                item.setContent("比特币是什么");
            } else if (getString(R.string.music).equals(string)) {
                res = R.mipmap.ic_music_round;
                item.setContent("播放张学友的歌");
            } else if (getString(R.string.joke).equals(string)) {
                res = R.mipmap.ic_joke_round;
                item.setContent("讲个笑话");
            } else if (getString(R.string.radio).equals(string)) {
                res = R.mipmap.ic_radio_round;
                item.setContent("我想听珠海的电台");
            }
            item.setResId(res);
            dataList.add(item);
        }
        // A new adapter is created on each call, unlike the grid, so rows from an earlier view are
        // discarded rather than cleared.
        mListAdapter = new SkillAdapter(getContext());
        mListView.setAdapter(mListAdapter);
        mListAdapter.addAll(dataList);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * 播放PCM文件
     *
     * @param path pcm文件路径
     */
    private void playPcm(String path) {
        // A null or empty path does nothing.
        if (!TextUtils.isEmpty(path)) {
            InputStream is = StreamUtil.getFileInputStream(path);
            // A missing file plays nothing.
            if (is == null) {
                return;
            }
            byte[] datas = null;
            try {
                // The buffer is sized from `available()` and filled with a single `read`, so the
                // whole file is held in memory before playback.
                datas = new byte[is.available()];
                is.read(datas);
                is.close();
            } catch (IOException e) {
                // If `available()` throws, `datas` stays null and nothing plays. If `read` or
                // `close` throws, the buffer already exists and is still played.
                e.printStackTrace();
            }
            if (datas != null) {
                // The listener methods are empty and the `PlayAudio` instance is not kept, so
                // nothing here can stop playback or react to its end or errors.
                PlayAudio pa = new PlayAudio(datas, new PlayAudioListener() {
                    @Override
                    public void playAudioStart() {
                    }

                    @Override
                    public void playAudioComplete() {
                    }

                    @Override
                    public void playAudioError(int err, String msg) {
                    }
                });
                pa.start();
            }
        }
    }

    /**
     * Registered and unregistered with the view's lifecycle, and it extends the default
     * implementation so only these two events are customised.
     */
    private BluetoothEventCallbackImpl callback = new BluetoothEventCallbackImpl() {
        @Override
        public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
            // The base handling runs first, before the extra response below.
            super.onDeviceCommand(device, command);
            // Only commands with id `CMD_STOP_LRC_GET` are answered through `tryToResponse`, and
            // all others get just the base handling.
            if(command.getId() == Command.CMD_STOP_LRC_GET){
                BluetoothClient.getInstance().tryToResponse(command);
            }
        }

        @Override
        public void onDeviceData(BluetoothDevice device, byte[] data) {
            super.onDeviceData(device, data);
            // Logs the whole received array as hex after the base handling.
            Logcat.e("data", CHexConver.byte2HexStr(data,data.length));
        }
    };



}
