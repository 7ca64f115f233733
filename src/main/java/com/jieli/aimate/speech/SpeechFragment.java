/*
 * Shows speech records in a vertical RecyclerView, starting with the records RecordUtil returns
 * for the current time and a count of 15, scrolled to the end. New records reported through
 * RecordUtil's listener are appended at the end. Scrolling near the top fetches an earlier page
 * keyed by the first item's id and prepends it, until a fetch comes back empty. The listener is
 * added in onCreateView and removed in onDestroyView, where the adapter is also released.
 */
package com.jieli.aimate.speech;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.aimate.R;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.ui.adapter.DefaultSpeechRecordAdapter;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.RecordUtil;
import com.jieli.component.Logcat;
import com.jieli.component.utils.ValueUtil;
import com.jieli.jlAI.util.IStatus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 语音AI默认状态界面
 */
public class SpeechFragment extends BaseFragment implements IStatus {

    private DefaultSpeechRecordAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Records asked for per up-fetch, and also the position from the top at which the adapter
     * starts an up-fetch.
     */
    private static final int DEFAULT_PAGE_SIZE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speech, container, false);
        mRecyclerView = view.findViewById(R.id.speech_default_record);
        // Paired with the unregister in onDestroyView, so the listener is attached only while the
        // view exists.
        RecordUtil.getInstance().registerOnDataChangeListener(onDataChangeListener);
        initRecyclerView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    @Override
    public void onDestroyView() {
        // Removed before the adapter is released, so no new record is added to a released adapter.
        RecordUtil.getInstance().unregisterOnDataChangeListener(onDataChangeListener);
        mAdapter.release();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    public static SpeechFragment newInstance() {
        return new SpeechFragment();
    }

    /**
     * Appends each record RecordUtil reports; it uses mAdapter, which initRecyclerView creates.
     */
    private RecordUtil.OnDataChangeListener onDataChangeListener = new RecordUtil.OnDataChangeListener() {
        @Override
        public void addSpeechRecord(SpeechRecord speechRecord) {
            mAdapter.addDataOnEnd(speechRecord);
        }
    };

    private void initRecyclerView() {
        mAdapter = new DefaultSpeechRecordAdapter(getContext(), new ArrayList<SpeechRecord>());
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // The layout-id form of setEmptyView inflates against the bound RecyclerView, so binding
        // comes first.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mAdapter.setEmptyView(R.layout.view_default_empty_record);
        mAdapter.setNewData(RecordUtil.getInstance().getRecordList(Calendar.getInstance().getTimeInMillis(), 15));
        // The footer is only set below, so getFooterLayoutCount() is 0 here; with 15 records the
        // target is 14, the last record.
        mRecyclerView.scrollToPosition(mAdapter.getData().size() - 1 + mAdapter.getFooterLayoutCount());
        // A transparent 24dp footer leaves space below the last record.
        View view = new View(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ValueUtil.dp2px(getContext(), 24));
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setLayoutParams(params);
        mAdapter.setFooterView(view);
        mAdapter.setUpFetchEnable(true);
        mAdapter.setStartUpFetchPosition(DEFAULT_PAGE_SIZE);
        mAdapter.setUpFetchListener(new BaseQuickAdapter.UpFetchListener() {
            @Override
            public void onUpFetch() {
                // With no items there is no first id to page from.
                if (mAdapter.getData().size() <= 0) {
                    return;
                }
                // Asks for DEFAULT_PAGE_SIZE records keyed by the id of the current first item;
                // for example, a first id of 40 requests 2 records relative to 40.
                List<SpeechRecord> records = RecordUtil.getInstance().getRecordList(mAdapter.getItem(0).getId(), DEFAULT_PAGE_SIZE);
                Logcat.e("sen", "----------onUpFetch------" + records.size());
                mAdapter.addDataOnStart(records);
                // An empty page turns up-fetch off so the adapter stops asking.
                if (records == null || records.size() < 1) {
                    mAdapter.setUpFetchEnable(false);
                }
            }
        });
    }

}
