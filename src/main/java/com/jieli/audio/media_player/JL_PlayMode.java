/*
 * Play modes mapped to integer codes 0 to 6. getPlayMode scans the values for a matching code and
 * falls back to NONE, so 3 gives ALL_RANDOM and 9 gives NONE.
 */
package com.jieli.audio.media_player;

public enum JL_PlayMode {
    NONE(0),
    ONE_LOOP(1),
    ALL_LOOP(2),
    ALL_RANDOM(3),
    SEQUENCE(4),
    FOLDER_LOOP(5),
    DEVICE_LOOP(6);

    int value;

    JL_PlayMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static JL_PlayMode getPlayMode(int value) {
        for (JL_PlayMode playMode : JL_PlayMode.values()) {
            if (playMode.getValue() == value) {
                return playMode;
            }
        }
        return NONE;
    }
}
