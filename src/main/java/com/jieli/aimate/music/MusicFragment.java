/*
 * Builds a tabbed music screen from a ViewPager of child pages and a matching row of text tabs,
 * which it places in the activity's top_center_view container. refreshEnableState fills the pages
 * and initTopItemView fills the tabs by the same rules: web pages chosen by the speech AI handler
 * AiManager holds (two for Deepbrain, one for Turing, none otherwise), then a device file browser
 * when BluetoothClient reports music enabled, then the local music page last. Because both lists
 * follow this order, tab index i opens page i. Selecting a page moves the tab marker, and clicking
 * a tab moves the pager. A Bluetooth listener, registered in onCreateView and removed in
 * onDestroyView, rebuilds both lists on a connection event with status 2.
 */
package com.jieli.aimate.music;

import android.bluetooth.BluetoothDevice;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.ai.DeepbrainSpeechAiHandler;
import com.jieli.aimate.ai.TuringSpeechAiHandler;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.bluetooth.BluetoothEventCallbackImpl;
import com.jieli.aimate.music.device.FileBrowseFragment;
import com.jieli.aimate.music.local.LocalMusicFragment;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.component.Logcat;
import com.jieli.component.ui.adapters.CommonFragmentViewPageAdapter;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.util.Debug;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends BaseFragment {
    private ViewPager mViewPager;
    private CommonFragmentViewPageAdapter mAdapter;
    /**
     * Index of the selected page, which is also the index of the tab that shows the marker; it is
     * not reset when the lists are rebuilt.
     */
    private int currentPos = 0;
    /**
     * Kept across rebuilds so that each call to refreshEnableState re-adds the same
     * LocalMusicFragment instance instead of creating a new one.
     */
    private LocalMusicFragment localMusicFragment;

    /**
     * Tab views in page order; a view's position in this list is the page index it selects.
     */
    private List<View> headerView = new ArrayList<>();

    public static MusicFragment newInstance() {
        return new MusicFragment();
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Stores the new page before redrawing the tabs, because updateTopTvState compares
            // each tab index against currentPos.
            currentPos = position;
            updateTopTvState();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The clicked tab's index is used as the page index. The bounds check covers a tab
            // list and page list of different lengths.
            int pos = headerView.indexOf(v);
            Logcat.e(TAG, "--------------------mOnClickListener---------------" + pos);
            if (pos > -1 && pos < mAdapter.getCount()) {
                mViewPager.setCurrentItem(headerView.indexOf(v), false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        mViewPager = view.findViewById(R.id.music_view_pager);
        Debug.i(tag, "------------------onCreateView-------");
        BluetoothClient.getInstance().registerEventListener(bluetoothEventCallback);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The pager is built before the tabs; both read the same AI handler and music-enable
        // state, so their counts match.
        initViewPager();
        initTopItemView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BluetoothClient.getInstance().unregisterEventListener(bluetoothEventCallback);
    }

    /**
     * Clears the container and the list first, so a repeat call on reconnection replaces the tabs
     * instead of adding more. For example, with the Deepbrain handler and music enabled, the tabs
     * are skill store, music lib, device and mine (indexes 0 to 3).
     */
    private void initTopItemView() {
        LinearLayout containerLayout = getActivity().findViewById(R.id.top_center_view);
        containerLayout.removeAllViews();
        headerView.clear();
        if (AiManager.getInstance().getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler) {
            headerView.add(createTitleItem(getString(R.string.skill_store)));
            headerView.add(createTitleItem(getString(R.string.music_lib)));
        } else if (AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler) {
            headerView.add(createTitleItem(getString(R.string.music_lib)));
        }

        if (BluetoothClient.getInstance().isMusicEnable())
            headerView.add(createTitleItem(getString(R.string.device)));

        headerView.add(createTitleItem(getString(R.string.mine)));
        for (View tv : headerView) {
            containerLayout.addView(tv);
        }
        updateTopTvState();
    }

    private View createTitleItem(String title) {
        TextView tv = new TextView(getContext());
        // Converts 5dp to pixels for the left and right padding, so the spacing stays the same
        // across screen densities.
        int padding = ValueUtil.dp2px(getContext(), 5);
        tv.setPadding(padding, 0, padding, 0);
        tv.setGravity(Gravity.CENTER);
        tv.setText(title);
        tv.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // WRAP_CONTENT width with weight 1 makes every tab take an equal share of the row's spare
        // width.
        params.weight = 1;
        tv.setLayoutParams(params);
        tv.setOnClickListener(mOnClickListener);
        tv.setTextSize(16f);
        return tv;
    }

    private void initViewPager() {
        // The child fragment manager makes the pages owned by this fragment rather than by the
        // activity.
        mAdapter = new CommonFragmentViewPageAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mAdapter.notifyDataSetChanged();
        // At most four pages exist (two web pages, device, local), so a limit of 5 keeps every
        // page alive while swiping.
        mViewPager.setOffscreenPageLimit(5);
        refreshEnableState();
    }


    private void updateTopTvState() {
        for (int i = 0; i < headerView.size(); i++) {
            TextView tv = (TextView) headerView.get(i);
            // Places the marker drawable at the bottom of the selected tab only; the value 0
            // removes it from every other tab.
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, currentPos == i ? R.mipmap.ic_top_select_flag : 0);
        }
    }

    private BluetoothEventCallbackImpl bluetoothEventCallback = new BluetoothEventCallbackImpl() {
        @Override
        public void onConnection(BluetoothDevice device, int status) {
            super.onConnection(device, status);
            // Pages and their tabs are rebuilt only for status 2.
            if (status == 2) {
                // Pages are rebuilt before tabs, so any tab click after the rebuild indexes into
                // the new page list.
                refreshEnableState();
                initTopItemView();
            }
        }
    };

    /**
     * Empties the adapter, then re-adds pages in the same order initTopItemView uses for tabs;
     * changing one order without the other makes tabs open the wrong page.
     */
    private void refreshEnableState() {
        mAdapter.clean();
        if (AiManager.getInstance().getSpeechAiHandler() instanceof DeepbrainSpeechAiHandler) {
            DeepbrainSpeechAiHandler handler = (DeepbrainSpeechAiHandler) AiManager.getInstance().getSpeechAiHandler();
            mAdapter.add(WebFragment.newInstance(handler.getSkillHomePage()));
            mAdapter.add(WebFragment.newInstance(handler.getResHomePage()));
        } else if (AiManager.getInstance().getSpeechAiHandler() instanceof TuringSpeechAiHandler) {
            TuringSpeechAiHandler handler = (TuringSpeechAiHandler) AiManager.getInstance().getSpeechAiHandler();
            mAdapter.add(WebFragment.newInstance(handler.getResHomePage()));
        }

        if (BluetoothClient.getInstance().isMusicEnable())
            mAdapter.add(FileBrowseFragment.newInstance());

        if (localMusicFragment == null)
            localMusicFragment = LocalMusicFragment.newInstance();
        mAdapter.add(localMusicFragment);
    }


}
