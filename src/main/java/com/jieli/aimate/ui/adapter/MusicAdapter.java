/*
 * Lists music tracks with number, title, artist and a collect toggle. It marks the track whose id
 * is selectMusicId, but only while PlayControlImpl is in Bluetooth mode. When the device info
 * reports isStSdk, the current row also shows a play-status animation and the remaining time. A
 * PlayControlCallback registered at construction rewrites the remembered time view of the current
 * row on time updates and rebinds the list on play-state changes. Collect taps flip the flag on
 * the track and report it to OnLoveSelectListener. release() unregisters the callback.
 */
package com.jieli.aimate.ui.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.jieli.aimate.bluetooth.BluetoothClient;
import com.jieli.aimate.playcontroller.PlayControlCallback;
import com.jieli.aimate.playcontroller.PlayControlImpl;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.Music;
import com.jieli.bluetooth.utils.CommandBuilder;

import java.util.List;

public class MusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {
    private OnLoveSelectListener onLoveSelectListener;
    /**
     * Time view of the last bound current row, kept so that time updates can change it without a
     * rebind; null until such a row is bound.
     */
    private TextView tvTime;
    /**
     * Id of the selected track; it is -1 until one of the setters is called.
     */
    private long selectMusicId = -1;

    public MusicAdapter(Context context, List<Music> data) {
        super(R.layout.item_default_music, data);
        this.mContext = context;
        setNewData(data);
        PlayControlImpl.getInstance().registerPlayControlListener(playControlCallback);
    }

    public long getSelectMusicId() {
        return selectMusicId;
    }

    public void setOnLoveSelectListener(OnLoveSelectListener onLoveSelectListener) {
        this.onLoveSelectListener = onLoveSelectListener;
    }

    public void setSelectedMusic(Music music) {
        selectMusicId = music.getId();
        notifyDataSetChanged();
    }

    public void setSelectedMusic(long selectedMusicId) {
        selectMusicId = selectedMusicId;
        notifyDataSetChanged();
    }

    public void release() {
        PlayControlImpl.getInstance().unregisterPlayControlListener(playControlCallback);
    }

    @Override
    protected void convert(BaseViewHolder helper, Music item) {
        if (helper == null || item == null) {
            return;
        }
        // The layout position numbers the row and is stored as the collect icon's tag for the
        // click handler.
        int position = helper.getLayoutPosition();
        ImageView ivImage = helper.getView(R.id.music_state_iv);
        ImageView ivPlayStatus = helper.getView(R.id.iv_play_status);
        TextView tvTitle = helper.getView(R.id.tv_music_name);
        TextView tvArtist = helper.getView(R.id.tv_music_artist);
        TextView tvNum = helper.getView(R.id.tv_music_num);
        TextView tvTime = helper.getView(R.id.tv_music_time);
        // A row counts as current only when its id matches and the player is in Bluetooth mode.
        boolean isPlayCur = item.getId() == selectMusicId && PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_BT;
        // The play-status icon and the remaining time are handled only when device info exists and
        // reports isStSdk; other devices skip that block.
        boolean stSdk = BluetoothClient.getInstance().getDeviceInfo() != null && BluetoothClient.getInstance().getDeviceInfo().isStSdk();

        if (stSdk) {
            tvNum.setVisibility(isPlayCur ? View.INVISIBLE : View.VISIBLE);
            ivPlayStatus.setVisibility(isPlayCur ? View.VISIBLE : View.GONE);
            tvTime.setVisibility(isPlayCur ? View.VISIBLE : View.GONE);

            updateMusicIcPlayStatus(ivPlayStatus, isPlayCur && PlayControlImpl.getInstance().isPlay());

            if (isPlayCur) {
                this.tvTime = tvTime;
                // Remaining time is the shared JL_MediaPlayer's duration minus its current
                // position, formatted by formatTime.
                tvTime.setText(formatTime(JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getDuration() - JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPosition()));
            }
        }
        ivImage.setTag(position);
        tvTitle.setSelected(isPlayCur);
        ivImage.setImageResource(item.isCollect() ? R.mipmap.ic_collected : R.mipmap.ic_uncollected);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index is read from the tag set at bind time. The flag is flipped on the
                // track itself, the row is refreshed, and the listener is told which way it went.
                final int index = (int) v.getTag();
                final Music data = getItem(index);
                if (data == null) return;
                data.setCollect(!data.isCollect());
                notifyItemChanged(index);
                if (null != onLoveSelectListener) {
                    if (data.isCollect()) {
                        onLoveSelectListener.onSelected(data);
                    } else {
                        onLoveSelectListener.onUnelected(data);
                    }
                }
            }
        });
        tvTitle.setText(item.getTitle());
        tvArtist.setText(item.getArtist());
        tvNum.setText(String.valueOf(position + 1));
    }


    public interface OnLoveSelectListener {
        void onSelected(Music song);

        void onUnelected(Music song);
    }

    private PlayControlCallback playControlCallback = new PlayControlCallback() {

        @Override
        public void onTimeChange(int position, int duration) {
            super.onTimeChange(position, duration);
            // Works on the one remembered view, so no rebind happens on each time tick.
            if (tvTime != null && PlayControlImpl.getInstance().getMode() == CommandBuilder.FUNCTION_BT) {// 只更新播放剩余时间，不更新播放状态
                tvTime.setText(formatTime(duration - position));
            } else if (tvTime != null) {// 其他模式下隐藏时间
                tvTime.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayStateChange(boolean isPlay) {
            super.onPlayStateChange(isPlay);
            // Rebinds only once a current row has been bound, which lets the play-status animation
            // start or stop.
            if (tvTime != null) {
                notifyDataSetChanged();
            }
        }
    };

    /**
     * The image must hold an AnimationDrawable, or the cast throws. A true flag starts the
     * animation and false stops it, and a view with no drawable is left alone.
     */
    private void updateMusicIcPlayStatus(ImageView iv, boolean flag) {
        if (iv.getDrawable() != null) {
            AnimationDrawable animationDrawable = (AnimationDrawable) iv.getDrawable();
            if (flag)
                animationDrawable.start();
            else
                animationDrawable.stop();
        }
    }

    /**
     * Turns milliseconds into mm:ss, with an hh: prefix from one hour up, and gives 00:00 for zero
     * or a negative value. For 45000 it gives 00:45; for 3725000 it gives 01:02:05.
     */
    static String formatTime(int time) {
        String timeStr;
        if (time <= 0) {
            timeStr = "00:00";
        } else {
            StringBuilder timeSb = new StringBuilder();
            String hour, minute, second;
            time = time / 1000;
            if (time / 3600 > 0) {
                hour = String.format("%02d", time / 3600);
                timeSb.append(hour).append(":");
            }

            if (time / 60 > 0) {
                minute = String.format("%02d", time % 3600 / 60);
                timeSb.append(minute).append(":");
            } else {
                timeSb.append("00").append(":");
            }

            second = String.format("%02d", time % 60);
            timeSb.append(second);

            timeStr = timeSb.toString();
        }

        return timeStr;
    }
}
