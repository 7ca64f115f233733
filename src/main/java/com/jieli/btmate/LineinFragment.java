/*
 * Line-in (AUX) screen with a single play/pause button whose selected state mirrors
 * PlayControlImpl's play state. onCreateView sets that state at once and registers a listener for
 * later changes, and onDestroyView removes the listener. A tap sends the AUX play/pause request,
 * and the button only changes when the resulting play-state callback arrives. Each resume calls
 * PlayControlImpl.refresh().
 */
package com.jieli.btmate;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.ui.base.BaseFragment;

public class LineinFragment extends BaseFragment {

    @BindView(R.id.iv_music_play_Pause)
    ImageView ivPlayOrPause;


    public static LineinFragment newInstance() {
        return new LineinFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_btmate_aux, container, false);
        ButterKnife.bind(this, rootView);
        Log.e("sen", "line layControlImpl.getInstance().isPlay():" + PlayControlImpl.getInstance().isPlay());
        // Sets the button state right away, because the listener only reports later changes.
        ivPlayOrPause.setSelected(PlayControlImpl.getInstance().isPlay());
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayControlImpl.getInstance().refresh();

    }

    @OnClick(R.id.iv_music_play_Pause)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_music_play_Pause:
                // Passes no callback, so the button does not react here; it only changes when
                // onPlayStateChange is called.
                BluetoothClient.getInstance().auxPlayOrPause(null);
                break;
            default:
                break;
        }
    }

    private PlayControlCallback playControlCallback = new PlayControlCallback() {
        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            Log.e("sen", "line onPlayStateChange:" + isPlay);
            if (ivPlayOrPause != null)
                ivPlayOrPause.setSelected(isPlay);
        }
    };

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the registration in onCreateView, so a recreated view does
        // not add a second listener.
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
        super.onDestroyView();
    }
}
