/*
 * Stores one conversation entry as a LitePal row and also acts as a multi-type list item whose
 * view type is the record type. The song list is held in two forms: musicList for use in memory,
 * and musicString, its Gson JSON text, which is set together with it.
 */
package com.jieli.aimate.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.Gson;
import com.jieli.audio.media_player.Music;

import org.litepal.crud.LitePalSupport;

import java.util.List;

/**
 * 对话记录(数据库表SpeechRecord)。type: 0 用户, 1 机器人, 2 歌曲列表;
 * 歌曲列表以JSON保存在musicString中, 读出时由DbHelper还原。
 */
public class SpeechRecord extends LitePalSupport implements MultiItemEntity {
    private long id;
    private int type;
    private String userName;
    private String text;
    private long time;
    private boolean showLogo;
    private String musicString;
    /**
     * Transient, so Gson skips it; after a record is read back, only musicString is filled until
     * the list is rebuilt from it.
     */
    private transient List<Music> musicList;
    private boolean expand;
    private int selectMusicIndex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the same value as getType, so the adapter's view types always match the stored
     * record type.
     */
    @Override
    public int getItemType() {
        return type;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isShowLogo() {
        return showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public String getMusicString() {
        return musicString;
    }

    public List<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(List<Music> musicList) {
        // Setting the list also rewrites musicString so the two forms stay in step, and null
        // clears both; musicString has no setter, so this is the only way to change it here.
        this.musicList = musicList;
        this.musicString = musicList == null ? null : new Gson().toJson(musicList);
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public int getSelectMusicIndex() {
        return selectMusicIndex;
    }

    public void setSelectMusicIndex(int selectMusicIndex) {
        this.selectMusicIndex = selectMusicIndex;
    }
}
