/*
 * Binds chat-style speech records in three view types: plain text, text with an optional logo, and
 * a collapsible list of music tracks with a now-playing header. The shared JL_MediaPlayer from
 * JL_MediaPlayerServiceManager links them. Tapping a track hands the whole list to the player and
 * plays it, and the registered player callback rebinds every row on play and pause. That keeps the
 * highlighted track, the header and the spinning cover in step with the player. The expanded flag
 * and the selected track index live in each SpeechRecord, so they survive rebinding. release()
 * must be called to drop the player callback.
 */
package com.jieli.aimate.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.aimate.R;
import com.jieli.aimate.bean.SpeechRecord;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.audio.media_player.JL_MediaPlayerCallback;
import com.jieli.audio.media_player.Music;
import com.jieli.component.Logcat;
import com.jieli.component.utils.HandlerManager;
import com.jieli.component.utils.ValueUtil;

import java.util.List;

import skin.support.content.res.SkinCompatResources;

/**
 * Describe :默认的展示Adapter
 */
public class DefaultSpeechRecordAdapter extends BaseMultiItemQuickAdapter<SpeechRecord, BaseViewHolder> {
    /**
     * Used only to label the player callback log lines.
     */
    private String tag = getClass().getSimpleName();

    /**
     * The same player instance the callback is registered on; track taps drive it directly.
     */
    private JL_MediaPlayer mediaPlayer;
    private Drawable baikeLogo;
    /**
     * Shared Glide options for every header cover: placeholder, error image and circular crop,
     * filled in by the constructor.
     */
    private RequestOptions options = new RequestOptions();

    /**
     * View types 0, 1 and 2 each get their own layout, chosen by the record's type. Registering on
     * the shared player makes every play or pause rebind the list, until release().
     */
    public DefaultSpeechRecordAdapter(Context context, List<SpeechRecord> data) {
        super(data);
        mContext = context;

        addItemType(0, R.layout.item_default_record_one);
        addItemType(1, R.layout.item_default_record_two);
        addItemType(2, R.layout.item_default_record_three);
        mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        baikeLogo = ContextCompat.getDrawable(context, R.mipmap.ic_baike_logo);
        // setCompoundDrawables draws a drawable within its bounds, so they are set once here to
        // its intrinsic size; without bounds the logo would not show.
        baikeLogo.setBounds(0, 0, baikeLogo.getIntrinsicWidth(), baikeLogo.getIntrinsicHeight());
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().registerMusicPlayerCallback(mJl_mediaPlayerCallback);

        options.placeholder(R.mipmap.ic_default_speech_default_play_cover);
        options.error(R.mipmap.ic_default_speech_default_play_cover);
        options.circleCrop();
    }


    public void release() {
        JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().unregisterMusicPlayerCallback(mJl_mediaPlayerCallback);
    }

    @SuppressLint("NewApi")
    @Override
    protected void convert(BaseViewHolder helper, SpeechRecord item) {
        // The view type comes from the record's type as mapped in the constructor; type 0 and any
        // unmapped type fall to the default branch.
        switch (helper.getItemViewType()) {
            case 1:
                if (item != null) {
                    helper.setText(R.id.item_default_record_tv, item.getText());
                    TextView tv = helper.getView(R.id.item_default_record_tv);
                    ImageView iv = helper.getView(R.id.item_default_record_logo);
                    // The logo is placed below the text, and the separate logo image is shown only
                    // for records flagged with isShowLogo.
                    if (item.isShowLogo()) {
                        //设置百科的logo
                        tv.setCompoundDrawables(null, null, null, baikeLogo);
                        iv.setVisibility(View.VISIBLE);
                    } else {
                        tv.setCompoundDrawables(null, null, null, null);
                        iv.setVisibility(View.GONE);
                    }
                }

                break;
            case 2:
                if (item.getMusicList() != null) {

                    //设置动态的列表
                    final LinearLayout linearLayout = helper.getView(R.id.rc_msg_track_info);
                    final Button button = helper.getView(R.id.btn_expan_track);
                    // The button label and the divider follow the stored expanded state, and the
                    // button is hidden when the list is empty.
                    button.setText(item.isExpand() ? "收起" : "展开");
                    helper.setVisible(R.id.view_default_speech_line_1, item.isExpand());
                    button.setVisibility(item.getMusicList().size() > 0 ? View.VISIBLE : View.GONE);

                    // The listener flips the flag on the record itself, so a later rebind shows
                    // the same state. It updates the views in place without notifying the adapter.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            item.setExpand(!item.isExpand());
                            button.setText(item.isExpand() ? "收起" : "展开");
                            helper.setVisible(R.id.view_default_speech_line_1, item.isExpand());
                            linearLayout.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
                        }
                    });
                    // A recycled holder still carries the track rows of the record it showed
                    // before, so the rows are cleared and rebuilt on every bind.
                    linearLayout.removeAllViews();
                    linearLayout.setVisibility(item.isExpand() ? View.VISIBLE : View.GONE);
                    //如果播放的歌曲跟自己的歌曲是一致的，就要进行选中
                    Music current = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer().getCurrentPlayMusic();
                    // Set when a track matches the player's current music, so the fallback below
                    // does not overwrite the header with the stored selection.
                    boolean isInitHeader = false;
                    for (int i = 0; i < item.getMusicList().size(); i++) {
                        final Music music = item.getMusicList().get(i);

                        final TextView textView = createMusicItemView(music,i);
                        final int pos = i;
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The player gets this record's whole list, so play(pos) indexes
                                // into it.
                                mediaPlayer.setData(item.getMusicList());
                                //重置之前已经选中的
                                resetTextViewSelected(linearLayout);
                                // After the reset above, only this row carries the selected
                                // colour.
                                textView.setTextColor(SkinCompatResources.getColor(mContext, R.color.item_selected_color));
                                mediaPlayer.play(pos);
                                // Stored on the record, so the header fallback shows this track
                                // when the row is rebound and nothing from this list is current.
                                item.setSelectMusicIndex(pos);
                                initMusicListHeader(helper, music, mediaPlayer.isPlaying());
                            }
                        });
                        //判断是否是同一首歌曲
                        if (current != null && current.getLocal() != 0 && current.getId() == music.getId()) {
                            //添加选中的颜色
                            textView.setTextColor(SkinCompatResources.getColor(mContext, R.color.item_selected_color));
                            // A match needs a non-zero getLocal() and an equal id. The header then
                            // shows this track with the player's actual playing state.
                            isInitHeader = true;
                            item.setSelectMusicIndex(i);
                            initMusicListHeader(helper, music, mediaPlayer.isPlaying());

                        }
                        linearLayout.addView(textView);
                    }
                    // With no match, the header shows the stored selected track as paused, so
                    // getSelectMusicIndex must lie within the list. For a three-track list with
                    // index 1, the header shows the second track.
                    if (!isInitHeader && item.getMusicList().size() > 0) {
                        initMusicListHeader(helper, item.getMusicList().get(item.getSelectMusicIndex()), false);
                    }
                }
                break;
            default:
                // Type 0 and any unmapped type show only the text.
                if (item != null) {
                    helper.setText(R.id.item_default_record_tv, item.getText());
                }
                break;
        }
    }

    private void initMusicListHeader(BaseViewHolder helper, Music music, boolean isPlay) {
        // An empty title or artist is replaced by a fixed placeholder text.
        String title = TextUtils.isEmpty(music.getTitle()) ? "未知" : music.getTitle();
        String artist = TextUtils.isEmpty(music.getArtist()) ? "未知艺术家" : music.getArtist();
        helper.setText(R.id.tv_default_current_play_artist, artist);
        helper.setText(R.id.tv_default_current_play_name, title);
        // The title view's selected state follows isPlay.
        helper.getView(R.id.tv_default_current_play_name).setSelected(isPlay);
        ImageView imageView = helper.getView(R.id.iv_default_current_play_cover);
        // When the music has no url, the default cover resource is loaded instead of the cover
        // url.
        Glide.with(mContext).load(TextUtils.isEmpty(music.getUrl()) ?
                R.mipmap.ic_default_speech_default_play_cover : music.getCoverUrl())
                .apply(options)
                .into(imageView);
        if (isPlay) {
            // An existing animation is reused, so repeated binds while playing do not restart the
            // rotation. A new one turns the cover 360 degrees about its centre every 8000 ms,
            // linearly and without end.
            if (imageView.getAnimation() == null) {
                RotateAnimation rotateAnimation = new RotateAnimation(
                        0f,
                        360f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f
                );
                rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                rotateAnimation.setDuration(8000);
                rotateAnimation.setInterpolator(new LinearInterpolator());
                imageView.startAnimation(rotateAnimation);
            } else {
                if (!imageView.getAnimation().hasStarted()) {
                    imageView.getAnimation().start();
                }
            }

        } else {
            // When not playing, the rotation is cancelled, but the animation object stays on the
            // view, where the playing branch above finds it.
            if (imageView.getAnimation() != null) {
                imageView.getAnimation().cancel();
            }
        }

    }

    /**
     * 创建聊天的歌单数据
     *
     * @param music item的歌曲信息
     * @param position 歌曲在列表中的位置
     */
    private TextView createMusicItemView(Music music,int position) {
        TextView textView = new TextView(mContext);
        String name = music.getTitle();
        // Rows are numbered from 1: position 0 with title "A" reads "1. A".
        textView.setText((position + 1) + ". " + name);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // Padding is 6 dp on every side but the left. The colour is the same default colour that
        // resetTextViewSelected restores.
        int padding = ValueUtil.dp2px(mContext, 6);
        textView.setPadding(0, padding, padding, padding);
        textView.setTextColor(mContext.getResources().getColor(R.color.text_default_speech_robot));

        return textView;
    }

    private void resetTextViewSelected(ViewGroup viewGroup) {
        // Restores the default colour on every TextView child, which undoes the previous highlight
        // before a new row is marked.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i) instanceof TextView) {
                ((TextView) viewGroup.getChildAt(i)).setTextColor(mContext.getResources().getColor(R.color.text_default_speech_robot));
            }
        }
    }


    @Override
    public void setNewData(@Nullable List<SpeechRecord> data) {
        // Null or empty data is passed on unchanged.
        if (data == null || data.size() < 1) {
            super.setNewData(data);
            return;
        }
        //最后一条是音乐列表时,收起所有的音乐列表
        if (data.get(data.size() - 1).getType() == 2) {
            // When the last record is a music list, every record is collapsed before the data is
            // set, not only the music lists. Otherwise the expanded flags are kept.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setExpand(false);
            }

            super.setNewData(data);
        } else {
            super.setNewData(data);
        }
    }

    @SuppressLint("NewApi")
    public void addDataOnStart(final List<SpeechRecord> data) {
        if (data == null || data.size() < 1) {
            return;
        }

        // The records go in at the front of the list at once, while the insert notice is posted to
        // the main thread handler and runs later. For three records it reports positions 0 to 2.
        getData().addAll(0, data);
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyItemRangeInserted(0, data.size());
            }
        });

    }

    public void addDataOnEnd(final SpeechRecord data) {
        if (data == null) {
            return;
        }

        // Appends at the end and rebinds everything, then posts the scroll. With five records and
        // one footer, it scrolls to position 5.
        getData().add(getData().size(), data);
        notifyDataSetChanged();
        HandlerManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                getRecyclerView().scrollToPosition(getData().size() - 1 + getFooterLayoutCount());
            }
        });
    }


    /**
     * 音乐的状态变化
     */
    private JL_MediaPlayerCallback mJl_mediaPlayerCallback = new JL_MediaPlayerCallback() {
        // Play and pause rebind every row, so headers, highlights and rotations follow the player.
        // The log records the calling thread's name.
        @Override
        public void onMusicPlay() {
            super.onMusicPlay();
            notifyDataSetChanged();
            Logcat.e(tag, "------------onMusicPlay--------------" + Thread.currentThread().getName());

        }

        @Override
        public void onMusicPause() {
            super.onMusicPause();
            notifyDataSetChanged();
            Logcat.e(tag, "------------onMusicPause--------------" + Thread.currentThread().getName());
        }
    };
}
