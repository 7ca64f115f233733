/*
 * Wraps one Android MediaPlayer as a shared music player that plays Music items from a list, bare
 * URLs, or .m3u8 playlists, and reports its state to registered listeners on the main thread. Each
 * play path resets the player, sets a data source (optionally through MediaPlayerProxy2 or with an
 * Authorization header) and calls prepareAsync. onPrepared then sets the shared mPrepareDone flag
 * to DONE and starts playback, and onCompletion either moves to the next playlist entry or picks
 * the next track by the current JL_PlayMode. Position, seek and pause methods check mPrepareDone
 * first, because MediaPlayer queries are only valid after preparation. Audio-focus changes, a
 * MediaSessionCompat callback and a 10-second playOverTime timeout that skips ahead all feed into
 * the same play, pause and next methods. The single instance comes from instantiate, either
 * created directly or handed over when JL_MediaPlayerService binds.
 */
package com.jieli.audio.media_player;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jieli.audio.base.Logcat;
import com.jieli.audio.base.PlaylistFile;
import com.jieli.audio.media_player.proxy.MediaPlayerProxy2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 音乐播放
 */
public class JL_MediaPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Values stored in mPrepareDone: NONE while a source is being set or prepared, DONE after
     * onPrepared, ERROR after onError, a preparation timeout or a failed playlist parse; only DONE
     * lets the query and control methods touch the MediaPlayer.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_ERROR = 2;
    private static final String TAG = JL_MediaPlayer.class.getSimpleName();
    /**
     * Shared instance, set either by instantiate(Context) or by the service connection when
     * JL_MediaPlayerService binds; both instantiate overloads hand out this one object once it
     * exists.
     */
    private static JL_MediaPlayer mJLMusicPlayer;
    // 播放器
    private MediaPlayer mMediaPlayer;
    private JL_MusicDbManager mJl_musicDbManager;
    private JL_LocalMusicLoader mLocalMusicLoader;
    private ContentResolver mContentResolver;
    private PlayThread mPlayThread;
    /**
     * Main-looper handler that delivers listener callbacks on the UI thread and schedules
     * playOverTime and resetPauseStatusTask; release() clears everything pending on it, including
     * those timeouts.
     */
    private static Handler mUIHandler = new Handler(Looper.getMainLooper());

    /**
     * 多线程间通信标志 判断播放器是否设置 警告:未设置之前 禁止设置播放状态、调用播放器相关方法
     */
    private AtomicInteger mPrepareDone = new AtomicInteger(STATUS_NONE);

    private Context mContext;
    private Music mCurrentPlayMusic;
    /**
     * Assigned in the constructor; requestAudioFocus and the focus listener use it, so they need
     * the constructor to have run first.
     */
    private static AudioManager mAudioManager;

    /**
     * 当前播放的列表
     */
    private List<Music> mDataList = new ArrayList<>();


    /**
     * Holds at most one pending Music for PlayThread: addCacheMusic clears the list before adding,
     * and getCacheMusic returns the last element or null.
     */
    private List<Music> cacheList = new ArrayList<>();

    /**
     * When true, onPrepared and play() skip requestAudioFocus; the constructor reads it before any
     * caller can change it, so setting it only affects later calls.
     */
    public boolean isBanAutoGainFocus = false;
    private MediaSessionCompat session;
    /**
     * Media-session transport callback, also handed to ActionBroadcastReceiver, that maps play,
     * pause, next and previous buttons onto this player's own methods.
     */
    private MediaSessionCompat.Callback sessionCallback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            super.onPlay();
            Logcat.e(TAG, "MediaSessionCompat PLAY");
            play();
        }

        @Override
        public void onPause() {
            super.onPause();
            Logcat.e(TAG, "MediaSessionCompat onPause, isNeedPauseOtherPlayer : " + isNeedPauseOtherPlayer
                    + " \tisResume=" + isResume + "\tpauseOther=" + pauseOther);
            // pauseOther is set by pauseAllMusicPlayer right after it broadcasts a pause key, and
            // isNeedPauseOtherPlayer is set before focus requests and on focus loss. While that
            // flag is set, a pause either resumes playback interrupted by focus loss (isResume),
            // pauses when no pause broadcast is pending, or just consumes the pending pauseOther
            // without pausing. Removing resetPauseStatusTask first stops it from clearing the
            // flags again later.
            if (isNeedPauseOtherPlayer) {
                mUIHandler.removeCallbacks(resetPauseStatusTask);
                isNeedPauseOtherPlayer = false;
                if (isResume) {
                    play();
                } else if (!pauseOther) {
                    pause();
                } else if (pauseOther) {
                    pauseOther = false;
                }
            } else {
                pause();
            }
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            Logcat.e(TAG, "MediaSessionCompat onSkipToNext");
            playNext();
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            Logcat.e(TAG, "MediaSessionCompat onSkipToPrevious");
            playPrev();
        }

        // Only logs; mediaId and extras do not start any playback.
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            super.onPlayFromMediaId(mediaId, extras);
            Logcat.e(TAG, "MediaSessionCompat onPlayFromMediaId");
        }
    };

    /**
     * 当前播放模式
     */
    private JL_PlayMode playMode = JL_PlayMode.ALL_LOOP;

    /**
     * Index into playlistItems of the entry now playing; set to 0 by playPlaylistItems and
     * stopPlayMusic and advanced in onCompletion.
     */
    private int currentPlaylistItemNum = 0;
    /**
     * Raw Vector of PlaylistFile entries from the last parsed .m3u8 response; cleared before each
     * download.
     */
    private Vector playlistItems;
    /**
     * Consecutive .m3u8 download failures: ParseM3U8 retries once and gives up on the second
     * failure; starting a non-playlist source resets it to 0.
     */
    private int failedNum = 0;
    /**
     * Set when focus loss paused active playback, so that a later focus gain or session pause
     * resumes it.
     */
    private boolean isResume = false;
    /**
     * When true, remote sources are routed through MediaPlayerProxy2, whose cache directory
     * setOpenProxy configures.
     */
    private boolean opeProxy = false;
    /**
     * Set before the constructor's focus request and on permanent focus loss; while set,
     * requestAudioFocus broadcasts a pause key to other players and the session onPause handles
     * the next pause specially.
     */
    private boolean isNeedPauseOtherPlayer;
    private boolean pauseOther;
    /**
     * Playlist-parsing thread for the current .m3u8 source; a new .m3u8 play interrupts and
     * replaces it.
     */
    private ParseM3U8 mParseM3U8;
    /**
     * Last known focus state, updated on every focus change and by each requestAudioFocus result
     * (GAIN when granted, LOSS otherwise).
     */
    private int mediaPlayerFocusState = AudioManager.AUDIOFOCUS_LOSS;
    /**
     * True while the current source is an .m3u8 playlist whose entries play one by one;
     * onCompletion uses it to advance within playlistItems instead of the track list.
     */
    private boolean isPlayM3U8 = false;
    private String cachePath;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            mediaPlayerFocusState = focusChange;
            switch (focusChange) {
                // Permanent loss pauses, remembers active playback in isResume, arms the special
                // pause handling and marks the media session active again so hardware buttons keep
                // reaching this player.
                case AudioManager.AUDIOFOCUS_LOSS:  //长时间失去焦点
                    //记录播放状态后暂停
                    if (isPlaying()) {
                        isResume = true;
                    }
                    pause();
                    isNeedPauseOtherPlayer = true;
                    Logcat.e(TAG, "loss focus");
                    setMediaButtonEvent(mContext);
                    break;
                // Transient loss pauses only if playing, so a player that was already paused is
                // not resumed when focus returns.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:  //短暂失去
                    Logcat.e(TAG, "loss focus tansient");
                    //如果播放器正在播放状态,暂停
                    if (isPlaying()) {
                        isResume = true;
                        pause();
                    }
                    break;
                // Ducking is only logged; the volume is left unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Logcat.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK focus");
                    break;
                // On regain the audio mode is forced back to MODE_NORMAL, and playback resumes
                // only when an earlier loss set isResume.
                case AudioManager.AUDIOFOCUS_GAIN:  //重新获得音频焦点
                    Logcat.e(TAG, "gain focus sco=" + mAudioManager.isBluetoothScoOn() + "\tA2dp="
                            + mAudioManager.isBluetoothA2dpOn() + "\t phone=" + mAudioManager.isSpeakerphoneOn());
                    if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                        mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    }
                    if (isResume) {
                        isResume = false;
                        play();
                    }
                    break;
            }
        }
    };
    private List<Music> historyList = new ArrayList<>();
    private List<Music> collectedList = new ArrayList<>();

    // service binder 监听
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mJLMusicPlayer = ((JL_MediaPlayerService.LocalBinder) service).getService();

            for (OnMusicPlayerInstListener listener : mMusicPlayerInstListeners) {
                listener.onInstantiated(mJLMusicPlayer);
            }
            mMusicPlayerInstListeners.clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };


    /**
     * Listeners waiting for the service-backed instance; filled by instantiate(Context, listener)
     * and drained in onServiceConnected.
     */
    private static List<OnMusicPlayerInstListener> mMusicPlayerInstListeners;

    static {
        mMusicPlayerInstListeners = new ArrayList<>();
    }

    /**
     * Retry counter for handlerPlayCompletion when the chosen track fails to start; it stops
     * retrying at 3 and resets to 0 after a successful play.
     */
    private int completionTimes = 0;

    private List<JL_MediaPlayerCallback> musicPlayerCallbackList;

    /**
     * Posted 1 second after pauseAllMusicPlayer to clear the pause flags when no session pause
     * consumed them in the meantime.
     */
    private Runnable resetPauseStatusTask = new Runnable() {
        @Override
        public void run() {
            pauseOther = false;
            isNeedPauseOtherPlayer = false;
        }
    };

    /**
     * Replaces the current list with the loader's new list only when the current list is non-empty
     * and its first item has getLocal() == 0, so other kinds of list are not overwritten by
     * device-library changes.
     */
    private MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void onChange(List<Music> Musics) {
            if (mDataList != null && mDataList.size() > 0 && mDataList.get(0).getLocal() == 0) {
                Logcat.i(TAG, "-----musicObserver----------");
                mDataList = Musics;
            }
        }
    };
    /**
     * Preparation timeout, posted 10 seconds after a remote or playlist-entry prepareAsync and at
     * once after a setup exception. If onPrepared has not set DONE by then, it reports an error,
     * marks the status ERROR, leaves m3u8 mode and moves on with playNext.
     */
    private Runnable playOverTime = new Runnable() {
        @Override
        public void run() {
            mUIHandler.removeCallbacks(playOverTime);
            if (!isPrepareDone()) {
                callbackOnError(61129, "播放器访问资源失败");
                setPrepareStatus(STATUS_ERROR);
                isPlayM3U8 = false;
                playNext();
            }
        }
    };
    private Call call;
    /**
     * Client for .m3u8 downloads, with 5-second connect, read and write timeouts and no automatic
     * retry; ParseM3U8 does its own single retry.
     */
    private OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .readTimeout(5, TimeUnit.SECONDS)
            .writeTimeout(5, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .build();
    /**
     * MediaPlayer-event listeners, created on first registration; a HashSet, so registering the
     * same listener twice has no effect.
     */
    private Set<IMediaPlayerCallback> mIMediaPlayerCallbacks;
    /**
     * Optional hook consulted by playNext and playPrev; when it returns true the built-in track
     * selection is skipped.
     */
    private INextOrPreOpIntercept mINextOrPreOpIntercept;

    /**
     * Wires the device-library loader and its observer, the database manager, the MediaPlayer and
     * the media session, then requests focus with isNeedPauseOtherPlayer set so other players
     * receive a pause key. mContext and mAudioManager are assigned before requestAudioFocus, which
     * needs both through pauseAllMusicPlayer and the focus request itself.
     */
    public JL_MediaPlayer(Context context) {
        Logcat.e(TAG, "loss focus");
        // 得到内容的解析者
        mContentResolver = context.getContentResolver();
        //创建本地音乐加载器
        mLocalMusicLoader = new JL_LocalMusicLoader(mContentResolver);
        //观察数据,数据有变化就重新刷新
        mLocalMusicLoader.registerMusicObserver(musicObserver);

        mLocalMusicLoader.registerMusicObserver(new MusicObserver() {
            @Override
            public void onChange(List<Music> Musics) {
            }
        });
        mContext = context;
        //采用数据库存储其他相关数据
        mJl_musicDbManager = new JL_MusicDbManager(context);
        //初始化播放器
        initMediaPlayer();
        mCurrentPlayMusic = null;
        musicPlayerCallbackList = new ArrayList<>();

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setMediaButtonEvent(context.getApplicationContext());
        ActionBroadcastReceiver.setCallback(sessionCallback);
        if (!isBanAutoGainFocus) {
            isNeedPauseOtherPlayer = true;
            requestAudioFocus();
        }
    }


    /**
     * Stores the given list itself as the list used by index-based play, completion handling and
     * next/previous.
     */
    public void setData(List<Music> data) {
        this.mDataList = data;
    }

    public List<Music> getData() {
        return mDataList;
    }

    /**
     * Returns -1 with no player, 0 before preparation or for zero duration, otherwise the whole
     * percent played, e.g. 45000 ms of 180000 ms gives 25.
     */
    public int getPlayingProgress() {
        if (mMediaPlayer == null) {
            return -1;
        }
        if (!isPrepareDone()) {
            return 0;
        }
        return mMediaPlayer.getDuration() == 0 ? 0 :
                (mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration());
    }

    /**
     * Requests permanent focus on the music stream. When granted it records GAIN, restores
     * MODE_NORMAL and, if isNeedPauseOtherPlayer is set and Build.BRAND does not match the one
     * excluded brand, broadcasts a pause key to other players; when refused it records LOSS.
     */
    public boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Logcat.i(TAG, "requestAudioFocus: " + result + "\t" + Thread.currentThread().getName());
        boolean ret = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        if (ret) {
            mediaPlayerFocusState = AudioManager.AUDIOFOCUS_GAIN;
            Logcat.i(TAG, "isNeedPauseOtherPlayer 1: " + isNeedPauseOtherPlayer);
            if (mAudioManager.getMode() != AudioManager.MODE_NORMAL) {
                mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
            if (isNeedPauseOtherPlayer && !Build.BRAND.equalsIgnoreCase("Nokia")) {
                pauseAllMusicPlayer();
            }
        } else {
            mediaPlayerFocusState = AudioManager.AUDIOFOCUS_LOSS;
        }
        return ret;
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    public int getMediaPlayerFocusState() {
        return mediaPlayerFocusState;
    }

    public MediaPlayer getMediaPlayer() {
        return this.mMediaPlayer;
    }

    /**
     * Sends KEYCODE_MEDIA_PAUSE as an ACTION_MEDIA_BUTTON down event and then an up event, 150 ms
     * apart, blocking the calling thread for that time. The second putExtra replaces the key on
     * the same intent. pauseOther then marks that a pause may arrive back through the session, and
     * resetPauseStatusTask clears it after 1 second.
     */
    public void pauseAllMusicPlayer() {
        Logcat.e(TAG, "----pauseAllMusicPlayer------" + (mContext == null));
        if (mContext != null) {
            Intent stopAndPauseIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
            stopAndPauseIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
            mContext.sendBroadcast(stopAndPauseIntent);
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE);
            stopAndPauseIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
            mContext.sendBroadcast(stopAndPauseIntent);
            pauseOther = true;
            mUIHandler.postDelayed(resetPauseStatusTask, 1000);
        }
    }


    /**
     * Creates a player only when none exists and registers this object for prepared, completion,
     * error and seek events; the play paths call it first when the player has been released.
     */
    public void initMediaPlayer() {
        //初始化播放器
        if (mMediaPlayer == null) {
            Logcat.i(TAG, "-----initMediaPlayer----------");
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);// 设置播放器属性为音乐播放流
            mMediaPlayer.setOnPreparedListener(this);      //设置一个 MediaPlayer.OnPreparedListener
            mMediaPlayer.setOnCompletionListener(this);    //设置一个 MediaPlayer.OnCompletionListener
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
        }
    }

    private boolean isPrepareDone() {
        return mPrepareDone.get() == STATUS_DONE;
    }

    public void setPrepareStatus(int status) {
        mPrepareDone.set(status);
    }

    /**
     * Tears down in order: session, every pending handler task including the timeouts, focus,
     * database, observer, listener lists, loader and finally the MediaPlayer. A later play call
     * creates a new MediaPlayer through initMediaPlayer.
     */
    public void release() {
        if (session != null) {
            session.release();
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
        // 释放数据库资源
        if(mJl_musicDbManager != null){
            if(mJl_musicDbManager.getWritableDatabase().isOpen()){
                mJl_musicDbManager.close();
            }
        }

        if (mContentResolver != null) {
            mLocalMusicLoader.unregisterMusicObserver(musicObserver);
        }
        if (musicPlayerCallbackList != null) {
            musicPlayerCallbackList.clear();
        }
        if (mLocalMusicLoader != null) {
            mLocalMusicLoader.release();
        }

        releaseMediaPlayer();
        if (mIMediaPlayerCallbacks != null) {
            mIMediaPlayerCallbacks.clear();
        }

    }


    // 释放MediaPlayer
    public void releaseMediaPlayer(){
        // The status goes to NONE before release so status-checking methods stop using this
        // player, and nulling the field lets initMediaPlayer create a new one.
        if (mMediaPlayer != null){
            setPrepareStatus(STATUS_NONE);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }


    /**
     * Synchronized lazy creation of the shared instance directly from the given context, without
     * the service; once it exists, later contexts are ignored.
     */
    public static synchronized JL_MediaPlayer instantiate(Context context) {
        if (mJLMusicPlayer != null) {
            return mJLMusicPlayer;
        } else {
            mJLMusicPlayer = new JL_MediaPlayer(context);
            return mJLMusicPlayer;
        }
    }

    /**
     * Returns 0 before preparation or when the reported position is beyond the duration, so
     * callers never get a position past the end.
     */
    public synchronized int getCurrentPosition() {
        if (mMediaPlayer != null && isPrepareDone() && getDuration() >= mMediaPlayer.getCurrentPosition()) {
            return mMediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    public synchronized int getDuration() {
        if (mMediaPlayer != null && isPrepareDone()) {
            return mMediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Each of these three getters returns an empty string when no track is current.
     */
    public String getCurrentMusicName() {
        return mCurrentPlayMusic == null ? "" : mCurrentPlayMusic.getTitle();
    }

    public String getCurrentMusicArtist() {
        return mCurrentPlayMusic == null ? "" : mCurrentPlayMusic.getArtist();
    }

    public String getCurrentMusicUrl() {
        return mCurrentPlayMusic == null ? "" : mCurrentPlayMusic.getUrl();
    }

    /**
     * Converts a 0 to 100 percentage into milliseconds, e.g. 50 on a 240000 ms track seeks to
     * 120000; ignored until prepared.
     */
    public void setPlayProgress(int position) {
        if (mMediaPlayer != null && isPrepareDone()) {
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() * position / 100);
        }
    }

    /**
     * Takes milliseconds directly; ignored until prepared.
     */
    public void setCurrentPosition(int position) {
        if (mMediaPlayer != null && isPrepareDone()) {
            mMediaPlayer.seekTo(position);
        }
    }

    /**
     * Uses List.indexOf, which relies on Music.equals rather than the id match of getIndexOfMusic;
     * -1 when nothing is current or the track is not in the list.
     */
    public int getCurrentMusicIndex() {
        return mCurrentPlayMusic == null ? -1 : mDataList.indexOf(mCurrentPlayMusic);
    }

    /**
     * 取得当前播放模式
     *
     * @return 返回播放模式
     */
    public JL_PlayMode getCurrentPlayMode() {
        return playMode;
    }

    /**
     * 播放错误回调
     *
     * @param mp
     * @param what
     * @param extra
     * @return 返回false时系统会继续回调onCompletion
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Notifies the raw listeners and the error callbacks, marks the status ERROR and leaves
        // m3u8 mode. Returning false makes MediaPlayer call onCompletion next, where the ERROR
        // status keeps handlerPlayCompletion from choosing another track.
        Logcat.e(TAG, "play error: what=" + what + "  extra=" + extra);
        callbackMediaPlayerErrorListener(what, extra);
        callbackOnError(what, "" + extra);
        setPrepareStatus(STATUS_ERROR);
        isPlayM3U8 = false;
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Forwarded as event type 3 to the raw listeners.
        callbackMediaPlayerListener(3);
    }

    /**
     * If the instance exists the listener is called at once; otherwise the service is started and
     * bound and the listener waits in the queue until onServiceConnected. Returns 0 in every case;
     * a failed bind is only logged.
     */
    public static synchronized int instantiate(Context context, OnMusicPlayerInstListener listener) {
        if (mJLMusicPlayer != null) {
            listener.onInstantiated(mJLMusicPlayer);
        } else {
            Intent mServiceIntent = new Intent(context, JL_MediaPlayerService.class);
            context.startService(mServiceIntent);
            boolean rRet = context.bindService(mServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
            if (!rRet) {
                Logcat.e(TAG, "onCreate: " + String.valueOf(rRet) + " = bindService");
            }
            mMusicPlayerInstListeners.add(listener);
        }
        return 0;
    }


    public Music getCurrentPlayMusic() {
        return mCurrentPlayMusic;
    }

    public void setCurrentPlayMusic(Music currentPlayMusic) {
        // The stored track is replaced only when equalsMusic reports a difference, so an equal
        // object keeps the existing instance.
        if(!equalsMusic(this.mCurrentPlayMusic, currentPlayMusic)){
            this.mCurrentPlayMusic = currentPlayMusic;
        }
    }

    /**
     * 判断两首歌曲是否相同(id或url相同, 且标题相同),相同时返回true
     * */
    public static boolean equalsMusic( Music currentItem, Music item){
        // Equal needs a matching id or an equal non-null URL, plus an equal non-null title; e.g.
        // same id with different titles is not equal, and a null on either side gives false.
        boolean isEquals = false;
        if(currentItem != null && item != null){
            String currentMusicName = currentItem.getTitle();
            String currentMusicUrl = currentItem.getUrl();
            long currentMusicId = currentItem.getId();

            if (((currentMusicId == item.getId())
                    || (currentMusicUrl != null && currentMusicUrl.equals(item.getUrl())))
                    && (currentMusicName != null && currentMusicName.equals(item.getTitle()))) {
                isEquals = true;
            }
        }

        return isEquals;
    }

    /**
     * 播放完成的回调
     *
     * @param mp
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Logcat.i(TAG, "onCompletion -------------- >" + mCurrentPlayMusic);
        // Focus is abandoned after each completion, including each playlist entry; onPrepared
        // requests it again for the next source unless isBanAutoGainFocus is set.
        callbackMediaPlayerListener(2);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        //确保当前播放器正确
        if (mMediaPlayer != null && mMediaPlayer.equals(mp)) {
            // While a playlist plays, its next entry starts and the track list is untouched until
            // the last entry ends; e.g. with 3 entries, completing entry 0 starts 1, completing 1
            // starts 2, and completing 2 falls through to the track logic.
            if (isPlayM3U8) {
                if (++currentPlaylistItemNum < playlistItems.size()) {
                    String file = ((PlaylistFile)playlistItems.get(currentPlaylistItemNum)).getFilePath();
                    playFileItemUrl(file);
                    return;
                }
                isPlayM3U8 = false;
            }
            // Listeners hear of the completion before the next track is chosen; a status other
            // than DONE, mode NONE, or a current track with getLocal() == 2 stops the automatic
            // advance.
            callbackOnCompletion(mCurrentPlayMusic);
            Logcat.i(TAG, "after callbackOnCompletion -------------- >" + mCurrentPlayMusic);
            if (!isPrepareDone()) {
                Logcat.w(TAG, "mPrepareDone is false..... >");
            } else if(JL_PlayMode.NONE == playMode){
                Logcat.w(TAG, " play mode is none..... >");
                return;
            }else if (mCurrentPlayMusic != null && mCurrentPlayMusic.getLocal() != 2) {
                handlerPlayCompletion();
            }
        }
    }

    /**
     * 准备完成
     *
     * @param mp
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The timeout is removed first so a slow but successful preparation is not treated as a
        // failure.
        callbackMediaPlayerListener(1);
        mUIHandler.removeCallbacks(playOverTime);
        Logcat.i(TAG, "----------------onPrepared---------------- >");
        //确保当前播放器正确
        if (mMediaPlayer != null && mMediaPlayer.equals(mp)) {
            // Events from a MediaPlayer other than the current one are ignored.
            callbackOnMusicChanged(mCurrentPlayMusic);
            //准备完成,设置状态,开始播放
            try {
                // DONE is set before start() so the play callbacks and later queries see a
                // prepared player; an exception from start is only logged.
                setPrepareStatus(STATUS_DONE);
                mMediaPlayer.start();
                callbackOnPlay();
                if (!isBanAutoGainFocus) {
                    requestAudioFocus();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Enabling the proxy also points its cache at <external storage>/<app label>/MusicCache, but
     * only while external storage is mounted; disabling leaves the cache directory as it was.
     */
    public void setOpenProxy(boolean opeProxy) {
        this.opeProxy = opeProxy;
        if (opeProxy && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final PackageManager pm = mContext.getApplicationContext().getPackageManager();
            String appName = mContext.getApplicationContext().getApplicationInfo().loadLabel(pm).toString();
            cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + appName +
                    File.separator + "MusicCache";
            MediaPlayerProxy2.cacheDirectory(new File(cachePath));
        }
    }

    /**
     * A new proxy is built for each remote track; its errors are only logged.
     */
    private MediaPlayerProxy2 getMediaPlayerProxy2() {
        MediaPlayerProxy2 proxy = new MediaPlayerProxy2.Builder()
                .setOnProxyListener(new MediaPlayerProxy2.ProxyListener() {
                    @Override
                    public void onError(int code, String msg) {
                        Logcat.e("@Proxy", "main: " + msg);
                    }
                })
                .build();
        return proxy;
    }

    /**
     * Keeps only the newest request, so a burst of requests leaves just the last one for
     * PlayThread.
     */
    private synchronized void addCacheMusic(Music music) {
        cacheList.clear();
        cacheList.add(music);
    }

    private synchronized void cleanCacheMusic() {
        cacheList.clear();
    }

    private synchronized Music getCacheMusic() {
        return cacheList.size() > 0 ? cacheList.get(cacheList.size() - 1) : null;
    }

    /**
     * Main entry for starting a track, synchronized with PlayThread. getLocal() == 0 sets the URL
     * directly with no timeout; any other value uses the proxy when enabled, adds an Authorization
     * header when the track has auth and arms the 10-second timeout, while URLs containing .m3u8
     * are handed to a ParseM3U8 thread. Returns false for a missing URL or an exception during
     * setup; preparation errors arrive later through onError or playOverTime.
     */
    public synchronized boolean play(Music music) {
        boolean result = true;
        Logcat.w(TAG, "play >>>> music >>> : " + music);
        if (music == null || music.getUrl() == null || music.getUrl() == null
                || music.getUrl().length() == 0) {
            return false;
        }
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        String url = music.getUrl();
        // Clears the previous track's timeout before resetting, so it cannot skip the new track.
        mUIHandler.removeCallbacks(playOverTime);
        try {
            // NONE is set before reset so the status-checking methods stop using the player while
            // its source changes.
            setPrepareStatus(STATUS_NONE);

            mMediaPlayer.reset();    //把各项参数恢复到初始状态
            // History is written when playback is attempted, before it is known whether the source
            // prepares.
            callbackOnHistoryChange(music);
            if (music.getLocal() == 0) {
                failedNum = 0;
                isPlayM3U8 = false;
                mMediaPlayer.setDataSource(url);     //设置要播放的文件
                mCurrentPlayMusic = music;
                mMediaPlayer.prepareAsync();      //播放准备工作，异步
            } else {
                isPlayM3U8 = url.contains(".m3u8");
                if (!isPlayM3U8) {
                    failedNum = 0;
                    //设置要播放的文件
                    if (opeProxy && music.getLocal() != 0) {  // 表示远程
                        MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                        Logcat.i(TAG, "music proxy url: " + url);
                        // Sending a header needs the setDataSource overload taking a Context, Uri
                        // and header map; without auth the plain string overload is used.
                        if (!TextUtils.isEmpty(music.getAuth())) {
                            Map<String, String> header = new HashMap<>(1);
                            header.put("Authorization", music.getAuth());
                            mMediaPlayer.setDataSource(mContext, Uri.parse(proxy.startProxyUrl(url)), header);
                        } else {
                            mMediaPlayer.setDataSource(proxy.startProxyUrl(url));
                        }

                    } else {
                        Logcat.e(TAG, "music.getAuth=" + (TextUtils.isEmpty(music.getAuth()) ? "" : "***")
                                + "\tmusic url: " + url);
                        if (!TextUtils.isEmpty(music.getAuth())) {
                            Map<String, String> header = new HashMap<>(1);
                            header.put("Authorization", music.getAuth());
                            mMediaPlayer.setDataSource(mContext, Uri.parse(url), header);
                        } else {
                            mMediaPlayer.setDataSource(url);
                        }
                    }
                    mCurrentPlayMusic = music;
                    // The timeout is armed just before prepareAsync; onPrepared removes it.
                    mUIHandler.postDelayed(playOverTime, 10000);
                    mMediaPlayer.prepareAsync();      //播放准备工作，异步
                } else {
                    // The current track is set before parsing, because ParseM3U8 uses its position
                    // in the list to decide whether to skip on failure.
                    mCurrentPlayMusic = music;
                    if (mParseM3U8 != null) {
                        mParseM3U8.interrupt();
                        mParseM3U8 = null;
                    }
                    // Type 1 makes ParseM3U8 retry a failed download through play(), which
                    // restarts the current track.
                    mParseM3U8 = new ParseM3U8(1, url);
                    mParseM3U8.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.i("sen log", "play exception: " + e.getMessage());

            // Posting the timeout at once skips to the next track after a setup failure, since the
            // status is still NONE.
            mUIHandler.post(playOverTime);
            result = false;
        }
        return result;
    }




    public boolean play(int position) {
        // Returns false for a null list or an index at or beyond its size.
        if (mDataList == null || mDataList.size() <= position) {
            return false;
        }

        if (mDataList != null && mDataList.size() >= 1) {
            return play(mDataList.get(position));
        }
        return false;
    }

    public boolean play(String url) {
        boolean result = true;
        Logcat.w(TAG, "play url  mPrepareDone >>> : " + mPrepareDone.get());
        if (url == null || url.length() == 0) {
            return false;
        }
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        try {
            setPrepareStatus(STATUS_NONE);
            mMediaPlayer.reset();    //把各项参数恢复到初始状态
            boolean isLocal = !(url.startsWith("http://") || url.startsWith("https://"));
            if (isLocal) {
                failedNum = 0;
                isPlayM3U8 = false;
                //设置要播放的文件
                Logcat.e(TAG, "--->> music url: " + url);
                mMediaPlayer.setDataSource(url);
                mMediaPlayer.prepareAsync();      //播放准备工作，异步
            } else {
                isPlayM3U8 = url.contains(".m3u8");
                Logcat.i(TAG, "isPlayM3U8 : " + isPlayM3U8);
                if (!isPlayM3U8) {
                    failedNum = 0;
                    //设置要播放的文件
                    if (opeProxy) {
                        MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                        Logcat.i(TAG, "--->>> music proxy url: " + url);
                        mMediaPlayer.setDataSource(proxy.startProxyUrl(url));
                    } else {
                        mMediaPlayer.setDataSource(url);
                    }
                    mMediaPlayer.prepareAsync();      //播放准备工作，异步
                } else {
                    if (mParseM3U8 != null) {
                        mParseM3U8.interrupt();
                        mParseM3U8 = null;
                    }
                    mParseM3U8 = new ParseM3U8(0, url);
                    mParseM3U8.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logcat.i(TAG, "--->> play exception: " + e.getMessage());
            result = false;
        }
        return result;
    }

    //获取播放列表播放方法
    private int parsePlaylistFile(String url) {
        // Downloads and parses a playlist synchronously on the calling thread. Returns -1 for an
        // HTTP status outside 200 to 299 or any exception, 0 for a missing body or no entries, and
        // 1 after starting the first entry; the request is stored in call so the next ParseM3U8
        // can cancel it.
        int result = 0;
        if (url != null) {
            if (playlistItems == null) {
                playlistItems = new Vector();
            }
            playlistItems.clear();

            Request getRequest = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response httpResponse = null;
            try {
                call = httpClient.newCall(getRequest);
                httpResponse = call.execute();
                ResponseBody responseBody = httpResponse.body();

                if (httpResponse.code() < 200 || httpResponse.code() >= 300) {
                    Logcat.w(TAG, "Http error == code :" + httpResponse.code() + ", message : " + httpResponse.message());
                    httpResponse.close();
                    return -1;
                }

                if (responseBody == null) {
                    httpResponse.close();
                    Logcat.w(TAG, "responseBody is null.");
                    return result;
                }

                InputStream inputStream = responseBody.byteStream();
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines starting with # and empty lines are skipped; every other line is an
                    // entry.
                    if (line.startsWith("#") || line.length() <= 0) {
                        // 过滤 以"#"开头的 注释行和空行
                    } else {
                        String filePath = "";
                        // 判断 url是否是全路径
                        if (line.startsWith("http://") || line.startsWith("https://")) {
                            filePath = line;
                        } else {
                            // resolve returns null for a line it cannot turn into a URL, and such
                            // lines are dropped.
                            if (getRequest.url().resolve(line) != null) {
                                filePath = getRequest.url().resolve(line).toString();
                            }
                        }
                        if (filePath != null && filePath.length() > 0) {
                            PlaylistFile playlistFile = new PlaylistFile(filePath);
                            playlistItems.add(playlistFile);
                        }
                    }
                }

                responseBody.close();
                httpResponse.close();
            } catch (Exception e) {
                e.printStackTrace();
                Logcat.w(TAG, "Http error == code :" + e.hashCode() + ", message" + e.getMessage());
                if (httpResponse != null) {
                    httpResponse.close();
                }
                return -1;
            }
            // Playback starts only when at least one entry was found; otherwise the result stays
            // 0.
            if (playlistItems.size() > 0) {
                playPlaylistItems();
                result = 1;
            }
        }

        return result;
    }

    /**
     * Restarts the playlist from entry 0.
     */
    private void playPlaylistItems() {
        currentPlaylistItemNum = 0;
        if (playlistItems != null && playlistItems.size() > 0) {
            String file = ((PlaylistFile) playlistItems.get(currentPlaylistItemNum)).getFilePath();
            playFileItemUrl(file);
        }
    }

    /**
     * Starts one playlist entry with a new 10-second timeout, without writing history or changing
     * the current track; a setup exception posts the timeout at once so playback moves on.
     */
    private synchronized void playFileItemUrl(String url) {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        try {
            setPrepareStatus(STATUS_NONE);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(url);     //设置要播放的文件
            mUIHandler.removeCallbacks(playOverTime);
            mUIHandler.postDelayed(playOverTime, 10000);
            mMediaPlayer.prepareAsync();      //播放准备工作，异步
        } catch (Exception e) {
            e.printStackTrace();
            mUIHandler.post(playOverTime);
        }

    }

    /**
     * 停止播放，并清空 m3u8 播放列表
     */
    public void stopPlayMusic() {
        // The timeout is removed first so it cannot start another track after the stop; pause()
        // acts only when prepared, and clearing the current track makes the next play() start from
        // the list's first item.
        mUIHandler.removeCallbacks(playOverTime);
        pause();
        mCurrentPlayMusic = null;
        isPlayM3U8 = false;
        currentPlaylistItemNum = 0;
        if (playlistItems != null) {
            playlistItems.clear();
        }
    }

    /**
     * 播放列表当前歌曲
     *
     * @return 是否播放成功
     */
    public boolean play() {
        // With no current track it plays the list's first item; with a prepared player it starts
        // playback or just re-reports that it is playing; with status NONE or ERROR it restarts
        // the current track through play(Music).
        boolean result = false;
        Logcat.i(TAG, "-play-");
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        if (mCurrentPlayMusic == null) {
            if (mDataList != null && mDataList.size() > 0) {
                mCurrentPlayMusic = mDataList.get(0);
                result = play(mCurrentPlayMusic);
            } else {
                Logcat.w(TAG, "-mCurrentPlayMusic is null-");
            }
        } else {
            if (isPrepareDone()) {
                if (mMediaPlayer.isPlaying()) {
                    callbackOnPlay();
                    result = true;
                } else {
                    try {
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return result;
                    }
                    callbackOnPlay();
                    // Focus is requested after start(), unless isBanAutoGainFocus is set.
                    if (!isBanAutoGainFocus) {
                        requestAudioFocus();
                    }
                    result = true;
                }

            } else {
                Logcat.w(TAG, "-play- mCurrentPlayMusic : " + mCurrentPlayMusic);
                result = play(mCurrentPlayMusic);
            }
        }
        return result;
    }

    /**
     * 播放暂停
     */
    public boolean pause() {
        // Returns false before preparation or when pause() throws; if already paused, listeners
        // are still sent a pause callback.
        boolean result = true;
        if (mMediaPlayer == null || !isPrepareDone()) {
            result = false;
        } else {
            if (!mMediaPlayer.isPlaying()) {
                callbackOnPause();
            } else {
                try {
                    mMediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                callbackOnPause();
            }
        }
        return result;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && isPrepareDone() && mMediaPlayer.isPlaying();
    }

    public boolean playOrPause() {
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }

        // Decides with the raw MediaPlayer.isPlaying rather than the status-checked isPlaying().
        return !mMediaPlayer.isPlaying() ? play() : pause();
    }


    /**
     * 播放完成处理
     */
    private void handlerPlayCompletion() {
        // Chooses the track after a natural completion. ONE_LOOP replays the current track;
        // SEQUENCE and ALL_LOOP move to the next index, ALL_RANDOM draws another one. If the
        // chosen track fails to start, the whole choice is repeated up to 3 more times.
        boolean bRet = false;
        if (mDataList == null || mDataList.size() < 1) {
            Logcat.i("zzc", "mDataList is null or empty ");
            return;
        }
        int index;
        switch (playMode) {
            case ONE_LOOP:   //单曲循环
                bRet = play(mCurrentPlayMusic);
                break;
            case SEQUENCE:  //顺序播放
            case ALL_LOOP:  //列表循环
                index = getIndexOfMusic(mCurrentPlayMusic);
                // An unknown track restarts at 0; e.g. in a 5-track list index 4 stops with a
                // pause callback in SEQUENCE and wraps to 0 in ALL_LOOP, while index 2 plays 3.
                if(-1 == index){
                    index = 0;
                }else if (mDataList.size() - 1 <= index) {
                    //放完了
                    if (JL_PlayMode.SEQUENCE == playMode){
                        // 如果是顺序播放，播放到本列表的最后一首返回
                        if(index == (mDataList.size() -1)){
                            callbackOnPause();
                        }
                        return;
                    }else{
                        // 列表循环  播放第0首
                        index = 0;
                    }
                }else{
                    // 播放下一首index加1
                    index++;
                }
                bRet = play(index);
                break;
            case ALL_RANDOM:  //随机播放
                // Redraws until the index differs from the current track's, unless the list has
                // one item; e.g. with 4 tracks and the current one at 1, a draw of 1 is rejected.
                do {
                    index = ((int) (Math.random() * mDataList.size())) % mDataList.size();
                } while (mDataList.indexOf(mCurrentPlayMusic) == index && mDataList.size() != 1);
                bRet = play(index);
                break;
        }
        // completionTimes is shared across the recursive calls and only returns to 0 once a play
        // succeeds.
        if (!bRet) {
            if (completionTimes < 3) {
                completionTimes++;
                handlerPlayCompletion();
            }
        } else {
            completionTimes = 0;
            Logcat.i(TAG, "handlerPlayCompletion success ");
        }
    }

    /**
     * Creates the session once, with a media-button PendingIntent aimed at
     * ActionBroadcastReceiver, transport and media-button flags and an initial playback state;
     * every call, including on focus loss, marks the session active again.
     */
    public void setMediaButtonEvent(Context context) {
        if (session == null) {
            ComponentName cn = new ComponentName(context.getApplicationContext().getPackageName(),
                    ActionBroadcastReceiver.class.getName());
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setClass(context.getApplicationContext(), ActionBroadcastReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 19088760, intent, 1);
            session = new MediaSessionCompat(context.getApplicationContext(), "JL_Mdiaplayer", cn, pendingIntent);
            session.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS | MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);
            updateMediaPlayer();
            session.setCallback(sessionCallback);
        }
        session.setActive(true);
    }

    /**
     * Publishes the supported actions and a PLAYING or PAUSED state from isPlaying(), with fixed
     * position and speed values; it needs session to exist, so it must run after
     * setMediaButtonEvent.
     */
    private void updateMediaPlayer() {
        PlaybackStateCompat playbackStateCompat = new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PLAY_PAUSE
                        | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID)
                .setState(isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, 10, 10.0f, SystemClock.elapsedRealtime())
                .build();
        session.setPlaybackState(playbackStateCompat);
    }

    /**
     * 播放下一首
     *
     * @return 是否播放成功
     */
    public boolean playNext() {
        // When the interceptor takes the operation it returns true without playing. Otherwise
        // ONE_LOOP, SEQUENCE and ALL_LOOP all move to the next index and wrap from the last track
        // to 0, e.g. index 4 of 5 goes to 0, and an unknown track plays 0; ALL_RANDOM plays any
        // index, possibly the current one. Mode NONE returns false.
        boolean result;
        if (mINextOrPreOpIntercept != null && mINextOrPreOpIntercept.onNextPlay(playMode)) {
            Logcat.i(TAG, "-playNext- The Operation is intercepted");
            result = true;
        } else {
            result = false;
            switch (playMode) {
                case ONE_LOOP:  //单曲循环
                case SEQUENCE:  //顺序播放
                case ALL_LOOP:  //列表循环
                    int index = getIndexOfMusic(mCurrentPlayMusic);
                    if(-1 == index){
                        index = 0;
                    }else if (mDataList.size() - 1 <= index) {
                        index = 0;
                    } else {
                        index++;
                    }
                    result = play(index);
                    break;
                case ALL_RANDOM: //随机播放
                    float pos = (float) Math.random();
                    if (mDataList != null && mDataList.size() > 0) {
                        int p = (int) (mDataList.size() * pos);
                        result = play(p);
                    }
                    break;
            }

        }
        return result;
    }

    /**
     * 播放上一首
     *
     * @return 是否播放成功
     */
    public boolean playPrev() {
        // Mirrors playNext: moves to the previous index, wraps from 0 to the last track, plays 0
        // for an unknown track, and ALL_RANDOM picks any index.
        boolean result;
        if (mINextOrPreOpIntercept != null && mINextOrPreOpIntercept.onPreviousPlay(playMode)) {
            Logcat.i(TAG, "-playPrev- The Operation is intercepted");
            result = true;
        } else {
            result = false;
            switch (playMode) {
                case ONE_LOOP:  //单曲循环
                case SEQUENCE:  //顺序播放
                case ALL_LOOP:  //列表循环
                    int index = getIndexOfMusic(mCurrentPlayMusic);
                    if(-1 == index){
                        index = 0;
                    }else if (index == 0) {
                        index = mDataList.size() - 1;
                    } else {
                        index--;
                    }
                    result = play(index);
                    break;
                case ALL_RANDOM: //随机播放
                    float pos = (float) Math.random();
                    if (mDataList != null && mDataList.size() > 0) {
                        int p = (int) (mDataList.size() * pos);
                        result = play(p);
                    }
                    break;
            }
        }
        return result;
    }

    @Deprecated
    public int getPlayedTime() {
        if (!isPrepareDone()) {
            return 0;
        }
        int time = 0;
        try {
            if (mMediaPlayer != null)
                time = mMediaPlayer.getCurrentPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 获取music的索引方法
     *
     * @param music 查找的music
     * @return music索引, 未找到返回-1, music为null返回0
     */
    private int getIndexOfMusic(Music music) {
        // Matches by id only, unlike equalsMusic; a null track gives 0 so callers start from the
        // first track, and a track not in the list gives -1.
        if (music != null) {
            int index = -1;
            for (int i = 0; i < mDataList.size(); i++) {
                if (mDataList.get(i).getId() == music.getId()) {
                    index = i;
                    break;
                }
            }
            return index;
        }
        return 0;
    }

    /**
     * @param mode 设置播放模式
     */
    public void setPlayMode(JL_PlayMode mode) {
        // Listeners learn of the new mode on the main thread.
        playMode = mode;
        //回调播放模式
        callbackOnMusicPlayMode(playMode);
    }

    /**
     * Debug label only; modes without a case here, such as NONE, print none.
     */
    public String modeToString(JL_PlayMode mode) {
        String str = "none";
        switch (mode) {
            case ONE_LOOP:
                str = "单曲循环";
                break;
            case ALL_LOOP:
                str = "循环播放";
                break;
            case ALL_RANDOM:
                str = "随机播放";
                break;
            case SEQUENCE:
                str = "顺序播放";
                break;
        }
        return "mode is -->" + str;
    }

    @Deprecated
    public void setPlayPosition(int position) {
        if (mMediaPlayer != null && isPrepareDone()) {
            mMediaPlayer.seekTo(mMediaPlayer.getDuration() * position / 100);
        }
    }

    /**
     * 设置下一个播放模式
     */
    public void setNextPlayMode() {
        // Cycles ALL_LOOP to ALL_RANDOM to ONE_LOOP to SEQUENCE and back to ALL_LOOP; any other
        // mode, such as NONE, goes to ALL_LOOP.
        switch (playMode) {
            case ALL_LOOP:
                playMode = JL_PlayMode.ALL_RANDOM;
                break;
            case ALL_RANDOM:
                playMode = JL_PlayMode.ONE_LOOP;
                break;
            case ONE_LOOP:
                playMode = JL_PlayMode.SEQUENCE;
                break;
            case SEQUENCE:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
            default:
                playMode = JL_PlayMode.ALL_LOOP;
                break;
        }
        //回调播放模式
        callbackOnMusicPlayMode(playMode);

    }

    /**
     * 回调信息出去
     * 播放状态改变,出现此回调
     */
    private void callbackOnPlay() {
        // The session state and the listeners are both updated on the main thread, after the
        // caller has returned.
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                updateMediaPlayer();
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPlay();
                }
            }
        });
    }

    /**
     * The session is updated on the calling thread, but listeners are notified on the main thread.
     */
    private void callbackOnPause() {
        updateMediaPlayer();
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPause();
                }
            }
        });
    }

    private void callbackOnCompletion(final Music music) {
        // Listeners are called directly when already on the thread named main, otherwise through a
        // post; each listener gets both completion overloads.
        if (Thread.currentThread().getName().equalsIgnoreCase("main")) {
            for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                callback.onMusicCompletion();
                callback.onMusicCompletion(music);
            }
        } else {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                        callback.onMusicCompletion();
                        callback.onMusicCompletion(music);
                    }
                }
            });
        }
    }

    /**
     * 历史播放记录变化
     */
    private void callbackOnHistoryChange(Music music) {
        // The history row is written on the calling thread before listeners are notified.
        mJl_musicDbManager.insertHistoryMusic(music);
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onHistoryChange();

                }
            }
        });
    }

    private void callbackOnError(final int what, final String extra) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onError(what, extra);
                }
            }
        });
    }

    /**
     * 歌曲播放改变
     *
     * @param music 当前播放的歌曲
     */
    private void callbackOnMusicChanged(final Music music) {
        // Marks the track selected before notifying; a null track sends nothing.
        if (music != null) {
            music.setSelected(true);
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                        callback.onMusicChanged(music);
                    }
                }
            });
        }

    }

    /**
     * 播放模式变化
     *
     * @param mode 播放模式
     */
    private void callbackOnMusicPlayMode(final JL_PlayMode mode) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
                    callback.onMusicPlayMode(mode);
                }
            }
        });
    }


    /**
     * Refuses duplicates. After adding, the current track, mode and play or pause state are sent
     * again, and every registered listener receives them, not only the new one.
     */
    public boolean registerMusicPlayerCallback(final JL_MediaPlayerCallback callback) {
        if (musicPlayerCallbackList.contains(callback)) return false;
        musicPlayerCallbackList.add(callback);
        callbackOnMusicChanged(mCurrentPlayMusic);
        callbackOnMusicPlayMode(playMode);
        if (isPlaying()) {
            callbackOnPlay();
        } else {
            callbackOnPause();
        }
        return true;

    }

    /**
     * Returns false when the callback was not registered.
     */
    public boolean unregisterMusicPlayerCallback(final JL_MediaPlayerCallback callback) {
        Logcat.e(TAG, callback.toString());
        if (!musicPlayerCallbackList.contains(callback)) return false;
        musicPlayerCallbackList.remove(callback);
        return true;
    }


    /**
     * 获取手机歌曲
     *
     * @return 手机歌曲列表
     */
    public List<Music> getPhoneMusicList() {
        // Loads the device library, marks the current track selected and sets each track's
        // collected flag with one isCollected call per track.
        List<Music> musicList = mLocalMusicLoader.loadAll();


        musicList = setSelectedMusic(musicList);
        for (Music music : musicList) {
            music.setCollect(mJl_musicDbManager.isCollected(music));
        }
        return musicList;
    }

    /**
     * Matches by id and only sets flags to true; with no current track the loop stops at once and
     * nothing is marked.
     */
    private List<Music> setSelectedMusic(List<Music> musics) {
        if (musics == null) {
            return null;
        }

        for (Music music : musics) {
            if (mCurrentPlayMusic == null) {
                break;
            } else {
                if (mCurrentPlayMusic.getId() == music.getId()) {
                    music.setSelected(true);
                }
            }
        }

        return musics;
    }


    /**
     * 插入收藏的歌曲
     *
     * @param music 收藏的歌曲
     */
    public void insertCollectMusic(Music music) {
        // Collection listeners are called on the caller's thread, not posted like the playback
        // callbacks.
        mJl_musicDbManager.insertCollectMusic(music);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onCollectedChange();
        }
    }

    /**
     * 删除收藏的歌曲
     *
     * @param music 收藏的歌曲
     */
    public void deleteCollectedMusic(Music music) {
        mJl_musicDbManager.deleteCollectedMusic(music);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onCollectedChange();
        }
    }

    /**
     * 根据时间删除选中的历史播放列表
     *
     * @param date 删除时间
     */
    public void deleteHistoryMusicByTime(Date date) {
        // History listeners here are also called on the caller's thread.
        mJl_musicDbManager.deleteHistoryMusicByTime(date);
        for (JL_MediaPlayerCallback callback : musicPlayerCallbackList) {
            callback.onHistoryChange();
        }
    }

    public List<Music> findHistoryMusic(int count) {
        return mJl_musicDbManager.findHistoryMusic(count);
    }


    public List<Music> findCollectedMusic(int count) {
        return mJl_musicDbManager.findCollectedMusic(count);
    }

    public int getHistoryCount() {
        return mJl_musicDbManager.getHistoryCount();
    }

    public int getCollectCount() {
        return mJl_musicDbManager.getCollectCount();
    }

    public void cleanMusicLoadCache() {
        mLocalMusicLoader.clean();
    }

    public void registerMusicObserver(MusicObserver observer) {
        mLocalMusicLoader.registerMusicObserver(observer);
    }

    public void unregisterMusicObserver(MusicObserver observer) {
        mLocalMusicLoader.unregisterMusicObserver(observer);
    }

    public void registerMediaPlayerListener(IMediaPlayerCallback callback) {
        // A null callback is ignored.
        if (callback != null) {
            if (mIMediaPlayerCallbacks == null) {
                mIMediaPlayerCallbacks = new HashSet<>();
            }
            mIMediaPlayerCallbacks.add(callback);
        }
    }

    public void unregisterMediaPlayerListener(IMediaPlayerCallback callback) {
        if (callback != null && mIMediaPlayerCallbacks != null) {
            mIMediaPlayerCallbacks.remove(callback);
        }
    }

    // eventType: 1 准备完成, 2 播放完成, 3 跳转完成
    private void callbackMediaPlayerListener(final int eventType) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIMediaPlayerCallbacks != null) {
                    // Iterating a copy lets a listener unregister during its own callback; each
                    // listener gets the mMediaPlayer current when the post runs.
                    Set<IMediaPlayerCallback> mCloneSet = new HashSet<>(mIMediaPlayerCallbacks);
                    for (IMediaPlayerCallback callback : mCloneSet) {
                        switch (eventType) {
                            case 1:
                                callback.onPrepared(mMediaPlayer);
                                break;
                            case 2:
                                callback.onCompletion(mMediaPlayer);
                                break;
                            case 3:
                                callback.onSeekComplete(mMediaPlayer);
                                break;
                        }
                    }
                }
            }
        });
    }

    private void callbackMediaPlayerErrorListener(final int what, final int extra) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIMediaPlayerCallbacks != null) {
                    // Same copy-then-iterate pattern as the other raw-listener dispatch.
                    Set<IMediaPlayerCallback> mCloneSet = new HashSet<>(mIMediaPlayerCallbacks);
                    for (IMediaPlayerCallback callback : mCloneSet) {
                        callback.onError(mMediaPlayer, what, extra);
                    }
                }
            }
        });
    }

    public void setNextOrPreOpIntercept(INextOrPreOpIntercept intercept) {
        this.mINextOrPreOpIntercept = intercept;
    }

    /**
     * Receives the shared instance once it exists, either at once or after the service binds.
     */
    public interface OnMusicPlayerInstListener {
        void onInstantiated(JL_MediaPlayer jlMusicPlayer);
    }

    /**
     * Loop that plays the single Music queued by addCacheMusic once the previous source has
     * reached DONE; otherwise it sleeps 5 minutes. It resets the player and sets the source while
     * holding the player's lock, then prepares synchronously outside the lock. An interrupt ends a
     * sleep early so the queue is checked again, and any other exception posts playOverTime to
     * move on.
     */
    private class PlayThread extends Thread {

        @Override
        public void run() {
            super.run();
            while (true) {
                try {
                    if (mMediaPlayer == null) {
                        initMediaPlayer();
                    }

                    Music music = getCacheMusic();
                    Logcat.e(TAG, "-------------PlayThread------------" + (music != null ? music.toString() : "null"));
                    Logcat.e(TAG, "-------------PlayThread------------mPrepareDone:" + isPrepareDone());

                    if (music != null && isPrepareDone()) {
                        synchronized (JL_MediaPlayer.this) {
                            cleanCacheMusic();
                            setPrepareStatus(STATUS_NONE);   //准备没有完成
                            mMediaPlayer.reset();    //把各项参数恢复到初始状态
                            callbackOnHistoryChange(music);

                            if (opeProxy && music.getLocal() != 0) {
                                MediaPlayerProxy2 proxy = getMediaPlayerProxy2();
                                Logcat.i(TAG, "music proxy url: " + music.getUrl());
                                mMediaPlayer.setDataSource(proxy.startProxyUrl(music.getUrl()));
                            } else {
                                Logcat.e(TAG, "music url: " + music.getUrl());
                                mMediaPlayer.setDataSource(music.getUrl());     //设置要播放的文件
                            }
                            // While a playlist is playing, the current track is left unchanged.
                            if (!isPlayM3U8) {
                                mCurrentPlayMusic = music;
                            }
                        }
                        mMediaPlayer.prepare();      //播放准备工作，同步

                    } else {
                        Thread.sleep(5 * 60 * 1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logcat.i("sen log", "play exception: " + e.getMessage());
                    mUIHandler.post(playOverTime);
                }
            }
        }
    }

    /**
     * Fetches a playlist away from the main thread; type 1 came from play(Music) and retries with
     * play(), type 0 came from play(String) and retries with play(url).
     */
    private class ParseM3U8 extends Thread {
        private int type;
        private String url;

        ParseM3U8(int type, String url) {
            this.type = type;
            this.url = url;
        }

        @Override
        public void run() {
            // The previous thread's HTTP request is cancelled through the shared call field before
            // a new one starts.
            if (call != null) {
                call.cancel();
                call = null;
            }
            int ret = parsePlaylistFile(url);
            Logcat.i(TAG, "parsePlaylistFile : " + ret);
            // 0 (no entries) skips with playNext if the current track is not last, otherwise
            // reports an error. -1 (network or HTTP failure) retries once; e.g. the first -1 sets
            // failedNum to 1 and retries, the second makes it 2, resets it to 0, and skips or
            // reports like the 0 case. 1 resets failedNum.
            if (ret == 0) {
                setPrepareStatus(STATUS_ERROR);
                failedNum = 0;
                if (mDataList.size() - 1 > getIndexOfMusic(mCurrentPlayMusic)) {
                    if (!playNext()) {
                        callbackOnError(61128, "播放资源列表失败");
                    }
                } else {
                    callbackOnError(61128, "播放资源列表失败");
                }
            } else if (ret == -1) {
                setPrepareStatus(STATUS_ERROR);
                failedNum++;
                if (failedNum >= 2) {
                    failedNum = 0;
                    if (mDataList != null && mDataList.size() - 1 > getIndexOfMusic(mCurrentPlayMusic)) {
                        if (!playNext()) {
                            callbackOnError(61128, "播放资源列表失败");
                        }
                        return;
                    } else {
                        callbackOnError(61128, "播放资源列表失败");
                        return;
                    }
                } else {
                    if (type == 1) {
                        play();
                    } else {
                        play(url);
                    }
                }
            } else {
                failedNum = 0;
            }
            // Cleared when the thread finishes; the give-up branch returns early and leaves the
            // field set until the next .m3u8 play replaces it.
            mParseM3U8 = null;
        }
    }
}
