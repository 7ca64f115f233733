/*
 * Lists the phone's local songs, lets the user mark or unmark favourites, and plays a tapped song
 * through the shared media player. The adapter is built in onCreateView from the player's phone
 * list and is replaced by the music observer whenever the list changes. The highlighted row
 * follows the current song through three paths: a player callback, a play-mode callback, and an
 * initial refresh in onActivityCreated. onDestroyView releases the adapter and removes every
 * listener registered in onCreateView and onActivityCreated.
 */
package com.jieli.aimate.music.local;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jieli.aimate.R;
import com.jieli.aimate.ai.AiManager;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.adapter.MusicAdapter;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.audio.media_player.MusicObserver;
import com.jieli.component.base.Jl_BaseFragment;
import com.jieli.component.ui.CommonDecoration;

import java.util.List;

/**
 * 本地音乐
 */
public class LocalMusicFragment extends Jl_BaseFragment {

    /**
     * Created in onCreateView and used by every callback; refleshSelectedMusic reads it without a
     * null check, so it must exist before the callbacks that call that method are registered.
     */
    private MusicAdapter mMusicAdapter;
    private RecyclerView mRecyclerView;


    public static LocalMusicFragment newInstance() {
        LocalMusicFragment fragment = new LocalMusicFragment();
        return fragment;
    }

    /**
     * Replaces the adapter's whole data set with the list the player reports.
     */
    private MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void onChange(List<Music> list) {
            if (mMusicAdapter != null) {
                mMusicAdapter.setNewData(list);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_music, container, false);
        // Starts from the player's phone list, which the item click handler relies on to map a row
        // position to the same song in the player.
        mMusicAdapter = new MusicAdapter(getContext(), JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getPhoneMusicList());
        mRecyclerView = view.findViewById(R.id.local_music_rc);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        int decoration_color = getResources().getColor(R.color.rc_decoration);
        mRecyclerView.addItemDecoration(new CommonDecoration(getContext(), 0, decoration_color, 1));
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMusicAdapter);
        // Favourite toggles go straight to the player's collection store.
        mMusicAdapter.setOnLoveSelectListener(new MusicAdapter.OnLoveSelectListener() {
            @Override
            public void onSelected(Music song) {
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().insertCollectMusic(song);
            }

            @Override
            public void onUnelected(Music song) {
                JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().deleteCollectedMusic(song);
            }
        });
        mMusicAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if (mMusicAdapter == null) {
                    return;
                }
                JL_MediaPlayer player = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
                // This is a reference comparison. The player is switched to the phone list only
                // when it holds another list. The adapter was built from the phone list, so
                // position names the same song in player.play(position).
                if (player.getData() != player.getPhoneMusicList()) {
                    player.setData(player.getPhoneMusicList());
                }
                // When the device info's isStSdk flag is false and a speech handler exists, speech
                // output and recognition are stopped before playback starts.
                if (!BluetoothClient.getInstance().getDeviceInfo().isStSdk() && AiManager.getInstance().getSpeechAiHandler() != null) {
                    AiManager.getInstance().getSpeechAiHandler().stopTts();
                    AiManager.getInstance().getSpeechAiHandler().cancelAsr();
                }
                // The row is highlighted by song id at once, without waiting for onMusicChanged.
                mMusicAdapter.setSelectedMusic(mMusicAdapter.getData().get(position).getId());
                player.play(position);
            }
        });
        // Both registrations are undone in onDestroyView; the player callback is registered
        // separately in onActivityCreated.
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicObserver(musicObserver);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        return view;
    }

    /**
     * On a mode change the highlight is recomputed from the player's current song.
     */
    private PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onModeChange(int mode) {
            refleshSelectedMusic();
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the initial highlight once the view exists, and the callback registered next keeps
        // it in step with song changes.
        refleshSelectedMusic();
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicPlayerCallback(jl_mediaPlayerCallback);
    }

    private JL_MediaPlayerCallback jl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        @Override
        public void onMusicChanged(Music music) {
            super.onMusicChanged(music);
            refleshSelectedMusic();
        }
    };

    @Override
    public void onDestroyView() {
        // Removes all three listeners so the shared player and controller keep no references to
        // this fragment's callbacks after its view is gone.
        if (mMusicAdapter != null) {
            mMusicAdapter.release();
        }
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicPlayerCallback(jl_mediaPlayerCallback);
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicObserver(musicObserver);
        super.onDestroyView();
    }

    /**
     * Highlights the player's current song by id; when the player has no current song, the
     * previous highlight stays.
     */
    public void refleshSelectedMusic() {
        Music music = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
        if (music != null) {
            mMusicAdapter.setSelectedMusic(music.getId());
        }
    }
}
